import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving, loading and the animation data of Main. */
public class MainTest extends GameTest {

	void set(int base) {
		main.difficulty = (byte) (base % 4);
		main.track = (byte) ((base + 1) % 4);
		main.lane = (byte) ((base + 2) % 4);
		canvas.stage = (byte) base;
		canvas.pendingStage = 1;
		main.score = base * 100 + 1;
		main.bestScore = base * 100 + 2;
		main.distance = base * 100 + 3;
		main.bestDistance = base * 100 + 4;
	}

	@Test
	public void saveAndLoadKeepAllNineRecords() throws Exception {
		deleteStore("MOTORECORD");
		set(1);
		assertTrue(main.saveGame());
		set(2);
		assertTrue("the second save rewrites records 1 to 9", main.saveGame());
		set(0);
		canvas.pendingStage = 0;
		assertTrue(main.loadGame());
		assertEquals(2, main.difficulty);
		assertEquals(3, main.track);
		assertEquals(0, main.lane);
		assertEquals(2, canvas.stage);
		assertEquals(1, canvas.pendingStage);
		assertEquals(201, main.score);
		assertEquals(202, main.bestScore);
		assertEquals(203, main.distance);
		assertEquals(204, main.bestDistance);
	}

	@Test
	public void loadFailsOnABadRecord() throws Exception {
		deleteStore("MOTORECORD");
		set(1);
		main.saveGame();
		RecordStore store = RecordStore.openRecordStore("MOTORECORD", false);
		store.setRecord(6, "x".getBytes(), 0, 1);
		store.closeRecordStore();
		assertFalse(main.loadGame());
	}

	@Test
	public void motoBinHoldsTheFourAnimations() throws Exception {
		main.loadAnims();
		int[] rects = {9, 13, 7, 3};
		int[] states = {4, 4, 8, 1};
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
		short[] barrier = main.anims[1].rects[Sprite.KIND_BARRIER];
		assertTrue(barrier[0] + barrier[2] <= main.images[1].getWidth());
	}
}
