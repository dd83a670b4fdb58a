package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The gate's rules, applied to the running game's stage at the main menu: play in stages 0 and 1
 * is free, in stage 2 it needs the activation, and an activation saved in the record store (slot
 * 0x51, read at the start by GameEngine.loadInit) opens the gate.
 */
public class ActivationRulesTest {

	@Test
	public void freeStagesAndTheSavedActivation() throws Exception {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.sleep(500);
		for (int stage = 0; stage <= 1; stage++) {
			beginPlay(stage);
			Phone.sleep(300);
			assertEquals("stage " + stage + " is free", 2, Phone.state());
		}
		beginPlay(2);
		Phone.waitFor("the offer", 2000, () -> Phone.state() == 64);

		Class<?> screen = Phone.gameClass("app.game.GameScreen");
		screen.getMethod("setSaveByte", byte.class, int.class).invoke(null, (byte) 1, 0x51);
		screen.getMethod("saveData").invoke(null);
		Method loadInit = Phone.engine().getClass().getDeclaredMethod("loadInit");
		loadInit.setAccessible(true);
		loadInit.invoke(Phone.engine());
		Phone.gameClass("game.GameEngine").getMethod("requestState", int.class).invoke(null, 2);
		Phone.waitFor("the main menu", 2000, () -> Phone.state() == 2);
		beginPlay(2);
		Phone.sleep(300);
		assertEquals("a saved activation opens the gate", 2, Phone.state());
	}

	/** What happens where play begins in a stage: mode 0 requested, then applied. */
	private static void beginPlay(int stage) throws Exception {
		Object screen = Phone.stage();
		Phone.gameClass("game.StageScreen").getField("stage").setInt(null, stage);
		screen.getClass().getMethod("requestMode", int.class).invoke(screen, 0);
		screen.getClass().getMethod("applyPendingMode").invoke(screen);
	}
}
