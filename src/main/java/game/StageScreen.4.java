/*
 * Runs one playable stage: a loader that tears down the previous stage and builds the next one,
 * then a per-frame paint that runs the game logic, draws the screen chosen by the current mode and
 * lays a fade over it. Loading is spread across successive paint calls. While loaded is false,
 * paint hands each frame to drawLoading, which runs one step keyed by loadProgress and then adds
 * 10, so the screen keeps animating during heavy work. When loading ends, mode 10 shows a ready
 * prompt, and the other modes layer menus, dialogue or results over the scene. A fade-out that
 * reaches full black is where a pending respawn and the next mode are applied, and choosing mode
 * 10 there starts the loader again.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.data.DataPack;
import app.game.Logger;
import app.game.MainCanvas;
import app.game.MapLevel;

/**
 * Holds per-stage state, which the loader resets, alongside static state shared by every instance,
 * such as the current stage index, the map elements and the bonus flags.
 */
public class StageScreen {
    /**
     * These flags are static, so they outlive a StageScreen. Each one is reset to false only when
     * its own stage is set up: clearedStage0 by stage 0, bonusMode by stage 1, clearedStage4 by
     * stage 4, cheatMode by stage 8 and clearedStage9 by stage 9.
     */
    public static boolean clearedStage0 = false;
    public static boolean bonusMode = false;
    public static boolean clearedStage4 = false;
    public static boolean cheatMode = false;
    public static boolean clearedStage9 = false;
    /**
     * While true, paint raises fadeLevel by 25 per frame toward 255. While false, it lowers
     * fadeLevel by 25 per frame back toward 1.
     */
    public boolean fadingOut;
    /**
     * Ranges from 1 to 255. At exactly 1, paint returns without drawing the overlay.
     */
    public int fadeLevel = 1;
    /**
     * Mode applied once a fade-out reaches full black. A stage reset sets it back to -1.
     */
    public int nextMode = -1;
    /**
     * When set, the fade-out moves the player back to a checkpoint or to the respawn point just
     * before the mode switch.
     */
    public boolean respawnPending = false;
    /**
     * Figure that walks across the loading screen. Each load starts it off the left edge, and
     * every loading step moves it 16 pixels to the right.
     */
    public Player loadingPlayer = new Player((byte) 2);
    private Player player;
    private int startX;
    private int startY;
    /**
     * respawnY holds the ground line, not the player's top. The respawn code adds footOffset and
     * subtracts the player height, the same way start positions are derived. Stages 3, 5, 7, 11,
     * 12 and 13 never set these two fields, so they keep whatever an earlier stage left.
     */
    private int respawnX;
    private int respawnY;
    private boolean eventActive;
    private int eventTimer;
    private int eventStep;
    /**
     * Pixels the player's feet sit below a stage's ground line. Start Y is ground + footOffset -
     * player.height, so ground 216 with a 30-pixel-tall player gives 216 + 6 - 30 = 192.
     */
    public int footOffset = 6;
    public int screenWidth;
    public int screenHeight;
    /**
     * Screen column the player normally occupies: a quarter of the screen width minus half the
     * player width. For example, 176 / 4 - 20 / 2 = 34 for a 20-pixel-wide player.
     */
    public int defaultPlayerScreenX;
    public int playerScreenY;
    /**
     * Camera offsets, each equal to the player's screen position minus the player's map position.
     * For example, scrollX = 34 - 40 = -6 puts a player at map x 40 on screen column 34.
     */
    public int scrollX;
    public int scrollY;
    public int playerScreenX;
    public int elapsed;
    public int collected;
    public int hits;
    public int mapWidth;
    public int mapHeight;
    public int progress;
    /**
     * Index of the loaded stage. The loader changes it only in its first step, copying it from
     * displayLevel.
     */
    public static int stage = 0;
    /**
     * Stage to load next. It is copied into stage only after the old stage's resources have been
     * released under the old index.
     */
    public int displayLevel = StageScreen.stage;
    public int health = 10;
    /**
     * Zero means no checkpoint has been reached, so a respawn falls back to respawnX and respawnY.
     * Otherwise checkpointX is taken as the player's centre and checkpointY as the foot line.
     */
    public int checkpointX = 0;
    public int checkpointY = 0;
    /**
     * The loader restores this to 2 only when it has gone below zero, so reloading a stage with
     * lives left keeps the count.
     */
    public int lives = 2;
    /**
     * Static, so every stage load nulls its entries and drops it, whichever StageScreen last
     * filled it.
     */
    public static Entity[] mapElements;
    public static int visibleStart = 0;
    public static int visibleEnd;
    public Entity[] enemies;
    /**
     * Emptied on each stage load rather than replaced, so the same Vector instance stays in use
     * across stages.
     */
    public static Vector activeObjects = new Vector();
    public static Entity focusEntity;
    Entity[] sceneObjects;
    private int dialogTimer = 0;
    private byte[] particleTypes;
    private int[] particleX;
    private int[] particleY;
    private int dialogScroll;
    public boolean cleared;
    private int endingTimer;
    public int hitCount;
    public int missCount;
    private int guardX;
    private int guardY;
    private int guardTimer;
    private boolean guardAwake;
    private int guardStep;
    private boolean gateOpen;
    public static int bonusScore;
    public boolean[] slotActive;
    public int[] slotTimer;
    private MapLevel mapLevel;
    /**
     * Selects what paint draws. The first loading step sets it to 10, so the ready prompt appears
     * once loading ends.
     */
    private int mode;
    /**
     * Counts 0 to 7 on the ready screen. The prompt is drawn while the count is below 4.
     */
    private int blinkTimer;
    private int menuIndex;
    private int menuScroll;
    Game game;
    private Entity[] bells;
    private int[] decorState;
    private int[] decorTimer;
    private int[] decorX;
    private int[] decorY;
    private byte[] tileVariants;
    private int bellsRung;
    public boolean loaded;
    private String typedText;
    private byte hintIndex;
    private boolean[] triggers;
    private int stepTimer;
    public String[] dialogLines;
    public byte[] dialogSpeakers;
    public byte[] dialogFaces;
    public byte[] dialogEvents;
    public int dialogIndex;
    public int dialogCount;
    public int dialogLine;
    private int stepCount;
    private byte leftSpeaker;
    private byte rightSpeaker;
    private int textCursor;
    private int textOffset;
    private int textDelay;
    /**
     * The loader clears this array but never creates it, so it must be non-null before loading
     * step 1 runs.
     */
    public boolean[] eventDone;
    /**
     * Loading progress in tens. Each drawLoading call runs step loadProgress / 10 and adds 10, and
     * the value is clamped to 133 when loading ends.
     */
    public static int loadProgress = 0;
    /**
     * Result of layoutText for the first text line of the stage, computed at loading step 6.
     */
    private byte[] lineBreaks;
    private boolean doorOpen;
    private boolean switchOn;
    private boolean respawned;
    private int respawnTimer;

    // Each call runs one loading step, chosen by loadProgress / 10.
    public void drawLoading(Graphics graphics) {
        // Steps 3, 8 and 10 to 13 have no case and only redraw the loading screen. Starting from
        // 0, the call at 130 is the fourteenth and last one.
        switch (loadProgress / 10) {
            case 0:
                MainCanvas.resetKeys();
                focusEntity = null;
                // The previous stage's resources are released under the old index before stage is
                // overwritten with displayLevel. Swapping these steps would release the incoming
                // stage's resources instead.
                Resources.releaseStage(stage);
                Resources.releaseStageExtras(stage);
                stage = displayLevel;
                fadeLevel = 1;
                // Mode 10 is the ready screen that paint shows after loading.
                mode = 10;
                game.reset();
                Resources.tileCache.clear();
                Resources.spriteCache.clear();
                Resources.objectCache.clear();
                Resources.enemyCache.clear();
                Resources.releaseShared();
                MapLevel.clearCache();
                Resources.effectCache.clear();
                mapLevel = null;
                loadingPlayer.facing = 0;
                // Puts the walking figure 10 pixels beyond its own width past the left edge, so it
                // enters from fully off-screen.
                loadingPlayer.x = -loadingPlayer.width - 10;
                loadingPlayer.y = 100;
                loadingPlayer.setAction((byte) 1);
                // Dropping every per-stage array here means a stage that does not allocate one in
                // step 4 sees null, never data left from the previous stage.
                triggers = null;
                decorState = null;
                decorTimer = null;
                decorX = null;
                decorY = null;
                tileVariants = null;
                slotTimer = null;
                slotActive = null;
                dialogLines = null;
                dialogFaces = null;
                dialogEvents = null;
                dialogSpeakers = null;
                // Entries are nulled before the reference is dropped, so any other holder of the
                // same array also sees it emptied.
                if (sceneObjects != null) {
                    for (int i = 0; i < sceneObjects.length; i++) {
                        sceneObjects[i] = null;
                    }
                    sceneObjects = null;
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i] = null;
                    }
                    enemies = null;
                }
                if (mapElements != null) {
                    for (int i = 0; i < mapElements.length; i++) {
                        mapElements[i] = null;
                    }
                    mapElements = null;
                }
                if (bells != null) {
                    for (int i = 0; i < bells.length; i++) {
                        bells[i] = null;
                    }
                    bells = null;
                }
                activeObjects.removeAllElements();
                break;
            case 1:
                // Resets counters, timers, event flags and menu positions, so every stage begins
                // from the same state whether it is entered fresh or reloaded.
                visibleEnd = 0;
                visibleStart = 0;
                elapsed = 0;
                collected = 0;
                hits = 0;
                eventStep = 0;
                eventActive = false;
                eventTimer = 0;
                respawned = false;
                respawnTimer = 0;
                stepCount = 0;
                stepTimer = 0;
                cleared = false;
                bonusScore = 0;
                hintIndex = 0;
                progress = 0;
                fadingOut = false;
                nextMode = -1;
                bellsRung = 0;
                checkpointX = 0;
                checkpointY = 0;
                dialogCount = 0;
                dialogIndex = 0;
                dialogTimer = 0;
                blinkTimer = 0;
                menuIndex = 0;
                menuScroll = 0;
                for (int i = 0; i < eventDone.length; i++) {
                    eventDone[i] = false;
                }
                if (lives < 0) {
                    lives = 2;
                }
                // Health always returns to 10, unlike lives, which are restored only when
                // negative.
                health = 10;
                break;
            case 2:
                try {
                    mapLevel = new MapLevel(stage);
                    mapLevel.load(stage);
                    // Stages 3, 5, 7, 11, 12 and 13 use a fixed play area instead of the loaded
                    // map's size. That area is 176 x 208, except stage 3, which uses 240 x 320.
                    if (stage != 3 && stage != 5 && stage != 7 && stage != 11 && stage != 12 && stage != 13) {
                        mapWidth = mapLevel.width;
                        mapHeight = mapLevel.height;
                        break;
                    }
                    mapWidth = 176;
                    mapHeight = 208;
                    if (stage == 3) {
                        mapWidth = 240;
                        mapHeight = 320;
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 4:
                {
                    // Picks the character type for each stage. Any stage outside 0 to 13 keeps the
                    // initial 0.
                    int character = 0;
                    switch (stage) {
                        case 0:
                            character = 0;
                            break;
                        case 1:
                            character = 1;
                            break;
                        case 2:
                            character = 2;
                            break;
                        case 3:
                            character = 2;
                            break;
                        case 4:
                            character = 1;
                            break;
                        case 5:
                            character = 1;
                            break;
                        case 6:
                            character = 2;
                            break;
                        case 7:
                            character = 3;
                            break;
                        case 8:
                            character = 1;
                            break;
                        case 9:
                            character = 1;
                            break;
                        case 10:
                            character = 0;
                            break;
                        case 11:
                            character = 4;
                            break;
                        case 12:
                            character = 0;
                            break;
                        case 13:
                            character = 1;
                            break;
                        default:
                            break;
                    }
                    player = new Player((byte) character);
                    defaultPlayerScreenX = screenWidth / 4 - player.width / 2;
                    playerScreenX = defaultPlayerScreenX;
                    // Places the player's top so that their bottom sits 48 pixels above the bottom
                    // of the screen.
                    playerScreenY = this.screenHeight - 48 - player.height;
                    switch (stage) {
                        case 0:
                            triggers = new boolean[7];
                            typedText = "";
                            clearedStage0 = false;
                            startX = 40;
                            startY = 216 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 216;
                            break;
                        case 1:
                            {
                                triggers = new boolean[5];
                                bonusMode = false;
                                startX = 130;
                                startY = 192 + footOffset - player.height;
                                // Stage 1 starts the player at screen column 88 and map x 130,
                                // giving an initial scrollX of 88 - 130 = -42. Respawns there use
                                // map x 40 instead.
                                playerScreenX = 88;
                                respawnX = 40;
                                respawnY = 192;
                                // Scatters 35 particles, with types from MainCanvas.random(0, 2)
                                // and positions from random(0, 176) and random(0, 220).
                                int particleCount = 35;
                                particleTypes = new byte[particleCount];
                                particleX = new int[particleCount];
                                particleY = new int[particleCount];
                                for (int i = 0; i < particleCount; i++) {
                                    particleTypes[i] = (byte) MainCanvas.random(0, 2);
                                    particleX[i] = MainCanvas.random(0, 176);
                                    particleY[i] = MainCanvas.random(0, 220);
                                }
                                break;
                            }
                        case 2:
                            triggers = new boolean[1];
                            startX = 36;
                            startY = 600 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 600;
                            break;
                        case 3:
                            triggers = new boolean[1];
                            hitCount = 0;
                            missCount = 0;
                            // Stage 3 reads nothing from the data pack in step 5, so this 20-slot
                            // array is the one the stage keeps.
                            mapElements = new Entity[20];
                            // Centres the player on x 120 with their bottom on the y = 300 line.
                            // Both scene objects below also rest on that line: one with its right
                            // edge at 210, the other with its left edge at 30.
                            startX = 120 - player.width / 2;
                            startY = 300 - player.height;
                            sceneObjects = new Entity[2];
                            sceneObjects[0] = new SceneObject((byte) 0, 210 - SceneObject.sizeOf((byte) 0)[0],
                                    300 - SceneObject.sizeOf((byte) 0)[1], (byte) 1);
                            sceneObjects[1] = new SceneObject((byte) 1, 30, 300 - SceneObject.sizeOf((byte) 1)[1], (byte) 0);
                            playerScreenX = startX - 32;
                            break;
                        case 4:
                            clearedStage4 = false;
                            startX = 40;
                            startY = 408 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 408;
                            break;
                        case 5:
                            triggers = new boolean[1];
                            gateOpen = false;
                            sceneObjects = new Entity[3];
                            for (byte index = 0; index < sceneObjects.length; index++) {
                                // Stacks three objects against the right edge of the map, each one
                                // higher than the last. With a hypothetical object height of 40,
                                // the tops work out to 246 - 40 - 220 = -14 for index 0, 246 - 40
                                // - 35 - 440 = -269 for index 1 and -524 for index 2.
                                sceneObjects[index] = new SceneObject((byte) 2, mapWidth - SceneObject.sizeOf((byte) 2)[0],
                                        240 + footOffset - SceneObject.sizeOf((byte) 2)[1]
                                                - index * (SceneObject.sizeOf((byte) 2)[1] - 5) - 220 * (index + 1),
                                        index);
                            }
                            startX = 30;
                            startY = 240 + footOffset - player.height;
                            break;
                        case 6:
                            doorOpen = true;
                            switchOn = false;
                            triggers = new boolean[3];
                            // The player starts at screen column 132 and map x 132, so scrollX
                            // starts at 0. Respawns on this stage use map x 40.
                            playerScreenX = 132;
                            player.facing = 1;
                            sceneObjects = new Entity[1];
                            sceneObjects[0] = new SceneObject((byte) 5, 10, 384 + footOffset - 91, (byte) 0);
                            player.facing = 1;
                            startX = playerScreenX;
                            startY = 384 + footOffset - player.height;
                            respawnX = 40;
                            respawnY = 384;
                            break;
                        case 7:
                            {
                                doorOpen = false;
                                switchOn = false;
                                sceneObjects = new Entity[2];
                                int areaHeight = 114;
                                int upperY = 100 + areaHeight / 2 - SceneObject.sizeOf((byte) 3)[1] * 3 / 2;
                                int lowerY = 100 + areaHeight / 2 + SceneObject.sizeOf((byte) 3)[1] / 2;
                                for (byte index = 0; index < sceneObjects.length; index++) {
                                    sceneObjects[index] = new SceneObject((byte) 3, -30, index == 0 ? upperY : lowerY, index);
                                }
                                int decorCount = 3;
                                decorState = new int[decorCount];
                                decorTimer = new int[decorCount];
                                decorX = new int[decorCount];
                                decorY = new int[decorCount];
                                for (int i = 0; i < decorCount; i++) {
                                    decorState[i] = 0;
                                    decorTimer[i] = 0;
                                    decorX[i] = MainCanvas.random(30, 146);
                                    decorY[i] = MainCanvas.random(140, 200);
                                }
                                // Twenty random tile variants from random(0, 4), fixed for the
                                // rest of the stage.
                                tileVariants = new byte[20];
                                for (int i = 0; i < tileVariants.length; i++) {
                                    tileVariants[i] = (byte) MainCanvas.random(0, 4);
                                }
                                bells = new Entity[8];
                                // All eight bells start at (0, -20), above the top of the map.
                                for (int i = 0; i < bells.length; i++) {
                                    bells[i] = new Bell((byte) 0, 0, -20);
                                }
                                startX = 80;
                                // Puts the player's top 19 pixels above the middle line, 100 + 57
                                // = 157, giving 138.
                                startY = 100 + areaHeight / 2 - 19;
                                break;
                            }
                        case 8:
                            triggers = new boolean[2];
                            cheatMode = false;
                            startX = 40;
                            startY = 312 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 312;
                            break;
                        case 9:
                            clearedStage9 = false;
                            startX = 40;
                            startY = 264 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 264;
                            break;
                        case 10:
                            startX = 40;
                            startY = 216 + footOffset - player.height;
                            respawnX = startX;
                            respawnY = 216;
                            break;
                        case 11:
                            {
                                triggers = new boolean[1];
                                // Centres the player on the point (132, 110). The scene object
                                // below is also vertically centred on y 110, but starts at x -40.
                                startX = 132 - player.width / 2;
                                startY = 110 - player.height / 2;
                                sceneObjects = new Entity[1];
                                sceneObjects[0] = new SceneObject((byte) 4, -40, 110 - SceneObject.sizeOf((byte) 4)[1] / 2, (byte) 0);
                                bells = new Entity[8];
                                for (int i = 0; i < bells.length; i++) {
                                    bells[i] = new Bell((byte) 0, 0, -20);
                                }
                                int decorCount = 2;
                                decorState = new int[decorCount];
                                decorX = new int[decorCount];
                                decorY = new int[decorCount];
                                for (int i = 0; i < decorCount; i++) {
                                    decorState[i] = MainCanvas.random(0, 1);
                                    decorX[i] = MainCanvas.random(30, 352);
                                    decorY[i] = MainCanvas.random(167, 177);
                                }
                                break;
                            }
                        case 12:
                            triggers = new boolean[1];
                            sceneObjects = new Entity[1];
                            sceneObjects[0] = new SceneObject((byte) 6, 88 - SceneObject.sizeOf((byte) 6)[0] / 2, 2, (byte) 0);
                            startX = 20;
                            startY = 196 - player.height;
                            // Centres the guard on x 88 with its bottom on y 196. The single enemy
                            // is created at that same spot.
                            guardX = 88 - Enemy.sizeOf((byte) 16)[0] / 2;
                            guardY = 196 - Enemy.sizeOf((byte) 16)[1];
                            guardTimer = 0;
                            guardAwake = false;
                            guardStep = 0;
                            enemies = new Entity[1];
                            enemies[0] = new Enemy((byte) 16, guardX, guardY, 0, 0);
                            break;
                        case 13:
                            startX = 24;
                            startY = 200 - player.height;
                            sceneObjects = new Entity[1];
                            sceneObjects[0] = new SceneObject((byte) 7, 88 - SceneObject.sizeOf((byte) 7)[0] / 2, 93, (byte) 1);
                            // Nine slots, all active with zeroed timers, at the start of stage 13.
                            slotActive = new boolean[9];
                            slotTimer = new int[9];
                            for (int i = 0; i < slotActive.length; i++) {
                                slotActive[i] = true;
                                slotTimer[i] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // scrollX is clamped to at most 0, so the view never starts left of the map's
                    // left edge. scrollY is not clamped.
                    player.x = startX;
                    player.y = startY;
                    scrollX = playerScreenX - player.x;
                    if (scrollX > 0) {
                        scrollX = 0;
                    }
                    scrollY = playerScreenY - player.y;
                    // Sets the previous position to the start position, so nothing from an earlier
                    // stage carries over.
                    player.prevX = player.x;
                    player.prevY = player.y;
                    break;
                }
            case 5:
                {
                    Logger.log(new StringBuffer().append("\u52a0\u8f7d\u5173\u5361\u3010").append(stage + 1)
                            .append("\u3011\u6570\u636e...").toString());
                    // Stages with data read three consecutive pack entries. For example, stage 0
                    // uses 0 for bells, 1 for map elements and 2 for enemies, and stage 9 uses 3,
                    // 4 and 5.
                    int hasData = 1;
                    int enemyEntry = -1;
                    int mapEntry = -1;
                    int bellEntry = -1;
                    switch (stage) {
                        case 0:
                            enemyEntry = 2;
                            mapEntry = 1;
                            bellEntry = 0;
                            break;
                        case 1:
                            enemyEntry = 8;
                            mapEntry = 7;
                            bellEntry = 6;
                            break;
                        case 2:
                            enemyEntry = 11;
                            mapEntry = 10;
                            bellEntry = 9;
                            break;
                        case 3:
                        case 5:
                        case 7:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            // These stages use only what step 4 created, such as the single guard
                            // of stage 12 or the bells of stages 7 and 11.
                            hasData = 0;
                            break;
                        case 4:
                            enemyEntry = 14;
                            mapEntry = 13;
                            bellEntry = 12;
                            break;
                        case 6:
                            enemyEntry = 17;
                            mapEntry = 16;
                            bellEntry = 15;
                            break;
                        case 8:
                            enemyEntry = 20;
                            mapEntry = 19;
                            bellEntry = 18;
                            break;
                        case 9:
                            enemyEntry = 5;
                            mapEntry = 4;
                            bellEntry = 3;
                            break;
                        default:
                            break;
                    }
                    if (hasData != 0) {
                        try {
                            // Enemies, bells and map elements are read in that order. Any
                            // exception skips the remaining reads and the close call, and is only
                            // printed.
                            DataPack pack = new DataPack("da", 21, 0);
                            pack.open();
                            loadEnemies(pack.getStream(enemyEntry));
                            Logger.log(new StringBuffer().append("Musuh :").append(enemies.length).toString());
                            loadBells(pack.getStream(bellEntry));
                            Logger.log(new StringBuffer().append("Lonceng\uff1a").append(bells.length).toString());
                            loadMapElements(pack.getStream(mapEntry));
                            Logger.log(new StringBuffer().append("\u5730\u56fe\u5143\u7d20\u6570\u91cf\uff1a")
                                    .append(mapElements.length).toString());
                            pack.close();
                            Object released = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            case 6:
                // Dialogue position, text cursor and both speaker slots are reset for every stage,
                // including those with no dialogue.
                dialogIndex = 0;
                textCursor = 0;
                textOffset = 0;
                textDelay = 0;
                dialogScroll = 0;
                dialogTimer = 0;
                dialogLine = 0;
                leftSpeaker = -1;
                rightSpeaker = -1;
                switch (stage) {
                    case 0:
                        dialogLines = Resources.stage0Lines;
                        dialogSpeakers = Resources.stage0Speakers;
                        dialogFaces = Resources.stage0Faces;
                        break;
                    case 1:
                        dialogLines = Resources.stage1Lines;
                        dialogSpeakers = Resources.stage1Speakers;
                        dialogFaces = Resources.stage1Faces;
                        break;
                    case 2:
                        // For stages 2 and 9 only line breaks are computed, so dialogLines stays
                        // null from step 0.
                        lineBreaks = layoutText(Resources.stage2Lines[0], 166, 6);
                        break;
                    case 3:
                        dialogLines = Resources.stage3Lines;
                        break;
                    case 4:
                        dialogLines = Resources.stage4Lines;
                        dialogSpeakers = Resources.stage4Speakers;
                        dialogFaces = Resources.stage4Faces;
                        dialogEvents = Resources.stage4Events;
                        break;
                    case 5:
                        dialogLines = Resources.stage5Lines;
                        break;
                    case 6:
                        dialogLines = Resources.stage6Lines;
                        lineBreaks = layoutText(Resources.stage6Lines[0], 166, 6);
                        break;
                    case 7:
                        dialogLines = Resources.stage7Lines;
                        lineBreaks = layoutText(Resources.stage7Lines[0], 166, 6);
                        break;
                    case 8:
                        dialogLines = Resources.stage8Lines;
                        dialogSpeakers = Resources.stage8Speakers;
                        dialogFaces = Resources.stage8Faces;
                        dialogEvents = Resources.stage8Events;
                        break;
                    case 9:
                        lineBreaks = layoutText(Resources.stage9Lines[0], 166, 6);
                        break;
                    case 11:
                        dialogLines = Resources.stage11Lines;
                        lineBreaks = layoutText(Resources.stage11Lines[0], 166, 6);
                        break;
                    case 12:
                        dialogLines = Resources.stage12Lines;
                        lineBreaks = layoutText(Resources.stage12Lines[0], 166, 6);
                        break;
                    case 13:
                        dialogLines = Resources.stage13Lines;
                        lineBreaks = layoutText(Resources.stage13Lines[0], 166, 6);
                        break;
                    case 14:
                        dialogLines = Resources.stage14Lines;
                        lineBreaks = layoutText(Resources.stage14Lines[0], 166, 6);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Stage sounds are loaded only when sound is enabled. Images and data always load.
                if (Settings.soundEnabled) {
                    Resources.loadStageSounds(stage);
                }
                Resources.loadStageImages(stage);
                Resources.loadStageData(stage);
                break;
            case 9:
                Resources.initStage(stage);
                break;
            default:
                break;
        }
        // The loading screen is redrawn after each step's work, so every step costs exactly one
        // frame.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        loadProgress += 10;
        loadingPlayer.x += 16;
        // The call that starts at 130 pushes the count to 140. It is clamped to 133 and loaded is
        // set, so the next paint runs the game instead of the loader.
        if (loadProgress >= 133) {
            loadProgress = 133;
            loaded = true;
            // Stage 14 skips the ready prompt and goes straight to mode 2.
            if (stage == 14) {
                setMode(2);
            }
        }
        // The walking figure is drawn only while loading continues. Image 27 is drawn 45 pixels
        // behind it and 20 pixels below it, anchored top-left (20 is TOP | LEFT).
        if (!loaded) {
            loadingPlayer.draw(graphics, 0, 0);
            loadingPlayer.update(0, 0);
            graphics.drawImage(game.images.getImage(27), loadingPlayer.x - 45, loadingPlayer.y + 20, 20);
        }
        drawProgressBar(graphics, 20, 160, 136);
        graphics.setColor(16777215);
        int textY = 38;
        // Stage 14 shows no loading caption.
        if (stage != 14) {
            graphics.drawString("Loading...", 88, textY + 36, 17);
        }
    }

    /**
     * Called once per frame. While loaded is false it runs the loader only; otherwise it runs
     * updateLogic before any drawing in every mode, draws the current mode, and finally advances
     * and draws the fade.
     */
    public void paint(Graphics graphics) {
        if (!loaded) {
            drawLoading(graphics);
            return;
        }
        updateLogic();
        switch (mode) {
            case 0:
                drawScene(graphics);
                // In mode 0, key code -6 switches to mode 1, which draws the pause menu over the
                // scene.
                switch (MainCanvas.keyCode) {
                    case -6:
                        setMode(1);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                drawScene(graphics);
                drawPauseMenu(graphics);
                break;
            case 2:
                drawGameOver(graphics);
                break;
            case 4:
                drawScene(graphics);
                drawDialogue(graphics);
                break;
            case 10:
                if (loaded) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.setColor(16777215);
                    // Anchor 17 is HCENTER | TOP, so text is centred on x 88.
                    graphics.drawString("Loading selesai", 88, 38 + 36, 17);
                    drawProgressBar(graphics, 20, 160, 136);
                    graphics.setColor(16776960);
                    // Blinking prompt: visible for 4 of every 8 frames
                    if (blinkTimer < 4) {
                        graphics.drawString("Tekan 5 untuk mulai", 88, 198, 17);
                    }
                    blinkTimer++;
                    blinkTimer %= 8;
                }
                break;
            case 11:
                drawScene(graphics);
                drawStageResult(graphics);
                break;
            case 12:
                drawStageMap(graphics);
                break;
            case 13:
                drawScene(graphics);
                drawStageIntro(graphics);
                break;
            case 14:
                drawScene(graphics);
                drawHint(graphics);
                break;
            case 15:
                {
                    graphics.setColor(16777215);
                    graphics.drawString("~\u5267 \u7ec8~", 88, 92, 17);
                    for (int i = 0; i < Resources.endingLines.length; i++) {
                        // Lines are anchored LEFT | BOTTOM, so the last line sits on y 219 and
                        // each earlier one 18 pixels higher. With three lines, the baselines are
                        // 183, 201 and 219.
                        graphics.drawString(Resources.endingLines[i], 1,
                                219 - 18 * (Resources.endingLines.length - 1 - i), 4 | 0x20);
                    }
                    endingTimer++;
                    // The ending stays while endingTimer is below 150 and keyCode still holds
                    // 268435455. Once either stops holding, the game is finished, all resources
                    // are released, the timer is reset and the game state becomes 0.
                    if (endingTimer < 150 && MainCanvas.keyCode == 268435455) {
                        break;
                    }
                    finishGame();
                    Resources.releaseAll();
                    endingTimer = 0;
                    Game game = this.game;
                    Game.setState(0);
                    break;
                }
            case 16:
                drawEpilogue(graphics);
                break;
            default:
                break;
        }
        if (fadingOut) {
            // From 1, the fade-out goes 26, 51 and so on up to 251, then is clamped to 255 on the
            // eleventh frame.
            fadeLevel += 25;
            if (fadeLevel >= 255) {
                fadeLevel = 255;
                fadingOut = false;
                if (respawnPending) {
                    player.reset();
                    respawnPending = false;
                    // With no checkpoint (checkpointX 0), the player returns to the stage respawn
                    // point. Otherwise the player is centred on checkpointX with their bottom on
                    // checkpointY.
                    player.x = checkpointX == 0 ? respawnX : checkpointX - player.width / 2;
                    player.y = checkpointX == 0 ? respawnY + footOffset - player.height : checkpointY - player.height;
                    player.facing = 0;
                    player.setAction((byte) 0);
                    player.jumping = false;
                    scrollX = 0;
                    scrollY = playerScreenY - player.y;
                    playerScreenX = defaultPlayerScreenX;
                    // The scroll is reset before re-centring, so the camera is computed from the
                    // new position only.
                    centerCameraOn(player.x);
                    respawned = true;
                }
                Logger.log(new StringBuffer().append("tmpNextMode = ").append(nextMode).toString());
                setMode(nextMode);
                // Choosing mode 10 restarts the loader on the next frame, because clearing loaded
                // makes paint call drawLoading from step 0.
                if (nextMode == 10) {
                    loadProgress = 0;
                    loaded = false;
                }
            }
        } else {
            // Fade-in mirrors the fade-out: 255, 230 and so on down to 5, then -20, which is
            // clamped to 1 after eleven frames.
            fadeLevel -= 25;
            if (fadeLevel < 1) {
                fadeLevel = 1;
            }
        }
        // At level 1 the fade is over and no overlay is drawn.
        if (fadeLevel == 1) {
            return;
        }
        drawFade(graphics, fadeLevel);
    }

    // Draws 8 horizontal black bands whose height grows with the fade level.
    public void drawFade(Graphics graphics, int level) {
        graphics.setColor(0);
        // Each band is 4 * (level / 25) pixels tall, and band tops are 27 pixels apart. At 255 the
        // bands are 40 pixels tall and overlap to cover the whole screen. At 26 they are 4 pixels
        // tall, leaving thin stripes.
        int bandHeight = level / 25;
        for (int i = 0; i < 8; i++) {
            graphics.fillRect(0, i * 27, 176, 2 * bandHeight * 2);
        }
    }
}
