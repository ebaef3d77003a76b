import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the canvas and its font, loads the settings and the career (defaults are
 * written on a first run), shows the main menu and runs the frame loop.
 */
public final class HuntMIDlet extends MIDlet {

    static HuntMIDlet instance;
    Engine engine;

    protected void startApp() {
        if (engine == null) {
            instance = this;
            engine = new Engine();
            Display.getDisplay(this).setCurrent(engine);
            Screen.screenWidth = engine.getWidth();
            Screen.screenHeight = engine.getHeight();
            Engine.font = new GameFont();
            GameState.loadSettings();
            GameState.loadGame();
            Menu.show(100);
            engine.start();
        }
    }

    /**
     * A phone call or the like pauses a hunt behind its menu.
     */
    protected void pauseApp() {
        if (Menu.hunting) {
            GameState.openMenu();
        }
    }

    protected void destroyApp(boolean unconditional) {
        engine.stop();
    }

    /**
     * Exit from the main menu: the career is saved and the MIDlet ends.
     */
    static void quit() {
        GameState.saveGame();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
