import org.microemu.app.Headless;

/**
 * Test helper: starts the game once in MicroEmulator's headless host (records in memory) as a
 * user would, presses its keys, and sets up a hunt's scene.
 */
final class Game {

    static final int FIRE = -5;
    static final int SOFT = -7;

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
            Headless.main(new String[]{"--appclassloader", "system", "HuntMIDlet"});
            for (int i = 0; i < 100 && (HuntMIDlet.instance == null || !Menu.active); i++) {
                Thread.sleep(50);
            }
        }
        toMainMenu();
    }

    static void press(int code) throws Exception {
        // Keys are ignored for a few frames after a screen change.
        while (Screen.inputDelay > 0) {
            frames(1);
        }
        Engine e = HuntMIDlet.instance.engine;
        e.keyPressed(code);
        e.keyReleased(code);
        frames(3);
    }

    static void hold(int code, int ms) throws Exception {
        Engine e = HuntMIDlet.instance.engine;
        e.keyPressed(code);
        Thread.sleep(ms);
        e.keyReleased(code);
        frames(2);
    }

    /** Moves the menu's selection down to the item and chooses it. */
    static void choose(int item) throws Exception {
        for (int i = 0; i < item; i++) {
            press(-2);
        }
        press(FIRE);
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * 40L);
    }

    /** Waits, up to ten seconds, for what the game's loop brings about. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            frames(1);
        }
    }

    /** Waits out a countdown: the clock runs. */
    static void play() throws InterruptedException {
        int time = Resources.levelTime;
        until(() -> GameState.clock < time);
    }

    /** The message bar's text. */
    static String message() throws Exception {
        java.lang.reflect.Field f = GameState.class.getDeclaredField("messageText");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Waits for the end screen of a hunt. */
    static void ended() throws Exception {
        until(() -> Menu.active && Menu.state == 102);
    }

    /** Leaves any dialog, hunt or submenu for the main menu. */
    static void toMainMenu() throws Exception {
        for (int i = 0; i < 10 && !(Menu.active && Menu.state == 100 && !Menu.hunting); i++) {
            if (Engine.dialogShown) {
                press(FIRE);
            } else if (Menu.hunting && Menu.state == 101 && Menu.active) {
                choose(2);
            } else if (Menu.hunting && !Menu.active) {
                press(SOFT);
            } else {
                press(-6);
            }
        }
    }

    /** Starts the career hunt from the main menu, through the upgrades. */
    static void career() throws Exception {
        choose(0);
        choose(4);
        calm();
    }

    /** Starts a mission (1 to 12) from the main menu and waits out its countdown. */
    static void mission(int n) throws Exception {
        choose(1);
        choose(n - 1);
        play();
        calm();
    }

    /** No wind, and nobody seen yet. */
    private static void calm() throws Exception {
        synchronized (Engine.lock) {
            Sprite.maxWindDrift = 0;
        }
        frames(3);
    }

    /**
     * Leaves one deer of the hunt, standing still straight ahead of the hunter at the distance.
     */
    static Deer aloneAhead(int metres) throws Exception {
        return alone(GameState.activeDeer[0], metres);
    }

    static Deer alone(Deer d, int metres) throws Exception {
        synchronized (Engine.lock) {
            GameState.activeDeer[0] = d;
            GameState.activeCount = 1;
            Player p = GameState.player;
            d.position.setPosition(p.position.x + Engine.mul(Engine.toFixed(metres), Engine.cos(p.heading)),
                    p.position.y + Engine.mul(Engine.toFixed(metres), Engine.sin(p.heading)));
            d.setState(Deer.GRAZE, false);
            d.timer = 100000;
            d.alerted = false;
        }
        frames(3);
        return d;
    }

    /**
     * With the weapon raised, moves the sight onto the deer, off its centre by the given
     * percent of its half size. The scope's glass moves the deer the other way as the scope
     * moves, so the sight goes half the way each time.
     */
    static void aimAt(Deer d, int across, int down) throws Exception {
        for (int i = 0; i < 6; i++) {
            frames(2);
            synchronized (Engine.lock) {
                Screen b = d.getBounds();
                Screen c = GameState.cameraBounds;
                c.x = (c.x + b.x + (b.width >> 1) + across * b.width / 200 - (c.width >> 1)) / 2;
                c.y = (c.y + b.y + (b.height >> 1) + down * b.height / 200 - (c.height >> 1)) / 2;
                GameState.setCamera(Engine.toFixed(c.x), Engine.toFixed(c.y));
            }
        }
        frames(2);
    }
}
