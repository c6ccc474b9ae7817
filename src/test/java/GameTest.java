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
		// statics outlive a boot in this JVM
		MainMidlet.startCount = 0;
		GameCanvas.gameState = 0;
		Monster.markAlert = false;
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

	// holds a key until the condition holds, pressing it again when a hit has stopped the hero
	static void hold(int code, String what, Callable<Boolean> condition) throws Exception {
		Emu.press(code);
		try {
			long end = System.currentTimeMillis() + 20000;
			while (!condition.call()) {
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(100);
				if (GameCanvas.gameState == 1 && GameCanvas.hero.state == 1 && !condition.call()) {
					Emu.release(code);
					Thread.sleep(100);
					Emu.press(code);
				}
			}
		} finally {
			Emu.release(code);
			Thread.sleep(150);
		}
	}

	static boolean at(int stage, int scene) {
		return GameCanvas.archiveTotal == stage && GameCanvas.level == scene && GameCanvas.gameState == 1;
	}

	// walks under the NPC that stands at x, up to it until its mark shows, and talks
	static void talkTo(int x) throws Exception {
		hold(GameCanvas.hero.x < x ? RIGHT : LEFT, "the NPC's column", () -> Math.abs(GameCanvas.hero.x - x) < 20);
		hold(UP, "the NPC's mark", () -> Monster.markAlert);
		talk();
	}

	static void talk() throws Exception {
		key(FIRE);
		waitUntil("the dialogue", 3000, () -> GameCanvas.gameState == 14);
	}

	// a key shows the whole text, another one closes the box
	static void read() throws Exception {
		key(FIRE);
		waitUntil("the end of the text", 3000, () -> GameCanvas.pending == 1);
		key(FIRE);
	}

	// leaves the scene as a scene change does and loads another one
	static void travelTo(int stage, int scene) throws Exception {
		GameCanvas.mapScene.leaveScene();
		GameCanvas.archiveTotal = stage;
		GameCanvas.level = scene;
		MapScene.spawnMode = 3;
		GameCanvas.gameState = 2;
		waitUntil("the scene", 3000, () -> at(stage, scene));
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
