/**
 * The frames of one scene layer; View.layers holds the four.
 */
final class SpriteSet {

    // Layer images are 570556910 to 570556913, layer 0 the farthest.
    static final int FIRST_LAYER = 570556910;

    final Sprite[] frames = new Sprite[1];

    void load(byte layer) {
        frames[0] = new Sprite(Assets.get(FIRST_LAYER + layer, 0));
    }
}
