package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The activation gate against the billing stand-in of stubs/billing: play in stage 2 stops at the
 * offer, the stand-in refuses, the result goes back to the offer; with the stand-in stopped the
 * result says the activation failed; the right soft key quits.
 */
public class ActivationTest {

	@Test
	public void theGateStopsStage2AndTheStandInRefuses() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/billing/BillingStub.java", "" + port).redirectErrorStream(true).start();
		try {
			// it prints one line once it listens
			new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
			System.setProperty("billing.url", "http://127.0.0.1:" + port + "/bizcontrol/OrderSingleGame");
			continueToStage2Play();
			assertEquals("play in stage 2 stops at the offer", 64, Phone.state());
			assertFalse((Boolean) Phone.get("app.game.ActivationClient", "activated"));
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitFor("the result", 10000, () -> Phone.state() == 66);
			assertTrue(response(), response().endsWith("状态码：115"));
			assertFalse((Boolean) Phone.get("app.game.ActivationClient", "activated"));
			Phone.screenshot(new File("target/shots/activation-refused.png"));
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitFor("back to the offer", 5000, () -> Phone.state() == 64);

			standIn.destroy();
			standIn.waitFor();
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitFor("the result", 10000, () -> Phone.state() == 66);
			assertTrue(response(), response().startsWith("激活失败"));
			Object canvas = Phone.display().getCurrent();
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor("the game quits", 5000, () -> (Boolean) Phone.get(canvas, "stopped"));
		} finally {
			standIn.destroy();
		}
	}

	private static String response() {
		return (String) Phone.get(Phone.get(Phone.engine(), "payment"), "response");
	}

	/**
	 * Starts the game with a save that reached stage 2's loading and holds no activation, as an
	 * earlier run leaves it, and goes on with Continue, the chapter select and 5 until stage 2's play
	 * begins (the banner before it ends by itself).
	 */
	static void continueToStage2Play() throws Exception {
		Phone.start();
		Phone.storeRecord("dlamtb_v1", new byte[] { 1, 0, 2, 0, 2, 0, 0 });
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover", 20000, () -> Phone.state() == 0);
		Phone.pressUntil("the main menu", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Phone.waitFor("the menu takes keys", 15000, () -> Phone.getInt(Phone.engine(), "panelY") == 40);
		Phone.press(Phone.FIRE);
		Phone.pressUntil("stage 2's banner", Phone.FIRE, 60000,
				() -> Phone.state() == 6 && Phone.getInt("game.StageScreen", "stage") == 2 && Scenes.mode() == 14);
		Phone.waitFor("the banner ends", 10000, () -> Phone.state() != 6);
	}
}
