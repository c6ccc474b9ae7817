/*
 * Models an actor on the map in one of three forms, chosen by the constructor and recorded in
 * kind: a combatant built from data, a single image with a box, or an animated figure with a name
 * and a marker. A combatant is parsed from a tagged text block plus an image list, or copied from
 * such a prototype and sharing its arrays. respawn then places it and grows its stats. Each tick
 * the caller runs update against one target, which chooses an AI mode, moves, attacks through hit
 * boxes, projectiles, a slash or falling fire, ticks status timers and advances the frame for the
 * current state. paint then draws the frame parts, effects, the soul left after death and the drop
 * icon, using screen positions that update also reads. State numbers pick frame tables in
 * setState, and the static fields (effect code, hit counters, invincibility, transforms, marker
 * alert) are shared by every instance.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster {
    /**
     * Only read from the target while a soul is absorbed. Values 0 to 5 each pair with one element
     * that doubles the mp gained, and any other value gives no gain.
     */
    public int type = 0;
    /**
     * Shared by all instances. Indices 0 to 5 are hit-spark frames, and the four status frame
     * tables below index into the same array.
     */
    public static Image[] hitImages = null;
    /**
     * paint sets visible while the actor lies within one screen width beyond either edge of the
     * screen, and onScreen only while it overlaps the screen itself.
     */
    public boolean onScreen = false;
    public boolean visible = true;
    public boolean active = false;
    public static int liveEnemyCount = 0;
    /**
     * Each constructor increments this. Nothing in this class decrements it.
     */
    public static int instanceCount = 0;
    /**
     * 22 for combatants from the data and copy constructors, 20 for the single-image constructor,
     * and 21 for the talking-figure and no-argument constructors.
     */
    public int kind = 0;
    public static boolean[] typeLoaded = new boolean[11];
    public static int[] typeFirstIndex = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Picks the frame table in setState and the branch in update. -1 is the soul and drop phase
     * after death, and 8 is the death animation. Other values, such as 3, 5, 9, 23, 26 and 29, are
     * the attack phases handled in update.
     */
    public int state = -1;
    /**
     * Static, so one instance entering state 29 sets it to 115 for all. paint draws falling fire
     * only while it is 115, an aura for 119 and paired side images for 120.
     */
    public static int effectCode = 0;
    /**
     * When true, sprites are drawn through transMirror and attack boxes are mirrored around
     * screenX.
     */
    public boolean facingLeft = false;
    /**
     * Movement code used by update state 2 and by collide: 0 up, 1 down, 2 left, 3 right, 4
     * up-left, 5 up-right, 6 down-left, 7 down-right. The diagonals move half the speed on each
     * axis.
     */
    public int direction = 0;
    public static int transMirrorRot180 = -1;
    /**
     * This is the only transform field passed to drawTransformed. drawRegion rejects transform
     * values it does not know, so this must hold a valid one before any mirrored draw.
     */
    public static int transMirror = -1;
    public static int transRot90 = -1;
    public static int transRot180 = -1;
    public static int transMirrorRot270 = -1;
    /**
     * Row index into frames. Each update branch advances it modulo the table length, and setState
     * resets it to 0 on each state change.
     */
    public int frame = 0;
    /**
     * Drawn whole by paintObject, and set only by the single-image constructor.
     */
    private Image image = null;
    public Image[] images = null;
    /**
     * Horizontal extent used by paintObject and paintNpc to decide visibility. drawHeight raises
     * the marker in paintMark.
     */
    private int drawWidth = 80;
    private int drawHeight = -1;
    /**
     * World position of the actor's foot point. Sprites are drawn anchored bottom-centre on it.
     */
    public int x = -1;
    public int y = -1;
    /**
     * screenX and screenY are x and y minus the camera from the last paint call, so update's
     * screen tests and projectile launches lag one paint behind.
     */
    public int screenX = -1;
    public int screenY = -1;
    /**
     * Top-left corner of the bound box in screen space. It is recomputed in paint and used by
     * other actors' hit tests.
     */
    public int drawX = -1;
    public int drawY = -1;
    public int boundW = -1;
    public int boundH = -1;
    public int boundOffsetY = -1;
    /**
     * width and moveBox give the footprint used by collide and the debug box: from x - halfWidth
     * across width, and from y - moveBox down to y.
     */
    public int width = -1;
    public int halfWidth = -1;
    public int moveBox = -1;
    /**
     * Horizontal distance window for starting an attack. The first pair is widened by half of the
     * first image's width in the data constructor. The second pair is used as read.
     */
    public int attackMinRange = -1;
    public int attackMaxRange = -1;
    public int attack2MinRange = -1;
    public int attack2MaxRange = -1;
    /**
     * One entry per attack frame, holding x offset, y offset, width and height relative to the
     * foot point when facing right. A null entry means that frame does no damage.
     */
    private int[][] attackBox = null;
    private int[][] atk1Box = null;
    /**
     * speed is the current step per tick. baseSpeed is what collide restores on the other actor,
     * while slowing subtracts from speed and later adds back.
     */
    public int speed = -1;
    public int baseSpeed = -1;
    /**
     * When set, each attack frame's box x offset also moves the attacker and pushes the hit enemy
     * by that offset plus 4.
     */
    public boolean atkMoveable = false;
    /**
     * During states 3, 9 and 26 the per-part x offsets of a frame are drawn only when this is set.
     * Otherwise the parts stack at screenX.
     */
    public boolean atkShowMove = false;
    /**
     * When 1, the death animation (state 8) is drawn through thin clip strips instead of normally.
     */
    public int clipOnDie = 0;
    /**
     * Used by fireHits for damage and, divided by 10, as the index into MagicActor.fireCounts. A
     * target at level 50 gains no exp.
     */
    public int level = 1;
    public int maxLevel = 1;
    public String name = null;
    public static boolean showNames = false;
    public int maxHp = -1;
    public int hp = -1;
    public int atk = -1;
    /**
     * attackSe is the damage of the second projectile (state 26), and attackTd is the damage of
     * the slash (state 23). Both grow in respawn.
     */
    public int attackSe = -1;
    public int attackTdValue = -1;
    private int attackTd = -1;
    public int def = -1;
    public int mag = -1;
    public int exp = 0;
    public int expGained = 0;
    public int gold = 0;
    /**
     * Growth fractions: respawn adds growth * rate1 / rate2 to the stat, and skips the stat when
     * rate2 is 0.
     */
    public int hpRate1 = -1;
    public int atkRate1 = -1;
    public int defRate1 = -1;
    public int magRate1 = -1;
    public int hpRate2 = -1;
    public int atkRate2 = -1;
    public int defRate2 = -1;
    public int magRate2 = -1;
    /**
     * expRate is added growth times with no divisor. goldRate is read but not applied in this
     * class.
     */
    public int expRate = -1;
    public int goldRate = -1;
    private int atkSeRate1 = -1;
    private int atkSeRate2 = -1;
    private int atkTdRate1 = -1;
    private int atkTdRate2 = -1;
    /**
     * Compared with the target's expGained when this actor dies, and levelUp is raised once the
     * gain reaches it.
     */
    public int expThreshold = 40;
    public boolean levelUp = false;
    public int maxMp = 0;
    public int mp = 0;
    public int maxSkill = 0;
    public int skill = 0;
    public int skillRegen = 1;
    /**
     * Item id chosen by the death roll, where 0 means no drop. The dropX to dropH fields are the
     * icon's world position and size.
     */
    public int dropId = 0;
    public boolean dropping = false;
    public boolean dropAvailable = true;
    public int dropX = 0;
    public int dropY = 0;
    public int dropW = 0;
    public int dropH = 0;
    /**
     * odds and items are parallel arrays. odds holds chances out of 1000 that are summed into
     * consecutive ranges, and items holds the id for each range.
     */
    public int[] odds;
    int[] items;
    /**
     * Indexed by randomInt(10), so it needs at least ten entries. Repeating a mode raises its
     * chance of being chosen.
     */
    public int[] aiList;
    public int element = 0;
    /**
     * Active behaviour for update: 0 idle, 1 to 5 approach-and-attack variants or retreat, 6
     * slash, 7 falling fire, and -1 after death.
     */
    private int aiMode = 0;
    /**
     * Current animation table. Each row is a run of triples (image index, x offset, y offset), one
     * per sprite part drawn in order.
     */
    public int[][] frames = null;
    private int[][] wakeFrames = null;
    public int[][] idleFrames = null;
    private int[][] moveFrames = null;
    private int[][] atkFrames = null;
    private int[][] hurtFrames = null;
    private int[][] dieFrames = null;
    private int[][] knockDownFrames = null;
    private int[][] knockOutFrames = null;
    private int[][] atk1Frames = null;
    private int[][] atk2Frames = null;
    private int[][] atk3Frames = null;
    private int[][] wake2Frames = null;
    private int[][] idle2Frames = null;
    /**
     * hurt is true while a hurt or knockdown animation plays. Both it and hurtHits are cleared
     * when those states end.
     */
    public int hurtHits = 0;
    public boolean hurt = false;
    /**
     * Shared by all instances. When countHits is set, each landed melee, projectile or slash hit
     * adds one. invincible skips the hit tests in doAttack for every attacker.
     */
    public static int hitCount = 0;
    public static boolean invincible = false;
    public static boolean countHits = false;
    public boolean entangled = false;
    /**
     * Damage shown by paintDamageNumber. applyDamage sets it to the damage after defence, and
     * applying poison sets it to the per-tick poison damage.
     */
    public int lastDamage = 0;
    public int deathFrames = 0;
    private static Random random = new Random();
    public int typeId = 0;
    /**
     * taskId, trade, speechLines and soldItems are filled only by the talking-figure constructor.
     */
    public int taskId = -1;
    public int trade = -1;
    public String[] speechLines = new String[4];
    public int[] soldItems = null;
    /**
     * Twelve entries into GameCanvas.skillFrames, each image held for four frame counts while aura
     * effect 119 plays.
     */
    private int[] auraFrames = {35, 35, 35, 35, 36, 36, 36, 36, 37, 37, 37, 37};
    /**
     * Offsets for the two side images of effect 120, chosen by sideIndex. Nothing in this class
     * moves sideIndex.
     */
    public static final int[] sideOffsets;
    public static int sideIndex;
    /**
     * While active, update moves the orb toward the target's centre, speeding up by 1 each tick,
     * and heals healAmount on arrival, capped at maxHp.
     */
    public boolean healOrbActive = false;
    public int[] healOrbPos = new int[2];
    public int healAmount = 0;
    public int healOrbSpeed = 0;
    /**
     * Icons played once when a drop appears. The fifth entry is never drawn, because at that index
     * paint switches to the resting or picked-up icon.
     */
    private int[] dropFrames = {0, 1, 2, 3, 4};
    private int dropFrameIndex = 0;
    public boolean dropPickedUp = false;
    private int dropTimer = 0;
    /**
     * Lets the hurt and knockdown branches set up the damage number only on their first tick.
     * setState(4) clears it.
     */
    public boolean hurtStarted = false;
    /**
     * mirrorAnim and effectVariant pick which hit sparks to draw and whether to mirror them.
     * hasDamage and damageStep run the damage number sequence, and aura effect 119 also steps
     * damageStep.
     */
    public boolean mirrorAnim = false;
    public boolean hasDamage = false;
    public int damageStep = 0;
    public int effectVariant = 0;
    /**
     * Both projectiles share bulletX, bulletY, bulletTransform and bulletOffset, so launching one
     * resets the offset of the other.
     */
    private boolean bulletActive = false;
    private int bulletX = 0;
    private int bulletY = 0;
    /**
     * 0 means the projectile moves right and is drawn plainly. Any other value means it moves left
     * and is drawn through this transform.
     */
    private int bulletTransform = 0;
    /**
     * Distance travelled since launch. It is added to bulletX for both drawing and hit tests.
     */
    private int bulletOffset = 0;
    private boolean bullet2Active = false;
    /**
     * idleTimer, aiPhase and aiTimer drive the AI: the phase is 0 approach, 1 pause or 2 attack,
     * and the timers count ticks against limits rolled again on every tick.
     */
    private int idleTimer = 0;
    private int aiPhase = 0;
    private int aiTimer = 0;
    /**
     * Set when an attack finishes or a projectile launches, and cleared by the cool-down count or
     * by the projectile ending, so an attack can start again only after that.
     */
    private boolean attackCooling = false;
    private boolean attack2Cooling = false;
    /**
     * Set when an attack or projectile ends. In attack phase 2 the AI then picks a new mode
     * instead of attacking again.
     */
    private boolean hitLanded = false;
    /**
     * Set on the victim by doAttack on its first damaging frame, so one swing hurts at most once.
     * It is cleared when the swing's last frame is reached.
     */
    public boolean hitThisFrame = false;
    /**
     * Ticks spent in state 29. Falling fire ends once this reaches six times the idle table's
     * length.
     */
    private int fireTimer = 0;
    private int[] fireX;
    private int[] fireY;
    private int[] fireStartY;
    private int[] fireYOffset;
    /**
     * fireState per flame is 0 while falling and 1 while burning. fireLife counts burning paints
     * from 20, and fireDone counts flames that have burnt out.
     */
    private int[] fireState;
    private int[] fireLife;
    private boolean[] fireAlive;
    private int fireDone;
    private int fireW = 0;
    private int fireH = 0;
    /**
     * Feet height of the caster, captured when state 29 starts. Flames land relative to this.
     */
    private int fireBaseY = y;
    private boolean fireActive = false;
    /**
     * Camera from the last paint, which setState uses to scatter flames around the visible area.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    /**
     * woken latches once a waiting actor comes far enough onto the screen. awake is set when its
     * wake animation ends, or at once by respawn when there is no wake table.
     */
    private boolean woken = false;
    public boolean awake = false;
    /**
     * Target from the latest update. paint uses it for fire hits, so update has to run before the
     * first paint that shows fire.
     */
    private Monster target = null;
    /**
     * slashX moves outward 4 pixels per paint while slashing, and slashY is copied from
     * paintSlash's end y for update's hit test.
     */
    private boolean slashing = false;
    private int slashX = 0;
    private int slashY = 0;
    /**
     * Four-frame indices into hitImages for each status icon, chosen by GameCanvas.frameCounter.
     */
    private static int[] poisonFrames;
    private static int[] stunFrames;
    private static int[] slowFrames;
    private static int[] weakenFrames;
    /**
     * Holds Integer codes 12 to 15, one per active status, in the order applied. Only the last is
     * drawn.
     */
    private Vector statusEffects = new Vector<>();
    /**
     * Slots 0 poison, 1 stun, 2 slow, 3 weaken. The timers count ticks down, and the amounts
     * record what slow and weaken removed, so the same amount is restored.
     */
    private boolean[] statusActive = new boolean[4];
    private int[] statusTimers = new int[4];
    private int[] statusAmounts = new int[4];
    /**
     * poisonLevel selects the damage for the strength poison was applied with. poisonTimer counts
     * ticks to the next poison hit.
     */
    private int poisonLevel = 0;
    private int poisonTimer = 0;
    /**
     * Tables indexed by strength 0 to 2. Durations are divided by GameCanvas.frameDelay to give
     * tick counts, matching the 1000 / frameDelay poison interval.
     */
    private int[] poisonDamage = new int[]{3, 8, 16};
    private int[] poisonDuration = new int[]{1000, 10000, 12000};
    private int[] stunDuration = new int[]{2000, 4000, 6000};
    private int[] slowAmount = new int[]{1, 1, 2};
    private int[] slowDuration = new int[]{6000, 10000, 10000};
    private int[] weakenDivisor = new int[]{4, 3, 2};
    private int[] weakenDuration = new int[]{3000, 5000, 8000};
    /**
     * Grows by 1 on each tick the soul flies, so the soul accelerates toward the target.
     */
    private int soulSpeed = 0;
    // colours of the soul a defeated monster leaves, by element
    private static int[] redSoulColors;
    private static int[] blueSoulColors;
    private static int[] brownSoulColors;
    private static int[] greenSoulColors;
    private static int[] lightSoulColors;
    private static int[] darkSoulColors;
    /**
     * soulActive is set when the death animation ends. soulRadius starts at 20 and shrinks by 1
     * per flying tick.
     */
    private boolean soulActive = false;
    private int soulRadius = 0;
    /**
     * Two images, each held for four paints.
     */
    public static final int[] npcFrames;
    private int npcFrameIndex = 0;
    /**
     * markType 0 draws nothing. markFrames is the table for the current marker, markFrameIndex
     * steps through it, and markPhase 1 holds its last entry.
     */
    private int markType = 0;
    /**
     * Static. Any setMark change clears it, and a change to mark 1 sets it, so the latest change
     * on any instance decides its value.
     */
    public static boolean markAlert;
    private static int[] alertMarkFrames;
    private static int[] talkMarkFrames;
    private static int[] questMarkFrames;
    private static int[] doneMarkFrames;
    private int[] markFrames = null;
    private int markFrameIndex = 0;
    private int markPhase = 0;
    /**
     * paint uses indices 21 to 25 for falling and burning flames, and setState measures index 23,
     * so these have to be loaded before state 29.
     */
    Image[] fireImages = null;

    static {
        // Twelve offsets shrinking from 200 to 0 in steps of 20. sideIndex starts at the widest.
        sideOffsets = new int[]{200, 180, 160, 140, 120, 100, 80, 60, 40, 20, 0, 0};
        sideIndex = 0;
        poisonFrames = new int[]{18, 19, 20, 21};
        stunFrames = new int[]{14, 15, 16, 17};
        slowFrames = new int[]{10, 11, 12, 13};
        weakenFrames = new int[]{22, 23, 24, 25};
        // Three colours per element, filled from the outer disc to the inner one.
        redSoulColors = new int[]{6821888, 14960664, 16753752};
        blueSoulColors = new int[]{4748424, 9488632, 12055805};
        brownSoulColors = new int[]{1907987, 7819047, 11103537};
        greenSoulColors = new int[]{1135905, 885823, 3986541};
        lightSoulColors = new int[]{6315828, 10528134, 16777159};
        darkSoulColors = new int[]{0, 1907997, 5855577};
        // Each entry repeats so that an image or marker frame is held over several paints.
        npcFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1};
        markAlert = false;
        alertMarkFrames = new int[]{0, 0, 13, 13, 14, 14, 15, 15, 16};
        talkMarkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4};
        questMarkFrames = new int[]{0, 0, 5, 5, 6, 6, 7, 7, 8};
        doneMarkFrames = new int[]{0, 0, 9, 9, 10, 10, 11, 11, 12};
    }

    /**
     * Returns a value from 0 to bound - 1. The remainder keeps the sign of nextInt, and abs of a
     * value above -bound stays below bound. Example: nextInt -7 with bound 3 gives -1, then 1. A
     * bound of 0 throws ArithmeticException.
     */
    public static final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Builds a combatant prototype: images come from "/<fileName>.img" and stats from the block
     * tagged fileName in data. HP starts at its maximum, and kind is 22.
     */
    public Monster(String fileName, String data) {
        images = Util.loadImageList(new StringBuffer("/").append(fileName).append(".img").toString());
        String block = Util.getTagContentFromText(data, fileName);
        name = Util.getValue(block, "NAME");
        typeId = Util.getIntValue(block, "id");
        maxLevel = Util.getIntValue(block, "maxLevel");
        element = Util.getIntValue(block, "prop");
        maxHp = Util.getIntValue(block, "HP");
        hp = maxHp;
        atk = Util.getIntValue(block, "ATK");
        attackSe = Util.getIntValue(block, "ATKSE");
        attackTd = Util.getIntValue(block, "ATKTD");
        def = Util.getIntValue(block, "DEF");
        mag = Util.getIntValue(block, "MAG");
        exp = Util.getIntValue(block, "EXP");
        gold = Util.getIntValue(block, "GOLD");
        hpRate1 = Util.getIntValue(block, "HP_R1");
        atkRate1 = Util.getIntValue(block, "ATK_R1");
        defRate1 = Util.getIntValue(block, "DEF_R1");
        magRate1 = Util.getIntValue(block, "MAG_R1");
        hpRate2 = Util.getIntValue(block, "HP_R2");
        atkRate2 = Util.getIntValue(block, "ATK_R2");
        defRate2 = Util.getIntValue(block, "DEF_R2");
        magRate2 = Util.getIntValue(block, "MAG_R2");
        expRate = Util.getIntValue(block, "EXP_R");
        goldRate = Util.getIntValue(block, "GOLD_R");
        speed = Util.getIntValue(block, "SPEED");
        baseSpeed = speed;
        atkSeRate1 = Util.getIntValue(block, "ATKSE_R1");
        atkSeRate2 = Util.getIntValue(block, "ATKSE_R2");
        atkTdRate1 = Util.getIntValue(block, "ATKTD_R1");
        atkTdRate2 = Util.getIntValue(block, "ATKTD_R2");
        attackMinRange = Util.getIntValue(block, "ATK_MIN_RANGE");
        attackMaxRange = Util.getIntValue(block, "ATK_MAX_RANGE");
        attack2MinRange = Util.getIntValue(block, "ATK2_MIN_RANGE");
        attack2MaxRange = Util.getIntValue(block, "ATK2_MAX_RANGE");
        // Widens the first attack window by half the first image's width. Example: width 40 with
        // ATK_MIN_RANGE 10 gives 30. The second window is left unchanged.
        attackMinRange += images[0].getWidth() >> 1;
        attackMaxRange += images[0].getWidth() >> 1;
        atkMoveable = Util.getBooleanValue(block, "ATK_MOVEABLE");
        atkShowMove = Util.getBooleanValue(block, "ATK_SHOWMOVE");
        clipOnDie = Util.getIntValue(block, "SETCLIP_DIE");
        items = Util.getIntArray(block, "ITEM");
        odds = Util.getIntArray(block, "ODDS");
        aiList = Util.getIntArray(block, "AI");
        moveBox = Util.getIntValue(block, "MOVEBOX");
        boundW = Util.getIntValue(block, "BOUNDW");
        boundH = Util.getIntValue(block, "BOUNDH");
        boundOffsetY = Util.getIntValue(block, "BOUNDBOX_OFFSETY");
        wakeFrames = Util.getIntArray2D(block, "WAKE_FRAME");
        idleFrames = Util.getIntArray2D(block, "IDLE_FRAME");
        moveFrames = Util.getIntArray2D(block, "MOVE_FRAME");
        atkFrames = Util.getIntArray2D(block, "ATK_FRAME");
        hurtFrames = Util.getIntArray2D(block, "HURT_FRAME");
        dieFrames = Util.getIntArray2D(block, "DIE_FRAME");
        knockDownFrames = Util.getIntArray2D(block, "KNOCKD_FRAME");
        knockOutFrames = Util.getIntArray2D(block, "KNOCKO_FRAME");
        atk1Frames = Util.getIntArray2D(block, "ATK1_FRAME");
        atk2Frames = Util.getIntArray2D(block, "ATK2_FRAME");
        atk3Frames = Util.getIntArray2D(block, "ATK3_FRAME");
        wake2Frames = Util.getIntArray2D(block, "WAKE2_FRAME");
        idle2Frames = Util.getIntArray2D(block, "IDLE2_FRAME");
        // each packed box holds x offset, y offset (stored as a negative byte), width and height
        int[] packed;
        // Decodes each packed word. Example 0x10F02018: >>24 gives 16 (bytes of 0x80 and above go
        // negative through the sign shift), 0xF0 becomes 240 - 256 = -16, width 0x20 = 32 and
        // height 0x18 = 24. Any nonzero y byte becomes negative, and a zero word leaves no box for
        // that frame.
        if ((packed = Util.getIntArray(block, "ATK_ATKBOX")) != null) {
            attackBox = new int[packed.length][];
            for (int n = 0; n < packed.length; n++) {
                if (packed[n] != 0) {
                    attackBox[n] = new int[4];
                    attackBox[n][0] = packed[n] >> 24;
                    int offsetY = packed[n] >> 16 & 0xff;
                    attackBox[n][1] = offsetY > 0 ? offsetY - 256 : offsetY;
                    attackBox[n][2] = packed[n] >> 8 & 0xff;
                    attackBox[n][3] = packed[n] & 0xff;
                } else {
                    attackBox[n] = null;
                }
            }
        }
        int[] packed2;
        if ((packed2 = Util.getIntArray(block, "ATK1_ATKBOX")) != null) {
            atk1Box = new int[packed2.length][];
            for (int n = 0; n < packed2.length; n++) {
                if (packed2[n] != 0) {
                    atk1Box[n] = new int[4];
                    atk1Box[n][0] = packed2[n] >> 24;
                    int offsetY = packed2[n] >> 16 & 0xff;
                    atk1Box[n][1] = offsetY > 0 ? offsetY - 256 : offsetY;
                    atk1Box[n][2] = packed2[n] >> 8 & 0xff;
                    atk1Box[n][3] = packed2[n] & 0xff;
                } else {
                    atk1Box[n] = null;
                }
            }
        }
        kind = 22;
        instanceCount++;
    }

    /**
     * Makes a fresh combatant from a prototype. The images, frame tables, boxes, odds, items and
     * AI list are shared by reference, and the stats are copied at their current values, so a
     * prototype that has already grown passes that growth on. HP starts at maxHp.
     */
    public Monster(Monster source) {
        images = source.images;
        name = source.name;
        typeId = source.typeId;
        maxLevel = source.maxLevel;
        element = source.element;
        maxHp = source.maxHp;
        hp = maxHp;
        atk = source.atk;
        attackSe = source.attackSe;
        attackTd = source.attackTd;
        def = source.def;
        mag = source.mag;
        exp = source.exp;
        gold = source.gold;
        hpRate1 = source.hpRate1;
        hpRate2 = source.hpRate2;
        atkRate1 = source.atkRate1;
        atkRate2 = source.atkRate2;
        atkSeRate1 = source.atkSeRate1;
        atkSeRate2 = source.atkSeRate2;
        atkTdRate1 = source.atkTdRate1;
        atkTdRate2 = source.atkTdRate2;
        defRate1 = source.defRate1;
        defRate2 = source.defRate2;
        magRate1 = source.magRate1;
        magRate2 = source.magRate2;
        expRate = source.expRate;
        goldRate = source.goldRate;
        speed = source.speed;
        baseSpeed = source.speed;
        attackMinRange = source.attackMinRange;
        attackMaxRange = source.attackMaxRange;
        attack2MinRange = source.attack2MinRange;
        attack2MaxRange = source.attack2MaxRange;
        atkMoveable = source.atkMoveable;
        atkShowMove = source.atkShowMove;
        clipOnDie = source.clipOnDie;
        odds = source.odds;
        items = source.items;
        aiList = source.aiList;
        boundW = source.boundW;
        boundH = source.boundH;
        moveBox = source.moveBox;
        halfWidth = source.halfWidth;
        boundOffsetY = source.boundOffsetY;
        wakeFrames = source.wakeFrames;
        idleFrames = source.idleFrames;
        moveFrames = source.moveFrames;
        atkFrames = source.atkFrames;
        hurtFrames = source.hurtFrames;
        dieFrames = source.dieFrames;
        knockDownFrames = source.knockDownFrames;
        knockOutFrames = source.knockOutFrames;
        atk1Frames = source.atk1Frames;
        atk2Frames = source.atk2Frames;
        atk3Frames = source.atk3Frames;
        wake2Frames = source.wake2Frames;
        idle2Frames = source.idle2Frames;
        attackBox = source.attackBox;
        atk1Box = source.atk1Box;
        kind = 22;
        instanceCount++;
    }

    /**
     * params: 0 x, 1 y, 2 draw width, 3 draw height, 4 box width, 5 box height above y.
     */
    public Monster(Image image, int[] params) {
        this.image = image;
        x = params[0];
        y = params[1];
        drawWidth = params[2];
        drawHeight = params[3];
        width = params[4];
        halfWidth = width >> 1;
        moveBox = params[5];
        kind = 20;
        instanceCount++;
    }

    /**
     * Reads params 0 to 5 as in the single-image form, plus 7 as taskId and 8 as trade. The arrays
     * are stored by reference.
     */
    public Monster(Image[] images, int[] params, String[] talkTexts, int[] soldItems, String name) {
        this.images = images;
        x = params[0];
        y = params[1];
        drawWidth = params[2];
        drawHeight = params[3];
        width = params[4];
        halfWidth = width >> 1;
        moveBox = params[5];
        taskId = params[7];
        trade = params[8];
        this.name = name;
        this.speechLines = talkTexts;
        this.soldItems = soldItems;
        kind = 21;
        instanceCount++;
    }

    public Monster() {
        kind = 21;
        instanceCount++;
    }

    /**
     * Places the actor and adds growth times each rate fraction to its current stats, so calling
     * it twice compounds. It assigns state and frames directly and faces left, moving left.
     * Example: growth 3, HP_R1 5, HP_R2 2 adds 15 / 2 = 7 to maxHp, and hp then matches maxHp.
     */
    public void respawn(int posX, int posY, int growth) {
        x = posX;
        y = posY;
        width = images[0].getWidth();
        halfWidth = width >> 1;
        drawX = posX;
        drawY = posY + boundOffsetY;
        // Overwrites the half width computed two lines above, so collide and the off-screen tests
        // use half the bound width while width stays the image width.
        halfWidth = boundW >> 1;
        direction = 2;
        facingLeft = true;
        // With no wake table the actor starts idle and already awake. Otherwise it waits in state
        // 0 until update sees it on screen.
        if (wakeFrames == null) {
            state = 1;
            frames = idleFrames;
            aiMode = 0;
            awake = true;
        } else {
            state = 0;
            frames = wakeFrames;
        }
        frame = 0;
        if (hpRate2 != 0) {
            maxHp += growth * hpRate1 / hpRate2;
        }
        hp = maxHp;
        if (atkRate2 != 0) {
            atk += growth * atkRate1 / atkRate2;
        }
        if (defRate2 != 0) {
            def += growth * defRate1 / defRate2;
        }
        if (magRate2 != 0) {
            mag += growth * magRate1 / magRate2;
        }
        exp += growth * expRate;
        if (atkSeRate2 != 0) {
            attackSe += growth * atkSeRate1 / atkSeRate2;
        }
        if (atkTdRate2 != 0) {
            attackTd += growth * atkTdRate1 / atkTdRate2;
        }
    }

    /**
     * Draws one frame and records camera and screen positions for update. The order is
     * projectiles, then either the soul and drop (state -1) or the sprite, name, status icon,
     * fire, effect overlay, slash and debug boxes.
     */
    public void paint(Graphics graphics, int cameraX, int cameraY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        screenX = x - cameraX;
        screenY = y - cameraY;
        // Once awake, the bound box shifts by boundOffsetY; before waking it sits directly above
        // the feet.
        drawX = screenX - halfWidth;
        if (!awake) {
            drawY = screenY - boundH;
        } else {
            drawY = screenY - boundH + boundOffsetY;
        }
        // Three copies stacked 6 pixels apart make the first projectile, drawn from the third-last
        // image.
        if (bulletActive) {
            if (bulletTransform == 0) {
                graphics.drawImage(images[images.length - 3], bulletX + bulletOffset, bulletY - 6, 0);
                graphics.drawImage(images[images.length - 3], bulletX + bulletOffset, bulletY, 0);
                graphics.drawImage(images[images.length - 3], bulletX + bulletOffset, bulletY + 6, 0);
            } else {
                drawTransformed(graphics, images[images.length - 3], bulletX + bulletOffset, bulletY - 6, transMirror);
                drawTransformed(graphics, images[images.length - 3], bulletX + bulletOffset, bulletY, transMirror);
                drawTransformed(graphics, images[images.length - 3], bulletX + bulletOffset, bulletY + 6, transMirror);
            }
        }
        if (bullet2Active) {
            if (bulletTransform == 0) {
                graphics.drawImage(images[0], bulletX + bulletOffset, bulletY, 0);
            } else {
                drawTransformed(graphics, images[0], bulletX + bulletOffset, bulletY, transMirror);
            }
        }
        // After death only the soul and the drop are drawn, and paint returns before visible and
        // onScreen are updated.
        if (state == -1) {
            int centerX = screenX;
            int centerY = screenY - (boundH >> 1);
            int radius = soulRadius;
            if (soulActive) {
                int[] colors = null;
                switch (element) {
                    case 0:
                        colors = blueSoulColors;
                        break;
                    case 1:
                        colors = redSoulColors;
                        break;
                    case 2:
                        colors = greenSoulColors;
                        break;
                    case 3:
                        colors = brownSoulColors;
                        break;
                    case 4:
                        colors = lightSoulColors;
                        break;
                    case 5:
                        colors = darkSoulColors;
                        break;
                    default:
                        break;
                }
                // Three concentric discs. Example radius 20: outer diameter 40 at centre - 20,
                // middle 30 at centre - 15 and inner 15 at centre - 7.
                int outerSize = radius << 1;
                int middleSize;
                int innerSize = (middleSize = radius + (radius >> 1)) >> 1;
                int outerX = centerX - radius;
                int outerY = centerY - radius;
                graphics.setColor(colors[0]);
                graphics.fillArc(outerX, outerY, outerSize, outerSize, 0, 360);
                int middleX = centerX - innerSize;
                int middleY = centerY - innerSize;
                graphics.setColor(colors[1]);
                graphics.fillArc(middleX, middleY, middleSize, middleSize, 0, 360);
                int innerX = centerX - (innerSize >> 1);
                int innerY = centerY - (innerSize >> 1);
                graphics.setColor(colors[2]);
                graphics.fillArc(innerX, innerY, innerSize, innerSize, 0, 360);
            }
            if (dropping) {
                // The drop icon plays once through the frame table, then rests on icon 5 until
                // dropPickedUp is set. After that icon 6 shows for 21 more paints before the drop
                // state clears.
                if (dropFrameIndex == dropFrames.length - 1) {
                    if (!dropPickedUp) {
                        graphics.drawImage(GameCanvas.iconImages[5], dropX - cameraX, dropY - cameraY, 0);
                        return;
                    }
                    dropTimer++;
                    if (dropTimer > 20) {
                        dropping = false;
                        dropTimer = 0;
                        dropFrameIndex = 0;
                        dropPickedUp = false;
                    }
                    graphics.drawImage(GameCanvas.iconImages[6], dropX - cameraX, dropY - cameraY, 0);
                    return;
                }
                graphics.drawImage(GameCanvas.iconImages[dropFrames[dropFrameIndex]], dropX - cameraX, dropY - cameraY, 0);
                // Cannot wrap to 0 here, because reaching the last index takes the resting branch
                // on the next paint.
                dropFrameIndex = ++dropFrameIndex % dropFrames.length;
            }
            return;
        }
        // Inside this wide band the actor counts as visible even off screen, and it is drawn only
        // when it overlaps the screen itself.
        if (screenX + halfWidth > -Util.screenWidth && screenX - halfWidth < Util.screenWidth << 1) {
            visible = true;
            if (screenX + halfWidth > 0 && screenX - halfWidth < Util.screenWidth) {
                onScreen = true;
                if (state == 8 && clipOnDie == 1) {
                    // dying monster is drawn through thin vertical strips
                    int gap = 2 + randomInt(3);
                    // Twenty 2-pixel clip strips spaced by a gap rolled again each paint (2 to 4
                    // pixels), so the body flickers apart. Example gap 3 gives strips from drawX
                    // to drawX + 57. Part x offsets are ignored, and the clip is reset afterwards.
                    for (int strip = 0; strip < 20; strip++) {
                        graphics.setClip(drawX + strip * gap, 0, 2, Util.screenHeight);
                        if (!facingLeft) {
                            for (int part = 0; part < frames[frame].length; part += 3) {
                                graphics.drawImage(images[frames[frame][part]], screenX, screenY + frames[frame][part + 2], Graphics.BOTTOM | Graphics.HCENTER);
                            }
                        } else {
                            for (int part = 0; part < frames[frame].length; part += 3) {
                                drawTransformed(graphics, images[frames[frame][part]], screenX, screenY + frames[frame][part + 2], transMirror);
                            }
                        }
                    }
                    graphics.setClip(0, 0, Util.screenWidth, Util.screenHeight);
                    // The strip branch returns after the damage number, skipping the name, status,
                    // fire and overlay drawing.
                    paintDamageNumber(graphics);
                    return;
                }
                // Exceptions from any part draw are swallowed, so a bad image or frame index drops
                // the rest of that sprite for this paint and nothing else.
                try {
                    int offsetX = 0;
                    if (!facingLeft) {
                        for (int part = 0; part < frames[frame].length; part += 3) {
                            // In attack states the part offsets apply only with atkShowMove.
                            // offsetX starts at 0 and is not reset between parts, so without the
                            // flag every part sits at screenX.
                            if (state != 3 && state != 9 && state != 26) {
                                offsetX = 0 + frames[frame][part + 1];
                            } else if (atkShowMove) {
                                offsetX = 0 + frames[frame][part + 1];
                            }
                            graphics.drawImage(images[frames[frame][part]], screenX + offsetX, screenY + frames[frame][part + 2], Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else {
                        for (int part = 0; part < frames[frame].length; part += 3) {
                            if (state != 3 && state != 9 && state != 26) {
                                offsetX = 0 - frames[frame][part + 1];
                            } else if (atkShowMove) {
                                offsetX = 0 - frames[frame][part + 1];
                            }
                            drawTransformed(graphics, images[frames[frame][part]], screenX + offsetX, screenY + frames[frame][part + 2], transMirror);
                        }
                    }
                } catch (Exception e) {}
                if (showNames) {
                    graphics.setFont(GameCanvas.font);
                    graphics.setColor(255);
                    graphics.drawString(name, drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
                    // Passing null restores the default font for the drawing that follows.
                    graphics.setFont(null);
                }
                paintStatusEffect(graphics);
                // Flames fall 16 pixels per paint and land near the caster's feet height. Example:
                // start -100, base y 200, camera 0, offset 10 stops fireY at 310, drawn at 210.
                // Each landing shakes the map.
                if (fireActive) {
                    switch (effectCode) {
                        case 115:
                            for (int n = 0; n < fireX.length; n++) {
                                switch (fireState[n]) {
                                    case 0:
                                        graphics.drawImage(fireImages[21 + GameCanvas.frameCounter % 2], fireX[n] - cameraX,
                                                fireY[n] + fireStartY[n], Graphics.BOTTOM | Graphics.HCENTER);
                                        fireY[n] += 16;
                                        if (fireY[n] > -fireStartY[n] + fireBaseY - this.cameraY + fireYOffset[n]) {
                                            fireY[n] = -fireStartY[n] + fireBaseY - this.cameraY + fireYOffset[n];
                                            fireState[n] = 1;
                                            MapScene.startShake();
                                        }
                                        break;
                                    // Each burning flame tests the target on every paint for 20
                                    // paints. Falling fire ends once every flame has burnt out.
                                    case 1:
                                        if (fireAlive[n]) {
                                            graphics.drawImage(fireImages[23 + GameCanvas.frameCounter % 3], fireX[n] - cameraX,
                                                    fireY[n] + fireStartY[n], Graphics.BOTTOM | Graphics.HCENTER);
                                            // Converts the flame to a rectangle centred on its x
                                            // and raised 20 pixels, for fireHits.
                                            int hitX = fireX[n] - this.cameraX - (fireW >> 1);
                                            int hitY = fireY[n] + fireStartY[n] - this.cameraY;
                                            fireHits(target, hitX, hitY - 20, fireW, fireH, 115);
                                            fireLife[n]--;
                                            if (fireLife[n] == 0) {
                                                fireAlive[n] = false;
                                                fireDone++;
                                                if (fireDone == fireX.length) {
                                                    fireActive = false;
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Effect overlays are chosen by the static effectCode, so every visible actor
                // draws the current effect.
                if (visible && onScreen && state != -1) {
                    effects: switch (effectCode) {
                        case 119:
                            {
                                graphics.drawImage(GameCanvas.skillFrames[auraFrames[GameCanvas.frameCounter % auraFrames.length]], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
                                int effectY = screenY - (boundH >> 1) + boundOffsetY;
                                // The mirroring and variant are rolled again on every paint, and
                                // damageStep cycles 0 to 3 through spark images 2 or 4, 3 or 5, 0
                                // and then 1.
                                if (randomInt(2) == 1) {
                                    mirrorAnim = false;
                                } else {
                                    mirrorAnim = true;
                                }
                                effectVariant = randomInt(2);
                                switch (damageStep) {
                                    case 0:
                                        if (!mirrorAnim) {
                                            if (effectVariant == 0) {
                                                graphics.drawImage(hitImages[2], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                                break;
                                            }
                                            graphics.drawImage(hitImages[4], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                            break;
                                        }
                                        if (effectVariant == 0) {
                                            drawTransformed(graphics, hitImages[2], screenX, effectY, transMirror);
                                            break;
                                        }
                                        drawTransformed(graphics, hitImages[4], screenX, effectY, transMirror);
                                        break;
                                    case 1:
                                        if (!mirrorAnim) {
                                            if (effectVariant == 0) {
                                                graphics.drawImage(hitImages[3], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                                break;
                                            }
                                            graphics.drawImage(hitImages[5], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                            break;
                                        }
                                        if (effectVariant == 0) {
                                            drawTransformed(graphics, hitImages[3], screenX, effectY, transMirror);
                                            break;
                                        }
                                        drawTransformed(graphics, hitImages[5], screenX, effectY, transMirror);
                                        break;
                                    case 2:
                                        if (!mirrorAnim) {
                                            graphics.drawImage(hitImages[0], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                            break;
                                        }
                                        drawTransformed(graphics, hitImages[0], screenX, effectY, transMirror);
                                        break;
                                    case 3:
                                        if (!mirrorAnim) {
                                            graphics.drawImage(hitImages[1], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                                        } else {
                                            drawTransformed(graphics, hitImages[1], screenX, effectY, transMirror);
                                        }
                                        // The labelled break jumps past the increment, so the
                                        // cycle restarts at 0 instead of 1.
                                        damageStep = 0;
                                        break effects;
                                    default:
                                        break;
                                }
                                damageStep++;
                                break;
                            }
                        case 120:
                            graphics.drawImage(GameCanvas.skillFrames[38], screenX + sideOffsets[sideIndex], screenY, Graphics.BOTTOM | Graphics.HCENTER);
                            graphics.drawImage(GameCanvas.skillFrames[39], screenX - sideOffsets[sideIndex], screenY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        default:
                            break;
                    }
                }
                // The slash starts from the bound-box edge on the side the actor faces.
                if (facingLeft) {
                    paintSlash(graphics, drawX, drawY, y);
                } else {
                    paintSlash(graphics, drawX + boundW, drawY, y);
                }
                // Debug drawing shows the movement box, the attack boxes of the current frame for
                // states 3 and 9 (mirrored as doAttack does), and the bound box.
                if (Util.debugFlags[1]) {
                    graphics.setColor(983280);
                    graphics.drawRect(screenX - halfWidth, screenY - moveBox, width, moveBox);
                    graphics.setColor(16711920);
                    if (attackBox != null && state == 3) {
                        if (!facingLeft) {
                            for (int n = 0; n < attackBox.length; n++) {
                                if (attackBox[n] != null) {
                                    graphics.drawRect(screenX + attackBox[n][0], screenY + attackBox[n][1], attackBox[n][2], attackBox[n][3]);
                                }
                            }
                        } else {
                            for (int n = 0; n < attackBox.length; n++) {
                                if (attackBox[n] != null) {
                                    graphics.drawRect(screenX - attackBox[n][0] - attackBox[n][2], screenY + attackBox[n][1], attackBox[n][2],
                                            attackBox[n][3]);
                                }
                            }
                        }
                    }
                    if (atk1Box != null && state == 9) {
                        if (!facingLeft) {
                            for (int n = 0; n < atk1Box.length; n++) {
                                if (atk1Box[n] != null) {
                                    graphics.drawRect(screenX + atk1Box[n][0], screenY + atk1Box[n][1], atk1Box[n][2], atk1Box[n][3]);
                                }
                            }
                        } else {
                            for (int n = 0; n < atk1Box.length; n++) {
                                if (atk1Box[n] != null) {
                                    graphics.drawRect(screenX - atk1Box[n][0] - atk1Box[n][2], screenY + atk1Box[n][1], atk1Box[n][2],
                                            atk1Box[n][3]);
                                }
                            }
                        }
                    }
                    graphics.setColor(16711680);
                    graphics.drawRect(drawX + 1, drawY + 1, boundW - 2, boundH - 2);
                    graphics.drawRect(drawX + 1, y + 1, boundW - 2, boundH - 2);
                }
                return;
            }
            onScreen = false;
            return;
        }
        visible = false;
    }

    /**
     * Hits the enemy only when the bottom of the source rectangle is within 24 pixels of enemy.y,
     * the enemy is not dead or dying, the rectangles overlap and the frame counter modulo 5 is 1.
     * A hit applies magic damage and a weaken status, then sets the enemy hurt. It returns true
     * only on a hit.
     */
    public boolean fireHits(Monster enemy, int srcX, int srcY, int srcW, int srcH, int effect) {
        Util.log(new StringBuffer(" enemy.posY: ").append(enemy.y).toString());
        Util.log(new StringBuffer("srcY: ").append(srcY).toString());
        // Actors with typeId 9 are never hit by fire.
        if (enemy.typeId == 9) {
            return false;
        }
        if (Math.abs(srcY + srcH - enemy.y) <= 24 && enemy.state != -1 && enemy.state != 8) {
            if (Util.rectIntersects(srcX, srcY, srcW, srcH, enemy.drawX, enemy.drawY, enemy.boundW, enemy.boundH) && GameCanvas.frameCounter % 5 == 1) {
                // The damage comes from BattleEffect.computeStats using this actor's level and
                // both actors' mag. Defence is not applied here, unlike in applyDamage.
                enemy.hp -= BattleEffect.computeStats(level, 2, new int[]{mag, enemy.mag})[0];
                enemy.lastDamage = BattleEffect.computeStats(level, 2, new int[]{mag, enemy.mag})[0];
                // The weaken strength comes from the fourth computeStats result and has to be 0 to
                // 2 to index the weaken tables.
                enemy.applyBuff(3, BattleEffect.computeStats(level, 2, BattleEffect.unitScale)[3]);
                enemy.setState(4);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Plays a rising number over 13 paints: steps 0 to 3 show spark 2 or 4 at drawY, 4 to 7 show
     * spark 3 or 5 four pixels higher, 8 to 11 show spark 0 eight pixels higher, and step 12 shows
     * spark 1 and clears. In this class it runs only from the strip-drawn death branch.
     */
    public final void paintDamageNumber(Graphics graphics) {
        if (hasDamage) {
            int effectY = screenY - (boundH >> 1) + boundOffsetY;
            switch (damageStep) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (!mirrorAnim) {
                        if (effectVariant == 0) {
                            graphics.drawImage(hitImages[2], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                        } else {
                            graphics.drawImage(hitImages[4], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else if (effectVariant == 0) {
                        drawTransformed(graphics, hitImages[2], screenX, effectY, transMirror);
                    } else {
                        drawTransformed(graphics, hitImages[4], screenX, effectY, transMirror);
                    }
                    Util.drawNumber(graphics, lastDamage, MapScene.frameImages, screenX, drawY, 9, 0);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    if (!mirrorAnim) {
                        if (effectVariant == 0) {
                            graphics.drawImage(hitImages[3], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                        } else {
                            graphics.drawImage(hitImages[5], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    } else if (effectVariant == 0) {
                        drawTransformed(graphics, hitImages[3], screenX, effectY, transMirror);
                    } else {
                        drawTransformed(graphics, hitImages[5], screenX, effectY, transMirror);
                    }
                    Util.drawNumber(graphics, lastDamage, MapScene.frameImages, screenX, drawY - 4, 9, 0);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    if (!mirrorAnim) {
                        graphics.drawImage(hitImages[0], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        drawTransformed(graphics, hitImages[0], screenX, effectY, transMirror);
                    }
                    Util.drawNumber(graphics, lastDamage, MapScene.frameImages, screenX, drawY - 8, 9, 0);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    if (!mirrorAnim) {
                        graphics.drawImage(hitImages[1], screenX, effectY, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        drawTransformed(graphics, hitImages[1], screenX, effectY, transMirror);
                    }
                    Util.drawNumber(graphics, lastDamage, MapScene.frameImages, screenX, drawY - 12, 9, 0);
                    damageStep = 0;
                    hasDamage = false;
                    return;
                default:
                    break;
            }
            damageStep++;
        }
    }

    /**
     * Deals damage minus defence, with at least 1. Example: 30 against def 12 takes 18, and 10
     * against def 12 takes 1.
     */
    private static void applyDamage(Monster enemy, int damage) {
        // typeId 9 takes damage only while attacking (states 3 or 9). Its state is then set
        // directly, leaving its current frames in place.
        if (enemy.typeId == 9) {
            if (enemy.state == 3 || enemy.state == 9) {
                enemy.state = 4;
                if (damage > enemy.def) {
                    enemy.hp -= damage - enemy.def;
                    enemy.lastDamage = damage - enemy.def;
                    return;
                }
                enemy.hp--;
                enemy.lastDamage = 1;
            }
            return;
        }
        // If the enemy is already hurt, setState does nothing, so its hurt animation keeps running
        // instead of restarting.
        enemy.setState(4);
        if (damage > enemy.def) {
            enemy.hp -= damage - enemy.def;
            enemy.lastDamage = damage - enemy.def;
            return;
        }
        enemy.hp--;
        enemy.lastDamage = 1;
    }

    /**
     * Tests whether this footprint, moved step pixels in direction side, would enter the other's
     * footprint. It returns a new {x, y} that stops just short, or the current position when there
     * is no contact. It also sets the other actor's speed to half its base when blocked sideways,
     * and to its base otherwise.
     */
    public final int[] collide(Monster other, int side, int step) {
        int left = x - halfWidth;
        int top = y - moveBox;
        int ownW = width;
        int ownH = moveBox;
        int otherLeft = other.x - other.halfWidth;
        int otherTop = other.y - other.moveBox;
        int otherW = other.width;
        int otherH = other.moveBox;
        int right = left + ownW;
        int bottom = top + ownH;
        int otherRight = otherLeft + otherW;
        int otherBottom = otherTop + otherH;
        int[] result = new int[2];
        switch (side) {
            case 0:
                {
                    // Probes the top edge after moving up, testing left edge, right edge and full
                    // span against the other box.
                    int probe = top - step;
                    if (left >= otherLeft && left <= otherRight && probe >= otherTop && probe <= otherBottom
                            || right >= otherLeft && right <= otherRight && probe >= otherTop && probe <= otherBottom
                            || left <= otherLeft && right >= otherRight && probe >= otherTop && probe <= otherBottom) {
                        other.speed = other.baseSpeed;
                        // Puts this top edge at other.y + 1, just below the other's bottom.
                        return new int[]{x, other.y + moveBox + 1};
                    }
                    other.speed = other.baseSpeed;
                    return new int[]{x, y};
                }
            case 1:
                {
                    int probe = bottom + step;
                    if (left >= otherLeft && left <= otherRight && bottom >= otherTop && probe <= otherBottom
                            || right >= otherLeft && right <= otherRight && probe >= otherTop && probe <= otherBottom
                            || left <= otherLeft && right >= otherRight && probe >= otherTop && probe <= otherBottom) {
                        other.speed = other.baseSpeed;
                        // Puts this bottom edge one pixel above the other's top.
                        return new int[]{x, otherTop - 1};
                    }
                    other.speed = other.baseSpeed;
                    return new int[]{x, y};
                }
            case 2:
                {
                    int probe;
                    if ((probe = left - step) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        // Puts the left edge just past the other's right. Example: otherRight 110
                        // with halfWidth 8 gives x 119, so the left edge is at 111 when width is
                        // twice halfWidth. The y is also nudged up 2 pixels.
                        return new int[]{otherRight + halfWidth + 1, y - 2};
                    }
                    other.speed = other.baseSpeed;
                    return new int[]{x, y};
                }
            case 3:
                {
                    int probe;
                    if ((probe = right + step) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        // Puts the right edge at otherLeft - 1, since the right edge is x -
                        // halfWidth + width.
                        return new int[]{otherLeft + halfWidth - width - 1, y - 2};
                    }
                    other.speed = other.baseSpeed;
                    return new int[]{x, y};
                }
            // Diagonal cases probe half the step sideways, then test the vertical edge. A vertical
            // contact overrides the sideways result and restores the base speed.
            case 4:
                {
                    int probe;
                    if ((probe = left - (step >> 1)) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        result[0] = otherRight + halfWidth + 1;
                        result[1] = y;
                    } else {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = y;
                    }
                    int probeY = top - (step >> 1);
                    if (left >= otherLeft && left <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || right >= otherLeft && right <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || left <= otherLeft && right >= otherRight && probeY >= otherTop && probeY <= otherBottom) {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = other.y + moveBox + 1;
                    }
                    return result;
                }
            case 5:
                {
                    int probe;
                    if ((probe = right + step) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        result[0] = otherLeft + halfWidth - width - 1;
                        result[1] = y;
                    } else {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = y;
                    }
                    int probeY = top - (step >> 1);
                    if (left >= otherLeft && left <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || right >= otherLeft && right <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || left <= otherLeft && right >= otherRight && probeY >= otherTop && probeY <= otherBottom) {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = other.y + moveBox + 1;
                    }
                    return result;
                }
            case 6:
                {
                    int probe;
                    if ((probe = left - (step >> 1)) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        result[0] = otherRight + halfWidth + 1;
                        result[1] = y;
                    } else {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = y;
                    }
                    int probeY = bottom + step;
                    if (left >= otherLeft && left <= otherRight && bottom >= otherTop && probeY <= otherBottom
                            || right >= otherLeft && right <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || left <= otherLeft && right >= otherRight && probeY >= otherTop && probeY <= otherBottom) {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = otherTop - 1;
                    }
                    return result;
                }
            case 7:
                {
                    int probe;
                    if ((probe = right + step) >= otherLeft && probe <= otherRight && top >= otherTop && top <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && bottom >= otherTop && bottom <= otherBottom
                            || probe >= otherLeft && probe <= otherRight && top <= otherTop && bottom >= otherBottom) {
                        other.speed = other.baseSpeed >> 1;
                        result[0] = otherLeft + halfWidth - width - 1;
                        result[1] = y;
                    } else {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = y;
                    }
                    int probeY = bottom + step;
                    if (left >= otherLeft && left <= otherRight && bottom >= otherTop && probeY <= otherBottom
                            || right >= otherLeft && right <= otherRight && probeY >= otherTop && probeY <= otherBottom
                            || left <= otherLeft && right >= otherRight && probeY >= otherTop && probeY <= otherBottom) {
                        other.speed = other.baseSpeed;
                        result[0] = x;
                        result[1] = otherTop - 1;
                    }
                    return result;
                }
            default:
                other.speed = other.baseSpeed;
                return new int[]{x, y};
        }
    }

    /**
     * Changing state resets frame to 0 and points frames at that state's table. Asking for the
     * current state does nothing, so repeated calls never restart an animation. States without a
     * case keep the previous table.
     */
    public void setState(int newState) {
        if (state != newState) {
            frame = 0;
            state = newState;
            switch (newState) {
                case -1:
                case 8:
                    frames = dieFrames;
                    return;
                case 0:
                    frames = wakeFrames;
                    return;
                case 1:
                    frames = idleFrames;
                    return;
                case 2:
                    frames = moveFrames;
                    return;
                case 3:
                case 5:
                    frames = atkFrames;
                    return;
                case 4:
                    // typeId 9 records state 4 but keeps its current table and hurtStarted.
                    if (typeId != 9) {
                        frames = hurtFrames;
                        hurtStarted = false;
                        return;
                    }
                    break;
                case 9:
                    frames = atk1Frames;
                    return;
                case 21:
                    frames = knockDownFrames;
                    return;
                case 22:
                    frames = knockOutFrames;
                    return;
                case 23:
                    frames = atk3Frames;
                    return;
                case 26:
                    frames = atk2Frames;
                    return;
                // Falling fire: the flame count comes from MagicActor.fireCounts[level / 10] and
                // the caster idles. Example with a screen width of 240: facing right, flames spawn
                // from cameraX + 40 to cameraX + 159; facing left, from cameraX - 40 to cameraX +
                // 119. Each starts up to one screen height above.
                case 29:
                    {
                        Util.log("AI_FIRE");
                        fireTimer = 0;
                        frames = idleFrames;
                        fireActive = true;
                        effectCode = 115;
                        int count = MagicActor.fireCounts[level / 10];
                        Util.log(new StringBuffer("fireNum: ").append(count).toString());
                        fireX = new int[count];
                        fireStartY = new int[count];
                        fireY = new int[count];
                        fireYOffset = new int[count];
                        fireState = new int[count];
                        fireLife = new int[count];
                        fireAlive = new boolean[count];
                        fireDone = 0;
                        for (int n = 0; n < fireX.length; n++) {
                            if (!facingLeft) {
                                fireX[n] = randomInt(Util.screenWidth / 2 - 40) + cameraX + 40;
                            } else {
                                fireX[n] = randomInt(Util.screenWidth / 2 + 40) + cameraX - 40;
                            }
                            fireStartY[n] = -randomInt(Util.screenHeight);
                            fireY[n] = 0;
                            fireState[n] = 0;
                            fireLife[n] = 20;
                            fireAlive[n] = true;
                        }
                        // The first half of the flames land up to 29 pixels higher and the rest up
                        // to 29 lower, spreading the impact line.
                        for (int n = 0; n < fireX.length / 2; n++) {
                            fireYOffset[n] = -randomInt(30);
                        }
                        for (int n = fireX.length / 2; n < fireX.length; n++) {
                            fireYOffset[n] = randomInt(30);
                        }
                        fireBaseY = y;
                        // The size of burning flame image 23 is the hit box of every flame.
                        fireW = fireImages[23].getWidth();
                        fireH = fireImages[23].getHeight();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Picks a mode from ten random slots of aiList and sets the state that starts it: -1 leaves
     * the state, 0 idles and 1 to 5 walk. Modes 6 and 7 change state only on the next update.
     * frame resets even when the state stays the same.
     */
    private void chooseAi() {
        aiMode = aiList[randomInt(10)];
        frame = 0;
        switch (aiMode) {
            case -1:
                return;
            case 0:
                setState(1);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                setState(2);
                break;
            default:
                break;
        }
    }

    /**
     * Runs one tick against target: the AI (skipped while hurt, knocked down or knocked out, and
     * unless active and awake), then both projectiles, status timers, the heal orb and the branch
     * for the current state. Attacks, hurt handling and the soul all change the target's fields.
     */
    public final void update(Monster target) {
        this.target = target;
        if (state != 4 && state != 21 && state != 22 && active && awake) {
            switch (aiMode) {
                case 0:
                    idleTimer++;
                    // The limit is rolled again each tick, so the idle pause ends after a varying
                    // 11 to 20 ticks.
                    if (idleTimer > 10 + randomInt(10)) {
                        idleTimer = 0;
                        aiPhase = 0;
                        frame = 0;
                        chooseAi();
                    }
                    break;
                case 1:
                    // In the range window (strictly between the attack ranges horizontally and
                    // under 12 pixels apart vertically) the AI jumps to attack phase 2 and turns
                    // to face the target. Example: ranges 30 and 60, dx 45 and dy 5 attack; dx 30
                    // does not.
                    if (Math.abs(x - target.x) > attackMinRange && Math.abs(x - target.x) < attackMaxRange && Math.abs(y - target.y) < 12) {
                        aiPhase = 2;
                        if (x >= target.x) {
                            facingLeft = true;
                        } else {
                            facingLeft = false;
                        }
                    }
                    switch (aiPhase) {
                        case 0:
                            // Too close: it steps away horizontally. Otherwise it heads diagonally
                            // toward the target. Phase 0 only picks the direction; the walking
                            // state comes from chooseAi or phase 1.
                            if (Math.abs(x - target.x) < attackMinRange) {
                                if (x > target.x) {
                                    direction = 3;
                                } else {
                                    direction = 2;
                                }
                            } else if (x > target.x) {
                                if (y > target.y) {
                                    direction = 4;
                                } else if (y < target.y) {
                                    direction = 6;
                                } else if (y == target.y) {
                                    direction = 2;
                                }
                                facingLeft = true;
                            } else if (x < target.x) {
                                if (y > target.y) {
                                    direction = 5;
                                } else if (y < target.y) {
                                    direction = 7;
                                } else if (y == target.y) {
                                    direction = 3;
                                }
                                facingLeft = false;
                            } else if (x == target.x) {
                                if (y > target.y) {
                                    direction = 0;
                                } else if (y < target.y) {
                                    direction = 1;
                                }
                            }
                            // Walks for some ticks, then pauses in idle (phase 1), then walks
                            // again, until the range check moves it to phase 2.
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(10)) {
                                aiTimer = 0;
                                setState(1);
                                aiPhase = 1;
                            }
                            break;
                        case 1:
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(40)) {
                                aiTimer = 0;
                                setState(2);
                                aiPhase = 0;
                            }
                            break;
                        case 2:
                            // hitLanded is also set when a projectile leaves the band without
                            // hitting, so a miss also makes the AI pick a new mode.
                            if (hitLanded) {
                                hitLanded = false;
                                chooseAi();
                                break;
                            }
                            // A melee attack starts only when not cooling. Afterwards the actor
                            // idles for a further 16 to 25 ticks before cooling clears and it goes
                            // back to approaching.
                            if (!attackCooling) {
                                setState(3);
                                break;
                            }
                            setState(1);
                            aiTimer++;
                            if (aiTimer > 15 + randomInt(10)) {
                                aiTimer = 0;
                                attackCooling = false;
                                aiPhase = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (Math.abs(x - target.x) > attackMinRange && Math.abs(x - target.x) < attackMaxRange && Math.abs(y - target.y) < 12) {
                        aiPhase = 2;
                        if (x >= target.x) {
                            facingLeft = true;
                        } else {
                            facingLeft = false;
                        }
                    }
                    switch (aiPhase) {
                        case 0:
                            if (Math.abs(x - target.x) < attackMinRange) {
                                if (x > target.x) {
                                    direction = 3;
                                } else {
                                    direction = 2;
                                }
                            } else if (x > target.x) {
                                if (y > target.y) {
                                    direction = 4;
                                } else if (y < target.y) {
                                    direction = 6;
                                } else if (y == target.y) {
                                    direction = 2;
                                }
                                facingLeft = true;
                            } else if (x < target.x) {
                                if (y > target.y) {
                                    direction = 5;
                                } else if (y < target.y) {
                                    direction = 7;
                                } else if (y == target.y) {
                                    direction = 3;
                                }
                                facingLeft = false;
                            } else if (x == target.x) {
                                if (y > target.y) {
                                    direction = 0;
                                } else if (y < target.y) {
                                    direction = 1;
                                }
                            }
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(10)) {
                                aiTimer = 0;
                                setState(1);
                                aiPhase = 1;
                            }
                            break;
                        case 1:
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(40)) {
                                aiTimer = 0;
                                setState(2);
                                aiPhase = 0;
                            }
                            break;
                        case 2:
                            if (hitLanded) {
                                hitLanded = false;
                                chooseAi();
                                break;
                            }
                            // The ranged variant launches the projectile through windup state 5.
                            // Its cooling clears only when the projectile ends, so phase 2 just
                            // idles until then.
                            if (!attackCooling) {
                                setState(5);
                                break;
                            }
                            setState(1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    // Mode 3 moves away from the target on both axes and keeps the direction
                    // chosen for the current tick, with facing set opposite to the motion. After
                    // 21 to 40 ticks it chooses again.
                    if (Math.abs(x - target.x) < attack2MinRange) {
                        if (x > target.x) {
                            direction = 3;
                            facingLeft = false;
                        } else {
                            direction = 2;
                            facingLeft = true;
                        }
                    } else if (x < target.x) {
                        if (y <= target.y - 2) {
                            direction = 4;
                        } else if (y > target.y) {
                            direction = 6;
                        } else if (y == target.y) {
                            direction = 2;
                        }
                        facingLeft = true;
                    } else if (x > target.x) {
                        if (y <= target.y - 2) {
                            direction = 5;
                        } else if (y > target.y) {
                            direction = 7;
                        } else if (y == target.y) {
                            direction = 3;
                        }
                        facingLeft = false;
                    } else if (x == target.x) {
                        if (y <= target.y - 2) {
                            direction = 0;
                        } else if (y > target.y) {
                            direction = 1;
                        }
                    }
                    aiTimer++;
                    if (aiTimer > 20 + randomInt(20)) {
                        aiTimer = 0;
                        chooseAi();
                    }
                    break;
                case 4:
                    // Like mode 1 but with the second range pair and the second melee state 9,
                    // which uses atk1Box.
                    if (Math.abs(x - target.x) > attack2MinRange && Math.abs(x - target.x) < attack2MaxRange && Math.abs(y - target.y) < 12) {
                        aiPhase = 2;
                        if (x >= target.x) {
                            facingLeft = true;
                        } else {
                            facingLeft = false;
                        }
                    }
                    switch (aiPhase) {
                        case 0:
                            if (Math.abs(x - target.x) < attack2MinRange) {
                                if (x > target.x) {
                                    direction = 3;
                                } else {
                                    direction = 2;
                                }
                            } else if (x > target.x) {
                                if (y >= target.y - 2) {
                                    direction = 4;
                                } else if (y < target.y) {
                                    direction = 6;
                                } else if (y == target.y) {
                                    direction = 2;
                                }
                                facingLeft = true;
                            } else if (x < target.x) {
                                if (y >= target.y - 2) {
                                    direction = 5;
                                } else if (y < target.y) {
                                    direction = 7;
                                } else if (y == target.y) {
                                    direction = 3;
                                }
                                facingLeft = false;
                            } else if (x == target.x) {
                                if (y >= target.y - 2) {
                                    direction = 0;
                                } else if (y < target.y) {
                                    direction = 1;
                                }
                            }
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(10)) {
                                aiTimer = 0;
                                setState(1);
                                aiPhase = 1;
                            }
                            break;
                        case 1:
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(40)) {
                                aiTimer = 0;
                                setState(2);
                                aiPhase = 0;
                            }
                            break;
                        case 2:
                            if (hitLanded) {
                                hitLanded = false;
                                chooseAi();
                                break;
                            }
                            if (!attackCooling) {
                                setState(9);
                                break;
                            }
                            setState(1);
                            aiTimer++;
                            if (aiTimer > 15 + randomInt(10)) {
                                aiTimer = 0;
                                attackCooling = false;
                                aiPhase = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Like mode 2 but it fires the second projectile through state 26 and waits on its
                // own cooling flag.
                case 5:
                    if (Math.abs(x - target.x) > attackMinRange && Math.abs(x - target.x) < attackMaxRange && Math.abs(y - target.y) < 12) {
                        aiPhase = 2;
                        if (x >= target.x) {
                            facingLeft = true;
                        } else {
                            facingLeft = false;
                        }
                    }
                    switch (aiPhase) {
                        case 0:
                            if (Math.abs(x - target.x) < attackMinRange) {
                                if (x > target.x) {
                                    direction = 3;
                                } else {
                                    direction = 2;
                                }
                            } else if (x > target.x) {
                                if (y > target.y) {
                                    direction = 4;
                                } else if (y < target.y) {
                                    direction = 6;
                                } else if (y == target.y) {
                                    direction = 2;
                                }
                                facingLeft = true;
                            } else if (x < target.x) {
                                if (y > target.y) {
                                    direction = 5;
                                } else if (y < target.y) {
                                    direction = 7;
                                } else if (y == target.y) {
                                    direction = 3;
                                }
                                facingLeft = false;
                            } else if (x == target.x) {
                                if (y > target.y) {
                                    direction = 0;
                                } else if (y < target.y) {
                                    direction = 1;
                                }
                            }
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(10)) {
                                aiTimer = 0;
                                setState(1);
                                aiPhase = 1;
                            }
                            break;
                        case 1:
                            aiTimer++;
                            if (aiTimer > 5 + randomInt(40)) {
                                aiTimer = 0;
                                setState(2);
                                aiPhase = 0;
                            }
                            break;
                        case 2:
                            if (hitLanded) {
                                hitLanded = false;
                                chooseAi();
                                break;
                            }
                            if (!attack2Cooling) {
                                setState(26);
                                break;
                            }
                            setState(1);
                            break;
                        default:
                            break;
                    }
                    break;
                // These modes re-request their state every tick. setState ignores the repeats, so
                // the slash or fire runs until its branch below calls chooseAi.
                case 6:
                    setState(23);
                    break;
                case 7:
                    setState(29);
                    break;
                default:
                    break;
            }
        }
        // The first projectile moves 6 pixels per tick in screen space from its launch point. It
        // ends two screen widths out, or on hitting a target within 12 pixels vertically. A hit
        // pushes the target 4 pixels inside the map and deals atk.
        if (bulletActive) {
            int bulletW = images[images.length - 3].getWidth();
            int bulletH = images[images.length - 3].getHeight();
            if (bulletTransform == 0) {
                bulletOffset += 6;
                if (bulletX + bulletOffset > Util.screenWidth << 1) {
                    hitLanded = true;
                    bulletActive = false;
                    attackCooling = false;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                } else if (Math.abs(y - target.y) <= 12
                        && Util.rectIntersects(bulletX + bulletOffset, bulletY, bulletW, bulletH, target.drawX, target.drawY, target.boundW, target.boundH)) {
                    hitLanded = true;
                    bulletActive = false;
                    attackCooling = false;
                    if (target.x < MapScene.mapPixelWidth - 4) {
                        target.x += 4;
                    }
                    applyDamage(target, atk);
                    if (countHits) {
                        hitCount++;
                    }
                }
            } else {
                bulletOffset -= 6;
                if (bulletX + bulletOffset < -(Util.screenWidth << 1)) {
                    hitLanded = true;
                    bulletActive = false;
                    attackCooling = false;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                } else if (Math.abs(y - target.y) <= 12
                        && Util.rectIntersects(bulletX + bulletOffset, bulletY, bulletW, bulletH, target.drawX, target.drawY, target.boundW, target.boundH)) {
                    hitLanded = true;
                    bulletActive = false;
                    attackCooling = false;
                    if (target.x > 4) {
                        target.x -= 4;
                    }
                    applyDamage(target, atk);
                    if (countHits) {
                        hitCount++;
                    }
                }
            }
        }
        if (bullet2Active) {
            int bulletW = images[0].getWidth();
            int bulletH = images[0].getHeight();
            if (bulletTransform == 0) {
                // The second projectile moves 8 pixels per tick and deals attackSe. Moving left,
                // its hit box starts half its width further left.
                bulletOffset += 8;
                if (bulletX + bulletOffset > Util.screenWidth << 1) {
                    hitLanded = true;
                    bullet2Active = false;
                    attack2Cooling = false;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                } else if (Math.abs(y - target.y) <= 12
                        && Util.rectIntersects(bulletX + bulletOffset, bulletY, bulletW, bulletH, target.drawX, target.drawY, target.boundW, target.boundH)) {
                    hitLanded = true;
                    bullet2Active = false;
                    attack2Cooling = false;
                    if (target.x < MapScene.mapPixelWidth - 4) {
                        target.x += 4;
                    }
                    applyDamage(target, attackSe);
                    if (countHits) {
                        hitCount++;
                    }
                }
            } else {
                bulletOffset -= 8;
                if (bulletX + bulletOffset < -(Util.screenWidth << 1)) {
                    hitLanded = true;
                    bullet2Active = false;
                    attack2Cooling = false;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                } else if (Math.abs(y - target.y) <= 12
                        && Util.rectIntersects(bulletX + bulletOffset - (bulletW >> 1), bulletY, bulletW, bulletH, target.drawX, target.drawY, target.boundW, target.boundH)) {
                    hitLanded = true;
                    bullet2Active = false;
                    attack2Cooling = false;
                    if (target.x > 4) {
                        target.x -= 4;
                    }
                    applyDamage(target, attackSe);
                    if (countHits) {
                        hitCount++;
                    }
                }
            }
        }
        // Runs after the AI, so an active stun overrides whatever state the AI chose this tick.
        updateStatusEffects();
        if (healOrbActive) {
            if (healOrbPos[0] > target.x) {
                healOrbPos[0] -= healOrbSpeed;
            } else if (healOrbPos[0] < target.x) {
                healOrbPos[0] += healOrbSpeed;
            }
            if (healOrbPos[1] > target.drawY + (target.boundH >> 1)) {
                healOrbPos[1] -= healOrbSpeed;
            } else if (healOrbPos[1] < target.drawY + (target.boundH >> 1)) {
                healOrbPos[1] += healOrbSpeed;
            }
            healOrbSpeed++;
            // Arrival is within 8 pixels on both axes of the target's x and bound-box centre.
            if (Math.abs(healOrbPos[0] - target.x) < 8 && Math.abs(healOrbPos[1] - target.drawY - (target.boundH >> 1)) < 8) {
                healOrbActive = false;
                healOrbSpeed = 0;
                if (target.hp + healAmount > target.maxHp) {
                    target.hp = target.maxHp;
                } else {
                    target.hp += healAmount;
                }
            }
        }
        // The state branch advances the animation. Most branches return right after, while hurt,
        // knockdown and knock-out fall through to a death check on hp.
        switch (state) {
            case -1:
                {
                    // the soul flies to the target and restores part of its mp
                    if (soulActive) {
                        // The soul moves the dead actor's own x and y toward the target,
                        // accelerating, until it is within 8 pixels. It then resets its radius and
                        // speed.
                        if (x > target.x) {
                            x -= soulSpeed;
                        } else if (x < target.x) {
                            x += soulSpeed;
                        }
                        if (y > target.drawY + (target.boundH >> 1)) {
                            y -= soulSpeed;
                        } else if (y < target.drawY + (target.boundH >> 1)) {
                            y += soulSpeed;
                        }
                        soulSpeed++;
                        soulRadius--;
                        if (Math.abs(x - target.x) < 8 && Math.abs(y - target.drawY - (target.boundH >> 1)) < 8) {
                            soulActive = false;
                            soulRadius = 20;
                            soulSpeed = 0;
                            // Restores a share of the target's current mp, not its maximum: 10
                            // percent when the target's type pairs with this element, otherwise 5,
                            // capped at maxMp. Example: mp 80 at 10 percent becomes 88.
                            int percent = 0;
                            switch (target.type) {
                                case 0:
                                    if (element == 5) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                case 1:
                                    if (element == 1) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                case 2:
                                    if (element == 0) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                case 3:
                                    if (element == 2) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                case 4:
                                    if (element == 3) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                case 5:
                                    if (element == 4) {
                                        percent = 10;
                                        break;
                                    }
                                    percent = 5;
                                    break;
                                default:
                                    break;
                            }
                            if (target.mp + target.mp * percent / 100 > target.maxMp) {
                                target.mp = target.maxMp;
                                break;
                            }
                            target.mp += target.mp * percent / 100;
                        }
                    }
                    return;
                }
            case 0:
                // Wakes once screenX is between a fifth of the screen width and the right edge.
                // Example: width 240 means from 49 to 239.
                if (screenX > Util.screenWidth / 5 && screenX < Util.screenWidth) {
                    woken = true;
                }
                if (woken) {
                    // At the last wake frame the actor turns idle and awake with AI mode 0, so
                    // update starts running its AI.
                    frame = ++frame % frames.length;
                    if (frame == frames.length - 1) {
                        aiMode = 0;
                        setState(1);
                        awake = true;
                        return;
                    }
                }
                break;
            case 1:
                frame = ++frame % frames.length;
                return;
            case 2:
                // Each direction moves only while inside the map: up stops at MapScene.minWalkY,
                // down at the screen bottom, left at the screen's left edge and right at the map
                // width. Diagonals use speed >> 1 per axis, so speed 5 moves 2 on each.
                switch (direction) {
                    case 0:
                        if (y > MapScene.minWalkY) {
                            y -= speed;
                        }
                        break;
                    case 1:
                        if (screenY < Util.screenHeight) {
                            y += speed;
                        }
                        break;
                    case 2:
                        if (screenX > 0) {
                            x -= speed;
                        }
                        break;
                    case 3:
                        if (x < MapScene.mapPixelWidth) {
                            x += speed;
                        }
                        break;
                    case 4:
                        if (screenX > 0) {
                            x -= speed >> 1;
                        }
                        if (y > MapScene.minWalkY) {
                            y -= speed >> 1;
                        }
                        break;
                    case 5:
                        if (x < MapScene.mapPixelWidth) {
                            x += speed >> 1;
                        }
                        if (y > MapScene.minWalkY) {
                            y -= speed >> 1;
                        }
                        break;
                    case 6:
                        if (screenX > 0) {
                            x -= speed >> 1;
                        }
                        if (screenY < Util.screenHeight) {
                            y += speed >> 1;
                        }
                        break;
                    case 7:
                        if (x < MapScene.mapPixelWidth) {
                            x += speed >> 1;
                        }
                        if (screenY < Util.screenHeight) {
                            y += speed >> 1;
                        }
                        break;
                    default:
                        break;
                }
                frame = ++frame % frames.length;
                return;
            case 3:
                doAttack(target, attackBox);
                return;
            case 4:
                // The first hurt tick starts the damage number and mirrors the sparks against the
                // target's facing.
                if (!hurtStarted) {
                    hasDamage = true;
                    damageStep = 0;
                    if (target.facingLeft) {
                        mirrorAnim = false;
                    } else {
                        mirrorAnim = true;
                    }
                    effectVariant = randomInt(2);
                    hurtStarted = true;
                }
                hurt = true;
                // At the last hurt frame the actor goes idle and picks a new mode, and the
                // increment after it then starts that new state at frame 1.
                if (frame == frames.length - 1) {
                    setState(1);
                    hurt = false;
                    hurtHits = 0;
                    chooseAi();
                }
                frame = ++frame % frames.length;
                // On reaching zero hp the target gains exp unless it is level 50, and is flagged
                // for a level-up once its gain reaches the threshold. This actor then dies with AI
                // disabled.
                if (hp <= 0) {
                    if (target.level != 50) {
                        target.expGained += exp;
                    }
                    if (target.expGained >= target.expThreshold) {
                        target.levelUp = true;
                    }
                    setState(8);
                    aiMode = -1;
                    return;
                }
                break;
            // At the end of the windup it launches the projectile from its screen position at
            // mid-body, facing the way it faces.
            case 5:
                if (frame == frames.length - 1) {
                    setState(1);
                    attackCooling = true;
                    bulletActive = true;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                    if (!facingLeft) {
                        bulletTransform = 0;
                    } else {
                        bulletTransform = transMirror;
                    }
                    bulletOffset = 0;
                }
                frame = ++frame % frames.length;
                return;
            case 8:
                // When the death animation ends the soul starts, the state becomes -1 and the drop
                // is rolled. Example: odds {100, 50} with items {7, 9}: rolls 0 to 99 drop 7, 100
                // to 149 drop 9, and anything higher drops nothing.
                if (frame == frames.length - 1) {
                    soulActive = true;
                    soulRadius = 20;
                    setState(-1);
                    int roll = randomInt(1000);
                    int upper = 0;
                    dropId = 0;
                    for (int n = 0; n < odds.length; n++) {
                        int lower;
                        if (n == 0) {
                            lower = 0;
                        } else {
                            lower = upper;
                        }
                        upper += odds[n];
                        if (roll >= lower && roll < upper) {
                            dropId = items[n];
                        }
                    }
                    // The drop sits at the left of the bound box and the top of the footprint,
                    // sized from effect image 9.
                    if (dropId != 0) {
                        dropping = true;
                        dropX = x - (boundW >> 1);
                        dropY = y - moveBox;
                        dropW = GameCanvas.effectImages[9].getWidth();
                        dropH = GameCanvas.effectImages[9].getHeight();
                    }
                    // typeId 5 updates the MapScene stage and scene fields when defeated.
                    if (typeId == 5) {
                        MapScene.bossDefeated = true;
                        MapScene.bossStage = 2;
                        MapScene.rightStage = 1;
                        MapScene.leftStage = 1;
                        MapScene.rightScene = 5;
                        MapScene.leftScene = 5;
                    }
                    // Indexed from typeId - 1, so typeId has to be at least 1 and within
                    // Task.killCounts.
                    Task.killCounts[typeId - 1]++;
                }
                frame = ++frame % frames.length;
                return;
            case 9:
                doAttack(target, atk1Box);
                return;
            case 21:
                if (!hurtStarted) {
                    hasDamage = true;
                    damageStep = 0;
                    if (target.facingLeft) {
                        mirrorAnim = false;
                    } else {
                        mirrorAnim = true;
                    }
                    effectVariant = randomInt(2);
                    hurtStarted = true;
                }
                hurt = true;
                if (frame == frames.length - 1) {
                    setState(1);
                    hurt = false;
                    hurtHits = 0;
                    // Same as hurt, except the actor returns to idle with AI mode 0 instead of
                    // choosing a new mode.
                    aiMode = 0;
                }
                frame = ++frame % frames.length;
                if (hp <= 0) {
                    if (target.level != 50) {
                        target.expGained += exp;
                    }
                    if (target.expGained >= target.expThreshold) {
                        target.levelUp = true;
                    }
                    setState(8);
                    aiMode = -1;
                    return;
                }
                break;
            case 22:
                // A knocked-out actor slides 6 pixels per tick away from the way it faces, without
                // advancing its animation, until it leaves the screen edge. It then idles.
                if (!facingLeft) {
                    x -= 6;
                    if (screenX + halfWidth < 0) {
                        setState(1);
                        hurt = false;
                        hurtHits = 0;
                        aiMode = 0;
                    }
                } else {
                    x += 6;
                    if (screenX - halfWidth > Util.screenWidth) {
                        setState(1);
                        hurt = false;
                        hurtHits = 0;
                        aiMode = 0;
                    }
                }
                if (hp <= 0) {
                    if (target.level != 50) {
                        target.expGained += exp;
                    }
                    if (target.expGained >= target.expThreshold) {
                        target.levelUp = true;
                    }
                    setState(8);
                    aiMode = -1;
                    return;
                }
                break;
            case 23:
                // From frame 3 on the slash is live, starting at the bound-box edge on the facing
                // side. While its 10 by 6 tip overlaps the target within 10 pixels vertically it
                // deals attackTd on every tick, since no once-per-swing flag applies here.
                if (frame > 2) {
                    if (!slashing) {
                        slashing = true;
                        if (facingLeft) {
                            slashX = drawX;
                        } else {
                            slashX = drawX + boundW;
                        }
                    }
                    if (Math.abs(y - target.y) < 10 && Util.rectIntersects(slashX, slashY, 10, 6, target.drawX, target.drawY, target.boundW, target.boundH)) {
                        applyDamage(target, attackTd);
                        if (countHits) {
                            hitCount++;
                        }
                    }
                }
                frame = ++frame % frames.length;
                // The slash ends one frame before the table would wrap, and the actor then idles
                // and chooses again.
                if (frame >= frames.length - 1) {
                    slashing = false;
                    setState(1);
                    chooseAi();
                    return;
                }
                break;
            case 26:
                if (frame == frames.length - 1) {
                    setState(1);
                    attack2Cooling = true;
                    bullet2Active = true;
                    bulletX = screenX;
                    bulletY = screenY - (boundH >> 1);
                    if (!facingLeft) {
                        bulletTransform = 0;
                    } else {
                        bulletTransform = transMirror;
                    }
                    bulletOffset = 0;
                }
                frame = ++frame % frames.length;
                return;
            case 29:
                frame = ++frame % frames.length;
                fireTimer++;
                // Fire lasts six ticks per idle frame. Example: a four-row idle table gives 24
                // ticks.
                if (fireTimer >= frames.length * 6) {
                    fireActive = false;
                    setState(1);
                    chooseAi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a slash stroke from the given start to the moving tip at toY, with an ellipse at the
     * tip. It moves the tip 4 pixels outward per paint and stores toY as slashY, which update's
     * hit test reads.
     */
    private void paintSlash(Graphics graphics, int fromX, int fromY, int toY) {
        if (slashing) {
            graphics.setColor(0);
            graphics.drawLine(fromX - 1, fromY, slashX - 1, toY);
            graphics.setColor(16711680);
            graphics.drawLine(fromX, fromY, slashX, toY);
            graphics.setColor(0);
            graphics.drawLine(fromX + 1, fromY, slashX + 1, toY);
            graphics.drawLine(fromX, fromY + boundH, slashX, toY);
            graphics.setColor(0);
            graphics.fillArc(slashX - 5, toY, 10, 6, 0, 360);
            if (facingLeft) {
                slashX -= 4;
            } else {
                slashX += 4;
            }
            this.slashY = toY;
        }
    }

    /**
     * Shows the icon of the most recently applied status above the bound box, animated by the
     * frame counter.
     */
    public final void paintStatusEffect(Graphics graphics) {
        if (statusEffects.size() != 0) {
            switch ((Integer) statusEffects.lastElement()) {
                case 12:
                    graphics.drawImage(hitImages[weakenFrames[GameCanvas.frameCounter % weakenFrames.length]], screenX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                case 13:
                    graphics.drawImage(hitImages[stunFrames[GameCanvas.frameCounter % stunFrames.length]], screenX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                case 14:
                    graphics.drawImage(hitImages[poisonFrames[GameCanvas.frameCounter % poisonFrames.length]], screenX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                case 15:
                    graphics.drawImage(hitImages[slowFrames[GameCanvas.frameCounter % slowFrames.length]], screenX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per tick. Poison hurts at intervals and stun pins the actor idle each tick. Slow
     * and weaken only wait out their timers and then restore what they removed. Each expiry
     * removes its code from statusEffects, which works because Vector.removeElement matches by
     * equals.
     */
    public final void updateStatusEffects() {
        if (statusActive[0]) {
            poisonTimer++;
            // Poison strikes once every 1000 / frameDelay ticks. Example: frameDelay 50 strikes on
            // every 21st tick.
            if (poisonTimer > 1000 / GameCanvas.frameDelay) {
                hp -= poisonDamage[poisonLevel];
                hasDamage = true;
                poisonTimer = 0;
            }
            // At zero hp the actor is set hurt, so the hurt branch can finish it off. The timer is
            // forced to -1 so this call ends the poison.
            if (hp <= 0) {
                setState(4);
                statusTimers[0] = -1;
            }
            if (tickDown(0)) {
                statusActive[0] = false;
                poisonTimer = 0;
                statusEffects.removeElement(new Integer(14));
            }
        }
        if (statusActive[1]) {
            setState(1);
            aiMode = 0;
            if (hp <= 0) {
                setState(4);
                statusTimers[1] = -1;
            }
            if (tickDown(1)) {
                statusActive[1] = false;
                statusEffects.removeElement(new Integer(13));
            }
        }
        if (statusActive[2] && tickDown(2)) {
            speed += statusAmounts[2];
            statusActive[2] = false;
            statusEffects.removeElement(new Integer(15));
        }
        if (statusActive[3] && tickDown(3)) {
            def += statusAmounts[3];
            statusActive[3] = false;
            statusEffects.removeElement(new Integer(12));
        }
    }

    /**
     * Counts a slot's timer down and reports expiry once it drops below 0. Example: a timer of 3
     * expires on the fourth call.
     */
    private boolean tickDown(int slot) {
        statusTimers[slot]--;
        if (statusTimers[slot] < 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts status type with strength 0 to 2, which indexes the tables. A status already active
     * is left as it is, not refreshed. Durations become tick counts by dividing by
     * GameCanvas.frameDelay.
     */
    public final void applyBuff(int type, int strength) {
        switch (type) {
            case 0:
                if (!statusActive[0]) {
                    statusActive[0] = true;
                    this.poisonLevel = strength;
                    lastDamage = poisonDamage[this.poisonLevel];
                    statusTimers[0] = poisonDuration[strength] / GameCanvas.frameDelay;
                    statusEffects.addElement(new Integer(14));
                    return;
                }
                break;
            case 1:
                if (!statusActive[1]) {
                    statusActive[1] = true;
                    statusTimers[1] = stunDuration[strength] / GameCanvas.frameDelay;
                    statusEffects.addElement(new Integer(13));
                    return;
                }
                break;
            case 2:
                if (!statusActive[2]) {
                    statusActive[2] = true;
                    statusAmounts[2] = slowAmount[strength];
                    speed -= slowAmount[strength];
                    statusTimers[2] = slowDuration[strength] / GameCanvas.frameDelay;
                    statusEffects.addElement(new Integer(15));
                    return;
                }
                break;
            case 3:
                if (!statusActive[3]) {
                    statusActive[3] = true;
                    // Weaken removes def / divisor and records that amount for restoring. Example:
                    // strength 1 with def 30 removes 10, leaving 20.
                    statusAmounts[3] = def / weakenDivisor[strength];
                    def -= def / weakenDivisor[strength];
                    statusTimers[3] = weakenDuration[strength] / GameCanvas.frameDelay;
                    statusEffects.addElement(new Integer(12));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit-tests the current frame's box against the enemy's bound box, then advances the attack.
     * boxes must be non-null with an entry for every frame of the current table. When invincible
     * is set, no hit or movement happens, but the animation still advances and ends.
     */
    private void doAttack(Monster enemy, int[][] boxes) {
        if (!invincible) {
            if (!facingLeft) {
                if (boxes[frame] != null) {
                    if (atkMoveable) {
                        x += boxes[frame][0];
                    }
                    // Facing right, the box extends from screenX plus its x offset. Facing left,
                    // it is mirrored to end at screenX minus that offset.
                    if (Util.rectIntersects(screenX + boxes[frame][0], screenY + boxes[frame][1], boxes[frame][2], boxes[frame][3], enemy.drawX, enemy.drawY, enemy.boundW, enemy.boundH)) {
                        if (atkMoveable) {
                            // The enemy is pushed back 4 pixels, or by the box offset plus 4 with
                            // atkMoveable, only while that stays inside the map.
                            if (enemy.x < MapScene.mapPixelWidth - boxes[frame][0]) {
                                enemy.x += boxes[frame][0] + 4;
                            }
                        } else if (enemy.x < MapScene.mapPixelWidth - 4) {
                            enemy.x += 4;
                        }
                        // Enemies in states 6 or 7 are pushed but not damaged.
                        if (!enemy.hitThisFrame && enemy.state != 6 && enemy.state != 7) {
                            enemy.hitThisFrame = true;
                            applyDamage(enemy, atk);
                            if (countHits) {
                                hitCount++;
                            }
                        }
                    }
                }
            } else if (boxes[frame] != null) {
                if (atkMoveable) {
                    x -= boxes[frame][0];
                }
                if (Util.rectIntersects(screenX - boxes[frame][0] - boxes[frame][2], screenY + boxes[frame][1], boxes[frame][2], boxes[frame][3], enemy.drawX, enemy.drawY, enemy.boundW, enemy.boundH)) {
                    if (atkMoveable) {
                        if (enemy.x > boxes[frame][0]) {
                            enemy.x -= boxes[frame][0] + 4;
                        }
                    } else if (enemy.x > 4) {
                        enemy.x -= 4;
                    }
                    if (!enemy.hitThisFrame && enemy.state != 6 && enemy.state != 7) {
                        enemy.hitThisFrame = true;
                        applyDamage(enemy, atk);
                        if (countHits) {
                            hitCount++;
                        }
                    }
                }
            }
        }
        // On the last frame the actor idles with cooling set. A landed hit is reported to the AI,
        // and the victim's flag is cleared for the next swing.
        if (frame == frames.length - 1) {
            setState(1);
            attackCooling = true;
            if (enemy.hitThisFrame) {
                hitLanded = true;
                enemy.hitThisFrame = false;
            }
        }
        // typeId 5 and 10 shake the map on attack frame 8.
        if ((typeId == 5 || typeId == 10) && frame == 8) {
            MapScene.startShake();
        }
        frame = ++frame % frames.length;
    }

    /**
     * Draws the single image bottom-centred on its position when its draw width overlaps the
     * screen, and records onScreen.
     */
    public final void paintObject(Graphics graphics, int cameraX, int cameraY) {
        screenX = x - cameraX;
        screenY = y - cameraY;
        if (screenX + (drawWidth >> 1) > 0 && screenX - (drawWidth >> 1) < Util.screenWidth) {
            graphics.drawImage(image, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
            onScreen = true;
            if (Util.debugFlags[1]) {
                graphics.setColor(16711680);
                graphics.drawRect(screenX - halfWidth, screenY - moveBox, width, moveBox);
                return;
            }
        } else {
            onScreen = false;
        }
    }

    /**
     * Draws the figure's alternating image and its name, raised above the image by the image's
     * height, then its marker. The animation advances once per visible paint.
     */
    public final void paintNpc(Graphics graphics, int cameraX, int cameraY) {
        screenX = x - cameraX;
        screenY = y - cameraY;
        if (screenX + (drawWidth >> 1) > 0 && screenX - (drawWidth >> 1) < Util.screenWidth) {
            graphics.drawImage(images[npcFrames[npcFrameIndex]], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setFont(GameCanvas.font);
            graphics.setColor(0);
            // Four copies offset by one pixel form an outline before the final centred copy.
            graphics.drawString(name, screenX - 1, screenY - images[npcFrames[npcFrameIndex]].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(name, screenX + 1, screenY - images[npcFrames[npcFrameIndex]].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(name, screenX, screenY + 1 - images[npcFrames[npcFrameIndex]].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(name, screenX, screenY - 1 - images[npcFrames[npcFrameIndex]].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setColor(16711680);
            graphics.drawString(name, screenX, screenY - images[npcFrames[npcFrameIndex]].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            npcFrameIndex = ++npcFrameIndex % npcFrames.length;
            paintMark(graphics, screenX, screenY);
            onScreen = true;
            if (Util.debugFlags[1]) {
                graphics.setColor(16711680);
                graphics.drawRect(screenX - halfWidth, screenY - moveBox, width, moveBox);
                return;
            }
        } else {
            onScreen = false;
        }
    }

    /**
     * Switches the marker only on change, restarting its animation. Mark 1 also sets the shared
     * alert flag. Mark 0 hides it, and values outside 1 to 4 keep the previous frame table.
     */
    public final void setMark(int mark) {
        if (this.markType != mark) {
            markAlert = false;
            this.markType = mark;
            markPhase = 0;
            markFrameIndex = 0;
            switch (mark) {
                case 1:
                    markAlert = true;
                    markFrames = alertMarkFrames;
                    return;
                case 2:
                    markFrames = talkMarkFrames;
                    return;
                case 3:
                    markFrames = questMarkFrames;
                    return;
                case 4:
                    markFrames = doneMarkFrames;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays the marker once, then holds its last entry, 20 pixels above drawHeight. Example with 9
     * entries: entries 0 to 7 show over eight paints, then entry 8 stays.
     */
    public final void paintMark(Graphics graphics, int posX, int posY) {
        if (markType != 0) {
            switch (markPhase) {
                case 0:
                    graphics.drawImage(GameCanvas.markImages[markFrames[markFrameIndex]], posX, posY - drawHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                    markFrameIndex++;
                    if (markFrameIndex == markFrames.length - 1) {
                        markPhase = 1;
                        return;
                    }
                    break;
                case 1:
                    graphics.drawImage(GameCanvas.markImages[markFrames[markFrames.length - 1]], posX, posY - drawHeight - 20, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the whole image through transform with the same bottom-centre anchor as the plain
     * draws, so mirrored and unmirrored sprites line up on the same point.
     */
    public static void drawTransformed(Graphics graphics, Image image, int posX, int posY, int transform) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, posX, posY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
