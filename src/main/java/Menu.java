/*
 * Runs the menus and the hunt's start and end. The state picks what refresh builds into the title
 * and item lines. Engine routes keys to key while active is set; key moves the wrapping selection
 * or hands the row to choose, upgrade, toggle or back. draw paints a scrolling window of those
 * lines, over the hunt's frame when hunting is set. startHunt resets and loads the hunt, then
 * clears active so Engine runs it; endHunt saves the career, resets, and shows the result menu
 * with the status text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menus, and the start and end of a hunt between them. The state is the menu shown: 100
 * main, 101 the hunt's pause menu, 102 the end of a hunt, 103 missions, 104 the career's
 * upgrades, 105 records, 106 settings, 107 reset progress.
 */
final class Menu {

    /**
     * While set, Engine sends keys here and paints the menu, and its step does not advance the
     * hunt.
     */
    static boolean active;
    static int state;
    // A hunt runs (shown behind the pause menu).
    static boolean hunting;
    /**
     * Read only by refresh: the menus rebuild their lines through refresh rather than drawing them
     * directly.
     */
    private static String title;
    private static String[] items = new String[0];
    private static int selected;
    /**
     * The status text of the last hunt, set by endHunt before show(102) so refresh can use it as
     * the title.
     */
    private static String endText;

    private Menu() {
    }

    static void show(int menu) {
        state = menu;
        active = true;
        // Reset so that an index left from a longer list never points past the new one.
        selected = 0;
        refresh();
    }

    private static String text(int id) {
        // Ids are offsets from one base; for example text(300) looks up string 570360300.
        return Resources.getString(570360000 + id);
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
                // Rows 0 to 11 are missions 1 to 12, which choose turns into startHunt(row + 1);
                // row 12 is the back line.
                items = new String[13];
                for (int i = 0; i < 12; ++i) {
                    items[i] = Resources.format(text(314), new String[]{"" + (i + 1)});
                }
                items[12] = text(312);
                break;
            case 104:
                title = Resources.format(text(315), new String[]{"" + GameState.upgradePointsLeft()});
                // Rows 0 to 3 are the four upgrades with their levels, row 4 starts the career
                // hunt, row 5 goes back.
                items = new String[]{null, null, null, null, text(313), text(312)};
                for (byte i = 0; i < 4; ++i) {
                    items[i] = text(316 + i) + ": " + GameState.getUpgradeLevel(i);
                }
                break;
            case 105:
                title = text(304);
                records();
                break;
            case 106:
                title = text(305);
                // Row i shows setting bit 1 << i for i from 0 to 2, the same bit toggle flips; row
                // 3 goes back.
                items = new String[4];
                for (int i = 0; i < 3; ++i) {
                    items[i] = text(320 + i) + ": " + text(Screen.isOn(1 << i) ? 323 : 324);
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
        // Six fixed lines plus the back line make the 7, then one line per kept trophy, 3
        // challenge bests and 7 achievements.
        int count = 7 + Player.savedTrophyCount + Player.extraTrophyCount + 3 + 7;
        items = new String[count];
        int line = 0;
        items[line++] = Resources.format(text(330), new String[]{
                Resources.getString(570360105 + Player.getRank()), "" + Player.score});
        items[line++] = Resources.format(text(340), new String[]{"" + Player.killCount});
        items[line++] = Resources.format(text(343), new String[]{"" + Player.getKills(0), "" + Player.getKills(1)});
        items[line++] = Resources.format(text(344), new String[]{"" + Player.getKills(2), "" + Player.getKills(3)});
        items[line++] = Resources.format(text(341), new String[]{"" + Player.hitCount, "" + Player.sessionTime / 60000});
        items[line++] = Resources.format(text(342), new String[]{"" + Player.averageKillTime / 1000});
        for (int i = 0; i < Player.savedTrophyCount + Player.extraTrophyCount; ++i) {
            boolean saved = i < Player.savedTrophyCount;
            // Saved trophies come first, then extra ones: with 2 saved and 1 extra, i = 2 reads
            // extraTrophies[0]. Element 1 of a trophy is an int array whose first three values
            // fill the line.
            int[] values = (int[]) (saved ? Player.savedTrophies[i] : Player.extraTrophies[i - Player.savedTrophyCount])[1];
            items[line++] = Resources.format(text(saved ? 332 : 333), new String[]{"" + values[0], "" + values[1], "" + values[2]});
        }
        for (int start = 0; start < 3; ++start) {
            items[line++] = Resources.format(text(334), new String[]{Resources.getString(start == 0 ? 570360088
                    : start == 1 ? 570360090 : 570360091), "" + Player.levelScores[start]});
        }
        for (int i = 0; i < 7; ++i) {
            items[line++] = text(GameState.isAchievementUnlocked(i) ? 338 : 339) + Resources.getString(570360281 + i);
        }
        // The last line is the back line, which choose recognises by its index.
        items[line] = text(312);
    }

    static void key(int keyCode, int gameAction) {
        int count = items.length;
        if (gameAction == Canvas.UP) {
            // Wraps: with 5 items, UP from row 0 gives (0 + 5 - 1) % 5 = 4.
            selected = (selected + count - 1) % count;
        } else if (gameAction == Canvas.DOWN) {
            selected = (selected + 1) % count;
        } else if (Engine.isPauseKey(keyCode)) {
            back();
        } else if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) && state == 104 && selected < 4) {
            upgrade((byte) selected, gameAction == Canvas.RIGHT ? 1 : -1);
        } else if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) && state == 106 && selected < 3) {
            toggle(selected);
        } else if (gameAction == Canvas.FIRE) {
            choose();
        }
    }

    private static void back() {
        // The pause menu resumes the hunt; settings opened from a hunt return to the pause menu;
        // the main menu ignores the key.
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
        int choice = selected;
        // In menus 103 to 106 the last row is back, so the cases below never see it; in 105 no
        // other row does anything.
        if (choice == items.length - 1 && (state == 103 || state == 104 || state == 105 || state == 106)) {
            back();
            return;
        }
        switch (state) {
            case 100:
                if (choice == 0) {
                    show(104);
                } else if (choice == 1) {
                    show(103);
                } else if (choice == 2) {
                    startHunt((byte) 13);
                } else if (choice == 6) {
                    HuntMIDlet.quit();
                } else {
                    // Rows 3 to 5 map straight to menus: 3 + 102 = 105 records, 4 settings 106, 5
                    // reset 107.
                    show(choice + 102);
                }
                break;
            case 101:
                if (choice == 0) {
                    resume();
                } else if (choice == 1) {
                    show(106);
                } else {
                    endHunt();
                }
                break;
            case 102:
                show(100);
                break;
            case 103:
                startHunt((byte) (choice + 1));
                break;
            case 104:
                if (choice == 4) {
                    startHunt((byte) 0);
                } else {
                    upgrade((byte) choice, 1);
                }
                break;
            case 106:
                toggle(choice);
                break;
            case 107:
                if (choice == 0) {
                    // Only the first row confirms the reset; either row returns to the main menu.
                    GameState.setDefaults();
                }
                show(100);
                break;
        }
    }

    /**
     * Raises or lowers a career upgrade while there is budget to raise it. upgradePointsLeft
     * resets an upgrade past the rank's limit to 0.
     */
    private static void upgrade(byte index, int step) {
        // Levels run from 0 to 10. Lowering is always allowed down to 0, raising only while
        // upgradePointsLeft reports budget.
        int level = GameState.getUpgradeLevel(index) + step;
        if (level >= 0 && level <= 10 && (step < 0 || GameState.upgradePointsLeft() > 0)) {
            // Stored as a fraction of 1 in fixed point: level 3 gives 3072 / 10 = 307.
            Player.setUpgrade(index, Engine.toFixed(level) / 10);
            // Called again only for its side effect of resetting upgrades past the rank's limit
            // after the change.
            GameState.upgradePointsLeft();
        }
        // Rebuilds the lines so the title shows the new points left and the row its new level.
        refresh();
    }

    /**
     * Turns a setting on or off, keeps it in the settings record and tells of it.
     */
    private static void toggle(int setting) {
        GameState.settings ^= 1 << setting;
        GameState.saveSettings();
        boolean on = Screen.isOn(1 << setting);
        GameState.showMessage((byte) (-100 - setting), on ? 1 : 0);
        // Setting 0 also updates every deer already in the hunt, since copyTo reads the setting
        // only when a deer is made.
        for (int i = 0; setting == 0 && hunting && i < GameState.activeCount; ++i) {
            GameState.activeDeer[i].tracked = on;
        }
        refresh();
    }

    static void draw(Graphics g) {
        int width = Screen.screenWidth;
        int height = Screen.screenHeight;
        GameFont font = Engine.font;
        // The backdrop is drawn only without a hunt; during one, the hunt painted by Engine stays
        // visible around the box.
        if (!hunting) {
            if (Engine.background == null) {
                // Loaded once into group 5 and kept in Engine.background for later frames.
                Engine.background = Assets.get(570556920, 5);
            }
            g.setColor(0x203018);
            g.fillRect(0, 0, width, height);
            if (Engine.background != null) {
                g.drawImage(Engine.background, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(0x302010);
        g.fillRect(6, 6, width - 12, height - 12);
        g.setColor(0xC0A060);
        g.drawRect(6, 6, width - 13, height - 13);
        int top = font.drawText(g, title, width >> 1, 10, width - 20) + 4;
        int lineHeight = font.height() + 2;
        int lines = Math.max(1, (height - 12 - top) / lineHeight);
        // Centres the selection in the window, clamped to the list: with 20 items and 8 lines, row
        // 3 shows rows 0 to 7 and row 18 shows rows 12 to 19.
        int first = Math.max(0, Math.min(selected - lines / 2, items.length - lines));
        for (int i = first; i < items.length && i < first + lines; ++i) {
            int y = top + (i - first) * lineHeight;
            if (i == selected) {
                g.setColor(0x806030);
                g.fillRect(10, y, width - 20, lineHeight);
            }
            font.drawString(g, items[i], width >> 1, y + 1, 1);
        }
    }

    /**
     * Starts a hunt: 0 the career, 1 to 12 the missions, 13 the challenge. What the last hunt
     * held is released first; missions and the challenge count down before play.
     */
    static void startHunt(byte level) {
        // The career's row and its time of the season (the spawn ranges' column) outlive
        // newGame, which sets both to 0.
        byte row = GameState.rowIndex;
        byte col = GameState.colIndex;
        GameState.resetAll();
        GameState.newGame();
        GameState.rowIndex = row;
        GameState.colIndex = col;
        GameState.resetCounter();
        GameState.levelIndex = level;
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
        // toFixed turns the 1 to 3 degrees into 1024 to 3072.
        Sprite.maxWindDrift = Engine.toFixed(Engine.random(1, 3));
        GameState.cleanupMemory(false);
        View.updateHud(0);
        GameState.initTimeLabel();
        // Only a career hunt at rank 0 shows this message.
        if (level == 0 && Player.getRank() == 0) {
            GameState.showMessage((byte) -103, 0);
        }
        GameState.dirty = true;
        hunting = true;
        active = false;
        // The state is left at the pause menu while the menu stays hidden.
        state = 101;
        Screen.signal(2);
    }

    /**
     * Ends the hunt and shows how it went. A career hunt keeps its trophies and moves to the next
     * time of the season; a mission or the challenge lends its own weapons and items, so the
     * career's come back from its record, keeping the achievements and best scores won.
     */
    static void endHunt() {
        // Taken before anything below resets the hunt's state.
        String status = GameState.getStatusText();
        if (GameState.levelIndex == 0) {
            Player.keepTrophies();
            // Adds the part of the level's time the hunt used up.
            Player.sessionTime += Resources.levelTime - GameState.clock;
            GameState.advanceCycle();
        } else {
            if (GameState.levelIndex != 13) {
                // Missions add a first line chosen by whether a trap fired; the challenge does
                // not.
                status = text(GameState.trapFired ? 325 : 326) + "\n" + status;
            }
            // Achievements and best scores are copied out before loadGame overwrites them with the
            // career's record.
            boolean[] achievements = new boolean[7];
            int[] levelScores = new int[4];
            System.arraycopy(GameState.achievements, 0, achievements, 0, 7);
            System.arraycopy(Player.levelScores, 0, levelScores, 0, 4);
            GameState.loadGame();
            for (int i = 0; i < 7; ++i) {
                // Merged with or, so an achievement unlocked in the mission stays unlocked even if
                // the record lacked it.
                GameState.achievements[i] |= achievements[i];
            }
            System.arraycopy(levelScores, 0, Player.levelScores, 0, 4);
        }
        // Saved only after the merge, so the record holds the restored career with the new
        // achievements and scores.
        GameState.saveGame();
        hunting = false;
        Engine.dialogPending = false;
        GameState.resetAll();
        GameState.cleanupMemory(true);
        // Set before show(102), whose refresh uses it as the title.
        endText = status;
        show(102);
    }
}
