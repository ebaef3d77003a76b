import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image to draw whole or in parts. Its statics are the HUD's own state, which the game sets
 * from its own (see View.updateHud).
 */
public final class Sprite {

    static Sprite[] cachedUnits;
    static Sprite[] cachedIcons;
    static String[] labels;
    static String[] labelList;
    // Compass frames and the heading strip.
    static Sprite backupBattle;
    static Sprite aboutScreen;
    static int hudIndex;
    static int maxIndex;
    static String currentLabel;
    static int cursorX;
    static int cursorY;
    static int cursorZ;
    // The wind's sideways drift angle and the unit vector of that angle, which bends a shot.
    static int dragSpeed;
    static final GameState bitmapCodec = new GameState(1 << 10, 0);
    // The magazine bar of each weapon type.
    static final ItemKind[] buttons2 = {new ItemKind(), new ItemKind(), new ItemKind(),
            new ItemKind(), new ItemKind(), new ItemKind()};
    // The challenge's start point, which names its difficulty.
    static int difficulty2;
    // True while a hit weapon is held: the compass then shows the wind against the heading.
    static boolean hasShot;
    // The wind: where it blows to and its largest drift angle.
    static int viewAngle;
    static int tileSize;
    // Distance, weight and points of the deer under the crosshair, and the range text.
    static int hoverDelta;
    static int selectedIndex;
    static int hoverIndex;
    static String statusText2;

    private final Image image;

    public Sprite(Image var1) {
        this.image = var1;
    }

    final int width() {
        return image == null ? 0 : image.getWidth();
    }

    final int height() {
        return image == null ? 0 : image.getHeight();
    }

    final void draw(Graphics var1, int var2, int var3) {
        if (image != null) {
            var1.drawImage(image, var2, var3, Graphics.TOP | Graphics.LEFT);
        }
    }

    final void drawSubRegion(Graphics var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
        if (image != null && var4 > 0 && var5 > 0) {
            var1.drawRegion(image, var2, var3, var4, var5, var8, var6, var7, Graphics.TOP | Graphics.LEFT);
        }
    }

    static Image loadResource(int var0) {
        return Assets.get(var0, 2);
    }
}
