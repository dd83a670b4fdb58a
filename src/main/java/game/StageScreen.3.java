/*
 * Runs one frame of a side-scrolling stage: update() returns early in several phases, otherwise it
 * handles lives, stage-end detection, scrolling background items for stages 7 and 11, movement of
 * the player and other sprites, and then collision passes against the boss. While fireHeld is set,
 * update() instead advances runPhase() once per call until it reports completion; that sequence
 * replaces the player Bubble with one of the other form. applyHit settles a contact between the
 * boss and another sprite according to that sprite's type. The bullets, sprites, boss, stage and
 * frameCount fields are static, so every instance shares them.
 */
package game;

import app.game.GameScreen;
import app.game.Logger;
import java.util.Enumeration;
import java.util.Vector;

public class StageScreen {

    private Bubble player;

    /**
     * Stays -1 until stage 7 is cleared, when it becomes 13 together with finished.
     */
    public int nextMode = -1;
    /**
     * While true, update() does nothing but advance runPhase(), and it clears this flag once
     * runPhase() returns true.
     */
    private boolean fireHeld;
    public int viewWidth;
    public boolean cleared;
    private int cooldown;
    private int heroState;

    public int textScroll;
    public int scrollX;
    /**
     * Counts only frames spent in phase 0; its remainder modulo 60 or 80 times background item
     * spawns.
     */
    public static int frameCount;
    private int exitStep;
    private int phase;
    /**
     * Shared Vector of Sprite3 objects, emptied when stage 7 or 11 is completed and tested against
     * the boss on stage 13.
     */
    public static Vector bullets = new Vector();
    public Bubble hero = new Bubble((byte) 2);

    public boolean finished;
    public boolean waiting = false;
    /**
     * Counts runPhase() calls; dividing it by two selects the transformation step.
     */
    private int transformTick;
    public int stepSize = 6;
    public int scrollY;
    public static int stage = 0;
    public int lives = 10;
    public static Sprite3[] sprites;
    public Sprite3[] enemies;
    public static Sprite3 boss;
    Sprite3[] actors;
    private Sprite3[] backSprites;
    public boolean active;
    /**
     * Index 4 gates the text scroll in phase 2; runPhase() clears every entry when it finishes.
     */
    public boolean[] enemyDead;
    /**
     * Set with hitX and hitY, the centre of the struck sprite, whenever the boss lands a hit.
     */
    public boolean hitFlag;
    public int hitX;
    public int hitY;

    public void update() {
        if (!active) {
            return;
        }
        // The transformation takes over the whole frame, so nothing else moves until it completes.
        if (fireHeld) {
            if (runPhase()) {
                fireHeld = false;
            }
            return;
        }
        if (phase == 2) {
            if (enemyDead[4]) {
                textScroll--;
            }
            return;
        }
        if ((stage == 1 || stage == 6) && phase == 13) {
            return;
        }
        if (phase == 10 || phase == 4 || phase == 1 ||
            phase == 14 || phase == 11 || phase == 16 || phase == 12) {
            return;
        }
        // Mode 14 is left alone, so a player already in that mode is not switched to 16.
        if (lives <= 0 && player.mode != 14) {
            player.setMode((byte) 16);
        }
        // Clamps the player at x 5160 on stage 6; a frameWidth of 30 gives posX 5130.
        if (stage == 6 && player.posX + player.frameWidth >= 5160) {
            player.posX = 5160 - player.frameWidth;
            exitStep = 1;
            requestMode(13);
        }
        // cleared latches, so the completion branch runs only once per stage.
        if (!cleared && isStageComplete()) {
            cleared = true;
            if (stage == 7 || stage == 11) {
                bullets.removeAllElements();
                if (backSprites != null) {
                    backSprites = null;
                }
                player.setMode((byte) 0);
                if (actors != null) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].posX = actors[i].posX - 8;
                    }
                }
            }
            Logger.log(new StringBuffer().append("mode:").append(phase).toString());
        }
        // On stage 7 this returns every frame after clearing, pushing the player 10 px right in
        // phase 0 and the actors 8 px left.
        if (cleared && phase != 11 && cooldown == 0) {
            if (stage == 7) {
                if (phase != 13) {
                    finished = true;
                    nextMode = 13;
                }
                if (phase == 0) {
                    player.posX += 10;
                }
                for (int i = 0; i < actors.length; i++) {
                    actors[i].posX = actors[i].posX - 8;
                }
                return;
            }
            requestMode(11);
        }
        // In phase 11, stages 7 and 11 always stop here, and other stages stop once the player has
        // landed.
        if (phase == 11 && (stage != 7 && stage != 11 && player.landed || stage == 7 || stage == 11)) {
            return;
        }
        updateControls();
        // Spawns a new item layout on counted frames 59, 119 and so on for stage 7, or 79, 159 for
        // stage 11.
        if (stage == 7 || (stage == 11 && !cleared)) {
            if (backSprites != null) {
                if (stage == 7 && frameCount % 60 == 59 ||
                    stage == 11 && frameCount % 80 == 79) {
                    layoutMenuItems((byte) GameScreen.randomInt(3, 9));
                }
                int i = 0;
                // Moves each live item left by 6 px on stage 7 or 4 px on stage 11, but updates
                // only the items on screen.
                do {
                    if (i >= backSprites.length) {
                        break;
                    }
                    if (backSprites[i].alive) {
                        backSprites[i].posX = backSprites[i].posX - (stage == 7 ? 6 : 4);
                        if (isOnScreen(backSprites[i].posX, backSprites[i].posY,
                                       backSprites[i].frameWidth,
                                       backSprites[i].frameHeight)) {
                            backSprites[i].update(0, 0);
                        }
                    }
                    i++;
                } while (true);
            }
        }
        // The player is frozen only when animState is 4 during phase 13.
        if (player.animState != 4 || phase != 13) {
            if (player.mode != 14) {
                moveSprite(player);
            }
            player.update(0, 0);
        }
        if (DebugFlags.enabledA && phase == 0) {
            triggerTutorial();
        }
        if (actors != null) {
            updateStageSprites();
        }
        // The view spans -scrollX to -scrollX + viewWidth; a boss outside it or already dead is
        // dropped to null, so later passes skip it.
        if (boss != null) {
            if (boss.posX <= -scrollX + viewWidth &&
                boss.posX + boss.frameWidth >= -scrollX && boss.alive) {
                boss.update(0, 0);
                if (boss.alive) {
                    moveSprite(boss);
                }
            } else {
                boss = null;
            }
        }
        if (sprites != null) {
            updateGlobalSprites();
        }
        if (enemies != null) {
            updateEnemies();
        }
        if (bullets.size() > 0) {
            updateEffects();
        }
        checkCollisions(player);
        // Enemy checks require an on-screen, living sprite that is not in mode 8; applyHit always
        // returns true, so any collision sets hitFlag.
        if (boss != null) {
            Sprite3 s = null;
            if (enemies != null) {
                int n = enemies.length;
                for (int i = 0; i < n; i++) {
                    if (enemies[i] != null) {
                        s = enemies[i];
                        if (s.alive &&
                            -scrollX < s.posX + s.frameWidth &&
                            s.posX < -scrollX + viewWidth &&
                            s.mode != 8 &&
                            boss.collidesWith(s) && applyHit(s)) {
                            hitFlag = true;
                            hitX = s.posX + s.frameWidth / 2;
                            hitY = s.posY + s.frameHeight / 2;
                        }
                    }
                }
            }
            // Only stage 13 tests bullets against the boss, and bullets already in mode 12 are
            // ignored.
            if (stage == 13) {
                s = null;
                Enumeration e = bullets.elements();
                while (e.hasMoreElements()) {
                    s = (Sprite3) e.nextElement();
                    if (s.alive && s.mode != 12 && boss.collidesWith(s)) {
                        applyHit(s);
                    }
                }
            }
            if (actors != null) {
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i].alive && actors[i].animState != 6 &&
                        actors[i].mode != 8 &&
                        boss.collidesWith(actors[i]) && applyHit(actors[i])) {
                        hitFlag = true;
                        hitX = actors[i].posX + actors[i].frameWidth / 2;
                        // Unlike the enemy case, the vertical hit point is taken from the boss
                        // centre.
                        hitY = boss.posY + boss.frameHeight / 2;
                    }
                }
            }
        }
        // frameCount pauses outside phase 0, so spawn timing pauses with it.
        if (phase == 0) {
            frameCount++;
        }
    }

    /**
     * True when the sprite's centre lies within 20 px of x = 132; posX 100 with frameWidth 40
     * gives centre 120 and a difference of 12, so true.
     */
    private static boolean isNearCenter(Sprite3 s) {
        return Math.abs((s.posX + s.frameWidth / 2) - 132) <= 20;
    }

    /**
     * The type checks run in this order, so a sprite matching an earlier branch never reaches a
     * later one; the result is always true.
     */
    public boolean applyHit(Sprite3 target) {
        if (target instanceof CharacterSprite) {
            boss.mode = 12;
            // animState 16 changes mode only near the centre, while states 0 and 7 go straight to
            // mode 7.
            if (target.animState == 16) {
                if (isNearCenter(target)) {
                    target.setMode((byte) 5);
                }
            } else if (target.animState == 0 || target.animState == 7) {
                target.setMode((byte) 7);
            } else {
                // offsetX acts as a remaining-hit count; at zero the target drops to mode 8 with
                // an upward speed of 5 and is pushed away from the side the boss faces.
                target.offsetX--;
                if (target.offsetX <= 0) {
                    target.offsetX = 0;
                    target.mode = 8;
                    target.dirY = -5;
                    target.dirX = boss.facing == 1 ? -2 : 2;
                } else {
                    target.hit = true;
                }
            }
        } else if (target instanceof Actor) {
            // Actors in animState 6 are ignored entirely, and those in animState 7 keep their
            // horizontal speed when knocked out.
            if (target.animState != 6) {
                boss.setMode((byte) 12);
                target.offsetX--;
                if (target.offsetX <= 0) {
                    target.offsetX = 0;
                    target.setMode((byte) 8);
                    target.dirY = -5;
                    if (target.animState != 7) {
                        target.dirX = boss.facing == 1 ? -2 : 2;
                    }
                } else {
                    target.hit = true;
                }
            }
        } else if (target instanceof AnimatedSprite) {
            // Both sides switch to mode 12 on contact with an AnimatedSprite.
            boss.setMode((byte) 12);
            target.setMode((byte) 12);
        }
        return true;
    }

    // Swaps the player between its two forms, one step every two ticks.
    private boolean runPhase() {
        // Each case acts only on even ticks, so the steps fall at ticks 0, 2, 4 and 6, and tick 8
        // finishes, making nine calls in all.
        int divisor = 2;
        switch (transformTick / divisor) {
            case 0:
                if (transformTick % divisor == 0) {
                    // Lifts the player by 10 px in form 0 or 4 px otherwise before the animation
                    // starts.
                    player.posY -= player.animState == 0 ? 10 : 4;
                    player.setMode((byte) 2);
                    player.frame = player.animState == 0 ? 0 : 1;
                    heroState = 2;
                }
                break;
            case 1:
                if (transformTick % divisor == 0) {
                    player.frame = 2;
                    heroState = 3;
                }
                break;
            case 2:
                if (transformTick % divisor == 0) {
                    int sx = player.posX;
                    int sy = player.posY;
                    int h = player.frameHeight;
                    byte dir = player.facing;
                    byte prevMode = player.animState;
                    // The new Bubble takes type 0 if the old form's animState was nonzero,
                    // otherwise type 1.
                    player = new Bubble(prevMode != 0 ? (byte) 0 : (byte) 1);
                    player.posX = sx;
                    // Keeps the bottom edge fixed: sy 100 and h 40 with a new height of 30 give
                    // posY 110.
                    player.posY = (sy + h) - player.frameHeight;
                    player.facing = dir;
                    player.setMode((byte) 2);
                    player.frame = 2;
                    heroState = 2;
                    player.update(0, 0);
                    moveSprite(player);
                    Logger.log(new StringBuffer().append("xx = ").append(player.frameWidth - player.hitWidth).toString());
                    // Tests visible sprites in states 7, 14, 8 or 3 against the player's hit box
                    // with its top 15 or 20 px removed, and handles only the first overlap.
                    if (sprites != null) {
                        for (int i = 0; i < sprites.length; i++) {
                            if (sprites[i] != null &&
                                (sprites[i].animState == 7 || sprites[i].animState == 14 ||
                                 sprites[i].animState == 8 || sprites[i].animState == 3) &&
                                isOnScreen(sprites[i].posX, sprites[i].posY,
                                           sprites[i].frameWidth, sprites[i].frameHeight)) {
                                sprites[i].update(0, 0);
                                if (rectsOverlap(player.hitX,
                                                 player.hitY + (player.animState == 0 ? 15 : 20),
                                                 player.hitWidth,
                                                 player.hitHeight - (player.animState == 0 ? 15 : 20),
                                                 sprites[i].hitX, sprites[i].hitY,
                                                 sprites[i].hitWidth, sprites[i].hitHeight)) {
                                    // Pushes the player left by the overlap plus the
                                    // frame-to-hitbox margin: hitX 50, hitWidth 20, sprite hitX 60
                                    // and frameWidth 30 shift posX by 20.
                                    if (player.hitX < sprites[i].hitX) {
                                        player.posX -= player.hitX + player.hitWidth - sprites[i].hitX +
                                                       (player.frameWidth - player.hitWidth);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                if (transformTick % divisor == 0) {
                    player.frame = player.animState == 0 ? 0 : 1;
                    heroState = 0;
                }
                break;
            case 4:
                // Returns without incrementing transformTick, which tells update() to clear
                // fireHeld.
                for (int i = 0; i < enemyDead.length; i++) {
                    enemyDead[i] = false;
                }
                return true;
        }
        transformTick++;
        return false;
    }
}
