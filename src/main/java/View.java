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
    private static void live(int var0) {
        GameState.advanceClock(var0);
        Player.update(var0);
        Player var1 = GameState.player;
        int var2 = Engine.keys;
        int var3 = (var2 >> Canvas.RIGHT & 1) - (var2 >> Canvas.LEFT & 1);
        int var4 = (var2 >> Canvas.DOWN & 1) - (var2 >> Canvas.UP & 1);
        Screen var5 = GameState.cameraBounds;
        int var6 = (Engine.mode & 8) != 0 ? var3 : 0;
        boolean var7 = (Engine.mode & 64) != 0 && (Player.aiming || GameState.zoomed);
        if (var7) {
            // The sight moves 100 pixels a second and turns the view where it meets the edge.
            int var8 = Engine.fromFixed(GameState.cameraOffset[0]) + var3 * var0 / 10;
            int var9 = Engine.fromFixed(GameState.cameraOffset[1]) + var4 * var0 / 10;
            int var10 = Math.max(0, Math.min(var8, Screen.screenWidth - var5.width));
            if (var10 == var8) {
                var6 = 0;
            }
            var5.x = var10;
            var5.y = Math.max(0, Math.min(var9, Screen.screenHeight - var5.height));
            GameState.setCamera(Engine.toFixed(var5.x), Engine.toFixed(var5.y));
        }
        if (var6 != 0) {
            var1.heading += var6 * GameState.computeSpeed() * var0 / 1000;
            if (var1.heading < 0) {
                var1.heading += Angles.fullCircle;
            } else if (var1.heading >= Angles.fullCircle) {
                var1.heading -= Angles.fullCircle;
            }
        }
        if (!var7 && (Engine.mode & 32) != 0 && var4 != 0) {
            // Walking at 5 m a second, up forward and down back, inside the world.
            int var11 = -var4 * Engine.toFixed(5) * var0 / 1000;
            GameState.addInto(var1.position, var1.position, new GameState(Engine.mul(Engine.cos(var1.heading), var11),
                    Engine.mul(Engine.sin(var1.heading), var11)));
            var1.position.setPosition(Math.max(0, Math.min(var1.position.x, worldWidth)),
                    Math.max(0, Math.min(var1.position.y, worldHeight)));
        }
        var1.screenX = var1.heading;
        Sprite.hitWeaponHeld = Resources.isHitWeapon(Player.currentWeapon);
        boolean var12 = false;
        for (int var13 = 0; var13 < GameState.activeCount; ++var13) {
            Deer var14 = GameState.activeDeer[var13];
            var14.update(var0);
            if (var14.isDead() && var14.timer <= 0) {
                if (GameState.levelIndex == 13) {
                    int var15 = Engine.random(minDistance, maxDistance);
                    int var16 = Engine.randomInt(Angles.fullCircle);
                    var14.position.setPosition(var1.position.x + Engine.mul(var15, Engine.cos(var16)),
                            var1.position.y + Engine.mul(var15, Engine.sin(var16)));
                    GameState.addDeer(var14);
                } else {
                    var12 = true;
                }
            }
        }
        if (var12) {
            GameState.removeDeadDeer();
        }
    }

    /**
     * Also finds the deer under the sight, whose distance, weight and points the HUD's counters
     * show; a deer seen through the glass is the last deer looked at, and a deer coming into
     * sight tells to take a closer look.
     */
    static void updateScene(int var0) {
        live(var0);
        Deer var1 = null;
        int var2 = 0;
        boolean var3 = false;
        for (int var4 = 0; var4 < GameState.activeCount; ++var4) {
            Deer var5 = GameState.activeDeer[var4];
            if (var5.getBounds().width == 0 || var5.isDead()) {
                continue;
            }
            var3 = true;
            int var6 = GameState.magnitude(GameState.subtract(var5.position, GameState.player.position));
            if (var5.getBounds().contains(aimX, aimY) && (var1 == null || var6 < var2)) {
                var1 = var5;
                var2 = var6;
            }
        }
        GameState.targetDeer = var1;
        Sprite.targetDistance = var2;
        Sprite.targetWeight = var1 == null ? 0 : var1.weight;
        Sprite.targetPoints = var1 == null ? 0 : var1.points;
        if (var3 && !deerInSight && !GameState.zoomed) {
            GameState.showMessage((byte) 0, 570360150);
        }
        deerInSight = var3;
        if (GameState.zoomed && var1 != null && var1 != GameState.lastDeer) {
            GameState.lastDeer = var1;
            GameState.showMessage((byte) 1, 1);
        }
    }

    static void updateMap(int var0) {
        live(var0);
    }

    static void drawScene(Graphics var0) {
        int var1 = Screen.screenWidth;
        int var2 = Screen.screenHeight;
        GameState.drawDamageNumbers(var0, false);
        // The horizon is the ground line at the largest distance, through the scope when zoomed.
        int var8 = Engine.fromFixed(GameState.laneY(maxDistance));
        var0.setColor(0x9EC8E8);
        var0.fillRect(0, 0, var1, var8);
        var0.setColor(0x6E8A3A);
        var0.fillRect(0, var8, var1, var2 - var8);
        // The layers wrap round the full circle, six screens wide, and scroll with the bearing
        // at the view's left edge.
        int var3 = GameState.laneX(0) % Angles.fullCircle;
        if (var3 < 0) {
            var3 += Angles.fullCircle;
        }
        int var4 = (int) ((long) var3 * var1 / viewWidth);
        for (int var5 = 0; var5 < 3; ++var5) {
            drawLayer(var0, var5, var4, var8);
        }
        drawDeer(var0);
        drawLayer(var0, 3, var4, var2);
        GameState.drawDamageNumbers(var0, true);
        Screen var6 = GameState.cameraBounds;
        if (GameState.zoomed) {
            var0.setColor(0);
            var0.fillRect(0, 0, var1, var6.y);
            var0.fillRect(0, var6.y + var6.height, var1, var2);
            var0.fillRect(0, var6.y, var6.x, var6.height);
            var0.fillRect(var6.x + var6.width, var6.y, var1, var6.height);
            if (scopeImages[0] != null) {
                scopeImages[0].draw(var0, var6.x, var6.y);
            }
        }
        // The sight: the scope's centre or the open sight when raised, else low in the middle.
        boolean var7 = Player.aiming || GameState.zoomed;
        aimX = var7 ? var6.x + (var6.width >> 1) : var1 >> 1;
        aimY = var7 ? var6.y + (var6.height >> 1) : var2 - 40;
        var0.setColor(0xFF0000);
        var0.drawLine(aimX - 5, aimY, aimX + 5, aimY);
        var0.drawLine(aimX, aimY - 5, aimX, aimY + 5);
    }

    /**
     * Draws a layer's image round the screen's width: the hills and trees stand on the horizon,
     * the ground hangs from it, the grass stands on the bottom (y). Zoomed, the layer starts where
     * the scope's mapping puts it.
     */
    private static void drawLayer(Graphics var0, int var1, int var2, int var3) {
        Sprite var4 = layers[var1].frames[0];
        if (var4 == null || var4.width() == 0) {
            return;
        }
        int var5 = var1 == 2 ? var3 : var3 - var4.height();
        int var6 = -(var2 % var4.width());
        if (GameState.zoomed) {
            var6 = GameState.toScreenX(var6);
            while (var6 > 0) {
                var6 -= var4.width();
            }
        }
        for (; var6 < Screen.screenWidth; var6 += var4.width()) {
            var4.draw(var0, var6, var5);
        }
    }

    /**
     * Draws the deer in view, the farthest first: across at their bearing, standing on the ground
     * by their distance, smaller the farther; zoomed, through the scope's mapping and a size
     * larger.
     */
    private static void drawDeer(Graphics var0) {
        Player var1 = GameState.player;
        GameState var2 = new GameState(Engine.cos(var1.screenX), Engine.sin(var1.screenX));
        GameState var3 = new GameState(-var2.y, var2.x);
        Deer[] var4 = new Deer[GameState.activeCount];
        int[] var5 = new int[GameState.activeCount];
        int var6 = 0;
        for (int var7 = 0; var7 < GameState.activeCount; ++var7) {
            Deer var8 = GameState.activeDeer[var7];
            var8.getBounds().width = 0;
            GameState var9 = GameState.subtract(var8.position, var1.position);
            int var10 = Engine.dot(var9, var2);
            int var11 = GameState.magnitude(var9);
            if (var8.state == Deer.GONE || var10 <= 0 || var11 > maxDistance) {
                continue;
            }
            int var12 = var6++;
            while (var12 > 0 && var5[var12 - 1] < var11) {
                var4[var12] = var4[var12 - 1];
                var5[var12] = var5[var12 - 1];
                --var12;
            }
            var4[var12] = var8;
            var5[var12] = var11;
        }
        for (int var13 = 0; var13 < var6; ++var13) {
            Deer var14 = var4[var13];
            GameState var15 = GameState.subtract(var14.position, var1.position);
            // The bearing off the view's centre is the arc tangent of across over ahead.
            double var16 = (double) Engine.dot(var15, var3) / Engine.dot(var15, var2);
            if (Math.abs(var16) > 1.0) {
                continue;
            }
            int var18 = (int) (Math.toDegrees(var16 * (Math.PI / 4 + 0.273 * (1.0 - Math.abs(var16)))) * 1024.0);
            int var19 = Engine.fromFixed(Engine.div(var1.screenX + var18 - GameState.laneX(0), viewWidth) * Screen.screenWidth);
            int var20 = Math.min(3, var5[var13] * 4 / maxDistance);
            if (GameState.zoomed) {
                var19 = GameState.toScreenX(var19);
                var20 = Math.max(0, var20 - 1);
            }
            var14.draw(var0, var19, Engine.fromFixed(GameState.laneY(var5[var13])), var20);
        }
    }

    /**
     * The world from above: grazing grounds and cover, the deer that are tracked or within
     * sight, and the hunter with a line where it faces.
     */
    static void drawMap(Graphics var0) {
        int var1 = Math.min(Screen.screenWidth, Screen.screenHeight) - 8;
        int var2 = (Screen.screenWidth - var1) >> 1;
        int var3 = (Screen.screenHeight - var1) >> 1;
        var0.setColor(0);
        var0.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (mapImage == null) {
            mapImage = Assets.get(570556919, 4);
        }
        var0.setClip(var2, var3, var1, var1);
        if (mapImage != null) {
            var0.drawImage(mapImage, var2, var3, Graphics.TOP | Graphics.LEFT);
        }
        for (int var4 = 0; var4 < 10; ++var4) {
            Trap var5 = GameState.traps[var4];
            var0.setColor(var5.index == 8 ? 0x1E4620 : 0x8AAE50);
            for (int var6 = 0; var5.enabled && var6 < var5.rects.length; ++var6) {
                Screen var7 = var5.rects[var6];
                var0.fillRect(var2 + mapX(var7.x, var1), var3 + mapX(var7.y, var1), mapX(var7.width, var1), mapX(var7.height, var1));
            }
        }
        Player var8 = GameState.player;
        for (int var9 = 0; var9 < GameState.activeCount; ++var9) {
            Deer var10 = GameState.activeDeer[var9];
            if (var10.state == Deer.GONE || !var10.tracked
                    && GameState.magnitude(GameState.subtract(var10.position, var8.position)) > maxDistance) {
                continue;
            }
            var0.setColor(var10.isDead() ? 0x808080 : var10.state == Deer.FLEE ? 0xFF8000 : 0x6A3A10);
            var0.fillRect(var2 + mapX(var10.position.x, var1) - 1, var3 + mapX(var10.position.y, var1) - 1, 4, 4);
        }
        int var11 = var2 + mapX(var8.position.x, var1);
        int var12 = var3 + mapX(var8.position.y, var1);
        var0.setColor(0xFFFFFF);
        var0.fillRect(var11 - 2, var12 - 2, 5, 5);
        var0.drawLine(var11, var12, var11 + Engine.fromFixed(10 * Engine.cos(var8.heading)),
                var12 + Engine.fromFixed(10 * Engine.sin(var8.heading)));
        var0.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    private static int mapX(int var0, int var1) {
        return (int) ((long) var0 * var1 / worldWidth);
    }

    /**
     * Makes the HUD's seven elements on the first tick of a hunt, then keeps what they show up
     * to date: the item name pops up when the selection changes.
     */
    static void updateHud(int var0) {
        if (hud == null) {
            Sprite.rangeFormat = Resources.getString(570360337);
            hud = new HudRenderer[7];
            for (byte var1 = 0; var1 < 7; ++var1) {
                hud[var1] = new HudRenderer();
                hud[var1].setMode(var1);
                hud[var1].visible = var1 != 6 || GameState.levelIndex == 13;
            }
            shownWeapon = -1;
        }
        if (Player.currentWeapon != shownWeapon) {
            shownWeapon = Player.currentWeapon;
            hud[1].countdown = 2000;
        }
        for (int var2 = 0; var2 < 7; ++var2) {
            hud[var2].tick(var0);
        }
    }

    static void drawHud(Graphics var0) {
        for (int var1 = 0; hud != null && var1 < 7; ++var1) {
            hud[var1].render(var0);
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
        for (int var0 = 0; var0 < 4; ++var0) {
            layers[var0].frames[0] = null;
        }
    }

    /**
     * Loads the selected weapon's scope image, or none.
     */
    static void loadScope() {
        int var0 = scopeIndex(Player.currentWeapon);
        scopeImages[0] = var0 < 0 ? null : new Sprite(Assets.get(570556917 + var0, 3));
    }

    /**
     * The scope of a weapon (its data's scope index) or of the rangefinder (1); -1 for none.
     */
    static int scopeIndex(int var0) {
        if (ItemKind.isPrimary(var0)) {
            return ((int[]) GameState.weaponData[var0][0])[3];
        }
        return var0 == 11 ? 1 : -1;
    }
}
