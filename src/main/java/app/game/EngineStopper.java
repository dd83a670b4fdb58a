/*
 * Runs one engine load step, then stops loading and drops the engine reference.
 */
package app.game;

import game.GameEngine;

public class EngineStopper implements Runnable {
	private GameEngine engine;

	public EngineStopper(GameEngine engine) {
		this.engine = engine;
	}

	public final void run() {
		engine.runLoadStep();
		GameEngine.stopLoading();
		engine = null;
	}
}
