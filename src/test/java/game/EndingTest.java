package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Issue 5, job 3: the last stage (14) reached by Continue and the chapter select; its story pages
 * lead to the ending text (mode 15), which finishes the game, releases the stage images and
 * returns to the cover (engine state 0).
 */
public class EndingTest {

	@Test
	public void lastStageEndsBackAtTheCover() throws Exception {
		Scenes.toStage(14);
		// stage 14 skips the ready prompt: its story pages (mode 2) come straight after loading
		Phone.waitFor("the story pages (mode 2)", 5000, () -> Scenes.mode() == 2);
		Phone.sleep(1000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the ending text (mode 15)", 5000, () -> Scenes.mode() == 15);
		Phone.screenshot(new java.io.File("target/shots/ending.png"));
		Phone.waitFor("back to the cover (state 0)", 20000, () -> Phone.state() == 0);
		assertEquals(14, ((byte[]) Phone.get("app.game.GameScreen", "saveBytes"))[2]);
		assertNull(Phone.get("game.GameResources", "bgA"));
		assertNull(Phone.get("game.GameResources", "bgE"));
		// the cover runs again (its images loaded), and a key leads to the main menu
		Phone.sleep(3000);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
	}
}
