import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The one image cache: images by resource id ("/id.png"), each kept in a group so that
 * Resources.clearCache can drop a whole group. Groups: 0 scene layers, 1 deer, 2 HUD (kept
 * between hunts), 3 scopes, 4 map, 5 menu.
 */
final class Assets {

    static final Hashtable images = new Hashtable();
    static final Hashtable groups = new Hashtable();

    private Assets() {
    }

    /**
     * Returns the image, loading it on first use; a missing resource gives null.
     */
    static Image get(int var0, int var1) {
        Integer var2 = new Integer(var0);
        Image var3 = (Image) images.get(var2);
        if (var3 == null) {
            try {
                var3 = Image.createImage("/" + var0 + ".png");
            } catch (IOException var4) {
                return null;
            }
            images.put(var2, var3);
            groups.put(var2, new Integer(var1));
        }
        return var3;
    }

    static void release(int var0) {
        Integer var1 = new Integer(var0);
        images.remove(var1);
        groups.remove(var1);
    }
}
