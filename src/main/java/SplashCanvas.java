/*
 * Shows a full-screen splash of three images on its own thread, then hands the display to the game
 * canvas. The constructor loads the images, makes this canvas current and starts run. run bumps
 * the shared frame counter, paints synchronously and paces frames to at least frameDelay
 * milliseconds. paint picks the image from the counter, and once the counter reaches 60 the loop
 * ends and the finally block activates the next canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	private MainMidlet midlet;
	private GameCanvas nextCanvas;
	private int width;
	private int height;
	/**
	 * Static and never set back to true here, so after one splash finishes, a later instance
	 * paints nothing and its run loop exits at once.
	 */
	private static boolean running = true;
	private volatile Thread thread;
	private long lastFrameTime = 0L;
	private static int frameDelay = 40;

	private Image bxImage = null;
	private Image coImage = null;
	private Image mtImage = null;
	private static int frameCount = 0;

	public SplashCanvas(MainMidlet midlet, GameCanvas nextCanvas) {
		super.setFullScreenMode(true);
		this.midlet = midlet;
		this.nextCanvas = nextCanvas;

		this.width = 176;
		this.height = 208;
		this.width = 240;
		this.height = 320;

		try {
			this.bxImage = Image.createImage("/bx.png");
			this.coImage = Image.createImage("/co.png");
			this.mtImage = Image.createImage("/mt.png");
		} catch (Exception e) {
			System.out.println("there is a error when init");
		}

		Display.getDisplay(this.midlet).setCurrent(this);
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void keyPressed(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, this.width, this.height);

		if (running) {
			g.setColor(16777215);
			g.fillRect(0, 0, this.width, this.height);

			try {
				if (this.bxImage == null) {
					this.bxImage = Image.createImage("/bx.png");
				}
				if (this.coImage == null) {
					this.coImage = Image.createImage("/co.png");
				}
				if (this.mtImage == null) {
					this.mtImage = Image.createImage("/mt.png");
				}
			} catch (IOException e) {
			}

			// The counter is incremented before each repaint, so frames 1 to 19 show mt, frames 20
			// to 39 show bx, and frame 40 onward shows co on black.
			if (frameCount < 20) {
				// Shift binds looser than minus, so this is (width - imageWidth) / 2, which
				// centres the image.
				int x = this.width - this.mtImage.getWidth() >> 1;
				int y = this.height - this.mtImage.getHeight() >> 1;
				g.drawImage(this.mtImage, x, y, 0);
				return;
			}

			if (frameCount < 40) {
				int x = this.width - this.bxImage.getWidth() >> 1;
				int y = this.height - this.bxImage.getHeight() >> 1;
				g.drawImage(this.bxImage, x, y, 0);
				return;
			}

			g.setColor(0);
			g.fillRect(0, 0, this.width, this.height);

			int coX = this.width - this.coImage.getWidth() >> 1;
			int coY = this.height - this.coImage.getHeight() >> 1;
			g.drawImage(this.coImage, coX, coY, 0);
		}
	}

	private synchronized void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}
	}

	public final void run() {
		try {
			while (running) {
				frameCount++;
				repaint();
				serviceRepaints();

				if (this.lastFrameTime != 0L) {
					long elapsed;
					// Sleeps off the rest of the frame; a frame that took 15 ms waits 25 ms more,
					// so the 60 frames last roughly 2.4 s.
					if ((elapsed = GameCanvas.currentMillis() - this.lastFrameTime) < frameDelay) {
						Thread.sleep(frameDelay - elapsed);
					}
				}
				this.lastFrameTime = GameCanvas.currentMillis();

				// The paint for frame 60 has already run above, showing co once more before the
				// loop stops.
				if (frameCount >= 60) {
					running = false;
					this.bxImage = null;
					this.coImage = null;
					this.mtImage = null;
				}
			}
		} catch (Exception e) {
		} finally {
			// This runs even if the loop throws, so the game canvas is still activated and made
			// current.
			stopThread();
			if (this.nextCanvas != null) {
				this.nextCanvas.activate();
				Display.getDisplay(this.midlet).setCurrent(this.nextCanvas);
				this.releaseImages();
			}
		}
	}

	private void releaseImages() {
		this.mtImage = null;
		this.coImage = null;
		this.bxImage = null;
	}
}
