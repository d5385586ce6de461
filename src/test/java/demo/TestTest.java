/*
 * Runs the demo.Test MIDlet through the shell's full path: GameScreen, then Play to the splash, a
 * key to the game canvas, a non-forced destroy back to GameScreen, and Exit.
 */
package demo;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import unnamed.GameScreen;
import unnamed.Host;
import unnamed.SolitaireCanvas;
import unnamed.SplashCanvas;

public class TestTest {

    @org.junit.Test
    public void showsGameScreenBeforeTheGameAndOnANonForcedDestroy() throws Exception {
        Host.start("demo.Test");
        Test demo = (Test) Host.midlet();
        assertTrue(Host.current() instanceof GameScreen);
        Host.command("Play");
        assertTrue(Host.current() instanceof SplashCanvas);
        Host.keys('5');
        assertTrue(Host.current() instanceof SolitaireCanvas);
        // A non-forced destroy does not end the MIDlet; it shows GameScreen again, which is where
        // Exit is offered.
        demo.destroyApp(false);
        Host.settle();
        assertTrue(Host.current() instanceof GameScreen);
        Host.command("Exit");
        // After Exit the emulator's current MIDlet is no longer the demo instance.
        assertNotSame(demo, Host.midlet());
    }
}
