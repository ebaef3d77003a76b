/*
 * Shoots at a deer standing alone 60 metres ahead of the hunter, then checks score, messages, shot
 * counts, zoom and weapon state for each weapon. bucksByWeight and expected work out, outside the
 * game, which buck is heaviest and what a heart shot at the sight's centre earns, so each score
 * can be checked by value. Holding every achievement beforehand keeps any dialog from ending a
 * hunt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Aiming, zooming, choosing a weapon and shooting. */
public class ShotTest {

    @Before
    public void start() throws Exception {
        Game.start();
        // No achievement dialog ends these hunts.
        java.util.Arrays.fill(GameState.achievements, true);
    }

    /** The career's bucks by weight, heaviest first, ties keeping the earlier. */
    private static Deer[] bucksByWeight() {
        // An insertion sort that keeps only gender 0, where the strict less-than keeps an earlier
        // buck ahead of a later one of the same weight. Weights 80, 95, 80 come out as 95, the
        // first 80, then the second 80.
        Deer[] bucks = new Deer[GameState.activeCount];
        int n = 0;
        for (int i = 0; i < GameState.activeCount; i++) {
            Deer d = GameState.activeDeer[i];
            if (d.getGender() != 0) {
                continue;
            }
            int j = n++;
            while (j > 0 && bucks[j - 1].weight < d.weight) {
                bucks[j] = bucks[j - 1];
                j--;
            }
            bucks[j] = d;
        }
        // Trims the buffer to the n bucks found, so it is empty when there are none.
        return java.util.Arrays.copyOf(bucks, n);
    }

    private static int expected(Deer d, int multiplier) {
        // Rifle bonus 10, heart shot bonus 100.
        int points = d.weight / 2 + d.points * d.points * d.points * d.points * d.points / 100 + 10 + 100;
        // A multiplier of 0 means no bonus; any other is a fixed-point factor, and the product
        // goes back through fromFixed.
        return multiplier == 0 ? points : Engine.fromFixed(points * multiplier);
    }

    @Test
    public void aKillScoresByTheFormulaAndTheHeaviestBuckHalfAgain() throws Exception {
        Deer[] bucks = new Deer[0];
        // Career hunts restart up to ten times until one holds at least three bucks, since the
        // test uses the first and the third.
        for (int i = 0; i < 10 && bucks.length < 3; i++) {
            Game.toMainMenu();
            Game.career();
            bucks = bucksByWeight();
        }
        Deer heaviest = bucks[0];
        Deer other = bucks[2];
        int score = Player.score;
        Game.alone(heaviest, 60);
        Game.press('1');
        Game.aimAt(heaviest, 0, 0);
        Game.press(Game.FIRE);
        assertTrue(heaviest.isDead());
        // The heaviest buck earns the formula times 1536, and the message shows that same number
        // between two resource strings.
        assertEquals(score + expected(heaviest, 1536), Player.score);
        assertEquals(Resources.getString(570360153) + expected(heaviest, 1536) + " " + Resources.getString(570360155),
                Game.message());
        score = Player.score;
        // The scope stays up from the first shot, so there is no '1' press, and a buck other than
        // the heaviest earns the plain formula.
        Game.alone(other, 60);
        Game.aimAt(other, 0, 0);
        Game.press(Game.FIRE);
        assertTrue(other.isDead());
        assertEquals(score + expected(other, 0), Player.score);
    }

    @Test
    public void aMissScoresNothingAndAWoundedTrackedDeerTellsToFollowIt() throws Exception {
        Game.career();
        Deer d = Game.aloneAhead(60);
        int score = Player.score;
        // '1' zooms the rifle: it builds the scope image and sets mode 72, and the later '1' frees
        // the image and sets mode 40 again.
        Game.press('1');
        assertTrue(GameState.zoomed);
        assertNotNull(View.scopeImages[0]);
        assertEquals(72, Engine.mode);
        // Aiming 150 percent of the half size above the centre misses the deer, and a miss leaves
        // shotCount at 0.
        Game.aimAt(d, 0, -150);
        Game.press(Game.FIRE);
        assertEquals(score, Player.score);
        assertEquals(0, Player.shotCount);
        assertFalse(d.isDead());
        // activeDeer[0] is already d, so aloneAhead stands the same deer ahead of the hunter
        // again.
        d = Game.aloneAhead(60);
        // An edge shot wounds: the deer flees, the shot counts but scores nothing, and the message
        // says to follow it.
        Game.aimAt(d, 90, 0);
        Game.press(Game.FIRE);
        assertEquals(Deer.FLEE, d.state);
        assertEquals(1, Player.shotCount);
        assertEquals(score, Player.score);
        assertEquals(Resources.getString(570360159), Game.message());
        Game.press('1');
        assertFalse(GameState.zoomed);
        assertNull(View.scopeImages[0]);
        assertEquals(40, Engine.mode);
    }

    @Test
    public void theCameraScoresNothing() throws Exception {
        Game.career();
        // One '3' press from the rifle reaches the camera, weapon 3.
        Game.press('3');
        assertEquals(3, Player.currentWeapon);
        Deer d = Game.aloneAhead(60);
        int score = Player.score;
        // With the camera, '1' aims without zooming.
        Game.press('1');
        assertFalse(GameState.zoomed);
        assertTrue(Player.aiming);
        Game.aimAt(d, 0, 0);
        Game.press(Game.FIRE);
        // The camera's shot sets its magazine bar's fillStart to 1 and gives no points or trophy.
        assertEquals(1, Sprite.magazineBars[3].fillStart);
        assertFalse(d.isDead());
        assertEquals(score, Player.score);
        assertEquals(0, Player.trophyCount);
    }

    @Test
    public void theRangefinderLooksButDoesNotShoot() throws Exception {
        Game.mission(2);
        // In mission 2, three '3' presses reach weapon 11, the rangefinder, which still zooms.
        for (int i = 0; i < 3; i++) {
            Game.press('3');
        }
        assertEquals(11, Player.currentWeapon);
        Deer d = Game.aloneAhead(60);
        Game.press('1');
        assertTrue(GameState.zoomed);
        Game.aimAt(d, 0, 0);
        // Aiming alone sets lastDeer to the deer under the sight, and the FIRE that follows shoots
        // nothing.
        assertSame(d, GameState.lastDeer);
        Game.press(Game.FIRE);
        assertFalse(d.isDead());
        assertEquals(0, Player.shotCount);
    }

    @Test
    public void challengeKillsRiseAsColouredNumbersAndComeBack() throws Exception {
        Game.choose(2);
        Game.play();
        Deer d = Game.aloneAhead(60);
        int points = Engine.bonusScore;
        Game.press('1');
        Game.aimAt(d, 0, 0);
        Game.press(Game.FIRE);
        // A centred challenge kill adds 350, the highest of the three values that HuntTest
        // accepts.
        assertEquals(points + 350, Engine.bonusScore);
        Image image = Image.createImage(Screen.screenWidth, Screen.screenHeight);
        int[] row = new int[Screen.screenWidth * Screen.screenHeight];
        // Draws the damage numbers into an off-screen image and scans every pixel for pure red.
        synchronized (Engine.lock) {
            GameState.drawDamageNumbers(image.getGraphics(), true);
        }
        image.getRGB(row, 0, Screen.screenWidth, 0, 0, Screen.screenWidth, Screen.screenHeight);
        boolean red = false;
        for (int i = 0; i < row.length; i++) {
            red |= (row[i] & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue(red);
        assertTrue(d.isDead());
        // until waits up to ten seconds for the dead deer to come back, and the last assert checks
        // that it did.
        Game.until(() -> !d.isDead());
        assertFalse(d.isDead());
    }
}
