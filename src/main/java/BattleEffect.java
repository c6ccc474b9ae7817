/*
 * Runs three kinds of skill effect on screen and works out per-rank numbers for skills 0 to 38.
 * start() sets the anchor point and hit-box size, and for two of the kinds it sets a lifetime
 * taken from computeStats. Each later paint() call both draws the effect and moves its state on,
 * so animation speed and lifetime are counted in paint calls rather than in time. Kind 112 grows,
 * holds and shrinks in place, kind 118 wobbles, bobs and follows its owner, and kind 123 slides
 * sideways until it has gone a screen width. onScreen is the shared on/off switch: start sets it
 * and paint clears it when the effect ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * images, onScreen, kind and y are used here but not declared, so they come from Monster.
 */
public final class BattleEffect extends Monster {
    /**
     * baseX and baseY are the world-space anchor, and images are drawn with it as their
     * bottom-centre point. paint subtracts the camera position from it.
     */
    private int baseX = 0;
    private int baseY = 0;
    /**
     * effectWidth and effectHeight size the outline drawn when Util.debugFlags[1] is set. The
     * outline is centred horizontally on baseX and rises effectHeight pixels above baseY.
     */
    private int effectWidth = 0;
    private int effectHeight = 0;
    /**
     * Chooses the branch in both start and paint. Only 112, 118 and 123 have branches. Any other
     * value leaves onScreen true, and paint then draws nothing.
     */
    int effectKind = 0;
    /**
     * Lifetime in paint calls. Kind 112 uses it only for its hold phase and kind 118 uses it for
     * its whole run. start writes it only for those two kinds, so for 123 it keeps an older value
     * that paint never reads.
     */
    private int maxTicks = 0;
    /**
     * Pixel displacement {x, y} from the anchor. Kind 118 uses both parts. Kind 123 uses only the
     * x part as the distance travelled.
     */
    int[] offset = new int[2];
    /**
     * Read on every paint of kind 118 for its state and direction, so it must be set before such a
     * paint or the call throws NullPointerException.
     */
    public MagicActor owner = null;
    /**
     * Phase of kind 112's sequence, from 0 to 6.
     */
    int step = 0;
    /**
     * Counts paint calls. For kind 112 it counts only during the hold phase, and for kind 118 it
     * counts the whole run.
     */
    private int tickCount = 0;
    /**
     * Indices into images for kind 118, picked by GameCanvas.frame2. Each index appears twice, so
     * each image stays up for two frame2 values.
     */
    private static int[] frameIdsA = new int[]{33, 33, 34, 34};
    /**
     * Indices into images for kind 123, one new image per frame2 value.
     */
    private static int[] frameIdsB = new int[]{43, 44, 45, 46};
    /**
     * For kind 118 this is flipped on every paint to make a sideways jitter. For kind 123 it sets
     * the direction: false moves right and true moves left. start never sets it, so a caller in
     * the package chooses 123's direction by writing it before or after start.
     */
    boolean flip = true;
    /**
     * Direction of kind 118's vertical bob. start does not reset it, so a restarted effect goes on
     * in the last direction it had.
     */
    private boolean rising = true;
    /**
     * Steps taken in the current bob direction. It goes negative while rising and positive while
     * falling.
     */
    private int bobCounter = 0;
    /**
     * Passed as computeStats' scale, {1, 1} returns element 0 unchanged as value * 1 / 1.
     */
    public static final int[] unitScale = new int[]{1, 1};
    /**
     * A 7 by 7 grid of int arrays whose last row is all empty. Every cell has the same length as
     * the matching cell of frameTableB and frameTableC, so changing one cell's length means
     * changing the other two to match. new int[1] is a one-element array holding 0.
     */
    public static final int[][][] frameTableA = new int[][][]{
        {new int[]{2},    new int[]{4},  new int[]{1},    new int[]{6},  new int[0],  new int[]{9, 11, 13},    new int[]{8, 10, 12}},
        {new int[]{2, 38, 3},    new int[0],  new int[1],    new int[0],  new int[]{36},  new int[0],    new int[]{14, 15, 16, 17}},
        {new int[0],    new int[]{4, 5, 18},  new int[0],    new int[]{6},  new int[0],  new int[]{11},    new int[]{20, 21, 19, 22}},
        {new int[0],    new int[]{4},  new int[0],    new int[]{6, 7, 26},  new int[0],  new int[]{11},    new int[]{23, 24, 25}},
        {new int[]{2},    new int[0],  new int[]{1, 0, 31},    new int[0],  new int[]{36},  new int[0],    new int[]{27, 28, 29, 30}},
        {new int[]{3},    new int[]{5},  new int[]{1},    new int[]{7},  new int[]{36, 37, 35},  new int[0],    new int[]{32, 34, 33}},
        {new int[0],    new int[0],  new int[0],    new int[0],  new int[0],  new int[0],    new int[0]}
    };
    /**
     * Same 7 by 7 shape and cell lengths as frameTableA and frameTableC, with the last row again
     * empty.
     */
    public static final int[][][] frameTableB = new int[][][]{
        {new int[]{29},   new int[]{28},   new int[]{25},    new int[]{31},    new int[0], new int[]{33, 34, 35}, new int[]{14, 13, 12}},
        {new int[]{29, 63, 30},new int[0], new int[]{24},    new int[0],    new int[]{61},   new int[0],    new int[]{37, 38, 39, 40}},
        {new int[0], new int[]{28, 27, 45},   new int[0],    new int[]{31},    new int[0],   new int[]{34},    new int[]{42, 43, 41, 44}},
        {new int[0], new int[]{28},   new int[0],    new int[]{31, 32, 51},    new int[0],   new int[]{34},    new int[]{48, 49, 50}},
        {new int[]{29},   new int[0],  new int[]{25, 24, 56},    new int[0],    new int[]{61},   new int[0],  new int[]{52, 53, 54, 55}},
        {new int[]{30},   new int[]{27},   new int[]{25},    new int[]{32},    new int[]{61, 62, 60}, new int[0], new int[]{57, 59, 58}},
        {new int[0], new int[0],   new int[0],    new int[0],   new int[0], new int[0], new int[0]}
    };
    /**
     * Same shape and cell lengths as frameTableA and frameTableB. Every value in it lies between 1
     * and 3.
     */
    public static final int[][][] frameTableC = new int[][][]{
        {new int[]{2},    new int[]{2},    new int[]{2},    new int[]{2},     new int[0], new int[]{2, 2, 3}, new int[]{1,1,2}},
        {new int[]{1,2,3},new int[0],      new int[]{2},    new int[0],       new int[]{2},   new int[0],    new int[]{1,1,1,2}},
        {new int[0],      new int[]{1,1,3},new int[0],       new int[]{2},     new int[0],     new int[]{2},    new int[]{1,1,2,2}},
        {new int[0],      new int[]{2},    new int[0],       new int[]{1,2,3}, new int[0],     new int[]{2},    new int[]{2,2,1}},
        {new int[]{1},    new int[0],      new int[]{1,2,3}, new int[0],       new int[]{2},   new int[0],    new int[]{1,1,1,1}},
        {new int[]{2},    new int[]{2},    new int[]{2},     new int[]{2},     new int[]{1,2,3},new int[0],   new int[]{1,1,2}},
        {new int[0],      new int[0],      new int[0],       new int[0],       new int[0],     new int[0], new int[0]}
    };

    /**
     * The effect starts hidden and paint does nothing until start is called. images must hold
     * every index paint uses: 2 to 5 for kind 112, 33 and 34 for kind 118, and 43 to 46 for kind
     * 123.
     */
    public BattleEffect(Image[] images) {
        this.images = images;
        this.onScreen = false;
        kind = 22;
    }

    /**
     * params needs at least four entries, read as anchor x, anchor y, hit-box width and hit-box
     * height. level is passed to computeStats as the rank.
     */
    public final void start(int level, int effectKind, int[] params) {
        this.effectKind = effectKind;
        this.baseX = params[0];
        this.baseY = params[1];
        // y is kept equal to the anchor's ground line. paint keeps updating it for kind 118 as
        // that effect bobs.
        this.y = this.baseY;
        this.effectWidth = params[2];
        this.effectHeight = params[3];
        // Resetting the phase, the tick count and the bob counter lets one object be reused for a
        // new cast. flip and rising keep their old values.
        this.onScreen = true;
        this.step = 0;
        this.tickCount = 0;
        this.bobCounter = 0;
        switch(this.effectKind) {
            case 112:
                // Element 3 of skill 1 is multiplied by 1000 and divided by GameCanvas.frameDelay.
                // Level 10 gives 4 + 3 = 7, and with a frameDelay of 100 that is 7000 / 100 = 70
                // hold ticks. Integer division means a frameDelay of 0 would throw
                // ArithmeticException.
                this.maxTicks = computeStats(level, 1, unitScale)[3] * 1000 / GameCanvas.frameDelay;
                break;
            case 118:
                // Element 3 of skill 7 is 10 + rank / 5. Level 10 gives 12, which becomes 12000 /
                // frameDelay ticks.
                this.maxTicks = computeStats(level, 7, unitScale)[3] * 1000 / GameCanvas.frameDelay;
                // Both offsets go back to zero so the wobble and bob start at the anchor.
                this.offset[0] = 0;
                this.offset[1] = 0;
                break;
            case 123:
                // Only x is cleared because kind 123 never reads offset[1]. maxTicks is left alone
                // because this kind ends by distance, not by ticks.
                this.offset[0] = 0;
        }
    }

    /**
     * camX and camY are subtracted from world positions to get screen positions. Each call moves
     * the effect on by one step, so calling it more than once per frame speeds the effect up.
     */
    public final void paint(Graphics g, int camX, int camY) {
        if (!this.onScreen) {
            return;
        }
        int imgIdx = 0;
        switch(this.effectKind) {
            case 112:
                // Kind 112 shows images 2, 3 and 4, then holds image 5 for maxTicks + 1 calls,
                // then shows 4, 3 and 2. That makes maxTicks + 7 calls in all, so with maxTicks at
                // 70 the run is 77 calls.
                switch(this.step) {
                    case 0:
                        imgIdx = 2;
                        step++;
                        break;
                    case 1:
                    case 5:
                        imgIdx = 3;
                        step++;
                        break;
                    case 2:
                    case 4:
                        imgIdx = 4;
                        step++;
                        break;
                    case 3:
                        imgIdx = 5;
                        // tickCount counts up from 1 and the hold ends on the call where it first
                        // passes maxTicks. Clearing it afterwards means a later restart begins at
                        // zero even without start.
                        ++tickCount;
                        if (tickCount > maxTicks) {
                            step++;
                            tickCount = 0;
                        }
                        break;
                    // The last phase still draws image 2 below, and clearing onScreen stops
                    // drawing from the next call on. Putting step back to 0 readies the object for
                    // reuse.
                    case 6:
                        imgIdx = 2;
                        this.step = 0;
                        this.onScreen = false;
                }

                // BOTTOM | HCENTER makes the anchor the image's bottom-centre point, matching the
                // debug outline below.
                g.drawImage(this.images[imgIdx], this.baseX - camX, this.baseY - camY, Graphics.BOTTOM | Graphics.HCENTER);
                if (Util.debugFlags[1]) {
                    g.setColor(65280);
                    // The outline's left edge is the anchor minus half the width. For example, a
                    // width of 30 puts the left edge at baseX - 15, and the top edge is
                    // effectHeight above baseY.
                    g.drawRect(this.baseX - (this.effectWidth >> 1) - camX, this.baseY - camY - this.effectHeight, this.effectWidth, this.effectHeight);
                }
                break;
            case 118:
                // y follows the bobbing vertical position so it matches where the image is drawn.
                this.y = this.baseY + this.offset[1];
                // frame2 % 4 picks slots 0 and 1, which hold index 33, and slots 2 and 3, which
                // hold index 34.
                imgIdx = frameIdsA[GameCanvas.frame2 % frameIdsA.length];
                g.drawImage(this.images[imgIdx], this.baseX - camX + this.offset[0], this.baseY - camY + this.offset[1], Graphics.BOTTOM | Graphics.HCENTER);
                ++this.tickCount;
                // Flipping and then moving 4 pixels makes x jump back and forth around a fixed
                // point. With flip true and offset[0] at 0, the first call flips to false and
                // moves x to -4, and the next call flips back to true and returns it to 0. If flip
                // starts false, the jitter runs between 0 and +4 instead.
                if (!this.flip) {
                    this.flip = true;
                } else {
                    this.flip = false;
                }

                if (this.flip) {
                    this.offset[0] += 4;
                } else {
                    this.offset[0] -= 4;
                }
                
                // Each direction lasts 11 calls. The counter ends its rising leg at -11, which is
                // the first value below -10, and its falling leg at 11. offset[1] therefore rises
                // 11 pixels and falls back over a 22-call cycle.
                if (this.rising) {
                    this.offset[1]--;
                    this.bobCounter--;
                    if (this.bobCounter < -10) {
                        this.rising = false;
                        this.bobCounter = 0;
                    }
                } else {
                    this.offset[1]++;
                    this.bobCounter++;
                    if (this.bobCounter > 10) {
                        this.rising = true;
                        this.bobCounter = 0;
                    }
                }

                // While owner.state is 2, its direction shifts the effect on each call: 0 moves it
                // up 2, 1 moves it down 2, 2 moves it left 4 and 3 moves it right 4. Unlike the
                // jitter and the bob, these shifts build up in offset, so the effect drifts along
                // with the owner.
                if (this.owner.state == 2) {
                    switch(this.owner.direction) {
                        case 0:
                            this.offset[1] -= 2;
                            break;
                        case 1:
                            this.offset[1] += 2;
                            break;
                        case 2:
                            this.offset[0] -= 4;
                            break;
                        case 3:
                            this.offset[0] += 4;
                    }
                }
                
                // The effect hides after maxTicks + 1 calls, and the image for this call has
                // already been drawn. Skill 7 at level 10 with a frameDelay of 100 gives 120
                // ticks, so 121 calls.
                if (this.tickCount > this.maxTicks) {
                    this.tickCount = 0;
                    this.onScreen = false;
                }
                
                if (Util.debugFlags[1]) {
                    g.setColor(65280);
                    // This is the same outline as for kind 112, moved by both offset parts so it
                    // stays with the drawn image.
                    g.drawRect(this.baseX - (this.effectWidth >> 1) - camX + this.offset[0], this.baseY - camY - this.effectHeight + this.offset[1], this.effectWidth, this.effectHeight);
                }
                break;
            case 123:
                // y stays on the anchor line because this kind never moves vertically.
                this.y = this.baseY;
                // Cycles through indices 43, 44, 45 and 46, one per frame2 value.
                imgIdx = frameIdsB[GameCanvas.frame2 % frameIdsB.length];
                g.drawImage(this.images[imgIdx], this.baseX - camX + this.offset[0], this.baseY - camY, Graphics.BOTTOM | Graphics.HCENTER);
                // Drawing happens before the move, so offset[0] counts the pixels travelled after
                // this call. With a screenWidth of 240, the 61st call takes offset[0] to 244,
                // which passes 240 and hides the effect after 61 draws.
                if (!this.flip) {
                    this.offset[0] += 4;
                    if (this.offset[0] > Util.screenWidth) {
                        this.onScreen = false;
                    }
                } else {
                    // Moving left works the same way and ends when offset[0] drops below
                    // -screenWidth.
                    this.offset[0] -= 4;
                    if (this.offset[0] < -Util.screenWidth) {
                        this.onScreen = false;
                    }
                }
        }
    }

    // Stats for the given skill at the given rank; element 0 is multiplied by
    // scale[0] and divided by scale[1] unless scale[1] is 0.
    public static int[] computeStats(int rank, int skillId, int[] scale) {
        // Each call builds a new array of 3, 4 or 5 ints, starting with value, mpCost and
        // gaugeCost. Element 3 is extra for skills 1, 4, 7 and 34, grade for 2, 3, 5, 6, 8, 10 to
        // 13, 24, 25, 27 and 28, the constant 10 for 0 and 18, and the constant 0 for 14 to 17.
        // Element 4 exists only for 0, 7 and 18 and holds grade. The other skills return three
        // elements, so reading index 3 on them throws.
        int value = 0;
        int mpCost = 0;
        int gaugeCost = 0;
        int extra = 0;
        int grade = 0;
        // Any skillId outside 0 to 38 returns null from default, and callers that index straight
        // into the result, as start does, would then throw.
        switch(skillId) {
            case 0:
                // Shift binds more loosely than +, so this is (24 + rank * 6 / 7) * 2. Rank 10
                // gives 60 / 7 = 8, then 24 + 8 = 32, then 64.
                value = 24 + rank * 6 / 7 << 1;
                mpCost = 16 + (rank << 2) / 7;
                // Every bracket chain ends in an open branch such as rank >= 30, so each int rank,
                // including negative ranks and ranks above 99, gets a gaugeCost. The repeated
                // lower-bound tests never change the result because earlier branches have already
                // excluded those ranks.
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 80) {
                    grade = 1;
                } else if (rank >= 80) {
                    grade = 2;
                }

                // Multiplying before dividing keeps precision. Value 64 with scale {3, 2} gives
                // 192 / 2 = 96, and with {1, 3} it gives 21. When scale[1] is 0 the division is
                // skipped and only the multiplication is applied.
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                // Rank 10 returns {64, 21, 6, 10, 0}, with the constant 10 in slot 3 and grade in
                // slot 4.
                return new int[]{value, mpCost, gaugeCost, 10, grade};
            case 1:
                // Rank 10 gives value 2, mpCost 10 and gaugeCost 4.
                value = 2 + rank / 20;
                mpCost = 8 + rank / 4;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 15) {
                    gaugeCost = 4;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 5;
                } else if (rank >= 25) {
                    gaugeCost = 6;
                }

                // The last branch matches only rank 99, so a rank of 100 or more leaves extra at 0
                // and gets 3 after the addition below.
                if (rank < 5) {
                    extra = 3;
                } else if (rank >= 5 && rank < 15) {
                    extra = 4;
                } else if (rank >= 15 && rank < 20) {
                    extra = 5;
                } else if (rank >= 20 && rank < 30) {
                    extra = 6;
                } else if (rank >= 30 && rank < 50) {
                    extra = 7;
                } else if (rank >= 50 && rank < 80) {
                    extra = 8;
                } else if (rank >= 80 && rank < 99) {
                    extra = 9;
                } else if (rank == 99) {
                    extra = 10;
                }

                // After adding 3, extra runs from 6 at rank 0 to 13 at rank 99. At rank 10 it is 4
                // + 3 = 7, and start reads this slot as kind 112's hold time.
                extra += 3;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, extra};
            case 2:
                // Rank 30 gives value 7 and mpCost 16 + 60 / 3 = 36, with gaugeCost 12 and grade
                // 1.
                value = 6 + rank / 30;
                mpCost = 16 + (rank << 1) / 3;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 50) {
                    grade = 1;
                } else if (rank >= 50) {
                    grade = 2;
                }
                
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 3:
                // Rank 20 gives value 16 + 3 = 19, mpCost 20 + 12 = 32, gaugeCost 12 and grade 1.
                value = 16 + rank / 6;
                mpCost = 20 + rank * 3 / 5;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 6;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 8;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 10;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 12;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 14;
                } else if (rank >= 30) {
                    gaugeCost = 16;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 50) {
                    grade = 1;
                } else if (rank >= 50) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 4:
                // Rank 12 gives value 5, mpCost 29, gaugeCost 6 and extra 28.
                value = 2 + rank / 4;
                mpCost = 20 + rank * 3 / 4;
                if (rank < 10) {
                    gaugeCost = 4;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 8;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 12;
                } else if (rank >= 25) {
                    gaugeCost = 14;
                }

                // As in skill 1, the extra chain's last branch is rank == 99, so a rank above 99
                // returns extra as 0.
                if (rank < 5) {
                    extra = 20;
                } else if (rank >= 5 && rank < 10) {
                    extra = 24;
                } else if (rank >= 10 && rank < 15) {
                    extra = 28;
                } else if (rank >= 15 && rank < 20) {
                    extra = 32;
                } else if (rank >= 20 && rank < 25) {
                    extra = 36;
                } else if (rank >= 25 && rank < 30) {
                    extra = 40;
                } else if (rank >= 30 && rank < 50) {
                    extra = 50;
                } else if (rank >= 50 && rank < 80) {
                    extra = 60;
                } else if (rank >= 80 && rank < 99) {
                    extra = 70;
                } else if (rank == 99) {
                    extra = 90;
                }
                
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, extra};
            case 5:
                // Rank 40 gives value 30, mpCost 16, gaugeCost 6 and grade 1.
                value = 10 + rank / 2;
                mpCost = 10 + rank / 6;
                if (rank < 15) {
                    gaugeCost = 4;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 5;
                } else if (rank >= 25) {
                    gaugeCost = 6;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 80) {
                    grade = 1;
                } else if (rank >= 80) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 6:
                // Rank 15 gives value 14, mpCost 8 + 30 / 5 = 14, gaugeCost 3 and grade 1.
                value = 9 + rank / 3;
                mpCost = 8 + (rank << 1) / 5;
                if (rank < 5) {
                    gaugeCost = 2;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 3;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 4;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 6;
                } else if (rank >= 30) {
                    gaugeCost = 8;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 30) {
                    grade = 1;
                } else if (rank >= 30) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 7:
                // Rank 10 returns {42, 28, 8, 12, 1}. start reads slot 3, which is extra = 10 +
                // rank / 5, as kind 118's lifetime.
                value = 22 + (rank << 1);
                mpCost = 20 + (rank << 2) / 5;
                extra = 10 + rank / 5;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 6;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 8;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 12;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 14;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 16;
                } else if (rank >= 30) {
                    gaugeCost = 18;
                }

                if (rank < 10) {
                    grade = 0;
                } else if (rank >= 10 && rank < 25) {
                    grade = 1;
                } else if (rank >= 25) {
                    grade = 2;
                }
                
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, extra, grade};
            case 8:
                // Rank 30 gives value 30 and mpCost 14, which the halving below turns into 7.
                value = 10 + (rank << 1) / 3;
                mpCost = 4 + rank / 3;
                if (rank < 10) {
                    gaugeCost = 2;
                } else if (rank >= 10 && rank < 25) {
                    gaugeCost = 3;
                } else if (rank >= 25) {
                    gaugeCost = 4;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 80) {
                    grade = 1;
                } else if (rank >= 80) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 9:
                // This skill returns no fourth element. Rank 8 gives {20, 27, 8}.
                value = 10 + rank * 5 / 4;
                mpCost = 20 + rank * 7 / 8;
                if (rank < 5) {
                    gaugeCost = 6;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 8;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 10;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 12;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 14;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 16;
                } else if (rank >= 30) {
                    gaugeCost = 18;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 10:
                // Grade reaches 2 only at rank 99 or above. Rank 30 gives value 26 and mpCost 13,
                // halved to 6.
                value = 6 + (rank << 1) / 3;
                mpCost = 3 + rank / 3;
                if (rank < 10) {
                    gaugeCost = 2;
                } else if (rank >= 10 && rank < 25) {
                    gaugeCost = 3;
                } else if (rank >= 25) {
                    gaugeCost = 4;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 99) {
                    grade = 1;
                } else if (rank >= 99) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 11:
                // Grade 2 here also needs rank 99 or above. Rank 20 gives value 25, mpCost 29,
                // gaugeCost 10 and grade 1.
                value = 10 + rank * 3 / 4;
                mpCost = 14 + rank * 3 / 4;
                if (rank < 10) {
                    gaugeCost = 4;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 8;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 10;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 12;
                } else if (rank >= 30) {
                    gaugeCost = 14;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 99) {
                    grade = 1;
                } else if (rank >= 99) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 12:
                // Rank 11 gives 44 / 5 = 8, so value is 26. mpCost is 4 + 44 / 11 = 8, halved to
                // 4, with gaugeCost 3 and grade 0.
                value = 18 + (rank << 2) / 5;
                mpCost = 4 + (rank << 2) / 11;
                if (rank < 10) {
                    gaugeCost = 2;
                } else if (rank >= 10 && rank < 25) {
                    gaugeCost = 3;
                } else if (rank >= 25) {
                    gaugeCost = 4;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 30) {
                    grade = 1;
                } else if (rank >= 30) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 13:
                // Rank 15 gives value 25, mpCost 28, gaugeCost 6 and grade 1.
                value = 20 + rank / 3;
                mpCost = 16 + (rank << 2) / 5;
                if (rank < 10) {
                    gaugeCost = 4;
                } else if (rank >= 10 && rank < 20) {
                    gaugeCost = 6;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                if (rank < 10) {
                    grade = 0;
                } else if (rank >= 10 && rank < 25) {
                    grade = 1;
                } else if (rank >= 25) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 14:
                // Slot 3 is always 0 for skills 14 to 17. Rank 15 gives value 16 + 10 = 26 and
                // mpCost 13, halved to 6.
                value = 16 + rank * 5 / 7;
                mpCost = 6 + rank * 7 / 15;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 4;
                } else if (rank >= 20 && rank < 30) {
                    gaugeCost = 6;
                } else if (rank >= 30) {
                    gaugeCost = 8;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, 0};
            case 15:
                // Value uses the same formula as skill 16, and only mpCost differs. At rank 10
                // both values are 22, and mpCost is 27, halved to 13 here.
                value = 14 + (rank << 2) / 5;
                mpCost = 20 + rank * 3 / 4;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5) {
                    gaugeCost = 4;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, 0};
            case 16:
                value = 14 + (rank << 2) / 5;
                // Rank 10 gives mpCost 8, halved to 4.
                mpCost = 6 + rank / 5;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5) {
                    gaugeCost = 4;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, 0};
            case 17:
                // Rank 10 gives value 34 and mpCost 33, halved to 16, with gaugeCost 4.
                value = rank + 24;
                mpCost = 20 + (rank << 2) / 3;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 4;
                } else if (rank >= 20 && rank < 30) {
                    gaugeCost = 6;
                } else if (rank >= 30) {
                    gaugeCost = 8;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, 0};
            case 18:
                // Same shape as skill 0, with a constant 10 in slot 3. Rank 10 returns {44, 35,
                // 10, 10, 0}.
                value = 24 + (rank << 1);
                mpCost = 30 + rank / 2;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 8;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 10;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 12;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 14;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 16;
                } else if (rank >= 30) {
                    gaugeCost = 18;
                }

                if (rank < 20) {
                    grade = 0;
                } else if (rank >= 20 && rank < 80) {
                    grade = 1;
                } else if (rank >= 80) {
                    grade = 2;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, 10, grade};
            case 19:
                // Rank 8 gives value 22 and mpCost 12, halved to 6, with gaugeCost 4.
                value = 12 + rank * 5 / 4;
                mpCost = 10 + rank / 3;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 4;
                } else if (rank >= 20) {
                    gaugeCost = 6;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 20:
                // Rank 10 gives value 18 and mpCost 7, halved to 3.
                value = 12 + rank * 3 / 5;
                mpCost = 6 + rank / 7;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 4;
                } else if (rank >= 20) {
                    gaugeCost = 6;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 21:
                // Rank 9 gives value 7 and mpCost 6, halved to 3.
                value = 4 + rank / 3;
                mpCost = 4 + rank / 4;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 4;
                } else if (rank >= 20) {
                    gaugeCost = 6;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 22:
                // Rank 10 gives value 31 and mpCost 17, halved to 8.
                value = 16 + rank * 3 / 2;
                mpCost = 12 + rank / 2;
                if (rank < 15) {
                    gaugeCost = 4;
                } else if (rank >= 15 && rank < 30) {
                    gaugeCost = 6;
                } else if (rank >= 30) {
                    gaugeCost = 8;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 23:
                value = 8 + (rank << 1);
                mpCost = 14 + rank / 3;
                // The brackets are narrow: rank 16 alone gives 6, ranks 17 and 18 give 8, ranks 19
                // and 20 give 10, ranks 21 to 23 give 14, and rank 24 and up give 16.
                if (rank < 16) {
                    gaugeCost = 4;
                } else if (rank >= 16 && rank < 17) {
                    gaugeCost = 6;
                } else if (rank >= 17 && rank < 19) {
                    gaugeCost = 8;
                } else if (rank >= 19 && rank < 21) {
                    gaugeCost = 10;
                } else if (rank >= 21 && rank < 24) {
                    gaugeCost = 14;
                } else if (rank >= 24) {
                    gaugeCost = 16;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 24:
                // This parses as (30 + rank * 5 / 2) * 2. Rank 10 gives 30 + 25 = 55, then 110,
                // and mpCost 56 is halved to 28.
                value = 30 + rank * 5 / 2 << 1;
                mpCost = 40 + (rank << 3) / 5;
                if (rank < 5) {
                    gaugeCost = 8;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 10;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 12;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 14;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 16;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 18;
                } else if (rank >= 30) {
                    gaugeCost = 20;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 30) {
                    grade = 1;
                } else if (rank >= 30) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 25:
                value = 4 + rank * 3 / 2;
                mpCost = 10 + (rank << 1) / 5;
                // Ranks 5 to 9 and ranks 10 to 19 both give gaugeCost 8, so the two branches act
                // as one range from 5 to 19.
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 8;
                } else if (rank >= 10 && rank < 20) {
                    gaugeCost = 8;
                } else if (rank >= 20 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                if (rank < 15) {
                    grade = 0;
                } else if (rank >= 15 && rank < 30) {
                    grade = 1;
                } else if (rank >= 30) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 26:
                // This parses as (30 + 4 * rank) * 2, so rank 10 gives 70 * 2 = 140. mpCost is 52
                // and is not halved for this skill.
                value = 30 + (rank << 2) << 1;
                mpCost = 32 + (rank << 1);
                if (rank < 5) {
                    gaugeCost = 8;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 10;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 12;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 16;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 18;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 20;
                } else if (rank >= 30) {
                    gaugeCost = 22;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 27:
                value = 12 + rank * 3 / 2;
                mpCost = 8 + rank * 6 / 5;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 6;
                } else if (rank >= 10 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25) {
                    gaugeCost = 12;
                }

                // Grade here is never 0: ranks below 15 give 1 and every higher rank gives 2.
                if (rank < 15) {
                    grade = 1;
                } else if (rank >= 15 && rank < 30) {
                    grade = 2;
                } else if (rank >= 30) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 28:
                // Rank 10 gives value 55 and mpCost 58, halved to 29, with gaugeCost 10 and grade
                // 1.
                value = 20 + rank * 7 / 2;
                mpCost = 40 + rank * 9 / 5;
                if (rank < 5) {
                    gaugeCost = 6;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 8;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 10;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 12;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 14;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 16;
                } else if (rank >= 30) {
                    gaugeCost = 20;
                }

                if (rank < 10) {
                    grade = 0;
                } else if (rank >= 10 && rank < 25) {
                    grade = 1;
                } else if (rank >= 25) {
                    grade = 2;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, grade};
            case 29:
                // Rank 10 gives value 26 and mpCost 10, halved to 5.
                value = rank + 16;
                mpCost = 6 + (rank << 1) / 5;
                if (rank < 5) {
                    gaugeCost = 3;
                } else if (rank >= 5 && rank < 15) {
                    gaugeCost = 5;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 6;
                } else if (rank >= 25) {
                    gaugeCost = 8;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 30:
                // Rank 10 gives value 35 and mpCost 44, halved to 22.
                value = 20 + rank * 3 / 2;
                mpCost = 40 + (rank << 1) / 5;
                if (rank < 5) {
                    gaugeCost = 4;
                } else if (rank >= 5 && rank < 20) {
                    gaugeCost = 6;
                } else if (rank >= 20 && rank < 30) {
                    gaugeCost = 8;
                } else if (rank >= 30) {
                    gaugeCost = 10;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 31:
                // mpCost is not halved for this skill. Rank 30 gives {85, 80, 22}.
                value = 40 + rank * 3 / 2;
                mpCost = 40 + (rank << 2) / 3;
                if (rank < 5) {
                    gaugeCost = 8;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 10;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 12;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 14;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 16;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 18;
                } else if (rank >= 30) {
                    gaugeCost = 22;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 32:
                value = 18 + rank * 5 / 4;
                // mpCost is halved here and again before the return. Rank 10 gives (30 + 4) / 2 =
                // 17, then 8.
                mpCost = (30 + (rank << 1) / 5) / 2;
                if (rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 30) {
                    gaugeCost = 8;
                } else if (rank >= 30) {
                    gaugeCost = 10;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 33:
                // Rank 20 gives value 45, and mpCost (10 + 12) / 2 = 11 is halved again to 5.
                value = 10 + rank * 7 / 4;
                mpCost = (10 + rank * 3 / 5) / 2;
                if (rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 34:
                // Rank 20 gives value 9, and mpCost (60 + 6) / 2 = 33 is halved again to 16, with
                // extra 4.
                value = 1 + (rank << 1) / 5;
                mpCost = (60 + rank * 3 / 10) / 2;
                if (rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                if (rank < 15) {
                    extra = 2;
                } else if (rank >= 15 && rank < 50) {
                    extra = 4;
                } else if (rank >= 50) {
                    extra = 6;
                }

                mpCost /= 2;
                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost, extra};
            case 35:
                // mpCost is halved only inside this formula. Rank 15 gives value 60 and mpCost (36
                // + 22) / 2 = 29.
                value = 40 + (rank << 2) / 3;
                mpCost = (36 + rank * 3 / 2) / 2;
                if (rank < 5) {
                    gaugeCost = 8;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 12;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 16;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 20;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 24;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 26;
                } else if (rank >= 30) {
                    gaugeCost = 28;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 36:
                // Value grows by 12 per rank, so rank 10 gives 160, with mpCost (45 + 30) / 2 =
                // 37.
                value = 40 + rank * 12;
                mpCost = (45 + rank * 3) / 2;
                if (rank < 5) {
                    gaugeCost = 8;
                } else if (rank >= 5 && rank < 10) {
                    gaugeCost = 10;
                } else if (rank >= 10 && rank < 15) {
                    gaugeCost = 12;
                } else if (rank >= 15 && rank < 20) {
                    gaugeCost = 14;
                } else if (rank >= 20 && rank < 25) {
                    gaugeCost = 16;
                } else if (rank >= 25) {
                    gaugeCost = 18;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 37:
                // Both value and mpCost are halved inside their formulas. Rank 10 gives value 45 /
                // 2 = 22 and mpCost 46 / 2 = 23.
                value = (20 + rank * 5 / 2) / 2;
                mpCost = (30 + (rank << 3) / 5) / 2;
                if (rank < 15) {
                    gaugeCost = 6;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 8;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 10;
                } else if (rank >= 30) {
                    gaugeCost = 12;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            case 38:
                // Rank 15 gives value 15, mpCost 27 and gaugeCost 6, with no halving.
                value = 10 + rank / 3;
                mpCost = 15 + (rank << 2) / 5;
                if (rank < 15) {
                    gaugeCost = 4;
                } else if (rank >= 15 && rank < 25) {
                    gaugeCost = 6;
                } else if (rank >= 25 && rank < 30) {
                    gaugeCost = 8;
                } else if (rank >= 30) {
                    gaugeCost = 10;
                }

                value = (scale[1] == 0) ? scale[0] * value : scale[0] * value / scale[1];
                return new int[]{value, mpCost, gaugeCost};
            default:
                return null;
        }
    }
}
