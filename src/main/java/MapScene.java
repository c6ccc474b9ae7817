/*
 * Runs one side-scrolling map scene. loadScene reads a scene's properties and tile layers, builds
 * items and NPCs in normal mode or enemies otherwise, and places the player by spawnMode;
 * buildSpriteList then gathers the player, the battle effect and those objects into a Y-sorted
 * array. Each frame update moves everything, scrolls the camera and switches scenes through
 * leaveScene when the player reaches an edge or the center exit, writing the target into
 * GameCanvas.stage and scene. paint draws the layers with parallax and puts the sprites at the
 * layer whose section id is -1, then the HUD, message bar, tracked targets and buff icons. Much
 * state is static and carries across scenes, such as spawnMode, the exit targets, items and the
 * message queues.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {
	public static boolean bossDefeated = false;
	/**
	 * Selects the boss variant for stage 1 scene 5: 0 and 2 redirect to scenes 103 and 104, and 1
	 * keeps scene 5 with a single enemy5 boss.
	 */
	public static int bossStage = 0;
	/**
	 * Set to 1 only for the redirected boss scenes 103 and 104; paint then draws the boss cue
	 * images from bossSceneImages.
	 */
	public static int specialMode = 0;
	public static Image[] frameImages = null;
	public static Image[] stageUiImages = null;
	private static Image[] mapItemImages = null;
	private static Image[] npcImages = null;
	private static Image[] bossSceneImages = null;

	// 已到达过的场景标记
	public static boolean[] stageVisited;

	/**
	 * Ten display names, read once from the trans tag of stage 1's properties as NAME0 to NAME9;
	 * the same length as stageVisited.
	 */
	public static String[] stageNames = null;

	/**
	 * Painted in index order, so a higher index covers a lower one; the layer whose section id is
	 * -1 marks where the sprites are drawn.
	 */
	private TileMap[] layers = null;

	/**
	 * Set by update to the last NPC the player came within 10 px vertically and 40 px horizontally
	 * of.
	 */
	static Monster nearbyNpc;

	/**
	 * Items and NPCs of a normal-mode scene; static, and set to null by leaveScene.
	 */
	private static Monster[] items;
	/**
	 * Enemies of a combat scene, built in loadScene and dropped by leaveScene.
	 */
	private Monster[] enemies = null;
	// 全部精灵（玩家+特效+道具或敌人）
	private Monster[] sprites = null;

	/**
	 * Only element 0 is used, as the controlled player.
	 */
	private static MagicActor[] players;

	private BattleEffect[] battleEffects = null;

	/**
	 * Stage id of the loaded scene; 1 turns on snow in combat scenes.
	 */
	public static int stageType;

	/**
	 * Can differ from the requested scene because of the boss redirect; paint's intro branch
	 * switches on it.
	 */
	private static int sceneId;

	private int layerCount = 0;

	/**
	 * From ISNORMAL. True scenes hold items and NPCs and apply collision against them, and false
	 * scenes hold enemies.
	 */
	public static boolean normalMode;

	/**
	 * Index into a layer's images, used by speed-0 layers as the repeated backdrop.
	 */
	private int backImgIndex = 0;

	/**
	 * Image indexes from itemOffset up to npcOffset are map items, and those from npcOffset up are
	 * NPCs.
	 */
	private int itemOffset = 0;

	private int npcOffset = 0;

	/**
	 * The two halves are split so they add up to the full width even when it is odd, e.g. 241
	 * gives 120 and 121.
	 */
	private int halfScreenW = Util.screenWidth >> 1;

	private int otherHalfW = Util.screenWidth - halfScreenW;

	public static int minWalkY;

	/**
	 * Main layer width in pixels. The right exit fires when the player's x reaches it, and right
	 * scrolling stops before the view passes it.
	 */
	public static int mapPixelWidth;

	/**
	 * Left edge of the view in map pixels; every layer and sprite is offset by it.
	 */
	int cameraX = 0;

	int cameraTargetX = 0;
	int tileWidth = 0;

	int tileHeight = 0;

	/**
	 * How far the main layer is taller than the screen. Map rows are shifted up by it so that the
	 * bottom row sits at the screen bottom.
	 */
	private int layerOffsetY = 0;

	private int mainLayerCols = 0;

	private int mainLayerRows = 0;

	String stageName = null;

	/**
	 * Neighbour scenes reached by walking off the left or right edge; a zero stage or scene
	 * disables that exit.
	 */
	static int leftStage;

	static int leftScene;

	static int rightStage;

	static int rightScene;

	/**
	 * Target of the in-map exit at (exitX, exitY); a zero stage disables it.
	 */
	private int centerStage = 0;

	private int centerScene = 0;

	/**
	 * A value of 1 or 2 picks spawnMode 0 or 1 for the scene entered through the center exit.
	 */
	private int exitDir = 0;

	/**
	 * Stored in pixels. exitY is also shifted up by layerOffsetY once the main layer is read.
	 */
	private int exitX = 0;

	private int exitY = 0;

	/**
	 * Set when the edge taken matches OUT_DIR; leaveScene then forces spawnMode to 1.
	 */
	private boolean exitPending = false;

	private int outDir = 0;

	int spawnX = 0;

	int spawnY = 0;

	/**
	 * How the next scene places the player: 3 at the left end, 2 at the right end, and 0 or 1 at
	 * the exit tile.
	 */
	public static int spawnMode;

	/**
	 * One outline color per layer index, so only layers 0 to 5 can take one.
	 */
	private int[] layerColors = {0xff0000, 0xffff00, 0x00ff00, 0x0000ff, 0x990ccc, 0xff00ff};

	public static int runScript;

	/**
	 * Chooses the exit arrow that paint draws on the main layer; 0 and values above 6 draw none.
	 */
	private int cursorType = 0;

	/**
	 * Set by loadScene; buildSpriteList rebuilds the sprite array only while it is true.
	 */
	private boolean needsRebuild = false;

	/**
	 * True for scene 101, which paint draws from scene.img instead of tile layers.
	 */
	private boolean introScene = false;

	private int[] playerPos = new int[2];

	/**
	 * A shake lasts six update ticks and moves the main layer by shakeOffset.
	 */
	private static int shakeTick;

	private static boolean shaking;

	private static int shakeOffset;

	private int drawX = 0;

	private int drawY = 0;
	/**
	 * paint draws the intro scenery only while this is 1.
	 */
	public int introState = 0;

	private static Image[] sceneImages;

	/**
	 * Width of the black bars that cover the intro; it shrinks by 2 px per frame to reveal the
	 * scene.
	 */
	private int blackBarWidth = Util.screenWidth / 10;

	/**
	 * With specialMode 1, type 2 draws a mirrored cue at screenWidth - screenWidth/cueDivisor and
	 * type 3 a centered cue at screenWidth/cueDivisor.
	 */
	int cueType = 0;

	int cueDivisor = 0;

	/**
	 * The sequence 0,0,1,1 keeps each cue image up for two paint calls.
	 */
	final int[] bossCueFrames;

	final int[] activeSlots;

	int[] cueFrames;

	private static boolean paused;
	private static int delayFrames;

	private int[] colorTable;

	private int hudOffsetX;

	/**
	 * Compared with the player's combo count on each paint so that a change restarts the slide-in.
	 */
	private int lastComboCount;

	private int hudTimer;

	private boolean hudVisible;

	/**
	 * Minimap geometry at 4 px per tile, centered horizontally just above the screen bottom.
	 */
	private int miniMapLeft;

	private int miniMapTop;

	private int miniMapWidth;

	private int miniMapHeight;

	private int hudY;

	/**
	 * Image indexes for the bottom-left corner animation.
	 */
	private static int[] animFrames;
	private int animIndex;

	/**
	 * Up to three recent targets, shown at the top right with their HP, oldest first.
	 */
	private static Vector trackedSprites;

	/**
	 * Queue of strings that drawMessages shows one at a time.
	 */
	private static Vector messages;

	private int messageY;

	private boolean messageRising;

	/**
	 * Integer indexes into GameCanvas.cursorImages, kept free of duplicates.
	 */
	static Vector buffIcons;

	private boolean showBuffIcons;

	private Random rng;

	/**
	 * Horizontal drift cycle for snowflakes: 14 steps that rise from 0 to 6 and fall back.
	 */
	private int[] waveOffsets;

	/**
	 * Per-flake state for 20 flakes: drift phase, start x in map pixels, start height above the
	 * screen, drift, fall so far and image type.
	 */
	private int[] snowFrame;

	private int[] snowX;
	private int[] snowY;

	private int[] snowDrift;
	private int[] snowFall;

	private int[] snowType;

	private int flakeX;

	private int flakeY;

	static {
		// Ten flags that loadScene sets: indexes 0-4 for stage 1 landmark scenes and 5-9 for stage
		// 2. Index 0 starts as visited.
		stageVisited = new boolean[10];
		stageVisited[0] = true;
		nearbyNpc = null;
		items = null;

		// Default 3 puts the player at the left end of the first scene.
		spawnMode = 3;
		shakeTick = 0;
		shaking = false;
		paused = false;
		delayFrames = 40;
		// Each image index appears twice, so the corner animation advances on every second paint.
		animFrames = new int[]{
				6, 6, 7, 7, 8, 8, 9, 9
		};
		trackedSprites = new Vector();
		messages = new Vector();
		buffIcons = new Vector();
	}

	/**
	 * Fixes the tiles at 32x32 and sets a default spawn two tiles above the screen bottom near the
	 * left edge.
	 */
	public MapScene(int initX, int initY) {
		tileHeight = 32;
		tileWidth = 32;
		cameraX = 0;
		cameraTargetX = 0;
		spawnX = 32;
		spawnY = Util.screenHeight - 64;
		spawnMode = 3;

		bossCueFrames = new int[4];
		bossCueFrames[0] = 0;
		bossCueFrames[1] = 0;
		bossCueFrames[2] = 1;
		bossCueFrames[3] = 1;

		activeSlots = new int[1];
		activeSlots[0] = 2;
		cueFrames = bossCueFrames;

		colorTable = new int[4];
		colorTable[0] = 0x18242d;
		colorTable[1] = 0x143046;
		colorTable[2] = 0x094d85;
		colorTable[3] = 0x0360ae;
		hudOffsetX = 0;
		lastComboCount = 0;
		hudTimer = 0;
		hudVisible = false;
		miniMapLeft = 0;
		miniMapTop = 0;
		miniMapWidth = 0;
		miniMapHeight = 0;
		hudY = 2;
		animIndex = 0;
		messageY = 0;
		messageRising = true;
		showBuffIcons = true;
		rng = new Random();

		// Drift sequence for snowflakes; initSnow and drawSnow index it modulo its length.
		waveOffsets = new int[14];
		waveOffsets[0] = 2;
		waveOffsets[1] = 2;
		waveOffsets[2] = 4;
		waveOffsets[3] = 4;
		waveOffsets[4] = 4;
		waveOffsets[5] = 6;
		waveOffsets[6] = 6;
		waveOffsets[7] = 4;
		waveOffsets[8] = 4;
		waveOffsets[9] = 4;
		waveOffsets[10] = 2;
		waveOffsets[11] = 2;
		waveOffsets[12] = 0;
		waveOffsets[13] = 0;

		// Twenty flakes, the fixed count that initSnow and drawSnow loop over.
		snowFrame = new int[20];
		snowX = new int[20];
		snowY = new int[20];
		snowDrift = new int[20];
		snowFall = new int[20];
		snowType = new int[20];
		flakeX = 0;
		flakeY = 0;
	}

	/**
	 * Loads the shared hit effect list into Monster.hitImages the first time only; later calls do
	 * nothing.
	 */
	private static void loadEffectImages() {
		if (Monster.hitImages == null) {
			Monster.hitImages = Util.loadImageList("/effect.img");
		}
	}

	private static void loadBossSceneImages() {
		if (bossSceneImages == null) {
			bossSceneImages = Util.loadImageList("/scene2.img");
		}
	}

	/**
	 * Loads scene sceneNo of stage stageId into this object and places actors[0]; it must run
	 * before buildSpriteList, which collects the objects built here. It reads the scene block of
	 * mapinfostage<stageId>.properties, builds each layer through Util.loadStage and
	 * Util.parseMap, then respawns the player and reseeds the snow.
	 */
	public final void loadScene(MagicActor[] actors, Image[] res, int stageId, int sceneNo) {
		Object currentItem = null;
		// Returns with nothing loaded when GameCanvas.isCheck11Failed() reports true.
		if (GameCanvas.isCheck11Failed()) {
			return;
		}

		// A fresh list for each scene, so targets tracked on the previous map are not shown.
		trackedSprites = new Vector();

		stageType = stageId;
		sceneId = sceneNo;

		players = actors;

		// A single battle effect, shared with the player, which buildSpriteList puts in sprite
		// slot 1.
		battleEffects = new BattleEffect[1];
		battleEffects[0] = new BattleEffect(actors[0].skillFrames);
		actors[0].battleEffect = battleEffects[0];

		loadEffectImages();
		specialMode = 0;

		// bossStage redirects stage 1 scene 5: 0 and 2 switch to scenes 103 and 104 with boss cue
		// images, so the properties below come from those blocks. Other values keep scene 5.
		if (stageId == 1 && sceneNo == 5) {
			switch (bossStage) {
				case 0: {
					stageType = 1;
					sceneId = 103;
					sceneNo = 103;
					specialMode = 1;
					loadBossSceneImages();
					spawnMode = 3;
					break;
				}
				case 2: {
					stageType = 1;
					sceneId = 104;
					sceneNo = 104;
					specialMode = 1;
					loadBossSceneImages();
					spawnMode = 3;
					break;
				}
				default: {
					break;
				}
			}
		}

		// Property text of this scene, from which every value below is read.
		String mapProps = Util.getTagContent("/mapinfostage" + stageId + ".properties", "scene" + sceneNo);
		runScript = Util.getIntValue(mapProps, "RUNSCRIPT");
		cursorType = Util.getIntValue(mapProps, "cursor");
		try {
			stageName = Util.getStringOrBlank(mapProps, "NAME");
		} catch (Exception e) {
			Util.log(e.getMessage());
		}
		// The stage names are read only on the first load.
		if (stageNames == null) {
			stageNames = new String[10];
			String transProps = Util.getTagContent("/mapinfostage1.properties", "trans");
			try {
				for (int i = 0; i < stageNames.length; i++) {
					stageNames[i] = Util.getStringOrBlank(transProps, "NAME" + i);
				}
			} catch (Exception e) {
				Util.log(e.getMessage());
			}
		}

		// Only the listed landmark scenes set a stageVisited flag; the rest leave the flags
		// unchanged.
		if (stageId == 1) {
			switch (sceneNo) {
				case 1: {
					stageVisited[0] = true;
					break;
				}
				case 3: {
					stageVisited[1] = true;
					break;
				}
				case 9: {
					stageVisited[2] = true;
					break;
				}
				case 17: {
					stageVisited[3] = true;
					break;
				}
				case 23: {
					stageVisited[4] = true;
					break;
				}
				default: {
					break;
				}
			}
		} else if (stageId == 2) {
			switch (sceneNo) {
				case 1: {
					stageVisited[5] = true;
					break;
				}
				case 3: {
					stageVisited[6] = true;
					break;
				}
				case 7: {
					stageVisited[7] = true;
					break;
				}
				case 13: {
					stageVisited[8] = true;
					break;
				}
				case 19: {
					stageVisited[9] = true;
					break;
				}
				default: {
					break;
				}
			}
		}
		leftStage = Util.getIntValue(mapProps, "LEFT_STAGE");
		leftScene = Util.getIntValue(mapProps, "LEFT_SCENE");
		rightStage = Util.getIntValue(mapProps, "RIGHT_STAGE");
		rightScene = Util.getIntValue(mapProps, "RIGHT_SCENE");
		centerStage = Util.getIntValue(mapProps, "CENTER_STAGE");
		centerScene = Util.getIntValue(mapProps, "CENTER_SCENE");
		exitDir = Util.getIntValue(mapProps, "EXIT_DIR");
		// Tile units are converted to pixels, e.g. EXIT_X 12 gives 384.
		exitX = Util.getIntValue(mapProps, "EXIT_X") * this.tileWidth;
		exitY = Util.getIntValue(mapProps, "EXIT_Y") * tileHeight;
		outDir = Util.getIntValue(mapProps, "OUT_DIR");
		Util.getIntValue(mapProps, "OUT_X");
		Util.getIntValue(mapProps, "OUT_Y");
		normalMode = Util.getBooleanValue(mapProps, "ISNORMAL");
		layerCount = Util.getIntValue(mapProps, "LAYER_NUM");
		backImgIndex = Util.getIntValue(mapProps, "BACKIMG");
		itemOffset = Util.getIntValue(mapProps, "ITEMOFF");
		npcOffset = Util.getIntValue(mapProps, "NPCOFF");

		// Scene 101 is the intro and has no tile layers; every other scene builds its layers here.
		if (sceneNo != 101) {
			introScene = false;
			layers = null;
			layers = new TileMap[layerCount];
			Util.log("layerNum: " + layerCount + " gameStage:" + stageId);
			// Prepares the stage data that Util.parseMap reads for each layer; clearParseMap
			// releases it after the loop.
			Util.loadStage(stageId);
			for (int layer = 0; layer < layerCount; layer++) {
				layers[layer] = new TileMap(res, tileWidth, tileHeight);

				layers[layer].sectionId = Util.getIntValue(mapProps, "LAYER" + layer);
				// Section -1 or 0 has no tile data, so only its vertical offset is kept; paint
				// draws the sprites at the -1 layer.
				if (layers[layer].sectionId == -1 || layers[layer].sectionId == 0) {
					layers[layer].offset = (Util.getIntValue(mapProps, "POS_LAYER" + layer)) * tileHeight;
					continue;
				}

				// parseMap types 1 to 5 fetch different tables for the section. tileLayer is
				// indexed by row first, which gives the grid size.
				layers[layer].imageIndex = Util.parseMap(0, (byte) 1);
				layers[layer].tileLayer = Util.parseMap(layers[layer].sectionId, (byte) 5);
				layers[layer].mapCols = layers[layer].tileLayer[0].length;
				layers[layer].mapRows = layers[layer].tileLayer.length;
				layers[layer].tileAttr = Util.parseMap(layers[layer].sectionId, (byte) 2);
				Util.parseMap(layers[layer].sectionId, (byte) 3);
				layers[layer].tileFlag = Util.parseMap(layers[layer].sectionId, (byte) 4);
				layers[layer].speed = Util.getIntValue(mapProps, "SPEED_LAYER" + layer);

				// 速度为1的是主图层，按它确定地图尺寸与垂直偏移
				if (layers[layer].speed == 1) {
					// E.g. 12 rows of 32 px on a 320 px screen give 64, so the map is drawn 64 px
					// higher and the exit box moves up by the same amount.
					layerOffsetY = layers[layer].mapRows * tileHeight - Util.screenHeight;
					mainLayerCols = layers[layer].mapCols;
					mainLayerRows = layers[layer].mapRows;
					exitY -= layerOffsetY;
				}
				layers[layer].offset = (Util.getIntValue(mapProps, "POS_LAYER" + layer)) * tileHeight;
				layers[layer].outlineColor = layerColors[layer];
				// In normal mode only layer 3 carries objects. It is scanned twice: first to count
				// objects and collect the image indexes to load, then to build one Monster per
				// object.
				if (normalMode && layers[layer].tileFlag != null && layer == 3) {
					try {
						int mapCols = layers[layer].mapCols;
						int mapRows = layers[layer].mapRows;
						int itemCount = 0;
						Vector itemIds = new Vector();
						Vector npcIds = new Vector();

						for (int my = 0; my < mapRows; my++) {
							for (int mx = 0; mx < mapCols; mx++) {

								// Bits 16 to 23 of a cell hold an object id plus one, so 0 means
								// an empty cell.
								int layerMapIndex = (layers[layer].tileLayer[my][mx] >> 16) & 0xff;
								if ((layerMapIndex -= 1) < 0) {
									continue;
								}
								itemCount++;
								int imgIndex = layers[layer].tileFlag[layerMapIndex][0];
								// The image index picks the kind: from itemOffset up to npcOffset
								// an item, from npcOffset up an NPC.
								if (imgIndex >= itemOffset && imgIndex < npcOffset) {
									itemIds.addElement(new Integer(layers[layer].imageIndex[imgIndex][0]));
								} else {
									if (imgIndex >= npcOffset) {
										// Works out to npcOffset + 2 × (image − npcOffset),
										// because each NPC has two frames stored side by side.
										// E.g. image npcOffset + 3 gives frames 6 and 7 once the
										// offset is removed below; stage 2 shifts them down by 8.
										int t = layers[layer].imageIndex[imgIndex][0] - npcOffset;
										t += 1;
										t = t + t - 1;
										t -= 1;
										t += npcOffset;
										if (stageId == 2) {
											t -= 8;
										}
										npcIds.addElement(new Integer(t));
										npcIds.addElement(new Integer(t + 1));
									}
								}
							}
						}
						int[] itemIndexes = new int[itemIds.size()];
						int[] npcIndexes = new int[npcIds.size()];
						for (int i = 0; i < itemIndexes.length; i++) {
							itemIndexes[i] = ((Integer) itemIds.elementAt(i)).intValue() - itemOffset;
						}
						itemIds.removeAllElements();
						for (int i = 0; i < npcIndexes.length; i++) {
							npcIndexes[i] = ((Integer) npcIds.elementAt(i)).intValue() - npcOffset;
						}
						npcIds.removeAllElements();
						// Only the listed indexes are loaded from each image file.
						mapItemImages = Util.loadImagesByIndex("/mapitem" + stageId + ".img", itemIndexes);
						npcImages = Util.loadImagesByIndex("/npc" + stageId + ".img", npcIndexes);

						// Sized by every non-empty cell counted in the first pass.
						items = new Monster[itemCount];
						int itemIndex = 0;
						// Reused for each object: slots 0-1 hold the position, 2-3 the image size,
						// and 6 the NPC number or -1 for an item.
						int[] itemData = new int[9];
						try {
							for (int ay = 0; ay < mapRows; ay++) {
								for (int ax = 0; ax < mapCols; ax++) {
									int index = (layers[layer].tileLayer[ay][ax] >> 16) & 0xff;
									Image[] tmpImages = new Image[2];
									if (index - 1 < 0) {
										continue;
									}
									int dataIndex = layers[layer].tileFlag[index - 1][0];
									if (dataIndex >= npcOffset) {
										// The same mapping as the first pass without npcOffset
										// added, which gives the frame pair directly.
										int t = layers[layer].imageIndex[dataIndex][0] - npcOffset;
										t += 1;
										t = t + t - 1;
										t -= 1;
										if (stageId == 2) {
											t -= 8;
										}
										tmpImages[0] = npcImages[t];
										tmpImages[1] = npcImages[t + 1];
										itemData[0] = ax * this.tileWidth;
										// Bottom edge of the tile in screen coordinates, e.g. row
										// 7 with a 64 px offset gives 8 × 32 − 64 = 192.
										itemData[1] = (ay + 1) * tileHeight - layerOffsetY;
										itemData[2] = tmpImages[0].getWidth();
										itemData[3] = tmpImages[0].getHeight();
										itemData[4] = 20;
										itemData[5] = 10;
										// NPC number from the frame pair, e.g. frames 6 and 7 give
										// Npc4; stage 2 numbers start 13 higher.
										itemData[6] = t / 2 + 1;
										if (stageId == 2) {
											itemData[6] += 13;
										}

										// The NPC's block in npcText supplies its task, trade
										// flag, name, sold list and dialogue.
										String s = Util.getTagContentFromText(GameCanvas.npcText, "Npc" + itemData[6]);
										itemData[7] = Util.getIntValue(s, "task");
										itemData[8] = Util.getIntValue(s, "trade");
										String name = "";
										try {
											name = Util.getStringOrBlank(s, "name");
										} catch (Exception e) {
											Util.log(e.getMessage());
										}
										int[] soldItems = null;
										// Only trading NPCs, with trade set to 1, get a sold list.
										if (itemData[8] == 1) {
											soldItems = Util.getIntArray(s, "sold");
										}
										// Four dialogue lines, dialoge1 to dialoge4; a read that
										// throws leaves that entry null.
										String[] texts = new String[4];
										for (int i = 0; i < texts.length; i++) {
											try {
												texts[i] = Util.getStringOrBlank(s, "dialoge" + (i + 1));
											} catch (Exception e) {
												Util.log(e.getMessage());
											}
										}
										items[itemIndex] = new Monster(tmpImages, itemData, texts, soldItems, name);
										itemIndex++;
									} else {
										try {
											// The item image is found by subtracting itemOffset
											// from the layer's image index; an object that fails
											// is logged and skipped.
											Image img = mapItemImages[layers[layer].imageIndex[dataIndex][0] - itemOffset];
											itemData[0] = ax * this.tileWidth;
											itemData[1] = (ay + 1) * tileHeight - layerOffsetY;
											itemData[2] = img.getWidth();
											itemData[3] = img.getHeight();
											itemData[4] = layers[layer].imageIndex[dataIndex][3];
											itemData[5] = layers[layer].imageIndex[dataIndex][4];
											itemData[6] = -1;
											items[itemIndex] = new Monster(img, itemData);
											itemIndex++;
										} catch (RuntimeException e2) {
											Util.log(e2.getMessage());
											Util.log("imgIndex: " + dataIndex);
											Util.log("mapItemImgNum: " + itemOffset);
											Util.log("bbbb: " + (layers[layer].imageIndex[dataIndex][0] - itemOffset));
										}
									}
								}
							}
						} catch (RuntimeException e3) {
							Util.log(e3.getMessage());
						}
					} catch (RuntimeException e4) {
						Util.log("mapLayer[" + layer + "] has error !!!!!");
						Util.log("mapLayer[" + layer + "].layerSpeed: " + layers[layer].speed);
					}
				} else {
					// In combat scenes any layer with flags places enemies. They are counted first
					// so the array can be sized and enemy frames loaded only when there is at
					// least one.
					if (!normalMode && layers[layer].tileFlag != null) {
						loadEffectImages();
						try {
							int mapCols = layers[layer].mapCols;
							int mapRows = layers[layer].mapRows;

							int monsterCount = 0;
							for (int my = 0; my < mapRows; my++) {
								for (int mx = 0; mx < mapCols; mx++) {
									int imgIndex = (layers[layer].tileLayer[my][mx] >> 16) & 0xff;
									if ((imgIndex -= 1) < 0) {
										continue;
									}
									monsterCount++;
								}
							}
							if (monsterCount > 0) {
								GameCanvas.loadEnemyFrames();
							}
							enemies = new Monster[monsterCount];
							int monsterIndex = 0;
							for (int ay = 0; ay < mapRows; ay++) {
								for (int ax = 0; ax < mapCols; ax++) {
									int imgIndex = (layers[layer].tileLayer[ay][ax] >> 16) & 0xff;
									if ((imgIndex -= 1) < 0) {
										continue;
									}
									// Stage 2 enemy types come after stage 1's five, so its
									// indexes start at 5.
									if (stageId == 2) {
										imgIndex += 5;
									}
									// 同类敌人只加载一次，之后复制已创建的实例
									if (!Monster.typeLoaded[imgIndex]) {
										// The first enemy of a type reads its definition from
										// enemyText under enemy<n>. typeFirstIndex records its
										// slot so that later ones of the type copy it.
										enemies[monsterIndex] = new Monster("enemy" + (imgIndex + 1), GameCanvas.enemyText);
										// Enemies spawn at the player's level, standing on the
										// bottom of their tile.
										enemies[monsterIndex].respawn(ax * this.tileWidth, (ay + 1) * tileHeight - layerOffsetY, actors[0].level);
										Monster.typeFirstIndex[imgIndex] = monsterIndex;
										Monster.typeLoaded[imgIndex] = true;
									} else {
										enemies[monsterIndex] = new Monster(enemies[Monster.typeFirstIndex[imgIndex]]);
										enemies[monsterIndex].respawn(ax * this.tileWidth, (ay + 1) * tileHeight - layerOffsetY, actors[0].level);
									}
									monsterIndex++;
								}
							}
						} catch (Exception e5) {
							Util.log("createEnemy err");
							Util.log(e5.getMessage());
						}
						if (stageId == 1 && sceneNo == 5) {
							if (bossStage == 2) {
								Monster.randomInt(100);
							}
							// bossStage 1 replaces all placed enemies with one enemy5 boss
							// standing on tile row 2, column 4.
							if (bossStage == 1) {
								bossSceneImages = null;
								Util.log("bossinit");
								enemies = new Monster[1];
								enemies[0] = new Monster("enemy5", GameCanvas.enemyText);
								enemies[0].respawn(4 * this.tileWidth, 3 * tileHeight - layerOffsetY, actors[0].level);
								Monster.typeFirstIndex[5] = 0;
								Monster.typeLoaded[5] = true;
								Util.log("bosscreate");
								// Clearing the edge targets keeps the player from leaving by
								// either side during this fight.
								rightScene = 0;
								rightStage = 0;
								leftScene = 0;
								leftStage = 0;
							}
						}
						// Stage 2 scene 28 replaces its enemies with one enemy10 boss, which is
						// given the player's skill frames as fire images.
						if (stageId == 2 && sceneNo == 28) {
							Util.log("bossinit");
							enemies = new Monster[1];
							enemies[0] = new Monster("enemy10", GameCanvas.enemyText);
							enemies[0].respawn(4 * this.tileWidth, 3 * tileHeight - layerOffsetY, actors[0].level);
							enemies[0].fireImages = actors[0].skillFrames;
							Monster.typeFirstIndex[10] = 0;
							Monster.typeLoaded[10] = true;
							Util.log("bosscreate");
						}
					}
				}
			}
			Util.clearParseMap();
			// The minimap uses 4 px per tile, e.g. 40 columns on a 240 px screen make it 160 px
			// wide with its left edge at 40.
			miniMapWidth = mainLayerCols << 2;
			miniMapHeight = mainLayerRows << 2;
			miniMapLeft = Util.screenWidth - miniMapWidth >> 1;
			miniMapTop = Util.screenHeight - (mainLayerRows << 2) - 2;
			mapPixelWidth = mainLayerCols * this.tileWidth;
			// E.g. a 32 px layer offset gives 32 + 32 + 16 = 80.
			minWalkY = Math.abs(layerOffsetY) + tileHeight + tileHeight / 2;
			needsRebuild = true;
			// Mode 2 enters at the right end with the map's right edge at the view's edge. E.g. 40
			// columns of 32 px on a 240 px screen give spawnX 1248 and cameraX 1040, and 1040 +
			// 240 = 1280.
			if (spawnMode == 2) {
				cameraTargetX = 0;
				spawnX = (mainLayerCols - 1) * this.tileWidth;
				cameraX = spawnX - Util.screenWidth + this.tileWidth;
			} else if (spawnMode == 3) {
				cameraX = 0;
				cameraTargetX = 0;
				spawnX = this.tileWidth;
			} else if (spawnMode == 0) {
				// Entering through the center exit puts the player at the exit tile, with the
				// camera 86 px to its left.
				spawnX = exitX;
				cameraX = exitX - 64 - 22;
				spawnY = Util.screenHeight - 2 * tileHeight;
			} else if (spawnMode == 1) {
				spawnX = exitX;
				cameraX = exitX - 64 - 22;
				spawnY = Util.screenHeight - 2 * tileHeight;
			}
		} else {
			introScene = true;
			needsRebuild = true;
			if (sceneImages == null) {
				sceneImages = Util.loadImageList("/scene.img");
			}
			cameraX = 0;
			cameraTargetX = 0;
			spawnX = 100;
			// Lowers the spawn point by 10 px from its previous value.
			spawnY += 10;
			spawnMode = 2;
			mapPixelWidth = 20 * this.tileWidth;
			blackBarWidth = Util.screenWidth / 10;
		}

		// The player respawns with spawnMode passed as the third argument; the snow is then
		// reseeded around the new camera.
		actors[0].respawn(spawnX, spawnY, spawnMode);
		initSnow();
	}

	public static void loadFrameImages() {
		if (frameImages == null) {
			frameImages = Util.loadImageList("/frameandnum.img");
		}
	}

	/**
	 * Fills the sprite array sized by Monster.instanceCount: the player at 0, the battle effect at
	 * 1, then the scene's items or enemies from slot 2, and sorts it by y. Call it once after each
	 * loadScene; a call without a new load only logs.
	 */
	public final void buildSpriteList() {
		if (needsRebuild) {

			loadFrameImages();

			if (stageUiImages == null) {
				stageUiImages = Util.loadImageList("/stageui.img");
			}
			Util.log("Sprite.sprCount: " + Monster.instanceCount);
			sprites = new Monster[Monster.instanceCount];

			sprites[0] = players[0];
			sprites[1] = battleEffects[0];
			if (items != null) {
				// The objects are shifted by 2 past the player and effect slots.
				for (int i = 2; i < items.length + 2; i++) {
					sprites[i] = items[i - 2];
				}
			}
			if (enemies != null) {
				for (int i = 2; i < enemies.length + 2; i++) {
					sprites[i] = enemies[i - 2];
				}
			}
			sortSprites(sprites);

			needsRebuild = false;
		} else {
			Util.log("mapLayer has not initted !!!!!");
		}
	}

	/**
	 * Clears per-scene state before the next loadScene. It resets the player's overlay and combo,
	 * drops items, enemies and tracked targets, and clears the per-type enemy flags so that the
	 * next scene builds fresh enemy definitions. Callers set GameCanvas stage, scene, spawnMode
	 * and gameState around it.
	 */
	public final void leaveScene() {
		// A pending exit replaces the spawnMode that the caller just set with 1.
		if (exitPending) {
			spawnMode = 1;
			exitPending = false;
		}
		players[0].overlayMode = 0;
		players[0].comboCount = 0;
		Monster.showNames = false;
		trackedSprites.removeAllElements();
		items = null;
		if (enemies != null) {
			for (int i = 0; i < Monster.typeLoaded.length; i++) {
				Monster.typeLoaded[i] = false;
			}
		}
		enemies = null;
		if (players[0] != null) {
			// Only the player carries into the next scene, so the instance count restarts at 1.
			Monster.instanceCount = 1;
			players[0].setState(1);
			// The player's height is kept as the spawn height for the next scene.
			spawnY = players[0].y;
		} else {
			Monster.instanceCount = 0;
		}
		System.gc();
	}

	/**
	 * One game tick. It moves the player, handles NPC collision or enemy updates and drop pickup,
	 * re-sorts the sprites, scrolls the camera, checks the three exits and advances the screen
	 * shake.
	 */
	public final void update() {
		players[0].update(enemies);
		GameItem.updateEffects(players[0]);
		if (normalMode) {
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].onScreen) {
						// collide returns the player's position adjusted against the item, and
						// that position replaces the current one.
						playerPos = players[0].collide(items[i], players[0].direction, players[0].speed);
						players[0].x = playerPos[0];
						players[0].y = playerPos[1];
					}
					// 玩家靠近NPC时切换其显示状态并记为当前对象
					if (items[i].kind == 0x15) {
						// An NPC counts as near within 10 px vertically and 40 px horizontally;
						// its mark is set to 1 while near and to 0 otherwise.
						if (Math.abs(players[0].y - items[i].y) < 10 && Math.abs(players[0].x - items[i].x) < 40) {
							items[i].setMark(1);
							nearbyNpc = items[i];
						} else {
							items[i].setMark(0);
						}
					}
				}
			}
		} else {
			if (enemies != null) {
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i].visible) {
						if (enemies[i].state != -1) {
							Monster.liveEnemyCount++;
						} else {
							// 拾取被击败敌人掉落的道具
							if (enemies[i].dropAvailable && Util.rectIntersects(players[0].x - (players[0].boundW >> 1), players[0].y - players[0].moveBox, players[0].width, players[0].moveBox, enemies[i].dropX, enemies[i].dropY, enemies[i].dropW, enemies[i].dropH)) {
								// The drop is picked up when the player's move box overlaps its
								// rectangle. It is flagged as taken and a message made of
								// strings[1] and the item name is queued.
								players[0].addItem(enemies[i].dropId);
								enemies[i].dropPickedUp = true;
								enemies[i].dropAvailable = false;

								String msg = GameCanvas.strings[1] + GameCanvas.items[enemies[i].dropId].name;
								messages.addElement(msg);
							}
						}
						// Every visible enemy is activated and updated against the player, whether
						// alive or defeated.
						enemies[i].active = true;
						enemies[i].update(players[0]);
					}
					if (i == enemies.length - 1) {
						Monster.liveEnemyCount = 0;
					}
				}
			}
		}
		// Re-sorted on every tick because positions have changed.
		sortSprites(sprites);

		// Scrolls left while the player is in the left half of the view. States 16 and 17 double
		// the step, and a step that would reach 0 or less is skipped.
		if (players[0].x - cameraX < halfScreenW) {
			if (cameraX > 0) {
				if (players[0].state != 16 && players[0].state != 17) {
					if (cameraX - players[0].speed > 0) {
						cameraX -= players[0].speed;
					}
				} else {
					if (cameraX - (players[0].speed << 1) > 0) {
						cameraX -= players[0].speed << 1;
					}
				}
			}
			// The left exit needs both targets non-zero and the player at or left of the view
			// edge; the next scene then spawns the player at its right end.
			if (leftStage != 0 && leftScene != 0 && players[0].x <= cameraX) {
				GameCanvas.stage = leftStage;
				GameCanvas.scene = leftScene;
				spawnMode = 2;
				if (outDir == 1) {
					exitPending = true;
				}
				leaveScene();
				GameCanvas.gameState = 2;
			}
		}
		// Scrolls right only while the view's right edge stays inside the map; here only state 16
		// doubles the step.
		if (players[0].x - cameraX > otherHalfW) {
			if (cameraX + Util.screenWidth < mapPixelWidth) {
				if (players[0].state == 16) {
					if (cameraX + Util.screenWidth + (players[0].speed << 1) < mapPixelWidth) {
						cameraX += (players[0].speed << 1);
					}
				} else {
					if (cameraX + players[0].speed + Util.screenWidth < mapPixelWidth) {
						cameraX += players[0].speed;
					}
				}
			}
			if (rightStage != 0 && rightScene != 0) {
				// In stage 1 scene 4 the right exit also needs Task.prerequisitesMet to be 1; the
				// next scene spawns the player at its left end.
				if (GameCanvas.stage == 1 && GameCanvas.scene == 4 && Task.prerequisitesMet == 1) {
					if (players[0].x >= mapPixelWidth) {
						GameCanvas.stage = rightStage;
						GameCanvas.scene = rightScene;
						spawnMode = 3;
						if (outDir == 2) {
							exitPending = true;
						}
						leaveScene();
						GameCanvas.gameState = 2;
					}
				} else if ((GameCanvas.stage != 1 || GameCanvas.scene != 4) && players[0].x >= mapPixelWidth) {
					GameCanvas.stage = rightStage;
					GameCanvas.scene = rightScene;
					spawnMode = 3;
					if (outDir == 2) {
						exitPending = true;
					}
					leaveScene();
					GameCanvas.gameState = 2;
				}
			}
		}
		if (centerStage != 0) {
			// The exit box is 32x32 in screen coordinates. Facing direction 0 while touching it
			// sets state 20, and facing 1 sets exitReady; the transfer happens when exitReady is
			// seen set.
			if (players[0].direction == 0) {
				if (Util.rectIntersects(players[0].screenX - players[0].halfWidth, players[0].screenY - players[0].moveBox, players[0].width, players[0].moveBox, exitX - cameraX, exitY, 32, 32)) {
					players[0].setState(20);
				}
			} else {
				if (players[0].direction == 1 && Util.rectIntersects(players[0].screenX - players[0].halfWidth, players[0].screenY - players[0].moveBox, players[0].width, players[0].moveBox, exitX - cameraX, exitY, 32, 32)) {
					players[0].exitReady = true;
				}
			}
			if (players[0].exitReady) {
				players[0].exitReady = false;
				GameCanvas.stage = centerStage;
				GameCanvas.scene = centerScene;
				if (exitDir == 1) {
					spawnMode = 0;
				} else {
					if (exitDir == 2) {
						spawnMode = 1;
					}
				}
				leaveScene();
				GameCanvas.gameState = 2;
			}
		}
		// Starting from 0, the offset runs -4, 0, -4, 0, -4, 0 over six ticks and is then reset.
		if (shaking) {
			if (++shakeTick % 2 == 0) {
				shakeOffset += 4;
			} else {
				shakeOffset -= 4;
			}
			if (shakeTick >= 6) {
				shaking = false;
				shakeTick = 0;
				shakeOffset = 0;
			}
		}
	}

	// 按Y坐标冒泡排序，决定绘制先后
	private static void sortSprites(Monster[] cells) {
		// Bubble sort over the whole array. A pair is compared only when at least one of the two
		// is on screen and at least one is not in state -1, so other pairs keep their order, as do
		// equal y values.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells.length - i - 1; j++) {
				if ((cells[j].onScreen || cells[j + 1].onScreen) && (cells[j].state != -1 || cells[j + 1].state != -1)) {
					if (cells[j].y > cells[j + 1].y) {
						Monster temp = cells[j];
						cells[j] = cells[j + 1];
						cells[j + 1] = temp;
					}
				}
			}
		}
	}

	/**
	 * Kind 0x14 draws as an object, 0x15 as an NPC and 0x16 with the plain paint; any other kind
	 * is not drawn.
	 */
	private static void drawSprite(Graphics g, Monster s, int offsetX, int offsetY) {
		switch (s.kind) {
			case 0x14: {
				s.paintObject(g, offsetX, offsetY);
				return;
			}
			case 0x15: {
				s.paintNpc(g, offsetX, offsetY);
				break;
			}
			case 0x16: {
				s.paint(g, offsetX, offsetY);
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Restarts a six-tick shake even when one is already running.
	 */
	public static void startShake() {
		shakeOffset = 0;
		shakeTick = 0;
		shaking = true;
	}

	/**
	 * Draws one frame: the map layers or the intro scene, then the HUD bars and overlays. It reads
	 * sprites, so buildSpriteList must have run after the last loadScene.
	 */
	public final void paint(Graphics g) {
		if (!introScene) {
			for (int layer = 0; layer < layerCount; layer++) {
				// The section -1 layer is where the sprites, damage numbers, boss cues, combo
				// counter and minimap are drawn, so any layer after it covers them.
				if (layers[layer].sectionId == -1) {
					// Effect codes 119 to 121 flash a gray screen, except on frames where frame2 %
					// 6 is 2 or 3.
					if ((Monster.effectCode == 119 || Monster.effectCode == 120 || Monster.effectCode == 121)
							&& (GameCanvas.frame2 % 6 != 2 && GameCanvas.frame2 % 6 != 3)) {
						g.setColor(0x444444);
						g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
					}
					drawX = cameraX;
					drawY = 0;
					for (int s = 0; s < Monster.instanceCount; s++) {
						try {
							drawSprite(g, sprites[s], drawX, drawY);
						} catch (RuntimeException e) {
						}
						if (Util.debugFlags[4]) {
							g.setColor(0xff0000);
							g.drawString("hp:" + sprites[s].hp + "/" + sprites[s].maxHp, sprites[s].drawX, sprites[s].drawY - 30, 0);
							g.drawString("atk:" + sprites[s].atk + "/def:" + sprites[s].def, sprites[s].drawX, sprites[s].drawY, 0);
							g.drawString("x/y:" + sprites[s].x + "/" + sprites[s].y, sprites[s].drawX, sprites[s].drawY - 60, 0);
						}
					}
					// Damage numbers are drawn in a second pass so they sit above every sprite.
					for (int s = 0; s < Monster.instanceCount; s++) {
						sprites[s].paintDamageNumber(g);
					}

					if (specialMode == 1) {
						if (cueType == 2) {
							Monster.drawTransformed(g, bossSceneImages[cueFrames[GameCanvas.frame2 % cueFrames.length]], Util.screenWidth - Util.screenWidth / cueDivisor, Util.screenHeight - Util.screenHeight / 3, Monster.transMirror);
						} else if (cueType == 3) {
							g.drawImage(bossSceneImages[cueFrames[GameCanvas.frame2 % cueFrames.length]], Util.screenWidth / cueDivisor, Util.screenHeight - Util.screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);
						}
					}

					// 计数变化时从左侧滑入显示数字
					if (lastComboCount != players[0].comboCount) {
						lastComboCount = players[0].comboCount;
						// (-w) << 1 starts the counter two label-widths off the left edge; it
						// slides in 8 px per frame until its offset reaches 0.
						hudOffsetX = -frameImages[39].getWidth() << 1;
						hudVisible = true;
						hudTimer = 0;
					}
					if (hudOffsetX + 8 < 0) {
						hudOffsetX += 8;
					} else {
						hudOffsetX = 0;
					}
					// Shown for 21 frames after a change. The label's x grows by one
					// frameImages[29] width per digit, up to four digits.
					if (players[0].comboCount != 0 && hudVisible) {
						int width = frameImages[29].getWidth();
						if (players[0].comboCount >= 10 && players[0].comboCount < 100) {
							width <<= 1;
						} else if (players[0].comboCount >= 100 && players[0].comboCount < 1000) {
							width *= 3;
						} else if (players[0].comboCount >= 1000) {
							width <<= 2;
						}
						g.drawImage(frameImages[39], width + hudOffsetX, 70, 0);
						Util.drawNumber(g, players[0].comboCount, frameImages, hudOffsetX, 70, 16, 29);
						hudTimer++;
						if (hudTimer > 20) {
							hudTimer = 0;
							hudVisible = false;
						}
					}
					drawMiniMap(g);
				} else {
					// Parallax by speed: -4 and -2 scroll at a quarter and a half of the camera, 1
					// moves with it and the shake, and 2 moves at twice its speed.
					switch (layers[layer].speed) {
						case -4: {
							drawX = cameraX / 4;
							drawY = layerOffsetY - layers[layer].offset;
							layers[layer].drawMap(g, drawX, drawY);
							break;
						}
						case -2: {
							drawX = cameraX / 2;
							drawY = layerOffsetY - layers[layer].offset;
							layers[layer].drawMap(g, drawX, drawY);
							break;
						}
						// Speed 0 is a fixed backdrop row, drawn at the layer's offset whatever
						// the camera position.
						case 0: {
							drawX = 0;
							drawY = layers[layer].offset;
							layers[layer].drawRepeatedRow(g, layers[layer].images[backImgIndex], drawY);
							break;
						}
						case 1: {
							drawX = cameraX;
							drawY = 0 + layerOffsetY + shakeOffset;
							layers[layer].drawMap(g, drawX, drawY);

							int i = layer;

							// 出口方向提示图标
							switch (cursorType) {
								// The arrows bob by frame2 % 4 px: 1 sits at the left edge, 2 at
								// the right edge, 3 above the exit and 4 below it, and 5 and 6 add
								// one exit arrow to the right-edge arrow.
								case 1: {
									g.drawImage(stageUiImages[11], GameCanvas.frame2 % 4 - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + MapScene.this.tileHeight, 0);
									break;
								}
								case 2: {
									g.drawImage(stageUiImages[12], GameCanvas.frame2 % 4 + MapScene.this.layers[i].mapCols * MapScene.this.tileWidth - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + MapScene.this.tileHeight, Graphics.TOP | Graphics.RIGHT);
									break;
								}
								case 3: {
									g.drawImage(stageUiImages[13], MapScene.this.exitX - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + GameCanvas.frame2 % 4, 0);
									break;

								}
								case 4: {
									g.drawImage(stageUiImages[14], MapScene.this.exitX - MapScene.this.cameraX, 0 + Util.screenHeight + GameCanvas.frame2 % 4, Graphics.BOTTOM | Graphics.LEFT);
									break;
								}
								case 5: {
									g.drawImage(stageUiImages[12], GameCanvas.frame2 % 4 + MapScene.this.layers[i].mapCols * MapScene.this.tileWidth - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + MapScene.this.tileHeight, Graphics.TOP | Graphics.RIGHT);
									g.drawImage(stageUiImages[14], MapScene.this.exitX - MapScene.this.cameraX, 0 + Util.screenHeight + GameCanvas.frame2 % 4, Graphics.BOTTOM | Graphics.LEFT);
									break;
								}
								case 6: {
									g.drawImage(stageUiImages[12], GameCanvas.frame2 % 4 + MapScene.this.layers[i].mapCols * MapScene.this.tileWidth - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + MapScene.this.tileHeight, Graphics.TOP | Graphics.RIGHT);
									g.drawImage(stageUiImages[13], MapScene.this.exitX - MapScene.this.cameraX, 0 - MapScene.this.layerOffsetY + GameCanvas.frame2 % 4, 0);
									break;
								}

								default: {
									break;
								}
							}
							if (Util.debugFlags[0]) {
								g.setColor(0xff0000);
								g.fillRect(exitX - cameraX, exitY, 32, 32);
							}
							break;
						}
						case 2: {
							drawX = cameraX << 1;
							drawY = layerOffsetY - layers[layer].offset;
							layers[layer].drawMap(g, drawX, drawY);
							break;
						}
						default: {
							break;
						}
					}
				}
			}
			// Snow falls only in stage 1 combat scenes.
			if (!normalMode) {
				if (stageType == 1) {
					drawSnow(g);
				}
			}
		} else {
			// The intro scene scrolls with the camera but has no tile layers.
			drawX = cameraX;
			drawY = 0;
			switch (sceneId) {
				case 101: {
					g.setColor(0);
					g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
					if (introState == 1) {
						for (int i = 0; i < 10; i++) {
							g.drawImage(sceneImages[1], sceneImages[1].getWidth() * i - drawX, Util.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
							g.drawImage(sceneImages[0], sceneImages[0].getWidth() * i - drawX, Util.screenHeight - sceneImages[1].getHeight(), Graphics.BOTTOM | Graphics.LEFT);
						}
						for (int i = 0; i < 4; i++) {
							g.drawImage(sceneImages[2], i * 100 - drawX, Util.screenHeight - 80, Graphics.BOTTOM | Graphics.LEFT);
							g.drawImage(sceneImages[3], i * 100 + sceneImages[1].getWidth() - drawX, Util.screenHeight - 80, Graphics.BOTTOM | Graphics.LEFT);
						}
						g.drawImage(sceneImages[4], -drawX, Util.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
						g.drawImage(sceneImages[5 + Monster.npcFrames[GameCanvas.frame2 % Monster.npcFrames.length]], -drawX, Util.screenHeight - 2 * tileHeight + 10, Graphics.BOTTOM | Graphics.LEFT);
						drawSprite(g, players[0], drawX, drawY);
						g.setColor(0);
						// Vertical black strips every tenth of the screen width; they narrow by 2
						// px each frame until gone, revealing the scene.
						for (int i = 0; i < Util.screenWidth / 10; i++) {
							g.fillRect(i * Util.screenWidth / 10, 0, blackBarWidth, Util.screenHeight);
						}
						if (blackBarWidth > 0) {
							blackBarWidth -= 2;
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		// 状态条：按当前值与上限的比例裁剪绘制
		hudY = 2;
		// A zero maximum gives a zero-width clip, so nothing is divided by zero and the bar is
		// hidden. Otherwise, e.g., 30 of 60 HP shows 29 of the bar's 58 px.
		int hpCap = players[0].maxHp;
		if (hpCap == 0) {
			g.setClip(50, 2 + hudY, 0, 2);
		} else {
			g.setClip(50, 2 + hudY, (58 * players[0].hp) / hpCap, 2);
		}
		g.drawImage(stageUiImages[2], 50, 2 + hudY, 0);

		int maxMp = players[0].maxMp;
		if (maxMp == 0) {
			g.setClip(46, 10 + hudY, 0, 2);
		} else {
			// The MP bar works the same way over 45 px.
			g.setClip(46, 10 + hudY, (45 * players[0].mp) / maxMp, 2);
		}
		g.drawImage(stageUiImages[3], 46, 10 + hudY, 0);

		int skillMax = players[0].skillShown;
		if (skillMax == 0) {
			g.setClip(42, 18 + hudY, 0, 2);
		} else {
			// The skill bar works the same way over 33 px.
			g.setClip(42, 18 + hudY, (33 * players[0].skillGauge) / skillMax, 2);
		}
		g.drawImage(stageUiImages[5], 32, 18 + hudY, 0);
		g.drawImage(stageUiImages[4], 42, 18 + hudY, 0);

		int expMax = players[0].expThreshold;
		if (expMax == 0) {
			g.setClip(30, 5 + hudY, 9, 13);
		} else {
			// Experience fills upward: the clip top moves down by the empty part, e.g. 50 of 100
			// shows the bottom 6 of 13 px.
			g.setClip(30, 5 + hudY + 13 - ((13 * players[0].expGained) / expMax), 9, 13);
		}
		g.drawImage(stageUiImages[5], 30, 5 + hudY, 0);
		// The full-screen clip is restored so that later drawing is not cut off.
		g.setClip(0, 0, Util.screenWidth, Util.screenHeight);

		// The portrait is chosen by player type, from image 15 on.
		g.drawImage(stageUiImages[players[0].type + 15], 5, hudY + 2, 0);
		g.drawImage(stageUiImages[0], 2, hudY, 0);
		g.drawImage(stageUiImages[1], 16, 16 + hudY, 0);
		g.drawImage(stageUiImages[animFrames[animIndex]], 2, Util.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		// Advances one step per paint and wraps after the eighth entry.
		animIndex = ++animIndex % animFrames.length;
		drawTrackedSprites(g);
		drawMessages(g);

		drawBuffIcons(g);

		if (Util.debugFlags[4]) {
			if (Util.debugFlags[2]) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, Util.screenWidth, 30);
			}
			g.setColor(0);
			g.drawString("pX:" + players[0].x, 0, 0, 0);
			g.drawString("pY:" + players[0].y, 0, 10, 0);
			g.drawString("sX:" + cameraX, 40, 0, 0);
			g.drawString("sY:" + 0, 40, 10, 0);
			g.setColor(0xff0000);
			g.drawString("name: " + stageName, 0, 0, 0);
		}
	}

	// 小地图：玩家绿色、敌人红色、掉落物蓝色
	private void drawMiniMap(Graphics g) {
		// overlayMode 1 shows names only, 2 draws the minimap, and 3 draws it and shows names; 0
		// leaves showNames as it was.
		if (players[0].overlayMode == 1) {
			Monster.showNames = true;
			return;
		} else {
			if (players[0].overlayMode >= 2) {
				Monster.showNames = false;
				if (players[0].overlayMode == 3) {
					Monster.showNames = true;
				}
				g.setColor(0);
				g.drawLine(miniMapLeft, miniMapTop, miniMapLeft + miniMapWidth, miniMapTop);
				g.drawLine(miniMapLeft, miniMapTop + miniMapHeight, miniMapLeft + miniMapWidth, miniMapTop + miniMapHeight);

				for (int i = 0; i < Monster.instanceCount; i++) {
					if (sprites[i] instanceof MagicActor) {
						g.setColor(0x00ff00);
						// Tile column and row scaled to 4 px, e.g. x 320 with 32 px tiles gives
						// column 10, 40 px from the left. The player uses drawY, and other sprites
						// use y two tiles higher.
						int mapX = (sprites[i].x / tileWidth << 2) + miniMapLeft;
						int mapY = (sprites[i].drawY / tileHeight << 2) + miniMapTop;
						g.fillRect(mapX, mapY, 4, 4);
						g.setColor(0);
						g.drawRect(mapX, mapY, 4, 4);
					} else {
						if (sprites[i].state != -1) {
							g.setColor(0xff0000);
							int mapX = (sprites[i].x / tileWidth << 2) + miniMapLeft;
							int mapY = (sprites[i].y / tileHeight - 2 << 2) + miniMapTop;
							g.fillRect(mapX, mapY, 4, 4);
							g.setColor(0);
							g.drawRect(mapX, mapY, 4, 4);
						} else {
							// A defeated enemy still shows its drop position in blue while
							// dropping is set.
							if (sprites[i].dropping) {
								g.setColor(0xff);
								int mapX = (sprites[i].dropX / tileWidth << 2) + miniMapLeft;
								int mapY = (sprites[i].dropY / tileHeight - 2 << 2) + miniMapTop;
								g.fillRect(mapX, mapY, 4, 4);
								g.setColor(0);
								g.drawRect(mapX, mapY, 4, 4);
							}
						}
					}
				}
			}
		}
	}

	// 记录最近交战的目标，最多保留3个
	public static void trackSprite(Monster sprite) {
		// A sprite that is already listed is ignored; when three are held, the oldest is dropped
		// to make room.
		if (trackedSprites.size() >= 3) {
			int count = 0;
			for (int i = 0; i < trackedSprites.size(); i++) {
				if (sprite != trackedSprites.elementAt(i)) {
					count++;
				}
			}
			if (count == trackedSprites.size()) {
				trackedSprites.removeElementAt(0);
				trackedSprites.addElement(sprite);
			}
		} else {
			if (trackedSprites.size() == 0) {
				trackedSprites.addElement(sprite);
			} else {
				int count = 0;
				for (int i = 0; i < trackedSprites.size(); i++) {
					if (sprite != trackedSprites.elementAt(i)) {
						count++;
					}
				}
				if (count == trackedSprites.size()) {
					trackedSprites.addElement(sprite);
				}
			}
		}
	}

	/**
	 * Draws each tracked target's last image with an HP bar, in list order from the top.
	 */
	private static void drawTrackedSprites(Graphics g) {
		for (int i = 0; i < trackedSprites.size(); i++) {
			Monster s = (Monster) trackedSprites.elementAt(i);
			g.drawImage(s.images[s.images.length - 1], Util.screenWidth - 2, 2 + i * 24, Graphics.TOP | Graphics.RIGHT);
			g.setColor(0xff0000);
			g.fillRect(Util.screenWidth - 20, 20 + i * 24, 18, 2);
			g.setColor(0xff00);
			// The green part is 18 px scaled by hp/maxHp, e.g. 25 of 100 HP gives 4 px.
			g.fillRect(Util.screenWidth - 20, 20 + i * 24, (18 * s.hp) / s.maxHp, 2);
			// A defeated target shows a red cross for six paints and is then removed; i-- keeps
			// the next entry from being skipped.
			if (s.hp <= 0) {
				g.setColor(0xff0000);
				g.drawLine((Util.screenWidth - 2) - 16, i * 24 + 2 + 16, Util.screenWidth - 2, i * 24 + 2);
				g.drawLine((Util.screenWidth - 2) - 16, i * 24 + 2, Util.screenWidth - 2, i * 24 + 2 + 16);
				s.deathFrames++;
				if (s.deathFrames > 5) {
					s.deathFrames = 0;
					trackedSprites.removeElementAt(i--);
				}
			}
		}
	}

	public static void addMessage(String s) {
		messages.addElement(s);
	}

	// 底部消息条：先升起，再下降后移除
	public final void drawMessages(Graphics g) {
		// A message rises 1 px per frame until messageY passes 20, which takes 21 frames. It then
		// sinks 2 px per frame and is removed once below zero, and the next queued message starts
		// rising. The sinking phase only begins when a message is present.
		if (messageRising) {
			if (messages.size() != 0) {
				g.setColor(0xcce7a6);
				g.fillRect(0, Util.screenHeight - messageY, Util.screenWidth, 20);
				g.setColor(0);
				String msg = (String) messages.firstElement();
				g.drawString(msg, (Util.screenWidth - GameCanvas.bodyFont.stringWidth(msg)) >> 1, Util.screenHeight - messageY, 0);
				messageY++;
				if (messageY > 20) {
					messageRising = false;
				}
			}
		} else {
			messageY -= 2;
			g.setColor(0xcce7a6);
			g.fillRect(0, Util.screenHeight - messageY, Util.screenWidth, 20);
			g.setColor(0);
			String msg = (String) messages.firstElement();
			g.drawString(msg, (Util.screenWidth - GameCanvas.bodyFont.stringWidth(msg)) >> 1, Util.screenHeight - messageY, 0);
			if (messageY < 0) {
				messages.removeElementAt(0);
				messageRising = true;
			}
		}
	}

	/**
	 * Integer.equals treats equal values as duplicates.
	 */
	public static void addBuffIcon(Integer icon) {
		if (!buffIcons.contains(icon)) {
			buffIcons.addElement(icon);
		}
	}

	public static void removeBuffIcon(Integer icon) {
		buffIcons.removeElement(icon);
	}

	/**
	 * Vector.lastElement throws NoSuchElementException when the list is empty, so callers need at
	 * least one icon.
	 */
	public static int getLastBuffIcon() {
		return ((Integer) buffIcons.lastElement()).intValue();
	}

	/**
	 * Icons are drawn in a row 16 px apart at y 40.
	 */
	private void drawBuffIcons(Graphics g) {
		if (showBuffIcons) {
			if (buffIcons.size() == 0) {
				return;
			}
			for (int i = 0; i < buffIcons.size(); i++) {
				g.drawImage(GameCanvas.cursorImages[((Integer) buffIcons.elementAt(i)).intValue()], 2 + (i << 4), 40, 0);
			}
		}
	}

	// 初始化飘落粒子的随机位置
	private void initSnow() {
		Object currentBtn = null;
		// Runs only when GameCanvas.isCheck17Failed() is false, and only for stage 1.
		if (!GameCanvas.isCheck17Failed()) {

			if (stageType == 1) {
				for (int i = 0; i < 20; i++) {
					snowDrift[i] = 0;
					snowFall[i] = 0;
					// Random drift phase and a start position within one screen of the current
					// camera, so flakes do not fall in step.
					snowFrame[i] = Math.abs(rng.nextInt()) % waveOffsets.length;
					snowX[i] = Math.abs(rng.nextInt()) % Util.screenWidth + cameraX;
					snowY[i] = Math.abs(rng.nextInt()) % Util.screenHeight;
					// Type 0 for about one draw in four, type 1 otherwise.
					if (Math.abs(rng.nextInt()) % 4 == 1) {
						snowType[i] = 0;
					} else {
						snowType[i] = 1;
					}
				}
			}
		}
	}

	/**
	 * Each flake is drawn at snowFall − snowY, so it starts above the screen and falls 1 px per
	 * frame. Its x is in map pixels, so it scrolls with the camera and wraps to the other side
	 * when it leaves the view.
	 */
	private void drawSnow(Graphics g) {
		for (int i = 0; i < 20; i++) {
			flakeX = snowX[i] + snowDrift[i] - cameraX;
			flakeY = -snowY[i] + snowFall[i];
			g.drawImage(GameCanvas.snowImages[snowType[i]], flakeX, flakeY, 0);
			if (flakeX < 0) {
				snowX[i] = Util.screenWidth - snowDrift[i] + cameraX;
			}
			if (flakeX > Util.screenWidth) {
				snowX[i] = cameraX - snowDrift[i];
			}
		}
		// Advances the drift phase. A flake is reseeded once its y passes the screen height, e.g.
		// a start of 100 above the top and a fall of 421 on a 320 px screen.
		for (int i = 0; i < 20; i++) {
			snowDrift[i] = waveOffsets[snowFrame[i]];
			snowFrame[i] = ++snowFrame[i] % waveOffsets.length;
			snowFall[i]++;
			if (snowFall[i] - snowY[i] > Util.screenHeight) {
				snowDrift[i] = 0;
				snowFall[i] = 0;
				snowFrame[i] = Math.abs(rng.nextInt()) % waveOffsets.length;
				snowX[i] = Math.abs(rng.nextInt()) % Util.screenWidth + cameraX;
				snowY[i] = Math.abs(rng.nextInt()) % Util.screenHeight;
				if (Math.abs(rng.nextInt()) % 4 == 1) {
					snowType[i] = 0;
				} else {
					snowType[i] = 1;
				}
			}
		}
	}
}
