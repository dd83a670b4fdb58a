package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 5, job 2: stage 3, a scripted stage (isPlaying false): the alarms (its two actors) walk at
 * the player, a stomp on one drops a bell, and the bells count toward the stage's win at 20. The
 * run plays the stage with the keys until bells are stomped out and collected, then puts the
 * count one short and collects one more: the stage clears (mode 11) and stage 4 loads.
 */
public class ScriptedStageTest {

	/** Walks to a dropped bell if one lies about, else jumps at the nearer alarm to stomp it. */
	static void playUntil(String what, int millis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Object stage = Phone.stage();
			int px = Phone.getInt(Phone.get(stage, "player"), "posX");
			Integer target = null;
			for (Object s : (Object[]) Phone.get("game.StageScreen", "sprites"))
				if (s != null && Boolean.TRUE.equals(Phone.get(s, "alive")) && Phone.getInt(s, "animState") == 17)
					target = Phone.getInt(s, "posX");
			if (target != null) {
				Phone.hold(target < px ? 52 : 54, 150);
				continue;
			}
			int best = Integer.MAX_VALUE;
			for (Object a : (Object[]) Phone.get(stage, "alarms"))
				if (Math.abs(Phone.getInt(a, "posX") - px) < Math.abs(best - px))
					best = Phone.getInt(a, "posX");
			display(50, true);
			Phone.hold(best < px ? 52 : 54, 300);
			Phone.sleep(300);
			display(50, false);
			Phone.sleep(300);
		}
	}

	static void display(int key, boolean down) {
		if (down)
			Phone.display().keyPressed(key);
		else
			Phone.display().keyReleased(key);
	}

	@Test
	public void stageThreeIsWonByItsBells() throws Exception {
		Scenes.toStage(3);
		Object stage = Phone.stage();
		Phone.waitFor("the ready prompt", 5000, () -> Scenes.mode() == 10);
		Phone.press(53);
		// the opening talk, the hero's run, the closing talk
		Phone.pressUntil("the chapter banner", 53, 15000, () -> Scenes.mode() == 14);
		Phone.waitFor("the first hint", 5000, () -> Scenes.mode() == 4);
		Phone.pressUntil("play", 53, 5000, () -> Scenes.mode() == 0);
		Object[] alarms = (Object[]) Phone.get(stage, "alarms");
		assertEquals(2, alarms.length);
		playUntil("a bell stomped out and collected", 60000, () -> Phone.getInt(stage, "bossStage") > 0);
		assertEquals(0, Phone.getInt(stage, "bellCount"));
		Phone.set(stage, "bossStage", 19);
		playUntil("the twentieth bell", 60000, () -> Phone.getInt(stage, "bossStage") >= 20);
		Phone.waitFor("the stage cleared (mode 11)", 5000, () -> Scenes.mode() == 11);
		Phone.waitFor("the next stage loads", 20000, () -> Phone.getInt("game.StageScreen", "stage") == 4
				&& Boolean.TRUE.equals(Phone.get(Phone.stage(), "loaded")) && Scenes.mode() == 10);
	}
}
