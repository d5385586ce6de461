package demo;

import javax.microedition.lcdui.Display;

import unnamed.AppControl;
import unnamed.GameScreen;
import unnamed.Klondike;

/**
 * Shell MIDlet that hands its start and its non-forced shutdown
 * to a GameScreen.
 */
public class Test extends Klondike implements AppControl {

	/**
	 * Only the first call shows the GameScreen; later calls, such as a resume after pause, go
	 * straight to the shell's own start.
	 */
	public void startApp() {
		if (firstLaunch) {
			// On the first launch a GameScreen is shown that starts
			//  the application through this AppControl.
			GameScreen gameScreen = new GameScreen(this);
			gameScreen.control = this;
			gameScreen.begin();
			Display.getDisplay(this).setCurrent(gameScreen);
			// Cleared after showing the screen, so the GameScreen is built once per MIDlet
			// instance.
			firstLaunch = false;
		} else {
		    super.startApp();
		}
	}

	public void destroyApp(boolean unconditional) {
		// A forced destroy must end at once, so only a non-forced one shows the closing screen.
		if (!unconditional) {
			// Instead of exiting right away, show a GameScreen that
			//  ends the application through this AppControl.
			GameScreen gameScreen = new GameScreen(this);
			gameScreen.control = this;
			gameScreen.open();
			Display.getDisplay(this).setCurrent(gameScreen);
		} else {
			notifyDestroyed();
		}
	}

	public final void exit() {
		// Called by the GameScreen once it is done; passing true skips the closing screen.
		destroyApp(true);
	}

	public final void restart() {
		super.startApp();
	}

	private boolean firstLaunch = true;
}
