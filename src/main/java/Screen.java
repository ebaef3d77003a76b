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

    public Screen(int var1, int var2) {
        this.width = var1;
        this.height = var2;
    }

    final boolean contains(int var1, int var2) {
        return var1 >= x && var1 < x + width && var2 >= y && var2 < y + height;
    }

    /**
     * A screen change drops the keys held so far and ignores presses for the given frames, so a
     * key that opened a menu does not act in it as well.
     */
    static void signal(int var0) {
        inputDelay = var0;
        Engine.keys = 0;
    }

    /**
     * Keeps a challenge score as the best of its start point when it beats it; the career record
     * keeps the bests in Player.levelScores.
     */
    static boolean isHighScore(int var0) {
        if (var0 > Player.levelScores[Resources.levelRow]) {
            Player.levelScores[Resources.levelRow] = var0;
            return true;
        }
        return false;
    }

    static boolean isOn(int var0) {
        return (GameState.settings & var0) != 0;
    }

    /**
     * The toggles' defaults: deer are tracked, the other two are off.
     */
    static void resetSettings() {
        GameState.settings = TRACK_DEER;
    }
}
