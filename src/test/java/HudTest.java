import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The HUD's elements on the hunt screen. */
public class HudTest {

    @Before
    public void start() throws Exception {
        Game.start();
        java.util.Arrays.fill(GameState.achievements, true);
    }

    private int hud(int x, int y) {
        int[] pixel = new int[1];
        Image image = Image.createImage(Screen.screenWidth, Screen.screenHeight);
        synchronized (Engine.lock) {
            View.drawHud(image.getGraphics());
        }
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void eachElementShowsWhereItBelongs() throws Exception {
        Game.career();
        int w = Screen.screenWidth;
        int popup = Screen.screenHeight - 47;
        // The clock's box, the item's name after a change, the heading strip.
        assertEquals(0x4F3130, hud(1, 1));
        assertEquals(0x5F3C23, hud(w / 2, popup));
        assertEquals(0x303030, hud(w / 2 - 1, 0));
        Game.until(() -> hud(w / 2, popup) != 0x5F3C23);
        assertNotEquals(0x5F3C23, hud(w / 2, popup));
        Game.press('3');
        assertEquals(0x5F3C23, hud(w / 2, popup));
        // Camera, two calls, and the rifle again.
        for (int i = 0; i < 3; i++) {
            Game.press('3');
        }
        assertEquals(1, Player.currentWeapon);
        // The counters: the deer under the zoomed sight.
        Deer d = Game.aloneAhead(60);
        Game.press('1');
        Game.aimAt(d, 0, 0);
        assertSame(d, GameState.targetDeer);
        assertEquals(d.weight, Sprite.targetWeight);
        assertEquals(GameState.magnitude(GameState.subtract(d.position, GameState.player.position)), Sprite.targetDistance, 2048);
        Game.toMainMenu();
        Game.choose(2);
        // The challenge's difficulty, on its black band over the strip.
        assertEquals(Resources.getString(Resources.levelRow == 0 ? 570360088 : Resources.levelRow == 1 ? 570360090 : 570360091),
                Sprite.difficultyLabel);
        assertEquals(0, hud(w / 2 - 1, 0));
    }

    @Test
    public void compassRoundsToTheNearerFrameAndDriftsEvenly() throws Exception {
        Game.career();
        int tip = Screen.screenWidth - 24 + 19;
        synchronized (Engine.lock) {
            Sprite.maxWindDrift = Engine.toFixed(3);
            GameState.player.heading = 0;
            // 350 degrees is nearer frame 0 than frame 7.
            Sprite.windDirection = Engine.toFixed(350);
            assertEquals(0xE0E0E0, hud(tip, 12));
            // 30 degrees lies two thirds into the first octant, whose drift goes from 0 to half
            // the largest, negated.
            Sprite.windDirection = Engine.toFixed(30);
            hud(tip, 12);
            assertEquals(-Engine.toFixed(1), Sprite.windDrift);
            assertTrue(Sprite.windVector.y < 0);
        }
    }
}
