package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A billing answer "paid", from a server of this test alone (the stand-in of stubs/ never answers
 * paid): the success goes back to stage 2's play with its music, and the activation is saved.
 */
public class ActivationPaidTest {

	@Test
	public void aPaidActivationReturnsToPlayAndIsSaved() throws Exception {
		StringBuilder form = new StringBuilder();
		HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paid.createContext("/", exchange -> {
			form.append(new Scanner(exchange.getRequestBody(), "US-ASCII").useDelimiter("\\A").next());
			Phone.sleep(1500); // long enough to see the activating screen
			byte[] body = "hRet=0\r\nstatus=1300\r\n".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		paid.start();
		try {
			System.setProperty("billing.url", "http://127.0.0.1:" + paid.getAddress().getPort() + "/bizcontrol/OrderSingleGame");
			ActivationTest.continueToStage2Play();
			assertEquals(64, Phone.state());
			Phone.press(Phone.SOFT_LEFT);
			assertEquals("activating", 65, Phone.state());
			Phone.waitFor("the result", 10000, () -> Phone.state() == 66);
			assertTrue(form.toString(), form.toString().startsWith("sender=202&cpId="));
			assertTrue((Boolean) Phone.get("app.game.ActivationClient", "activated"));
			Object canvas = Phone.display().getCurrent();
			Phone.press(Phone.SOFT_LEFT);
			Phone.waitFor("stage 2's play", 5000, () -> Phone.state() == 6 && Phone.getInt(Phone.stage(), "mode") == 0);
			assertEquals(2, Phone.getInt("game.StageScreen", "stage"));
			assertSame("stage 2's music", Phone.get("game.GameEngine", "endMusic"), Phone.get(canvas, "sound"));
			// the record store holds the activation (slot 0x51), which the next start reads
			Class<?> screen = canvas.getClass();
			screen.getMethod("loadData").invoke(null);
			assertEquals((byte) 1, screen.getMethod("getSaveByte", int.class).invoke(null, 0x51));
		} finally {
			paid.stop(0);
		}
	}
}
