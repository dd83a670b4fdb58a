/*
 * Proves that a save survives a restart by running two JVMs in turn. The test starts main in a
 * child java process with the same class path; that run changes the volume, starts a new game and
 * forces a stage clear into stage 4. Any failure there ends the child with exit code 1, and its
 * output goes to a log file. The test then starts the MIDlet itself, checks the loaded save bytes
 * and goes through Continue and the chapter select. toMenu sets user.home to HOME in both
 * processes, so both use one file record store.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The save kept across restarts: a first run (its own JVM) saves, the next run shows Continue,
 * the chapter select and the chosen stage's loading. Both keep the record store in files
 * (--rms file) under one user.home.
 */
public class SaveTest {
	/**
	 * An absolute path, so both processes resolve the same store directory; the test deletes it
	 * before the first run.
	 */
	static final File HOME = new File("target/save-home").getAbsoluteFile();

	/** The first run: the options screen saves the volume, a new game's stage loads save. */
	public static void main(String[] args) {
		// Any Throwable, an AssertionError from waitFor included, turns into exit code 1.
		// System.exit ends the process whatever emulator threads are still running.
		try {
			toMenu();
			// Two DOWN presses from entry 0 select entry 2, the options.
			Phone.press(Phone.DOWN);
			Phone.press(Phone.DOWN);
			Phone.waitFor("options selected", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 2);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the options take keys", 10000, () -> Phone.state() == 8 && Phone.getInt(Phone.engine(), "panelY") <= 40);
			Phone.press(Phone.LEFT);
			Phone.waitFor("volume 80", 3000, () -> Phone.getInt("app.game.GameScreen", "volume") == 80);
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor("the menu takes keys", 10000, () -> Phone.state() == 2 && Phone.getInt(Phone.engine(), "panelY") == 40);
			// FIRE on the main menu starts a new game, as Play.newGame does.
			Phone.press(Phone.FIRE);
			Phone.waitFor("stage 0 loaded", 20000, () -> (Boolean) Phone.get(Phone.stage(), "loaded"));
			// the end of a stage clear, as drawFinishAnimation does it, to stage 4; play left 7 bells, 3 lives
			Object stage = Phone.stage();
			Phone.set(stage, "bellCount", 7);
			Phone.set(stage, "lives", 3);
			Phone.set(stage, "displayLevel", 4);
			// finished is set last, so the game sees the other fields already in place when it
			// acts on the stage clear.
			Phone.set(stage, "nextMode", 10);
			Phone.set(stage, "finished", true);
			// The second run expects stage 4 in the save bytes, so the child must not exit before
			// stage 4 has loaded.
			Phone.waitFor("stage 4 loaded", 20000, () -> Phone.getInt("game.StageScreen", "stage") == 4
					&& (Boolean) Phone.get(Phone.stage(), "loaded"));
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	static void toMenu() {
		System.setProperty("user.home", HOME.getPath());
		Phone.start("--rms", "file");
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover (state 0)", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu (state 2)", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.waitFor("the menu takes keys", 5000, () -> Phone.getInt(Phone.engine(), "panelY") == 40);
	}

	/**
	 * Checks that the chapter cursor has settled (cursor mode 0) and that neither bonus flag is
	 * set, so the next LEFT is not taken mid-animation.
	 */
	static boolean chaptersIdle() {
		Object stage = Phone.stage();
		return Phone.getInt(Phone.get(stage, "cursor"), "mode") == 0 && !(Boolean) Phone.get(stage, "bonusCollected")
				&& !(Boolean) Phone.get(stage, "hasBonus");
	}

	@Test
	public void aSaveIsSeenByTheNextRunAndContinueLoadsTheChosenStage() throws Exception {
		// Deletes the store so the first run starts without a save; this uses the rm command, so
		// it needs a Unix-like system.
		new ProcessBuilder("rm", "-rf", HOME.getPath()).start().waitFor();
		File log = new File("target/save-first-run.txt");
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dbilling.url=" + System.getProperty("billing.url"), "-cp",
				System.getProperty("java.class.path"), SaveTest.class.getName()).redirectErrorStream(true)
				.redirectOutput(log).start();
		// A child still running after 120 seconds is killed, so the test cannot hang.
		if (!first.waitFor(120, TimeUnit.SECONDS))
			first.destroyForcibly();
		assertEquals("the first run (see " + log + ")", 0, first.exitValue());

		toMenu();
		// flag, volume 80, stage 4, bells 7, lives 3
		assertArrayEquals(new byte[] { 1, 80, 4, 7, 3, 0, 0 }, (byte[]) Phone.get("app.game.GameScreen", "saveBytes"));
		// UP wraps from entry 0 to entry 5 and DOWN wraps back to 0, which shows there are six
		// entries and that Continue is entry 0.
		Phone.press(Phone.UP);
		Phone.waitFor("up wraps to the 6th entry", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 5);
		Phone.press(Phone.DOWN);
		Phone.waitFor("Continue selected", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chapter select", 10000, () -> Phone.state() == 6 && Phone.getInt(Phone.stage(), "mode") == 16);
		Object stage = Phone.stage();
		assertEquals(3, Phone.getInt(stage, "lives"));
		assertEquals(7, Phone.getInt(stage, "bellCount"));
		assertEquals("chapter 5, the highest, on the last slot", 2, Phone.getInt(stage, "bonusLevel"));
		assertEquals(2, Phone.getInt(stage, "pageIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("back to the menu", 10000, () -> Phone.state() == 2 && Phone.getInt(Phone.engine(), "panelY") == 40);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chapter select again", 10000, () -> Phone.state() == 6 && Phone.getInt(Phone.stage(), "mode") == 16);
		Phone.press(Phone.LEFT);
		Phone.waitFor("the cursor lands on chapter 4", 5000, () -> Phone.getInt(stage, "bonusLevel") == 1 && chaptersIdle());
		Phone.press(Phone.LEFT);
		Phone.waitFor("the cursor lands and the page slides", 5000,
				() -> Phone.getInt(stage, "pageIndex") == 1 && chaptersIdle());
		// Across the asserts, chapter = pageIndex + bonusLevel + 1: 2 + 2 + 1 = 5, then 2 + 1 + 1
		// = 4, then 1 + 1 + 1 = 3.
		assertEquals("chapter 3 on the middle slot", 1, Phone.getInt(stage, "bonusLevel"));
		Phone.screenshot(new File("target/shots/chapters.png"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("stage 2 (chapter 3) loaded", 20000, () -> Phone.getInt("game.StageScreen", "stage") == 2
				&& (Boolean) Phone.get(Phone.stage(), "loaded"));
		// Loading stage 2 leaves byte 2 of the save at 4, the highest stage reached.
		assertEquals("the highest stage is kept", 4, ((byte[]) Phone.get("app.game.GameScreen", "saveBytes"))[2]);
	}
}
