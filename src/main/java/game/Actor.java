/*
 * Drives one on-stage object of kind 0 to 7. setup sizes and offsets it by kind, update advances a
 * per-kind state machine once per call, and draw paints the pose chosen by the current animState,
 * mode and frame. The state lives in inherited fields (mode, frame, tick, energy, hitCount, hit,
 * level, posX/posY, dirX/dirY) that update writes and draw reads; update sets dirX or dirY and the
 * hit and attack boxes, and kinds 3 and 6 also move posX or posY directly. Poses for kinds 0, 1
 * and 5 are built from sub-rectangles of one sheet, listed in the static tables and placed by
 * drawPart, which mirrors them for facing 1. Projectiles are new AnimatedSprite objects appended
 * to StageScreen.bullets: update adds them for kinds 2, 3 and 4, and draw adds them for kind 6, so
 * kind 6 fires only if draw runs while energy holds the matching value.
 */
package game;

import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Actor extends Sprite3 {
    
    /**
     * Shift of the drawn pose from posX/posY for the frame being painted. Each pose branch of draw
     * rewrites these before it uses them, so they carry nothing from one draw to the next.
     */
    private int poseOffsetX = 0, poseOffsetY = 0;
    /**
     * Goal coordinates that update latches from its parameters when a move or shot starts. Later
     * updates compare against these copies rather than the caller's current values.
     */
    public int targetX, targetY;
    /**
     * Extra idle ticks for kinds 0 and 1. It is drawn from GameScreen.randomInt(0, 10) at idle
     * tick 9, and the move starts once tick reaches 10 + delay.
     */
    private int delay;
    /**
     * Vertical bob in pixels, indexed by frame. Kind 4 cycles frame through all five entries; kind
     * 5 uses frames 0 to 3 only, giving bobs of 0, 1, 2, 1.
     */
    private static final int[] bobOffsets = {0, 1, 2, 1, 0};
    /**
     * Source rectangles {x, y, width, height} in GameResources.hfA, used by drawPart for kind 0.
     * Part 0 is the full 38x60 pose that matches getSize(0).
     */
    private static final int[][] idleRects = {{0,0,38,60},{38,0,57,56},{95,0,43,23},{95,23,22,22},{117,23,24,24},{0,60,42,37},{42,56,27,44},{69,56,33,23},
        {113,47,28,24},{69,79,24,20},{93,79,19,21},{112,76,29,24}};
    /**
     * Source rectangles {x, y, width, height} in GameResources.hfB, used by drawPart for kind 1.
     */
    private static final int[][] walkRects = {{0,0,21,20},{21,0,21,20},{42,0,22,22},{64,0,16,23},{80,0,17,23},{97,0,31,26},{0,20,24,24},{25,20,16,23},
        {41,22,18,23},{59,23,19,22},{78,23,17,22},{95,26,14,8},{95,34,7,5}};
    /**
     * Source rectangles {x, y, width, height} in GameResources.liA, used by drawPart for kind 5.
     */
    private static final int[][] hitRects = {{0,0,21,25},{21,0,17,9},{21,9,18,12},{38,0,18,12},{39,12,14,9},{56,0,13,19},{0,25,18,25},{0,50,6,4},{21,21,10,9},
        {18,30,11,11},{18,41,15,13},{36,21,15,33},{36,32,15,22},{51,19,20,35}};
    /**
     * Rectangles {x, y, width, height} in GameResources.xiC for kind 6 at level 1. Entries 0 to 2
     * are the 84 px tall full pieces, entry 3 is the 6x21 tile that drawTiles stacks, and entries
     * 4 to 6 are the smaller end and head pieces.
     */
    public static final int[][] frameRects = {{0,0,29,84},{29,0,41,84},{70,0,41,84},{111,58,6,21},{111,0,18,16},{111,16,21,17},{111,33,29,25}};
    /**
     * Rectangles {x, y, width, height} in GameResources.xiF, chosen by the index that drawDots
     * receives (0 to 2).
     */
    public static final int[][] dotRects = {{0,30,21,22},{0,0,30,30},{30,0,34,35}};
    
    /**
     * Types 2 and 3 keep dir in layer. All other types keep it as facing.
     */
    public Actor(byte type, int posX, int posY, byte dir) {
        // setup runs first because it sets the size and mode that the kind-specific direction
        // field is added to.
        setup(type, posX, posY);
        if (type == 2 || type == 3) layer = dir;
        else facing = dir;
    }
    
    /**
     * Writes mode directly instead of calling setMode, so frame, tick, energy and hitCount keep
     * whatever values they held before. Only the kinds with a case below change drawEnabled,
     * initialized or offsetY.
     */
    public void setup(byte kind, int posX, int posY) {
        mode = 0;
        animState = kind;
        // getSize builds a new array on each call. An unknown kind gives {0, 0}, which leaves a
        // zero-sized frame.
        frameWidth = getSize(kind)[0];
        frameHeight = getSize(kind)[1];
        this.posX = posX;
        this.posY = posY;
        switch (kind) {
            case 2:
                offsetY = 20;
                break;
            case 3:
                drawEnabled = true;
                break;
            case 4:
                drawEnabled = true;
                break;
            case 5:
                drawEnabled = true;
                break;
            case 6:
                drawEnabled = true;
                offsetY = 8;
                break;
            case 7:
                initialized = false;
                drawEnabled = true;
                offsetY = 54;
                break;
        }
        // offsetX always copies offsetY. For kinds 0, 1, 4 and 5, and for 3, which sets no offset,
        // offsetY keeps its earlier value and that value is copied too. For kind 6 both become 8,
        // and update reads offsetX when its mode-6 count ends.
        offsetX = offsetY;
    }
    
    /**
     * Every branch sets poseOffsetX, poseOffsetY, poseWidth and poseHeight before it calls drawPart,
     * because drawPart mirrors parts using poseWidth. The order of the drawPart calls is the layer
     * order, so later calls paint over earlier ones.
     */
    public void draw(Graphics g, int dx, int dy) {
        // Scratch values shared by all branches: bx/by hold the pose origin on screen, with the
        // camera shift dx/dy already added.
        int bx, by, step, headIndex, badgeFrame, dotStep;
        // animState holds the kind given to setup. It picks the sheet and the layout, and within a
        // kind, mode and frame pick the pose.
        switch (animState) {
            case 0:
                switch (mode) {
                    case 0:
                        poseOffsetX = 0;
                        poseOffsetY = 0;
                        poseWidth = frameWidth;
                        poseHeight = frameHeight;
                        // In the standing pose the whole 38x60 part 0 is drawn at posX/posY
                        // without any shift.
                        drawPart(g, 0, posX + dx + poseOffsetX, posY + dy + poseOffsetY, facing, 0);
                        break;
                    case 1:
                    case 2:
                        // update wraps frame with % 6 in these modes, so exactly the six cases
                        // below are reached. Each one draws a lower piece about 30 px down first,
                        // then part 5 over it at a per-frame offset.
                        switch (frame) {
                            case 0:
                                // With facing 1 the pose moves 15 px left, because the widened
                                // frame grows to the left. For example, in frame 0 poseWidth is 38
                                // + 10 = 48, so part 5 (width 42, offset 6) is mirrored to 48 - 42
                                // - 6 = 0 and part 11 (width 29) to 48 - 29 = 19.
                                poseOffsetX = facing == 1? -15 : 5;
                                poseOffsetY = 6;
                                poseWidth = frameWidth + 10;
                                poseHeight = frameHeight - 6;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g, 11, bx, by + 30, facing, 0);
                                drawPart(g,  5, bx, by, facing, 6);
                                break;
                            case 1:
                                poseOffsetX = facing == 1? -15 : 10;
                                poseOffsetY = 5;
                                poseWidth = frameWidth + 5;
                                poseHeight = frameHeight - 5;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  4, bx, by + 30, facing, 0);
                                drawPart(g,  5, bx, by, facing, 1);
                                break;
                            case 2:
                                poseOffsetX = facing == 1? -15 : 7;
                                poseOffsetY = 6;
                                poseWidth = frameWidth + 8;
                                poseHeight = frameHeight - 6;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  8, bx, by + 29, facing, 0);
                                drawPart(g,  5, bx, by, facing, 4);
                                break;
                            case 3:
                                poseOffsetX = facing == 1? -15 : 11;
                                poseOffsetY = 6;
                                poseWidth = frameWidth + 4;
                                poseHeight = frameHeight - 6;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  3, bx, by + 30, facing, 0);
                                drawPart(g,  5, bx, by, facing, 0);
                                break;
                            case 4:
                                poseOffsetX = facing == 1? -15 : 4;
                                poseOffsetY = 5;
                                poseWidth = frameWidth + 11;
                                poseHeight = frameHeight - 5;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  7, bx, by + 31, facing, 0);
                                drawPart(g,  5, bx, by, facing, 7);
                                break;
                            case 5:
                                poseOffsetX = facing == 1? -17 : -1;
                                poseOffsetY = 6;
                                poseWidth = frameWidth + 16;
                                poseHeight = frameHeight - 6;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  2, bx, by + 29, facing, 0);
                                drawPart(g,  5, bx, by, facing, 12);
                                break;
                        }
                        break;
                    case 5:
                        poseOffsetX = facing == 1? -1 : 5;
                        // In this mode update toggles frame between 0 and 1. by drops by frame, so
                        // part 6 stays at posY+dy+16, part 10 moves down one pixel and part 9 (at
                        // by + 16 - 2*frame) moves up one pixel, so the pieces move apart.
                        poseOffsetY = 1 + frame;
                        poseWidth = frameWidth - 4;
                        poseHeight = frameHeight - 1 - frame;
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY;
                        drawPart(g,  6, bx, by + 15 - frame, facing, 0);
                        drawPart(g, 10, bx, by, facing, 9);
                        drawPart(g,  9, bx, by + 16 - frame * 2, facing, 10);
                        break;
                    case 6:
                        // frame % 2 jitters the pose one pixel sideways. update runs frame from 0
                        // to 35 in this mode.
                        poseOffsetX = (facing == 1? -4 : -15) + frame % 2;
                        poseOffsetY = 4;
                        poseWidth = frameWidth + 19;
                        poseHeight = frameHeight - 4;
                        drawPart(g,  1, posX + dx + poseOffsetX, posY + dy + poseOffsetY, facing, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (mode) {
                    case 0:
                        poseOffsetX = 0;
                        poseOffsetY = 0;
                        poseWidth = frameWidth;
                        poseHeight = frameHeight;
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY;
                        drawPart(g,  0, bx, by, facing, 0);
                        // Kind 1's standing pose is part 0 with part 7 laid 20 px below it at
                        // offset 1.
                        drawPart(g,  7, bx, by + 20, facing, 1);
                        break;
                    case 1:
                    case 2:
                        switch (frame) {
                            case 0:
                                // Same layout as kind 0's walk: the lower piece about 19 px down,
                                // then part 0 at a per-frame offset. The facing-1 shift here is 7
                                // px, not 15.
                                poseOffsetX = facing == 1? -7 : 5;
                                poseOffsetY = 2;
                                poseWidth = frameWidth + 2;
                                poseHeight = frameHeight - 2;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g, 10, bx, by + 19, facing, 0);
                                drawPart(g,  0, bx, by, facing, 2);
                                break;
                            case 1:
                                poseOffsetX = facing == 1? -7 : 7;
                                poseOffsetY = 1;
                                poseWidth = frameWidth;
                                poseHeight = frameHeight - 1;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  3, bx, by + 19, facing, 0);
                                drawPart(g,  0, bx, by, facing, 0);
                                break;
                            case 2:
                                poseOffsetX = facing == 1? -7 : 2;
                                poseOffsetY = 2;
                                poseWidth = frameWidth + 5;
                                poseHeight = frameHeight - 2;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  6, bx, by + 17, facing, 0);
                                drawPart(g,  0, bx, by, facing, 5);
                                break;
                            case 3:
                                poseOffsetX = facing == 1? -7 : 6;
                                poseOffsetY = 2;
                                poseWidth = frameWidth + 1;
                                poseHeight = frameHeight - 2;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  8, bx, by + 18, facing, 0);
                                drawPart(g,  0, bx, by, facing, 1);
                                break;
                            case 4:
                                poseOffsetX = facing == 1? -7 : 4;
                                poseOffsetY = 1;
                                poseWidth = frameWidth + 3;
                                poseHeight = frameHeight - 1;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  4, bx, by + 19, facing, 0);
                                drawPart(g,  0, bx, by, facing, 3);
                                break;
                            case 5:
                                poseOffsetX = facing == 1? -7 : 2;
                                poseOffsetY = 2;
                                poseWidth = frameWidth + 5;
                                poseHeight = frameHeight - 2;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  2, bx, by + 19, facing, 0);
                                drawPart(g,  0, bx, by, facing, 5);
                                break;
                        }
                        break;
                    case 5:
                        // Both facings use -1, so this pose is not shifted by direction; mirroring
                        // still happens inside drawPart.
                        poseOffsetX = facing == 1? -1 : -1;
                        poseOffsetY = 1;
                        poseWidth = frameWidth;
                        poseHeight = frameHeight - 1;
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY;
                        drawPart(g,  9, bx, by + 20, facing, 0);
                        drawPart(g,  1, bx, by, facing, 0);
                        // frame % 2 lifts part 11 by one pixel on odd frames.
                        drawPart(g, 11, bx, by + 18 - frame % 2, facing, 5);
                        break;
                    case 6:
                        // On odd frames the pose moves one pixel right and one pixel up.
                        // poseHeight grows by the same pixel, so poseOffsetY + poseHeight stays
                        // equal to frameHeight.
                        poseOffsetX = (facing == 1? -1 : -9) + frame % 2;
                        poseOffsetY = 5 - frame % 2;
                        poseWidth = frameWidth + 10;
                        poseHeight = frameHeight - 5 + frame % 2;
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY;
                        drawPart(g,  5, bx, by + 12 + frame % 2, facing, 0);
                        drawPart(g,  1, bx, by, facing, 3);
                        break;
                }
                break;
            case 2:
                // Frame 0 takes the 26 px wide strip at source x 0. Frame 1 takes a 28 px strip
                // starting at source x 26, two pixels wider than frameWidth.
                GameScreen.drawClipped(GameResources.enSheet.getDefaultImage(0), posX + dx, posY + dy, frame == 0? 0 : 26, 0, frame == 0? frameWidth : frameWidth + 2, frameHeight);
                break;
            case 3:
                bx = posX + dx;
                by = posY + dy - (frame == 0? 0 : 1);
                g.drawImage(GameResources.waA, bx, by, Graphics.TOP | Graphics.LEFT);
                GameScreen.drawClipped(GameResources.waC, bx - (frame == 0? 24 : 22), by + (frame == 0? 28 : 33), 0, frame == 0? 0 : 14, 38, frame == 0? 14 : 9);
                break;
            case 4:
                // update cycles frame from 0 to 4 for this kind, so all five bobOffsets entries
                // are used.
                GameScreen.drawSprite(GameResources.skA, posX + dx, posY + dy + bobOffsets[frame], facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                break;
            case 5:
                switch (mode) {
                    case 5:
                        switch (frame) {
                            case 0:
                                // Unlike kinds 0 and 1, this kind shifts the pose left by 6 px
                                // when facing is 0.
                                poseOffsetX = facing == 0? -6 : 0;
                                poseOffsetY = 3;
                                poseWidth = frameWidth + 6;
                                poseHeight = frameHeight;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                // liB is drawn before the parts so they paint over it. Its x sits
                                // left of the pose for facing 0 and past the widened frame for
                                // facing 1.
                                GameScreen.drawSprite(GameResources.liB, facing == 0? bx - 27 : bx + poseWidth - 12, by + 13, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g,  4, bx, by + 17, facing, 0);
                                drawPart(g,  1, bx, by + 24, facing, 32);
                                drawPart(g,  0, bx, by, facing, 18);
                                GameScreen.drawSprite(GameResources.liC, bx + (facing == 0? 6 : 0), by + 27, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g, 11, bx, by + 22, facing, 23);
                                drawPart(g,  3, bx, by + 15, facing, 9);
                                break;
                            case 1:
                                poseOffsetX = facing == 0? -6 : 0;
                                poseOffsetY = 15;
                                poseWidth = frameWidth + 6;
                                poseHeight = frameHeight - 10;
                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  1, bx, by + 13, facing, 31);
                                GameScreen.drawSprite(GameResources.liC, bx, by + 17, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g,  6, bx, by + 19, facing, 17);
                                drawPart(g,  0, bx, by, facing, 23);
                                GameScreen.drawSprite(GameResources.liB, facing == 0? bx + 34 : bx - 16, by + 36, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                // Region {0, 0, 49, 60} of cut together with the top 26 rows of
                                // effect image 3 form frame 1's overlay. Frames 2 and 3 below use
                                // cut's strip at x 49 and rows 26 to 54 of the effect image
                                // instead.
                                SpriteDraw.drawTransformed(g, GameResources.cut, facing == 0? bx + 24 : bx - 16, by - 5, 0, 0, 49, 60, Graphics.TOP | Graphics.LEFT, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g,  5, bx, by + 20, facing, 26);
                                drawPart(g,  7, bx, by + 37, facing, 36);
                                SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(3), facing == 0? bx + 11 : bx - 42, by + 50, 0, 0, 88, 26, Graphics.TOP | Graphics.LEFT, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                break;
                            case 2:
                            // Frames 2 and 3 share one layout. Only frame 2 adds the cut and
                            // effect overlays, because of the frame < 3 checks.
                            case 3:
                                poseOffsetX = facing == 0? -6 : 0;
                                poseOffsetY = 13;
                                poseWidth = frameWidth + 6;
                                poseHeight = frameHeight - 10;

                                bx = posX + dx + poseOffsetX;
                                by = posY + dy + poseOffsetY;
                                drawPart(g,  1, bx, by + 13, facing, 31);
                                GameScreen.drawSprite(GameResources.liC, bx, by + 17, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g,  6, bx, by + 19, facing, 17);
                                drawPart(g,  0, bx, by, facing, 23);
                                GameScreen.drawSprite(GameResources.liB, facing == 0? bx + 34 : bx - 16, by + 36, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                if (frame < 3) SpriteDraw.drawTransformed(g, GameResources.cut, facing == 0? bx + 51 : bx - 16, by + 3, 49, 0, 23, 53, Graphics.TOP | Graphics.LEFT, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                drawPart(g,  5, bx, by + 20, facing, 26);
                                drawPart(g,  7, bx, by + 37, facing, 36);
                                if (frame < 3) SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(3), facing == 0? bx + 2 : bx - 43, by + 49, 0, 26, 98, 29, Graphics.TOP | Graphics.LEFT, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                break;
                        }
                        break;
                    case 6:
                        poseOffsetX = 0;
                        poseOffsetY = 4;
                        poseWidth = frameWidth;
                        poseHeight = frameHeight - 1;
                        // update cycles frame from 0 to 3 in kind 5, so bobOffsets[frame] stays in
                        // range here.
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY + bobOffsets[frame];
                        drawPart(g,  2, bx, by + 21, facing, 25);
                        drawPart(g, 10, bx, by + 15, facing, 4);
                        GameScreen.drawSprite(GameResources.liC, bx, by + 26, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                        drawPart(g, 11, bx, by + 21, facing, 17);
                        drawPart(g,  0, bx, by, facing, 11);
                        drawPart(g,  8, bx, by + 12, facing, 18);
                        // In this mode draw itself advances tick and frame. update also increments
                        // tick here, so both calls count toward its mode-6 exit at tick > 10.
                        tick++;
                        if (tick % 3 == 0) frame = (frame + 1) % 4;
                        break;
                    default:
                        poseOffsetX = 0;
                        poseOffsetY = 0;
                        poseWidth = frameWidth;
                        poseHeight = frameHeight;
                        bx = posX + dx + poseOffsetX;
                        by = posY + dy + poseOffsetY + bobOffsets[frame];
                        
                        drawPart(g,  1, bx, by + 24, facing, 27);
                        drawPart(g,  0, bx, by, facing, 17);
                        GameScreen.drawSprite(GameResources.liC, bx, by + 27, facing == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                        drawPart(g, 12, bx, by + 33, facing, 17);
                        drawPart(g,  9, bx, by + 22, facing, 19);
                        drawPart(g,  2, bx, by + 24, facing, 21);
                        break;
                }
                break;
            case 6:
                switch (mode) {
                    case 5:
                        // level picks among three patterns. Each is drawn before xiA, the base
                        // image, which is drawn after this switch and so paints on top of them.
                        switch (level) {
                            case 0:
                                // energy grows by one per update in mode 5. Up to energy 2
                                // slashFrames entry 4 is used, from 3 to 5 entry 3, and the copy
                                // at i == 1 is mirrored. The two pieces are centred at posX+16 and
                                // posX+51, 86 px below posY.
                                if (energy < 6) {
                                    for (int i = 0; i < 2; i++) {
                                        SpriteDraw.drawTransformed(g, GameResources.xiD, posX + dx + (i == 0? 9 : 44) + 7, posY + dy + 79 + 7,
                                                AnimatedSprite.slashFrames[energy < 3 ? 4 : 3][0], AnimatedSprite.slashFrames[energy < 3 ? 4 : 3][1], AnimatedSprite.slashFrames[energy < 3 ? 4 : 3][2], AnimatedSprite.slashFrames[energy < 3 ? 4 : 3][3],
                                                Graphics.VCENTER | Graphics.HCENTER, i == 1? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
                                    }
                                } else if (energy == 6) {
                                    // These two projectiles are made in draw, so they appear on
                                    // each draw call made while energy equals 6. They start left
                                    // and right of the body with x speeds -5 and 5.
                                    for (int i = 0; i < 2; i++) {
                                        StageScreen.bullets.addElement(
                                                new AnimatedSprite((byte) 7, i == 0? posX - 8 : posX + 55, posY + 89, i == 0? -5 : 5, 5));
                                    }
                                }
                                break;
                            case 1:
                                bx = posX + frameWidth/2;
                                by = posY + 96;
                                // energy runs from 0 to 30 in mode 5, so step runs from 0 to 15.
                                // Steps 2 to 5 grow the column by 21 px each, steps 6 to 8 show
                                // the full piece, and step 9 clears the attack box.
                                step = energy/2;
                                switch (step) {
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        // The column height is 21 * (step - 2), which is 0, 21, 42
                                        // or 63. The end piece is drawn one pixel above the bottom
                                        // of the column so the two overlap.
                                        drawTiles(g, bx + dx, by + dy, 21 * (step - 2));
                                        // An even step uses end piece 5 and an odd step uses piece
                                        // 6. At step 2 the column height is 0, so drawTiles draws
                                        // nothing and only the end piece shows.
                                        drawFrame(g, bx + dx, by + dy + 21 * (step - 2) - 1, Graphics.HCENTER | Graphics.TOP, step % 2 == 0? 5 : 6);
                                        // The attack box is 24 px wide, centred on bx, and as tall
                                        // as the column drawn. At step 2 its height is 0, which
                                        // the debug overlay treats as no box.
                                        setAttackBox(bx - 12, by, 24, 21 * (step - 2));
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                        // frameRects[step - 6] picks full pieces 0, 1 and 2 in
                                        // turn across steps 6 to 8. The end piece sits 71 px down,
                                        // and the box covers 100 px.
                                        drawFrame(g, bx + dx, by + dy + 71, Graphics.HCENTER | Graphics.TOP, 6);
                                        SpriteDraw.drawAligned(g, GameResources.xiC, bx + dx, by + dy, frameRects[step - 6][0], frameRects[step - 6][1], frameRects[step - 6][2], frameRects[step - 6][3], Graphics.HCENTER | Graphics.TOP);
                                        if (step == 6 || step == 7) {
                                            SpriteDraw.drawAligned(g, GameResources.efSheet.getDefaultImage(3), bx + dx - (step == 7? 4 : 0), by + dy + (step == 6? 80 : 77), 0, step == 6? 0 : 26, step == 6? 88 : 98, step == 6? 26 : 29, 17);
                                        }
                                        setAttackBox(bx - 12, by, 24, 100);
                                        break;
                                    case 9:
                                        setAttackBox(0,0,0,0);
                                        break;
                                }
                                // The head sprite alternates between index 5 and index 4 as step
                                // goes from even to odd. step == 1 uses 6 instead. Nothing is drawn
                                // past step 8.
                                if (step == 1) headIndex = 6;
                                else if (step % 2 == 0) headIndex = 5;
                                else headIndex = 4;
                                if (step <= 8) {
                                    drawFrame(g, bx + dx, by + dy, Graphics.VCENTER | Graphics.HCENTER, headIndex);
                                }
                                break;
                            case 2:
                                // Needs a start value because energy/3 above 3 matches no case.
                                // Those values do not draw badges anyway.
                                badgeFrame = 0;
                                // energy/3 counts in blocks of three ticks, so the badge
                                // alternates between the 8x7 source cells at x 0 and x 8 for
                                // energies 0 to 11.
                                switch (energy/3) {
                                    case 0:
                                    case 2:
                                        badgeFrame = 0;
                                        break;
                                    case 1:
                                    case 3:
                                        badgeFrame = 1;
                                        break;
                                }
                                if (energy/3 <= 3) {
                                    for (int i = 0; i < 3; i++) {
                                        
                                        // Three badges: left at posX+7, centre at
                                        // posX+frameWidth/2 and right at posX+frameWidth-7. The
                                        // centre one sits lower (107 against 92).
                                        SpriteDraw.drawAligned(g, GameResources.xiE,
                                                (i == 0? posX + 7 : i == 1? posX + frameWidth/2 : posX + frameWidth - 7) + dx,
                                                (i == 1? posY + 107 : posY + 92) + dy, badgeFrame*8,0,8,7,Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                } else if (energy == 13) {
                                    // At energy 13, three type-9 projectiles leave the badge spots
                                    // with x speeds -3, 0 and 3. Their start points are 4 px left
                                    // of and 3 px above the badge centres.
                                    for (int i = 0; i < 3; i++) {
                                        StageScreen.bullets.addElement(
                                                new AnimatedSprite((byte) 9,
                                                (i == 0? posX + 7 : i == 1? posX + frameWidth/2 : posX + frameWidth - 7)-4,
                                                (i == 1? posY + 107 : posY + 92)-3,
                                                (i == 0? -3 : i == 1? 0 : 3), 5));
                                    }
                                }
                                
                                break;
                        }
                        g.drawImage(GameResources.xiA, posX + dx, posY + dy, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        // The base is drawn first here, so the dots appear on top of it.
                        g.drawImage(GameResources.xiA, posX + dx, posY + dy, Graphics.TOP | Graphics.LEFT);
                        bx = 0;
                        by = 0;
                        // Each of the four dot spots shows index dotStep - 2i. drawDots skips
                        // indexes outside 0..2, so the spots light up one after another as hitCount
                        // rises. For example, hitCount 6 gives dotStep 3: spot 0 is skipped (3),
                        // spot 1 shows 1, and spot 2 is skipped (-1).
                        dotStep = hitCount/2;
                        for (int i = 0; i < 4; i++) {
                            switch (i) {
                                case 0:
                                    bx = 51; by = 80;
                                    break;
                                case 1:
                                    bx = 17; by = 45;
                                    break;
                                case 2:
                                    bx = 55; by = 27;
                                    break;
                                case 3:
                                    bx = 15; by = 86;
                                    break;
                            }
                            drawDots(g, bx + dx + posX, by + dy + posY, dotStep - i * 2);
                        }
                        break;
                    default:
                        // update toggles frame between 0 and 1 every third tick for this kind, so
                        // the base bobs by one pixel.
                        g.drawImage(GameResources.xiA, posX + dx, posY + dy + frame, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;
            case 7:
                // frame selects a 41 px wide strip of instC; update toggles it between 0 and 1
                // after a hit.
                GameScreen.drawClipped(GameResources.instC, posX + dx, posY + dy, frame * getSize(animState)[0], 0, getSize(animState)[0], getSize(animState)[1]);
                break;
        }
        // Each box is outlined one pixel outside its area: green for the frame, yellow for the hit
        // box and red for the attack box. A box cleared to 0,0,0,0 fails the size test and is
        // skipped.
        if (DebugFlags.showHitBoxes) {
            g.setColor(0x00FF00);
            g.drawRect(posX + dx - 1, posY + dy - 1, frameWidth + 1, frameHeight + 1);
            if (hitWidth > 0 && hitHeight > 0) {
                g.setColor(0xFFFF00);
                g.drawRect(hitX + dx - 1, hitY + dy - 1, hitWidth + 1, hitHeight + 1);
            }
            if (attackWidth > 0 && attackHeight > 0) {
                g.setColor(0xFF0000);
                g.drawRect(attackX + dx - 1, attackY + dy - 1, attackWidth + 1, attackHeight + 1);
            }
        }
    }
    
    /**
     * Draws the part from the sheet that belongs to animState. offset is measured from the left
     * edge of the frame. When dir is 1 the offset is mirrored across a frame of width poseWidth, so
     * poseWidth must already be set for this frame before any part is drawn. For example, with poseWidth
     * 38 and part 0 of idleRects (width 38) at offset 0, the mirrored offset is 38 - 38 - 0 = 0.
     */
    private void drawPart(Graphics g, int part, int x, int y, byte dir, int offset) {
        Image image = null;
        int[][] res = null;
        // Only kinds 0, 1 and 5 draw through here with a rectangle table; kinds 2, 3, 4 and 7 draw
        // their images directly in draw.
        switch (animState) {
            case 0:
                image = GameResources.hfA;
                res = idleRects;
                break;
            case 1:
                image = GameResources.hfB;
                res = walkRects;
                break;
            case 5:
                image = GameResources.liA;
                res = hitRects;
                break;
            case 6:
                image = GameResources.xiG;
                break;
        }
        int flip = 0;
        int partW = res[part][2];
        if (dir == 1) {
            offset = poseWidth - partW - offset;
            flip = Sprite.TRANS_MIRROR;
        }
        // Places the part at x + offset and copies the source rectangle from the table row, with
        // the mirror transform when dir is 1.
        SpriteDraw.drawTransformed(g, image, x + offset, y, res[part][0], res[part][1], partW, res[part][3], Graphics.TOP | Graphics.LEFT, flip);
    }
    
    /**
     * The parameters shadow the fields of the same name. Each branch copies them into this.targetX
     * or this.targetY only at the moment a move or shot begins.
     */
    public void update(int targetX, int targetY) {
        switch (animState) {
            case 0:
            case 1:
                switch (mode) {
                    case 0:
                        tick++;
                        // delay is picked at tick 9, before it is first read in the tick >= 10 +
                        // delay test. Example: delay 4 starts the move at tick 14.
                        if (tick == 9) delay = GameScreen.randomInt(0, 10);
                        else if (tick >= 10 + delay) {
                            tick = 0;
                            // mode is assigned directly, so frame keeps its old value and only
                            // tick is reset, by the line above.
                            mode = 1;

                            if (posX + frameWidth / 2 > targetX) {
                                dirX = -6;
                                facing = 1;
                                // The goal is the target minus half the frame width, so the centre
                                // ends at targetX. A goal nearer than 30 px is pushed further away
                                // by doubling the gap: posX 100 with goal 90 becomes 80. A random
                                // multiple of 30 from randomInt(-3, 3) is then added.
                                this.targetX = targetX - (frameWidth / 2);
                                if (posX - this.targetX < 30) this.targetX -= posX - this.targetX;
                                this.targetX += (GameScreen.randomInt(-3, 3)) * 30;
                            } else {
                                dirX = 6;
                                facing = 0;
                                this.targetX = targetX - (frameWidth / 2);
                                if (this.targetX - posX < 30) this.targetX += this.targetX - posX;
                                this.targetX += (GameScreen.randomInt(-3, 3)) * 30;
                            }
                        }
                        // The hit box is a 20 px strip at the top of the frame. Kind 0 trims 8 px
                        // from each side of it.
                        if (animState == 0) setHitBox(posX + 8, posY, frameWidth - 16, 20);
                        else setHitBox(posX, posY + 3, frameWidth, 20);
                        // The attack box exists only on the last idle tick before the move starts.
                        // With delay 4 that is tick 13; on every other tick it is cleared.
                        if (tick == 10 + delay - 1) {
                            if (animState == 0) setAttackBox(posX, posY + 26, frameWidth, frameHeight - 26);
                            else setAttackBox(posX, posY + 20, frameWidth, frameHeight - 20);
                        } else {
                            setAttackBox(0, 0, 0, 0);
                        }
                        break;
                    case 1:
                    case 2:
                        // dirX is only set here, and posX is not changed in this method for these
                        // kinds. The move ends when posX passes this.targetX, and mode returns to
                        // 0 directly with tick still at 0 from the switch.
                        if (facing == 1) {
                            if (posX > this.targetX) dirX = -6;
                            else {
                                mode = 0;
                                dirX = 0;
                            }
                        } else if (facing == 0) {
                            if (posX < this.targetX) dirX = 6;
                            else {
                                mode = 0;
                                dirX = 0;
                            }
                        }
                        // The boxes move to the leading side: to the right for facing 0, and 6 or
                        // 15 px to the left of posX for facing 1.
                        if (animState == 0) {
                            setHitBox(posX + (facing == 0 ? 27 : -6), posY + 6, 17, 20);
                            setAttackBox(posX + (facing == 0 ? frameWidth : -15), posY + 26, 15, 17);
                        } else {
                            setHitBox(posX + (facing == 0 ? 7 : -5), posY + 5, frameWidth, 20);
                            setAttackBox(posX + (facing == 0 ? 16 : -3), posY + 20, 10, 11);
                        }
                        frame++;
                        // The wrap at 6 matches the six walk poses drawn for modes 1 and 2.
                        frame %= 6;
                        break;
                    case 5:
                        tick++;
                        if (tick % 3 == 0) frame = (frame + 1) % 2;
                        // The pause lasts for StageScreen.gauge ticks. During it both boxes
                        // are cleared, so the actor can neither hit nor be hit.
                        if (tick >= StageScreen.gauge) setMode((byte) 0);
                        dirX = 0;
                        setAttackBox(0, 0, 0, 0);
                        setHitBox(0, 0, 0, 0);
                        break;
                    case 6:
                        frame++;
                        // This mode lasts 36 updates, frames 0 to 35. frame is reset by hand
                        // because mode is assigned without setMode.
                        if (frame > 35) {
                            frame = 0;
                            mode = 0;
                        }
                        dirX = 0;
                        setAttackBox(0, 0, 0, 0);
                        setHitBox(0, 0, 0, 0);
                        break;
                }
                break;
            case 2:
                // While hit is set, hitCount counts six updates and then clears the flag.
                if (hit) {
                    hitCount++;
                    if (hitCount > 5) {
                        hitCount = 0;
                        hit = false;
                    }
                }
                if (mode == 5) {
                    // Ticks 0 to 5 show frame 1. From tick 6 a shot is fired every third tick
                    // while tick < level*3 + 6, which gives level shots. Example: level 4 fires at
                    // ticks 6, 9, 12 and 15, and tick 18 calls setMode(0).
                    if (tick <= 5) frame = 1;
                    else {
                        frame = 0;
                        // Shot y speed depends on level: -20 at level 6, -24 at level 4 and -28
                        // for any other level.
                        if (tick >= 6 && tick < level * 3 + 6 && tick % 3 == 0) StageScreen.bullets.addElement(
                                new AnimatedSprite((byte) 2, posX + 10, posY, 0, level == 6 ? -20 : level == 4 ? -24 : -28, 1));
                        else if (tick >= level * 3 + 6) setMode((byte) 0);
                    }
                    tick++;
                }
                // The hit box skips the top 7 px of the frame.
                setHitBox(posX, posY + 7, frameWidth, frameHeight - 7);
                break;
            case 3:
                if (mode == 5) {
                    // Tick 0 centres posY on the latched targetY (height 42, so posY = targetY -
                    // 21). Ticks 1 to 9 move right 6 px each, 54 px in total. A shot is fired at
                    // tick 15, ticks 21 to 29 move the same 54 px back, and tick 30 returns to
                    // mode 0. Ticks 10 to 14 and 16 to 20 change nothing.
                    if (tick == 0) {
                        this.targetY = targetY;
                        posY = this.targetY - getSize(animState)[1]/2;
                    }
                    else if (tick > 0 && tick < 10) posX += 6;
                    else if (tick == 15) {
                        StageScreen.bullets.addElement(
                                new AnimatedSprite((byte) 5, posX + 15, posY + 21, facing == 0 ? 6 : -6, 0));
                    } else if (tick > 15 && tick <= 20);
                    else if (tick > 20 && tick < 30) posX -= 6;
                    else if (tick >= 30) setMode((byte) 0);
                }
                // frame toggles on even ticks in every mode, so this kind animates even when idle.
                if (tick % 2 == 0) frame = (frame + 1) % 2;
                tick++;
                setHitBox(posX, posY, frameWidth, frameHeight);
                break;
            case 4:
                switch (mode) {
                    case 0:
                        tick++;
                        // The target is latched at tick 25 and the move starts at tick 30. Its
                        // direction comes from the target's position relative to the frame's
                        // vertical centre: down (direction 3, dirY 3) or up (direction 2, dirY
                        // -3).
                        if (tick == 25) {
                            this.targetY = targetY;
                        } else if (tick == 30) {
                            setMode((byte) 1);
                            if (this.targetY > posY + frameHeight / 2) {
                                dirY = 3;
                                direction = 3;
                            } else {
                                dirY = -3;
                                direction = 2;
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        // The move stops once the centre reaches or passes this.targetY. Mode 5
                        // then fires one shot on the next update and goes back to mode 0, whose
                        // tick count setMode restarts.
                        if (direction == 2) {
                            if (posY + frameHeight / 2 > this.targetY) {
                                dirY = -3;
                            } else {
                                setMode((byte) 5);
                                dirY = 0;
                            }
                        } else if (direction == 3) {
                            if (posY + frameHeight / 2 < this.targetY) dirY = 3;
                            else {
                                setMode((byte) 5);
                                dirY = 0;
                            }
                        }
                        break;
                    case 5:
                        StageScreen.bullets.addElement(
                                new AnimatedSprite((byte) 5, posX + 33, posY + 26, facing == 0 ? 6 : -6, 0));
                        setMode((byte) 0);
                        break;
                }
                
                // frame wraps at 5, the length of bobOffsets.
                frame = (frame + 1) % 5;
                setHitBox(posX, posY, frameWidth, frameHeight);
                break;
            case 5:
                switch (mode) {
                    case 0:
                        // After 20 idle ticks the target is latched. Direction 0 is chosen only
                        // when the target lies more than 22 px right of centre; otherwise the move
                        // goes left.
                        if (tick >= 20) {
                            this.targetX = targetX;
                            setMode((byte) 1);
                            if (this.targetX > posX + frameWidth / 2 + 22) {
                                dirX = 6;
                                direction = 0;
                            } else {
                                dirX = -6;
                                direction = 1;
                            }
                        }
                        // The hit box bobs with the same bobOffsets[frame] that draw uses for this
                        // kind.
                        setHitBox(posX + 17, posY + bobOffsets[frame], 21, 20);

                        facing = direction;
                        tick++;
                        if (tick % 3 == 0) frame = (frame + 1) % 4;
                        break;
                    case 1:
                    case 2:
                        if (direction == 1) {
                            // Stops, switching to mode 5, once the target is within 22 px of the
                            // centre on the side of travel. Since setMode only acts on a real
                            // change, the counters reset once.
                            if (posX + frameWidth / 2 - 22 > this.targetX) dirX = -6;
                            else {
                                setMode((byte) 5);
                            }
                        } else if (direction == 0) {
                            if (posX + frameWidth/2 + 22 < this.targetX) dirX = 6;
                            else {
                                setMode((byte) 5);
                            }
                        }
                        setHitBox(posX + 17, posY + bobOffsets[frame], 21, 20);

                        facing = direction;
                        tick++;
                        if (tick % 3 == 0) frame = (frame + 1) % 4;
                        break;
                    case 5:
                        dirX = 0;
                        tick++;
                        // Ticks 1 to 5 keep frame 0 with a hit box. After that, each even tick
                        // clears the hit box and advances frame, so frames 1, 2 and 3 show at
                        // ticks 6, 8 and 10, and tick 12 returns to mode 0.
                        if (tick <= 5) {
                            setHitBox(posX + 15, posY + 3, 21, 20);
                            frame = 0;
                        } else if (tick > 5) {
                            if (tick % 2 == 0) {
                                setHitBox(0,0,0,0);
                                frame++;
                                if (frame > 3) setMode((byte) 0);
                            }
                        }
                        break;
                    case 6:
                        setHitBox(0,0,0,0);
                        tick++;
                        // After ticks 1 to 10 with no hit box, setMode(1) resumes the move toward
                        // the latched this.targetX with the old direction.
                        if (tick > 10) setMode((byte) 1);
                        break;
                }
                // The attack box follows frames 1 to 3 of mode 5. It sits 28 px right of posX for
                // facing 0 and 16 px left for facing 1, and is cleared in all other cases.
                if (mode == 5 && frame > 0) {
                    setAttackBox(facing == 0 ? posX + 28 : posX - 16, posY + 10, 39, 82);
                } else setAttackBox(0, 0, 0, 0);
                break;
            case 6:
                switch (mode) {
                    case 5:
                        dirX = 0;
                        // draw reads energy at this level to stage the attack. It climbs from 1 to
                        // 30 here, and one update past 30 it clears the attack box and returns to
                        // mode 0.
                        energy++;
                        if (energy > 30) {
                            setAttackBox(0, 0, 0, 0);
                            energy = 0;
                            setMode((byte) 0);
                        }
                        break;
                    case 6:
                        setAttackBox(0, 0, 0, 0);
                        dirX = 0;
                        // posX jitters by 1 or 2 px, left on frame 0 and right on frame 1. After
                        // 17 updates the mode ends, going to 8 when offsetX is 0 or less,
                        // otherwise to 0.
                        posX += (frame == 0 ? -1 : 1) * GameScreen.randomInt(1, 2);
                        hitCount++;
                        if (hitCount >= 17) {
                            hitCount = 0;

                            if (offsetX <= 0) setMode((byte) 8);
                            else setMode((byte) 0);
                        }
                        break;
                    default:
                        setAttackBox(0, 0, 0, 0);
                        // Outside modes 5 and 6 this kind moves 2 px per step along direction,
                        // with no attack box.
                        if (direction == 1) dirX = -2;
                        else if (direction == 0) dirX = 2;
                        break;
                }
                tick++;
                // frame toggles every third tick in all modes, and the hit box is always the fixed
                // 36x47 area, independent of mode.
                if (tick % 3 == 0) frame = (frame + 1) % 2;
                setHitBox(posX + 16, posY + 36, 36, 47);
                break;
            case 7:
                // Mode 8 drops the hit box. Otherwise it spans the full height, trimmed by 12 px
                // on each side.
                if (mode == 8) setHitBox(0, 0, 0, 0);
                else {
                    setHitBox(posX + 12, posY, frameWidth - 24, frameHeight);
                }
                // A hit shows frame 1 for one update, then on the second update clears hit and
                // returns to frame 0.
                if (hit) {
                    frame = (frame + 1) % 2;
                    hitCount++;
                    if (hitCount > 1) {
                        frame = 0;
                        hitCount = 0;
                        hit = false;
                    }
                }
                break;
        }
    }
    
    /**
     * Returns {width, height} for a kind in a new array. Kinds outside 0 to 7 give {0, 0}.
     */
    public static int[] getSize(byte type) {
        int[] res = new int[2];
        switch (type) {
            case 0: res[0] = 38; res[1] = 60; break;
            case 1: res[0] = 21; res[1] = 43; break;
            case 2: res[0] = 26; res[1] = 43; break;
            case 3: res[0] = 22; res[1] = 42; break;
            case 4: res[0] = 34; res[1] = 45; break;
            case 5: res[0] = 51; res[1] = 66; break;
            case 6: res[0] = 68; res[1] = 101; break;
            case 7: res[0] = 41; res[1] = 102; break;
        }
        return res;
    }
    
    /**
     * Clears the per-mode counters only on a real change. Because hitCount is cleared too, a mode
     * change during kind 2's hit count restarts that count.
     */
    public void setMode(byte m) {
        if (mode == m) return;  // no need to reset frame and counters
        energy = 0;
        hitCount = 0;
        mode = m;
        frame = 0;
        tick = 0;
    }

    private void drawFrame(Graphics g, int x, int y, int anchor, int index) {
	// Draws frameRects[index] from xiC, placed by the given anchor; index must be 0 to 6.
	SpriteDraw.drawAligned(g, GameResources.xiC,
		x, y, frameRects[index][0], frameRects[index][1], frameRects[index][2], frameRects[index][3], anchor);
    }

    // stacks the tile piece vertically until the given height is covered
    private void drawTiles(Graphics g, int x, int y, int height) {
	// singleHeight is 21, and count rounds up: height 42 gives 2 tiles, 63 gives 3 and 0 gives
	// none. The last tile can therefore reach past the requested height.
	int width = frameRects[3][2], singleHeight = frameRects[3][3];
	int count = height / singleHeight + (height % singleHeight == 0? 0 : 1);
	for (int i = 0; i < count; i++) {
            SpriteDraw.drawAligned(g, GameResources.xiC, x, y + i * singleHeight,
                    frameRects[3][0], frameRects[3][1], width, singleHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawDots(Graphics g, int x, int y, int index) {
        // Any index outside 0 to 2 draws nothing. Otherwise dotRects[index] is drawn centred on x,
        // y.
        if (index < 0 || index > 2) return;
        SpriteDraw.drawAligned(g, GameResources.xiF, x, y,
                dotRects[index][0], dotRects[index][1], dotRects[index][2], dotRects[index][3], Graphics.VCENTER | Graphics.HCENTER);
    }
}
