package game;

/** Walks the engine's curtain menus as a user does. */
final class Menus {
	private Menus() {
	}

	/** Starts the MIDlet and goes through the cover to the main menu. */
	static void startToMainMenu() {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover (state 0)", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu (state 2)", Phone.FIRE, 15000, () -> Phone.state() == 2);
		waitForKeys();
	}

	/** Waits until the curtain has opened (panelY stops at 40, or at 35 sliding up from 110): keys are read. */
	static void waitForKeys() {
		Phone.waitFor("the curtain opens", 5000, () -> {
			int panelY = Phone.getInt(Phone.engine(), "panelY");
			return panelY == 40 || panelY == 35;
		});
	}

	/** Moves the cursor of the main menu or the help list down to the row. */
	static void select(int row) {
		Phone.pressUntil("row " + row, Phone.DOWN, 10000, () -> Phone.getInt(Phone.engine(), "selected") == row);
	}

	/** Picks the row with fire and waits for the state it leads to and for its keys. */
	static void choose(int row, int state) {
		select(row);
		Phone.press(Phone.FIRE);
		Phone.waitFor("state " + state, 5000, () -> Phone.state() == state);
		waitForKeys();
	}

	/** A key press that ends the MIDlet: nothing is sent after it, as the emulator then shows its launcher. */
	static void lastPress(int key) {
		Phone.display().keyPressed(key);
	}

	/** New game (the first row without a save), through the stage loader to its ready prompt. */
	static void newGame() {
		select(0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the stage's ready prompt", 20000, () -> Phone.state() == 6
				&& Boolean.TRUE.equals(Phone.get(Phone.stage(), "loaded")) && Scenes.mode() == 10);
	}

	/** New game, 5 on the ready prompt, the story pages, the banner and the first hint: play (stage mode 0). */
	static void newGameToPlay() {
		newGame();
		Phone.press(53);
		Phone.waitFor("the story pages (mode 2)", 3000, () -> Scenes.mode() == 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the first hint (mode 4)", 8000, () -> Scenes.mode() == 4);
		Phone.pressUntil("play (mode 0)", 53, 5000, () -> Scenes.mode() == 0);
	}
}
