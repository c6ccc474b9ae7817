/*
 * Runs the MIDlet lifecycle: the first startApp builds a GameCanvas and starts its thread, and
 * later calls go to resumeScreen, which does nothing. initScreen reads /conf.properties and shows
 * a SplashCanvas wrapping a fresh GameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	private GameCanvas gc;
	private static Display display;
	private String moreUrl, exitUrl;
	
	public static int startCount = 0;

	public void destroyApp(boolean unconditional) {
		if (gc != null)
			gc.reset();
  		notifyDestroyed();
	}

	public void pauseApp() {
		if (gc != null)
			gc.hideNotify();
	}

	public void startApp() {
		if (startCount == 0) {
			new GameCanvas(this, 0).startThread();
			startCount++;
		} else
			resumeScreen();
	}

	public void initScreen() {
		gc = null;
		String filedata = Util.readFileText("/conf.properties");
		// A non-numeric grade throws NumberFormatException here, outside the try, so initScreen
		// ends before any screen is shown.
		Integer.parseInt(Util.getValue(filedata, "grade"));
		moreUrl = Util.getValue(filedata, "moreurl");
		exitUrl = Util.getValue(filedata, "exiturl");
		try {
			display = Display.getDisplay(this);
			gc = null;
			if (gc == null)
				gc = new GameCanvas(this);
			display.setCurrent(new SplashCanvas(this, gc));
		} catch (RuntimeException e) {
			Util.log(e.getMessage());
		}
	}

	public void resumeScreen() {
		
	}

	public void restartScreen() {
		initScreen();
	}

	public void resetScreen() {
		resumeScreen();
	}
}
