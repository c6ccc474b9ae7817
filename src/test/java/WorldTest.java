/*
 * Tests for the title screen, the choice of hero and walking between scenes, checked through
 * GameCanvas and MapScene statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest extends GameTest {
	@Test
	public void startShowsTheTitle() throws Exception {
		int frame = GameCanvas.frame2;
		// A rising frame2 shows the game loop is running.
		waitUntil("the game loop", 1000, () -> GameCanvas.frame2 > frame);
		assertEquals(0, GameCanvas.gameState);
		assertEquals("New game|Exit|", MenuTest.rows());
	}

	@Test
	public void newGameTakesTheChosenHeroThroughTheIntroToTheTown() throws Exception {
		newGame(2);
		assertEquals(2, GameCanvas.hero.type);
		assertTrue(MapScene.normalMode);
		assertEquals(32, GameCanvas.hero.x);
	}

	@Test
	public void walkingLeavesByTheEdgesAndByTheDoor() throws Exception {
		newGame(0);
		hold(RIGHT, "the camera to scroll", () -> GameCanvas.mapScene.cameraX > 0);
		hold(RIGHT, "the field 1/3", () -> at(1, 3));
		assertFalse(MapScene.normalMode);
		hold(LEFT, "the town again", () -> at(1, 1));
		// Coming back from the field puts the hero at the town's right side.
		assertTrue(GameCanvas.hero.x > 400);
		// From x 432 or less, walking up enters the door's scene at 1/9.
		hold(LEFT, "the door column", () -> GameCanvas.hero.x <= 432);
		hold(UP, "the scene behind the door", () -> at(1, 9));
	}
}
