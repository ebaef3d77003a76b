import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Game-wide state held in static fields, plus an integer (x, y) pair that the arithmetic helpers
 * here use for positions and vectors.
 */
public final class GameState {


    public int x;
    public int y;
    private static byte[] sqrtTable;
    public static byte settings = 0;
    private static byte[] trackedTypes = new byte[30];
    private static byte trackedCount;
    private static int goalCount = 0;
    private static Object[][] goals = new Object[10][];
    static byte levelIndex;
    static boolean levelEnded;
    static boolean trapFired;
    static int clock;
    private static int pauseTimer;
    /**
     * Three start points as percentages of world width and height. resetLevel scales them by
     * View.worldWidth and View.worldHeight.
     */
    private static short[][] difficultyTargets = {{54, 35}, {40, 40}, {77, 16}};
    static boolean dirty = false;
    static boolean wasActive;
    static boolean[] achievements = new boolean[7];
    static byte colIndex;
    static byte rowIndex;
    private static int messageCode;
    private static int messageOffset;
    static byte messageState;
    private static String messageText;
    private static int[][] damageNumbers = new int[5][];
    private static int damageCount;
    private static int countdown;
    static boolean zoomed;
    static GameState tempPoint;
    static int spareValue;
    static int spareCount;
    static Object[][] deerSlots = new Object[30][];
    private static Deer[] deers = new Deer[30];
    static boolean[] groupEnabled = new boolean[2];
    private static Deer[] bestDeer = new Deer[2];
    private static Deer[] secondDeer = new Deer[2];
    static int selectedA;
    static int selectedB;
    static int pendingBonus;
    static boolean pendingFlag;
    static Deer targetDeer;
    static Deer lastDeer;
    private static Deer[] deerTemplates = new Deer[30];
    private static int templateCount;
    static int cycleTimer;
    static Deer[] activeDeer = new Deer[30];
    static int activeCount;
    static Trap[] traps = new Trap[10];
    static Object[][] weaponData = new Object[6][];
    static Player player;
    static boolean stateChanged;
    private static SpriteSet[] spriteCache = new SpriteSet[3];
    static int spareTimer;
    static GameState[] savedCells = new GameState[100];
    static boolean[] cellUsed = new boolean[100];
    private static Resources[] savedSprites = new Resources[3];
    static int[] cameraOffset;
    static Screen cameraBounds;
    static boolean bonusActive;
    static boolean bonusDone;
    static byte achievementIndex;
    static int achievementTimer;
    static boolean gameOver;
    static boolean achievementPending;
    private static int[] heightTable;
    public static Screen screen;
    private static String timeLabel;
    static final int[] upgradeLimits;
    private static int[] upgradeBudgets;

    static {
        new Screen();
        cameraOffset = new int[2];
        cameraBounds = new Screen();
        achievementIndex = -1;
        achievementTimer = 0;
        gameOver = false;
        achievementPending = false;
        heightTable = new int[41];
        // Both tables are indexed by Player.getRank(), 0 to 6: upgradeLimits gives the per-upgrade
        // limit and upgradeBudgets the total cap in upgradePointsLeft.
        upgradeLimits = new int[]{0, 2, 3, 4, 6, 8, 10};
        upgradeBudgets = new int[]{0, 4, 8, 11, 18, 24, 32};
    }

    public GameState() {
        this.x = 0;
        this.y = 0;
    }


    public GameState(int var1, int var2) {
        this.x = var1;
        this.y = var2;
    }



    public final void setPosition(int var1, int var2) {
        this.x = var1;
        this.y = var2;
    }



    public final void set(GameState var1) {
        this.x = var1.x;
        this.y = var1.y;
    }



    public static final GameState add(GameState var0, GameState var1) {
        return new GameState(var0.x + var1.x, var0.y + var1.y);
    }



    public static final void addInto(GameState var0, GameState var1, GameState var2) {
        var0.x = var1.x + var2.x;
        var0.y = var1.y + var2.y;
    }



    public static final void subtractInto(GameState var0, GameState var1, GameState var2) {
        var0.x = var1.x - var2.x;
        var0.y = var1.y - var2.y;
    }



    public static final GameState subtract(GameState var0, GameState var1) {
        return new GameState(var0.x - var1.x, var0.y - var1.y);
    }



    public static final int magnitude(GameState var0) {
        // The square root of a value with 10 fraction bits has 5, so shifting left by 5 restores
        // 10. Example: (3072, 4096), i.e. (3, 4), gives lengthSquared 25600, isqrt 160, and 160 <<
        // 5 = 5120, i.e. 5.
        return isqrt(var0.lengthSquared()) << 5;
    }


    /**
     * Returns a new vector of length one in the same 10-fraction-bit format; the input is not
     * changed.
     */
    public static final GameState normalize(GameState var0) {
        GameState var1 = new GameState();
        int var2;
        // A zero or very short vector has magnitude 0 and yields (0, 0) rather than dividing by
        // zero.
        if ((var2 = isqrt(var0.lengthSquared()) << 5) != 0) {
            int var5 = var2;
            GameState var4 = var0;
            GameState var3 = var1;
            // Shifting the numerator up by 10 keeps 10 fraction bits in the quotient. (3072, 4096)
            // over 5120 gives (614, 819), about (0.6, 0.8). Components of magnitude 2^21 or more
            // overflow this shift.
            var1.x = var4.x << 10;
            var3.y = var4.y << 10;
            var1.x /= var5;
            var1.y /= var5;
        } else {
            var1.y = 0;
            var1.x = 0;
        }

        return var1;
    }


    // Squared length in 22.10 fixed point.
    private int lengthSquared() {
        // Each square is widened to long and shifted before narrowing. A single component fits
        // while its magnitude stays below about 2^20.5, but the sum of the two int results is not
        // widened.
        return (int)((long)this.x * (long)this.x >> 10) + (int)((long)this.y * (long)this.y >> 10);
    }


    // Integer square root from a lookup table, refined by Newton steps for large inputs.
    private static int isqrt(int var0) {
        // Negative input returns 65535 instead of indexing the table with a negative value.
        // lengthSquared gives a negative sum once the two squares pass the int range.
        if (var0 < 0) {
            return 65535;
        } else {
            boolean var2 = false;
            boolean var3 = false;
            // The table is built on first use and kept for the life of the class.
            if (sqrtTable == null) {
                sqrtTable = new byte[]{0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1};
            }

            int var4;
            // Each branch shifts the input so the table index stays below 256. It then shifts the
            // entry by four less than half the input shift: 24 pairs with 8, 16 with 4, 8 with 0,
            // and 2 with a right shift of 3. This matches the direct case below 256, which shifts
            // the entry right by 4.
            if (var0 >= 65536) {
                if (var0 >= 16777216) {
                    if (var0 >= 268435456) {
                        if (var0 >= 1073741824) {
                            var4 = unsignedByte(sqrtTable[var0 >> 24]) << 8;
                        } else {
                            var4 = unsignedByte(sqrtTable[var0 >> 22]) << 7;
                        }
                    } else if (var0 >= 67108864) {
                        var4 = unsignedByte(sqrtTable[var0 >> 20]) << 6;
                    } else {
                        var4 = unsignedByte(sqrtTable[var0 >> 18]) << 5;
                    }
                } else {
                    if (var0 >= 1048576) {
                        if (var0 >= 4194304) {
                            var4 = unsignedByte(sqrtTable[var0 >> 16]) << 4;
                        } else {
                            var4 = unsignedByte(sqrtTable[var0 >> 14]) << 3;
                        }
                    } else if (var0 >= 262144) {
                        var4 = unsignedByte(sqrtTable[var0 >> 12]) << 2;
                    } else {
                        var4 = unsignedByte(sqrtTable[var0 >> 10]) << 1;
                    }

                    var2 = true;
                }
            } else {
                if (var0 < 256) {
                    return unsignedByte(sqrtTable[var0]) >> 4;
                }
                if (var0 >= 4096) {
                    if (var0 >= 16384) {
                        var4 = unsignedByte(sqrtTable[var0 >> 8]) + 1;
                    } else {
                        var4 = (unsignedByte(sqrtTable[var0 >> 6]) >> 1) + 1;
                    }
                } else if (var0 >= 1024) {
                    var4 = (unsignedByte(sqrtTable[var0 >> 4]) >> 2) + 1;
                } else {
                    var4 = (unsignedByte(sqrtTable[var0 >> 2]) >> 3) + 1;
                }

                var3 = true;
            }

            // Inputs below 2^16 take no Newton step and rely on the table estimate alone.
            if (!var3) {
                if (var2) {
                    // One Newton step, (r + 1 + n / r) >> 1, for inputs from 2^16 up to 2^24.
                    // Shifts bind looser than additions in Java, so the whole sum is halved.
                    var4 = var4 + 1 + var0 / var4 >> 1;
                } else {
                    // Inputs of 2^24 and above start from a coarser entry and take two Newton
                    // steps.
                    var4 = var4 + 1 + var0 / var4 >> 1;
                    var4 = var4 + 1 + var0 / var4 >> 1;
                }
            }

            // This check lowers the result at most once, so every path above must produce an
            // estimate no more than one above the true root.
            if (var4 * var4 > var0) {
                --var4;
            }

            return var4;
        }
    }


    /**
     * Maps stored bytes -128..-1 to 128..255, so table entries can exceed 127.
     */
    private static int unsignedByte(byte var0) {
        int var1 = var0;
        if (var0 < 0) {
            var1 += 256;
        }

        return var1;
    }


    /**
     * True for any nonzero levelMode.
     */
    static boolean isStopped() {
        if (Resources.levelMode == 0) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean isPaused() {
        if (levelEnded) return true;

        if (pauseTimer > 0) return true;
        return false;
    }

    static void resetLevel()
    {
        clock            = Resources.levelTime;
        pauseTimer       = 0;
        levelEnded       = false;
        trapFired        = false;
        bonusActive       = bonusDone      = false;

        /* Reset Player */
        player.reset();

        // Level 0 ignores the level record and spawns from the per-row ranges.
        if (levelIndex == 0) {
            spawnDeer(null, false);
            stateChanged = true;
            return;
        }

        stateChanged = Resources.levelOption == 0;

        rowIndex     = (byte) Resources.levelRow;
        colIndex     = (byte) Resources.levelCol;

        if (Resources.levelMode != 0)
        {
            placePlayer(
                (Resources.levelStartX * View.worldWidth) / 100,
                (Resources.levelStartY * View.worldHeight) / 100);
        }

        for (int i = 0; i < 4; i++) {
            // 10 * pct / 100 truncates first, so 55 and 59 percent both give 5.
            Player.setUpgrade((byte) i, Engine.toFixed(10 * Resources.levelUpgrades[i] / 100) / 10);
        }

        spawnDeer(Resources.levelDeerCounts, Resources.levelMode > 0);

        Player.weaponCount = (byte) Resources.levelWeaponCount;
        for (int i = 0; i < Resources.levelWeaponCount; i++) {
            Player.weapons[i] = (byte) Resources.levelWeapons[i];
        }
        if (Resources.levelWeaponCount > 0) {
            Player.selectWeapon((byte) Resources.levelWeapons[0]);
        }

        Player.itemCount = (byte) Resources.levelItemCount;
        for (int i = 0; i < Resources.levelItemCount; i++) {
            Player.items[i] = (byte) Resources.levelItems[i];
        }
    }

    /**
     * Claims the next goal slot, reusing arrays already built, and sets its condition count to 1.
     * When all 10 are taken it returns 10 without claiming.
     */
    private static int allocateGoal() {
        if (goalCount < 10) {
            // resetAll nulls the goals, so it is rebuilt here when needed.
            if (goals == null) {
                goals = new Object[10][];
            }

            if (goals[goalCount] == null) {
                goals[goalCount] = Resources.newGoal();
            }
            if (((Object[][]) goals[goalCount][1])[0] == null) {
                ((Object[][]) goals[goalCount][1])[0] = Resources.newCondition();
            }
            ((byte[])goals[goalCount][0])[1] = 1;
            return ++goalCount - 1;
        } else {
            return goalCount;
        }
    }

    public static void newGame()
    {
        screen = new Screen(Screen.screenWidth, Screen.screenHeight);

        // A new game starts at level 14 with a clock of 20 * 60 * 1000.
        levelIndex       = 14;
        levelEnded       = false;
        trapFired        = false;

        clock             = 0;
        Resources.levelTime = 20 * 60 * 1000;
        goalCount = 0;

        player          = new Player();

        rowIndex       = 0;
        colIndex       = 0;
        zoomed        = false;
        bonusActive     = bonusDone      = false;
        cameraOffset[1] = cameraOffset[0] = 0;
        cycleTimer       = 0;
        wasActive    = false;
        View.mapMode = false;
        messageState   = 8;
        messageCode    = 0;
        messageOffset = 0;
        achievementIndex       = -1;
        achievementTimer = 0;

        activeCount   = 0;
        selectedA = -1;
        selectedB = -1;

        pendingBonus = 0;
        pendingFlag = false;

        for (int i = 0; i < 2; i++) {
            groupEnabled[i] = true;

            bestDeer[i] = null;
            secondDeer[i] = null;
        }

        // Every slot is rebuilt. The -1 in both bytes makes each template neither idle nor active,
        // since those tests look for 0 and 1.
        for (int i = 0; i < 30; i++)
        {
            deerSlots[i] = Resources.newDeerSlot();

            ((short[]) deerSlots[i][3])[2] = 5000;
            ((short[]) deerSlots[i][3])[3] = 10000;

            ((short[]) deerSlots[i][3])[4] = 5000;
            ((short[]) deerSlots[i][3])[5] = 10000;

            ((short[]) deerSlots[i][3])[6] = 3000;
            ((short[]) deerSlots[i][3])[7] = 4000;

            ((short[]) deerSlots[i][3])[8] = 5000;
            ((short[]) deerSlots[i][3])[9] = 10000;


            ((byte[]) deerSlots[i][2])[1] = -1;
            ((byte[]) deerSlots[i][2])[2] = -1;

            ((int[]) deerSlots[i][1])[2] = 0;
        }

        lastDeer      = null;
        damageCount      = 0;
        countdown   = 0;
        stateChanged    = true;
        Engine.bonusScore = 0;
    }


    static void advanceClock(int var0) {
        cycleTimer += var0;
        // One subtraction wraps the timer, so only steps under 600 keep it within 0..599.
        if (cycleTimer >= 600) {
            cycleTimer -= 600;
        }

    }


    static boolean isIdle(int var0) {
        return ((byte[]) deerSlots[var0][2])[1] == 0;
    }


    static boolean isActive(int var0) {
        return ((byte[]) deerSlots[var0][2])[1] == 1;
    }


    static void setCamera(int var0, int var1) {
        cameraOffset[0] = var0;
        cameraOffset[1] = var1;
    }


    /**
     * Sets the player's position; resetLevel uses it to place the start point.
     */
    static void placePlayer(int var0, int var1) {
        player.position.setPosition(var0, var1);
    }


    static void openMenu() {
        boolean var0 = Menu.active;
        // Menu state 101 is not shown again while the menu is active.
        if (Menu.state == 101) {
            if (var0) {
                return;
            }
        }

        Menu.show(Menu.state);
        Screen.signal(5);
    }


    static void resetCounter() {
        damageCount = 0;
        resetMessage();
    }


    /**
     * Checks the level goals once per tick and ends the level on the tick after a goal is met.
     * Each goal slot is one goal, whose condition compares a measured value with an int target.
     */
    static void updateWorld(int var0) {
        boolean var1 = false;
        if (countdown > 0) {
            return;
        } else if (gameOver) {
            return;
        } else {
            boolean var2 = false;
            // A nonzero pauseTimer means a goal was met on an earlier tick, so this tick sets
            // levelEnded instead of evaluating again. This method only tests it for nonzero.
            if (pauseTimer == 0) {
                var2 = false;
            } else {
                levelEnded = true;
                pauseTimer = 0;
                var2 = true;
            }

            if (!var2) {
                // Levels with levelTime of 0 or less never run the clock down. The clock is
                // clamped at 0 so a time-out goal can compare against 0.
                if (Resources.levelTime > 0) {
                    clock -= var0;
                    Player.timeSinceKill += var0;
                    if (clock < 0) {
                        clock = 0;
                    }
                }

                int var18;
                for (int var3 = 0; var3 < goalCount; ++var3) {
                    var18 = var3;

                    label136:
                    {
                        if (var18 >= 0 && var18 < goalCount) {
                            boolean var4 = true;

                            for (int var5 = 0; var5 < ((byte[]) goals[var18][0])[1]; ++var5) {
                                int var7 = 0;
                                byte var8;
                                // A metric type outside 0 to 7 makes the goal fail rather than
                                // compare an undefined value.
                                if (((byte[]) ((Object[][]) goals[var18][1])[0][0])[0] < 0
                                        || ((byte[]) ((Object[][]) goals[var18][1])[0][0])[0] >= 8) {
                                    var4 = false;
                                    break;
                                }

                                if (0 == (var8 = ((byte[]) ((Object[][]) goals[var18][1])[0][0])[0])) {
                                    var7 = clock;
                                }

                                // Metric 1 counts trophies whose type is in trackedTypes; each
                                // trophy counts once, even if its type is listed twice.
                                if (1 == var8) {
                                    var7 = 0;

                                    for (int var9 = 0; var9 < Player.trophyCount; ++var9) {
                                        for (int var10 = 0; var10 < trackedCount; ++var10) {
                                            if (((byte[]) Player.trophies[var9][0])[0] == trackedTypes[var10]) {
                                                ++var7;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Metric 2 counts trophies whose type is not in trackedTypes; with
                                // an empty list every trophy counts.
                                if (2 == var8) {
                                    var7 = 0;

                                    for (int var11 = 0; var11 < Player.trophyCount; ++var11) {
                                        int var12;
                                        for (var12 = 0; var12 < trackedCount && ((byte[]) Player.trophies[var11][0])[0] != trackedTypes[var12]; ++var12) {
                                            ;
                                        }

                                        if (var12 == trackedCount) {
                                            ++var7;
                                        }
                                    }
                                }

                                if (3 == var8) {
                                    var7 = 0;

                                    for (int var13 = 0; var13 < Player.trophyCount; ++var13) {
                                        if (((boolean[]) Player.trophies[var13][2])[0]) {
                                            ++var7;
                                        }
                                    }
                                }

                                // Metric 4 is shots fired minus trophies with their flag set.
                                if (4 == var8) {
                                    int var14 = 0;

                                    for (int var19 = 0; var19 < Player.trophyCount; ++var19) {
                                        if (((boolean[]) Player.trophies[var19][2])[0]) {
                                            ++var14;
                                        }
                                    }

                                    var7 = Player.shotCount - var14;
                                }

                                if (5 == var8) {
                                    var7 = Player.streak;
                                }

                                if (6 == var8) {
                                    var7 = 0;

                                    for (int var15 = 0; var15 < Player.weaponCount; ++var15) {
                                        // Metric 6 sums field 1 of the data of each weapon the
                                        // player holds.
                                        var7 += ((int[]) weaponData[Player.weapons[var15]][0])[1];
                                    }
                                }

                                // Metric 7 is 1 when any living active deer is fleeing, else 0.
                                if (7 == var8) {
                                    var7 = 0;

                                    for (int var16 = 0; var16 < activeCount; ++var16) {
                                        Deer var17 = activeDeer[var16];
                                        if (!var17.isDead()) {
                                            if (var17.state == Deer.FLEE) {
                                                var7 = 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                int var20 = ((int[]) ((Object[][]) goals[var18][1])[0][1])[0];
                                // Each case tests the failing relation, so the goal needs: 0 value
                                // > target, 1 value < target, 2 equal, 3 not equal, 4 value <=
                                // target, 5 value >= target. Any other operator imposes nothing.
                                // Example: level 13's "metric 1, op 5, target 30" is met at 30
                                // tracked trophies.
                                switch (((byte[]) ((Object[][]) goals[var18][1])[0][0])[1]) {
                                    case 0:
                                        if (var7 <= var20) {
                                            var4 = false;
                                        }
                                        break;
                                    case 1:
                                        if (var7 >= var20) {
                                            var4 = false;
                                        }
                                        break;
                                    case 2:
                                        if (var7 != var20) {
                                            var4 = false;
                                        }
                                        break;
                                    case 3:
                                        if (var7 == var20) {
                                            var4 = false;
                                        }
                                        break;
                                    case 4:
                                        if (var7 > var20) {
                                            var4 = false;
                                        }
                                        break;
                                    case 5:
                                        if (var7 < var20) {
                                            var4 = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            var1 = var4;
                            break label136;
                        }

                        // A goal index outside 0..goalCount-1 counts as not met.
                        var1 = false;
                    }

                    // Only the first met goal is acted on. trapFired copies that goal's result
                    // byte, and the level ends on the next call.
                    if (var1) {
                        setZoom(false);
                        Player.setAiming(false);
                        Player.setCalling(false);
                        pauseTimer = 1500;
                        trapFired = ((byte[]) goals[var3][0])[0] > 0;

                        return;
                    }
                }

                return;
            }
        }
    }


    /**
     * Applies a shot result. Any nonzero result counts as a hit, 2 or more takes a trophy, and 3
     * or 4 also earn a shot bonus. Non-hit weapons return before any counter changes.
     */
    static void onDeerHit(Deer var0, byte var1) {
        if (!Resources.isHitWeapon(Player.currentWeapon)) {
            return;
        }

        Object[] var2      = weaponData[Player.currentWeapon];
        int var6          = 0;
        // Message kind: 8 means none, 2 is a plain score, 3 a bonus shot, 4 and 5 the heaviest
        // deer of gender 0 and 1, 6 and 7 the second heaviest.
        int var8        = 8;
        if (var1 >= 2) {
            // Level 13 pays fixed points of 150, 250 and 350 for results 2, 3 and 4. They go to
            // the bonus score and a rising number.
            if (levelIndex == 13) {
                int var25 = -1;
                switch(var1) {
                    case 2:
                        var6 = 150;
                        var25 = 150;
                        break;

                    case 3:
                        var6 = 250;
                        var25 = 250;
                        break;

                    case 4:
                        var6 = 350;
                        var25 = 350;
                        break;

                    default:
                        break;
                }

                Screen var26 = var0.getBounds();
                int var24 = var26.x + (var26.width >> 1);
                int var9 = var26.y + (var26.height >> 1);

                int var10 = var24;
                int var11 = var25;
                int[] var13 = null;

                // A slot whose timer has run out is reused before a new one is added. At most five
                // numbers show at once; a hit with none free shows no number.
                for(int var12 = 0; var12 < damageCount; ++var12) {
                    if (damageNumbers[var12] == null) {
                        damageNumbers[var12] = Resources.newDamageNumber();
                        damageNumbers[var12][0] = 0;
                    }

                    if (damageNumbers[var12][0] == 0) {
                        var13 = damageNumbers[var12];
                        break;
                    }
                }

                if (var13 == null && damageCount < 5) {
                    int var14 = damageCount;
                    if (damageNumbers[var14] == null)  {
                        damageNumbers[var14] = Resources.newDamageNumber();
                    }

                    var13 = damageNumbers[var14];
                    ++damageCount;
                }

                if (var13 != null) {
                    var13[2] = var10;
                    var13[1] = var11;

                    // The timer is the deer's centre height rescaled to 0..3000, so the number
                    // starts at the deer and rises as the timer runs down. Example: screen height
                    // 320 and centre 160 give 1500. Element 3 keeps the last drawn y.
                    var13[0] = 3000 * var9 / Screen.screenHeight;

                    var13[3] = Screen.screenHeight * var13[0] / 3000;
                }

                Engine.bonusScore += var6;
            } else {
                var8 = 2;
                int var7 = 0;
                byte var15;
                switch(var15 = var0.getGender()) {
                    case 0:
                        if (var1 == 3) {
                            var7 = 50;
                        } else if (var1 == 4) {
                            var7 = 100;
                        }

                        int var22 = ((int[])var2[0])[6];
                        int var16 = var0.weight >> 1;
                        int var23 = var0.points;
                        int var17 = var23;

                        // Half the weight, plus points to the fifth power over 100, plus the
                        // weapon bonus and the shot bonus. Example: weight 200, points 4, bonus
                        // 10, result 3 gives 100 + 1024/100 + 10 + 50 = 170. Points above 73
                        // overflow int in the fifth power.
                        var6 = var16 + var23 * var23 * var17 * var17 * var17 / 100 + var22 + var7;
                        // The heaviest deer of the gender gets the larger fixed-point multiplier,
                        // 1536; the second heaviest gets 1228.
                        if (var0 == bestDeer[0]) {
                            var6 = Engine.fromFixed(var6 * 1536);
                            var8 = 4;
                        } else if (var0 == secondDeer[var15]) {
                            var6 = Engine.fromFixed(var6 * 1228);
                            var8 = 6;
                        } else if (var7 > 0) {
                            var8 = 3;
                        }
                        break;

                    case 1:
                        if (var1 == 3) {
                            var7 = 50;
                        } else if (var1 == 4) {
                            var7 = 100;
                        }

                        int var18 = ((int[])var2[0])[6];
                        int var19 = var0.weight >> 1;
                        // Gender 1 has no points term.
                        var6 = var19 + var18 + var7;
                        if (var0 == bestDeer[1]) {
                            var6 = Engine.fromFixed(var6 * 1536);
                            var8 = 5;
                        } else if (var0 == secondDeer[var15]) {
                            var6 = Engine.fromFixed(var6 * 1228);
                            var8 = 7;
                        } else if (var7 > 0) {
                            var8 = 3;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        if (levelIndex == 0) {
            int var21 = Player.timeSinceKill;
            if (var1 != 0) {
                ++Player.hitCount;
                if (var1 >= 2) {
                    Player.score += var6;
                    // trophyCount is read before addTrophy raises it, so it counts earlier kills.
                    // Example: mean 10000 over 3 kills plus a new time of 6000 gives 9000.
                    Player.averageKillTime = (Player.averageKillTime * Player.trophyCount + var21) / (Player.trophyCount + 1);
                    Player.timeSinceKill = 0;

                    // newGame sets both of these slot bytes to -1.
                    Object[] var29 = deerSlots[var0.getTemplate()];
                    byte var27 = Deer.classify(((byte[]) var29[2])[1], ((byte[]) var29[2])[2]);
                    Player.setKills(var27, Player.getKills(var27) + 1);

                    ++Player.killCount;
                }
            }
        }

        if (var1 > 0) {
            ++Player.shotCount;
        }

        if (var1 >= 2) {
            Player.addTrophy(var0.getTemplate(), var0.points, var0.weight, var1 == 3 || var1 == 4, var6);
        }

        // Score messages show only on level 0. Otherwise a nonzero result on a tracked deer that
        // is still alive shows a fixed message.
        if (var8 != 8 && var6 > 0) {
            if (levelIndex == 0) {
                showMessage((byte) var8, var6);
            }
        } else if (var1 != 0 && var0.tracked) {
            if (!var0.isDead()) {
                showMessage((byte) 0, 570360159);
            }
        }

    }


    /**
     * Reads an upgrade back as the whole number resetLevel stored. The added 512 keeps the
     * truncation of that division by 10 from landing one below.
     */
    static int getUpgradeLevel(byte var0) {
        return Engine.fromFixed(10 * Player.getUpgrade(var0) + 512);
    }


    /**
     * Returns the unused upgrade budget for the player's rank. An upgrade that is negative or
     * above the rank's limit is reset to 0 and not counted, and the sum is clamped to the rank's
     * cap. Example: rank 2 has limit 3 and cap 8, so values 3, 2, 1, 0 sum to 6 and return 2.
     */
    static int upgradePointsLeft() {
        int var0  = Player.getRank();
        int var1   = 0;
        int var2  = upgradeLimits[var0];
        int var3 = 0;

        int var5;
        for (int var4 = 0; var4 < 4; ++var4) {
            if ((var5 = getUpgradeLevel((byte) var4)) <= var2 && var5 >= 0) {
                var3 += var5;
            } else {
                Player.setUpgrade((byte) var4, 0);
            }
        }

        var2 = upgradeBudgets[var0];
        if (var3 < 0) {
            var3 = 0;
        } else if (var3 > var2) {
            var3 = var2;
        }

        var3 = var2 - var3;
        return var3;
    }


    /**
     * Reads the level resource in a fixed order: traps, deer templates, weapon data, spawn ranges,
     * then level records. Every block is read in full, even when values are dropped, so later
     * blocks stay aligned.
     */
    static void loadLevel()
    {
        try
        {
            DataInputStream stream = Resources.openStream(587399674);

            byte levelCount;
            //  Traps
            if((levelCount = stream.readByte()) == 10)
            {
                for(int i = 0; i < levelCount; ++i)
                {
                    stream.readShort();

                    if(traps[i] == null)
                    {
                        traps[i] = new Trap();
                    }

                    traps[i].load(stream);
                }
            }

            //  Deer templates
            if((templateCount = levelCount = stream.readByte()) <= 30)
            {
                for(int i = 0; i < levelCount; ++i)
                {
                    stream.readShort();
                    if(deerTemplates[i] == null)
                    {
                        deerTemplates[i] = new Deer();
                    }
                    deerTemplates[i].templateIndex = (byte)i;
                    deerTemplates[i].load(stream);
                }
            }

            // One byte is skipped before the weapon-data count.
            stream.readByte();

            // Weapon data is read only when the count is exactly 6, one entry per weaponData slot.
            if (stream.readByte() == 6)
            {
                for(int i = 0; i < 6; i++)
                {
                    if (weaponData[i] == null)
                        weaponData[i] = Resources.newWeaponData();

                    Resources.readData(stream, weaponData[i]);
                }
            }

            // Every spawn range is zeroed first, so a template missing from the file spawns no
            // deer when counts are drawn at random.
            for(int i = 0; i < 7; i++)
            {
                for(int y = 0; y < 2; y++)
                {
                    for(int n = 0; n < 30; n++)
                    {
                        for(int k = 0; k < 3; k++)
                        {
                            for(int s = 0; s < 3; s++)
                            {
                                setSpawnRange(n, k, s, 0, 0);
                            }
                        }
                    }
                }
            }

            if (stream.readByte() == 7)
            {
                for(int i = 0; i < 7; i++)
                {
                    byte groupCount;
                    if((groupCount = stream.readByte()) == 2)
                    {
                        for(int template = 0; template < groupCount; template++)
                        {
                            byte deerCount;
                            if((deerCount = stream.readByte()) < 30)
                            {
                                for(int n = 0; n < deerCount; n++)
                                {
                                    byte deer = stream.readByte();

                                    for(int k = 0; k < 3; k++)
                                    {
                                        for(int s = 0; s < 3; s++)
                                        {
                                            byte value1  = stream.readByte();
                                            byte value2 = stream.readByte();

                                            // Ranges for all seven ranks are read, but only the
                                            // current rank's are stored; the rest only advance the
                                            // stream. Each pair is a minimum and maximum count for
                                            // one row and column.
                                            if(i == Player.getRank())
                                            {
                                                setSpawnRange(deer, k, s, value1, value2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            DataInputStream mainStream = stream;
            try
            {
                if(levelIndex != 13)
                {
                    // Records are parsed in order until the one at levelIndex. Earlier records
                    // only move the stream forward, and the per-record resets of goalCount and
                    // trackedCount leave only the chosen record's goals and tracked types.
                    levelCount = mainStream.readByte();
                    trackedCount = 0;

                    for(int var10 = 0; var10 < levelCount; ++var10)
                    {
                        int i;

                        int var15;
                        int var11;
                        goalCount = 0;
                        trackedCount = 0;

                        Resources.levelRow = mainStream.readByte();
                        Resources.levelStartX = mainStream.readByte();
                        Resources.levelStartY = mainStream.readByte();
                        Resources.levelCol = mainStream.readByte();

                        // Four bytes per record are read and dropped.
                        mainStream.readByte();
                        mainStream.readByte();
                        mainStream.readByte();
                        mainStream.readByte();

                        for(i = 0; i < 4; ++i)
                        {
                            Resources.levelUpgrades[i] = mainStream.readByte();
                        }

                        for(i = 0; i < 30; ++i)
                        {
                            Resources.levelDeerCounts[i] = mainStream.readByte();
                        }

                        Resources.levelWeaponCount = mainStream.readByte();

                        for(i = 0; i < Resources.levelWeaponCount; ++i)
                        {
                            Resources.levelWeapons[i] = mainStream.readByte();
                        }
                        // This reads the player's current weapon list; resetLevel later copies the
                        // level's weapons and selects the first.
                        Player.currentWeapon = Player.weapons[0];
                        Player.weaponSlot = 0;

                        Resources.levelItemCount = mainStream.readByte();
                        for(i = 0; i < Resources.levelItemCount; ++i)
                        {
                            Resources.levelItems[i] = mainStream.readByte();
                        }

                        Resources.levelMode = mainStream.readByte();
                        Resources.levelOption = mainStream.readByte();
                        Resources.levelTime = mainStream.readInt();

                        // Levels 1 to 12 get twice the time
                        if(1 <= levelIndex && 12 >= levelIndex)
                        {
                            // Example: a stored 60000 becomes 120000.
                            Resources.levelTime = 200 * Resources.levelTime/100;
                        }

                        for(trackedCount = mainStream.readByte(), i = 0; i < trackedCount; ++i)
                        {
                            trackedTypes[i] = mainStream.readByte();
                        }

                        var15 = mainStream.readByte();

                        // Each goal record holds a result byte and a condition count. Each
                        // condition then holds a metric byte, an operator byte and an int target.
                        for(var11 = 0; var11 < var15; ++var11)
                        {
                            int var9 = allocateGoal();

                            ((byte[]) goals[var9][0])[0] = mainStream.readByte();
                            byte var12 = mainStream.readByte();

                            for(i = 0; i < var12; ++i)
                            {
                                ((byte[]) ((Object[][]) goals[var9][1])[0][0])[0] = mainStream.readByte();
                                ((byte[]) ((Object[][]) goals[var9][1])[0][0])[1] = mainStream.readByte();
                                ((int[]) ((Object[][]) goals[var9][1])[0][1])[0] = mainStream.readInt();
                            }
                        }

                        if(var10 == levelIndex)
                        {
                            break;
                        }
                    }

                    // A record that lists no tracked types tracks every buck and doe template.
                    if(trackedCount == 0)
                    {
                        for(int i = 0; i < 30;++i)
                        {
                            if(Deer.isBuck((byte) i) || Deer.isDoe((byte) i))
                            {
                                trackedTypes[trackedCount] = (byte)i;
                                ++trackedCount;
                            }
                        }
                    }
                }
                else
                {
                    // Level 13 is built here rather than read from the file. It uses a random
                    // start among three points, three deer of template 23 only, weapon 1, a time
                    // of 45000 and two goals.
                    goalCount = 0;
                    trackedCount = 0;
                    Resources.levelRow = (byte) Engine.randomInt(3);
                    Resources.levelStartX = difficultyTargets[Resources.levelRow][0];
                    Resources.levelStartY = difficultyTargets[Resources.levelRow][1];
                    Resources.levelCol = 0;
                    int i;
                    for(i = 0; i < 4;++i)
                    {
                        Resources.levelUpgrades[i] = 100;
                    }

                    for(i = 0; i < 30;++i)
                    {
                        Resources.levelDeerCounts[i] = 0;
                        if(i == 23)
                        {
                            Resources.levelDeerCounts[i] = 3;
                        }
                    }

                    Resources.levelWeaponCount = 1;
                    Resources.levelWeapons[0] = 1;
                    Resources.levelItemCount = 0;
                    Player.currentWeapon = Player.weapons[0];
                    Player.weaponSlot = 0;
                    Resources.levelMode = 1;
                    Resources.levelOption = 0;
                    Resources.levelTime = 45000;

                    Resources.levelTime = 45000;
                    trackedCount = 1;
                    trackedTypes[0] = 0;

                    // Goal 0 is metric 0, op 4, target 0, met when the clock reaches 0. Its result
                    // byte is 0, so trapFired stays false.
                    int var14 = allocateGoal();
                    ((byte[]) goals[var14][0])[0] = 0;
                    ((byte[]) ((Object[][]) goals[var14][1])[0][0])[0] = 0;
                    ((byte[]) ((Object[][]) goals[var14][1])[0][0])[1] = 4;
                    ((int[]) ((Object[][]) goals[var14][1])[0][1])[0] = 0;
                    // Goal 1 is metric 1, op 5, target 30, met at 30 or more trophies of type 0,
                    // the only tracked type.
                    var14 = allocateGoal();
                    ((byte[]) ((Object[][]) goals[var14][1])[0][0])[0] = 1;
                    ((byte[]) ((Object[][]) goals[var14][1])[0][0])[1] = 5;
                    ((int[]) ((Object[][]) goals[var14][1])[0][1])[0] = 30;
                }
            }
            catch(Exception ex)
            {
            }

            // A failure inside the level records keeps the values read so far, and the stream is
            // still closed.
            stream.close();
        }
        catch(Exception ex)
        {
            // A failure in the earlier blocks parks this thread in an endless sleep, so the level
            // never starts.
            while(true)
            {
                try
                {
                    while(true)
                    {
                        Thread.sleep(1000L);
                    }
                }
                catch(Exception ecx)
                {
                }
            }
        }
    }


    static void resetTraps()
    {
        // Needs all 10 traps, which loadLevel creates only when the trap block held 10.
        for(int i = 0; i < 10; ++i) {
            traps[i].init((byte)i);
            traps[i].enabled = true;
        }
    }


    static void removeDeadDeer()
    {
        // Walking from the end means shifting later entries down never skips an unchecked deer.
        // Survivors keep their order.
        for(int i = activeCount - 1; i >= 0; --i) {
            Deer var1 = activeDeer[i];

            if(var1.isDead()) {
                for(int var3 = i + 1; var3 < activeCount; ++var3) {
                    activeDeer[var3 - 1] = activeDeer[var3];
                }

                --activeCount;
            }
        }

    }


    /**
     * Fills activeDeer for the current row and column. With null counts each template draws its
     * count from its stored range; otherwise counts come from the array by template. With var1,
     * deer appear around the player, else inside the spawn rectangle.
     */
    private static void spawnDeer(int[] var0, boolean var1)
    {
        byte var2 = rowIndex;
        byte var3 = colIndex;
        activeCount = 0;

        int var4;
        int var7;
        for(int var5 = 0; var5 < templateCount; ++var5) {
            // When counts are drawn at random, templates of a disabled group are skipped and their
            // resource released.
            if (!groupEnabled[((byte[]) deerSlots[var5][2])[0]] && var0 == null) {
                Assets.release(deerTemplates[var5].resourceId);
                continue;
            }

            int var6;
            // Equal minimum and maximum give that exact count without a random draw.
            if ((var6 = var0 != null ? var0[var5]
                    : (((int[][][][]) deerSlots[var5][0])[0][var2][var3][0] == ((int[][][][]) deerSlots[var5][0])[0][var2][var3][1]
                    ? ((int[][][][]) deerSlots[var5][0])[0][var2][var3][0]
                    : Engine.random(((int[][][][]) deerSlots[var5][0])[0][var2][var3][0],
                    ((int[][][][]) deerSlots[var5][0])[0][var2][var3][1]))) == 0) {
                // A template that spawns nothing releases its resource.
                Assets.release(deerTemplates[var5].resourceId);
                continue;
            }

            if (var1) {
                Player var8 = player;
                GameState var10 = var8.position;

                for (var4 = 0; var4 < var6; ++var4) {
                    GameState var11 = new GameState();
                    Entity var12 = allocateDeer(var5);
                    // A random distance in View.minDistance..View.maxDistance and a random angle
                    // place each deer on a ring around the player.
                    var7 = Engine.random(View.minDistance, View.maxDistance);
                    int var13 = Engine.randomInt(Angles.fullCircle);
                    var11.x = Engine.mul(var7, Engine.cos(var13));
                    var11.y = Engine.mul(var7, Engine.sin(var13));
                    var12.position.set(add(var11, var10));
                }
            } else {
                for (var4 = 0; var4 < var6; ++var4) {
                    GameState var14 = new GameState(Engine.random(0, Deer.spawnWidth), Engine.random(Deer.spawnMinY, Deer.spawnMaxY));
                    Deer var15;
                    (var15 = allocateDeer(var5)).position.set(var14);
                    var15.setAction((byte) 0);
                    var15.timer = Engine.random(3500, 4000);
                }
            }
        }

        var4 = 1;
        int var16 = 0;

        // Trap 9 stays enabled only if some active deer other than the first is huntable.
        label67:
        while(var16 < activeCount) {
            Deer var17 = null;

            int var18;
            for(var18 = var16 + 1; var18 < activeCount; ++var18) {
                if (Deer.isHuntable((var17 = activeDeer[var18]).getTemplate())) {
                    var4 = 0;
                    break label67;
                }
            }

            ++var16;
        }

        if (var4 != 0) {
            traps[9].enabled = false;
        }

        int var19 = -1;
        Deer var20 = null;

        int var21;
        Deer var23;
        // Heaviest deer per gender. Ties keep the earlier deer, and a gender with no deer gives
        // null.
        for(var21 = 0; var21 < 2; ++var21) {
            var19 = -1;
            var20 = null;

            for(var7 = 0; var7 < activeCount; ++var7) {
                int var22 = (var23 = activeDeer[var7]).weight;
                if (var23.getGender() == (byte)var21 && (var19 == -1 || var22 > var19)) {
                    var19 = var22;
                    var20 = var23;
                }
            }

            bestDeer[var21] = var20;
        }

        // The second heaviest excludes the heaviest by identity, so a gender with one deer gives
        // null.
        for(var21 = 0; var21 < 2; ++var21) {
            var19 = -1;
            var20 = null;

            for(var7 = 0; var7 < activeCount; ++var7) {
                if ((var23 = activeDeer[var7]) != bestDeer[var21]) {
                    int var24 = var23.weight;
                    if (var23.getGender() == (byte)var21 && (var19 == -1 || var24 > var19)) {
                        var19 = var24;
                        var20 = var23;
                    }
                }
            }

            secondDeer[var21] = var20;
        }

        // A first upgrade value of 10 alerts every deer from the start.
        if(getUpgradeLevel((byte)0) == 10) {
            for(var21 = 0; var21 < activeCount; ++var21) {
                activeDeer[var21].alerted = true;
            }
        }

    }


    /**
     * Reuses pooled Deer objects slot by slot and resets each from its template. Returns null for
     * a template outside 0..29 or when 30 deer are active.
     */
    private static Deer allocateDeer(int var0) {
        if (var0 >= 0 && var0 < 30) {
            if (activeCount >= 30) {
                return null;
            } else {
                Deer var1;
                if ((var1 = deers[activeCount]) == null) {
                    deers[activeCount] = new Deer();
                }

                var1 = deers[activeCount];
                deerTemplates[var0].copyTo(var1);
                activeDeer[activeCount++] = var1;
                return var1;
            }
        } else {
            return null;
        }
    }


    private static void setSpawnRange(int var0, int var1, int var2, int var3, int var4) {
        ((int[][][][]) deerSlots[var0][0])[0][var1][var2][0] = var3;
        ((int[][][][]) deerSlots[var0][0])[0][var1][var2][1] = var4;
    }


    /**
     * Returns the activeDeer index of the closest huntable deer by squared distance, or -1. It
     * skips the given deer and deer that are gone; ties keep the lower index.
     */
    static int findNearestDeer(Deer var0) {
        int var1 = -1;
        int var2 = -1;
        int var3 = activeCount;

        for(int var4 = 0; var4 < var3; ++var4) {
            Deer var5 = activeDeer[var4];
            if (var5 != var0) {
                if (var5.state != Deer.GONE) {
                    if (Deer.isHuntable(var5.getTemplate())) {
                        GameState var6 = subtract(var5.position, var0.position);
                        int var7 = Engine.dot(var6, var6);
                        if (var2 == -1 || var7 < var2) {
                            var2 = var7;
                            var1 = var4;
                        }
                    }
                }
            }
        }

        return var1;
    }


    static int findTrapTarget(GameState var0) {
        return traps[8].find(var0);
    }


    /**
     * For scoped weapons other than 3 and 5, the scope image is centred and moved 10 pixels down,
     * with width 0 when no image is loaded. Weapons 3 and 5 use the screen centre.
     */
    static void updateCamera() {
        int var0 = 0;
        int var1 = 0;
        if (View.scopeIndex(Player.currentWeapon) != -1 && View.scopeImages != null) {
            if (View.scopeImages[0] != null) {
                var0 = View.scopeImages[0].width();
                var1 = View.scopeImages[0].height();
            }
        }

        cameraBounds.width = var0;
        cameraBounds.height = var1;
        if (Player.currentWeapon != 3) {
            if (Player.currentWeapon != 5) {
                cameraBounds.x = Screen.screenWidth - var0 >> 1;
                cameraBounds.y = Screen.screenHeight - var1 >> 1;
                cameraBounds.y += 10;
                cameraOffset[0] = Engine.toFixed(cameraBounds.x);
                cameraOffset[1] = Engine.toFixed(cameraBounds.y);
                return;
            }
        }

        cameraOffset[0] = Engine.toFixed(Screen.screenWidth) >> 1;
        cameraOffset[1] = Engine.toFixed(Screen.screenHeight) >> 1;
    }


    /**
     * With false, the four layers' frames are dropped and collected before reloading, so old and
     * new frames are not held at once.
     */
    static void cleanupMemory(boolean var0)
    {
        Resources.pause(20L);
        System.gc();
        if(!var0)
        {
            Thread.yield();
            for(int i = 0; i < 4; i++)
            {
                for(int y = 0; y < View.layers[i].frames.length; y++)
                {
                    View.layers[i].frames[y] = null;
                }
            }
            System.gc();
            for(byte b = 0; b < 4; b++)
            {
                View.layers[b].load(b);
            }
        }
        System.gc();
    }


    static void setZoom(boolean var0)
    {
        // Ignored while a menu is open.
        if (Menu.active) {
            return;
        }

        if (Player.currentWeapon != 3) {
            if (Player.currentWeapon != 5) {
                if (!Resources.isNoZoomWeapon(Player.currentWeapon)) {
                    if (var0 && !zoomed) {
                        // Entering zoom clears message 570360150.
                        if (messageCode == 570360150) {
                            resetMessage();
                        }

                        zoomed = var0;
                        View.loadScope();
                        View.fullRedraw = true;
                    } else if (!var0 && zoomed) {
                        zoomed = var0;
                        View.scopeImages[0] = null;
                    }

                    dirty = true;
                    if (var0) {
                        updateCamera();
                    }

                    return;
                }
            }
        }

        // Weapons 3 and 5 and no-zoom weapons load or drop the scope image but always leave zoomed
        // false.
        if (var0)
            View.loadScope();
        else {
            View.scopeImages[0] = null;
        }

        zoomed = false;
    }


    /**
     * Maps a screen x into the zoomed view. The anchor sits inside the scope rectangle at the same
     * fraction as the rectangle's offset in the free width, and other points move away from it by
     * the 1536 factor. Example: screen 240 and scope 160 at x 40 give a fraction of 0.5 and an
     * anchor of 120.
     */
    static int toScreenX(int var0) {
        Screen var1 = cameraBounds;
        int var3;
        int var2 = Engine.toFixed(var3 = Screen.screenWidth - var1.width);
        int var4 = Engine.div(Engine.toFixed(var1.x), var2);
        var2 = Engine.toFixed(var1.x) + var4 * var1.width;
        int var5 = Engine.toFixed(var0) - var2;
        var2 += Engine.mul(var5, 1536);
        return Engine.fromFixed(var2);
    }


    static void updateGame(int var0) {
        if(!gameOver) {
            // The mode is reselected only after dirty is set. Map mode wins, then zoom, aiming or
            // calling, then a stopped level.
            if (dirty && !Menu.active) {
                if (View.mapMode) {
                    Engine.setMode(8);
                } else if (zoomed || Player.aiming || Player.calling) {
                    Engine.setMode(72);
                } else if (isStopped()) {
                    Engine.setMode(8);
                } else {
                    Engine.setMode(40);
                }

                dirty = false;
            }

            // A delayed achievement fires here once its timer runs out.
            if (achievementTimer > 0) {
                if ((achievementTimer -= var0) <= 0) {
                    Engine.showDialog(Resources.getString(570360281 + achievementIndex), Resources.getString(570360279), Resources.getString(570360280));
                    Engine.dialogShown = true;
                    Menu.refresh();
                    achievements[achievementIndex] = true;
                    Engine.dialogPending = true;

                    gameOver              = true;
                    achievementPending = true;
                    dirty                = true;
                }
            }

            if (View.mapMode) {
                View.updateMap(var0);
            } else {
                View.updateScene(var0);
            }

            View.updateHud(var0);
        }
    }


    static void render(Graphics var0) {
        if (levelEnded) {
            return;
        }

        if (View.mapMode) {
            View.drawMap(var0);
        } else {
            View.drawScene(var0);
        }

        View.drawHud(var0);

        // Countdown
        Graphics var1 = var0;
        // Whole seconds are shown, and timeLabel replaces "0" in the last second. Example: 2500
        // shows 2.
        if (countdown != 0) {
            int var2 = countdown / 1000;
            String var3 = "" + var2;
            if (var2 == 0) {
                var3 = timeLabel;
            }

            Engine.font.drawString(var1, var3, Screen.screenWidth >> 1, Screen.screenHeight >> 1, 48);
        }

        //Message
        Graphics var8 = var0;
        if (messageText != null) {

            int var5;
            // Duration and offset share showMessage's formula, so x runs from the right edge until
            // the text's end leaves the left. Example: width 240 and text 60 give 5000, with x
            // going from 240 to -60.
            int var6 = (var5 = Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            int var7 = Screen.screenWidth - var5 * (var6 - messageOffset) / var6;
            var8.setColor(0);
            var8.fillRect(0, Screen.screenHeight - Engine.font.height(), Screen.screenWidth, Engine.font.height());
            Engine.font.drawString(var8, messageText, var7, Screen.screenHeight - (Engine.font.height() >> 1), 6);
        }

        if (achievementPending) {
            achievementPending = false;
        }

        View.fullRedraw = false;
        // Level 13 forces a full redraw on every frame.
        if (levelIndex == 13) {
            View.fullRedraw = true;
        }
    }


    /**
     * heightTable's 41 entries cover rows screenHeight - 60 to screenHeight - 20 inclusive. Other
     * rows return -1.
     */
    static int heightAt(int var0) {
        int var1 = Screen.screenHeight - 60;
        int var2 = Screen.screenHeight - 20;
        int var3;
        if (var0 >= var1) {
            if (var0 <= var2) {
                var3 = heightTable[var0 - var1];
                return var3;
            }
        }

        var3 = -1;
        return var3;
    }


    /**
     * Screen x as a fraction of screen width, spread across viewWidth and centred on the player's
     * screenX.
     */
    static int laneX(int var0) {
        int var1 = Engine.toFixed(var0);
        int var2 = Engine.toFixed(Screen.screenWidth);
        int var3 = Engine.div(var1, var2);
        return player.screenX - (View.viewWidth >> 1) + Engine.mul(View.viewWidth, var3);
    }


    /**
     * Maps a distance to a fixed-point y between screenHeight - 60 at maxDistance and screenHeight
     * - 20 at 0. When zoomed, y goes through the same scope mapping as toScreenX.
     */
    static int laneY(int var0) {
        int var1 = Engine.toFixed(Screen.screenHeight - 60);
        int var2 = Engine.toFixed(Screen.screenHeight - 20);
        int var3 = easedOffset(var0);
        var1 += Engine.mul(var3, var2 - var1);
        if (zoomed) {
            int var4 = Engine.fromFixed(var1);
            Screen var5 = cameraBounds;
            int var7;
            var2 = Engine.toFixed(var7 = Screen.screenHeight - var5.height);
            var3 = Engine.div(Engine.toFixed(var5.y), var2);
            var2 = Engine.toFixed(var5.y) + var3 * var5.height;
            int var6 = Engine.toFixed(var4) - var2;
            var2 += Engine.mul(var6, 1536);
            // The round trip through fromFixed drops the fraction.
            var1 = Engine.toFixed(Engine.fromFixed(var2));
        }

        return var1;
    }


    /**
     * With t = (maxDistance - d) / maxDistance, returns t * (t + (1 - t) / 4). This is 0 at
     * maxDistance, 1 at 0 and 0.3125 at half.
     */
    static int easedOffset(int var0) {
        int var1 = View.maxDistance - var0;
        int var2 = Engine.div(var1, View.maxDistance);
        return Engine.mul(var2, var2 + (Engine.toFixed(1) - var2 >> 2));
    }


    /**
     * The rate doubles for a zoomed, scoped hit weapon, so turnSpeed gives toFixed(90) / 8
     * instead of / 4.
     */
    static int getStepRate() {
        return Player.scopeLevel > 0 && Resources.isHitWeapon(Player.currentWeapon) && zoomed ? 8000 : 4000;
    }


    static int turnSpeed() {
        return Engine.toFixed(90) * 1000 / getStepRate();
    }


    static void advanceCycle() {
        int var0 = colIndex;
        if (++var0 == 3) {
            var0 = 0;
        }

        colIndex = (byte)var0;
    }


    static void resetMessage() {
        messageState   = 8;
        messageOffset = 0;
        messageText    = null;
        messageCode    = 0;
    }


    /**
     * Codes -100 to -103 show setting toggles at once, bypassing every lock below.
     */
    static void showMessage(byte var0, int var1) {



        if (var0 == -100) {
            messageText = "Track deer: " + (var1 == 0 ? "Off" : "On");
            // (screen width + text width) * 4000 / screen width, so longer text scrolls for longer
            // at the same speed.
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (var0 == -101) {
            messageText = "One Hit Kill: " + (var1 == 0 ? "Off" : "On");
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (var0 == -102) {
            messageText = "Quick Time: " + (var1 == 0 ? "Off" : "On");
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (var0 == -103) {
            messageText = "Kill something to level up";
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }


        // A message with code 570360148 is never replaced, states 2 to 7 run until they expire,
        // and code 570360159 is not replaced by 570360150.
        if (messageCode != 570360148) {
            if (messageState < 2 || messageState > 7) {
                if (messageCode != 570360159 || var1 != 570360150) {
                    // A zero code clears the current text before the new state is applied.
                    if (var1 == 0) {
                        messageState = 8;
                        messageCode = 0;
                        messageText = null;
                    }

                    if (var0 == 8) {
                        messageState = 8;
                        messageOffset = 0;
                        messageText = null;
                    } else {
                        messageCode = var1;
                        messageState = var0;
                        switch(var0) {
                            case 0:
                                messageText = Resources.getString(var1);
                                break;

                            case 1:
                                Deer var3 = null;
                                if ((var3 = lastDeer) != null) {
                                    if (var3.weight > 0) {
                                        messageText = Resources.replace(View.weightFormat, "%i", "" + var3.weight);
                                    }

                                    if (var3.points > 0) {
                                        messageText = messageText + "  " + Resources.replace(View.pointsFormat, "%i", "" + var3.points);
                                    }
                                }
                                break;

                            case 2:
                                messageText = Resources.getString(570360153) + var1;
                                break;

                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                messageText = Resources.getString(570360153) + var1;
                                // States 3 to 7 append the string at code state + 570360154 - 3.
                                messageText = messageText + " " + Resources.getString(var0 + 570360154 - 3);
                                break;

                            default:
                                break;
                        }

                        messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
                        View.messageDirty = true;
                    }

                }
            }
        }
    }


    /**
     * The scroll pauses during game over; when it reaches 0 the message clears.
     */
    static void updateMessage(int var0) {
        if (messageState != 8) {
            if (!gameOver) {
                if ((messageOffset -= var0) <= 0) {
                    messageState = 8;
                    messageCode = 0;
                    messageOffset = 0;
                    messageText = null;
                    View.messageDirty = true;
                }

            }
        }
    }


    static boolean isAchievementUnlocked(int var0) {
        return achievements[var0];
    }


    /**
     * Unlocks achievement var0 at once, or after var1 time units through updateGame. Repeating the
     * pending index or passing -1 does nothing. Unlocking ends the game.
     */
    static void unlockAchievement(byte var0, int var1) {
        if (var0 != achievementIndex) {
            if (var0 != -1) {
                achievementIndex = var0;
                if (var1 > 0) {
                    achievementTimer = var1;
                } else {
                    achievementTimer = 0;
                    Engine.showDialog(Resources.getString(var0 + 570360281), Resources.getString(570360279), Resources.getString(570360280));
                    Engine.dialogShown = true;
                    Menu.refresh();
                    dirty = true;

                    achievements[var0] = true;
                    Engine.dialogPending = true;

                    gameOver              = true;
                    achievementPending = true;
                }
            }
        }
    }


    static String getStatusText() {
        String var0 = null;
        if (levelIndex == 0) {
            int var1;
            if ((var1 = Player.getRank()) == 6) {
                var0 = Resources.replace(Resources.getString(570360259), "%i", "" + Player.score);
            } else {
                String[] var2 = new String[]{"" + Player.score, "" + Player.pointsToNextRank(), Resources.getString(Player.getRank() + 570360105)};
                var0 = Resources.format(Resources.getString(570360258), var2);
            }

            int var6 = 0;

            for(int var7 = 0; var7 < Player.trophyCount; ++var7) {
                var6 += ((int[]) Player.trophies[var7][1])[2];
            }

            if (var1 > 0) {
                if (Player.rankThresholds[var1] > Player.score - var6) {
                    var0 = var0 + "\n" + Resources.getString(var1 + 570360172 - 1);
                }
            }
        } else {
            if (levelIndex != 13) {
                var0 = Resources.getString(570360260);
            } else if (Screen.isHighScore(Engine.bonusScore)) {
                var0 = Resources.replace(Resources.getString(570360262), "%i", "" + Engine.bonusScore);
            } else {
                var0 = Resources.replace(Resources.getString(570360261), "%i", "" + Engine.bonusScore);
            }
        }

        return var0;
    }


    /**
     * Drops references so they can be collected. newGame and loadLevel rebuild the slot arrays,
     * and allocateGoal rebuilds the goals.
     */
    public static void resetAll() {
        Engine.background = null;
        goals = null;
        View.releaseMap();
        View.releaseHud();
        View.scopeImages = null;

        View.releaseSprites();

        for (int i = 0; i < Player.trophies.length; ++i) {
            Player.trophies[i] = null;
        }

        Player.trophyCount = 0;

        for (int i = 0; i < deers.length; ++i) {
            deers[i] = null;
        }

        for (int i = 0; i < deerSlots.length; ++i) {
            deerSlots[i] = null;
        }

        for (int i = 0; i < deerTemplates.length; ++i) {
            deerTemplates[i] = null;
        }

        for (int i = 0; i < savedCells.length; ++i) {
            savedCells[i] = null;
        }

        for (int i = 0; i < spriteCache.length; ++i) {
            spriteCache[i] = null;
        }

        for (int i = 0; i < activeDeer.length; ++i) {
            activeDeer[i] = null;
        }

        for (int i = 0; i < bestDeer.length; ++i) {
            bestDeer[i] = null;
        }

        for (int i = 0; i < secondDeer.length; ++i) {
            secondDeer[i] = null;
        }

        for (int i = 0; i < damageNumbers.length; ++i) {
            damageNumbers[i] = null;
        }

        for (int i = 0; i < traps.length; ++i) {
            traps[i] = null;
        }

        for (int i = 0; i < weaponData.length; ++i) {
            weaponData[i] = null;
        }

        for (int i = 0; i < savedSprites.length; ++i) {
            savedSprites[i] = null;
        }

        if (Resources.hasCache()) {
            // Resource cache 2 is kept.
            for (int i = 0; i <= 5; ++i) {
                if (i != 2) {
                    Resources.clearCache(0, i);
                }
            }
        }

    }


    /**
     * Resets progress and writes both records.
     */
    public static void setDefaults() {
        settings = 0;

        Player.score = 0;
        rowIndex = 0;
        colIndex = 0;
        Player.weaponCount = 2;
        Player.weapons[0] = 1;
        Player.weapons[1] = 3;
        Player.itemCount = 2;
        Player.items[0] = 6;
        Player.items[1] = 7;
        Player.currentWeapon = (byte)1;

        for(int i = 0; i < 4; i++)
        {
            Player.levelScores[i] = 0;
        }
        Player.savedTrophyCount = 0;
        Player.extraTrophyCount = 0;
        Player.killCount = 0;

        for(int var4 = 0; var4 < 4; ++var4) {
            Player.setKills(var4, 0);
        }

        Player.timeSinceKill = 0;
        Player.sessionTime = 0;
        Player.hitCount = 0;
        Player.averageKillTime = 0;

        for(int i = 0; i < achievements.length; i++)
        {
            achievements[i] = false;
        }

        Screen.resetSettings();
        saveGame();
        saveSettings();
    }

    public static void loadSettings()
    {
        boolean var0 = false;
        DataInputStream var1;
        byte [] var4;
        if(Resources.recordExists(2))
        {
            try {
                var4 = Resources.readRecord(2, 1);
                var1 = new DataInputStream(new ByteArrayInputStream(var4));
                settings = var1.readByte();
                var0 = true;
            } catch(IOException ioException)
            {
                // An unreadable record is deleted, and defaults are then saved in its place.
                Resources.deleteRecord(2);
            }
        }

        if(!var0) {
            setDefaults();
        }
    }

    public static boolean saveSettings() {
        try
        {
            int var0;
            int var1;
            ByteArrayOutputStream var4 = new ByteArrayOutputStream(128);
            DataOutputStream var2 = new DataOutputStream(var4);
            var2.writeByte(settings);
            // Record 2 holds one byte, padded with zeros to 128.
            var0 = 128 - var4.size();
            for(var1 = 0; var1 < var0; var1++) {
                var4.write(0);
            }
            var4.close();
            Resources.writeRecord(2, 1, var4.toByteArray());
            return true;
        } catch (IOException ioException)
        {
            return false;
        }
    }


    public static void loadGame()
    {
        boolean var0 = false;
        DataInputStream var1;
        byte [] var4;
        if(Resources.recordExists(1))
        {
            try
            {
                var4 = Resources.readRecord(1, 1);
                var1 = new DataInputStream(new ByteArrayInputStream(var4));
                int var2;
                byte var3;

                Player.score = var1.readInt();
                rowIndex = var1.readByte();
                colIndex = var1.readByte();
                Player.weaponCount = var1.readByte();
                for(var2 = 0; var2 < Player.weaponCount; ++var2) {
                    var3 = var1.readByte();
                    Player.weapons[var2] = var3;
                }

                Player.itemCount = var1.readByte();
                for(var2 = 0; var2 < Player.itemCount; ++var2) {
                    var3 = var1.readByte();
                    Player.items[var2] = var3;
                }

                // The first weapon is selected after loading.
                Player.currentWeapon = Player.weapons[0];
                Player.weaponSlot = 0;

                for(var2 = 0; var2 < 4; ++var2) {
                    int var13 = var1.readInt();
                    Player.levelScores[var2] = var13;
                }

                Player.savedTrophyCount = var1.readByte();
                for(var2 = 0; var2 < Player.savedTrophyCount; ++var2) {
                    if (Player.savedTrophies[var2] == null) {
                        Player.savedTrophies[var2] = Resources.newTrophy();
                    }

                    var3 = var1.readByte();
                    ((byte[]) Player.savedTrophies[var2][0])[0] = var3;
                    int var15 = var1.readInt();
                    ((int[]) Player.savedTrophies[var2][1])[0] = var15;
                    int var14 = var1.readInt();
                    ((int[]) Player.savedTrophies[var2][1])[1] = var14;
                    boolean var6 = var1.readBoolean();
                    ((boolean[]) Player.savedTrophies[var2][2])[0] = var6;
                    int var5 = var1.readInt();
                    ((int[]) Player.savedTrophies[var2][1])[2] = var5;
                }

                Player.extraTrophyCount = var1.readByte();
                for(var2 = 0; var2 < Player.extraTrophyCount; ++var2) {
                    if (Player.extraTrophies[var2] == null) {
                        Player.extraTrophies[var2] = Resources.newTrophy();
                    }

                    var3 = var1.readByte();
                    ((byte[]) Player.extraTrophies[var2][0])[0] = var3;
                    ((int[]) Player.extraTrophies[var2][1])[0] = 0;
                    int var16 = var1.readInt();
                    ((int[]) Player.extraTrophies[var2][1])[1] = var16;
                    boolean var7 = var1.readBoolean();
                    ((boolean[]) Player.extraTrophies[var2][2])[0] = var7;
                    int var17 = var1.readInt();
                    ((int[]) Player.extraTrophies[var2][1])[2] = var17;
                }

                Player.killCount = var1.readInt();
                for(var2 = 0; var2 < 4; ++var2) {
                    int var18 = var1.readInt();
                    Player.setKills(var2, var18);
                }

                Player.timeSinceKill = var1.readInt();
                Player.sessionTime = var1.readInt();
                Player.hitCount = var1.readInt();
                Player.averageKillTime = var1.readInt();

                for(var2 = 0; var2 < achievements.length; var2++)
                {
                    boolean unlocked = var1.readBoolean();
                    achievements[var2] = unlocked;
                }

                var0 = true;

            } catch(IOException var11)
            {
                // An unreadable record is deleted, and setDefaults then writes fresh records.
                Resources.deleteRecord(1);
            }
        }

        if(!var0)
        {
            setDefaults();
        }
    }

    /**
     * Field order must match loadGame. Zeros pad the record up to 1024 bytes; longer content is
     * written unpadded.
     */
    public static boolean saveGame() {
        try
        {
            int var0;
            int var1;
            ByteArrayOutputStream var4 = new ByteArrayOutputStream(1024);
            DataOutputStream var2 = new DataOutputStream(var4);
            int var3;
            var2.writeInt(Player.score);
            var2.writeByte(rowIndex);
            var2.writeByte(colIndex);
            var2.writeByte(Player.weaponCount);

            for(var1 = 0; var1 < Player.weaponCount; ++var1) {
                var2.writeByte(Player.weapons[var1]);
            }

            var2.writeByte(Player.itemCount);
            for(var1 = 0; var1 < Player.itemCount; ++var1) {
                var2.writeByte(Player.items[var1]);
            }

            for(var1 = 0; var1 < 4; ++var1) {
                var3 = Player.levelScores[var1];
                var2.writeInt(var3);
            }

            var2.writeByte(Player.savedTrophyCount);
            for(var1 = 0; var1 < Player.savedTrophyCount; ++var1) {
                if (Player.savedTrophies[var1] != null) {
                    var2.writeByte(((byte[]) Player.savedTrophies[var1][0])[0]);
                    var2.writeInt(((int[]) Player.savedTrophies[var1][1])[0]);
                    var2.writeInt(((int[]) Player.savedTrophies[var1][1])[1]);
                    var2.writeBoolean(((boolean[]) Player.savedTrophies[var1][2])[0]);
                    var2.writeInt(((int[]) Player.savedTrophies[var1][1])[2]);
                }
            }

            // Extra trophies omit their first int, and loadGame sets it to 0.
            var2.writeByte(Player.extraTrophyCount);
            for(var1 = 0; var1 < Player.extraTrophyCount; ++var1) {
                if (Player.extraTrophies[var1] != null) {
                    var2.writeByte(((byte[]) Player.extraTrophies[var1][0])[0]);
                    var2.writeInt(((int[]) Player.extraTrophies[var1][1])[1]);
                    var2.writeBoolean(((boolean[]) Player.extraTrophies[var1][2])[0]);
                    var2.writeInt(((int[]) Player.extraTrophies[var1][1])[2]);
                }
            }

            var2.writeInt(Player.killCount);
            for(var1 = 0; var1 < 4; ++var1) {
                var3 = Player.getKills(var1);
                var2.writeInt(var3);
            }

            var2.writeInt(Player.timeSinceKill);
            var2.writeInt(Player.sessionTime);
            var2.writeInt(Player.hitCount);
            var2.writeInt(Player.averageKillTime);

            for(var1 = 0; var1 < achievements.length;var1++)
            {
                var2.writeBoolean(achievements[var1]);
            }

            var0 = 1024 - var4.size();
            for(var1 = 0; var1 < var0; ++var1) {
                var4.write(0);
            }
            var4.close();
            Resources.writeRecord(1, 1, var4.toByteArray());
            return true;
        } catch (IOException ioException)
        {
            return false;
        }
    }


    /**
     * Returns true while more than one second of countdown is left. Level 0 never counts down.
     */
    static boolean decrementTimer(int var0) {
        if (levelIndex == 0) {
            countdown = 0;
            return false;
        } else if (countdown == 0) {
            return false;
        }
        else if ((countdown -= var0) < 0) {
            countdown = 0;
        }

        if (countdown > 1000) {
            return true;
        } else {
            return false;
        }
    }


    static void initTimeLabel() {
        countdown = 4000;
        timeLabel = Resources.getString(570360256);
    }


    /**
     * Counts level-13 number timers down to 0, so onDeerHit can reuse expired slots.
     */
    static void updateDamageNumbers(int var0) {
        if (levelIndex != 13) {
            return;
        }

        for(int i = 0; i < damageCount; ++i) {
            if (damageNumbers[i] != null) {
                if (damageNumbers[i][0] > 0) {
                    damageNumbers[i][0] -= var0;
                    if (damageNumbers[i][0] < 0) {
                        damageNumbers[i][0] = 0;
                    }
                }
            }
        }

    }


    /**
     * Runs in two passes. With var1 true it draws each live number and records its y: 150 green,
     * 250 blue, 350 red. With false and zoomed, it blacks out the last drawn box, including
     * numbers that just expired.
     */
    static void drawDamageNumbers(Graphics var0, boolean var1) {
        if (levelIndex != 13) {
            return;
        }

        int var2;
        int[] var3;
        for(int i = 0; i < damageCount; ++i) {
            if ((var3 = damageNumbers[i]) != null) {
                if (var3[0] > 0 || !var1 && var3[3] > 0) {
                    var2 = Screen.screenHeight * var3[0] / 3000;
                    String var4 = "" + var3[1];
                    if (var1) {
                        if (150 == var3[1]) {
                            var0.setColor(65280);
                        }

                        if (250 == var3[1]) {
                            var0.setColor(255);
                        }

                        if (350 == var3[1]) {
                            var0.setColor(16711680);
                        }

                        var3[3] = var2;
                        var0.drawString(var4, var3[2], var2 - Engine.font.height(), 0);
                    } else {
                        int var5 = Engine.font.stringWidth(var4);
                        int var6 = Engine.font.height();
                        if (zoomed) {
                            var0.setColor(0);
                            var0.fillRect(var3[2], var3[3] - var6, var5, var6);
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets a deer from its own template and sends it back towards the hunter (Deer.RETURN).
     */
    static void respawnDeer(Deer var0)
    {
        deerTemplates[var0.getTemplate()].copyTo(var0);
        var0.setState(Deer.RETURN, true);
    }
}
