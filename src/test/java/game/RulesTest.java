package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the jobs of issue 4 rest on, run on the engine's StageScreen while the engine sits in
 * the main menu (so nothing else moves it): the terrain of each map stage, the outcomes of a
 * collision, the key 0 character switch, the save slots; and where the stage's pieces are drawn.
 */
public class RulesTest {

	static Object ss;

	static final int RED = 0xFF0000, BLUE = 0x0000FF;

	/** Both tests share one start of the MIDlet, in the main menu. */
	static void menu() {
		if (ss == null) {
			Play.toMenu();
			ss = Phone.stage();
		}
	}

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

	/** An opaque w x h image: its top half in one colour, its bottom half in another. */
	static Image sheet(int w, int h, int top, int bottom) {
		int[] rgb = new int[w * h];
		for (int k = 0; k < rgb.length; k++)
			rgb[k] = 0xFF000000 | (k / w < h / 2 ? top : bottom);
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** Paints on a white 176x220 image, as the game's paint would, with GameScreen.graphics set to it. */
	static Image paint(Runnable drawing) throws InterruptedException {
		Image screen = Image.createImage(176, 220);
		Graphics g = screen.getGraphics();
		Phone.serially(() -> {
			Phone.set("app.game.GameScreen", "graphics", g);
			drawing.run();
			Phone.set("app.game.GameScreen", "graphics", null);
		});
		return screen;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void rules() throws Exception {
		menu();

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
		Phone.set(ss, "lives", 2);
		for (int k = 0; k < 2; k++) {
			Object bell = Phone.make("game.Sprite2", (byte) 0, 105, 110);
			Phone.call(ss, "handleCollision", p, bell);
			assertEquals("the bell is taken", 8, i(bell, "mode"));
		}
		assertEquals(0, Play.get("bellCount"));
		assertEquals(3, Play.get("lives"));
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
		Phone.set(ss, "lives", 1);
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

		// a blow-up that fills the meter on a decay tick still ends with animDone set
		p = bubble(0, 100, 100);
		Phone.set(p, "mode", (byte) 4);
		Phone.set(p, "meter", 12);
		Phone.set(p, "decayTick", 4);
		Phone.call(p, "update", 0, 0);
		assertEquals(13, i(p, "meter"));
		assertTrue("the full meter ends the blow-up", (Boolean) Phone.get(p, "animDone"));

		// up in animState 4 holds flag 1 until it is let go
		p = bubble(0, 40, 100);
		Phone.set(p, "animState", (byte) 4);
		Phone.set(ss, "player", p);
		Phone.set(ss, "mode", 0);
		Phone.set(ss, "active", true);
		Phone.call(ss, "keyPressed", Phone.UP);
		assertTrue(((boolean[]) Phone.get(ss, "eventFlags"))[1]);
		Phone.call(ss, "keyReleased", Phone.UP);
		assertFalse("up let go", ((boolean[]) Phone.get(ss, "eventFlags"))[1]);
		Phone.set(ss, "active", false);

		// a one-way ledge first in the map's list does not drop an enemy standing on a later ledge:
		// stage 0's step at x 782 (surface 170), after the pit's step made one-way
		onStage(0, 1512, 408);
		Object map = Phone.make("app.game.MapLevel", 0);
		Phone.call(map, "loadMap", 0);
		int[] special = (int[]) Phone.get(map, "specialIndices");
		((int[]) Phone.get(map, "specialFlags"))[special[0]] = 3;
		Phone.set(ss, "background", map);
		enemy = Phone.make("game.CharacterSprite", (byte) 0, 784, 100, 0, 0);
		Phone.set(enemy, "posY", 170 - i(enemy, "frameHeight"));
		for (int k = 0; k < 20; k++) {
			Phone.set(enemy, "dirX", 0);
			frames(enemy, 1);
		}
		assertEquals("on the ledge", 170, i(enemy, "posY") + i(enemy, "frameHeight"));
	}

	@Test
	public void drawing() throws Exception {
		menu();

		// a quarter-turned frame shows its own region of the sheet: the bottom half (blue) of a
		// 20x40 sheet, turned, at 50,50
		Image sheet = sheet(20, 40, RED, BLUE);
		Image screen = paint(() -> Phone.call("game.SpriteDraw", "drawTransformed", null, sheet, 50, 50, 0, 20,
				20, 20, Graphics.TOP | Graphics.LEFT, 5));
		assertEquals("the turned frame", BLUE, pixel(screen, 55, 55));

		// stage 8's first scenery block (x 480..624) ends at its own right edge
		int scrollX = i(ss, "scrollX"), offsetY = i(ss, "offsetY");
		Phone.set("game.StageScreen", "stage", 8);
		Phone.set(ss, "scrollX", -470);
		Phone.set(ss, "offsetY", -470);
		screen = paint(() -> Phone.call(ss, "drawTiles", Phone.get("app.game.GameScreen", "graphics"), -470, -470, -1));
		assertTrue("the block", pixel(screen, 100, 50) != 0xFFFFFF);
		assertEquals("right of the block", 0xFFFFFF, pixel(screen, 160, 50));
		Phone.set(ss, "scrollX", scrollX);
		Phone.set(ss, "offsetY", offsetY);

		// the guard's (actor kind 6) column piece is drawn where the camera puts it
		Phone.set("game.GameResources", "xiC", sheet(200, 100, RED, RED));
		Phone.set("game.GameResources", "xiA", sheet(1, 1, BLUE, BLUE));
		Object guard = Phone.make("game.Actor", (byte) 6, 0, 0, (byte) 0);
		Phone.set(guard, "mode", (byte) 5);
		Phone.set(guard, "level", (byte) 1);
		Phone.set(guard, "energy", 12);
		int bx = Phone.getInt(guard, "frameWidth") / 2;
		screen = paint(() -> Phone.call(guard, "draw", Phone.get("app.game.GameScreen", "graphics"), 60, 0));
		assertEquals("the column piece", RED, pixel(screen, bx + 60, 96 + 10));

		// a type 12 character with one segment left draws it at frame 1's first offset (11,-10)
		Object sheetC = Phone.get("game.GameResources", "buSheet");
		((Image[]) Phone.get(sheetC, "cacheImages"))[0] = sheet(4, 4, RED, RED);
		((short[]) Phone.get(sheetC, "cacheKeys"))[0] = 1;
		((byte[]) Phone.get(sheetC, "cacheTypes"))[0] = -1;
		Object worm = Phone.make("game.CharacterSprite", (byte) 12, 50, 100, 0, 0);
		Phone.set(worm, "segmentCount", 1);
		Phone.set(worm, "frame", 1);
		screen = paint(() -> Phone.call(worm, "draw", Phone.get("app.game.GameScreen", "graphics"), 0, 0));
		assertEquals("the segment", RED, pixel(screen, 50 + 11 + 1, 100 - 10 + 1 + 1));
	}
}
