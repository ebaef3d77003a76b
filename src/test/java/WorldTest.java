/*
 * Drives a fresh career through the Game helpers and checks the hunt's world. Turning shifts the
 * lanes and the deer sideways, and walking makes a deer larger and lower until it flees. A call
 * draws an unalerted deer closer, and a fleeing deer beside cover disappears. The map mode plots
 * the hunter and the deer, and going back to the menu frees what the scene loaded. The tests move
 * deer, the hunter and the deer table, and read rendered pixels, only while holding Engine.lock,
 * so frame updates cannot run in between.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The hunt's world: turning, walking, the deer's lives, the map. */
public class WorldTest {

    @Before
    public void start() throws Exception {
        Game.start();
        Game.career();
    }

    @Test
    public void turningMovesTheViewAndTheDeerAcross() throws Exception {
        Deer d = Game.aloneAhead(100);
        int x = d.getBounds().x;
        int heading = GameState.player.heading;
        int left = GameState.laneX(0);
        // Holding -4 for 400 turns the hunter: the heading grows, the lanes move right on screen,
        // and the deer moves left.
        Game.hold(-4, 400);
        assertTrue(GameState.player.heading > heading);
        assertTrue(GameState.laneX(0) > left);
        assertTrue(d.getBounds().x < x);
    }

    @Test
    public void walkingTowardADeerMakesItLargerAndLowerUntilItRunsOff() throws Exception {
        Deer d = Game.aloneAhead(80);
        int height = d.getBounds().height;
        int feet = d.getBounds().y + height;
        // From distance 80 a walk of 2600 leaves the deer grazing while its sprite grows and its
        // feet drop. From 40, a walk of 1600 already makes the deer flee.
        Game.hold(-1, 2600);
        assertEquals(Deer.GRAZE, d.state);
        assertTrue(d.getBounds().height > height);
        assertTrue(d.getBounds().y + d.getBounds().height > feet);
        Deer near = Game.aloneAhead(40);
        Game.hold(-1, 1600);
        assertEquals(Deer.FLEE, near.state);
        assertTrue(near.alerted);
    }

    @Test
    public void aCallDrawsADeerThatIsNotAlerted() throws Exception {
        Deer d = Game.aloneAhead(50);
        // Two presses of '3' must reach weapon 6, and firing it starts the call.
        Game.press('3');
        Game.press('3');
        assertEquals(6, Player.currentWeapon);
        Game.press(Game.FIRE);
        assertTrue(Player.calling);
        assertEquals(72, Engine.mode);
        int far = GameState.magnitude(GameState.subtract(d.position, GameState.player.position));
        // After a second, the deer must be walking and at least one fixed-point unit closer than
        // before the call.
        Thread.sleep(1000);
        assertEquals(Deer.WALK, d.state);
        assertTrue(GameState.magnitude(GameState.subtract(d.position, GameState.player.position)) < far - Engine.toFixed(1));
        // The call ends by itself, and until returns once Player.calling clears.
        Game.until(() -> !Player.calling);
        assertFalse(Player.calling);
    }

    @Test
    public void aFleeingDeerHidesInCover() throws Exception {
        Deer other = GameState.activeDeer[1];
        Deer d = Game.aloneAhead(100);
        Screen cover = GameState.traps[8].rects[0];
        synchronized (Engine.lock) {
            // The deer is placed one unit past the right edge of the cover, at half its height,
            // with the hunter 20 units to its right. After ten frames the deer must be GONE.
            d.position.setPosition(cover.x + cover.width + Engine.toFixed(1), cover.y + (cover.height >> 1));
            GameState.player.position.setPosition(d.position.x + Engine.toFixed(20), d.position.y);
        }
        Game.frames(10);
        assertEquals(Deer.GONE, d.state);
        // A deer in cover is no huntable deer's neighbour.
        synchronized (Engine.lock) {
            assertTrue(Deer.isHuntable(d.getTemplate()) && Deer.isHuntable(other.getTemplate()));
            // With slot 1 holding the other deer again and the count set to 2, findNearestDeer
            // must return -1 for it, because the hidden deer does not count as a neighbour.
            GameState.activeDeer[1] = other;
            GameState.activeCount = 2;
            assertEquals(-1, GameState.findNearestDeer(other));
        }
    }

    @Test
    public void theMapShowsTheHunterAndTheDeerWhereTheSceneHasThem() throws Exception {
        synchronized (Engine.lock) {
            // Centres the hunter in the world before the deer is placed.
            GameState.player.position.setPosition(View.worldWidth / 2, View.worldHeight / 2);
        }
        Deer d = Game.aloneAhead(60);
        Game.press('0');
        assertTrue(View.mapMode);
        assertEquals(8, Engine.mode);
        Image image = Image.createImage(Screen.screenWidth, Screen.screenHeight);
        // The map is a centred square whose side is the shorter screen side minus 8. A position
        // maps to offset + coordinate * size / world extent, worked out in long. For example, on a
        // 240x320 screen the size is 232 and the left offset is 4.
        int size = Math.min(Screen.screenWidth, Screen.screenHeight) - 8;
        int[] pixel = new int[1];
        synchronized (Engine.lock) {
            GameState.render(image.getGraphics());
            GameState p = GameState.player.position;
            image.getRGB(pixel, 0, 1, (Screen.screenWidth - size) / 2 + (int) ((long) p.x * size / View.worldWidth),
                    (Screen.screenHeight - size) / 2 + (int) ((long) p.y * size / View.worldHeight), 1, 1);
            assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
            image.getRGB(pixel, 0, 1, (Screen.screenWidth - size) / 2 + (int) ((long) d.position.x * size / View.worldWidth),
                    (Screen.screenHeight - size) / 2 + (int) ((long) d.position.y * size / View.worldHeight), 1, 1);
            // Alpha is masked off, so only the marker's RGB colour is compared.
            assertEquals(0x6A3A10, pixel[0] & 0xFFFFFF);
        }
        // A second press of '0' closes the map and puts the mode back to 40.
        Game.press('0');
        assertFalse(View.mapMode);
        assertEquals(40, Engine.mode);
    }

    @Test
    public void leavingTheHuntReleasesWhatTheSceneLoaded() throws Exception {
        assertNotNull(View.layers[0].frames[0]);
        // Every check is made after the return to the menu, so the return itself must free the
        // layer frames, trap slots and asset groups 0 and 1.
        Game.toMainMenu();
        assertNull(View.layers[0].frames[0]);
        assertNull(GameState.traps[0]);
        assertFalse(Assets.groups.contains(new Integer(0)));
        assertFalse(Assets.groups.contains(new Integer(1)));
    }
}
