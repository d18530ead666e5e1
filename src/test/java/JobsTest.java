/*
 * Plays the game through key presses and ticks, as a player would, and checks the screen state,
 * menu selection and stored values after each step. Most tests start from newGame, so a save left
 * by an earlier test cannot leak in. Store failures are simulated by proxying MicroEmulator. The
 * test restores the real emulator afterwards, because every later test shares it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

/** One test for each job in JOBS.md, driven through the keys as a player would. */
public class JobsTest extends GameTest {

	@Test
	public void startShowsLogosThenTitleThenMenu() throws Exception {
		// All images must load before any screen is drawn.
		for (int i = 0; i < main.images.length; i++) {
			assertNotNull("image " + i, main.images[i]);
		}
		// Ten ticks pass from boot to the logo and ten more to the white logo; key '7' skips to
		// the title.
		canvas.changeState(RaceCanvas.STATE_BOOT, RaceCanvas.TRANS_NONE);
		tick(10);
		assertEquals(RaceCanvas.STATE_LOGO, canvas.state);
		tick(10);
		assertEquals(RaceCanvas.STATE_WHITE_LOGO, canvas.state);
		press('7');
		assertEquals(RaceCanvas.STATE_TITLE, canvas.state);
		press(OK);
		assertEquals("keys wait for the strips", RaceCanvas.STATE_TITLE, canvas.state);
		settle();
		press(OK);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
	}

	@Test
	public void mainMenuWrapsAndOpensItems() throws Exception {
		mainMenu();
		// From item 0, UP wraps to 4, so the menu has five items; two DOWNs wrap through 0 to 1.
		press(UP);
		assertEquals(4, canvas.selection);
		press(DOWN);
		press(DOWN);
		assertEquals(1, canvas.selection);
		press(SOFT_LEFT);
		assertEquals(RaceCanvas.STATE_HELP, canvas.state);
	}

	@Test
	public void newGameWithoutSaveShowsTipsThenGarage() throws Exception {
		deleteStore("MOTORECORD");
		mainMenu();
		// The first OK raises inMenu; two more keep the menu state, and the fourth reaches the
		// garage with stage -1 and a new player bike.
		press(OK);
		assertTrue(canvas.inMenu);
		press(OK);
		press(OK);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
		press(OK);
		assertEquals(RaceCanvas.STATE_GARAGE, canvas.state);
		assertEquals(-1, canvas.stage);
		assertNotNull(main.playerCar);
	}

	@Test
	public void savedGameComesBackThroughThePrompt() throws Exception {
		newGame();
		main.money = 1234;
		main.fame = 260;
		main.speedLevel = 2;
		canvas.stage = 1;
		// From the initial selection 3, three RIGHTs wrap to icon 2, which opens the save overlay.
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(OK);
		assertTrue(canvas.showingSave);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		settle();
		// Money reads 0 back at the menu, so the 1234 seen after loading can only come from the
		// store.
		assertEquals(0, main.money);
		press(OK);
		assertTrue("the load prompt", canvas.showingSave);
		press(SOFT_LEFT);
		settle();
		assertEquals(RaceCanvas.STATE_GARAGE, canvas.state);
		assertEquals(1234, main.money);
		assertEquals(260, main.fame);
		assertEquals(1, canvas.stage);
		// The loaded speed level of 2 must also be applied to the bike's top speed.
		assertEquals(Main.speedTable[2][1], main.playerCar.topSpeed);

		press(SOFT_RIGHT);
		settle();
		// Declining the load prompt with SOFT_RIGHT starts a fresh game.
		press(OK);
		press(SOFT_RIGHT);
		assertEquals("fresh start", -1, canvas.stage);
		assertEquals(0, main.money);
	}

	@Test
	public void helpHasTwoPages() throws Exception {
		mainMenu();
		press(DOWN);
		press(OK);
		assertEquals(RaceCanvas.STATE_HELP, canvas.state);
		// progress holds the page number; SOFT_LEFT, LEFT and RIGHT all turn between the two
		// pages.
		press(SOFT_LEFT);
		assertEquals(1, canvas.progress);
		press(LEFT);
		assertEquals(0, canvas.progress);
		press(RIGHT);
		assertEquals(1, canvas.progress);
		press(SOFT_RIGHT);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
	}

	@Test
	public void musicSettingIsReadBackAtTheTitle() throws Exception {
		mainMenu();
		press(DOWN);
		press(DOWN);
		press(OK);
		assertEquals(RaceCanvas.STATE_MUSIC, canvas.state);
		press(SOFT_RIGHT);
		assertEquals(0, main.volume);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
		// Changing to the title reads the saved setting again, overwriting the value set in
		// memory.
		main.volume = 1;
		canvas.changeState(RaceCanvas.STATE_TITLE, RaceCanvas.TRANS_NONE);
		assertEquals("read from MOTOSET", 0, main.volume);
		mainMenu();
		press(DOWN);
		press(DOWN);
		press(OK);
		press(SOFT_LEFT);
		main.volume = 0;
		canvas.changeState(RaceCanvas.STATE_TITLE, RaceCanvas.TRANS_NONE);
		assertEquals(1, main.volume);
	}

	@Test
	public void musicSettingGoesOnWhenItsStoreCannotOpen() throws Exception {
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Every store fails to open, as on a phone whose storage is full.
		final RecordStoreManager full = (RecordStoreManager) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {RecordStoreManager.class},
				(proxy, method, args) -> {
					throw new RecordStoreFullException();
				});
		// Only getRecordStoreManager is redirected; every other emulator call goes to the real
		// one.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {MicroEmulator.class},
				(proxy, method, args) -> method.getName().equals("getRecordStoreManager")
						? full : method.invoke(emulator, args)));
		try {
			mainMenu();
			press(DOWN);
			press(DOWN);
			press(OK);
			press(SOFT_LEFT);
			// The toggle still takes effect in memory and returns to the menu, even though it
			// cannot be stored.
			assertEquals(1, main.volume);
			assertEquals(RaceCanvas.STATE_MENU, canvas.state);
			canvas.changeState(RaceCanvas.STATE_TITLE, RaceCanvas.TRANS_NONE);
			assertEquals("no setting to read back: music stays on", 1, main.volume);
		} finally {
			// Restored even when an assertion fails, so later tests get working stores.
			MIDletBridge.setMicroEmulator(emulator);
		}
	}

	@Test
	public void aboutHasTwoPages() throws Exception {
		mainMenu();
		// Two UPs from item 0 wrap to item 3.
		press(UP);
		press(UP);
		press(OK);
		assertEquals(RaceCanvas.STATE_ABOUT, canvas.state);
		press(RIGHT);
		assertEquals(1, canvas.progress);
		press(SOFT_RIGHT);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		mainMenu();
		press(UP);
		// Only the input step: the ended MIDlet's canvas is no longer painted.
		canvas.keyPressed(OK);
		// handleInput alone runs the quit; assertNotSame shows that the emulator no longer holds
		// this MIDlet.
		canvas.handleInput();
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void garageIconsOverlaysAndWayBack() throws Exception {
		newGame();
		// The garage opens on icon 3, and RIGHT wraps to 0, so there are four icons.
		assertEquals(3, canvas.selection);
		press(RIGHT);
		assertEquals(0, canvas.selection);
		press(LEFT);
		press(LEFT);
		press(LEFT);
		assertEquals(1, canvas.selection);
		press(OK);
		assertTrue(canvas.showingRecord);
		// Key '9' closes the record overlay.
		press('9');
		assertFalse(canvas.showingRecord);
		press(LEFT);
		press(OK);
		settle();
		assertEquals(RaceCanvas.STATE_UPGRADE, canvas.state);
		press(SOFT_RIGHT);
		settle();
		press(SOFT_RIGHT);
		assertEquals(RaceCanvas.STATE_MENU, canvas.state);
	}

	@Test
	public void upgradeBuysOnlyTheNextLevelWithEnoughMoney() throws Exception {
		newGame();
		press(RIGHT);
		press(OK);
		settle();
		main.money = 1000;
		// After key '1', level 2 is refused because only the next level can be bought; level 1
		// costs 1000 - 300 = 700.
		press('1');
		press(RIGHT);
		press(RIGHT);
		press(OK);
		assertEquals("level 2 is not the next one", 0, main.speedLevel);
		press(LEFT);
		press(OK);
		assertEquals(1, main.speedLevel);
		assertEquals(300, main.money);
		assertEquals(Main.speedTable[1][1], main.playerCar.topSpeed);
		press('2');
		press(RIGHT);
		press(OK);
		// After key '2', the brake level 1 price of 680 is more than the 300 left, so nothing
		// changes.
		assertEquals("680 is more than 300", 0, main.brakeLevel);
		assertEquals(300, main.money);
	}

	@Test
	public void raceTypeMenuStartsFreeRaces() throws Exception {
		newGame();
		press(OK);
		assertTrue(canvas.inMenu);
		// UP from item 0 wraps to 2, the task entry, which does nothing without an offer; two
		// DOWNs wrap to item 1.
		press(UP);
		assertEquals(2, canvas.selection);
		press(OK);
		assertEquals("no task on offer", RaceCanvas.STATE_GARAGE, canvas.state);
		press(DOWN);
		press(DOWN);
		assertEquals(1, canvas.selection);
		press(OK);
		settle();
		assertEquals(RaceCanvas.STATE_RACE, canvas.state);
		assertEquals(RaceCanvas.MODE_UNDERGROUND, canvas.gameMode);
	}

	@Test
	public void destructionRaceScoresDamageAndEndsOnAWreck() throws Exception {
		newGame();
		startRace(0);
		assertEquals(RaceCanvas.MODE_DESTRUCTION, canvas.gameMode);
		go();
		assertEquals(1, canvas.phase);
		Fighter player = main.playerCar;
		assertTrue(player.speed > 0);
		int before = main.damage;
		// A kind-0 rider 40 ahead in the player's lane is hit within five ticks.
		traffic(0, player.posX + 40, 1);
		tick(5);
		assertEquals(before + RaceCanvas.DAMAGE_VALUES[0], main.damage);
		player.hide();
		// A hidden player gets up again within six ticks after OK.
		press(OK);
		tick(6);
		assertFalse("got up again", player.hiding);
		assertTrue(player.speed > 0);
		// With durability 2, a hit from kind 7 ends the race in phase 3 and leaves one entity on
		// the road.
		canvas.durability = 2;
		traffic(7, player.posX + 40, 1);
		tick(5);
		assertEquals(3, canvas.phase);
		assertEquals(1, canvas.entities.size());
	}

	@Test
	public void undergroundRaceRanksRivalsAndEndsAtTheFinish() throws Exception {
		newGame();
		startRace(1);
		go();
		Fighter player = main.playerCar;
		// counter holds the player's place: a rival 400 ahead drops it to at least 2.
		canvas.cars[2].posX = player.posX + 400;
		tick(1);
		assertTrue(canvas.counter >= 2);
		finishFirst();
		assertEquals(1, canvas.counter);
		assertEquals("won", 4, canvas.phase);
	}

	@Test
	public void pauseMenuStopsTheClock() throws Exception {
		newGame();
		startRace(0);
		go();
		press(SOFT_LEFT);
		assertTrue(canvas.inMenu);
		// With the pause menu open, ticks do not advance tickCount.
		int time = canvas.tickCount;
		tick(5);
		assertEquals(time, canvas.tickCount);
		main.volume = 1;
		press(DOWN);
		press(OK);
		assertFalse(canvas.inMenu);
		assertEquals(0, main.volume);
		// pauseApp and hideNotify both reopen the pause menu.
		main.pauseApp();
		assertTrue(canvas.inMenu);
		press(SOFT_RIGHT);
		canvas.hideNotify();
		assertTrue(canvas.inMenu);
		// UP wraps to the last pause item, which goes back to the garage.
		press(UP);
		press(OK);
		settle();
		assertEquals(RaceCanvas.STATE_GARAGE, canvas.state);
	}

	@Test
	public void resultsBankTheBonusAfterAFreeRace() throws Exception {
		newGame();
		startRace(0);
		go();
		main.damage = 200;
		// Two ticks pass the time limit and enter phase 2; forty more bring the bike to a stop.
		canvas.tickCount = canvas.timeLimit - 1;
		tick(2);
		assertEquals(2, canvas.phase);
		tick(40);
		assertEquals(0, main.playerCar.speed);
		assertEquals("a finished race counts as a win", 1, main.winCount);
		press(OK);
		settle();
		assertEquals(RaceCanvas.STATE_RESULTS, canvas.state);
		// Expected payouts for damage 200: fame 200 / 40 = 5, money 200 / 10 plus durability × 200
		// / 50. Both are computed before the OK that banks them.
		int fame = 200 / 40;
		int money = 200 / 10 + canvas.durability * 200 / 50;
		press(OK);
		assertEquals(RaceCanvas.STATE_GARAGE, canvas.state);
		assertEquals(money, main.money);
		assertEquals(fame, main.fame);
	}

	@Test
	public void firstTaskIsOfferedAcceptedRunAndPaid() throws Exception {
		newGame();
		// Fame 101 brings the first offer (subState 1); OK pages through it until subState 0 and
		// stage 0.
		main.fame = 101;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertEquals(1, canvas.subState);
		for (int i = 0; i < 10 && canvas.subState != 0; i++) {
			press(OK);
		}
		assertEquals(0, canvas.stage);
		press(OK);
		press(UP);
		press(OK);
		settle();
		assertTrue(canvas.careerMode);
		assertEquals(RaceCanvas.MODE_DESTRUCTION, canvas.gameMode);
		assertEquals(2, canvas.mapId);
		assertEquals(5, canvas.goal);
		go();
		// Lowering the goal to 1 lets a single hit complete the task (phase 6), which pays 150 and
		// adds 50 fame.
		canvas.goal = 1;
		traffic(0, main.playerCar.posX + 40, 1);
		tick(5);
		assertEquals(6, canvas.phase);
		press(OK);
		settle();
		assertEquals(2, canvas.subState);
		assertEquals(150, main.money);
		assertEquals(151, main.fame);
	}

	@Test
	public void lastTaskLeadsToTheEnding() throws Exception {
		newGame();
		// A completed stage 6 shows the closing dialogue (subState 2); OKs page through it until
		// the game leaves the garage.
		canvas.stage = 6;
		canvas.pendingStage = 1;
		canvas.phase = 6;
		canvas.changeState(RaceCanvas.STATE_GARAGE, RaceCanvas.TRANS_NONE);
		assertEquals(2, canvas.subState);
		for (int i = 0; i < 20 && canvas.state == RaceCanvas.STATE_GARAGE; i++) {
			press(OK);
		}
		settle();
		assertEquals(RaceCanvas.STATE_ENDING, canvas.state);
		// progress holds the text's y, which falls while the text scrolls.
		int textY = canvas.progress;
		tick(5);
		assertTrue("the text scrolls", canvas.progress < textY);
		press(OK);
		assertEquals(RaceCanvas.STATE_GARAGE, canvas.state);
	}

	@Test
	public void raceMusicPlaysAndStopsOnPauseAndExit() throws Exception {
		newGame();
		main.volume = 1;
		startRace(0);
		assertEquals(Player.STARTED, musicState());
		go();
		press(SOFT_LEFT);
		// Pausing stops and closes the player, resuming starts a new one, and leaving through the
		// pause menu closes it again.
		assertEquals(-1, musicState());
		press(SOFT_RIGHT);
		assertEquals(Player.STARTED, musicState());
		press(SOFT_LEFT);
		press(UP);
		press(OK);
		assertEquals(-1, musicState());
	}

	/** The state of MusicPlayer's MMAPI player, -1 when it has none (stopped and closed). */
	private int musicState() throws Exception {
		// The player field is private, so it is read by reflection.
		Field field = MusicPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(canvas.audio);
		return player == null ? -1 : player.getState();
	}
}
