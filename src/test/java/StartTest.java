/*
 * Checks that starting the game opens the main menu with a career record stored, that a saved
 * score survives a settings-then-game reload, and that a damaged record is replaced by defaults.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The start: main menu, and the career record that a second start reads. */
public class StartTest {

    @Before
    public void start() throws Exception {
        Game.start();
    }

    @Test
    public void startShowsTheMainMenuAndASecondStartReadsTheCareer() throws Exception {
        assertTrue(Menu.active);
        assertEquals(100, Menu.state);
        assertTrue(Resources.recordExists(1));
        int score = Player.score;
        // Adding 777 and then zeroing the score means only a real load can bring back score + 777.
        Player.score = score + 777;
        GameState.saveGame();
        Player.score = 0;
        // What the MIDlet's start does.
        GameState.loadSettings();
        GameState.loadGame();
        assertEquals(score + 777, Player.score);
        // Saves the original score back so the stored career ends as it began.
        Player.score = score;
        GameState.saveGame();
    }

    @Test
    public void anUnreadableRecordIsReplacedByDefaults() throws Exception {
        Player.score = 5;
        GameState.saveGame();
        // A two-byte record cannot be read as a game, so loading falls back to defaults and stores
        // a full 1024-byte record again.
        Resources.writeRecord(1, 1, new byte[]{1, 2});
        GameState.loadGame();
        assertEquals(0, Player.score);
        assertEquals(2, Player.weaponCount);
        byte[] record = Resources.readRecord(1, 1);
        assertEquals(1024, record.length);
    }
}
