/*
 * Draws the scenery for a fixed 176 by 220 screen and wraps text for display. drawBackground
 * chooses a whole scene by mode, and some modes advance their own scroll counters, so it is meant
 * to be called once per frame. drawRipple and drawTiles paint stage-specific filled rectangles and
 * ellipses. Their positions are world coordinates shifted by the caller's x and y, and they are
 * culled through isOnScreen using scrollX and offsetY. The static stage and the static flags
 * decide which branch runs. wrapText builds a line-length table in the layout that drawWrappedText
 * reads from decodedText.
 */
package game;

import app.game.GameScreen;
import app.game.MapLevel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing helpers for the stage background, tiles, pointer and ripple effects,
// plus the text wrapping routines.
public class StageScreen {
    /**
     * Frame of pointerSprites that drawPointer cuts its regions from.
     */
    private static final int SPRITE_POINTING_ARROW = 2;
    private static final int GROUND_MID = 14;
    public static final int LEVEL8_ID = 8;
    private static final int GROUND_BOTTOM = 12;
    public static final int LEVEL_01_ID = 0;
    public static final int NORMAL_GAME_ID = 1;
    public static final int BONUS_GAME_ID = 2;
    private static final int ANIM_OPEN = 0;
    public static final int LEVEL9_ID = 9;

    private static final int MARKER_COLOR = 353059;
    private static final int MARKER_TOP_2 = 0x18F700;

    /**
     * In mode 7 with phase 13, drawBackground recentres this sprite and redraws it on every call.
     */
    public Bubble hero = new Bubble((byte) 2);
    /**
     * Read by drawBackground mode 13 at indices 0 to 8, so it needs at least nine entries; true
     * means that piece is drawn.
     */
    public boolean[] collected;
    /**
     * Vertical offsets added to each mode 13 piece, indexed like collected.
     */
    public int[] coinValues;
    /**
     * Subtracted from 196 to give the top of the ground row in mode 12; the default 6 puts it at y
     * 190.
     */
    public int baseY2 = 6;

    private static final int BACKGROUND_BLUE = 0x8BE1FF;
    private static final int ENDING_5_COLOR = 8819886;
    
    /**
     * Mode 7 only advances its scrolling while this is 0; the value 13 switches mode 7 to a fixed
     * scene.
     */
    private int phase;
    /**
     * Static, so every instance draws for the same stage; drawRipple and drawTiles branch on it.
     */
    public static int stage = 0;
    public boolean gameOver = false;
    /**
     * Mode 7 water offset; it steps by -6 from 0 and resets at -24, one tile width, so the tile
     * rows appear to scroll endlessly.
     */
    private int groundScroll;
    /**
     * Shared by two modes: in mode 7 it is the x of the drop strip, and in mode 11 it is the
     * offset of the repeated stageFrameC, which steps by -4 and resets at exactly -80.
     */
    private int animationTick;
    /**
     * Parallel to itemOffX, frameIndex and frameTimer; the length of frameIndex sets how many
     * items mode 7 draws.
     */
    private int[] itemOffY;
    /**
     * drawPointer clears this each time its four-frame cycle wraps.
     */
    public boolean hitFlag;
    /**
     * Grows by one on each drawRipple call that reaches the ellipse and is held at 2.
     */
    private int rippleStep;
    /**
     * Mode 7 strip pieces: values above 2 are 30-pixel gaps, and the rest index waFrames directly.
     */
    private byte[] dropKinds;

    /**
     * Camera shift; isOnScreen treats -scrollX as the left edge of the view.
     */
    public int scrollX;
    private MapLevel background;
    public int offsetY;
    private int[] frameTimer;
    private int[] frameIndex;
    private int[] itemOffX;
    public boolean cleared;
    /**
     * When gameOver holds on stages 8 and 9, drawRipple passes this to drawTiles as the part to
     * leave out.
     */
    public byte tileIndex = -1;

    public static boolean clearedStage0 = false;
    public static boolean bonusMode = false;
    public static int cheatCounter = 0;

    public static boolean clearedStage4 = false;

    public static boolean clearedStage9 = false;

    /**
     * Draws one of four pointer states per call, centred on x,y with the value 1|2, which equals
     * Graphics.HCENTER|Graphics.VCENTER; state 3 draws four small pieces around the point instead
     * of one image.
     */
    public void drawPointer(Graphics graphics, int x, int y) {
        Image image = Assets.pointerSprites.getFrame(SPRITE_POINTING_ARROW);
        switch (animFrame3) {
            case 0:
                SpriteRenderer.drawRegion(graphics, image, x, y, 0, 0, 18, 17, 1 | 2);
                break;
            case 1:
                SpriteRenderer.drawRegion(graphics, image, x, y, 18, 0, 34, 34, 1 | 2);
                break;
            case 2:
                SpriteRenderer.drawRegion(graphics, image, x, y, 52, 0, 50, 46, 1 | 2);
                break;
            case 3:
                SpriteRenderer.drawRegion(graphics, image, x - 17, y - 12, 0, 17, 9, 10, 1 | 2);
                SpriteRenderer.drawRegion(graphics, image, x + 17, y - 12, 0, 17, 9, 10, 1 | 2);
                SpriteRenderer.drawRegion(graphics, image, x - 19, y + 12, 0, 27, 12, 11, 1 | 2);
                SpriteRenderer.drawRegion(graphics, image, x + 19, y + 12, 0, 27, 12, 11, 1 | 2);
                break;
            default:
                break;
        }
        // After state 3 the counter wraps to 0 and hitFlag is cleared, so the effect completes
        // once every four calls.
        animFrame3++;
        if (animFrame3 > 3) {
            animFrame3 = 0;
            hitFlag = false;
        }
    }

    private int animFrame3;

    /**
     * Draws the tiles for the stage plus an ellipse at a fixed world spot that grows open. A stage
     * whose flag is not set only gets its tiles and returns early.
     */
    public void drawRipple(Graphics graphics, int x, int y) {
        int rx = 0;
        int ry = 0;
        int rColor = 0;

        // Stages 2, 6 and 11 draw nothing here.
        switch (stage) {
            case LEVEL_01_ID:
                if (!clearedStage0) {
                    drawTiles(graphics, x, y, -1);
                    return;
                }
                rx = 768 + x;
                ry = 241 + y;
                rColor = 0x2D1E1C;
                break;
            case NORMAL_GAME_ID:
                if (!bonusMode) {
                    drawTiles(graphics, x, y, -1);
                    return;
                }
                rx = 1944 + x;
                ry = 313 + y;
                rColor = 0x4C3720;
                break;
            case 2:
                return;
            case 4:
                if (!clearedStage4) {
                    drawTiles(graphics, x, y, -1);
                    return;
                }
                rx = 3864 + x;
                ry = 457 + y;
                rColor = 0x4C3720;
                break;
            case 6:
                return;
            // Stages 8 and 9 always draw their tiles first, leaving out tileIndex after gameOver,
            // and go on to the ellipse only when their flag is set.
            case 8:
                if (gameOver) {
                    drawTiles(graphics, x, y, tileIndex);
                } else {
                    drawTiles(graphics, x, y, -1);
                }
                if (!cheatMode) {
                    return;
                }
                rx = 4632 + x;
                ry = 505 + y;
                rColor = 0x242402;
                break;
            case 9:
                if (gameOver) {
                    drawTiles(graphics, x, y, tileIndex);
                } else {
                    drawTiles(graphics, x, y, -1);
                }
                if (!clearedStage9) {
                    return;
                }
                rx = 2976 + x;
                ry = 457 + y;
                rColor = 0x242402;
                break;
            case 11:
                return;
        }
        // The ellipse is centred near rx+21, ry+7 whatever the step. Step 1 gives a 21 by 7
        // ellipse at rx+11, ry+4, and step 2 gives 42 by 14 at rx+1, ry+1. The first call has step
        // 0 and so a zero-size ellipse.
        rx += 3;
        graphics.setColor(rColor);
        graphics.fillArc(rx + 21 - rippleStep * 10, ry + 7 - rippleStep * 3, rippleStep * 21, rippleStep * 7, 0, 360);
        rippleStep++;
        if (rippleStep >= 2) {
            rippleStep = 2;
        }
        // After gameOver a 43 by 48 block is filled under the ellipse. Otherwise tiles are drawn
        // after it, except on stages 8 and 9, which already drew theirs.
        if (gameOver) {
            graphics.fillRect(rx, ry + 7, 43, 48);
        } else {
            if (stage == LEVEL8_ID || stage == LEVEL9_ID) {
                return;
            }
            drawTiles(graphics, x, y, -1);
        }
    }

    public static boolean cheatMode = false;

    /**
     * Each stage has a list of rectangles whose ends are given as world corners and turned into
     * width and height; stage 0 spans 768 to 1008 by 288 to 408, that is 240 by 120. part names a
     * rectangle to leave out, and -1 leaves out none.
     */
    public void drawTiles(Graphics graphics, int x, int y, int part) {
        // These stages have no tiles; any stage without a case below also returns, because xs
        // stays null.
        if (stage == BONUS_GAME_ID || stage == 6 || stage == 10) {
            return;
        }

        int[] xs = null;
        int[] ys = null;
        int color = 0x000000;
        int[] ws = null;
        int[] hs = null;
        switch (stage) {
            case LEVEL_01_ID:
                if (xs == null) {
                    xs = new int[1];
                    ys = new int[1];
                    ws = new int[1];
                    hs = new int[1];
                }
                xs[0] = 768;
                ys[0] = 288;
                ws[0] = 1008 - xs[0];
                hs[0] = 408 - ys[0];
                color = 0x46322F;
                break;
            case NORMAL_GAME_ID:
                if (xs == null) {
                    xs = new int[1];
                    ys = new int[1];
                    ws = new int[1];
                    hs = new int[1];
                }
                xs[0] = 1944;
                ys[0] = 360;
                ws[0] = 2136 - xs[0];
                hs[0] = 480 - ys[0];
                color = 0x724E2A;
                break;
            case 4:
                if (xs == null) {
                    xs = new int[2];
                    ys = new int[2];
                    ws = new int[2];
                    hs = new int[2];
                }
                xs[0] = 3864;
                ys[0] = 504;
                ws[0] = 4440 - xs[0];
                hs[0] = 624 - ys[0];
                xs[1] = 4056;
                ys[1] = 456;
                ws[1] = 4440 - xs[1];
                hs[1] = 504 - ys[1];
                color = 0x724E2A;
                break;
            case LEVEL8_ID:
                if (xs == null) {
                    xs = new int[6];
                    ys = new int[6];
                    ws = new int[6];
                    hs = new int[6];
                }
                xs[0] = 480;
                ys[0] = 480;
                ws[0] = 624 - xs[0];
                hs[0] = 576 - ys[0];
                xs[1] = 1032;
                ys[1] = 528;
                ws[1] = 1152 - xs[1];
                hs[1] = 648 - ys[1];
                xs[2] = 2808;
                ys[2] = 360;
                ws[2] = 2976 - xs[2];
                hs[2] = 504 - ys[2];
                xs[3] = 2832;
                ys[3] = 504;
                ws[3] = 2976 - xs[3];
                hs[3] = 600 - ys[3];
                xs[4] = 4632;
                ys[4] = 552;
                ws[4] = 4824 - xs[4];
                hs[4] = 696 - ys[4];
                xs[5] = 4824;
                ys[5] = 480;
                ws[5] = 5040 - xs[5];
                hs[5] = 744 - ys[5];
                color = 0x332D01;
                break;
            case LEVEL9_ID:
                if (xs == null) {
                    xs = new int[3];
                    ys = new int[3];
                    ws = new int[3];
                    hs = new int[3];
                }
                xs[0] = 1056;
                ys[0] = 312;
                ws[0] = 1392 - xs[0];
                hs[0] = 552 - ys[0];
                xs[1] = 2976;
                ys[1] = 504;
                ws[1] = 3240 - xs[1];
                hs[1] = 744 - ys[1];
                xs[2] = 3240;
                ys[2] = 480;
                ws[2] = 3504 - xs[2];
                hs[2] = 744 - ys[2];
                color = 0x332D01;
                break;
        }
        if (xs == null) {
            return;
        }

        graphics.setColor(color);
        int length = xs.length;
        for (int i = 0; i < length; i++) {
            // A rectangle is skipped when its index equals part. It is also skipped on stage 8
            // with part 2 for indices 2 and 3, with part 3 for indices 4 and 5, and on stage 9
            // with part 1 for indices 1 and 2.
            if ((stage != LEVEL8_ID || part != 2 || i != 2 && i != 3) && (part != 3 || i != 4 && i != 5) && (stage != LEVEL9_ID || part != 1 || i != 1 && i != 2) && i != part) {
                if (isOnScreen(xs[i], ys[i], ws[i], hs[i])) {
                    // The top is clamped to 0, and the height is cut by however far the rectangle
                    // starts above the screen; a top at -10 with height 120 draws from 0 with
                    // height 110.
                    graphics.fillRect(Math.max(0, xs[i] + x), Math.max(0, ys[i] + y), Math.min(xs[i] + ws[i] + x, 176), Math.min(hs[i] + (ys[i] + y < 0 ? ys[i] + y : 0), 220));
                }
            }
        }
    }

    /**
     * Draws one 13-pixel-tall frame from the waFrameF strip; index must be 0 to 3, and the view
     * check uses a 30 by 13 box.
     */
    private void drawMarker2(Graphics graphics, int x, int y, int index) {
        if (!isOnScreen(x, y, 30, 13)) {
            return;
        }
        // source x offset and width of each frame in the strip
        int[][] srcs = {
            {
                0, 29
            },
            {
                29, 16
            },
            {
                45, 29
            },
            {
                74, 25
            }
        };
        GameScreen.drawClipped(Assets.waFrameF, x, y, srcs[index][0], 0, srcs[index][1], 13);
    }

    private int animFrame2;

    /**
     * The view in world coordinates is -scrollX to -scrollX+176 across and -offsetY to
     * -offsetY+220 down, with touching edges counted as visible. With scrollX -1000, a box at x
     * 1170 and width 20 passes.
     */
    public boolean isOnScreen(int x, int y, int w, int h) {
        return x <= -scrollX + 176 && x + w >= -scrollX && y <= -offsetY + 220 && y + h >= -offsetY;
    }

    /**
     * Paints the whole screen for a scene mode. Modes 7 and 11 also move their scroll counters
     * while phase is 0, so each call is one animation step.
     */
    private void drawBackground(Graphics graphics, int mode) {
        switch (mode) {
            case ANIM_OPEN:                
            case 2:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 110);
                graphics.setColor(0x748872);
                graphics.fillRect(0, 110, 176, 110);
                graphics.drawImage(Assets.stageFrameA, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameB, 88, 77, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameC, 88, 152, Graphics.HCENTER|Graphics.TOP);
                break;
            case 1:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameA, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameB, 88, 77, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameC, 88, 157, Graphics.HCENTER|Graphics.TOP);
                break;
            case 3:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameA, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameB, 88, 77, Graphics.HCENTER|Graphics.TOP);
                if (background != null) {
                    background.drawMap(scrollX, offsetY);
                }
                // 4|32 equals Graphics.LEFT|Graphics.BOTTOM, so the image's bottom sits on the
                // screen's bottom edge.
                graphics.drawImage(Assets.stageFrameC, 0 + scrollX, 220, 4 | 32);
                break;
            case 4:
            case 5:
                graphics.setColor(ENDING_5_COLOR);
                graphics.fillRect(0, 0, 176, 220);
                // Modes 4 and 5 share this scene; only mode 5 adds the map on top.
                GameScreen.drawRotated(Assets.stageFrameA, 88, 0, 17);
                graphics.drawImage(Assets.stageFrameC, 88, 220, 1 | 32);
                if (mode == 5 && background != null) {
                    background.drawMap(scrollX, offsetY);
                }
                break;
            case 6:
            case 8:
            case 9:
                graphics.setColor(0x002A0C);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameB, 88, 0, Graphics.HCENTER|Graphics.TOP);
                break;
            case 7:
                graphics.setColor(0x039EDD);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameB, 88, 0, Graphics.HCENTER|Graphics.TOP);

                // Nine 24-pixel columns cover 216 pixels. Even at the lowest offset of -18, the
                // last tile runs from 174 to 198 and still reaches past the 176 edge.
                int y = 112;
                for (int k = 0; k < 9; k++) {
                    graphics.drawImage(Assets.waFrameB, groundScroll + (24 * k), y, 20);
                    graphics.drawImage(Assets.waFrameB, groundScroll + (24 * k), y + 12, 20);
                }

                // The fixed scene repeats waFrames[1] ceil(176/width) times, for example four
                // copies for width 50. It places the hero centred at x 88 standing on y 120 and
                // leaves before any counter moves.
                if (phase == 13) {
                    int width = Assets.waFrames[1].getWidth();
                    for (int k = 0; k < 176 / width + (176 % width == 0 ? 0 : 1); k++) {
                        graphics.drawImage(Assets.waFrames[1], k * width, y + 14 + 30, 4 | 32);
                    }
                    hero.posX = 88 - hero.frameWidth / 2;
                    hero.posY = 120 - hero.frameHeight;
                    hero.setMode((byte) 0);
                    hero.draw(graphics, scrollX, offsetY);
                    drawBadge(graphics, 124, 71);
                    drawPulse(graphics, 149, 120);
                    break;
                }

                if (phase == 0) {
                    groundScroll -= 6;
                    if (groundScroll == -24) {
                        groundScroll = 0;
                    }
                }

                // The first pass measures the strip so the loop at the end knows when it has fully
                // left the screen. A joint waFrames[4] goes before a gap that follows a kind 0 or
                // 1, and waFrames[3] goes before a drawn kind that follows a gap.
                int length = dropKinds.length;
                int width = 0;

                // total width of the drop strip, including the joints between kinds
                for (int i = 0; i < length; i++) {
                    if (dropKinds[i] > 2) {
                        if (i > 0 && dropKinds[i - 1] <= 1) {
                            width += Assets.waFrames[4].getWidth();
                        }
                        width += 30;
                    } else {
                        if (i > 0 && dropKinds[i - 1] > 2) {
                            width += Assets.waFrames[3].getWidth();
                        }
                        width += Assets.waFrames[dropKinds[i]].getWidth();
                    }
                }
                int w = 0;
                for (int i = 0; i < length; i++) {
                    // Pieces beyond the right edge are skipped, and each image is drawn only if it
                    // overlaps 0 to 176.
                    if (animationTick + w <= 176) {
                        if (dropKinds[i] > 2) {
                            if ((i > 0 && dropKinds[i - 1] <= 1)) {
                                if (animationTick + w < 176 && animationTick + w + Assets.waFrames[4].getWidth() > 0) {
                                    graphics.drawImage(Assets.waFrames[4], animationTick + w, y + 14, 4 | 32);
                                }
                                w += Assets.waFrames[4].getWidth();
                            }
                            w += 30;
                        } else {
                            if (i > 0 && dropKinds[i - 1] > 2 || i == 0) {
                                if (animationTick + w < 176 && animationTick + w + Assets.waFrames[3].getWidth() > 0) {
                                    graphics.drawImage(Assets.waFrames[3], animationTick + w, y + 14, 4 | 32);
                                }
                                w += Assets.waFrames[3].getWidth();
                            }
                            if (animationTick + w < 176 && animationTick + w + Assets.waFrames[dropKinds[i]].getWidth() > 0) {
                                graphics.drawImage(Assets.waFrames[dropKinds[i]], animationTick + w, y + 14, 4 | 32);
                            }
                            w += Assets.waFrames[dropKinds[i]].getWidth();
                        }
                    }
                }

                // The strip moves left 6 pixels a frame. Once its right end passes x 0, every kind
                // is chosen again at random and the strip starts over at 176.
                if (phase == 0) {
                    animationTick -= 6;
                    if (animationTick < -width) {
                        for (int i = 0; i < length; i++) {
                            dropKinds[i] = (byte) GameScreen.randomInt(0, 4);
                        }
                        animationTick = 176;
                    }
                }

                // Each item's frame advances every third call and cycles 0 to 3. Items move left 6
                // pixels a frame and, once x is below -30, respawn at x randomInt(176, 226) and y
                // randomInt(140, 200).
                for (int j = 0; j < frameIndex.length; j++) {
                    drawMarker2(graphics, itemOffX[j], itemOffY[j], frameIndex[j]);

                    if (phase == 0) {
                        frameTimer[j]++;
                        if (frameTimer[j] % 3 == 0) {
                            frameIndex[j]++;
                            frameIndex[j] %= 4;
                        }

                        itemOffX[j] -= 6;
                        if (itemOffX[j] < -30) {
                            itemOffX[j] = GameScreen.randomInt(176, 226);
                            itemOffY[j] = GameScreen.randomInt(140, 200);
                        }
                    }
                }
                break;
            case 10:
                graphics.setColor(0x001203);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameB, 0, 0, 20);
                break;
            case 11:
                graphics.setColor(0xECA054);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameA, 88, 0, Graphics.HCENTER|Graphics.TOP);
                // Two copies of stageFrameB, 240 apart, scroll 1 pixel a frame and reset at -128.
                // Four copies of stageFrameC, 80 apart, step 4 and reset at -80; the reset tests
                // equality, so animationTick must be a multiple of 4 no lower than -80 when this
                // mode starts.
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(Assets.stageFrameB, animFrame2 + (240 * i), 220 - Assets.stageFrameB.getHeight(), 20);
                }
                if (phase == 0) {
                    animFrame2--;
                    if (animFrame2 == -128) {
                        animFrame2 = 0;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(Assets.stageFrameC, animationTick + (80 * i), 220 - Assets.stageFrameC.getHeight(), 20);
                }
                if (phase == 0) {
                    animationTick -= 4;
                    if (animationTick == -80) {
                        animationTick = 0;
                    }
                }
                break;
            case 12:
                graphics.setColor(0xECA054);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(Assets.stageFrameA, 88, 0, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(Assets.stageFrameB, 88, 220 - Assets.stageFrameB.getHeight(), Graphics.HCENTER|Graphics.TOP);
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(Assets.stageFrameC, i * 88, 220 - Assets.stageFrameC.getHeight(), 20);
                }

                // With the default baseY2 of 6 the row starts at 190, and the fill below y+48
                // begins off screen, so only tiles show. A larger baseY2 lifts the row and exposes
                // the fill.
                y = 196 - baseY2;
                graphics.setColor(0x724E2A);
                for (int k = 0; k < 8; k++) {
                    graphics.drawImage(MapLevel.groundSheet.getFrame(GROUND_BOTTOM), k * 24, y, 20);
                    graphics.drawImage(MapLevel.groundSheet.getFrame(GROUND_MID), k * 24, y + 24, 20);
                    graphics.fillRect(0, y + 48, 176, 220 - y - 48);
                }
                graphics.drawImage(Assets.xiFrameB, 132, y, Graphics.HCENTER|Graphics.TOP);
                break;
            // The backdrop is stageFrameB with a mirrored copy at x 88, and pieces are drawn in
            // left and right pairs, from index 8 down to 0. Left pieces are anchored by their
            // right edge, right pieces are flipped, and coinValues shifts each one vertically.
            // insFrameB is drawn last so it covers the pieces until cleared.
            case 13:
                graphics.drawImage(Assets.stageFrameB, 0, 0, 20);
                GameScreen.drawFlipped(Assets.stageFrameB, 88, 0, 20);
                if (!cleared) {
                    graphics.drawImage(Assets.insFrameA, 75, 45, 20);
                }
                if (collected[8]) {
                    graphics.drawImage(Assets.insFrames[4], 77, 64 + coinValues[8], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[7]) {
                    GameScreen.drawFlipped(Assets.insFrames[4], 95, 62 + coinValues[7], 20);
                }
                if (collected[6]) {
                    graphics.drawImage(Assets.insFrames[3], 77, 54 + coinValues[6], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[5]) {
                    GameScreen.drawFlipped(Assets.insFrames[3], 96, 55 + coinValues[5], 20);
                }
                if (collected[4]) {
                    graphics.drawImage(Assets.insFrames[2], 86, 23 + coinValues[4], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[3]) {
                    GameScreen.drawFlipped(Assets.insFrames[2], 95, 21 + coinValues[3], 20);
                }
                if (collected[2]) {
                    graphics.drawImage(Assets.insFrames[1], 91, 0 + coinValues[2], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[1]) {
                    GameScreen.drawFlipped(Assets.insFrames[1], 91, 0 + coinValues[1], 20);
                }
                if (collected[0]) {
                    graphics.drawImage(Assets.insFrames[0], 89, 47 + coinValues[0], 4 | 32);
                }
                if (!cleared) {
                    graphics.drawImage(Assets.insFrameB, 56, 29, 20);
                }
                break;
        }
    }

    /**
     * Draws a 4-pixel-tall outline w wide with its corner pixels left out; for w 20 the top runs
     * from x+1 to x+18 and the sides sit at x and x+19. Two inner rows are filled cheatCounter+1
     * pixels long, so cheatCounter must stay at or below w-3 to stay inside.
     */
    public static void drawFrameBox(Graphics graphics, int x, int y, int w) {
        graphics.setColor(MARKER_COLOR);
        graphics.drawLine(x + 1, y, x + 1 + w - 3, y);
        graphics.drawLine(x + 1, y + 3, x + 1 + w - 3, y + 3);
        graphics.drawLine(x, y + 1, x, y + 2);
        graphics.drawLine(x + w - 1, y + 1, x + w - 1, y + 2);
        graphics.setColor(MARKER_TOP_2);
        graphics.drawLine(x + 1, y + 1, x + 1 + cheatCounter, y + 1);
        graphics.setColor(0x00a009);
        graphics.drawLine(x + 1, y + 2, x + 1 + cheatCounter, y + 2);
    }

    /**
     * A zero width or height never overlaps. Edges are inclusive, so (0,0,10,10) and (10,0,5,5)
     * count as overlapping, since 0 <= 15 and 10 >= 10.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (w1 == 0 || h1 == 0 || w2 == 0 || h2 == 0) {
            return false;
        }
        return x1 <= x2 + w2 && x1 + w1 >= x2 && y1 <= y2 + h2 && y1 + h1 >= y2;
    }

    private static final int LINE_HEIGHT = 18;

    /**
     * Must hold a table in the wrapText layout before drawWrappedText runs.
     */
    private byte[] decodedText;

    // decodedText[0] holds the line count, decodedText[1..] the length of each line
    public void drawWrappedText(Graphics graphics, String text, int x, int y, int anchor, int color) {
        // Each start is the sum of the earlier line lengths, and the last line runs to the end of
        // text. The table {3,5,4,2} over 11 characters gives the ranges 0 to 5, 5 to 9 and 9 to
        // 11, drawn 18 pixels apart.
        int lineStart = 0;
        int lineEnd = 0;

        for (int line = 0; line < decodedText[0]; line++) {
            int lineX = x;
            if (line == 0) {
                lineStart = 0;
            } else {
                lineStart += decodedText[line];
            }
            int end;
            if (line + 1 >= decodedText[0]) {
                end = text.length();
            }
            else {
                end = lineStart + decodedText[line + 1];
            }
            // Keeps the end inside the string when the table claims more characters than text has.
            if (end >= text.length()) {
                end = text.length();
            }
            if (lineStart < end) {
                graphics.setFont(GameScreen.smallFont);
                graphics.setColor(color);
                graphics.drawString(text.substring(lineStart, end), lineX, y + LINE_HEIGHT * line, anchor);
            }
        }
    }

    // Returns the line count in [0] followed by the length of each wrapped line.
    public byte[] wrapText(String text, int maxWidth, int chunkSize) {
        // Each line takes chunkSize characters without measuring them, then grows one character at
        // a time while the next character still fits maxWidth. With 25 characters, chunkSize 10
        // and room for 12, the result is {3,12,12,1}. Counts and lengths are stored as bytes, so
        // they must stay under 128.
        int len = text.length();
        int chunk = chunkSize;
        int start = 0;
        int count = 0;
        // Sized for the case where every line holds at least chunkSize characters, plus the count
        // slot and one spare.
        byte[] result = new byte[len / chunkSize + 2];
        while (true) {
            if (len <= start + chunk) {
                count++;
                result[count] = (byte) (len - start);
                result[0] = (byte) count;
                return result;
            }
            if (GameScreen.smallFont.substringWidth(text, start, chunk+1) > maxWidth) {
                count++;
                result[count] = (byte) (chunk);
                start += chunk;
                chunk = chunkSize;
                continue;
            }
            chunk++;
        }
    }
}
