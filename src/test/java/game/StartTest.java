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
		assertNotNull(Phone.get("app.game.MapLevel", "groundSheet"));
		assertNotNull(Phone.get("game.GameResources", "reserveSheetE"));
		assertNotNull(Phone.get("game.GameEngine", "okSound"));
		Phone.pressUntil("the main menu (state 2)", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.sleep(2000);
		Phone.screenshot(new File("target/shots/menu.png"));
	}
}
