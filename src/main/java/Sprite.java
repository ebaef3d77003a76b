import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image to draw whole or in parts. Its statics are the HUD's own state, which the game sets
 * from its own (see View.updateHud).
 */
public final class Sprite {

    static Sprite[] weaponIcons;
    static Sprite[] itemIcons;
    static String[] weaponNames;
    static String[] itemNames;
    // Compass frames and the heading strip.
    static Sprite compassFrames;
    static Sprite headingStrip;
    static int clockWidth;
    static int stripViewWidth;
    static String difficultyLabel;
    static int rangeTextWidth;
    static int weightTextWidth;
    static int pointsTextWidth;
    // The wind's sideways drift angle and the unit vector of that angle, which bends a shot.
    static int windDrift;
    static final GameState windVector = new GameState(1 << 10, 0);
    // The magazine bar of each weapon type.
    static final ItemKind[] magazineBars = {new ItemKind(), new ItemKind(), new ItemKind(),
            new ItemKind(), new ItemKind(), new ItemKind()};
    // The challenge's start point, which names its difficulty.
    static int challengeStart;
    // True while a hit weapon is held: the compass then shows the wind against the heading.
    static boolean hitWeaponHeld;
    // The wind: where it blows to and its largest drift angle.
    static int windDirection;
    static int maxWindDrift;
    // Distance, weight and points of the deer under the crosshair, and the range text.
    static int targetDistance;
    static int targetWeight;
    static int targetPoints;
    static String rangeFormat;

    private final Image image;

    public Sprite(Image image) {
        this.image = image;
    }

    final int width() {
        return image == null ? 0 : image.getWidth();
    }

    final int height() {
        return image == null ? 0 : image.getHeight();
    }

    final void draw(Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    final void drawSubRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int transform) {
        if (image != null && width > 0 && height > 0) {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static Image loadResource(int id) {
        return Assets.get(id, 2);
    }
}
