package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Jobs 1 and 2 of issue 4: New game from the main menu, without and then with a save; the stage
 * loader fills its bar, loads stage 0 and shows the ready prompt; 5 starts the stage.
 */
public class NewGameTest {

	/** Waits through the loader, checking that its bar is seen part-filled, up to the ready prompt. */
	static void loads() {
		boolean part = false;
		long end = System.currentTimeMillis() + 15000;
		while (!Boolean.TRUE.equals(Phone.get(Play.stage(), "loaded")) || Play.mode() != 10) {
			assertTrue("the loader ends", System.currentTimeMillis() < end);
			int progress = Phone.getInt("game.StageScreen", "loadProgress");
			part |= progress > 0 && progress < 133;
			Phone.sleep(20);
		}
		assertTrue("the bar was seen part-filled", part);
		assertEquals(133, Phone.getInt("game.StageScreen", "loadProgress"));
	}

	static void selected(String what, int index) {
		Phone.waitFor(what, 3000, () -> Phone.getInt(Phone.engine(), "selected") == index);
	}

	static void confirm() {
		Play.menu();
		Phone.press(Phone.DOWN);
		selected("New game, the second of 6 entries", 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the confirm screen (state 14) takes keys", 5000, () -> Phone.state() == 14
				&& Phone.getInt(Phone.engine(), "panelY") <= 40);
	}

	@Test
	public void newGameWithoutAndWithASave() throws Exception {
		Play.toMenu();
		// no save: 5 entries, the first is New game
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game state", 5000, () -> Phone.state() == 6);
		Object stage = Play.stage();
		loads();
		assertEquals(0, Play.stageNumber());
		assertEquals(2, Play.get("lives"));
		assertEquals(0, Play.get("bellCount"));
		assertEquals(1512, Play.get("mapWidth"));
		assertEquals(4, ((Object[]) Phone.get(stage, "enemies")).length);
		assertEquals(19, ((Object[]) Phone.get(stage, "backSprites")).length);
		assertEquals(40, Play.x());
		// the loader saved the stage reached (slot 2), lives (4) and bells (3)
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 0, 0 }, (byte[]) Phone.get("app.game.GameScreen", "saveBytes"));
		Phone.screenshot(new File("target/shots/ready.png"));

		// 5 starts the stage: its story pages, skipped with the right soft key, the banner, then play
		Phone.press(53);
		Phone.waitFor("the story pages (mode 2)", 3000, () -> Play.mode() == 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the chapter banner (mode 14)", 3000, () -> Play.mode() == 14);
		Phone.waitFor("play (mode 0)", 5000, () -> Play.mode() == 0);
		// a bell picked up on the way right
		Phone.hold(54, 600);
		Phone.waitFor("the first bell's hint", 3000, () -> Play.mode() == 4);
		assertTrue(Play.get("bellCount") > 0);
		Play.closeHints();

		// back to the main menu through the pause menu (its fourth entry): now with a save
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the pause menu (mode 1) takes keys", 3000, () -> Play.mode() == 1
				&& Phone.getInt(Phone.engine(), "panelY") <= 40);
		for (int i = 1; i <= 3; i++) {
			final int row = i;
			Phone.press(Phone.DOWN);
			Phone.waitFor("pause menu row " + row, 3000, () -> Play.get("menuRow") == row);
		}
		Phone.press(Phone.FIRE);
		confirm();
		Phone.screenshot(new File("target/shots/confirm.png"));
		// no: back to the menu; yes: the save cleared, stage 0 loads again
		Phone.press(Phone.SOFT_RIGHT);
		confirm();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game state", 5000, () -> Phone.state() == 6);
		loads();
		assertEquals(0, Play.stageNumber());
		assertEquals(0, Play.get("bellCount"));
		assertEquals(2, Play.get("lives"));
		assertEquals(40, Play.x());
	}
}
