/*
 * Drives the options screen of the running game from the main menu and reads the static volume
 * field of app.game.GameScreen after each key. The slider steps by 20 and stops at 100 and 0; at 0
 * a menu key leaves the sound field null, and one step back up stores 20 in the record store.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Options from the main menu: the volume slider, its saving, and silence at 0. */
public class OptionsTest {

	static int volume() {
		return Phone.getInt("app.game.GameScreen", "volume");
	}

	@Test
	public void volumeMovesBy20IsSavedAndZeroSilences() throws Exception {
		Menus.startToMainMenu();
		Menus.choose(2, 8); // without a save, row 2 is Options
		assertEquals(100, volume());
		Phone.press(Phone.RIGHT);
		assertEquals("100 is the top", 100, volume());
		// Five left presses step 100 down through 80, 60, 40, 20 to 0.
		for (int v = 80; v >= 0; v -= 20) {
			Phone.press(Phone.LEFT);
			assertEquals(v, volume());
		}
		Phone.press(Phone.LEFT);
		assertEquals("0 is the bottom", 0, volume());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("back to the main menu", 5000, () -> Phone.state() == 2);
		Menus.waitForKeys();
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.getInt(Phone.engine(), "selected"));
		assertNull("at volume 0 the menu key plays no sound", Phone.get("app.game.GameScreen", "sound"));
		Menus.choose(2, 8);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("back to the main menu", 5000, () -> Phone.state() == 2);
		// The false argument opens the existing store without creating one; after one right press
		// from 0, byte 1 of record 1 holds 20.
		RecordStore save = RecordStore.openRecordStore("dlamtb_v1", false);
		assertEquals("the volume is saved in slot 1 of the record", 20, save.getRecord(1)[1]);
		save.closeRecordStore();
	}
}
