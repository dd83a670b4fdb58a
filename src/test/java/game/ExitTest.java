package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu: no goes back, yes shows the about screen, whose right soft key ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitAsksThenAboutQuits() {
		Menus.startToMainMenu();
		Menus.select(4); // without a save, row 4 is Exit
		Phone.press(Phone.FIRE);
		Phone.waitFor("the exit question (124)", 5000, () -> Phone.state() == 124);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("no: back to the main menu", 5000, () -> Phone.state() == 2);
		Menus.waitForKeys();
		Menus.select(4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the exit question (124)", 5000, () -> Phone.state() == 124);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("yes: the about screen (123)", 5000, () -> Phone.state() == 123);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = Phone.display().getCurrent();
		assertEquals("app.game.GameScreen", canvas.getClass().getName());
		Menus.lastPress(Phone.SOFT_RIGHT);
		Phone.waitFor("the MIDlet is destroyed", 5000, () -> (Boolean) Phone.get(midlet, "destroyed"));
		assertTrue("the run loop was stopped", (Boolean) Phone.get(canvas, "stopped"));
	}
}
