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

    void load(DataInputStream var1) throws IOException {
        zones = new byte[var1.readByte() * 4];
        var1.readFully(zones);
    }

    void init(byte var1) {
        index = var1;
        rects = new Screen[zones.length / 4];
        for (int var2 = 0; var2 < rects.length; ++var2) {
            Screen var3 = rects[var2] = new Screen();
            var3.x = zones[var2 * 4] * View.worldWidth / 100;
            var3.y = zones[var2 * 4 + 1] * View.worldHeight / 100;
            var3.width = zones[var2 * 4 + 2] * View.worldWidth / 100;
            var3.height = zones[var2 * 4 + 3] * View.worldHeight / 100;
        }
    }

    /**
     * Returns the zone that holds the point, or -1.
     */
    int find(GameState var1) {
        for (int var2 = 0; enabled && var2 < rects.length; ++var2) {
            if (rects[var2].contains(var1.x, var1.y)) {
                return var2;
            }
        }
        return -1;
    }
}
