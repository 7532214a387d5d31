/*
 * Shows a full-screen image with loading text for a fixed time, then opens another screen. start()
 * loads the image as the background and schedules this object to run after displayMillis, and
 * run() opens nextScreenName, which must be set by then. The loaded flag stops repeated loads, and
 * unload clears it so the next start loads again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends BaseScreen2 implements Runnable {

	private boolean loaded;
	private int displayMillis;
	private String imageName;
	public String nextScreenName;

	public SplashScreen(String imageName, int displayMillis) {
		this.imageName = imageName;
		this.displayMillis = displayMillis;
	}

	public void paint(Graphics g) {
		if (!loaded) {
			return;
		}
		GameCore.clearScreen(g, 0, 0, 0);
		
		g.drawImage(GameCore.getBackgroundImage(), 
					GameCore.getWidth()/2, GameCore.getHeight()/2,
					Graphics.VCENTER|Graphics.HCENTER);
	
		BitmapFont font = GameCore.getFont("menuFont");
		font.drawString(g, GameCore.loadingText(),
								10,
								GameCore.getHeight(),
								Graphics.BOTTOM);

	}

	public void onResume() {

	}

	public final void loadImage() {
		try {
			if (!loaded) {
				// The flag is set before loading, so a failed load is logged and not retried until
				// unload.
				loaded = true;
				GameCore.loadBackground("/" + imageName + ".png");
			}

		} catch (Throwable e) {
			ErrorLog.log("Splash.onInitImage: " + imageName, e);
		}

	}

	public void start() {
		loadImage();
		GameCore.timers().scheduleAfter(displayMillis, this);
	}

	public void unload() {
		loaded = false;

		System.gc();
	}

	public void run() {
		GameCore.openScreen(nextScreenName);
	}

}
