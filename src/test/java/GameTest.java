import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

// Boots the built suite in MicroEmulator with its own descriptor and plays it through the keys.
public abstract class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, STAR = 42;

	String descriptor() {
		return "target/elementhero.jad";
	}

	@Before
	public void boot() throws Exception {
		MainMidlet.startCount = 0;
		GameCanvas.gameState = 0;
		Emu.boot("--usesystemclassloader", "--propertiesjad", descriptor(), "--resizableDevice", "240", "320", "--rms", "memory", "MainMidlet");
		waitUntil("the title", 10000, () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
	}

	@After
	public void shutdown() {
		Emu.shutdown();
	}

	static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void key(int code) throws Exception {
		Emu.press(code);
		Thread.sleep(100);
		Emu.release(code);
		Thread.sleep(150);
	}

	// holds a key until the condition holds
	static void hold(int code, String what, Callable<Boolean> condition) throws Exception {
		Emu.press(code);
		try {
			waitUntil(what, 15000, condition);
		} finally {
			Emu.release(code);
			Thread.sleep(150);
		}
	}

	static boolean at(int stage, int scene) {
		return GameCanvas.archiveTotal == stage && GameCanvas.level == scene && GameCanvas.gameState == 1;
	}

	// title, New game, the element, then through the intro to the town 1/1
	static void newGame(int element) throws Exception {
		key(FIRE);
		for (int i = 0; i < element; i++) {
			key(DOWN);
		}
		key(FIRE);
		waitUntil("the intro", 5000, () -> at(1, 101));
		hold(RIGHT, "the town", () -> at(1, 1));
	}
}
