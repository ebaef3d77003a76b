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
        for (int i = 0; i < 6; ++i) {
            reloadTimers[i] = 0;
            Sprite.magazineBars[i].fillStart = 0;
            Sprite.magazineBars[i].fillEnd = ((int[]) GameState.weaponData[i][0])[5];
        }
    }

    static void selectWeapon(byte type) {
        currentWeapon = type;
        weaponSlot = 0;
        byte[] list = ItemKind.isPrimary(type) ? weapons : items;
        int count = ItemKind.isPrimary(type) ? weaponCount : itemCount;
        for (int i = 0; i < count; ++i) {
            if (list[i] == type) {
                weaponSlot = i;
            }
        }
    }

    /**
     * Selects the next in the weapons, then the items, and round again.
     */
    static void selectNext() {
        int next = (ItemKind.isPrimary(currentWeapon) ? weaponSlot : weaponCount + weaponSlot) + 1;
        next %= weaponCount + itemCount;
        selectWeapon(next < weaponCount ? weapons[next] : items[next - weaponCount]);
    }

    static void setAiming(boolean on) {
        aiming = on;
        GameState.dirty = true;
    }

    // A call sounds for 3 seconds.
    static void setCalling(boolean on) {
        calling = on;
        callTimer = on ? 3000 : 0;
        GameState.dirty = true;
    }

    static int getUpgrade(byte index) {
        return upgrades[index];
    }

    static void setUpgrade(byte index, int value) {
        upgrades[index] = value;
        if (index == 3) {
            scopeLevel = GameState.getUpgradeLevel(index);
        }
    }

    static int getRank() {
        int rank = 0;
        while (rank < 6 && score >= rankThresholds[rank + 1]) {
            ++rank;
        }
        return rank;
    }

    static int pointsToNextRank() {
        int rank = getRank();
        return rank == 6 ? 0 : rankThresholds[rank + 1] - score;
    }

    static int getKills(int kind) {
        return kills[kind];
    }

    static void setKills(int kind, int count) {
        kills[kind] = count;
    }

    static void addTrophy(int template, int points, int weight, boolean flag, int trophyScore) {
        if (trophyCount == trophies.length) {
            return;
        }
        if (trophies[trophyCount] == null) {
            trophies[trophyCount] = Resources.newTrophy();
        }
        setTrophy(trophies[trophyCount++], template, points, weight, flag, trophyScore);
    }

    private static void setTrophy(Object[] trophy, int type, int points, int weight, boolean flag, int trophyScore) {
        ((byte[]) trophy[0])[0] = (byte) type;
        ((int[]) trophy[1])[0] = points;
        ((int[]) trophy[1])[1] = weight;
        ((int[]) trophy[1])[2] = trophyScore;
        ((boolean[]) trophy[2])[0] = flag;
    }

    /**
     * At the end of a career hunt its trophies join the kept ones: bucks (with points) and does.
     * A full list keeps the better score.
     */
    static void keepTrophies() {
        for (int i = 0; i < trophyCount; ++i) {
            Object[] trophy = trophies[i];
            int[] values = (int[]) trophy[1];
            boolean buck = values[0] > 0;
            Object[][] list = buck ? savedTrophies : extraTrophies;
            int count = buck ? savedTrophyCount : extraTrophyCount;
            int slot = count;
            if (count == list.length) {
                slot = 0;
                for (int j = 1; j < count; ++j) {
                    if (((int[]) list[j][1])[2] < ((int[]) list[slot][1])[2]) {
                        slot = j;
                    }
                }
                if (((int[]) list[slot][1])[2] >= values[2]) {
                    continue;
                }
            } else if (buck) {
                ++savedTrophyCount;
            } else {
                ++extraTrophyCount;
            }
            if (list[slot] == null) {
                list[slot] = Resources.newTrophy();
            }
            setTrophy(list[slot], ((byte[]) trophy[0])[0], values[0], values[1], ((boolean[]) trophy[2])[0], values[2]);
        }
    }

    /**
     * Reloads an emptied magazine after the weapon's reload time, and ends a call.
     */
    static void update(int elapsed) {
        for (int i = 0; i < 6; ++i) {
            if (reloadTimers[i] > 0 && (reloadTimers[i] -= elapsed) <= 0) {
                Sprite.magazineBars[i].fillStart = 0;
            }
        }
        if (calling && (callTimer -= elapsed) <= 0) {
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
        byte type = currentWeapon;
        // The rangefinder only looks; an emptied magazine reloads first.
        if (!ItemKind.isPrimary(type)) {
            return;
        }
        ItemKind magazine = Sprite.magazineBars[type];
        if (magazine.fillStart >= magazine.fillEnd) {
            return;
        }
        int[] data = (int[]) GameState.weaponData[type][0];
        if (++magazine.fillStart == magazine.fillEnd) {
            reloadTimers[type] = data[4];
        }
        Deer target = null;
        int targetDistance = 0;
        int targetX = 0;
        for (int i = 0; i < GameState.activeCount; ++i) {
            Deer deer = GameState.activeDeer[i];
            int distance = GameState.magnitude(GameState.subtract(deer.position, GameState.player.position));
            int sightX = View.aimX + Engine.fromFixed(Engine.mul(Sprite.windVector.y, distance));
            if (!deer.isDead() && deer.getBounds().contains(sightX, View.aimY) && (target == null || distance < targetDistance)) {
                target = deer;
                targetDistance = distance;
                targetX = sightX;
            }
        }
        byte result = 0;
        if (target != null && targetDistance <= Engine.toFixed(data[0])) {
            Screen bounds = target.getBounds();
            // Distance from the body's centre in percent of its half size, against zones that the
            // weapon's spread and the marksman level widen.
            int dx = (targetX - bounds.x - (bounds.width >> 1)) * 200 / bounds.width;
            int dy = (View.aimY - bounds.y - (bounds.height >> 1)) * 200 / bounds.height;
            int offsetSquared = (dx * dx + dy * dy) * 10000;
            int spread = data[2] + 5 * GameState.getUpgradeLevel((byte) 2);
            spread *= spread;
            result = (byte) (offsetSquared <= 400 * spread ? 4 : offsetSquared <= 1600 * spread ? 3 : offsetSquared <= 4900 * spread ? 2 : 1);
            if (result == 1 && Screen.isOn(Screen.ONE_HIT_KILL)) {
                result = 2;
            }
            byte[] slot = (byte[]) GameState.deerSlots[target.getTemplate()][2];
            slot[1] = (byte) (target.isMoving() ? 1 : 0);
            slot[2] = (byte) (target.alerted ? 1 : 0);
        }
        if (Resources.isHitWeapon(type)) {
            streak = result > 0 ? streak + 1 : 0;
            for (int i = 0; i < GameState.activeCount; ++i) {
                GameState.activeDeer[i].alerted = true;
            }
            if (result >= 2) {
                target.setState(Deer.DEAD, true);
            } else if (target != null) {
                target.flee(true);
            }
            if (result > 0) {
                GameState.lastDeer = target;
            }
        }
        GameState.onDeerHit(target, result);
        checkAchievements(target, result);
    }

    /**
     * The achievements' events, one a shot: the first career kill, a heart shot, three hits in a
     * row, a buck of 10 points, a deer of 250 lbs, five trophies in a hunt, 1000 challenge points.
     */
    private static void checkAchievements(Deer deer, byte result) {
        boolean kill = result >= 2 && Resources.isHitWeapon(currentWeapon);
        boolean[] events = {kill && GameState.levelIndex == 0 && killCount == 1, kill && result == 4,
                kill && streak == 3, kill && deer.points >= 10, kill && deer.weight >= 250,
                kill && trophyCount == 5, GameState.levelIndex == 13 && Engine.bonusScore >= 1000};
        for (byte i = 0; i < 7; ++i) {
            if (events[i] && !GameState.isAchievementUnlocked(i)) {
                GameState.unlockAchievement(i, 1500);
                return;
            }
        }
    }
}
