import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game once in MicroEmulator's headless host (records in memory), as
 * a user would, and presses its keys.
 */
final class Game {

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--appclassloader", "system", "HuntMIDlet"});
            for (int i = 0; i < 100 && (HuntMIDlet.instance == null || !Menu.active); i++) {
                Thread.sleep(50);
            }
        }
    }

    static void press(int code) throws Exception {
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

    /** Moves the menu's selection to the item and chooses it. */
    static void choose(int item) throws Exception {
        for (int i = 0; i < item; i++) {
            press(-2);
        }
        press(-5);
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * 40L);
    }

    /** Leaves any hunt or submenu for the main menu. */
    static void toMainMenu() throws Exception {
        for (int i = 0; i < 10 && !(Menu.active && Menu.state == 100 && !Menu.hunting); i++) {
            if (Engine.dialogShown) {
                press(-5);
            } else if (Menu.hunting && Menu.state == 101 && Menu.active) {
                choose(2);
            } else if (Menu.hunting && !Menu.active) {
                press(-7);
            } else {
                press(-6);
            }
        }
    }
}
