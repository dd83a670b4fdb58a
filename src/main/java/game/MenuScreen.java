package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Start-up screen shown by STA: black until the first key press, which starts the game once.
 */
public class MenuScreen extends Canvas {
	static boolean menuActive = true;
	private STA midlet;

	public MenuScreen(STA midlet) {
		this.midlet = midlet;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void keyPressed(int keyCode) {
		if (!menuActive)
			return;
		menuActive = false;
		midlet.startGame();
	}

	public void hideNotify() {
	}
}
