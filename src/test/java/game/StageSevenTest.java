package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 5, job 2: stage 7 (the stage-7 form on the scrolling strip) is won by lasting 900 frames;
 * its closing scene (mode 13) pages its talk, waits on the pulse twice (the badge appears, then
 * leaves), the floating icon drifts down, and stage 8 loads. The frame count is set to 880 in
 * play, as the running program keeps it, so that the run lasts seconds, not a minute.
 */
public class StageSevenTest {

	@Test
	public void stageSevenIsWonByLastingAndItsSceneLeadsToStageEight() throws Exception {
		Scenes.toStage(7);
		Object stage = Phone.stage();
		Phone.waitFor("the ready prompt", 5000, () -> Scenes.mode() == 10);
		Phone.press(53);
		Phone.waitFor("the story pages", 5000, () -> Scenes.mode() == 2);
		Phone.sleep(500);
		Phone.pressUntil("play", Phone.SOFT_RIGHT, 15000, () -> Scenes.mode() == 0);
		Phone.set(stage, "frameCount", 880);
		Phone.waitFor("the closing scene (mode 13)", 10000, () -> Scenes.mode() == 13);
		for (String image : new String[] { "juE", "juH", "juI" })
			assertNotNull(image, Phone.get("game.GameResources", image));
		boolean[] badge = new boolean[1];
		Phone.pressUntil("stage 8 loads", 53, 30000, () -> {
			int step = Phone.getInt(stage, "step");
			if (step == 2 || step == 3)
				badge[0] |= Boolean.TRUE.equals(Phone.get(stage, "bossActive"));
			return Phone.getInt("game.StageScreen", "stage") == 8 && Scenes.mode() == 10;
		});
		assertTrue("the first pulse shows the badge", badge[0]);
		assertFalse("the second pulse takes it away", Boolean.TRUE.equals(Phone.get(stage, "bossActive")));
	}
}
