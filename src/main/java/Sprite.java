/*
 * Draws sprites cut from a sheet image. loadFrames points a sprite at one sheet and one parsed
 * animation, and drawFrame draws one source rect through the canvas. drawAnimation builds a frame
 * from several such rects and steps frames by call count. state selects the animation row, and
 * render treats state -1 as a still image made of one rect.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	short[][] srcRects;
	short[][][][] frameOffsets;
	byte[][] frameDurations;

	static final byte RECT_CAR = 0;
	static final byte RECT_TRUCK = 1;
	static final byte RECT_BIKE = 2;
	static final byte RECT_BARRIER = 3;
	byte state;
	byte frameIndex;
	byte frameTick;
	Image sheet;
	Main main;
	/**
	 * Copied from main.canvas when the sprite is built, so the canvas must already exist.
	 */
	RaceCanvas game;

	Sprite(Main main) {
		this.main = main;
		this.game = main.canvas;
	}

	void loadFrames(byte sheetId, byte animId) {
		this.sheet = this.main.images[sheetId];
		this.srcRects = this.main.anims[animId].rects;
		this.frameOffsets = this.main.anims[animId].offsets;
		this.frameDurations = this.main.anims[animId].durations;
	}

	private void drawPart(Graphics g, int state, int frame, int offset, int x,
			int y) {
		// Part offsets are subtracted: a part with offset (10, 4) drawn at (50, 80) lands at (40,
		// 76).
		int dstX = -frameOffsets[state][frame][offset][0] + x;
		int dstY = -frameOffsets[state][frame][offset][1] + y;
		drawFrame(g, frameOffsets[state][frame][offset][2], dstX, dstY);
	}

	void drawFrame(Graphics g, int index, int x, int y) {
		// index must be a row of srcRects. The row gives the area of sheet that is drawn at (x,
		// y).
		short srcX = srcRects[index][0];
		short srcY = srcRects[index][1];
		short srcW = srcRects[index][2];
		short srcH = srcRects[index][3];
		game.drawImageClip(g, sheet, x, y, srcX, srcY, srcW, srcH, false);
	}

	/**
	 * Draws the current frame, and once its duration in calls has passed, moves frameIndex on. It
	 * never wraps frameIndex, so callers compare frameIndex with the returned frame count.
	 */
	int drawAnimation(Graphics g, int x, int y) {
		for (int i = 0; i < frameOffsets[state][frameIndex].length; i++) { // For each part of the frame
			drawPart(g, state, frameIndex, i, x, y);
		}
		int steps = frameOffsets[state].length;
		byte ticks = frameDurations[state][frameIndex];
		// With a duration of 3, the same frame is drawn on three calls before frameIndex moves on.
		frameTick++;
		if (frameTick >= ticks) {
			frameTick = 0;
			frameIndex++;
		}
		return steps;
	}

	void render(Graphics g, int subIndex, int x, int y) {
		if (state == -1) {
			drawFrame(g, subIndex, x, y);
		} else if (drawAnimation(g, x, y) <= frameIndex) {
			frameIndex = 0;
		}
	}

}
