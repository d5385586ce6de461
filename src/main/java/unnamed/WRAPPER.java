package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Klondike MIDlet that shows a GameScreen before the game is started
 *  and after it was left.
 */
public class WRAPPER extends Klondike implements AppControl {

	public WRAPPER() throws Exception {
	}

	/**
	 * Shows the closing GameScreen if the MIDlet is a WRAPPER,
	 *  otherwise ends the MIDlet.
	 */
	public static void launch(MIDlet midlet) {
	    // Only a WRAPPER can act as the GameScreen's AppControl; any other MIDlet simply ends.
	    if (midlet instanceof WRAPPER) {
	    	// Set before the screen is shown so startApp does nothing while it is open.
	    	active = true;
	        GameScreen gameScreen = new GameScreen(midlet);
	        Display.getDisplay(midlet).setCurrent(gameScreen);
	        gameScreen.gameId = "18120070621200001";
	        gameScreen.control = (WRAPPER) midlet;
	        gameScreen.open();
	    } else {
			midlet.notifyDestroyed();
		}
	}

	public final void exit() {
		active = false;
		notifyDestroyed();
	}

	private boolean started;

	private Displayable previousScreen;

	private static boolean active;

	public void startApp() {
		// The first start shows the GameScreen instead of the game; later starts resume the game
		// unless a GameScreen is open.
		if(started) {
			// While the GameScreen is active nothing is done here
			if(!active) {
				if(this.previousScreen != null)
					Display.getDisplay(this).setCurrent(this.previousScreen);
				try {
					super.startApp();
				} catch(Exception e) {
					// ignoring exceptions
				}
			}
		} else {
			active = true;
			started = true;
			// Saved before the GameScreen replaces it, so a restart can show it again.
			this.previousScreen =
					Display.getDisplay(this).getCurrent();
			GameScreen gameScreen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(gameScreen);
			gameScreen.gameId = "18120070621200001";
			gameScreen.control = this;
			gameScreen.begin();
		}
	}

	public final void restart() {
		// Cleared first, or the startApp below would see an open GameScreen and do nothing.
		active = false;
		try {
			startApp();
		} catch(Exception e) {
			// Wrapped in an Error so the exception needs no throws clause here.
			throw new Error(e.getMessage());
		}
	}
}
