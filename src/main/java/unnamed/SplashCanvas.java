/*
 * Paints a splash image on a black screen and switches the display to nextScreen on the first key
 * press, pointer press or timer timeout. The timer fires four seconds after the canvas is shown.
 * The size is kept in static fields that the constructor sets and sizeChanged can only shrink.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Splash Screen shown when the application starts.
 * On small screens Splash2 is loaded instead of Splash.
 */
public final class SplashCanvas extends Canvas {
	
	/**
	 * Static, so paint and sizeChanged share the size; each new instance overwrites it.
	 */
	public static int width;
	public static int height;
	
	public Image splashImage = null;
	
	public Displayable nextScreen;
	public Display display;
	
	private Timer timer = new Timer();
	
	public static boolean compactDevice = false;
	
	public SplashCanvas(Display display, Displayable nextScreen, int width, int height) {
		
		try {
			splashImage = Image.createImage("/Splash.png");
		} catch(Exception e) {}
		
		this.display = display;
		this.nextScreen = nextScreen;
		SplashCanvas.width = width;
		SplashCanvas.height = height;
	}
	
	/**
	 * Each showNotify schedules another 4000 ms task on the same timer.
	 */
	public final void showNotify() {
		timer.schedule(new TimerTask() {
			public final void run() {
				onTimeout(SplashCanvas.this);
			}
		}, 4000);
	}
	
	public final void keyPressed(int keyCode) {
		dismiss();
	}
	
	public final void pointerPressed(int x, int y) {
		dismiss();
	}
	
	public final void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		// The image's left edge sits at x 0, centred vertically on half the remembered height.
		g.drawImage(splashImage, 0, height / 2, Graphics.VCENTER | Graphics.LEFT);
	}
	
	/**
	 * Shrinks the remembered size to the new one and switches to the
	 *  smaller splash image on low screens.
	 */
	public final void sizeChanged(int width, int height) {
		
		// Re-define the remembered size.
		if(height < SplashCanvas.height) {
			SplashCanvas.height = height;
		}
		if(width < SplashCanvas.width) {
			SplashCanvas.width = width;
		}
		// Set only for a height of exactly 204 and never reset.
		if(height == 204) {
			compactDevice = true;
		}
		
		// Any height under 220, such as 204, swaps in the smaller image; if loading fails, the
		// previous image stays.
		if(height < 220) {
			try {
				splashImage = Image.createImage("/Splash2.png");
			} catch(Exception e) {}
		}
		
		super.sizeChanged(width, height);
	}
	
	private void dismiss() {
		// Cancelling stops any pending timeout from dismissing a second time.
		timer.cancel();
		display.setCurrent(nextScreen);
	}
	
	public static void onTimeout(SplashCanvas splash) {
		splash.dismiss();
	}
}
