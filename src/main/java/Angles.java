/**
 * Angles in the game's fixed point (10 fraction bits, see Engine), in degrees.
 */
public final class Angles {

    static final int fullCircle = 360 << 10;

    private Angles() {
    }
}
