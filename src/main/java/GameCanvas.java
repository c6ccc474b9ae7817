/*
 * Runs the game as one MIDP canvas. A thread calls tick() once per frame, then repaints and steps
 * the sound queue, while key events are only queued and take effect inside tick(). gameState picks
 * the screen: field states draw the map scene, and every other state shares one list view built
 * from entries(), label() and info(), with choose() acting on the picked id. Stage, scene and
 * state are static and are set by choose(), load() and the tests; setting gameState to 2 makes the
 * next tick load that stage and scene. A save is one record of the record store.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The game loop, the keys and every screen: joins the scene, the hero and the menus.
public final class GameCanvas extends Canvas implements Runnable {
	// the suite this game runs as (pom.xml writes the same into the manifest and the JAD)
	private static final String VENDOR = "Element Hero Team";
	private static final String NAME = "Element Hero";
	private static final String SAVE = "save";

	/**
	 * Other states are plain numbers: 2 loads stage and scene on the next tick, 12 is the travel
	 * list, 13 the menu, 14 a dialogue, 18 the pause and 30 the fade into GAMEOVER.
	 */
	private static final int TITLE = 0, PLAY = 1, CHOOSE = 3, SHOP = 4, GAMEOVER = 5;
	// digit twins of up, down, left, right, fire (101..105): the combo tables hold digits only
	private static final int[] TWINS = {50, 56, 52, 54, 53};
	// travel points of MapScene.stageVisited: stage 1 for 0..4, stage 2 for 5..9
	private static final int[] STOPS = {1, 3, 9, 17, 23, 1, 3, 7, 13, 19};

	public static int gameState = TITLE;
	public static int stage = 1;
	public static int scene = 101;
	public static int frame2 = 0;
	public static int frameCounter = 0;
	/**
	 * The shortest time a frame lasts, in milliseconds; run() sleeps off whatever tick and paint
	 * left of it.
	 */
	public static int frameDelay = 40;
	public static String[] strings;
	public static GameItem[] items;
	public static Task[] tasks;
	public static String npcText;
	public static String enemyText;
	public static Font font;
	public static Font bodyFont;
	public static Image[] actorImages;
	public static Image[] cursorImages;
	public static Image[] iconImages;
	public static Image[] skillFrames;
	public static Image[] effectImages;
	public static Image[] markImages;
	public static Image[] snowImages;
	/**
	 * Set to 1 by paint() once the dialogue box has drawn its whole text; in state 14 a key closes
	 * the box only after that.
	 */
	public static int textDone = 0;
	public static int pendingCount = 0;
	/**
	 * The page of the menu state 13: 0 holds the main rows, 1 items, 2 skills and 3 tasks.
	 */
	public static int menuPage = 0;
	public static boolean loaded = false;

	static MagicActor hero;
	static MapScene mapScene;
	private static MainMidlet midlet;
	private static String actorText;
	private static String taskText;
	private static String[] elementNames = new String[6];
	private static Image[] tiles;
	private static Image[] effectImages2;
	/**
	 * True once a save record exists; the title and game-over lists offer Continue (word 11) only
	 * then.
	 */
	private static boolean saved;
	/**
	 * Counts the ticks spent in state 30, so the black cover grows from nothing to the full
	 * height.
	 */
	private static int fade;
	/**
	 * The pause box is drawn only while this is nonzero; any key in state 18 sets it back to 0.
	 */
	private static int pauseStep;
	/**
	 * Counts the ticks spent on the boss cue.
	 */
	private static int scriptTimer;

	/**
	 * Set only by the two-argument constructor; such a canvas's thread just calls
	 * midlet.initScreen().
	 */
	private boolean starter;
	/**
	 * Volatile so that a clear made by reset() on another thread is seen by the loop.
	 */
	private volatile boolean running;
	private boolean paused;
	private SoundPlayer soundPlayer;
	/**
	 * Pairs of {key code, flag} that the event thread adds and tick() drains on the game thread; a
	 * press carries 0 and a release 0x2000000.
	 */
	private Vector keys = new Vector();
	/**
	 * The position in entries() of the highlighted row, not the row's id.
	 */
	private int cursor;
	/**
	 * Starts at -1 so that the first sync() always resets cursor and note.
	 */
	private int lastState = -1;
	private int lastPage;
	/**
	 * A one-off message shown in place of info() until the screen or the page changes.
	 */
	private String note;

	/**
	 * Builds only the starter, with no screen, resources or sound; the int is never read.
	 */
	public GameCanvas(MainMidlet midlet, int unused) {
		GameCanvas.midlet = midlet;
		starter = true;
	}

	public GameCanvas(MainMidlet midlet) {
		GameCanvas.midlet = midlet;
		setFullScreenMode(true);
		Util.setScreenSize(getWidth(), getHeight());
		// the device reports held keys itself: a held code made up every few frames would fall between a combo's keys
		new KeySequenceBuffer(true);
		soundPlayer = new SoundPlayer(6);
		// strings is the word list that labels and titles index by number; menu ids such as 10..18
		// are indices into it.
		strings = Util.splitString(Util.getWordsSection("/words.txt", "strings", "UTF-8"), "\n");
		String text = Util.readFileText("/item.properties");
		// Items are numbered by consecutive tags item0, item1 and so on in the text, as count()
		// finds them.
		items = new GameItem[count(text, "item")];
		for (int i = 0; i < items.length; i++) {
			items[i] = new GameItem("item" + i, text);
		}
		taskText = Util.readFileText("/task.properties");
		npcText = Util.readFileText("/npc.properties");
		enemyText = Util.readFileText("/enemy.properties");
		actorText = Util.readFileText("/actor.properties");
		// The six hero elements take their names from actor0..actor5; the CHOOSE list shows these.
		for (int t = 0; t < elementNames.length; t++) {
			elementNames[t] = Util.getValue(Util.getTagContentFromText(actorText, "actor" + t), "NAME");
		}
		font = bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		tiles = Util.loadImageList("/tile.img");
		actorImages = Util.loadImageList("/actor.img");
		cursorImages = Util.loadImageList("/cursor.img");
		markImages = Util.loadImageList("/mark.img");
		snowImages = Util.loadImageList("/snow.img");
		effectImages2 = Util.loadImageList("/effect2.img");
		loadEnemyFrames();
		// openRecordStore with false throws when no store exists, which counts as no save.
		try {
			RecordStore store = RecordStore.openRecordStore(SAVE, false);
			saved = store.getNumRecords() > 0;
			store.closeRecordStore();
		} catch (Exception e) {
			saved = false;
		}
	}

	/**
	 * Counts the tags tag0, tag1 and so on from 0 and stops at the first missing number, so a gap
	 * ends the count: with item0, item1 and item3 in the text it returns 2.
	 */
	private static int count(String text, String tag) {
		int n = 0;
		while (text.indexOf("<" + tag + n + ">") >= 0) {
			n++;
		}
		return n;
	}

	/**
	 * Starts a thread without setting running; the starter's run() does not look at running, while
	 * the loop of a normal canvas needs activate().
	 */
	public void startThread() {
		new Thread(this).start();
	}

	/**
	 * Sets running before the thread starts, so the loop's first test passes.
	 */
	public void activate() {
		running = true;
		new Thread(this).start();
	}

	/**
	 * The loop ends after its current frame, while sound stops at once.
	 */
	public void reset() {
		running = false;
		SoundPlayer.stopAllPlayers();
	}

	/**
	 * While paused, the loop neither ticks nor paints but keeps its frame timing.
	 */
	protected void hideNotify() {
		paused = true;
		SoundPlayer.stopAllPlayers();
	}

	/**
	 * Music restarts only on the title and the field.
	 */
	protected void showNotify() {
		paused = false;
		if (gameState == PLAY || gameState == TITLE) {
			music();
		}
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static InputStream openResource(Class clazz, String path) {
		return clazz.getResourceAsStream(path);
	}

	/**
	 * True when the descriptor's MIDlet-Vendor differs from VENDOR; isCheck17Failed does the same
	 * for MIDlet-Name.
	 */
	public static boolean isCheck11Failed() {
		return !VENDOR.equals(midlet.getAppProperty("MIDlet-Vendor"));
	}

	public static boolean isCheck17Failed() {
		return !NAME.equals(midlet.getAppProperty("MIDlet-Name"));
	}

	/**
	 * Loads the shared effect, icon and skill images once, and later calls do nothing while
	 * effectImages is set; Monster.hitImages is the same array.
	 */
	public static void loadEnemyFrames() {
		if (effectImages == null) {
			effectImages = Monster.hitImages = Util.loadImageList("/effect.img");
			iconImages = Util.loadImageList("/icon.img");
			skillFrames = Util.loadImageList("/skill.img");
		}
	}

	public static void resetMenuPage() {
		menuPage = 0;
	}

	public static void resetFade() {
		fade = 0;
	}

	public static void setPauseStep(int step) {
		pauseStep = step;
	}

	/**
	 * Each frame runs tick(), then paints and waits for the paint through serviceRepaints() before
	 * sound and the counters move on, then sleeps the rest of frameDelay. A 15 ms frame with the
	 * delay at 40 sleeps 25 ms, and a 50 ms frame does not sleep.
	 */
	public void run() {
		if (starter) {
			midlet.initScreen();
			return;
		}
		while (running) {
			long start = currentMillis();
			if (!paused) {
				try {
					tick();
				} catch (RuntimeException e) {
					Util.log(e.getMessage());
				}
				repaint();
				serviceRepaints();
				soundPlayer.processQueue();
				frame2++;
				frameCounter++;
			}
			long elapsed = currentMillis() - start;
			if (elapsed < frameDelay) {
				try {
					Thread.sleep(frameDelay - elapsed);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Runs on the event thread and only queues the key, so game state changes only inside tick().
	 */
	protected void keyPressed(int keyCode) {
		keys.addElement(new int[] {keyCode, 0});
	}

	protected void keyReleased(int keyCode) {
		keys.addElement(new int[] {keyCode, 0x2000000});
	}

	/**
	 * Applies the queued keys in arrival order, then runs one step of the field and the state
	 * changes that need a tick.
	 */
	private void tick() {
		while (!keys.isEmpty()) {
			int[] k = (int[]) keys.elementAt(0);
			keys.removeElementAt(0);
			int code = k[0];
			// A code found at index i of KeySequenceBuffer.keyCodes becomes 101+i, so its six
			// entries map onto 101..106.
			for (int i = 0; i < 6; i++) {
				if (KeySequenceBuffer.keyCodes[i] == code) {
					code = 101 + i;
				}
			}
			// Codes 101..105 are swapped for their digit twin for the combo buffer, and other
			// codes pass unchanged. Only 1..99 is pushed, so negative device codes and 106 never
			// reach the buffer, while a raw '7' (55) does.
			int digit = code > 100 && code < 106 ? TWINS[code - 101] : code;
			if (digit > 0 && digit < 100) {
				KeySequenceBuffer.push(digit, k[1]);
			}
			// A release matters only on the field, where it brings the hero back to idle.
			if (k[1] == 0) {
				pressed(code);
			} else if (gameState == PLAY) {
				hero.returnToIdle();
			}
			// Resyncs after each key, so a key that changed the screen leaves the next queued key
			// on the new screen's first row.
			sync();
		}
		// One push per tick with digit 0 and this flag, whether or not any keys came.
		KeySequenceBuffer.push(0, 0x4000000);
		if (gameState == PLAY) {
			hero.checkSkillKeys();
			mapScene.update();
			// While the script runs, the timer counts up each tick; after 76 ticks, about 3 s at
			// 40 ms a frame, the cue ends and the scene reloads with the boss.
			if (MapScene.runScript == 1) {
				// the boss cue over /scene2.img, then the boss arrives on the same scene
				mapScene.cueType = 3;
				mapScene.cueDivisor = 2;
				if (++scriptTimer > 75) {
					scriptTimer = 0;
					mapScene.cueType = 0;
					MapScene.bossStage = 1;
					MapScene.spawnMode = 3;
					mapScene.leaveScene();
					gameState = 2;
				}
			}
		}
		// State 2 loads stage and scene into the map with the hero, then goes to play; scene 101
		// starts with its intro.
		if (gameState == 2) {
			if (scene == 101) {
				mapScene.introState = 1;
			}
			mapScene.loadScene(new MagicActor[] {hero}, tiles, stage, scene);
			mapScene.buildSpriteList();
			gameState = PLAY;
			music();
		} else if (gameState == 30 && ++fade > 30) {
			gameState = GAMEOVER;
		}
		sync();
	}

	// a screen or a menu page that opens starts with its cursor on the first row
	private void sync() {
		if (gameState != lastState || menuPage != lastPage) {
			lastState = gameState;
			lastPage = menuPage;
			cursor = 0;
			note = null;
		}
	}

	/**
	 * Plays track 0 on the title, 1 in normal mode, 3 on the two boss scenes and 2 elsewhere.
	 * Stage 1 scene 5, for example, plays 3 only once MapScene.bossStage is 1.
	 */
	private static void music() {
		boolean boss = stage == 1 && scene == 5 && MapScene.bossStage == 1 || stage == 2 && scene == 28;
		SoundPlayer.play(gameState == TITLE ? 0 : MapScene.normalMode ? 1 : boss ? 3 : 2, -1);
	}

	/**
	 * The field, dialogue, pause and fade screens take any key themselves. Every other state is a
	 * list built by entries(), and the cursor is clamped first because the list can shrink, as
	 * when an item is used up.
	 */
	private void pressed(int key) {
		switch (gameState) {
			case PLAY:
				hero.handleActionKey(key);
				return;
			// The first key only lets the text run on. Once textDone is 1, a key closes the box
			// and moves the nearby NPC's task along: status 1 becomes 2, and status 3 pays its
			// rewards and becomes 4.
			case 14:
				if (textDone == 0) {
					Util.scrollEnabled = true;
					return;
				}
				Task task = tasks[MapScene.nearbyNpc.taskId];
				if (task.status == 1) {
					task.status = 2;
				} else if (task.status == 3) {
					task.applyRewards(hero);
					task.status = 4;
				}
				// An NPC with trade 1 opens its shop after the talk.
				gameState = MapScene.nearbyNpc.trade == 1 ? SHOP : PLAY;
				return;
			case 18:
				pauseStep = 0;
				gameState = PLAY;
				music();
				return;
			case 30:
				return;
		}
		int[] ids = entries();
		cursor = Math.min(cursor, Math.max(0, ids.length - 1));
		// Key 106 backs out: from a menu page to the menu rows, from CHOOSE to the title, and from
		// other lists to the field; the title and game over ignore it.
		if (key == 106) {
			if (gameState == 13 && menuPage != 0) {
				menuPage = 0;
			} else if (gameState == CHOOSE) {
				gameState = TITLE;
			} else if (gameState != TITLE && gameState != GAMEOVER) {
				gameState = PLAY;
				music();
			}
		} else if (ids.length == 0) {
			return;
		} else if (key == 101 || key == 50) {
			// Moves wrap: up on row 0 of three rows gives (0+3-1)%3 = 2, the last row.
			cursor = (cursor + ids.length - 1) % ids.length;
		} else if (key == 102 || key == 56) {
			cursor = (cursor + 1) % ids.length;
		} else if (key == 105 || key == 53) {
			choose(ids[cursor]);
		}
	}

	// the ids a list screen shows: word indices for the fixed menus, data indices for the others
	int[] entries() {
		boolean[] keep;
		switch (gameState) {
			case TITLE:
				return saved ? new int[] {10, 11, 12} : new int[] {10, 12};
			case GAMEOVER:
				return saved ? new int[] {11, 18} : new int[] {18};
			case SHOP:
				return MapScene.nearbyNpc.soldItems;
			case 12:
				keep = MapScene.stageVisited;
				break;
			case 13:
				if (menuPage == 0) {
					return MapScene.normalMode ? new int[] {14, 15, 16, 17, 18} : new int[] {14, 15, 16, 18};
				}
				// Pages 1..3 keep every inventory entry, the 39 skills whose level is not -1, or
				// the tasks with status 2..4.
				keep = new boolean[menuPage == 1 ? hero.inventory.size() : menuPage == 2 ? 39 : tasks.length];
				for (int i = 0; i < keep.length; i++) {
					keep[i] = menuPage == 1 || menuPage == 2 && hero.skillLevels[i] != -1 || menuPage == 3 && tasks[i].status >= 2 && tasks[i].status <= 4;
				}
				break;
			default:
				keep = new boolean[elementNames.length];
				for (int i = 0; i < keep.length; i++) {
					keep[i] = true;
				}
		}
		// The kept indices become the ids; task statuses {0, 2, 4, 5}, for example, give {1, 2}.
		int n = 0;
		int[] ids = new int[keep.length];
		for (int i = 0; i < keep.length; i++) {
			if (keep[i]) {
				ids[n++] = i;
			}
		}
		int[] result = new int[n];
		System.arraycopy(ids, 0, result, 0, n);
		return result;
	}

	String label(int id) {
		switch (gameState) {
			case CHOOSE:
				return elementNames[id];
			case SHOP:
				return items[id].name + "  " + items[id].price;
			case 12:
				return MapScene.stageNames[id];
			case 13:
				if (menuPage == 1) {
					int itemId = hero.inventory.getId(id);
					// Item types 2..4 are worn in slots 0..2, and " E" marks the entry whose id
					// fills its type's slot.
					int slot = items[itemId].type - 2;
					return items[itemId].name + " x" + hero.inventory.counts.elementAt(id) + (slot >= 0 && slot < 3 && hero.inventory.getSlot(slot) == itemId ? " E" : "");
				} else if (menuPage == 2) {
					return hero.magicNames[id] + "  " + hero.magicKeys[id];
				} else if (menuPage == 3) {
					return tasks[id].name;
				}
		}
		return strings[id];
	}

	String info(int id) {
		if (gameState == 13) {
			switch (menuPage) {
				case 1:
					return items[hero.inventory.getId(id)].info;
				case 2:
					return hero.magicInfos[id];
				case 3:
					return tasks[id].content;
			}
		}
		// The shop shows the hero's gold under its list; other screens without a page show nothing
		// there.
		return gameState == SHOP ? strings[26] + hero.gold : null;
	}

	private void choose(int id) {
		switch (gameState) {
			case TITLE:
				if (id == 10) {
					gameState = CHOOSE;
				} else if (id == 11) {
					load();
				} else {
					midlet.destroyApp(true);
				}
				return;
			// Makes a new world, then state 2 loads stage 1 scene 101 on the next tick.
			case CHOOSE:
				newWorld(id);
				stage = 1;
				scene = 101;
				gameState = 2;
				return;
			case SHOP:
				if (hero.gold < items[id].price) {
					note = strings[21];
				} else {
					hero.gold -= items[id].price;
					hero.addItem(id);
					note = strings[1] + items[id].name;
				}
				return;
			case 12:
				mapScene.leaveScene();
				// Ids 0..4 are in stage 1 and 5..9 in stage 2; id 6 goes to stage 2 scene STOPS[6]
				// = 3. Spawn mode 3 brings the hero in at the left end.
				stage = id < 5 ? 1 : 2;
				scene = STOPS[id];
				MapScene.spawnMode = 3;
				gameState = 2;
				return;
			case GAMEOVER:
				if (id == 11) {
					load();
				} else {
					gameState = TITLE;
					music();
				}
				return;
		}
		// Only state 13 reaches this point. Items are used, while the skill and task pages only
		// show. Rows 14..16 open pages 1..3, 17 saves and reports whether it worked, and 18
		// returns to the title.
		if (menuPage == 1) {
			useItem(id);
		} else if (menuPage != 0) {
			return;
		} else if (id >= 14 && id <= 16) {
			menuPage = id - 13;
		} else if (id == 17) {
			note = save() ? strings[22] : strings[27];
		} else if (id == 18) {
			gameState = TITLE;
			music();
		}
	}

	/**
	 * Type 5 acts on the hero and uses one up; types 2..4 swap the equipment in slot type-2.
	 * Choosing the worn item again only takes it off, since old then equals id.
	 */
	private static void useItem(int index) {
		int id = hero.inventory.getId(index);
		GameItem item = items[id];
		if (item.type == 5) {
			item.tick(hero);
			hero.consumeItem(index, 1);
		} else if (item.type >= 2 && item.type <= 4) {
			int slot = item.type - 2;
			int old = hero.inventory.getSlot(slot);
			if (hero.inventory.isSlotUsed(slot)) {
				items[old].unequip(hero);
				hero.inventory.clearSlot(slot);
			}
			if (old != id) {
				item.equip(hero);
				hero.inventory.setSlot(id, slot);
			}
		}
	}

	// a new hero in a new world; the scene left behind is freed as a scene change does
	private static void newWorld(int type) {
		if (mapScene != null) {
			mapScene.leaveScene();
		}
		hero = new MagicActor("actor" + type, actorText, type);
		Monster.instanceCount = 1;
		hero.skillFrames = skillFrames;
		hero.effectImages2 = effectImages2;
		mapScene = new MapScene(0, 0);
		tasks = new Task[count(taskText, "task")];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = new Task("task" + i, taskText);
		}
		// Every static a run keeps starts over here, which load() relies on before writing the
		// saved values back.
		Task.killCounts = new int[10];
		Task.prerequisitesMet = 0;
		MapScene.stageVisited = new boolean[10];
		MapScene.stageVisited[0] = true;
		MapScene.bossStage = 0;
		GameItem.clearEffects();
	}

	// tells whether the game was written
	private static boolean save() {
		GameItem.restoreStats(hero);
		int[] status = new int[tasks.length];
		for (int i = 0; i < status.length; i++) {
			status[i] = tasks[i].status;
		}
		DataStore data = new DataStore();
		// The order of this array is the save format: load() reads index 0 as the element and so
		// on up to index 22 as the scene.
		data.putIntArray("hero", new int[] {hero.type, hero.level, hero.level2, hero.hp, hero.maxHp, hero.mp, hero.maxMp, hero.atk, hero.def, hero.mag,
				hero.expGained, hero.expThreshold, hero.gold, hero.maxSkill, hero.speed, hero.bonusAtk, hero.bonusDef, hero.bonusMag, hero.exEffect,
				Task.prerequisitesMet, MapScene.bossStage, stage, scene});
		data.putIntArray("skills", hero.skillLevels);
		data.putIntArray("items", hero.inventory.pack());
		data.putIntArray("tasks", status);
		data.putIntArray("kills", Task.killCounts);
		data.putBooleanArray("visited", MapScene.stageVisited);
		byte[] bytes = ItemListSerializer.packToByteArray(data);
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE, true);
			// A new store gets its first record, which has id 1; later saves overwrite record 1,
			// the one load() reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
			// Continue is offered from now on.
			saved = true;
			return true;
		} catch (Exception e) {
			Util.log(e.getMessage());
			return false;
		} finally {
			close(store);
		}
	}

	// closes a record store that was opened, whatever came of its use
	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilds the world for the saved element through newWorld() and overwrites it with the saved
	 * values, in the order save() wrote them. It then sets state 2, so the next tick loads the
	 * saved stage and scene.
	 */
	private static void load() {
		DataStore data;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE, false);
			data = ItemListSerializer.parseData(store.getRecord(1));
		} catch (Exception e) {
			Util.log(e.getMessage());
			return;
		} finally {
			close(store);
		}
		// a save that cannot be read leaves the game as it is
		if (data == null) {
			return;
		}
		int[] h = data.getIntArray("hero");
		newWorld(h[0]);
		hero.level = h[1];
		hero.level2 = h[2];
		hero.hp = h[3];
		hero.maxHp = h[4];
		hero.mp = h[5];
		hero.maxMp = h[6];
		hero.atk = h[7];
		hero.def = h[8];
		hero.mag = h[9];
		hero.expGained = h[10];
		hero.expThreshold = h[11];
		hero.gold = h[12];
		hero.maxSkill = h[13];
		hero.speed = h[14];
		hero.bonusAtk = h[15];
		hero.bonusDef = h[16];
		hero.bonusMag = h[17];
		hero.exEffect = h[18];
		Task.prerequisitesMet = h[19];
		MapScene.bossStage = h[20];
		stage = h[21];
		scene = h[22];
		hero.skillLevels = data.getIntArray("skills");
		hero.inventory.unpack(data.getIntArray("items"));
		int[] status = data.getIntArray("tasks");
		// newWorld() has just rebuilt tasks, so the statuses are set on fresh tasks by index.
		for (int i = 0; i < status.length; i++) {
			tasks[i].status = status[i];
		}
		Task.killCounts = data.getIntArray("kills");
		MapScene.stageVisited = data.getBooleanArray("visited");
		gameState = 2;
	}

	/**
	 * Field states draw the map scene plus their overlay and return; all other states draw the
	 * shared list screen.
	 */
	protected void paint(Graphics g) {
		int w = Util.screenWidth;
		int h = Util.screenHeight;
		g.setFont(font);
		g.setClip(0, 0, w, h);
		if (gameState == PLAY || gameState == 2 || gameState == 14 || gameState == 18 || gameState == 30) {
			try {
				mapScene.paint(g);
			} catch (RuntimeException e) {
				Util.log(e.getMessage());
			}
			if (gameState == 14) {
				g.setColor(0xffffff);
				// An 80-pixel box set 4 pixels in from the bottom and the sides; drawTextStep
				// reports when its text is complete.
				g.fillRect(4, h - 84, w - 8, 80);
				g.setColor(0);
				g.drawRect(4, h - 84, w - 9, 79);
				if (Util.drawTextStep(g, (w - 24) / 8, 4, 8, h - 84, 8, 16)) {
					textDone = 1;
				}
			} else if (gameState == 18 && pauseStep != 0) {
				g.setColor(0x203050);
				g.fillRect(w / 4, h / 2 - 20, w / 2, 40);
				g.setColor(0xffffff);
				g.drawString(strings[19], w / 2, h / 2 - 8, Graphics.TOP | Graphics.HCENTER);
			} else if (gameState == 30) {
				g.setColor(0);
				// The black cover grows with fade: at 15 of 30 on a 320-pixel screen it is 160
				// pixels tall.
				g.fillRect(0, 0, w, h * fade / 30);
			}
			return;
		}
		g.setColor(0x203050);
		g.fillRect(0, 0, w, h);
		int[] ids = entries();
		cursor = Math.min(cursor, Math.max(0, ids.length - 1));
		// Shows up to 14 rows of 18 pixels from y 40 and scrolls once the cursor passes row 12. A
		// cursor at 15 shows rows 3..16, with the cursor drawn 12 rows down at y 256.
		int first = Math.max(0, cursor - 12);
		for (int i = first; i < ids.length && i < first + 14; i++) {
			int y = 40 + (i - first) * 18;
			if (i == cursor) {
				g.setColor(0xc0a000);
				g.fillRect(10, y - 2, w - 20, 18);
			}
			g.setColor(0xffffff);
			g.drawString(label(ids[i]), 16, y, Graphics.TOP | Graphics.LEFT);
		}
		// A note from choose() takes over the bottom line from the row's info.
		String bottom = note != null ? note : ids.length > 0 ? info(ids[cursor]) : null;
		if (bottom != null) {
			g.drawString(bottom, 10, h - 30, Graphics.TOP | Graphics.LEFT);
		}
		// Titles are word indices too; a menu page uses 13+menuPage, the same word (14..16) as the
		// menu row that opened it.
		g.drawString(gameState == TITLE ? NAME : gameState == GAMEOVER ? strings[20] : gameState == CHOOSE ? strings[13] : strings[gameState == SHOP ? 24 : gameState == 12 ? 23 : menuPage == 0 ? 25 : 13 + menuPage],
				w / 2, 10, Graphics.TOP | Graphics.HCENTER);
	}
}
