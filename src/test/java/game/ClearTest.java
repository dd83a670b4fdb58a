package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;

/**
 * Job 5 of issue 4: stage 0 played to its end shows the stage result, then stage 1 loads (the
 * reached stage, lives and bells saved) and its ready prompt leads to its story pages.
 */
public class ClearTest {

	@Test
	public void stageClearLoadsTheNextStage() throws Exception {
		Play.newGame();
		Play.start();
		Play.walkTo(1040);
		// the pit: its hint stops the player at its edge, a jump and a flight clear it
		Phone.display().keyPressed(54);
		Phone.waitFor("the hint at the pit", 3000, () -> Play.mode() == 4);
		Phone.display().keyReleased(54);
		Play.closeHints();
		Phone.waitFor("a full flight meter", 8000, () -> Phone.getInt(Play.player(), "meter") == 0);
		Play.jump();
		Play.walkTo(1440);
		Phone.display().keyPressed(54);
		Phone.waitFor("the stage result (mode 11)", 5000, () -> Play.mode() == 11);
		Phone.display().keyReleased(54);
		Phone.screenshot(new File("target/shots/clear.png"));
		int bells = Play.get("bellCount");
		int lives = Play.get("lives");
		Phone.waitFor("the next stage's loader", 10000, () -> Play.mode() == 10 && Play.stageNumber() == 1);
		Play.ready();
		assertEquals(3936, Play.get("mapWidth"));
		assertEquals("stage 1's character (animState 1)", 1, Phone.getInt(Play.player(), "animState"));
		assertEquals(130, Play.x());
		assertEquals("the finish counter starts again, so stage 1 can be cleared too", 0, Play.get("cooldown"));
		assertArrayEquals(new byte[] { 1, 0, 1, (byte) bells, (byte) lives, 0, 0 },
				(byte[]) Phone.get("app.game.GameScreen", "saveBytes"));
		// 5: the story pages of stage 1, drawn with its scene images
		Phone.press(53);
		Phone.waitFor("the story pages (mode 2)", 3000, () -> Play.mode() == 2);
		assertNotNull(Phone.get("game.GameResources", "juA"));
		Phone.sleep(1500);
		Phone.screenshot(new File("target/shots/stage1-story.png"));
	}
}
