package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Job 3 of issue 4: play stage 0 with the keys of the controls page; the camera follows, bells
 * are collected, the terrain holds the player, an enemy is met.
 */
public class PlayTest {

	static int scroll() {
		return Play.get("scrollX");
	}

	/** The camera puts the player on its screen column, shifted by the arrow keys' offset. */
	static int expectedScroll() {
		return Play.get("playerScreenX") - Play.x() + Play.get("cameraTargetX");
	}

	@Test
	public void playStageZero() throws Exception {
		Play.newGame();
		Play.start();
		Object player = Play.player();
		// 6 walks right into the first bells
		Phone.hold(54, 600);
		Phone.waitFor("a bell's hint", 3000, () -> Play.mode() == 4);
		assertTrue(Play.get("bellCount") > 0);
		Play.closeHints();
		// down the slope into the dip, whose ground (288) holds the player against its wall
		Play.walkTo(200);
		Phone.hold(54, 1500);
		Play.closeHints();
		Phone.waitFor("standing in the dip", 3000, () -> Boolean.TRUE.equals(Phone.get(player, "grounded")));
		Phone.sleep(300);
		assertEquals(288 + 6, Play.y() + Phone.getInt(player, "frameHeight"));
		assertEquals("the camera follows the player", expectedScroll(), scroll());
		// the left arrow looks left, up to 50 px; released, the view comes back
		int before = scroll();
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("the view shifted by 50", 3000, () -> scroll() == before + 50);
		assertEquals(50, Play.get("cameraTargetX"));
		Phone.display().keyReleased(Phone.LEFT);
		Phone.waitFor("the view back", 3000, () -> scroll() == before);
		// 2 jumps up; 8 in the air stomps down; 5 attacks
		Phone.hold(50, 150);
		Phone.waitFor("airborne", 2000, () -> Play.y() < 255 - 20);
		Phone.display().keyPressed(56);
		Phone.waitFor("8 in the air drops", 1000, () -> Boolean.TRUE.equals(Phone.get(player, "damaged")));
		Phone.display().keyReleased(56);
		Phone.waitFor("landed", 3000, () -> Boolean.TRUE.equals(Phone.get(player, "grounded")));
		assertFalse("the drop ends on the ground", (Boolean) Phone.get(player, "damaged"));
		Phone.display().keyPressed(53);
		Phone.waitFor("the attack", 2000, () -> Phone.getInt(player, "mode") == 5);
		Phone.display().keyReleased(53);
		// out of the dip and on: the walker met there hurts the player or is stomped
		Object walker = ((Object[]) Phone.get(Play.stage(), "enemies"))[0];
		int walkerHp = Phone.getInt(walker, "offsetX");
		Play.walkTo(480);
		assertTrue("an enemy was met", Play.get("health") < 10 || Phone.getInt(walker, "offsetX") < walkerHp);
		Phone.screenshot(new File("target/shots/play.png"));
	}
}
