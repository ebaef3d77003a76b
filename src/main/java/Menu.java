import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menus, and the start and end of a hunt between them. The state is the menu shown: 100
 * main, 101 the hunt's pause menu, 102 the end of a hunt, 103 missions, 104 the career's
 * upgrades, 105 records, 106 settings, 107 reset progress.
 */
final class Menu {

    static boolean active;
    static int state;
    // A hunt runs (shown behind the pause menu).
    static boolean hunting;
    private static String title;
    private static String[] items = new String[0];
    private static int selected;
    private static String endText;

    private Menu() {
    }

    static void show(int var0) {
        state = var0;
        active = true;
        selected = 0;
        refresh();
    }

    private static String text(int var0) {
        return Resources.getString(570360000 + var0);
    }

    /**
     * Builds the shown menu's lines anew from the game's state.
     */
    static void refresh() {
        switch (state) {
            case 100:
                title = text(300);
                items = new String[]{text(301), text(302), text(303), text(304), text(305), text(306), text(307)};
                break;
            case 101:
                title = text(308);
                items = new String[]{text(309), text(305), text(310)};
                break;
            case 102:
                title = endText;
                items = new String[]{text(311)};
                break;
            case 103:
                title = text(302);
                items = new String[13];
                for (int var0 = 0; var0 < 12; ++var0) {
                    items[var0] = Resources.format(text(314), new String[]{"" + (var0 + 1)});
                }
                items[12] = text(312);
                break;
            case 104:
                title = Resources.format(text(315), new String[]{"" + GameState.upgradePointsLeft()});
                items = new String[]{null, null, null, null, text(313), text(312)};
                for (byte var1 = 0; var1 < 4; ++var1) {
                    items[var1] = text(316 + var1) + ": " + GameState.getUpgradeLevel(var1);
                }
                break;
            case 105:
                title = text(304);
                records();
                break;
            case 106:
                title = text(305);
                items = new String[4];
                for (int var2 = 0; var2 < 3; ++var2) {
                    items[var2] = text(320 + var2) + ": " + text(Screen.isOn(1 << var2) ? 323 : 324);
                }
                items[3] = text(312);
                break;
            case 107:
                title = text(327);
                items = new String[]{text(328), text(329)};
                break;
        }
    }

    /**
     * The career's records: rank and score, kills by class, hits and time, the kept trophies, the
     * challenge's bests and the achievements.
     */
    private static void records() {
        int var0 = 7 + Player.savedTrophyCount + Player.extraTrophyCount + 3 + 7;
        items = new String[var0];
        int var1 = 0;
        items[var1++] = Resources.format(text(330), new String[]{
                Resources.getString(570360105 + Player.getRank()), "" + Player.score});
        items[var1++] = Resources.format(text(340), new String[]{"" + Player.killCount});
        items[var1++] = Resources.format(text(343), new String[]{"" + Player.getKills(0), "" + Player.getKills(1)});
        items[var1++] = Resources.format(text(344), new String[]{"" + Player.getKills(2), "" + Player.getKills(3)});
        items[var1++] = Resources.format(text(341), new String[]{"" + Player.hitCount, "" + Player.sessionTime / 60000});
        items[var1++] = Resources.format(text(342), new String[]{"" + Player.averageKillTime / 1000});
        for (int var2 = 0; var2 < Player.savedTrophyCount + Player.extraTrophyCount; ++var2) {
            boolean var3 = var2 < Player.savedTrophyCount;
            int[] var4 = (int[]) (var3 ? Player.savedTrophies[var2] : Player.extraTrophies[var2 - Player.savedTrophyCount])[1];
            items[var1++] = Resources.format(text(var3 ? 332 : 333), new String[]{"" + var4[0], "" + var4[1], "" + var4[2]});
        }
        for (int var5 = 0; var5 < 3; ++var5) {
            items[var1++] = Resources.format(text(334), new String[]{Resources.getString(var5 == 0 ? 570360088
                    : var5 == 1 ? 570360090 : 570360091), "" + Player.levelScores[var5]});
        }
        for (int var6 = 0; var6 < 7; ++var6) {
            items[var1++] = text(GameState.isAchievementUnlocked(var6) ? 338 : 339) + Resources.getString(570360281 + var6);
        }
        items[var1] = text(312);
    }

    static void key(int var0, int var1) {
        int var2 = items.length;
        if (var1 == Canvas.UP) {
            selected = (selected + var2 - 1) % var2;
        } else if (var1 == Canvas.DOWN) {
            selected = (selected + 1) % var2;
        } else if (Engine.isPauseKey(var0)) {
            back();
        } else if ((var1 == Canvas.LEFT || var1 == Canvas.RIGHT) && state == 104 && selected < 4) {
            upgrade((byte) selected, var1 == Canvas.RIGHT ? 1 : -1);
        } else if ((var1 == Canvas.LEFT || var1 == Canvas.RIGHT) && state == 106 && selected < 3) {
            toggle(selected);
        } else if (var1 == Canvas.FIRE) {
            choose();
        }
    }

    private static void back() {
        if (state == 101) {
            resume();
        } else if (state == 106 && hunting) {
            show(101);
        } else if (state != 100) {
            show(100);
        }
    }

    private static void resume() {
        active = false;
        GameState.dirty = true;
        Screen.signal(2);
    }

    private static void choose() {
        int var0 = selected;
        if (var0 == items.length - 1 && (state == 103 || state == 104 || state == 105 || state == 106)) {
            back();
            return;
        }
        switch (state) {
            case 100:
                if (var0 == 0) {
                    show(104);
                } else if (var0 == 1) {
                    show(103);
                } else if (var0 == 2) {
                    startHunt((byte) 13);
                } else if (var0 == 6) {
                    HuntMIDlet.quit();
                } else {
                    show(var0 + 102);
                }
                break;
            case 101:
                if (var0 == 0) {
                    resume();
                } else if (var0 == 1) {
                    show(106);
                } else {
                    endHunt();
                }
                break;
            case 102:
                show(100);
                break;
            case 103:
                startHunt((byte) (var0 + 1));
                break;
            case 104:
                if (var0 == 4) {
                    startHunt((byte) 0);
                } else {
                    upgrade((byte) var0, 1);
                }
                break;
            case 106:
                toggle(var0);
                break;
            case 107:
                if (var0 == 0) {
                    GameState.setDefaults();
                }
                show(100);
                break;
        }
    }

    /**
     * Raises or lowers a career upgrade while there is budget to raise it. upgradePointsLeft resets
     * an upgrade past the rank's limit to 0.
     */
    private static void upgrade(byte var0, int var1) {
        int var2 = GameState.getUpgradeLevel(var0) + var1;
        if (var2 >= 0 && var2 <= 10 && (var1 < 0 || GameState.upgradePointsLeft() > 0)) {
            Player.setUpgrade(var0, Engine.toFixed(var2) / 10);
            GameState.upgradePointsLeft();
        }
        refresh();
    }

    /**
     * Turns a setting on or off, keeps it in the settings record and tells of it.
     */
    private static void toggle(int var0) {
        GameState.settings ^= 1 << var0;
        GameState.saveSettings();
        boolean var1 = Screen.isOn(1 << var0);
        GameState.showMessage((byte) (-100 - var0), var1 ? 1 : 0);
        for (int var2 = 0; var0 == 0 && hunting && var2 < GameState.activeCount; ++var2) {
            GameState.activeDeer[var2].tracked = var1;
        }
        refresh();
    }

    static void draw(Graphics var0) {
        int var1 = Screen.screenWidth;
        int var2 = Screen.screenHeight;
        GameFont var3 = Engine.font;
        if (!hunting) {
            if (Engine.background == null) {
                Engine.background = Assets.get(570556920, 5);
            }
            var0.setColor(0x203018);
            var0.fillRect(0, 0, var1, var2);
            if (Engine.background != null) {
                var0.drawImage(Engine.background, var1 >> 1, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
        var0.setColor(0x302010);
        var0.fillRect(6, 6, var1 - 12, var2 - 12);
        var0.setColor(0xC0A060);
        var0.drawRect(6, 6, var1 - 13, var2 - 13);
        int var4 = var3.drawText(var0, title, var1 >> 1, 10, var1 - 20) + 4;
        int var5 = var3.height() + 2;
        int var6 = Math.max(1, (var2 - 12 - var4) / var5);
        int var7 = Math.max(0, Math.min(selected - var6 / 2, items.length - var6));
        for (int var8 = var7; var8 < items.length && var8 < var7 + var6; ++var8) {
            int var9 = var4 + (var8 - var7) * var5;
            if (var8 == selected) {
                var0.setColor(0x806030);
                var0.fillRect(10, var9, var1 - 20, var5);
            }
            var3.drawString(var0, items[var8], var1 >> 1, var9 + 1, 1);
        }
    }

    /**
     * Starts a hunt: 0 the career, 1 to 12 the missions, 13 the challenge. What the last hunt
     * held is released first; missions and the challenge count down before play.
     */
    static void startHunt(byte var0) {
        // The career's row and its time of the season (the spawn ranges' column) outlive
        // newGame, which sets both to 0.
        byte var1 = GameState.rowIndex;
        byte var2 = GameState.colIndex;
        GameState.resetAll();
        GameState.newGame();
        GameState.rowIndex = var1;
        GameState.colIndex = var2;
        GameState.resetCounter();
        GameState.levelIndex = var0;
        GameState.loadLevel();
        GameState.resetTraps();
        GameState.resetLevel();
        GameState.gameOver = false;
        Engine.dialogPending = false;
        View.scopeImages = new Sprite[1];
        View.mapMode = false;
        Sprite.challengeStart = Resources.levelRow;
        // The wind: where it blows to, and a drift of 1 to 3 degrees at most.
        Sprite.windDirection = Engine.randomInt(Angles.fullCircle);
        Sprite.maxWindDrift = Engine.toFixed(Engine.random(1, 3));
        GameState.cleanupMemory(false);
        View.updateHud(0);
        GameState.initTimeLabel();
        if (var0 == 0 && Player.getRank() == 0) {
            GameState.showMessage((byte) -103, 0);
        }
        GameState.dirty = true;
        hunting = true;
        active = false;
        state = 101;
        Screen.signal(2);
    }

    /**
     * Ends the hunt and shows how it went. A career hunt keeps its trophies and moves to the next
     * time of the season; a mission or the challenge lends its own weapons and items, so the
     * career's come back from its record, keeping the achievements and best scores won.
     */
    static void endHunt() {
        String var0 = GameState.getStatusText();
        if (GameState.levelIndex == 0) {
            Player.keepTrophies();
            Player.sessionTime += Resources.levelTime - GameState.clock;
            GameState.advanceCycle();
        } else {
            if (GameState.levelIndex != 13) {
                var0 = text(GameState.trapFired ? 325 : 326) + "\n" + var0;
            }
            boolean[] var1 = new boolean[7];
            int[] var2 = new int[4];
            System.arraycopy(GameState.achievements, 0, var1, 0, 7);
            System.arraycopy(Player.levelScores, 0, var2, 0, 4);
            GameState.loadGame();
            for (int var3 = 0; var3 < 7; ++var3) {
                GameState.achievements[var3] |= var1[var3];
            }
            System.arraycopy(var2, 0, Player.levelScores, 0, 4);
        }
        GameState.saveGame();
        hunting = false;
        Engine.dialogPending = false;
        GameState.resetAll();
        GameState.cleanupMemory(true);
        endText = var0;
        show(102);
    }
}
