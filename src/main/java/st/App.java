/*
 * Plays scripted per-stage cutscenes, one frame per call to paintStage, and draws their dialogue
 * boxes, portraits and markers. Each frame first grows the top and bottom black bars, then
 * switches on the static stage and advances a per-stage step counter. Most steps either run a
 * timed animation or show a dialogue box. Dialogue state is shared by all stages: setting
 * bottomPanelHeight to 0 with a new messageIndex restarts the box, which rewraps the text and
 * grows 10 px per frame until it reaches 72. Steps that wait on the player read choice and set
 * choicePending.
 */
package st;

import app.game.engine.GameScreen;
import app.game.Logger;
import app.game.MapLevel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class App {

    public boolean finished;
    /**
     * Stage 6 step 7 waits until this reaches 205 before it increments stage and calls
     * setMode(10); nothing here changes it.
     */
    public int fadeLevel = 1;
    /**
     * Set to 0xA together with finished when the stage 7 script ends.
     */
    public int nextMode = -1;
    /**
     * Only its position is read here, to place the second blinking marker in stage 7 step 2.
     */
    public Overlay hero = new Overlay((byte) 2);
    /**
     * Must be non-null before stages 1 and 6 run, since their steps move it and read its position
     * every frame.
     */
    private Overlay player;
    /**
     * Created only in stage 1 step 8 and painted from step 9 onward, so later stage 1 steps rely
     * on that order.
     */
    private Overlay cursor;
    public int displayMode;
    /**
     * scrollX and offsetY are camera offsets added to world coordinates whenever sprites and
     * markers are drawn.
     */
    public int scrollX;
    public int offsetY;
    /**
     * Alternates between 0 and 1 on each frame of stage 5's automatic steps.
     */
    public int blinkPhase;
    /**
     * Stage 6 places actors[0] relative to this right edge of the world.
     */
    public int worldWidth;

    /** 當前關卡索引。 */
    public static int stage = 0;
    /**
     * Copied from stage when the object is built; stage 7 later sets it to stage + 1.
     */
    public int displayLevel = stage;
    /**
     * Only actors[0] is used here, in stages 6 and 11.
     */
    Actor[] actors;
    /**
     * Set on every drawCursor call and never cleared in this class.
     */
    public boolean cursorShown;
    /**
     * Set on the frame stage 5's automatic step counter reaches 9.
     */
    private boolean flagBoss5;

    /**
     * 關卡地圖資料。
     */
    private MapLevel background;

    /**
     * General per-step frame counter, reset to 0 on most step changes; stage 1 step 2 and stage 7
     * step 5 also use it as a horizontal pixel offset.
     */
    private int blinkCounter;

    /**
     * Sub-phase 0, 1 or 2 of stage 1 step 2.
     */
    private int menuTimer;

    /**
     * Frame counter for the hold sub-phase of stage 1 step 2 and for its vertical bob; stage 7
     * step 5 uses it as a vertical offset and as a timer.
     */
    private int menuSelection;

    Game game;
    public String[] messages;
    public int messageIndex;
    /**
     * Vertical text offset; it only drops in steps of 18, one line each time a scroll finishes.
     */
    public int textScroll;
    /**
     * First byte of the wrapText result; a value of 2 or less selects the animated cursor.
     */
    public int lineCount;
    /**
     * While true, the text moves up 4 px per frame: it is drawn at offsets 0, 4, 8, 12 and 16,
     * then scrollOffset reaches 20, textScroll drops by 18, and the flag clears.
     */
    public boolean scrolling;
    public int scrollOffset;
    /**
     * In stage 6, a value of 1 selects the walk-out script; any other value shows a single
     * dialogue box at y 20.
     */
    private int exitStep;
    private int step;

    /** 上下黑邊的高度，逐格增加到 20。 */
    private int bounceTick;

    /**
     * Slide offset for portraits entering from the left, growing 25 per frame up to the portrait
     * width; this class never resets it.
     */
    private int attackTimer;

    /**
     * Slide offset for portraits entering from the right; it works like attackTimer.
     */
    private int hitTimer;

    /**
     * Completion flag, set when a left-side slide is fully in.
     */
    private boolean invulnerable;

    /**
     * Completion flag, set when a right-side slide is fully in.
     */
    private boolean dead;

    /**
     * Current dialogue box height, 0 to 72; 0 means the message has not been wrapped yet.
     */
    private int bottomPanelHeight;

    /**
     * Cursor animation counter, wrapping from 49 back to 0; its parity picks the frame or bob
     * offset.
     */
    private int cursorFrame;

    /**
     * Only its first byte, the line count, is read here.
     */
    private byte[] decodedText;

    /**
     * Set true by choice 1 in stage 7 step 1, and false by choice 1 in stage 7 step 4 and stage 6
     * step 5.
     */
    private boolean bossActive2;

    /**
     * Read only in the choice steps: 1 toggles bossActive2, any value above 2 advances the step,
     * and other values keep the step waiting; it is never reset here.
     */
    private int choice;

    private boolean choicePending;

    /**
     * Renders one cutscene frame on a 176x220 screen and advances its script. The step logic only
     * runs once the bars are 20 px tall, so the script is stalled for the first ten frames.
     */
    private void paintStage(Graphics g) {
        if (fadeLevel != 1) {}
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, bounceTick);
        // The bottom bar starts at 220 - bounceTick, so both bars grow toward the middle.
        g.fillRect(0, 220 - bounceTick, 176, bounceTick);
        // Starting from 0, the bars are drawn at 0, 2, ... 18 px; on the frame drawn at 18, the
        // sum reaches 20, so the script runs in that same frame and every frame after.
        if ((bounceTick += 2) >= 20) {
            bounceTick = 20;
            switch (stage) {
                case 1:
                {
                    boolean txtDone = false;
                    // 這些步驟顯示對話框
                    if (step == 1 || step == 3 || step == 5 || step == 7 || step == 10 || step == 14) {
                        // Wrapping happens only on the first frame of a message, when the height
                        // is still 0, and restarts the text at the top.
                        if (bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        int panelId = 0;
                        // Messages 2 and 3 use panel 1, messages 6 and 8 use panel 2, and all
                        // others use panel 0; drawBottomBar uses this value to place its icon.
                        switch (messageIndex) { case 2: case 3: panelId = 1; break; case 6: case 8: panelId = 2; break; }
                        drawBottomBar(g, 0, bottomPanelHeight, (byte) panelId);
                        bottomPanelHeight += 10;
                        // Drawn heights go 0, 10, ... 70; after 70 the sum is 80, which is clamped
                        // to 72, so text first appears on the eighth frame and is redrawn every
                        // frame after that.
                        if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                        if (txtDone) {
                            // The clip is a 36 px band, which shows two 18 px lines of text.
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, textScroll + 1 - scrollOffset + 0, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            // With the box at 72, the cursor sits at y 46.
                            drawCursor(g, 126, bottomPanelHeight - 26 + 0, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    switch (step) {
                        case 0:
                            // The marker is visible while blinkCounter % 4 is 0 or 1; once the
                            // counter passes 10 (eleven frames), step 1 starts.
                            if (blinkCounter % 4 < 2) drawMarker(g, player.x + player.width/2 + scrollX, player.y - 19 + offsetY, 0);
                            if (++blinkCounter > 10) { blinkCounter = 0; step = 1; }
                            break;
                        case 2:
                            // The badge enters from the right edge, since x = 176 - blinkCounter;
                            // its y alternates by 1 px every three frames of menuSelection.
                            drawBadge(g, 176 - blinkCounter, player.y - 30 + offsetY + (menuSelection / 3) % 2, 0);
                            switch (menuTimer) {
                                // Slides in at 10 px per frame until the counter is clamped to 99,
                                // which puts the badge at x 77.
                                case 0: if ((blinkCounter += 10) >= 99) { blinkCounter = 99; menuTimer++; } break;
                                // Holds in place for 15 frames.
                                case 1: if (++menuSelection >= 15) { menuSelection = 0; menuTimer++; } break;
                                case 2:
                                    // Slides on until the counter reaches 198, which puts the
                                    // badge at x -22, off screen; then it resets all counters and
                                    // opens message 3.
                                    if ((blinkCounter += 10) >= 198) { blinkCounter = 0; menuTimer = 0; menuSelection = 0; step = 3; messageIndex = 3; bottomPanelHeight = 0; player.facing = 1; }
                                    break;
                            }
                            break;
                        case 4:
                            drawBadge(g, 15 + scrollX, 158 + offsetY, 1);
                            player.facing = 1; player.setAction((byte) 1);
                            // The player walks left 6 px per frame, is clamped at x 33, and then
                            // message 4 opens.
                            if ((player.x -= 6) <= 0x21) { player.x = 0x21; player.setAction((byte) 0); step = 5; messageIndex = 4; bottomPanelHeight = 0; }
                            break;
                        case 5: drawBadge(g, 15 + scrollX, 158 + offsetY, 1); break;
                        case 6:
                            // Jiggles map entity 0x25 by +1 and -1 on alternating frames; after
                            // seven moves, message 5 opens.
                            background.moveEntity(0x25, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            if (++blinkCounter > 6) { blinkCounter = 0; step = 7; messageIndex = 5; bottomPanelHeight = 0; }
                            break;
                        case 8:
                            background.moveEntity(0x1a0, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            background.moveEntity(0x49, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            background.moveEntity(0x4a, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            // Spawns the cursor overlay just past the right edge, with its bottom
                            // aligned to the player's bottom, facing 1 and walking.
                            if (++blinkCounter > 6) { blinkCounter = 0; step = 9; cursor = new Overlay((byte) 0); cursor.x = 176; cursor.y = player.y + player.height - cursor.height; cursor.facing = 1; cursor.setAction((byte) 1); }
                            break;
                        case 9:
                            cursor.paint(g, scrollX, offsetY); cursor.update(0, 0);
                            // Walks in 6 px per frame and stops 20 px short of the right edge,
                            // then message 6 opens.
                            if ((cursor.x -= 6) <= 176 - cursor.width - 20) { cursor.x = 176 - cursor.width - 20; cursor.setAction((byte) 0); step = 10; messageIndex = 6; bottomPanelHeight = 0; }
                            break;
                        case 10: cursor.paint(g, scrollX, offsetY); break;
                        case 11:
                            // Hides entity 0x25 and starts player action 15, which lasts one frame
                            // before step 12.
                            background.setVisible(0x25, false);
                            cursor.paint(g, scrollX, offsetY);
                            player.setAction((byte) 15);
                            step = 12; break;
                        case 12:
                            // Five frames of spark on the player's left side, then step 13 turns
                            // the player (facing 0) and shows five frames on the right side.
                            cursor.paint(g, scrollX, offsetY); drawSpark(g, player.x - 10 + scrollX, player.y + 15 + offsetY);
                            if (++blinkCounter >= 5) { blinkCounter = 0; step = 13; } break;
                        case 13:
                            cursor.paint(g, scrollX, offsetY); player.facing = 0;
                            drawSpark(g, player.x + player.width - 8 + scrollX, player.y + 15 + offsetY);
                            if (++blinkCounter >= 5) { blinkCounter = 0; step = 14; messageIndex = 7; bottomPanelHeight = 0; } break;
                        case 14: cursor.paint(g, scrollX, offsetY); drawSpark(g, player.x + player.width - 8 + scrollX, player.y + 15 + offsetY); break;
                    }
                    // The player animates every frame of stage 1, whatever the step.
                    player.update(0, 0); break;
                }
                case 5:
                    // Dialogue shows only at step 0 and after the automatic run ends at step 36.
                    if (step == 0 || step == 36) {
                        boolean txtDone = false;
                        if (bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        drawBottomBar(g, 0, bottomPanelHeight, (byte) (messageIndex == 1 ? 1 : 0));
                        bottomPanelHeight += 10;
                        if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, textScroll + 1 - scrollOffset + 0, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, bottomPanelHeight - 26 + 0, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    // 步驟 1..35 自動推進，每格切換閃爍相位
                    if (step > 0 && step <= 35) {
                        // Steps 1 to 35 each last one frame. When the step becomes 35, the next
                        // message is queued, and the following frame reaches 36, where that
                        // message's box opens.
                        if (++step == 9) flagBoss5 = true;
                        blinkPhase++; blinkPhase %= 2;
                        if (step == 35)  { bottomPanelHeight = 0; messageIndex++; }
                    }
                    break;
                case 6:
                {
                    if (exitStep == 1) {
                        if (step == 0) {
                            // Step 0 waits for updateActor to report player.arrived.
                            player.update(0, 0); updateActor(player);
                            if (player.arrived) step = 1;
                            break;
                        }
                        if (step == 1) {
                            player.x += 6; player.setAction((byte) 1); player.update(0, 0);
                            // Walks right 6 px per frame, clamped at x 5232, then deactivates the
                            // player.
                            if (player.x >= 5232) { player.setAction((byte) 0); player.active = false; player.x = 5232; step = 2; }
                            break;
                        }
                        // Places actors[0] 231 px (176 + 55) left of the world's right edge.
                        if (step == 2) { actors[0].x = worldWidth - 176 - 55; actors[0].y = 261; step = 3; break; }
                        if (step == 3) {
                            actors[0].x += 6;
                            // Moving 6 px per frame, it covers the 86 px to worldWidth - 145 in 15
                            // frames, clamped, and then message 4 opens.
                            if (actors[0].x >= worldWidth - 145) { actors[0].x = worldWidth - 145; step = 4; messageIndex = 4; }
                            break;
                        }
                        // Steps 4 and 6 fall through to the dialogue below, steps 5 and 7 are
                        // handled here, and any other step does nothing.
                        if (step != 4 && step != 6) {
                            if (step == 5) {
                                choicePending = true;
                                if (choice == 1) { bossActive2 = false; break; }
                                if (choice > 2) { step = 6; messageIndex++; bottomPanelHeight = 0; }
                                break;
                            }
                            if (step == 7) {
                                Logger.log("7777777");
                                finished = true;
                                // finished is set on every frame of step 7, but the stage only
                                // advances once fadeLevel has reached 205.
                                if (fadeLevel >= 205) { stage++; setMode(10); Logger.log("level = " + stage); }
                            }
                            break;
                        }
                        boolean txtDone = false;
                        if (bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        // Messages 5 and 8 use panel 2; all others use panel 0.
                        int panelId = (messageIndex == 5 || messageIndex == 8) ? 2 : 0;
                        drawBottomBar(g, 0, bottomPanelHeight, (byte) panelId);
                        bottomPanelHeight += 10;
                        if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset + 0, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, 20 + bottomPanelHeight - 26 + 0, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                        break;
                    }
                    // Outside the exit script, the box is drawn 20 px lower, with its clip band
                    // starting at y 21.
                    boolean txtDone = false;
                    if (bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    drawBottomBar(g, 20, bottomPanelHeight, (byte) (messageIndex == 2 ? 2 : 0));
                    bottomPanelHeight += 10;
                    if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                    if (txtDone) {
                        g.setClip(0, 21, 176, 36);
                        drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset + 0, 20, 0);
                        g.setClip(0, 0, 176, 220);
                        drawCursor(g, 126, 20 + bottomPanelHeight - 26 + 0, lineCount <= 2);
                        if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                    }
                    break;
                }
                case 7:
                {
                    boolean txtDone = false;
                    // In stage 7, steps 0 and 3 show dialogue. Message 1 uses panel 0, messages 2
                    // and 4 use panel 1, and all others use panel 2.
                    if ((step == 0 || step == 3) && bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    if (step == 0 || step == 3) {
                        int panelId = 0;
                        switch (messageIndex) { case 1: panelId = 0; break; case 2: case 4: panelId = 1; break; default: panelId = 2; }
                        drawBottomBar(g, 0, bottomPanelHeight, (byte) panelId);
                        bottomPanelHeight += 10;
                        if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, 0 + textScroll + 1 - scrollOffset + 0, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, 0 + bottomPanelHeight - 26 + 0, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    switch (step) {
                        case 1:
                            choicePending = true;
                            // Waits on choice: 1 sets bossActive2, values above 2 go to step 2,
                            // and anything else keeps waiting.
                            switch (choice) { case 1: bossActive2 = true; break; default: if (choice > 2) step = 2; break; }
                            break;
                        case 2:
                            // Both markers blink together for eleven frames, then the next message
                            // opens at step 3.
                            if (blinkCounter % 4 < 2) {
                                drawMarker(g, player.x + player.width/2 + scrollX, player.y - 19 + offsetY, 0);
                                drawMarker(g, hero.x + hero.width/2 + scrollX, hero.y - 19 + offsetY, 0);
                            }
                            if (++blinkCounter > 10) { blinkCounter = 0; step = 3; messageIndex++; bottomPanelHeight = 0; }
                            break;
                        case 4:
                            choicePending = true;
                            switch (choice) { case 1: bossActive2 = false; break; default: if (choice > 2) step = 5; break; }
                            break;
                        case 5:
                            // The icon is anchored top and horizontally centred (0x11) at 150 +
                            // blinkCounter, 75 + menuSelection, so it drifts down while swaying
                            // sideways.
                            g.drawImage(Assets.floatingIcon, blinkCounter + 150, menuSelection + 75, 0x11);
                            if (menuSelection < 5) blinkCounter++;
                            else if (menuSelection >= 5 && menuSelection <= 15) blinkCounter--;
                            else if (menuSelection > 15 && menuSelection <= 25) blinkCounter++;
                            // The frame on which menuSelection becomes 16 sets displayLevel to
                            // stage + 1, finished, and nextMode 10; each later frame sets them
                            // again.
                            if (++menuSelection > 15) { displayLevel = stage + 1; finished = true; nextMode = 0xA; }
                            break;
                    }
                    break;
                }
                case 11:
                {
                    if (step != 0 && step != 11) {
                        // Steps 1 to 10 each last one frame and push actors[0] right by 5 px,
                        // capped at x 5. When the step becomes 10, the next message is queued, and
                        // the following frame reaches step 11, where its box opens.
                        if (step >= 1 && step <= 10) {
                            actors[0].x += 5;
                            if (actors[0].x > 5) actors[0].x = 5;
                            if (++step == 10) { bottomPanelHeight = 0; messageIndex++; }
                        }
                        break;
                    }
                    boolean txtDone = false;
                    if (bottomPanelHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    // Message 3 uses panel 0; all others use panel 2.
                    drawBottomBar(g, 20, bottomPanelHeight, (byte) (messageIndex == 3 ? 0 : 2));
                    bottomPanelHeight += 10;
                    if (bottomPanelHeight > 72) { txtDone = true; bottomPanelHeight = 72; }
                    if (txtDone) {
                        g.setClip(0, 21, 176, 36);
                        drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset + 0, 20, 0);
                        g.setClip(0, 0, 176, 220);
                        drawCursor(g, 126, 20 + bottomPanelHeight - 26 + 0, lineCount <= 2);
                        if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * With factor 0, draws a 17x17 cell taken from sheet x 0, 8 px left of x. Any other value
     * draws an 11x10 cell taken from sheet x 17, 5 px left of x.
     */
    private void drawMarker(Graphics g, int x, int y, int factor) {
        GameScreen.drawClipped(Assets.markerSheet, x - (factor == 0 ? 8 : 5), y,
            factor == 0 ? 0 : 17, 0,
            factor == 0 ? 17 : 11,
            factor == 0 ? 17 : 10);
    }

    /**
     * With factor 0, draws a 22x22 cell taken from sheet y 0. Any other value draws an 18x10 cell
     * taken from sheet y 22.
     */
    private void drawBadge(Graphics g, int x, int y, int factor) {
        GameScreen.drawClipped(Assets.badgeSheet, x, y, 0, factor == 0 ? 0 : 22,
            factor == 0 ? 22 : 18,
            factor == 0 ? 22 : 10);
    }


    /** 由左或右側滑入的頭像；滑到定位後設定完成旗標。 */
    public void drawSlidingPanel(Graphics g, byte panelId, int frame, boolean flag, int y) {
        // When Debug.enabled is false, both completion flags are set at once and nothing is drawn.
        if (!Debug.enabled) { invulnerable = true; dead = true; return; }
        if (panelId == -1) return;
        int elemW = 0, elemH = 0;
        Image panelImg = null;
        switch (panelId) {
            case 0: panelImg = Assets.portrait0; elemW = 85; elemH = 90; break;
            case 1: panelImg = Assets.portrait1; elemW = 64; elemH = 106; break;
            case 2: panelImg = Assets.portrait2; elemW = 88; elemH = 117; break;
            case 3: panelImg = Assets.portrait3; elemW = 73; elemH = 99; break;
            case 4: panelImg = Assets.portrait4; elemW = 69; elemH = 100; break;
            case 5: panelImg = Assets.portrait5; elemW = 61; elemH = 71; break;
            // Ids 7, 9 and 10 use the whole image as one cell, and id 9 always uses frame 0.
            case 7: panelImg = Assets.portrait7; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); break;
            case 9: panelImg = Assets.portrait9; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); frame = 0; break;
            case 10: panelImg = Assets.portrait10; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); break;
            default: break;
        }
        // From the left, x = attackTimer - width with anchor LEFT|BOTTOM. For example, portrait 0
        // (85 wide) is drawn at -85, -60, -35 and -10, then clamps at x 0 and sets invulnerable.
        // From the right, x = 176 + width - hitTimer with anchor RIGHT|BOTTOM, so it ends flush
        // with the screen edge. frame picks the column frame * width.
        SpriteRenderer.drawRegion(g, panelImg,
            flag ? attackTimer - elemW : 176 + elemW - hitTimer,
            y, frame * elemW, 0, elemW, elemH, (flag ? 4 : 8) | 32,
            flag ? 2 : 0);
        if (flag) {
            attackTimer += 25;
            if (attackTimer > elemW) { attackTimer = elemW; invulnerable = true; }
        } else {
            hitTimer += 25;
            if (hitTimer > elemW) { hitTimer = elemW; dead = true; }
        }
    }

    /**
     * Draws the speech box as a band from y to y + height. A height of 0 draws nothing, which is
     * why the first frame of every box is blank.
     */
    public void drawBottomBar(Graphics g, int y, int height, byte mode) {
        if (height <= 0) return;
        Image bar = game.images.getImage(25);
        // The white fill covers only the part above the bar image, so the image's top edge
        // finishes the box.
        if (height > bar.getHeight()) { g.setColor(0xFFFFFF); g.fillRect(0, y, 176, height - bar.getHeight()); }
        // The bar image is anchored LEFT|BOTTOM at x -32 and its mirrored copy RIGHT|BOTTOM at x
        // 208, so together they span the 176 px screen.
        g.drawImage(bar, -32, y + height, 4 | 32);
        GameScreen.drawFlipped(bar, 208, y + height, 8 | 32);
        if (!Debug.enabled) return;
        Image icon = game.images.getImage(26);
        // Icon image 26 marks the speaker side: mode 0 is drawn at x 37, mode 1 at x 79 and 3 px
        // lower, and mode 2 mirrored with its right edge at x 139; other modes draw no icon.
        switch (mode) {
            case 0: g.drawImage(icon, 37, y + height - 11 - 3, 0x14); break;
            case 1: g.drawImage(icon, 79, y + height - 3, 0x14); break;
            case 2: GameScreen.drawFlipped(icon, 139, y + height - 11 - 3, 8 | 16); break;
        }
    }

    /** 繪製對話框游標：selected 為真時播放兩格動畫，否則上下跳動。 */
    public void drawCursor(Graphics g, int x, int y, boolean selected) {
        cursorShown = true;
        if (selected) {
            // The animated form takes 14x11 cells from image 2, at source x 0 or 14 depending on
            // the parity of cursorFrame.
            GameScreen.drawClipped(game.images.getImage(2),
                x, y, cursorFrame % 2 * 14, 0, 14, 11);
        } else {
            // The other form shifts image 1 down by 0 or 1 px on alternating calls.
            g.drawImage(game.images.getImage(1), x, y + cursorFrame % 2, 0x14);
        }
        if (++cursorFrame >= 50) cursorFrame = 0;
    }

    /** 依索引繪製標籤圖；索引 2 為整幅圖，其餘取半幅畫格。 */
    private void drawHeader(Graphics g, int charIndex, int x, int y, int invincTimer) {
        Image nameImg = null;
        switch (charIndex) {
            case 0: nameImg = game.images.getImage(10); break;
            case 1: nameImg = game.images.getImage(11); break;
            case 2: nameImg = game.images.getImage(12); invincTimer = 0; break;
            default: break;
        }
        // Any charIndex other than 0 to 2 leaves nameImg null.
        int w = nameImg.getWidth(), h = nameImg.getHeight();
        if (charIndex == 2) {
            g.drawImage(nameImg, x, y, 0x14);
        } else {
            // invincTimer picks the half: 0 takes the left half and 1 the right half, with source
            // x = w / 2 * invincTimer.
            SpriteRenderer.drawRegion(g, nameImg, x, y, w / 2 * invincTimer, 0, w / 2, h, 0x14);
        }
    }
}
