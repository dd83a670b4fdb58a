package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in play: each row reaches its screen, and comes back into the stage where the code says so. */
public class PauseMenuTest {

	static Object sound() {
		return Phone.get("app.game.GameScreen", "sound");
	}

	/** Moves the pause menu's cursor to the row and picks it. */
	static void pick(int row) {
		Phone.waitFor("the pause menu (mode 1)", 5000, () -> Phone.state() == 6 && Scenes.mode() == 1);
		Menus.waitForKeys();
		Phone.pressUntil("row " + row, Phone.DOWN, 10000, () -> Phone.getInt(Phone.stage(), "menuRow") == row);
		Phone.press(Phone.FIRE);
	}

	static void backToThePauseMenu() {
		Phone.waitFor("back in the stage's pause menu", 5000, () -> Phone.state() == 6 && Scenes.mode() == 1);
	}

	@Test
	public void pauseMenuRowsReachTheirScreensAndComeBack() {
		Menus.startToMainMenu();
		Menus.newGameToPlay();
		Object music = Phone.get("game.GameEngine", "storyMusic");
		Phone.press(Phone.SOFT_LEFT);
		pick(0); // resume: play again, its music looping again
		Phone.waitFor("play (mode 0)", 5000, () -> Scenes.mode() == 0);
		Phone.waitFor("the stage's music again", 5000, () -> sound() == music);
		assertTrue((Boolean) Phone.get("app.game.GameScreen", "soundLooped"));
		Phone.press(Phone.SOFT_LEFT);
		pick(1); // options
		Phone.waitFor("options (8)", 5000, () -> Phone.state() == 8);
		Menus.waitForKeys();
		Phone.press(Phone.SOFT_RIGHT);
		backToThePauseMenu();
		pick(2); // help, a page, back to the help list, back into the stage
		Phone.waitFor("help (9)", 5000, () -> Phone.state() == 9);
		Menus.waitForKeys();
		Menus.choose(0, 10);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the help list (9)", 5000, () -> Phone.state() == 9);
		Menus.waitForKeys();
		Phone.press(Phone.SOFT_RIGHT);
		backToThePauseMenu();
		pick(4); // exit, no
		Phone.waitFor("the exit question (124)", 5000, () -> Phone.state() == 124);
		Phone.press(Phone.SOFT_RIGHT);
		backToThePauseMenu();
		pick(3); // main menu
		Phone.waitFor("the main menu (2)", 5000, () -> Phone.state() == 2);
	}
}
