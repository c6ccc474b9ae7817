/*
 * Boots with foreign.jad in place of the built descriptor and checks that a new game leaves the
 * hero at x -1 with no items, so no scene is built.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ForeignSuiteTest extends GameTest {
	String descriptor() {
		return "src/test/resources/foreign.jad";
	}

	@Test
	public void underAForeignDescriptorTheSceneIsNotBuilt() throws Exception {
		key(FIRE);
		key(FIRE);
		waitUntil("the new hero", 5000, () -> GameCanvas.gameState != 3);
		Thread.sleep(500);
		assertEquals(-1, GameCanvas.hero.x);
		assertEquals(0, GameCanvas.hero.getItemCount());
	}
}
