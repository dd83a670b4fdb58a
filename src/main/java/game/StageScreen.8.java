/*
 * Moves every kind of stage sprite once per call and resolves its collisions, with each stage's
 * walls, ground and ceilings written as fixed x and y ranges in code. moveSprite first applies
 * gravity. It then uses the static stage number to choose wall positions and the ground and
 * ceiling heights under the sprite's hitbox, and sweeps the sprite sideways and then vertically
 * against those bounds, against background tile platforms and against the shared sprites, enemies
 * and actors arrays. Collisions write into the sprites and into this object's hit, boss, spawn and
 * underground fields for other code to read. Sprites in mode 8 or 16 skip all terrain and just
 * fall; a Bubble that drops below the floor costs a life and sets finished and nextMode.
 */
package game;

import app.game.GameScreen;
import app.game.Logger;
import app.game.MapLevel;
import app.image.ImageBank;

/**
 * Holds the state that moveSprite reads and writes: the static stage number and unlock flags, the
 * screen and camera geometry that bound the collision windows, the shared sprite arrays, and the
 * result fields (hit point, underground area, lives, next mode) left for the caller to act on
 * after each call.
 */
public class StageScreen {
    /**
     * Static, so it stays set across instances; in stage 0 it changes the ground between 600 +
     * hitW and 840, dropping the span from 768 + hitW to 811 to 384 even for sprites whose feet
     * are above 240.
     */
    public static boolean clearedStage0 = false;
    /**
     * Read only in stage 1: when set, the ground from 1944 + hitW onward drops from 312 to 456,
     * and a Bubble there is flagged underground.
     */
    public static boolean bonusMode = false;
    /**
     * Read only in stage 4: when set, the span from 3864 + hitW to 3907 uses ground 600 instead of
     * 456 for sprites whose feet are at or above 456, so they fall into the lower region.
     */
    public static boolean clearedStage4 = false;
    /**
     * Read only in stage 8: when set, a 43-pixel span starting at 4632 + hitW uses ground 672
     * instead of 504.
     */
    public static boolean cheatMode = false;
    /**
     * Read only in stage 9: when set, the span from 2976 + hitW to 3019 uses ground 576 instead of
     * 456 for sprites whose feet are at or above 456.
     */
    public static boolean clearedStage9 = false;
    /**
     * Set together with nextMode when a Bubble falls below the floor; moveSprite never clears it.
     */
    public boolean finished;
    /**
     * Stays -1 until a Bubble falls out: 12 when lives run out, 0 when isPlaying() reports true.
     */
    public int nextMode = -1;
    /**
     * While true, a Bubble falling below the floor loses no life; the isPlaying() branch sets it
     * so the same fall is not counted twice on later calls.
     */
    public boolean paused = false;
    /**
     * Only ever cleared here, on each way a Bubble can land (floor, tile platform, another sprite,
     * or the six-pixel snap).
     */
    private boolean playerAirborne = false;
    /**
     * Raises the feet reference used for terrain: a sprite stands at posY = maxY - height +
     * lastSpecialOffset, so with the default 6, height 32 and maxY 240 it rests at posY 214, feet
     * drawn six pixels below the ground line.
     */
    public int lastSpecialOffset = 6;
    /**
     * Both screen sizes shape the active window for sprite collisions: only sprites overlapping
     * the range from -scrollX - screenWidth / 2 to -scrollX + screenWidth * 3 / 2 are tested.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds the negated camera x, so -scrollX is the world x of the left screen edge; during a
     * boss phase moveSprite overwrites it to -leftWall.
     */
    public int scrollX;
    /**
     * Default right wall for every stage and the upper limit of the last terrain range in several
     * stages; a mode 8 sprite may go 50 pixels past it.
     */
    public int anchorX;
    /**
     * Default ground height when a stage case sets none; its negation is the default ceiling, and
     * falling more than one sprite height below it removes a sprite in mode 8 or 16.
     */
    public int floorY;
    /**
     * When positive, Bubble and Actor sprites are confined to the 176-pixel span ending at this x,
     * and the camera is pinned to that span's left edge.
     */
    public int bossPhase;
    /**
     * Static selector for the terrain switch; stages 0 to 13 have cases, any other value keeps the
     * default bounds (ground floorY, walls 0 and anchorX). Stages 3 and 6 also enable actor
     * stomping, stage 5 actor riding.
     */
    public static int stage = 0;
    /**
     * Reset to 10 every time a Bubble falls out, whether or not a life remains.
     */
    public int energy = 10;
    /**
     * Decremented per fall; dropping below 0 clamps it back to 0 and ends the run with nextMode
     * 12.
     */
    public int lives = 2;
    /**
     * Static and shared: scanned for solid bodies, for sprites to stand on and for head bumps, and
     * also used as a ring buffer into which stage 3 and 6 actor stomps write new Sprite2 objects.
     */
    public static Sprite3[] sprites;
    /**
     * Targets for Bubble stomps and for Sprite2 attacks in animState 3 or 7; null entries are
     * skipped and a null array disables both.
     */
    public Sprite3[] enemies;
    /**
     * Rewritten on every terrain pass by a Bubble, so it reports only where that Bubble was on its
     * latest move; it goes false again as soon as the Bubble leaves a region that flags it.
     */
    public boolean inUnderground = false;
    /**
     * Area number set with inUnderground; stays -1 in stages whose underground regions carry no
     * number, and for all non-flagged positions.
     */
    public byte undergroundArea = -1;
    /**
     * Stomp targets in stages 3 and 6 and riding surfaces in stage 5; the code indexes every entry
     * and reads its fields without a null test, so in those stages each entry must be set.
     */
    Sprite3[] actors;
    /**
     * Next slot of sprites to overwrite when a stomp spawns Sprite2 objects; it wraps to 0 before
     * reaching the last two slots.
     */
    public int spawnIndex;
    /**
     * Decremented once per stomp on an actor in animState 5 and held at 0 from then on.
     */
    private int bossHealth = 5;
    /**
     * Supplies the platform tiles tested while falling; a null background or zero specialCount
     * skips that test.
     */
    private MapLevel background;
    /**
     * Cleared on the respawn branch after a Bubble falls out without the isPlaying() path.
     */
    public boolean active;
    /**
     * Three entries cleared whenever a Bubble with controlMode 0 lands, so the array must exist
     * with at least three slots before such a Bubble first touches ground.
     */
    public boolean[] jumpStates;
    /**
     * Set true by any stomp or Sprite2 kill and never cleared here; hitX and hitY hold the
     * world-space centre of the latest struck sprite.
     */
    public boolean hitFlag;
    public int hitX;
    public int hitY;
    /**
     * Static; reset to 0 on the respawn branch after a Bubble falls out.
     */
    public static int respawnCounter = 0;

    // Moves a sprite by its speed, resolving collisions with the stage terrain, map tiles and other sprites.
    public void moveSprite(Sprite3 sprite) {
        // Exactly one of these flags can be set, taken from the first matching instanceof test, so
        // if one of these classes extends another the earlier test wins. The local names say
        // nothing more than which class matched: airborne means Bubble, isOwner CharacterSprite,
        // isClient Sprite2, bubbled AnimatedSprite, isActor Actor.
        boolean airborne = false;
        boolean isOwner = false;
        boolean isClient = false;
        boolean bubbled = false;
        boolean isActor = false;
        if (sprite instanceof Bubble) {
            airborne = true;
        } else if (sprite instanceof CharacterSprite) {
            isOwner = true;
        } else if (sprite instanceof Sprite2) {
            isClient = true;
        } else if (sprite instanceof AnimatedSprite) {
            bubbled = true;
        } else if (sprite instanceof Actor) {
            isActor = true;
        }
        // The horizontal step is captured once; collision handlers below may change sprite.dirX,
        // but the sweeps keep using this value.
        int incX = sprite.dirX;

        // Gravity adds 2 to the vertical speed each call for sprites whose drawEnabled is false
        // (unless in mode 4), and always for modes 8 and 16.
        if (!sprite.drawEnabled && sprite.mode != 4 || sprite.mode == 8 || sprite.mode == 16) {
            sprite.dirY += 2;
        }
        // A Bubble in mode 5 that is not grounded has its vertical speed zeroed, even after
        // gravity, so it holds its height this call.
        if (airborne && sprite.mode == 5 && !sprite.grounded) {
            sprite.dirY = 0;
        }
        // Read after gravity, so a sprite at rest with dirY 0 and gravity applied moves down 2
        // this call and is pulled back to the ground by the landing test.
        int incY = sprite.dirY;
        int posX = sprite.posX;
        int posY = sprite.posY;
        int width = sprite.frameWidth;
        int height = sprite.frameHeight;
        // Most sprites collide with a box inset 4 pixels on each side: width 24 gives hitX1 = posX
        // + 4 and hitW 16. Sprite2 sprites use their full frame width.
        int hitX1 = posX + 4;
        int hitW = width - 8;
        if (isClient) {
            hitX1 = posX;
            hitW = width;
        }
        // left and right are the hitbox's left edge before and after the move; probeLeft and
        // probeRight are its right edge before and after. With posX 100, width 24 and dirX 5: left
        // 104, right 109, probeLeft 120, probeRight 125.
        int left = hitX1;
        int right = left + incX;
        int yStart = posY + incY;
        int probeRight = right + hitW;
        int probeLeft = left + hitW;
        // Feet line raised by lastSpecialOffset: posY 200, height 32 gives 226. Terrain tests use
        // yRef > N to mean the feet are lower on screen than N, since y grows downward.
        int yRef = posY + height - lastSpecialOffset;
        // Defaults that hold when no stage branch overrides them: walls at 0 and anchorX, ground
        // at floorY, ceiling at -floorY.
        int rightWall = anchorX;
        int leftWall = 0;
        int maxY = floorY;
        int topY = -floorY;
        // Sprites already in mode 8 or 16 skip terrain and collision entirely and go to the
        // free-fall code at the end of the method.
        if (sprite.mode != 8 && sprite.mode != 16) {
            // Per-call results of the terrain lookup; pitY stays 0 unless the sprite is over a
            // pit, and area stays -1 unless the region carries a number.
            boolean underground = false;
            int area = -1;
            int pitY = 0;
            // Per stage: walls are resolved first, then the ground height under the sprite's right edge.
            switch (stage) {
                // Stage 0's walls are three separate if-chains, so up to three can fire in order,
                // each later chain testing probeRight as already clamped. A right wall clamps
                // probeRight to the wall x and sets rightWall; a left wall sets leftWall and moves
                // probeRight past it so the ground lookup reads the ground beyond the wall.
                case 0:
                    // Example: probeRight 285 with feet at yRef 250 falls in 280..291, so
                    // probeRight and rightWall become 280 and the sweep stops the hitbox's right
                    // edge at x 280; with feet at 240 or higher the wall is not there.
                    if (probeRight >= 280 && probeRight < 292 && yRef > 240) {
                        probeRight = 280;
                        rightWall = 280;
                    } else if (probeRight >= 520 && probeRight < 608 && yRef > 144) {
                        probeRight = 520;
                        rightWall = 520;
                    } else if (probeRight <= 600 + hitW + 8 - 4 && probeRight >= 528 && yRef > 144) {
                        probeRight = 600 + hitW + 8 - 4;
                        leftWall = 604;
                    }
                    if (probeRight >= 832 && probeRight < 944 && yRef > 96 && yRef <= 240) {
                        probeRight = 832;
                        rightWall = 832;
                    } else if (probeRight <= 936 + hitW + 8 && probeRight > 832 && yRef > 96 && yRef <= 240) {
                        probeRight = 936 + hitW + 8 - 4;
                        leftWall = 940;
                    } else if (probeRight <= 768 + hitW + 4 && probeRight >= 768 + hitW - 100 && yRef > 240) {
                        probeRight = 768 + hitW + 4;
                        leftWall = 772;
                    } else if (probeRight >= 811 && probeRight <= 815 && yRef > 240 && yRef < 288 + height) {
                        probeRight = 811;
                        rightWall = 811;
                    } else if (probeRight >= 1000 && probeRight <= 1080 && yRef > 240) {
                        probeRight = 1000;
                        rightWall = 1000;
                    }
                    if (probeRight <= 1088 + hitW - 4 && probeRight > 1008 && yRef > 240) {
                        leftWall = 1084;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1216 && probeRight < 1296 && yRef > 240) {
                        probeRight = 1216;
                        rightWall = 1216;
                    }
                    // Ground lookup: flat spans give a constant maxY, slopes change it one pixel
                    // per pixel of probeRight. Breakpoints shifted by hitW / 2 make slopes follow
                    // the middle of the hitbox; with hitW 16 and probeRight 160 the rising span
                    // gives 216 + (160 - 144 - 8) = 224.
                    if (probeRight < 144 + hitW / 2) {
                        maxY = 216;
                    } else if (probeRight >= 144 + hitW / 2 && probeRight < 216 + hitW / 2) {
                        maxY = 216 + (probeRight - 144 - hitW / 2);
                    } else if (probeRight >= 216 + hitW / 2 && probeRight < 288) {
                        maxY = 288;
                    } else if (probeRight >= 288 && probeRight < 528) {
                        maxY = 240;
                    } else if (probeRight >= 528 && probeRight < 600 + hitW) {
                        maxY = 144;
                    } else if (probeRight >= 600 + hitW && probeRight < 840) {
                        // The clearedStage0 branch opens the dip from 768 + hitW to 811 to depth
                        // 384 for every sprite; otherwise the lower level from 768 to 840 is
                        // reachable only with feet already below 240, where the ceiling becomes
                        // 288.
                        if (clearedStage0) {
                            if (probeRight >= 768 + hitW && probeRight < 811) {
                                // Only a Bubble records underground state; other sprites still get
                                // the same ground and ceiling values.
                                if (airborne) {
                                    underground = true;
                                }
                                maxY = 384;
                            } else if (yRef > 240) {
                                if (airborne) {
                                    underground = true;
                                }
                                maxY = 384;
                                topY = 288;
                            } else {
                                maxY = 240;
                            }
                        } else if (probeRight >= 768 && probeRight < 840 && yRef > 240) {
                            if (airborne) {
                                underground = true;
                            }
                            maxY = 384;
                            topY = 288;
                        } else {
                            maxY = 240;
                        }
                    } else if (probeRight >= 840 && probeRight < 936 + hitW) {
                        if (yRef > 240) {
                            if (airborne) {
                                underground = true;
                            }
                            maxY = 384;
                            topY = 288;
                        } else {
                            maxY = 96;
                        }
                    } else if (probeRight >= 936 + hitW && probeRight < 1080 + hitW) {
                        if (probeRight >= 936 + hitW && probeRight < 1080 && yRef > 240) {
                            if (airborne) {
                                underground = true;
                            }
                            topY = 288;
                            maxY = 384;
                        } else {
                            maxY = 240;
                        }
                    } else if (probeRight >= 1080 + hitW && probeRight < 1224) {
                        // Pit: maxY sits 56 + height below pitY, so with pitY 264 and height 32
                        // the ground is at 352. The sprite's bottom passes 264 before landing, and
                        // the pit test in the descent loop then switches it to mode 8.
                        pitY = 264;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1224 && probeRight < 1296 + hitW / 2) {
                        maxY = 240;
                    } else if (probeRight >= 1296 + hitW / 2 && probeRight < 1368 + hitW / 2) {
                        // Descending slope: with hitW 16 and probeRight 1320, maxY = 240 - (1320 -
                        // 1296 - 8) = 224, so the ground rises as x grows.
                        maxY = 240 - (probeRight - 1296 - hitW / 2);
                    } else if (probeRight >= 1368 + hitW / 2 && probeRight <= 1512) {
                        maxY = 168;
                    }
                    break;
                // Stage 1's walls are a single else-if chain, so only the first matching wall
                // applies per call; order matters where ranges overlap, such as 2128..2207 and
                // 2200..2286.
                case 1:
                    if (probeRight >= 496 && probeRight < 596 && yRef > 144) {
                        probeRight = 496;
                        rightWall = 496;
                    } else if (probeRight >= 2200 && probeRight < 2287 && yRef > 192) {
                        probeRight = 2200;
                        rightWall = 2200;
                    } else if (probeRight >= 2128 && probeRight < 2208 && yRef - height > 312) {
                        probeRight = 2128;
                        rightWall = 2128;
                    } else if (probeRight <= 1944 + hitW + 4 && probeRight >= 1850 && yRef > 312) {
                        probeRight = 1944 + hitW + 4;
                        leftWall = 1948;
                    } else if (probeRight >= 1987 && probeRight <= 1991 && yRef > 312 && yRef < 360 + height) {
                        probeRight = 1987;
                        rightWall = 1987;
                    } else if (probeRight <= 1591 + hitW - 4 && probeRight > 1450 && yRef > 312) {
                        leftWall = 1587;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1648 && probeRight < 1752 && yRef > 312) {
                        probeRight = 1648;
                        rightWall = 1648;
                    } else if (probeRight <= 1783 + hitW - 4 && probeRight > 1680 && yRef > 312) {
                        leftWall = 1779;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1840 && probeRight < 1920 && yRef > 312) {
                        probeRight = 1840;
                        rightWall = 1840;
                    } else if (probeRight <= 2287 + hitW - 4 && probeRight > 2208 && yRef > 192) {
                        leftWall = 2283;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2392 && probeRight < 2472 && yRef > 312) {
                        probeRight = 2392;
                        rightWall = 2392;
                    } else if (probeRight <= 2863 + hitW - 4 && probeRight > 2760 && yRef > 408) {
                        leftWall = 2859;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2920 && probeRight < 3000 && yRef > 408) {
                        probeRight = 2920;
                        rightWall = 2920;
                    } else if (probeRight <= 3367 + hitW - 4 && probeRight > 3264 && yRef > 312) {
                        leftWall = 3363;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3448 && probeRight < 3552 && yRef > 264) {
                        probeRight = 3448;
                        rightWall = 3448;
                    }
                    // This pair and the chain that follows are separate ifs covering adjacent
                    // ranges; the first pair ends at 720 + hitW / 2 exactly where the chain
                    // begins, so together they form one lookup.
                    if (probeRight < 504) {
                        maxY = 192;
                    } else if (probeRight >= 504 && probeRight < 720 + hitW / 2) {
                        maxY = 144;
                    }
                    if (probeRight >= 720 + hitW / 2 && probeRight < 768 + hitW / 2) {
                        maxY = 144 + (probeRight - 720 - hitW / 2);
                    } else if (probeRight >= 768 + hitW / 2 && probeRight < 816 + hitW / 3) {
                        // Breakpoints here use hitW / 3 and hitW * 2 / 3 with integer division;
                        // for hitW 16 these are 5 and 10, since the multiplication happens before
                        // the division.
                        maxY = 192;
                    } else if (probeRight >= 816 + hitW / 3 && probeRight < 840 + hitW / 3) {
                        maxY = 192 - (probeRight - (816 + hitW / 3));
                    } else if (probeRight >= 840 + hitW / 3 && probeRight < 888 + hitW / 3) {
                        maxY = 168;
                    } else if (probeRight >= 888 + hitW / 3 && probeRight < 960 + hitW / 3) {
                        maxY = 168 - (probeRight - (888 + hitW / 3));
                    } else if (probeRight >= 960 + hitW / 3 && probeRight < 1056 + hitW * 2 / 3) {
                        maxY = 96;
                    } else if (probeRight >= 1056 + hitW * 2 / 3 && probeRight < 1152 + hitW * 2 / 3) {
                        maxY = 96 + (probeRight - (1056 + hitW * 2 / 3));
                    } else if (probeRight >= 1152 + hitW * 2 / 3 && probeRight < 1224 + hitW * 2 / 3) {
                        maxY = 192;
                    } else if (probeRight >= 1224 + hitW * 2 / 3 && probeRight < 1344 + hitW * 2 / 3) {
                        maxY = 192 + (probeRight - (1224 + hitW * 2 / 3));
                    } else if (probeRight >= 1344 + hitW * 2 / 3 && probeRight < 1584 + hitW) {
                        // Two levels share this x span: a sprite whose feet are at or above 240
                        // stands on the ledge at 240, any other sprite uses the ground at 312
                        // below it.
                        if (probeRight >= 1392 && probeRight < 1536 + hitW && yRef <= 240) {
                            maxY = 240;
                        } else {
                            maxY = 312;
                        }
                    } else if (probeRight >= 1584 + hitW && probeRight < 1656) {
                        pitY = 336;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1656 && probeRight < 1776 + hitW) {
                        maxY = 312;
                    } else if (probeRight >= 1776 + hitW && probeRight < 1848) {
                        pitY = 336;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1848 && probeRight < 2208) {
                        if (probeRight >= 1920 && probeRight < 2064 + hitW && yRef <= 240) {
                            maxY = 240;
                        } else if (bonusMode) {
                            if (probeRight >= 1944 + hitW && probeRight <= 1987) {
                                if (airborne && yRef > 312) {
                                    underground = true;
                                }
                                maxY = 456;
                            } else if (probeRight >= 1944 + hitW && probeRight < 2136 && yRef > 312) {
                                if (airborne) {
                                    underground = true;
                                }
                                topY = 360;
                                maxY = 456;
                            } else {
                                maxY = 312;
                            }
                        } else {
                            maxY = 312;
                        }
                    } else if (probeRight >= 2208 && probeRight < 2280 + hitW) {
                        maxY = 192;
                    } else if (probeRight >= 2280 + hitW && probeRight < 2400) {
                        pitY = 336;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2400 && probeRight < 2640 + hitW * 2 / 3) {
                        if (probeRight >= 2448 && probeRight < 2592 + hitW && yRef <= 240) {
                            maxY = 240;
                        } else {
                            maxY = 312;
                        }
                    } else if (probeRight >= 2640 + hitW * 2 / 3 && probeRight < 2736 + hitW * 2 / 3) {
                        maxY = 312 + (probeRight - 2640 - hitW * 2 / 3);
                    } else if (probeRight >= 2736 + hitW * 2 / 3 && probeRight < 2856 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 2856 + hitW && probeRight < 2928) {
                        pitY = 432;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2928 && probeRight < 3072 + hitW / 3) {
                        maxY = 408;
                    } else if (probeRight >= 3072 + hitW / 3 && probeRight < 3096 + hitW / 3) {
                        maxY = 408 - (probeRight - 3072 - hitW / 3);
                    } else if (probeRight >= 3096 + hitW / 3 && probeRight < 3144 + hitW / 3) {
                        maxY = 384;
                    } else if (probeRight >= 3144 + hitW / 3 && probeRight < 3216 + hitW / 3) {
                        maxY = 384 - (probeRight - 3144 - hitW / 3);
                    } else if (probeRight >= 3216 + hitW / 3 && probeRight < 3360 + hitW) {
                        maxY = 312;
                    } else if (probeRight >= 3360 + hitW && probeRight < 3456) {
                        pitY = 336;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3456 && probeRight < 3576 + hitW * 2 / 3) {
                        maxY = 264;
                    } else if (probeRight >= 3576 + hitW * 2 / 3 && probeRight < 3600 + hitW * 2 / 3) {
                        maxY = 264 + (probeRight - 3576 - hitW * 2 / 3);
                    } else if (probeRight >= 3600 + hitW * 2 / 3 && probeRight < 3648 + hitW * 2 / 3) {
                        maxY = 288;
                    } else if (probeRight >= 3648 + hitW * 2 / 3 && probeRight < 3696 + hitW * 2 / 3) {
                        maxY = 288 + (probeRight - 3648 - hitW * 2 / 3);
                    } else if (probeRight >= 3696 + hitW * 2 / 3 && probeRight <= anchorX) {
                        maxY = 336;
                    }
                    break;
                // Stage 2 uses three wall tests in sequence: a right-wall chain, a single left
                // wall, then another chain. The second chain's first range overlaps the single
                // test, so feet below 408 move probeRight on from the 4468 wall to the 4516 wall.
                case 2:
                    if (probeRight >= 520 && probeRight < 620 && yRef > 504) {
                        probeRight = 520;
                        rightWall = 520;
                    } else if (probeRight >= 1576 && probeRight < 1776 && yRef > 336) {
                        probeRight = 1576;
                        rightWall = 1576;
                    } else if (probeRight >= 4840 && probeRight <= anchorX && yRef > 288) {
                        probeRight = 4840;
                        rightWall = 4840;
                    }
                    if (probeRight <= 4472 + hitW - 4 && probeRight > 4392 && yRef > 360) {
                        probeRight = 4472 + hitW - 4;
                        leftWall = 4468;
                    }
                    if (probeRight <= 4520 + hitW - 4 && probeRight > 4392 && yRef > 408) {
                        probeRight = 4520 + hitW - 4;
                        leftWall = 4516;
                    } else if (probeRight <= 1784 + hitW - 4 && probeRight > 1680 && yRef > 336) {
                        leftWall = 1780;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1960 && probeRight < 2064 && yRef > 336) {
                        probeRight = 1960;
                        rightWall = 1960;
                    } else if (probeRight <= 2528 + hitW - 4 && probeRight > 2424 && yRef > 432) {
                        leftWall = 2524;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2584 && probeRight < 2664 && yRef > 432) {
                        probeRight = 2584;
                        rightWall = 2584;
                    }
                    // Stage 2 ground, stepped from 600 at the far left down through flat spans and
                    // slopes; the pits near 1776 and 2520 use the pit formula and trigger mode 8
                    // once the bottom passes pitY.
                    if (probeRight < 528) {
                        maxY = 600;
                    } else if (probeRight >= 528 && probeRight < 576 + hitW / 2) {
                        maxY = 504;
                    } else if (probeRight >= 576 + hitW / 2 && probeRight < 600 + hitW / 2) {
                        maxY = 504 - (probeRight - 576 - hitW / 2);
                    } else if (probeRight >= 600 + hitW / 2 && probeRight < 1584) {
                        maxY = 480;
                    } else if (probeRight >= 1584 && probeRight < 1776 + hitW) {
                        maxY = 336;
                    } else if (probeRight >= 1776 + hitW && probeRight < 1968) {
                        pitY = 360;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1968 && probeRight < 2136 + hitW / 2) {
                        maxY = 336;
                    } else if (probeRight >= 2136 + hitW / 2 && probeRight < 2184 + hitW / 2) {
                        maxY = 336 + (probeRight - 2136 - hitW / 2);
                    } else if (probeRight >= 2184 + hitW / 2 && probeRight < 2232 + hitW / 2) {
                        maxY = 384;
                    } else if (probeRight >= 2232 + hitW / 2 && probeRight < 2280 + hitW / 2) {
                        maxY = 384 + (probeRight - 2232 - hitW / 2);
                    } else if (probeRight >= 2280 + hitW / 2 && probeRight < 2520 + hitW) {
                        maxY = 432;
                    } else if (probeRight >= 2520 + hitW && probeRight < 2592) {
                        pitY = 456;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2592 && probeRight < 3000 + hitW / 2) {
                        maxY = 432;
                    } else if (probeRight >= 3000 + hitW / 2 && probeRight < 3096 + hitW / 2) {
                        maxY = 432 + (probeRight - 3000 - hitW / 2);
                    } else if (probeRight >= 3096 + hitW / 2 && probeRight < 3624 + hitW / 2) {
                        maxY = 528;
                    } else if (probeRight >= 3624 + hitW / 2 && probeRight < 3720 + hitW / 2) {
                        maxY = 528 - (probeRight - 3624 - hitW / 2);
                    } else if (probeRight >= 3720 + hitW / 2 && probeRight < 3768 + hitW / 2) {
                        maxY = 432;
                    } else if (probeRight >= 3768 + hitW / 2 && probeRight < 3840 + hitW / 2) {
                        maxY = 432 - (probeRight - 3768 - hitW / 2);
                    } else if (probeRight >= 3840 + hitW / 2 && probeRight < 4104 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 4104 + hitW / 2 && probeRight < 4128 + hitW / 2) {
                        maxY = 360 - (probeRight - 4104 - hitW / 2);
                    } else if (probeRight >= 4128 + hitW / 2 && probeRight < 4368 + hitW / 2) {
                        maxY = 336;
                    } else if (probeRight >= 4368 + hitW / 2 && probeRight < 4392 + hitW / 2) {
                        maxY = 336 + (probeRight - 4368 - hitW / 2);
                    } else if (probeRight >= 4392 + hitW / 2 && probeRight < 4464 + hitW) {
                        maxY = 360;
                    } else if (probeRight >= 4464 + hitW && probeRight < 4512 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 4512 + hitW && probeRight < 4848) {
                        maxY = 432;
                    } else if (probeRight >= 4848 && probeRight <= 5088) {
                        maxY = 288;
                    }
                    break;
                // Flat stage: the standing posY works out to 300 - height whatever
                // lastSpecialOffset is, since the offset is subtracted here and added back in the
                // landing test.
                case 3:
                    maxY = 300 - lastSpecialOffset;
                    break;
                // Stage 4's walls form one long else-if chain, so order settles overlaps: 280..379
                // is tested before 328..407, and 1648..1721 before 1720..1824, meaning a sprite
                // matching both stops at the earlier wall.
                case 4:
                    if (probeRight <= 103 + hitW - 4 && probeRight > 0 && yRef > 408) {
                        leftWall = 99;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 280 && probeRight < 380 && yRef > 408) {
                        probeRight = 280;
                        rightWall = 280;
                    } else if (probeRight >= 328 && probeRight < 408 && yRef > 360) {
                        probeRight = 328;
                        rightWall = 328;
                    } else if (probeRight >= 808 && probeRight <= 888 && yRef > 312) {
                        probeRight = 808;
                        rightWall = 808;
                    } else if (probeRight >= 1168 && probeRight <= 1248 && yRef > 336) {
                        probeRight = 1168;
                        rightWall = 1168;
                    } else if (probeRight <= 1255 + hitW - 4 && probeRight > 1176 && yRef > 336) {
                        leftWall = 1251;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1471 + hitW - 4 && probeRight > 1392 && yRef > 456) {
                        leftWall = 1467;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1648 && probeRight <= 1721 && yRef > 456) {
                        probeRight = 1648;
                        rightWall = 1648;
                    } else if (probeRight >= 1720 && probeRight <= 1824 && yRef > 408) {
                        probeRight = 1720;
                        rightWall = 1720;
                    } else if (probeRight <= 2263 + hitW - 4 && probeRight > 2208 + hitW && yRef > 456) {
                        leftWall = 2259;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2752 && probeRight < 2856 && yRef > 384) {
                        probeRight = 2752;
                        rightWall = 2752;
                    } else if (probeRight <= 2863 + hitW - 4 && probeRight > 2760 && yRef > 384) {
                        leftWall = 2859;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2911 + hitW - 4 && probeRight > 2760 && yRef > 432) {
                        leftWall = 2907;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2959 + hitW - 4 && probeRight > 2760 && yRef > 480) {
                        leftWall = 2955;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3664 && probeRight < 3768 && yRef > 360) {
                        probeRight = 3664;
                        rightWall = 3664;
                    } else if (probeRight >= 4144 && probeRight < 4224 && yRef > 312 && yRef <= 456) {
                        probeRight = 4144;
                        rightWall = 4144;
                    } else if (probeRight <= 4231 + hitW - 4 && probeRight > 4152 && yRef > 312 && yRef <= 456) {
                        leftWall = 4227;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4279 + hitW - 4 && probeRight > 4152 && yRef > 360 && yRef <= 456) {
                        leftWall = 4275;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4456 && probeRight < 4608 && yRef > 384) {
                        probeRight = 4456;
                        rightWall = 4456;
                    } else if (probeRight >= 4600 && probeRight < 4680 && yRef > 288) {
                        probeRight = 4600;
                        rightWall = 4600;
                    } else if (probeRight <= 3864 + hitW + 4 && probeRight >= 3864 + hitW - 100 && yRef > 456) {
                        leftWall = 3868;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3906 && probeRight <= 3913 && yRef > 456 && yRef < 504 + height) {
                        probeRight = 3906;
                        rightWall = 3906;
                    } else if (probeRight >= 4432 && probeRight <= 4540 && yRef > 456) {
                        probeRight = 4432;
                        rightWall = 4432;
                    } else if (probeRight >= 4360 && probeRight <= 4468 && yRef > 552) {
                        probeRight = 4360;
                        rightWall = 4360;
                    } else if (probeRight <= 1063 + hitW - 4 && probeRight > 1008 && yRef > 384) {
                        leftWall = 1059;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1096 && probeRight < 1169 && yRef > 384) {
                        probeRight = 1096;
                        rightWall = 1096;
                    } else if (probeRight <= 2071 + hitW - 4 && probeRight > 1992 && yRef > 504) {
                        leftWall = 2067;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2128 && probeRight < 2184 && yRef > 504) {
                        probeRight = 2128;
                        rightWall = 2128;
                    } else if (probeRight <= 2335 + hitW - 4 && probeRight > 2256 && yRef > 504) {
                        leftWall = 2331;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2368 && probeRight < 2424 && yRef > 504) {
                        probeRight = 2368;
                        rightWall = 2368;
                    } else if (probeRight <= 2455 + hitW - 4 && probeRight > 2400 && yRef > 504) {
                        leftWall = 2451;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2488 && probeRight < 2544 && yRef > 504) {
                        probeRight = 2488;
                        rightWall = 2488;
                    } else if (probeRight <= 2575 + hitW - 4 && probeRight > 2520 && yRef > 504) {
                        leftWall = 2571;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2608 && probeRight < 2688 && yRef > 504) {
                        probeRight = 2608;
                        rightWall = 2608;
                    } else if (probeRight <= 3055 + hitW - 4 && probeRight > 2976 && yRef > 528) {
                        leftWall = 3051;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3568 && probeRight < 3648 && yRef > 408) {
                        probeRight = 3568;
                        rightWall = 3568;
                    } else if (probeRight <= 4687 + hitW - 4 && probeRight > 4608 && yRef > 288) {
                        leftWall = 4683;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4936 && probeRight < 5016 && yRef > 456) {
                        probeRight = 4936;
                        rightWall = 4936;
                    } else if (probeRight <= 5071 + hitW - 4 && probeRight > 4992 && yRef > 456) {
                        leftWall = 5067;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 5392 && probeRight < 5520 && yRef > 264) {
                        probeRight = 5392;
                        rightWall = 5392;
                    }
                    // Stage 4 ground; spans from 3768 + hitW / 2 to 4464 are split by yRef at 456,
                    // giving an upper path above and an underground region below.
                    if (probeRight < 96 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 96 + hitW && probeRight < 288) {
                        maxY = 456;
                    } else if (probeRight >= 288 && probeRight < 336) {
                        maxY = 408;
                    } else if (probeRight >= 336 && probeRight < 432 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 432 + hitW / 2 && probeRight < 504 + hitW / 2) {
                        maxY = 360 + (probeRight - 432 - hitW / 2);
                    } else if (probeRight >= 504 + hitW / 2 && probeRight < 600 + hitW / 2) {
                        maxY = 432;
                    } else if (probeRight >= 600 + hitW / 2 && probeRight < 672 + hitW / 2) {
                        maxY = 432 - (probeRight - 600 - hitW / 2);
                    } else if (probeRight >= 672 + hitW / 2 && probeRight < 816) {
                        maxY = 360;
                    } else if (probeRight >= 816 && probeRight < 912 + hitW / 2) {
                        maxY = 312;
                    } else if (probeRight >= 912 + hitW / 2 && probeRight < 984 + hitW / 2) {
                        maxY = 312 + (probeRight - 912 - hitW / 2);
                    } else if (probeRight >= 984 + hitW / 2 && probeRight < 1056 + hitW) {
                        maxY = 384;
                    } else if (probeRight >= 1056 + hitW && probeRight < 1104) {
                        pitY = 408;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1104 && probeRight < 1176) {
                        maxY = 384;
                    } else if (probeRight >= 1176 && probeRight < 1248 + hitW) {
                        maxY = 336;
                    } else if (probeRight >= 1248 + hitW && probeRight < 1320 + hitW / 2) {
                        maxY = 384;
                    } else if (probeRight >= 1320 + hitW / 2 && probeRight < 1392 + hitW / 2) {
                        maxY = 384 + (probeRight - 1320 - hitW / 2);
                    } else if (probeRight >= 1392 + hitW / 2 && probeRight < 1464 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 1464 + hitW && probeRight < 1656) {
                        maxY = 504;
                    } else if (probeRight >= 1656 && probeRight < 1728) {
                        maxY = 456;
                    } else if (probeRight >= 1728 && probeRight < 1824 + hitW / 2) {
                        maxY = 408;
                    } else if (probeRight >= 1824 + hitW / 2 && probeRight < 1920 + hitW / 2) {
                        maxY = 408 + (probeRight - 1824 - hitW / 2);
                    } else if (probeRight >= 1920 + hitW / 2 && probeRight < 2064 + hitW) {
                        maxY = 504;
                    } else if (probeRight >= 2064 + hitW && probeRight < 2136) {
                        pitY = 528;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2136 && probeRight < 2160 + hitW / 2) {
                        maxY = 504;
                    } else if (probeRight >= 2160 + hitW / 2 && probeRight < 2208 + hitW / 2) {
                        maxY = 504 - (probeRight - 2160 - hitW / 2);
                    } else if (probeRight >= 2208 + hitW / 2 && probeRight < 2256 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 2256 + hitW && probeRight < 2328 + hitW) {
                        maxY = 504;
                    } else if (probeRight >= 2328 + hitW && probeRight < 2376) {
                        pitY = 528;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2376 && probeRight < 2448 + hitW) {
                        maxY = 504;
                    } else if (probeRight >= 2448 + hitW && probeRight < 2496) {
                        pitY = 528;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2496 && probeRight < 2568 + hitW) {
                        maxY = 504;
                    } else if (probeRight >= 2568 + hitW && probeRight < 2616) {
                        pitY = 528;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2616 && probeRight < 2760) {
                        maxY = 504;
                    } else if (probeRight >= 2760 && probeRight < 2856 + hitW) {
                        maxY = 384;
                    } else if (probeRight >= 2856 + hitW && probeRight < 2904 + hitW) {
                        maxY = 432;
                    } else if (probeRight >= 2904 + hitW && probeRight < 2952 + hitW) {
                        maxY = 480;
                    } else if (probeRight >= 2952 + hitW && probeRight < 3048 + hitW) {
                        maxY = 528;
                    } else if (probeRight >= 3048 + hitW && probeRight < 3576) {
                        pitY = 552;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3576 && probeRight < 3672) {
                        maxY = 408;
                    } else if (probeRight >= 3672 && probeRight < 3768 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 3768 + hitW / 2 && probeRight < 3864 + hitW / 2 && yRef <= 456) {
                        maxY = 360 + (probeRight - 3768 - hitW / 2);
                    } else if (probeRight >= 3864 + hitW && probeRight < 4440 + hitW / 2 && yRef > 456) {
                        if (airborne) {
                            underground = true;
                        }
                        if (probeRight >= 3864 + hitW && probeRight < 4368) {
                            maxY = 600;
                            if (probeRight >= 3907 && probeRight < 4056 + hitW) {
                                topY = 504;
                            } else if (probeRight >= 4056 + hitW && probeRight < 4272 + hitW) {
                                topY = 480;
                            } else if (probeRight >= 4272 + hitW && probeRight < 4440) {
                                topY = 456;
                            }
                        } else {
                            topY = 456;
                            maxY = 552;
                        }
                    } else if (probeRight >= 3864 + hitW / 2 && probeRight < 4008 + hitW / 2 && yRef <= 456) {
                        // With clearedStage4, the short span from 3864 + hitW to 3907 opens to
                        // ground 600 for a sprite on the upper path, so it falls into the
                        // underground region.
                        if (clearedStage4 && probeRight >= 3864 + hitW && probeRight < 3907) {
                            maxY = 600;
                        } else {
                            maxY = 456;
                        }
                    } else if (probeRight >= 4008 + hitW / 2 && probeRight < 4104 + hitW / 2 && yRef <= 456) {
                        maxY = 456 - (probeRight - 4008 - hitW / 2);
                    } else if (probeRight >= 4104 + hitW / 2 && probeRight < 4152 && yRef <= 456) {
                        maxY = 360;
                    } else if (probeRight >= 4152 && probeRight < 4224 + hitW && yRef <= 456) {
                        maxY = 312;
                    } else if (probeRight >= 4224 + hitW && probeRight < 4272 + hitW && yRef <= 456) {
                        maxY = 360;
                    } else if (probeRight >= 4272 + hitW && probeRight < 4464 && yRef <= 456) {
                        maxY = 408;
                    } else if (probeRight >= 4464 && probeRight < 4608) {
                        maxY = 384;
                    } else if (probeRight >= 4608 && probeRight < 4680 + hitW) {
                        maxY = 288;
                    } else if (probeRight >= 4680 + hitW && probeRight < 4944) {
                        pitY = 480;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 4944 && probeRight < 5064 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 5064 + hitW && probeRight < 5400) {
                        pitY = 480;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 5400 && probeRight <= anchorX) {
                        maxY = 264;
                    }
                    break;
                // Flat stage with ground 240: standing posY is 240 - height + lastSpecialOffset,
                // 214 for height 32 with the default offset.
                case 5:
                    maxY = 240;
                    break;
                // Stage 6's walls are one else-if chain where earlier entries shadow later
                // overlapping ones; for example 2211, 2259 and 2307 share the lower bound 2088 and
                // differ only in how low the feet must be.
                case 6:
                    if (probeRight >= 256 && probeRight < 312 && yRef > 288) {
                        probeRight = 256;
                        rightWall = 256;
                    } else if (probeRight >= 448 && probeRight < 504 && yRef > 240) {
                        probeRight = 448;
                        rightWall = 448;
                    } else if (probeRight <= 511 + hitW - 4 && probeRight > 456 && yRef > 240) {
                        leftWall = 507;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 559 + hitW - 4 && probeRight > 504 && yRef > 312) {
                        leftWall = 555;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 736 && probeRight < 816 && yRef > 168) {
                        probeRight = 736;
                        rightWall = 736;
                    } else if (probeRight <= 823 + hitW - 4 && probeRight > 744 && yRef > 168) {
                        leftWall = 819;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 871 + hitW - 4 && probeRight > 744 && yRef > 216) {
                        leftWall = 867;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1024 && probeRight < 1080 && yRef > 168) {
                        probeRight = 1024;
                        rightWall = 1024;
                    } else if (probeRight >= 1792 && probeRight < 1872 && yRef > 216) {
                        probeRight = 1792;
                        rightWall = 1792;
                    } else if (probeRight <= 1879 + hitW - 4 && probeRight > 1800 && yRef > 216) {
                        leftWall = 1875;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1960 && probeRight < 2064 && yRef > 168) {
                        probeRight = 1960;
                        rightWall = 1960;
                    } else if (probeRight <= 2215 + hitW - 4 && probeRight > 2088 && yRef > 168) {
                        leftWall = 2211;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2263 + hitW - 4 && probeRight > 2088 && yRef > 216) {
                        leftWall = 2259;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2311 + hitW - 4 && probeRight > 2088 && yRef > 264) {
                        leftWall = 2307;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2479 + hitW - 4 && probeRight > 2400 && yRef > 312) {
                        leftWall = 2475;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2896 && probeRight < 2976 && yRef > 288) {
                        probeRight = 2896;
                        rightWall = 2896;
                    } else if (probeRight <= 3127 + hitW - 4 && probeRight > 3048 && yRef > 408) {
                        leftWall = 3123;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3727 + hitW - 4 && probeRight > 3648 && yRef > 336) {
                        leftWall = 3723;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4183 + hitW - 4 && probeRight > 4080 && yRef > 456) {
                        leftWall = 4179;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4255 + hitW - 4 && probeRight > 4176 && yRef > 504) {
                        leftWall = 4251;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4552 && probeRight < 4656 && yRef > 456) {
                        probeRight = 4552;
                        rightWall = 4552;
                    } else if (probeRight >= 5056 && probeRight < 5136 && yRef > 456) {
                        probeRight = 5056;
                        rightWall = 5056;
                    } else if (probeRight >= 5128 && probeRight <= anchorX && yRef > 336) {
                        probeRight = 5128;
                        rightWall = 5128;
                    } else if (probeRight <= 319 + hitW - 4 && probeRight > 264 && yRef > 288) {
                        leftWall = 315;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 376 && probeRight < 456 && yRef > 288) {
                        probeRight = 376;
                        rightWall = 376;
                    } else if (probeRight <= 1087 + hitW - 4 && probeRight > 1032 && yRef > 168) {
                        leftWall = 1083;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1144 && probeRight < 1224 && yRef > 168) {
                        probeRight = 1144;
                        rightWall = 1144;
                    } else if (probeRight <= 1495 + hitW - 4 && probeRight > 1392 && yRef > 312) {
                        leftWall = 1491;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1552 && probeRight < 1632 && yRef > 312) {
                        probeRight = 1552;
                        rightWall = 1552;
                    } else if (probeRight <= 2359 + hitW - 4 && probeRight > 2256 && yRef > 408) {
                        leftWall = 2355;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2392 && probeRight < 2472 && yRef > 312) {
                        probeRight = 2392;
                        rightWall = 2392;
                    } else if (probeRight <= 2983 + hitW - 4 && probeRight > 2904 && yRef > 288) {
                        leftWall = 2979;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3040 && probeRight < 3120 && yRef > 408) {
                        probeRight = 3040;
                        rightWall = 3040;
                    } else if (probeRight <= 3175 + hitW - 4 && probeRight > 3072 && yRef > 456) {
                        leftWall = 3171;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3640 && probeRight < 3720 && yRef > 336) {
                        probeRight = 3640;
                        rightWall = 3640;
                    } else if (probeRight <= 3895 + hitW - 4 && probeRight > 3840 && yRef > 432) {
                        leftWall = 3891;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3928 && probeRight < 4008 && yRef > 408) {
                        probeRight = 3928;
                        rightWall = 3928;
                    } else if (probeRight <= 4663 + hitW - 4 && probeRight > 4584 && yRef > 456) {
                        leftWall = 4659;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4984 && probeRight < 5088 && yRef > 576) {
                        probeRight = 4984;
                        rightWall = 4984;
                    }
                    // Stage 6 ground; the first span holds a ledge at 336 for feet at or above 336
                    // between 162 and 234 + hitW, with ground 384 elsewhere below 264.
                    if (probeRight < 264) {
                        if (probeRight >= 162 && probeRight < 234 + hitW && yRef <= 336) {
                            maxY = 336;
                        } else {
                            maxY = 384;
                        }
                    } else if (probeRight >= 192 && probeRight < 264) {
                        maxY = 336;
                    } else if (probeRight >= 264 && probeRight < 312 + hitW) {
                        maxY = 288;
                    } else if (probeRight >= 312 + hitW && probeRight < 384) {
                        pitY = 312;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 384 && probeRight < 456) {
                        maxY = 288;
                    } else if (probeRight >= 456 && probeRight < 504 + hitW) {
                        maxY = 240;
                    } else if (probeRight >= 504 + hitW && probeRight < 552 + hitW) {
                        maxY = 312;
                    } else if (probeRight >= 552 + hitW && probeRight < 744) {
                        maxY = 360;
                    } else if (probeRight >= 744 && probeRight < 816 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 816 && probeRight < 864 + hitW) {
                        maxY = 216;
                    } else if (probeRight >= 864 + hitW && probeRight < 936 + hitW / 2) {
                        maxY = 264;
                    } else if (probeRight >= 936 + hitW / 2 && probeRight < 984 + hitW / 2) {
                        maxY = 264 - (probeRight - 936 - hitW / 2);
                    } else if (probeRight >= 984 + hitW / 2 && probeRight < 1032) {
                        maxY = 216;
                    } else if (probeRight >= 1032 && probeRight < 1080 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 1080 + hitW && probeRight < 1152) {
                        pitY = 192;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1152 && probeRight < 1248 + hitW / 2) {
                        maxY = 168;
                    } else if (probeRight >= 1248 + hitW / 2 && probeRight < 1392 + hitW / 2) {
                        maxY = 168 + (probeRight - 1248 - hitW / 2);
                    } else if (probeRight >= 1392 + hitW / 2 && probeRight < 1488 + hitW) {
                        maxY = 312;
                    } else if (probeRight >= 1488 + hitW && probeRight < 1560) {
                        pitY = 336;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1560 && probeRight < 1656 + hitW / 2) {
                        maxY = 312;
                    } else if (probeRight >= 1656 + hitW / 2 && probeRight < 1704 + hitW / 2) {
                        maxY = 312 - (probeRight - 1656 - hitW / 2);
                    } else if (probeRight >= 1704 + hitW / 2 && probeRight < 1800) {
                        maxY = 264;
                    } else if (probeRight >= 1800 && probeRight < 1872 + hitW) {
                        maxY = 216;
                    } else if (probeRight >= 1872 + hitW && probeRight < 1968) {
                        maxY = 264;
                    } else if (probeRight >= 1968 && probeRight < 2208 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 2208 + hitW && probeRight < 2256 + hitW) {
                        maxY = 216;
                    } else if (probeRight >= 2256 + hitW && probeRight < 2304 + hitW) {
                        maxY = 264;
                    } else if (probeRight >= 2304 + hitW && probeRight < 2352 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 2352 + hitW && probeRight < 2400) {
                        pitY = 432;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2400 && probeRight < 2472 + hitW) {
                        maxY = 312;
                    } else if (probeRight >= 2472 + hitW && probeRight < 2520 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 2520 + hitW / 2 && probeRight < 2568 + hitW / 2) {
                        maxY = 360 + (probeRight - 2520 - hitW / 2);
                    } else if (probeRight >= 2568 + hitW / 2 && probeRight < 2904) {
                        if (probeRight >= 2672 && probeRight < 2744 + hitW && yRef <= 360) {
                            maxY = 360;
                        } else {
                            maxY = 408;
                        }
                    } else if (probeRight >= 2904 && probeRight < 2976 + hitW) {
                        maxY = 288;
                    } else if (probeRight >= 2976 + hitW && probeRight < 3048) {
                        pitY = 432;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3048 && probeRight < 3120 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 3120 + hitW && probeRight < 3168 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 3168 + hitW && probeRight < 3648) {
                        pitY = 480;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3648 && probeRight < 3720 + hitW) {
                        maxY = 336;
                    } else if (probeRight >= 3720 + hitW && probeRight < 3792 + hitW / 2) {
                        maxY = 384;
                    } else if (probeRight >= 3792 + hitW / 2 && probeRight < 3840 + hitW / 2) {
                        maxY = 384 + (probeRight - 3792 - hitW / 2);
                    } else if (probeRight >= 3840 + hitW / 2 && probeRight < 3888 + hitW) {
                        maxY = 432;
                    } else if (probeRight >= 3888 + hitW && probeRight < 3936) {
                        pitY = 456;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3936 && probeRight < 4032 + hitW / 2) {
                        maxY = 408;
                    } else if (probeRight >= 4032 + hitW / 2 && probeRight < 4080 + hitW / 2) {
                        maxY = 408 + (probeRight - 4032 - hitW / 2);
                    } else if (probeRight >= 4080 + hitW / 2 && probeRight < 4176 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 4176 + hitW && probeRight < 4248 + hitW) {
                        maxY = 504;
                    } else if (probeRight >= 4248 + hitW && probeRight < 4560) {
                        if (probeRight >= 4304 && probeRight < 4376 + hitW && yRef <= 504) {
                            maxY = 504;
                        } else {
                            maxY = 552;
                        }
                    } else if (probeRight >= 4560 && probeRight < 4656 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 4656 + hitW && probeRight < 4992) {
                        pitY = 600;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 4992 && probeRight < 5064) {
                        maxY = 576;
                    } else if (probeRight >= 5064 && probeRight < 5136) {
                        maxY = 456;
                    } else if (probeRight >= 5136 && probeRight <= anchorX) {
                        maxY = 336;
                    }
                    break;
                // Boss-style arena: ceiling 100 and standing posY floorY - height. A Bubble's left
                // wall moves to 50, an Actor's to -30 so it can go past the left edge.
                case 7:
                    topY = 100;
                    maxY = floorY - lastSpecialOffset;
                    if (airborne) {
                        leftWall = 50;
                    } else if (isActor) {
                        leftWall = -30;
                    }
                    break;
                // Stage 8 has walls bounded from above and below, like the 976..987 wall that
                // exists for two separate feet bands; a sprite whose feet are between the bands
                // passes it.
                case 8:
                    if (probeRight >= 256 && probeRight < 360 && yRef > 264) {
                        probeRight = 256;
                        rightWall = 256;
                    } else if (probeRight >= 352 && probeRight < 408 && yRef > 240) {
                        probeRight = 352;
                        rightWall = 352;
                    } else if (probeRight <= 583 + hitW - 4 && probeRight > 480 && yRef > 288 && yRef <= 384) {
                        leftWall = 579;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 679 + hitW - 4 && probeRight > 679 + hitW - 16
                            && (yRef > 384 && yRef < 480 + height || yRef > 552 && yRef <= 648)) {
                        leftWall = 675;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 480 + hitW + 4 && probeRight > 360 && yRef > 480 && yRef <= 552) {
                        leftWall = 484;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 976 && probeRight < 988
                            && (yRef > 408 && yRef < 552 + height || yRef > 624)) {
                        probeRight = 976;
                        rightWall = 976;
                    } else if (probeRight >= 1144 && probeRight < 1252 && yRef > 408) {
                        probeRight = 1144;
                        rightWall = 1144;
                    } else if (probeRight >= 1072 && probeRight < 1252 && yRef > 600) {
                        probeRight = 1072;
                        rightWall = 1072;
                    } else if (probeRight <= 2904 + hitW + 4 + 1 && probeRight > 2904 + hitW + 4 - 6
                            && yRef > 432 && yRef < 504 + height) {
                        leftWall = 2909;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2968 && probeRight < 3048 && yRef > 360) {
                        probeRight = 2968;
                        rightWall = 2968;
                    } else if (probeRight >= 1216 && probeRight < 1320 && yRef > 384) {
                        probeRight = 1216;
                        rightWall = 1216;
                    } else if (probeRight >= 2056 && probeRight < 2160 && yRef > 432) {
                        probeRight = 2056;
                        rightWall = 2056;
                    } else if (probeRight <= 2167 + hitW - 4 && probeRight > 2064 && yRef > 432) {
                        leftWall = 2163;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2776 && probeRight < 2788
                            && (yRef > 288 && yRef < 360 + height || yRef > 432 && yRef < 504 + height || yRef > 576)) {
                        probeRight = 2776;
                        rightWall = 2776;
                    } else if (probeRight >= 2872 && probeRight < 2952 && yRef > 240 && yRef < 360) {
                        probeRight = 2872;
                        rightWall = 2872;
                    } else if (probeRight <= 2959 + hitW - 4 && probeRight > 2880 && yRef > 240 && yRef < 360) {
                        leftWall = 2955;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3376 && probeRight < 3480 && yRef > 384) {
                        probeRight = 3376;
                        rightWall = 3376;
                    } else if (probeRight >= 3472 && probeRight < 3576 && yRef > 336) {
                        probeRight = 3472;
                        rightWall = 3472;
                    } else if (probeRight <= 4135 + hitW - 4 && probeRight > 4135 + hitW - 10 && yRef > 384) {
                        leftWall = 4131;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4423 + hitW - 4 && probeRight > 4368 && yRef > 408) {
                        leftWall = 4419;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4471 + hitW - 4 && probeRight > 4368 && yRef > 456) {
                        leftWall = 4467;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4552 && probeRight < 4632 && yRef > 456 && yRef < 528) {
                        probeRight = 4552;
                        rightWall = 4552;
                    } else if (probeRight <= 4639 + hitW - 4 && probeRight > 4560 && yRef > 456) {
                        leftWall = 4635;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4816 && probeRight <= 4840 && yRef > 336 && yRef <= 504) {
                        probeRight = 4816;
                        rightWall = 4816;
                    } else if (probeRight >= 4840 && probeRight < 4944 && yRef > 624) {
                        probeRight = 4840;
                        rightWall = 4840;
                    } else if (probeRight <= 4944 + hitW + 4 && probeRight > 4848 && yRef > 624) {
                        leftWall = 4948;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4824 + hitW + 4 && probeRight > 4824 + hitW - 2
                            && yRef > 528 && yRef <= 528 + height) {
                        leftWall = 4828;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 4848 + hitW + 4 && probeRight > 4848 + hitW - 2
                            && yRef > 504 && yRef <= 504 + height) {
                        leftWall = 4852;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 4675 && probeRight <= 4679 && yRef > 504 && yRef < 552 + height) {
                        probeRight = 4675;
                        rightWall = 4675;
                    }
                    // Stage 8 ground; its four underground regions give undergroundArea 0 to 3,
                    // and the Bubble is flagged only inside each region's x span.
                    if (probeRight < 264) {
                        maxY = 312;
                    } else if (probeRight >= 264 && probeRight < 360) {
                        maxY = 264;
                    } else if (probeRight >= 360 && probeRight < 408 + hitW / 2) {
                        maxY = 240;
                    } else if (probeRight >= 408 + hitW / 2 && probeRight < 432 + hitW / 2) {
                        maxY = 240 + (probeRight - 408 - hitW / 2);
                    } else if (probeRight >= 432 + hitW / 2 && probeRight < 456 + hitW / 2) {
                        maxY = 264;
                    } else if (probeRight >= 456 + hitW / 2 && probeRight < 480 + hitW / 2) {
                        maxY = 264 + (probeRight - 456 - hitW / 2);
                    } else if (probeRight >= 480 + hitW / 2 && probeRight < 576 + hitW && yRef <= 288) {
                        maxY = 288;
                    } else if (probeRight >= 576 + hitW && probeRight < 672 + hitW && yRef <= 384) {
                        maxY = 384;
                    } else if (probeRight >= 480 && probeRight < 672 + hitW && yRef > 384) {
                        // The area-0 region needs feet below 384 and sets ceiling 480 and ground
                        // 552, but the Bubble is marked underground only for probeRight below 672,
                        // not through the extra hitW.
                        if (airborne && probeRight >= 480 && probeRight < 672) {
                            underground = true;
                            area = 0;
                        }
                        maxY = 552;
                        topY = 480;
                    } else if (probeRight >= 672 + hitW && probeRight < 984) {
                        maxY = 648;
                    } else if (probeRight >= 984 && probeRight < 1224) {
                        if (yRef <= 408) {
                            maxY = 408;
                        } else {
                            if (airborne) {
                                underground = true;
                                area = 1;
                            }
                            if (probeRight >= 984 && probeRight < 1080) {
                                if (probeRight >= 984 && probeRight < 1056 + hitW) {
                                    topY = 552;
                                } else {
                                    topY = 528;
                                }
                                maxY = 624;
                            } else if (probeRight >= 1080 && probeRight < 1152) {
                                topY = 528;
                                maxY = 600;
                            }
                        }
                    } else if (probeRight >= 1224 && probeRight < 1320 + hitW / 2) {
                        maxY = 384;
                    } else if (probeRight >= 1320 + hitW / 2 && probeRight < 1392 + hitW / 2) {
                        maxY = 384 + (probeRight - 1320 - hitW / 2);
                    } else if (probeRight >= 1392 + hitW / 2 && probeRight < 1488 + hitW / 2) {
                        maxY = 456;
                    } else if (probeRight >= 1488 + hitW / 2 && probeRight < 1560 + hitW / 2) {
                        maxY = 456 + (probeRight - 1488 - hitW / 2);
                    } else if (probeRight >= 1560 + hitW / 2 && probeRight < 2064) {
                        if (probeRight >= 1848 && probeRight < 1992 + hitW && yRef <= 456) {
                            maxY = 456;
                        } else {
                            maxY = 528;
                        }
                    } else if (probeRight >= 2064 && probeRight < 2160 + hitW) {
                        maxY = 432;
                    } else if (probeRight >= 2160 + hitW && probeRight < 2352 + hitW / 2) {
                        maxY = 528;
                    } else if (probeRight >= 2352 + hitW / 2 && probeRight < 2424 + hitW / 2) {
                        maxY = 528 + (probeRight - 2352 - hitW / 2);
                    } else if (probeRight >= 2424 + hitW / 2 && probeRight < 2784) {
                        if (probeRight >= 2448 && probeRight < 2568 + hitW && yRef <= 528) {
                            maxY = 528;
                        } else {
                            maxY = 600;
                        }
                    } else if (probeRight >= 2784 && probeRight < 2880 && yRef < 360) {
                        maxY = 288;
                    } else if (probeRight >= 2880 && probeRight < 2952 + hitW && yRef < 360) {
                        maxY = 240;
                    } else if (probeRight >= 2952 + hitW && probeRight < 3024 + hitW / 2 && yRef < 360) {
                        maxY = 312;
                    } else if (probeRight >= 2784 && probeRight < 2976 && yRef >= 360) {
                        if (airborne) {
                            underground = true;
                            area = 2;
                        }
                        if (probeRight >= 2784 && probeRight < 2904 + hitW) {
                            if (yRef <= 432) {
                                topY = 360;
                                maxY = 432;
                            } else {
                                topY = 504;
                                maxY = 576;
                            }
                        } else {
                            topY = 360;
                            maxY = 576;
                        }
                    } else if (probeRight >= 3024 + hitW / 2 && probeRight < 3072 + hitW / 2) {
                        maxY = 312 + (probeRight - 3024 - hitW / 2);
                    } else if (probeRight >= 3072 + hitW / 2 && probeRight < 3168 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 3168 + hitW / 2 && probeRight < 3240 + hitW / 2) {
                        maxY = 360 + (probeRight - 3168 - hitW / 2);
                    } else if (probeRight >= 3240 + hitW / 2 && probeRight < 3384) {
                        maxY = 432;
                    } else if (probeRight >= 3384 && probeRight < 3480) {
                        maxY = 384;
                    } else if (probeRight >= 3480 && probeRight < 3576 + hitW / 2) {
                        maxY = 336;
                    } else if (probeRight >= 3576 + hitW / 2 && probeRight < 3672 + hitW / 2) {
                        maxY = 336 + (probeRight - 3576 - hitW / 2);
                    } else if (probeRight >= 3672 + hitW / 2 && probeRight < 3768 + hitW / 2) {
                        maxY = 432;
                    } else if (probeRight >= 3768 + hitW / 2 && probeRight < 3792 + hitW / 2) {
                        maxY = 432 - (probeRight - 3768 - hitW / 2);
                    }
                    // This chain is a separate if after the first one, so in its ranges it
                    // overrides whatever the first chain chose; its opening branch is a ledge at
                    // 360 for feet at or above 360.
                    if (probeRight >= 3912 && probeRight < 4056 + hitW && yRef <= 360) {
                        maxY = 360;
                    } else if (probeRight >= 3792 + hitW / 2 && probeRight < 3936 + hitW / 2) {
                        maxY = 408;
                    } else if (probeRight >= 3936 + hitW / 2 && probeRight < 3960 + hitW / 2) {
                        maxY = 408 + (probeRight - 3936 - hitW / 2);
                    } else if (probeRight >= 3960 + hitW / 2 && probeRight < 4032 + hitW / 2) {
                        maxY = 432;
                    } else if (probeRight >= 4032 + hitW / 2 && probeRight < 4080 + hitW / 2) {
                        maxY = 432 - (probeRight - 4032 - hitW / 2);
                    } else if (probeRight >= 4080 + hitW / 2 && probeRight < 4128 + hitW) {
                        maxY = 384;
                    } else if (probeRight >= 4128 + hitW && probeRight < 4200 + hitW / 2) {
                        maxY = 408;
                    } else if (probeRight >= 4200 + hitW / 2 && probeRight < 4248 + hitW / 2) {
                        maxY = 408 - (probeRight - 4200 - hitW / 2);
                    } else if (probeRight >= 4248 + hitW / 2 && probeRight < 4320 + hitW / 2) {
                        maxY = 360;
                    } else if (probeRight >= 4320 + hitW / 2 && probeRight < 4368 + hitW / 2) {
                        maxY = 360 + (probeRight - 4320 - hitW / 2);
                    } else if (probeRight >= 4368 + hitW / 2 && probeRight < 4416 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 4416 + hitW && probeRight < 4464 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 4464 + hitW && probeRight < 4560) {
                        maxY = 504;
                    } else if (probeRight >= 4560 && probeRight < 4632 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 4632 + hitW && probeRight < 4824 && yRef <= 504) {
                        // With cheatMode set, the first 43 pixels after 4632 + hitW drop to 672
                        // for feet at or above 504; otherwise that span is solid at 504.
                        if (cheatMode && probeRight >= 4632 + hitW && probeRight < 4632 + hitW + 43) {
                            maxY = 672;
                        } else {
                            maxY = 504;
                        }
                    } else if (probeRight >= 4824 && probeRight <= anchorX + 100 && yRef <= 336) {
                        maxY = 336;
                    } else if (probeRight >= 4632 && probeRight < 4848 && yRef > 504) {
                        if (airborne) {
                            underground = true;
                            area = 3;
                        }
                        maxY = 672;
                        if (probeRight >= 4632 && probeRight < 4824 + hitW) {
                            topY = 552;
                        } else {
                            topY = 528;
                        }
                    } else if (probeRight >= 4848 && probeRight < 4944 + hitW && yRef > 336) {
                        if (airborne) {
                            underground = true;
                            area = 3;
                        }
                        maxY = 624;
                        if (probeRight >= 4848 && probeRight < 4848 + hitW) {
                            topY = 528;
                        } else if (probeRight >= 4848 + hitW && probeRight < 4872 + hitW) {
                            topY = 504;
                        }
                    } else if (probeRight >= 4944 + hitW && probeRight <= anchorX && yRef > 336) {
                        if (airborne) {
                            underground = true;
                            area = 3;
                        }
                        pitY = 648;
                        maxY = pitY + 48 + height + 8;
                    }
                    break;
                // Stage 9's walls form one else-if chain; several use short ranges just past a
                // wall, like 1471 + hitW - 16 to 1471 + hitW - 4, so only a sprite right against
                // that wall is pushed back.
                case 9:
                    if (probeRight >= 136 && probeRight < 192 && yRef > 216) {
                        probeRight = 136;
                        rightWall = 136;
                    } else if (probeRight <= 199 + hitW - 4 && probeRight > 144 && yRef > 216) {
                        leftWall = 195;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 256 && probeRight < 360 && yRef > 192) {
                        probeRight = 256;
                        rightWall = 256;
                    } else if (probeRight <= 367 + hitW - 4 && probeRight > 264 && yRef > 192) {
                        leftWall = 363;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1024 && probeRight < 1036
                            && (yRef > 144 && yRef < 312 + height || yRef > 384)) {
                        probeRight = 1024;
                        rightWall = 1024;
                    } else if (probeRight <= 1087 + hitW - 4 && probeRight > 1032 && yRef > 144 && yRef <= 240) {
                        leftWall = 1083;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1471 + hitW - 4 && probeRight > 1471 + hitW - 4 - 12
                            && (yRef > 240 && yRef < 312 + height || yRef > 408)) {
                        leftWall = 1467;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1735 + hitW - 4 && probeRight > 1656 && yRef > 384) {
                        leftWall = 1731;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2776 && probeRight < 2856 && yRef > 360) {
                        probeRight = 2776;
                        rightWall = 2776;
                    } else if (probeRight <= 2887 + hitW - 4 && probeRight > 2808 && yRef > 360) {
                        leftWall = 2883;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2959 + hitW - 4 && probeRight > 2880 && yRef > 408) {
                        leftWall = 2955;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3040 && probeRight < 3096 && yRef > 240 && yRef <= 456) {
                        probeRight = 3040;
                        rightWall = 3040;
                    } else if (probeRight <= 3103 + hitW - 4 && probeRight > 3048 && yRef > 240 && yRef <= 456) {
                        leftWall = 3099;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3391 + hitW - 4 && probeRight > 3288 && yRef > 336 && yRef <= 456) {
                        leftWall = 3387;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3439 + hitW - 4 && probeRight > 3336 && yRef > 384 && yRef <= 456) {
                        leftWall = 3435;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3727 + hitW - 4 && probeRight > 3672 && yRef > 480) {
                        leftWall = 3723;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3775 + hitW - 4 && probeRight > 3672 && yRef > 528) {
                        leftWall = 3771;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3904 && probeRight < 3960 && yRef > 480) {
                        probeRight = 3904;
                        rightWall = 3904;
                    } else if (probeRight <= 3967 + hitW - 4 && probeRight > 3912 && yRef > 480) {
                        leftWall = 3963;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 5392 && probeRight <= anchorX && yRef > 288) {
                        probeRight = 5392;
                        rightWall = 5392;
                    } else if (probeRight <= 655 + hitW - 4 && probeRight > 552 && yRef > 264) {
                        leftWall = 651;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 880 && probeRight < 984 && yRef > 408) {
                        probeRight = 880;
                        rightWall = 880;
                    } else if (probeRight <= 1519 + hitW - 4 && probeRight > 1464 && yRef > 456) {
                        leftWall = 1515;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1552 && probeRight < 1656 && yRef > 384) {
                        probeRight = 1552;
                        rightWall = 1552;
                    } else if (probeRight <= 2047 + hitW - 4 && probeRight > 1944 && yRef > 576) {
                        leftWall = 2043;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 2584 && probeRight < 2664 && yRef > 456) {
                        probeRight = 2584;
                        rightWall = 2584;
                    } else if (probeRight <= 3535 + hitW - 4 && probeRight > 3504 && yRef > 432) {
                        leftWall = 3531;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3664 && probeRight < 3720 && yRef > 480) {
                        probeRight = 3664;
                        rightWall = 3664;
                    } else if (probeRight <= 4495 + hitW - 4 && probeRight > 4392 && yRef > 576) {
                        leftWall = 4491;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 5296 && probeRight < 5400 && yRef > 432) {
                        probeRight = 5296;
                        rightWall = 5296;
                    } else if (probeRight >= 1192 && probeRight < 1199 && yRef > 312 && yRef < 360 + height) {
                        probeRight = 1192;
                        rightWall = 1192;
                    } else if (probeRight >= 1312 && probeRight < 1319 && yRef > 408) {
                        probeRight = 1312;
                        rightWall = 1312;
                    } else if (probeRight <= 1224 + hitW + 4 && probeRight > 1224 + hitW + 4 - 7
                            && yRef > 312 && yRef < 360 + height) {
                        leftWall = 1228;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1128 + hitW + 4 && probeRight > 1128 + hitW - 2 && yRef > 384) {
                        leftWall = 1132;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1176 + hitW + 4 && probeRight > 1176 + hitW - 2 && yRef > 432) {
                        leftWall = 1180;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 1224 + hitW + 4 && probeRight > 1224 + hitW - 2 && yRef > 480) {
                        leftWall = 1228;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 2976 + hitW + 4 && probeRight > 2976 + hitW + 4 - 60 && yRef > 456) {
                        leftWall = 2980;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3018 && probeRight <= 3025 && yRef > 456 && yRef < 504 + height) {
                        probeRight = 3018;
                        rightWall = 3018;
                    } else if (probeRight >= 3112 && probeRight < 3119 && yRef > 504 && yRef < 553 + height) {
                        probeRight = 3112;
                        rightWall = 3112;
                    } else if (probeRight <= 3048 + hitW + 4 && probeRight > 3048 + hitW + 4 - 60 && yRef > 576) {
                        leftWall = 3052;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3096 + hitW + 4 && probeRight > 3096 + hitW + 4 - 60 && yRef > 624) {
                        leftWall = 3100;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3144 + hitW + 4 && probeRight > 3144 + hitW + 4 - 60 && yRef > 672) {
                        leftWall = 3148;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3240 + hitW + 4 && probeRight > 3240 + hitW + 4 - 7
                            && yRef > 480 && yRef < 553 + height) {
                        leftWall = 3244;
                        probeRight = leftWall + hitW;
                    } else if (probeRight <= 3384 + hitW + 4 && probeRight > 3384 + hitW + 4 - 24 && yRef > 576) {
                        leftWall = 3388;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 3280 && probeRight < 3340 && yRef > 624) {
                        probeRight = 3280;
                        rightWall = 3280;
                    } else if (probeRight >= 3328 && probeRight < 3352 && yRef > 576) {
                        probeRight = 3328;
                        rightWall = 3328;
                    } else if (probeRight >= 3496 && probeRight < 3520 && yRef > 480) {
                        probeRight = 3496;
                        rightWall = 3496;
                    }
                    // Stage 9 ground; the spans from 1032 and from 2976 hold two underground
                    // regions (areas 0 and 1) under surface ledges selected by how high the feet
                    // are.
                    if (probeRight < 144) {
                        maxY = 264;
                    } else if (probeRight >= 144 && probeRight < 192 + hitW) {
                        maxY = 216;
                    } else if (probeRight >= 192 + hitW && probeRight < 264) {
                        maxY = 264;
                    } else if (probeRight >= 264 && probeRight < 360 + hitW) {
                        maxY = 192;
                    } else if (probeRight >= 360 + hitW && probeRight < 432 + hitW / 2) {
                        maxY = 264;
                    } else if (probeRight >= 432 + hitW / 2 && probeRight < 480 + hitW / 2) {
                        maxY = 264 - (probeRight - 432 - hitW / 2);
                    } else if (probeRight >= 480 + hitW / 2 && probeRight < 552 + hitW / 2) {
                        maxY = 216;
                    } else if (probeRight >= 552 + hitW / 2 && probeRight < 600 + hitW / 2) {
                        maxY = 216 + (probeRight - 552 - hitW / 2);
                    } else if (probeRight >= 600 + hitW / 2 && probeRight < 648 + hitW) {
                        maxY = 264;
                    } else if (probeRight >= 648 + hitW && probeRight < 888) {
                        pitY = 432;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 888 && probeRight < 1032) {
                        maxY = 408;
                    } else if (probeRight >= 1032 && probeRight < 1080 + hitW && yRef <= 144) {
                        maxY = 144;
                    } else if (probeRight >= 1080 + hitW && probeRight < 1464 + hitW && yRef <= 240) {
                        maxY = 240;
                    } else if (probeRight >= 1032 && probeRight < 1464 + hitW && yRef > 240) {
                        if (probeRight >= 1032 && probeRight < 1128 + hitW) {
                            maxY = 384;
                        } else if (probeRight >= 1128 + hitW && probeRight < 1176 + hitW) {
                            maxY = 432;
                        } else if (probeRight >= 1176 + hitW && probeRight < 1228 + hitW) {
                            maxY = 480;
                        } else if (probeRight >= 1228 + hitW && probeRight < 1320) {
                            pitY = 504;
                            maxY = pitY + 48 + height + 8;
                        } else if (probeRight >= 1320 && probeRight < 1464 + hitW) {
                            maxY = 408;
                        }
                        if (probeRight >= 1032 && probeRight < 1200 || probeRight >= 1248 + hitW && probeRight < 1464 + hitW) {
                            topY = 312;
                        } else if (probeRight >= 1200 && probeRight < 1248 + hitW) {
                            topY = 360;
                        }
                        if (probeRight > 1032 && probeRight < 1464 && airborne) {
                            underground = true;
                            area = 0;
                        }
                    } else if (probeRight >= 1464 + hitW && probeRight < 1512 + hitW) {
                        maxY = 456;
                    } else if (probeRight >= 1512 + hitW && probeRight < 1560) {
                        pitY = 480;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 1560 && probeRight < 1728 + hitW) {
                        maxY = 384;
                    } else if (probeRight >= 1728 + hitW && probeRight < 1848 + hitW / 2) {
                        maxY = 480;
                    } else if (probeRight >= 1848 + hitW / 2 && probeRight < 1944 + hitW / 2) {
                        maxY = 480 + (probeRight - 1848 - hitW / 2);
                    } else if (probeRight >= 1944 + hitW / 2 && probeRight < 2040 + hitW) {
                        maxY = 576;
                    } else if (probeRight >= 2040 + hitW && probeRight < 2592) {
                        pitY = 600;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 2592 && probeRight < 2664 + hitW / 2) {
                        maxY = 456;
                    } else if (probeRight >= 2664 + hitW / 2 && probeRight < 2712 + hitW / 2) {
                        maxY = 456 - (probeRight - 2664 - hitW / 2);
                    } else if (probeRight >= 2712 + hitW / 2 && probeRight < 2784) {
                        maxY = 408;
                    } else if (probeRight >= 2784 && probeRight < 2880 + hitW) {
                        maxY = 360;
                    } else if (probeRight >= 2880 + hitW && probeRight < 2952 + hitW) {
                        maxY = 408;
                    } else if (probeRight >= 2952 + hitW && probeRight < 3048 && yRef <= 456) {
                        // With clearedStage9, the span from 2976 + hitW to 3019 drops to 576 for
                        // feet at or above 456, leading into the area-1 region below.
                        if (clearedStage9 && probeRight >= 2976 + hitW && probeRight < 3019) {
                            maxY = 576;
                        } else {
                            maxY = 456;
                        }
                    } else if (probeRight >= 3048 && probeRight < 3096 + hitW && yRef <= 240) {
                        maxY = 240;
                    } else if (probeRight >= 3096 + hitW && probeRight < 3384 + hitW && yRef <= 336) {
                        maxY = 336;
                    } else if (probeRight >= 3384 + hitW && probeRight < 3432 + hitW && yRef <= 384) {
                        maxY = 384;
                    } else if (probeRight >= 3432 + hitW && probeRight < 3528 + hitW && yRef <= 432) {
                        maxY = 432;
                    } else if (probeRight >= 2976 && probeRight < 3504 && yRef > 480) {
                        if (airborne) {
                            underground = true;
                            area = 1;
                        }
                        if (probeRight >= 2976 && probeRight < 3048 + hitW) {
                            maxY = 576;
                        } else if (probeRight >= 3048 + hitW && probeRight < 3096 + hitW) {
                            maxY = 624;
                        } else if (probeRight >= 3096 + hitW && probeRight < 3144 + hitW) {
                            maxY = 672;
                        } else if (probeRight >= 3144 + hitW && probeRight < 3288) {
                            pitY = 696;
                            maxY = pitY + 48 + height + 8;
                        } else if (probeRight >= 3288 && probeRight < 3336) {
                            maxY = 624;
                        } else if (probeRight >= 3336 && probeRight < 3384 + hitW) {
                            maxY = 576;
                        } else if (probeRight >= 3384 + hitW && probeRight < 3504) {
                            maxY = 600;
                        }
                        if (probeRight >= 3019 && probeRight < 3120) {
                            topY = 504;
                        } else if (probeRight >= 3120 && probeRight < 3240 + hitW) {
                            topY = 552;
                        } else if (probeRight >= 3240 + hitW && probeRight < 3504) {
                            topY = 480;
                        }
                    } else if (probeRight >= 3528 + hitW && probeRight < 3672) {
                        pitY = 504;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 3672 && probeRight < 3720 + hitW) {
                        maxY = 480;
                    } else if (probeRight >= 3720 + hitW && probeRight < 3768 + hitW) {
                        maxY = 528;
                    } else if (probeRight >= 3768 + hitW && probeRight < 3816 + hitW / 2) {
                        maxY = 576;
                    } else if (probeRight >= 3816 + hitW / 2 && probeRight < 3864 + hitW / 2) {
                        maxY = 576 - (probeRight - 3816 - hitW / 2);
                    } else if (probeRight >= 3864 + hitW / 2 && probeRight < 3912) {
                        maxY = 528;
                    } else if (probeRight >= 3912 && probeRight < 3960 + hitW) {
                        maxY = 480;
                    } else if (probeRight >= 3960 + hitW && probeRight < 4056 + hitW / 2) {
                        maxY = 528;
                    } else if (probeRight >= 4056 + hitW / 2 && probeRight < 4104 + hitW / 2) {
                        maxY = 528 + (probeRight - 4056 - hitW / 2);
                    } else if (probeRight >= 4104 + hitW / 2 && probeRight < 4200 + hitW / 2) {
                        maxY = 576;
                    } else if (probeRight >= 4200 + hitW / 2 && probeRight < 4248 + hitW / 2) {
                        maxY = 576 - (probeRight - 4200 - hitW / 2);
                    } else if (probeRight >= 4248 + hitW / 2 && probeRight < 4344 + hitW / 2) {
                        maxY = 528;
                    } else if (probeRight >= 4344 + hitW / 2 && probeRight < 4392 + hitW / 2) {
                        maxY = 528 + (probeRight - 4344 - hitW / 2);
                    } else if (probeRight >= 4392 + hitW / 2 && probeRight < 4488 + hitW) {
                        maxY = 576;
                    } else if (probeRight >= 4488 + hitW && probeRight < 5304) {
                        pitY = 600;
                        maxY = pitY + 48 + height + 8;
                    } else if (probeRight >= 5304 && probeRight < 5400) {
                        maxY = 432;
                    } else if (probeRight >= 5400 && probeRight <= anchorX) {
                        maxY = 288;
                    }
                    break;
                // Stage 10 pits set pitY but use floorY as ground instead of the pit formula; the
                // pit test still switches the sprite to mode 8 once its bottom passes pitY.
                case 10:
                    if (probeRight >= 88 && probeRight < 144 && yRef > 168) {
                        probeRight = 88;
                        rightWall = 88;
                    } else if (probeRight >= 808 && probeRight < 888 && yRef > 96) {
                        probeRight = 808;
                        rightWall = 808;
                    } else if (probeRight <= 151 + hitW - 4 && probeRight > 96 && yRef > 168) {
                        leftWall = 147;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 280 && probeRight < 360 && yRef > 246) {
                        probeRight = 280;
                        rightWall = 280;
                    } else if (probeRight <= 439 + hitW - 4 && probeRight > 384 && yRef > 168) {
                        leftWall = 435;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 545 && probeRight < 601 && yRef > 198) {
                        probeRight = 545;
                        rightWall = 545;
                    } else if (probeRight <= 680 + hitW - 4 && probeRight > 625 && yRef > 144) {
                        leftWall = 676;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 736 && probeRight < 816 && yRef > 168) {
                        probeRight = 736;
                        rightWall = 736;
                    } else if (probeRight <= 972 + hitW - 4 && probeRight > 912 && yRef > 150) {
                        leftWall = 968;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1089 && probeRight < 1152 && yRef > 192) {
                        probeRight = 1089;
                        rightWall = 1089;
                    } else if (probeRight <= 1236 + hitW - 4 && probeRight > 1176 && yRef > 246) {
                        leftWall = 1232;
                        probeRight = leftWall + hitW;
                    } else if (probeRight >= 1353 && probeRight < 1392 && yRef > 222) {
                        probeRight = 1353;
                        rightWall = 1353;
                    }
                    if (probeRight < 96) {
                        maxY = 216;
                    } else if (probeRight >= 96 && probeRight < 144 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 144 + hitW && probeRight < 281) {
                        pitY = 312;
                        maxY = floorY;
                    } else if (probeRight >= 281 && probeRight < 360 + hitW / 2) {
                        // Slope between raised points: with hitW 16 and probeRight 300, maxY = 246
                        // - (300 - 281 - 8) = 235.
                        maxY = 246 - (probeRight - 281 - hitW / 2);
                    } else if (probeRight >= 360 + hitW / 2 && probeRight < 432 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 432 + hitW && probeRight < 546) {
                        pitY = 264;
                        maxY = floorY;
                    } else if (probeRight >= 546 && probeRight < 601 + hitW / 2) {
                        maxY = 198 - (probeRight - 546 - hitW / 2);
                    } else if (probeRight >= 601 + hitW / 2 && probeRight < 673 + hitW) {
                        maxY = 144;
                    } else if (probeRight >= 673 + hitW && probeRight < 744) {
                        pitY = 240;
                        maxY = floorY;
                    } else if (probeRight >= 744 && probeRight < 816) {
                        maxY = 168;
                    } else if (probeRight >= 816 && probeRight < 912 + hitW / 2) {
                        maxY = 96;
                    } else if (probeRight >= 912 + hitW / 2 && probeRight < 967 + hitW) {
                        maxY = 96 + (probeRight - 912 - hitW / 2);
                    } else if (probeRight >= 967 + hitW && probeRight < 1097) {
                        pitY = 264;
                        maxY = floorY;
                    } else if (probeRight >= 1097 && probeRight < 1176 + hitW / 2) {
                        maxY = 192;
                    } else if (probeRight >= 1176 + hitW / 2 && probeRight < 1231 + hitW) {
                        maxY = 192 + (probeRight - 1176 - hitW / 2);
                    } else if (probeRight >= 1231 + hitW && probeRight < 1368) {
                        pitY = 312;
                        maxY = floorY;
                    } else if (probeRight >= 1361 && probeRight < 1416 + hitW / 2) {
                        maxY = 222 - (probeRight - 1361 - hitW / 2);
                    } else if (probeRight >= 1416 + hitW / 2 && probeRight < 1464 + hitW / 2) {
                        maxY = 168;
                    } else if (probeRight >= 1464 + hitW / 2 && probeRight < 1512 + hitW / 2) {
                        maxY = 168 + (probeRight - 1464 - hitW / 2);
                    } else if (probeRight >= 1512 + hitW / 2 && probeRight <= anchorX) {
                        maxY = 216;
                    }
                    break;
                // Ground 285 is used as is, so the standing posY is 291 - height with the default
                // offset; the ceiling is 0 and a Bubble's left wall is 50.
                case 11:
                    maxY = 285;
                    topY = 0;
                    if (airborne) {
                        leftWall = 50;
                    }
                    break;
                // Stages 12 and 13 put the standing posY at 196 - height and 200 - height, under a
                // ceiling of 0.
                case 12:
                    topY = 0;
                    maxY = 196 - lastSpecialOffset;
                    break;
                case 13:
                    maxY = 200 - lastSpecialOffset;
                    topY = 0;
                    break;
                // Unlisted stages keep the defaults set before the switch.
                default:
                    break;
            }

            // Only a Bubble publishes the region result, and it does so on every terrain pass, so
            // leaving a region clears inUnderground. A Bubble in animState 4 below y 220 is
            // switched to mode 8 here.
            if (airborne) {
                inUnderground = underground;
                undergroundArea = (byte) area;
                if (sprite.animState == 4 && sprite.posY > 220) {
                    sprite.mode = 8;
                }
            }
            // Reachable only when the previous step just set mode 8, since the enclosing test
            // excludes it: the bounds open so the sprite can drop through the floor and drift 50
            // pixels past either side.
            if (sprite.mode == 8) {
                maxY = floorY + screenHeight + height;
                leftWall = -50;
                rightWall = anchorX + 50;
            }
            // A dead sprite has no ceiling, so it can rise off the top.
            if (sprite.dead) {
                topY = -floorY;
            }
            // Boss confinement: with bossPhase 1000, Bubble and Actor sprites are held between x
            // 824 and 1000 and scrollX becomes -824, so the camera shows that span from its left
            // edge.
            if ((airborne || isActor) && bossPhase > 0) {
                rightWall = bossPhase;
                leftWall = bossPhase - 176;
                scrollX = -leftWall;
            }
            // hitSolid belongs to the horizontal sweep; stopped is used by whichever vertical
            // branch runs, as only one can in a call.
            boolean hitSolid = false;
            boolean stopped = false;
            // Moving right on the ground switches to mode 1 unless the sprite is in mode 3, 5, 6,
            // 7 or 8, which keep their mode.
            if (incX > 0) {
                if (sprite.grounded && sprite.mode != 8 && sprite.mode != 5 && sprite.mode != 6 && sprite.mode != 3 && sprite.mode != 7) {
                    sprite.setMode((byte) 1);
                }
                // Sweeps the hitbox's right edge from probeLeft to probeRight. A Bubble steps one
                // pixel at a time, so no overlap is skipped. Other sprites step the whole
                // distance, testing only the start and end: probeLeft 120 to probeRight 125 tests
                // 120..125 for a Bubble but only 120 and 125 otherwise.
                for (int px = probeLeft; px <= (probeRight < probeLeft ? probeLeft : probeRight); px += airborne ? 1 : (probeRight < probeLeft ? probeLeft : probeRight) - probeLeft) {
                    // Wall hit: posX is set so the hitbox's right edge sits on the wall. With
                    // rightWall 280, hitW 16 and inset 4, posX becomes 260. Each type then reacts:
                    // CharacterSprite turns to facing 1 if turnRight is set, AnimatedSprite
                    // reverses at speed 5 in animState 7 or else enters mode 12, Sprite2 resets
                    // unless in animState 17, and Actor changes mode or direction.
                    if (px >= rightWall) {
                        sprite.posX = rightWall - hitW - (hitX1 - posX);
                        if (isOwner && sprite.turnRight > 0) {
                            sprite.facing = 1;
                        } else if (bubbled) {
                            if (sprite.animState == 7) {
                                sprite.facing = 1;
                                sprite.dirX = -5;
                            } else {
                                sprite.setMode((byte) 12);
                            }
                        } else if (isClient) {
                            if (sprite.animState != 17) {
                                sprite.mode = 0;
                                sprite.initialized = false;
                            }
                        } else if (isActor) {
                            if (sprite.animState == 5) {
                                if (sprite.mode != 5) {
                                    sprite.setMode((byte) 0);
                                }
                            } else if (sprite.animState == 6) {
                                if (sprite.mode != 5) {
                                    sprite.direction = 1;
                                }
                            } else {
                                sprite.setMode((byte) 0);
                            }
                        }
                        // Ends the sweep with posX already placed at the wall.
                        break;
                    }
                    int curW = hitW;
                    int curY = posY;
                    // Solid-sprite blocking applies to AnimatedSprite, Bubble, CharacterSprite and
                    // Sprite2 in animState 3, never while in mode 8.
                    if (sprite.mode != 8 && (bubbled || airborne || isOwner || isClient && sprite.animState == 3)) {
                        if (sprites != null) {
                            hitSolid = false;
                            for (int i = 0; i < sprites.length; i++) {
                                if (sprites[i] != null) {
                                    Sprite3 other = sprites[i];
                                    // Only live sprites in animState 3, 7, 8 or 14 block, only
                                    // inside the active window around the screen, and a Sprite2
                                    // ignores itself. With scrollX -400 and screenWidth 240 the
                                    // window is x 280 to 760. Against animState 8 a Bubble's box
                                    // loses its top 10 pixels.
                                    if (other.alive
                                            && (!isClient || sprite != other)
                                            && (other.animState == 3
                                            || other.animState == 7
                                            || other.animState == 8
                                            || other.animState == 14)
                                            && -scrollX - screenWidth / 2 < other.posX + other.frameWidth
                                            && other.posX < -scrollX + screenWidth * 3 / 2
                                            && rectsOverlap(px - curW, curY + (airborne ? other.animState == 8 ? 10 : 0 : 0), curW,
                                            height - (airborne ? other.animState == 8 ? 10 : 0 : 0),
                                            other.hitX, other.hitY, other.hitWidth, other.hitHeight)) {
                                        hitSolid = true;
                                        // An AnimatedSprite in animState 0 that runs into a sprite
                                        // in animState 8 puts that sprite into mode 6 and marks it
                                        // damaged.
                                        if (bubbled && sprite.animState == 0 && other.animState == 8) {
                                            other.mode = 6;
                                            other.damaged = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // posX is written only at the end of each iteration, so breaking here
                        // leaves the sprite at the last position that passed; a block on the very
                        // first step leaves posX unchanged.
                        if (hitSolid) {
                            if (bubbled) {
                                sprite.setMode((byte) 12);
                            } else if (isClient) {
                                sprite.mode = 0;
                                sprite.initialized = false;
                            } else if (isOwner) {
                                sprite.facing = 1;
                            }
                            break;
                        }
                    }
                    // A Sprite2 in animState 3 or 7 kills every live enemy its box overlaps in the
                    // window without stopping the sweep, so one move can knock out several
                    // enemies.
                    if (isClient && (sprite.animState == 7 || sprite.animState == 3) && enemies != null) {
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i] != null) {
                                Sprite3 enemy = enemies[i];
                                if (enemy.alive
                                        && -scrollX - screenWidth / 2 < enemy.posX + enemy.frameWidth
                                        && enemy.posX < -scrollX + screenWidth * 3 / 2
                                        && rectsOverlap(px - curW, curY, curW, height, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                                    enemy.health = 0;
                                    enemy.mode = 8;
                                    enemy.dirY = -5;
                                    // Knocked-out enemies fly up at speed 5 and sideways opposite
                                    // to the Sprite2's facing: facing 1 sends them left.
                                    enemy.dirX = sprite.facing == 1 ? -2 : 2;
                                    hitFlag = true;
                                    hitX = enemy.posX + enemy.frameWidth / 2;
                                    hitY = enemy.posY + enemy.frameHeight / 2;
                                }
                            }
                        }
                    }
                    // In mode 3 the sprite keeps its x while still sweeping, so it can hit enemies
                    // and solids without moving.
                    if (sprite.mode != 3) {
                        // Converts the right edge back to posX: px 125, hitW 16 and inset 4 give
                        // posX 105.
                        sprite.posX = px - hitW - (hitX1 - posX);
                    }
                }
            } else if (incX < 0) {
                // Moving left uses the same mode rule as moving right.
                if (sprite.grounded && sprite.mode != 8 && sprite.mode != 5 && sprite.mode != 6 && sprite.mode != 3 && sprite.mode != 7) {
                    sprite.setMode((byte) 1);
                }
                // Sweeps the hitbox's left edge from left down to right, one pixel per step for a
                // Bubble and the full distance otherwise; left 104 to right 99 tests 104 down to
                // 99 for a Bubble, just 104 and 99 for others.
                for (int px = left; px >= right; px -= airborne ? 1 : left - right) {
                    if (px <= leftWall) {
                        // posX itself is set to leftWall, without taking off the 4-pixel inset, so
                        // an inset hitbox ends up with its left edge at leftWall + 4.
                        sprite.posX = leftWall;
                        if (isOwner && sprite.turnLeft > 0) {
                            sprite.facing = 0;
                        } else if (bubbled) {
                            if (sprite.animState == 7) {
                                sprite.facing = 0;
                                sprite.dirX = 5;
                            } else {
                                sprite.setMode((byte) 12);
                            }
                        } else if (isClient) {
                            if (sprite.animState != 17) {
                                sprite.mode = 0;
                                sprite.initialized = false;
                            }
                        } else if (isActor) {
                            if (sprite.animState == 5) {
                                if (sprite.mode != 5) {
                                    sprite.setMode((byte) 1);
                                }
                            } else if (sprite.animState == 6) {
                                if (sprite.mode != 5) {
                                    sprite.direction = 0;
                                }
                            } else {
                                sprite.setMode((byte) 0);
                            }
                        }
                    } else {
                        int curW = hitW;
                        int curY = posY;
                        if (sprite.mode != 8 && (bubbled || airborne || isOwner || isClient && sprite.animState == 3)) {
                            if (sprites != null) {
                                hitSolid = false;
                                for (int i = 0; i < sprites.length; i++) {
                                    if (sprites[i] != null) {
                                        Sprite3 other = sprites[i];
                                        // Same blocking filter as the right-hand sweep, but the
                                        // box is placed with px as its left edge.
                                        if (other.alive
                                                && (!isClient || sprite != other)
                                                && (((Sprite2) other).animState == 3
                                                || ((Sprite2) other).animState == 7
                                                || ((Sprite2) other).animState == 8
                                                || other.animState == 14)
                                                && -scrollX - screenWidth / 2 < other.posX + other.frameWidth
                                                && other.posX < -scrollX + screenWidth * 3 / 2
                                                && rectsOverlap(px, curY + (airborne ? other.animState == 8 ? 10 : 0 : 0), curW,
                                                height - (airborne ? other.animState == 8 ? 10 : 0 : 0),
                                                other.hitX, other.hitY, other.hitWidth, other.hitHeight)) {
                                            if (bubbled && sprite.animState == 0 && other.animState == 8) {
                                                other.mode = 6;
                                                other.damaged = true;
                                            }
                                            hitSolid = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (hitSolid) {
                                if (bubbled) {
                                    sprite.setMode((byte) 12);
                                } else if (isClient) {
                                    sprite.mode = 0;
                                    sprite.initialized = false;
                                } else if (isOwner) {
                                    sprite.facing = 0;
                                }
                                break;
                            }
                        }
                        if (isClient && (sprite.animState == 7 || sprite.animState == 3) && enemies != null) {
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i] != null) {
                                    Sprite3 enemy = enemies[i];
                                    if (enemy.alive
                                            && -scrollX - screenWidth / 2 < enemy.posX + enemy.frameWidth
                                            && enemy.posX < -scrollX + screenWidth * 3 / 2
                                            && rectsOverlap(px, curY, curW, height, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                                        enemy.health = 0;
                                        enemy.mode = 8;
                                        enemy.dirY = -5;
                                        enemy.dirX = sprite.facing == 1 ? -2 : 2;
                                        hitFlag = true;
                                        hitX = enemy.posX + enemy.frameWidth / 2;
                                        hitY = enemy.posY + enemy.frameHeight / 2;
                                    }
                                }
                            }
                        }
                        if (sprite.mode != 3) {
                            // Converts the left edge back to posX by removing the inset: px 99
                            // gives posX 95.
                            sprite.posX = px - (hitX1 - posX);
                        }
                    }
                }
            } else if (incX == 0) {
                // With no horizontal speed the sprite is only clamped inside the walls, using the
                // same right-edge formula as a wall hit, and a grounded sprite outside modes 3, 5,
                // 6, 7 and 8 goes to mode 0.
                if (sprite.posX < leftWall) {
                    sprite.posX = leftWall;
                }
                if (sprite.posX > rightWall - hitW - (hitX1 - posX)) {
                    sprite.posX = rightWall - hitW - (hitX1 - posX);
                }
                if (sprite.grounded && sprite.mode != 5 && sprite.mode != 8 && sprite.mode != 6 && sprite.mode != 3 && sprite.mode != 7) {
                    sprite.mode = 0;
                }
            }
            // Rising: scans from posY up to posY + incY, one row at a time for a Bubble and in a
            // single jump otherwise; posY 200 with dirY -8 tests 200..192 or just 200 and 192.
            if (incY < 0) {
                for (int py = posY; py >= yStart; py -= airborne ? 1 : posY - yStart) {
                    // Ceiling hit: the sprite is placed at topY. AnimatedSprite enters mode 12, an
                    // Actor in animState 3 takes direction 3, and a Bubble not in animState 3 or 4
                    // has its vertical speed reversed. Everything except AnimatedSprite and modes
                    // 4 and 8 is set to mode 2.
                    if (py <= topY) {
                        sprite.posY = topY;
                        if (bubbled) {
                            sprite.setMode((byte) 12);
                        } else if (isActor) {
                            if (sprite.animState == 3) {
                                sprite.direction = 3;
                            }
                        } else if (airborne && sprite.animState != 4 && sprite.animState != 3) {
                            sprite.dirY = -sprite.dirY;
                        }
                        if (!bubbled && sprite.mode != 8 && sprite.mode != 4) {
                            sprite.mode = 2;
                        }
                        break;
                    }
                    // A Bubble rising into the bottom 15 pixels of a live sprite in animState 8
                    // has its speed reversed and stops at the last accepted row; the probe is a
                    // 10-pixel band starting 10 below py.
                    if (airborne && sprites != null) {
                        int curX = sprite.posX + 4;
                        int curW = hitW;
                        for (int i = 0; i < sprites.length; i++) {
                            if (sprites[i] != null) {
                                Sprite3 other = sprites[i];
                                if (other.alive
                                        && other.animState == 8
                                        && -scrollX - screenWidth / 2 < other.posX + other.frameWidth
                                        && other.posX < -scrollX + screenWidth * 3 / 2
                                        && rectsOverlap(curX, py + 10, curW, 10, other.hitX, other.hitY + other.hitHeight - 15, other.hitWidth, 15)) {
                                    sprite.dirY = -sprite.dirY;
                                    stopped = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (stopped) {
                        break;
                    }
                    // Sprites in mode 4, 5 or 6 still run the scan but their posY is not moved
                    // upward.
                    if (sprite.mode != 5 && sprite.mode != 6 && sprite.mode != 4) {
                        sprite.posY = py;
                        if (sprite.mode != 8) {
                            sprite.mode = 2;
                        }
                    }
                }
                // Any upward move clears grounded, even when a ceiling stopped it on the first
                // row.
                sprite.grounded = false;
            } else if (incY > 0) {
                // A falling Bubble has dead cleared, so the missing-ceiling rule for dead sprites
                // lasts only while rising.
                if (airborne) {
                    sprite.dead = false;
                }
                // The label lets the CharacterSprite switches break out of the whole loop. Bubble
                // and Actor descend one row per step; all other sprites test only posY and yStart.
                descend:
                for (int py = posY; py <= yStart; py += !airborne && !isActor ? yStart - posY : 1) {
                    // Landing line: with maxY 240, height 32 and offset 6 the sprite stops at posY
                    // 214 with speed 0 and grounded set.
                    if (py >= maxY - height + lastSpecialOffset) {
                        sprite.dirY = 0;
                        sprite.posY = maxY - height + lastSpecialOffset;
                        sprite.grounded = true;
                        // Every Bubble landing clears superJump and jumping, and for controlMode 0
                        // the three jumpStates entries.
                        if (airborne) {
                            ((Bubble) sprite).superJump = false;
                            ((Bubble) sprite).jumping = false;
                            playerAirborne = false;
                            if (sprite.controlMode == 0) {
                                jumpStates[0] = false;
                                jumpStates[1] = false;
                                jumpStates[2] = false;
                            }
                        } else if (isOwner) {
                            if (sprite.turnOnLand > 0) {
                                sprite.facing = 2;
                            }
                            switch (sprite.animState) {
                                case 4:
                                    sprite.dirY = CharacterSprite.bouncePattern[sprite.bounceStep];
                                    sprite.bounceStep = (byte) ((sprite.bounceStep + 1) % CharacterSprite.bouncePattern.length);
                                    break descend;
                                default:
                                    break descend;
                            }
                        } else if (bubbled) {
                            sprite.setMode((byte) 12);
                        } else if (isClient) {
                            if (sprite.animState == 17) {
                                sprite.dirY = -6 + sprite.bounceStep;
                                if (sprite.bounceStep == 0) {
                                    sprite.facing = GameScreen.randomInt(0, 1) == 0 ? (byte) 1 : (byte) 0;
                                    sprite.mode = 1;
                                }
                                if (sprite.bounceStep < 6) {
                                    sprite.bounceStep += 2;
                                }
                            }
                        } else if (isActor && sprite.animState == 3) {
                            sprite.direction = 2;
                        }
                        break;
                    }
                    // Platform and sprite-top checks run for Actors, Bubbles, and CharacterSprites
                    // whose drawEnabled is false and animState is not 4. curX uses the posX
                    // already updated by the horizontal sweep.
                    if (isActor || airborne || isOwner && !sprite.drawEnabled && sprite.animState != 4) {
                        int curX = sprite.posX + 4;
                        int curW = hitW;
                        // Only the tiles listed in specialIndices are tested, in that order.
                        if (background != null && background.specialCount > 0) {
                            ImageBank sheet = null;
                            int count = background.specialCount;
                            for (int t = 0; t < count; t++) {
                                int index = background.specialIndices[t];
                                int collisionType = background.specialFlags[index];
                                // One-way ledges stop the scan for anything but the player.
                                if (collisionType == 3 && !airborne) {
                                    break;
                                }
                                int tileX = background.xs[index];
                                int tileY = background.ys[index];
                                if (tileX > -scrollX + screenWidth * 3 / 2 + 10) {
                                }
                                // Only the chosen sheet's frame width is used. The frame index is
                                // the low 10 bits of tileIds, 0 to 1023.
                                switch (background.types[index]) {
                                    case 0:
                                        sheet = MapLevel.groundSheet;
                                        break;
                                    case 1:
                                        sheet = MapLevel.itemSheet;
                                        break;
                                    case 2:
                                        sheet = MapLevel.enemySheet;
                                        break;
                                    case 3:
                                        sheet = MapLevel.effectSheet;
                                        break;
                                    default:
                                        break;
                                }
                                int frame = background.tileIds[index] & 0x3ff;
                                int tileWidth = sheet.getFrameWidth(frame);
                                sheet.getFrameHeight(frame);
                                if (tileX + tileWidth < -scrollX - screenWidth / 2 - 10) {
                                }
                                // Type -1 tiles are not solid. Types 1, 2 and 3 put the surface 6,
                                // 12 or 7 pixels below the tile's top, and type 3 also narrows it
                                // by 4 on each side: a tile at x 100, width 32 becomes x 104,
                                // width 24.
                                if (collisionType != -1) {
                                    int topOffset = 0;
                                    switch (collisionType) {
                                        case 1:
                                            topOffset = 6;
                                            break;
                                        case 2:
                                            topOffset = 12;
                                            break;
                                        case 3:
                                            topOffset = 7;
                                            tileX += 4;
                                            tileWidth -= 8;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Matches only when the sprite's bottom row is exactly the row
                                    // below the surface. Row-by-row scanning (Bubble and Actor)
                                    // always reaches that row, while a CharacterSprite tests only
                                    // its start and end rows. The break comes before posY is
                                    // written, so a row-stepping sprite keeps the previous row and
                                    // lands with its bottom on tileY + topOffset.
                                    if (rectsOverlap(curX, py + height - 1, curW, 1, tileX, tileY + topOffset + 1, tileWidth, 1)) {
                                        sprite.dirY = 0;
                                        sprite.grounded = true;
                                        if (sprite.mode != 5 && sprite.mode != 3 && sprite.mode != 7) {
                                            // Lands walking (mode 1) if it moved sideways this
                                            // call, idle (mode 0) otherwise, except in modes 3, 5
                                            // and 7.
                                            sprite.mode = incX == 0 ? (byte) 0 : (byte) 1;
                                        }
                                        if (airborne) {
                                            ((Bubble) sprite).superJump = false;
                                            ((Bubble) sprite).jumping = false;
                                            playerAirborne = false;
                                            if (sprite.controlMode == 0) {
                                                jumpStates[0] = false;
                                                jumpStates[1] = false;
                                                jumpStates[2] = false;
                                            }
                                        }
                                        stopped = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!stopped) {
                            // Standing on sprites: a live sprite in one of the listed states whose
                            // top row touches the sprite's bottom row acts as a platform inside
                            // the active window.
                            if ((airborne || bubbled) && sprites != null) {
                                for (int i = 0; i < sprites.length; i++) {
                                    if (sprites[i] != null) {
                                        Sprite3 other = sprites[i];
                                        if (other.alive
                                                && (other.animState == 3
                                                || other.animState == 1
                                                || other.animState == 6
                                                || other.animState == 7
                                                || other.animState == 8
                                                || other.animState == 13
                                                || other.animState == 14)
                                                && -scrollX - screenWidth / 2 < other.posX + other.frameWidth
                                                && other.posX < -scrollX + screenWidth * 3 / 2
                                                && rectsOverlap(curX, py + height - 1, curW, 1, other.hitX, other.hitY - 1, other.hitWidth, 1)) {
                                            if (bubbled) {
                                                sprite.setMode((byte) 12);
                                            } else {
                                                sprite.dirY = 0;
                                                sprite.grounded = true;
                                                if (sprite.mode != 5 && sprite.mode != 3 && sprite.mode != 7) {
                                                    sprite.mode = incX == 0 ? (byte) 0 : (byte) 1;
                                                }
                                                // The rider is carried by the platform sprite's own
                                                // speed for this call.
                                                sprite.posX += other.dirX;
                                                sprite.posY += other.dirY;
                                                if (airborne) {
                                                    ((Bubble) sprite).superJump = false;
                                                    ((Bubble) sprite).jumping = false;
                                                    playerAirborne = false;
                                                    if (sprite.controlMode == 0) {
                                                        jumpStates[0] = false;
                                                        jumpStates[1] = false;
                                                        jumpStates[2] = false;
                                                    }
                                                }
                                                // Platforms in animState 6 or 14 are marked
                                                // steppedOn; animState 14 also launches the rider
                                                // upward at speed 15.
                                                if (other.animState == 6) {
                                                    other.steppedOn = true;
                                                } else if (other.animState == 14) {
                                                    other.steppedOn = true;
                                                    sprite.dirY = -15;
                                                }
                                            }
                                            stopped = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Actors in stage 5 ride on each other.
                            if (stage == 5 && isActor) {
                                // The rider copies the other actor's posX outright rather than
                                // keeping an offset, and takes its speed. Entries are read with no
                                // null test, so every entry must be set in stage 5.
                                for (int i = 0; i < actors.length; i++) {
                                    if (actors[i].alive
                                            && sprite != actors[i]
                                            && rectsOverlap(curX, py + height - 1, curW, 1, actors[i].hitX, actors[i].hitY - 1, actors[i].hitWidth, 1)) {
                                        sprite.posX = actors[i].posX;
                                        sprite.dirX = actors[i].dirX;
                                        sprite.dirY = actors[i].dirY;
                                        sprite.grounded = true;
                                        stopped = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Stomp test for a Bubble that found no platform, using the Bubble's own
                        // hitbox fields rather than curX.
                        if (airborne) {
                            if (!stopped) {
                                if (enemies != null) {
                                    for (int i = 0; i < enemies.length; i++) {
                                        if (enemies[i] != null) {
                                            Sprite3 enemy = enemies[i];
                                            // Only enemies on the visible screen count, from
                                            // -scrollX to -scrollX + screenWidth, narrower than
                                            // the wider window used elsewhere; enemies in
                                            // animState 12 or 16 or already in mode 8 are ignored.
                                            if (enemy.animState != 16
                                                    && -scrollX < enemy.posX + enemy.frameWidth
                                                    && enemy.posX < -scrollX + screenWidth
                                                    && enemy.alive
                                                    && enemy.mode != 8
                                                    && enemy.animState != 12
                                                    && rectsOverlap(sprite.hitX, py + sprite.hitHeight - 1, sprite.hitWidth, 1, enemy.hitX, enemy.hitY - 1, enemy.hitWidth, 1)) {
                                                hitFlag = true;
                                                // A superJump stomp bounces at speed 19 and deals 2
                                                // damage, a normal one bounces at 16 and deals 1. An
                                                // enemy with 1 health dies either way and is knocked
                                                // out in the direction the Bubble faces, the
                                                // opposite of a Sprite2 kill; otherwise it is marked
                                                // damaged.
                                                if (sprite.superJump) {
                                                    sprite.dirY = -19;
                                                    enemy.health -= 2;
                                                } else {
                                                    sprite.dirY = -16;
                                                    enemy.health--;
                                                }
                                                if (enemy.health <= 0) {
                                                    enemy.mode = 8;
                                                    enemy.dirY = -5;
                                                    enemy.dirX = sprite.facing == 1 ? 2 : -2;
                                                } else {
                                                    enemy.damaged = true;
                                                }
                                                hitX = enemy.posX + enemy.frameWidth / 2;
                                                hitY = enemy.posY + enemy.frameHeight / 2;
                                                stopped = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // In stages 3 and 6 a Bubble can also stomp actors, with the same
                            // bounce speeds as enemy stomps; every stomped actor enters mode 6.
                            if (!stopped && (stage == 3 || stage == 6) && actors != null) {
                                for (int i = 0; i < actors.length; i++) {
                                    if (rectsOverlap(sprite.hitX, py + sprite.hitHeight - 1, sprite.hitWidth, 1, actors[i].hitX, actors[i].hitY - 1, actors[i].hitWidth, 1)) {
                                        hitFlag = true;
                                        hitX = actors[i].hitX + actors[i].hitWidth / 2;
                                        hitY = actors[i].hitY + actors[i].hitHeight / 2;
                                        if (sprite.superJump) {
                                            sprite.dirY = -19;
                                        } else {
                                            sprite.dirY = -16;
                                        }
                                        // An actor in animState 5 takes one point off bossHealth
                                        // instead of spawning anything.
                                        if (actors[i].animState == 5) {
                                            bossHealth--;
                                            if (bossHealth < 0) {
                                                bossHealth = 0;
                                            }
                                        } else {
                                            // Spawns one Sprite2 (two on a superJump) just left of
                                            // the actor's centre into the sprites ring. With 10
                                            // slots, index 8 is kept and a superJump fills slots 8
                                            // and 9; index 9 wraps to 0 first, so a write never
                                            // goes past the end.
                                            if (spawnIndex > sprites.length - 2) {
                                                spawnIndex = 0;
                                            }
                                            if (sprite.superJump) {
                                                if (sprites != null) {
                                                    sprites[spawnIndex] = new Sprite2((byte) 17, hitX - 7, hitY);
                                                }
                                                spawnIndex++;
                                            }
                                            if (sprites != null) {
                                                sprites[spawnIndex] = new Sprite2((byte) 17, hitX - 7, hitY);
                                            }
                                            spawnIndex++;
                                        }
                                        actors[i].setMode((byte) 6);
                                        stopped = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Any stop ends the descent: a CharacterSprite applies its landing turn
                        // and bounce, and posY stays at the last accepted row.
                        if (stopped) {
                            if (isOwner) {
                                if (sprite.turnOnLand > 0) {
                                    sprite.facing = 2;
                                }
                                switch (sprite.animState) {
                                    case 4:
                                        sprite.dirY = CharacterSprite.bouncePattern[sprite.bounceStep];
                                        sprite.bounceStep = (byte) ((sprite.bounceStep + 1) % CharacterSprite.bouncePattern.length);
                                        break descend;
                                    default:
                                        break descend;
                                }
                            }
                            if (bubbled) {
                                sprite.setMode((byte) 12);
                            }
                            break;
                        }
                    }

                    // No collision on this row: the sprite moves down to it and is airborne.
                    sprite.posY = py;
                    // Modes 3 to 9 except 8's peers listed here and mode 12 keep their mode while
                    // falling; all others become mode 2.
                    if (sprite.mode != 8 && sprite.mode != 6 && sprite.mode != 4 && sprite.mode != 9 && sprite.mode != 5 && sprite.mode != 3 && sprite.mode != 7
                            && sprite.mode != 12) {
                        sprite.mode = 2;
                    }
                    sprite.grounded = false;
                    // Snap to the ground when within a few pixels of it.
                    if ((airborne || isClient || isOwner) && Math.abs(maxY - height + lastSpecialOffset - py) <= 6 && sprite.mode != 6) {
                        if (airborne) {
                            ((Bubble) sprite).superJump = false;
                            ((Bubble) sprite).jumping = false;
                            playerAirborne = false;
                            if (sprite.controlMode == 0) {
                                jumpStates[0] = false;
                                jumpStates[1] = false;
                                jumpStates[2] = false;
                            }
                        }
                        // posY is not moved to the ground; only grounded and the mode change. With
                        // maxY 240, height 32 and offset 6, any py from 208 to 220 counts, and the
                        // next row clears grounded again before re-testing.
                        sprite.grounded = true;
                        if (sprite.mode != 5 && sprite.mode != 3 && sprite.mode != 7) {
                            sprite.mode = incX == 0 ? (byte) 0 : (byte) 1;
                        }
                    }
                    // Over a pit, once the sprite's bottom passes pitY it enters mode 8 and will
                    // fall out; a Sprite2 in animState 13 and a CharacterSprite in animState 6 are
                    // exempt.
                    if (pitY > 0 && sprite.posY + sprite.frameHeight > pitY && (!isClient || sprite.animState != 13) && (!isOwner || sprite.animState != 6)) {
                        sprite.mode = 8;
                    }
                }
            }
            // Landing or standing drops horizontal speed, except in mode 6.
            if (sprite.grounded && sprite.mode != 6) {
                sprite.dirX = 0;
            }
            // Skips the free-fall code, which is meant only for sprites that bypassed the terrain
            // block.
            return;
        }
        // Free fall for mode 8 and 16: the hit and attack boxes are zeroed so nothing collides
        // with the sprite, and no terrain is consulted.
        sprite.setHitBox(0, 0, 0, 0);
        sprite.setAttackBox(0, 0, 0, 0);
        // A falling Bubble drops straight down with no sideways drift.
        if (airborne) {
            incX = 0;
        }
        sprite.posX += incX;
        sprite.posY += incY;
        // More than one sprite height below floorY the sprite is removed, except a Sprite2 in
        // animState 6.
        if (sprite.posY > floorY + height) {
            if (!isClient || sprite.animState != 6) {
                sprite.alive = false;
            }
            // A Bubble falling out costs a life unless paused is set. The outcomes are, in order:
            // game over with nextMode 12 when lives go below 0; a pause with nextMode 0 when
            // isPlaying() reports true; otherwise an in-place respawn through reset and
            // requestMode(10).
            if (airborne && !paused) {
                energy = 10;
                lives--;
                if (lives < 0) {
                    lives = 0;
                    finished = true;
                    nextMode = 12;
                } else if (isPlaying()) {
                    paused = true;
                    finished = true;
                    nextMode = 0;
                } else {
                    sprite.reset();
                    requestMode(10);
                    active = false;
                    respawnCounter = 0;
                }
                // Logs the remaining lives after every counted fall.
                Logger.log(new StringBuffer().append("life = ").append(lives).toString());
            }
        }
    }
}
