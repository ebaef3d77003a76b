/*
 * Serves two roles: instances are 2D integer points with fixed-point vector helpers, and the
 * static members hold the whole running game, covering level data, the deer pool, goals, scoring,
 * on-screen messages, achievements and saved progress. newGame builds the player and the 30 deer
 * slots. loadLevel then reads traps, deer templates, weapon data, per-rank spawn ranges and the
 * chosen level record from one resource stream into those slots and into Resources fields.
 * resetLevel applies those fields, placing the player and filling activeDeer through spawnDeer and
 * allocateDeer. Per-tick methods such as updateWorld, updateGame, updateMessage, decrementTimer
 * and updateDamageNumbers advance the shared static fields that render and drawDamageNumbers read.
 * resetAll drops most of these references, so newGame has to run again before loadLevel or
 * spawnDeer touch deerSlots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameState {


    /**
     * Coordinates of the point. The vector helpers treat them as fixed point with 10 fraction
     * bits, matching the 22.10 squared length that lengthSquared computes.
     */
    public int x;
    public int y;
    /**
     * Lookup table for isqrt, created on the first call and kept afterwards; its entries are read
     * as unsigned bytes 0..255.
     */
    private static byte[] sqrtTable;
    /**
     * Single settings byte; it is the only value stored in record 2 by saveSettings and read back
     * by loadSettings.
     */
    public static byte settings = 0;
    /**
     * Deer template ids counted by goal metrics 1 and 2. loadLevel fills the first trackedCount
     * entries, and when a level lists none it falls back to every template that Deer.isBuck or
     * Deer.isDoe accepts.
     */
    private static byte[] trackedTypes = new byte[30];
    private static byte trackedCount;
    /**
     * Number of goals in use. allocateGoal hands out indices 0..9 in order, and loadLevel resets
     * the count to 0 for each level record it parses.
     */
    private static int goalCount = 0;
    /**
     * Each goal is an Object[]. Entry [0] is a byte[] whose [0] is the flag copied to trapFired
     * and whose [1] is the condition count. Entry [1] is an Object[][] whose [0] holds the
     * condition as {byte[] {metric, comparison}, int[] {target}}.
     */
    private static Object[][] goals = new Object[10][];
    /**
     * Level number. A value of 0 enables score, kill and message handling in onDeerHit, 13 builds
     * a generated level in loadLevel and scores through Engine.bonusScore, and newGame sets 14.
     */
    static byte levelIndex;
    /**
     * Set by updateWorld on the tick after a goal is met. While it is true, isPaused reports true
     * and render draws nothing.
     */
    static boolean levelEnded;
    /**
     * Copied from the met goal's flag byte, true when that byte is above 0, at the moment the goal
     * ends the level.
     */
    static boolean trapFired;
    /**
     * Remaining level time. updateWorld lowers it by the elapsed time and stops at 0, and goal
     * metric 0 compares against it.
     */
    static int clock;
    /**
     * Set to 1500 when a goal is met. updateWorld only tests it for nonzero on the next tick, so
     * the level ends one tick later rather than after 1500 units.
     */
    private static int pauseTimer;
    /**
     * Start positions for level 13 as {startX, startY} percentages of the world size, one row
     * picked at random; resetLevel turns them into world coordinates.
     */
    private static short[][] difficultyTargets = {{54, 35}, {40, 40}, {77, 16}};
    /**
     * Requests a new Engine.setMode choice in updateGame. setZoom and achievement unlocks set it,
     * and updateGame clears it once no menu is open.
     */
    static boolean dirty = false;
    static boolean wasActive;
    /**
     * Seven unlock flags, saved in record 1 by saveGame and restored by loadGame in index order.
     */
    static boolean[] achievements = new boolean[7];
    /**
     * Column of the spawn-range grid used by spawnDeer; advanceCycle steps it 0, 1, 2 and back to
     * 0.
     */
    static byte colIndex;
    /**
     * Row of the spawn-range grid; spawnDeer reads deerSlots[t][0][0][rowIndex][colIndex] for each
     * template.
     */
    static byte rowIndex;
    /**
     * String id of the message on screen, or 0. showMessage uses it to keep certain messages from
     * being replaced.
     */
    private static int messageCode;
    /**
     * Remaining scroll time of the message. It starts at the full scroll duration and
     * updateMessage lowers it to 0, and render turns it into the text's x position.
     */
    private static int messageOffset;
    /**
     * Kind of message on screen: 8 means none, 0 a plain string, 1 the deer's weight and points,
     * and 2..7 score messages.
     */
    static byte messageState;
    private static String messageText;
    /**
     * Up to five floating score numbers for level 13, each an int[] {timer 0..3000, value, x, last
     * drawn y}. damageCount is the number of slots ever used, not the number still live.
     */
    private static int[][] damageNumbers = new int[5][];
    private static int damageCount;
    /**
     * Start-of-level countdown. While it is above 0, updateWorld does nothing and render shows its
     * whole seconds.
     */
    private static int countdown;
    static boolean zoomed;
    static GameState tempPoint;
    static int spareValue;
    static int spareCount;
    /**
     * One slot per deer template, rebuilt by newGame. Entry [0] holds the int[][][][] spawn ranges
     * indexed [0][row][col][min or max]. Entry [1] is an int[]. Entry [2] is a byte[] whose [0] is
     * the group and whose [1] and [2] feed isIdle, isActive and Deer.classify. Entry [3] is a
     * short[] of defaults.
     */
    static Object[][] deerSlots = new Object[30][];
    /**
     * Pool of Deer objects. allocateDeer reuses the one at the next active index and only creates
     * a new Deer when that entry is null.
     */
    private static Deer[] deers = new Deer[30];
    /**
     * Per-group switch. When spawnDeer gets no explicit counts, templates of a disabled group are
     * skipped and their assets released.
     */
    static boolean[] groupEnabled = new boolean[2];
    /**
     * Heaviest active deer of each gender after spawnDeer. onDeerHit scales the score of a hit on
     * it and uses message kind 4 or 5.
     */
    private static Deer[] bestDeer = new Deer[2];
    /**
     * Second heaviest active deer of each gender, or null when that gender has fewer than two
     * deer; hits on it use message kind 6 or 7.
     */
    private static Deer[] secondDeer = new Deer[2];
    static int selectedA;
    static int selectedB;
    static int pendingBonus;
    static boolean pendingFlag;
    static Deer targetDeer;
    static Deer lastDeer;
    /**
     * Deer read from the level stream, indexed by template. allocateDeer and respawnDeer copy them
     * onto pooled deer, so the templates themselves are not placed in the world.
     */
    private static Deer[] deerTemplates = new Deer[30];
    private static int templateCount;
    static int cycleTimer;
    /**
     * Live deer in spawn order. Only the first activeCount entries are valid, and removeDeadDeer
     * compacts them.
     */
    static Deer[] activeDeer = new Deer[30];
    static int activeCount;
    /**
     * Ten traps from the level stream. resetTraps needs all ten present, findTrapTarget uses index
     * 8, and spawnDeer can disable index 9.
     */
    static Trap[] traps = new Trap[10];
    /**
     * Six weapon records. Entry [0] is an int[] whose [1] is summed by goal metric 6 and whose [6]
     * is added to each kill score.
     */
    static Object[][] weaponData = new Object[6][];
    static Player player;
    static boolean stateChanged;
    private static SpriteSet[] spriteCache = new SpriteSet[3];
    static int spareTimer;
    static GameState[] savedCells = new GameState[100];
    static boolean[] cellUsed = new boolean[100];
    private static Resources[] savedSprites = new Resources[3];
    /**
     * Two-entry camera position in Engine fixed point; updateCamera sets it from the scope
     * rectangle or from the screen centre.
     */
    static int[] cameraOffset;
    /**
     * Scope rectangle on screen: the size of the first scope image at a centred position.
     * toScreenX and laneY stretch coordinates around it.
     */
    static Screen cameraBounds;
    static boolean bonusActive;
    static boolean bonusDone;
    static byte achievementIndex;
    static int achievementTimer;
    static boolean gameOver;
    static boolean achievementPending;
    /**
     * 41 entries, one per screen row from screenHeight - 60 through screenHeight - 20, read by
     * heightAt.
     */
    private static int[] heightTable;
    public static Screen screen;
    /**
     * Text shown instead of 0 during the last second of the countdown; initTimeLabel loads it.
     */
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
        // Both tables are indexed by Player.getRank(), 0 to 6: upgradeLimits gives the
        // per-upgrade limit and upgradeBudgets the total cap in upgradePointsLeft.
        upgradeLimits = new int[]{0, 2, 3, 4, 6, 8, 10};
        upgradeBudgets = new int[]{0, 4, 8, 11, 18, 24, 32};
    }

    public GameState() {
        this.x = 0;
        this.y = 0;
    }


    public GameState(int x, int y) {
        this.x = x;
        this.y = y;
    }



    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }



    public final void set(GameState other) {
        this.x = other.x;
        this.y = other.y;
    }



    public static final GameState add(GameState a, GameState b) {
        return new GameState(a.x + b.x, a.y + b.y);
    }



    /**
     * Writes into result. Each component is read before it is written, so result may be the same
     * object as a or b.
     */
    public static final void addInto(GameState result, GameState a, GameState b) {
        result.x = a.x + b.x;
        result.y = a.y + b.y;
    }



    /**
     * As with addInto, result may be the same object as a or b.
     */
    public static final void subtractInto(GameState result, GameState a, GameState b) {
        result.x = a.x - b.x;
        result.y = a.y - b.y;
    }



    public static final GameState subtract(GameState a, GameState b) {
        return new GameState(a.x - b.x, a.y - b.y);
    }



    /**
     * Length in the same fixed point as the components: isqrt of the 10-bit squared length has 5
     * fraction bits, and the shift by 5 restores 10. Example: (3072, 4096), that is (3, 4), gives
     * 9216 + 16384 = 25600, isqrt 160, and 160 << 5 = 5120, which is 5.
     */
    public static final int magnitude(GameState v) {
        return isqrt(v.lengthSquared()) << 5;
    }


    /**
     * Returns a new vector of length about 1024 (1.0) in the same direction, and (0, 0) for a zero
     * length instead of dividing by zero. Example: (3072, 4096) has length 5120, so x = 3145728 /
     * 5120 = 614 and y = 4194304 / 5120 = 819. The << 10 keeps 10 fraction bits after the division
     * but overflows int once a component reaches 2^21.
     */
    public static final GameState normalize(GameState v) {
        GameState unit = new GameState();
        int length;
        if ((length = isqrt(v.lengthSquared()) << 5) != 0) {
            unit.x = v.x << 10;
            unit.y = v.y << 10;
            unit.x /= length;
            unit.y /= length;
        } else {
            unit.y = 0;
            unit.x = 0;
        }

        return unit;
    }


    // Squared length in 22.10 fixed point.
    private int lengthSquared() {
        // Each product is formed in long, so squares of large components do not overflow before
        // the shift back to 10 fraction bits. The sum itself is int, and a negative result sends
        // isqrt to its 65535 case.
        return (int)((long)this.x * this.x >> 10) + (int)((long)this.y * this.y >> 10);
    }


    // Integer square root from a lookup table, refined by Newton steps for large inputs.
    private static int isqrt(int n) {
        // Negative input, including an overflowed squared length, returns the fixed value 65535.
        if (n < 0) {
            return 65535;
        } else {
            boolean oneStep = false;
            boolean noStep = false;
            if (sqrtTable == null) {
                sqrtTable = new byte[]{0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1};
            }

            int root;
            // Inputs of 65536 and more shift n so the table index stays below 256, then scale the
            // estimate back up; 65536..16777215 get one Newton step and larger values two. Inputs
            // below 65536 use the table estimate plus 1 with no Newton step, except below 256,
            // where the entry is returned directly after >> 4.
            if (n >= 65536) {
                if (n >= 16777216) {
                    if (n >= 268435456) {
                        if (n >= 1073741824) {
                            root = unsignedByte(sqrtTable[n >> 24]) << 8;
                        } else {
                            root = unsignedByte(sqrtTable[n >> 22]) << 7;
                        }
                    } else if (n >= 67108864) {
                        root = unsignedByte(sqrtTable[n >> 20]) << 6;
                    } else {
                        root = unsignedByte(sqrtTable[n >> 18]) << 5;
                    }
                } else {
                    if (n >= 1048576) {
                        if (n >= 4194304) {
                            root = unsignedByte(sqrtTable[n >> 16]) << 4;
                        } else {
                            root = unsignedByte(sqrtTable[n >> 14]) << 3;
                        }
                    } else if (n >= 262144) {
                        root = unsignedByte(sqrtTable[n >> 12]) << 2;
                    } else {
                        root = unsignedByte(sqrtTable[n >> 10]) << 1;
                    }

                    oneStep = true;
                }
            } else {
                if (n < 256) {
                    return unsignedByte(sqrtTable[n]) >> 4;
                }
                if (n >= 4096) {
                    if (n >= 16384) {
                        root = unsignedByte(sqrtTable[n >> 8]) + 1;
                    } else {
                        root = (unsignedByte(sqrtTable[n >> 6]) >> 1) + 1;
                    }
                } else if (n >= 1024) {
                    root = (unsignedByte(sqrtTable[n >> 4]) >> 2) + 1;
                } else {
                    root = (unsignedByte(sqrtTable[n >> 2]) >> 3) + 1;
                }

                noStep = true;
            }

            if (!noStep) {
                if (oneStep) {
                    // Newton step. Because + binds tighter than >>, this computes (root + 1 + n /
                    // root) / 2.
                    root = root + 1 + n / root >> 1;
                } else {
                    root = root + 1 + n / root >> 1;
                    root = root + 1 + n / root >> 1;
                }
            }

            // The estimate can land one above the root, so a single check lowers it by one when
            // its square exceeds n.
            if (root * root > n) {
                --root;
            }

            return root;
        }
    }


    /**
     * Java bytes are signed. Adding 256 to negative values maps -128..-1 to 128..255, so table
     * entries span 0..255.
     */
    private static int unsignedByte(byte b) {
        int value = b;
        if (b < 0) {
            value += 256;
        }

        return value;
    }


    /**
     * True for any nonzero Resources.levelMode; updateGame then picks mode 8 when the map, zoom,
     * aiming and calling cases do not apply.
     */
    static boolean isStopped() {
        if (Resources.levelMode == 0) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * True after a level has ended and while a met goal is waiting for the next updateWorld tick.
     */
    public static boolean isPaused() {
        if (levelEnded) return true;

        if (pauseTimer > 0) return true;
        return false;
    }

    /**
     * Starts a level from the values loadLevel stored in Resources: clock from levelTime, flags
     * cleared, player reset. Level 0 spawns from the stored spawn ranges and returns before any
     * other level field is used. Other levels also place the player and set upgrades, weapons and
     * items.
     */
    static void resetLevel()
    {
        clock            = Resources.levelTime;
        pauseTimer       = 0;
        levelEnded       = false;
        trapFired        = false;
        bonusActive       = bonusDone      = false;

        /* Reset Player */
        player.reset();

        // Level 0 passes null counts, so spawnDeer draws each template's count from its range for
        // the current row and column and spawns inside the spawn rectangle.
        if (levelIndex == 0) {
            spawnDeer(null, false);
            stateChanged = true;
            return;
        }

        // stateChanged is true only when the level option is 0.
        stateChanged = Resources.levelOption == 0;

        rowIndex     = (byte) Resources.levelRow;
        colIndex     = (byte) Resources.levelCol;

        if (Resources.levelMode != 0)
        {
            // Start coordinates are percentages of the world size: a startX of 54 with a
            // worldWidth of 1000 gives 540. Only nonzero level modes move the player.
            placePlayer(
                (Resources.levelStartX * View.worldWidth) / 100,
                (Resources.levelStartY * View.worldHeight) / 100);
        }

        for (int i = 0; i < 4; i++) {
            // Upgrade percentages are cut to whole tenths before conversion: 100 gives 10 tenths,
            // and 55 and 59 both give 5. getUpgradeLevel multiplies by 10 again to read those
            // tenths back.
            Player.setUpgrade((byte) i, Engine.toFixed(10 * Resources.levelUpgrades[i] / 100) / 10);
        }

        // Counts come from the level's per-template list, and deer spawn around the player only
        // when levelMode is above 0.
        spawnDeer(Resources.levelDeerCounts, Resources.levelMode > 0);

        Player.weaponCount = (byte) Resources.levelWeaponCount;
        // The level's weapon list replaces the player's, and its first weapon is selected when the
        // list is not empty.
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
     * Returns the next free goal index and marks that goal as having one condition, creating the
     * goal and its condition holder on first use. With all 10 in use it returns goalCount, which
     * is 10, without allocating anything.
     */
    private static int allocateGoal() {
        if (goalCount < 10) {
            // resetAll nulls the goals, so they are rebuilt here when needed.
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
            // Post-increment form: returns the index that was free and leaves goalCount one
            // higher.
            return ++goalCount - 1;
        } else {
            return goalCount;
        }
    }

    /**
     * Sets up a fresh session: screen, player, camera, message and selection state, and all 30
     * deer slots. It must run before loadLevel and spawnDeer, since both dereference deerSlots,
     * which resetAll clears.
     */
    public static void newGame()
    {
        screen = new Screen(Screen.screenWidth, Screen.screenHeight);

        levelIndex       = 14;
        levelEnded       = false;
        trapFired        = false;

        clock             = 0;
        // Twenty minutes in milliseconds, 1,200,000, until loadLevel reads a level's own time.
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
        // 8 means no message; resetMessage and updateMessage use the same value.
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

        // Both groups start enabled, and the heaviest-deer picks stay empty until spawnDeer
        // recomputes them.
        for (int i = 0; i < 2; i++) {
            groupEnabled[i] = true;

            bestDeer[i] = null;
            secondDeer[i] = null;
        }

        for (int i = 0; i < 30; i++)
        {
            // Each slot gets fresh defaults. The short[] receives four value pairs. Both
            // classification bytes are set to -1, so isIdle and isActive are both false. The int[]
            // entry 2 is set to 0.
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


    /**
     * Keeps cycleTimer within 0..599 for steps under 600: 550 + 100 wraps to 50.
     */
    static void advanceClock(int elapsed) {
        cycleTimer += elapsed;
        if (cycleTimer >= 600) {
            cycleTimer -= 600;
        }

    }


    /**
     * A slot is idle when its state byte is 0 and active when it is 1; the -1 set by newGame is
     * neither.
     */
    static boolean isIdle(int template) {
        return ((byte[]) deerSlots[template][2])[1] == 0;
    }


    static boolean isActive(int template) {
        return ((byte[]) deerSlots[template][2])[1] == 1;
    }


    static void setCamera(int x, int y) {
        cameraOffset[0] = x;
        cameraOffset[1] = y;
    }


    static void placePlayer(int x, int y) {
        player.position.setPosition(x, y);
    }


    /**
     * Shows Menu.state and signals 5, except when state 101 is already on screen, which is left as
     * it is.
     */
    static void openMenu() {
        boolean menuShown = Menu.active;
        if (Menu.state == 101) {
            if (menuShown) {
                return;
            }
        }

        Menu.show(Menu.state);
        Screen.signal(5);
    }


    /**
     * Clears the floating score numbers by forgetting all slots, and drops any message.
     */
    static void resetCounter() {
        damageCount = 0;
        resetMessage();
    }


    /**
     * Checks the level goals once per tick and ends the level on the tick after a goal is met.
     * Each goal slot is one goal, whose condition compares a measured value with an int target.
     */
    static void updateWorld(int elapsed) {
        boolean met = false;
        // A running start countdown freezes the level clock and the goal checks, and so does a
        // game ended by an achievement.
        if (countdown > 0) {
            return;
        } else if (gameOver) {
            return;
        } else {
            boolean ending = false;
            // A nonzero pauseTimer means a goal was met on the previous tick. The level ends now,
            // and this tick neither runs the clock nor rechecks goals.
            if (pauseTimer == 0) {
                ending = false;
            } else {
                levelEnded = true;
                pauseTimer = 0;
                ending = true;
            }

            if (!ending) {
                // A levelTime of 0 marks an untimed level, in which clock and timeSinceKill stay
                // put.
                if (Resources.levelTime > 0) {
                    clock -= elapsed;
                    Player.timeSinceKill += elapsed;
                    if (clock < 0) {
                        clock = 0;
                    }
                }

                // Goals are checked in index order and the first met goal ends the level, so later
                // goals are not evaluated on that tick.
                for (int goal = 0; goal < goalCount; ++goal) {
                    label136:
                    {
                        if (goal >= 0 && goal < goalCount) {
                            boolean allMet = true;

                            // The loop runs once per condition counted in the goal's header byte.
                            for (int condition = 0; condition < ((byte[]) goals[goal][0])[1]; ++condition) {
                                int value = 0;
                                byte metric;
                                // A metric outside 0..7 makes the goal fail at once.
                                if (((byte[]) ((Object[][]) goals[goal][1])[0][0])[0] < 0
                                        || ((byte[]) ((Object[][]) goals[goal][1])[0][0])[0] >= 8) {
                                    allMet = false;
                                    break;
                                }

                                // Metric 0 is the remaining level time.
                                if (0 == (metric = ((byte[]) ((Object[][]) goals[goal][1])[0][0])[0])) {
                                    value = clock;
                                }

                                // Metric 1 counts trophies whose deer type is in trackedTypes. The
                                // break counts each trophy once even if its type is listed twice.
                                if (1 == metric) {
                                    value = 0;

                                    for (int t = 0; t < Player.trophyCount; ++t) {
                                        for (int k = 0; k < trackedCount; ++k) {
                                            if (((byte[]) Player.trophies[t][0])[0] == trackedTypes[k]) {
                                                ++value;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Metric 2 counts trophies whose type matches none of the tracked
                                // types, detected by the inner loop running all the way to
                                // trackedCount.
                                if (2 == metric) {
                                    value = 0;

                                    for (int t = 0; t < Player.trophyCount; ++t) {
                                        int k;
                                        for (k = 0; k < trackedCount && ((byte[]) Player.trophies[t][0])[0] != trackedTypes[k]; ++k) {
                                            ;
                                        }

                                        if (k == trackedCount) {
                                            ++value;
                                        }
                                    }
                                }

                                // Metric 3 counts trophies with their flag set, which addTrophy
                                // receives for hit results 3 and 4.
                                if (3 == metric) {
                                    value = 0;

                                    for (int t = 0; t < Player.trophyCount; ++t) {
                                        if (((boolean[]) Player.trophies[t][2])[0]) {
                                            ++value;
                                        }
                                    }
                                }

                                // Metric 4 is shots minus flagged trophies. Example: 10 shots with
                                // 3 flagged trophies give 7.
                                if (4 == metric) {
                                    int flagged = 0;

                                    for (int t = 0; t < Player.trophyCount; ++t) {
                                        if (((boolean[]) Player.trophies[t][2])[0]) {
                                            ++flagged;
                                        }
                                    }

                                    value = Player.shotCount - flagged;
                                }

                                if (5 == metric) {
                                    value = Player.streak;
                                }

                                // Metric 6 is the sum of entry [0][1] over the player's weapons.
                                if (6 == metric) {
                                    value = 0;

                                    for (int w = 0; w < Player.weaponCount; ++w) {
                                        value += ((int[]) weaponData[Player.weapons[w]][0])[1];
                                    }
                                }

                                // Metric 7 is 1 when any living active deer is fleeing, else 0.
                                if (7 == metric) {
                                    value = 0;

                                    for (int d = 0; d < activeCount; ++d) {
                                        Deer deer = activeDeer[d];
                                        if (!deer.isDead()) {
                                            if (deer.state == Deer.FLEE) {
                                                value = 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The comparison code says when the condition holds: 0 needs value
                                // > target, 1 value < target, 2 equality, 3 inequality, 4 value <=
                                // target and 5 value >= target. Any other code leaves allMet
                                // unchanged. Example: metric 0 with code 4 and target 0 holds once
                                // the clock reaches 0.
                                int target = ((int[]) ((Object[][]) goals[goal][1])[0][1])[0];
                                switch (((byte[]) ((Object[][]) goals[goal][1])[0][0])[1]) {
                                    case 0:
                                        if (value <= target) {
                                            allMet = false;
                                        }
                                        break;
                                    case 1:
                                        if (value >= target) {
                                            allMet = false;
                                        }
                                        break;
                                    case 2:
                                        if (value != target) {
                                            allMet = false;
                                        }
                                        break;
                                    case 3:
                                        if (value == target) {
                                            allMet = false;
                                        }
                                        break;
                                    case 4:
                                        if (value > target) {
                                            allMet = false;
                                        }
                                        break;
                                    case 5:
                                        if (value < target) {
                                            allMet = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            met = allMet;
                            break label136;
                        }

                        // A goal index outside 0..goalCount-1 counts as not met.
                        met = false;
                    }

                    // On the first met goal, zoom, aiming and calling are turned off and
                    // pauseTimer is armed, so the next tick sets levelEnded.
                    if (met) {
                        setZoom(false);
                        Player.setAiming(false);
                        Player.setCalling(false);
                        pauseTimer = 1500;
                        trapFired = ((byte[]) goals[goal][0])[0] > 0;

                        return;
                    }
                }

                return;
            }
        }
    }


    /**
     * Scores a hit result on a deer for the current weapon. Results of 2 and above count as kills
     * and add a trophy, 3 and 4 add the shot bonus and set the trophy flag, and any result above 0
     * counts as a shot. Level 13 adds fixed points to Engine.bonusScore and shows a floating
     * number. Other levels compute a weight-based score, and only level 0 adds it to Player.score
     * and shows a score message.
     */
    static void onDeerHit(Deer deer, byte result) {
        // Weapons that Resources.isHitWeapon rejects record nothing at all, not even the shot
        // count.
        if (!Resources.isHitWeapon(Player.currentWeapon)) {
            return;
        }

        Object[] data      = weaponData[Player.currentWeapon];
        int score          = 0;
        // 8 means no score message; the branches below choose a kind from 2 to 7.
        int messageKind        = 8;
        if (result >= 2) {
            // In level 13, results 2, 3 and 4 score 150, 250 and 350. Higher results score 0 and
            // carry -1 as the number shown.
            if (levelIndex == 13) {
                int number = -1;
                switch(result) {
                    case 2:
                        score = 150;
                        number = 150;
                        break;

                    case 3:
                        score = 250;
                        number = 250;
                        break;

                    case 4:
                        score = 350;
                        number = 350;
                        break;

                    default:
                        break;
                }

                Screen bounds = deer.getBounds();
                int x = bounds.x + (bounds.width >> 1);
                int y = bounds.y + (bounds.height >> 1);

                // Slot choice: the first used slot whose timer has run out, otherwise a new slot
                // while fewer than five exist. With five live numbers the new one is not shown,
                // though its score is still added.
                int[] entry = null;

                for(int i = 0; i < damageCount; ++i) {
                    if (damageNumbers[i] == null) {
                        damageNumbers[i] = Resources.newDamageNumber();
                        damageNumbers[i][0] = 0;
                    }

                    if (damageNumbers[i][0] == 0) {
                        entry = damageNumbers[i];
                        break;
                    }
                }

                if (entry == null && damageCount < 5) {
                    if (damageNumbers[damageCount] == null)  {
                        damageNumbers[damageCount] = Resources.newDamageNumber();
                    }

                    entry = damageNumbers[damageCount];
                    ++damageCount;
                }

                if (entry != null) {
                    entry[2] = x;
                    entry[1] = number;

                    // The timer starts in proportion to the deer's screen height, and
                    // drawDamageNumbers maps it back to y, so the number begins at the deer and
                    // rises as the timer falls. Example: y 160 on a 320-pixel screen gives 1500,
                    // drawn at 320 * 1500 / 3000 = 160.
                    entry[0] = 3000 * y / Screen.screenHeight;

                    entry[3] = Screen.screenHeight * entry[0] / 3000;
                }

                Engine.bonusScore += score;
            } else {
                messageKind = 2;
                int shotBonus = 0;
                byte gender;
                switch(gender = deer.getGender()) {
                    case 0:
                        if (result == 3) {
                            shotBonus = 50;
                        } else if (result == 4) {
                            shotBonus = 100;
                        }

                        int buckBonus = ((int[])data[0])[6];
                        int halfWeight = deer.weight >> 1;
                        int points = deer.points;

                        // The gender 0 score adds half the weight, the points to the fifth power
                        // divided by 100, the weapon's bonus and the shot bonus. Example: weight
                        // 200, 4 points, bonus 20 and result 3 give 100 + 10 + 20 + 50 = 180.
                        score = halfWeight + points * points * points * points * points / 100 + buckBonus + shotBonus;
                        // The heaviest deer gets the larger fixed-point factor and the second
                        // heaviest the smaller one; Engine.fromFixed brings the product back to
                        // whole points.
                        if (deer == bestDeer[0]) {
                            score = Engine.fromFixed(score * 1536);
                            messageKind = 4;
                        } else if (deer == secondDeer[gender]) {
                            score = Engine.fromFixed(score * 1228);
                            messageKind = 6;
                        } else if (shotBonus > 0) {
                            messageKind = 3;
                        }
                        break;

                    case 1:
                        if (result == 3) {
                            shotBonus = 50;
                        } else if (result == 4) {
                            shotBonus = 100;
                        }

                        int doeBonus = ((int[])data[0])[6];
                        int doeHalfWeight = deer.weight >> 1;
                        // The gender 1 score has no points term: half the weight plus the weapon
                        // bonus and the shot bonus.
                        score = doeHalfWeight + doeBonus + shotBonus;
                        if (deer == bestDeer[1]) {
                            score = Engine.fromFixed(score * 1536);
                            messageKind = 5;
                        } else if (deer == secondDeer[gender]) {
                            score = Engine.fromFixed(score * 1228);
                            messageKind = 7;
                        } else if (shotBonus > 0) {
                            messageKind = 3;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        // Only level 0 keeps career statistics. Any nonzero result counts as a hit, and kills add
        // the score, update the average kill time and add to the kill-class tally.
        if (levelIndex == 0) {
            int killTime = Player.timeSinceKill;
            if (result != 0) {
                ++Player.hitCount;
                if (result >= 2) {
                    Player.score += score;
                    // Running average over the kills so far. trophyCount is still the old count
                    // because addTrophy runs later. Example: an average of 3000 over 2 kills and a
                    // 6000 kill give (6000 + 6000) / 3 = 4000.
                    Player.averageKillTime = (Player.averageKillTime * Player.trophyCount + killTime) / (Player.trophyCount + 1);
                    Player.timeSinceKill = 0;

                    Object[] deerSlot = deerSlots[deer.getTemplate()];
                    // The kill class comes from the template slot's two classification bytes, not
                    // from the deer object.
                    byte killClass = Deer.classify(((byte[]) deerSlot[2])[1], ((byte[]) deerSlot[2])[2]);
                    Player.setKills(killClass, Player.getKills(killClass) + 1);

                    ++Player.killCount;
                }
            }
        }

        if (result > 0) {
            ++Player.shotCount;
        }

        if (result >= 2) {
            Player.addTrophy(deer.getTemplate(), deer.points, deer.weight, result == 3 || result == 4, score);
        }

        // Score messages appear only in level 0. When no score message applies, a nonzero result
        // on a tracked deer that is still alive shows a plain string message instead.
        if (messageKind != 8 && score > 0) {
            if (levelIndex == 0) {
                showMessage((byte) messageKind, score);
            }
        } else if (result != 0 && deer.tracked) {
            if (!deer.isDead()) {
                showMessage((byte) 0, 570360159);
            }
        }

    }


    /**
     * Reads an upgrade back as whole tenths. resetLevel stores tenths divided by 10, and this
     * multiplies by 10, adds 512 and converts through fromFixed.
     */
    static int getUpgradeLevel(byte upgrade) {
        return Engine.fromFixed(10 * Player.getUpgrade(upgrade) + 512);
    }


    /**
     * Returns the upgrade points still free at the player's rank. Levels above the rank's
     * per-upgrade limit, or below 0, are reset to 0 and not counted, and the sum is clamped to the
     * rank's budget. Example: rank 2 has limit 3 and budget 8, so levels 3, 3, 1, 0 leave 1 point,
     * while a level of 5 would be cleared first.
     */
    static int upgradePointsLeft() {
        int rank  = Player.getRank();
        int cap  = upgradeLimits[rank];
        int spent = 0;

        int level;
        for (int i = 0; i < 4; ++i) {
            if ((level = getUpgradeLevel((byte) i)) <= cap && level >= 0) {
                spent += level;
            } else {
                Player.setUpgrade((byte) i, 0);
            }
        }

        cap = upgradeBudgets[rank];
        if (spent < 0) {
            spent = 0;
        } else if (spent > cap) {
            spent = cap;
        }

        spent = cap - spent;
        return spent;
    }


    /**
     * Reads the level resource in this order: traps, deer templates, one skipped byte, weapon
     * data, spawn ranges for ranks 0..6, then the level records or, for level 13, a generated
     * level. Any exception while opening or reading the first parts leaves the calling thread
     * sleeping forever, while exceptions in the record part are ignored.
     */
    static void loadLevel()
    {
        try
        {
            // Each section starts with a count byte, and its entries are read only when that count
            // fits what the arrays expect.
            DataInputStream stream = Resources.openStream(587399674);

            byte count;
            //  Traps
            if((count = stream.readByte()) == 10)
            {
                for(int i = 0; i < count; ++i)
                {
                    // Each trap is preceded by a short that is read and discarded.
                    stream.readShort();

                    if(traps[i] == null)
                    {
                        traps[i] = new Trap();
                    }

                    traps[i].load(stream);
                }
            }

            //  Deer templates
            if((templateCount = count = stream.readByte()) <= 30)
            {
                for(int i = 0; i < count; ++i)
                {
                    // As with traps, each template is preceded by a short that is read and
                    // discarded.
                    stream.readShort();
                    if(deerTemplates[i] == null)
                    {
                        deerTemplates[i] = new Deer();
                    }
                    // The template's index is set to its position in the stream before its fields
                    // are loaded.
                    deerTemplates[i].templateIndex = (byte)i;
                    deerTemplates[i].load(stream);
                }
            }

            // A byte read and discarded.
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

            // Every template's 3x3 spawn-range grid is zeroed first, so templates missing from the
            // player's rank section spawn 0 deer.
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

            // Seven rank sections, each with two groups of deer entries made of a template byte
            // and nine min/max byte pairs. Every section is read to move through the stream, but
            // only the one whose index equals Player.getRank() is stored.
            if (stream.readByte() == 7)
            {
                for(int i = 0; i < 7; i++)
                {
                    byte groupCount;
                    if((groupCount = stream.readByte()) == 2)
                    {
                        for(int group = 0; group < groupCount; group++)
                        {
                            byte deerCount;
                            if((deerCount = stream.readByte()) < 30)
                            {
                                for(int n = 0; n < deerCount; n++)
                                {
                                    byte template = stream.readByte();

                                    for(int k = 0; k < 3; k++)
                                    {
                                        for(int s = 0; s < 3; s++)
                                        {
                                            byte min  = stream.readByte();
                                            byte max = stream.readByte();

                                            if(i == Player.getRank())
                                            {
                                                setSpawnRange(template, k, s, min, max);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            try
            {
                if(levelIndex != 13)
                {
                    // Records are parsed in order until the one at levelIndex. Earlier records
                    // only move the stream forward, and the per-record resets of goalCount and
                    // trackedCount leave only the chosen record's goals and tracked types.
                    count = stream.readByte();
                    trackedCount = 0;

                    for(int record = 0; record < count; ++record)
                    {
                        int i;

                        int goalRecordCount;
                        int g;
                        goalCount = 0;
                        trackedCount = 0;

                        // Row and column select the spawn-range cell; start x and y are
                        // percentages that resetLevel scales to the world.
                        Resources.levelRow = stream.readByte();
                        Resources.levelStartX = stream.readByte();
                        Resources.levelStartY = stream.readByte();
                        Resources.levelCol = stream.readByte();

                        // Four bytes read and discarded.
                        stream.readByte();
                        stream.readByte();
                        stream.readByte();
                        stream.readByte();

                        for(i = 0; i < 4; ++i)
                        {
                            Resources.levelUpgrades[i] = stream.readByte();
                        }

                        // Thirty per-template deer counts, one per template slot.
                        for(i = 0; i < 30; ++i)
                        {
                            Resources.levelDeerCounts[i] = stream.readByte();
                        }

                        Resources.levelWeaponCount = stream.readByte();

                        for(i = 0; i < Resources.levelWeaponCount; ++i)
                        {
                            Resources.levelWeapons[i] = stream.readByte();
                        }
                        Player.currentWeapon = Player.weapons[0];
                        Player.weaponSlot = 0;

                        Resources.levelItemCount = stream.readByte();
                        for(i = 0; i < Resources.levelItemCount; ++i)
                        {
                            Resources.levelItems[i] = stream.readByte();
                        }

                        // A levelMode above 0 spawns deer around the player, and any nonzero
                        // levelMode makes isStopped true; a levelOption of 0 sets stateChanged in
                        // resetLevel.
                        Resources.levelMode = stream.readByte();
                        Resources.levelOption = stream.readByte();
                        Resources.levelTime = stream.readInt();

                        // Levels 1 to 12 get twice the time
                        if(1 <= levelIndex && 12 >= levelIndex)
                        {
                            Resources.levelTime = 200 * Resources.levelTime/100;
                        }

                        // Tracked types are read into the fixed 30-entry array.
                        for(trackedCount = stream.readByte(), i = 0; i < trackedCount; ++i)
                        {
                            trackedTypes[i] = stream.readByte();
                        }

                        goalRecordCount = stream.readByte();

                        for(g = 0; g < goalRecordCount; ++g)
                        {
                            // Each goal record is a flag byte, a condition count and, per
                            // condition, a metric byte, a comparison byte and an int target.
                            int goal = allocateGoal();

                            ((byte[]) goals[goal][0])[0] = stream.readByte();
                            byte conditionCount = stream.readByte();

                            for(i = 0; i < conditionCount; ++i)
                            {
                                ((byte[]) ((Object[][]) goals[goal][1])[0][0])[0] = stream.readByte();
                                ((byte[]) ((Object[][]) goals[goal][1])[0][0])[1] = stream.readByte();
                                ((int[]) ((Object[][]) goals[goal][1])[0][1])[0] = stream.readInt();
                            }
                        }

                        // Parsing stops after the record whose index equals levelIndex, so records
                        // past it are never read.
                        if(record == levelIndex)
                        {
                            break;
                        }
                    }

                    // A level that lists no tracked types tracks every buck and doe template.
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
                    // Level 13 is built in code: a random start row and position, full upgrades,
                    // three deer of template 23 only, a single weapon, a time of 45000 and two
                    // goals.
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
                    trackedCount = 1;
                    trackedTypes[0] = 0;

                    // First goal: metric 0 with comparison 4 and target 0, met when the clock
                    // reaches 0. Its flag is 0, so trapFired stays false when this goal ends the
                    // level.
                    int goal = allocateGoal();
                    ((byte[]) goals[goal][0])[0] = 0;
                    ((byte[]) ((Object[][]) goals[goal][1])[0][0])[0] = 0;
                    ((byte[]) ((Object[][]) goals[goal][1])[0][0])[1] = 4;
                    ((int[]) ((Object[][]) goals[goal][1])[0][1])[0] = 0;
                    // Second goal: metric 1 with comparison 5 and target 30, met once 30 trophies
                    // of tracked type 0 are taken.
                    goal = allocateGoal();
                    ((byte[]) ((Object[][]) goals[goal][1])[0][0])[0] = 1;
                    ((byte[]) ((Object[][]) goals[goal][1])[0][0])[1] = 5;
                    ((int[]) ((Object[][]) goals[goal][1])[0][1])[0] = 30;
                }
            }
            catch(Exception ex)
            {
            }

            stream.close();
        }
        catch(Exception ex)
        {
            // On a load failure the thread sleeps in one-second steps forever and never returns.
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


    /**
     * Re-initialises all ten traps with their index and enables them. Every entry must already
     * have been created by loadLevel.
     */
    static void resetTraps()
    {
        for(int i = 0; i < 10; ++i) {
            traps[i].init((byte)i);
            traps[i].enabled = true;
        }
    }


    static void removeDeadDeer()
    {
        // Walks backwards so shifting later entries down skips none of them; surviving deer keep
        // their order.
        for(int i = activeCount - 1; i >= 0; --i) {
            Deer deer = activeDeer[i];

            if(deer.isDead()) {
                for(int j = i + 1; j < activeCount; ++j) {
                    activeDeer[j - 1] = activeDeer[j];
                }

                --activeCount;
            }
        }

    }


    /**
     * Fills activeDeer for the current row and column. With null counts each template draws its
     * count from its stored range; otherwise counts come from the array by template. With around
     * set, deer appear around the player, else inside the spawn rectangle.
     */
    private static void spawnDeer(int[] counts, boolean around)
    {
        // Row and column are read once, so every template uses the same grid cell.
        byte row = rowIndex;
        byte col = colIndex;
        activeCount = 0;

        int n;
        int j;
        for(int t = 0; t < templateCount; ++t) {
            // Without explicit counts, templates of a disabled group are skipped and their asset
            // released.
            if (!groupEnabled[((byte[]) deerSlots[t][2])[0]] && counts == null) {
                Assets.release(deerTemplates[t].resourceId);
                continue;
            }

            int count;
            // The count is the explicit one when counts are given. Otherwise it is the cell's min
            // when min equals max, or Engine.random between min and max. A count of 0 releases the
            // template's asset.
            if ((count = counts != null ? counts[t]
                    : (((int[][][][]) deerSlots[t][0])[0][row][col][0] == ((int[][][][]) deerSlots[t][0])[0][row][col][1]
                    ? ((int[][][][]) deerSlots[t][0])[0][row][col][0]
                    : Engine.random(((int[][][][]) deerSlots[t][0])[0][row][col][0],
                    ((int[][][][]) deerSlots[t][0])[0][row][col][1]))) == 0) {
                Assets.release(deerTemplates[t].resourceId);
                continue;
            }

            if (around) {
                GameState center = player.position;

                for (n = 0; n < count; ++n) {
                    GameState offset = new GameState();
                    Entity entity = allocateDeer(t);
                    // Around the player, each deer is placed at a random angle and at a random
                    // distance between View.minDistance and View.maxDistance from the player's
                    // position.
                    int distance = Engine.random(View.minDistance, View.maxDistance);
                    int angle = Engine.randomInt(Angles.fullCircle);
                    offset.x = Engine.mul(distance, Engine.cos(angle));
                    offset.y = Engine.mul(distance, Engine.sin(angle));
                    entity.position.set(add(offset, center));
                }
            } else {
                for (n = 0; n < count; ++n) {
                    // Otherwise x is random in 0..Deer.spawnWidth and y between Deer.spawnMinY and
                    // Deer.spawnMaxY, and each deer starts with action 0 and a timer of 3500 to
                    // 4000.
                    GameState spot = new GameState(Engine.random(0, Deer.spawnWidth), Engine.random(Deer.spawnMinY, Deer.spawnMaxY));
                    Deer deer;
                    (deer = allocateDeer(t)).position.set(spot);
                    deer.setAction((byte) 0);
                    deer.timer = Engine.random(3500, 4000);
                }
            }
        }

        // Trap 9 is disabled unless some huntable deer sits at index 1 or later, since k always
        // starts after i. Example: with a huntable deer only at index 0 and one other deer, trap 9
        // is still disabled.
        boolean noOtherHuntable = true;
        int i = 0;

        label67:
        while(i < activeCount) {
            Deer other = null;

            int k;
            for(k = i + 1; k < activeCount; ++k) {
                if (Deer.isHuntable((other = activeDeer[k]).getTemplate())) {
                    noOtherHuntable = false;
                    break label67;
                }
            }

            ++i;
        }

        if (noOtherHuntable) {
            traps[9].enabled = false;
        }

        int heaviestWeight = -1;
        Deer heaviest = null;

        int gender;
        Deer deer;
        // Finds the heaviest deer per gender. Ties keep the earlier deer because only a strictly
        // greater weight replaces it, and a gender with no deer gets null.
        for(gender = 0; gender < 2; ++gender) {
            heaviestWeight = -1;
            heaviest = null;

            for(j = 0; j < activeCount; ++j) {
                int weight = (deer = activeDeer[j]).weight;
                if (deer.getGender() == (byte)gender && (heaviestWeight == -1 || weight > heaviestWeight)) {
                    heaviestWeight = weight;
                    heaviest = deer;
                }
            }

            bestDeer[gender] = heaviest;
        }

        // The second pass repeats the search while skipping the deer chosen above.
        for(gender = 0; gender < 2; ++gender) {
            heaviestWeight = -1;
            heaviest = null;

            for(j = 0; j < activeCount; ++j) {
                if ((deer = activeDeer[j]) != bestDeer[gender]) {
                    int weight = deer.weight;
                    if (deer.getGender() == (byte)gender && (heaviestWeight == -1 || weight > heaviestWeight)) {
                        heaviestWeight = weight;
                        heaviest = deer;
                    }
                }
            }

            secondDeer[gender] = heaviest;
        }

        // When upgrade 0 is at level 10, every active deer starts alerted.
        if(getUpgradeLevel((byte)0) == 10) {
            for(gender = 0; gender < activeCount; ++gender) {
                activeDeer[gender].alerted = true;
            }
        }

    }


    /**
     * Copies the template onto the pooled deer at the next active index and appends that deer.
     * Returns null for a template outside 0..29 or when 30 deer are already active.
     */
    private static Deer allocateDeer(int template) {
        if (template >= 0 && template < 30) {
            if (activeCount >= 30) {
                return null;
            } else {
                Deer deer;
                if ((deer = deers[activeCount]) == null) {
                    deers[activeCount] = new Deer();
                }

                deer = deers[activeCount];
                deerTemplates[template].copyTo(deer);
                activeDeer[activeCount++] = deer;
                return deer;
            }
        } else {
            return null;
        }
    }


    /**
     * Stores a min/max count for one grid cell; spawnDeer draws from this range when it gets no
     * explicit counts.
     */
    private static void setSpawnRange(int template, int row, int col, int min, int max) {
        ((int[][][][]) deerSlots[template][0])[0][row][col][0] = min;
        ((int[][][][]) deerSlots[template][0])[0][row][col][1] = max;
    }


    /**
     * Returns the activeDeer index of the closest huntable deer by squared distance, or -1. It
     * skips the given deer and deer that are gone; ties keep the lower index.
     */
    static int findNearestDeer(Deer deer) {
        int nearest = -1;
        int nearestDistance = -1;

        for(int i = 0; i < activeCount; ++i) {
            Deer other = activeDeer[i];
            if (other != deer) {
                if (other.state != Deer.GONE) {
                    if (Deer.isHuntable(other.getTemplate())) {
                        GameState offset = subtract(other.position, deer.position);
                        int distance = Engine.dot(offset, offset);
                        if (nearestDistance == -1 || distance < nearestDistance) {
                            nearestDistance = distance;
                            nearest = i;
                        }
                    }
                }
            }
        }

        return nearest;
    }


    static int findTrapTarget(GameState point) {
        return traps[8].find(point);
    }


    /**
     * Sizes cameraBounds from the first scope image when the current weapon has a scope and the
     * image is loaded, and to 0 by 0 otherwise. Weapons 3 and 5 centre the camera on the screen.
     * Other weapons centre the rectangle 10 pixels low and put the camera at its top-left corner.
     * Example: a 200 by 200 scope on a 240 by 320 screen sits at (20, 70).
     */
    static void updateCamera() {
        int width = 0;
        int height = 0;
        if (View.scopeIndex(Player.currentWeapon) != -1 && View.scopeImages != null) {
            if (View.scopeImages[0] != null) {
                width = View.scopeImages[0].width();
                height = View.scopeImages[0].height();
            }
        }

        cameraBounds.width = width;
        cameraBounds.height = height;
        if (Player.currentWeapon != 3) {
            if (Player.currentWeapon != 5) {
                cameraBounds.x = Screen.screenWidth - width >> 1;
                cameraBounds.y = Screen.screenHeight - height >> 1;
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
     * Collects garbage. With keepLayers false it also drops every frame of the four view layers
     * before reloading each layer, so the old frames can be freed before the new ones load.
     */
    static void cleanupMemory(boolean keepLayers)
    {
        Resources.pause(20L);
        System.gc();
        if(!keepLayers)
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


    /**
     * Ignored while a menu is open. Weapons 3 and 5, and weapons that Resources.isNoZoomWeapon
     * accepts, only load or drop the scope image and keep zoomed false. Other weapons toggle
     * zoomed, and turning it on loads the scope and forces a full redraw.
     */
    static void setZoom(boolean on)
    {
        if (Menu.active) {
            return;
        }

        if (Player.currentWeapon != 3) {
            if (Player.currentWeapon != 5) {
                if (!Resources.isNoZoomWeapon(Player.currentWeapon)) {
                    if (on && !zoomed) {
                        // Zooming in clears that one message if it is on screen.
                        if (messageCode == 570360150) {
                            resetMessage();
                        }

                        zoomed = on;
                        View.loadScope();
                        View.fullRedraw = true;
                    } else if (!on && zoomed) {
                        zoomed = on;
                        View.scopeImages[0] = null;
                    }

                    // dirty makes updateGame pick a new engine mode. The camera is recomputed only
                    // when zooming in, after the scope image is loaded.
                    dirty = true;
                    if (on) {
                        updateCamera();
                    }

                    return;
                }
            }
        }

        if (on)
            View.loadScope();
        else {
            View.scopeImages[0] = null;
        }

        zoomed = false;
    }


    /**
     * Stretches x around a pivot inside the scope rectangle. The pivot sits in the rectangle at
     * the same relative place as the rectangle within the screen, and offsets from it are scaled
     * by a fixed-point factor. Example: a rectangle of width 200 at x 20 on a 240 screen gives
     * fraction 20 / 40 = 0.5 and pivot 20 + 100 = 120.
     */
    static int toScreenX(int x) {
        Screen camera = cameraBounds;
        int value = Engine.toFixed(Screen.screenWidth - camera.width);
        int fraction = Engine.div(Engine.toFixed(camera.x), value);
        value = Engine.toFixed(camera.x) + fraction * camera.width;
        int offset = Engine.toFixed(x) - value;
        value += Engine.mul(offset, 1536);
        return Engine.fromFixed(value);
    }


    /**
     * Does nothing once the game is over. Otherwise it applies a pending mode change, fires a
     * delayed achievement when its timer runs out, then updates the map or the scene and the HUD.
     */
    static void updateGame(int elapsed) {
        if(!gameOver) {
            // Mode 8 is chosen for the map or for a stopped level, 72 while zoomed, aiming or
            // calling, and 40 otherwise; the map check comes first.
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

            // The delayed achievement path does the same as an immediate unlockAchievement,
            // including ending the game.
            if (achievementTimer > 0) {
                if ((achievementTimer -= elapsed) <= 0) {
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
                View.updateMap(elapsed);
            } else {
                View.updateScene(elapsed);
            }

            View.updateHud(elapsed);
        }
    }


    /**
     * Draws nothing once the level has ended. Otherwise it draws the map or the scene, the HUD,
     * the countdown and the scrolling message, then resets the redraw flag.
     */
    static void render(Graphics g) {
        if (levelEnded) {
            return;
        }

        if (View.mapMode) {
            View.drawMap(g);
        } else {
            View.drawScene(g);
        }

        View.drawHud(g);

        // Countdown
        // Whole seconds are shown, and timeLabel replaces "0" in the last second. Example: 2500
        // shows 2.
        if (countdown != 0) {
            int seconds = countdown / 1000;
            String text = "" + seconds;
            if (seconds == 0) {
                text = timeLabel;
            }

            Engine.font.drawString(g, text, Screen.screenWidth >> 1, Screen.screenHeight >> 1, 48);
        }

        //Message
        if (messageText != null) {

            int span;
            // The message scrolls from the right edge until it is fully off the left edge: the
            // duration grows with the text width, and messageOffset counts down from it. Example:
            // a 240 screen and 60-pixel text give span 300 and duration 5000; with 2500 left, x =
            // 240 - 300 * 2500 / 5000 = 90.
            int duration = (span = Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            int x = Screen.screenWidth - span * (duration - messageOffset) / duration;
            g.setColor(0);
            // A black band the height of the font is filled along the bottom before the text is
            // drawn.
            g.fillRect(0, Screen.screenHeight - Engine.font.height(), Screen.screenWidth, Engine.font.height());
            Engine.font.drawString(g, messageText, x, Screen.screenHeight - (Engine.font.height() >> 1), 6);
        }

        // achievementPending lasts for exactly one rendered frame.
        if (achievementPending) {
            achievementPending = false;
        }

        // Level 13 keeps a full redraw every frame; other levels clear the flag after drawing.
        View.fullRedraw = false;
        if (levelIndex == 13) {
            View.fullRedraw = true;
        }
    }


    /**
     * Returns the table entry for rows screenHeight - 60 through screenHeight - 20, and -1 outside
     * that range. Example: on a 320 screen, row 280 reads heightTable[20].
     */
    static int heightAt(int row) {
        int top = Screen.screenHeight - 60;
        int bottom = Screen.screenHeight - 20;
        if (row >= top) {
            if (row <= bottom) {
                return heightTable[row - top];
            }
        }

        return -1;
    }


    /**
     * Maps a screen x to a view x. The fraction x / screenWidth is taken across viewWidth centred
     * on the player's screenX, so the screen centre maps to player.screenX.
     */
    static int laneX(int x) {
        int fx = Engine.toFixed(x);
        int fwidth = Engine.toFixed(Screen.screenWidth);
        int fraction = Engine.div(fx, fwidth);
        return player.screenX - (View.viewWidth >> 1) + Engine.mul(View.viewWidth, fraction);
    }


    /**
     * Returns a fixed-point y between screenHeight - 60 at the maximum distance and screenHeight -
     * 20 at distance 0, shaped by easedOffset. While zoomed, the y is stretched around the scope
     * rectangle as toScreenX does for x, and rounded to a whole pixel.
     */
    static int laneY(int distance) {
        int y = Engine.toFixed(Screen.screenHeight - 60);
        int value = Engine.toFixed(Screen.screenHeight - 20);
        int fraction = easedOffset(distance);
        y += Engine.mul(fraction, value - y);
        if (zoomed) {
            int screenY = Engine.fromFixed(y);
            Screen camera = cameraBounds;
            value = Engine.toFixed(Screen.screenHeight - camera.height);
            fraction = Engine.div(Engine.toFixed(camera.y), value);
            value = Engine.toFixed(camera.y) + fraction * camera.height;
            int offset = Engine.toFixed(screenY) - value;
            value += Engine.mul(offset, 1536);
            y = Engine.toFixed(Engine.fromFixed(value));
        }

        return y;
    }


    /**
     * With t = (maxDistance - distance) / maxDistance, returns t * (t + (1 - t) / 4). This gives 1
     * at distance 0, 0 at maxDistance and 0.3125 at t = 0.5, so y changes faster for nearby
     * distances.
     */
    static int easedOffset(int distance) {
        int remaining = View.maxDistance - distance;
        int t = Engine.div(remaining, View.maxDistance);
        return Engine.mul(t, t + (Engine.toFixed(1) - t >> 2));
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


    /**
     * Steps colIndex through 0, 1, 2 and back to 0; rowIndex is left alone.
     */
    static void advanceCycle() {
        int col = colIndex;
        if (++col == 3) {
            col = 0;
        }

        colIndex = (byte)col;
    }


    /**
     * Clears the message, so the next showMessage starts from an empty state with no guard active.
     */
    static void resetMessage() {
        messageState   = 8;
        messageOffset = 0;
        messageText    = null;
        messageCode    = 0;
    }


    /**
     * Negative states -100..-103 set fixed text at once and skip every guard below. Other calls
     * are ignored while message 570360148 is up, while a score message in state 2..7 is up, and
     * when 570360150 would replace 570360159. A code of 0 clears the id, state 8 clears the text,
     * and other states build the text and restart the scroll.
     */
    static void showMessage(byte state, int code) {



        if (state == -100) {
            messageText = "Track deer: " + (code == 0 ? "Off" : "On");
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (state == -101) {
            messageText = "One Hit Kill: " + (code == 0 ? "Off" : "On");
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (state == -102) {
            messageText = "Quick Time: " + (code == 0 ? "Off" : "On");
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }

        if (state == -103) {
            messageText = "Kill something to level up";
            messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
            messageState = 0;
            return;
        }


        if (messageCode != 570360148) {
            if (messageState < 2 || messageState > 7) {
                if (messageCode != 570360159 || code != 570360150) {
                    if (code == 0) {
                        messageState = 8;
                        messageCode = 0;
                        messageText = null;
                    }

                    if (state == 8) {
                        messageState = 8;
                        messageOffset = 0;
                        messageText = null;
                    } else {
                        messageCode = code;
                        messageState = state;
                        switch(state) {
                            case 0:
                                messageText = Resources.getString(code);
                                break;

                            case 1:
                                // State 1 shows the last deer's weight and then, after two spaces,
                                // its points, each only when above 0.
                                Deer deer = null;
                                if ((deer = lastDeer) != null) {
                                    if (deer.weight > 0) {
                                        messageText = Resources.replace(View.weightFormat, "%i", "" + deer.weight);
                                    }

                                    if (deer.points > 0) {
                                        messageText = messageText + "  " + Resources.replace(View.pointsFormat, "%i", "" + deer.points);
                                    }
                                }
                                break;

                            case 2:
                                messageText = Resources.getString(570360153) + code;
                                break;

                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                messageText = Resources.getString(570360153) + code;
                                // States 3..7 append a second string chosen by state, starting at
                                // id 570360154 for state 3.
                                messageText = messageText + " " + Resources.getString(state + 570360154 - 3);
                                break;

                            default:
                                break;
                        }

                        // Full scroll duration, the same formula render uses, so the text starts
                        // at the right edge.
                        messageOffset = (Screen.screenWidth + Engine.font.stringWidth(messageText)) * 4000 / Screen.screenWidth;
                        View.messageDirty = true;
                    }

                }
            }
        }
    }


    /**
     * Counts down the scroll time and clears the message when it runs out. Counting stops while
     * the game is over, so the message stays frozen.
     */
    static void updateMessage(int elapsed) {
        if (messageState != 8) {
            if (!gameOver) {
                if ((messageOffset -= elapsed) <= 0) {
                    messageState = 8;
                    messageCode = 0;
                    messageOffset = 0;
                    messageText = null;
                    View.messageDirty = true;
                }

            }
        }
    }


    static boolean isAchievementUnlocked(int index) {
        return achievements[index];
    }


    /**
     * Unlocks achievement index at once, or after delay time units through updateGame.
     * Repeating the pending index or passing -1 does nothing. Unlocking ends the game.
     */
    static void unlockAchievement(byte index, int delay) {
        if (index != achievementIndex) {
            if (index != -1) {
                achievementIndex = index;
                if (delay > 0) {
                    achievementTimer = delay;
                } else {
                    achievementTimer = 0;
                    Engine.showDialog(Resources.getString(index + 570360281), Resources.getString(570360279), Resources.getString(570360280));
                    Engine.dialogShown = true;
                    Menu.refresh();
                    dirty = true;

                    achievements[index] = true;
                    Engine.dialogPending = true;

                    gameOver              = true;
                    achievementPending = true;
                }
            }
        }
    }


    /**
     * In level 0, the text shows the score and rank progress, or the score alone at rank 6. A
     * rank-up line is added when the score before this hunt's trophies was below the current
     * rank's threshold. Example: threshold 1000, score 1100 and 300 from trophies give 800, so the
     * line is added. Level 13 shows the bonus score with a high-score variant, and other levels
     * show a fixed string.
     */
    static String getStatusText() {
        String text = null;
        if (levelIndex == 0) {
            int rank;
            if ((rank = Player.getRank()) == 6) {
                text = Resources.replace(Resources.getString(570360259), "%i", "" + Player.score);
            } else {
                String[] values = new String[]{"" + Player.score, "" + Player.pointsToNextRank(), Resources.getString(Player.getRank() + 570360105)};
                text = Resources.format(Resources.getString(570360258), values);
            }

            int huntScore = 0;

            for(int i = 0; i < Player.trophyCount; ++i) {
                huntScore += ((int[]) Player.trophies[i][1])[2];
            }

            if (rank > 0) {
                if (Player.rankThresholds[rank] > Player.score - huntScore) {
                    text = text + "\n" + Resources.getString(rank + 570360172 - 1);
                }
            }
        } else {
            if (levelIndex != 13) {
                text = Resources.getString(570360260);
            } else if (Screen.isHighScore(Engine.bonusScore)) {
                text = Resources.replace(Resources.getString(570360262), "%i", "" + Engine.bonusScore);
            } else {
                text = Resources.replace(Resources.getString(570360261), "%i", "" + Engine.bonusScore);
            }
        }

        return text;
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

        // Cache slots 0..5 are cleared, except slot 2.
        if (Resources.hasCache()) {
            for (int i = 0; i <= 5; ++i) {
                if (i != 2) {
                    Resources.clearCache(0, i);
                }
            }
        }

    }


    /**
     * Restores first-run progress: zero score and stats, weapons 1 and 3 with 1 selected, items 6
     * and 7, no achievements and default screen settings. Both records are then written, so
     * calling this overwrites saved progress.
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

        for(int i = 0; i < 4; ++i) {
            Player.setKills(i, 0);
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

    /**
     * Reads the settings byte from record 2. A missing or unreadable record leads to setDefaults,
     * which also resets and saves game progress; an unreadable record is deleted first.
     */
    public static void loadSettings()
    {
        boolean loaded = false;
        DataInputStream in;
        byte [] data;
        if(Resources.recordExists(2))
        {
            try {
                data = Resources.readRecord(2, 1);
                in = new DataInputStream(new ByteArrayInputStream(data));
                settings = in.readByte();
                loaded = true;
            } catch(IOException ioException)
            {
                Resources.deleteRecord(2);
            }
        }

        if(!loaded) {
            setDefaults();
        }
    }

    public static boolean saveSettings() {
        try
        {
            int padding;
            int i;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(128);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(settings);
            // The record is padded with zeros to 128 bytes.
            padding = 128 - bytes.size();
            for(i = 0; i < padding; i++) {
                bytes.write(0);
            }
            bytes.close();
            Resources.writeRecord(2, 1, bytes.toByteArray());
            return true;
        } catch (IOException ioException)
        {
            return false;
        }
    }


    /**
     * Reads record 1 in exactly the order saveGame writes it, so a change to either method must be
     * mirrored in the other. An IOException deletes the record and falls back to setDefaults.
     */
    public static void loadGame()
    {
        boolean loaded = false;
        DataInputStream in;
        byte [] data;
        if(Resources.recordExists(1))
        {
            try
            {
                data = Resources.readRecord(1, 1);
                in = new DataInputStream(new ByteArrayInputStream(data));
                int i;

                Player.score = in.readInt();
                rowIndex = in.readByte();
                colIndex = in.readByte();
                Player.weaponCount = in.readByte();
                for(i = 0; i < Player.weaponCount; ++i) {
                    Player.weapons[i] = in.readByte();
                }

                Player.itemCount = in.readByte();
                for(i = 0; i < Player.itemCount; ++i) {
                    Player.items[i] = in.readByte();
                }

                // The first weapon becomes current, whatever was selected when the game was saved.
                Player.currentWeapon = Player.weapons[0];
                Player.weaponSlot = 0;

                for(i = 0; i < 4; ++i) {
                    Player.levelScores[i] = in.readInt();
                }

                // Each saved trophy stores its type, two ints, its flag and its score.
                Player.savedTrophyCount = in.readByte();
                for(i = 0; i < Player.savedTrophyCount; ++i) {
                    if (Player.savedTrophies[i] == null) {
                        Player.savedTrophies[i] = Resources.newTrophy();
                    }

                    ((byte[]) Player.savedTrophies[i][0])[0] = in.readByte();
                    ((int[]) Player.savedTrophies[i][1])[0] = in.readInt();
                    ((int[]) Player.savedTrophies[i][1])[1] = in.readInt();
                    ((boolean[]) Player.savedTrophies[i][2])[0] = in.readBoolean();
                    ((int[]) Player.savedTrophies[i][1])[2] = in.readInt();
                }

                // Extra trophies store no first int; it is set to 0 on load.
                Player.extraTrophyCount = in.readByte();
                for(i = 0; i < Player.extraTrophyCount; ++i) {
                    if (Player.extraTrophies[i] == null) {
                        Player.extraTrophies[i] = Resources.newTrophy();
                    }

                    ((byte[]) Player.extraTrophies[i][0])[0] = in.readByte();
                    ((int[]) Player.extraTrophies[i][1])[0] = 0;
                    ((int[]) Player.extraTrophies[i][1])[1] = in.readInt();
                    ((boolean[]) Player.extraTrophies[i][2])[0] = in.readBoolean();
                    ((int[]) Player.extraTrophies[i][1])[2] = in.readInt();
                }

                Player.killCount = in.readInt();
                for(i = 0; i < 4; ++i) {
                    Player.setKills(i, in.readInt());
                }

                Player.timeSinceKill = in.readInt();
                Player.sessionTime = in.readInt();
                Player.hitCount = in.readInt();
                Player.averageKillTime = in.readInt();

                for(i = 0; i < achievements.length; i++)
                {
                    achievements[i] = in.readBoolean();
                }

                loaded = true;

            } catch(IOException e)
            {
                Resources.deleteRecord(1);
            }
        }

        if(!loaded)
        {
            setDefaults();
        }
    }

    /**
     * Writes progress to record 1, padded with zeros to 1024 bytes; data longer than that gets no
     * padding. Returns false on IOException.
     */
    public static boolean saveGame() {
        try
        {
            int padding;
            int i;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(Player.score);
            out.writeByte(rowIndex);
            out.writeByte(colIndex);
            out.writeByte(Player.weaponCount);

            for(i = 0; i < Player.weaponCount; ++i) {
                out.writeByte(Player.weapons[i]);
            }

            out.writeByte(Player.itemCount);
            for(i = 0; i < Player.itemCount; ++i) {
                out.writeByte(Player.items[i]);
            }

            for(i = 0; i < 4; ++i) {
                out.writeInt(Player.levelScores[i]);
            }

            out.writeByte(Player.savedTrophyCount);
            for(i = 0; i < Player.savedTrophyCount; ++i) {
                if (Player.savedTrophies[i] != null) {
                    out.writeByte(((byte[]) Player.savedTrophies[i][0])[0]);
                    out.writeInt(((int[]) Player.savedTrophies[i][1])[0]);
                    out.writeInt(((int[]) Player.savedTrophies[i][1])[1]);
                    out.writeBoolean(((boolean[]) Player.savedTrophies[i][2])[0]);
                    out.writeInt(((int[]) Player.savedTrophies[i][1])[2]);
                }
            }

            out.writeByte(Player.extraTrophyCount);
            for(i = 0; i < Player.extraTrophyCount; ++i) {
                if (Player.extraTrophies[i] != null) {
                    out.writeByte(((byte[]) Player.extraTrophies[i][0])[0]);
                    out.writeInt(((int[]) Player.extraTrophies[i][1])[1]);
                    out.writeBoolean(((boolean[]) Player.extraTrophies[i][2])[0]);
                    out.writeInt(((int[]) Player.extraTrophies[i][1])[2]);
                }
            }

            out.writeInt(Player.killCount);
            for(i = 0; i < 4; ++i) {
                out.writeInt(Player.getKills(i));
            }

            out.writeInt(Player.timeSinceKill);
            out.writeInt(Player.sessionTime);
            out.writeInt(Player.hitCount);
            out.writeInt(Player.averageKillTime);

            for(i = 0; i < achievements.length;i++)
            {
                out.writeBoolean(achievements[i]);
            }

            padding = 1024 - bytes.size();
            for(i = 0; i < padding; ++i) {
                bytes.write(0);
            }
            bytes.close();
            Resources.writeRecord(1, 1, bytes.toByteArray());
            return true;
        } catch (IOException ioException)
        {
            return false;
        }
    }


    /**
     * Counts down the start countdown and returns true while more than one second remains. Level 0
     * has no countdown. Example: 1500 minus 600 leaves 900 and returns false, and render then
     * shows timeLabel.
     */
    static boolean decrementTimer(int elapsed) {
        if (levelIndex == 0) {
            countdown = 0;
            return false;
        } else if (countdown == 0) {
            return false;
        }
        else if ((countdown -= elapsed) < 0) {
            countdown = 0;
        }

        if (countdown > 1000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts a countdown of 4000, so render shows 4 until the first tick, then 3, 2 and 1, and
     * timeLabel in the last second.
     */
    static void initTimeLabel() {
        countdown = 4000;
        timeLabel = Resources.getString(570360256);
    }


    /**
     * Level 13 only: lowers each live number's timer, clamped at 0, which frees its slot for
     * onDeerHit.
     */
    static void updateDamageNumbers(int elapsed) {
        if (levelIndex != 13) {
            return;
        }

        for(int i = 0; i < damageCount; ++i) {
            if (damageNumbers[i] != null) {
                if (damageNumbers[i][0] > 0) {
                    damageNumbers[i][0] -= elapsed;
                    if (damageNumbers[i][0] < 0) {
                        damageNumbers[i][0] = 0;
                    }
                }
            }
        }

    }


    /**
     * Runs in two passes. With draw true it draws each live number and records its y: 150 green,
     * 250 blue, 350 red. With false and zoomed, it blacks out the last drawn box, including
     * numbers that just expired.
     */
    static void drawDamageNumbers(Graphics g, boolean draw) {
        if (levelIndex != 13) {
            return;
        }

        int y;
        int[] entry;
        for(int i = 0; i < damageCount; ++i) {
            if ((entry = damageNumbers[i]) != null) {
                // Live numbers are drawn. In the erase pass an expired number with a recorded y is
                // still covered, so its last image is removed.
                if (entry[0] > 0 || !draw && entry[3] > 0) {
                    y = Screen.screenHeight * entry[0] / 3000;
                    String text = "" + entry[1];
                    if (draw) {
                        if (150 == entry[1]) {
                            g.setColor(65280);
                        }

                        if (250 == entry[1]) {
                            g.setColor(255);
                        }

                        if (350 == entry[1]) {
                            g.setColor(16711680);
                        }

                        // The y is stored so the erase pass covers the place where the text was
                        // last drawn, since the timer moves y between passes.
                        entry[3] = y;
                        g.drawString(text, entry[2], y - Engine.font.height(), 0);
                    } else {
                        int width = Engine.font.stringWidth(text);
                        int height = Engine.font.height();
                        // Erasing fills black only while zoomed.
                        if (zoomed) {
                            g.setColor(0);
                            g.fillRect(entry[2], entry[3] - height, width, height);
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets a deer from its own template and sends it back towards the hunter (Deer.RETURN).
     */
    static void respawnDeer(Deer deer)
    {
        deerTemplates[deer.getTemplate()].copyTo(deer);
        deer.setState(Deer.RETURN, true);
    }
}
