/*
 * Checks the race, career and drawing rules of RaceCanvas: collision costs, police and traffic
 * spawning, the offer and payment of tasks, how each mode ends a race, dialogue paging, and number
 * drawing. taskRace takes the career path from a forced stage through the garage task menu into a
 * running race.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The race, career and drawing rules of RaceCanvas. */
public class RaceCanvasTest extends GameTest {

	/** Starts the race of the accepted task at this stage from the race type menu. */
	void taskRace(int stage) throws Exception {
		// pendingStage 1 marks the stage as accepted, so the garage's third menu item starts it.
		newGame();
		canvas.stage = (byte) stage;
		canvas.pendingStage = 1;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		press(OK);
		press(UP);
		press(OK);
		settle();
		go();
	}

	@Test
	public void hitsCostDurabilityAndKnockOutHidingPolice() throws Exception {
		newGame();
		startRace(0);
		go();
		Fighter player = main.playerCar;
		Rider obstacle = new Rider(main, (byte) 7);
		// A kind-7 hit takes durability to 8, while a hit that does not involve the player changes
		// nothing.
		canvas.onCollision(player, obstacle);
		assertEquals(8, canvas.durability);
		Fighter police = new Fighter(main, 9);
		police.setup((byte) 1, (byte) 1, 3);
		canvas.onCollision(police, obstacle);
		assertEquals("only the player's hits count", 8, canvas.durability);
		canvas.onCollision(player, police);
		assertEquals(7, canvas.durability);
		// Hitting a hiding police bike knocks it out and lowers policeCount without costing
		// durability.
		canvas.policeCount = 1;
		police.hiding = true;
		canvas.onCollision(player, police);
		assertTrue("a hiding police car is knocked out", police.hit);
		assertEquals(0, canvas.policeCount);
		assertEquals(7, canvas.durability);
	}

	@Test
	public void damageBringsPoliceAndMoreTrafficComes() throws Exception {
		newGame();
		startRace(0);
		go();
		int entities = canvas.entities.size();
		// A counter of 80 spawns a police bike, resets counter to 0 and adds at least two
		// entities.
		canvas.counter = 80;
		tick(1);
		assertEquals(0, canvas.counter);
		assertEquals(1, canvas.policeCount);
		assertTrue(canvas.entities.size() >= entities + 2);
		// Passing a progress of 5000 resets progress to 0 and fills an emptied road again.
		canvas.progress = 5001;
		canvas.entities.removeAllElements();
		canvas.entities.addElement(main.playerCar);
		tick(1);
		assertEquals(0, canvas.progress);
		assertTrue("a new stretch of traffic", canvas.entities.size() > 1);
	}

	@Test
	public void tasksAreOfferedAboveTheThresholdAndPaidOnce() throws Exception {
		newGame();
		// A fame of 100 is not enough; 101 brings the stage 0 offer.
		main.fame = 100;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertFalse(canvas.hasTask);
		main.fame = 101;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertTrue(canvas.hasTask);
		assertEquals(1, canvas.subState);
		assertEquals(canvas.stageTable[0][1], canvas.dialogIndex);

		// Finishing stage 2 pays 300 and 50 fame; entering the garage again pays nothing more.
		canvas.stage = 2;
		canvas.pendingStage = 1;
		canvas.phase = 6;
		main.money = 0;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertEquals(300, main.money);
		assertEquals(151, main.fame);
		assertEquals(canvas.stageTable[2][3], canvas.dialogIndex);
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertEquals(300, main.money);
	}

	@Test
	public void failedTaskStaysOnOffer() throws Exception {
		taskRace(1);
		assertEquals(RaceCanvas.MODE_DUEL, canvas.gameMode);
		// A duel rival far ahead loses the task (phase 5), but the task stays on offer.
		canvas.cars[0].posX = 20000;
		main.playerCar.posX = 5000;
		tick(1);
		assertEquals(5, canvas.phase);
		press(OK);
		settle();
		assertTrue(canvas.hasTask);
		assertEquals(0, canvas.subState);
	}

	@Test
	public void racesEndByMode() throws Exception {
		taskRace(3);
		assertEquals(RaceCanvas.MODE_DESTRUCTION, canvas.gameMode);
		assertEquals(15, canvas.goal);
		// A stage 3 task ends when the 15th police bike spawns, and the count stops at the goal.
		canvas.spawnCount = 14;
		canvas.counter = 80;
		tick(1);
		assertEquals("police never pass the goal", 15, canvas.spawnCount);
		assertEquals("15 police lured", 6, canvas.phase);

		taskRace(2);
		assertEquals(RaceCanvas.MODE_UNDERGROUND, canvas.gameMode);
		finishFirst();
		assertEquals("first place in a task", 6, canvas.phase);

		// In stage 6, finishing first still loses; the rivals must be bumped down, and with the
		// goal at 1 a single bump wins.
		taskRace(6);
		finishFirst();
		assertEquals("the last task wants the rivals down", 5, canvas.phase);
		taskRace(6);
		assertEquals(4, canvas.goal);
		canvas.goal = 1;
		canvas.onCarBump(main.playerCar, canvas.cars[0]);
		assertEquals(6, canvas.phase);
		assertFalse(canvas.cars[0].ready);
		press(OK);
		assertEquals("the completion dialogue", 2, canvas.subState);

		newGame();
		startRace(1);
		go();
		// In a free underground race, second place loses.
		canvas.cars[0].posX = 20000;
		main.playerCar.posX = 10000;
		tick(1);
		assertEquals(2, canvas.counter);
		assertEquals("second place loses", 5, canvas.phase);
	}

	@Test
	public void dialoguePagesByThreeLines() throws Exception {
		newGame();
		// With charWidth 10, each OK advances textOffset by 30 characters, so the page count is
		// the length rounded up to 30s: 65 characters take three pages.
		canvas.charWidth = 10;
		main.fame = 101;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		int length = canvas.dialogTexts[0].length();
		int pages = 0;
		while (canvas.dialogIndex == 0) {
			assertEquals(pages * 30, canvas.textOffset);
			press(OK);
			pages++;
		}
		assertEquals((length + 29) / 30, pages);
		assertEquals(0, canvas.textOffset);
		// After the last page the dialogue moves on, and the portrait changes with it.
		assertEquals(canvas.dialogPortraits[1], canvas.portrait);
	}

	@Test
	public void drawNumberReturnsWhereTheDigitsEnd() {
		javax.microedition.lcdui.Graphics g = Image.createImage(80, 20).getGraphics();
		// The return value is the x where the digits end: 0 at x 10 ends at 14, 105 ends at 20
		// because a 1 is narrower, and style 1 digits are 7 wide.
		assertEquals(10 + 4, canvas.drawNumber(g, 0, 10, 0, (byte) 0));
		assertEquals("a 1 is narrower", 10 + 2 + 4 + 4, canvas.drawNumber(g, 105, 10, 0, (byte) 0));
		assertEquals(10 + 7 + 7, canvas.drawNumber(g, 20, 10, 0, (byte) 1));
	}
}
