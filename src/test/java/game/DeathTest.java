package game;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Job 4 of issue 4: a fall into stage 0's pit costs a life and respawns the player at the
 * checkpoint passed before it; with no lives left the continue prompt shows: yes reloads the
 * stage with 2 lives, no goes to the main menu.
 */
public class DeathTest {

	/** Walks right from the checkpoint into the pit until a life is lost. */
	static void fall() {
		int lives = Play.get("lives");
		long end = System.currentTimeMillis() + 20000;
		while (Play.get("lives") == lives && Play.mode() != 12) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no life lost");
			Play.closeHints();
			Phone.hold(54, 300);
		}
	}

	/** From the stage's start to the checkpoint, then three falls: the continue prompt. */
	static void loseAllLives() {
		Play.walkTo(1040);
		assertEquals("the checkpoint at x 1000 (32 wide) was reached", 1016, Play.get("checkpointX"));
		for (int lives = 1; lives >= 0; lives--) {
			fall();
			assertEquals(lives, Play.get("lives"));
			Phone.waitFor("the respawn", 5000, () -> Play.mode() == 0 && Play.x() < 1040);
			assertEquals(1016 - Phone.getInt(Play.player(), "frameWidth") / 2, Play.x());
			assertEquals(10, Play.get("health"));
		}
		fall();
		Phone.waitFor("the continue prompt (mode 12)", 5000, () -> Play.mode() == 12);
		Phone.sleep(1500);
	}

	@Test
	public void lifeLostThenContinuePrompt() throws Exception {
		Play.newGame();
		Play.start();
		loseAllLives();
		Phone.screenshot(new File("target/shots/continue.png"));
		// yes: the stage loads again, with 2 lives, from its start
		Phone.press(Phone.FIRE);
		Play.ready();
		assertEquals(0, Play.stageNumber());
		assertEquals(2, Play.get("lives"));
		assertEquals(0, Play.get("checkpointX"));
		assertEquals(40, Play.x());
		// no: the main menu
		Play.start();
		loseAllLives();
		Phone.press(Phone.SOFT_RIGHT);
		Play.menu();
	}
}
