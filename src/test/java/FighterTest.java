/*
 * Exercises the driving rules of Fighter and Rider on an emptied road. Each test builds bikes or
 * riders, sets their positions and speeds by hand, then calls one method or steps update and reads
 * the public fields. pickLane and findAmbush scan canvas.entities, so tests add traffic there
 * themselves.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The driving rules of Fighter (the bikes) and Rider (the traffic). */
public class FighterTest extends GameTest {

	/**
	 * JUnit runs GameTest.launch first, so canvas exists; clearing entities keeps riders from
	 * earlier tests out of the lane and ambush scans.
	 */
	@Before
	public void emptyRoad() {
		canvas.entities = new Vector();
		canvas.gameMode = RaceCanvas.MODE_DESTRUCTION;
		canvas.careerMode = false;
	}

	/**
	 * A bike already driving at this column and speed, so changeState and fight act without a
	 * start sequence; it is not put on the road list.
	 */
	Fighter bike(int kind, int column, int speed) {
		Fighter f = new Fighter(main, kind);
		f.setup((byte) 1, (byte) 1, 0);
		f.setColumn(column);
		f.state = Fighter.STATE_DRIVE;
		f.speed = (byte) speed;
		return f;
	}

	@Test
	public void laneChangeNeedsSpeedThreeAndRoomInsideTheRoad() {
		// Speed 2 is refused; column 1 cannot move up and column 5 cannot move down.
		Fighter slow = bike(8, 2, 2);
		slow.changeState(4, 1);
		assertEquals(Fighter.STATE_DRIVE, slow.state);

		Fighter top = bike(8, 1, 9);
		top.changeState(3, 1);
		assertEquals("100 is the edge", Fighter.STATE_DRIVE, top.state);
		Fighter bottom = bike(8, 5, 9);
		bottom.changeState(4, 1);
		assertEquals("170 is the last lane", Fighter.STATE_DRIVE, bottom.state);

		// From column 5 an up move targets 156 at -3 per update and cuts speed 9 to 8.
		bottom.changeState(3, 1);
		assertEquals(Fighter.STATE_LANE_UP, bottom.state);
		assertEquals(156, bottom.targetY);
		assertEquals(-3, bottom.moveStep);
		assertEquals("10% slower while moving", 8, bottom.speed);
	}

	@Test
	public void laneChangeLandsExactlyOnTheNextLane() {
		Fighter f = bike(8, 1, 9);
		// In cruise mode five updates land posY on 128, keep the groundY gap, restore speed 9,
		// clear busy and add one bonus.
		f.mode = Fighter.MODE_CRUISE;
		int gap = f.groundY - f.posY;
		int bonus = canvas.bonus;
		f.changeState(4, 1);
		for (int i = 0; i < 5; i++) {
			f.update();
		}
		assertEquals(128, f.posY);
		assertEquals(gap, f.groundY - f.posY);
		assertEquals(Fighter.STATE_DRIVE, f.state);
		assertEquals("speed restored", 9, f.speed);
		assertFalse(f.busy);
		assertEquals(bonus + 1, canvas.bonus);

		// A mode 0 bike snapped at its target keeps STATE_LANE_DOWN and speed 8.
		Fighter still = bike(8, 1, 9);
		still.changeState(4, 1);
		still.posY = 128;
		still.snapToTarget();
		assertEquals("mode 0 keeps its state", Fighter.STATE_LANE_DOWN, still.state);
		assertEquals(8, still.speed);
	}

	@Test
	public void rateOverlapRatesWhereTheOtherMidpointFalls() {
		// With posX 100, boxes at 150 and 40 rate 0; width 50 boxes at 130, 100 and 70 rate 1, 2
		// and 3.
		Fighter f = bike(8, 1, 0);
		f.posX = 100;
		assertEquals(0, f.rateOverlap(f, 150, 50));
		assertEquals(0, f.rateOverlap(f, 40, 60));
		assertEquals(1, f.rateOverlap(f, 130, 50));
		assertEquals(2, f.rateOverlap(f, 100, 50));
		assertEquals(3, f.rateOverlap(f, 70, 50));
	}

	@Test
	public void fightByRange() {
		// In mode 0, result 1 takes the second value (20), 3 the first (40), and 2 their mean, (40
		// + 20) / 2 = 30.
		Fighter f = bike(8, 1, 40);
		f.hitResult = 1;
		f.fight(40, 20, (byte) 0, null);
		assertEquals(20, f.speed);
		f.hitResult = 2;
		f.fight(40, 20, (byte) 0, null);
		assertEquals(30, f.speed);
		f.hitResult = 3;
		f.fight(40, 20, (byte) 0, null);
		assertEquals(40, f.speed);

		// Mode 1 with result 3 moves the bike from 180 to 253 and slows the other from 6 to 4.
		Fighter other = bike(9, 1, 6);
		other.posX = 200;
		f.posX = 180;
		f.hitResult = 3;
		f.fight(0, 0, (byte) 1, other);
		assertEquals("pushed ahead with a gap of 3", 253, f.posX);
		assertEquals(4, other.speed);

		// In mode 2 the rear bike at 100 hides and stops; the one at 140 only drops from 40 to 35.
		Fighter rear = bike(9, 1, 40);
		Fighter front = bike(10, 1, 40);
		rear.posX = 100;
		front.posX = 140;
		rear.hitResult = rear.rateOverlap(rear, front.posX, 50);
		rear.fight(0, 0, (byte) 2, front);
		assertTrue("the one that ran into the other hides", rear.hiding);
		assertEquals(0, rear.speed);
		assertFalse(front.hiding);
		assertEquals(35, front.speed);
	}

	@Test
	public void pickLanePrefersAClearThenTheSafestLane() {
		// From column 3 at speed 20 on an empty road the answer is 0; 3 and 4 are the up and down
		// requests.
		Fighter f = bike(9, 3, 20);
		f.posX = 100;
		assertEquals(0, f.pickLane());
		canvas.entities.addElement(laneTraffic(3, 160, 3));
		assertEquals("up is clear", 3, f.pickLane());
		canvas.entities.addElement(laneTraffic(0, 180, 2));
		assertEquals("down is clear", 4, f.pickLane());
		canvas.entities.addElement(laneTraffic(5, 200, 4));
		assertEquals("a bike beats a truck", 4, f.pickLane());
		f.speed = 2;
		assertEquals(0, f.pickLane());

		// Column 1 with riders in lanes 1 and 2 ahead still answers 0.
		Fighter edge = bike(9, 1, 20);
		edge.posX = 100;
		canvas.entities.removeAllElements();
		canvas.entities.addElement(laneTraffic(3, 160, 1));
		canvas.entities.addElement(laneTraffic(3, 200, 2));
		assertEquals("the road edge is worse than a car", 0, edge.pickLane());
	}

	private Rider laneTraffic(int kind, int x, int lane) {
		Rider r = new Rider(main, (byte) kind);
		r.respawn(x, lane);
		return r;
	}

	@Test
	public void findAmbushLooksForAVisibleBikeJustBehind() {
		// A player 20 behind in column 3 gives 4; 40 behind gives 0.
		Fighter rival = bike(10, 2, 10);
		rival.posX = 200;
		Fighter player = bike(8, 3, 10);
		player.posX = 180;
		canvas.playerCar = player;
		assertEquals(4, rival.findAmbush());
		player.posX = 160;
		assertEquals("too far behind", 0, rival.findAmbush());

		// In underground mode a bike on the road list at 175 gives 3, unless it hides.
		canvas.gameMode = RaceCanvas.MODE_UNDERGROUND;
		Fighter other = bike(11, 1, 10);
		other.posX = 175;
		canvas.entities.addElement(other);
		assertEquals(3, rival.findAmbush());
		other.hiding = true;
		assertEquals(0, rival.findAmbush());
	}

	@Test
	public void riderTakesTheHitAndItsPushHalves() {
		// An advance of 8 lifts the bin 4; 12 starts a push that halves by integer division each
		// update: 12, 6, 3, 1.
		Rider bin = laneTraffic(0, 300, 2);
		int y = bin.posY;
		bin.advance(8);
		assertEquals(Rider.STATE_BEGIN, bin.state);
		assertEquals("a slow hit lifts the bin", y - 4, bin.posY);
		Rider fast = laneTraffic(0, 300, 2);
		fast.advance(12);
		assertEquals(Rider.STATE_START, fast.state);
		for (int push : new int[] {12, 6, 3, 1}) {
			int x = fast.posX;
			fast.update();
			assertEquals(push, fast.posX - x);
		}
		// Kind 3 keeps its speed of -5 and gains one per update, reaching -1 after four.
		Rider truck = laneTraffic(3, 300, 2);
		truck.speed = -5;
		truck.advance(30);
		assertEquals(Rider.STATE_TURN, truck.state);
		assertEquals("kind 3 keeps its own push", -5, truck.speed);
		truck.update();
		truck.update();
		truck.update();
		truck.update();
		assertEquals(-1, truck.speed);
	}
}
