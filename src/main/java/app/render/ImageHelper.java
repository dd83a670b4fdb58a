/*
 * Draws an image with its top-left at (x, y) when transform is 0; any other transform goes through
 * GameScreen.drawSprite.
 */
package app.render;

import app.game.GameScreen;

import javax.microedition.lcdui.Image;

public class ImageHelper {
    public static void drawTransformed(Image image, int x, int y, int transform) {
        if (transform == 0) {
            GameScreen.graphics.drawImage(image, x, y, 20);
        } else {
            GameScreen.drawSprite(image, x, y, transform);
        }
    }
}
