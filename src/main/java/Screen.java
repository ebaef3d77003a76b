/**
 * A rectangle (x, y, width, height). Its statics hold the screen size, the key signal that a
 * screen change sends, the challenge's best scores and the setting toggles' defaults.
 */
public final class Screen {

    // The setting toggles are bits of GameState.settings, which the settings record keeps.
    static final int TRACK_DEER = 1;
    static final int ONE_HIT_KILL = 2;
    static final int QUICK_TIME = 4;

    static int screenWidth;
    static int screenHeight;
    // Frames during which key presses are ignored after a screen change.
    static int inputDelay;

    int x;
    int y;
    int width;
    int height;

    public Screen() {
    }

    public Screen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    final boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * A screen change drops the keys held so far and ignores presses for the given frames, so a
     * key that opened a menu does not act in it as well.
     */
    static void signal(int frames) {
        inputDelay = frames;
        Engine.keys = 0;
    }

    /**
     * Keeps a challenge score as the best of its start point when it beats it; the career record
     * keeps the bests in Player.levelScores.
     */
    static boolean isHighScore(int score) {
        if (score > Player.levelScores[Resources.levelRow]) {
            Player.levelScores[Resources.levelRow] = score;
            return true;
        }
        return false;
    }

    static boolean isOn(int toggle) {
        return (GameState.settings & toggle) != 0;
    }

    /**
     * The toggles' defaults: deer are tracked, the other two are off.
     */
    static void resetSettings() {
        GameState.settings = TRACK_DEER;
    }
}
