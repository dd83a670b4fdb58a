/*
 * Turns key events and sprite overlaps into stage state for a scrolling level. keyPressed and
 * keyReleased dispatch on phase. During play they mostly raise and lower held-key flags in
 * enemyDead, or set the player's vertical speed directly, so each release undoes what the matching
 * press set. checkCollisions walks the back sprites, sprites, bullets, enemies and level alarms
 * that overlap the visible window, and hands contacts to handleCollision, which applies pickups,
 * platform landings, stomps and damage. Both write the shared health, lives and bellCount, and the
 * static level, gauge, sprites, bullets and boss. A finished flag set together with nextMode is
 * how a dialogue or stage asks to move on.
 */
package game;

import app.game.engine.GameScreen;
import app.game.Logger;
import java.util.Enumeration;
import java.util.Vector;

public class StageScreen {
    /**
     * Set together with nextMode whenever a dialogue or stage ends.
     */
    public boolean finished;
    /**
     * Stays at -1 until a transition is requested; input sets it to 13, 14, 15 or 10 depending on
     * level and dialogue state.
     */
    public int nextMode = -1;
    public boolean paused = false;
    /**
     * Every gameplay key is gated on this actor's alive flag, animState and mode; handleCollision
     * likewise acts only when the colliding actor is an Overlay.
     */
    private Overlay player;
    /**
     * Raised by the 48 key with quickActionTimer reset to 0. It is only allowed while the player
     * is in animState 0 or 1 and mode 0, and level is neither 0 nor 13.
     */
    private boolean quickActionPending;
    private int quickActionTimer;
    /**
     * Set when fire is pressed while the player is in mode 2; from then on it keeps fire from
     * switching the player into mode 5.
     */
    private boolean jumped = false;
    public int viewWidth;
    /**
     * Objects count as visible when their posX lies between -scrollX and -scrollX + viewWidth. For
     * example, with scrollX -100 and viewWidth 176 the window runs from 100 to 275.
     */
    public int scrollX;
    public int offsetY;
    /**
     * Static, so every StageScreen instance shares it. displayLevel copies it when the instance is
     * built, and the level 6 dialogue sets displayLevel to level + 1 before asking for mode 10.
     */
    public static int level = 0;
    public int displayLevel = StageScreen.level;
    /**
     * Player hit points, kept in 0..10: damage clamps at 0 and healing pickups cap at 10.
     */
    public int health = 10;
    /**
     * Capped at 9 when a 100th bell grants a life.
     */
    public int lives = 2;
    /**
     * Drained by 5 each time fire is pressed in animState 2 while the player is in mode 14 and
     * health is above zero. Mode 14 is entered by the level 3 alarm grab. Nothing in this code
     * clamps it.
     */
    public static int gauge = 0;
    public static Actor[] sprites;
    public Actor[] enemies;
    public static Vector bullets = new Vector();
    public static Actor boss;
    /**
     * Bells collected toward the next life; reaching exactly 100 adds a life and resets the count
     * to 0.
     */
    public int bellCount = 0;
    /**
     * ox2 and oy2 record the player's position when the 56 key starts a drop: ox2 = posX + scrollX
     * and oy2 = offsetY + posY - 30. With posX 40, scrollX 10, offsetY 20 and posY 80 this gives
     * 50 and 70.
     */
    private int ox2;
    private int oy2;
    Actor[] alarms;
    /**
     * Only touched by the phase 2 confirm on level 3, which moves it from 0 to 1.
     */
    private int counter = 0;
    public boolean dialogReady;
    public int levelItemCount;
    /**
     * Selects which input table keyPressed uses: 0 for play, and 2, 4, 10 and 13 for the text
     * screens. updateSprite uses 16 to pick a raised ground line.
     */
    private int phase;
    /**
     * Checked first in checkCollisions; entries in mode 8 are skipped like dead ones.
     */
    private Actor[] backSprites;
    public boolean active;
    private String hint;
    /**
     * flags[6] records that the level 0 bell hint has been shown, so it appears only once per
     * instance.
     */
    private boolean[] flags;
    /**
     * Its length bounds how far the level 5 and level 11 boss dialogues advance textIndex2.
     */
    public String[] evilLaughSeq;
    /**
     * Current dialogue page; every advance also resets cursorBlink2 to 0.
     */
    public int textIndex2;
    /**
     * While this is above 2 and scrollDirty is false, a confirm press consumes one line instead of
     * advancing textIndex2. The press also sets scrollDirty, so no second scroll happens until
     * scrollDirty is false again.
     */
    public int textLines2;
    public boolean scrollDirty;
    /**
     * Picks the level 6 dialogue branch. With 0, a four-page talk ends the stage; with 1, the
     * bossState 4 to 6 sequence runs.
     */
    private int ex;
    /**
     * Dialogue step used by phase 13. Input advances it only from the specific values checked at
     * each level branch.
     */
    private int bossState;
    private int cursorBlink2;
    /**
     * Held-key flags indexed 0 to 10, set on press and cleared on release. The pairs 0/2 and 3/5
     * are kept mutually exclusive, so opposite keys never both count as held. Index 4 is fire and
     * index 6 the drop.
     */
    public boolean[] enemyDead;
    /**
     * Raised whenever an enemy or hazard takes damage or is knocked out.
     */
    public boolean hasStatsDirty;
    /**
     * Centre of the last enemy struck, computed as posX + frameWidth / 2 and posY + frameHeight /
     * 2.
     */
    public int bossX, bossY;
    /**
     * Raised when a 100th bell grants a life, even when lives was already at 9 and gets capped
     * back.
     */
    private boolean lifeGained;

    // Key codes: -1..-5 are the direction and fire keys, -7 the right soft key, 48..56 the number keys.
    public void keyPressed(int keyCode) {
        // Every key is ignored until the screen is active.
        if (!active) {
            return;
        }
        // Each phase reads keys differently; keys arriving in a phase not listed below are
        // dropped.
        switch (phase) {
            case 0:
                // No gameplay input is taken while the player is dead or in mode 8 or 16; health
                // reaching 0 is what puts the player into mode 16.
                if (player.alive && player.mode != 8 && player.mode != 16) {
                    switch (keyCode) {
                        case -5:
                        case 53:
                            // Fire only starts a new move from animState 0 or 1. In animState 2 it
                            // spends gauge during the mode 14 grab, and in animState 4 it raises
                            // held flag 4.
                            if (player.animState != 0 && player.animState != 1) {
                                if (player.animState == 2) {
                                    if (player.mode == 14 && health > 0) {
                                        gauge -= 5;
                                    }
                                    break;
                                }
                                if (player.animState == 4) {
                                    enemyDead[4] = true;
                                }
                                break;
                            }
                            // Starting mode 5 is refused while the player is already in mode 5, 6
                            // or 9, after jumped is set, while damaged, or while a boss exists. A
                            // press from mode 2 sets jumped before the switch, so a second
                            // airborne fire is refused.
                            if (player.mode != 5 && player.mode != 6 && player.mode != 9
                                    && !jumped && !player.damaged && boss == null) {
                                if (player.mode == 2) {
                                    jumped = true;
                                }
                                player.setMode((byte) 5);
                            }
                            break;
                        case -4:
                            // In animState 3 or 4 this key holds flag 5, but only if flag 3 is not
                            // already held; in any other animState it sets flag 10.
                            if (player.animState != 4 && player.animState != 3) {
                                enemyDead[10] = true;
                                break;
                            }
                            if (!enemyDead[3]) {
                                enemyDead[5] = true;
                            }
                            break;
                        case -3:
                            // Mirror of the key above: in animState 3 or 4 it holds flag 3 unless
                            // flag 5 is held, otherwise it sets flag 9.
                            if (player.animState != 4 && player.animState != 3) {
                                enemyDead[9] = true;
                                break;
                            }
                            if (!enemyDead[5]) {
                                enemyDead[3] = true;
                            }
                            break;
                        case -2:
                            // In animState 3 the key drives vertical speed directly (dirY 4),
                            // which keyReleased zeroes; in other states it is held flag 8.
                            if (player.animState == 3) {
                                player.dirY = 4;
                                break;
                            }
                            enemyDead[8] = true;
                            break;
                        case -1:
                            // animState 4 maps this key to flag 1, animState 3 to an upward speed
                            // of -4, and every other state to flag 7.
                            if (player.animState == 4) {
                                enemyDead[1] = true;
                                break;
                            }
                            if (player.animState == 3) {
                                player.dirY = -4;
                                break;
                            }
                            enemyDead[7] = true;
                            break;
                        case 48:
                            // The quick action only arms from a standing state in mode 0, and
                            // never on levels 0 and 13.
                            if (player.animState != 0 && player.animState != 1 || player.mode != 0
                                    || level == 0 || level == 13) {
                                break;
                            }
                            quickActionPending = true;
                            quickActionTimer = 0;
                            break;
                        case 49:
                            // Flag 0 is refused while flag 2 is held, and the 51 key refuses flag
                            // 2 while flag 0 is held, so at most one of the two is set.
                            // keyReleased turns mode 4 back into mode 2 when either key is let go.
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2
                                    || player.mode == 4 || player.mode == 14 || player.mode == 5
                                    || player.mode == 6 || enemyDead[2]) {
                                break;
                            }
                            enemyDead[0] = true;
                            break;
                        case 50:
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2) {
                                if (player.animState == 3) {
                                    player.dirY = -4;
                                }
                                break;
                            }
                            // Outside animState 3, this key needs animState 0 to 2 and a mode
                            // other than 5, 6 or 14 to hold flag 1.
                            if (player.mode != 6 && player.mode != 5 && player.mode != 14) {
                                enemyDead[1] = true;
                            }
                            break;
                        case 51:
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2
                                    || player.mode == 4 || player.mode == 14 || player.mode == 5
                                    || player.mode == 6 || enemyDead[0]) {
                                break;
                            }
                            enemyDead[2] = true;
                            break;
                        case 52:
                            // Keys 52 and 54 mirror -3 and -4, but they are not gated on
                            // animState: each holds its flag only when the opposite flag is free.
                            if (player.mode != 6 && player.mode != 5 && player.mode != 14 && !enemyDead[5]) {
                                enemyDead[3] = true;
                            }
                            break;
                        case 54:
                            if (player.mode != 6 && player.mode != 5 && player.mode != 14 && !enemyDead[3]) {
                                enemyDead[5] = true;
                            }
                            break;
                        case 56:
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2) {
                                if (player.animState == 3) {
                                    player.dirY = 4;
                                }
                                break;
                            }
                            // The drop works only from mode 2. It records the start point in ox2
                            // and oy2, then sends the player straight down at dirY 25 with no
                            // sideways speed and marks it damaged. While damaged stays set, the
                            // next stomp does double damage and fire cannot start mode 5.
                            if (player.mode == 2) {
                                enemyDead[6] = true;
                                ox2 = player.posX + scrollX;
                                oy2 = offsetY + player.posY - 30;
                                player.dirY = 25;
                                player.dirX = 0;
                                player.damaged = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            // Phase 2: the right soft key skips straight to the next mode, and fire pages through
            // the level's text.
            case 2:
                switch (keyCode) {
                    case -7:
                        finished = true;
                        // Levels 1, 6 and 11 go to mode 13, level 14 goes to 15, and every other
                        // level goes to 14.
                        if (level != 1 && level != 6 && level != 11) {
                            if (level == 14) {
                                nextMode = 15;
                                break;
                            }
                            nextMode = 14;
                            break;
                        }
                        nextMode = 13;
                        break;

                    case -5:
                    case 53:
                        {
                            // Levels 2, 6, 7, 9 and 11 to 14 only hold fire flag 4 here, and
                            // levels 0, 1, 3, 4 and 8 page text. Any other level ignores fire.
                            if (level != 0 && level != 1 && level != 4 && level != 3 && level != 8) {
                                if (level != 2 && level != 6 && level != 7 && level != 9
                                        && level != 11 && level != 12 && level != 13 && level != 14) {
                                    break;
                                }
                                enemyDead[4] = true;
                                break;
                            }
                            if (textLines2 > 2 && !scrollDirty) {
                                textLines2--;
                                scrollDirty = true;
                                break;
                            }
                            // maxStep is the page count for the level, so the press made on page
                            // maxStep - 1 ends the screen. For level 4, textIndex2 runs from 0 to
                            // 6 and the seventh press finishes with nextMode 14.
                            int maxStep = 0;
                            switch (level) {
                                case 0:
                                    maxStep = 10;
                                    break;
                                case 1:
                                    maxStep = 2;
                                    break;
                                case 3:
                                    if (counter == 0) counter = 1;
                                    maxStep = 2;
                                    break;
                                case 4:
                                    maxStep = 7;
                                    break;
                                case 8:
                                    maxStep = 6;
                                    break;
                                default:
                                    break;
                            }

                            if (textIndex2 < maxStep - 1) {
                                textIndex2++;
                                cursorBlink2 = 0;
                                break;
                            }
                            finished = true;
                            nextMode = 14;
                            // Level 1 leaves for mode 13 instead of 14.
                            if (level == 1) nextMode = 13;
                            break;
                        }
                    default:
                        break;
                }
                break;

            // Phase 4 closes its text only once dialogReady is set. Extra lines scroll first, and
            // then requestMode(0) is called.
            case 4:
                switch (keyCode) {
                    case -5:
                    case 53:
                        if (dialogReady) {
                            if (textLines2 > 2 && !scrollDirty) {
                                textLines2--;
                                scrollDirty = true;
                            } else {
                                requestMode(0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            // Phase 10 confirm: the listed levels request mode 2, level 5 requests 13, and any
            // level left over, such as 10, requests 14.
            case 10:
                switch (keyCode) {
                    case -5:
                    case 53:
                        if (level != 0 && level != 1 && level != 2 && level != 3
                                && level != 4 && level != 6 && level != 7
                                && level != 8 && level != 9 && level != 11
                                && level != 12 && level != 13 && level != 14) {
                            if (level == 5)
                                requestMode(13);
                            else
                                requestMode(14);
                        } else {
                            requestMode(2);
                        }
                        // Levels 1, 4, 7, 10, 11 and 13 always clear with primaryColor. Other
                        // levels pick by level % 3: 0 gives primary, 1 secondary and 2 tertiary.
                        // Level 5 gives 5 % 3 = 2, so tertiaryColor; level 4 would give 1 but is
                        // forced to primary.
                        GameScreen.clearScreen(level != 1 && level != 4 && level != 7
                                && level != 10 && level != 11 && level != 13
                                ? level % 3 == 0 ? PlayerState.primaryColor
                                : level % 3 == 1 ? PlayerState.secondaryColor : PlayerState.tertiaryColor
                                : PlayerState.primaryColor);
                        break;
                    default:
                        break;
                }
                break;

            // Phase 13 runs the boss dialogues; as in the other phases, pending scroll lines are
            // consumed before any step is taken.
            case 13:
                switch (keyCode) {
                    case -5:
                    case 53:
                        if (textLines2 > 2 && !scrollDirty) {
                            textLines2--;
                            scrollDirty = true;
                            break;
                        }
                        // Level 1: in bossState 1, 3, 5, 7 or 10, confirm just moves to the next
                        // state. In bossState 14 it pages textIndex2 up to 9 and then finishes
                        // with nextMode 14. Other states ignore the key.
                        if (level == 1) {
                            if (bossState != 1 && bossState != 3
                                    && bossState != 5 && bossState != 7
                                    && bossState != 10) {
                                if (bossState == 14) {
                                    if (textIndex2 < 9) {
                                        textIndex2++;
                                        cursorBlink2 = 0;
                                    } else {
                                        finished = true;
                                        nextMode = 14;
                                    }
                                }
                                break;
                            }
                            bossState++;
                            break;
                        }
                        // Level 5 pages through evilLaughSeq in bossState 0 or 36. In bossState 0,
                        // the press made at textIndex2 1 sets bossState to 1 instead of advancing,
                        // which pauses the talk. Once textIndex2 reaches the last index, the stage
                        // finishes with nextMode 14.
                        if (level == 5 && (bossState == 0 || bossState == 36)) {
                            if (textIndex2 < evilLaughSeq.length - 1) {
                                if (textIndex2 == 1 && bossState == 0) {
                                    bossState = 1;
                                    break;
                                }
                                textIndex2++;
                                cursorBlink2 = 0;
                                break;
                            }
                            finished = true;
                            nextMode = 14;
                            break;
                        }
                        // Level 6 consumes every confirm here, branching on ex.
                        if (level == 6) {
                            if (ex == 0) {
                                if (textIndex2 < 3) {
                                    textIndex2++;
                                    cursorBlink2 = 0;
                                    break;
                                }
                                finished = true;
                                nextMode = 14;
                                break;
                            }
                            if (ex == 1) {
                                // With ex 1, bossState 4 pages up to textIndex2 8 and then moves
                                // to bossState 5. bossState 6 ends the stage toward mode 10 with
                                // displayLevel one past level; for example, level 6 shows 7.
                                if (bossState == 4) {
                                    if (textIndex2 < 8) {
                                        textIndex2++;
                                        cursorBlink2 = 0;
                                    } else {
                                        bossState = 5;
                                    }
                                } else if (bossState == 6) {
                                    displayLevel = level + 1;
                                    finished = true;
                                    nextMode = 10;
                                }
                            }
                            break;
                        }
                        // Level 7 pages up to textIndex2 2 in bossState 0 and then sets bossState
                        // 1. In bossState 3 it pages up to 5 and then sets bossState 4.
                        if (level == 7 && (bossState == 0 || bossState == 3)) {
                            if (bossState == 0) {
                                if (textIndex2 < 2) {
                                    textIndex2++;
                                    cursorBlink2 = 0;
                                    break;
                                }
                                bossState = 1;
                                break;
                            }
                            if (bossState == 3) {
                                if (textIndex2 < 5) {
                                    textIndex2++;
                                    cursorBlink2 = 0;
                                } else {
                                    bossState = 4;
                                }
                            }
                            break;
                        }
                        // Level 11 works like level 5, but it pages in bossState 0 or 11 and
                        // pauses at textIndex2 2 by setting bossState 1.
                        if (level == 11 && (bossState == 0 || bossState == 11)) {
                            if (textIndex2 < evilLaughSeq.length - 1) {
                                if (bossState == 0 && textIndex2 == 2) {
                                    bossState = 1;
                                } else {
                                    textIndex2++;
                                    cursorBlink2 = 0;
                                }
                            } else {
                                finished = true;
                                nextMode = 14;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * A release undoes the matching press: flags go false, and any speed the press set directly is
     * zeroed. Nulls are checked first and phase is not consulted, so a release clears flags in
     * every phase.
     */
    public void keyReleased(int keyCode) {
        if (!active) return;
        if (enemyDead == null) return;
        if (player == null) return;

        switch (keyCode) {
            case -5:
            case 53:
                enemyDead[4] = false;
                break;

            case -4:
                // A press in animState 3 or 4 held flag 5, so the release also clears it and stops
                // sideways motion; flag 10 is cleared either way.
                if (player.animState == 4
                        || player.animState == 3) {
                    enemyDead[5] = false;
                    player.dirX = 0;
                }
                enemyDead[10] = false;
                break;

            case -3:
                if (player.animState == 4
                        || player.animState == 3) {
                    enemyDead[3] = false;
                    player.dirX = 0;
                }
                enemyDead[9] = false;
                break;

            case -2:
                // Vertical speed that the press set in animState 3 is stopped here.
                if (player.animState == 3)
                    player.dirY = 0;
                enemyDead[8] = false;
                break;

            case -1:
                if (player.animState == 3)
                    player.dirY = 0;
                enemyDead[7] = false;
                break;

            case 49:
                enemyDead[0] = false;
                // Letting go of 49, 50 or 51 returns a player in mode 4 to mode 2.
                if (player.mode == 4)
                    player.mode = 2;
                break;

            case 50:
                enemyDead[1] = false;
                if (player.mode == 4)
                    player.mode = 2;
                if (player.animState == 3)
                    player.dirY = 0;
                break;

            case 51:
                enemyDead[2] = false;
                if (player.mode == 4)
                    player.mode = 2;
                break;

            case 52:
                enemyDead[3] = false;
                // dirX is zeroed on every 52 or 54 release, whatever the player's state.
                player.dirX = 0;
                break;

            case 54:
                enemyDead[5] = false;
                player.dirX = 0;
                break;

            case 56:
                if (player.animState == 3)
                    player.dirY = 0;
                break;

            default:
                break;
        }
    }

    public void checkCollisions(Actor attacker) {
        // Dead attackers and attackers in mode 8 take part in no collision.
        if (!attacker.alive || attacker.mode == 8) return;

        if (backSprites != null) {
            int count = backSprites.length;
            for (int i = 0; i < count; i++) {
                if (backSprites[i] == null) continue;
                if (!backSprites[i].alive) continue;
                if (backSprites[i].mode == 8) continue;
                // Visibility cull used by every pass: skip anything whose right edge posX +
                // frameWidth is at or left of -scrollX, or whose posX is at or past -scrollX +
                // viewWidth. With scrollX -100, a 16-wide object at posX 80 ends at 96 and is
                // skipped.
                if (-scrollX >= backSprites[i].posX + backSprites[i].frameWidth) continue;
                if (backSprites[i].posX >= -scrollX + viewWidth) continue;
                if (!attacker.collidesWith(backSprites[i])) continue;

                if (handleCollision(attacker, backSprites[i]))
                    continue;
            }
        }

        Actor hitTarget = null;
        if (sprites != null) {
            int count = sprites.length;
            for (int i = 0; i < count; i++) {
                if (sprites[i] == null) continue;

                Actor sprite = sprites[i];
                if (!sprite.alive) continue;
                if (-scrollX >= sprite.posX + sprite.frameWidth) continue;
                if (sprite.posX >= -scrollX + viewWidth) continue;

                // Overlapping sprites go through handleCollision. Without overlap, a standing
                // attacker (animState 0) that isHitBy the sprite makes it react according to the
                // sprite's animState.
                if (attacker.collidesWith(sprite)) {
                    if (handleCollision(attacker, sprite)) {
                    }
                } else {
                    if (attacker.animState == 0) {
                        if (attacker.isHitBy(sprite)) {
                            // Sprites in animState 3 and 7 are set going: initialized, facing
                            // copied from the attacker, and accelX and accelY storing the current
                            // position. animState 7 also switches to mode 1 with cooldown and
                            // phase reset. animState 4 switches to mode 6, and animState 11 only
                            // marks hit.
                            if (sprite.animState == 3) {
                                sprite.initialized = true;
                                sprite.facing = attacker.facing;
                                sprite.accelX = sprite.posX;
                                sprite.accelY = sprite.posY;
                            } else if (sprite.animState == 7) {
                                sprite.initialized = true;
                                sprite.mode = 1;
                                sprite.facing = attacker.facing;
                                sprite.accelX = sprite.posX;
                                sprite.accelY = sprite.posY;
                                sprite.cooldown = 0;
                                sprite.phase = 0;
                            } else if (sprite.animState == 4) {
                                sprite.mode = 6;
                            } else if (sprite.animState == 11) {
                                sprite.hit = true;
                            }
                        }
                    }
                }
            }
        }

        hitTarget = null;
        Enumeration en = bullets.elements();
        Actor bullet = null;

        while (en.hasMoreElements()) {
            bullet = (Actor) en.nextElement();
            if (!bullet.alive)
                continue;
            if (-scrollX >= bullet.posX + bullet.frameWidth)
                continue;
            if (bullet.posX >= -scrollX + viewWidth)
                continue;

            // Without overlap, a standing attacker that isHitBy a bullet in animState 2 kills the
            // bullet without touching health.
            if (attacker.collidesWith(bullet)) {
                if (handleCollision(attacker, bullet))
                    continue;
            } else {
                if (attacker.animState == 0 && bullet.animState == 2) {
                    if (attacker.isHitBy(bullet))
                        bullet.alive = false;
                }
            }
        }

        bullet = null;
        if (enemies != null) {
            int count = enemies.length;
            for (int i = 0; i < count; i++) {
                Actor enemy = null;
                if (enemies[i] == null) continue;
                enemy = enemies[i];
                if (!enemy.alive) continue;
                // Enemies in animState 16 skip the visibility cull. When the attacker isHitBy one
                // that is not yet initialized, it gets dirX 6 for attacker facing 0 and -6
                // otherwise, takes the attacker's facing, and has its tickCount reset. The
                // initialized flag makes this happen once.
                if (enemy.animState == 16) {
                    if (enemy.initialized
                            || !attacker.isHitBy(enemy))
                        continue;
                    enemy.dirX = attacker.facing == 0 ? 6 : -6;
                    enemy.facing = attacker.facing;
                    enemy.initialized = true;
                    enemy.tickCount = 0;
                } else {
                    if (-scrollX >= enemy.posX + enemy.frameWidth)
                        continue;
                    if (enemy.posX >= -scrollX + viewWidth)
                        continue;

                    if (attacker.collidesWith(enemy)) {
                        // bossX and bossY are only recorded when handleCollision returns true,
                        // which only a Hazard target can produce.
                        if (handleCollision(attacker, enemy)) {
                            bossX = enemy.posX + enemy.frameWidth / 2;
                            bossY = enemy.posY + enemy.frameHeight / 2;
                        }
                    } else if (!attacker.hit
                            && attacker.attackHits(enemy)) {
                        attacker.hit = true;
                        health -= 2;
                        if (health <= 0) {
                            health = 0;
                            attacker.mode = 16;
                        } else {
                            if (attacker.dirY == 0)
                                attacker.dirX = attacker.facing == 1 ? 5 : -5;
                            else
                                attacker.dirY = 0;
                            attacker.mode = 6;
                            attacker.resetTick();
                        }
                    } else if (!enemy.hit
                            && attacker.isHitBy(enemy)) {
                        hasStatsDirty = true;
                        bossX = enemy.posX + enemy.frameWidth / 2;
                        bossY = enemy.posY + enemy.frameHeight / 2;
                        enemy.offsetX -= 2;
                        if (enemy.offsetX <= 0) {
                            enemy.offsetX = 0;
                            enemy.mode = 8;
                            enemy.dirY = -5;
                            enemy.dirX = attacker.facing == 1 ? -2 : 2;
                        } else {
                            enemy.hit = true;
                        }
                        Logger.log("sprite.hp = " + enemy.offsetX);
                    }
                }
            }
        }

        // Alarms act per level: on level 3 they grab, on level 5 they hurt on contact, and on
        // levels 6 and 12 only alarms[0] is tested.
        if (alarms != null) {
            if (level == 3) {
                for (int i = 0; i < alarms.length; i++) {
                    // A grab needs canAttack. The alarm goes to mode 5, and the attacker goes to
                    // mode 14, stopped, facing like the alarm and snapped to fixed offsets from
                    // it. Alarm 0 facing 0 at posX 100 puts the attacker at 130; any other facing
                    // with frameWidth 20 gives 100 + 17 - 20 - 4 - 3 = 90. Each grab costs one
                    // point.
                    if (attacker.canAttack && attacker.attackHits(alarms[i])) {
                        alarms[i].setMode((byte) 5);
                        attacker.setMode((byte) 14);
                        attacker.facing = alarms[i].facing;
                        attacker.dirX = 0;
                        attacker.dirY = 0;

                        if (i == 0) {
                            attacker.posX = alarms[i].facing == 0 ? alarms[i].posX + 27 + 3 : alarms[i].posX + 17 - attacker.frameWidth - 4 - 3;
                            attacker.posY = alarms[i].posY + 9 - 1;
                        } else {
                            attacker.posX = alarms[i].facing == 0 ? alarms[i].posX + 7 + 3 : alarms[i].posX + 14 - attacker.frameWidth - 4 - 3;
                            attacker.posY = alarms[i].posY + 4 - 1;
                        }

                        health--;

                        if (health <= 0)
                            health = 0;
                    }
                }
            } else if (level == 5) {
                for (int i = 0; i < alarms.length; i++) {
                    // Level 5 contact costs one point and always pushes a grounded player left
                    // (dirX -5), regardless of facing.
                    if (!attacker.hit
                            && attacker.collidesWith(alarms[i])) {
                        attacker.hit = true;
                        health--;
                        if (health <= 0) {
                            health = 0;
                            attacker.setMode((byte) 16);
                        } else {
                            if (attacker.dirY == 0)
                                attacker.dirX = -5;
                            else
                                attacker.dirY = 0;
                            attacker.setMode((byte) 6);
                        }
                    }
                }
            } else if ((level == 6 || level == 12)
                    && !attacker.hit
                    && attacker.attackHits(alarms[0])) {
                attacker.hit = true;
                health -= 2;
                if (health <= 0) {
                    health = 0;
                    attacker.setMode((byte) 16);
                } else {
                    if (attacker.dirY == 0)
                        attacker.dirX = -5;
                    else
                        attacker.dirY = 0;
                    attacker.setMode((byte) 6);
                }
            }
        }
    }

    public boolean handleCollision(Actor attacker, Actor target) {
        // Only an Overlay attacker is resolved. True comes back only for a Hazard target, except
        // when side contact finds the attacker already hit. Pickup and Effect contacts give false.
        if (!(attacker instanceof Overlay))
            return false;

        if (target instanceof Pickup) {
            switch (target.animState) {
                case 0:
                case 17:
                    // On level 3, animState 17 pickups count toward levelItemCount, and every
                    // other 0 or 17 pickup is a bell. For example, bellCount 99 becomes 100, a
                    // life is added (9 stays 9), and bellCount restarts at 0.
                    if (level == 3 && target.animState == 17) {
                        levelItemCount++;
                    } else {
                        bellCount++;
                        if (bellCount == 100) {
                            lifeGained = true;
                            lives++;
                            if (lives > 9)
                                lives = 9;
                            bellCount = 0;
                        }
                    }
                    // Every pickup branch ends the pickup with setMode(8).
                    target.setMode((byte) 8);

                    // The first bell on level 0 sets the hint text once, using flags[6] to stop
                    // repeats, and asks for mode 4.
                    if (level == 0 && !flags[6]) {
                        flags[6] = true;
                        hint = "Kumpulkan 100 lonceng untuk menambah jumlah Life Point.";
                        requestMode(4);
                    }
                    break;

                case 15:
                    health = 10;
                    target.setMode((byte) 8);
                    break;

                case 16:
                    // A small heal: health 9 plus 2 gives 11, which is capped to 10.
                    health += 2;
                    if (health > 10)
                        health = 10;
                    target.setMode((byte) 8);
                    break;

                case 2:
                    // landing on top of the platform
                    if (attacker.dirY > 0
                            && isOnScreen2(
                            attacker.hitX,
                            attacker.hitY + attacker.hitHeight - 10,
                            attacker.hitWidth, 10, target.hitX,
                            target.hitY, target.hitWidth,
                            target.hitHeight)) {
                        // A platform in any mode but 11 carries the player. The player is placed 2
                        // right of the platform's posX in animState 0, else 6. It is raised by 21,
                        // 16 or 18 for animState 0, 2 or other, and set 2 lower when the platform
                        // shows frame 1 in mode 10. The player stops in mode 9; the platform
                        // enters mode 10.
                        if (target.mode != 11) {
                            attacker.posX = target.posX
                                    + (attacker.animState == 0
                                    ? 2
                                    : attacker.animState == 2
                                    ? 6
                                    : 6)
                                    + (attacker.facing == 1 ? 0
                                    : 0);
                            attacker.posY = target.posY
                                    - (attacker.animState == 0
                                    ? 21
                                    : attacker.animState == 2
                                    ? 16
                                    : 18)
                                    + (target.mode == 10
                                    && target.frame == 1 ? 2
                                    : 0);
                            attacker.dirX = 0;
                            attacker.dirY = 0;
                            attacker.mode = 9;
                            target.mode = 10;
                        } else {
                            // A platform in mode 11 throws the player up at -30 in mode 2 and sets
                            // dead; a dead player knocks out the next Hazard it touches instead of
                            // being hurt.
                            target.mode = 11;
                            attacker.dirY = -30;
                            attacker.frame = 0;
                            attacker.mode = 2;
                            attacker.dead = true;
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (target instanceof Effect) {
            // Effects hurt only while the hit flag is clear: two points, with the effect sent to
            // mode 12. Knockback is skipped while the player is in animState 3 or 4.
            if (attacker.hit)
                return false;
            attacker.hit = true;
            target.setMode((byte) 12);
            health -= 2;
            if (health <= 0) {
                health = 0;
                attacker.setMode((byte) 16);
            } else if (attacker.animState != 3 && attacker.animState != 4) {
                if (attacker.dirY == 0)
                    attacker.dirX = attacker.facing == 1
                            ? 5
                            : -5;
                else
                    attacker.dirY = 0;
                attacker.setMode((byte) 6);
            }
            return false;

        } else if (target instanceof Hazard) {
            // A player marked dead by a mode 11 platform launches the hazard into mode 8 at dirY
            // -15 and dirX 5 for facing 1, else -5.
            if (attacker.dead) {
                hasStatsDirty = true;
                target.mode = 8;
                target.dirY = -15;
                target.dirX = attacker.facing == 1 ? 5 : -5;
            } else if (attacker.hitX + attacker.hitWidth
                    >= target.hitX
                    && attacker.hitX <= target.hitX
                    + target.hitWidth
                    && attacker.hitY + attacker.hitHeight
                    - 1 >= target.hitY
                    && attacker.hitY + attacker.hitHeight
                    - 1 <= target.hitY
                    + target.hitHeight
                    && attacker.dirY > 0
                    && attacker.mode != 1
                    && attacker.mode != 6) {
                // stomped from above
                hasStatsDirty = true;

                // A stomp needs horizontal overlap, the attacker's bottom row hitY + hitHeight - 1
                // inside the target's vertical span, a falling player, and a mode other than 1 or
                // 6. A damaged player, after the 56-key drop, bounces at -19 and removes 2 of the
                // hazard's offsetX; otherwise it bounces at -16 and removes 1.
                if (attacker.damaged) {
                    attacker.dirY = -19;
                    target.offsetX -= 2;
                } else {
                    attacker.dirY = -16;
                    target.offsetX--;
                }

                // A hazard with offsetX 2 survives a normal stomp at 1 with hit set. A damaged
                // stomp drops it to 0 and sends it to mode 8 with dirX 2 for attacker facing 1,
                // else -2.
                if (target.offsetX <= 0) {
                    target.mode = 8;
                    target.dirY = -5;
                    target.dirX = attacker.facing == 1 ? 2 : -2;
                } else {
                    target.hit = true;
                }
            } else {
                // Any other Hazard contact costs the player one point with the usual knockback,
                // and only while the hit flag is clear.
                if (attacker.hit)
                    return false;
                attacker.hit = true;
                health--;

                if (health <= 0) {
                    health = 0;
                    attacker.setMode((byte) 16);
                } else {
                    if (attacker.dirY == 0)
                        attacker.dirX = attacker.facing == 1 ? 5 : -5;
                    else
                        attacker.dirY = 0;

                    attacker.setMode((byte) 6);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ticks each enemy whose velocityX is at least threshold. It also ticks each sprite whose posX
     * is at least threshold and whose animState is not 4, 5, 11 or 16. Null entries are skipped,
     * and nothing is removed from either array.
     */
    public void removeSpritesBelow(int threshold) {
        Actor elem = null;
        Actor sprite = null;
        if (enemies != null) {
            int count = enemies.length;
            for (int i = 0; i < count; i++) {
                if (enemies[i] == null) continue;
                sprite = enemies[i];
                if (sprite.velocityX >= threshold)
                    sprite.tick();
            }
        }
        if (sprites != null) {
            int count = sprites.length;
            for (int i = 0; i < count; i++) {
                if (sprites[i] == null) continue;
                sprite = sprites[i];
                if (sprite.animState != 4
                        && sprite.animState != 5
                        && sprite.animState != 11
                        && sprite.animState != 16
                        && sprite.posX >= threshold)
                    sprite.tick();
            }
        }
    }

    /**
     * A fall-and-land step for one sprite: the ground is y 140 in phase 16 and 0 otherwise.
     * Sprites that are not drawEnabled gain 2 of downward speed on each call.
     */
    private void updateSprite(Actor sprite) {
        int groundLevel = 0;
        if (phase == 16)
            groundLevel = 140;
        if (!sprite.drawEnabled)
            sprite.dirY += 2;
        // The ground is tested before moving, so a step can pass below it and the next call snaps
        // back. In phase 16, from posY 130 with dirY 4, the sprite moves to 136 and then 144. The
        // call after that sets posY 140 and mode 0, and stops it.
        if (sprite.dirY > 0) {
            if (sprite.posY >= groundLevel) {
                sprite.setMode((byte) 0);
                sprite.posY = groundLevel;
                sprite.dirX = 0;
                sprite.dirY = 0;
            } else {
                sprite.posX += sprite.dirX;
                sprite.posY += sprite.dirY;
                sprite.setMode((byte) 2);
            }
        } else if (sprite.dirY < 0) {
            sprite.posX += sprite.dirX;
            sprite.posY += sprite.dirY;
            sprite.setMode((byte) 2);
        }
    }
}
