package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Job 1 and 2 of issue 4: New game from the main menu, without and then with a save; the stage
 * loader fills its bar, loads stage 0 and shows the ready prompt; 5 starts the stage.
 */
public class NewGameTest {

	static int mode() {
		return Phone.getInt(Phone.stage(), "mode");
	}

	static void menu() {
		Phone.waitFor("the main menu takes keys", 15000, () -> Phone.state() == 2
				&& Phone.getInt(Phone.engine(), "panelY") == 40);
	}

	static void confirm() {
		Phone.waitFor("the confirm screen (state 14) takes keys", 5000, () -> Phone.state() == 14
				&& Phone.getInt(Phone.engine(), "panelY") <= 40);
	}

	/** Waits through the loader, checking that its bar fills step by step, up to the ready prompt. */
	static void loads() {
		int seen = 0;
		long end = System.currentTimeMillis() + 15000;
		while (!Boolean.TRUE.equals(Phone.get(Phone.stage(), "loaded")) || mode() != 10) {
			assertTrue("the loader ends", System.currentTimeMillis() < end);
			int progress = Phone.getInt("game.StageScreen", "loadProgress");
			if (progress > 0 && progress < 133)
				seen++;
			Phone.sleep(20);
		}
		assertTrue("the bar was seen part-filled", seen > 0);
		assertEquals(133, Phone.getInt("game.StageScreen", "loadProgress"));
	}

	@Test
	public void newGameWithoutAndWithASave() throws Exception {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		menu();
		// no save: 5 entries, the first is New game
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game state", 5000, () -> Phone.state() == 6);
		Object stage = Phone.stage();
		loads();
		assertEquals(0, Phone.getInt("game.StageScreen", "stage"));
		assertEquals(2, Phone.getInt(stage, "lives2"));
		assertEquals(0, Phone.getInt(stage, "bellCount"));
		assertEquals(1512, Phone.getInt(stage, "mapWidth"));
		assertEquals(4, ((Object[]) Phone.get(stage, "enemies")).length);
		assertEquals(19, ((Object[]) Phone.get(stage, "backSprites")).length);
		assertEquals(40, Phone.getInt(Phone.get(stage, "player"), "posX"));
		// the loader saved the stage reached (slot 2), lives (4) and bells (3)
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 0, 0 }, (byte[]) Phone.get("app.game.GameScreen", "saveBytes"));
		Phone.screenshot(new File("target/shots/ready.png"));

		// 5 starts the stage: its story pages, skipped with the right soft key, the banner, then play
		Phone.press(53);
		Phone.waitFor("the story pages (mode 2)", 3000, () -> mode() == 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the chapter banner (mode 14)", 3000, () -> mode() == 14);
		Phone.waitFor("play (mode 0)", 5000, () -> mode() == 0);
		// a bell picked up on the way right
		Phone.hold(54, 600);
		Phone.waitFor("the first bell's hint", 3000, () -> mode() == 4);
		assertTrue(Phone.getInt(stage, "bellCount") > 0);
		Phone.pressUntil("the hint closes", 53, 5000, () -> mode() == 0);

		// back to the main menu through the pause menu: now with a save, 6 entries
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the pause menu (mode 1)", 3000, () -> mode() == 1);
		Phone.sleep(500);
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		menu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		confirm();
		Phone.screenshot(new File("target/shots/confirm.png"));
		Phone.press(Phone.SOFT_RIGHT);
		menu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		confirm();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game state", 5000, () -> Phone.state() == 6);
		loads();
		assertEquals(0, Phone.getInt("game.StageScreen", "stage"));
		assertEquals(0, Phone.getInt(stage, "bellCount"));
		assertEquals(2, Phone.getInt(stage, "lives2"));
		assertEquals(40, Phone.getInt(Phone.get(stage, "player"), "posX"));
	}
}
