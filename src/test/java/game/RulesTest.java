package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the jobs of issue 4 rest on, run on the engine's StageScreen while the engine sits in
 * the main menu (so nothing else moves it): the terrain of each map stage, the outcomes of a
 * collision, the key 0 character switch, the save slots.
 */
public class RulesTest {

	static Object ss;

	static Object bubble(int kind, int x, int y) {
		Object b = Phone.make("game.Bubble", (byte) kind);
		Phone.set(b, "posX", x);
		Phone.set(b, "posY", y);
		return b;
	}

	static int i(Object o, String f) {
		return Phone.getInt(o, f);
	}

	/** Moves the sprite a number of frames: update (hit box) then moveSprite, as StageScreen.update does. */
	static void frames(Object sprite, int n) {
		for (int k = 0; k < n; k++) {
			Phone.call(sprite, "update", 0, 0);
			Phone.call(ss, "moveSprite", sprite);
		}
	}

	static void onStage(int stage, int width, int height) {
		Phone.set("game.StageScreen", "stage", stage);
		Phone.set(ss, "mapWidth", width);
		Phone.set(ss, "mapHeight", height);
	}

	@Test
	public void rules() throws Exception {
		Play.toMenu();
		ss = Phone.stage();

		// each map stage's ground holds the player where the loader starts it: feet 6 px into it
		int[][] starts = { { 0, 1512, 408, 40, 216 }, { 1, 3936, 480, 40, 192 }, { 2, 5088, 624, 36, 600 },
				{ 4, 5640, 624, 40, 408 }, { 6, 5376, 600, 40, 384 }, { 8, 5184, 696, 40, 312 }, { 9, 5640, 696, 40, 264 } };
		for (int[] s : starts) {
			onStage(s[0], s[1], s[2]);
			Object p = bubble(0, s[3], s[4] - 120);
			frames(p, 40);
			assertTrue("stage " + s[0] + " holds the player", (Boolean) Phone.get(p, "grounded"));
			assertEquals("stage " + s[0], s[4] + 6, i(p, "posY") + i(p, "frameHeight"));
		}
		// stage 0: the wall at x 280 stops a walk in the dip; over the pit (1080..1224) the player falls
		onStage(0, 1512, 408);
		Object p = bubble(0, 230, 288 + 6 - 39);
		for (int k = 0; k < 20; k++) {
			Phone.set(p, "dirX", 6);
			frames(p, 1);
		}
		assertEquals(280, i(p, "posX") + 4 + i(p, "frameWidth") - 8);
		p = bubble(0, 1150, 240 + 6 - 39);
		frames(p, 20);
		assertEquals("falling in the pit", 8, i(p, "mode"));

		// collisions: a bell counts, the 100th gives a life; an enemy's side hurts; a stomp hurts it
		onStage(1, 3936, 480);
		p = bubble(0, 100, 100);
		Phone.call(p, "update", 0, 0);
		Phone.set(ss, "bellCount", 98);
		Phone.set(ss, "lives2", 2);
		for (int k = 0; k < 2; k++) {
			Object bell = Phone.make("game.Sprite2", (byte) 0, 105, 110);
			Phone.call(ss, "handleCollision", p, bell);
			assertEquals("the bell is taken", 8, i(bell, "mode"));
		}
		assertEquals(0, Play.get("bellCount"));
		assertEquals(3, Play.get("lives2"));
		Phone.set(ss, "health", 10);
		Object enemy = Phone.make("game.CharacterSprite", (byte) 0, 110, 100, 0, 0);
		Phone.call(enemy, "update", 0, 0);
		Phone.call(ss, "handleCollision", p, enemy);
		assertEquals(9, Play.get("health"));
		assertEquals("knocked back", 6, i(p, "mode"));
		p = bubble(0, 110, 100 - 30);
		Phone.call(p, "update", 0, 0);
		Phone.set(p, "dirY", 5);
		Phone.set(p, "hitY", i(enemy, "hitY") + 1 - i(p, "hitHeight"));
		int hp = i(enemy, "offsetX");
		Phone.call(ss, "handleCollision", p, enemy);
		assertEquals("stomped", hp - 1, i(enemy, "offsetX"));
		assertEquals("bounces", -16, i(p, "dirY"));
		assertEquals(9, Play.get("health"));

		// key 0 on stage 1: the player of kind 0 switches to animState 1 over the next frames
		p = bubble(0, 40, 192 + 6 - 39);
		Phone.set(ss, "player", p);
		Phone.set(ss, "mode", 0);
		Phone.set(ss, "active", true);
		Phone.call(p, "update", 0, 0);
		Phone.call(ss, "keyPressed", 48);
		for (int k = 0; k < 12; k++)
			Phone.call(ss, "update");
		assertEquals(1, i(Play.player(), "animState"));
		assertFalse("the switch is over", (Boolean) Phone.get(ss, "fireHeld"));
		Phone.set(ss, "active", false);

		// save slots: key k is slot k >> 4; saveGame keeps the highest stage reached
		Object engine = Phone.engine();
		Phone.set("game.StageScreen", "stage", 3);
		Phone.set(ss, "lives2", 1);
		Phone.set(ss, "bellCount", 42);
		Phone.call(engine, "saveGame");
		Phone.set("game.StageScreen", "stage", 1);
		Phone.call(engine, "saveGame");
		byte[] save = (byte[]) Phone.get("app.game.GameScreen", "saveBytes");
		assertEquals(1, save[0]);
		assertEquals(3, save[2]);
		assertEquals(42, save[3]);
		assertEquals(1, save[4]);
		Phone.call(engine, "loadGame");
		assertEquals(3, Play.stageNumber());
		Phone.call(engine, "saveDefault");
		assertEquals(0, save[0] + save[2] + save[3] + save[4]);
	}
}
