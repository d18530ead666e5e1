import javax.microedition.lcdui.Graphics;

/**
 * kind2 indexes the eight-entry offset tables, so it must be 0 to 7.
 */
public class Rider extends Actor {

	static final byte NO_STATE = -1;
	static final byte STATE_BEGIN = 0;
	static final byte STATE_START = 1;
	static final byte STATE_RUN = 2;
	static final byte STATE_CRASH = 3;
	static final byte STATE_TURN = 4;
	static final byte STATE_BRAKE = 5;
	static final byte STATE_BOOST = 6;
	static final byte STATE_END = 7;
	static byte[] startOffsets = {7, 19, 14, -14, -14, 22, 22, -4};
	static byte[] trailOffsets = {23, 11, 16, 44, 44, 8, 8, 40};
	static byte[] hitOffsets = {24, 7, 11, 13, 13, 5, 5, 21};
	int laneY;

	Rider(Main game, byte index) {
		super(game);
		this.kind2 = index;
		this.state = NO_STATE;
	}

	void respawn(int startX, int lane) {
		if (this.kind2 == STATE_END) {
			super.setup(Main.IMG_MOTO2, (byte) 1, lane);
		} else {
			super.setup(Main.IMG_BARRIER, (byte) 2, lane);
		}
		this.posX = startX;
		// For example, kind2 3 in lane 1 gets posY 114 from setup, then 100 after the -14 offset,
		// and scrollY becomes 144.
		this.posY += startOffsets[(int) this.kind2];
		this.scrollY = this.posY + trailOffsets[(int) this.kind2];
		this.laneY = lane;
	}

	/**
	 * Kinds 3, 4 and 7 keep their speed. Kind 0 starts only when skill is above 10; otherwise it
	 * moves up by 4.
	 */
	void advance(int skill) {
		if (this.kind2 != STATE_CRASH && this.kind2 != STATE_TURN && this.kind2 != STATE_END) {
			this.speed = (byte) skill;
		}
		if (this.kind2 == STATE_BEGIN) {
			if (skill > 10) {
				this.state = STATE_START;
			} else {
				this.state = STATE_BEGIN;
				scroll(-4);
			}
		} else if (this.kind2 == STATE_END) {
			this.state = STATE_BEGIN;
		} else {
			this.state = (byte) (this.kind2 + 1);
		}
	}

	void update() {
		if (this.state > NO_STATE) {
			this.posX += this.speed;
			// The push halves every tick: 12, 6, 3, 1, 0. A negative push stops at -1, because the
			// shift rounds down.
			this.speed = (byte) (this.speed >> 1);
		}

		if (this.kind2 == STATE_BEGIN || this.kind2 == STATE_CRASH || this.kind2 == STATE_TURN) {
			this.game.flagEvent(this.posX, this.laneY, (byte) this.kind2);
		}
	}

	void draw(Graphics g, int originX, int originY) {
		if (this.state == NO_STATE) {
			// The end kind draws the barrier rect. Other static kinds draw the rect at their own
			// kind index.
			if (this.kind2 == STATE_END) {
				drawFrame(g, KIND_BARRIER, this.posX - originX, this.posY - originY);
			} else {
				drawFrame(g, this.kind2, this.posX - originX, this.posY - originY);
			}
			return;
		}

		// hit becomes true once frameIndex has passed the last frame of the state.
		if (super.drawAnimation(g, this.posX - originX, this.posY - originY) <= this.frameIndex) {
			this.hit = true;
		}
	}

}
