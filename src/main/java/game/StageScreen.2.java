/*
 * Runs one stage's per-frame logic in a side-scrolling level. It fires one-time hint messages as
 * the player passes set x positions, drives stage-specific scripted actors, and wakes, moves and
 * culls the shared sprite, enemy and bullet collections against a band around the visible window.
 * Every update method reads scrollX, viewWidth and the player's position, and -scrollX is always
 * treated as the world x of the view's left edge. Each hint is stored in hint before
 * requestMode(4) is called, so that order must be kept. stage, sprites, bullets, boss, frameCount
 * and the unlock flags are static, so they outlive any one instance and must be reset explicitly.
 */
package game;

import app.game.GameScreen;
import java.util.Enumeration;
import java.util.Vector;

public class StageScreen {
    /**
     * Static unlock flags, set by updateGlobalSprites while a dead sprite with animState 5 is
     * found on stage 0, 1, 4, 8 or 9 respectively.
     */
    public static boolean clearedStage0 = false;
    public static boolean bonusMode = false;
    public static boolean clearedStage4 = false;
    public static boolean cheatMode = false;
    public static boolean clearedStage9 = false;
    /**
     * Used in this class only to latch the one-time hint for an animState 0, mode 7 enemy; being
     * static, it stays set for later instances.
     */
    public static boolean showDebug = false;
    /**
     * Static latch so the dorayaki hint is shown at most once, even across new StageScreen
     * instances.
     */
    public static boolean dorayakiHintShown = false;
    public boolean finished;
    public int nextMode = -1;
    public boolean paused = false;
    private Player player;
    public int baseY2 = 6;
    public int viewWidth;
    public int screenHeight;
    public int scrollX;
    /**
     * -offsetY is the world y of the view's top; only the animState 12 enemy check uses it,
     * together with screenHeight.
     */
    public int offsetY;
    /**
     * Set to scrollX + player.posX when a stage 6 capture ends.
     */
    public int cameraTargetX2;
    public int bossPhase;
    public static int stage = 0;
    /**
     * Only ever moved rightward: updateGlobalSprites raises it to the centre of an animState 9
     * sprite the player has reached, and moves cameraTargetY with it.
     */
    public int cameraTargetX = 0;
    public int cameraTargetY = 0;
    public static Sprite3[] sprites;
    public Sprite3[] enemies;
    /**
     * Shared projectile list. Enemies and stage scripts append to it, and updateEffects drops
     * entries that are dead or have left the band.
     */
    public static Vector bullets = new Vector();
    public static Sprite3 boss;
    /**
     * Stage 7 attack pattern, chosen every 100 frames: 0 gives one attack per cycle, 1 gives two
     * and 2 gives three.
     */
    private byte lastKey = -1;
    /**
     * Last nonzero lastMode of an enemy found inside the active band.
     */
    private int enemyGroupId;
    /**
     * Group id of the latest global sprite with a nonzero lastMode that entered the band. Sprites
     * sharing that id are activated and stay active off screen.
     */
    private int nextIndex;
    /**
     * Stage-scripted actors. Stages 6, 11 and 13 touch index 0 only, and stage 7 also uses index
     * 1, so those entries must exist.
     */
    Sprite3[] actors;
    public boolean cleared;
    /**
     * Stage 6 capture counter, reset to 5 whenever a capture starts or ends. Once it is at or
     * below zero, updateStageSprites runs the release sequence.
     */
    private int ammo2 = 5;
    /**
     * Grows by 8 per release frame. The release ends when it passes 176, which first happens at
     * 184, after 23 frames.
     */
    private int bossFallTimer = 0;
    private boolean bossCaptured;
    private int bossX;
    private int bossY;
    /**
     * Counts frames an animState 16 enemy has been dead. At 35 it respawns and bossHit is raised.
     */
    private int bossStep;
    private boolean bossHit;
    /**
     * Counts frames while bossHit is set. It clears bossHit once it passes 6, so the flag lasts 7
     * frames of updates.
     */
    private int bossHp;
    private boolean bossActive;
    /**
     * In stage 5, ammoMax is the running x at which the next dirY -2 projectile is placed, and
     * ammo is the spacing added after each one.
     */
    public int ammoMax;
    public int ammo;
    /**
     * Timed behaviour here is keyed on frameCount modulo a period (50, 100 or 200).
     */
    public static int frameCount;
    /**
     * Stage 13: while collected[j] is set, coinValues[j] climbs by 2 per frame and the entry
     * clears at 80, which takes 40 frames from 0.
     */
    public boolean[] collected;
    public int[] coinValues;
    private int phase;
    // tutorial hint text shown by requestMode(4)
    private String hint;
    private byte captureMode;
    private int captureLane;
    private int captureX;
    private int captureY;
    /**
     * One-shot hint flags indexed per stage. Index 5 is used for the stage 0 sprite hint, so at
     * least six entries are needed.
     */
    private boolean[] flags;

    /**
     * Fires at most one hint per call, since the first branch whose threshold is reached and whose
     * flag is clear wins. Most branches clamp posX back to the threshold so the hint appears at a
     * fixed spot. A player who skips past several thresholds gets them on later calls, one per
     * call.
     */
    private void triggerTutorial() {
        if (stage == 0) {
            // posX > 0 fires as soon as the player leaves the origin, and nothing is clamped, so
            // no movement is undone.
            if (player.posX > 0 && !flags[0]) {
                flags[0] = true;
                hint = "Tombol angka 4 dan 6 untuk bergerak, 1 dan 3 untuk lompat diagonal, dan 2 lompat ke atas.";
                requestMode(4);
            } else if (player.posX >= 280 && !flags[1]) {
                player.posX = 280;
                flags[1] = true;
                hint = "Tombol 5 dapat menggunakan daun pisang untuk menyerang musuh, dan daun pisang juga bisa mengibas benda berat.";
                requestMode(4);
            } else if (player.posX >= 1060 && !flags[2]) {
                player.posX = 1060;
                flags[2] = true;
                hint = "Tekan dan tahan tombol 3 untuk terbang sebentar, tekan 1 untuk ke kiri, dan tekan 2 untuk mengapung.";
                requestMode(4);
            } else if (player.posX >= 575 && !flags[3]) {
                player.posX = 575;
                flags[3] = true;
                hint = "Lompat dan injak musuh untuk mengalahkannya. Tekan tombol 8 disaat jatuh untuk menambah efek demage.";
                requestMode(4);
            } else if (player.posX >= 695 && !flags[4]) {
                player.posX = 695;
                flags[4] = true;
                hint = "Gunakan daun pisang untuk mengibas daun.";
                requestMode(4);
            }
        } else if (stage == 1) {
            if (player.posX >= 100 && !flags[0]) {
                player.posX = 100;
                flags[0] = true;
                hint = "Tombol angka 0 untuk beralih antara Nobita dan Doraemon.";
                requestMode(4);
            } else if (player.posX >= 2535 && !flags[1]) {
                player.posX = 2535;
                flags[1] = true;
                hint = "Kibaskan batu bulat dan itu akan berguling.";
                requestMode(4);
            } else if (player.posX >= 2535 && !flags[1]) {
                player.posX = 2535;
                flags[1] = true;
                hint = "Kibaskan batu bulat dan itu akan berguling.";
                requestMode(4);
            } else if (player.posX >= 705 && !flags[2]) {
                player.posX = 705;
                flags[2] = true;
                hint = "Tombol panah untuk melihat area sekitar!";
                requestMode(4);
            }

        } else if (stage == 2) {
            if (player.posX >= 100 && !flags[0]) {
                player.posX = 100;
                flags[0] = true;
                hint = "Kibo tidak mempunyai senjata, tapi dengan menekan tombol lompat dua kali, maka ia akan melompat lebih tinggi.";
                requestMode(4);
            }
        } else if (stage == 3) {
            if (player.posX >= 0 && !flags[0]) {
                flags[0] = true;
                hint = "Injak Giant dan Suneo nanti akan jatuh sebuah lonceng, jika kau menginjaknya lagi, akan ada lebih banyak lonceng!";
                requestMode(4);
            }
        } else if (stage == 5) {
            if (player.posX >= 0 && !flags[0]) {
                flags[0] = true;
                hint = "Meriam udara berguna untuk menembak benda aneh, dan daun pisang dapat digunakan untuk mengibas lendir hijau!";
                requestMode(4);
            }
        } else if (stage == 6) {
            // Stage 6 hints start a capture: bossCaptured is set, the counter and fall timer are
            // reset, the capture spot is recorded and captureMode becomes 1, in that order before
            // requestMode(4).
            if (player.posX >= 2750 && !flags[0]) {
                bossCaptured = true;
                ammo2 = 5;
                bossFallTimer = 0;
                captureX = 2750;
                captureY = 408;
                hint = "Aku sudah ditangkap oleh seseorang yang sebelumnya kau sudah anggap baik!";
                captureMode = 1;

                player.posX = captureX;
                flags[0] = true;
                captureLane = 0;
                requestMode(4);
            } else if (player.posX >= 4450 && !flags[1]) {
                bossCaptured = true;
                ammo2 = 5;
                bossFallTimer = 0;
                captureX = 4450;
                captureY = 552;
                hint = "Aku sudah ditangkap oleh seseorang yang sebelumnya kau sudah anggap baik!";
                captureMode = 1;
                player.posX = captureX;
                flags[1] = true;
                captureLane = 0;
                requestMode(4);
            } else if (player.posX >= 0 && !flags[2]) {
                bossCaptured = true;
                ammo2 = 5;
                bossFallTimer = 0;
                captureX = player.posX;
                captureY = 384;
                hint = "Aku sudah ditangkap oleh seseorang yang sebelumnya kau sudah anggap baik!";
                captureMode = 1;
                player.posX = captureX;
                flags[2] = true;
                captureLane = 2;
                requestMode(4);
            }
        } else if (stage == 8) {
            if (player.posX >= 648 && !flags[0]) {
                flags[0] = true;
                hint = "Tombol panah untuk melihat area sekitar!";
                requestMode(4);
            }
        } else if (stage == 11) {
            if (player.posX >= 0 && !flags[0]) {
                flags[0] = true;
                hint = "Tahan tombol 5 agar balon naik, lepas tombol untuk turun. Balon jangan sampai jatuh!";
                requestMode(4);
            }
        } else if (stage == 12) {
            if (player.posX >= 0 && !flags[0]) {
                flags[0] = true;
                hint = "Doraemon harus mengibas bunga ke air, Nobita menyerang dengan menggunakan meriam angin, dan Bunga itu akan meludahkan benang sari untuk menyerang sheraa di udara.";
                requestMode(4);
            }
        }
    }

    /**
     * Runs the scripted actors for the current stage. Each living actor gets moveSprite followed
     * by update with the player's centre point, and timing comes from frameCount.
     */
    private void updateStageSprites() {
        int total = actors.length;
        if (stage == 3) {
            for (byte i = 0; i < total; i++) {
                if (actors[i].alive) {
                    // On stage 3, actors only move and update while phase is 0.
                    if (phase == 0) {
                        moveSprite(actors[i]);
                        actors[i].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                    }
                }
            }
        } else if (stage == 6) {
            // Release sequence: the zero hit box stops collisions while actor 0 slides 8 px left
            // per frame. After 23 frames it is parked at x -600, the counter is refilled, the
            // camera target is set and the capture ends.
            if (ammo2 <= 0) {
                actors[0].setHitBox(0, 0, 0, 0);
                bossFallTimer += 8;
                actors[0].posX -= 8;
                if (bossFallTimer > 176) {
                    ammo2 = 5;
                    actors[0].posX = -600;
                    cameraTargetX2 = scrollX + player.posX;
                    bossPhase = 0;
                    bossCaptured = false;
                }
            } else if (bossCaptured) {
                moveSprite(actors[0]);
                actors[0].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
            }
        } else if (stage == 5 && bossActive) {
            // First pass counts dead actors and finds the highest layer among living ones. Only
            // actors on that layer can start the timed attack.
            byte highestLayer = -1;
            int deadCount = 0;
            for (byte i = 0; i < total; i++) {
                if (!actors[i].alive) {
                    deadCount++;
                } else if (highestLayer < actors[i].layer) {
                    highestLayer = actors[i].layer;
                }
            }
            for (byte i = 0; i < total; i++) {
                if (actors[i].alive) {
                    moveSprite(actors[i]);
                    if (actors[i].mode != 8) {
                        if (actors[i].layer == highestLayer) {
                            // The attack starts at frame remainder 1 of each 200-frame cycle.
                            // Level is 6 with no actor dead, 4 with one and 2 otherwise. For
                            // example, if Actor.getSize((byte) 2)[0] were 20 with none dead, ammo
                            // = 156 / 6 = 26 and ammoMax starts at 13.
                            if (frameCount % 200 == 1 && actors[i].mode != 5 && phase == 0) {
                                actors[i].level = (byte) (deadCount == 0 ? 6 : (deadCount == 1 ? 4 : 2));
                                ammo = (176 - Actor.getSize((byte) 2)[0]) / actors[i].level;
                                ammoMax = ammo / 2;
                                actors[i].setMode((byte) 5);
                            }
                        }
                        // Every living non-mode-8 actor hops left at remainder 50 and right at
                        // remainder 150, with dirY -10 in both cases.
                        if (frameCount % 200 == 50) {
                            actors[i].dirX = -2;
                            actors[i].dirY = -10;
                        } else if (frameCount % 200 == 150) {
                            actors[i].dirX = 2;
                            actors[i].dirY = -10;
                        }
                    }
                    actors[i].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                }
            }
        } else if (stage == 7) {
            for (byte i = 0; i < total; i++) {
                if (actors[i].alive) {
                    if (actors[i].mode != 8) {
                        // A new pattern is drawn at remainder 0. Actor 0 attacks at remainder 1,
                        // actor 1 at 25 when lastKey > 0, and actor 0 again at 50 when lastKey >
                        // 1.
                        if (frameCount % 100 == 0) {
                            switch (GameScreen.randomInt(0, 5)) {
                                case 0:
                                    lastKey = 0;
                                    break;
                                case 1:
                                case 2:
                                    lastKey = 1;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    lastKey = 2;
                                    break;
                            }
                        } else if (frameCount % 100 > 0) {
                            if (frameCount % 100 == 1) {
                                actors[0].setMode((byte) 5);
                            }
                            if (lastKey > 0 && frameCount % 100 == 25) {
                                actors[1].setMode((byte) 5);
                            }
                            if (lastKey > 1 && frameCount % 100 == 50) {
                                actors[0].setMode((byte) 5);
                            }
                        }
                    }
                    // Once cleared is set, stage 7 actors stop moving and updating.
                    if (!cleared) {
                        moveSprite(actors[i]);
                        actors[i].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                    }
                }
            }
        } else if (stage == 11) {
            if (phase == 0) {
                if (!cleared) {
                    moveSprite(actors[0]);
                    actors[0].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                }
            }
        } else if (stage == 12) {
            for (byte i = 0; i < total; i++) {
                if (actors[i].alive) {
                    moveSprite(actors[i]);
                    actors[i].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                    if (actors[i].mode != 8) {
                        // Every 50 frames, at remainder 49, each eligible actor that is not in
                        // mode 6 gets a random level and enters mode 5.
                        if (frameCount % 50 == 49) {
                            if (actors[i].mode != 6) {
                                actors[i].level = (byte) GameScreen.randomInt(0, 2);
                                actors[i].setMode((byte) 5);
                            }
                        }
                    }
                    AnimatedSprite impact = null;
                    AnimatedSprite projectile = null;
                    Enumeration enm = bullets.elements();
                    while (enm.hasMoreElements()) {
                        Sprite3 currentBullet = (Sprite3) enm.nextElement();
                        // Only animState 3 bullets within the visible window can hit. The hit
                        // bullet is switched to mode 12, which this test skips, so one bullet
                        // counts once.
                        if (currentBullet.alive && currentBullet.mode != 12) {
                            if (currentBullet.animState == 3 && -scrollX < currentBullet.posX + currentBullet.frameWidth && currentBullet.posX < -scrollX + viewWidth) {
                                if (actors[i].collidesWith(currentBullet)) {
                                    actors[i].offsetX--;
                                    actors[i].setMode((byte) 6);
                                    currentBullet.setMode((byte) 12);
                                }
                            }
                        }
                    }
                }
            }
        } else if (stage == 13) {
            moveSprite(actors[0]);
            actors[0].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
            // The count of coin slots advanced shrinks as actor 0's offsetX grows. With offsetX 13
            // and offsetY 36: 36 / 9 = 4, then 18 / 4 = 4, so slots 0 to 4 are advanced.
            for (int j = 0; j < (9 - Math.min((actors[0].offsetX + 5) / (actors[0].offsetY / 9), 9)); j++) {
                if (collected[j]) {
                    coinValues[j] += 2;
                    if (coinValues[j] >= 80) {
                        collected[j] = false;
                    }
                }
            }
            if (actors[0].alive) {
                // Every 50 frames a projectile is spawned above the player's centre at y 180, but
                // only while fewer than two bullets are listed.
                if (actors[0].mode != 8 && frameCount % 50 == 0) {
                    if (bullets.size() < 2) {
                        bullets.addElement(new AnimatedSprite((byte) 6, (player.posX + player.frameWidth / 2) - 5, 180, 0, -20, 1));
                    }
                }
            }
        }
    }

    /**
     * Walks the static sprites array. Dead animState 17 entries are removed by nulling, and a dead
     * animState 5 entry sets its stage's unlock flag on every pass while it remains. Living
     * sprites are woken (blocked set true) by group id or by entering a band half a view width
     * beyond each screen edge.
     */
    private void updateGlobalSprites() {
        Sprite3 setMode = null;
        int total = sprites.length;
        for (int i = 0; i < total; i++) {
            if (sprites[i] == null) continue;
            setMode = sprites[i];
            if (!setMode.alive) {
                if (setMode.animState == 17) {
                    sprites[i] = null;
                } else if (setMode.animState == 5) {
                    switch (stage) {
                        case 0:
                            clearedStage0 = true;
                            break;
                        case 1:
                            bonusMode = true;
                            break;
                        case 4:
                            clearedStage4 = true;
                            break;
                        case 8:
                            cheatMode = true;
                            break;
                        case 9:
                            clearedStage9 = true;
                            break;
                    }
                    continue;
                }
            } else if (setMode.alive) {
                // Sprites in the most recently woken group are woken too, except animState 6.
                if (setMode.animState != 6 && nextIndex != 0 && setMode.lastMode == nextIndex) {
                    setMode.blocked = true;
                }
                if (setMode.animState == 15) {
                    if (!dorayakiHintShown) {
                        dorayakiHintShown = true;
                        hint = "Dorayaki berguna untuk menambah nyawa!";
                        requestMode(4);
                    }
                }
                // Band test. With viewWidth 176 and scrollX -1000, the band spans world x 912 to
                // 1264, and a sprite counts as outside when its right edge is at or left of 912 or
                // its left edge is at or right of 1264.
                if (-scrollX - viewWidth / 2 >= setMode.posX + setMode.frameWidth || setMode.posX >= -scrollX + viewWidth + viewWidth / 2) {
                    // Only ungrouped sprites are put back to sleep on leaving the band, so a
                    // grouped sprite keeps running off screen.
                    if (setMode.lastMode == 0 && setMode.blocked) {
                        setMode.blocked = false;
                    }
                } else if (setMode.animState != 9 && setMode.animState != 6 && setMode.animState != 14) {
                    setMode.blocked = true;
                    if (stage == 0) {
                        if (setMode.animState == 5) {
                            if (!flags[5]) {
                                flags[5] = true;
                                hint = "Jika ada gua acak, kalian dapat menemukan ada gua yang terkubur di bawah tanah.";
                                requestMode(4);
                            }
                        }
                    }
                    if (setMode.lastMode != 0) {
                        nextIndex = setMode.lastMode;
                    }
                } else if (setMode.animState == 9 && player.posX + player.frameWidth >= setMode.posX) {
                    setMode.blocked = true;
                    if (cameraTargetX < setMode.posX + setMode.frameWidth / 2) {
                        cameraTargetX = setMode.posX + setMode.frameWidth / 2;
                        cameraTargetY = setMode.posY + setMode.frameHeight;
                    }
                }
                // For types other than 6 and 14, only woken sprites update. animState 3 always
                // moves, others move once initialized, and an uninitialized animState 11 in mode 8
                // still moves.
                if (setMode.animState != 6 && setMode.animState != 14) {
                    if (setMode.blocked) {
                        if (setMode.animState == 3) {
                            moveSprite(setMode);
                        } else if (setMode.animState != 3 && setMode.initialized) {
                            moveSprite(setMode);
                        } else if (setMode.animState == 11 && setMode.mode == 8) {
                            moveSprite(setMode);
                        }
                        setMode.update(0, 0);
                    }
                } else if (-scrollX - viewWidth / 2 < setMode.posX + setMode.frameWidth && setMode.posX < -scrollX + viewWidth + viewWidth / 2) {
                    if (setMode.initialized) {
                        moveSprite(setMode);
                    }
                    setMode.update(0, 0);
                }
            }
        }
    }

    /**
     * Walks the enemies array. Dead enemies either count toward a respawn (animState 16) or call
     * tick() once the value in velocityX lies outside the band. Living enemies are woken by the
     * band test, moved, updated with the player's centre, and then given a per-type trigger that
     * usually faces the player and enters mode 5.
     */
    private void updateEnemies() {
        Sprite3 setMode = null;
        int total = enemies.length;
        for (int i = 0; i < total; i++) {
            if (enemies[i] == null) continue;
            setMode = enemies[i];
            if (!setMode.alive) {
                if (setMode.animState == 16) {
                    bossStep++;
                    if (bossStep >= 35) {
                        bossHit = true;
                        setMode.tick();
                        setMode.posX = bossX;
                        setMode.posY = bossY;
                    }
                } else if (-scrollX - viewWidth / 2 >= setMode.velocityX + setMode.frameWidth || setMode.velocityX >= -scrollX + viewWidth + viewWidth / 2) {
                    setMode.tick();
                }
                continue;
            }
            // Each live frame resets the death counter, so the 35-frame respawn count always
            // starts fresh. bossHit is counted down here over 7 frames.
            if (setMode.animState == 16) {
                if (bossHit) {
                    bossHp++;
                    if (bossHp > 6) {
                        bossHp = 0;
                        bossHit = false;
                    }
                }
                bossStep = 0;
                if (setMode.mode != 5) {
                    ((CharacterSprite) setMode).charging = isNearCenter(setMode);
                }
            }
            // The band test below always reassigns blocked, so the active band alone decides
            // whether an enemy runs.
            if (setMode.lastMode == enemyGroupId && enemyGroupId != 0) {
                setMode.blocked = true;
            }
            if (-scrollX - viewWidth / 2 >= setMode.posX + setMode.frameWidth || setMode.posX >= -scrollX + viewWidth + viewWidth / 2) {
                setMode.blocked = false;
            } else {
                setMode.blocked = true;
                if (setMode.lastMode != 0) {
                    enemyGroupId = setMode.lastMode;
                }
            }
            // This reads as (initialized && blocked && !hit) || mode == 8, so an enemy in mode 8
            // moves even outside the band.
            if (setMode.initialized && setMode.blocked && !setMode.hit || setMode.mode == 8) {
                moveSprite(setMode);
            }
            // Sleeping enemies and mode 8 enemies skip the player-proximity triggers below.
            if (!setMode.blocked || setMode.mode == 8) {
                continue;
            }
            int playerCenterX = player.posX + player.frameWidth / 2;
            int playerCenterY = player.posY + player.frameHeight / 2;
            int spriteCenterX = setMode.posX + setMode.frameWidth / 2;
            int spriteCenterY = setMode.posY + setMode.frameHeight / 2;
            setMode.update(playerCenterX, playerCenterY);
            if (setMode.animState == 0) {
                if (setMode.mode == 7) {
                    if (boss == null) {
                        if (!showDebug && setMode.animState == 0) {
                            showDebug = true;
                            hint = "Suput akan masuk ke dalam cangkang, jika diserang dengan meriam angin, coba pakai senjata milik Doraemon?";
                            requestMode(4);
                        }
                    }
                }
            } else if (setMode.animState == 2) {
                // Drops a projectile once the player is within 5 px horizontally and below it by
                // less than 165 px. The launch point is kept in accelX/accelY and the spawn is
                // offset 22 px right or 5 px left by facing.
                if (setMode.mode != 5 && !setMode.invincible && Math.abs(playerCenterX - spriteCenterX) <= 5 && playerCenterY > spriteCenterY && playerCenterY - spriteCenterY < 165) {
                    setMode.mode = 5;
                    setMode.accelX = setMode.posX;
                    setMode.accelY = setMode.posY;
                    bullets.addElement(new AnimatedSprite((byte) 1, setMode.accelX + (setMode.facing == 1 ? 22 : -5), setMode.accelY + 11));
                }
            } else if (setMode.animState == 3) {
                // Triggers only when the enemy sits at least 5 px inside the right screen edge,
                // more than 35 px right of the player's centre, and with posY + 100 below the
                // player's centre y.
                if ((-scrollX + viewWidth - setMode.frameWidth - 5 >= setMode.posX && setMode.posY + 100 > playerCenterY && setMode.posX > playerCenterX + 35) && setMode.mode != 8) {
                    setMode.mode = 5;
                }
            } else if (setMode.animState == 7) {
                if (setMode.mode != 5) {
                    if (!setMode.invincible) {
                        // Reacts while the player's centre x lies strictly between counterA and
                        // counterB. invincible is set as a latch so this fires once.
                        if (playerCenterX > setMode.counterA && playerCenterX < setMode.counterB && Math.abs(playerCenterY - spriteCenterY) <= player.frameHeight + setMode.frameHeight) {
                            if (playerCenterX < spriteCenterX) {
                                setMode.facing = 1;
                            } else {
                                setMode.facing = 0;
                            }
                            setMode.invincible = true;
                        }
                    }
                }
            } else if (setMode.animState == 8) {
                if (setMode.mode == 0) {
                    // Fires when the player is within 70 px horizontally and less than 110 px
                    // vertically of the enemy while it is in mode 0.
                    if (Math.abs(playerCenterX - spriteCenterX) <= 70 && Math.abs(playerCenterY - spriteCenterY) < 110) {
                        setMode.mode = 5;
                    }
                }
            } else if (setMode.animState == 10 || setMode.animState == 11) {
                if (setMode.animState == 11) {
                    // An animState 11 enemy in mode 13 leaps when the player comes within 50 px.
                    // It is raised by half its height and switched to mode 2.
                    if (setMode.mode == 13 && Math.abs(playerCenterX - spriteCenterX) <= 50) {
                        setMode.dirX = -3;
                        setMode.dirY = -10;
                        setMode.posY -= setMode.frameHeight / 2;
                        setMode.setMode((byte) 2);
                        setMode.initialized = true;
                    }
                }
                if (setMode.mode != 5) {
                    if (!setMode.invincible) {
                        // animState 11 enemies in mode 13 or 2 skip the attack check, while
                        // animState 10 always reaches it.
                        if (setMode.animState != 11 || setMode.mode == 13 || setMode.mode == 2) {
                            if (setMode.animState != 10) {
                                continue;
                            }
                        }
                        // Attack range for these types is 35 px horizontally plus an overlap-sized
                        // vertical window.
                        if (Math.abs(playerCenterX - spriteCenterX) <= 35 && Math.abs(playerCenterY - spriteCenterY) < player.frameHeight + setMode.frameHeight) {
                            if (playerCenterX < spriteCenterX) {
                                setMode.facing = 1;
                            } else {
                                setMode.facing = 0;
                            }
                            setMode.setMode((byte) 5);
                        }
                    }
                }
            } else if (setMode.animState != 15 && setMode.animState != 9) {
                if (setMode.animState == 14) {
                    if (setMode.mode != 5) {
                        if (!setMode.invincible) {
                            // animState 14 triggers on horizontal distance alone, up to 156 px.
                            if (Math.abs(playerCenterX - spriteCenterX) <= 156) {
                                if (playerCenterX < spriteCenterX) {
                                    setMode.facing = 1;
                                } else {
                                    setMode.facing = 0;
                                }
                                setMode.setMode((byte) 5);
                            }
                        }
                    }
                } else if (setMode.animState == 12 && setMode.mode != 5 && !setMode.invincible && -scrollX < setMode.posX + setMode.frameWidth && setMode.posX < -scrollX + viewWidth && setMode.posY + setMode.frameHeight >= -offsetY && setMode.posY <= -offsetY + screenHeight) {
                    if (playerCenterX < spriteCenterX) {
                        setMode.facing = 1;
                    } else {
                        setMode.facing = 0;
                    }
                    setMode.invincible = true;
                    ((CharacterSprite) setMode).segmentCount = 0;
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, -6, 6));
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, 0, 6));
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, 6, 6));
                }
            } else if (setMode.mode != 5) {
                if (!setMode.invincible) {
                    if (Math.abs(playerCenterX - spriteCenterX) <= 50 && Math.abs(playerCenterY - spriteCenterY) < player.frameHeight + setMode.frameHeight) {
                        if (playerCenterX < spriteCenterX) {
                            setMode.facing = 1;
                        } else {
                            setMode.facing = 0;
                        }
                        setMode.setMode((byte) 5);
                    }
                }
            }
        }
    }

    /**
     * Walks bullets. Dead entries are removed, and live ones outside the band are marked dead so a
     * later pass drops them. Mode 12 projectiles are updated but not moved.
     */
    private void updateEffects() {
        Sprite3 setMode = null;
        AnimatedSprite impact = null;
        Enumeration enm = bullets.elements();
        Sprite3 projectile = null;
        while (enm.hasMoreElements()) {
            projectile = (Sprite3) enm.nextElement();
            if (!projectile.alive) {
                bullets.removeElement(projectile);
            } else {
                if (stage == 5) {
                    // In stage 5, a dirY -2 projectile is placed at the running ammoMax, which
                    // then advances by ammo, and is raised by 10 px times a random step. Together
                    // these spread the volley across the screen.
                    if (projectile.dirY == -2) {
                        projectile.posX = ammoMax;
                        ammoMax += ammo;
                        projectile.posY -= 10 * GameScreen.randomInt(0, 7);
                    }
                }
                if (-scrollX - viewWidth / 2 < projectile.posX + projectile.frameWidth && projectile.posX < -scrollX + viewWidth + viewWidth / 2) {
                    if (projectile.mode != 12) {
                        moveSprite(projectile);
                    }
                    projectile.update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                } else {
                    projectile.alive = false;
                }
            }
        }
    }

}
