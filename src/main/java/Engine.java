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

    static int toFixed(int value) {
        return value << 10;
    }

    static int fromFixed(int value) {
        return value >> 10;
    }

    static int mul(int a, int b) {
        return (int) ((long) a * b >> 10);
    }

    static int div(int a, int b) {
        return (int) (((long) a << 10) / b);
    }

    static int dot(GameState a, GameState b) {
        return mul(a.x, b.x) + mul(a.y, b.y);
    }

    static int cos(int angle) {
        return (int) (Math.cos(Math.toRadians(angle / 1024.0)) * 1024.0);
    }

    static int sin(int angle) {
        return (int) (Math.sin(Math.toRadians(angle / 1024.0)) * 1024.0);
    }

    /**
     * A random whole number from min to max, both included.
     */
    static int random(int min, int max) {
        return min + randomInt(max - min + 1);
    }

    static int randomInt(int n) {
        return random.nextInt(n);
    }

    static void setMode(int newMode) {
        mode = newMode;
    }

    static void showDialog(String title, String text, String button) {
        dialog = new String[]{title, text, button};
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    void stop() {
        running = false;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // A long stall counts as 100 ms, so the world does not jump.
            int elapsed = (int) Math.min(now - last, 100L);
            last = now;
            synchronized (lock) {
                step(elapsed);
            }
            repaint();
            serviceRepaints();
            Resources.pause(Math.max(5L, 33L - (System.currentTimeMillis() - now)));
        }
    }

    private static void step(int elapsed) {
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
        if (GameState.decrementTimer(elapsed)) {
            return;
        }
        GameState.updateGame(elapsed);
        GameState.updateWorld(Screen.isOn(Screen.QUICK_TIME) ? elapsed * 4 : elapsed);
        GameState.updateMessage(elapsed);
        GameState.updateDamageNumbers(elapsed);
        if (GameState.levelEnded) {
            Menu.endHunt();
        } else if (GameState.isPaused()) {
            GameState.showMessage((byte) 0, 570360148);
        }
    }

    protected void paint(Graphics g) {
        synchronized (lock) {
            if (Menu.hunting) {
                GameState.render(g);
            }
            if (Menu.active) {
                Menu.draw(g);
            }
            if (dialogShown) {
                int boxWidth = Screen.screenWidth - 16;
                g.setColor(0x302010);
                g.fillRect(8, 30, boxWidth, Screen.screenHeight - 60);
                g.setColor(0xC0A060);
                g.drawRect(8, 30, boxWidth, Screen.screenHeight - 60);
                int textY = font.drawText(g, dialog[0], Screen.screenWidth >> 1, 36, boxWidth - 8);
                font.drawText(g, dialog[1], Screen.screenWidth >> 1, textY + 8, boxWidth - 8);
                font.drawString(g, dialog[2], Screen.screenWidth >> 1, Screen.screenHeight - 36 - font.height(), 1);
            }
        }
    }

    protected void sizeChanged(int width, int height) {
        Screen.screenWidth = width;
        Screen.screenHeight = height;
    }

    protected void keyPressed(int keyCode) {
        synchronized (lock) {
            if (Screen.inputDelay > 0) {
                return;
            }
            int gameAction = action(keyCode);
            if (dialogShown) {
                dialogShown = false;
            } else if (Menu.active) {
                Menu.key(keyCode, gameAction);
            } else if (Menu.hunting) {
                keys |= 1 << gameAction;
                huntKey(keyCode, gameAction);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (lock) {
            keys &= ~(1 << action(keyCode));
        }
    }

    private int action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static boolean isPauseKey(int keyCode) {
        return keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR;
    }

    /**
     * The hunt's keys: pause, 0 the map, 3 the next weapon or item, 1 zoom, fire to raise the
     * weapon, shoot with it or blow a call. Held arrows act in View, on the scene and the map, by
     * the mode.
     */
    private static void huntKey(int keyCode, int gameAction) {
        if (isPauseKey(keyCode)) {
            GameState.openMenu();
            return;
        }
        if (GameState.gameOver || GameState.isPaused()) {
            return;
        }
        byte type = Player.currentWeapon;
        if (keyCode == KEY_NUM0) {
            GameState.setZoom(false);
            Player.setAiming(false);
            View.mapMode = !View.mapMode;
            GameState.dirty = true;
        } else if (View.mapMode) {
            return;
        } else if (keyCode == KEY_NUM3) {
            GameState.setZoom(false);
            Player.setAiming(false);
            Player.setCalling(false);
            Player.selectNext();
        } else if (keyCode == KEY_NUM1 || gameAction == FIRE) {
            if (ItemKind.isSecondary(type)) {
                Player.setCalling(!Player.calling);
            } else if (gameAction == FIRE && (Player.aiming || GameState.zoomed)) {
                Player.fire();
            } else {
                boolean raise = !(Player.aiming || GameState.zoomed);
                GameState.setZoom(raise);
                Player.setAiming(raise);
                if (raise) {
                    GameState.updateCamera();
                }
            }
        }
    }
}
