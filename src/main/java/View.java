import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hunt's screens: the scene (four layers scrolled with the view, the deer, the sight), the
 * map, and the HUD, whose elements are HudRenderers. Both screens run the hunter's moves, which
 * the held keys make by Engine.mode, and the deer's lives.
 */
final class View {

    // The world, in fixed-point metres.
    static final int worldWidth = 400 << 10;
    static final int worldHeight = 400 << 10;
    // Deer around a hunter who does not walk stand this far; deer farther than the largest are
    // not seen.
    static final int minDistance = 40 << 10;
    static final int maxDistance = 150 << 10;
    // The field of view, in fixed-point degrees.
    static final int viewWidth = 60 << 10;
    static final SpriteSet[] layers = {new SpriteSet(), new SpriteSet(), new SpriteSet(), new SpriteSet()};
    static Sprite[] scopeImages = new Sprite[1];
    static boolean fullRedraw;
    static boolean mapMode;
    static boolean messageDirty;
    static final String weightFormat = Resources.getString(570360335);
    static final String pointsFormat = Resources.getString(570360336);
    // The sight, where it was last drawn.
    static int aimX;
    static int aimY;
    private static HudRenderer[] hud;
    private static int shownWeapon;
    private static Image mapImage;
    private static boolean deerInSight;

    private View() {
    }

    /**
     * The world goes on in the scene and on the map: the hunter turns, walks or moves the sight
     * as the mode lets the held keys, and each deer lives; a dead deer's body goes when its time
     * is up, and in the challenge it comes back as a new deer.
     */
    private static void live(int elapsed) {
        GameState.advanceClock(elapsed);
        Player.update(elapsed);
        Player hunter = GameState.player;
        int keys = Engine.keys;
        int turn = (keys >> Canvas.RIGHT & 1) - (keys >> Canvas.LEFT & 1);
        int walk = (keys >> Canvas.DOWN & 1) - (keys >> Canvas.UP & 1);
        Screen camera = GameState.cameraBounds;
        int turning = (Engine.mode & 8) != 0 ? turn : 0;
        boolean sighting = (Engine.mode & 64) != 0 && (Player.aiming || GameState.zoomed);
        if (sighting) {
            // The sight moves 100 pixels a second and turns the view where it meets the edge.
            int sightX = Engine.fromFixed(GameState.cameraOffset[0]) + turn * elapsed / 10;
            int sightY = Engine.fromFixed(GameState.cameraOffset[1]) + walk * elapsed / 10;
            int clampedX = Math.max(0, Math.min(sightX, Screen.screenWidth - camera.width));
            if (clampedX == sightX) {
                turning = 0;
            }
            camera.x = clampedX;
            camera.y = Math.max(0, Math.min(sightY, Screen.screenHeight - camera.height));
            GameState.setCamera(Engine.toFixed(camera.x), Engine.toFixed(camera.y));
        }
        if (turning != 0) {
            hunter.heading += turning * GameState.turnSpeed() * elapsed / 1000;
            if (hunter.heading < 0) {
                hunter.heading += Angles.fullCircle;
            } else if (hunter.heading >= Angles.fullCircle) {
                hunter.heading -= Angles.fullCircle;
            }
        }
        if (!sighting && (Engine.mode & 32) != 0 && walk != 0) {
            // Walking at 5 m a second, up forward and down back, inside the world.
            int step = -walk * Engine.toFixed(5) * elapsed / 1000;
            GameState.addInto(hunter.position, hunter.position, new GameState(Engine.mul(Engine.cos(hunter.heading), step),
                    Engine.mul(Engine.sin(hunter.heading), step)));
            hunter.position.setPosition(Math.max(0, Math.min(hunter.position.x, worldWidth)),
                    Math.max(0, Math.min(hunter.position.y, worldHeight)));
        }
        hunter.screenX = hunter.heading;
        Sprite.hitWeaponHeld = Resources.isHitWeapon(Player.currentWeapon);
        boolean removeDead = false;
        for (int i = 0; i < GameState.activeCount; ++i) {
            Deer deer = GameState.activeDeer[i];
            deer.update(elapsed);
            if (deer.isDead() && deer.timer <= 0) {
                if (GameState.levelIndex == 13) {
                    int distance = Engine.random(minDistance, maxDistance);
                    int angle = Engine.randomInt(Angles.fullCircle);
                    deer.position.setPosition(hunter.position.x + Engine.mul(distance, Engine.cos(angle)),
                            hunter.position.y + Engine.mul(distance, Engine.sin(angle)));
                    GameState.respawnDeer(deer);
                } else {
                    removeDead = true;
                }
            }
        }
        if (removeDead) {
            GameState.removeDeadDeer();
        }
    }

    /**
     * Also finds the deer under the sight, whose distance, weight and points the HUD's counters
     * show; a deer seen through the glass is the last deer looked at, and a deer coming into
     * sight tells to take a closer look.
     */
    static void updateScene(int elapsed) {
        live(elapsed);
        Deer target = null;
        int targetDistance = 0;
        boolean inSight = false;
        for (int i = 0; i < GameState.activeCount; ++i) {
            Deer deer = GameState.activeDeer[i];
            if (deer.getBounds().width == 0 || deer.isDead()) {
                continue;
            }
            inSight = true;
            int distance = GameState.magnitude(GameState.subtract(deer.position, GameState.player.position));
            if (deer.getBounds().contains(aimX, aimY) && (target == null || distance < targetDistance)) {
                target = deer;
                targetDistance = distance;
            }
        }
        GameState.targetDeer = target;
        Sprite.targetDistance = targetDistance;
        Sprite.targetWeight = target == null ? 0 : target.weight;
        Sprite.targetPoints = target == null ? 0 : target.points;
        if (inSight && !deerInSight && !GameState.zoomed) {
            GameState.showMessage((byte) 0, 570360150);
        }
        deerInSight = inSight;
        if (GameState.zoomed && target != null && target != GameState.lastDeer) {
            GameState.lastDeer = target;
            GameState.showMessage((byte) 1, 1);
        }
    }

    static void updateMap(int elapsed) {
        live(elapsed);
    }

    static void drawScene(Graphics g) {
        int width = Screen.screenWidth;
        int height = Screen.screenHeight;
        GameState.drawDamageNumbers(g, false);
        // The horizon is the ground line at the largest distance, through the scope when zoomed.
        int horizon = Engine.fromFixed(GameState.laneY(maxDistance));
        g.setColor(0x9EC8E8);
        g.fillRect(0, 0, width, horizon);
        g.setColor(0x6E8A3A);
        g.fillRect(0, horizon, width, height - horizon);
        // The layers wrap round the full circle, six screens wide, and scroll with the bearing
        // at the view's left edge.
        int bearing = GameState.laneX(0) % Angles.fullCircle;
        if (bearing < 0) {
            bearing += Angles.fullCircle;
        }
        int scroll = (int) ((long) bearing * width / viewWidth);
        for (int i = 0; i < 3; ++i) {
            drawLayer(g, i, scroll, horizon);
        }
        drawDeer(g);
        drawLayer(g, 3, scroll, height);
        GameState.drawDamageNumbers(g, true);
        Screen camera = GameState.cameraBounds;
        if (GameState.zoomed) {
            g.setColor(0);
            g.fillRect(0, 0, width, camera.y);
            g.fillRect(0, camera.y + camera.height, width, height);
            g.fillRect(0, camera.y, camera.x, camera.height);
            g.fillRect(camera.x + camera.width, camera.y, width, camera.height);
            if (scopeImages[0] != null) {
                scopeImages[0].draw(g, camera.x, camera.y);
            }
        }
        // The sight: the scope's centre or the open sight when raised, else low in the middle.
        boolean raised = Player.aiming || GameState.zoomed;
        aimX = raised ? camera.x + (camera.width >> 1) : width >> 1;
        aimY = raised ? camera.y + (camera.height >> 1) : height - 40;
        g.setColor(0xFF0000);
        g.drawLine(aimX - 5, aimY, aimX + 5, aimY);
        g.drawLine(aimX, aimY - 5, aimX, aimY + 5);
    }

    /**
     * Draws a layer's image round the screen's width: the hills and trees stand on the horizon,
     * the ground hangs from it, the grass stands on the bottom (y). Zoomed, the layer starts where
     * the scope's mapping puts it.
     */
    private static void drawLayer(Graphics g, int layer, int scroll, int baseY) {
        Sprite image = layers[layer].frames[0];
        if (image == null || image.width() == 0) {
            return;
        }
        int y = layer == 2 ? baseY : baseY - image.height();
        int x = -(scroll % image.width());
        if (GameState.zoomed) {
            x = GameState.toScreenX(x);
            while (x > 0) {
                x -= image.width();
            }
        }
        for (; x < Screen.screenWidth; x += image.width()) {
            image.draw(g, x, y);
        }
    }

    /**
     * Draws the deer in view, the farthest first: across at their bearing, standing on the ground
     * by their distance, smaller the farther; zoomed, through the scope's mapping and a size
     * larger.
     */
    private static void drawDeer(Graphics g) {
        Player hunter = GameState.player;
        GameState ahead = new GameState(Engine.cos(hunter.screenX), Engine.sin(hunter.screenX));
        GameState across = new GameState(-ahead.y, ahead.x);
        Deer[] sorted = new Deer[GameState.activeCount];
        int[] distances = new int[GameState.activeCount];
        int count = 0;
        for (int i = 0; i < GameState.activeCount; ++i) {
            Deer deer = GameState.activeDeer[i];
            deer.getBounds().width = 0;
            GameState offset = GameState.subtract(deer.position, hunter.position);
            int depth = Engine.dot(offset, ahead);
            int distance = GameState.magnitude(offset);
            if (deer.state == Deer.GONE || depth <= 0 || distance > maxDistance) {
                continue;
            }
            int j = count++;
            while (j > 0 && distances[j - 1] < distance) {
                sorted[j] = sorted[j - 1];
                distances[j] = distances[j - 1];
                --j;
            }
            sorted[j] = deer;
            distances[j] = distance;
        }
        for (int i = 0; i < count; ++i) {
            Deer deer = sorted[i];
            GameState offset = GameState.subtract(deer.position, hunter.position);
            // The bearing off the view's centre is the arc tangent of across over ahead.
            double ratio = (double) Engine.dot(offset, across) / Engine.dot(offset, ahead);
            if (Math.abs(ratio) > 1.0) {
                continue;
            }
            int bearing = (int) (Math.toDegrees(ratio * (Math.PI / 4 + 0.273 * (1.0 - Math.abs(ratio)))) * 1024.0);
            int x = Engine.fromFixed(Engine.div(hunter.screenX + bearing - GameState.laneX(0), viewWidth) * Screen.screenWidth);
            int size = Math.min(3, distances[i] * 4 / maxDistance);
            if (GameState.zoomed) {
                x = GameState.toScreenX(x);
                size = Math.max(0, size - 1);
            }
            deer.draw(g, x, Engine.fromFixed(GameState.laneY(distances[i])), size);
        }
    }

    /**
     * The world from above: grazing grounds and cover, the deer that are tracked or within
     * sight, and the hunter with a line where it faces.
     */
    static void drawMap(Graphics g) {
        int size = Math.min(Screen.screenWidth, Screen.screenHeight) - 8;
        int left = (Screen.screenWidth - size) >> 1;
        int top = (Screen.screenHeight - size) >> 1;
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (mapImage == null) {
            mapImage = Assets.get(570556919, 4);
        }
        g.setClip(left, top, size, size);
        if (mapImage != null) {
            g.drawImage(mapImage, left, top, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 10; ++i) {
            Trap trap = GameState.traps[i];
            g.setColor(trap.index == 8 ? 0x1E4620 : 0x8AAE50);
            for (int j = 0; trap.enabled && j < trap.rects.length; ++j) {
                Screen rect = trap.rects[j];
                g.fillRect(left + mapX(rect.x, size), top + mapX(rect.y, size), mapX(rect.width, size), mapX(rect.height, size));
            }
        }
        Player hunter = GameState.player;
        for (int i = 0; i < GameState.activeCount; ++i) {
            Deer deer = GameState.activeDeer[i];
            if (deer.state == Deer.GONE || !deer.tracked
                    && GameState.magnitude(GameState.subtract(deer.position, hunter.position)) > maxDistance) {
                continue;
            }
            g.setColor(deer.isDead() ? 0x808080 : deer.state == Deer.FLEE ? 0xFF8000 : 0x6A3A10);
            g.fillRect(left + mapX(deer.position.x, size) - 1, top + mapX(deer.position.y, size) - 1, 4, 4);
        }
        int x = left + mapX(hunter.position.x, size);
        int y = top + mapX(hunter.position.y, size);
        g.setColor(0xFFFFFF);
        g.fillRect(x - 2, y - 2, 5, 5);
        g.drawLine(x, y, x + Engine.fromFixed(10 * Engine.cos(hunter.heading)),
                y + Engine.fromFixed(10 * Engine.sin(hunter.heading)));
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    private static int mapX(int value, int size) {
        return (int) ((long) value * size / worldWidth);
    }

    /**
     * Makes the HUD's seven elements on the first tick of a hunt, then keeps what they show up
     * to date: the item name pops up when the selection changes.
     */
    static void updateHud(int elapsed) {
        if (hud == null) {
            Sprite.rangeFormat = Resources.getString(570360337);
            hud = new HudRenderer[7];
            for (byte i = 0; i < 7; ++i) {
                hud[i] = new HudRenderer();
                hud[i].setMode(i);
                hud[i].visible = i != 6 || GameState.levelIndex == 13;
            }
            shownWeapon = -1;
        }
        if (Player.currentWeapon != shownWeapon) {
            shownWeapon = Player.currentWeapon;
            hud[1].countdown = 2000;
        }
        for (int i = 0; i < 7; ++i) {
            hud[i].tick(elapsed);
        }
    }

    static void drawHud(Graphics g) {
        for (int i = 0; hud != null && i < 7; ++i) {
            hud[i].render(g);
        }
    }

    static void releaseHud() {
        hud = null;
        Sprite.weaponIcons = null;
        Sprite.itemIcons = null;
        Sprite.weaponNames = null;
        Sprite.itemNames = null;
        Sprite.compassFrames = null;
        Sprite.headingStrip = null;
    }

    static void releaseMap() {
        mapImage = null;
    }

    static void releaseSprites() {
        for (int i = 0; i < 4; ++i) {
            layers[i].frames[0] = null;
        }
    }

    /**
     * Loads the selected weapon's scope image, or none.
     */
    static void loadScope() {
        int scope = scopeIndex(Player.currentWeapon);
        scopeImages[0] = scope < 0 ? null : new Sprite(Assets.get(570556917 + scope, 3));
    }

    /**
     * The scope of a weapon (its data's scope index) or of the rangefinder (1); -1 for none.
     */
    static int scopeIndex(int type) {
        if (ItemKind.isPrimary(type)) {
            return ((int[]) GameState.weaponData[type][0])[3];
        }
        return type == 11 ? 1 : -1;
    }
}
