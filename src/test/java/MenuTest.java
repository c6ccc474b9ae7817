/*
 * JUnit tests that drive the running game through the emulator with key presses, then check the
 * screen's menu rows and the static state in GameCanvas, MapScene and Task. canvas() fetches
 * whichever GameCanvas the current MIDlet's Display shows, and rows() flattens its menu into one
 * string so a whole menu is compared in one assert. The tests cover opening and closing the menu,
 * using and equipping items, the skill and task pages, and saving and loading. Saving is also
 * covered through a restart and through game over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {
	/**
	 * Casts whatever the display currently shows, so this fails with a ClassCastException if a
	 * non-GameCanvas screen is current.
	 */
	static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	// the menu's rows as the screen shows them
	static String rows() {
		// Each label is followed by '|', so a two-row menu reads "New game|Exit|" and an empty
		// menu gives "".
		StringBuffer rows = new StringBuffer();
		int[] ids = canvas().entries();
		for (int i = 0; i < ids.length; i++) {
			rows.append(canvas().label(ids[i])).append('|');
		}
		return rows.toString();
	}

	@Test
	public void theMenuOffersSavingInTownOnlyAndClosesBackToPlay() throws Exception {
		newGame(0);
		key(MENU);
		assertEquals(13, GameCanvas.gameState);
		assertEquals("Items|Skills|Tasks|Save|Title|", rows());
		key(MENU);
		assertEquals(1, GameCanvas.gameState);
		travelTo(1, 3);
		key(MENU);
		// Out at map 1/3 the Save row is gone; in town it sits fourth of five.
		assertEquals("Items|Skills|Tasks|Title|", rows());
		key(MENU);
		assertEquals(1, GameCanvas.gameState);
	}

	@Test
	public void aPotionHealsAndLeavesTheList() throws Exception {
		newGame(0);
		MagicActor hero = GameCanvas.hero;
		hero.addItem(1);
		hero.hp = 10;
		key(MENU);
		key(FIRE);
		assertEquals("Old map x1|Potion x1|", rows());
		key(DOWN);
		key(FIRE);
		// hp rising from 10 to 60 shows the potion (item 1) restored 50, and being the last one
		// its row is removed.
		assertEquals(60, hero.hp);
		assertEquals("Old map x1|", rows());
	}

	@Test
	public void equipmentTakesItsSlotReplacingWhatWasThereAndComesOffAgain() throws Exception {
		newGame(0);
		MagicActor hero = GameCanvas.hero;
		int atk = hero.atk, maxHp = hero.maxHp;
		hero.addItem(2);
		hero.addItem(6);
		key(MENU);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		// " E" marks the equipped item; the Sword adds 3 attack and 10 max hp.
		assertEquals("Old map x1|Sword x1 E|Axe x1|", rows());
		assertEquals(atk + 3, hero.atk);
		assertEquals(maxHp + 10, hero.maxHp);
		key(DOWN);
		key(FIRE);
		// The Axe takes the same slot, so the Sword's bonuses come off: +5 attack and no max hp
		// bonus.
		assertEquals("Old map x1|Sword x1|Axe x1 E|", rows());
		assertEquals(atk + 5, hero.atk);
		assertEquals(maxHp, hero.maxHp);
		// The cursor is still on the Axe, so FIRE unequips it and slot 0 goes back to -1.
		key(FIRE);
		assertEquals(atk, hero.atk);
		assertEquals(-1, hero.inventory.getSlot(0));
	}

	@Test
	public void theSkillsAndTasksPagesListTheirTexts() throws Exception {
		newGame(3);
		talkTo(TownTest.ELDER);
		read();
		key(MENU);
		key(DOWN);
		key(FIRE);
		// Only the first two rows are checked, as more skill rows may follow.
		assertTrue(rows().startsWith("Skill 1  7 1 #|Skill 2  7 7 #|"));
		assertEquals("Skill 1 of this hero", canvas().info(0));
		key(MENU);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("Greet the elder|", rows());
		assertEquals("Talk to the elder", canvas().info(0));
	}

	@Test
	public void aSaveInTownComesBackWithContinueAfterARestart() throws Exception {
		newGame(4);
		MagicActor hero = GameCanvas.hero;
		talkTo(TownTest.ELDER);
		read();
		hero.addItem(2);
		key(MENU);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		key(MENU);
		// These are changed after the equip and before the save, so the save must capture them.
		MapScene.bossStage = 2;
		MapScene.stageVisited[3] = true;
		hero.gold = 77;
		int atk = hero.atk;
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		shutdown();
		// Cleared before boot so that reading 2 afterwards proves it came from the save rather
		// than the leftover static.
		MapScene.bossStage = 0;
		boot();
		// The title gains a Continue row once a save exists.
		assertEquals("New game|Continue|Exit|", rows());
		key(DOWN);
		key(FIRE);
		waitUntil("the saved town", 3000, () -> at(1, 1));
		hero = GameCanvas.hero;
		assertEquals(4, hero.type);
		assertEquals(77, hero.gold);
		assertEquals(atk, hero.atk);
		assertEquals(2, hero.inventory.getSlot(0));
		assertEquals(2, GameCanvas.tasks[0].status);
		assertEquals(2, MapScene.bossStage);
		assertTrue(MapScene.stageVisited[3]);
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
		newGame(0);
		// the record stores' folder is gone, a file stands in its place
		File folder = records.getRoot();
		assertTrue(folder.delete() && folder.createNewFile());
		key(MENU);
		// Two UPs from the first row wrap past Title to Save, so the cursor wraps around.
		key(UP);
		key(UP);
		key(FIRE);
		// note is private and is read by reflection.
		Field note = GameCanvas.class.getDeclaredField("note");
		note.setAccessible(true);
		assertEquals("Not saved", note.get(canvas()));
	}

	@Test
	public void gameOverContinuesFromTheLastSave() throws Exception {
		newGame(0);
		key(MENU);
		key(UP);
		key(UP);
		key(FIRE);
		key(MENU);
		travelTo(1, 3);
		// Zero hp outside town brings game over, which is state 5.
		GameCanvas.hero.hp = 0;
		waitUntil("game over", 5000, () -> GameCanvas.gameState == 5);
		assertEquals("Continue|Title|", rows());
		key(FIRE);
		waitUntil("the saved town", 3000, () -> at(1, 1));
		// Continuing from the save also restores hp to its maximum.
		assertEquals(GameCanvas.hero.maxHp, GameCanvas.hero.hp);
	}
}
