package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 5, job 1: stage 0's story scene (mode 2) paged with 5 to its last page: the speakers'
 * panels slide in, each page's text is wrapped and the box shows its cursor; the last page hands
 * over to the chapter banner (mode 14) with the stage's title, then to play.
 */
public class DialogueTest {

	@Test
	public void storyScenePagedToItsEnd() throws Exception {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.waitFor("the menu takes keys", 15000, () -> Phone.getInt(Phone.engine(), "panelY") == 40);
		Phone.press(Phone.FIRE);
		Phone.waitFor("stage 0 loaded", 15000, () -> Boolean.TRUE.equals(Phone.get(Phone.stage(), "loaded"))
				&& Scenes.mode() == 10);
		Object stage = Phone.stage();
		Phone.press(53);
		Phone.waitFor("the story scene (mode 2)", 3000, () -> Scenes.mode() == 2);
		Phone.waitFor("the box shows its cursor", 3000, () -> Boolean.TRUE.equals(Phone.get(stage, "cursorShown")));
		assertEquals(0, Phone.getInt(stage, "messageIndex"));
		int seen = 0;
		while (Scenes.mode() == 2) {
			seen = Math.max(seen, Phone.getInt(stage, "messageIndex"));
			assertTrue("the scene ends", seen < 10);
			Phone.press(53);
			Phone.sleep(300);
		}
		assertEquals("every page shown", 9, seen);
		Phone.waitFor("the chapter banner (mode 14)", 3000, () -> Scenes.mode() == 14);
		assertEquals(((String[]) Phone.get("game.GameResources", "levelNames"))[0], Phone.get(stage, "levelName"));
		Phone.screenshot(new java.io.File("target/shots/banner.png"));
		Phone.waitFor("play (mode 0)", 5000, () -> Scenes.mode() == 0);
	}
}
