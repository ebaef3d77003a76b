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
    static void readData(DataInputStream var0, Object[] var1) throws IOException {
        for (int var2 = 0; var2 < var1.length; ++var2) {
            int[] var3 = (int[]) var1[var2];
            for (int var4 = 0; var4 < var3.length; ++var4) {
                var3[var4] = var0.readInt();
            }
        }
    }

    static DataInputStream openStream(int var0) throws IOException {
        InputStream var1 = Resources.class.getResourceAsStream("/" + var0 + ".bin");
        if (var1 == null) {
            throw new IOException("no resource " + var0);
        }
        return new DataInputStream(var1);
    }

    static void pause(long var0) {
        try {
            Thread.sleep(var0);
        } catch (InterruptedException var2) {
        }
    }

    /**
     * Returns the text of an id, or null when there is none. The strings resource is read on
     * first use: one "id=text" a line.
     */
    static String getString(int var0) {
        if (strings == null) {
            strings = new Hashtable();
            try {
                InputStream var1 = Resources.class.getResourceAsStream("/strings.txt");
                byte[] var2 = new byte[4096];
                byte[] var3 = new byte[0];
                int var4;
                while ((var4 = var1.read(var2)) > 0) {
                    byte[] var5 = new byte[var3.length + var4];
                    System.arraycopy(var3, 0, var5, 0, var3.length);
                    System.arraycopy(var2, 0, var5, var3.length, var4);
                    var3 = var5;
                }
                var1.close();
                String var6 = new String(var3, "UTF-8");
                int var7 = 0;
                while (var7 < var6.length()) {
                    int var8 = var6.indexOf('\n', var7);
                    if (var8 < 0) {
                        var8 = var6.length();
                    }
                    // A line keeps its spaces; a Windows line end is dropped.
                    String var9 = var6.substring(var7, var8 > var7 && var6.charAt(var8 - 1) == '\r' ? var8 - 1 : var8);
                    int var10 = var9.indexOf('=');
                    if (var10 > 0) {
                        strings.put(Integer.valueOf(var9.substring(0, var10)), var9.substring(var10 + 1));
                    }
                    var7 = var8 + 1;
                }
            } catch (IOException var11) {
            }
        }
        return (String) strings.get(new Integer(var0));
    }

    /**
     * Replaces every occurrence of the key.
     */
    static String replace(String var0, String var1, String var2) {
        StringBuffer var3 = new StringBuffer();
        int var4 = 0;
        int var5;
        while ((var5 = var0.indexOf(var1, var4)) >= 0) {
            var3.append(var0.substring(var4, var5)).append(var2);
            var4 = var5 + var1.length();
        }
        return var3.append(var0.substring(var4)).toString();
    }

    /**
     * Puts the values in place of %0, %1 and so on.
     */
    static String format(String var0, String[] var1) {
        for (int var2 = 0; var2 < var1.length; ++var2) {
            var0 = replace(var0, "%" + var2, var1[var2]);
        }
        return var0;
    }

    /**
     * The weapons that can hit a deer: all but the camera (3).
     */
    static boolean isHitWeapon(int var0) {
        return ItemKind.isPrimary(var0) && var0 != 3;
    }

    /**
     * The items (deer calls) have nothing to look through.
     */
    static boolean isNoZoomWeapon(int var0) {
        return ItemKind.isSecondary(var0);
    }

    private static String storeName(int var0) {
        return "hunt" + var0;
    }

    static boolean recordExists(int var0) {
        String[] var1 = RecordStore.listRecordStores();
        for (int var2 = 0; var1 != null && var2 < var1.length; ++var2) {
            if (var1[var2].equals(storeName(var0))) {
                return true;
            }
        }
        return false;
    }

    static byte[] readRecord(int var0, int var1) throws IOException {
        try {
            RecordStore var2 = RecordStore.openRecordStore(storeName(var0), false);
            try {
                return var2.getRecord(var1);
            } finally {
                var2.closeRecordStore();
            }
        } catch (RecordStoreException var3) {
            throw new IOException(var3.toString());
        }
    }

    static void writeRecord(int var0, int var1, byte[] var2) throws IOException {
        try {
            RecordStore var3 = RecordStore.openRecordStore(storeName(var0), true);
            try {
                if (var3.getNumRecords() < var1) {
                    var3.addRecord(var2, 0, var2.length);
                } else {
                    var3.setRecord(var1, var2, 0, var2.length);
                }
            } finally {
                var3.closeRecordStore();
            }
        } catch (RecordStoreException var4) {
            throw new IOException(var4.toString());
        }
    }

    static void deleteRecord(int var0) {
        try {
            RecordStore.deleteRecordStore(storeName(var0));
        } catch (RecordStoreException var1) {
        }
    }

    static boolean hasCache() {
        return !Assets.images.isEmpty();
    }

    /**
     * Drops the cached images of a group whose resource id is at least the given one, so 0 drops
     * the whole group.
     */
    static void clearCache(int var0, int var1) {
        Vector var2 = new Vector();
        Enumeration var3 = Assets.groups.keys();
        while (var3.hasMoreElements()) {
            Integer var4 = (Integer) var3.nextElement();
            if (((Integer) Assets.groups.get(var4)).intValue() == var1 && var4.intValue() >= var0) {
                var2.addElement(var4);
            }
        }
        for (int var5 = 0; var5 < var2.size(); ++var5) {
            Assets.release(((Integer) var2.elementAt(var5)).intValue());
        }
    }
}
