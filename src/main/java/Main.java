/*
 * Runs the game's MIDlet: the constructor builds the race canvas, loads the sprite sheets and the
 * animation data, then shows the canvas, or ends the MIDlet if any read fails with an IOException.
 * startGame builds the player's bike, and updateLevel copies the upgrade table rows for the
 * current levels into it; the bike's speeds follow the level fields only when updateLevel runs.
 * Progress and the volume setting live in two record stores. Each value is kept as decimal text in
 * a fixed record ID and read back in the same ID order.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Main extends MIDlet {

	static final byte IMAGE_COUNT = 11;
	static final byte IMG_MOTO1 = 0;
	static final byte IMG_MOTO2 = 1;
	static final byte IMG_BARRIER = 2;
	static final byte IMG_EFFECT = 3;
	static final byte IMG_UI1 = 4;
	static final byte IMG_UI2 = 5;
	static final byte IMG_UI3 = 6;
	static final byte IMG_UI4 = 7;
	static final byte IMG_TRANSBACK = 8;
	static final byte IMG_BTN = 9;
	static final byte IMG_WOMAN = 10;
	static final byte FRAME_WAIT = 4;
	/**
	 * Filled by loadImages. anims has four slots, so moto.bin may describe at most four
	 * animations.
	 */
	Image[] images;
	Anim[] anims;
	RaceCanvas canvas;
	Fighter playerCar;

	/**
	 * saveGame stores money, fame, raceCount and winCount with the three levels and the canvas
	 * stage fields. damage, boostRefill and brakeStep are not saved; updateLevel rebuilds the last
	 * two.
	 */
	int money;
	int damage;
	int fame;
	int boostRefill;
	int brakeStep;
	int raceCount;
	int winCount;
	byte speedLevel;
	byte brakeLevel;
	byte accelLevel;
	/**
	 * volume is saved on its own in the MOTOSET store.
	 */
	byte volume;

	/**
	 * Each table has four rows, so speedLevel, brakeLevel and accelLevel must each stay between 0
	 * and 3.
	 */
	static byte[][] speedTable = {{5, 20}, {5, 30}, {6, 40}, {6, 50}};
	static byte[][] brakeTable = {{4, 1}, {6, 2}, {8, 3}, {10, 4}};
	static byte[][] accelTable = {{1, 5}, {1, 4}, {1, 3}, {2, 5}};

	public Main() {
		// The canvas must exist before any Sprite is built, since the Sprite constructor copies
		// main.canvas.
		canvas = new RaceCanvas(this);
		if (!loadImages()) {
			// An IOException from any image or from moto.bin ends the MIDlet without showing the
			// canvas.
			notifyDestroyed();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	void startGame() {
		playerCar = new Fighter(this, Actor.KIND_PLAYER);
		// Sheet 0, animation 0, lane 0; KIND_PLAYER is not above 8, so Actor.setup leaves posY at
		// 100.
		playerCar.setup(IMG_MOTO1, (byte) 0, 0);
		playerCar.changeState(0, 1);
		updateLevel();
	}

	/**
	 * Copies the upgrade rows into the bike's speeds and race limits. The accelTable and speedTable
	 * columns are passed in different orders.
	 */
	void updateLevel() {
		// For example, accelLevel 3 and speedLevel 1 pass 2, 5, 30 and 5.
		playerCar.setSpeedParams(accelTable[accelLevel][0], accelTable[accelLevel][1], speedTable[speedLevel][1], speedTable[speedLevel][0]);
		// For example, brakeLevel 2 gives brakeStep 8 and boostRefill 3.
		brakeStep = brakeTable[brakeLevel][0];
		boostRefill = brakeTable[brakeLevel][1];
	}

	boolean loadImages() {
		images = new Image[IMAGE_COUNT];
		anims = new Anim[4];
		try {
			// Slots follow the IMG_ constants. Sprite.loadFrames picks a sheet by this index.
			images[IMG_MOTO1] = Image.createImage("/moto1.png");
			images[IMG_MOTO2] = Image.createImage("/moto2.png");
			images[IMG_BARRIER] = Image.createImage("/barrier.png");
			images[IMG_EFFECT] = Image.createImage("/effect.png");
			images[IMG_UI1] = Image.createImage("/ui1.png");
			images[IMG_UI2] = Image.createImage("/ui2.png");
			images[IMG_UI3] = Image.createImage("/ui3.png");
			images[IMG_UI4] = Image.createImage("/ui4.png");
			images[IMG_TRANSBACK] = Image.createImage("/transback.png");
			images[IMG_BTN] = Image.createImage("/btn.png");
			images[IMG_WOMAN] = Image.createImage("/woman.png");
			// Animations load only after all eleven images have loaded.
			loadAnims();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	void loadAnims() throws IOException {
		// [byteANIMCT [byteNAMELEN [name] Anim]]

		// Anim: byteRECTCT [shortLEFT shortTOP shortWIDTH shortHEIGHT]
		// byteDIMCT [byteFRAMECT [byteDUR byteOFFCT [shortX shortY bytePART]]]

		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/moto.bin"));
		try {
			byte anim;
			byte part;
			byte k;
			int j;

			// animCount comes straight from the file and indexes the four-slot anims array.
			byte animCount = in.readByte();
			for (anim = 0; anim < animCount; anim++) {
				anims[anim] = new Anim();
				// Each animation name is a length byte followed by its bytes, which are skipped;
				// only the numeric data is kept.
				in.skip( in.readByte() );

				byte rectCount = in.readByte();
				// Each rect row holds left, top, width and height, the order Sprite.drawFrame
				// reads them in.
				anims[anim].rects = new short[rectCount][4];
				for (j = 0; j < rectCount; j++) {
					for (k = 0; k < 4; k++) {
						anims[anim].rects[j][k] = in.readShort();
					}
				}

				byte dimCount = in.readByte();
				// offsets is indexed by state, frame and part, and each part holds an x shift, a y
				// shift and the rect index to draw.
				anims[anim].offsets = new short[dimCount][][][];
				anims[anim].durations = new byte[dimCount][];
				for (j = 0; j < dimCount; j++) {
					byte frameCount = in.readByte();
					anims[anim].offsets[j] = new short[frameCount][][];
					anims[anim].durations[j] = new byte[frameCount];
					for (k = 0; k < frameCount; k++) {
						anims[anim].durations[j][k] = in.readByte();

						byte partCount = in.readByte();
						anims[anim].offsets[j][k] = new short[partCount][3];
						for (part = 0; part < partCount; part++) {
							anims[anim].offsets[j][k][part][0] = in.readShort();
							anims[anim].offsets[j][k][part][1] = in.readShort();
							// The rect index is stored as one byte in the file and widened to
							// short here.
							anims[anim].offsets[j][k][part][2] = in.readByte();
						}
					}
				}
			}
		} finally {
			// The stream is closed whether parsing ends normally or by an exception.
			in.close();
		}
	}

	boolean saveGame() {
		RecordStore record = openStore("MOTORECORD");
		if (record == null) {
			return false;
		}

		try {
			// In a fresh store addRecord gives these nine values IDs 1 to 9 in this order. Later
			// saves overwrite those same IDs, so both branches and loadGame must keep one order.
			if (record.getNumRecords() == 0) {

				// Each value is stored as its decimal text; for example, money 1500 becomes the
				// bytes of "1500".
				byte[] bytes = String.valueOf(this.speedLevel).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.brakeLevel).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.accelLevel).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.canvas.stage).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.canvas.pendingStage).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.money).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.fame).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.raceCount).getBytes();
				record.addRecord(bytes, 0, bytes.length);

				bytes = String.valueOf(this.winCount).getBytes();
				record.addRecord(bytes, 0, bytes.length);
			} else {
				byte[] bytes = String.valueOf(this.speedLevel).getBytes();
				record.setRecord(1, bytes, 0, bytes.length);

				bytes = String.valueOf(this.brakeLevel).getBytes();
				record.setRecord(2, bytes, 0, bytes.length);

				bytes = String.valueOf(this.accelLevel).getBytes();
				record.setRecord(3, bytes, 0, bytes.length);

				bytes = String.valueOf(this.canvas.stage).getBytes();
				record.setRecord(4, bytes, 0, bytes.length);

				bytes = String.valueOf(this.canvas.pendingStage).getBytes();
				record.setRecord(5, bytes, 0, bytes.length);

				bytes = String.valueOf(this.money).getBytes();
				record.setRecord(6, bytes, 0, bytes.length);

				bytes = String.valueOf(this.fame).getBytes();
				record.setRecord(7, bytes, 0, bytes.length);

				bytes = String.valueOf(this.raceCount).getBytes();
				record.setRecord(8, bytes, 0, bytes.length);

				bytes = String.valueOf(this.winCount).getBytes();
				record.setRecord(9, bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			// A failure still closes the store and reports false. Records already written stay
			// written.
			closeStore(record);
			return false;
		}

		// A save counts as successful only if the store also closes.
		return closeStore(record);
	}

	boolean loadGame() {
		RecordStore record = openStore("MOTORECORD");
		if (record == null) {
			return false;
		}

		try {
			// An empty store leaves every field unchanged and still returns true if closing
			// succeeds. openStore creates an absent store, so a first run takes this path.
			if (record.getNumRecords() > 0) {
				// The first five records are parsed as bytes and the last four as ints, matching
				// the field types saveGame wrote.
				this.speedLevel = Byte.parseByte(new String(record.getRecord(1), 0, record.getRecordSize(1)));
				this.brakeLevel = Byte.parseByte(new String(record.getRecord(2), 0, record.getRecordSize(2)));
				this.accelLevel = Byte.parseByte(new String(record.getRecord(3), 0, record.getRecordSize(3)));
				this.canvas.stage = Byte.parseByte(new String(record.getRecord(4), 0, record.getRecordSize(4)));
				this.canvas.pendingStage = Byte.parseByte(new String(record.getRecord(5), 0, record.getRecordSize(5)));
				this.money = Integer.parseInt(new String(record.getRecord(6), 0, record.getRecordSize(6)));
				this.fame = Integer.parseInt(new String(record.getRecord(7), 0, record.getRecordSize(7)));
				this.raceCount = Integer.parseInt(new String(record.getRecord(8), 0, record.getRecordSize(8)));
				this.winCount = Integer.parseInt(new String(record.getRecord(9), 0, record.getRecordSize(9)));
			}
		} catch (Exception e) {
			// A missing or non-numeric record makes loading return false. Fields read before it
			// keep their new values.
			closeStore(record);
			return false;
		}

		return closeStore(record);
	}

	void saveVolume() {
		RecordStore record = openStore("MOTOSET");
		if (record == null) {
			return;
		}
		try {
			// The volume always sits in record ID 1, which addRecord assigns in a fresh store.
			if (record.getNumRecords() == 0) {
				byte[] bytes = String.valueOf(this.volume).getBytes();
				record.addRecord(bytes, 0, bytes.length);
			} else {
				byte[] bytes = String.valueOf(this.volume).getBytes();
				record.setRecord(1, bytes, 0, bytes.length);
			}
		} catch (Exception e) {
		}
		closeStore(record);
	}

	void loadVolume() {
		RecordStore record = openStore("MOTOSET");
		if (record == null) {
			return;
		}
		try {
			if (record.getNumRecords() > 0) {
				this.volume = Byte.parseByte(new String(record.getRecord(1), 0, record.getRecordSize(1)));
			}
		} catch (Exception e) {
		}
		closeStore(record);
	}

	/**
	 * openStore creates a store that does not exist, so asking about an absent store creates it
	 * empty and returns false.
	 */
	boolean hasRecords(String name) {
		RecordStore record = openStore(name);
		if (record == null) {
			return false;
		}

		try {
			if (record.getNumRecords() == 0) {
				closeStore(record);
				return false;
			}
		} catch (RecordStoreNotOpenException e) {
			return false;
		}

		closeStore(record);
		return true;
	}

	private RecordStore openStore(String name) {
		try {
			// The true argument creates the store when it is absent. Any RMS exception, including
			// the two subclasses caught first, gives null.
			return RecordStore.openRecordStore(name, true);
		} catch (RecordStoreFullException e) {
			return null;
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * Returns false when closing fails, and saveGame and loadGame pass that result on.
	 */
	private boolean closeStore(RecordStore record) {
		try {
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		}

		return true;
	}

	protected void destroyApp(boolean uncond) throws MIDletStateChangeException {
		canvas.stopTimer();
	}

	protected void startApp() throws MIDletStateChangeException {
	}

	protected void pauseApp() {
		// Only a running race is paused; the canvas is left alone in its other states.
		if (canvas.state == RaceCanvas.STATE_RACE) {
			canvas.pauseGame();
		}
	}

	/**
	 * One animation parsed from moto.bin. Sprite.loadFrames shares references to these arrays with
	 * every sprite that uses the animation.
	 */
	class Anim {
		short[][] rects;
		short[][][][] offsets;
		byte[][] durations;

	}

}
