package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help from the main menu: the five pages, their scrolling, and the way back. */
public class HelpTest {

	static int listOffset() {
		return Phone.getInt(Phone.engine(), "listOffset");
	}

	@Test
	public void helpPagesScrollAndLeadBack() {
		Menus.startToMainMenu();
		Menus.choose(3, 9); // without a save, row 3 is Help
		int[] pages = { 10, 11, 15, 12, 13 }; // intro, controls, story, contact, credits
		for (int row = 0; row < 5; row++) {
			Menus.choose(row, pages[row]);
			if (pages[row] == 10 || pages[row] == 15 || pages[row] == 13) {
				int start = listOffset();
				Phone.sleep(1000);
				int alone = listOffset() - start;
				assertTrue("page " + pages[row] + " scrolls by itself", alone > 0);
				if (pages[row] == 10) {
					start = listOffset();
					Phone.hold(Phone.FIRE, 1000);
					assertTrue("fire held scrolls faster", listOffset() - start > 2 * alone);
				}
			} else {
				assertEquals("page " + pages[row] + " stands still", 0, listOffset());
			}
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor("back to the help list", 5000, () -> Phone.state() == 9);
			Menus.waitForKeys();
		}
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("back to the main menu", 5000, () -> Phone.state() == 2);
	}
}
