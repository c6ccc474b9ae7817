import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

// Boots the built suite in MicroEmulator with its own descriptor and plays it through the keys.
public abstract class GameTest {
	/**
	 * The default device's game key codes. STAR is the '*' character.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, STAR = 42;

	String descriptor() {
		return "target/elementhero.jad";
	}

	@Rule
	public TemporaryFolder records = new TemporaryFolder();

	@Before
	public void boot() throws Exception {
		// statics outlive a boot in this JVM
		MainMidlet.startCount = 0;
		GameCanvas.gameState = 0;
		Monster.markAlert = false;
		// A 240x320 screen, the size the game lays out for.
		Emu.boot(records.getRoot(), "--usesystemclassloader", "--propertiesjad", descriptor(), "--resizableDevice", "240", "320", "MainMidlet");
		// The title is up once the game canvas is current.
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
		// A press of 100 ms and a pause of 150 ms each span several 40 ms ticks, so the game sees
		// both.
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
				// The condition is checked again so that a goal reached in the meantime is not
				// undone by the re-press.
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
		return GameCanvas.stage == stage && GameCanvas.scene == scene && GameCanvas.gameState == 1;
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
		waitUntil("the end of the text", 3000, () -> GameCanvas.textDone == 1);
		key(FIRE);
	}

	// walks up to the monster's row and next to it, and attacks with 5 until it is dead
	static void fight(Monster monster) throws Exception {
		fight(monster, () -> monster.state == -1);
	}

	// the hero outlives the fight: dying has its own test
	static void fight(Monster monster, Callable<Boolean> until) throws Exception {
		MagicActor hero = GameCanvas.hero;
		Callable<Boolean> done = () -> {
			// The hero is healed at every check.
			hero.hp = hero.maxHp;
			return until.call();
		};
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out fighting " + monster.name, System.currentTimeMillis() < end);
			// First the same row within 8 px, then within 40 px, then facing the monster, and only
			// then '5'.
			if (Math.abs(hero.y - monster.y) > 8) {
				hold(hero.y < monster.y ? DOWN : UP, "the monster's row", () -> Math.abs(hero.y - monster.y) <= 8 || done.call());
			} else if (Math.abs(hero.x - monster.x) > 40) {
				hold(hero.x < monster.x ? RIGHT : LEFT, "the monster", () -> Math.abs(hero.x - monster.x) <= 40 || Math.abs(hero.y - monster.y) > 8 || done.call());
			} else if (hero.facingLeft != monster.x < hero.x) {
				key(monster.x < hero.x ? LEFT : RIGHT);
			} else {
				key('5');
			}
		}
	}

	// presses the keys one after another as fast as a thumb does, holds the last one while the skill starts,
	// and tells whether it fired; the skill gauge, which fills with time, is full
	static boolean combo(Callable<Boolean> fired, int... codes) throws Exception {
		GameCanvas.hero.skillGauge = GameCanvas.hero.skillShown;
		int last = codes[codes.length - 1];
		for (int i = 0; i < codes.length - 1; i++) {
			Emu.press(codes[i]);
			// 30 ms down and 70 ms up keeps each key within about three ticks of the one before.
			Thread.sleep(30);
			Emu.release(codes[i]);
			Thread.sleep(70);
		}
		Emu.press(last);
		// The skill has 400 ms to fire.
		long end = System.currentTimeMillis() + 400;
		while (!fired.call() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		boolean result = fired.call();
		Emu.release(last);
		// The pause keeps the next combo from joining this one in the buffer.
		Thread.sleep(400);
		return result;
	}

	static Monster[] enemies() throws Exception {
		Field field = MapScene.class.getDeclaredField("enemies");
		field.setAccessible(true);
		// MapScene keeps its enemies private.
		return (Monster[]) field.get(GameCanvas.mapScene);
	}

	// leaves the scene as a scene change does and loads another one, the hero coming in at its left end
	static void travelTo(int stage, int scene) throws Exception {
		travelTo(stage, scene, 3);
	}

	// spawn mode 2 brings the hero in at the right end, as from the scene beyond it
	static void travelTo(int stage, int scene, int spawnMode) throws Exception {
		GameCanvas.mapScene.leaveScene();
		GameCanvas.stage = stage;
		GameCanvas.scene = scene;
		MapScene.spawnMode = spawnMode;
		// The next tick loads the new scene.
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
