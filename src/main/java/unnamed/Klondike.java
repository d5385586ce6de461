package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main entry point for the Klondike game.
 * 
 * On the first start, startApp() shows a loading form, loads the font,
 *  creates the game board and the splash screen and then shows the
 *  splash screen. Later starts show the last current screen again.
 */
public class Klondike extends MIDlet {
	/** 
	 * Main Record Store for the application.
	 */
	public static RecordStore recordStore = null;
	
	public Display display;
	public Displayable currentScreen;
	
	public SplashCanvas splashScreen;
	
	private SolitaireCanvas board;
	private Form loadingForm;
	private Gauge loadingGauge;

	public void startApp() {
	    // A null display marks a first start, or a start after destroyApp cleared every field.
	    if (display == null) {
		    display = Display.getDisplay(this);
			
			loadingForm = new Form("Please wait...");
			currentScreen = loadingForm;
			loadingGauge = new Gauge("Loading:", false, 15, 0);
			loadingForm.append(loadingGauge);
			// The gauge runs from 0 to 15; each step below moves it forward so the form shows
			// progress.
			loadingGauge.setValue(2);
			display.setCurrent(loadingForm);
			loadingGauge.setValue(4);
			FontRenderer.loadFont();
			loadingGauge.setValue(6);
			// The board receives the gauge and may move it further between 6 and 12.
			board = new SolitaireCanvas(this, loadingGauge);
	        board.setFullScreenMode(true);
			loadingGauge.setValue(12);
			// The splash uses the board's screen size, so the board must be made full screen
			// before this.
			splashScreen = new SplashCanvas(display,
					board, board.width, board.height);
			splashScreen.setFullScreenMode(true);
			loadingGauge.setValue(14);
			display.setCurrent(splashScreen);
		} else {
        	display.setCurrent(currentScreen);
		}
	}
	
	public void pauseApp() {
		try {
			// The store may be null or already closed; any exception is ignored so pausing always
			// goes on.
			recordStore.closeRecordStore();
		} catch(Exception e) { 
			// ignoring exceptions
		}
		// Remembered so the next startApp shows the same screen again.
		currentScreen = display.getCurrent();
	}

	/**
	 * Releases the game and hands control back to the wrapper.
	 */
	public final void quit() {
		// Clears all state first, so a later startApp loads everything again.
		destroyApp(true);
		WRAPPER.launch(this);
	}

	public void destroyApp(boolean unconditional) {
		try {
			recordStore.closeRecordStore();
		} catch(Exception e) { 
			// ignoring exceptions 
		}
		// Clearing display makes the next startApp take the full loading path.
		display = null;
		currentScreen = null;
		board = null;
		loadingGauge = null;
		splashScreen = null;
		loadingForm = null;
	}
}
