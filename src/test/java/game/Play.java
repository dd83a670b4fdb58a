package game;

/**
 * Plays the game for the tests of issue 4 as a user would: the main menu's New game, the start of
 * a stage, walking right with jumps where the way is blocked. Reads the stage's state.
 */
final class Play {
	private Play() {
	}

	static Object stage() {
		return Phone.stage();
	}

	static int get(String field) {
		return Phone.getInt(Phone.stage(), field);
	}

	static int mode() {
		return get("mode");
	}

	static Object player() {
		return Phone.get(Phone.stage(), "player");
	}

	static int x() {
		return Phone.getInt(player(), "posX");
	}

	static int y() {
		return Phone.getInt(player(), "posY");
	}

	static int stageNumber() {
		return Phone.getInt("game.StageScreen", "stage");
	}

	/** Waits until the main menu takes keys (its curtain is up). */
	static void menu() {
		Phone.waitFor("the main menu takes keys", 15000, () -> Phone.state() == 2
				&& Phone.getInt(Phone.engine(), "panelY") == 40);
	}

	/** Starts the MIDlet and goes through the cover to the main menu. */
	static void toMenu() {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		menu();
	}

	/** Waits through the stage loader to the ready prompt. */
	static void ready() {
		Phone.waitFor("the ready prompt", 20000, () -> Boolean.TRUE.equals(Phone.get(stage(), "loaded")) && mode() == 10);
	}

	/** New game, the main menu's first entry without a save, up to the ready prompt. */
	static void newGame() {
		toMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game state", 5000, () -> Phone.state() == 6);
		ready();
	}

	/** 5 on the ready prompt, the right soft key skips the story pages; waits for play. */
	static void start() {
		Phone.press(53);
		Phone.waitFor("the story pages", 5000, () -> mode() == 2);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("play", 8000, () -> mode() == 0);
	}

	/** Closes the hints the stage shows (mode 4) with 5. */
	static void closeHints() {
		while (mode() == 4)
			Phone.press(53);
	}

	/** 3 jumps up and right; 3 held again in the air flies on from the top of the jump. */
	static void jump() {
		Phone.hold(51, 100);
		Phone.hold(51, 2000);
	}

	/** Walks right (6 held) until x reaches the target, closing hints, jumping where the walk is blocked. */
	static void walkTo(int target) {
		long end = System.currentTimeMillis() + 60000;
		int last = -1;
		Phone.display().keyPressed(54);
		while (mode() != 0 || x() < target) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the walk to x " + target + " ended at " + x());
			closeHints();
			Phone.sleep(250);
			if (mode() == 0 && x() == last) {
				Phone.display().keyReleased(54);
				jump();
				Phone.display().keyPressed(54);
			}
			last = x();
		}
		Phone.display().keyReleased(54);
	}
}
