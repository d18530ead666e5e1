import javax.microedition.lcdui.Graphics;

public abstract class Actor extends Sprite {

	static final byte STATE_IDLE = 0;
	static final byte STATE_MOVE = 1;
	static final byte STATE_JUMP = 2;
	static final byte STATE_FALL = 3;
	static final byte STATE_SLIDE = 4;
	static final byte STATE_HIT = 5;
	static final byte STATE_DEAD = 6;
	static final byte STATE_RIDER = 7;
	static final byte KIND_PLAYER = 8;
	static final byte STATE_WAIT = 9;
	static final byte STATE_EXIT = 10;
	static final byte STATE_RESET = 11;
	int posX;
	int posY;
	int groundY;
	byte kind;
	byte speed;
	boolean hit;
	static byte[] yOffsets = {30, 35, 36, 35};

	Actor(Main game) {
		super(game);
	}

	/**
	 * Base posY is 100 plus 14 per lane. kind 9 to 11 also shift by yOffsets[0] minus their own
	 * entry; kind 10 shifts by 30 - 36 = -6.
	 */
	void setup(byte sheetId, byte animId, int laneIdx) {
		loadFrames(sheetId, animId);
		posY = 100 + laneIdx * 14;
		if (kind > KIND_PLAYER) {
			posY += yOffsets[0] - yOffsets[kind - KIND_PLAYER];
		}
	}

	/**
	 * posY and groundY move together, so the gap between them stays fixed.
	 */
	void shiftY(int delta) {
		posY += delta;
		groundY += delta;
	}

	abstract void update();

	abstract void draw(Graphics g, int originX, int originY);
}
