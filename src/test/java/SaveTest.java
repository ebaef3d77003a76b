/*
 * Checks that settings toggled from the menus, unlocked achievements and saved progress come back
 * after loadSettings or loadGame, and that each setting changes play. Settings are bits in
 * GameState.settings, tested through Screen.isOn. All the state here is static and shared, so a
 * test sets what it relies on before it acts.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Setting toggles, achievements and saved progress. */
public class SaveTest {

    @Before
    public void start() throws Exception {
        Game.start();
    }

    @Test
    public void toggledSettingsOutliveARestartAndDoWhatTheySay() throws Exception {
        // Item 1 of the settings list switches one-hit kill on, and one step down plus the -4 key
        // switches quick time on, which the message bar reports.
        Game.choose(4);
        Game.choose(1);
        Game.press(-2);
        Game.press(-4);
        assertTrue(Screen.isOn(Screen.ONE_HIT_KILL));
        assertTrue(Screen.isOn(Screen.QUICK_TIME));
        assertEquals("Quick Time: On", Game.message());
        // Clearing the field before loadSettings shows that both bits come back from storage and
        // not from memory.
        GameState.settings = 0;
        GameState.loadSettings();
        assertTrue(Screen.isOn(Screen.ONE_HIT_KILL));
        assertTrue(Screen.isOn(Screen.QUICK_TIME));
        Game.toMainMenu();
        java.util.Arrays.fill(GameState.achievements, true);
        Game.career();
        int clock = GameState.clock;
        long start = System.currentTimeMillis();
        // With quick time on, 4000 on the clock pass in under 3 seconds of real time.
        Game.until(() -> clock - GameState.clock >= 4000);
        assertTrue(System.currentTimeMillis() - start < 3000);
        // A shot at the edge, which wounds, kills.
        Deer d = Game.aloneAhead(60);
        Game.press('1');
        // Ninety percent of the deer's half size off centre only wounds in ShotTest, but with
        // one-hit kill on the same shot kills.
        Game.aimAt(d, 90, 0);
        Game.press(Game.FIRE);
        assertTrue(d.isDead());
        Game.toMainMenu();
        Game.choose(4);
        Game.choose(0);
        assertFalse(Screen.isOn(Screen.TRACK_DEER));
        Game.press(Game.FIRE);
        // The same presses as at the start now switch one-hit kill and quick time back off, so the
        // field holds TRACK_DEER alone.
        Game.choose(1);
        Game.press(-2);
        Game.press(-4);
        assertEquals(Screen.TRACK_DEER, GameState.settings);
    }

    @Test
    public void anAchievementEndsTheHuntWithItsDialogAndIsKept() throws Exception {
        java.util.Arrays.fill(GameState.achievements, true);
        // Every achievement but number 1 is held, so the first kill unlocks only that one.
        GameState.achievements[1] = false;
        Game.career();
        Deer d = Game.aloneAhead(60);
        Game.press('1');
        Game.aimAt(d, 0, 0);
        Game.press(Game.FIRE);
        // The achievement's dialog sets gameOver, and FIRE dismisses it, after which the hunt goes
        // on to its end screen.
        Game.until(() -> Engine.dialogShown);
        assertTrue(Engine.dialogShown);
        assertTrue(GameState.gameOver);
        Game.press(Game.FIRE);
        Game.ended();
        assertEquals(102, Menu.state);
        GameState.loadGame();
        assertTrue(GameState.isAchievementUnlocked(1));
        Game.toMainMenu();
        // Main-menu item 3 lists the achievements, and an unlocked one appears as two resource
        // strings joined together.
        Game.choose(3);
        assertTrue(java.util.Arrays.asList(itemsOfMenu()).contains(
                Resources.getString(570360338) + Resources.getString(570360282)));
    }

    /**
     * Reads Menu's private static items array by reflection, in the same way that Game.message
     * reads the message text.
     */
    private static String[] itemsOfMenu() throws Exception {
        java.lang.reflect.Field f = Menu.class.getDeclaredField("items");
        f.setAccessible(true);
        return (String[]) f.get(null);
    }

    @Test
    public void resetProgressClearsScoreTrophiesAndAchievements() throws Exception {
        // A score, one kept trophy and achievement 2 are saved first, so that the reset has
        // something to clear.
        Player.score = 999;
        Player.savedTrophyCount = 0;
        Player.addTrophy(0, 5, 200, false, 150);
        Player.keepTrophies();
        GameState.achievements[2] = true;
        GameState.saveGame();
        // Main-menu item 5 and then its item 0 reset the progress and return to the main menu.
        Game.choose(5);
        Game.choose(0);
        assertEquals(100, Menu.state);
        GameState.loadGame();
        assertEquals(0, Player.score);
        assertEquals(0, Player.savedTrophyCount);
        assertFalse(GameState.isAchievementUnlocked(2));
        // After the reset, settings hold TRACK_DEER alone.
        assertEquals(Screen.TRACK_DEER, GameState.settings);
    }
}
