import java.io.DataInputStream;
import java.io.IOException;

/**
 * Zones of the world, read from the level data in percent of the world's size. Trap 8 is cover,
 * where a fleeing deer hides; the others are grazing grounds, where a deer grazes longer. A
 * disabled trap finds nothing.
 */
final class Trap {

    boolean enabled;
    byte index;
    Screen[] rects;
    private byte[] zones;

    void load(DataInputStream in) throws IOException {
        zones = new byte[in.readByte() * 4];
        in.readFully(zones);
    }

    void init(byte trapIndex) {
        index = trapIndex;
        rects = new Screen[zones.length / 4];
        for (int i = 0; i < rects.length; ++i) {
            Screen rect = rects[i] = new Screen();
            rect.x = zones[i * 4] * View.worldWidth / 100;
            rect.y = zones[i * 4 + 1] * View.worldHeight / 100;
            rect.width = zones[i * 4 + 2] * View.worldWidth / 100;
            rect.height = zones[i * 4 + 3] * View.worldHeight / 100;
        }
    }

    /**
     * Returns the zone that holds the point, or -1.
     */
    int find(GameState point) {
        for (int i = 0; enabled && i < rects.length; ++i) {
            if (rects[i].contains(point.x, point.y)) {
                return i;
            }
        }
        return -1;
    }
}
