/*
 * Drives one player character on top of Monster: it loads that character type's animation tables,
 * maps game states to animation actions, moves and takes hits, lands contact and spell damage on
 * an enemy array, levels up, and draws itself with its spell effects. Input arrives through
 * handleActionKey, isBuffExpired, checkSkillKeys or requestCast; skill requests go through
 * tryCastSkill, which pays MP and gauge costs and calls setState, and setState both picks the
 * animation action and seeds the fields of the chosen effect. update runs once per tick: contact
 * hits, state transitions, the effect selected by the static Monster.effectCode, level-up and
 * finally advanceFrame. paint stores the camera offset that the next update uses for hit
 * rectangles, advances the paint-driven effect phases, and draws each effect in two halves around
 * the actor sprite. Damage itself is computed in applySkillHit, keyed by the state or effect code
 * of the attack.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor must run first because it loads frameData and actionData, which setState,
 * update, paint and the hit-box readers all index directly.
 */
public final class MagicActor extends Monster {

    /**
     * Effect helper shared with BattleEffect: setState flips its active flag and calls start for
     * the vine, whirlwind and water effects, tryCastSkill sets flip from the facing, and
     * updateEffects only runs while active is true. It must be assigned before a skill state is
     * entered, because setState and tryCastSkill dereference it.
     */
    public BattleEffect battleEffect = null;
    /**
     * Buff id that the contact states 9 to 11 may add to a struck target; -1 disables it.
     * applySkillHit applies it when Monster.randomInt(10) returns 2 or less, passing 0 as the
     * second argument.
     */
    public int exEffect = -1;

    private int[][] standBoxes = null;
    private int[][] walkBoxes = null;
    private int[][] attackBoxes = null;
    private int[][] hurtBoxes = null;
    private int[][] runBoxes = null;
    private int[][] skillBoxes = null;
    private int[][] recoverBoxes = null;
    private int[][] deathBoxes = null;
    private int[][] dashBoxes = null;

    /**
     * Count of hits landed since the actor was last hurt: every successful tryAttack, contact hit
     * and area hit adds one, and the hurt state 4 sets it back to zero on every tick it runs.
     */
    int comboCount = 0;

    /**
     * Second image set, read only by the effect with code 121 through bladeFrames; setState state
     * 35 also sizes that effect from entry 27.
     */
    Image[] effectImages2 = null;
    /**
     * Effect images indexed by fixed positions: 0 to 3 for code 111, 9, 10, 16 and 17 for code
     * 113, 21 to 25 for the falling effect 115, 26 to 30 for 116, 50 to 53 for 125, and the
     * entries listed in the frame tables below.
     */
    Image[] skillFrames = null;

    /**
     * True while an effect driven by this class runs; the effect switch in update and both effect
     * passes in paint are skipped when it is false. Each effect clears it when its last point or
     * phase ends. The vine, whirlwind and water effects (112, 118, 123) do not use it; they depend
     * on battleEffect.active instead.
     */
    private boolean inEffect = false;
    /**
     * World position the current effect is anchored to, copied from x and y (or offset ahead of
     * the actor) when setState starts the effect; hit rectangles subtract cameraX and cameraY from
     * it.
     */
    private int effectX = 0;
    private int effectY = 0;
    /**
     * Size of one effect hit rectangle, taken from a skill frame's image size or passed to
     * startEffect; the area checks centre it horizontally with effectWidth >> 1.
     */
    private int effectWidth = 0;
    private int effectHeight = 0;

    /**
     * Facing captured when a skill is cast: tryCastSkill and canCastSkill set it from facingLeft,
     * and effect placement and drawing read it instead of facingLeft, so turning while an effect
     * runs does not flip the effect.
     */
    boolean facingRight = true;

    /**
     * Per-skill text read by the constructor from the keys magicnam1 to magicnam39 (and the
     * matching magicinfo and magickey keys); index i holds key number i + 1. tryCastSkill and
     * canCastSkill log magicNames for the requested skill.
     */
    public String[] magicNames = new String[39];
    public String[] magicInfos = new String[39];
    public String[] magicKeys = new String[39];
    /**
     * Raised by 2 on every level gained, alongside level; the constructor copies it into
     * statSnapshot[0].
     */
    public int level2 = 1;
    /**
     * Level of each of the 39 skills. -1 marks a skill as unavailable, so tryCastSkill and
     * canCastSkill return at once; otherwise it feeds BattleEffect.computeStats and the count
     * tables below. resetSkillLevels sets every entry to 1.
     */
    public int[] skillLevels = new int[39];

    /**
     * Strike-point count by skill level, read as targetCounts[level / 10]; level 25 gives index 2
     * and three points. Valid for levels 0 to 99.
     */
    private static int[] targetCounts = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };

    /**
     * Meteor count for state 29, read as fireCounts[skillLevels[2] / 10]; levels 0 to 9 give 3
     * meteors and level 30 gives 6. Valid for levels 0 to 99.
     */
    public static final int[] fireCounts = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 12
    };

    /**
     * Strike-point count for state 63, read as effectCounts[skillLevels[38] / 10]; level 12 gives
     * index 1 and three points.
     */
    private static int[] effectCounts = {
        2, 3, 4, 5, 6, 7, 8, 9, 10, 11
    };

    /**
     * skillFrames indices cycled by flashIndex while effect 116 waits or rises; six entries, each
     * of the two images repeated three times.
     */
    private static int[] flashFrames = {
        29, 29, 29, 30, 30, 30
    };

    /**
     * Blade count for state 31, read as summonCounts[skillLevels[6] / 20]; level 45 gives index 2
     * and three blades. Valid for levels 0 to 199.
     */
    private static int[] summonCounts = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };

    /**
     * effectImages2 indices for effect 121, indexed directly by effectTimer; its length of 24 is
     * also that effect's lifetime, because update retires the points once effectTimer exceeds 23.
     */
    private static int[] bladeFrames = {
        24, 24, 24, 25, 25, 25,
        27, 27, 27, 28, 28, 28,
        29, 29, 29, 30, 30, 30,
        25, 25, 25, 24, 24, 24
    };

    /**
     * skillFrames indices for effect 124, indexed by effectTimer; its 12 entries also set that
     * effect's lifetime in update.
     */
    private static int[] iceFrames = {47, 47, 48, 48, 49, 49, 47, 47, 48, 48, 49, 49};

    /**
     * Per-tick horizontal spread, in pixels, of the coloured strips drawn for effect 126; its
     * length of 12 is also that effect's lifetime in update.
     */
    private static int[] shadowOffsets = {2, 2, 4, 4, 6, 7, 7, 6, 4, 4, 2, 2};

    /**
     * skillFrames indices for effect 127, indexed by effectTimer; the effect retires its points
     * after 12 ticks.
     */
    private static int[] boltFrames = {57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62};

    /**
     * skillFrames indices for effect 129, indexed by effectTimer; the effect retires its points
     * after 12 ticks.
     */
    private static int[] waveFrames = {29, 29, 29, 30, 30, 30, 29, 29, 29, 30, 30, 30};

    /**
     * Tick count shared by effects 121, 124, 126, 127 and 129: update adds one per tick and paint
     * uses it as the frame-table index. setState zeroes it in states 35, 51, 60, 62 and 63 before
     * calling startEffect.
     */
    private int effectTimer = 0;
    /**
     * Cleared when states 33, 34, 35, 51, 60, 62 or 63 start and set again when their effect ends;
     * checkSkillKeys only casts skills 9, 11 and 13 while it is true, and respawn sets it back to
     * true.
     */
    private boolean canCast = true;

    /**
     * Horizontal travel of each blade of effect 117 from its start point, changing by 10 per tick
     * toward the cast side.
     */
    private int[] flashOffsets;

    /**
     * Per-blade launch delay for effect 117; every entry starts at 5 and is pinned at -1 once the
     * blade moves.
     */
    private int[] flashTimers;

    /**
     * Counted by effect 117 when a blade is beyond its travel limit; the effect ends when it
     * equals the blade count.
     */
    private int flashCount;

    /**
     * Free-running counter that paint increments on every effect 116 draw and reads modulo
     * flashFrames.length, so the flicker rate grows with the number of points drawn.
     */
    private int flashIndex = 0;

    /**
     * Strike-point x in world coordinates, set by states 29 and 56 or by startEffect; hit
     * rectangles subtract cameraX from it.
     */
    private int[] targetX;

    /**
     * Vertical travel added to targetY: the falling effects 115 and 125 grow it by 16 per tick,
     * the rising effect 116 shrinks it by 16 per tick.
     */
    private int[] targetOffsetY;

    /**
     * Strike-point y. The falling effects start it at a random value up to a screen height above
     * the top; startEffect copies the chosen enemy's y into it.
     */
    private int[] targetY;

    /**
     * Landing jitter for the falling effects: the first half of the points get minus
     * Monster.randomInt(30) and the second half plus Monster.randomInt(30), matching the halves
     * that paint draws before and after the actor.
     */
    private int[] targetLandOffset;

    /**
     * Per-point phase: 0 while falling or waiting, 1 once landed or launched and dealing damage.
     * Only states 29, 30 and 56 allocate it.
     */
    private int[] targetPhase;

    /**
     * Per-point countdown: the remaining damage ticks after landing for 115 (20) and 125 (4), or
     * the random launch delay for 116.
     */
    private int[] targetTimer;

    /**
     * False once a point has finished; finished points neither hit nor draw.
     */
    private boolean[] targetActive;

    /**
     * Number of retired points; when it equals targetX.length the effect ends.
     */
    private int finishedTargets;

    /**
     * Cleared while the effects of states 29, 30 and 56 run and restored when their last point
     * retires; checkSkillKeys casts skills 2 and 3 only while it is true.
     */
    private boolean ready = true;

    /**
     * Cycled 0, 1, 2, 3 by key code 48 in battle mode; the wrap back to 0 also clears
     * Monster.showNames.
     */
    int overlayMode = 0;

    /**
     * Ticks spent with Monster.invincible set; once it passes 40, update clears the flag and
     * restarts the count.
     */
    private int invincibleTimer = 0;

    /**
     * Bonuses added on top of the level formulas each time a level is gained; changing them leaves
     * atk, def and mag as they are until the next level-up.
     */
    public int bonusAtk = 0;
    public int bonusDef = 0;
    public int bonusMag = 0;

    /**
     * Stat copy. The initializer runs before the constructor body, so it reads the fields before
     * loading; the constructor then overwrites entries 0 to 13, while entries 14 to 16 keep -1, 0
     * and 0, the values exEffect, bonusAtk and bonusDef held when it ran.
     */
    private int[] statSnapshot = {
        level2, hp, maxHp, mp, maxMp,
        atk, def, mag, expGained, expThreshold,
        gold, skill, maxSkill, speed, exEffect,
        bonusAtk, bonusDef
    };

    /**
     * Enemy array from the last update call; startEffect reads it, so the states that go through
     * startEffect need update to have run at least once.
     */
    private Monster[] enemies;

    /**
     * Counts updates of the vine effect 112; hits are checked when it exceeds 3, that is every
     * fourth tick, and it then resets.
     */
    private int vineTimer = 0;
    /**
     * Ticks spent in state 20; after 7 ticks exitReady is raised and the count restarts.
     */
    private int exitTimer = 0;

    /**
     * Raised by state 20 after its delay; update never clears it.
     */
    boolean exitReady = false;

    /**
     * Tick counter for skill-gauge regeneration; the gauge grows when it is a multiple of 40.
     */
    private int frameTick = 0;

    /**
     * Copy of maxSkill refreshed every update; the gauge only regenerates while below it.
     */
    int skillShown = 0;

    /**
     * Spendable skill resource: casts subtract element 2 of BattleEffect.computeStats from it,
     * regeneration adds skillRegen, and update copies it into skill.
     */
    int skillGauge = 0;

    /**
     * Camera offset saved by paint; the hit rectangles in update use it, so they follow the camera
     * passed to the most recent paint.
     */
    private int cameraX = 0;
    private int cameraY = 0;

    /**
     * Deferred cast request set by requestCast and consumed at the end of the next paint.
     */
    private boolean castPending = false;
    private int castSkillId = 0;
    private int castActionId = 0;

    /**
     * Step counter of effects 111 and 113; paint advances it, and update deals damage only while
     * it is 2 and clears hit flags at 3. phaseTimer counts the paints spent holding a phase, and
     * the tick count of effect 119.
     */
    private int phase = 0;
    private int phaseTimer = 0;

    /**
     * Colours passed to setColor, one strip pair each around the pillars of effect 126; the array
     * length, 7, also gives the core width of 14 pixels.
     */
    private int[] flameColors = {14587909, 15509793, 16760376, 16766018, 16770166, 16777117, 15790320};

    /**
     * skillFrames indices for the trail drawn under a type 0 actor during skill states, picked by
     * GameCanvas.frame2.
     */
    private int[] flickerFrames = {6, 6, 7, 7, 8, 8, 6, 6, 7, 7, 8, 8};

    /**
     * Set by update for every skill cast state and cleared at the start of each update.
     */
    private boolean showTrail = false;

    /**
     * skillFrames indices for effect 114; paint advances one per draw and ends the effect when the
     * index reaches 12.
     */
    private int[] chargeFrames = {
        11, 12, 13, 11, 12, 13,
        11, 12, 13, 14, 14, 15, 15
    };

    /**
     * skillFrames indices for each blade of effect 117, chosen by GameCanvas.frame2.
     */
    private int[] spinFrames = {31, 31, 32, 32};

    /**
     * skillFrames indices for effect 128, advanced once per paint.
     */
    private int[] castAnimFrames = {54, 54, 54, 54, 55, 55, 55, 55, 56, 56, 56, 56};

    /**
     * Position inside chargeFrames or castAnimFrames; update applies the defence buff of effect
     * 114 when it reads 1.
     */
    private int animIndex = 0;

    /**
     * Key sequences that checkSkillKeys tests; respawn selects keyMapLow in normal mode and
     * keyMapFull otherwise.
     */
    private int[][] activeKeyMap = null;

    /**
     * Holds only the first two rows, so outside battle checkSkillKeys can only trigger rows 0 and
     * 1, the dash moves.
     */
    private int[][] keyMapLow = {
        {54, 33554486, 54},
        {52, 33554484, 52},
    };

    /**
     * Each row is one sequence for KeySequenceBuffer.matchSequence; its row index selects the case
     * in checkSkillKeys, so inserting or reordering rows remaps every skill after it.
     */
    private int[][] keyMapFull = {
        {54, 33554486, 54}, //right
        {52, 33554484, 52}, //left
        {51, 33554483, 54, 33554486, 53, 33554485, 54},
        {51, 33554483, 54, 33554486, 52, 33554484, 54},
        {54, 33554486, 54, 33554486, 53, 33554485, 51},
        {54, 33554486, 54, 33554486, 52, 33554484, 51},
        {54, 33554486, 53, 33554485, 51},
        {54, 33554486, 52, 33554484, 51},
        {57, 33554489, 51},
        {51, 33554483, 53, 33554485, 51},
        {51, 33554483, 52, 33554484, 51},
        {54, 33554486, 53, 33554485, 54},
        {54, 33554486, 52, 33554484, 54},
        {57, 33554489, 53, 33554485, 57},
        {57, 33554489, 52, 33554484, 57},
        {53, 33554485, 52, 33554484, 53, 33554485, 35},
        {52, 33554484, 53, 33554485, 52, 33554484, 35},
        {55, 33554487, 49, 33554481, 35},
        {55, 33554487, 55, 33554487, 35},
        {52, 33554484, 53, 33554485, 49, 33554481, 55, 33554487, 53, 33554485, 35},
        {53, 33554485, 52, 33554484, 49, 33554481, 55, 33554487, 52, 33554484, 35},
        {35, 33554467, 53},
        {35, 33554467, 52},
        {52, 33554484, 49, 33554481, 53, 33554485, 55, 33554487, 53, 33554485, 35},
        {53, 33554485, 49, 33554481, 52, 33554484, 55, 33554487, 52, 33554484, 35},
        {53, 33554485, 52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35},
        {52, 33554484, 53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35},
        {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35},
        {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35},
        {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 35},
        {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 35},
        {52, 33554484, 55, 33554487, 53, 33554485, 35},
        {53, 33554485, 55, 33554487, 52, 33554484, 35},
        {52, 33554484, 55, 33554487, 53, 33554485, 55, 33554487, 53, 33554485, 35},
        {53, 33554485, 55, 33554487, 52, 33554484, 55, 33554487, 52, 33554484, 35},
        {53, 33554485, 55, 33554487, 53, 33554485, 35},
        {52, 33554484, 55, 33554487, 52, 33554484, 35},
        {55, 33554487, 53, 33554485, 35},
        {55, 33554487, 52, 33554484, 35},
        {55, 33554487, 49, 33554481, 52, 33554484, 53, 33554485, 35},
        {55, 33554487, 49, 33554481, 53, 33554485, 52, 33554484, 35},
        {52, 33554484, 49, 33554481, 53, 33554485, 35},
        {53, 33554485, 49, 33554481, 52, 33554484, 35},
        {54, 33554486, 57, 33554489, 54},
        {52, 33554484, 53, 33554485, 54},
        {53, 33554485, 52, 33554484, 54},
        {57, 33554489, 53, 33554485, 54},
        {57, 33554489, 52, 33554484, 54},
        {55, 33554487, 53, 33554485, 57},
        {55, 33554487, 52, 33554484, 57},
        {53, 33554485, 51, 33554483, 54},
        {52, 33554484, 51, 33554483, 54},
        {55, 33554487, 55, 33554487, 57},
        {53, 33554485, 57, 33554489, 54},
        {52, 33554484, 57, 33554489, 54},
        {52, 33554484, 49, 33554481, 53, 33554485, 54},
        {53, 33554485, 49, 33554481, 52, 33554484, 54},
        {53, 33554485, 55, 33554487, 35},
        {52, 33554484, 55, 33554487, 35},
        {35, 33554467, 55},
        {51, 33554483, 57, 33554489, 54},
        {57, 33554489, 54, 33554486, 51},
        {55, 33554487, 49, 33554481, 55, 33554487, 35},
        {50331683},
    };

    public Vector pendingItems = new Vector();

    private int[][] statsTable = new int[3][8];

    private static int cachedA = 0;
    private static int cachedB = 0;
    private static int cachedC = 0;
    private static int cachedD = 0;

    /**
     * Raised to 2, 3 and 4 on reaching levels 5, 10 and 20; read by hasMagicReady.
     */
    private int skillTier = 1;

    /**
     * Parallel id and count vectors; the constructor creates it with one of item 84.
     */
    public ItemTally inventory = null;

    /**
     * GameCanvas.cursorImages indices for the emote drawn above the actor, 16 frames in all.
     */
    private int[] emoteFrames = {26, 26, 27, 27, 28, 28, 29, 29, 26, 26, 27, 27, 28, 28, 29, 29};

    /**
     * Emote progress: emoteIndex walks emoteFrames, emoteState 0 plays them and 1 shows the rising
     * buff icon, and emoteY is that icon's rise.
     */
    private int emoteIndex = 0;
    private int emoteState = 0;
    private int emoteY = 0;
    private boolean emoteActive = false;
    /**
     * When true, the emote continues into the buff icon stage after its frames.
     */
    private boolean emoteShowsBuff = false;

    // transform to use when a frame part is drawn mirrored
    private static int[][] directionTable = {
        {0,1,2,3,4,5,6,7},
        {1,0,3,2,5,4,7,6},
        {2,3,0,1,6,7,4,5},
        {3,2,1,0,7,6,5,4},
        {4,6,5,7,0,2,1,3},
        {5,7,4,6,1,3,0,2},
        {6,4,7,5,2,0,3,1},
        {7,5,6,4,3,1,2,0}
    };

    /**
     * Animation tables loaded by loadActorData. Each actionData row holds the frame count at
     * element 1, a layout flag at element 2 and frame indices from element 4; each frameData row
     * holds the part count at element 1, a box count at element 2 and four-int parts from element
     * 8.
     */
    private int[][] actionData = null;
    private int actionCount = 0;
    private int[][] frameData = null;
    /**
     * Current action row and its frame; setAction resets the frame and advanceFrame wraps it.
     */
    private int actionIndex = 0;
    private int actionFrame = 0;
    /**
     * Stays -1; the constructor compares the type against it before loading.
     */
    private int loadedType = -1;
    /**
     * Position stored by saveFrame and put back by restoreFrame.
     */
    private int savedAction = 0;
    private int savedFrame = 0;

    /**
     * Places the actor at a spawn point and clears cast and effect state without going through
     * setState, so the current animation action is left as it is. dir 3 faces right; any other
     * value faces left. The key map is chosen again here, since MapScene.normalMode decides which
     * sequences checkSkillKeys recognises.
     */
    public final void respawn(int x, int y, int dir) {
        castPending = false;
        this.x = x;
        this.y = y;
        // The collision box is 40 by 70 pixels, with halfWidth 20 centring it on x.
        width = 40;
        halfWidth = width >> 1;
        drawX = x;
        drawY = y;
        boundW = width;
        boundH = 70;
        this.direction = dir;
        if (dir == 3) {
            facingLeft = false;
        } else {
            facingLeft = true;
        }
        onScreen = true;
        // State 1 is assigned directly rather than through setState, so the unchanged-state early
        // return in setState never applies here.
        state = 1;
        frames = idleFrames;

        if (MapScene.normalMode) {
            activeKeyMap = keyMapLow;
        } else {
            activeKeyMap = keyMapFull;
        }

        // -1 matches no effect case, so an effect left from before stops running and drawing.
        Monster.effectCode = -1;

        ready = true;
        canCast = true;
    }

    /**
     * Applies one hit to target, keyed by skillId: the attack state for contact hits, or the
     * effect code for spell hits. Contact states use damage minus the target's def, never below 1,
     * and refill one MP; most skill states take damage from element 0 of
     * BattleEffect.computeStats(skill level, skill index, {this.mag, target.mag}) and roll element
     * 3 or 4 against Monster.randomInt(10) for an extra state or buff. Each branch ends with the
     * target in the hurt state 4 or a stronger one.
     */
    private void applySkillHit(Monster target, int damage, int skillId) {
        // typeId 9 targets are only hurt while in state 3 or 9, whatever the skill; in any other
        // state the hit changes nothing. Example: damage 12 against def 5 removes 7 HP; damage 4
        // against def 5 removes 1.
        if (target.typeId == 9) {
            if (target.state == 3 || target.state == 9) {
                target.setState(4);
                if (damage > target.def) {
                    target.hp -= damage - target.def;
                    target.lastDamage = damage - target.def;
                } else {
                    target.hp--;
                    target.lastDamage = 1;
                }
                // MP refill of one, capped: mp 19 of 20 becomes 20, and mp 20 stays 20.
                if (this.mp + 1 < this.maxMp) {
                    this.mp++;
                } else {
                    this.mp = this.maxMp;
                }
            }
            return;
        }
        // The target is turned to face the attacker.
        if (this.facingLeft) {
            target.facingLeft = false;
        } else {
            target.facingLeft = true;
        }
        switch (skillId) {
            // Contact attacks from the basic attack states. hurtStarted is cleared so the target
            // restarts its hurt handling, and hitThisFrame is set. tryAttack passes 0 as damage,
            // while update passes atk.
            case 9:
            case 10:
            case 11:
                if (this.mp + 1 < this.maxMp) {
                    this.mp++;
                } else {
                    this.mp = this.maxMp;
                }
                target.hurtStarted = false;
                target.hitThisFrame = true;
                target.setState(4);
                if (damage > target.def) {
                    target.hp -= damage - target.def;
                    target.lastDamage = damage - target.def;
                } else {
                    target.hp--;
                    target.lastDamage = 1;
                }
                // Optional extra buff, only when exEffect is set.
                if (this.exEffect != -1 && Monster.randomInt(10) <= 2) {
                    target.applyBuff(exEffect, 0);
                    return;
                }
                return;
            // State 12 uses skill 12's level. On a successful roll against element 3, targets
            // other than typeId 5 and 10 go to state 21; those two types only get the hurt state
            // 4.
            case 12:
                Util.log("SS_ATK4: SS_KNOCK_DOWN?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[12], 12, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[12], 12, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[12], 12, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(21);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_DOWN");
                } else {
                    target.setState(4);
                }
                return;
            // State 13 is the cast state of skill 10 (see checkSkillKeys), so skillLevels[10] and
            // skill index 10 are used; a successful roll sends the target to state 22.
            case 13:
                Util.log("SS_ATK5: SS_KNOCK_OVER?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[10], 10, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[10], 10, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[10], 10, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(22);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_OVER");
                } else {
                    target.setState(4);
                }
                return;
            // State 14 belongs to skill 8 and follows the same roll as state 13.
            case 14:
                Util.log("SS_ATK6: SS_KNOCK_OVER?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[8], 8, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[8], 8, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[8], 8, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(22);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_OVER");
                } else {
                    target.setState(4);
                }
                return;
            // States 37 to 40 belong to skills 14 to 17; a successful roll applies buff 3, with
            // element 3 used both as the chance and as the buff's argument.
            case 37:
                Util.log("SS_FIRE_FLYDRAGON?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[14], 14, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[14], 14, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[14], 14, BattleEffect.unitScale)[3]) {
                    target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[14], 14, BattleEffect.unitScale)[3]);
                }
                target.setState(4);
                return;
            case 38:
                Util.log("SS_FIRE_SHOUT?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[15], 15, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[15], 15, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[15], 15, BattleEffect.unitScale)[3]) {
                    target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[15], 15, BattleEffect.unitScale)[3]);
                }
                target.setState(4);
                return;
            case 39:
                Util.log("SS_FIRE_FIELD?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[16], 16, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[16], 16, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[16], 16, BattleEffect.unitScale)[3]) {
                    target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[16], 16, BattleEffect.unitScale)[3]);
                }
                target.setState(4);
                return;
            case 40:
                Util.log("SS_FIRE_EXPLORE?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[17], 17, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[17], 17, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[17], 17, BattleEffect.unitScale)[3]) {
                    target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[17], 17, BattleEffect.unitScale)[3]);
                }
                target.setState(4);
                return;
            // States 41 to 44 belong to skills 19 to 22 and only deal damage.
            case 41:
                Util.log("SS_WATER_JET?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[19], 19, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[19], 19, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 42:
                Util.log("SS_WATER_JET?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[20], 20, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[20], 20, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 43:
                Util.log("SS_WATER_JET?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[21], 21, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[21], 21, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 44:
                Util.log("SS_WATER_FISH?");
                target.hp -= BattleEffect.computeStats(this.skillLevels[22], 22, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[22], 22, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // State 48 belongs to skill 23 and only deals damage.
            case 48:
                target.hp -= BattleEffect.computeStats(this.skillLevels[23], 23, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[23], 23, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // State 49 belongs to skill 24, with the same state-22 roll as state 13.
            case 49:
                target.hp -= BattleEffect.computeStats(this.skillLevels[24], 24, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[24], 24, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[24], 24, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(22);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_OVER");
                } else {
                    target.setState(4);
                }
                return;
            // State 50 belongs to skill 25 but rolls Monster.randomInt(2) <= 1 instead of a
            // skill-derived chance.
            case 50:
                target.hp -= BattleEffect.computeStats(this.skillLevels[25], 25, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[25], 25, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(2) <= 1) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(22);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_OVER");
                } else {
                    target.setState(4);
                }
                return;
            // State 52 belongs to skill 27, with the state-22 roll.
            case 52:
                target.hp -= BattleEffect.computeStats(this.skillLevels[27], 27, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[27], 27, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[27], 27, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(22);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_OVER");
                } else {
                    target.setState(4);
                }
                return;
            // State 53 belongs to skill 28; on a successful roll, targets other than typeId 5 and
            // 10 get buff 1 in place of a state change, while those two types get state 4.
            case 53:
                target.hp -= BattleEffect.computeStats(this.skillLevels[28], 28, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[28], 28, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[28], 28, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.applyBuff(1, BattleEffect.computeStats(this.skillLevels[28], 28, BattleEffect.unitScale)[3]);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_DOWN");
                } else {
                    target.setState(4);
                }
                return;
            // States 54, 55, 57 and 58 belong to skills 29, 30, 32 and 33 and only deal damage.
            case 54:
                target.hp -= BattleEffect.computeStats(this.skillLevels[29], 29, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[29], 29, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 55:
                target.hp -= BattleEffect.computeStats(this.skillLevels[30], 30, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[30], 30, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 57:
                target.hp -= BattleEffect.computeStats(this.skillLevels[32], 32, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[32], 32, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 58:
                target.hp -= BattleEffect.computeStats(this.skillLevels[33], 33, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[33], 33, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // State 59 is the self buff of skill 34, applied in setState, so a contact hit in that
            // state leaves the target unchanged.
            case 59:
                return;
            // Damage above def is applied in full here, otherwise 1. The target passes through
            // state 4, which resets its hurt handling, and ends in state 6.
            case 99:
                target.hurtStarted = false;
                target.hitThisFrame = true;
                target.setState(4);
                if (damage > target.def) {
                    target.hp -= damage;
                    target.lastDamage = damage;
                } else {
                    target.hp--;
                    target.lastDamage = 1;
                }
                target.setState(6);
                return;
            // From here the cases are effect codes set by setState. Effect 111 uses skill 0 and
            // always adds buff 1 with element 4 as its argument.
            case 111:
                Util.log("SS_MAG1: 大地囚笼【地】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[0], 0, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[0], 0, new int[]{this.mag, target.mag})[0];
                target.applyBuff(1, BattleEffect.computeStats(this.skillLevels[0], 0, BattleEffect.unitScale)[4]);
                target.setState(4);
                return;
            // Effect 112 uses skill 1 and only deals damage; updateEffects has already marked the
            // target entangled.
            case 112:
                Util.log("SS_MAG2: 蔓藤杀阵【地】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[1], 1, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[1], 1, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // Effect 113 uses skill 5: damage plus buff 2 with element 3.
            case 113:
                Util.log("SS_MAG3: 霜冻战戟【水】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[5], 5, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[5], 5, new int[]{this.mag, target.mag})[0];
                target.applyBuff(2, BattleEffect.computeStats(this.skillLevels[5], 5, BattleEffect.unitScale)[3]);
                target.setState(4);
                return;
            // Effects 115 and 116 use skills 2 and 3 and always add buff 3.
            case 115:
                Util.log("SS_MAG3: 炽焰球【火】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[2], 2, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[2], 2, new int[]{this.mag, target.mag})[0];
                target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[2], 2, BattleEffect.unitScale)[3]);
                target.setState(4);
                return;
            case 116:
                Util.log("SS_MAG4: 炎龙之怒【火】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[3], 3, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[3], 3, new int[]{this.mag, target.mag})[0];
                target.applyBuff(3, BattleEffect.computeStats(this.skillLevels[3], 3, BattleEffect.unitScale)[3]);
                target.setState(4);
                return;
            // Effect 117 uses skill 6 and always adds buff 0.
            case 117:
                Util.log("SS_MAG5: 风刃【风】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[6], 6, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[6], 6, new int[]{this.mag, target.mag})[0];
                target.applyBuff(0, BattleEffect.computeStats(this.skillLevels[6], 6, BattleEffect.unitScale)[3]);
                target.setState(4);
                return;
            // Effect 118 uses skill 7 and rolls element 4, not element 3, for state 21.
            case 118:
                Util.log("SS_MAG6: 飓风【风】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[7], 7, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[7], 7, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[7], 7, BattleEffect.unitScale)[4]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(21);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_DOWN");
                } else {
                    target.setState(4);
                }
                return;
            // Effect 119 uses skill 9 and only deals damage; update calls it for every qualifying
            // on-screen enemy.
            case 119:
                Util.log("SS_MAG7: 魂空间【暗】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[9], 9, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[9], 9, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // Effect 120 uses skill 11 and stores the damage in target.healAmount, replacing the
            // value update stored just before this call.
            case 120:
                Util.log("SS_MAG8: 梦魇【暗】");
                target.healAmount = BattleEffect.computeStats(this.skillLevels[11], 11, new int[]{this.mag, target.mag})[0];
                target.hp -= BattleEffect.computeStats(this.skillLevels[11], 11, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[11], 11, new int[]{this.mag, target.mag})[0];
                if (Monster.randomInt(10) <= BattleEffect.computeStats(this.skillLevels[11], 11, BattleEffect.unitScale)[3]) {
                    if (target.typeId != 5 && target.typeId != 10) {
                        target.setState(21);
                    } else {
                        target.setState(4);
                    }
                    Util.log("SS_KNOCK_DOWN");
                } else {
                    target.setState(4);
                }
                return;
            // Effect 121 uses skill 13 and always adds buff 0.
            case 121:
                Util.log("SS_MAG9: 噩梦【暗】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[13], 13, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[13], 13, new int[]{this.mag, target.mag})[0];
                target.applyBuff(0, BattleEffect.computeStats(this.skillLevels[13], 13, BattleEffect.unitScale)[3]);
                target.setState(4);
                return;
            // Effect 123 uses skill 18: damage plus buff 2 with element 4.
            case 123:
                Util.log("SS_MAG9: MS_WATER_MAGIC3");
                target.hp -= BattleEffect.computeStats(this.skillLevels[18], 18, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[18], 18, new int[]{this.mag, target.mag})[0];
                target.applyBuff(2, BattleEffect.computeStats(this.skillLevels[18], 18, BattleEffect.unitScale)[4]);
                target.setState(4);
                return;
            // Effects 124, 125 and 127 use skills 26, 31 and 35 and only deal damage.
            case 124:
                Util.log("SS_MAG3: 蚀之风【气】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[26], 26, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[26], 26, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            case 125:
                Util.log("SS_MAG3: 天崩地裂/地");
                target.hp -= BattleEffect.computeStats(this.skillLevels[31], 31, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[31], 31, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // Effect 126 uses skill 37 and drains the same amount of MP, floored at 0. Example: 30
            // damage against 20 MP leaves 0 MP; against 50 MP it leaves 20.
            case 126: {
                Util.log("SS_MAG3: 净化之心【光】");
                int drain = BattleEffect.computeStats(this.skillLevels[37], 37, new int[]{this.mag, target.mag})[0];
                target.hp -= drain;
                if (target.mp - drain <= 0) {
                    target.mp = 0;
                } else {
                    target.mp -= drain;
                }
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[37], 37, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            }
            case 127:
                Util.log("SS_MAG3: 荣耀之心【光】");
                target.hp -= BattleEffect.computeStats(this.skillLevels[35], 35, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[35], 35, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // Effect 129 uses skill 38 and only deals damage.
            case 129:
                Util.log("SS_MAG3: fire");
                target.hp -= BattleEffect.computeStats(this.skillLevels[38], 38, new int[]{this.mag, target.mag})[0];
                target.lastDamage = BattleEffect.computeStats(this.skillLevels[38], 38, new int[]{this.mag, target.mag})[0];
                target.setState(4);
                return;
            // Any other id refills one MP and deals the raw damage when it exceeds def, else 1: 12
            // against def 5 removes 12, 5 against def 5 removes 1.
            default:
                if (this.mp + 1 < this.maxMp) {
                    this.mp++;
                } else {
                    this.mp = this.maxMp;
                }
                target.setState(4);
                if (damage > target.def) {
                    target.hp -= damage;
                    target.lastDamage = damage;
                    return;
                }
                target.hp--;
                target.lastDamage = 1;
                return;
        }
    }

    /**
     * Tests one attack rectangle in screen coordinates against the target's drawn bounds and, on a
     * hit, applies effectCode through applySkillHit with damage 0, reports the target to MapScene
     * and counts the combo. Returns true only when a hit landed.
     */
    public final boolean tryAttack(Monster target, int attackX, int attackY, int attackWidth, int attackHeight, int effectCode) {
        // Returns false whenever GameCanvas.isCheck11Failed() reports true.
        if (GameCanvas.isCheck11Failed()) {
            return false;
        }
        // Rejects the target when the rectangle's bottom edge is more than 24 pixels from the
        // target's y, when it is in state -1 or 8, when the rectangles do not overlap, or when it
        // is already marked hit. Example: bottom 200 and target.y 220 passes; target.y 230 fails.
        // Because hitThisFrame stays set until a caller clears it, several overlapping rectangles
        // tested in the same tick hit a target at most once.
        if (Math.abs(attackY + attackHeight - target.y) > 24 || target.state == -1 || target.state == 8 || !Util.rectIntersects(attackX, attackY, attackWidth, attackHeight, target.drawX, target.drawY, target.boundW, target.boundH) || target.hitThisFrame) {
            return false;
        }
        target.awake = true;
        // Set before applySkillHit, so later calls in the same tick reject this target.
        target.hitThisFrame = true;
        applySkillHit(target, 0, effectCode);
        MapScene.trackSprite(target);
        if (target.hurt) {
            target.hurtHits++;
        }
        comboCount++;
        return true;
    }

    /**
     * Runs the area effects whose animation lives in battleEffect (vine 112, whirlwind 118, water
     * 123), placing their hit rectangle from effectX, effectY, the saved camera and, for 118 and
     * 123, battleEffect.offset. Does nothing while battleEffect.active is false.
     */
    private void updateEffects(Monster[] enemies) {
        if (!this.battleEffect.active) {
            return;
        }
        switch (Monster.effectCode) {
            case 112:
                // Vine hits are only checked on every fourth call.
                this.vineTimer++;
                if (this.vineTimer > 3) {
                    for (int idx = 0; idx < enemies.length; idx++) {
                        if (enemies[idx].visible) {
                            // At battleEffect.step 6 every visible enemy is released, then caught
                            // again if it is still inside the rectangle.
                            if (this.battleEffect.step == 6) {
                                enemies[idx].entangled = false;
                            }
                            int attackX = this.effectX - (this.effectWidth >> 1) - this.cameraX;
                            int attackY = this.effectY - this.cameraY - this.effectHeight;
                            Monster target = enemies[idx];
                            // Uses a tighter 12-pixel depth band than tryAttack and does not check
                            // hitThisFrame, so each check hits every live enemy inside again.
                            if (Math.abs(attackY + this.effectHeight - target.y) <= 12 && target.state != 8 && target.state != -1
                                    && Util.rectIntersects(attackX, attackY, this.effectWidth, this.effectHeight, target.drawX, target.drawY, target.boundW, target.boundH)) {
                                target.awake = true;
                                target.entangled = true;
                                applySkillHit(target, 0, 112);
                                MapScene.trackSprite(target);
                                if (target.hurt) {
                                    target.hurtHits++;
                                }
                                this.comboCount++;
                            }
                        }
                    }
                    this.vineTimer = 0;
                    return;
                }
                break;
            case 118:
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx].visible) {
                        // The rectangle follows battleEffect.offset as the effect moves.
                        int attackX = this.effectX - (this.effectWidth >> 1) - this.cameraX + this.battleEffect.offset[0];
                        int attackY = this.effectY - this.cameraY - this.effectHeight + this.battleEffect.offset[1];
                        // Clearing hitThisFrame when GameCanvas.frame2 is a multiple of 5 lets an
                        // enemy that stays inside be hit again at that rate.
                        if (GameCanvas.frame2 % 5 == 0) {
                            enemies[idx].hitThisFrame = false;
                        }
                        tryAttack(enemies[idx], attackX, attackY, this.effectWidth, this.effectHeight, 118);
                    }
                }
                return;
            case 123:
                for (int idx = 0; idx < enemies.length; idx++) {
                    if (enemies[idx].visible) {
                        int attackX = this.effectX - (this.effectWidth >> 1) - this.cameraX + this.battleEffect.offset[0];
                        int attackY = this.effectY - this.cameraY - this.effectHeight + this.battleEffect.offset[1];
                        if (GameCanvas.frame2 % 5 == 0) {
                            enemies[idx].hitThisFrame = false;
                        }
                        tryAttack(enemies[idx], attackX, attackY, this.effectWidth, this.effectHeight, 123);
                    }
                }
                break;
        }
    }

    /**
     * Switches to a new state: resets frame, picks the animation action for this state and
     * character type, then runs the setup for the hurt and skill states. Re-entering the current
     * state returns at once, so nothing restarts. States with no entry in the type's table keep
     * the previous action; setAction throws IndexOutOfBoundsException for an action beyond the
     * loaded table.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        frame = 0;
        this.state = state;
        // Action numbers differ between the six character types because each type loads its own
        // actionData.
        switch (this.type) {
            case 0:
                // States 6 and 8 share one action, as do 10 and 99, and every skill cast state of
                // this type shares action 11; states 36, 46 and 47 reuse action 1, the one used
                // for walking state 2.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(13);
                        break;
                    case 6:
                    case 8:
                        setAction(17);
                        break;
                    case 7:
                        setAction(16);
                        break;
                    case 9:
                        setAction(5);
                        break;
                    case 10:
                    case 99:
                        setAction(6);
                        break;
                    case 11:
                        setAction(7);
                        break;
                    case 12:
                        setAction(10);
                        break;
                    case 13:
                        setAction(9);
                        break;
                    case 14:
                        setAction(8);
                        break;
                    case 15:
                        setAction(2);
                        break;
                    case 16:
                        setAction(3);
                        break;
                    case 17:
                        setAction(4);
                        break;
                    case 24:
                    case 25:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        setAction(11);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                }
                break;
            case 1:
                // Type 1 maps its skill states 24 to 35 and 63 to one action and has separate
                // actions for states 37 to 40.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(10);
                        break;
                    case 6:
                    case 8:
                        setAction(11);
                        break;
                    case 7:
                        setAction(8);
                        break;
                    case 9:
                        setAction(5);
                        break;
                    case 10:
                    case 99:
                        setAction(3);
                        break;
                    case 11:
                        setAction(4);
                        break;
                    case 15:
                        setAction(16);
                        break;
                    case 16:
                        setAction(2);
                        break;
                    case 17:
                        setAction(17);
                        break;
                    case 24:
                    case 25:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 63:
                        setAction(6);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                    case 37:
                        setAction(12);
                        break;
                    case 38:
                        setAction(13);
                        break;
                    case 39:
                        setAction(14);
                        break;
                    case 40:
                        setAction(15);
                        break;
                }
                break;
            case 2:
                // Type 2 has separate actions for states 41 to 44.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(13);
                        break;
                    case 6:
                    case 8:
                        setAction(15);
                        break;
                    case 7:
                        setAction(16);
                        break;
                    case 9:
                        setAction(7);
                        break;
                    case 10:
                    case 99:
                        setAction(6);
                        break;
                    case 11:
                        setAction(5);
                        break;
                    case 15:
                        setAction(2);
                        break;
                    case 16:
                        setAction(3);
                        break;
                    case 17:
                        setAction(4);
                        break;
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 45:
                    case 62:
                        setAction(11);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                    case 41:
                        setAction(8);
                        break;
                    case 42:
                        setAction(9);
                        break;
                    case 43:
                        setAction(10);
                        break;
                    case 44:
                        setAction(17);
                        break;
                }
                break;
            case 3:
                // Type 3 has separate actions for states 48 to 50.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(10);
                        break;
                    case 6:
                    case 8:
                        setAction(13);
                        break;
                    case 7:
                        setAction(14);
                        break;
                    case 9:
                        setAction(3);
                        break;
                    case 10:
                    case 99:
                        setAction(4);
                        break;
                    case 11:
                        setAction(5);
                        break;
                    case 15:
                        setAction(15);
                        break;
                    case 16:
                        setAction(2);
                        break;
                    case 17:
                        setAction(16);
                        break;
                    case 28:
                    case 29:
                    case 31:
                    case 32:
                    case 51:
                    case 61:
                        setAction(9);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                    case 48:
                        setAction(6);
                        break;
                    case 49:
                        setAction(8);
                        break;
                    case 50:
                        setAction(7);
                        break;
                }
                break;
            case 4:
                // Type 4 has separate actions for states 52 to 55.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(10);
                        break;
                    case 6:
                    case 8:
                        setAction(16);
                        break;
                    case 7:
                        setAction(17);
                        break;
                    case 9:
                        setAction(6);
                        break;
                    case 10:
                    case 99:
                        setAction(7);
                        break;
                    case 11:
                        setAction(5);
                        break;
                    case 15:
                        setAction(3);
                        break;
                    case 16:
                        setAction(2);
                        break;
                    case 17:
                        setAction(4);
                        break;
                    case 24:
                    case 25:
                    case 29:
                    case 30:
                    case 56:
                    case 62:
                        setAction(14);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                    case 52:
                        setAction(8);
                        break;
                    case 53:
                        setAction(13);
                        break;
                    case 54:
                        setAction(12);
                        break;
                    case 55:
                        setAction(9);
                        break;
                }
                break;
            case 5:
                // Type 5 has separate actions for states 57 to 59, and state 59 also starts its
                // buff.
                switch (state) {
                    case 1:
                        setAction(0);
                        break;
                    case 2:
                        setAction(1);
                        break;
                    case 4:
                        setAction(10);
                        break;
                    case 6:
                    case 8:
                        setAction(9);
                        break;
                    case 7:
                        setAction(13);
                        break;
                    case 9:
                        setAction(7);
                        break;
                    case 10:
                    case 99:
                        setAction(5);
                        break;
                    case 11:
                        setAction(6);
                        break;
                    case 15:
                        setAction(2);
                        break;
                    case 16:
                        setAction(3);
                        break;
                    case 17:
                        setAction(4);
                        break;
                    case 25:
                    case 27:
                    case 60:
                    case 61:
                    case 62:
                        setAction(8);
                        break;
                    case 36:
                    case 46:
                    case 47:
                        setAction(1);
                        break;
                    case 57:
                        setAction(14);
                        break;
                    case 58:
                        setAction(15);
                        break;
                    // Type 5's self buff: records mag in GameItem slot 3 with the buff amount and
                    // a duration of element 3 × 60 × 20 (element 3 = 5 gives 6000), adds a buff
                    // icon and plays the emote. Skipped while slot 3 is already active, so
                    // repeated casts do not stack.
                    case 59:
                        setAction(16);
                        if (!GameItem.active[3]) {
                            GameItem.active[3] = true;
                            GameItem.savedValue[3] = this.mag;
                            GameItem.buffAmount[3] = BattleEffect.computeStats(this.skillLevels[34], 34, BattleEffect.unitScale)[0];
                            GameItem.remaining[3] = BattleEffect.computeStats(this.skillLevels[34], 34, BattleEffect.unitScale)[3] * 60 * 20;
                            MapScene.addBuffIcon(new Integer(6));
                            startEmote(true);
                        }
                        break;
                }
                break;
        }
        // Per-state setup that does not depend on the character type.
        switch (state) {
            case 4:
                // Makes the state 4 branch of update set up the damage display again on its first
                // tick.
                this.hurtStarted = false;
                return;
            // Effect 111 anchored on the actor; paint drives its phases, and update hits only in
            // phase 2.
            case 24:
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 111;
                this.effectX = this.x;
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                return;
            // Vine effect 112 placed 80 pixels ahead in the cast direction; battleEffect.start
            // gets the skill level, the code and the anchor rectangle.
            case 25: {
                Monster.effectCode = 112;
                this.battleEffect.active = true;
                if (this.facingRight) {
                    this.effectX = this.x + 80;
                } else {
                    this.effectX = this.x - 80;
                }
                this.effectY = this.y;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                int[] range = {this.effectX, this.effectY, this.effectWidth, this.effectHeight};
                this.battleEffect.start(this.skillLevels[1], 112, range);
                return;
            }
            // Effect 113 anchored on the actor; its reach grows with skillLevels[5] in update.
            case 27:
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 113;
                this.effectX = this.x;
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                return;
            // Effect 114 has no battleEffect animation, so active is cleared; update applies the
            // defence buff when paint has advanced animIndex to 1.
            case 28:
                this.animIndex = 0;
                this.inEffect = true;
                this.battleEffect.active = false;
                Monster.effectCode = 114;
                this.effectX = this.x;
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                return;
            // Falling effect 115 with fireCounts[skillLevels[2] / 10] meteors; ready stays false
            // until the last meteor retires.
            case 29: {
                this.ready = false;
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 115;
                int n = fireCounts[this.skillLevels[2] / 10];
                this.targetX = new int[n];
                this.targetY = new int[n];
                this.targetOffsetY = new int[n];
                this.targetLandOffset = new int[n];
                this.targetPhase = new int[n];
                this.targetTimer = new int[n];
                this.targetActive = new boolean[n];
                this.finishedTargets = 0;
                for (int idx = 0; idx < this.targetX.length; idx++) {
                    // Meteors fall across the half screen on the cast side. With a 240-pixel
                    // screen and facing right, x is cameraX + 160 plus Monster.randomInt(80);
                    // facing left, cameraX - 40 plus Monster.randomInt(160).
                    if (this.facingRight) {
                        this.targetX[idx] = Monster.randomInt(Util.screenWidth / 2 - 40) + this.cameraX + Util.screenWidth / 2 + 40;
                    } else {
                        this.targetX[idx] = Monster.randomInt(Util.screenWidth / 2 + 40) + this.cameraX - 40;
                    }
                    // Each meteor starts up to a screen height above the top, so they land on
                    // different ticks.
                    this.targetY[idx] = -Monster.randomInt(Util.screenHeight);
                    this.targetOffsetY[idx] = 0;
                    this.targetPhase[idx] = 0;
                    // Each meteor keeps hitting for 20 ticks after landing.
                    this.targetTimer[idx] = 20;
                    this.targetActive[idx] = true;
                }
                // The first half lands slightly higher and is drawn before the actor; the second
                // half lands lower and is drawn after it.
                for (int idx = 0; idx < this.targetX.length / 2; idx++) {
                    this.targetLandOffset[idx] = -Monster.randomInt(30);
                }
                for (int idx = this.targetX.length / 2; idx < this.targetX.length; idx++) {
                    this.targetLandOffset[idx] = Monster.randomInt(30);
                }
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[23].getWidth();
                this.effectHeight = this.skillFrames[23].getHeight();
                return;
            }
            // Rising effect 116 with targetCounts[skillLevels[3] / 10] pillars. startEffect clears
            // battleEffect.active, so it is set again afterwards, and targetPhase is allocated
            // here because startEffect does not allocate it.
            case 30: {
                this.ready = false;
                int n2 = targetCounts[this.skillLevels[3] / 10];
                startEffect(116, n2, this.skillFrames[29].getWidth(), this.skillFrames[26].getHeight());
                this.battleEffect.active = true;
                this.targetPhase = new int[n2];
                return;
            }
            // Effect 117 with summonCounts[skillLevels[6] / 20] blades, starting 20 pixels above
            // the actor.
            case 31: {
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 117;
                this.battleEffect.effectKind = 117;
                int n3 = summonCounts[this.skillLevels[6] / 20];
                this.flashOffsets = new int[n3];
                this.flashTimers = new int[n3];
                this.flashCount = 0;
                // Every blade starts with the same 5-tick delay, so they launch together.
                for (int idx = 0; idx < this.flashOffsets.length; idx++) {
                    this.flashOffsets[idx] = 0;
                    this.flashTimers[idx] = 5;
                }
                this.effectX = this.x;
                this.effectY = this.y - 20;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[31].getWidth();
                this.effectHeight = this.skillFrames[31].getHeight();
                return;
            }
            // Whirlwind 118 placed 40 pixels ahead; owner links battleEffect back to this actor.
            case 32: {
                this.battleEffect.active = true;
                Monster.effectCode = 118;
                if (this.facingRight) {
                    this.effectX = this.x + 40;
                } else {
                    this.effectX = this.x - 40;
                }
                this.effectY = this.y;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                int[] range2 = {this.effectX, this.effectY, this.effectWidth, this.effectHeight};
                this.battleEffect.start(this.skillLevels[7], 118, range2);
                this.battleEffect.owner = this;
                return;
            }
            // Effect 119 runs for 11 update ticks and blocks the canCast-gated skills until it
            // ends.
            case 33:
                this.canCast = false;
                this.phaseTimer = 0;
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 119;
                return;
            // Effect 120 steps Monster.sideIndex from 0 through Monster.sideOffsets in update.
            case 34:
                this.canCast = false;
                this.phaseTimer = 0;
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.sideIndex = 0;
                Monster.effectCode = 120;
                return;
            // Effect 121 always uses 10 points spread over nearby enemies, sized from
            // effectImages2[27].
            case 35:
                this.canCast = false;
                this.effectTimer = 0;
                this.battleEffect.active = true;
                startEffect(121, 10, this.effectImages2[27].getWidth(), this.effectImages2[27].getHeight());
                return;
            // Water effect 123 placed 40 pixels ahead and driven by battleEffect with skill 18's
            // level.
            case 45: {
                this.battleEffect.active = true;
                Util.log("naruto");
                Monster.effectCode = 123;
                if (this.facingRight) {
                    this.effectX = this.x + 40;
                } else {
                    this.effectX = this.x - 40;
                }
                this.effectY = this.y;
                this.effectWidth = this.skillFrames[1].getWidth();
                this.effectHeight = this.skillFrames[1].getHeight();
                int[] range3 = {this.effectX, this.effectY, this.effectWidth, this.effectHeight};
                this.battleEffect.start(this.skillLevels[18], 123, range3);
                this.battleEffect.owner = this;
                return;
            }
            // Effect 124 with targetCounts[skillLevels[26] / 10] points, sized from
            // skillFrames[47].
            case 51:
                this.canCast = false;
                this.effectTimer = 0;
                this.battleEffect.active = true;
                startEffect(124, targetCounts[this.skillLevels[26] / 10], this.skillFrames[47].getWidth(), this.skillFrames[47].getHeight());
                return;
            // Falling effect 125, set up like 115 but with targetCounts[skillLevels[31] / 10]
            // rocks and skillFrames[52] as the size.
            case 56: {
                this.ready = false;
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 125;
                int n4 = targetCounts[this.skillLevels[31] / 10];
                this.targetX = new int[n4];
                this.targetY = new int[n4];
                this.targetOffsetY = new int[n4];
                this.targetLandOffset = new int[n4];
                this.targetPhase = new int[n4];
                this.targetTimer = new int[n4];
                this.targetActive = new boolean[n4];
                this.finishedTargets = 0;
                for (int idx = 0; idx < this.targetX.length; idx++) {
                    if (this.facingRight) {
                        this.targetX[idx] = Monster.randomInt(Util.screenWidth / 2 - 40) + this.cameraX + Util.screenWidth / 2 + 40;
                    } else {
                        this.targetX[idx] = Monster.randomInt(Util.screenWidth / 2 + 40) + this.cameraX - 40;
                    }
                    this.targetY[idx] = -Monster.randomInt(Util.screenHeight);
                    this.targetOffsetY[idx] = 0;
                    this.targetPhase[idx] = 0;
                    // Rocks hit for 4 ticks after landing, against 20 for meteors.
                    this.targetTimer[idx] = 4;
                    this.targetActive[idx] = true;
                }
                // Same split of landing offsets as effect 115.
                for (int idx = 0; idx < this.targetX.length / 2; idx++) {
                    this.targetLandOffset[idx] = -Monster.randomInt(30);
                }
                for (int idx = this.targetX.length / 2; idx < this.targetX.length; idx++) {
                    this.targetLandOffset[idx] = Monster.randomInt(30);
                }
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = this.skillFrames[52].getWidth();
                this.effectHeight = this.skillFrames[52].getHeight();
                return;
            }
            // Effect 127: 10 points, each a 60-pixel-wide rectangle as tall as the screen.
            case 60:
                this.canCast = false;
                this.effectTimer = 0;
                this.battleEffect.active = true;
                startEffect(127, 10, 60, Util.screenHeight);
                return;
            // Effect 128 is a self animation with a 20 by 20 rectangle; the heal is applied by
            // update when the state 61 action finishes.
            case 61:
                this.animIndex = 0;
                this.inEffect = true;
                this.battleEffect.active = true;
                Monster.effectCode = 128;
                this.effectX = this.x;
                this.effectY = this.y;
                this.phase = 0;
                this.phaseTimer = 0;
                this.effectWidth = 20;
                this.effectHeight = 20;
                return;
            // Effect 126: 10 points with the same full-height rectangle as 127.
            case 62:
                this.canCast = false;
                this.effectTimer = 0;
                this.battleEffect.active = true;
                startEffect(126, 10, 60, Util.screenHeight);
                return;
            // Effect 129: effectCounts[skillLevels[38] / 10] full-height points.
            case 63:
                this.canCast = false;
                this.effectTimer = 0;
                this.battleEffect.active = true;
                startEffect(129, effectCounts[this.skillLevels[38] / 10], 60, Util.screenHeight);
                return;
        }
    }

    // places count effects on the nearby enemies in turn, or on the caster when none is near
    private void startEffect(int effectCode, int count, int width, int height) {
        this.inEffect = true;
        // Cleared here; callers that need the battleEffect animation set it again after this call.
        this.battleEffect.active = false;
        Monster.effectCode = effectCode;
        this.targetX = new int[count];
        this.targetY = new int[count];
        this.targetOffsetY = new int[count];
        this.targetLandOffset = new int[count];
        this.targetTimer = new int[count];
        this.targetActive = new boolean[count];
        this.finishedTargets = 0;
        int count2 = 0;
        // Indices of at most count enemies that are present, alive (state not -1), not typeId 0
        // and within half a screen width of the actor horizontally.
        int[] enemyIndices = new int[this.targetX.length];
        for (int i = 0; i < this.enemies.length; i++) {
            if ((this.enemies[i] != null) && (this.enemies[i].state != -1) && (this.enemies[i].typeId != 0) && (Math.abs(this.enemies[i].x - this.x) < Util.screenWidth / 2)) {
                enemyIndices[count2] = i;
                count2++;
                // Stops once every slot is filled.
                if (count2 > enemyIndices.length - 1) {
                    break;
                }
            }
        }
        // Points are dealt round-robin: count 10 with 3 enemies found gives enemies 0, 1, 2, 0, 1,
        // 2, 0, 1, 2, 0.
        for (int i = 0; i < enemyIndices.length; i++) {
            Monster target = count2 > 0 ? this.enemies[enemyIndices[i % count2]] : this;
            this.targetX[i] = target.x;
            this.targetY[i] = target.y;
            this.targetOffsetY[i] = 0;
            // Random start delay; of the effects started here, only 116 reads it, as the wait
            // before its pillar rises.
            this.targetTimer[i] = Monster.randomInt(20);
            this.targetActive[i] = true;
        }
        this.effectY = this.y;
        this.phase = 0;
        this.phaseTimer = 0;
        this.effectWidth = width;
        this.effectHeight = height;
    }

    /**
     * One game tick. Order: status effects; contact hits for attack states; movement and state
     * transitions; invincibility timeout; regeneration outside battle; the effect selected by
     * Monster.effectCode; the battleEffect-driven effects; level-up; skill gauge; death check;
     * advanceFrame. The end of the death animation returns before the later steps. Hit rectangles
     * use the camera stored by the last paint.
     */
    public final void update(Monster[] enemies) {
        this.enemies = enemies;
        // Cleared each tick and set again below only while a skill cast state runs, so the trail
        // stops on the tick the cast ends.
        this.showTrail = false;
        updateStatusEffects();
        int state = this.state;
        // Attack states whose current animation frame carries a hit box; each deals contact damage
        // with atk through applySkillHit, keyed by the state.
        if (state == 9 || state == 10 || state == 99 || state == 11 || state == 12 || state == 13 || state == 14 || state == 37 || state == 38 || state == 39 || state == 40 || state == 41 || state == 42 || state == 43 || state == 44 || state == 48 || state == 49 || state == 50 || state == 52 || state == 53 || state == 54 || state == 55 || state == 57 || state == 58 || state == 59) {
            if (enemies != null) {
                for (int idx = 0; idx < enemies.length; idx++) {
                    Monster target = enemies[idx];
                    // Skips hidden targets, targets in states -1, 8, 21, 22 or 23, and targets
                    // more than 12 pixels away in depth.
                    if (!target.visible || target.state == 8 || target.state == -1 || target.state == 21 || target.state == 22
                            || target.state == 23 || Math.abs(this.y - target.y) > 12) {
                        continue;
                    }
                    // Hit box from the current frame's data, relative to the actor's screen
                    // position.
                    int hitX = getHitX(2);
                    int hitY = getHitY(2);
                    int hitWidth = getHitWidth(2);
                    int hitHeight = getHitHeight(2);
                    // Facing right the box is used as stored; facing left it is mirrored about
                    // screenX. Example: hitX 10, width 30, screenX 100 gives 110 to 140 facing
                    // right and 60 to 90 facing left.
                    if (!this.facingLeft) {
                        if (!Util.rectIntersects(this.screenX + hitX, this.screenY + hitY, hitWidth, hitHeight, target.drawX, target.drawY, target.boundW, target.boundH)) {
                            continue;
                        }
                        // Damage is applied only when GameCanvas.frame2 is odd.
                        if (GameCanvas.frame2 % 2 == 1) {
                            // Pushback of 6 pixels away from the actor, skipped for entangled
                            // targets and for typeId 9 outside states 3 and 9, and never past the
                            // map edge.
                            if (!target.entangled) {
                                if (target.typeId == 9) {
                                    if (target.state == 3 || target.state == 9) {
                                        if (target.x < MapScene.mapPixelWidth - 6) {
                                            target.x += 6;
                                        }
                                    }
                                } else if (target.x < MapScene.mapPixelWidth - 6) {
                                    target.x += 6;
                                }
                            }
                            target.awake = true;
                            applySkillHit(target, this.atk, state);
                            if (target.hurt) {
                                target.hurtHits++;
                            }
                            this.comboCount++;
                        }
                    } else {
                        if (!Util.rectIntersects(this.screenX - hitX - hitWidth, this.screenY + hitY, hitWidth, hitHeight, target.drawX, target.drawY, target.boundW, target.boundH)) {
                            continue;
                        }
                        if (GameCanvas.frame2 % 2 == 1) {
                            if (!target.entangled) {
                                if (target.typeId == 9) {
                                    if (target.state == 3 || target.state == 9) {
                                        if (target.x > 6) {
                                            target.x -= 6;
                                        }
                                    }
                                } else if (target.x > 6) {
                                    target.x -= 6;
                                }
                            }
                            target.awake = true;
                            applySkillHit(target, this.atk, state);
                            if (target.hurt) {
                                target.hurtHits++;
                            }
                            this.comboCount++;
                        }
                    }
                    // typeId 9 targets are reported to MapScene only once they are in state 4.
                    if (target.typeId == 9 && target.state != 4) {
                        continue;
                    }
                    MapScene.trackSprite(target);
                }
                // When the attack animation ends, return to idle and clear every enemy's
                // hitThisFrame.
                if (isActionFinished()) {
                    setState(1);
                    for (int idx = 0; idx < enemies.length; idx++) {
                        enemies[idx].hitThisFrame = false;
                    }
                }
            } else if (isActionFinished()) {
                setState(1);
            }
        }
        switch (this.state) {
            // Walking: direction 0 moves up until MapScene.minWalkY, 1 down while still on screen,
            // 2 left while screenX is positive, 3 right up to the map width, each by speed.
            case 2:
                switch (this.direction) {
                    case 0:
                        if (this.y > MapScene.minWalkY) {
                            this.y -= this.speed;
                        }
                        break;
                    case 1:
                        if (this.screenY < Util.screenHeight) {
                            this.y += this.speed;
                        }
                        break;
                    case 2:
                        if (this.screenX > 0) {
                            this.x -= this.speed;
                        }
                        break;
                    case 3:
                        if (this.x < MapScene.mapPixelWidth) {
                            this.x += this.speed;
                        }
                        break;
                }
                break;
            case 4:
                // The first tick of the hurt state sets up the damage display, mirrored when
                // facing left, with a variant from Monster.randomInt(2).
                if (!this.hurtStarted) {
                    this.hasDamage = true;
                    this.damageStep = 0;
                    if (this.facingLeft) {
                        this.mirrorAnim = true;
                    } else {
                        this.mirrorAnim = false;
                    }
                    this.effectVariant = Monster.randomInt(2);
                    this.hurtStarted = true;
                }
                // While hurt, combos reset and Monster.countHits lets further hits be counted.
                this.comboCount = 0;
                Monster.countHits = true;
                // On the last hurt frame the counting stops and hitCount is zeroed, so the check
                // below cannot also fire.
                if (isActionFinished()) {
                    Monster.countHits = false;
                    Monster.hitCount = 0;
                    setState(1);
                }
                // A further hit counted during the hurt state escalates to state 6 and sets
                // Monster.invincible, which the timer below clears.
                if (Monster.hitCount >= 1) {
                    setState(6);
                    Monster.invincible = true;
                    Monster.countHits = false;
                    Monster.hitCount = 0;
                }
                break;
            case 6:
                // While the inherited frame counter is below 5 the actor slides 4 pixels per tick
                // away from its facing, staying inside the map.
                if (this.frame < 5) {
                    if (!this.facingLeft) {
                        if (this.x > 4) {
                            this.x -= 4;
                        }
                    } else if (this.x < MapScene.mapPixelWidth - 4) {
                        this.x += 4;
                    }
                }
                // State 6 is followed by state 7, then idle.
                if (isActionFinished()) {
                    setState(7);
                }
                break;
            case 7:
                if (isActionFinished()) {
                    setState(1);
                }
                break;
            case 8:
                // The end of the death animation hands control to GameCanvas state 30 and skips
                // the rest of this tick.
                if (isActionFinished()) {
                    GameCanvas.gameState = 30;
                    GameCanvas.resetFade();
                    return;
                }
                break;
            case 15:
                // Dash start 15 leads to dash run 16, which moves at double speed until
                // returnToIdle switches it to 17.
                if (isActionFinished()) {
                    setState(16);
                }
                break;
            case 16:
                switch (this.direction) {
                    case 2:
                        if (this.screenX > 0) {
                            this.x -= this.speed << 1;
                        }
                        break;
                    case 3:
                        if (this.x < MapScene.mapPixelWidth) {
                            this.x += this.speed << 1;
                        }
                        break;
                }
                break;
            case 17:
                if (isActionFinished()) {
                    setState(1);
                }
                break;
            case 18:
                // State 18 moves forward at normal speed until its animation ends.
                if (!this.facingLeft) {
                    if (this.x < MapScene.mapPixelWidth) {
                        this.x += this.speed;
                    }
                } else if (this.screenX > 0) {
                    this.x -= this.speed;
                }
                if (isActionFinished()) {
                    setState(1);
                }
                break;
            case 20:
                this.exitTimer++;
                if (this.exitTimer > 6) {
                    this.exitReady = true;
                    this.exitTimer = 0;
                }
                break;
            // Skill cast states show the trail and return to idle when their animation ends; the
            // effect they started may keep running afterwards under inEffect or battleEffect.
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 45:
            case 51:
            case 56:
            case 60:
            case 61:
            case 62:
            case 63:
                this.showTrail = true;
                if (isActionFinished()) {
                    // State 61 heals on completion by element 0 of the skill 36 result, capped at
                    // maxHp: hp 90 of 100 with a heal of 25 becomes 100.
                    if (this.state == 61) {
                        int heal = BattleEffect.computeStats(this.skillLevels[36], 36, BattleEffect.unitScale)[0];
                        if (this.hp + heal > this.maxHp) {
                            this.hp = this.maxHp;
                        } else {
                            this.hp += heal;
                        }
                    }
                    setState(1);
                }
                break;
        }
        // Monster.invincible is a static flag; this timer clears it once invincibleTimer passes
        // 40.
        if (Monster.invincible) {
            this.invincibleTimer++;
            if (this.invincibleTimer > 40) {
                this.invincibleTimer = 0;
                Monster.invincible = false;
            }
        }
        // slow HP and MP regeneration
        if (MapScene.normalMode && GameCanvas.frame2 % 40 == 20) {
            // Outside battle, whenever GameCanvas.frame2 % 40 is 20, HP and MP grow by one percent
            // of their maximum using integer division, capped at the maximum: maxHp 250 gives 2
            // per step, and a maximum below 100 gives nothing.
            int inc = this.maxHp / 100;
            if (this.hp + inc < this.maxHp) {
                this.hp += inc;
            } else {
                this.hp = this.maxHp;
            }
            int mpInc = this.maxMp / 100;
            if (this.mp + mpInc < this.maxMp) {
                this.mp += mpInc;
            } else {
                this.mp = this.maxMp;
            }
        }
        // Per-tick logic of the effect named by Monster.effectCode; runs only while inEffect is
        // true.
        if (this.inEffect) {
            switch (Monster.effectCode) {
                // Effect 111: paint moves phase forward; phase 3 clears hit flags and phase 2
                // tests a cross of rectangles around the anchor.
                case 111:
                    if (this.phase == 3) {
                        for (int i = 0; i < enemies.length; i++) {
                            enemies[i].hitThisFrame = false;
                        }
                    }
                    if (this.phase == 2) {
                        for (int idx = 0; idx < enemies.length; idx++) {
                            if (enemies[idx].visible) {
                                int attackX = this.effectX - (this.effectWidth >> 1) - this.cameraX;
                                int attackY = this.effectY - this.cameraY - this.effectHeight - 10;
                                // Below level 5 the rectangles sit 20 above, 20 below, 40 left and
                                // 40 right of the anchor; from level 5 there are also ones 40
                                // above and below and double-width ones 80 left and right. Each is
                                // 20 pixels taller than the effect frame, and hitThisFrame stops
                                // overlapping ones from stacking.
                                if (this.skillLevels[0] < 5) {
                                    tryAttack(enemies[idx], attackX, attackY - 20, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX - 40, attackY, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX, attackY + 20, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX + 40, attackY, this.effectWidth, this.effectHeight + 20, 111);
                                } else {
                                    tryAttack(enemies[idx], attackX, attackY - 20, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX, attackY - 40, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX - 40, attackY, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX, attackY + 20, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX, attackY + 40, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX + 40, attackY, this.effectWidth, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX - 80, attackY, this.effectWidth << 1, this.effectHeight + 20, 111);
                                    tryAttack(enemies[idx], attackX + 80, attackY, this.effectWidth << 1, this.effectHeight + 20, 111);
                                }
                            }
                        }
                    }
                    break;
                // Effect 113: a strip toward the cast side whose reach grows with skillLevels[5]:
                // up to 2 gives 100 pixels left or width + 40 right, 3 to 4 gives 120 or width +
                // 60, 5 to 7 gives 140 or width + 80, above 7 gives 160 or width + 100.
                case 113:
                    if (this.phase == 3) {
                        for (int i2 = 0; i2 < enemies.length; i2++) {
                            enemies[i2].hitThisFrame = false;
                        }
                    }
                    if (this.phase == 2) {
                        for (int idx2 = 0; idx2 < enemies.length; idx2++) {
                            if (enemies[idx2].visible) {
                                int attackX2 = this.effectX - (this.effectWidth >> 1) - this.cameraX;
                                int attackY2 = this.effectY - this.cameraY - this.effectHeight;
                                if (this.skillLevels[5] <= 2) {
                                    if (!this.facingRight) {
                                        tryAttack(enemies[idx2], attackX2 - 100, attackY2, 100, this.effectHeight, 113);
                                    } else {
                                        tryAttack(enemies[idx2], attackX2 + 40, attackY2, this.effectWidth + 40, this.effectHeight, 113);
                                    }
                                } else if (this.skillLevels[5] > 2 && this.skillLevels[5] <= 4) {
                                    if (!this.facingRight) {
                                        tryAttack(enemies[idx2], attackX2 - 120, attackY2, 120, this.effectHeight, 113);
                                    } else {
                                        tryAttack(enemies[idx2], attackX2 + 40, attackY2, this.effectWidth + 60, this.effectHeight, 113);
                                    }
                                } else if (this.skillLevels[5] > 4 && this.skillLevels[5] <= 7) {
                                    if (!this.facingRight) {
                                        tryAttack(enemies[idx2], attackX2 - 140, attackY2, 140, this.effectHeight, 113);
                                    } else {
                                        tryAttack(enemies[idx2], attackX2 + 40, attackY2, this.effectWidth + 80, this.effectHeight, 113);
                                    }
                                } else if (this.skillLevels[5] > 7) {
                                    if (!this.facingRight) {
                                        tryAttack(enemies[idx2], attackX2 - 160, attackY2, 160, this.effectHeight, 113);
                                    } else {
                                        tryAttack(enemies[idx2], attackX2 + 40, attackY2, this.effectWidth + 100, this.effectHeight, 113);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Effect 114: the defence buff is applied once, when paint has advanced animIndex
                // to 1.
                case 114:
                    if (this.animIndex == 1) {
                        Util.log("defup!");
                        // GameItem slot 1 records the old def and the buff amount; the duration is
                        // element 3 × 1000 / GameCanvas.frameDelay, so element 3 = 10 with
                        // frameDelay 50 gives 200. An active slot is not stacked.
                        if (!GameItem.active[1]) {
                            GameItem.active[1] = true;
                            GameItem.savedValue[1] = this.def;
                            GameItem.buffAmount[1] = BattleEffect.computeStats(this.skillLevels[4], 4, BattleEffect.unitScale)[0];
                            this.def += GameItem.buffAmount[1];
                            GameItem.remaining[1] = BattleEffect.computeStats(this.skillLevels[4], 4, BattleEffect.unitScale)[3] * 1000 / GameCanvas.frameDelay;
                            MapScene.addBuffIcon(new Integer(10));
                            startEmote(true);
                        }
                    }
                    break;
                // Effect 115: each meteor falls 16 pixels per tick until it reaches its landing
                // row, then hits for 20 ticks.
                case 115:
                    for (int idx3 = 0; idx3 < this.targetX.length; idx3++) {
                        switch (this.targetPhase[idx3]) {
                            case 0:
                                this.targetOffsetY[idx3] += 16;
                                // Landing is reached when targetOffsetY passes -targetY + effectY
                                // - cameraY + landing offset. Example: targetY -100, effectY -
                                // cameraY 180, offset -10: the limit is 270, passed on the 17th
                                // tick (272 is clamped to 270), leaving the meteor at row 170.
                                if (this.targetOffsetY[idx3] > -this.targetY[idx3] + this.effectY - this.cameraY + this.targetLandOffset[idx3]) {
                                    this.targetOffsetY[idx3] = -this.targetY[idx3] + this.effectY - this.cameraY + this.targetLandOffset[idx3];
                                    this.targetPhase[idx3] = 1;
                                    MapScene.startShake();
                                }
                                break;
                            case 1:
                                if (this.targetActive[idx3]) {
                                    for (int idx4 = 0; idx4 < enemies.length; idx4++) {
                                        if (enemies[idx4].visible) {
                                            int attackX3 = this.targetX[idx3] - this.cameraX - (this.effectWidth >> 1);
                                            int attackY3 = this.targetOffsetY[idx3] + this.targetY[idx3] - this.cameraY;
                                            // Hit flags are cleared when GameCanvas.frame2 is a
                                            // multiple of 5, so a target under a meteor is hit
                                            // again at that rate.
                                            if (GameCanvas.frame2 % 5 == 0) {
                                                enemies[idx4].hitThisFrame = false;
                                            }
                                            tryAttack(enemies[idx4], attackX3, attackY3 - 20, this.effectWidth, this.effectHeight, 115);
                                        }
                                    }
                                    // After 20 hit ticks the meteor retires; the last one to
                                    // retire ends the effect and restores ready.
                                    this.targetTimer[idx3]--;
                                    if (this.targetTimer[idx3] == 0) {
                                        this.targetActive[idx3] = false;
                                        this.finishedTargets++;
                                        if (this.finishedTargets == this.targetX.length) {
                                            this.inEffect = false;
                                            this.battleEffect.active = false;
                                            this.ready = true;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    break;
                // Effect 116: each pillar waits its random delay, then rises 16 pixels per tick
                // while hitting, and retires once its whole image stack is above the top edge.
                case 116:
                    for (int idx5 = 0; idx5 < this.targetX.length; idx5++) {
                        switch (this.targetPhase[idx5]) {
                            case 0:
                                this.targetTimer[idx5]--;
                                if (this.targetTimer[idx5] <= 0) {
                                    this.targetPhase[idx5] = 1;
                                    MapScene.startShake();
                                }
                                break;
                            case 1:
                                if (this.targetActive[idx5]) {
                                    for (int idx6 = 0; idx6 < enemies.length; idx6++) {
                                        if (enemies[idx6].visible) {
                                            int attackX4 = this.targetX[idx5] - this.cameraX - (this.effectWidth >> 1);
                                            int attackY4 = this.targetY[idx5] - this.cameraY - this.effectHeight;
                                            if (GameCanvas.frame2 % 6 == 1) {
                                                enemies[idx6].hitThisFrame = false;
                                            }
                                            tryAttack(enemies[idx6], attackX4, attackY4, this.effectWidth, this.effectHeight, 116);
                                        }
                                    }
                                    this.targetOffsetY[idx5] -= 16;
                                    // The stack is the three pillar images plus 20 pixels,
                                    // measured from effectY.
                                    if (this.effectY + this.targetOffsetY[idx5] + this.targetY[idx5] + this.skillFrames[26].getHeight() + this.skillFrames[27].getHeight() + this.skillFrames[28].getHeight() + 20 < 0) {
                                        this.targetActive[idx5] = false;
                                        this.finishedTargets++;
                                        if (this.finishedTargets == this.targetX.length) {
                                            this.inEffect = false;
                                            this.ready = true;
                                            this.battleEffect.active = false;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    break;
                // Effect 117: once its delay runs out each blade moves 10 pixels per tick toward
                // the cast side and hits what it passes, until it is more than twice the screen
                // width from its start.
                case 117:
                    for (int idx7 = 0; idx7 < this.flashOffsets.length; idx7++) {
                        this.flashTimers[idx7]--;
                        // A blade launches when its delay drops below 0, on the sixth tick; its
                        // timer is then held at -1.
                        if (this.flashTimers[idx7] < 0) {
                            if (this.facingRight) {
                                this.flashOffsets[idx7] += 10;
                                this.flashTimers[idx7] = -1;
                                // While within the limit the blade keeps hitting and skips the
                                // counting below.
                                if (this.flashOffsets[idx7] <= Util.screenWidth << 1) {
                                    for (int idx8 = 0; idx8 < enemies.length; idx8++) {
                                        if (enemies[idx8].visible) {
                                            int attackX5 = this.effectX - this.cameraX + 40 + this.flashOffsets[idx7] - (this.effectWidth >> 1);
                                            int attackY5 = this.effectY - this.cameraY - this.effectHeight + 5;
                                            if (GameCanvas.frame2 % 5 == 1) {
                                                enemies[idx8].hitThisFrame = false;
                                            }
                                            tryAttack(enemies[idx8], attackX5, attackY5, this.effectWidth, this.effectHeight, 117);
                                        }
                                    }
                                    continue;
                                }
                                this.flashCount++;
                                if (this.flashCount == this.flashOffsets.length) {
                                    this.inEffect = false;
                                    this.battleEffect.active = false;
                                }
                            } else {
                                this.flashOffsets[idx7] -= 10;
                                this.flashTimers[idx7] = -1;
                                // -Util.screenWidth << 1 evaluates as (-screenWidth) << 1; with a
                                // 240-pixel screen a blade travels 480 pixels, about 48 ticks.
                                if (this.flashOffsets[idx7] >= -Util.screenWidth << 1) {
                                    for (int idx9 = 0; idx9 < enemies.length; idx9++) {
                                        if (enemies[idx9].visible) {
                                            int attackX6 = this.effectX - this.cameraX - 40 + this.flashOffsets[idx7] - (this.effectWidth >> 1);
                                            int attackY6 = this.effectY - this.cameraY - this.effectHeight + 5;
                                            if (GameCanvas.frame2 % 5 == 1) {
                                                enemies[idx9].hitThisFrame = false;
                                            }
                                            tryAttack(enemies[idx9], attackX6, attackY6, this.effectWidth, this.effectHeight, 117);
                                        }
                                    }
                                    continue;
                                }
                                this.flashCount++;
                                if (this.flashCount == this.flashOffsets.length) {
                                    this.inEffect = false;
                                    this.battleEffect.active = false;
                                }
                            }
                        }
                    }
                    break;
                // phaseTimer was zeroed by setState, so the effect ends on the 11th tick; on that
                // tick the hit loop below still runs once more.
                case 119:
                    this.phaseTimer++;
                    if (this.phaseTimer > 10) {
                        this.phaseTimer = 0;
                        this.inEffect = false;
                        this.canCast = true;
                        this.battleEffect.active = false;
                        Monster.effectCode = -1;
                    }
                    // Hits every visible, live, on-screen enemy regardless of distance, once until
                    // its flag is cleared when GameCanvas.frame2 % 6 is 4.
                    for (int idx10 = 0; idx10 < enemies.length; idx10++) {
                        if (enemies[idx10].visible && enemies[idx10].state != -1 && enemies[idx10].state != 8 && enemies[idx10].onScreen) {
                            if (GameCanvas.frame2 % 6 == 4) {
                                enemies[idx10].hitThisFrame = false;
                            }
                            if (!enemies[idx10].hitThisFrame) {
                                enemies[idx10].awake = true;
                                enemies[idx10].hitThisFrame = true;
                                applySkillHit(enemies[idx10], 0, 119);
                                MapScene.trackSprite(enemies[idx10]);
                                if (enemies[idx10].hurt) {
                                    enemies[idx10].hurtHits++;
                                }
                                this.comboCount++;
                            }
                        }
                    }
                    break;
                // Effect 120 runs one tick per entry of Monster.sideOffsets; when the index passes
                // the end, every qualifying enemy within half a screen width is hit once and given
                // a heal orb starting at its position.
                case 120:
                    if (++Monster.sideIndex > Monster.sideOffsets.length - 1) {
                        Monster.sideIndex = 0;
                        this.inEffect = false;
                        this.canCast = true;
                        Monster.effectCode = -1;
                        this.battleEffect.active = false;
                        for (int idx11 = 0; idx11 < enemies.length; idx11++) {
                            if (enemies[idx11].visible && enemies[idx11].state != -1 && enemies[idx11].state != 8 && enemies[idx11].onScreen
                                    && Math.abs(enemies[idx11].x - this.x) <= Util.screenWidth / 2) {
                                enemies[idx11].healOrbActive = true;
                                enemies[idx11].healOrbPos[0] = enemies[idx11].x;
                                enemies[idx11].healOrbPos[1] = enemies[idx11].y;
                                // hitThisFrame is cleared just before the check, so every enemy
                                // that passes the distance test is hit.
                                enemies[idx11].hitThisFrame = false;
                                enemies[idx11].healOrbSpeed = 0;
                                // Set here from the unitScale result; applySkillHit then replaces
                                // it with the mag-based value.
                                enemies[idx11].healAmount = BattleEffect.computeStats(this.skillLevels[11], 11, BattleEffect.unitScale)[0];
                                if (!enemies[idx11].hitThisFrame) {
                                    enemies[idx11].awake = true;
                                    enemies[idx11].hitThisFrame = true;
                                    applySkillHit(enemies[idx11], 0, 120);
                                    MapScene.trackSprite(enemies[idx11]);
                                    if (enemies[idx11].hurt) {
                                        enemies[idx11].hurtHits++;
                                    }
                                    this.comboCount++;
                                }
                            }
                        }
                    }
                    break;
                // Effect 121: all points hit together, with flags cleared when frame2 is a
                // multiple of 5.
                case 121:
                    this.effectTimer++;
                    for (int idx12 = 0; idx12 < this.targetX.length; idx12++) {
                        if (this.targetActive[idx12]) {
                            for (int idx13 = 0; idx13 < enemies.length; idx13++) {
                                if (enemies[idx13].visible) {
                                    int attackX7 = this.targetX[idx12] - this.cameraX - (this.effectWidth >> 1);
                                    int attackY7 = this.targetY[idx12] - this.cameraY - this.effectHeight;
                                    if (GameCanvas.frame2 % 5 == 0) {
                                        enemies[idx13].hitThisFrame = false;
                                    }
                                    tryAttack(enemies[idx13], attackX7, attackY7, this.effectWidth, this.effectHeight, 121);
                                }
                            }
                            // effectTimer is shared, so every point passes this test on the same
                            // tick, when it exceeds 23, and the effect ends then.
                            if (this.effectTimer > bladeFrames.length - 1) {
                                this.targetActive[idx12] = false;
                                this.finishedTargets++;
                                if (this.finishedTargets == this.targetX.length) {
                                    this.inEffect = false;
                                    this.canCast = true;
                                    this.battleEffect.active = false;
                                    Monster.effectCode = -1;
                                }
                            }
                        }
                    }
                    break;
                // Effect 124: flags are cleared for each point and enemy every tick, so a target
                // inside a point is hit once per overlapping point every tick, for 12 ticks.
                case 124:
                    this.effectTimer++;
                    for (int idx14 = 0; idx14 < this.targetX.length; idx14++) {
                        if (this.targetActive[idx14]) {
                            for (int idx15 = 0; idx15 < enemies.length; idx15++) {
                                if (enemies[idx15].visible) {
                                    int attackX8 = this.targetX[idx14] - this.cameraX - (this.effectWidth >> 1);
                                    int attackY8 = this.targetY[idx14] - this.cameraY - this.effectHeight;
                                    enemies[idx15].hitThisFrame = false;
                                    tryAttack(enemies[idx15], attackX8, attackY8, this.effectWidth, this.effectHeight, 124);
                                }
                            }
                            if (this.effectTimer > iceFrames.length - 1) {
                                this.targetActive[idx14] = false;
                                this.finishedTargets++;
                                if (this.finishedTargets == this.targetX.length) {
                                    this.inEffect = false;
                                    this.canCast = true;
                                    this.battleEffect.active = false;
                                    Monster.effectCode = -1;
                                }
                            }
                        }
                    }
                    break;
                // Effect 125: rocks fall like effect 115, but once landed each one damages every
                // live enemy within one screen width of the actor for 4 ticks.
                case 125:
                    for (int idx16 = 0; idx16 < this.targetX.length; idx16++) {
                        switch (this.targetPhase[idx16]) {
                            case 0:
                                this.targetOffsetY[idx16] += 16;
                                if (this.targetOffsetY[idx16] > -this.targetY[idx16] + this.effectY - this.cameraY + this.targetLandOffset[idx16]) {
                                    this.targetOffsetY[idx16] = -this.targetY[idx16] + this.effectY - this.cameraY + this.targetLandOffset[idx16];
                                    this.targetPhase[idx16] = 1;
                                    MapScene.startShake();
                                }
                                break;
                            case 1:
                                if (this.targetActive[idx16]) {
                                    for (int idx17 = 0; idx17 < enemies.length; idx17++) {
                                        if (enemies[idx17].visible) {
                                            if (GameCanvas.frame2 % 5 == 0) {
                                                enemies[idx17].hitThisFrame = false;
                                            }
                                            // Distance test only: no rectangle and no depth check.
                                            if (Math.abs(enemies[idx17].x - this.x) < Util.screenWidth) {
                                                if (enemies[idx17].state != -1 && enemies[idx17].state != 8 && !enemies[idx17].hitThisFrame) {
                                                    enemies[idx17].awake = true;
                                                    enemies[idx17].hitThisFrame = true;
                                                    applySkillHit(enemies[idx17], 0, 125);
                                                    MapScene.trackSprite(enemies[idx17]);
                                                    if (enemies[idx17].hurt) {
                                                        enemies[idx17].hurtHits++;
                                                    }
                                                    this.comboCount++;
                                                }
                                            }
                                        }
                                    }
                                    this.targetTimer[idx16]--;
                                    if (this.targetTimer[idx16] == 0) {
                                        this.targetActive[idx16] = false;
                                        this.finishedTargets++;
                                        if (this.finishedTargets == this.targetX.length) {
                                            this.inEffect = false;
                                            this.battleEffect.active = false;
                                            this.ready = true;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    break;
                // Effect 126 lasts 12 ticks; flags are cleared only when frame2 % 50 is 0, so a
                // target is hit at most twice.
                case 126:
                    this.effectTimer++;
                    for (int idx18 = 0; idx18 < this.targetX.length; idx18++) {
                        if (this.targetActive[idx18]) {
                            for (int idx19 = 0; idx19 < enemies.length; idx19++) {
                                if (enemies[idx19].visible) {
                                    int attackX9 = this.targetX[idx18] - this.cameraX - (this.effectWidth >> 1);
                                    int attackY9 = this.targetY[idx18] - this.cameraY - this.effectHeight;
                                    if (GameCanvas.frame2 % 50 == 0) {
                                        enemies[idx19].hitThisFrame = false;
                                    }
                                    tryAttack(enemies[idx19], attackX9, attackY9, this.effectWidth, this.effectHeight, 126);
                                }
                            }
                            if (this.effectTimer > shadowOffsets.length - 1) {
                                this.targetActive[idx18] = false;
                                this.finishedTargets++;
                                if (this.finishedTargets == this.targetX.length) {
                                    this.inEffect = false;
                                    this.canCast = true;
                                    this.battleEffect.active = false;
                                    Monster.effectCode = -1;
                                }
                            }
                        }
                    }
                    break;
                // Effect 127 lasts 12 ticks; flags are cleared only when frame2 % 75 is 0, so a
                // target is hit at most twice.
                case 127:
                    this.effectTimer++;
                    for (int idx20 = 0; idx20 < this.targetX.length; idx20++) {
                        if (this.targetActive[idx20]) {
                            for (int idx21 = 0; idx21 < enemies.length; idx21++) {
                                if (enemies[idx21].visible) {
                                    int attackX10 = this.targetX[idx20] - this.cameraX - (this.effectWidth >> 1);
                                    int attackY10 = this.targetY[idx20] - this.cameraY - this.effectHeight;
                                    if (GameCanvas.frame2 % 75 == 0) {
                                        enemies[idx21].hitThisFrame = false;
                                    }
                                    tryAttack(enemies[idx21], attackX10, attackY10, this.effectWidth, this.effectHeight, 127);
                                }
                            }
                            if (this.effectTimer > boltFrames.length - 1) {
                                this.targetActive[idx20] = false;
                                this.finishedTargets++;
                                if (this.finishedTargets == this.targetX.length) {
                                    this.inEffect = false;
                                    this.canCast = true;
                                    this.battleEffect.active = false;
                                    Monster.effectCode = -1;
                                }
                            }
                        }
                    }
                    break;
                // Effect 129 lasts 12 ticks, with flags cleared when frame2 is a multiple of 5.
                case 129:
                    this.effectTimer++;
                    for (int idx22 = 0; idx22 < this.targetX.length; idx22++) {
                        if (this.targetActive[idx22]) {
                            for (int idx23 = 0; idx23 < enemies.length; idx23++) {
                                if (enemies[idx23].visible) {
                                    int attackX11 = this.targetX[idx22] - this.cameraX - (this.effectWidth >> 1);
                                    int attackY11 = this.targetY[idx22] - this.cameraY - this.effectHeight;
                                    if (GameCanvas.frame2 % 5 == 0) {
                                        enemies[idx23].hitThisFrame = false;
                                    }
                                    tryAttack(enemies[idx23], attackX11, attackY11, this.effectWidth, this.effectHeight, 129);
                                }
                            }
                            if (this.effectTimer > waveFrames.length - 1) {
                                this.targetActive[idx22] = false;
                                this.finishedTargets++;
                                if (this.finishedTargets == this.targetX.length) {
                                    this.inEffect = false;
                                    this.canCast = true;
                                    this.battleEffect.active = false;
                                    Monster.effectCode = -1;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        // Runs the battleEffect-driven effects after the inEffect ones.
        updateEffects(enemies);
        // level up
        if (this.levelUp) {
            // Level-up handling; one level is gained per tick while levelUp stays true.
            Util.log(new StringBuffer().append("curExp: ").append(this.expGained).toString());
            // Below level 50 the actor gains one level and 2 level2; atk, def and mag are then
            // recomputed from the new level plus the bonus fields, not added to.
            if (this.level < 50) {
                this.level2 += 2;
                this.level++;
                int hpGain = 0;
                int mpGain = 0;
                int skillLimit = 0;
                // Per-type gains and formulas. Example, type 1 reaching level 8: atk 7 + 64 / 7 =
                // 16, def 2 + 16 / 5 = 5, mag 1 + 32 / 7 = 5, maxHp grows by 60, maxMp by 6, skill
                // cap 32.
                switch (this.type) {
                    case 0:
                        hpGain = 42;
                        mpGain = 9;
                        skillLimit = 36;
                        this.atk = 4 + this.level * 3 / 5 + this.bonusAtk;
                        this.def = this.level / 3 + this.bonusDef;
                        this.mag = 4 + this.level + this.bonusMag;
                        break;
                    case 1:
                        hpGain = 60;
                        mpGain = 6;
                        skillLimit = 32;
                        this.atk = 7 + (this.level << 3) / 7 + this.bonusAtk;
                        this.def = 2 + (this.level << 1) / 5 + this.bonusDef;
                        this.mag = 1 + (this.level << 2) / 7 + this.bonusMag;
                        break;
                    case 2:
                        hpGain = 44;
                        mpGain = 8;
                        skillLimit = 32;
                        this.atk = 4 + this.level / 2 + this.bonusAtk;
                        this.def = this.level * 3 / 7 + this.bonusDef;
                        this.mag = 3 + (this.level << 2) / 5 + this.bonusMag;
                        break;
                    case 3:
                        hpGain = 56;
                        mpGain = 7;
                        skillLimit = 36;
                        this.atk = 5 + (this.level << 1) / 3 + this.bonusAtk;
                        this.def = this.level / 3 + this.bonusDef;
                        this.mag = 2 + (this.level << 1) / 3 + this.bonusMag;
                        break;
                    case 4:
                        hpGain = 66;
                        mpGain = 5;
                        skillLimit = 32;
                        this.atk = 6 + (this.level << 2) / 5 + this.bonusAtk;
                        this.def = 2 + this.level * 3 / 5 + this.bonusDef;
                        this.mag = 1 + this.level / 2 + this.bonusMag;
                        break;
                    case 5:
                        hpGain = 48;
                        mpGain = 6;
                        skillLimit = 34;
                        this.atk = 4 + this.level * 3 / 4 + this.bonusAtk;
                        this.def = 1 + this.level / 3 + this.bonusDef;
                        this.mag = 3 + this.level * 3 / 4 + this.bonusMag;
                        break;
                }
                // Levelling refills HP and MP to the new maxima.
                this.maxHp += hpGain;
                this.hp = this.maxHp;
                this.maxMp += mpGain;
                this.mp = this.maxMp;
                // maxSkill grows by one per level up to the type's limit.
                if (this.maxSkill < skillLimit) {
                    this.maxSkill++;
                }
                // skillTier rises at levels 5, 10 and 20.
                if (this.level == 5) {
                    this.skillTier = 2;
                }
                if (this.level == 10) {
                    this.skillTier = 3;
                }
                if (this.level == 20) {
                    this.skillTier = 4;
                }
                // The threshold grows by the new level times a band rate: 50 up to level 10, 100
                // to 20, 180 to 30, 300 to 40, 540 to 49. Example: reaching level 12 adds 1200.
                // Reaching level 50 adds nothing.
                if (this.level <= 10) {
                    this.expThreshold += this.level * 50;
                } else if (this.level > 10 && this.level <= 20) {
                    this.expThreshold += this.level * 100;
                } else if (this.level > 20 && this.level <= 30) {
                    this.expThreshold += this.level * 180;
                } else if (this.level > 30 && this.level <= 40) {
                    this.expThreshold += this.level * 300;
                } else if (this.level > 40 && this.level <= 49) {
                    this.expThreshold += this.level * 540;
                }
                // Shows the level-up message from GameCanvas.strings.
                MapScene.addMessage(GameCanvas.strings[6]);
                // Enough leftover experience keeps levelUp set, so the next tick gains another
                // level.
                if (this.expGained >= this.expThreshold) {
                    this.levelUp = true;
                } else {
                    this.levelUp = false;
                }
            } else if (this.level == 50) {
                this.expGained = this.expThreshold;
            }
        }
        // Gauge regeneration: when frameTick is a multiple of 40, skillRegen is added while the
        // gauge is below maxSkill, and skill mirrors the gauge for display.
        frameTick++;
        this.skillShown = this.maxSkill;
        if (this.skillGauge < this.skillShown && frameTick % 40 == 0) {
            this.skillGauge += this.skillRegen;
        }
        this.skill = this.skillGauge;
        // HP at or below 0 starts the death state; setState ignores this once already in state 8.
        if (this.hp <= 0) {
            setState(8);
        }
        // Steps the animation last, so the isActionFinished checks earlier in this tick saw the
        // previous frame.
        advanceFrame();
    }

    /**
     * Steps actionFrame and wraps it to the action's frame count: with 6 frames, 5 goes to 0. A
     * failure such as a zero frame count is logged and leaves the frame unchanged.
     */
    public final void advanceFrame() {
        try {
            this.actionFrame = (this.actionFrame + 1) % frameCount();
        } catch (RuntimeException e) {
            Util.log(e.getMessage());
        }
    }

    /**
     * Draws the actor for one frame and also advances the paint-driven effects: camera and screen
     * positions are stored, the first half of the effect points is drawn, then the sprite, then
     * the second half and the phase steps of effects 111, 113, 114 and 128, then status effects,
     * the emote, damage numbers and the mark. A cast queued by requestCast runs at the end.
     */
    public final void paint(Graphics graphics, int cameraX, int cameraY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        // screenX and screenY are the actor's feet on screen; drawX and drawY are the top-left of
        // its bounds, the same fields tryAttack reads from its targets.
        this.screenX = this.x - cameraX;
        this.screenY = this.y - cameraY;
        this.drawX = this.screenX - this.halfWidth;
        this.drawY = this.screenY - this.boundH;
        if (this.inEffect) {
            // Trail under a type 0 actor during skill states, cycling flickerFrames by
            // GameCanvas.frame2.
            if (this.showTrail && this.type == 0) {
                graphics.drawImage(this.skillFrames[this.flickerFrames[GameCanvas.frame2 % this.flickerFrames.length]], this.screenX, this.screenY + 5, Graphics.BOTTOM | Graphics.HCENTER);
            }
            switch (Monster.effectCode) {
                // Behind the actor: the upper arms of effect 111 at 20 and, from level 5, 40
                // pixels above the anchor, using the image for the current phase. This pass only
                // reads phase; the second pass advances it.
                case 111:
                    int imgIdx = 0;
                    switch (this.phase) {
                        case 0:
                        case 6:
                            imgIdx = 2;
                            break;
                        case 1:
                        case 5:
                            imgIdx = 3;
                            break;
                        case 2:
                        case 4:
                            imgIdx = 0;
                            break;
                        case 3:
                            imgIdx = 1;
                            break;
                    }
                    graphics.drawImage(this.skillFrames[imgIdx], this.effectX - cameraX, this.effectY - cameraY - 20, Graphics.BOTTOM | Graphics.HCENTER);
                    if (this.skillLevels[0] >= 5) {
                        graphics.drawImage(this.skillFrames[imgIdx], this.effectX - cameraX, this.effectY - cameraY - 40, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    break;
                case 115:
                    // First half of the meteors, drawn behind the actor. Falling ones alternate
                    // images 21 and 22; landed ones cycle 23 to 25.
                    for (int idx3 = 0; idx3 < this.targetX.length / 2; idx3++) {
                        switch (this.targetPhase[idx3]) {
                            case 0:
                                graphics.drawImage(this.skillFrames[21 + GameCanvas.frame2 % 2], this.targetX[idx3] - cameraX, this.targetOffsetY[idx3] + this.targetY[idx3], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx3]) {
                                    // Debug outline of the hit rectangle when Util.debugFlags[1]
                                    // is set.
                                    graphics.drawImage(this.skillFrames[23 + GameCanvas.frame2 % 3], this.targetX[idx3] - cameraX, this.targetOffsetY[idx3] + this.targetY[idx3], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx3] - cameraX - (this.effectWidth >> 1), this.targetOffsetY[idx3] + this.targetY[idx3] - cameraY - 20, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 116:
                    for (int idx4 = 0; idx4 < this.targetX.length / 2; idx4++) {
                        switch (this.targetPhase[idx4]) {
                            case 0:
                                // flashIndex advances per draw, not per tick.
                                this.flashIndex++;
                                graphics.drawImage(this.skillFrames[flashFrames[this.flashIndex % flashFrames.length]], this.targetX[idx4] - cameraX, this.targetOffsetY[idx4] + this.targetY[idx4], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx4]) {
                                    // While rising, the pillar is clipped to the rows above its
                                    // targetY, unless targetY is at or below the screen bottom;
                                    // the clip is restored to the full screen right after.
                                    if (this.targetY[idx4] >= Util.screenHeight) {
                                        graphics.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                                    } else {
                                        graphics.setClip(0, 0, Util.screenWidth, this.targetY[idx4]);
                                    }
                                    // The pillar is three stacked images: 26 on top, 27 below it,
                                    // and 28 hanging from the same edge with a TOP anchor.
                                    int y = this.targetOffsetY[idx4] + this.targetY[idx4] + this.skillFrames[26].getHeight();
                                    graphics.drawImage(this.skillFrames[26], this.targetX[idx4] - cameraX, y, Graphics.BOTTOM | Graphics.HCENTER);
                                    graphics.drawImage(this.skillFrames[27], this.targetX[idx4] - cameraX, y + this.skillFrames[27].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                    graphics.drawImage(this.skillFrames[28], this.targetX[idx4] - cameraX, y + this.skillFrames[27].getHeight(), Graphics.TOP | Graphics.HCENTER);
                                    graphics.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                                    this.flashIndex++;
                                    graphics.drawImage(this.skillFrames[flashFrames[this.flashIndex % flashFrames.length]], this.targetX[idx4] - cameraX, this.targetY[idx4], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx4] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx4] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 121:
                    for (int idx5 = 0; idx5 < this.targetX.length / 2; idx5++) {
                        if (this.targetActive[idx5]) {
                            // Effect 121 draws from effectImages2, picked by effectTimer through
                            // bladeFrames.
                            graphics.drawImage(this.effectImages2[bladeFrames[this.effectTimer]], this.targetX[idx5] - cameraX, this.targetOffsetY[idx5] + this.targetY[idx5], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx5] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx5] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 124:
                    for (int idx6 = 0; idx6 < this.targetX.length / 2; idx6++) {
                        if (this.targetActive[idx6]) {
                            graphics.drawImage(this.skillFrames[iceFrames[this.effectTimer]], this.targetX[idx6] - cameraX, this.targetOffsetY[idx6] + this.targetY[idx6], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx6] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx6] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 125:
                    for (int idx7 = 0; idx7 < this.targetX.length / 2; idx7++) {
                        switch (this.targetPhase[idx7]) {
                            case 0:
                                graphics.drawImage(this.skillFrames[50], this.targetX[idx7] - cameraX, this.targetOffsetY[idx7] + this.targetY[idx7], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx7]) {
                                    graphics.drawImage(this.skillFrames[50 + GameCanvas.frame2 % 4], this.targetX[idx7] - cameraX, this.targetOffsetY[idx7] + this.targetY[idx7], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx7] - cameraX - (this.effectWidth >> 1), this.targetOffsetY[idx7] + this.targetY[idx7] - cameraY - 20, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 126:
                    for (int idx8 = 0; idx8 < this.targetX.length / 2; idx8++) {
                        if (this.targetActive[idx8]) {
                            graphics.setColor(15790320);
                            int height = this.targetOffsetY[idx8] + this.targetY[idx8];
                            // Effect 126 pillar from the top of the screen down to the point: a
                            // 14-pixel core, then each colour as a 5-pixel strip on both sides,
                            // pushed out by shadowOffsets[effectTimer]. Example with spread 4: the
                            // colour 0 strips start at x + 4 and x - 9.
                            graphics.fillRect(this.targetX[idx8] - cameraX - this.flameColors.length, 0, 2 * this.flameColors.length, height);
                            for (int idx9 = 0; idx9 < this.flameColors.length; idx9++) {
                                graphics.setColor(this.flameColors[idx9]);
                                graphics.fillRect(this.targetX[idx8] - cameraX + idx9 + shadowOffsets[this.effectTimer], 0, 5, height);
                                graphics.fillRect(this.targetX[idx8] - cameraX - idx9 - 5 - shadowOffsets[this.effectTimer], 0, 5, height);
                            }
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx8] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx8] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 127:
                    for (int idx10 = 0; idx10 < this.targetX.length / 2; idx10++) {
                        if (this.targetActive[idx10]) {
                            graphics.drawImage(this.skillFrames[boltFrames[this.effectTimer]], this.targetX[idx10] - cameraX, this.targetOffsetY[idx10] + this.targetY[idx10], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx10] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx10] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 129:
                    for (int idx11 = 0; idx11 < this.targetX.length / 2; idx11++) {
                        if (this.targetActive[idx11]) {
                            graphics.drawImage(this.skillFrames[waveFrames[this.effectTimer]], this.targetX[idx11] - cameraX, this.targetOffsetY[idx11] + this.targetY[idx11], Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    break;
            }
        }
        // Actor sprite between the two effect passes.
        drawActorFrame(graphics, this.screenX, this.screenY);
        if (this.inEffect) {
            switch (Monster.effectCode) {
                // In front: effect 111 advances one phase per paint, 0 to 2, then holds phase 3
                // until phaseTimer exceeds element 3 of the skill 0 result, then 4, 5, 6 and back
                // to 0, which ends the effect. Its length therefore depends on the paint rate.
                case 111:
                    int imgIdx2 = 0;
                    switch (this.phase) {
                        case 0:
                            imgIdx2 = 2;
                            this.phase++;
                            break;
                        case 1:
                        case 5:
                            imgIdx2 = 3;
                            this.phase++;
                            break;
                        case 2:
                        case 4:
                            imgIdx2 = 0;
                            this.phase++;
                            break;
                        case 3:
                            imgIdx2 = 1;
                            this.phaseTimer++;
                            if (this.phaseTimer > BattleEffect.computeStats(this.skillLevels[0], 0, BattleEffect.unitScale)[3]) {
                                this.phase++;
                                this.phaseTimer = 0;
                            }
                            break;
                        case 6:
                            imgIdx2 = 2;
                            this.phase = 0;
                            this.inEffect = false;
                            this.battleEffect.active = false;
                            break;
                    }
                    // Lower and side arms, drawn in front of the actor.
                    graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX - 40, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX, this.effectY - cameraY + 20, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX + 40, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                    if (this.skillLevels[0] >= 5) {
                        graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX, this.effectY - cameraY + 40, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX - 80, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx2], this.effectX - cameraX + 80, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    if (Util.debugFlags[1]) {
                        graphics.setColor(65280);
                        int rx4 = this.effectX - (this.effectWidth >> 1) - cameraX;
                        int ry4 = this.effectY - cameraY - this.effectHeight;
                        if (this.skillLevels[0] < 5) {
                            graphics.drawRect(rx4, ry4 - 20, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 - 40, ry4, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4, ry4 + 20, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 + 40, ry4, this.effectWidth, this.effectHeight);
                        } else {
                            graphics.drawRect(rx4, ry4 - 20, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4, ry4 - 40, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 - 40, ry4, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4, ry4 + 20, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4, ry4 + 40, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 + 40, ry4, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 - 80, ry4, this.effectWidth, this.effectHeight);
                            graphics.drawRect(rx4 + 80, ry4, this.effectWidth, this.effectHeight);
                        }
                    }
                    break;
                // Effect 113 steps: 0 to 5 once each, 6 and 7 each held until phaseTimer exceeds
                // element 3 of the skill 5 result, 8 to 11 once each, and 12 ends it. update deals
                // its damage during phase 2.
                case 113:
                    int imgIdx3 = 0;
                    switch (this.phase) {
                        case 0:
                        case 1:
                            imgIdx3 = 16;
                            this.phase++;
                            break;
                        case 2:
                        case 3:
                        case 10:
                        case 11:
                            imgIdx3 = 17;
                            this.phase++;
                            break;
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                            imgIdx3 = 9;
                            this.phase++;
                            break;
                        case 6:
                        case 7:
                            imgIdx3 = 10;
                            this.phaseTimer++;
                            if (this.phaseTimer > BattleEffect.computeStats(this.skillLevels[5], 5, BattleEffect.unitScale)[3]) {
                                this.phase++;
                                this.phaseTimer = 0;
                            }
                            break;
                        case 12:
                        case 13:
                            imgIdx3 = 16;
                            this.phase = 0;
                            this.inEffect = false;
                            this.battleEffect.active = false;
                            break;
                    }
                    // A row of images at 20-pixel steps on the cast side: three from 40 to 80
                    // pixels out, plus one more above level 2, above 4 and above 7.
                    if (!this.facingRight) {
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 40, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 60, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 80, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        if (this.skillLevels[5] > 2) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 100, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (this.skillLevels[5] > 4) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 120, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (this.skillLevels[5] > 7) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX - 140, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else {
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 40, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 60, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 80, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        if (this.skillLevels[5] > 2) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 100, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (this.skillLevels[5] > 4) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 120, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (this.skillLevels[5] > 7) {
                            graphics.drawImage(this.skillFrames[imgIdx3], this.effectX - cameraX + 140, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    if (Util.debugFlags[1]) {
                        graphics.setColor(65280);
                        int rx5 = this.effectX - (this.effectWidth >> 1) - cameraX;
                        int ry5 = this.effectY - cameraY - this.effectHeight;
                        if (this.skillLevels[5] <= 2) {
                            if (!this.facingRight) {
                                graphics.drawRect(rx5 - 100, ry5, 100, this.effectHeight);
                            } else {
                                graphics.drawRect(rx5 + 40, ry5, this.effectWidth + 40, this.effectHeight);
                            }
                        } else if (this.skillLevels[5] > 2 && this.skillLevels[5] <= 4) {
                            if (!this.facingRight) {
                                graphics.drawRect(rx5 - 120, ry5, 120, this.effectHeight);
                            } else {
                                graphics.drawRect(rx5 + 40, ry5, this.effectWidth + 60, this.effectHeight);
                            }
                        } else if (this.skillLevels[5] > 4 && this.skillLevels[5] <= 7) {
                            if (!this.facingRight) {
                                graphics.drawRect(rx5 - 140, ry5, 140, this.effectHeight);
                            } else {
                                graphics.drawRect(rx5 + 40, ry5, this.effectWidth + 80, this.effectHeight);
                            }
                        } else if (this.skillLevels[5] > 7) {
                            if (!this.facingRight) {
                                graphics.drawRect(rx5 - 160, ry5, 160, this.effectHeight);
                            } else {
                                graphics.drawRect(rx5 + 40, ry5, this.effectWidth + 100, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 114:
                    // Effect 114 is mirrored with Monster.drawTransformed when cast facing left.
                    if (!this.facingRight) {
                        Monster.drawTransformed(graphics, this.skillFrames[this.chargeFrames[this.animIndex]], this.effectX - cameraX - 30, this.effectY - cameraY, Monster.transMirror);
                    } else {
                        graphics.drawImage(this.skillFrames[this.chargeFrames[this.animIndex]], this.effectX - cameraX + 30, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    // animIndex advances per paint; reaching the last index ends the effect before
                    // that entry is drawn.
                    this.animIndex = ++this.animIndex % this.chargeFrames.length;
                    if (this.animIndex == this.chargeFrames.length - 1) {
                        this.phaseTimer = 0;
                        this.phase = 0;
                        this.inEffect = false;
                    }
                    break;
                case 115:
                    // Second half of the points, drawn in front of the actor with the same images
                    // and rules as the first pass.
                    for (int idx14 = this.targetX.length / 2; idx14 < this.targetX.length; idx14++) {
                        switch (this.targetPhase[idx14]) {
                            case 0:
                                graphics.drawImage(this.skillFrames[21 + GameCanvas.frame2 % 2], this.targetX[idx14] - cameraX, this.targetOffsetY[idx14] + this.targetY[idx14], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx14]) {
                                    graphics.drawImage(this.skillFrames[23 + GameCanvas.frame2 % 3], this.targetX[idx14] - cameraX, this.targetOffsetY[idx14] + this.targetY[idx14], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx14] - cameraX - (this.effectWidth >> 1), this.targetOffsetY[idx14] + this.targetY[idx14] - cameraY - 20, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 116:
                    for (int idx15 = this.targetX.length / 2; idx15 < this.targetX.length; idx15++) {
                        switch (this.targetPhase[idx15]) {
                            case 0:
                                this.flashIndex++;
                                graphics.drawImage(this.skillFrames[flashFrames[this.flashIndex % flashFrames.length]], this.targetX[idx15] - cameraX, this.targetOffsetY[idx15] + this.targetY[idx15], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx15]) {
                                    if (this.targetY[idx15] >= Util.screenHeight) {
                                        graphics.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                                    } else {
                                        graphics.setClip(0, 0, Util.screenWidth, this.targetY[idx15]);
                                    }
                                    int y2 = this.targetOffsetY[idx15] + this.targetY[idx15] + this.skillFrames[26].getHeight();
                                    graphics.drawImage(this.skillFrames[26], this.targetX[idx15] - cameraX, y2, Graphics.BOTTOM | Graphics.HCENTER);
                                    graphics.drawImage(this.skillFrames[27], this.targetX[idx15] - cameraX, y2 + this.skillFrames[27].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                    graphics.drawImage(this.skillFrames[28], this.targetX[idx15] - cameraX, y2 + this.skillFrames[27].getHeight(), Graphics.TOP | Graphics.HCENTER);
                                    graphics.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                                    this.flashIndex++;
                                    graphics.drawImage(this.skillFrames[flashFrames[this.flashIndex % flashFrames.length]], this.targetX[idx15] - cameraX, this.targetY[idx15], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx15] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx15] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 117:
                    // Each blade of effect 117 at its start point 40 pixels out plus its travel.
                    for (int idx16 = 0; idx16 < this.flashOffsets.length; idx16++) {
                        if (this.facingRight) {
                            graphics.drawImage(this.skillFrames[this.spinFrames[GameCanvas.frame2 % this.spinFrames.length]], this.effectX - cameraX + 40 + this.flashOffsets[idx16], this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        } else {
                            graphics.drawImage(this.skillFrames[this.spinFrames[GameCanvas.frame2 % this.spinFrames.length]], this.effectX - cameraX - 40 + this.flashOffsets[idx16], this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (Util.debugFlags[1]) {
                            graphics.setColor(65280);
                            if (this.facingRight) {
                                graphics.drawRect(this.effectX - cameraX + 40 + this.flashOffsets[idx16] - (this.effectWidth >> 1), this.effectY - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            } else {
                                graphics.drawRect(this.effectX - cameraX - 40 + this.flashOffsets[idx16] - (this.effectWidth >> 1), this.effectY - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 121:
                    for (int idx17 = this.targetX.length / 2; idx17 < this.targetX.length; idx17++) {
                        if (this.targetActive[idx17]) {
                            graphics.drawImage(this.effectImages2[bladeFrames[this.effectTimer]], this.targetX[idx17] - cameraX, this.targetOffsetY[idx17] + this.targetY[idx17], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx17] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx17] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 124:
                    for (int idx18 = this.targetX.length / 2; idx18 < this.targetX.length; idx18++) {
                        if (this.targetActive[idx18]) {
                            graphics.drawImage(this.skillFrames[iceFrames[this.effectTimer]], this.targetX[idx18] - cameraX, this.targetOffsetY[idx18] + this.targetY[idx18], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx18] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx18] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 125:
                    for (int idx19 = this.targetX.length / 2; idx19 < this.targetX.length; idx19++) {
                        switch (this.targetPhase[idx19]) {
                            case 0:
                                graphics.drawImage(this.skillFrames[50], this.targetX[idx19] - cameraX, this.targetOffsetY[idx19] + this.targetY[idx19], Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 1:
                                if (this.targetActive[idx19]) {
                                    graphics.drawImage(this.skillFrames[50 + GameCanvas.frame2 % 4], this.targetX[idx19] - cameraX, this.targetOffsetY[idx19] + this.targetY[idx19], Graphics.BOTTOM | Graphics.HCENTER);
                                    if (Util.debugFlags[1]) {
                                        graphics.setColor(65280);
                                        graphics.drawRect(this.targetX[idx19] - cameraX - (this.effectWidth >> 1), this.targetOffsetY[idx19] + this.targetY[idx19] - cameraY - 20, this.effectWidth, this.effectHeight);
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case 126:
                    for (int idx20 = this.targetX.length / 2; idx20 < this.targetX.length; idx20++) {
                        if (this.targetActive[idx20]) {
                            graphics.setColor(15790320);
                            int height2 = this.targetOffsetY[idx20] + this.targetY[idx20];
                            graphics.fillRect(this.targetX[idx20] - cameraX - this.flameColors.length, 0, 2 * this.flameColors.length, height2);
                            for (int idx21 = 0; idx21 < this.flameColors.length; idx21++) {
                                graphics.setColor(this.flameColors[idx21]);
                                graphics.fillRect(this.targetX[idx20] - cameraX + idx21 + shadowOffsets[this.effectTimer], 0, 5, height2);
                                graphics.fillRect(this.targetX[idx20] - cameraX - idx21 - 5 - shadowOffsets[this.effectTimer], 0, 5, height2);
                            }
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx20] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx20] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                case 127:
                    for (int idx22 = this.targetX.length / 2; idx22 < this.targetX.length; idx22++) {
                        if (this.targetActive[idx22]) {
                            graphics.drawImage(this.skillFrames[boltFrames[this.effectTimer]], this.targetX[idx22] - cameraX, this.targetOffsetY[idx22] + this.targetY[idx22], Graphics.BOTTOM | Graphics.HCENTER);
                            if (Util.debugFlags[1]) {
                                graphics.setColor(65280);
                                graphics.drawRect(this.targetX[idx22] - cameraX - (this.effectWidth >> 1), this.effectY + this.targetY[idx22] - cameraY - this.effectHeight, this.effectWidth, this.effectHeight);
                            }
                        }
                    }
                    break;
                // Effect 128 animation, mirrored when facing left; it ends when animIndex reaches
                // the last entry and also clears battleEffect.active.
                case 128:
                    if (!this.facingRight) {
                        Monster.drawTransformed(graphics, this.skillFrames[this.castAnimFrames[this.animIndex]], this.effectX - cameraX - 30, this.effectY - cameraY, Monster.transMirror);
                    } else {
                        graphics.drawImage(this.skillFrames[this.castAnimFrames[this.animIndex]], this.effectX - cameraX + 30, this.effectY - cameraY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    this.animIndex = ++this.animIndex % this.castAnimFrames.length;
                    if (this.animIndex == this.castAnimFrames.length - 1) {
                        this.phaseTimer = 0;
                        this.phase = 0;
                        this.inEffect = false;
                        this.battleEffect.active = false;
                    }
                    break;
                case 129:
                    for (int idx23 = this.targetX.length / 2; idx23 < this.targetX.length; idx23++) {
                        if (this.targetActive[idx23]) {
                            graphics.drawImage(this.skillFrames[waveFrames[this.effectTimer]], this.targetX[idx23] - cameraX, this.targetOffsetY[idx23] + this.targetY[idx23], Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    break;
            }
        }
        // Overlays drawn after all effects.
        paintStatusEffect(graphics);
        if (this.emoteActive) {
            switch (this.emoteState) {
                // Emote stage 0 plays the 16 frames once, 20 pixels above the feet; then it either
                // stops or, when emoteShowsBuff is set, moves to stage 1.
                case 0:
                    graphics.drawImage(GameCanvas.cursorImages[this.emoteFrames[this.emoteIndex]], this.screenX, this.screenY - 20, Graphics.BOTTOM | Graphics.HCENTER);
                    this.emoteIndex++;
                    if (this.emoteIndex > this.emoteFrames.length - 1) {
                        this.emoteIndex = 0;
                        if (this.emoteShowsBuff) {
                            this.emoteState++;
                            break;
                        }
                        this.emoteState = 0;
                        this.emoteActive = false;
                    }
                    break;
                // Stage 1 shows the latest buff icon beside cursor image 16, rising 2 pixels per
                // paint; it stops after 11 paints, when emoteY drops below -20.
                case 1:
                    graphics.drawImage(GameCanvas.cursorImages[MapScene.getLastBuffIcon()], this.screenX - 10, this.screenY + this.emoteY - 40, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(GameCanvas.cursorImages[16], this.screenX + 10, this.screenY + this.emoteY - 40, Graphics.BOTTOM | Graphics.HCENTER);
                    this.emoteY -= 2;
                    if (this.emoteY < -20) {
                        this.emoteY = 0;
                        this.emoteState = 0;
                        this.emoteActive = false;
                    }
                    break;
            }
        }
        paintDamageNumber(graphics);
        paintMark(graphics, this.screenX, this.drawY);
        // The queued cast runs here, after drawing, so its state and costs apply from the next
        // update.
        if (this.castPending) {
            tryCastSkill(this.castSkillId, this.castActionId);
            this.castPending = false;
        }
        // Debug outlines when Util.debugFlags[1] is set.
        if (Util.debugFlags[1]) {
            graphics.setColor(983280);
            // Movement box: the actor's width, moveBox pixels tall above the feet.
            graphics.drawRect(this.screenX - this.halfWidth, this.screenY - this.moveBox, this.width, this.moveBox);
            switch (this.state) {
                case 9:
                    drawBoxes(graphics, null);
                    break;
                case 10:
                    drawBoxes(graphics, null);
                    break;
                case 11:
                    drawBoxes(graphics, null);
                    break;
                case 12:
                    drawBoxes(graphics, null);
                    break;
                case 13:
                    drawBoxes(graphics, null);
                    break;
                case 14:
                    drawBoxes(graphics, null);
                    break;
            }
            // Outline of the drawn bounds, inset by one pixel.
            graphics.setColor(16711680);
            graphics.drawRect(this.drawX + 1, this.drawY + 1, this.boundW - 2, this.boundH - 2);
        }
        graphics.setColor(16711680);
    }

    // the skill is cast on the next paint
    public final void requestCast(int skillId, int actionId, int extra) {
        // Only skillId and actionId are kept; the next paint passes them to tryCastSkill, which
        // may still refuse the cast.
        this.castPending = true;
        this.castSkillId = skillId;
        this.castActionId = actionId;
    }

    /**
     * Outlines each non-null box relative to the actor, mirrored about screenX when facing left in
     * the same way as the contact hit box in update.
     */
    private void drawBoxes(Graphics graphics, int[][] boxes) {
        graphics.setColor(16711920);
        if (!this.facingLeft) {
            for (int idx = 0; idx < boxes.length; idx++) {
                if (boxes[idx] != null) {
                    graphics.drawRect(this.screenX + boxes[idx][0], this.screenY + boxes[idx][1], boxes[idx][2], boxes[idx][3]);
                }
            }
            return;
        }
        for (int idx2 = 0; idx2 < boxes.length; idx2++) {
            if (boxes[idx2] != null) {
                graphics.drawRect(this.screenX - boxes[idx2][0] - boxes[idx2][2], this.screenY + boxes[idx2][1], boxes[idx2][2], boxes[idx2][3]);
            }
        }
    }

    /**
     * Maps a movement or attack code to an action in the same way as handleActionKey does in
     * battle. returnToIdle runs first, so a walking actor is back in state 1 and can take a new
     * direction, and a dashing one moves to state 17, from which attacks are allowed.
     */
    public final void isBuffExpired(int code) {
        returnToIdle();
        switch (code) {
            case 50:
            case 101:
                // Codes 50 and 101 walk in direction 0, 56 and 102 in direction 1, 52 and 103
                // left, 54 and 104 right, each only from idle.
                if (this.state == 1) {
                    this.direction = 0;
                    setState(2);
                    return;
                }
                break;
            // Codes 51, 53 or 105, and 57 start attack states 9, 10 and 11 from idle, walking or
            // dash end.
            case 51:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(9);
                    return;
                }
                break;
            case 52:
            case 103:
                if (this.state == 1) {
                    setState(2);
                    this.direction = 2;
                    this.facingLeft = true;
                    return;
                }
                break;
            case 53:
            case 105:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(10);
                    return;
                }
                break;
            case 54:
            case 104:
                if (this.state == 1) {
                    setState(2);
                    this.direction = 3;
                    this.facingLeft = false;
                    return;
                }
                break;
            case 56:
            case 102:
                if (this.state == 1) {
                    setState(2);
                    this.direction = 1;
                    return;
                }
                break;
            case 57:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(11);
                }
                break;
        }
    }

    /**
     * Handles one key code. Outside battle (MapScene.normalMode) it walks, opens menus and talks
     * to a nearby NPC; in battle it walks, attacks, pauses, opens the menu and cycles overlayMode.
     */
    public final void handleActionKey(int key) {
        if (MapScene.normalMode) {
            switch (key) {
                // Key code 42 switches GameCanvas to state 12 with pendingCount 2 and asks
                // SoundPlayer to stop.
                case 42:
                    GameCanvas.gameState = 12;
                    GameCanvas.pendingCount = 2;
                    SoundPlayer.requestStop();
                    return;
                case 50:
                case 101:
                    if (this.state == 1) {
                        this.direction = 0;
                        setState(2);
                    }
                    return;
                case 51:
                case 53:
                case 57:
                case 105:
                    // The attack keys talk only while Monster.markAlert is set: the actor goes
                    // idle, GameCanvas enters state 14, and the line shown depends on the status
                    // of MapScene.nearbyNpc's task.
                    if (Monster.markAlert) {
                        setState(1);
                        GameCanvas.gameState = 14;
                        GameCanvas.textDone = 0;
                        Util.log(new StringBuffer().append("Actor task state: ").append(GameCanvas.tasks[MapScene.nearbyNpc.taskId].status).toString());
                        switch (GameCanvas.tasks[MapScene.nearbyNpc.taskId].status) {
                            case 1:
                                Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[0]);
                                return;
                            case 2:
                                // Type 1 completes when tryConsumeItems succeeds for this actor,
                                // type 2 when checkPrerequisites passes over all tasks, type 3 at
                                // once, type 4 when isEnemyDefeated is true.
                                switch (GameCanvas.tasks[MapScene.nearbyNpc.taskId].type) {
                                    case 1:
                                        Util.log(new StringBuffer().append("taskID: ").append(MapScene.nearbyNpc.taskId).toString());
                                        if (GameCanvas.tasks[MapScene.nearbyNpc.taskId].tryConsumeItems(this)) {
                                            GameCanvas.tasks[MapScene.nearbyNpc.taskId].status = 3;
                                            Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[2]);
                                            return;
                                        }
                                        break;
                                    case 2:
                                        Util.log(new StringBuffer().append("taskID: ").append(MapScene.nearbyNpc.taskId).toString());
                                        if (GameCanvas.tasks[MapScene.nearbyNpc.taskId].checkPrerequisites(GameCanvas.tasks)) {
                                            GameCanvas.tasks[MapScene.nearbyNpc.taskId].status = 3;
                                            Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[2]);
                                            return;
                                        }
                                        break;
                                    case 3:
                                        GameCanvas.tasks[MapScene.nearbyNpc.taskId].status = 3;
                                        Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[2]);
                                        return;
                                    case 4:
                                        if (GameCanvas.tasks[MapScene.nearbyNpc.taskId].isEnemyDefeated()) {
                                            GameCanvas.tasks[MapScene.nearbyNpc.taskId].status = 3;
                                            Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[2]);
                                            return;
                                        }
                                        break;
                                }
                                Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[1]);
                                return;
                            case 4:
                                Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[3]);
                                return;
                            default:
                                Util.log("default deal task");
                                GameCanvas.tasks[MapScene.nearbyNpc.taskId].status = 1;
                                Util.initDrawCharStep(MapScene.nearbyNpc.speechLines[0]);
                                return;
                        }
                    }
                    return;
                case 52:
                case 103:
                    if (this.state == 1) {
                        setState(2);
                        this.direction = 2;
                        this.facingLeft = true;
                    }
                    return;
                case 54:
                case 104:
                    if (this.state == 1) {
                        setState(2);
                        this.direction = 3;
                        this.facingLeft = false;
                    }
                    return;
                // Key code 55 is consumed without an action.
                case 55:
                    return;
                case 56:
                case 102:
                    if (this.state == 1) {
                        setState(2);
                        this.direction = 1;
                    }
                    return;
                // Key code 106 opens the GameCanvas state 13 menu at page 0.
                case 106:
                    GameCanvas.gameState = 13;
                    GameCanvas.menuPage = 0;
                    GameCanvas.resetMenuPage();
                    SoundPlayer.requestStop();
                    return;
            }
            return;
        }
        // Battle-mode keys.
        switch (key) {
            // Key code 42 pauses: pause step 1, GameCanvas state 18, sound stopped.
            case 42:
                GameCanvas.setPauseStep(1);
                GameCanvas.gameState = 18;
                SoundPlayer.requestStop();
                return;
            case 48:
                // Cycles 0 to 3; the wrap also hides names.
                this.overlayMode++;
                if (this.overlayMode > 3) {
                    this.overlayMode = 0;
                    Monster.showNames = false;
                }
                break;
            case 50:
            case 101:
                if (this.state == 1) {
                    setState(2);
                    this.direction = 0;
                }
                return;
            // Attack keys 51, 53 or 105, and 57 start states 9, 10 and 11 from idle, walking or
            // dash end.
            case 51:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(9);
                }
                return;
            case 52:
            case 103:
                if (this.state == 1) {
                    this.direction = 2;
                    this.facingLeft = true;
                    setState(2);
                }
                return;
            case 53:
            case 105:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(10);
                }
                return;
            case 54:
            case 104:
                if (this.state == 1) {
                    this.direction = 3;
                    this.facingLeft = false;
                    setState(2);
                }
                return;
            case 55:
                return;
            case 56:
            case 102:
                if (this.state == 1) {
                    setState(2);
                    this.direction = 1;
                }
                return;
            case 57:
                if (this.state == 1 || this.state == 2 || this.state == 17) {
                    setState(11);
                }
                return;
            case 106:
                GameCanvas.gameState = 13;
                GameCanvas.resetMenuPage();
                SoundPlayer.requestStop();
                return;
        }
    }

    /**
     * Tests every row of activeKeyMap against KeySequenceBuffer and, for each matching row, casts
     * the skill tied to that row index through tryCastSkill(skill index, cast state). The loop
     * does not stop after a match. Rows 0 and 1 start a dash instead, and some rows depend on the
     * character type or on canCast and ready. Any exception is logged and ends the scan.
     */
    public final void checkSkillKeys() {
        try {
            for (int idx = 0; idx < this.activeKeyMap.length; idx++) {
                if (KeySequenceBuffer.matchSequence(this.activeKeyMap[idx])) {
                    switch (idx) {
                        // Rows 0 and 1 start a dash right or left from idle or walking.
                        case 0:
                            if (this.state == 1 || this.state == 2) {
                                setState(15);
                                this.direction = 3;
                                this.facingLeft = false;
                            }
                            break;
                        case 1:
                            if (this.state == 1 || this.state == 2) {
                                setState(15);
                                this.direction = 2;
                                this.facingLeft = true;
                            }
                            break;
                        // Each call passes the skill index whose level and costs are used and the
                        // state that setState enters; rows 2 and 3 cast skill 17 through state 40.
                        case 2:
                        case 3:
                            tryCastSkill(17, 40);
                            break;
                        case 4:
                        case 5:
                            tryCastSkill(15, 38);
                            break;
                        case 6:
                        case 7:
                            tryCastSkill(14, 37);
                            break;
                        case 8:
                            tryCastSkill(16, 39);
                            break;
                        case 9:
                        case 10:
                            // Rows 9 and 10, and 13 and 14, cast different skills for type 0 and
                            // type 2 and nothing for other types.
                            switch (this.type) {
                                case 0:
                                    tryCastSkill(8, 14);
                                    break;
                                case 2:
                                    tryCastSkill(21, 43);
                                    break;
                            }
                            break;
                        case 11:
                        case 12:
                            tryCastSkill(10, 13);
                            break;
                        case 13:
                        case 14:
                            switch (this.type) {
                                case 0:
                                    tryCastSkill(12, 12);
                                    break;
                                case 2:
                                    tryCastSkill(22, 44);
                                    break;
                            }
                            break;
                        case 15:
                        case 16:
                            tryCastSkill(37, 62);
                            break;
                        case 17:
                            tryCastSkill(0, 24);
                            break;
                        case 18:
                            tryCastSkill(1, 25);
                            break;
                        case 19:
                        case 20:
                            tryCastSkill(18, 45);
                            break;
                        case 21:
                        case 22:
                            tryCastSkill(4, 28);
                            break;
                        case 23:
                        case 24:
                            tryCastSkill(31, 56);
                            break;
                        // Skills 13, 11 and 9 are only cast while canCast is true, skills 2 and 3
                        // only while ready is true, so their running effects are not reset by a
                        // new cast.
                        case 25:
                        case 26:
                            if (this.canCast) {
                                tryCastSkill(13, 35);
                            }
                            break;
                        case 27:
                        case 28:
                            tryCastSkill(26, 51);
                            break;
                        case 29:
                        case 30:
                            if (this.canCast) {
                                tryCastSkill(11, 34);
                            }
                            break;
                        case 31:
                        case 32:
                            if (this.ready) {
                                tryCastSkill(2, 29);
                            }
                            break;
                        case 33:
                        case 34:
                            tryCastSkill(35, 60);
                            break;
                        case 35:
                        case 36:
                            if (this.ready) {
                                tryCastSkill(3, 30);
                            }
                            break;
                        case 37:
                        case 38:
                            tryCastSkill(6, 31);
                            break;
                        case 39:
                        case 40:
                            tryCastSkill(7, 32);
                            break;
                        case 41:
                        case 42:
                            if (this.canCast) {
                                tryCastSkill(9, 33);
                            }
                            break;
                        case 43:
                            tryCastSkill(24, 49);
                            break;
                        case 44:
                        case 45:
                            switch (this.type) {
                                case 2:
                                    tryCastSkill(19, 41);
                                    break;
                                case 5:
                                    tryCastSkill(33, 58);
                                    break;
                            }
                            break;
                        case 46:
                        case 47:
                            tryCastSkill(25, 50);
                            break;
                        case 48:
                        case 49:
                            tryCastSkill(20, 42);
                            break;
                        case 50:
                        case 51:
                            tryCastSkill(23, 48);
                            break;
                        case 52:
                            tryCastSkill(28, 53);
                            break;
                        case 53:
                        case 54:
                            tryCastSkill(29, 54);
                            break;
                        case 55:
                        case 56:
                            tryCastSkill(32, 57);
                            break;
                        case 57:
                        case 58:
                            tryCastSkill(5, 27);
                            break;
                        case 59:
                            tryCastSkill(36, 61);
                            break;
                        case 60:
                            switch (this.type) {
                                case 4:
                                    tryCastSkill(27, 52);
                                    break;
                                case 5:
                                    tryCastSkill(34, 59);
                                    break;
                            }
                            break;
                        case 61:
                            tryCastSkill(30, 55);
                            break;
                        case 62:
                            tryCastSkill(38, 63);
                            break;
                        // The last row sets GameCanvas.loaded instead of casting.
                        case 63:
                            GameCanvas.loaded = true;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Util.log(e.getMessage());
        }
    }

    /**
     * Casts skill skillId by entering state actionId when the skill is available, the actor is
     * idle, walking, ending a dash or in attack states 9 to 11, and the costs can be paid. Element
     * 1 of BattleEffect.computeStats(level, skillId, unitScale) is the MP cost and element 2 the
     * gauge cost. The facing is latched into facingRight and battleEffect.flip even when the cast
     * is refused.
     */
    private void tryCastSkill(int skillId, int actionId) {
        boolean affordable = false;
        if (this.skillLevels[skillId] == -1) {
            return;
        }
        Util.log(this.magicNames[skillId]);
        if (!this.facingLeft) {
            this.facingRight = true;
            this.battleEffect.flip = false;
        } else {
            this.facingRight = false;
            this.battleEffect.flip = true;
        }
        if (this.state == 1 || this.state == 2 || this.state == 17 || this.state == 9 || this.state == 10 || this.state == 11) {
            // Util.debugFlags[8] skips the cost check and payment.
            if (Util.debugFlags[8]) {
                setState(actionId);
                return;
            }
            // The gauge must stay above 0, while MP may reach exactly 0: gauge 5 with cost 5 is
            // refused, MP 3 with cost 3 is allowed.
            if (this.skillGauge - BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[2] > 0 && this.mp - BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[1] >= 0) {
                affordable = true;
            }

            // Costs are taken before setState starts the effect.
            if (affordable) {
                this.mp -= BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[1];
                this.skillGauge -= BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[2];
                setState(actionId);
            }
        }
    }

    /**
     * Same availability, state and cost rules as tryCastSkill, but on success it only pays the
     * costs and returns true; the caller must change state itself. Returns false, with nothing
     * paid, when the skill is unavailable, the state does not allow casting or the costs cannot be
     * met. With Util.debugFlags[8] set it returns true without paying.
     */
    public final boolean canCastSkill(int skillId) {
        if (this.skillLevels[skillId] == -1) {
            return false;
        }
        Util.log(this.magicNames[skillId]);
        if (!this.facingLeft) {
            this.facingRight = true;
            this.battleEffect.flip = false;
        } else {
            this.facingRight = false;
            this.battleEffect.flip = true;
        }
        if (this.state == 1 || this.state == 2 || this.state == 17 || this.state == 9 || this.state == 10 || this.state == 11) {
            if (Util.debugFlags[8]) {
                return true;
            }
            if (this.skillGauge - BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[2] > 0 && this.mp - BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[1] >= 0) {
                this.mp -= BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[1];
                this.skillGauge -= BattleEffect.computeStats(this.skillLevels[skillId], skillId, BattleEffect.unitScale)[2];
                return true;
            }
        }
        return false;
    }

    /**
     * Ends continuous moves: walking returns to idle and dashing (15 or 16) goes to dash end 17.
     * Both branches behave the same in and out of battle.
     */
    public final void returnToIdle() {
        if (MapScene.normalMode) {
            switch (this.state) {
                case 2:
                    setState(1);
                    return;
                case 15:
                case 16:
                    setState(17);
                    break;
            }
            return;
        }
        switch (this.state) {
            case 2:
                setState(1);
                return;
            case 15:
            case 16:
                setState(17);
                break;
        }
    }

    private static int levelIndex(int skillId) {
        switch (skillId) {
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Number of inventory slots, that is distinct item ids rather than the sum of counts; 0 when
     * GameCanvas.isCheck17Failed() reports true.
     */
    public final int getItemCount() {
        if (GameCanvas.isCheck17Failed()) {
            return 0;
        }
        return inventory.ids.size();
    }

    /**
     * Adds one of itemId through ItemTally.addItem and always returns true.
     */
    public final boolean addItem(int itemId) {
        inventory.addItem(itemId, 1);
        return true;
    }

    /**
     * Adds count of itemId through ItemTally.addItem and always returns true.
     */
    public final boolean addItems(int itemId, int count) {
        inventory.addItem(itemId, count);
        return true;
    }

    public final boolean hasMagicReady() {
        if (levelIndex(1) < 24) {
            return true;
        }
        if (this.skillTier > 1 && levelIndex(2) < 24) {
            return true;
        }
        if (this.skillTier > 2 && levelIndex(3) < 24) {
            return true;
        }
        if (this.skillTier > 3 && levelIndex(4) < 24) {
            return true;
        }
        return false;
    }

    // index is the slot position in the inventory
    public final boolean consumeItem(int index, int count) {
        // Subtracts count from the slot at index; a slot whose count would reach 0 or less is
        // removed from both vectors so ids and counts stay aligned. Example: with 3 held, using 2
        // leaves 1 and using 3 removes the slot. Returns false only for an empty inventory; an
        // index outside the vectors throws.
        if (inventory.ids.size() != 0) {
            int itemCount = (Integer) inventory.counts.elementAt(index);
            if (itemCount - count > 0) {
                inventory.counts.setElementAt(new Integer(itemCount - count), index);
            } else {
                inventory.ids.removeElementAt(index);
                inventory.counts.removeElementAt(index);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as consumeItem but finds the slot with indexOf on the boxed id; returns false when the
     * inventory is empty or lacks that id.
     */
    public final boolean consumeItemById(int itemType, int count) {
        if (inventory.ids.size() != 0) {
            if (inventory.ids.contains(new Integer(itemType))) {
                int tempIndex = inventory.ids.indexOf(new Integer(itemType));
                int itemCount = (Integer) inventory.counts.elementAt(tempIndex);
                if (itemCount - count > 0) {
                    inventory.counts.setElementAt(new Integer(itemCount - count), tempIndex);
                } else {
                    inventory.ids.removeElementAt(tempIndex);
                    inventory.counts.removeElementAt(tempIndex);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Restarts the emote from its first frame; showBuff adds the rising buff-icon stage. The buff
     * setups in setState and update call it.
     */
    public final void startEmote(boolean showBuff) {
        this.emoteIndex = 0;
        this.emoteState = 0;
        this.emoteY = 0;
        this.emoteActive = true;
        this.emoteShowsBuff = showBuff;
    }

    /**
     * Makes every skill available at level 1; when GameCanvas.isCheck11Failed() reports true the
     * levels stay 0 from array creation.
     */
    private void resetSkillLevels() {
        if (GameCanvas.isCheck11Failed()) {
            return;
        }
        for (int i = 0; i < this.skillLevels.length; i++) {
            this.skillLevels[i] = 1;
        }
    }

    /**
     * Builds the actor from the tagged text section named section inside source: reads base stats,
     * growth rates, ranges and bounds through Util, loads the animation data for type, then fills
     * MP, the skill gauge maximum, the 39 skill texts and statSnapshot. type 0 to 5 picks the data
     * set; any other value loads nothing, leaving actionData null.
     */
    public MagicActor(String section, String source, int type) {
        // block is the text inside the section's tags; every later lookup reads from it.
        String block = Util.getTagContentFromText(source, section);
        this.name = Util.getValue(block, "NAME");
        this.typeId = Util.getIntValue(block, "id");
        this.maxLevel = Util.getIntValue(block, "maxLevel");
        this.element = Util.getIntValue(block, "prop");
        this.maxHp = Util.getIntValue(block, "HP");
        this.hp = this.maxHp;
        this.atk = Util.getIntValue(block, "ATK");
        this.attackSe = Util.getIntValue(block, "ATKSE");
        this.def = Util.getIntValue(block, "DEF");
        this.mag = Util.getIntValue(block, "MAG");
        this.exp = Util.getIntValue(block, "EXP");
        this.gold = Util.getIntValue(block, "GOLD");
        this.hpRate1 = Util.getIntValue(block, "HP_R1");
        this.atkRate1 = Util.getIntValue(block, "ATK_R1");
        this.defRate1 = Util.getIntValue(block, "DEF_R1");
        this.magRate1 = Util.getIntValue(block, "MAG_R1");
        this.hpRate2 = Util.getIntValue(block, "HP_R2");
        this.atkRate2 = Util.getIntValue(block, "ATK_R2");
        this.defRate2 = Util.getIntValue(block, "DEF_R2");
        this.magRate2 = Util.getIntValue(block, "MAG_R2");
        this.expRate = Util.getIntValue(block, "EXP_R");
        this.goldRate = Util.getIntValue(block, "GOLD_R");
        this.speed = Util.getIntValue(block, "SPEED");
        this.baseSpeed = this.speed;
        this.attackMinRange = Util.getIntValue(block, "ATK_MIN_RANGE");
        this.attackMaxRange = Util.getIntValue(block, "ATK_MAX_RANGE");
        this.attack2MinRange = Util.getIntValue(block, "ATK2_MIN_RANGE");
        this.attack2MaxRange = Util.getIntValue(block, "ATK2_MAX_RANGE");
        this.atkMoveable = Util.getBooleanValue(block, "ATK_MOVEABLE");
        this.atkShowMove = Util.getBooleanValue(block, "ATK_SHOWMOVE");
        this.clipOnDie = Util.getIntValue(block, "SETCLIP_DIE");
        this.items = Util.getIntArray(block, "ITEM");
        this.aiList = Util.getIntArray(block, "AI");
        this.moveBox = Util.getIntValue(block, "MOVEBOX");
        this.boundW = Util.getIntValue(block, "BOUNDW");
        this.boundH = Util.getIntValue(block, "BOUNDH");
        this.boundOffsetY = Util.getIntValue(block, "BOUNDBOX_OFFSETY");
        // typeId is read from the data and then forced to 0; startEffect skips typeId 0 entries
        // when it looks for enemies.
        this.kind = 22;
        this.typeId = 0;
        this.type = type;
        Util.log(new StringBuffer().append("type: ").append(type).toString());
        // Each character type has its own data and image entry names in the resource file.
        switch (this.type) {
            case 0:
                if (loadedType != 0) {
                    loadActorData("actordat0fear", "actorimg0fear");
                }
                break;
            case 1:
                if (loadedType != 1) {
                    loadActorData("actordat0flame", "actorimg0flame");
                }
                break;
            case 2:
                if (loadedType != 2) {
                    loadActorData("actordat0aqua", "actorimg0aqua");
                }
                break;
            case 3:
                if (loadedType != 3) {
                    loadActorData("actordat0breath", "actorimg0breath");
                }
                break;
            case 4:
                if (loadedType != 4) {
                    loadActorData("actordat0stone", "actorimg0stone");
                }
                break;
            case 5:
                if (loadedType != 5) {
                    loadActorData("actordat0holy", "actorimg0holy");
                }
                break;
        }
        // maxLevel from the data is replaced by 30.
        this.maxLevel = 30;
        this.inventory = new ItemTally(3);
        // Starting inventory: one of item 84.
        this.inventory.addItem(84, 1);
        this.maxMp = Util.getIntValue(block, "MP");
        this.mp = this.maxMp;
        this.maxSkill = Util.getIntValue(block, "SKILL");
        this.skill = this.maxSkill;
        // Skill texts use 1-based keys; a lookup that throws is logged and leaves that entry null.
        for (int idx2 = 0; idx2 < 39; idx2++) {
            try {
                this.magicNames[idx2] = Util.getStringOrBlank(block, new StringBuffer().append("magicnam").append(idx2 + 1).toString());
                this.magicInfos[idx2] = Util.getStringOrBlank(block, new StringBuffer().append("magicinfo").append(idx2 + 1).toString());
                this.magicKeys[idx2] = Util.getStringOrBlank(block, new StringBuffer().append("magickey").append(idx2 + 1).toString());
            } catch (Exception e) {
                Util.log(e.getMessage());
            }
        }
        resetSkillLevels();
        // Snapshot of the loaded stats; entries 14 to 16 are not refreshed here.
        this.statSnapshot[0] = this.level2;
        this.statSnapshot[1] = this.hp;
        this.statSnapshot[2] = this.maxHp;
        this.statSnapshot[3] = this.mp;
        this.statSnapshot[4] = this.maxMp;
        this.statSnapshot[5] = this.atk;
        this.statSnapshot[6] = this.def;
        this.statSnapshot[7] = this.mag;
        this.statSnapshot[8] = this.expGained;
        this.statSnapshot[9] = this.expThreshold;
        this.statSnapshot[10] = this.gold;
        this.statSnapshot[11] = this.skill;
        this.statSnapshot[12] = this.maxSkill;
        this.statSnapshot[13] = this.speed;
        Util.log(new StringBuffer().append("~~~~loadActor").append(this.type).append("Ok~~~~").toString());
    }

    /**
     * Loads the named data and image entries from /actorfinal.bin into Util.resources, then parses
     * the data entry into frameData and actionData. The kinds array gives 1 for the data entry and
     * 0 for the image entry.
     */
    private void loadActorData(String datName, String imgName) {
        new DataStore();
        String[] names = {datName, imgName};
        int[] kinds = new int[2];
        kinds[0] = 1;
        Util.loadSource("/actorfinal.bin", names, kinds);
        images = (Image[]) Util.resources.getObject(imgName);
        // ItemListSerializer.parseData turns the raw bytes into a DataStore holding the two int
        // matrices.
        DataStore dataStore = ItemListSerializer.parseData(Util.resources.getBytes(datName));
        frameData = dataStore.getIntMatrix("frameData");
        actionData = dataStore.getIntMatrix("actionData");
        // setAction accepts action numbers below this count.
        actionCount = actionData.length;
    }

    /**
     * Starts action newAction from its first frame; throws IndexOutOfBoundsException outside 0 to
     * actionCount - 1, which propagates out of setState.
     */
    public final void setAction(int newAction) {
        if (newAction >= 0 && newAction < actionCount) {
            this.actionIndex = newAction;
            this.actionFrame = 0;
            return;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Pairs with restoreFrame to resume an action at the saved frame.
     */
    public final void saveFrame() {
        this.savedAction = this.actionIndex;
        this.savedFrame = this.actionFrame;
    }

    public final void restoreFrame() {
        this.actionIndex = this.savedAction;
        this.actionFrame = this.savedFrame;
    }

    /**
     * True only while the last frame is current: with 6 frames, at actionFrame 5. States that wait
     * for it change on the tick the last frame shows.
     */
    private boolean isActionFinished() {
        if (this.actionFrame == frameCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the frameData row for the current frame. When element 2 of the action row is 1,
     * entries come in pairs from element 4 and the frame index is the first of each pair;
     * otherwise there is one entry per frame. Example, actionFrame 3: element 10 with pairs,
     * element 7 without.
     */
    private int currentFrameIndex() {
        if (this.actionData[this.actionIndex][2] == 1) {
            return this.actionData[this.actionIndex][4 + (this.actionFrame << 1)];
        }
        return this.actionData[this.actionIndex][4 + this.actionFrame];
    }

    /**
     * Frame count from element 1 of the current action row.
     */
    private int frameCount() {
        return this.actionData[this.actionIndex][1];
    }

    /**
     * Reads x of the third box stored after the frame's parts: parts start at element 8, four ints
     * each, and two four-int boxes are skipped. Returns 0 when element 2 of the frame row is 2 or
     * less. Example: 3 parts gives element 8 + 12 + 8 = 28.
     */
    private int getHitX(int box) {
        int frameIndex = currentFrameIndex();
        if (2 >= this.frameData[frameIndex][2]) {
            return 0;
        }
        int idx = 8 + (this.frameData[frameIndex][1] << 2) + 8;
        return this.frameData[frameIndex][idx];
    }

    /**
     * Reads the element after getHitX's, 29 in its example, with the same 0 fallback.
     */
    private int getHitY(int box) {
        int frameIndex = currentFrameIndex();
        if (2 >= this.frameData[frameIndex][2]) {
            return 0;
        }
        int idx = 8 + (this.frameData[frameIndex][1] << 2) + 8 + 1;
        return this.frameData[frameIndex][idx];
    }

    /**
     * Reads the width two elements after getHitX's; also returns 0 when
     * GameCanvas.isCheck17Failed() reports true.
     */
    private int getHitWidth(int box) {
        if (GameCanvas.isCheck17Failed()) {
            return 0;
        }
        int frameIndex = currentFrameIndex();
        if (2 >= this.frameData[frameIndex][2]) {
            return 0;
        }
        int idx = 8 + (this.frameData[frameIndex][1] << 2) + 8 + 2;
        return this.frameData[frameIndex][idx];
    }

    /**
     * Reads the height three elements after getHitX's, with the same 0 fallback.
     */
    private int getHitHeight(int box) {
        int frameIndex = currentFrameIndex();
        if (2 >= this.frameData[frameIndex][2]) {
            return 0;
        }
        int idx = 8 + (this.frameData[frameIndex][1] << 2) + 8 + 3;
        return this.frameData[frameIndex][idx];
    }

    /**
     * Draws the current frame's parts at the actor's feet position; does nothing for a null
     * Graphics or while onScreen is false. Each part is four ints from element 8: image index, x
     * offset, y offset, transform.
     */
    public final void drawActorFrame(Graphics g, int posX, int posY) {
        if (g == null) {
            return;
        }
        if (onScreen) {
            int frameIdx = currentFrameIndex();
            int imgCount = frameData[frameIdx][1];
            int ptr = 8;
            if (!facingLeft) {
                for (int i = 0; i < imgCount; i++) {
                    int imgIndex = frameData[frameIdx][ptr + 0];
                    int px = frameData[frameIdx][ptr + 1] + posX;
                    int py = frameData[frameIdx][ptr + 2] + posY;
                    int transform = frameData[frameIdx][ptr + 3];
                    drawFrameImage(g, images[imgIndex], px, py, transform, 0);
                    ptr += 4;
                }
                return;
            }
            // Facing left, each part's x is reflected about posX (posX 100, px 110 becomes 90),
            // its transform is remapped through column 2 of directionTable, and drawFrameImage
            // anchors the image's right edge on that x.
            for (int i = 0; i < imgCount; i++) {
                int imgIndex = frameData[frameIdx][ptr + 0];
                int px = frameData[frameIdx][ptr + 1] + posX;
                int py = frameData[frameIdx][ptr + 2] + posY;
                int transform = frameData[frameIdx][ptr + 3];
                int mirrored = directionTable[transform][2];
                drawFrameImage(g, images[imgIndex], (posX << 1) - px, py, mirrored, 2);
                ptr += 4;
            }
        }
    }

    /**
     * Draws one part with drawImage or drawRegion. Mode 0 places the image's left edge at x; any
     * other mode places its right edge at x. Only transforms 0, 1, 2 and 5 are drawn in mode 0,
     * and 0, 2, 3 and 4 otherwise; other values draw nothing.
     */
    private static void drawFrameImage(Graphics gfx, Image img, int x, int y, int transform, int mode) {
        if (mode == 0) {
            switch (transform) {
                case 0:
                    gfx.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                    return;
                case 1:
                    gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transMirrorRot180, x, y, Graphics.TOP | Graphics.LEFT);
                    return;
                case 2:
                    // The RIGHT anchor at x + width keeps the mirrored image covering x to x +
                    // width, like the unmirrored case.
                    gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transMirror, x + img.getWidth(), y, Graphics.TOP | Graphics.RIGHT);
                    return;
                case 5:
                    gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transRot90, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
            return;
        }
        switch (transform) {
            case 0:
                gfx.drawImage(img, x - img.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transMirror, x, y, Graphics.TOP | Graphics.RIGHT);
                return;
            case 3:
                gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transRot180, x - img.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                return;
            case 4:
                gfx.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Monster.transMirrorRot270, x - img.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

}
