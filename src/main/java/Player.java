/**
 * The hunter. An instance is the one in the world: position, heading (where it faces and walks)
 * and screenX (the bearing at the view's centre), in fixed-point degrees clockwise from east,
 * with y pointing south. The statics are the career and the hunt: weapons, items and the one
 * selected, aiming and calling, upgrades, rank, score, counters and trophies.
 */
final class Player {

    final GameState position = new GameState();
    int screenX;
    int heading;

    static byte[] weapons = new byte[6];
    static int weaponCount;
    static byte[] items = new byte[6];
    static int itemCount;
    // The selected type, a weapon or an item, and its place in its list.
    static byte currentWeapon;
    static int weaponSlot;
    static boolean aiming;
    static boolean calling;
    private static int callTimer;
    private static final int[] reloadTimers = new int[6];
    static int scopeLevel;
    // Calls, stealth, marksman, optics: fixed-point fractions of the top level, 10.
    private static final int[] upgrades = new int[4];
    static final int[] rankThresholds = {0, 400, 1200, 2500, 4500, 7500, 12000};
    static int score;
    static int streak;
    static int shotCount;
    static int hitCount;
    static int killCount;
    private static final int[] kills = new int[4];
    static int timeSinceKill;
    static int sessionTime;
    static int averageKillTime;
    // The challenge's best score by start point.
    static final int[] levelScores = new int[4];
    static final Object[][] trophies = new Object[50][];
    static int trophyCount;
    // The career's kept trophies: bucks, and does (kept without points).
    static final Object[][] savedTrophies = new Object[30][];
    static int savedTrophyCount;
    static final Object[][] extraTrophies = new Object[30][];
    static int extraTrophyCount;

    /**
     * A new hunt: the hunter stands near the south edge facing north, nothing raised, magazines
     * full.
     */
    void reset() {
        position.setPosition(View.worldWidth >> 1, View.worldHeight * 7 / 8);
        heading = Angles.fullCircle * 3 / 4;
        screenX = heading;
        aiming = false;
        calling = false;
        callTimer = 0;
        trophyCount = 0;
        shotCount = 0;
        streak = 0;
        for (int var1 = 0; var1 < 6; ++var1) {
            reloadTimers[var1] = 0;
            Sprite.magazineBars[var1].fillStart = 0;
            Sprite.magazineBars[var1].fillEnd = ((int[]) GameState.weaponData[var1][0])[5];
        }
    }

    static void selectWeapon(byte var0) {
        currentWeapon = var0;
        weaponSlot = 0;
        byte[] var1 = ItemKind.isPrimary(var0) ? weapons : items;
        int var2 = ItemKind.isPrimary(var0) ? weaponCount : itemCount;
        for (int var3 = 0; var3 < var2; ++var3) {
            if (var1[var3] == var0) {
                weaponSlot = var3;
            }
        }
    }

    /**
     * Selects the next in the weapons, then the items, and round again.
     */
    static void selectNext() {
        int var0 = (ItemKind.isPrimary(currentWeapon) ? weaponSlot : weaponCount + weaponSlot) + 1;
        var0 %= weaponCount + itemCount;
        selectWeapon(var0 < weaponCount ? weapons[var0] : items[var0 - weaponCount]);
    }

    static void setAiming(boolean var0) {
        aiming = var0;
        GameState.dirty = true;
    }

    // A call sounds for 3 seconds.
    static void setCalling(boolean var0) {
        calling = var0;
        callTimer = var0 ? 3000 : 0;
        GameState.dirty = true;
    }

    static int getUpgrade(byte var0) {
        return upgrades[var0];
    }

    static void setUpgrade(byte var0, int var1) {
        upgrades[var0] = var1;
        if (var0 == 3) {
            scopeLevel = GameState.getUpgradeLevel(var0);
        }
    }

    static int getRank() {
        int var0 = 0;
        while (var0 < 6 && score >= rankThresholds[var0 + 1]) {
            ++var0;
        }
        return var0;
    }

    static int pointsToNextRank() {
        int var0 = getRank();
        return var0 == 6 ? 0 : rankThresholds[var0 + 1] - score;
    }

    static int getKills(int var0) {
        return kills[var0];
    }

    static void setKills(int var0, int var1) {
        kills[var0] = var1;
    }

    static void addTrophy(int var0, int var1, int var2, boolean var3, int var4) {
        if (trophyCount == trophies.length) {
            return;
        }
        if (trophies[trophyCount] == null) {
            trophies[trophyCount] = Resources.newTrophy();
        }
        setTrophy(trophies[trophyCount++], var0, var1, var2, var3, var4);
    }

    private static void setTrophy(Object[] var0, int var1, int var2, int var3, boolean var4, int var5) {
        ((byte[]) var0[0])[0] = (byte) var1;
        ((int[]) var0[1])[0] = var2;
        ((int[]) var0[1])[1] = var3;
        ((int[]) var0[1])[2] = var5;
        ((boolean[]) var0[2])[0] = var4;
    }

    /**
     * At the end of a career hunt its trophies join the kept ones: bucks (with points) and does.
     * A full list keeps the better score.
     */
    static void keepTrophies() {
        for (int var0 = 0; var0 < trophyCount; ++var0) {
            Object[] var1 = trophies[var0];
            int[] var2 = (int[]) var1[1];
            boolean var3 = var2[0] > 0;
            Object[][] var4 = var3 ? savedTrophies : extraTrophies;
            int var5 = var3 ? savedTrophyCount : extraTrophyCount;
            int var6 = var5;
            if (var5 == var4.length) {
                var6 = 0;
                for (int var7 = 1; var7 < var5; ++var7) {
                    if (((int[]) var4[var7][1])[2] < ((int[]) var4[var6][1])[2]) {
                        var6 = var7;
                    }
                }
                if (((int[]) var4[var6][1])[2] >= var2[2]) {
                    continue;
                }
            } else if (var3) {
                ++savedTrophyCount;
            } else {
                ++extraTrophyCount;
            }
            if (var4[var6] == null) {
                var4[var6] = Resources.newTrophy();
            }
            setTrophy(var4[var6], ((byte[]) var1[0])[0], var2[0], var2[1], ((boolean[]) var1[2])[0], var2[2]);
        }
    }

    /**
     * Reloads an emptied magazine after the weapon's reload time, and ends a call.
     */
    static void update(int var0) {
        for (int var1 = 0; var1 < 6; ++var1) {
            if (reloadTimers[var1] > 0 && (reloadTimers[var1] -= var0) <= 0) {
                Sprite.magazineBars[var1].fillStart = 0;
            }
        }
        if (calling && (callTimer -= var0) <= 0) {
            setCalling(false);
        }
    }

    /**
     * Shoots the selected weapon at the sight. The shot takes the nearest deer whose drawn
     * rectangle holds the sight, moved sideways by the wind the farther the deer is. Where it lands
     * gives the result, out of the weapon's range a miss: 4 the heart, 3 the lungs, 2 the body, 1
     * the edge (a wound), 0 a miss. A hit weapon's shot makes deer react; then onDeerHit scores.
     */
    static void fire() {
        byte var0 = currentWeapon;
        // The rangefinder only looks; an emptied magazine reloads first.
        if (!ItemKind.isPrimary(var0)) {
            return;
        }
        ItemKind var1 = Sprite.magazineBars[var0];
        if (var1.fillStart >= var1.fillEnd) {
            return;
        }
        int[] var2 = (int[]) GameState.weaponData[var0][0];
        if (++var1.fillStart == var1.fillEnd) {
            reloadTimers[var0] = var2[4];
        }
        Deer var3 = null;
        int var4 = 0;
        int var5 = 0;
        for (int var6 = 0; var6 < GameState.activeCount; ++var6) {
            Deer var7 = GameState.activeDeer[var6];
            int var8 = GameState.magnitude(GameState.subtract(var7.position, GameState.player.position));
            int var9 = View.aimX + Engine.fromFixed(Engine.mul(Sprite.windVector.y, var8));
            if (!var7.isDead() && var7.getBounds().contains(var9, View.aimY) && (var3 == null || var8 < var4)) {
                var3 = var7;
                var4 = var8;
                var5 = var9;
            }
        }
        byte var10 = 0;
        if (var3 != null && var4 <= Engine.toFixed(var2[0])) {
            Screen var11 = var3.getBounds();
            // Distance from the body's centre in percent of its half size, against zones that the
            // weapon's spread and the marksman level widen.
            int var12 = (var5 - var11.x - (var11.width >> 1)) * 200 / var11.width;
            int var13 = (View.aimY - var11.y - (var11.height >> 1)) * 200 / var11.height;
            int var14 = (var12 * var12 + var13 * var13) * 10000;
            int var15 = var2[2] + 5 * GameState.getUpgradeLevel((byte) 2);
            var15 *= var15;
            var10 = (byte) (var14 <= 400 * var15 ? 4 : var14 <= 1600 * var15 ? 3 : var14 <= 4900 * var15 ? 2 : 1);
            if (var10 == 1 && Screen.isOn(Screen.ONE_HIT_KILL)) {
                var10 = 2;
            }
            byte[] var16 = (byte[]) GameState.deerSlots[var3.getTemplate()][2];
            var16[1] = (byte) (var3.isMoving() ? 1 : 0);
            var16[2] = (byte) (var3.alerted ? 1 : 0);
        }
        if (Resources.isHitWeapon(var0)) {
            streak = var10 > 0 ? streak + 1 : 0;
            for (int var17 = 0; var17 < GameState.activeCount; ++var17) {
                GameState.activeDeer[var17].alerted = true;
            }
            if (var10 >= 2) {
                var3.setState(Deer.DEAD, true);
            } else if (var3 != null) {
                var3.flee(true);
            }
            if (var10 > 0) {
                GameState.lastDeer = var3;
            }
        }
        GameState.onDeerHit(var3, var10);
        unlockAchievement(var3, var10);
    }

    /**
     * The achievements' events, one a shot: the first career kill, a heart shot, three hits in a
     * row, a buck of 10 points, a deer of 250 lbs, five trophies in a hunt, 1000 challenge points.
     */
    private static void unlockAchievement(Deer var0, byte var1) {
        boolean var2 = var1 >= 2 && Resources.isHitWeapon(currentWeapon);
        boolean[] var3 = {var2 && GameState.levelIndex == 0 && killCount == 1, var2 && var1 == 4,
                var2 && streak == 3, var2 && var0.points >= 10, var2 && var0.weight >= 250,
                var2 && trophyCount == 5, GameState.levelIndex == 13 && Engine.bonusScore >= 1000};
        for (byte var4 = 0; var4 < 7; ++var4) {
            if (var3[var4] && !GameState.isAchievementUnlocked(var4)) {
                GameState.setLevelIndex(var4, 1500);
                return;
            }
        }
    }
}
