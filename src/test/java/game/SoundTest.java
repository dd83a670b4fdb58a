/*
 * Drives one start-up run and checks, through the game's static sound fields, which sound is
 * current and whether it loops. The cover's music loops and its player's Clip really runs; a menu
 * move plays the select effect once; one LEFT in the chosen menu leaves volume at 80 with the ok
 * effect; the new game's first stage starts looping story music.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.Clip;

import org.junit.Test;

/** Music and effects go through SoundPlayer into the MIDP player (the placeholder clips are silent). */
public class SoundTest {

	/**
	 * Compared by identity with the engine's named sound objects, so the assertions check which
	 * object is current, not an equal copy.
	 */
	static Object sound() {
		return Phone.get("app.game.GameScreen", "sound");
	}

	/**
	 * Unboxing a null field here would throw a NullPointerException instead of failing an
	 * assertion.
	 */
	static boolean looped() {
		return (Boolean) Phone.get("app.game.GameScreen", "soundLooped");
	}

	@Test
	public void screensPlayTheirMusicAndKeysTheirEffects() {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover (state 0)", 20000, () -> Phone.state() == 0);
		Object cover = Phone.get("game.GameEngine", "coverMusic");
		Phone.waitFor("the cover music", 5000, () -> sound() == cover);
		assertTrue("music loops", looped());
		Object player = Phone.get(cover, "player");
		assertTrue(player instanceof javax.microedition.media.Player);
		// Polls the Clip held by the player, so it passes only once the emulator's audio line is
		// running.
		Phone.waitFor("the emulator plays the clip", 5000, ((Clip) Phone.get(player, "clip"))::isRunning);
		Phone.pressUntil("the main menu (state 2)", Phone.FIRE, 15000, () -> Phone.state() == 2);
		Menus.waitForKeys();
		Phone.press(Phone.DOWN);
		assertSame(Phone.get("game.GameEngine", "selectSound"), sound());
		assertFalse("an effect plays once", looped());
		Menus.choose(2, 8);
		Phone.press(Phone.LEFT);
		assertEquals(80, Phone.getInt("app.game.GameScreen", "volume"));
		assertSame(Phone.get("game.GameEngine", "okSound"), sound());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu (state 2)", 5000, () -> Phone.state() == 2);
		Menus.waitForKeys();
		Menus.newGame();
		Phone.press(53);
		assertSame("stage 0's music", Phone.get("game.GameEngine", "storyMusic"), sound());
		assertTrue("music loops", looped());
	}
}
