import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A deer. The templates are read from the level data; the deer of a hunt are copies of them that
 * graze, walk, look up, flee when the hunter comes too near or shoots, and die.
 */
final class Deer extends Entity {

    // States: 0 graze, 1 walk, 2 look up, 5 flee, 6 dead, 13 gone (hidden in cover or out of
    // the area), 14 coming back (the challenge's deer after a kill).
    static final byte GRAZE = 0;
    static final byte WALK = 1;
    static final byte LOOK = 2;
    static final byte FLEE = 5;
    static final byte DEAD = 6;
    static final byte GONE = 13;
    static final byte RETURN = 14;

    // The area deer are spread over when they do not stand around the hunter.
    static final int spawnWidth = View.worldWidth;
    static final int spawnMinY = 0;
    static final int spawnMaxY = View.worldHeight * 3 / 4;

    // By template: 1 buck, 2 doe, 3 fawn, 0 no template.
    private static final byte[] kinds = new byte[30];

    byte templateIndex;
    int resourceId;
    int weight;
    int points;
    boolean tracked;
    boolean alerted;
    byte state;
    int timer;
    // What is drawn: 0 standing, 1 moving, 2 lying; a row of the deer's image each.
    private byte action;
    private byte kind;
    private int weightMin;
    private int weightMax;
    private int pointsMin;
    private int pointsMax;
    // Metres a second.
    private int walkSpeed;
    private int runSpeed;
    // A unit vector.
    private final GameState direction = new GameState(1 << 10, 0);
    private final Screen bounds = new Screen();

    /**
     * Reads a template: image id, kind (0 buck, 1 doe, 2 fawn), weight and points ranges, walking
     * and running speed.
     */
    void load(DataInputStream var1) throws IOException {
        resourceId = var1.readInt();
        kind = var1.readByte();
        weightMin = var1.readShort();
        weightMax = var1.readShort();
        pointsMin = var1.readByte();
        pointsMax = var1.readByte();
        walkSpeed = var1.readByte();
        runSpeed = var1.readByte();
        kinds[templateIndex] = (byte) (kind + 1);
    }

    /**
     * Makes the deer a new one of this template, of a weight and points drawn from its ranges.
     */
    void copyTo(Deer var1) {
        var1.templateIndex = templateIndex;
        var1.resourceId = resourceId;
        var1.kind = kind;
        var1.walkSpeed = walkSpeed;
        var1.runSpeed = runSpeed;
        var1.weight = Engine.random(weightMin, weightMax);
        var1.points = Engine.random(pointsMin, pointsMax);
        var1.tracked = Screen.isOn(Screen.TRACK_DEER);
        var1.alerted = false;
        var1.bounds.width = 0;
        int var2 = Engine.randomInt(Angles.fullCircle);
        var1.direction.setPosition(Engine.cos(var2), Engine.sin(var2));
        var1.setState(GRAZE, true);
    }

    byte getTemplate() {
        return templateIndex;
    }

    // 0 buck, 1 doe, 2 fawn.
    byte getGender() {
        return kind;
    }

    boolean isDead() {
        return state == DEAD;
    }

    boolean isMoving() {
        return action == 1;
    }

    /**
     * Where the deer was last drawn; width 0 when it was not.
     */
    Screen getBounds() {
        return bounds;
    }

    void setAction(byte var1) {
        action = var1;
    }

    /**
     * Sets the state and what is drawn for it; with restart the state's time is drawn anew from
     * the template's timings (graze, walk, look, flee) or, dead, the time the body lies.
     */
    void setState(byte var1, boolean var2) {
        state = var1;
        setAction((byte) (var1 == DEAD ? 2 : var1 == WALK || var1 == FLEE || var1 == RETURN ? 1 : 0));
        if (var2) {
            short[] var3 = (short[]) GameState.deerSlots[templateIndex][3];
            int var4 = var1 == FLEE ? 3 : var1 == RETURN ? 1 : var1;
            timer = var1 == DEAD ? 2500 : Engine.random(var3[2 * var4 + 2], var3[2 * var4 + 3]);
        }
    }

    /**
     * Runs from the hunter; with spread, the nearest other deer within 50 m runs too.
     */
    void flee(boolean var1) {
        alerted = true;
        direction.set(GameState.normalize(GameState.subtract(position, GameState.player.position)));
        setState(FLEE, true);
        int var2;
        if (var1 && (var2 = GameState.findNearestDeer(this)) >= 0) {
            Deer var3 = GameState.activeDeer[var2];
            GameState var4 = GameState.subtract(var3.position, position);
            if (var3.state < FLEE && Engine.dot(var4, var4) < Engine.toFixed(2500)) {
                var3.flee(false);
            }
        }
    }

    void update(int var1) {
        if (state == GONE) {
            return;
        }
        timer -= var1;
        if (state == DEAD) {
            return;
        }
        GameState var2 = GameState.player.position;
        int var3 = GameState.magnitude(GameState.subtract(position, var2));
        // The hunter is noticed within 35 m, 2 m less a stealth level, half as far again by an
        // alerted deer. A deer call draws deer that are not alerted from 60 m, 10 more a level.
        int var4 = Engine.toFixed(35 - 2 * GameState.getUpgradeLevel((byte) 1));
        if (alerted) {
            var4 += var4 >> 1;
        }
        if (state < FLEE && var3 < var4) {
            flee(true);
        } else if (state < FLEE && Player.calling && !alerted
                && var3 < Engine.toFixed(60 + 10 * GameState.getUpgradeLevel((byte) 0))) {
            direction.set(GameState.normalize(GameState.subtract(var2, position)));
            if (state != WALK) {
                setState(WALK, true);
            }
        }
        if (state == RETURN) {
            direction.set(GameState.normalize(GameState.subtract(var2, position)));
        }
        if (state == GRAZE || state == LOOK) {
            if (timer <= 0) {
                byte var5 = (byte) Engine.randomInt(3);
                if (var5 == WALK) {
                    int var6 = Engine.randomInt(Angles.fullCircle);
                    direction.setPosition(Engine.cos(var6), Engine.sin(var6));
                }
                setState(var5, true);
                for (int var7 = 0; var5 == GRAZE && var7 < 10; ++var7) {
                    if (var7 != 8 && GameState.traps[var7].find(position) >= 0) {
                        timer *= 2;
                        break;
                    }
                }
            }
            return;
        }
        int var8 = Engine.toFixed(state == FLEE ? runSpeed : walkSpeed) * var1 / 1000;
        position.x += Engine.mul(direction.x, var8);
        position.y += Engine.mul(direction.y, var8);
        boolean var9 = position.x < 0 || position.y < 0 || position.x > View.worldWidth || position.y > View.worldHeight;
        if (state == FLEE && (var9 || GameState.findTrapTarget(position) >= 0)) {
            state = GONE;
            bounds.width = 0;
        } else if (var9) {
            position.x = Math.max(0, Math.min(position.x, View.worldWidth));
            position.y = Math.max(0, Math.min(position.y, View.worldHeight));
            direction.setPosition(-direction.x, -direction.y);
        } else if (timer <= 0 || state == RETURN && var3 < View.maxDistance >> 1) {
            setState(GRAZE, true);
        }
    }

    /**
     * Draws the deer standing at (x, y), size 0 the largest to 3 the smallest. Its image holds
     * four sizes across and a row for each action.
     */
    void draw(Graphics var1, int var2, int var3, int var4) {
        Image var5 = Assets.get(resourceId, 1);
        if (var5 == null) {
            bounds.width = 0;
            return;
        }
        int var6 = var5.getWidth() / 4;
        int var7 = var5.getHeight() / 3;
        int var8 = var6 * (4 - var4) / 4;
        int var9 = var7 * (4 - var4) / 4;
        bounds.x = var2 - (var8 >> 1);
        bounds.y = var3 - var9;
        bounds.width = var8;
        bounds.height = var9;
        // A moving deer steps: standing and moving frames take turns each 300 ms of the cycle.
        int var10 = action == 1 && GameState.cycleTimer >= 300 ? 0 : action;
        var1.drawRegion(var5, var4 * var6 + (var6 - var8) / 2, var10 * var7 + var7 - var9, var8, var9, 0,
                bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The kill class of a deer's last hit: 0 standing, 1 moving, 2 standing alerted, 3 running
     * alerted.
     */
    static byte classify(byte var0, byte var1) {
        return (byte) ((var0 == 1 ? 1 : 0) + (var1 == 1 ? 2 : 0));
    }

    static boolean isBuck(byte var0) {
        return kinds[var0] == 1;
    }

    static boolean isDoe(byte var0) {
        return kinds[var0] == 2;
    }

    static boolean isHuntable(byte var0) {
        return isBuck(var0) || isDoe(var0);
    }
}
