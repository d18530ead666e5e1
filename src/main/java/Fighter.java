import javax.microedition.lcdui.Graphics;

/**
 * A racer that drives forward along posX and changes lanes along posY. Lanes are 14 px apart and
 * posY stays within 100..170.
 */
public class Fighter extends Actor {
    static final byte MID_OFFSET = 50;
    static final byte MAX_GUARD = 80;
    static final byte FACE_LEFT = (byte) -1;
    static final byte FACE_NONE = (byte) 0;
    static final byte STEP_ONE = (byte) 1;
    static final byte STEP_TWO = (byte) 2;
    static final byte STEP_THREE = (byte) 3;
    static final byte STEP_FOUR = (byte) 4;
    static final byte REACH_LIMIT_UNUSED_PLACEHOLDER = (byte) -50;
    static final byte STATE_HIDE = (byte) -3;
    static final byte STATE_RETREAT = (byte) -2;
    static final byte STATE_ADVANCE = (byte) -1;
    static final byte MODE_NONE = (byte) 0;
    static final byte MODE_WALK = (byte) 1;
    static final byte MODE_ATTACK = (byte) 2;
    static final byte MODE_RECOVER = (byte) 3;
    static final byte PHASE_NONE = (byte) 0;
    static final byte PHASE_BEGIN = (byte) 1;
    static final byte PHASE_MID = (byte) 2;
    static final byte PHASE_LATE = (byte) 3;
    static final byte PHASE_END = (byte) 4;
    static final byte PHASE_RESET = (byte) 5;
    static final byte PHASE_HOLD = (byte) 6;
    static final byte PHASE_DONE = (byte) 7;
    static final byte SIDE_HOME = (byte) 8;
    static final byte SIDE_AWAY = (byte) 9;
    static final byte REACH_NONE = (byte) 0;
    static final byte REACH_NEAR = (byte) 1;
    static final byte REACH_MID = (byte) 2;
    static final byte REACH_FAR = (byte) 3;
    static final byte REACH_MAX = (byte) 4;
    static final byte REACH_EDGE = (byte) 5;
    static final byte REACH_OVER = (byte) 6;
    static final byte REACH_EXTRA = (byte) 7;
    static final byte REACH_LAST = (byte) 8;
    static final byte REACH_LIMIT = (byte) 9;
    static final byte REACH_CAP = (byte) 10;
    static byte[] ACTION_TABLE;
    static byte[] ANIM_TABLE;
    boolean busy;
    boolean hiding;
    boolean ready;
    byte mode;
    byte levelLimit;
    byte levelCap;
    byte stepGain;
    byte stepInterval;
    byte savedLevel;
    byte moveStep;
    byte[] counters;
    short targetY;
    byte hitCount;
    byte hideTimer;
    int rowIndex;
    int turnTimer;
    boolean fleeing;
    static final short[][] tuning;
    Sprite sprite;
    static final byte ATTACK_NONE = 0;
    static final byte ATTACK_LIGHT = 1;
    static final byte ATTACK_HEAVY = 2;
    static final byte ATTACK_SPECIAL = 3;
    static final byte GUARD_NONE = 0;
    static final byte GUARD_HIGH = 1;
    static final byte GUARD_LOW = 2;
    byte hitResult;
    byte pendingHit;
    boolean spriteFlag;

    static {
        // Maps an action index 0..10 to a state: 3 retreats a lane, 4 advances, 6 hides, 7..10
        // become states 0..3, and the rest become state -50.
        ACTION_TABLE = new byte[]{REACH_LIMIT_UNUSED_PLACEHOLDER, REACH_LIMIT_UNUSED_PLACEHOLDER, REACH_LIMIT_UNUSED_PLACEHOLDER, STATE_RETREAT, STATE_ADVANCE, REACH_LIMIT_UNUSED_PLACEHOLDER, STATE_HIDE, (byte) 0, (byte) 1, (byte) 2, (byte) 3};
        // Mode per action; -1 leaves the current mode unchanged.
        ANIM_TABLE = new byte[]{(byte) -1, (byte) 1, (byte) 2, (byte) -1, (byte) -1, (byte) 4, (byte) 0, (byte) -1, (byte) -1, (byte) -1, (byte) -1};
        // Row rowIndex: {distance added to turnTimer between flee rolls, percent chance per roll}.
        tuning = new short[][]{new short[]{(short) 1000, (short) 15}, new short[]{(short) 800, (short) 10}, new short[]{(short) 1200, (short) 20}};
    }

    public Fighter(Main game, int kind) {
        super(game);
        this.kind2 = (byte) kind;
    }

    void setup(byte state, byte stateTime, int kind) {
        super.setup(state, stateTime, kind);
        this.posX = 0;
        // yOffsets is indexed by kind2 - 8, so kind2 must be at least SIDE_HOME.
        this.scrollY = this.posY + yOffsets[this.kind2 - 8];
        this.counters = new byte[2];
        this.sprite = new Sprite(this.main);
        this.sprite.loadFrames(Main.IMG_EFFECT, (byte) 3);
        this.ready = true;
    }

    void setColumn(int column) {
        // Column 2 gives posY 128.
        this.posY = 100 + (column * 14);
        if (this.kind2 > SIDE_HOME) {
            // Shifts posY so scrollY matches a SIDE_HOME fighter in the same column: scrollY = 100
            // + 14*column + yOffsets[0] for every kind.
            this.posY += yOffsets[0] - yOffsets[this.kind2 - 8];
        }
        this.scrollY = this.posY + yOffsets[this.kind2 - 8];
    }

    void setAnimParams(int stepGain, int stepInterval, int levelCap, int levelLimit) {
        this.stepGain = (byte) stepGain;
        this.stepInterval = (byte) stepInterval;
        this.levelCap = (byte) levelCap;
        this.levelLimit = (byte) levelLimit;
    }

    void changeState(int action, int arg2) {
        // A busy fighter accepts only action 5, and ignores it too while in state 0.
        if (this.busy && action != PHASE_RESET) {
            return;
        }
        if (action == PHASE_RESET && this.busy && this.state == 0) {
            return;
        }
        // Action 1 only raises speed to levelLimit; it never lowers it.
        if (action == STEP_ONE && this.speed >= this.levelLimit) {
            return;
        }
        if (action == STEP_ONE) {
            this.speed = this.levelLimit;
        }
        byte oldState = this.state;
        // Action 8 is reserved for SIDE_HOME fighters.
        if (action == 8 && this.kind2 != SIDE_HOME) {
            return;
        }
        this.state = ACTION_TABLE[action];
        if (this.state == STATE_ADVANCE || this.state == STATE_RETREAT) {
            // Speed 7 gives 2 px per tick; 9 and above give 3. Below 3 the result is 0 and the
            // lane change is cancelled.
            this.moveStep = (byte) Math.min(this.speed / STEP_THREE, STEP_THREE);
            if (this.moveStep == 0) {
                this.state = oldState;
                return;
            }
            // Advance needs a target of at most 170. Retreat needs a target above 100. Otherwise
            // the old state is kept.
            if ((this.state != STATE_ADVANCE || this.posY + 14 > 170) && (this.state != STATE_RETREAT || this.posY - 14 <= 100)) {
                this.state = oldState;
                return;
            }
            // Speed before the 10% cut, restored by snapToTarget; 20 drops to 18.
            this.savedLevel = this.speed;
            if (this.state == STATE_RETREAT) {
                this.moveStep = (byte) (-this.moveStep);
            }
            this.speed = (byte) ((this.speed * 9) / 10);
            if (this.state == STATE_ADVANCE) {
                this.targetY = (short) (this.posY + 14);
            } else {
                this.targetY = (short) (this.posY - 14);
            }
        }
        if (ANIM_TABLE[action] != -1) {
            this.mode = ANIM_TABLE[action];
        }
        // Number of animation loops draw() plays before clearing busy.
        this.hitCount = (byte) arg2;
        // State -50 and hiding leave the fighter unlocked; every other state locks it and restarts
        // the animation.
        if (!(this.state == REACH_LIMIT_UNUSED_PLACEHOLDER || this.state == STATE_HIDE)) {
            this.busy = true;
            this.frameIndex = (byte) 0;
            this.frameTick = (byte) 0;
        }
    }

    void update() {
        if (this.state == STATE_ADVANCE) {
            // Steps may pass targetY; snapToTarget lands exactly on it.
            scroll(this.moveStep);
            if (this.posY >= this.targetY) {
                snapToTarget();
            }
        } else if (this.state == STATE_RETREAT) {
            scroll(this.moveStep);
            if (this.posY <= this.targetY) {
                snapToTarget();
            }
        }
        if (this.speed == 0) {
            this.sprite.state = (byte) 0;
        } else if (this.speed > 8) {
            this.sprite.state = (byte) -1;
        }
        // Mode 1 accelerates, 2 boosts, 4 halves speed; mode 3 holds speed.
        switch (this.mode) {
            case STEP_ONE /*1*/:
                walk();
                break;
            case STEP_TWO /*2*/:
                eat();
                break;
            case STEP_FOUR /*4*/:
                hurt();
                break;
            default:
                break;
        }
        // A fighter stopped by a flee roll waits until it is within screenW of the camera, then
        // relaunches at levelLimit.
        if (this.fleeing) {
            if (this.posX - this.game.cameraX < this.game.screenW) {
                changeState(STEP_ONE, STEP_ONE);
                this.fleeing = false;
            }
        } else {
            this.posX += (int) this.speed;
            this.turnTimer += (int) this.speed;
        }
        if (this.kind2 > SIDE_HOME && this.ready) {
            if (this.hiding) {
                this.hideTimer = (byte) (this.hideTimer + STEP_ONE);
            }
            // Non-home fighters leave hiding after 20 ticks.
            if (this.hideTimer == 20) {
                this.hiding = false;
                this.state = REACH_LIMIT_UNUSED_PLACEHOLDER;
                this.mode = STEP_ONE;
                this.hideTimer = (byte) 0;
            }
        }
        if (this.game.gameMode != 0) {
            if (this.posX >= this.game.progress) {
                changeState(PHASE_RESET, STEP_ONE);
            }
        } else if (this.kind2 == SIDE_AWAY && !this.hiding) {
            if (this.posX > this.game.playerCar.posX + 50) {
                this.speed = (byte) Math.max(this.speed - 3, 0);
            } else if (this.posX < this.game.playerCar.posX - 50) {
                this.speed = (byte) Math.min(this.speed + 2, this.levelCap);
            }
        }
        // Row 0: after every 1000 units of distance there is a 15% chance to stop and flee, but
        // only when more than 300 px ahead of the player.
        if (this.turnTimer > tuning[this.rowIndex][0] && !this.hiding) {
            this.turnTimer = 0;
            // The mask keeps the value non-negative, so t is 0..99.
            int t = (this.game.random.nextInt() & 0xffffff) % 100;
            if (t < tuning[this.rowIndex][STEP_ONE] && this.posX > this.game.playerCar.posX + 300) {
                this.speed = (byte) 0;
                this.fleeing = true;
            }
        }
    }

    void snapToTarget() {
        if (isMoving(this)) {
            // Moves scrollY by the same amount so the posY/scrollY offset is kept.
            this.scrollY += this.targetY - this.posY;
            this.posY = this.targetY;
            // Hurt or mode-0 fighters keep their current state and speed.
            if (!(this.mode == STEP_FOUR || this.mode == 0)) {
                this.state = REACH_LIMIT_UNUSED_PLACEHOLDER;
                this.speed = this.savedLevel;
            }
            this.busy = false;
            // One bonus per completed lane change.
            this.game.bonus += STEP_ONE;
        }
    }

    void walk() {
        if (!this.hiding) {
            byte[] bArr = this.counters;
            bArr[ATTACK_NONE] = (byte) (bArr[ATTACK_NONE] + STEP_ONE);
            // Every stepInterval ticks, speed grows by stepGain.
            if (this.counters[ATTACK_NONE] == this.stepInterval) {
                this.speed = (byte) (this.speed + this.stepGain);
                this.counters[ATTACK_NONE] = (byte) 0;
            }
            // On reaching levelCap in walk mode, speed is clamped and the fighter switches to
            // cruising.
            if (this.speed >= this.levelCap && this.mode == STEP_ONE) {
                this.speed = this.levelCap;
                this.mode = STEP_THREE;
            }
        }
    }

    void eat() {
        boolean boostEnded = false;
        if (this.speed < this.levelCap) {
            walk();
        }
        // The boost drains 4 per tick, floored at 0, and adds 1 speed every 5 ticks. It may exceed
        // levelCap but stops at 80.
        if (this.game.speedBar > 0) {
            if (this.speed < 80) {
                this.game.speedBar -= 4;
                if (this.game.speedBar < 0) {
                    this.game.speedBar = 0;
                }
                byte[] bArr = this.counters;
                bArr[STEP_ONE] = (byte) (bArr[STEP_ONE] + STEP_ONE);
                if (this.counters[STEP_ONE] == 5) {
                    this.speed = (byte) (this.speed + STEP_ONE);
                    this.counters[STEP_ONE] = (byte) 0;
                }
                if (this.posX - this.game.cameraX == 18) {
                    changeState(10, STEP_ONE);
                }
                this.game.startSlide(63);
            } else {
                boostEnded = true;
            }
        } else {
            boostEnded = true;
        }
        // After the boost, the fighter walks if below levelCap (unless hurt) and cruises
        // otherwise. State 3 from action 10 is released.
        if (boostEnded) {
            if (this.speed < this.levelCap) {
                if (this.mode != STEP_FOUR) {
                    this.mode = STEP_ONE;
                }
            } else {
                this.mode = STEP_THREE;
            }
            if (this.state == STEP_THREE) {
                this.state = REACH_LIMIT_UNUSED_PLACEHOLDER;
                this.busy = false;
            }
            this.game.startSlide(18);
        }
    }

    void hurt() {
        this.speed = (byte) (this.speed / STEP_TWO);
        if (this.speed <= 0) {
            this.speed = (byte) 0;
            this.mode = (byte) 0;
        }
    }

    void hide() {
        // A lane change in progress is rolled back to the lane it started from.
        if (isMoving(this)) {
            if (this.state == STATE_ADVANCE) {
                scroll(this.targetY - 14 - this.posY);
            } else {
                scroll(this.targetY + 14 - this.posY);
            }
        }
        // Cleared first, or changeState would reject action 6.
        this.busy = false;
        changeState(PHASE_RESET + STEP_ONE, STEP_ONE);
        this.hiding = true;
        this.speed = (byte) 0;
        this.hideTimer = (byte) 0;
    }

    void setLevel(int level) {
        this.speed = (byte) level;
        // Dropping below the cap resumes acceleration unless hurt.
        if (level < this.levelCap && this.mode != STEP_FOUR) {
            this.mode = STEP_ONE;
        }
    }

    void fight(int levelA, int levelB, byte range, Fighter other) {
        // Range 0 is a rider hit. Outcome 1 takes levelB, 3 takes levelA, 2 takes their average;
        // 40 and 20 give 30.
        if (range == 0) {
            switch (this.hitResult) {
                case STEP_ONE /*1*/:
                    setLevel(levelB);
                    break;
                case STEP_TWO /*2*/:
                    setLevel((levelA + levelB) >> STEP_ONE);
                    break;
                case STEP_THREE /*3*/:
                    setLevel(levelA);
                    break;
                default:
                    break;
            }
            return;
        }
        // Stores other's view of the overlap, used by the range-2 branch.
        other.hitResult = compareFrame(other, this.posX, 50);
        int slide;
        if (range == STEP_ONE) {
            switch (this.hitResult) {
                // Pushes this fighter clear ahead of other, with a gap clamped to 1..5. Other at
                // speed 6 gives a gap of 3, and other keeps 3/4 of its speed.
                case STEP_THREE /*3*/:
                    slide = Math.max(STEP_ONE, Math.min(other.speed >> STEP_ONE, STEP_FOUR + STEP_ONE));
                    this.posX = (other.posX + 50) + slide;
                    if (this == this.game.focusCar) {
                        this.game.cameraX = this.posX;
                    }
                    other.setLevel((other.speed * STEP_THREE) >> STEP_TWO);
                    break;
                default:
                    break;
            }
            return;
        }
        if (range == STEP_TWO) {
            // Range 2: each fighter not hit squarely from its own side knocks the other into
            // hiding and keeps 7/8 of its speed. 40 becomes 35. Both may hide.
            if (this.hitResult != STEP_ONE) {
                other.hide();
                this.game.onCarBump(this, other);
                if (this.speed > 0) {
                    setLevel((this.speed * PHASE_DONE) >> STEP_THREE);
                }
            }
            if (other.hitResult != STEP_ONE) {
                hide();
                this.game.onCarBump(other, this);
                if (other.speed > 0) {
                    other.setLevel((other.speed * PHASE_DONE) >> STEP_THREE);
                }
            }
        }
    }

    // Picks the lane with the least dangerous obstacle ahead:
    // 0 keeps the lane, 3 moves to y - 14, 4 moves to y + 14.
    byte pickAttackDir() {
        int range = Math.min(this.speed / STEP_THREE, STEP_THREE);
        if (range == 0) {
            return (byte) 0;
        }
        // Distance covered during one lane change plus a body length. Speed 20 gives 18*14/3 + 50
        // = 134.
        int upDist = (((this.speed * 9) / 10) * 14 / range) + 50;
        int upY = this.posY - 14;
        int downY = this.posY + 14;
        // Slots are own lane, lane y-14 and lane y+14. -1 means clear; otherwise the slot holds
        // the kind2 of the first threat, or 12 past the road edge.
        int[] dangers = new int[]{-1, -1, -1};
        int n = this.game.entities.size();
        int i = ATTACK_NONE;
        while (i < n) {
            Actor actor = (Actor) this.game.entities.elementAt(i);
            // Threats are advancing riders, or visible fighters slower than this one.
            boolean threat = (actor.kind2 < SIDE_HOME && actor.state == STATE_ADVANCE)
                    || (actor.kind2 >= SIDE_HOME && !((Fighter) actor).hiding && this.speed > actor.speed);
            if (threat && actor.posX > this.posX) {
                int overlap = 0;
                if (dangers[ATTACK_NONE] == -1) {
                    if (actor.posX <= this.posX + upDist) {
                        if (Math.abs(this.scrollY - actor.scrollY) <= 4) {
                            dangers[ATTACK_NONE] = actor.kind2;
                        }
                    }
                } else {
                    overlap = STEP_ONE;
                }
                int northY = this.scrollY - 14;
                if (dangers[STEP_ONE] == -1 && upY > 100) {
                    // Side lanes are scanned over twice the distance.
                    if (actor.posX <= this.posX + (upDist << STEP_ONE)) {
                        if (Math.abs(northY - actor.scrollY) <= 4) {
                            dangers[STEP_ONE] = actor.kind2;
                        }
                    }
                } else {
                    if (upY <= 100) {
                        dangers[STEP_ONE] = 12;
                    }
                    overlap += STEP_ONE;
                }
                int southY = this.scrollY + 14;
                if (dangers[STEP_TWO] == -1 && downY <= 170) {
                    if (actor.posX <= this.posX + (upDist << STEP_ONE)) {
                        if (Math.abs(southY - actor.scrollY) <= 4) {
                            dangers[STEP_TWO] = actor.kind2;
                        }
                    }
                } else {
                    if (downY > 170) {
                        dangers[STEP_TWO] = 12;
                    }
                    overlap += STEP_ONE;
                }
                // Stops once all three slots were already filled before this actor.
                if (overlap == STEP_THREE) {
                    break;
                }
            }
            i += STEP_ONE;
        }
        // Indexed by kind2 0..12, where 12 is the road edge. Higher is preferred; ties favour
        // keeping the lane, then moving up.
        int[] safety = new int[]{3, 4, 4, 2, 3, 5, 5, 0, 1, 1, 1, 1, 0};
        // A clear lane wins outright, checked in the order own, up, down.
        if (dangers[ATTACK_NONE] == -1) {
            return (byte) 0;
        }
        if (dangers[STEP_ONE] == -1) {
            return (byte) 3;
        }
        if (dangers[STEP_TWO] == -1) {
            return (byte) 4;
        }
        if (safety[dangers[ATTACK_NONE]] >= safety[dangers[STEP_ONE]] && safety[dangers[ATTACK_NONE]] >= safety[dangers[STEP_TWO]]) {
            return (byte) 0;
        }
        if (safety[dangers[STEP_ONE]] >= safety[dangers[ATTACK_NONE]] && safety[dangers[STEP_ONE]] >= safety[dangers[STEP_TWO]]) {
            return (byte) 3;
        }
        return (byte) 4;
    }

    /**
     * Returns 4 or 3 when a visible fighter sits 17..32 px behind in the lane at +14 or -14, and 0
     * otherwise. The distance check excludes this fighter itself.
     */
    byte findAmbush() {
        int i;
        if (this.game.gameMode == 0) {
            Fighter enemyCar = this.game.playerCar;
            if (!enemyCar.hiding && this.posX - enemyCar.posX > 16 && this.posX - enemyCar.posX < 33) {
                if (enemyCar.scrollY - this.scrollY == 14) {
                    return (byte) 4;
                }
                if (this.scrollY - enemyCar.scrollY == 14) {
                    return (byte) 3;
                }
            }
        } else {
            int n = this.game.entities.size();
            for (i = ATTACK_NONE; i < n; i += STEP_ONE) {
                Actor actor = (Actor) this.game.entities.elementAt(i);
                if (actor.kind2 >= SIDE_HOME) {
                    Fighter f = (Fighter) actor;
                    if (!f.hiding && this.posX - f.posX > 16 && this.posX - f.posX < 33) {
                        if (f.scrollY - this.scrollY == 14) {
                            return (byte) 4;
                        }
                        if (this.scrollY - f.scrollY == 14) {
                            return (byte) 3;
                        }
                    }
                }
            }
        }
        return (byte) 0;
    }

    void interact(Actor actor) {
        if (actor.kind2 != 7) {
            // Same lane means scrollY within 4 px. Kind 7 is checked 10 px higher with a 12 px
            // tolerance.
            if (Math.abs(this.scrollY - actor.scrollY) > 4) {
                return;
            }
        } else if (Math.abs(this.scrollY - (actor.scrollY - 10)) > 12) {
            return;
        }
        if (actor.kind2 < SIDE_HOME) {
            Rider r = (Rider) actor;
            if (r.state == STATE_ADVANCE) {
                byte result = compareFrame(this, r.posX, Rider.hitOffsets[r.kind2]);
                if (result != 0) {
                    this.hitResult = result;
                    r.advance(this.speed);
                    switch (r.kind2) {
                        case ATTACK_NONE /*0*/:
                            // Speed 40 against kind 0 gives levelA 30 and levelB 20.
                            fight((this.speed * 3) >> STEP_TWO, this.speed >> STEP_ONE, (byte) 0, null);
                            break;
                        case STEP_ONE /*1*/:
                            fight((int) this.speed, (this.speed * 9) / 10, (byte) 0, null);
                            break;
                        case STEP_TWO /*2*/:
                            fight((int) this.speed, (this.speed * 4) / 5, (byte) 0, null);
                            break;
                        case STEP_THREE /*3*/:
                        case STEP_FOUR /*4*/:
                            fight((this.speed << STEP_ONE) / STEP_THREE, 0, (byte) 0, null);
                            break;
                        case PHASE_RESET /*5*/:
                        case PHASE_HOLD /*6*/:
                            fight((int) this.speed, (this.speed * 19) / 20, (byte) 0, null);
                            break;
                        case PHASE_DONE /*7*/:
                            fight((this.speed << STEP_ONE) / STEP_THREE, 0, (byte) 0, null);
                            break;
                        default:
                            break;
                    }
                    this.game.onItemCollect(this, r);
                    // A front hit on kind 3 or 4 above speed 8 triggers action 9, which gives
                    // state 2 and keeps the mode.
                    if ((r.kind2 == STEP_THREE || r.kind2 == STEP_FOUR) && this.hitResult == STEP_ONE && this.speed > 8) {
                        changeState(PHASE_LATE + PHASE_HOLD, STEP_ONE);
                    }
                }
            }
        } else {
            Fighter c = (Fighter) actor;
            if (!c.hiding && !this.hiding) {
                byte result;
                // A collision during a lane change uses range 2; side by side uses range 1.
                if (isMoving(this) || isMoving(c)) {
                    result = compareFrame(this, c.posX, 50);
                    if (result != 0) {
                        this.hitResult = result;
                        fight(0, 0, (byte) 2, c);
                        this.game.onItemCollect(this, (Actor) c);
                    }
                } else {
                    result = compareFrame(this, c.posX, 50);
                    if (result != 0) {
                        this.hitResult = result;
                        fight(0, 0, (byte) 1, c);
                        this.game.onItemCollect(this, (Actor) c);
                    }
                }
            }
        }
        // hitResult stays set until draw() consumes it.
        if (this.hitResult != 0) {
            this.sprite.state = (byte) -1;
        }
    }

    boolean isMoving(Fighter f) {
        return f.state == STATE_RETREAT || f.state == STATE_ADVANCE;
    }

    byte compareFrame(Fighter car, int carX, int spriteWidth) {
        // Bodies are 50 px wide. Returns 0 without overlap; otherwise it rates where the other
        // midpoint falls: past 33 px gives 1, past 16 gives 2, else 3.
        if (car.posX + 50 <= carX || car.posX >= carX + spriteWidth) {
            return ATTACK_NONE;
        }
        int mid = carX + (spriteWidth >> STEP_ONE);
        if (mid > car.posX + 33) {
            return STEP_ONE;
        }
        if (mid > car.posX + 16) {
            return STEP_TWO;
        }
        return STEP_THREE;
    }

    void draw(Graphics g, int offsetX, int offsetY) {
        if (this.state < 0) {
            paintBody(g, offsetX, offsetY);
        } else if (super.drawAnimation(g, this.posX - offsetX, this.posY - offsetY) <= this.frameIndex) {
            this.frameIndex = 0;
            this.hitCount--;
            if (this.hitCount == 0) {
                this.busy = false;
                if (this.state == STEP_ONE) {
                    this.hiding = false;
                    changeState(STEP_ONE, STEP_ONE);
                } else {
                    this.state = REACH_LIMIT_UNUSED_PLACEHOLDER;
                }
            }
        }
        if (this.hitResult != 0) {
            if (!this.spriteFlag) {
                this.spriteFlag = true;
                // The spark is drawn once per hit. Its x offset is 41 for outcome 1, 18 for 2 and
                // -5 for 3.
                this.sprite.render(g, STEP_TWO, ((this.posX - offsetX) + ((70 * (STEP_THREE - this.hitResult)) / STEP_THREE)) - 5, this.posY - offsetY + 11);
            }
            this.hitResult = (byte) 0;
        } else {
            this.spriteFlag = false;
        }
    }

    void paintBody(Graphics g, int offsetX, int offsetY) {
        int frame = -1;
        switch (this.state) {
            case REACH_LIMIT_UNUSED_PLACEHOLDER /*-50*/:
                if (this.kind2 == SIDE_HOME) {
                    frame = 0;
                    break;
                }
                frame = this.kind2 - 9;
                break;
            case STATE_HIDE /*-3*/: {
                int hideFrame;
                if (this.kind2 == SIDE_HOME) {
                    hideFrame = SIDE_HOME;
                } else {
                    hideFrame = this.kind2 - 5;
                }
                drawFrame(g, hideFrame, (this.posX - offsetX) - 2, (this.posY - offsetY) + 20);
                return;
            }
            case STATE_RETREAT /*-2*/:
                if (this.kind2 == SIDE_HOME) {
                    frame = STEP_TWO;
                    break;
                }
                frame = (this.kind2 << STEP_ONE) - 10;
                break;
            case STATE_ADVANCE /*-1*/:
                if (this.kind2 == SIDE_HOME) {
                    frame = STEP_ONE;
                    break;
                }
                frame = (this.kind2 << STEP_ONE) - 11;
                break;
            default:
                break;
        }
        // Above levelCap, two boost sprites are drawn around the body.
        if (this.speed > this.levelCap) {
            this.sprite.render(g, 0, (this.posX - offsetX) - 60, (this.posY - offsetY) + 2);
            this.sprite.render(g, 1, (this.posX - offsetX) - 5, (this.posY - offsetY) + 2);
        }
        drawFrame(g, frame, this.posX - offsetX, this.posY - offsetY);
        if (this.sprite.state == 0) {
            int yPos = this.posY - offsetY;
            if (this.kind2 > SIDE_HOME) {
                // Cancels the setColumn shift, so the shadow sits at the shared lane y.
                yPos += yOffsets[this.kind2 - 8] - yOffsets[0];
            }
            if (this.game.phase <= 1) {
                this.sprite.render(g, 0, this.posX - offsetX, yPos);
            }
        }
    }
}
