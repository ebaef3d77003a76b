import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void startShowsTheMainMenuAndWritesTheCareer() throws Exception {
        assertTrue(Menu.active);
        assertEquals(100, Menu.state);
        assertTrue(Resources.recordExists(1));
        assertTrue(Resources.recordExists(2));
    }
}
