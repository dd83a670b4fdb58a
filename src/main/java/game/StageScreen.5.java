/*
 * Draws and advances one stage of a side-scrolling game, one step per call, so each draw method
 * also moves its own animation counters (dialogY, bannerX, promptX, bonusTimer, cooldown).
 * renderFrame2 works out the camera scroll from the player, clamps it to the map and paints every
 * layer, ending with the HUD. isStageComplete holds the win test for each stage, and
 * drawFinishAnimation plays the end sequence before setting finished and nextMode. The dialog,
 * chapter banner, chapter select and continue prompt screens change screens through requestMode
 * and GameScreen.requestState. stage, sprites, bullets, boss, frameCount and cheatCounter are
 * static, so every instance shares them.
 */
package game;

import java.util.Enumeration;
import java.util.Vector;

import app.game.core.CanvasBase;
import app.game.Logger;
import app.game.MapLevel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen {
    /**
     * Set to true, with nextMode 10, once the finish animation reaches its fiftieth frame.
     */
    public boolean finished;
    public int fadeLevel = 1;
    public int nextMode = -1;
    public boolean paused = false;
    /**
     * Used only in scripted scenes here: the stage 13 ending and the stage 5 phase 13 pose, where
     * its position is set again every frame.
     */
    public Bubble hero = new Bubble((byte) 2);
    private Bubble player;
    private Bubble cursor;
    private int homeX;
    private int homeY;
    private int heroState;
    public int baseY2 = 6;
    public int viewWidth;
    public int screenHeight;
    public int anchorY;
    public int scrollX;
    public int offsetY;
    public int cameraTargetX2;
    public int cameraDragX;
    public int cameraDragY;
    public int blinkFrame2;
    public int scrollY;
    public int anchorX;
    public int floorY;
    public int bounceCounter;
    /**
     * Current stage number; most of the per-stage branches below test it directly.
     */
    public static int stage = 0;
    /**
     * Copied from stage when the object is built; later set to the chosen chapter, or to stage + 1
     * when a stage ends.
     */
    public int displayLevel = StageScreen.stage;
    public String levelName;
    /**
     * Health in half-heart units: the HUD draws five hearts, so 10 is full.
     */
    public int lives = 10;
    public int cameraTargetX = 0;
    public int cameraTargetY = 0;
    /**
     * Drawn as a single digit in the HUD and reset to 2 when the continue prompt is confirmed.
     */
    public int lives2 = 2;
    public static Sprite3[] sprites;
    public Sprite3[] enemies;
    /**
     * Walked every frame by renderFrame2, which skips dead entries and entries outside the view.
     */
    public static Vector bullets = new Vector();
    public static Sprite3 boss;
    public int bellCount = 0;
    private boolean blinking = false;
    private int blinkX;
    private int blinkY;
    private int blinkFrame;
    Sprite3[] actors;
    private int bindState = 0;
    public int bossStage;
    private boolean bossHit;
    private int bossHp;
    /**
     * On stages 7 and 11 the stage counts as won once this reaches 900.
     */
    public static int frameCount = 0;
    private MapLevel background;
    private int phase;
    GameScreen game;
    private Sprite3[] backSprites;
    public boolean active;
    private String hint;
    private byte captureMode;
    private int captureLane;
    private int captureX;
    private int captureY;
    private int bannerTimer;
    private int bannerX;
    /**
     * X offsets of digits 0 to 9 in the number strip; each offset equals the previous offset plus
     * the previous width, so the glyphs sit side by side.
     */
    private static final int[] digitOffsets = new int[] {0, 13, 22, 33, 44, 57, 70, 85, 97, 110};
    private static final int[] digitWidths = new int[] {13, 9, 11, 11, 13, 13, 15, 12, 13, 15};
    /**
     * Chapter select state: bonusLevel is the highlighted slot (0 to 2) and pageIndex is the
     * chapter index in slot 0, so the chosen chapter is their sum. bonusCollected and hasBonus
     * mark a row slide to the right or left, and bonusTimer is that slide's pixel offset.
     */
    private int bonusLevel;
    private int pageIndex;
    private boolean hasBonus;
    private boolean bonusCollected;
    private int bonusTimer;
    private int promptX;
    /**
     * Frame counter of the finish animation; on stage 13 its values 0 and 1 also serve as steps of
     * the hero's entrance.
     */
    private int cooldown;
    private int pauseIconFrame;
    /**
     * textScroll holds the committed text offset in steps of 18 pixels; scrollOffset is the
     * unfinished part of a one-line scroll while scrolling is set.
     */
    public int textScroll;
    public int lineCount;
    public boolean scrolling;
    public int scrollOffset;
    private int dialogY;
    public boolean pointerVisible;
    public int pointerX;
    public int pointerY;
    public static int cheatCounter = 0;
    /**
     * Output of wrapText; byte 0 holds the line count, which both the dialog and the chapter
     * banner read.
     */
    private byte[] decodedText;

    private void drawDialog(Graphics g) {
        if (captureMode == 0) {
            boolean arrived = false;
            // The frame is drawn before it moves, so it appears at y 0, 10, ..., 70 and then stays
            // at 72; text and cursor wait until it has arrived.
            drawDialogFrame(g, 0, dialogY, (byte) 1);
            dialogY += 10;
            if (dialogY > 72) {
                dialogY = 72;
                arrived = true;
            }
            if (arrived) {
                if (stage != 6) {
                    g.drawImage(game.uiSheet.getImage(23), 88, dialogY + 15, Graphics.TOP | Graphics.HCENTER);
                }
                // The clip hides lines above or below the text window while textScroll moves them.
                g.setClip(0, 2, 176, 36);
                drawWrappedText(g, hint, 5, 0 + textScroll + 2 - scrollOffset, Graphics.TOP | Graphics.LEFT, 0);
                g.setClip(0, 0, 176, 220);
                drawCursor(g, 126, 0 + dialogY - 26, lineCount <= 2);
                // scroll the text up by one line
                if (scrolling) {
                    // Moves 4 pixels a frame. On the fifth step (20 >= 18) one full 18-pixel line
                    // moves into textScroll and the unfinished offset is cleared.
                    scrollOffset += 4;
                    if (scrollOffset >= 18) {
                        textScroll -= 18;
                        scrollOffset = 0;
                        scrolling = false;
                    }
                }
            }
        } else if (captureMode == 1) {
            player.facing = 1;
            // Scroll value that places world x captureX + 40 twenty pixels left of the right
            // screen edge; for example, captureX 500 gives 156 - 540 = -384.
            int targetX = -(captureX + 40) + 176 - 20;
            if (captureLane == 0) {
                // Step 0: pan the camera 6 pixels a frame until it reaches targetX, then snap to
                // it. Meanwhile actor 0 is parked 50 pixels left of the left screen edge (-targetX
                // - 50 in world x).
                if (scrollX < targetX) {
                    scrollX += 6;
                } else {
                    scrollX = targetX;
                    captureLane = 1;
                }
                actors[0].posX = -targetX - 50;
                actors[0].posY = captureY + baseY2 - 91;
                actors[0].facing = 0;
                actors[0].frameIndex = 0;
                actors[0].setMode((byte) 0);
            } else if (captureLane == 1) {
                // Step 1: walk actor 0 in at 6 pixels a frame until it stands 20 pixels inside the
                // left edge.
                if (actors[0].posX < -targetX + 20) {
                    actors[0].posX += 6;
                } else {
                    captureLane = 2;
                }
            } else if (captureLane == 2) {
                // Step 2: switch to the text dialog and reset its slide-in and scroll state, so
                // the dialog starts from the top.
                captureMode = 0;
                captureLane = 0;
                // While this is above zero on stage 6, renderFrame2 stops following the player,
                // which keeps the camera where the pan left it.
                bounceCounter = captureX + 40 + 20;
                dialogY = 0;
                textScroll = 0;
                lineCount = 0;
                if (hint != "") {
                    // Wraps the hint to 166 pixels; the line count in byte 0 also decides the
                    // cursor flag passed above.
                    decodedText = wrapText(hint, 166, 6);
                    lineCount = decodedText[0];
                }
            }
        }
    }

    /**
     * Shows levelName on a band centred at y 110 while fadeLevel is 1, then calls requestMode(0).
     * The band is 18 pixels per line plus 6, taken from decodedText[0], so decodedText must
     * already be set. Two lines give 42: the band starts at 89, with white rules at 88 and 131.
     */
    private void drawChapterBanner(Graphics g) {
        if (!(fadeLevel == 1)) {
            return;
        }
        int ly = 18 * decodedText[0] + 6;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 110 - ly / 2 - 1, 176, 1);
        g.fillRect(0, 110 + ly / 2, 176, 1);
        g.setColor(0x174AE);
        g.fillRect(0, 110 - ly / 2, 176, ly - 1);
        // The text centre is 264 - bannerX, with bannerX growing 20 a frame. bannerX is held at
        // 176 (centre 88) until bannerTimer reaches 20, then keeps growing and slides the text off
        // to the left until the mode change at 30.
        drawWrappedText(g, levelName, 264 - bannerX, 110 - ly / 2 + 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
        bannerX += 20;
        if (bannerTimer < 20) {
            if (bannerX >= 176) {
                bannerX = 176;
            }
        } else if (bannerTimer >= 30) {
            requestMode(0);
        }
        bannerTimer++;
    }

    /**
     * Draws 0 to 99 centred on x. A two-digit value draws tens, then units: for 12 the width is 9
     * + 11 = 20, so the 1 starts at x - 10 and the 2 at x - 1.
     */
    private void drawNumber(Graphics g, int id, int x, int y) {
        Image sheet = game.uiSheet.getImage(19);
        int h = 11;

        if (id < 10) {
            CanvasBase.drawClipped(sheet, x - digitWidths[id] / 2, y, digitOffsets[id], 0, digitWidths[id], h);
        } else {
            int w = digitWidths[id % 10] + digitWidths[id / 10];

            CanvasBase.drawClipped(sheet, x - w / 2, y, digitOffsets[id / 10], 0, digitWidths[id / 10], h);
            CanvasBase.drawClipped(sheet, x - w / 2 + digitWidths[id / 10], y, digitOffsets[id % 10], 0, digitWidths[id % 10], h);
        }
    }

    /**
     * One frame of the chapter select screen: reads a key, draws up to three chapter buttons over
     * a framed background, and slides the row when the highlight reaches an edge that has more
     * chapters behind it. unlock, from save byte 33, is the highest chapter index that can be
     * picked, so unlock + 1 chapters exist.
     */
    private void drawChapterSelect(Graphics g) {
        // Set on a frame where a left or right press makes the cursor jump; for that frame it
        // hides the highlight and skips the slide check.
        boolean pressLock = false;

        byte unlock = CanvasBase.getSaveByte(33);
        // Keys are ignored while the cursor is in another mode or a row slide is running.
        if (cursor.mode == 0 && !(bonusCollected) && !(hasBonus)) {
            switch (CanvasBase.prevKey) {
                // Leaves to the menu state; the method clears cursor and returns at once, so
                // nothing is drawn this frame.
                case -7:
                    GameScreen.requestState(2);
                    Assets.releaseImages();
                    Assets.openMenu();

                    cursor = null;
                    return;
                case -6:
                case -5:
                case 53:
                    // Confirm: slot plus page gives the chosen chapter, so slot 1 on page 3 starts
                    // chapter index 4.
                    displayLevel = bonusLevel + pageIndex;
                    requestMode(10);
                    active = false;
                    cheatCounter = 0;
                    Assets.releaseImages();
                    cursor = null;
                    return;
                case -4:
                case 54:
                    // The cursor only jumps if a later chapter exists. The slot moves first, up to
                    // slot 2 or the unlock limit; the page advances only from the last slot.
                    if (bonusLevel < unlock && pageIndex + bonusLevel < unlock) {
                        cursor.dirY = (-15);
                        cursor.dirX = 4;
                        cursor.facing = 0;
                        pressLock = true;
                    }

                    if (bonusLevel < Math.min(2, unlock)) {
                        bonusLevel++;
                    } else if (pageIndex + bonusLevel < unlock) {
                        pageIndex++;
                    }

                    break;
                case -3:
                case 52:
                    // Mirror of the right move: the slot goes down first, and the page goes back
                    // only from slot 0.
                    if (bonusLevel > 0 || pageIndex > 0) {
                        cursor.dirY = (-15);
                        cursor.dirX = (-4);
                        cursor.facing = 1;
                        pressLock = true;
                    }

                    if (bonusLevel > 0) {
                        bonusLevel--;
                    } else if (pageIndex > 0) {
                        pageIndex--;
                    }

                    break;
                default:
                    break;
            }
        }

        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        int y1 = 25;
        int y2 = 130;

        Image imgFrame = game.uiSheet.getImage(6);
        // Four copies of the frame image: two side by side at y1 and two at y2.
        for (int i = 0; i < 4; i++) {
            g.drawImage(imgFrame, i % 2 * imgFrame.getWidth(), i < 2 ? y1 : y2, Graphics.TOP | Graphics.LEFT);
        }

        StringBuffer s = new StringBuffer();
        s.append("\u7b2c ");
        s.append(pageIndex + bonusLevel + 1);
        s.append(" \u7ae0");

        g.setColor(0xFFFFFF);
        drawOutlinedText(g, s.toString(), 88, 3, Graphics.TOP | Graphics.HCENTER, 15988227, 16160);

        CanvasBase.drawClipped(Assets.chapterBackground, 0, y1 + 12, 0, 15, 176, y2 - y1 - 12 - 1);

        final int btnW = 38;
        final int btnH = 23;
        // Gap between buttons is (176 - 114) / 3 = 20, so one button step is 58 pixels and the
        // slots start at x 11, 69 and 127.
        final int xb = (176 - btnW * 3) / 3;
        final int yb = 170;

        int unlockNum = unlock + 1;
        for (int i = 0; i < Math.min(unlockNum, 3); i++) {
            int selected = 0;
            int px = xb - btnW / 4 + i * (xb + btnW);
            int py = yb;

            if (bonusLevel == i && cursor.mode == 0 && pressLock == false) {
                selected = 1;
                // The highlighted button uses the second half of the button image and drops its
                // number 3 pixels; the cursor is moved to that button.
                g.drawImage(game.uiSheet.getImage(30), px + 28 + bonusTimer, py, Graphics.LEFT | Graphics.TOP);

                cursor.posX = px + 4;
            }

            CanvasBase.drawClipped(game.uiSheet.getImage(4), px + bonusTimer,
                    py, selected == 0 ? 0 : btnW, 0,
                    btnW, btnH);

            drawNumber(g, pageIndex + i + 1, px + btnW / 2 + bonusTimer,
                    py + 1 + selected * 3);
        }

        // The cursor is drawn with the bonusTimer offset so it moves with the sliding row.
        updateSprite(cursor);

        cursor.draw(g, bonusTimer, 0);

        // slide the row when the cursor reaches an edge that has more chapters behind it
        if (pressLock == false && cursor.mode == 0) {
            // With the highlight in slot 0 and earlier chapters, or in slot 2 and later chapters,
            // a slide starts that leaves the highlight in the middle slot.
            if (bonusLevel != 1 &&
                !(bonusLevel == 0 && pageIndex == 0) &&
                !(bonusLevel == 2 && pageIndex + bonusLevel >= unlock)) {
                if (bonusLevel == 0) {
                    bonusCollected = true;
                } else {
                    hasBonus = true;
                }
            }
        }

        // Moves the row 7 pixels a frame. After 58 pixels (9 frames) the offset resets and slot
        // and page each shift by one, so the chosen chapter stays the same, and the cursor moves
        // one step to match.
        if (bonusCollected == true) {
            bonusTimer += 7;
            if (bonusTimer >= xb + btnW) {
                bonusTimer = 0;
                bonusCollected = false;
                bonusLevel++;
                pageIndex--;
                cursor.posX += xb + btnW;
            }
        }
        if (hasBonus == true) {
            bonusTimer -= 7;
            if (bonusTimer <= -(xb + btnW)) {
                bonusTimer = 0;
                hasBonus = false;
                bonusLevel--;
                pageIndex++;
                cursor.posX += -(xb + btnW);
            }
        }

        game.drawSoundButtons(g, true);
        game.drawSoundButtons(g, false);
    }

    /**
     * Slides an image in from the right at 10 pixels a frame until its centre reaches x 88. Only
     * then are the text, sound buttons and keys handled, so presses during the slide are ignored.
     */
    private void drawContinuePrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        Image img = game.uiSheet.getImage(8);
        int w = img.getWidth();
        int h = img.getHeight();

        int y = 110 - h;
        g.drawImage(img, 176 + w / 2 - promptX, y, Graphics.TOP | Graphics.HCENTER);

        promptX += 10;
        if (promptX >= 88 + w / 2) {
            promptX = 88 + w / 2;
        } else {
            return;
        }

        drawOutlinedText(g, "Lanjut?", 88, y + h + 18, Graphics.TOP | Graphics.HCENTER, 15988227, 16160);

        game.drawSoundButtons(g, false);
        game.drawSoundButtons(g, true);

        switch (CanvasBase.prevKey) {
            case -7:
                GameScreen.requestState(2);
                reloadResources();
                Assets.openMenu();

                break;
            case -6:
            case -5:
            case 53:
                // Confirm restarts: cheatCounter cleared, lives2 set back to 2, then a switch to
                // mode 10.
                cheatCounter = 0;
                active = false;
                lives2 = 2;
                requestMode(10);

                break;
            default:
                break;
        }
    }

    /**
     * Checks each stage's win condition in order. Stage 6 never completes here, and stage 8 skips
     * the general end-of-map test in favour of its own exit, reached when the player's right edge
     * passes x 4940 with posY above 384. On other stages, while playing, the stage ends when the
     * player's right edge comes within 30 pixels of anchorX (42 on stage 9).
     */
    public boolean isStageComplete() {
        if (stage == 6) {
            return false;
        }
        // On stage 3, bossStage also serves as the bell count shown in the HUD; it wins at 20.
        if (stage == 3 && bossStage >= 20) {
            return true;
        }
        if (stage == 5) {
            if (actors != null) {
                int deadCnt = 0;
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i].alive == false) {
                        deadCnt++;
                    }
                }
                // Exactly three dead actors are needed, counted over the whole array.
                if (deadCnt == 3) {
                    return true;
                }
            }
        }
        if (stage == 7 || stage == 11) {
            if (frameCount >= 900) {
                Logger.log("win!!!");
                return true;
            }
        }
        if (stage == 8) {
            if (player.posX + player.frameWidth >= 4940 &&
                player.posY > 384) {
                return true;
            }
        }
        if (isPlaying() &&
            stage != 8) {
            if (player.posX + player.frameWidth >= anchorX - (stage == 9 ? 42 : 30)) {
                return true;
            }
        }
        if (stage == 13 || stage == 12) {
            if (actors[0].alive == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Plays the stage-end sequence one step per call. Stages 7 and 11 first scroll every actor off
     * to the left. Other stages first let the player keep moving until ready, then set its pose,
     * and stage 13 adds the hero's entrance. Five letters then scroll across, and at cooldown 50
     * the next stage is queued.
     */
    private void drawFinishAnimation(Graphics g) {
        if (stage == 7 || stage == 11) {
            if (actors != null) {
                int killCnt = 0;
                for (int i = 0; i < actors.length; i++) {
                    actors[i].posX -= 8;
                    if (actors[i].posX < -actors[i].frameWidth) {
                        // An actor counts once its right edge is left of x 0; the letters wait
                        // until every actor has done so.
                        killCnt++;
                    }
                }

                if (killCnt < actors.length) {
                    return;
                }
            }
        } else
        if (!(player.ready)) {
            moveSprite(player);
            return;
        } else {
            if (player.animState != 2) {
                if (stage == 13) {} else {
                    player.setMode((byte) 7);
                }
            } else {
                player.setMode((byte) 0);
            }

            // cooldown 0 places the hero centred at x 88, y 51, facing away from the player's
            // direction. cooldown 1 moves the hero each frame until ready, then both characters
            // change pose and the letters begin.
            if (stage == 13) {
                if (cooldown == 0) {
                    hero.facing = ((player.facing == 1) ? (byte) 0 : (byte) 1);
                    hero.posX = 88 - hero.frameWidth / 2;
                    hero.posY = 51;
                    hero.ready = false;
                    hero.dirX = 0;
                    hero.dirY = 0;
                    hero.setMode((byte) 2);
                    cooldown = 1;
                    hero.draw(g, scrollX, offsetY);
                    return;
                } else if (cooldown == 1) {
                    hero.draw(g, scrollX, offsetY);
                    if (!(hero.ready)) {
                        moveSprite(hero);
                        return;
                    } else {
                        player.setMode((byte) 7);
                        hero.setMode((byte) 0);
                    }
                }
            }
        }
        if (stage == 13 && cooldown >= 1) {
            hero.draw(g, scrollX, offsetY);
        }

        int gap = 8;
        int y1 = 80;
        // timer advances every second frame. Letter i is drawn at 176 - 10 * timer + 38 * i from
        // its own 30-pixel slice, so at timer 8 the first letter is at 96. Even and odd letters
        // swap between y1 and y2, and y2 = 65 + timer / 2 closes on y1, so the bob shrinks.
        int timer = cooldown / 2;
        int y2 = y1 - 15 + timer / 2;

        int zeroXofs = 176;

        // the letters slide in from the right and bob alternately
        for (int i = 0; i < 5; i++) {
            int yOfs;
            if (i % 2 == 0) {
                yOfs = (timer % 2) == 0 ? y1 : y2;
            } else {
                yOfs = (timer % 2) == 1 ? y1 : y2;
            }
            CanvasBase.drawClipped(game.uiSheet.getImage(29), zeroXofs - timer * 10 + i * (30 + gap), yOfs, 30 * i, 0, 30, 32);
        }

        // Fires only on the frame cooldown equals 50; later calls keep counting past it.
        cooldown++;
        if (cooldown == 50) {
            displayLevel = stage + 1;
            nextMode = 10;
            finished = true;
        }
    }

    /**
     * Draws living back-layer sprites that overlap the view; null slots are skipped.
     */
    private void drawBackSprites(Graphics g) {
        if (backSprites != null) {
            final int len = backSprites.length;

            for (int i = 0; i < len; i++) {
                if (backSprites[i] != null &&
                    backSprites[i].alive) {
                    if (isOnScreen(backSprites[i].posX, backSprites[i].posY,
                                   backSprites[i].frameWidth, backSprites[i].frameHeight)) {
                        backSprites[i].draw(g, scrollX, offsetY);
                    }
                }
            }
        }
    }

    /**
     * Same culling as the back layer, for the shared static sprite array.
     */
    private void drawStaticSprites(Graphics g) {
        if (sprites != null) {
            Sprite3 s = null;

            final int len = sprites.length;

            for (int i = 0; i < len; i++) {
                if (sprites[i] != null) {
                    s = sprites[i];
                    if (s.alive &&
                        isOnScreen(s.posX, s.posY,
                                   s.frameWidth, s.frameHeight)) {
                        s.draw(g, scrollX, offsetY);
                    }
                }
            }
        }
    }

    /**
     * Same culling for the enemies array, with hit flicker added.
     */
    private void drawMovingSprites(Graphics g) {
        if (enemies != null) {
            Sprite3 s = null;

            final int len = enemies.length;

            for (int i = 0; i < len; i++) {
                if (enemies[i] != null) {
                    s = enemies[i];
                    if (s.alive &&
                        isOnScreen(s.posX, s.posY,
                                   s.frameWidth, s.frameHeight)) {
                        // a hit enemy in state 16 flickers
                        if (!(s.animState == 16 &&
                              bossHit &&
                              (bossHp % 2 == 0))) {
                            // The sprite is skipped whenever bossHp is even, so the flicker
                            // follows how often bossHp changes.
                            s.draw(g, scrollX, offsetY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one game frame. It sets the camera from the player, clamps it to the map, then paints
     * from back to front: background, map, actors, sprites, effects, player, bullets, boss, then
     * HUD. scrollX and offsetY are added to world coordinates, so they are zero or negative.
     */
    public void renderFrame2(Graphics g) {
        if (phase == 10) {
            return;
        }

        // && binds tighter than ||: stages other than 6 always follow the player. Stage 6 follows
        // only outside phase 4 and while bounceCounter is not positive; otherwise the previous
        // scrollX, such as the pan set in drawDialog, is kept.
        if (stage == 6 && phase != 4 &&
            bounceCounter <= 0 || stage != 6) {
            scrollX = cameraTargetX2 - player.posX;
        }

        scrollX += cameraDragX;
        // Clamps scrollX to the range viewWidth - anchorX to 0 so neither map end is passed; with
        // anchorX 1000 and viewWidth 176 the range is -824 to 0.
        scrollX = (scrollX > 0) ? 0 : scrollX;

        scrollX =
                (scrollX < viewWidth - anchorX) ? viewWidth - anchorX : scrollX;

        if (stage == 3 || stage == 5 || stage == 7 || stage == 11 ||
            stage == 12 || stage == 13) {
            offsetY = stage == 3 ? -100 : (stage == 5 ? -60 : 0);
        } else {
            if (stage == 10) {
                offsetY = -52;
            } else {
                // scrollY stays put while the player is in mode 8 or 16.
                if (player.mode != 8 && player.mode != 16) {
                    scrollY = anchorY - player.posY;
                }

                // Dead zone: offsetY is kept between 48 below and 24 above scrollY, so small
                // vertical moves do not scroll the view.
                int cameraY = -(scrollY - offsetY);
                if (cameraY <= -48) {
                    offsetY = scrollY - 48;
                }
                if (cameraY > 24) {
                    offsetY = scrollY + 24;
                }

                offsetY += cameraDragY;
                // The lower limit screenHeight - floorY stops the view at the floor; blinkFrame2
                // is added after all clamping, so it can shift the view past the limits.
                offsetY = (offsetY < screenHeight - floorY) ? screenHeight - floorY : offsetY;
            }
        }
        offsetY += blinkFrame2;

        drawBackground(g, stage);

        if (stage == 7 || stage == 11) {
            drawBackSprites(g);
        }
        if (background != null && isPlaying()) {
            background.drawMap(scrollX, offsetY);
        }

        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].alive) {
                    // A player in mode 14 is drawn just before an actor in mode 5, so that actor
                    // covers it; the normal player draw below skips mode 14.
                    if (actors[i].mode == 5 &&
                        player.mode == 14) {
                        player.draw(g, scrollX, offsetY);
                    }
                    actors[i].draw(g, scrollX, offsetY);
                }
            }
        }

        if (stage != 7 && stage != 11) {
            drawBackSprites(g);
        }

        drawStaticSprites(g);
        drawModeIcon(g);

        drawMovingSprites(g);

        if (pointerVisible) {
            drawPointer(g, pointerX + scrollX, pointerY + offsetY);
        }

        if (isPlaying()) {
            drawRipple(g, scrollX, offsetY);
        }

        // Keeps the player inside the map before it is drawn: anything at or left of x -10 snaps
        // to 0, and the right edge stays one pixel inside anchorX.
        if (player.posX <= -10) {
            player.posX = 0;
        }
        if (player.posX >= anchorX - player.frameWidth - 1) {
            player.posX = anchorX - player.frameWidth - 1;
        }

        if (player.animState == 2 && blinking) {
            drawBlinkEffect(g);
        }
        // While cameraTargetX is 0, the spin is anchored at homeX and homeY + baseY2; otherwise it
        // uses the target point, shifted left by half the player's width.
        int xOfs = cameraTargetX == 0 ? homeX : cameraTargetX - player.frameWidth / 2;
        drawSpin(g, xOfs - 30 + scrollX, (cameraTargetX == 0 ? homeY +
                                          baseY2 : cameraTargetY) +
                 offsetY);

        if (player.mode != 14) {
            player.draw(g, scrollX, offsetY);
        }

        drawRise(g, player.posX + player.frameWidth / 2 + scrollX, player.posY - 10 + offsetY);

        if (stage == 5 && phase == 13) {
            hero.mode = 0;
            hero.facing = 1;
            hero.posX = 88;
            hero.posY = 240 + baseY2 - hero.frameHeight;
            hero.draw(g, scrollX, offsetY);
        } else if (stage == 6 && phase == 13 && bindState == 0) {
            g.drawImage(Assets.bindIcon, player.posX + 12 + scrollX,
                        player.posY + 21 + offsetY,
                        Graphics.TOP | Graphics.LEFT);
        }

        if (stage == 6) {
            drawBadge(g, anchorX - 52, 336 + baseY2 - 49);
            drawPulse(g, anchorX - 52 + 25, 336 + baseY2);
        }

        if (stage == 3 &&
            player.mode == 14) {
            drawCursor(g, player.posX + player.frameWidth / 2 + scrollX, player.posY - 20 + offsetY, true);
        }

        Sprite3 b = null;

        Enumeration bulletsE = bullets.elements();
        while (bulletsE.hasMoreElements()) {
            b = (Sprite3) bulletsE.nextElement();

            // Skips dead bullets and any whose box lies wholly outside the visible world
            // rectangle, which starts at -scrollX, -offsetY and is viewWidth by screenHeight.
            if (!b.alive || b.posX + b.frameWidth < -scrollX || b.posX >
                -scrollX + viewWidth || b.posY + b.frameHeight < -offsetY ||
                b.posY > -offsetY + screenHeight) {
                continue;
            }
            b.draw(g, scrollX, offsetY);
        }

        if (boss != null && phase == 0) {
            boss.draw(g, scrollX, offsetY);
        }
        if (player.damaged) {
            drawBars(g);
        }

        // The HUD comes last so nothing covers it.
        drawHud(g);
    }

    /**
     * Draws the status overlay in fixed screen positions; it is hidden in phases 13, 1 and 4. The
     * header art depends on player.animState and, on some stages, on heroState.
     */
    private void drawHud(Graphics g) {
        if (phase == 13 || phase == 1 || phase == 4) {
            return;
        }

        byte L = player.animState;

        if (L == 0) {
            if (stage != 0) {
                drawHeader(g, 1, 19 + heroState, 4, 1);
            }
            drawHeader(g, 0, 1 - heroState + ((stage == 0) ? 3 : 0), 2, 0);
        } else if (L == 1) {
            if (stage != 13) {
                drawHeader(g, 0, 1 - heroState, 2, 1);
            }
            drawHeader(g, 1, 19 + heroState - ((stage == 13) ? 5 : 0), 4, 0);
        } else if (L != 4 && L != 3) {
            drawHeader(g, 2, 13, 1, 0);
        } else {
            drawHeader(g, 0, 1, 2, 0);
        }

        // lives
        g.drawImage(game.uiSheet.getImage(16), 15, 32, Graphics.TOP | Graphics.LEFT);
        GraphicsEx.drawRegion(g, game.uiSheet.getImage(20), 22, 34, 0, 0, 6, 8, Graphics.TOP | Graphics.LEFT);
        // Digit cells are 6 pixels wide and start at the second cell, so lives2 = 2 reads from
        // source x 18.
        GraphicsEx.drawRegion(g, game.uiSheet.getImage(20), 33, 34, (lives2 + 1) * 6, 0, 6, 8, Graphics.TOP | Graphics.LEFT);

        if (stage != 7 && stage != 11 && L != 2) {
            g.drawImage(game.uiSheet.getImage(28), 53, 21, Graphics.TOP | Graphics.LEFT);
            GraphicsEx.drawRegion(g, game.uiSheet.getImage(7), 74, 22, 0, 0, 34, 8, Graphics.TOP | Graphics.LEFT);
            // The bar loses 3 pixels per point below 5, then 2 per point plus 4: meter 3 gives
            // width 21, meter 5 gives 16 and meter 10 gives 6.
            GraphicsEx.drawRegion(g, game.uiSheet.getImage(7), 76, 24, 2, 8,
                    30 - (player.meter < 5 ? player.meter * 2 + player.meter : player.meter * 2 + 4), 4,
                    Graphics.TOP | Graphics.LEFT);
        }

        // health as five hearts: full, half or empty
        for (int i = 0; i < 5; i++) {
            // With lives 7, hearts 0 to 2 use the full cell at x 0, heart 3 the half cell at 11
            // and heart 4 the empty cell at 22.
            GraphicsEx.drawRegion(g, game.uiSheet.getImage(13), 54 + i * 11, 9,
                    i < lives / 2 ? 0 : lives % 2 == 1 && i == lives / 2 ? 11 : 22, 0, 11, 10,
                    Graphics.TOP | Graphics.LEFT);
        }

        // bell counter, two digits
        int bellX = 128;
        int bellY = 3;
        g.drawImage(game.uiSheet.getImage(14), bellX, bellY, Graphics.TOP | Graphics.LEFT);
        // Digits read cell (n + 1) * 7 of the strip, and only tens and units are drawn, so the
        // display covers 0 to 99.
        int bellCnt = stage == 3 ? bossStage : bellCount;
        CanvasBase.drawClipped(game.uiSheet.getImage(18), bellX + 18, bellY + 4, 0, 2, 7, 8);
        CanvasBase.drawClipped(game.uiSheet.getImage(18), bellX + 28, bellY + 2, (bellCnt / 10 + 1) * 7, 0, 7, 10);
        CanvasBase.drawClipped(game.uiSheet.getImage(18), bellX + 28 + 8, bellY + 2, (bellCnt % 10 + 1) * 7, 0, 7, 10);

        if (phase == 0) {
            // pauseIconFrame cycles 0 to 9; dividing by 5 shows the first 13-pixel frame for five
            // calls and the second for the next five.
            GraphicsEx.drawRegion(g, game.uiSheet.getImage(9), 2, 218, pauseIconFrame / 5 * 13, 0, 13, 8,
                    Graphics.LEFT | Graphics.BOTTOM);

            pauseIconFrame = (pauseIconFrame + 1) % 10;
        }
    }

    /**
     * Plays a three-frame effect at blinkX and blinkY, one frame per call. It is centred on the
     * player's width and placed 5 pixels above the frame bottom, with transform 2 when the player
     * faces 1. After the third frame blinking is cleared, so renderFrame2 stops calling it.
     */
    private void drawBlinkEffect(Graphics g) {
        // Source x, y, width and height of each of the three effect frames.
        final int[][] blinkClipInfo = new int[][] {
            {0, 0, 24, 17},
            {0, 17, 24, 22},
            {24, 0, 30, 27}
        };

        GraphicsEx.drawRegionTransformed(g, Assets.sheet.getImage(9), blinkX + player.frameWidth / 2, blinkY + player.frameHeight - 5,
                    blinkClipInfo[blinkFrame][0], blinkClipInfo[blinkFrame][1], blinkClipInfo[blinkFrame][2], blinkClipInfo[blinkFrame][3],
                    Graphics.HCENTER | Graphics.VCENTER, player.facing == 1 ? 2 : 0);
        blinkFrame++;
        if (blinkFrame >= 3) {
            blinkFrame = 0;
            blinking = false;
        }
    }
}
