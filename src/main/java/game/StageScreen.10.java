/*
 * Runs one stage screen: a five-entry pause menu, several short frame-counted overlay effects, and
 * loaders that read stage object lists from a data stream. Each draw method is meant to be called
 * once per frame and advances its own counters, so an effect's length is a count of calls. Each
 * effect starts when its boolean flag is set and clears that flag itself when it ends. World
 * positions become screen positions by adding scrollX and offsetY. The static pool filled by
 * readPool is shared with addToPool, which writes into the spare slots after the loaded records.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import app.game.GameScreen;
import app.game.MapLevel;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageScreen {
    /**
     * Current stage number, static so it is shared by all instances; drawModeIcon picks its image
     * by it, and reloadResources frees that stage's assets by it.
     */
    public static int stage = 0;
    /**
     * Shared pool: the first enemyCount slots come from readPool, and the 15 after them are reused
     * by addToPool.
     */
    public static Sprite3[] sprites;
    public static int enemyCount = 0;
    /**
     * Next pool slot addToPool writes; it stays within enemyCount to sprites.length - 1.
     */
    public static int lastSaved;

    public Sprite3[] enemies;
    private int blinkCounter;

    public boolean paused = false;
    /**
     * Jitter phase 0 to 3 of the highlighted menu entry; it advances every second frame, so one
     * loop takes 8 frames.
     */
    private int cursorFrame2;
    /**
     * Highlighted menu entry, 0 to 4, chosen with wrap-around by the up and down keys.
     */
    private int fadeStep;
    /**
     * Once accepted or cancelled is set, the menu stops sliding in and starts sliding out.
     */
    private boolean accepted;
    private boolean cancelled;
    private Sprite3[] backSprites;
    private Bubble player;
    GameCanvas game;
    public int phase;
    public int scrollX;
    public int offsetY;
    public int anchorX;
    public int baseY2 = 6;
    private int pulseTick;
    private int choice;
    private boolean bossActive;
    private boolean bossActive2;
    /**
     * Used by drawRise as the upward pixel offset of its image, not as a count of hit points.
     */
    private int bossHealth;
    private boolean bossDefeated;
    private boolean cameraLocked;
    private int cameraTimer;

    // Menu with five entries: the panel slides in, then keys move the cursor or pick an entry.
    private void drawSelector(Graphics graphics) {
        int log;
        int item;
        this.drawFadeOverlay(graphics, 177);
        boolean done = false;
        if (this.accepted || this.cancelled || this.game.panelY <= 40) {
            done = true;
        } else {
            // Slides the panel up 15 px per frame until it reaches 40 or less; keys are read only
            // after that.
            this.game.panelY -= 15;
        }
        if (done) {
            // Codes 53, 50 and 56 are the MIDP number keys 5, 2 and 8; they work next to the
            // negative device codes.
            switch (GameScreen.keyCode) {
                case -7: {
                    GameScreen.playSound(GameCanvas.selectSound);
                    this.cancelled = true;
                    break;
                }
                case -6:
                case -5:
                case 53: {
                    GameScreen.playSound(GameCanvas.selectSound);
                    this.accepted = true;
                    break;
                }
                case -2:
                case 56: {
                    GameScreen.playSound(GameCanvas.moveSound);
                    this.fadeStep = GameScreen.nextIndex(this.fadeStep, 5, true);
                    break;
                }
                case -1:
                case 50: {
                    GameScreen.playSound(GameCanvas.moveSound);
                    this.fadeStep = GameScreen.previousIndex(this.fadeStep, 5, true);
                    break;
                }
            }
            if (this.accepted || this.cancelled) {
                // Slides the panel back down. For example, from 40 it goes 55, 70, 85, 100, 115,
                // is clamped to 110 on the fifth frame, and only then is the action run.
                this.game.panelY += 15;
                if (this.game.panelY >= 110) {
                    this.game.panelY = 110;
                    if (this.cancelled) {
                        this.setMode(0);
                    } else {
                        switch (this.fadeStep) {
                            case 0: {
                                this.setMode(0);
                                break;
                            }
                            case 1: {
                                GameCanvas.setState(8);
                                break;
                            }
                            case 2: {
                                GameCanvas.setState(9);
                                break;
                            }
                            case 3: {
                                GameCanvas.setState(2);
                                // Frees the stage's sheets before leaving for state 2, while stage
                                // still names the stage that was loaded.
                                this.reloadResources();
                                GameResources.cleanUp();
                                break;
                            }
                            case 4: {
                                GameCanvas.setState(124);
                                break;
                            }
                        }
                    }
                }
            }
            log = 55;
            item = 0;
            int frame = 0;
            for (int i = 0; i < 5; ++i) {
                int sel = 0;
                if (this.fadeStep == i) {
                    sel = 1;
                }
                // Maps menu position to a 20 px row of coverFrameF: positions 0 to 4 use rows 0,
                // 2, 3, 5 and 4, so position 3 is clipped from y = 100 and drawn at y = 55 + 3 *
                // 22 = 121.
                switch (i) {
                    case 0: {
                        item = 0;
                        break;
                    }
                    case 1: {
                        item = 2;
                        break;
                    }
                    case 2: {
                        item = 3;
                        break;
                    }
                    case 3: {
                        item = 5;
                        break;
                    }
                    case 4: {
                        item = 4;
                        break;
                    }
                }
                int x = 41;
                if (sel != 0) {
                    // Only the highlighted entry moves, one pixel left, up, right, then down, so
                    // it traces a small loop.
                    switch (this.cursorFrame2) {
                        case 0: {
                            x -= 1;
                            break;
                        }
                        case 2: {
                            x += 1;
                        }
                    }
                }
                int ry = 0;
                if (sel != 0) {
                    switch (this.cursorFrame2) {
                        case 1: {
                            ry = -1;
                            break;
                        }
                        case 3: {
                            ry = 1;
                        }
                    }
                }
                GameScreen.drawClipped(GameResources.coverFrameF, x, log + i * 22 + ry, 0, item * 20, 95, 20);
            }
            // The sparkle's y follows the highlight, 48 + 22 * fadeStep. Its x slides in 7 px per
            // frame from -18 until cursorOffset is capped at 35, giving x = 10.
            this.game.drawSparkle(graphics, -25 + this.game.cursorOffset, log - 2 + this.fadeStep * 22 - 5);
            this.game.cursorOffset += 7;
            if (this.game.cursorOffset >= 35) {
                this.game.cursorOffset = 35;
            }
            ++this.blinkCounter;
            if (this.blinkCounter % 2 == 0) {
                ++this.cursorFrame2;
                this.cursorFrame2 %= 4;
            }
        }
        // The curtain is drawn after the entries so it covers them at panelY, and the sound
        // buttons are drawn only once the panel has settled.
        this.game.drawCurtain(graphics, this.game.panelY);
        if (done) {
            this.game.drawSoundButtons(graphics, false);
            this.game.drawSoundButtons(graphics, true);
        }
    }

    /**
     * Draws one image with its right edge at anchorX and its bottom at a height set by the stage
     * plus baseY2. For example, stage 1 gives drawY = 336 + 6 - 45 = 297 with the default baseY2.
     * Stages not listed draw nothing. isOnScreen takes world coordinates, and anchor 20 is
     * TOP|LEFT.
     */
    private void drawModeIcon(Graphics graphics) {
        if (StageScreen.stage == 0 || StageScreen.stage == 1 || StageScreen.stage == 2 || StageScreen.stage == 4) {
            int imgW = 29;
            int imgH = 45;
            int drawX = this.anchorX - imgW;
            int clipY = 0;
            switch (StageScreen.stage) {
                case 0: {
                    clipY = 168;
                    break;
                }
                case 1: {
                    clipY = 336;
                    break;
                }
                case 2: {
                    clipY = 288;
                    break;
                }
                case 4: {
                    clipY = 264;
                    break;
                }
            }
            int drawY = clipY + this.baseY2 - imgH;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.reserveSheetE.getImage(4), drawX + this.scrollX, drawY + this.offsetY, 20);
            }
        } else if (StageScreen.stage == 9) {
            int imgW = 42;
            int imgH = 131;
            int drawX = this.anchorX - imgW;
            int drawY = 288 + this.baseY2 - imgH;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.reserveSheetE.getImage(5), drawX + this.scrollX, drawY + this.offsetY, 20);
            }
        } else if (StageScreen.stage == 10) {
            int imgW = 21;
            int imgH = 10;
            int drawX = this.anchorX - imgW;
            // Stage 10 uses a fixed top y and ignores baseY2.
            int drawY = 217;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.reserveSheetE.getImage(14), drawX + this.scrollX, drawY + this.offsetY, 20);
            }
        }
    }

    private void drawBadge(Graphics graphics, int x, int y) {
        // Draws every frame while bossActive is set; nothing here clears the flag.
        if (!this.bossActive) {
            return;
        }
        int imgW = 52;
        int imgH = 49;
        if (this.isOnScreen(x, y, imgW, imgH)) {
            graphics.drawImage(GameResources.stageFrameD, x + this.scrollX, y + this.offsetY, 20);
        }
    }

    // Four-frame effect; the first three frames are drawn mirrored on both sides of the anchor.
    private void drawPulse(Graphics graphics, int x, int y) {
        if (!this.bossActive2) {
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int imgW = 0;
        int imgH = 0;
        Image img = GameResources.reserveSheetB.getImage(13);
        // choice selects one of four rectangles in image 13; frame 3 is drawn once,
        // bottom-centred, because it is not mirrored.
        switch (this.choice) {
            case 0: {
                clipX = 52;
                clipY = 59;
                imgW = 45;
                imgH = 26;
                break;
            }
            case 1: {
                clipX = 0;
                clipY = 49;
                imgW = 52;
                imgH = 44;
                break;
            }
            case 2: {
                clipX = 74;
                clipY = 0;
                imgW = 49;
                imgH = 59;
                break;
            }
            case 3: {
                clipX = 0;
                clipY = 0;
                imgW = 74;
                imgH = 49;
                break;
            }
        }
        if (this.choice < 3) {
            SpriteDraw.drawAligned(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, 32 | 8);
            SpriteDraw.drawTransformed(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, 32 | 4, 2);
        } else {
            SpriteDraw.drawAligned(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, 32 | 1);
        }
        ++this.pulseTick;
        // The frame advances every second call, so the effect lasts 8 calls and then clears
        // bossActive2 and resets its counters, ready to run again.
        if (this.pulseTick % 2 == 0) {
            ++this.choice;
            if (this.choice > 3) {
                this.bossActive2 = false;
                this.choice = 0;
                this.pulseTick = 0;
            }
        }
    }

    private void drawRise(Graphics graphics, int x, int y) {
        // Draws image 0 top-centred (anchor 17) and raises it 2 px per call. Offsets 0, 2 and so
        // on up to 18 are drawn, which is ten calls; at 20 it resets and clears bossDefeated. No
        // scroll is added, so x and y are screen coordinates.
        if (!this.bossDefeated) {
            return;
        }
        graphics.drawImage(GameResources.reserveSheetB.getImage(0), x, y - this.bossHealth, 17);
        this.bossHealth += 2;
        if (this.bossHealth >= 20) {
            this.bossHealth = 0;
            this.bossDefeated = false;
        }
    }

    private void drawHeader(Graphics graphics, int x, int y) {
        // Draws nothing until the map's ground sheet exists.
        if (MapLevel.groundSheet == null) {
            return;
        }
        graphics.drawImage(MapLevel.groundSheet.getImage(37), x, y, 20);
    }

    // Five-step animation; the player becomes visible at its middle step.
    private void drawSpin(Graphics graphics, int x, int y) {
        int clipX;
        int clipY;
        int imgW;
        int imgH;
        if (!this.cameraLocked) {
            return;
        }
        Image img = this.game.uiSheet.getImage(5);
        // If the image is missing, cameraLocked stays set, so the animation waits and starts once
        // the image is available.
        if (img == null) {
            return;
        }
        clipX = 0;
        clipY = 0;
        imgW = 0;
        imgH = 0;
        int speed = 5;
        // Each step lasts 5 calls. Steps 0 and 4 and steps 1 and 3 share rectangles, so the
        // animation plays symmetrically over 25 calls. The player is made visible during calls 10
        // to 14.
        int index = this.cameraTimer / speed;
        switch (index) {
            case 0: 
            case 4: {
                clipX = 58;
                clipY = 0;
                imgW = 15;
                imgH = 20;
                break;
            }
            case 1: 
            case 3: {
                clipX = 0;
                clipY = 0;
                imgW = 29;
                imgH = 45;
                break;
            }
            case 2: {
                clipX = 29;
                clipY = 0;
                imgW = 29;
                imgH = 45;
                break;
            }
        }
        if (index == 2) {
            this.player.visible = true;
        }
        SpriteDraw.drawAligned(graphics, img, x, y, clipX, clipY, imgW, imgH, 32 | 4);
        ++this.cameraTimer;
        // cameraTimer reaches 25 after the last call, which is greater than 24, so it resets and
        // the lock is released.
        if (this.cameraTimer > speed * 5 - 1) {
            this.cameraTimer = 0;
            this.cameraLocked = false;
        }
    }

    public void reloadResources() {
        GameResources.reserveSheetB.release();
        GameResources.reserveSheetC.release();
        GameResources.sheetCache.release();
        GameResources.reserveSheetD.release();
        GameResources.clearSceneImages();
        GameResources.reserveSheetE.release();
        // The last two calls free images by the current stage number, so stage must not change
        // before this runs.
        GameResources.releaseOptionalImages(StageScreen.stage);
        GameResources.releaseStage(StageScreen.stage);
    }

    /**
     * Reads an int count, then one record per entry led by a flag byte. Flag 5 is a byte and four
     * shorts; flag 6 adds a trailing byte. Any other flag leaves that slot null and reads nothing
     * more for it. On an IOException the entries read so far are kept and the rest stay null.
     */
    public void readEntries(DataInputStream in) {
        try {
            int count = in.readInt();
            this.enemies = new Sprite3[count];
            int iRet = 0;
            for (int i = 0; i < count; ++i) {
                byte Flag = in.readByte();
                if (Flag == 5) {
                    this.enemies[i] = new CharacterSprite(in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
                    continue;
                }
                if (Flag != 6) continue;
                this.enemies[i] = new CharacterSprite(in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte());
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Reads a count and then one pair of shorts per node, each becoming a Sprite2 with style 0; on
     * a read error the remaining slots stay null.
     */
    public void readNodes(DataInputStream in) {
        try {
            int count = in.readInt();
            this.backSprites = new Sprite3[count];
            for (int i = 0; i < count; ++i) {
                this.backSprites[i] = new Sprite2((byte)0, in.readShort(), in.readShort());
            }
        }
        catch (IOException e) {
        }
    }

    // Ring buffer over the slots after the loaded entries.
    public static void addToPool(Sprite3 object) {
        // Needs readPool to have run first so that sprites exists. For example, with 10 loaded
        // records the array has 25 slots; writes go to slots 10 through 24, then lastSaved wraps
        // to 10 and overwrites the oldest added sprite.
        StageScreen.sprites[StageScreen.lastSaved] = object;
        ++StageScreen.lastSaved;
        if (StageScreen.lastSaved > StageScreen.sprites.length - 1) {
            StageScreen.lastSaved = StageScreen.enemyCount;
        }
    }

    public void readPool(DataInputStream in) {
        try {
            int count = in.readInt();
            StageScreen.enemyCount = count;
            StageScreen.lastSaved = count;
            // The 15 extra slots are the ring buffer used by addToPool; loaded records are never
            // overwritten by it.
            StageScreen.sprites = new Sprite3[count + 15];
            int iRet = 0;
            int iTime = -1;
            for (int i = 0; i < count; ++i) {
                // Every record starts with a flag byte and a style byte. The flag sets what
                // follows: 3 is two shorts, 4 adds a byte, 5 is four shorts, and 6 is four shorts
                // plus a byte. Any other flag leaves the slot null after only those two bytes are
                // read.
                byte Flag = in.readByte();
                byte Style = in.readByte();
                switch (Flag) {
                    case 3: {
                        StageScreen.sprites[i] = new Sprite2(Style, in.readShort(), in.readShort());
                        break;
                    }
                    case 4: {
                        StageScreen.sprites[i] = new Sprite2(Style, in.readShort(), in.readShort(), in.readByte());
                        break;
                    }
                    case 5: {
                        StageScreen.sprites[i] = new Sprite2(Style, in.readShort(), in.readShort(), in.readShort(), in.readShort());
                        break;
                    }
                    case 6: {
                        StageScreen.sprites[i] = new Sprite2(Style, in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte());
                        break;
                    }
                }
            }
        }
        catch (IOException e) {
        }
    }
}
