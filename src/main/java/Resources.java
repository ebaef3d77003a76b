import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level record that GameState.loadLevel fills, the factories of the records GameState keeps
 * as object arrays, the game's resources (data "/id.bin", strings "/strings.txt"), the record
 * stores (1 career, 2 settings) and the image cache's groups.
 */
public class Resources {

    static int levelRow;
    static int levelCol;
    static int levelStartX;
    static int levelStartY;
    static int[] levelUpgrades = new int[4];
    static int[] levelDeerCounts = new int[30];
    static int levelWeaponCount;
    static int[] levelWeapons = new int[6];
    static int levelItemCount;
    static int[] levelItems = new int[6];
    // 0: deer spread over the spawn area and the hunter walks; otherwise deer stand around a
    // hunter who does not walk.
    static int levelMode;
    static int levelOption;
    static int levelTime;

    private static Hashtable strings;

    // A goal: {result and condition count}, {its conditions}.
    static Object[] newGoal() {
        return new Object[]{new byte[2], new Object[1][]};
    }

    // A condition: {metric and operator}, {target}.
    static Object[] newCondition() {
        return new Object[]{new byte[2], new int[1]};
    }

    // A rising number: timer, value, x, last drawn y.
    static int[] newDamageNumber() {
        return new int[4];
    }

    // A deer template's slot: spawn ranges by rank, row and column; counters; group and the two
    // bytes of its last hit (moving, alerted); action timings, a minimum and maximum each.
    static Object[] newDeerSlot() {
        return new Object[]{new int[1][3][3][2], new int[3], new byte[3], new short[10]};
    }

    // A trophy: {type}, {points, weight, score}, {a better shot}.
    static Object[] newTrophy() {
        return new Object[]{new byte[1], new int[3], new boolean[1]};
    }

    // Weapon data: range, value, shot spread in percent, scope index, reload time, magazine
    // size, score bonus.
    static Object[] newWeaponData() {
        return new Object[]{new int[7]};
    }

    /**
     * Fills each int array of the record from the stream, in order.
     */
    static void readData(DataInputStream in, Object[] record) throws IOException {
        for (int i = 0; i < record.length; ++i) {
            int[] values = (int[]) record[i];
            for (int j = 0; j < values.length; ++j) {
                values[j] = in.readInt();
            }
        }
    }

    static DataInputStream openStream(int id) throws IOException {
        InputStream stream = Resources.class.getResourceAsStream("/" + id + ".bin");
        if (stream == null) {
            throw new IOException("no resource " + id);
        }
        return new DataInputStream(stream);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns the text of an id, or null when there is none. The strings resource is read on
     * first use: one "id=text" a line.
     */
    static String getString(int id) {
        if (strings == null) {
            strings = new Hashtable();
            try {
                InputStream stream = Resources.class.getResourceAsStream("/strings.txt");
                byte[] buffer = new byte[4096];
                byte[] data = new byte[0];
                int count;
                while ((count = stream.read(buffer)) > 0) {
                    byte[] grown = new byte[data.length + count];
                    System.arraycopy(data, 0, grown, 0, data.length);
                    System.arraycopy(buffer, 0, grown, data.length, count);
                    data = grown;
                }
                stream.close();
                String text = new String(data, "UTF-8");
                int start = 0;
                while (start < text.length()) {
                    int end = text.indexOf('\n', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    // A line keeps its spaces; a Windows line end is dropped.
                    String line = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
                    int equals = line.indexOf('=');
                    if (equals > 0) {
                        strings.put(Integer.valueOf(line.substring(0, equals)), line.substring(equals + 1));
                    }
                    start = end + 1;
                }
            } catch (IOException e) {
            }
        }
        return (String) strings.get(new Integer(id));
    }

    /**
     * Replaces every occurrence of the key.
     */
    static String replace(String text, String key, String value) {
        StringBuffer result = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(key, from)) >= 0) {
            result.append(text.substring(from, at)).append(value);
            from = at + key.length();
        }
        return result.append(text.substring(from)).toString();
    }

    /**
     * Puts the values in place of %0, %1 and so on.
     */
    static String format(String text, String[] values) {
        for (int i = 0; i < values.length; ++i) {
            text = replace(text, "%" + i, values[i]);
        }
        return text;
    }

    /**
     * The weapons that can hit a deer: all but the camera (3).
     */
    static boolean isHitWeapon(int type) {
        return ItemKind.isPrimary(type) && type != 3;
    }

    /**
     * The items (deer calls) have nothing to look through.
     */
    static boolean isNoZoomWeapon(int type) {
        return ItemKind.isSecondary(type);
    }

    private static String storeName(int store) {
        return "hunt" + store;
    }

    static boolean recordExists(int store) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(storeName(store))) {
                return true;
            }
        }
        return false;
    }

    static byte[] readRecord(int store, int recordId) throws IOException {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(store), false);
            try {
                return rs.getRecord(recordId);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    static void writeRecord(int store, int recordId, byte[] data) throws IOException {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(store), true);
            try {
                if (rs.getNumRecords() < recordId) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(recordId, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    static void deleteRecord(int store) {
        try {
            RecordStore.deleteRecordStore(storeName(store));
        } catch (RecordStoreException e) {
        }
    }

    static boolean hasCache() {
        return !Assets.images.isEmpty();
    }

    /**
     * Drops the cached images of a group whose resource id is at least the given one, so 0 drops
     * the whole group.
     */
    static void clearCache(int firstId, int group) {
        Vector ids = new Vector();
        Enumeration keys = Assets.groups.keys();
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            if (((Integer) Assets.groups.get(id)).intValue() == group && id.intValue() >= firstId) {
                ids.addElement(id);
            }
        }
        for (int i = 0; i < ids.size(); ++i) {
            Assets.release(((Integer) ids.elementAt(i)).intValue());
        }
    }
}
