package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * More games from the main menu: the phone is asked to open the portal and the MIDlet closes. The
 * emulator's platformRequest opens nothing: it only reports the address as an info message.
 */
public class MoreGamesTest {

	@Test
	public void moreGamesAsksThePhoneAndCloses() {
		List<String> asked = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, thrown) -> asked.add(text));
		Menus.startToMainMenu();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = Phone.display().getCurrent();
		Menus.select(1); // without a save, row 1 is More games
		Menus.lastPress(Phone.FIRE);
		Phone.waitFor("the MIDlet is destroyed", 5000, () -> (Boolean) Phone.get(midlet, "destroyed"));
		Phone.waitFor("the phone is asked to open an address", 5000, () -> !asked.isEmpty());
		assertTrue(asked.get(0), asked.get(0).startsWith("MIDlet requests that the device handle the following URL: http://"));
		assertEquals("the portal screen (125)", 125, Phone.getInt(Phone.get(canvas, "engine"), "state"));
	}
}
