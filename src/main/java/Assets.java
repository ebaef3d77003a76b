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
    static Image get(int id, int group) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage("/" + id + ".png");
            } catch (IOException e) {
                return null;
            }
            images.put(key, image);
            groups.put(key, new Integer(group));
        }
        return image;
    }

    static void release(int id) {
        Integer key = new Integer(id);
        images.remove(key);
        groups.remove(key);
    }
}
