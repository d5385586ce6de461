/*
 * Checks the start path of Klondike: a Form is set as the MIDlet's screen while the splash shows,
 * and one key leads to the canvas on its main menu.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class KlondikeTest {

    @Test
    public void startsWithLoadingFormThenSplashThenMainMenu() throws Exception {
        Host.start("unnamed.Klondike");
        Klondike klondike = (Klondike) Host.midlet();
        // currentScreen already holds a Form while the splash is the displayed screen.
        assertTrue(klondike.currentScreen instanceof Form);
        assertTrue(Host.current() instanceof SplashCanvas);
        Host.keys('5');
        assertTrue(Host.current() instanceof SolitaireCanvas);
        assertTrue(SolitaireCanvas.gameMenu);
        assertFalse(SolitaireCanvas.settingsScreen || SolitaireCanvas.helpScreen);
    }
}
