/*
 * Runs the WRAPPER MIDlet under Host. It starts on a GameScreen, and "Play" switches to a
 * SplashCanvas. A key sequence returns to the GameScreen, and "Exit" leaves Host with a different
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WrapperTest {

    @Test
    public void showsGameScreenAroundTheGameAndEndsOnExit() throws Exception {
        Host.start("unnamed.WRAPPER");
        WRAPPER wrapper = (WRAPPER) Host.midlet();
        assertTrue(Host.current() instanceof GameScreen);
        Host.command("Play");
        assertTrue(Host.current() instanceof SplashCanvas);
        // The test expects these eight key presses, in this order, to bring back the GameScreen.
        Host.keys('5', '8', '8', '8', '8', '8', '8', '5');
        assertTrue(Host.current() instanceof GameScreen);
        Host.command("Exit");
        assertTrue(Host.midlet() != wrapper);
    }
}
