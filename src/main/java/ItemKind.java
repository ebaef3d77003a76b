/**
 * What a weapon or item type is: 0 to 5 are weapons (one weapon data entry each), 6 to 10 items
 * with an icon, 11 the rangefinder. An instance is the bar drawn on a weapon's icon: the
 * magazine, from the rounds fired (fillStart) to its size (fillEnd).
 */
final class ItemKind {

    int fillStart;
    int fillEnd;

    static boolean isPrimary(int var0) {
        return var0 >= 0 && var0 <= 5;
    }

    static boolean isSecondary(int var0) {
        return var0 >= 6 && var0 <= 10;
    }
}
