/*
 * Tests for the town's people, driven by talking, reading dialogue and pressing keys, then
 * checking task status, gold, items and exits. The task tests show a status sequence: 2 once a
 * task is accepted, 3 when its condition is met, and 4 after the reward is read.
 * Task.prerequisitesMet is static, shared state that the elder's task raises and that unlocks the
 * right exit of 1/4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TownTest extends GameTest {
	/**
	 * Passed to the inherited talkTo to reach each person; MenuTest also uses ELDER.
	 */
	static final int ELDER = 192, MERCHANT = 288, GUARD = 384;

	@Test
	public void theEldersTalkTaskIsAcceptedThenRewardedThenDone() throws Exception {
		newGame(1);
		Task task = GameCanvas.tasks[0];
		int gold = GameCanvas.hero.gold;
		int exp = GameCanvas.hero.expGained;
		talkTo(ELDER);
		read();
		assertEquals(2, task.status);
		talk();
		assertEquals(3, task.status);
		read();
		assertEquals(4, task.status);
		// The elder's reward is 10 gold, 5 experience and one item 1.
		assertEquals(gold + 10, GameCanvas.hero.gold);
		assertEquals(exp + 5, GameCanvas.hero.expGained);
		assertEquals(1, GameCanvas.hero.inventory.getCount(1));
		talk();
		read();
		// Talking again after the task is done changes nothing and returns to play, state 1.
		assertEquals(4, task.status);
		assertEquals(1, GameCanvas.gameState);
	}

	@Test
	public void theMerchantsBringTaskTakesTheItemOnlyWhenItIsHeld() throws Exception {
		newGame(0);
		Task task = GameCanvas.tasks[1];
		talkTo(MERCHANT);
		read();
		assertEquals(2, task.status);
		// After the merchant's dialogue the shop opens as state 4.
		waitUntil("the shop", 1000, () -> GameCanvas.gameState == 4);
		key(MENU);
		talk();
		read();
		// Without item 1 held, the hand-in leaves the task at 2.
		assertEquals(2, task.status);
		key(FIRE);
		// Buying item 1 leaves 90 gold.
		assertEquals(90, GameCanvas.hero.gold);
		assertEquals(1, GameCanvas.hero.inventory.getCount(1));
		key(MENU);
		talk();
		assertEquals(3, task.status);
		// The hand-in consumes the item at the same moment the status moves to 3.
		assertEquals(0, GameCanvas.hero.inventory.getCount(1));
		read();
		assertEquals(4, task.status);
	}

	@Test
	public void theShopRefusesWhenGoldIsShort() throws Exception {
		newGame(0);
		talkTo(MERCHANT);
		read();
		waitUntil("the shop", 1000, () -> GameCanvas.gameState == 4);
		GameCanvas.hero.gold = 9;
		key(FIRE);
		assertEquals(9, GameCanvas.hero.gold);
		// With only 9 gold the purchase is refused, so neither the gold nor the count changes.
		assertEquals(0, GameCanvas.hero.inventory.getCount(1));
	}

	@Test
	public void theGateTaskWaitsForTheEldersTask() throws Exception {
		newGame(0);
		talkTo(GUARD);
		read();
		talk();
		read();
		assertEquals(2, GameCanvas.tasks[2].status);
		// The guard's task is accepted, but its prerequisite stays unmet until the elder's task is
		// done.
		assertEquals(0, Task.prerequisitesMet);
		// The hero steps down into the street before the next talkTo.
		hold(DOWN, "the street", () -> GameCanvas.hero.y > 240);
		talkTo(ELDER);
		read();
		talk();
		read();
		hold(DOWN, "the street", () -> GameCanvas.hero.y > 240);
		talkTo(GUARD);
		assertEquals(3, GameCanvas.tasks[2].status);
		assertEquals(1, Task.prerequisitesMet);
	}

	@Test
	public void theRightExitOf14StaysShutUntilTheGateTaskIsDone() throws Exception {
		newGame(0);
		travelTo(1, 4);
		hold(RIGHT, "the right edge", () -> GameCanvas.hero.x >= MapScene.mapPixelWidth);
		Thread.sleep(300);
		// Even after 300 ms pushing against the edge, the hero is still on 1/4.
		assertTrue(at(1, 4));
		Task.prerequisitesMet = 1;
		hold(RIGHT, "the boss arena", () -> at(1, 5));
	}

	@Test
	public void theTravelListShowsTheVisitedPlacesAndGoesThere() throws Exception {
		newGame(0);
		// Marking stage 2 visited adds a row to the travel list, which STAR opens as state 12.
		MapScene.stageVisited[2] = true;
		key(STAR);
		assertEquals(12, GameCanvas.gameState);
		key(MENU);
		assertEquals(1, GameCanvas.gameState);
		key(STAR);
		key(DOWN);
		key(FIRE);
		waitUntil("the place behind the door", 3000, () -> at(1, 9));
		// Travelling there does not mark stage 1 visited.
		assertFalse(MapScene.stageVisited[1]);
	}
}
