/*
 * Drives one MIDlet run through Phone twice, first on the cover and then in a stage reached
 * through Menus, hiding it each time with pauseApp through MIDletBridge. After each hide it reads
 * GameScreen's static fields and the emulator's Clip behind the current music.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.Clip;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The phone hides the MIDlet, on the cover and in play: paused screen, sound released, the game
 * stands still; the left soft key resumes it and starts its looped music again.
 */
public class PauseOnHideTest {

	/**
	 * Read fresh on each call, so the lambdas below see the object GameScreen currently plays; it
	 * is compared by identity with the engine's music objects.
	 */
	static Object sound() {
		return Phone.get("app.game.GameScreen", "sound");
	}

	static boolean paused() {
		return (Boolean) Phone.get("app.game.GameScreen", "paused");
	}

	@Test
	public void hidingPausesAndLeftSoftKeyResumesTheMusic() {
		Phone.start();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cover (state 0)", 20000, () -> Phone.state() == 0);
		Object music = Phone.get("game.GameEngine", "coverMusic");
		// The Clip is taken before pausing, so the test can still watch it stop after the game
		// lets the sound go.
		Clip clip = (Clip) Phone.get(Phone.get(music, "player"), "clip");
		Phone.waitFor("the cover music", 5000, () -> sound() == music);
		Phone.waitFor("the emulator plays the cover music", 5000, clip::isRunning);
		// The cover must take keys before the pause, so the ignored FIRE below is ignored because
		// of the pause and not because the cover is still sliding in.
		Phone.waitFor("the cover takes keys", 10000, () -> Phone.getInt(Phone.engine(), "slidePhase") >= 15);
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("paused", 5000, PauseOnHideTest::paused);
		Phone.waitFor("the sound is released", 5000, () -> !clip.isRunning());
		Phone.press(Phone.FIRE);
		// press has already waited for two repaints, so the game has had frames in which FIRE
		// could have acted.
		assertTrue("other keys are ignored while paused", paused());
		assertEquals("fire did not reach the cover", 0, Phone.state());
		Phone.press(Phone.SOFT_LEFT);
		// No wait is needed here, because press waits for the repaints before it returns.
		assertFalse(paused());
		assertSame(music, sound());
		assertTrue("the looped music is started again", (Boolean) Phone.get("app.game.GameScreen", "soundLooped"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("keys reach the cover again: the main menu", 5000, () -> Phone.state() == 2);

		Menus.waitForKeys();
		Menus.newGameToPlay();
		Object stageMusic = Phone.get("game.GameEngine", "storyMusic");
		Clip stageClip = (Clip) Phone.get(Phone.get(stageMusic, "player"), "clip");
		assertSame(stageMusic, sound());
		Phone.waitFor("the emulator plays the stage's music", 5000, stageClip::isRunning);
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("paused", 5000, PauseOnHideTest::paused);
		Phone.waitFor("the sound is released", 5000, () -> !stageClip.isRunning());
		// If frameCount is unchanged half a second later, the update loop itself is stopped, not
		// just the sound.
		int frames = Phone.getInt("app.game.GameScreen", "frameCount");
		Phone.sleep(500);
		assertEquals("the stage stands still", frames, Phone.getInt("app.game.GameScreen", "frameCount"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(paused());
		assertEquals("the key that resumes does not open the pause menu", 0, Scenes.mode());
		assertSame(stageMusic, sound());
		assertTrue((Boolean) Phone.get("app.game.GameScreen", "soundLooped"));
	}
}
