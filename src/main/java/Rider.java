import javax.microedition.lcdui.Graphics;

/**
 * kind indexes the eight-entry offset tables, so it must be 0 to 7.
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
	int lane;

	Rider(Main game, byte kind) {
		super(game);
		this.kind = kind;
		this.state = NO_STATE;
	}

	void respawn(int startX, int lane) {
		if (this.kind == 7) {
			super.setup(Main.IMG_MOTO2, (byte) 1, lane);
		} else {
			super.setup(Main.IMG_BARRIER, (byte) 2, lane);
		}
		this.posX = startX;
		// For example, kind 3 in lane 1 gets posY 114 from setup, then 100 after the -14 offset,
		// and groundY becomes 144.
		this.posY += startOffsets[this.kind];
		this.groundY = this.posY + trailOffsets[this.kind];
		this.lane = lane;
	}

	/**
	 * Kinds 3, 4 and 7 keep their speed. Kind 0 starts only when hitSpeed is above 10; otherwise it
	 * moves up by 4.
	 */
	void advance(int hitSpeed) {
		if (this.kind != 3 && this.kind != 4 && this.kind != 7) {
			this.speed = (byte) hitSpeed;
		}
		if (this.kind == 0) {
			if (hitSpeed > 10) {
				this.state = STATE_START;
			} else {
				this.state = STATE_BEGIN;
				shiftY(-4);
			}
		} else if (this.kind == 7) {
			this.state = STATE_BEGIN;
		} else {
			this.state = (byte) (this.kind + 1);
		}
	}

	void update() {
		if (this.state > NO_STATE) {
			this.posX += this.speed;
			// The push halves every tick: 12, 6, 3, 1, 0. A negative push stops at -1, because the
			// shift rounds down.
			this.speed = (byte) (this.speed >> 1);
		}

		if (this.kind == 0 || this.kind == 3 || this.kind == 4) {
			this.game.flagEvent(this.posX, this.lane, this.kind);
		}
	}

	void draw(Graphics g, int originX, int originY) {
		if (this.state == NO_STATE) {
			// Kind 7 draws the barrier rect. Other kinds not yet hit draw the rect at their own
			// kind index.
			if (this.kind == 7) {
				drawFrame(g, RECT_BARRIER, this.posX - originX, this.posY - originY);
			} else {
				drawFrame(g, this.kind, this.posX - originX, this.posY - originY);
			}
			return;
		}

		// hit becomes true once frameIndex has passed the last frame of the state.
		if (super.drawAnimation(g, this.posX - originX, this.posY - originY) <= this.frameIndex) {
			this.hit = true;
		}
	}

}
