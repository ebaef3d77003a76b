/*
 * Drives whole hunts through Game's key presses and then checks the static fields of GameState,
 * Player and Menu. Before each test, Game.start launches the headless host the first time and
 * otherwise walks back to the main menu. timeOut cuts a hunt short, and kill raises the weapon,
 * centres the sight on a deer and fires. Reads and writes of game state sit under Engine.lock, as
 * in Game's own helpers, and Menu.state 100, 101 and 102 stand for the main menu, the pause menu
 * and the end screen.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** A hunt's life: career, missions and the challenge, from the menu to the end screen. */
public class HuntTest {

    @Before
    public void start() throws Exception {
        Game.start();
    }

    /**
     * Sets the clock to 1 under the lock so the running hunt uses up its own last moment, then
     * waits up to ten seconds for the end screen.
     */
    private static void timeOut() throws Exception {
        synchronized (Engine.lock) {
            GameState.clock = 1;
        }
        Game.ended();
    }

    /**
     * Pressing '1' raises the weapon, which aimAt needs, so the deer must already stand alone
     * ahead.
     */
    private static void kill(Deer d) throws Exception {
        Game.press('1');
        Game.aimAt(d, 0, 0);
        Game.press(Game.FIRE);
    }

    @Test
    public void careerHuntEndsAtDuskKeepsItsTrophiesAndTellsTheRank() throws Exception {
        // Kept trophies are split over two counters, so the test compares their sum, which one
        // career kill raises by one.
        int kept = Player.savedTrophyCount + Player.extraTrophyCount;
        // colIndex moves on by one after a career hunt and wraps at 3, so 2 becomes 0.
        int col = GameState.colIndex;
        Game.career();
        assertTrue(Menu.hunting);
        assertFalse(Menu.active);
        assertEquals(0, GameState.levelIndex);
        int clock = GameState.clock;
        // Five frames are 200 ms of sleep, enough for the running clock to drop.
        Game.frames(5);
        assertTrue(GameState.clock < clock);
        Deer d = Game.aloneAhead(60);
        kill(d);
        assertTrue(d.isDead());
        assertEquals(1, Player.trophyCount);
        timeOut();
        assertEquals(102, Menu.state);
        assertTrue(Menu.active);
        assertEquals(kept + 1, Player.savedTrophyCount + Player.extraTrophyCount);
        assertEquals((col + 1) % 3, GameState.colIndex);
        int score = Player.score;
        // Reloading must give back the same trophies and score, which shows that the end of the
        // hunt saved them.
        GameState.loadGame();
        assertEquals(kept + 1, Player.savedTrophyCount + Player.extraTrophyCount);
        assertEquals(score, Player.score);
        Game.press(Game.FIRE);
        assertEquals(100, Menu.state);
    }

    @Test
    public void missionCountsDownThenIsWonByItsGoal() throws Exception {
        // Main-menu item 1 opens the missions, and item 0 there is mission 1, level 1; the career
        // is level 0.
        Game.choose(1);
        Game.choose(0);
        assertEquals(1, GameState.levelIndex);
        // Mission 1 stores 45 s, doubled; the countdown holds the clock.
        assertEquals(90000, Resources.levelTime);
        Game.frames(10);
        assertEquals(90000, GameState.clock);
        Game.play();
        assertTrue(GameState.clock < 90000);
        Deer d = Game.aloneAhead(60);
        synchronized (Engine.lock) {
            // The grazing state and the long timer are set after the respawn, so the deer stands
            // still for the shot whatever the respawn left.
            GameState.respawnDeer(d);
            d.setState(Deer.GRAZE, false);
            d.timer = 100000;
        }
        assertTrue(d.getTemplate() <= 2);
        kill(d);
        Game.ended();
        // trapFired marks a won mission, and it stays false when time runs out, as the next test
        // checks.
        assertTrue(GameState.trapFired);
        assertEquals(102, Menu.state);
        Game.press(Game.FIRE);
        // The career's own weapons come back after the mission lent its rifle alone.
        assertEquals(2, Player.weaponCount);
    }

    @Test
    public void missionIsLostWhenItsTimeRunsOut() throws Exception {
        Game.mission(3);
        timeOut();
        assertFalse(GameState.trapFired);
        assertEquals(102, Menu.state);
    }

    @Test
    public void challengeKeepsItsBestScore() throws Exception {
        // The challenge is level 13, with 45000 on its clock and three deer active.
        Game.choose(2);
        assertEquals(13, GameState.levelIndex);
        assertEquals(45000, GameState.clock);
        assertEquals(3, GameState.activeCount);
        Game.play();
        synchronized (Engine.lock) {
            // Zeroing this row's best makes any kill a new best, so the stored best must equal
            // this hunt's points.
            Player.levelScores[Resources.levelRow] = 0;
        }
        Deer d = Game.aloneAhead(60);
        kill(d);
        int points = Engine.bonusScore;
        assertTrue(points == 150 || points == 250 || points == 350);
        // The row is read before the hunt ends, so that the check after the reload reads the same
        // entry.
        int row = Resources.levelRow;
        timeOut();
        assertEquals(points, Player.levelScores[row]);
        GameState.loadGame();
        assertEquals(points, Player.levelScores[row]);
    }

    @Test
    public void pauseMenuIsNotReopenedThenResumesOrQuits() throws Exception {
        Game.career();
        // SOFT during a hunt opens the pause menu, and the clock stands still while that menu is
        // up.
        Game.press(Game.SOFT);
        assertTrue(Menu.active);
        assertEquals(101, Menu.state);
        int clock = GameState.clock;
        Game.frames(5);
        assertEquals(clock, GameState.clock);
        // FIRE resumes the hunt, while item 2 of the pause menu quits to the end screen and clears
        // hunting.
        Game.press(Game.FIRE);
        assertFalse(Menu.active);
        Game.press(Game.SOFT);
        Game.choose(2);
        assertFalse(Menu.hunting);
        assertEquals(102, Menu.state);
    }

    @Test
    public void anUpgradePastTheRanksLimitIsReset() throws Exception {
        int score = Player.score;
        // Player.score is static and shared with later tests, so it is restored at the end.
        Player.score = Player.rankThresholds[2];
        Game.choose(0);
        assertEquals(104, Menu.state);
        // Rank 2: 3 a upgrade at most, 8 in all.
        for (int i = 0; i < 3; i++) {
            Game.press(-4);
        }
        assertEquals(3, GameState.getUpgradeLevel((byte) 0));
        // A fourth press past the limit of 3 resets the upgrade to 0 instead of stopping at 3,
        // which frees every point again.
        Game.press(-4);
        assertEquals(0, GameState.getUpgradeLevel((byte) 0));
        assertEquals(8, GameState.upgradePointsLeft());
        Player.score = score;
    }
}
