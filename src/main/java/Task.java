/**
 * Builds one quest from a tagged section of text via Util, then checks it and pays it out. Common
 * fields are read first, and any exception there is logged. Type then selects extra fields: 1
 * gives two item id and count pairs for tryConsumeItems, 2 gives task indexes that
 * checkPrerequisites requires to have status 4, and 4 gives an enemy id and count for
 * isEnemyDefeated. Kill tallies sit in the static killCounts at enemy id minus one, so ids 1 to 10
 * fit; enemy 10 and met prerequisites also set static flags. applyRewards grants each nonzero
 * reward to the hero and posts a message.
 */
public final class Task {
	String name = null;
	String line = null;
	int type = -1;
	String pos = null;
	String post = null;
	String content = null;
	String reward = null;
	int status = 1;
	private int itemId1 = -1;
	private int itemNum1 = -1;

	private int itemId2 = -1;
	private int itemNum2 = -1;

	private int[] taskIds = null;

	private int enemyId = 0;
	private int enemyNum = 0;
	public static int[] killCounts = new int[10];

	private int gold = -1;
	private int rewardItemId = -1;
	private int rewardItemNum = -1;
	private int exp = -1;
	public static int prerequisitesMet = 0;

	private int passReward = 0;
	public static int finalBossDefeated = 0;
	int loop = 0;

	public Task(String filePath, String content) {
		String taskSection = Util.getTagContentFromText(content, filePath);

		try {
			this.name = Util.getValue(taskSection, "name");
			this.line = Util.getValue(taskSection, "line");
			this.type = Util.getIntValue(taskSection, "type");
			this.pos = Util.getValue(taskSection, "pos");
			this.post = Util.getValue(taskSection, "post");
			this.content = Util.getValue(taskSection, "content");
			this.reward = Util.getValue(taskSection, "reward");

			this.loop = Util.getIntValue(taskSection, "loop");
			this.gold = Util.getIntValue(taskSection, "gold");
			this.rewardItemId = Util.getIntValue(taskSection, "rewardItemID");
			this.rewardItemNum = Util.getIntValue(taskSection, "rewardItemNum");
			this.exp = Util.getIntValue(taskSection, "exp");
			this.passReward = Util.getIntValue(taskSection, "pass");
		} catch (Exception e) {
			Util.log("Task create error");
			Util.log(e.getMessage());
		}

		switch (this.type) {
		case 1:
			this.itemId1 = Util.getIntValue(taskSection, "itemID1");
			this.itemNum1 = Util.getIntValue(taskSection, "itemNum1");
			this.itemId2 = Util.getIntValue(taskSection, "itemID2");
			this.itemNum2 = Util.getIntValue(taskSection, "itemNum2");
			break;
		case 2:
			this.taskIds = Util.getIntArray(taskSection, "task");
			break;
		case 3:
			break;
		case 4:
			this.enemyId = Util.getIntValue(taskSection, "enemy");
			this.enemyNum = Util.getIntValue(taskSection, "enemyNum");
			break;
		default:
			return;
		}
	}

	public final void applyRewards(MagicActor hero) {
		if (this.rewardItemId != 0) {
			hero.addItems(this.rewardItemId, this.rewardItemNum);
			MapScene.addMessage(GameCanvas.strings[1] + GameCanvas.items[this.rewardItemId].name);
		}

		if (this.gold != 0) {
			hero.gold += this.gold;
			MapScene.addMessage(GameCanvas.strings[7] + this.gold + GameCanvas.strings[44]);
		}

		if (this.exp != 0) {
			hero.expGained += this.exp;
			if (hero.expGained >= hero.expThreshold) {
				hero.levelUp = true;
			}
			MapScene.addMessage(GameCanvas.strings[37] + this.exp);
		}

		if (this.passReward != 0) {
			MapScene.addMessage(GameCanvas.strings[8]);
		}
	}

	public final boolean isEnemyDefeated() {
		if (killCounts[this.enemyId - 1] >= this.enemyNum) {
			if (this.enemyId == 10) {
				finalBossDefeated = 1;
			}
			return true;
		}
		return false;
	}

	public final boolean checkPrerequisites(Task[] tasks) {
		for (int i = 0; i < this.taskIds.length; i++) {
			if (tasks[this.taskIds[i]].status != 4) {
				return false;
			}
		}
		prerequisitesMet = 1;
		return true;
	}

	public final boolean tryConsumeItems(MagicActor hero) {
		int count1 = hero.inventory.getCount(this.itemId1);
		int count2 = hero.inventory.getCount(this.itemId2);

		Util.log("itemID1: " + this.itemId1);
		Util.log("itemID2: " + this.itemId2);

		Util.log("item1Count: " + count1);
		Util.log("item2Count: " + count2);
		Util.log("itemNum1: " + this.itemNum1);
		Util.log("itemNum2: " + this.itemNum2);

		if (count1 >= this.itemNum1 && count2 >= this.itemNum2) {
			hero.consumeItemById(this.itemId1, this.itemNum1);
			hero.consumeItemById(this.itemId2, this.itemNum2);
			return true;
		}
		return false;
	}
}
