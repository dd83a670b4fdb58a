package game;

/** Reaching a later stage as a user with a save would: Continue, then the chapter select. */
final class Scenes {
	private Scenes() {
	}

	static int mode() {
		return Phone.getInt(Phone.stage(), "mode");
	}

	/**
	 * Starts the MIDlet, puts a save that reached the stage in place (record slot 0 = saved, slot 2 =
	 * stage, slot 4 = lives), as the loader writes it, picks Continue and the stage's chapter (the
	 * chapter select opens on the highest one) and waits for the stage to load.
	 */
	static void toStage(int stage) throws Exception {
		Phone.start();
		// play in stage 2 and later needs the activation: such a run has it saved (slot 5, read at the start)
		if (stage >= 2)
			Phone.storeRecord("dlamtb_v1", new byte[] { 0, 0, 0, 0, 0, 1, 0 });
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0 && Phone.get("app.game.GameScreen", "saveBytes") != null);
		byte[] save = (byte[]) Phone.get("app.game.GameScreen", "saveBytes");
		save[0] = 1;
		save[2] = (byte) stage;
		save[4] = 2;
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.waitFor("the menu takes keys", 15000, () -> Phone.getInt(Phone.engine(), "panelY") == 40);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the chapter select", 5000, () -> Phone.state() == 6 && mode() == 16);
		Phone.sleep(500);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the stage loaded", 15000, () -> Boolean.TRUE.equals(Phone.get(Phone.stage(), "loaded"))
				&& Phone.getInt("game.StageScreen", "stage") == stage);
	}
}
