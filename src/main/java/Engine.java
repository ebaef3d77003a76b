import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and its frame loop: the menu while it is active, the hunt while one runs.
 * Also the fixed point the game computes in: 10 fraction bits, angles in degrees of it.
 */
public final class Engine extends Canvas implements Runnable {

    static GameFont font;
    // The menu's backdrop, loaded while a menu shows with no hunt behind it.
    static Image background;
    // The challenge's points.
    static int bonusScore;
    static boolean dialogShown;
    // A dialog was shown whose dismissal ends the hunt.
    static boolean dialogPending;
    // Game actions held, a bit each (1 << action).
    static int keys;
    // How keys act in a hunt, set by GameState.updateGame: 8 turning and the hunt's keys, 32
    // walking, 64 moving the sight and shooting.
    static int mode;
    // Key handling, the loop and painting take turns through this lock.
    static final Object lock = new Object();
    private static String[] dialog;
    private static final Random random = new Random();
    private boolean running;

    Engine() {
        setFullScreenMode(true);
    }

    static int toFixed(int var0) {
        return var0 << 10;
    }

    static int fromFixed(int var0) {
        return var0 >> 10;
    }

    static int mul(int var0, int var1) {
        return (int) ((long) var0 * (long) var1 >> 10);
    }

    static int div(int var0, int var1) {
        return (int) (((long) var0 << 10) / (long) var1);
    }

    static int dot(GameState var0, GameState var1) {
        return mul(var0.x, var1.x) + mul(var0.y, var1.y);
    }

    static int cos(int var0) {
        return (int) (Math.cos(Math.toRadians(var0 / 1024.0)) * 1024.0);
    }

    static int sin(int var0) {
        return (int) (Math.sin(Math.toRadians(var0 / 1024.0)) * 1024.0);
    }

    /**
     * A random whole number from min to max, both included.
     */
    static int random(int var0, int var1) {
        return var0 + randomInt(var1 - var0 + 1);
    }

    static int randomInt(int var0) {
        return random.nextInt(var0);
    }

    static void setMode(int var0) {
        mode = var0;
    }

    static void showDialog(String var0, String var1, String var2) {
        dialog = new String[]{var0, var1, var2};
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    void stop() {
        running = false;
    }

    public void run() {
        long var1 = System.currentTimeMillis();
        while (running) {
            long var3 = System.currentTimeMillis();
            // A long stall counts as 100 ms, so the world does not jump.
            int var5 = (int) Math.min(var3 - var1, 100L);
            var1 = var3;
            synchronized (lock) {
                step(var5);
            }
            repaint();
            serviceRepaints();
            Resources.pause(Math.max(5L, 33L - (System.currentTimeMillis() - var3)));
        }
    }

    private static void step(int var0) {
        if (Screen.inputDelay > 0) {
            --Screen.inputDelay;
        }
        if (!Menu.hunting || Menu.active || dialogShown) {
            return;
        }
        // A dismissed achievement dialog ends the hunt.
        if (dialogPending) {
            Menu.endHunt();
            return;
        }
        if (GameState.decrementTimer(var0)) {
            return;
        }
        GameState.updateGame(var0);
        GameState.updateWorld(Screen.isOn(Screen.QUICK_TIME) ? var0 * 4 : var0);
        GameState.updateMessage(var0);
        GameState.updateDeerHealth(var0);
        if (GameState.levelEnded) {
            Menu.endHunt();
        } else if (GameState.isPaused()) {
            GameState.showMessage((byte) 0, 570360148);
        }
    }

    protected void paint(Graphics var1) {
        synchronized (lock) {
            if (Menu.hunting) {
                GameState.render(var1);
            }
            if (Menu.active) {
                Menu.draw(var1);
            }
            if (dialogShown) {
                int var2 = Screen.screenWidth - 16;
                var1.setColor(0x302010);
                var1.fillRect(8, 30, var2, Screen.screenHeight - 60);
                var1.setColor(0xC0A060);
                var1.drawRect(8, 30, var2, Screen.screenHeight - 60);
                int var3 = font.drawText(var1, dialog[0], Screen.screenWidth >> 1, 36, var2 - 8);
                font.drawText(var1, dialog[1], Screen.screenWidth >> 1, var3 + 8, var2 - 8);
                font.drawString(var1, dialog[2], Screen.screenWidth >> 1, Screen.screenHeight - 36 - font.height(), 1);
            }
        }
    }

    protected void sizeChanged(int var1, int var2) {
        Screen.screenWidth = var1;
        Screen.screenHeight = var2;
    }

    protected void keyPressed(int var1) {
        synchronized (lock) {
            if (Screen.inputDelay > 0) {
                return;
            }
            int var2 = action(var1);
            if (dialogShown) {
                dialogShown = false;
            } else if (Menu.active) {
                Menu.key(var1, var2);
            } else if (Menu.hunting) {
                keys |= 1 << var2;
                huntKey(var1, var2);
            }
        }
    }

    protected void keyReleased(int var1) {
        synchronized (lock) {
            keys &= ~(1 << action(var1));
        }
    }

    private int action(int var1) {
        try {
            return getGameAction(var1);
        } catch (IllegalArgumentException var3) {
            return 0;
        }
    }

    static boolean isPauseKey(int var0) {
        return var0 == -6 || var0 == -7 || var0 == KEY_STAR;
    }

    /**
     * The hunt's keys: pause, 0 the map, 3 the next weapon or item, 1 zoom, fire to raise the
     * weapon, shoot with it or blow a call. Held arrows act in View, on the scene and the map, by
     * the mode.
     */
    private static void huntKey(int var0, int var1) {
        if (isPauseKey(var0)) {
            GameState.handleKey();
            return;
        }
        if (GameState.gameOver || GameState.isPaused()) {
            return;
        }
        byte var2 = Player.currentWeapon;
        if (var0 == KEY_NUM0) {
            GameState.setTrackingMode(false);
            Player.setAiming(false);
            View.mapMode = !View.mapMode;
            GameState.dirty = true;
        } else if (View.mapMode) {
            return;
        } else if (var0 == KEY_NUM3) {
            GameState.setTrackingMode(false);
            Player.setAiming(false);
            Player.setCalling(false);
            Player.selectNext();
        } else if (var0 == KEY_NUM1 || var1 == FIRE) {
            if (ItemKind.isSecondary(var2)) {
                Player.setCalling(!Player.calling);
            } else if (var1 == FIRE && (Player.aiming || GameState.zoomed)) {
                Player.fire();
            } else {
                boolean var3 = !(Player.aiming || GameState.zoomed);
                GameState.setTrackingMode(var3);
                Player.setAiming(var3);
                if (var3) {
                    GameState.updateCamera();
                }
            }
        }
    }
}
