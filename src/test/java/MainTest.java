/*
 * Checks that a save followed by a load brings back every career value, that one corrupt record
 * fails the load, and that the animation data loaded from its resource has the expected shape.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving, loading and the animation data of Main. */
public class MainTest extends GameTest {

	/**
	 * Gives each field a distinct value derived from base, so any swapped record shows up.
	 */
	void set(int base) {
		main.speedLevel = (byte) (base % 4);
		main.brakeLevel = (byte) ((base + 1) % 4);
		main.accelLevel = (byte) ((base + 2) % 4);
		canvas.stage = (byte) base;
		canvas.pendingStage = 1;
		main.money = base * 100 + 1;
		main.fame = base * 100 + 2;
		main.raceCount = base * 100 + 3;
		main.winCount = base * 100 + 4;
	}

	@Test
	public void saveAndLoadKeepAllNineRecords() throws Exception {
		deleteStore("MOTORECORD");
		set(1);
		assertTrue(main.saveGame());
		set(2);
		// Saving twice checks that an existing store is rewritten.
		assertTrue("the second save rewrites records 1 to 9", main.saveGame());
		set(0);
		canvas.pendingStage = 0;
		assertTrue(main.loadGame());
		assertEquals(2, main.speedLevel);
		assertEquals(3, main.brakeLevel);
		assertEquals(0, main.accelLevel);
		assertEquals(2, canvas.stage);
		assertEquals(1, canvas.pendingStage);
		assertEquals(201, main.money);
		assertEquals(202, main.fame);
		assertEquals(203, main.raceCount);
		assertEquals(204, main.winCount);
	}

	@Test
	public void loadFailsOnABadRecord() throws Exception {
		deleteStore("MOTORECORD");
		set(1);
		main.saveGame();
		RecordStore store = RecordStore.openRecordStore("MOTORECORD", false);
		// Record 6 becomes a one-byte record that cannot be read back.
		store.setRecord(6, "x".getBytes(), 0, 1);
		store.closeRecordStore();
		assertFalse(main.loadGame());
	}

	@Test
	public void motoBinHoldsTheFourAnimations() throws Exception {
		main.loadAnims();
		int[] rects = {9, 13, 7, 3};
		int[] states = {4, 4, 8, 1};
		// Four animations with 9, 13, 7 and 3 rectangles and 4, 4, 8 and 1 states; each frame
		// lasts at least one tick, and each part's rectangle index is in range.
		for (int a = 0; a < 4; a++) {
			Main.Anim anim = main.anims[a];
			assertEquals(rects[a], anim.rects.length);
			assertEquals(states[a], anim.offsets.length);
			for (int s = 0; s < anim.offsets.length; s++) {
				assertTrue(anim.offsets[s].length > 0);
				for (int f = 0; f < anim.offsets[s].length; f++) {
					assertTrue(anim.durations[s][f] >= 1);
					for (short[] part : anim.offsets[s][f]) {
						assertTrue(part[2] < anim.rects.length);
					}
				}
			}
		}
		// The barrier rectangle must fit within image 1.
		short[] barrier = main.anims[1].rects[Sprite.RECT_BARRIER];
		assertTrue(barrier[0] + barrier[2] <= main.images[1].getWidth());
	}
}
