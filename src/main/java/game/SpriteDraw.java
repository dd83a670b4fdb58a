/*
 * Draws one rectangle of a sheet image by clipping GameScreen.graphics to where the rectangle
 * should land, offsetting the whole image so that region falls inside the clip, then restoring the
 * previous clip. drawAligned does this with drawImage. drawTransformed goes through the shared
 * GameScreen.sprite so the region can be mirrored or turned, then resets that sprite to
 * GameScreen.spriteImage with 10x10 frames and no transform.
 */
package game;

import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteDraw {
	
	private SpriteDraw() {
		
	}
	
	public static void drawAligned(final Graphics g, final Image image, int x, int y, int sourceX, final int sourceY, final int width, final int height, final int anchor) {
		final int oldClipX = g.getClipX();
		final int oldClipY = g.getClipY();
		final int oldClipWidth = g.getClipWidth();
		final int oldClipHeight = g.getClipHeight();
        
        // 13 masks the horizontal anchor bits HCENTER, LEFT and RIGHT. HCENTER moves x left by
        // half the width (width 29 gives 14), RIGHT by all of it, LEFT not at all.
        switch (anchor & 13) {
        	case 1:
        		x -= width >> 1;
        		break;
        	case 8:
        		x -= width;
        		break;
        }
        
        // 50 masks VCENTER, TOP and BOTTOM the same way; BASELINE falls outside the mask, so it
        // acts like TOP.
        switch (anchor & 50) {
        	case 2:
        		y -= height >> 1;
        		break;
        	case 32:
        		y -= height;
        		break;
    	}

        GameScreen.graphics.setClip(x, y, width, height);
        // Placing the image at x - sourceX puts source column sourceX at x, so only the width x
        // height region shows inside the clip.
        GameScreen.graphics.drawImage(image, x - sourceX, y - sourceY, 20);
        GameScreen.graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public static void drawTransformed(final Graphics graphics, final Image image, final int x, final int y, final int sourceX, final int sourceY, int width, int height, final int anchor, final int transform) {
		final int oldClipX = GameScreen.graphics.getClipX();
		final int oldClipY = GameScreen.graphics.getClipY();
		final int oldClipWidth = GameScreen.graphics.getClipWidth();
		final int oldClipHeight = GameScreen.graphics.getClipHeight();
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();

		int drawX = x - sourceX;
		int drawY = y - sourceY;
		
		switch (transform) {
			case Sprite.TRANS_MIRROR:
				// Mirroring moves the region to imageWidth - sourceX - width. For a 100-wide image
				// with sourceX 10 and width 20, the image is placed at x - 70.
				drawX = x - (imageWidth - sourceX - width);
				break;
			case Sprite.TRANS_ROT90:
				// TRANS_ROT90 turns the sheet a quarter turn clockwise: the frame's source top edge
				// becomes its right edge, so the offsets turn with it, and the clip takes swapped
				// width and height.
				drawX = x - (imageHeight - sourceY - height);
				drawY = y - sourceX;
				int oldHeight = height;
				height = width;
				width = oldHeight;
				break;
		}
		
		// offsets of the clip rectangle relative to the anchor point
		int anchorOffsetX = 0;
		int anchorOffsetY = 0;
		
		switch (anchor & 13) {
			case 1:
				drawX -= width >> 1;
				anchorOffsetX = width >> 1;
				break;
			case 8:
				drawX -= width;
				anchorOffsetX = width;
				break;
		}

		switch (anchor & 50) {
			case 2:
				drawY -= height >> 1;
				anchorOffsetY = height >> 1;
				break;
			case 32:
				drawY -= height;
				anchorOffsetY = height;
				break;
		}
		
		// The clip is the rectangle placed from the anchor, matching where the region landed after
		// the shifts above.
		GameScreen.graphics.setClip(x - anchorOffsetX, y - anchorOffsetY, width, height);
		// A frame size equal to the whole image makes the sheet a single frame, so the transform
		// covers all of it and the clip selects the region.
		GameScreen.sprite.setImage(image, imageWidth, imageHeight);
		GameScreen.sprite.setTransform(transform);
		GameScreen.sprite.setPosition(drawX, drawY);
		GameScreen.sprite.paint(GameScreen.graphics);
		GameScreen.sprite.setImage(GameScreen.spriteImage, 10, 10);
		GameScreen.sprite.setTransform(Sprite.TRANS_NONE);
		GameScreen.graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

}
