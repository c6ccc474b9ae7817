/**
 * Builds an item from a tagged text record and applies its stats to a MagicActor. Types 2 to 4
 * hold stat bonuses that equip adds and unequip takes back. Type 5 holds use effects that tick
 * applies: percentage hp and mp restores, and timed buffs. Timed buffs live in static arrays
 * shared by all items, indexed 0 speed, 1 def, 2 atk and 3 mag. tick starts a slot, updateEffects
 * counts it down once per call and rewrites the stat, and clearEffects resets every slot.
 */
public final class GameItem {
	int type = -1;
	String name = null;
	String info = null;
	String effect = null;
	int price = -1;
	int imgId = 0;

	private int hp, mp, atk, def, magic, mov, skill, exEffect;
    private int hpRate, mpRate, movKeep, defKeep, atkKeep;

	static boolean[] active = new boolean[4];
	static int[] remaining = new int[4];
	static int[] savedValue = new int[4];
	static int[] buffAmount = new int[4];

	public GameItem(String tag, String data) {
		hp = 0;
		mp = 0;
		atk = 0;
		def = 0;
		magic = 0;
		mov = 0;
		skill = 0;
		exEffect = -1;
        hpRate = 0;
        mpRate = 0;
        movKeep = 0;
        defKeep = 0;
        atkKeep = 0;

		data = Util.getTagContentFromText(data, tag);
		try {
			imgId = Util.getIntValue(data, "imgID");
			type = Util.getIntValue(data, "type");
			name = Util.getValue(data, "name");
			this.info = Util.getValue(data, "info");
			effect = Util.getValue(data, "eff");
			price = Util.getIntValue(data, "price");
		} catch (Exception e) {
			Util.log("Item create error" );
		}
		switch(type) {
			case 1: {
				return;
			}
			case 2:
			case 3:
			case 4:
				hp = Util.getIntValue(data, "hp");
				mp = Util.getIntValue(data, "mp");
				atk = Util.getIntValue(data, "atk");
				def = Util.getIntValue(data, "def");
				mov = Util.getIntValue(data, "mov");
				magic = Util.getIntValue(data, "magic");
				skill = Util.getIntValue(data, "skill");
				// Stored one lower, so a record value of 0 gives -1, the value unequip restores.
				exEffect = Util.getIntValue(data, "exeffect")-1;

				break;
			case 5: {
				atk = Util.getIntValue(data, "atk");
				def = Util.getIntValue(data, "def");
				mov = Util.getIntValue(data, "mov");
				skill = Util.getIntValue(data, "skill");

                hpRate = Util.getIntValue(data, "hpRate");
                mpRate = Util.getIntValue(data, "mpRate");
                // Durations are read as whole units and multiplied by 1000 before tick divides
                // them by GameCanvas.frameDelay.
                movKeep = Util.getIntValue(data, "movKeep")*1000;
                defKeep = Util.getIntValue(data, "defKeep")*1000;
                atkKeep = Util.getIntValue(data, "atkKeep")*1000;

                Util.getIntValue(data, "skillKeep");
                Util.getIntValue(data, "slevelKeep");

                break;
            }
		}
	}

	public final void equip(MagicActor mA) {
		mA.maxHp = mA.maxHp+hp;
		mA.maxMp = mA.maxMp+mp;
		mA.atk = mA.atk+atk;
		mA.def = mA.def+def;
		mA.mag = mA.mag+magic;
		mA.bonusAtk = mA.bonusAtk+atk;
		mA.bonusDef = mA.bonusDef+def;
		mA.bonusMag = mA.bonusMag+magic;
		mA.speed = mA.speed+mov;
		mA.maxSkill = mA.maxSkill+skill;
		mA.exEffect = exEffect;
	}

	public final void unequip(MagicActor mA) {
		mA.maxHp = mA.maxHp-hp;
		// Current hp and mp are clamped after the maximum drops, so an actor at full health ends
		// at the new maximum.
		if (mA.hp > mA.maxHp)
			mA.hp = mA.maxHp;
		mA.maxMp = mA.maxMp-mp;
		if (mA.mp > mA.maxMp)
			mA.mp = mA.maxMp;
		mA.atk = mA.atk-atk;
		mA.def = mA.def-def;
		mA.mag = mA.mag-magic;
		mA.bonusAtk = mA.bonusAtk-atk;
		mA.bonusDef = mA.bonusDef-def;
		mA.bonusMag = mA.bonusMag-magic;
		mA.speed = mA.speed-mov;
		mA.maxSkill = mA.maxSkill-skill;
		mA.exEffect = -1;
	}

	public final void tick(MagicActor mA) {
        if (hpRate != 0) {
            // Integer percentage of the maximum: maxHp 250 with hpRate 20 adds 250*20/100 = 50,
            // and the result is then capped at maxHp.
            mA.hp += mA.maxHp*hpRate/100;
            if (mA.hp > mA.maxHp)
                mA.hp = mA.maxHp;
            mA.startEmote(false);
            Util.log("hpRate: " + hpRate);
        }
        if (mpRate != 0) {
            mA.mp += mA.maxMp*mpRate/100;
            if (mA.mp > mA.maxMp)
                mA.mp = mA.maxMp;
            mA.startEmote(false);
        }
        // A buff starts only while its slot is idle, so a second use neither stacks nor restarts
        // the timer. The stat changes on the next updateEffects call, which sets it to the saved
        // value plus the buff.
        if (movKeep != 0 && !active[0]) {
            active[0] = true;
            savedValue[0] = mA.speed;
            buffAmount[0] = mov;
			// A movKeep record value of 5 becomes 5000, and with frameDelay 100 that gives 50
			// updateEffects calls.
			remaining[0] = movKeep/GameCanvas.frameDelay;
            MapScene.addBuffIcon(new Integer(11));
            mA.startEmote(true);
        }
        if (defKeep != 0 && !active[1]) {
            active[1] = true;
            savedValue[1] = mA.def;
            buffAmount[1] = def;
			remaining[1] = defKeep/GameCanvas.frameDelay;
            MapScene.addBuffIcon(new Integer(10));
            mA.startEmote(true);
        }
        if (atkKeep != 0 && !active[2]) {
            active[2] = true;
            savedValue[2] = mA.atk;
            buffAmount[2] = atk;
			remaining[2] = atkKeep/GameCanvas.frameDelay;
            MapScene.addBuffIcon(new Integer(9));
            mA.startEmote(true);
        }
    }

	public static void clearEffects() {
		for (int i = 0; i < active.length; i++) {
			active[i] = false;
			remaining[i] = 0;
			savedValue[i] = 0;
			buffAmount[i] = 0;
		}
		MapScene.buffIcons.removeAllElements();
	}

	public static void updateEffects(MagicActor mA) {
		if (active[0]) {
			// Trace with remaining 50: calls 1 to 50 bring it to 0 and keep the buff. Call 51
			// drops it to -1, clears the slot and writes the saved value alone back to the stat.
			if (tickDown(0)) {
				buffAmount[0] = 0;
				active[0] = false;
				MapScene.removeBuffIcon(new Integer(11));
			}
			mA.speed = savedValue[0] + buffAmount[0];
		}
		if (active[1]) {
			if (tickDown(1)) {
				buffAmount[1] = 0;
				active[1] = false;
				MapScene.removeBuffIcon(new Integer(10));
			}
			mA.def = savedValue[1] + buffAmount[1];
		}
		if (active[2]) {
			if (tickDown(2)) {
				buffAmount[2] = 0;
				active[2] = false;
				MapScene.removeBuffIcon(new Integer(9));
			}
			mA.atk = savedValue[2] + buffAmount[2];
		}
		if (active[3]) {
			if (tickDown(3)) {
				buffAmount[3] = 0;
				active[3] = false;
				MapScene.removeBuffIcon(new Integer(6));
			}
			mA.mag = savedValue[3] + buffAmount[3];
		}
	}

	/**
	 * Puts each running slot's saved base value back on the actor without touching flags or
	 * timers, so the next updateEffects call adds the buff again.
	 */
	public static void restoreStats(MagicActor mA) {
		if (active[2])
			mA.atk = savedValue[2];
		if (active[1])
			mA.def = savedValue[1];
		if (active[0])
			mA.speed = savedValue[0];
		if (active[3])
			mA.mag = savedValue[3];
	}

	private static boolean tickDown(int i) {
		remaining[i] -= 1;
		if (remaining[i] < 0)
			return true;
		return false;
	}
}
