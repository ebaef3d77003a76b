/**
 * What a weapon or item type is: 0 to 5 are weapons (one weapon data entry each), 6 to 10 items
 * with an icon, 11 the rangefinder. An instance is the bar drawn on a weapon's icon: the
 * magazine, from the rounds fired (fillStart) to its size (fillEnd).
 */
final class ItemKind {

    int fillStart;
    int fillEnd;

    static boolean isPrimary(int type) {
        return type >= 0 && type <= 5;
    }

    static boolean isSecondary(int type) {
        return type >= 6 && type <= 10;
    }
}
