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
    void load(DataInputStream in) throws IOException {
        resourceId = in.readInt();
        kind = in.readByte();
        weightMin = in.readShort();
        weightMax = in.readShort();
        pointsMin = in.readByte();
        pointsMax = in.readByte();
        walkSpeed = in.readByte();
        runSpeed = in.readByte();
        kinds[templateIndex] = (byte) (kind + 1);
    }

    /**
     * Makes the deer a new one of this template, of a weight and points drawn from its ranges.
     */
    void copyTo(Deer deer) {
        deer.templateIndex = templateIndex;
        deer.resourceId = resourceId;
        deer.kind = kind;
        deer.walkSpeed = walkSpeed;
        deer.runSpeed = runSpeed;
        deer.weight = Engine.random(weightMin, weightMax);
        deer.points = Engine.random(pointsMin, pointsMax);
        deer.tracked = Screen.isOn(Screen.TRACK_DEER);
        deer.alerted = false;
        deer.bounds.width = 0;
        int angle = Engine.randomInt(Angles.fullCircle);
        deer.direction.setPosition(Engine.cos(angle), Engine.sin(angle));
        deer.setState(GRAZE, true);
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

    void setAction(byte newAction) {
        action = newAction;
    }

    /**
     * Sets the state and what is drawn for it; with restart the state's time is drawn anew from
     * the template's timings (graze, walk, look, flee) or, dead, the time the body lies.
     */
    void setState(byte newState, boolean restart) {
        state = newState;
        setAction((byte) (newState == DEAD ? 2 : newState == WALK || newState == FLEE || newState == RETURN ? 1 : 0));
        if (restart) {
            short[] timings = (short[]) GameState.deerSlots[templateIndex][3];
            int index = newState == FLEE ? 3 : newState == RETURN ? 1 : newState;
            timer = newState == DEAD ? 2500 : Engine.random(timings[2 * index + 2], timings[2 * index + 3]);
        }
    }

    /**
     * Runs from the hunter; with spread, the nearest other deer within 50 m runs too.
     */
    void flee(boolean spread) {
        alerted = true;
        direction.set(GameState.normalize(GameState.subtract(position, GameState.player.position)));
        setState(FLEE, true);
        int nearest;
        if (spread && (nearest = GameState.findNearestDeer(this)) >= 0) {
            Deer other = GameState.activeDeer[nearest];
            GameState offset = GameState.subtract(other.position, position);
            if (other.state < FLEE && Engine.dot(offset, offset) < Engine.toFixed(2500)) {
                other.flee(false);
            }
        }
    }

    void update(int elapsed) {
        if (state == GONE) {
            return;
        }
        timer -= elapsed;
        if (state == DEAD) {
            return;
        }
        GameState hunter = GameState.player.position;
        int distance = GameState.magnitude(GameState.subtract(position, hunter));
        // The hunter is noticed within 35 m, 2 m less a stealth level, half as far again by an
        // alerted deer. A deer call draws deer that are not alerted from 60 m, 10 more a level.
        int noticeDistance = Engine.toFixed(35 - 2 * GameState.getUpgradeLevel((byte) 1));
        if (alerted) {
            noticeDistance += noticeDistance >> 1;
        }
        if (state < FLEE && distance < noticeDistance) {
            flee(true);
        } else if (state < FLEE && Player.calling && !alerted
                && distance < Engine.toFixed(60 + 10 * GameState.getUpgradeLevel((byte) 0))) {
            direction.set(GameState.normalize(GameState.subtract(hunter, position)));
            if (state != WALK) {
                setState(WALK, true);
            }
        }
        if (state == RETURN) {
            direction.set(GameState.normalize(GameState.subtract(hunter, position)));
        }
        if (state == GRAZE || state == LOOK) {
            if (timer <= 0) {
                byte next = (byte) Engine.randomInt(3);
                if (next == WALK) {
                    int angle = Engine.randomInt(Angles.fullCircle);
                    direction.setPosition(Engine.cos(angle), Engine.sin(angle));
                }
                setState(next, true);
                for (int i = 0; next == GRAZE && i < 10; ++i) {
                    if (i != 8 && GameState.traps[i].find(position) >= 0) {
                        timer *= 2;
                        break;
                    }
                }
            }
            return;
        }
        int step = Engine.toFixed(state == FLEE ? runSpeed : walkSpeed) * elapsed / 1000;
        position.x += Engine.mul(direction.x, step);
        position.y += Engine.mul(direction.y, step);
        boolean outside = position.x < 0 || position.y < 0 || position.x > View.worldWidth || position.y > View.worldHeight;
        if (state == FLEE && (outside || GameState.findTrapTarget(position) >= 0)) {
            state = GONE;
            bounds.width = 0;
        } else if (outside) {
            position.x = Math.max(0, Math.min(position.x, View.worldWidth));
            position.y = Math.max(0, Math.min(position.y, View.worldHeight));
            direction.setPosition(-direction.x, -direction.y);
        } else if (timer <= 0 || state == RETURN && distance < View.maxDistance >> 1) {
            setState(GRAZE, true);
        }
    }

    /**
     * Draws the deer standing at (x, y), size 0 the largest to 3 the smallest. Its image holds
     * four sizes across and a row for each action.
     */
    void draw(Graphics g, int x, int y, int size) {
        Image image = Assets.get(resourceId, 1);
        if (image == null) {
            bounds.width = 0;
            return;
        }
        int frameWidth = image.getWidth() / 4;
        int frameHeight = image.getHeight() / 3;
        int width = frameWidth * (4 - size) / 4;
        int height = frameHeight * (4 - size) / 4;
        bounds.x = x - (width >> 1);
        bounds.y = y - height;
        bounds.width = width;
        bounds.height = height;
        // A moving deer steps: standing and moving frames take turns each 300 ms of the cycle.
        int row = action == 1 && GameState.cycleTimer >= 300 ? 0 : action;
        g.drawRegion(image, size * frameWidth + (frameWidth - width) / 2, row * frameHeight + frameHeight - height, width, height, 0,
                bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The kill class of a deer's last hit: 0 standing, 1 moving, 2 standing alerted, 3 running
     * alerted.
     */
    static byte classify(byte moving, byte alerted) {
        return (byte) ((moving == 1 ? 1 : 0) + (alerted == 1 ? 2 : 0));
    }

    static boolean isBuck(byte template) {
        return kinds[template] == 1;
    }

    static boolean isDoe(byte template) {
        return kinds[template] == 2;
    }

    static boolean isHuntable(byte template) {
        return isBuck(template) || isDoe(template);
    }
}
