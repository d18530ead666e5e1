import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless device, as its host does, with the canvas timer
 * stopped so that each test steps the ticks itself. A test that ends the MIDlet leaves the next
 * one to start it again.
 */
public abstract class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	Main main;
	RaceCanvas canvas;

	@Before
	public void launch() throws Exception {
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (!(running instanceof Main)) {
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Main"});
			running = MIDletBridge.getCurrentMIDlet();
			((Main) running).canvas.stopTimer();
			Thread.sleep(200);
		}
		main = (Main) running;
		canvas = main.canvas;
	}

	void tick(int count) {
		for (int i = 0; i < count; i++) {
			canvas.tickTask.run();
		}
	}

	void press(int key) {
		canvas.keyPressed(key);
		tick(1);
	}

	/** Ticks until a screen transition or slide-in has run its course. */
	void settle() {
		for (int i = 0; i < 40 && (canvas.transitioning || canvas.introActive); i++) {
			tick(1);
		}
	}

	/** A store that is still open, however often, is closed before the delete. */
	static void deleteStore(String name) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			while (true) {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			RecordStore.deleteRecordStore(name);
		}
	}

	void mainMenu() {
		canvas.changeState(RaceCanvas.STATE_MENU, RaceCanvas.TRANS_NONE);
		settle();
	}

	/** A new game with no save: the three tip pages lead to the garage. */
	void newGame() throws RecordStoreException {
		deleteStore("MOTORECORD");
		// A race that a test left by a shortcut, not through the garage, has not been settled.
		canvas.phase = 0;
		mainMenu();
		press(OK);
		press(OK);
		press(OK);
		press(OK);
		settle();
	}

	/** From the garage, opens the race type menu and starts item 0 or 1. */
	void startRace(int item) {
		press(OK);
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(OK);
		settle();
	}

	/** Starts a race that is waiting for the start key and runs it until the player is moving. */
	void go() {
		press(OK);
		tick(10);
	}

	/** Puts every rival at the start and the player on the finish line, then ticks once. */
	void finishFirst() {
		for (int i = 0; i < canvas.cars.length; i++) {
			canvas.cars[i].posX = 0;
		}
		main.playerCar.posX = canvas.progress;
		tick(1);
	}

	Rider traffic(int kind, int x, int lane) {
		Rider rider = new Rider(main, (byte) kind);
		rider.respawn(x, lane);
		canvas.entities.addElement(rider);
		return rider;
	}
}
