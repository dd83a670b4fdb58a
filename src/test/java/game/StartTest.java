package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;

/** The start as a user sees it: menu screen, loading, cover, main menu. */
public class StartTest {

	@Test
	public void startShowsTheMainMenu() throws Exception {
		Phone.start();
		assertEquals("game.MenuScreen", Phone.display().getCurrent().getClass().getName());
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover (state 0)", 20000, () -> Phone.state() == 0);
		// every image pack and sound of the load steps is there
		assertNotNull(Phone.get("game.GameResources", "bgV"));
		assertNotNull(Phone.get("app.game.MapLevel", "groundSheet"));
		assertNotNull(Phone.get("game.GameResources", "elSheet"));
		assertNotNull(Phone.get("game.GameEngine", "okSound"));
		Phone.pressUntil("the main menu (state 2)", Phone.FIRE, 15000, () -> Phone.state() == 2);
		// the record store was made on this first run: no save, so 5 entries (no Continue)
		byte[] save = (byte[]) Phone.get("app.game.GameScreen", "saveBytes");
		assertEquals(7, save.length);
		assertEquals(0, save[0]);
		Phone.waitFor("the menu takes keys", 5000, () -> Phone.getInt(Phone.engine(), "panelY") == 40);
		// a frame that plays the select sound can take long: wait for each move
		Phone.press(Phone.DOWN);
		Phone.waitFor("down selects entry 1", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 1);
		Phone.press(Phone.UP);
		Phone.waitFor("up selects entry 0", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 0);
		Phone.press(Phone.UP);
		// up from the first entry wraps to the last of 5
		Phone.waitFor("wrap to entry 4", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 4);
		Phone.press(Phone.DOWN);
		Phone.waitFor("wrap back to entry 0", 3000, () -> Phone.getInt(Phone.engine(), "selected") == 0);
		Phone.screenshot(new File("target/shots/menu.png"));
	}
}
