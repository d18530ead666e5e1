/*
 * Moves a racer forward, between lanes and into hiding, and resolves its collisions. changeState
 * turns an action index 0..10 into a state and speed mode through ACTION_TABLE and MODE_TABLE.
 * update runs one tick: lane motion, the mode handler, forward motion and random stops. interact
 * rates contact with rateOverlap and hands the result to fight, which sets speeds, pushes fighters
 * apart or makes them hide. busy holds off new actions until a lane move or animation ends, and
 * hitResult lives from a collision until the next draw shows its spark.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter extends Actor {
    static final byte MID_OFFSET = 50;
    static final byte MAX_GUARD = 80;
    static final byte FACE_LEFT = (byte) -1;
    static final byte FACE_NONE = (byte) 0;
    static final byte STATE_DRIVE = (byte) -50;
    static final byte STATE_HIDE = (byte) -3;
    static final byte STATE_LANE_UP = (byte) -2;
    static final byte STATE_LANE_DOWN = (byte) -1;
    static final byte MODE_NONE = (byte) 0;
    static final byte MODE_ACCELERATE = (byte) 1;
    static final byte MODE_BOOST = (byte) 2;
    static final byte MODE_CRUISE = (byte) 3;
    static final byte MODE_HURT = (byte) 4;
    static final byte PHASE_NONE = (byte) 0;
    static final byte PHASE_BEGIN = (byte) 1;
    static final byte PHASE_MID = (byte) 2;
    static final byte PHASE_END = (byte) 4;
    static final byte KIND_POLICE = (byte) 9;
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
    /**
     * Both tables are indexed by the action number passed to changeState, so an action must be
     * below 11.
     */
    static byte[] ACTION_TABLE;
    static byte[] MODE_TABLE;
    /**
     * Set by changeState for every state but STATE_DRIVE and STATE_HIDE. While set, only action 5
     * gets through changeState. snapToTarget, hide, the end of a boost and draw clear it.
     */
    boolean busy;
    /**
     * Set by hide. A hiding fighter skips acceleration, flee rolls and fighter collisions. A kind
     * above KIND_PLAYER stops hiding after 20 update ticks.
     */
    boolean hiding;
    /**
     * Set at the end of setup; until then update leaves hideTimer alone.
     */
    boolean ready;
    byte mode;
    /**
     * Set by setSpeedParams: accelerate adds stepGain every stepInterval ticks up to topSpeed, and
     * action 1 launches at launchSpeed.
     */
    byte launchSpeed;
    byte topSpeed;
    byte stepGain;
    byte stepInterval;
    /**
     * Speed before a lane move cut it to 90%; snapToTarget restores it.
     */
    byte savedSpeed;
    /**
     * Pixels per tick of a lane move, 1..3, negated when moving up.
     */
    byte moveStep;
    /**
     * counters[0] counts ticks for accelerate, counters[1] for the extra speed in boost.
     */
    byte[] counters;
    short targetY;
    /**
     * Animation passes still to play in a non-negative state; draw decrements it each time the
     * animation wraps.
     */
    byte loopsLeft;
    byte hideTimer;
    /**
     * fleeRow selects the fleeTable row, fleeDistance counts pixels since the last roll, and
     * fleeing holds the fighter at speed 0 until the camera catches up.
     */
    int fleeRow;
    int fleeDistance;
    boolean fleeing;
    static final short[][] fleeTable;
    Sprite sprite;
    static final byte ATTACK_LIGHT = 1;
    static final byte ATTACK_HEAVY = 2;
    static final byte ATTACK_SPECIAL = 3;
    static final byte GUARD_NONE = 0;
    static final byte GUARD_HIGH = 1;
    static final byte GUARD_LOW = 2;
    /**
     * 0 means no hit; 1..3 come from rateOverlap and tell where the other body's centre lies: 1
     * front, 2 middle, 3 rear.
     */
    byte hitResult;
    byte pendingHit;
    /**
     * Keeps the spark to a single render while hitResult stays set over consecutive draws.
     */
    boolean sparkDrawn;

    static {
        // Maps an action index 0..10 to a state: 3 moves up a lane, 4 down, 6 hides, 7..10
        // become states 0..3, and the rest become STATE_DRIVE.
        ACTION_TABLE = new byte[]{STATE_DRIVE, STATE_DRIVE, STATE_DRIVE, STATE_LANE_UP, STATE_LANE_DOWN, STATE_DRIVE, STATE_HIDE, 0, 1, 2, 3};
        // A -1 entry leaves the mode unchanged; action 5 sets MODE_HURT and action 6 sets
        // MODE_NONE.
        MODE_TABLE = new byte[]{-1, MODE_ACCELERATE, MODE_BOOST, -1, -1, MODE_HURT, MODE_NONE, -1, -1, -1, -1};
        // Row fleeRow: {distance added to fleeDistance between flee rolls, percent chance per
        // roll}.
        fleeTable = new short[][]{{1000, 15}, {800, 10}, {1200, 20}};
    }

    public Fighter(Main game, int kind) {
        super(game);
        this.kind = (byte) kind;
    }

    /**
     * setup must run before update, boost or draw, since they use counters and sprite. posX starts
     * at 0.
     */
    void setup(byte sheetId, byte animId, int lane) {
        super.setup(sheetId, animId, lane);
        this.posX = 0;
        // yOffsets is indexed by kind - 8, so kind must be at least KIND_PLAYER.
        this.groundY = this.posY + yOffsets[this.kind - 8];
        this.counters = new byte[2];
        this.sprite = new Sprite(this.main);
        this.sprite.loadFrames(Main.IMG_EFFECT, (byte) 3);
        this.ready = true;
    }

    /**
     * Column 0 gives posY 100 and each column adds 14, matching the 100..170 lane range checked by
     * changeState and pickLane. For example, column 3 gives posY 142.
     */
    void setColumn(int column) {
        this.posY = 100 + (column * 14);
        if (this.kind > KIND_PLAYER) {
            // Shifts posY so groundY matches a KIND_PLAYER fighter in the same column: groundY =
            // 100 + 14*column + yOffsets[0] for every kind.
            this.posY += yOffsets[0] - yOffsets[this.kind - 8];
        }
        this.groundY = this.posY + yOffsets[this.kind - 8];
    }

    void setSpeedParams(int stepGain, int stepInterval, int topSpeed, int launchSpeed) {
        this.stepGain = (byte) stepGain;
        this.stepInterval = (byte) stepInterval;
        this.topSpeed = (byte) topSpeed;
        this.launchSpeed = (byte) launchSpeed;
    }

    /**
     * Applies an action index with a number of animation passes. Lane actions 3 and 4 need speed
     * of at least 3, since moveStep = min(speed/3, 3): speed 10 gives 3 and speed 5 gives 1. Below
     * that the old state is restored and nothing else changes.
     */
    void changeState(int action, int loops) {
        if (this.busy && action != 5) {
            return;
        }
        if (action == 5 && this.busy && this.state == 0) {
            return;
        }
        // Action 1 only raises speed to launchSpeed; it never lowers it.
        if (action == 1 && this.speed >= this.launchSpeed) {
            return;
        }
        if (action == 1) {
            this.speed = this.launchSpeed;
        }
        // Captured before ACTION_TABLE overwrites state, so a rejected lane move can roll back.
        byte oldState = this.state;
        // Action 8 is reserved for KIND_PLAYER fighters.
        if (action == 8 && this.kind != KIND_PLAYER) {
            return;
        }
        this.state = ACTION_TABLE[action];
        if (this.state == STATE_LANE_DOWN || this.state == STATE_LANE_UP) {
            this.moveStep = (byte) Math.min(this.speed / 3, 3);
            if (this.moveStep == 0) {
                this.state = oldState;
                return;
            }
            // Moving down needs a target of at most 170. Moving up needs a target above 100.
            // Otherwise the old state is kept.
            if ((this.state != STATE_LANE_DOWN || this.posY + 14 > 170) && (this.state != STATE_LANE_UP || this.posY - 14 <= 100)) {
                this.state = oldState;
                return;
            }
            // Kept for snapToTarget. For example, speed 20 drops to 18 during the move and returns
            // to 20 afterwards.
            this.savedSpeed = this.speed;
            if (this.state == STATE_LANE_UP) {
                this.moveStep = (byte) (-this.moveStep);
            }
            this.speed = (byte) ((this.speed * 9) / 10);
            if (this.state == STATE_LANE_DOWN) {
                this.targetY = (short) (this.posY + 14);
            } else {
                this.targetY = (short) (this.posY - 14);
            }
        }
        // Only reached once a lane move has passed its checks, because the rejected branches
        // return first.
        if (MODE_TABLE[action] != -1) {
            this.mode = MODE_TABLE[action];
        }
        this.loopsLeft = (byte) loops;
        // STATE_DRIVE and hiding leave the fighter unlocked; every other state locks it and
        // restarts the animation.
        if (!(this.state == STATE_DRIVE || this.state == STATE_HIDE)) {
            this.busy = true;
            this.frameIndex = 0;
            this.frameTick = 0;
        }
    }

    /**
     * One tick in this order: lane motion, the effect sprite state, the mode handler, forward
     * motion or waiting while fleeing, the hide timer, then the race finish or police pacing, and
     * last the flee roll.
     */
    void update() {
        // The move stops on reaching or passing targetY; snapToTarget then places posY exactly on
        // the target.
        if (this.state == STATE_LANE_DOWN) {
            shiftY(this.moveStep);
            if (this.posY >= this.targetY) {
                snapToTarget();
            }
        } else if (this.state == STATE_LANE_UP) {
            shiftY(this.moveStep);
            if (this.posY <= this.targetY) {
                snapToTarget();
            }
        }
        // A stopped fighter sets sprite.state 0, which makes paintBody draw the effect. Above
        // speed 8 it becomes -1. Speeds 1..8 leave it as it was.
        if (this.speed == 0) {
            this.sprite.state = 0;
        } else if (this.speed > 8) {
            this.sprite.state = -1;
        }
        switch (this.mode) {
            case MODE_ACCELERATE:
                accelerate();
                break;
            case MODE_BOOST:
                boost();
                break;
            case MODE_HURT:
                hurt();
                break;
            default:
                break;
        }
        // A fighter stopped by a flee roll waits until it is within screenW of the camera, then
        // relaunches at launchSpeed.
        if (this.fleeing) {
            if (this.posX - this.game.cameraX < this.game.screenW) {
                changeState(1, 1);
                this.fleeing = false;
            }
        } else {
            // Position and the flee odometer both advance by speed; while fleeing, neither moves.
            this.posX += this.speed;
            this.fleeDistance += this.speed;
        }
        if (this.kind > KIND_PLAYER && this.ready) {
            if (this.hiding) {
                this.hideTimer++;
            }
            // Every 20 ticks of hiding return the fighter to STATE_DRIVE in accelerate mode.
            if (this.hideTimer == 20) {
                this.hiding = false;
                this.state = STATE_DRIVE;
                this.mode = MODE_ACCELERATE;
                this.hideTimer = 0;
            }
        }
        // Outside gameMode 0, reaching game.progress fires action 5 each tick, which sets
        // MODE_HURT so speed halves. In gameMode 0 a police fighter stays near the player. More
        // than 50 px ahead, it sheds 3 speed per tick down to 0. More than 50 px behind, it gains
        // 2 up to topSpeed.
        if (this.game.gameMode != 0) {
            if (this.posX >= this.game.progress) {
                changeState(5, 1);
            }
        } else if (this.kind == KIND_POLICE && !this.hiding) {
            if (this.posX > this.game.playerCar.posX + 50) {
                this.speed = (byte) Math.max(this.speed - 3, 0);
            } else if (this.posX < this.game.playerCar.posX - 50) {
                this.speed = (byte) Math.min(this.speed + 2, this.topSpeed);
            }
        }
        // Row 0 rolls after more than 1000 px with a 15% chance, and fleeDistance restarts at 0.
        // Masking to 24 bits keeps the random value non-negative, so % 100 gives 0..99. The stop
        // only happens more than 300 px ahead of the player.
        if (this.fleeDistance > fleeTable[this.fleeRow][0] && !this.hiding) {
            this.fleeDistance = 0;
            int t = (this.game.random.nextInt() & 0xffffff) % 100;
            if (t < fleeTable[this.fleeRow][1] && this.posX > this.game.playerCar.posX + 300) {
                this.speed = 0;
                this.fleeing = true;
            }
        }
    }

    /**
     * Acts only while still in a lane state. Unless the fighter is hurt or stopped, driving
     * resumes at savedSpeed. Each completed move clears busy and adds 1 to game.bonus.
     */
    void snapToTarget() {
        if (isMoving(this)) {
            // Moves groundY by the same amount so the posY/groundY offset is kept.
            this.groundY += this.targetY - this.posY;
            this.posY = this.targetY;
            if (!(this.mode == MODE_HURT || this.mode == MODE_NONE)) {
                this.state = STATE_DRIVE;
                this.speed = this.savedSpeed;
            }
            this.busy = false;
            this.game.bonus += 1;
        }
    }

    /**
     * counters[0] counts ticks up to stepInterval and then stepGain is added. For example,
     * stepInterval 3 and stepGain 2 add 2 speed every third call.
     */
    void accelerate() {
        if (!this.hiding) {
            this.counters[0]++;
            if (this.counters[0] == this.stepInterval) {
                this.speed = (byte) (this.speed + this.stepGain);
                this.counters[0] = 0;
            }
            // On reaching topSpeed in accelerate mode, speed is clamped and the fighter switches to
            // cruising.
            if (this.speed >= this.topSpeed && this.mode == MODE_ACCELERATE) {
                this.speed = this.topSpeed;
                this.mode = MODE_CRUISE;
            }
        }
    }

    /**
     * Runs each tick in MODE_BOOST. It spends the game's speedBar for extra speed and stops when
     * the bar is empty or speed reaches 80, then picks the next mode.
     */
    void boost() {
        boolean boostEnded = false;
        if (this.speed < this.topSpeed) {
            accelerate();
        }
        // The boost drains 4 per tick, floored at 0, and adds 1 speed every 5 ticks. It may exceed
        // topSpeed but stops at 80.
        if (this.game.speedBar > 0) {
            if (this.speed < 80) {
                this.game.speedBar -= 4;
                if (this.game.speedBar < 0) {
                    this.game.speedBar = 0;
                }
                this.counters[1]++;
                if (this.counters[1] == 5) {
                    this.speed = (byte) (this.speed + 1);
                    this.counters[1] = 0;
                }
                // Action 10 (state 3) fires when the fighter sits exactly 18 px ahead of cameraX.
                if (this.posX - this.game.cameraX == 18) {
                    changeState(10, 1);
                }
                this.game.startSlide(63);
            } else {
                boostEnded = true;
            }
        } else {
            boostEnded = true;
        }
        // After the boost, the fighter accelerates if below topSpeed (unless hurt) and cruises
        // otherwise. State 3 from action 10 is released.
        if (boostEnded) {
            if (this.speed < this.topSpeed) {
                if (this.mode != MODE_HURT) {
                    this.mode = MODE_ACCELERATE;
                }
            } else {
                this.mode = MODE_CRUISE;
            }
            if (this.state == 3) {
                this.state = STATE_DRIVE;
                this.busy = false;
            }
            this.game.startSlide(18);
        }
    }

    /**
     * Halves speed each tick with integer division: 40, 20, 10, 5, 2, 1, 0. At 0 the mode becomes
     * MODE_NONE, so update stops calling it.
     */
    void hurt() {
        this.speed = (byte) (this.speed / 2);
        if (this.speed <= 0) {
            this.speed = 0;
            this.mode = MODE_NONE;
        }
    }

    /**
     * A fighter caught mid-move is shifted back by the gap between posY and the lane it started
     * from, because snapToTarget does nothing once the state is no longer a lane state.
     */
    void hide() {
        if (isMoving(this)) {
            if (this.state == STATE_LANE_DOWN) {
                shiftY(this.targetY - 14 - this.posY);
            } else {
                shiftY(this.targetY + 14 - this.posY);
            }
        }
        // busy is cleared first so changeState accepts action 6, which sets STATE_HIDE and
        // MODE_NONE.
        this.busy = false;
        changeState(6, 1);
        this.hiding = true;
        this.speed = 0;
        this.hideTimer = 0;
    }

    /**
     * Any value below topSpeed puts a fighter that is not hurt back into accelerate mode. At or
     * above topSpeed, the mode is left as it is.
     */
    void setSpeed(int speed) {
        this.speed = (byte) speed;
        if (speed < this.topSpeed && this.mode != MODE_HURT) {
            this.mode = MODE_ACCELERATE;
        }
    }

    /**
     * Resolves a hit after interact set hitResult. Range 0 is a rider hit with two candidate
     * speeds. Range 1 is a hit between fighters that are not changing lane. Range 2 is a hit while
     * either fighter changes lane, and either side may be made to hide.
     */
    void fight(int speedA, int speedB, byte range, Fighter other) {
        // Range 0 is a rider hit. Outcome 1 takes speedB, 3 takes speedA, 2 takes their average;
        // 40 and 20 give 30.
        if (range == 0) {
            switch (this.hitResult) {
                case 1:
                    setSpeed(speedB);
                    break;
                case 2:
                    setSpeed((speedA + speedB) >> 1);
                    break;
                case 3:
                    setSpeed(speedA);
                    break;
                default:
                    break;
            }
            return;
        }
        // Rates this fighter's position from other's side, so range 2 can judge both fighters.
        other.hitResult = rateOverlap(other, this.posX, 50);
        int slide;
        if (range == 1) {
            switch (this.hitResult) {
                case 3:
                    // Outcome 3 means other is behind this fighter. This fighter is placed past
                    // other's front by half of other's speed, clamped to 1..5, and other keeps 3/4
                    // of its speed. For example, other at speed 20 gives a slide of 5.
                    slide = Math.max(1, Math.min(other.speed >> 1, 5));
                    this.posX = (other.posX + 50) + slide;
                    // The camera follows the focus car through the jump, so it does not fall
                    // behind.
                    if (this == this.game.focusCar) {
                        this.game.cameraX = this.posX;
                    }
                    other.setSpeed((other.speed * 3) >> 2);
                    break;
                default:
                    break;
            }
            return;
        }
        if (range == 2) {
            // Each side whose rating is not 1 makes the other side hide and keeps 7/8 of its own
            // speed if it is moving. For example, 40 becomes 35.
            if (this.hitResult != 1) {
                other.hide();
                this.game.onCarBump(this, other);
                if (this.speed > 0) {
                    setSpeed((this.speed * 7) >> 3);
                }
            }
            if (other.hitResult != 1) {
                hide();
                this.game.onCarBump(other, this);
                if (other.speed > 0) {
                    other.setSpeed((other.speed * 7) >> 3);
                }
            }
        }
    }

    // Picks the lane with the least dangerous obstacle ahead:
    // 0 keeps the lane, 3 moves to y - 14, 4 moves to y + 14.
    byte pickLane() {
        // Same moveStep rule as changeState: below speed 3 no lane change is possible.
        int range = Math.min(this.speed / 3, 3);
        if (range == 0) {
            return 0;
        }
        // Look-ahead is the distance covered at 90% speed during the 14/range ticks of a move,
        // plus 50. Speed 30 gives 27*14/3 = 126, plus 50 = 176. Side lanes look twice as far.
        int upDist = (((this.speed * 9) / 10) * 14 / range) + 50;
        int upY = this.posY - 14;
        int downY = this.posY + 14;
        // Slots are own lane, lane y-14 and lane y+14. -1 means clear; otherwise the slot holds
        // the kind of the first threat, or 12 past the road edge.
        int[] dangers = new int[]{-1, -1, -1};
        int n = this.game.entities.size();
        int i = 0;
        while (i < n) {
            Actor actor = (Actor) this.game.entities.elementAt(i);
            // Threats are riders not yet hit, or visible fighters slower than this one.
            boolean threat = (actor.kind < KIND_PLAYER && actor.state == Rider.NO_STATE)
                    || (actor.kind >= KIND_PLAYER && !((Fighter) actor).hiding && this.speed > actor.speed);
            if (threat && actor.posX > this.posX) {
                int overlap = 0;
                // A filled slot is never overwritten. overlap counts how many slots are already
                // settled for this actor, and the scan stops when all three are.
                if (dangers[0] == -1) {
                    if (actor.posX <= this.posX + upDist) {
                        if (Math.abs(this.groundY - actor.groundY) <= 4) {
                            dangers[0] = actor.kind;
                        }
                    }
                } else {
                    overlap = 1;
                }
                int northY = this.groundY - 14;
                if (dangers[1] == -1 && upY > 100) {
                    if (actor.posX <= this.posX + (upDist << 1)) {
                        if (Math.abs(northY - actor.groundY) <= 4) {
                            dangers[1] = actor.kind;
                        }
                    }
                } else {
                    // A side lane beyond 100 or 170 is marked 12, which scores 0 in safety, the
                    // lowest.
                    if (upY <= 100) {
                        dangers[1] = 12;
                    }
                    overlap += 1;
                }
                int southY = this.groundY + 14;
                if (dangers[2] == -1 && downY <= 170) {
                    if (actor.posX <= this.posX + (upDist << 1)) {
                        if (Math.abs(southY - actor.groundY) <= 4) {
                            dangers[2] = actor.kind;
                        }
                    }
                } else {
                    if (downY > 170) {
                        dangers[2] = 12;
                    }
                    overlap += 1;
                }
                if (overlap == 3) {
                    break;
                }
            }
            i++;
        }
        // Indexed by kind 0..12, where 12 is the road edge. Higher is preferred; ties favour
        // keeping the lane, then moving up.
        int[] safety = new int[]{3, 4, 4, 2, 3, 5, 5, 0, 1, 1, 1, 1, 0};
        // A clear lane wins outright, checked in the order own, up, down.
        if (dangers[0] == -1) {
            return 0;
        }
        if (dangers[1] == -1) {
            return 3;
        }
        if (dangers[2] == -1) {
            return 4;
        }
        if (safety[dangers[0]] >= safety[dangers[1]] && safety[dangers[0]] >= safety[dangers[2]]) {
            return 0;
        }
        if (safety[dangers[1]] >= safety[dangers[0]] && safety[dangers[1]] >= safety[dangers[2]]) {
            return 3;
        }
        return 4;
    }

    /**
     * Returns 4 (down) or 3 (up) when a visible fighter is 17..32 px behind and exactly one lane
     * (14 px of groundY) below or above; otherwise 0. gameMode 0 checks only playerCar. Other
     * modes scan every entity of kind KIND_PLAYER or above, including this fighter, which never
     * matches because its distance to itself is 0.
     */
    byte findAmbush() {
        int i;
        if (this.game.gameMode == 0) {
            Fighter enemyCar = this.game.playerCar;
            if (!enemyCar.hiding && this.posX - enemyCar.posX > 16 && this.posX - enemyCar.posX < 33) {
                if (enemyCar.groundY - this.groundY == 14) {
                    return 4;
                }
                if (this.groundY - enemyCar.groundY == 14) {
                    return 3;
                }
            }
        } else {
            int n = this.game.entities.size();
            for (i = 0; i < n; i++) {
                Actor actor = (Actor) this.game.entities.elementAt(i);
                if (actor.kind >= KIND_PLAYER) {
                    Fighter f = (Fighter) actor;
                    if (!f.hiding && this.posX - f.posX > 16 && this.posX - f.posX < 33) {
                        if (f.groundY - this.groundY == 14) {
                            return 4;
                        }
                        if (this.groundY - f.groundY == 14) {
                            return 3;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Tests contact with one actor. A rider in NO_STATE is advanced, and fight picks this
     * fighter's new speed from two candidates for that rider kind. Fighters are rated with width
     * 50 and passed to fight as range 2 when either is changing lane, else as range 1.
     */
    void interact(Actor actor) {
        if (actor.kind != 7) {
            // Same lane means groundY within 4 px. Kind 7 is checked 10 px higher with a 12 px
            // tolerance.
            if (Math.abs(this.groundY - actor.groundY) > 4) {
                return;
            }
        } else if (Math.abs(this.groundY - (actor.groundY - 10)) > 12) {
            return;
        }
        if (actor.kind < KIND_PLAYER) {
            Rider r = (Rider) actor;
            if (r.state == Rider.NO_STATE) {
                byte result = rateOverlap(this, r.posX, Rider.hitOffsets[r.kind]);
                if (result != 0) {
                    this.hitResult = result;
                    r.advance(this.speed);
                    switch (r.kind) {
                        case 0:
                            // Speed 40 against kind 0 gives speedA 30 and speedB 20.
                            fight((this.speed * 3) >> 2, this.speed >> 1, (byte) 0, null);
                            break;
                        case 1:
                            fight(this.speed, (this.speed * 9) / 10, (byte) 0, null);
                            break;
                        case 2:
                            fight(this.speed, (this.speed * 4) / 5, (byte) 0, null);
                            break;
                        case 3:
                        case 4:
                            // On a front hit (1) speedB applies, so speed 30 stops at 0. On a rear
                            // hit (3) it becomes 20, and the middle gives 10.
                            fight((this.speed << 1) / 3, 0, (byte) 0, null);
                            break;
                        case 5:
                        case 6:
                            fight(this.speed, (this.speed * 19) / 20, (byte) 0, null);
                            break;
                        case 7:
                            fight((this.speed << 1) / 3, 0, (byte) 0, null);
                            break;
                        default:
                            break;
                    }
                    this.game.onCollision(this, r);
                    // A front hit on kind 3 or 4 above speed 8 also fires action 9.
                    if ((r.kind == 3 || r.kind == 4) && this.hitResult == 1 && this.speed > 8) {
                        changeState(9, 1);
                    }
                }
            }
        } else {
            Fighter c = (Fighter) actor;
            if (!c.hiding && !this.hiding) {
                byte result;
                if (isMoving(this) || isMoving(c)) {
                    result = rateOverlap(this, c.posX, 50);
                    if (result != 0) {
                        this.hitResult = result;
                        fight(0, 0, (byte) 2, c);
                        this.game.onCollision(this, c);
                    }
                } else {
                    result = rateOverlap(this, c.posX, 50);
                    if (result != 0) {
                        this.hitResult = result;
                        fight(0, 0, (byte) 1, c);
                        this.game.onCollision(this, c);
                    }
                }
            }
        }
        if (this.hitResult != 0) {
            this.sprite.state = -1;
        }
    }

    /**
     * True only for the two lane-move states.
     */
    boolean isMoving(Fighter f) {
        return f.state == STATE_LANE_UP || f.state == STATE_LANE_DOWN;
    }

    /**
     * Treats car as 50 px long from posX and returns 0 when the two spans do not overlap. For
     * example, car at 100 and a 50 px body at 130 have centre 155, which is more than 133, so the
     * result is 1.
     */
    byte rateOverlap(Fighter car, int carX, int spriteWidth) {
        if (car.posX + 50 <= carX || car.posX >= carX + spriteWidth) {
            return 0;
        }
        int mid = carX + (spriteWidth >> 1);
        if (mid > car.posX + 33) {
            return 1;
        }
        if (mid > car.posX + 16) {
            return 2;
        }
        return 3;
    }

    /**
     * Negative states draw a still body. States 0..3 play an animation that wraps once
     * drawAnimation returns a value no greater than frameIndex. When loopsLeft reaches 0 the
     * fighter unlocks; state 1 also ends hiding and relaunches with action 1.
     */
    void draw(Graphics g, int offsetX, int offsetY) {
        if (this.state < 0) {
            paintBody(g, offsetX, offsetY);
        } else if (super.drawAnimation(g, this.posX - offsetX, this.posY - offsetY) <= this.frameIndex) {
            this.frameIndex = 0;
            this.loopsLeft--;
            if (this.loopsLeft == 0) {
                this.busy = false;
                if (this.state == 1) {
                    this.hiding = false;
                    changeState(1, 1);
                } else {
                    this.state = STATE_DRIVE;
                }
            }
        }
        // The spark is offset along the body by hitResult: 1 gives 46, 2 gives 23 and 3 gives 0,
        // each minus 5. Clearing hitResult afterwards limits each hit to one frame.
        if (this.hitResult != 0) {
            if (!this.sparkDrawn) {
                this.sparkDrawn = true;
                this.sprite.render(g, 2, ((this.posX - offsetX) + ((70 * (3 - this.hitResult)) / 3)) - 5, this.posY - offsetY + 11);
            }
            this.hitResult = 0;
        } else {
            this.sparkDrawn = false;
        }
    }

    /**
     * Picks a still frame per state. The player uses frame 0 to drive, 1 down, 2 up and 8 to hide.
     * Other kinds compute frames from kind: kind 10 uses 1, 10, 9 and 5. A hiding fighter draws
     * only its hide frame.
     */
    void paintBody(Graphics g, int offsetX, int offsetY) {
        int frame = -1;
        switch (this.state) {
            case STATE_DRIVE:
                if (this.kind == KIND_PLAYER) {
                    frame = 0;
                    break;
                }
                frame = this.kind - 9;
                break;
            case STATE_HIDE: {
                int hideFrame;
                if (this.kind == KIND_PLAYER) {
                    hideFrame = 8;
                } else {
                    hideFrame = this.kind - 5;
                }
                drawFrame(g, hideFrame, (this.posX - offsetX) - 2, (this.posY - offsetY) + 20);
                return;
            }
            case STATE_LANE_UP:
                if (this.kind == KIND_PLAYER) {
                    frame = 2;
                    break;
                }
                frame = (this.kind << 1) - 10;
                break;
            case STATE_LANE_DOWN:
                if (this.kind == KIND_PLAYER) {
                    frame = 1;
                    break;
                }
                frame = (this.kind << 1) - 11;
                break;
            default:
                break;
        }
        // Above topSpeed, two boost sprites are drawn around the body.
        if (this.speed > this.topSpeed) {
            this.sprite.render(g, 0, (this.posX - offsetX) - 60, (this.posY - offsetY) + 2);
            this.sprite.render(g, 1, (this.posX - offsetX) - 5, (this.posY - offsetY) + 2);
        }
        drawFrame(g, frame, this.posX - offsetX, this.posY - offsetY);
        // The standstill effect is drawn at the level of the player's yOffset, and only while
        // game.phase is at most 1.
        if (this.sprite.state == 0) {
            int yPos = this.posY - offsetY;
            if (this.kind > KIND_PLAYER) {
                yPos += yOffsets[this.kind - 8] - yOffsets[0];
            }
            if (this.game.phase <= 1) {
                this.sprite.render(g, 0, this.posX - offsetX, yPos);
            }
        }
    }
}
