import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	short[][] srcRects;
	short[][][][] frameOffsets;
	byte[][] frameDurations;

	static final byte KIND_CAR = 0;
	static final byte KIND_TRUCK = 1;
	static final byte KIND_BIKE = 2;
	static final byte KIND_BARRIER = 3;
	byte state;
	byte kind;
	byte anim;
	byte frame;
	Image sheet;
	Main game;
	RaceCanvas canvas;

	Sprite(Main game) {
		this.game = game;
		this.canvas = game.canvas;
	}

	/**
	 * The arrays are shared, not copied, so every sprite with the same animId uses one set of
	 * data.
	 */
	void loadFrames(byte sheetId, byte animId) {
		this.sheet = this.game.images[sheetId];
		this.srcRects = this.game.anims[animId].rects;
		this.frameOffsets = this.game.anims[animId].offsets;
		this.frameDurations = this.game.anims[animId].durations;
	}

	private void drawPart(Graphics g, int state, int frame, int offset, int x,
			int y) {
		// Offsets are subtracted: offset (10, 4) drawn at (50, 60) lands at (40, 56).
		int dstX = -frameOffsets[state][frame][offset][0] + x;
		int dstY = -frameOffsets[state][frame][offset][1] + y;
		drawFrame(g, frameOffsets[state][frame][offset][2], dstX, dstY);
	}

	void drawFrame(Graphics g, int index, int x, int y) {
		short srcX = srcRects[index][0];
		short srcY = srcRects[index][1];
		short srcW = srcRects[index][2];
		short srcH = srcRects[index][3];
		canvas.drawImageClip(g, sheet, x, y, srcX, srcY, srcW, srcH, false);
	}

	/**
	 * Draws the current frame, and once its duration in calls has passed, moves anim on. It never
	 * wraps anim, so callers compare anim with the returned frame count.
	 */
	int drawAnim(Graphics g, int x, int y) {
		for (int i = 0; i < frameOffsets[state][anim].length; i++) { // For each part of the frame
			drawPart(g, state, anim, i, x, y);
		}
		int steps = frameOffsets[state].length;
		byte ticks = frameDurations[state][anim];
		frame++;
		if (frame >= ticks) {
			frame = 0;
			anim++;
		}
		return steps;
	}

	/**
	 * State -1 draws the single rect subIndex. Otherwise the animation restarts from frame 0 when
	 * it ends.
	 */
	void render(Graphics g, int subIndex, int x, int y) {
		if (state == -1) {
			drawFrame(g, subIndex, x, y);
		} else if (drawAnim(g, x, y) <= anim) {
			anim = 0;
		}
	}

}
