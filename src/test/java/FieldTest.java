/*
 * Plays the field through the emulator's keys: fights, level-ups, monsters at the field's ends,
 * dashes and spells of each element, skill costs, the pause, death and the two bosses. The tests
 * start a game with newGame() or by keys and move between scenes with travelTo(). They read
 * private fields of MagicActor, Monster and MapScene by reflection, and they set hero stats
 * directly so that a fight ends the way being checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class FieldTest extends GameTest {
	@Test
	public void attacksKillEnemiesForExpAndADropAndTheThresholdLevelsTheHeroUp() throws Exception {
		newGame(1);
		travelTo(1, 3);
		MagicActor hero = GameCanvas.hero;
		Monster first = enemies()[3];
		// Items 1 and 5 are the drops counted, and one more of either must follow the kill.
		int held = hero.inventory.getCount(1) + hero.inventory.getCount(5);
		// one blow, so that no other monster falls with it and levels the hero up early
		first.hp = 1;
		fight(first);
		assertTrue(first.lastDamage > 0);
		assertEquals(1, hero.level);
		assertTrue(hero.expGained > 0);
		// Walking over the monster's place picks up the drop, which turns dropAvailable false.
		hold(hero.x < first.x ? RIGHT : LEFT, "the drop", () -> !first.dropAvailable);
		assertEquals(held + 1, hero.inventory.getCount(1) + hero.inventory.getCount(5));
		// One point short of the threshold, so the next kill levels the hero up.
		hero.expGained = hero.expThreshold - 1;
		fight(enemies()[0]);
		waitUntil("the level-up", 1000, () -> hero.level == 2);
		// For this element, level 2 sets the threshold to 140 and the maximum hp to 160.
		assertEquals(140, hero.expThreshold);
		assertEquals(160, hero.maxHp);
	}

	@Test
	public void aMonsterHitAgainstEitherEndOfTheFieldStaysInside() throws Exception {
		newGame(0);
		MagicActor hero = GameCanvas.hero;
		// the hero outlives the wolves' bites
		hero.hp = hero.maxHp = 100000;
		for (int end = 0; end < 2; end++) {
			boolean right = end == 0;
			// he comes in at that end: a walk there, stopped by bites and pressed again, dashes and can run out of the field
			travelTo(1, 3, right ? 2 : 3);
			Monster wolf = enemies()[0];
			wolf.hp = 10000;
			// Placed 4 pixels inside the chosen end, so the hits drive it against the edge.
			wolf.x = right ? MapScene.mapPixelWidth - 4 : 4;
			wolf.y = hero.y;
			// its own walk stops within a step of the end
			fight(wolf, () -> {
				assertTrue("the wolf at " + wolf.x, wolf.x > -wolf.speed && wolf.x < MapScene.mapPixelWidth + wolf.speed);
				// The fight ends once the wolf has lost more than 30 of its 10000 hp.
				return wolf.hp < 9970;
			});
		}
	}

	@Test
	public void aDashAndASpellOfEveryElementFireFromTheirCombosAndCostMp() throws Exception {
		for (int element = 0; element < 6; element++) {
			// FIRE picks New game on the title, DOWN moves element times down the element list and
			// FIRE takes that element; element 0 needs no DOWN.
			key(FIRE);
			for (int i = 0; i < element; i++) {
				key(DOWN);
			}
			key(FIRE);
			waitUntil("the intro", 3000, () -> at(1, 101));
			travelTo(1, 3);
			MagicActor hero = GameCanvas.hero;
			assertEquals(element, hero.type);
			// RIGHT twice starts the dash, which shows as state 15 or 16.
			tryCombo(() -> hero.state == 15 || hero.state == 16, RIGHT, RIGHT);
			int mp = hero.mp;
			// The keys '7', '1', '#' cast a spell that costs 16 mp for every element.
			tryCombo(() -> hero.mp == mp - 16, '7', '1', '#');
			// MENU opens the menu, and UP wraps from row 0 to the last row, Title (word 18), in
			// either form of the menu. FIRE then returns to the title for the next element.
			key(MENU);
			key(UP);
			key(FIRE);
			waitUntil("the title", 1000, () -> GameCanvas.gameState == 0);
		}
	}

	@Test
	public void theKeysTheSkillsPageShowsCastThatSkill() throws Exception {
		newGame(2);
		key(MENU);
		// DOWN then FIRE on the menu opens row 15, the skills page.
		key(DOWN);
		key(FIRE);
		// the aqua hero's own skill 21, the first of the rows that cast it
		String label = MenuTest.canvas().label(21);
		// The keys sit between the two spaces after the name and " or ", one character each.
		String[] keys = label.substring(label.indexOf("  ") + 2, label.indexOf(" or ")).split(" ");
		int[] codes = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			codes[i] = keys[i].charAt(0);
		}
		// The first MENU goes back to the menu rows, the second to the field.
		key(MENU);
		key(MENU);
		travelTo(1, 3);
		MagicActor hero = GameCanvas.hero;
		int mp = hero.mp;
		// Index 1 of computeStats is the mp cost.
		tryCombo(() -> hero.mp == mp - BattleEffect.computeStats(hero.skillLevels[21], 21, BattleEffect.unitScale)[1], codes);
	}

	// a combo entered out of step is tried again, as a player does
	private static void tryCombo(Callable<Boolean> fired, int... codes) throws Exception {
		for (int attempt = 0; !combo(fired, codes); attempt++) {
			assertTrue("the combo does not fire", attempt < 5);
		}
	}

	@Test
	public void aSpellWithoutEnoughMpIsRefused() throws Exception {
		newGame(0);
		travelTo(1, 3);
		MagicActor hero = GameCanvas.hero;
		// 15 is one short of the 16 the spell costs, so mp must not change.
		hero.mp = 15;
		assertFalse(combo(() -> hero.mp != 15, '7', '1', '#'));
		hero.mp = 16;
		// Exactly 16 is enough and leaves 0.
		tryCombo(() -> hero.mp == 0, '7', '1', '#');
	}

	@Test
	public void aSpellForMoreTargetsThanNearbyEnemiesFallsOnThoseEnemiesOnly() throws Exception {
		newGame(0);
		travelTo(1, 3);
		MagicActor hero = GameCanvas.hero;
		// one wolf near the hero; the first one of the scene stays out of reach
		enemies()[3].x = hero.x + 60;
		Field field = MagicActor.class.getDeclaredField("targetX");
		field.setAccessible(true);
		int mp = hero.mp;
		// skill 38 places two effects
		tryCombo(() -> hero.mp == mp - BattleEffect.computeStats(hero.skillLevels[38], 38, BattleEffect.unitScale)[1], '7', '1', '7', '#');
		// targetX holds one x for each placed effect.
		int[] targets = (int[]) field.get(hero);
		assertEquals(2, targets.length);
		assertEquals(targets[0], targets[1]);
		assertTrue(Math.abs(targets[0] - enemies()[3].x) < 40);
	}

	@Test
	public void aMonstersSecondShotHitsOnceWithItsOwnAttack() throws Exception {
		newGame(0);
		travelTo(1, 3);
		MagicActor hero = GameCanvas.hero;
		hero.hp = hero.maxHp = 100000;
		Monster[] enemies = enemies();
		for (int i = 0; i < enemies.length; i++) {
			// Every other monster gets an action list of zeros, so only this wolf acts.
			enemies[i].aiList = new int[10];
		}
		// the wolf on the hero's row only shoots its second shot
		Monster wolf = enemies[3];
		// Every action of this wolf is 5, and its attack is 40, so the expected hit is known.
		wolf.aiList = new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
		wolf.attackSe = 40;
		Field shot = Monster.class.getDeclaredField("bullet2Active");
		shot.setAccessible(true);
		waitUntil("the shot", 20000, () -> hero.hp < hero.maxHp);
		assertFalse(shot.getBoolean(wolf));
		// The shot hits only once: the damage is 40 minus defence, and the hp lost is the same.
		assertEquals(40 - hero.def, hero.lastDamage);
		assertEquals(40 - hero.def, hero.maxHp - hero.hp);
	}

	@Test
	public void everySkillCostsTheGaugeAtEveryRank() {
		// Covers 39 skills at ranks 1..40; index 2 of computeStats must stay above 0 for each.
		for (int skill = 0; skill < 39; skill++) {
			for (int rank = 1; rank <= 40; rank++) {
				assertTrue(skill + " at " + rank, BattleEffect.computeStats(rank, skill, BattleEffect.unitScale)[2] > 0);
			}
		}
	}

	@Test
	public void starPausesTheFieldAndAKeyResumes() throws Exception {
		newGame(0);
		travelTo(1, 3);
		Monster wolf = enemies()[0];
		hold(RIGHT, "the wolf to wake", () -> wolf.state != 0);
		key(STAR);
		// STAR pauses the field at once, in state 18.
		assertEquals(18, GameCanvas.gameState);
		int x = wolf.x, y = wolf.y, frame = wolf.frame;
		Thread.sleep(500);
		// Half a second later the wolf's place and frame are unchanged.
		assertEquals(x + "," + y + "," + frame, wolf.x + "," + wolf.y + "," + wolf.frame);
		key(FIRE);
		assertEquals(1, GameCanvas.gameState);
	}

	@Test
	public void dyingFadesToGameOverAndBackToTheTitle() throws Exception {
		newGame(0);
		travelTo(1, 3);
		GameCanvas.hero.hp = 0;
		waitUntil("the fade", 3000, () -> GameCanvas.gameState == 30);
		waitUntil("game over", 3000, () -> GameCanvas.gameState == 5);
		// The fresh record folder holds no save, so game over lists only Title, and FIRE returns
		// to state 0.
		key(FIRE);
		assertEquals(0, GameCanvas.gameState);
	}

	@Test
	public void theBossComesAfterItsCueItsDeathLeadsToStageTwoWhereTheFinalBossRainsFire() throws Exception {
		newGame(1);
		travelTo(1, 5);
		// The cue shows within a second of arriving, and within eight seconds the boss replaces
		// the scene's monsters.
		waitUntil("the cue", 1000, () -> GameCanvas.mapScene.cueType == 3);
		waitUntil("the boss", 8000, () -> enemies() != null && enemies().length == 1 && enemies()[0] != null && at(1, 5));
		Monster boss = enemies()[0];
		assertEquals(5, boss.typeId);
		assertEquals(1, MapScene.bossStage);
		boss.hp = 1;
		fight(boss);
		// The boss's death moves bossStage to 2, and walking right then leads to stage 2 scene 1.
		assertEquals(2, MapScene.bossStage);
		hold(RIGHT, "stage 2", () -> at(2, 1));
		travelTo(2, 28);
		Monster dragon = enemies()[0];
		assertEquals(10, dragon.typeId);
		// The fight ends once Monster.effectCode is 115.
		fight(dragon, () -> Monster.effectCode == 115);
	}
}
