/*
 * Full-screen canvas that drives the game. run repaints about every 70 ms until requestStop, and
 * each paint shows the paused screen, runs a loading step, or lets the engine enter its pending
 * state and paint. Key events go into static fields that paint consumes once per frame. Static
 * helpers draw through one shared Sprite within a 176x220 clip, manage a single current sound
 * across hide and show, give bounded random numbers and index stepping, and keep a seven-byte save
 * record. loadData must run before the save-byte accessors or saveData.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameEngine;
import game.STA;

public class GameScreen extends Canvas implements Runnable {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Key state shared with the engine: lastKey is the latest pressed key until a release is seen,
	 * releasedKey is the latest released one, and prevKey is the key pressed during the previous
	 * frame. frameCount counts frames since the last press.
	 */
	public static int prevKey, lastKey, releasedKey, frameCount, pendingAction = 0;
	private static GameEngine engine;
	/**
	 * noKey is the sentinel each key field is reset to when no key applies; heldKey holds a press
	 * until the next frame consumes it.
	 */
	private static int heldKey, noKey = 268435455;
	private static boolean stopped;
	public static boolean paused;
	private static boolean shown, loading;
	/**
	 * Stays 0 if the first paint throws, so the clear and the state request are retried on the
	 * next frame.
	 */
	private int startStep = 0;
	/**
	 * Set by each paint, and the static draw helpers need it; the engine path clears it again when
	 * the frame ends.
	 */
	public static Graphics graphics;
	/**
	 * One shared Sprite, made lazily in paint, that the draw helpers borrow and then reset to the
	 * 10x10 spriteImage with no transform.
	 */
	public static Sprite sprite;
	public static Image spriteImage;
	private static Image blankImage = null;
	private static int[] pixels = null;
	private static int scratchX = 0;
	private static int alpha = 255;
	/**
	 * The one current sound; soundLooped records whether it is replayed after the canvas is shown
	 * again.
	 */
	private static SoundPlayer sound;
	private static boolean soundLooped;
	public static int volume = 100;
	private static Random random;
	public static boolean muted = false, verbose = false;
	private static byte[] saveBytes;

	/**
	 * Creates the engine, resets the key fields to noKey and seeds the random source from the
	 * clock. It then marks the canvas shown, which also resumes if paused.
	 */
	public GameScreen(){
		engine = new GameEngine(this);
		prevKey = noKey;
		lastKey = noKey;
		releasedKey = noKey;
		heldKey = noKey;
		frameCount = 0;
		stopped = false;
		setFullScreenMode(true);
		random = new Random(System.currentTimeMillis());
		setShown(true);
	}

	public static void requestStop() {
		stopped = true;
	}

	public synchronized void run() {
		try {
			while (!stopped) {
				// Each frame lasts at least 70 ms: paint is forced synchronously, then the thread
				// yields until the deadline, so a slow paint just makes a longer frame.
				long frameEnd = System.currentTimeMillis() + 70;
				repaint();
				serviceRepaints();
				while (frameEnd > System.currentTimeMillis()) {
					Thread.yield();
				}
			}
		} catch (Exception ex) {
		}
		// Reached when stopped or when a frame throws; either way the MIDlet is ended.
		STA.instance.notifyDestroyed();
	}

	public void showNotify() {
	}

	/**
	 * Only a real pause restarts the looped sound, while clearFlags runs on every call once the
	 * engine exists.
	 */
	protected static void resumeEngine() {
		if (paused)
			resumeSound();
		paused = false;
		if (engine != null)
			engine.clearFlags();
	}

	public static void setShown(boolean value) {
		shown = value;
		if (paused)
			resumeEngine();
	}

	/**
	 * The player is released but the reference and loop flag stay, so resumeSound can replay it.
	 */
	public void hideNotify() {
		paused = true;
		releaseSound();
	}

	public static void releaseSound() {
		if (sound != null) {
			try {
				sound.release();
			} catch (Exception ex) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		heldKey = keyCode;
		lastKey = keyCode;
		// A new press restarts the frame counter, so frameCount tells how many frames ago the last
		// press was.
		frameCount = 0;
		engine.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		releasedKey = keyCode;
		engine.keyReleased(keyCode);
	}

	public void paint(Graphics g) {
		graphics = g;
		if (sprite == null) {
			spriteImage = Image.createImage(10, 10);
			sprite = new Sprite(spriteImage);
		}
		// Clip and font are reset at the start of every paint, so helpers that narrow the clip
		// start from the full 176x220 area.
		graphics.setClip(0, 0, 176, 220);
		graphics.setFont(smallFont);
		// While paused and shown only the pause screen draws. A held key code of -6 resumes, and
		// all key fields are dropped so nothing pressed during the pause reaches the engine.
		if (paused && shown) {
			GameEngine.paintPaused();
			if (heldKey == -6)
				resumeEngine();
			heldKey = noKey;
			releasedKey = noKey;
			lastKey = noKey;
			return;
		}
		if (loading) {
			// prevKey takes this frame's press and heldKey is cleared, so a press is seen for one
			// frame only; once a release has been seen, lastKey is cleared too.
			prevKey = heldKey;
			heldKey = noKey;
			engine.onEnter();
			frameCount++;
			if (releasedKey != noKey) {
				releasedKey = noKey;
				lastKey = noKey;
			}
			return;
		}

		// The first paint clears the screen and requests state 5; startStep then goes negative so
		// every later frame takes the engine path.
		if (startStep < 0) {
			engine.enterPendingState();
			prevKey = heldKey;
			heldKey = noKey;
			engine.paint(graphics);
			frameCount++;
			if (releasedKey != noKey) {
				releasedKey = noKey;
				lastKey = noKey;
			}
		} else {
			try {
				clearScreen(0);
				GameEngine.requestState(5);
				startStep = -100;
			} catch (Exception ex) {
				Logger.log("Loading Err @ " + startStep);
				Logger.printError(ex);
			}
			heldKey = noKey;
		}
		// Cleared only on this path; the paused and loading paths return earlier and leave it set.
		graphics = null;
	}

	public static void clearScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 176, 220);
	}

	public static void drawClipped(Image image, int posX, int posY,
			int offsetX, int offsetY, int clipWidth, int clipHeight) {
		// Clips to the destination rectangle and shifts the image by the offset. Only the
		// clipWidth by clipHeight region starting at (offsetX, offsetY) then shows at (posX,
		// posY); anchor 20 is TOP|LEFT.
		graphics.setClip(posX, posY, clipWidth, clipHeight);
		graphics.drawImage(image, posX - offsetX, posY - offsetY, 20);
		graphics.setClip(0, 0, 176, 220);
	}

	public static void drawTransformed(Image image, int posX, int posY,
			int anchor, int transform) {
		int width = image.getWidth();
		int height = image.getHeight();
		int drawX = posX;
		int drawY = posY;
		// Anchors follow Graphics: mask 0xd picks HCENTER, LEFT or RIGHT and mask 0x32 picks
		// VCENTER, TOP or BOTTOM. A 20x10 image with HCENTER|TOP at (50, 40) is drawn from (40,
		// 40). Offsets use the image's untransformed size.
		switch (anchor & 0xd) {
		default:
			break;
		case 1:
			drawX -= width >> 1;
			break;
		case 8:
			drawX -= width;
			break;
		}
		switch (anchor & 0x32) {
		default:
			break;
		case 2:
			drawY -= height >> 1;
			break;
		case 32:
			drawY -= height;
			break;
		}
		sprite.setImage(image, width, height);
		sprite.setTransform(transform);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		// The sprite goes back to the placeholder with no transform, so the next helper starts
		// from the same state.
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(0);
	}

	public static void drawSprite(Image image, int posX, int posY,
			int transform) {
		drawTransformed(image, posX, posY, 20, transform);
	}

	/**
	 * Same anchoring as drawTransformed, drawn mirrored left to right.
	 */
	public static void drawFlipped(Image image, int posX, int posY, int anchor) {
		int width = image.getWidth();
		int height = image.getHeight();
		int drawX = posX;
		int drawY = posY;
		sprite.setImage(image, width, height);
		switch (anchor & 0xd) {
		default:
			break;
		case 1:
			drawX -= width >> 1;
			break;
		case 8:
			drawX -= width;
			break;
		}
		switch (anchor & 0x32) {
		default:
			break;
		case 2:
			drawY -= height >> 1;
			break;
		case 32:
			drawY -= height;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(0);
	}

	/**
	 * Same anchoring; TRANS_MIRROR_ROT180 flips the image top to bottom.
	 */
	public static void drawFlippedVertically(Image image, int posX, int posY, int anchor) {
		int width = image.getWidth();
		int height = image.getHeight();
		int drawX = posX;
		int drawY = posY;
		sprite.setImage(image, width, height);
		switch (anchor & 0xd) {
		default:
			break;
		case 1:
			drawX -= width >> 1;
			break;
		case 8:
			drawX -= width;
			break;
		}
		switch (anchor & 0x32) {
		default:
			break;
		case 2:
			drawY -= height >> 1;
			break;
		case 32:
			drawY -= height;
			break;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(drawX, drawY);
		sprite.paint(graphics);
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(0);
	}

	/**
	 * A volume of 0 turns all sound calls into no-ops. The sound is kept only if both prepare and
	 * looped play succeed; otherwise nothing is kept.
	 */
	public static void playSoundLooped(SoundPlayer newSound) {
		if (volume == 0)
			return;
		// The previous sound is released first, so at most one sound is held even if the new one
		// fails to start.
		stopSound();
		try {
			if (newSound == null)
				return;
			boolean prepared = newSound.prepare();
			if (prepared) {
				boolean started = newSound.playLooped();
				if (started) {
					sound = newSound;
					soundLooped = true;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void resumeSound() {
		if (volume == 0)
			return;
		if (sound == null)
			return;
		// Only looped sound (soundLooped) is replayed on resume; a one-shot sound is not.
		if (!soundLooped) {
			// nothing to resume
		} else {
			// stopSound inside playSoundLooped nulls the field, but the argument still refers to
			// the same player, which is prepared and looped again.
			playSoundLooped(sound);
		}
	}

	/**
	 * A one-shot play is stored without soundLooped, so it is released on hide but never
	 * restarted.
	 */
	public static void playSoundOnce(SoundPlayer newSound) {
		if (volume == 0)
			return;
		stopSound();
		try {
			if (newSound == null)
				return;
			boolean prepared = newSound.prepare();
			if (prepared) {
				boolean started = newSound.playOnce();
				if (started)
					sound = newSound;
			}
		} catch (Exception ex) {
		}
	}

	public static void stopSound() {
		if (sound != null) {
			try {
				sound.release();
			} catch (Exception ex) {
			}
			sound = null;
		}
		// The loop flag is cleared even when no sound is held.
		soundLooped = false;
	}

	public static int randomInt(int min, int max) {
		// Returns a value in min..max inclusive: for min 3 and max 5 the range is 3, giving 3, 4
		// or 5. A range of zero, as with max = min - 1, would divide by zero, so min is returned
		// with a warning.
		if (max - min + 1 == 0) {
			Logger.logTagged("Warning", "NextInt max - min + 1 == 0");
			return min;
		}
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public static int wrapIncrement(int index, int limit, boolean wrap) {
		// At the end the index either wraps or clamps: index 4 with limit 5 gives 0 with wrap and
		// 4 without.
		if (++index >= limit) {
			index = wrap ? 0 : limit - 1;
		}
		return index;
	}

	public static int wrapDecrement(int index, int limit, boolean wrap) {
		// At the start the index either wraps or clamps: index 0 with limit 5 gives 4 with wrap
		// and 0 without.
		if (--index < 0) {
			index = wrap ? limit - 1 : 0;
		}
		return index;
	}

	public static void resetKeys() {
		prevKey = lastKey = releasedKey = heldKey = noKey;
	}

	public static void saveData() {
		Logger.log("RMS ---- SaveFile ");
		RecordStore save = null;
		try {
			// Rewrites record 1 with saveBytes. Only loadData sets saveBytes, so without it the
			// write throws inside the try and is just logged.
			save = RecordStore.openRecordStore("dlamtb_v1", true);
			if (save == null)
				return;
			save.setRecord(1, saveBytes, 0, saveBytes.length);
			if (save != null)
				save.closeRecordStore();
		} catch (Exception ex) {
			Logger.printError(ex);
		}
		save = null;
		Logger.log("RMS ---- SaveFile END");
	}

	public static void loadData() {
		Logger.log("RMS ---- LoadData");
		RecordStore load = null;
		try {
			load = RecordStore.openRecordStore("dlamtb_v1", true);
			if (load == null)
				return;
			// A new store gets one zeroed seven-byte record, which becomes record 1, the id that
			// saveData and later loads use.
			if (load.getNumRecords() == 0) {
				Logger.log("RMS ---- LoadData: FirstRun");
				saveBytes = null;
				saveBytes = new byte[7];
				load.addRecord(saveBytes, 0, 7);
			} else {
				saveBytes = null;
				saveBytes = load.getRecord(1);
			}
			if (load != null)
				load.closeRecordStore();
		} catch (Exception ex) {
			Logger.printError(ex);
		}
		load = null;
		Logger.log("RMS ---- LoadData END");
	}

	// keys map to save slots in steps of 16
	public static byte getSaveByte(int key) {
		// Key 35 gives slot 2; keys from 112 give slot 7 or more and read as 0.
		int slot = key >> 4;
		if (slot < 7)
			return saveBytes[slot];
		return 0;
	}

	public static void setSaveByte(byte value, int key) {
		// Slots of 7 and up are ignored on write.
		int slot = key >> 4;
		if (slot < 7)
			saveBytes[slot] = value;
	}
}
