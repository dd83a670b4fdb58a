/*
 * Holds the per-screen state of a stage (player, camera, sprites, text, menus and timers) and
 * changes its mode in two steps. requestMode only records a pending mode. applyPendingMode later
 * swaps it in, calls exitMode to tear down the mode being left, and then runs setup for the new
 * mode. layoutMenuItems arranges backSprites into one of ten formations inside a vertical band
 * chosen by the static stage. updateControls is meant to run once per tick and turns the held keys
 * in eventFlags into player speed, facing, jump states and camera offsets. The static fields are
 * shared by every instance, so they outlast a new StageScreen.
 */
package game;
import app.game.ActivationClient;
import app.game.MapLevel;
import app.game.GameScreen;
import app.game.Logger;
import app.image.ImageBank;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold one screen's state, while stage, bullets, the option flags and the shared
 * sprite fields are static and are read by the instance methods without being reset here.
 */
public class StageScreen {
   public static boolean soundEnabled = false;
   public static boolean vibrationEnabled = false;
   public static boolean cheatEnabled = false;
   public static boolean demoMode = false;
   public static boolean debugMode = false;
   public static boolean hudHidden = false;
   public boolean running;
   public int level = 1;
   public int selectedIndex = -1;
   public boolean loaded = false;
   /**
    * Created with kind 2 when the screen is built; entering mode 2 on stage 3 moves it to x 60 at
    * the player's height.
    * Used only in scripted scenes here: the stage 13 ending and the stage 5 phase 13 pose, where
    * its position is set again every frame.
    * In mode 7 with this.mode 13, drawBackground recentres this sprite and redraws it on every call.
    * Only its position is read here, to place the second blinking marker in stage 7 step 2.
    */
   public Bubble hero = new Bubble((byte) 2);
   /**
    * The mode setups for 2, 4, 11 and 13 and all of updateControls dereference player without a
    * null check, so it must be set before any of them run.
    * Every gameplay key is gated on this actor's alive flag, animState and mode; handleCollision
    * likewise acts only when the colliding actor is a Bubble.
    * Must be non-null before stages 1 and 6 run, since their steps move it and read its position
    * every frame.
    */
   private Bubble player;
   /**
    * Replaced by a fresh Bubble each time mode 16 is entered, and set to null when mode 13 is left
    * on stage 1.
    * Created only in stage 1 step 8 and painted from step 9 onward, so later stage 1 steps rely
    * on that order.
    */
   private Bubble cursor;
   private int anchorX;
   private int anchorY;
   private int targetX;
   private int targetY;
   private boolean moving;
   private int moveStep;
   private int moveTimer;
   private boolean locked = false;
   public int textMargin = 6;
   /**
    * Both screen sizes shape the active window for sprite collisions: only sprites overlapping
    * the range from -scrollX - viewWidth / 2 to -scrollX + viewWidth * 3 / 2 are tested.
    */
   public int viewWidth;
   public int screenHeight;
   /**
    * Origin for drawBars; all four bars are placed relative to baseX and baseY, so moving these
    * shifts them together.
    */
   public int baseX;
   public int baseY;
   /**
    * Camera offsets, each equal to the player's screen position minus the player's map position.
    * For example, scrollX = 34 - 40 = -6 puts a player at map x 40 on screen column 34.
    * Holds the negated camera x, so -scrollX is the world x of the left screen edge; during a
    * boss phase moveSprite overwrites it to -leftWall.
    * Camera shift; isOnScreen treats -scrollX as the left edge of the view.
    * scrollX and offsetY are camera offsets added to world coordinates whenever sprites and
    * markers are drawn.
    */
   public int scrollX;
   /**
    * -offsetY is the world y of the view's top; the animState 12 enemy check uses it together with
    * screenHeight.
    */
   public int offsetY;
   /**
    * Set to scrollX + player.posX when a stage 6 capture ends.
    */
   public int playerScreenX;
   public int cameraTargetX;
   public int cameraTargetY;
   public int clipX;
   public int clipY;
   public int clipWidth;
   public int clipHeight;
   public int clipMargin;
   /**
    * Index of the loaded stage. The loader changes it only in its first step, copying it from
    * displayLevel.
    * Current stage number; most of the per-stage branches below test it directly.
    * Static, so every StageScreen instance shares it. displayLevel copies it when the instance is
    * built, and the level 6 dialogue sets displayLevel to level + 1 before asking for mode 10.
    * Static selector for the terrain switch; stages 0 to 13 have cases, any other value keeps the
    * default bounds (ground mapHeight, walls 0 and mapWidth). Stages 3 and 6 also enable actor
    * stomping, stage 5 actor riding.
    * Static, so every instance draws for the same stage; drawRipple and drawTiles branch on it.
    * Current stage number, static so it is shared by all instances; drawModeIcon picks its image
    * by it, and reloadResources frees that stage's assets by it.
    * 當前關卡索引。
    */
   public static int stage = 0;
   /**
    * Copies the static stage when the object is built; later changes to stage do not reach this
    * field.
    * Stage to load next. It is copied into stage only after the old stage's resources have been
    * released under the old index.
    * Copied from stage when the object is built; later set to the chosen chapter, or to stage + 1
    * when a stage ends.
    * Copied from stage when the object is built; stage 7 later sets it to stage + 1.
    */
   public int displayLevel = StageScreen.stage;
   public String levelName;
   public int timeLimit = 10;
   public int collectedCount = 0;
   public int bonusCount = 0;
   public int continues = 2;
   public static int globalTimer = 0;
   public static int enemyCount = 0;
   /**
    * Next pool slot addToPool writes; it stays within enemyCount to sprites.length - 1.
    */
   public static int lastSaved;
   public static Sprite3 boss;
   /**
    * Bells collected toward the next life; reaching exactly 100 adds a life and resets the count
    * to 0.
    */
   public int bellCount = 0;
   private int shakeX;
   private int shakeY;
   private boolean blinking = false;
   private int blinkX;
   private int blinkY;
   /**
    * Counts 0 to 7 on the ready screen. The prompt is drawn while the count is below 4.
    */
   private int blinkTimer;
   /**
    * Stage 7 attack pattern, chosen every 100 frames: 0 gives one attack per cycle, 1 gives two
    * and 2 gives three.
    */
   private byte attackPattern = -1;
   private int keyRepeat;
   private int keyDelay;
   public boolean gameOver = false;
   public byte pendingIndex = -1;
   /**
    * Stage-scripted actors. Stages 6, 11 and 13 touch index 0 only, and stage 7 also uses index
    * 1, so those entries must exist.
    * Stomp targets in stages 3 and 6 and riding surfaces in stage 5; the code indexes every entry
    * and reads its fields without a null test, so in those stages each entry must be set.
    * Only actors[0] is used here, in stages 6 and 11.
    */
   Sprite3[] actors;
   private int dropCount = 0;
   /**
    * Mode 7 strip pieces: values above 2 are 30-pixel gaps, and the rest index waImg directly.
    */
   private byte[] dropKinds;
   private int[] itemOffX;
   /**
    * Parallel to itemOffX, frameIndex and frameTimer; the length of frameIndex sets how many
    * items mode 7 draws.
    */
   private int[] itemOffY;
   /**
    * Mode 7 water offset; it steps by -6 from 0 and resets at -24, one tile width, so the tile
    * rows appear to scroll endlessly.
    */
   private int groundScroll;
   /**
    * Set on every drawCursor call and never cleared in this class.
    */
   public boolean cursorShown;
   public boolean cursorMoved;
   private int animTick;
   public int score;
   public int highScore;
   private int animDelay = 5;
   private int animFrame2 = 0;
   private boolean animFinished;
   private int fadeTimer;
   private int fadeTarget;
   private final int frameLimit;
   private int pauseTimer;
   private boolean pauseShown;
   private int menuIndex;
   private boolean menuOpen;
   /**
    * Cursor animation counter, wrapping from 49 back to 0; its parity picks the frame or bob
    * offset.
    */
   public int cursorFrame;
   public byte selectedItem;
   public int itemX;
   public int itemY;
   public static int itemTotal;
   /**
    * Read by drawBackground mode 13 at indices 0 to 8, so it needs at least nine entries; true
    * means that piece is drawn.
    */
   public boolean[] collected;
   public int[] itemCounts;
   /**
    * Supplies the platform tiles tested while falling; a null background or zero specialCount
    * skips that test.
    * 關卡地圖資料。
    */
   private MapLevel background;
   /**
    * Starts at 10 from the constructor and changes only inside applyPendingMode.
    * Selects what paint draws. The first loading step sets it to 10, so the ready prompt appears
    * once loading ends.
    * Selects which input table keyPressed uses: 0 for play, and 2, 4, 10 and 13 for the text
    * screens. updateSprite uses 16 to pick a raised ground line.
    * Mode 7 only advances its scrolling while this is 0; the value 13 switches mode 7 to a fixed
    * scene.
    */
   private int mode;
   private int previousMode;
   /**
    * A value of -1 means no change is waiting; applyPendingMode consumes it and puts -1 back.
    */
   private int pendingMode;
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
   /**
    * Supplies uiSheet, whose frame 0 is drawn in the bottom-right corner at the end of every
    * drawScene.
    */
   GameEngine game;
   private boolean initialized;
   /**
    * Checked first in checkCollisions; entries in mode 8 are skipped like dead ones.
    */
   private Sprite3[] backSprites;
   private int[] frameIndex;
   private int[] frameTimer;
   private int[] particleX;
   private int[] particleY;
   /**
    * Group id of the latest global sprite with a nonzero lastMode that entered the band. Sprites
    * sharing that id are activated and stay active off screen.
    */
   private int spriteGroupId;
   private byte[] particleKinds;
   private int captureX;
   private int captureY;
   /**
    * When false at apply time, the next applyPendingMode swaps the mode and only sets this back to
    * true, skipping exitMode and the new mode's setup.
    */
   private boolean runModeSetup;
   /**
    * While true, paint raises fadeLevel by 25 per frame toward 255. While false, it lowers
    * fadeLevel by 25 per frame back toward 1.
    * Set to true, with nextMode 10, once the finish animation reaches its fiftieth frame.
    * Set together with nextMode whenever a dialogue or stage ends.
    * Set together with nextMode when a Bubble falls below the floor; moveSprite never clears it.
    */
   public boolean finished;
   private int initialMode;
   // tutorial hint text shown by requestMode(4)
   private String hint;
   private byte captureMode;
   private int captureLane;
   private int captureTimer;
   private int captureStep;
   /**
    * One-shot hint flags indexed per stage. Index 5 is used for the stage 0 sprite hint, so at
    * least six entries are needed.
    * flags[6] records that the level 0 bell hint has been shown, so it appears only once per
    * instance.
    */
   private boolean[] flags;
   private int bannerTimer;
   private int bannerX;
   /**
    * Each entry equals the previous entry plus the previous width from digitWidths, for example
    * 0+13=13 and 13+9=22, so the ten pairs describe ten adjacent horizontal ranges with no gaps
    * between them.
    * X offsets of digits 0 to 9 in the number strip; each offset equals the previous offset plus
    * the previous width, so the glyphs sit side by side.
    */
   private static final int[] digitOffsets = new int[]{0, 13, 22, 33, 44, 57, 70, 85, 97, 110};
   private static final int[] digitWidths = new int[]{13, 9, 11, 11, 13, 13, 15, 12, 13, 15};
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
   /**
    * Picks the level 6 dialogue branch. With 0, a four-page talk ends the stage; with 1, the
    * step 4 to 6 sequence runs.
    * In stage 6, a value of 1 selects the walk-out script; any other value shows a single
    * dialogue box at y 20.
    */
   private int exitStep;
   private int finishX;
   private int animFrame;
   /**
    * Its length bounds how far the level 5 and level 11 boss dialogues advance messageIndex.
    */
   public String[] messages;
   public byte[] dialogueBytesA;
   public byte[] colorData;
   public byte[] dialogueBytesC;
   /**
    * Current dialogue page; every advance also resets boxHeight to 0.
    */
   public int messageIndex;
   /**
    * textScroll holds the committed text offset in steps of 18 pixels; scrollOffset is the
    * unfinished part of a one-line scroll while scrolling is set.
    * Vertical text offset; it only drops in steps of 18, one line each time a scroll finishes.
    */
   public int textScroll;
   /**
    * Taken from decodedText[0] whenever a message is wrapped; two lines or fewer makes drawCursor
    * receive true.
    * While this is above 2 and scrolling is false, a confirm press consumes one line instead of
    * advancing messageIndex. The press also sets scrolling, so no second scroll happens until
    * scrolling is false again.
    * First byte of the wrapText result; a value of 2 or less selects the animated cursor.
    */
   public int lineCount;
   /**
    * While true, the text moves up 4 px per frame: it is drawn at offsets 0, 4, 8, 12 and 16,
    * then scrollOffset reaches 20, textScroll drops by 18, and the flag clears.
    */
   public boolean scrolling;
   /**
    * Pixels moved so far in the current one-line scroll; it grows by 4 per frame while scrolling,
    * so a scroll takes five frames (4, 8, 12, 16, 20 ≥ 18) before it is folded into textScroll.
    */
   public int scrollOffset;
   /**
    * Copied from colorData for the current message: 0 updates the left speaker, 2 the right, 1
    * neither; it is also passed to drawBottomBar.
    */
   public byte messageType;
   public int shakeOffset;
   public boolean shaking;
   public int shakeCount;
   private int bounceHeight;
   /**
    * Dialogue step used by phase 13. Input advances it only from the specific values checked at
    * each level branch.
    */
   private int step;
   /**
    * 上下黑邊的高度，逐格增加到 20。
    */
   private int barHeight;
   private byte leftSpeaker;
   private byte rightSpeaker;
   private byte bottomFrame;
   /**
    * Right-side display parameter, set from dialogueBytesC only in stages 4 and 8.
    */
   private byte rightPanelFrame;
   private int bottomX;
   private int bottomY;
   private boolean attackHeld;
   private boolean jumpHeld;
   /**
    * Current dialogue box height, 0 to 72; 0 means the message has not been wrapped yet.
    */
   private int boxHeight;
   /**
    * Slide offset for portraits entering from the right; it works like leftSlideIn.
    */
   private int rightSlideIn;
   // pressed state of the control keys
   /**
    * Index 4 gates the text scroll in phase 2; runPhase() clears every entry when it finishes.
    * The loader clears this array but never creates it, so it must be non-null before loading
    * step 1 runs.
    * Held-key flags indexed 0 to 10, set on press and cleared on release. The pairs 0/2 and 3/5
    * are kept mutually exclusive, so opposite keys never both count as held. Index 4 is fire and
    * index 6 the drop.
    * Three entries cleared whenever a Bubble with controlMode 0 lands, so the array must exist
    * with at least three slots before such a Bubble first touches ground.
    */
   public boolean[] eventFlags;
   private int comboCount;
   /**
    * Set on the frame stage 5's automatic step counter reaches 9.
    * Set true by choice 1 in stage 7 step 1, and false by choice 1 in stage 7 step 4 and stage 6
    * step 5.
    */
   public boolean bossActive;
   /**
    * Centre of the last enemy struck, computed as posX + frameWidth / 2 and posY + frameHeight /
    * 2.
    */
   public int hitX;
   public int hitY;
   private int pulseTick;
   public static int cheatCounter = 0;
   /**
    * Result of wrapText for the first text line of the stage, computed at loading step 6.
    * Output of wrapText; byte 0 holds the line count, which both the dialog and the chapter
    * banner read.
    * Must hold a table in the wrapText layout before drawWrappedText runs.
    * Only its first byte, the line count, is read here.
    */
   private byte[] decodedText;
   /**
    * Once accepted or cancelled is set, the menu stops sliding in and starts sliding out.
    */
   private boolean accepted;
   private boolean cancelled;
   /**
    * Highlighted menu entry, 0 to 4, chosen with wrap-around by the up and down keys.
    */
   private int menuRow;
   private int selection;
   private boolean bossDefeated;
   /**
    * Read only in the choice steps: 1 toggles bossActive, any value above 2 advances the step,
    * and other values keep the step waiting; it is never reset here.
    */
   private int choice;
   private boolean cameraLocked;
   private int cameraTimer;
   private boolean cleared;
   /**
    * Set with hitX and hitY, the centre of the struck sprite, whenever the boss lands a hit.
    * Set true by any stomp or Sprite2 kill and never cleared here; hitX and hitY hold the
    * world-space centre of the latest struck sprite.
    * drawPointer clears this each time its four-frame cycle wraps.
    */
   private boolean hitFlag;
   private int blinkFrame;

   public StageScreen(GameEngine game) {
      this.frameLimit = 35;
      this.cursorFrame = 0;
      this.selectedItem = -1;
      this.previousMode = -1;
      this.pendingMode = -1;
      this.initialized = false;
      this.runModeSetup = true;
      // Field initializers run before this body, so level is already 1 here and initialMode starts
      // as 1.
      this.initialMode = this.level;
      this.finishX = 0;
      this.messageIndex = 0;
      this.textScroll = 0;
      this.scrollOffset = 0;
      this.leftSpeaker = -1;
      this.rightSpeaker = -1;
      this.bottomFrame = 0;
      this.rightPanelFrame = 0;
      this.bottomX = 0;
      this.bottomY = 0;
      this.boxHeight = 0;
      // Eleven slots, because updateControls reads indices 0 to 10.
      this.eventFlags = new boolean[11];
      this.comboCount = 0;
      this.bossActive = false;
      this.pulseTick = 0;
      this.choice = 0;
      this.game = game;
      this.viewWidth = 176;
      this.screenHeight = 220;
      this.scrollX = 0;
      this.offsetY = 0;
      // Starting in mode 10 with pendingMode at -1 means nothing changes until requestMode is
      // called.
      this.mode = 10;
   }

   /**
    * Returns false for stages 3, 5, 7 and 11 and for any value outside the listed ones, including
    * negative values.
    */
   public boolean isPlaying() {
      return stage == 0 || stage == 1 || stage == 2 || stage == 4 || stage == 6 || stage == 8 || stage == 9 || stage == 10;
   }

   /**
    * Does nothing unless a mode is pending. The order matters: previousMode takes the old mode
    * before mode is overwritten, so exitMode can read the mode being left. The setup that follows
    * is chosen by the new mode.
    */
   public void applyPendingMode() {
      if (this.pendingMode >= 0) {
         this.previousMode = this.mode;
         this.mode = this.pendingMode;
         this.pendingMode = -1;
         if (!this.runModeSetup) {
            this.runModeSetup = true;
         } else {
            this.cleared = false;
            this.blinkCounter = 0;
            this.menuTimer = 0;
            // Runs after mode has already changed, which is why exitMode switches on previousMode
            // and not on mode.
            this.exitMode();
            switch(this.mode) {
            case 0:
               // Play in stage 2 and later needs the activation: the engine shows the offer (64) instead.
               if (stage >= 2 && !ActivationClient.activated) GameEngine.requestState(64);
               if (this.previousMode == 1) {
                  // Runs only when coming back from mode 1. Stages 1, 4, 7, 10, 11 and 13 always
                  // play storyMusic; other stages go by stage % 3, where 0 gives storyMusic, 1 gives
                  // coverMusic and 2 gives endMusic. For example, stage 5 gives 5 % 3 = 2, so
                  // endMusic, and stage 6 gives 0, so storyMusic.
                  GameScreen.playSoundLooped(stage == 1 || stage == 4 || stage == 7 || stage == 10 || stage == 11 || stage == 13 ? GameEngine.storyMusic : (stage % 3 == 0 ? GameEngine.storyMusic : (stage % 3 == 1 ? GameEngine.coverMusic : GameEngine.endMusic)));
               }

               return;
            case 1:
               // Releases the four reserve sheets before the cover extras are loaded for mode 1.
               GameScreen.stopSound();
               GameResources.buSheet.clearCache();
               GameResources.efSheet.clearCache();
               GameResources.elSheet.clearCache();
               GameResources.enSheet.clearCache();
               this.game.cursorOffset = 0;
               GameEngine.mode = 1;
               GameResources.loadMenuLabels();
               // Keeps the game panel at y 40 or lower on the screen; a value that is already 40
               // or more is left as it is.
               if (this.game.panelY < 40) {
                  this.game.panelY = 40;
               }

               this.menuRow = 0;
               this.accepted = false;
               this.cancelled = false;
               return;
            case 2:
               this.scrolling = false;
               this.scrollOffset = 0;
               // On stage 3 the hero is placed at the player's height, so player must already be
               // set.
               if (stage == 3) {
                  this.hero.mode = 0;
                  this.hero.posX = 60;
                  this.hero.posY = this.player.posY;
                  this.scrollX = -32;
                  this.offsetY = -100;
               }

               if (stage == 14) {
                  GameScreen.playSoundLooped(GameEngine.endMusic);
               }

               return;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            default:
               return;
            case 4:
               // Only state 1 is dropped back to 0; the player's other states carry over into mode
               // 4.
               if (this.player.mode == 1) {
                  this.player.setMode((byte)0);
               }

               this.cursorShown = false;
               this.boxHeight = 0;
               this.textScroll = 0;
               this.lineCount = 0;
               this.scrolling = false;
               this.scrollOffset = 0;
               if (this.hint != "") {
                  // Wraps the hint at width 166 with the value 6. The first byte of the returned
                  // array is then read as the line count, so lineCount stays 0 when the hint
                  // branch is skipped.
                  this.decodedText = this.wrapText(this.hint, 166, 6);
                  this.lineCount = this.decodedText[0];
               }

               return;
            case 10:
               GameScreen.stopSound();
               this.hero.facing = 0;
               // Mode 10 is the stage (re)load: paint runs the loader from step 0.
               loadProgress = 0;
               this.loaded = false;
               return;
            case 11:
               // Win setup. Clearing bullets and every key flag keeps keys held during play from
               // acting in the new mode.
               bullets.removeAllElements();
               if (stage == 13 && this.collected != null) {
                  for(int i = 0; i < this.collected.length; ++i) {
                     this.collected[i] = false;
                  }
               }

               for(int i = 0; i < this.eventFlags.length; ++i) {
                  this.eventFlags[i] = false;
               }

               // Horizontal motion stops, but only upward speed is cut, so a falling player keeps
               // falling. States 4 and 5 are turned into state 2.
               this.player.dirX = 0;
               if (this.player.dirY < 0) {
                  this.player.dirY = 0;
               }

               if (this.player.mode == 4 || this.player.mode == 5) {
                  this.player.setMode((byte)2);
               }

               Logger.log("change to win mode!");
               GameScreen.playSoundLooped(GameEngine.winMusic);
               return;
            case 12:
               // Mode 12 releases the sheet cache and all four reserve sheets, so any mode entered
               // after it has to load what it needs again.
               this.exitStep = 0;
               GameResources.plSheet.clearCache();
               GameResources.efSheet.clearCache();
               GameResources.elSheet.clearCache();
               GameResources.enSheet.clearCache();
               GameResources.buSheet.clearCache();
               GameScreen.stopSound();
               return;
            case 13:
               // Same input and speed reset as mode 11, but bullets are kept and barHeight, step
               // and the text scroll counters are zeroed instead.
               for(int i = 0; i < this.eventFlags.length; ++i) {
                  this.eventFlags[i] = false;
               }

               this.player.dirX = 0;
               if (this.player.dirY < 0) {
                  this.player.dirY = 0;
               }

               this.barHeight = 0;
               switch(stage) {
               case 1:
                  this.messageIndex = 2;
                  break;
               case 6:
                  this.messageIndex = 2;
                  // Stage 6 relies on actors already holding a sprite at index 0.
                  this.actors[0].facing = 0;
                  this.actors[0].setMode((byte)0);
                  break;
               case 7:
                  this.player.posX = 0;
                  this.playerScreenX = -15;
                  this.player.posY = 145;
                  this.player.setMode((byte)0);
                  this.messageIndex = 1;
                  break;
               case 11:
                  this.messageIndex = 1;
               }

               this.textScroll = 0;
               this.boxHeight = 0;
               this.step = 0;
               this.scrolling = false;
               this.scrollOffset = 0;
               return;
            case 14:
               this.bannerTimer = 0;
               this.bannerX = 0;
               // Indexes levelNames by stage, so stage has to be a valid index into that
               // array.
               this.levelName = GameResources.levelNames[stage];
               this.decodedText = this.wrapText(this.levelName, 166, 6);
               return;
            case 16:
               GameScreen.stopSound();
               // Both values come from save byte 33. pageIndex is that byte minus 2, raised to 0
               // if negative, and bonusLevel is the byte capped at 2. For a byte of 4 this gives
               // pageIndex 2, bonusLevel 2 and cursor.posX = 11 + 2*58 + 4 = 131. For a byte of 1 it
               // gives pageIndex 0, bonusLevel 1 and cursor.posX 73.
               this.pageIndex = GameScreen.getSaveByte(33) - 2;
               if (this.pageIndex < 0) {
                  this.pageIndex = 0;
               }

               this.bonusLevel = GameScreen.getSaveByte(33);
               if (this.bonusLevel > 2) {
                  this.bonusLevel = 2;
               }

               this.cursor = new Bubble((byte)0);
               this.cursor.posX = 11 + this.bonusLevel * 58 + 4;
               this.cursor.posY = 140;
               this.cursor.facing = 0;
               this.cursor.setMode((byte)0);
               GameResources.loadCoverBackdrop();
            }
         }
      }
   }

   /**
    * Tears down whatever the mode being left loaded. Modes not listed need no cleanup. Leaving
    * mode 13 resets the player and drops cursor only on stage 1.
    */
   private void exitMode() {
      switch(this.previousMode) {
      case 1:
         GameResources.releaseMenuLabels();
         break;
      case 2:
         GameResources.releasePlotImages(stage);
         break;
      case 10:
         GameResources.plSheet.clearCache();
         break;
      case 13:
         if (stage == 1) {
            this.player.setMode((byte)0);
            this.cursor = null;
         }
         break;
      case 16:
         Logger.log("Leave Choose level mode !");
      }

   }

   /**
    * Same as requestMode(nextMode, true), so the next apply runs the full teardown and setup.
    */
   public void requestMode(int nextMode) {
      this.requestMode(nextMode, true);
   }

   /**
    * Only records the request; nothing changes until applyPendingMode runs. A second call before
    * then overwrites the first, and passing false makes that apply swap the mode without any
    * setup.
    */
   public void requestMode(int nextMode, boolean runSetup) {
      this.runModeSetup = runSetup;
      this.pendingMode = nextMode;
   }

   /**
    * backSprites must hold at least eight sprites, because patterns 2 and 8 write up to index 7.
    * Sprite 0's x is always set to 186 and every other position is derived from it. Patterns 3 and
    * 5 to 9 also take the random offset into account.
    */
   private void layoutMenuItems(byte pattern) {
      int minY = 0;
      int maxY = 0;
      int offset = 0;
      // Only stages 7 and 11 set a band; for any other stage minY, maxY and offset all stay 0.
      switch(stage) {
      case 7:
         minY = 140;
         maxY = 200;
         offset = 0;
         break;
      case 11:
         minY = 20;
         maxY = 200;
         // On stage 11 the formation is shifted by a random amount taken from GameScreen.randomInt(0,
         // 110).
         offset = GameScreen.randomInt(0, 110);
      }

      int spacing = 19;
      int gap = 10;

      // Every sprite is made alive and reset to mode 0 before any positions are set, even when the
      // pattern is unknown.
      for(int i = 0; i < this.backSprites.length; ++i) {
         this.backSprites[i].alive = true;
         this.backSprites[i].mode = 0;
      }

      this.backSprites[0].posX = 186;
      switch(pattern) {
      // Two rows. Sprites 1 to 3 extend the first row 19 apart. Sprites from 4 on start a second
      // row under sprite 0, 13+10 = 23 lower. For example, sprite 5 lands at x 186+19 = 205 and y
      // equal to sprite 0's y plus 23.
      case 0:
         this.backSprites[0].posY = GameScreen.randomInt(minY, maxY - 40);

         for(int i = 1; i < this.backSprites.length; ++i) {
            if (i <= 3) {
               this.backSprites[i].posX = this.backSprites[i - 1].posX + spacing;
               this.backSprites[i].posY = this.backSprites[0].posY;
            } else {
               this.backSprites[i].posX = this.backSprites[0].posX + (i - 4) * spacing;
               this.backSprites[i].posY = this.backSprites[0].posY + 13 + gap;
            }
         }

         return;
      // One straight row of sprites spaced 19 apart.
      case 1:
         this.backSprites[0].posY = GameScreen.randomInt(minY, maxY);

         for(int i = 1; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 1].posX + spacing;
            this.backSprites[i].posY = this.backSprites[0].posY;
         }

         return;
      // Sprites 0, 1, 4 and 5 sit at the band middle minus 6. The random side decides whether the
      // pair 2 and 3 goes 23 above and 6 and 7 go 23 below, or the other way round. On stage 7 the
      // middle row is at 140 + 30 - 6 = 164, so side 0 puts sprites 2 and 3 at 141 and sprites 6
      // and 7 at 187.
      case 2:
         for(int i = 1; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 1].posX + spacing;
         }

         int side = GameScreen.randomInt(0, 1);
         switch(side) {
         case 0:
         case 1:
            this.backSprites[0].posY = minY + (maxY - minY) / 2 - 6;
            this.backSprites[1].posY = this.backSprites[0].posY;
            this.backSprites[2].posY = this.backSprites[3].posY = side == 0 ? this.backSprites[0].posY - 13 - gap : this.backSprites[0].posY + 13 + gap;
            this.backSprites[4].posY = this.backSprites[5].posY = this.backSprites[0].posY;
            this.backSprites[6].posY = this.backSprites[7].posY = side == 0 ? this.backSprites[0].posY + 13 + gap : this.backSprites[0].posY - 13 - gap;
         default:
            return;
         }
      // An arch. It climbs 13 per sprite up to sprite 3, holds level at sprite 4 and then falls 13
      // per sprite. On stage 7 the y values run 195, 182, 169, 156, 156, 169, 182, and so on.
      case 3:
         this.backSprites[0].posY = maxY - 5 - offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 1].posX + spacing;
            if (i <= 3) {
               this.backSprites[i].posY = this.backSprites[i - 1].posY - 13;
            } else if (i == 4) {
               this.backSprites[i].posY = this.backSprites[i - 1].posY;
            } else {
               this.backSprites[i].posY = this.backSprites[i - 1].posY + 13;
            }
         }

         return;
      // Sprites 0 to 2 form a row at x 186, 234 and 282. Sprites 3 and 4 sit 18 lower at x 210 and
      // 258, between them. Sprites from 5 on copy the x of the sprite five before them and sit 36
      // below sprite 0.
      case 4:
         int columnStep = 48;
         this.backSprites[0].posY = minY + offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            if (i < 3) {
               this.backSprites[i].posX = this.backSprites[i - 1].posX + columnStep;
               this.backSprites[i].posY = this.backSprites[0].posY;
            } else if (i != 3 && i != 4) {
               this.backSprites[i].posX = this.backSprites[i - 5].posX;
               this.backSprites[i].posY = this.backSprites[0].posY + 36;
            } else {
               this.backSprites[i].posX = this.backSprites[0].posX + 14 + 10 + (i - 3) * columnStep;
               this.backSprites[i].posY = this.backSprites[0].posY + 18;
            }
         }

         return;
      // Sprite 1 is 69 to the right of sprite 0. Sprites 2 to 5 form a row 20 lower, starting at x
      // 168 and spaced 34 apart. Sprites from 6 on copy the x of the sprite six before them, 40
      // below sprite 0.
      case 5:
         this.backSprites[0].posY = minY + offset;
         this.backSprites[1].posX = this.backSprites[0].posX + 14 + 55;
         this.backSprites[1].posY = this.backSprites[0].posY;

         for(int i = 2; i < 6; ++i) {
            this.backSprites[i].posX = this.backSprites[0].posX - 18 + (i - 2) * 34;
            this.backSprites[i].posY = this.backSprites[0].posY + 20;
         }

         for(int i = 6; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 6].posX;
            this.backSprites[i].posY = this.backSprites[0].posY + 40;
         }

         return;
      // The x values step by 19. Heights above sprite 0's row are 0 for sprite 1, 23 for sprites 2
      // and 3, 46 for sprites 4 and 5, and 9 for all later sprites.
      case 6:
         this.backSprites[0].posY = maxY - 5 - offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 1].posX + spacing;
            if (i <= 1) {
               this.backSprites[i].posY = this.backSprites[0].posY;
            } else if (i != 2 && i != 3) {
               if (i != 4 && i != 5) {
                  this.backSprites[i].posY = this.backSprites[0].posY - 9;
               } else {
                  this.backSprites[i].posY = this.backSprites[0].posY - 46;
               }
            } else {
               this.backSprites[i].posY = this.backSprites[0].posY - 23;
            }
         }

         return;
      // A straight diagonal: each sprite is 19 to the right of and 5 above the one before it.
      case 7:
         this.backSprites[0].posY = maxY - 5 - offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            this.backSprites[i].posX = this.backSprites[i - 1].posX + 5 + 14;
            this.backSprites[i].posY = this.backSprites[i - 1].posY - 5;
         }

         return;
      // Pairs step up and then down. Sprites 1 and 2 sit 18 above the base row, 3 and 4 sit 36
      // above, and 5 and 6 sit 18 above. Their x values are 205, 228, 247, 270, 289 and 312. Every
      // sprite from 7 on goes to the base row at x 331, so all of them share one spot.
      case 8:
         this.backSprites[0].posY = maxY - 5 - offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            if (i != 1 && i != 2) {
               if (i != 3 && i != 4) {
                  if (i != 5 && i != 6) {
                     this.backSprites[i].posX = this.backSprites[6].posX + 5 + 14;
                     this.backSprites[i].posY = this.backSprites[0].posY;
                  } else {
                     this.backSprites[i].posX = this.backSprites[4].posX + 5 + 14 + (i - 5) * 23;
                     this.backSprites[i].posY = this.backSprites[0].posY - 18;
                  }
               } else {
                  this.backSprites[i].posX = this.backSprites[2].posX + 5 + 14 + (i - 3) * 23;
                  this.backSprites[i].posY = this.backSprites[0].posY - 36;
               }
            } else {
               this.backSprites[i].posX = this.backSprites[0].posX + 5 + 14 + (i - 1) * 23;
               this.backSprites[i].posY = this.backSprites[0].posY - 18;
            }
         }

         return;
      // Sprite 0 starts 15 above the band bottom. Sprites 1 to 3 step 16 right and 8 up each time.
      // Sprite 4 starts again at sprite 0's height, at x 186+67 = 253, and each later sprite again
      // steps 16 right and 8 up.
      case 9:
         this.backSprites[0].posY = maxY - 15 - offset;

         for(int i = 1; i < this.backSprites.length; ++i) {
            if (i <= 3) {
               this.backSprites[i].posX = this.backSprites[i - 1].posX + 14 + 2;
               this.backSprites[i].posY = this.backSprites[i - 1].posY - 8;
            } else {
               this.backSprites[i].posX = this.backSprites[0].posX + 67 + (i - 4) * 16;
               this.backSprites[i].posY = this.backSprites[0].posY - 8 * (i - 4);
            }
         }

         return;
      // Any other pattern leaves all positions as they were, but the sprites were already made
      // alive above.
      default:
         return;
      }
   }

   /**
    * Flags are handled in the order 9, 10, 7, 8, 3, 5, 1, 0 and 2. When several are held, a later
    * flag overwrites the dirX and facing set by an earlier one.
    */
   private void updateControls() {
      // A kind-4 player in mode 0 rises 3 per tick while flag 4 is held, stopping at y 0.
      // Otherwise it sinks 2 per tick, with no lower bound here.
      if (this.player.animState == 4 && this.mode == 0) {
         if (this.eventFlags[4]) {
            this.player.posY -= 3;
            if (this.player.posY <= 0) {
               this.player.posY = 0;
            }
         } else {
            this.player.posY += 2;
         }
      }

      // Flags 9 and 10 push the camera x offset by 5 per tick, up to +50 or down to -50. Once
      // released, the offset moves back toward 0 by 5 per tick. Flags 7 and 8 do the same on y
      // with a step of 2 and a limit of 30.
      if (this.eventFlags[9]) {
         this.cameraTargetX += 5;
         if (this.cameraTargetX >= 50) {
            this.cameraTargetX = 50;
         }
      } else if (this.cameraTargetX > 0) {
         this.cameraTargetX -= 5;
      }

      if (this.eventFlags[10]) {
         this.cameraTargetX -= 5;
         if (this.cameraTargetX <= -50) {
            this.cameraTargetX = -50;
         }
      } else if (this.cameraTargetX < 0) {
         this.cameraTargetX += 5;
      }

      if (this.eventFlags[7]) {
         this.cameraTargetY += 2;
         if (this.cameraTargetY >= 30) {
            this.cameraTargetY = 30;
         }
      } else if (this.cameraTargetY > 0) {
         this.cameraTargetY -= 2;
      }

      if (this.eventFlags[8]) {
         this.cameraTargetY -= 2;
         if (this.cameraTargetY <= -30) {
            this.cameraTargetY = -30;
         }
      } else if (this.cameraTargetY < 0) {
         this.cameraTargetY += 2;
      }
      // renderFrame adds these offsets to the camera.
      this.cameraDragX = this.cameraTargetX;
      this.cameraDragY = this.cameraTargetY;

      // No movement flag has any effect while the player is in state 8, 16, 6, 5, 14 or 9. Moving
      // left in state 2 uses speed 4 instead of 6. playerScreenX moves 3 per tick toward the
      // range from defaultPlayerScreenX + 88 to defaultPlayerScreenX + 91 (half of the 176 view width) and stops once inside it.
      if (this.eventFlags[3] && this.player.mode != 8 && this.player.mode != 16 && this.player.mode != 6 && this.player.mode != 5 && this.player.mode != 14 && this.player.mode != 9) {
         this.player.dirX = this.player.mode == 2 ? -4 : -6;
         this.player.facing = 1;
         if (this.playerScreenX < this.defaultPlayerScreenX + this.viewWidth / 2) {
            this.playerScreenX += 3;
         } else if (this.playerScreenX > this.defaultPlayerScreenX + this.viewWidth / 2 + 3) {
            this.playerScreenX -= 3;
         }
      }

      // Mirror of the left move. Here playerScreenX moves 3 per tick toward the range from defaultPlayerScreenX
      // - 3 to defaultPlayerScreenX.
      if (this.eventFlags[5] && this.player.mode != 8 && this.player.mode != 16 && this.player.mode != 6 && this.player.mode != 5 && this.player.mode != 14 && this.player.mode != 9) {
         this.player.dirX = this.player.mode == 2 ? 4 : 6;
         this.player.facing = 0;
         if (this.playerScreenX > this.defaultPlayerScreenX) {
            this.playerScreenX -= 3;
         } else if (this.playerScreenX < this.defaultPlayerScreenX - 3) {
            this.playerScreenX += 3;
         }
      }

      // A straight-up jump. When grounded is set, the player enters state 3 with savedSpeedX 0 and savedSpeedY
      // -17 for kind 2 or -19 otherwise. A kind-2 player without grounded gets one boost of dirY
      // -15, only while superJump is unset and it is not moving up. The boost records the blink
      // spot in screen coordinates by adding scrollX and offsetY to the player's position.
      if (this.eventFlags[1] && this.player.mode != 8 && this.player.mode != 16 && this.player.mode != 6 && this.player.mode != 5 && this.player.mode != 14 && this.player.mode != 9) {
         if (this.player.grounded) {
            this.player.setMode((byte)3);
            this.player.savedSpeedX = 0;
            if (this.player.animState == 2) {
               this.player.savedSpeedY = -17;
            } else {
               this.player.savedSpeedY = -19;
            }
         } else if (this.player.animState == 2) {
            if (!this.player.superJump && this.player.dirY >= 0) {
               this.player.dirY = -15;
               this.player.superJump = true;
               this.blinking = true;
               this.blinkX = this.player.posX + this.scrollX;
               this.blinkY = this.player.posY + this.offsetY;
            }
         } else if ((this.player.dirY == -1 || this.player.dirY == 0) && !this.player.animDone) {
            this.player.mode = 4;
         }
      }

      // Left version of the jump: it sets savedSpeedX -6 and faces left. For a kind-2 player the boost
      // also sets dirX to -6.
      if (this.eventFlags[0] && this.player.mode != 8 && this.player.mode != 16 && this.player.mode != 6 && this.player.mode != 5 && this.player.mode != 14 && this.player.mode != 9) {
         if (this.player.grounded) {
            this.player.setMode((byte)3);
            this.player.facing = 1;
            this.player.savedSpeedX = -6;
            if (this.player.animState == 2) {
               this.player.savedSpeedY = -17;
            } else {
               this.player.savedSpeedY = -19;
            }
         } else if (this.player.animState == 2) {
            if (!this.player.superJump && this.player.dirY >= 0) {
               this.player.facing = 1;
               this.player.dirX = -6;
               this.player.dirY = -15;
               this.player.superJump = true;
               this.blinking = true;
               this.blinkX = this.player.posX + this.scrollX;
               this.blinkY = this.player.posY + this.offsetY;
            }
         } else if (this.player.dirY != -1 && this.player.dirY != 0 || this.player.animDone) {
            if (this.player.mode == 2 && this.player.facing == 0) {
               this.player.dirX = -4;
               this.player.facing = 1;
            }
         } else {
            this.player.dirX = -6;
            this.player.mode = 4;
            this.player.facing = 1;
         }
      }

      // Mirror of flag 0 for the right side: savedSpeedX and the boost speed become +6, the player faces
      // 0, and the turn-around in state 2 uses speed 4.
      if (this.eventFlags[2] && this.player.mode != 8 && this.player.mode != 16 && this.player.mode != 6 && this.player.mode != 5 && this.player.mode != 14 && this.player.mode != 9) {
         if (this.player.grounded) {
            this.player.setMode((byte)3);
            this.player.facing = 0;
            this.player.savedSpeedX = 6;
            if (this.player.animState == 2) {
               this.player.savedSpeedY = -17;
            } else {
               this.player.savedSpeedY = -19;
            }
         } else if (this.player.animState == 2) {
            if (!this.player.superJump && this.player.dirY >= 0) {
               this.player.facing = 0;
               this.player.dirX = 6;
               this.player.dirY = -15;
               this.player.superJump = true;
               this.blinking = true;
               this.blinkX = this.player.posX + this.scrollX;
               this.blinkY = this.player.posY + this.offsetY;
            }
         } else if (this.player.dirY != -1 && this.player.dirY != 0 || this.player.animDone) {
            if (this.player.mode == 2 && this.player.facing == 1) {
               this.player.dirX = 4;
               this.player.facing = 0;
            }
         } else {
            this.player.dirX = 6;
            this.player.mode = 4;
            this.player.facing = 0;
         }
      }
   }

   /**
    * The stage loader's progress bar, in the colours of the engine's loading bar: a 281460 frame,
    * then a 3066306 fill of w * loadProgress / 133 (133 is the loader's last step).
    */
   private void drawProgressBar(Graphics g, int x, int y, int w) {
      g.setColor(281460);
      g.drawRect(x - 1, y - 1, w + 2, 6);
      g.setColor(3066306);
      g.fillRect(x, y, w * loadProgress / 133, 5);
   }

   /**
    * Puts the camera on world x, with the camera formula of renderFrame: scrollX =
    * playerScreenX - x. Used on a respawn.
    */
   private void centerCameraOn(int x) {
      this.scrollX = this.playerScreenX - x;
   }

   /**
    * End of the ending screen: saves the reached stage, lives and bellCount.
    */
   private void finishGame() {
      this.game.saveGame();
   }

   /**
    * One spark of the cutscene: the pulse effect of drawPulse. The callers pass screen
    * coordinates, while drawPulse adds scrollX and offsetY itself, so they are taken off here.
    */
   private void drawSpark(Graphics g, int x, int y) {
      this.drawPulse(g, x - this.scrollX, y - this.offsetY);
   }
/*
 * Runs one stage's per-frame logic in a side-scrolling level. It fires one-time hint messages as
 * the player passes set x positions, drives stage-specific scripted actors, and wakes, moves and
 * culls the shared sprite, enemy and bullet collections against a band around the visible window.
 * Every update method reads scrollX, viewWidth and the player's position, and -scrollX is always
 * treated as the world x of the view's left edge. Each hint is stored in hint before
 * requestMode(4) is called, so that order must be kept. stage, sprites, bullets, boss, frameCount
 * and the unlock flags are static, so they outlive any one instance and must be reset explicitly.
 */


    /**
     * Static flags that open a dip in the ground, set by updateGlobalSprites while a dead sprite
     * with animState 5 is found on stage 0, 1, 4, 8 or 9 respectively.
     * These flags are static, so they outlive a StageScreen. Each one is reset to false only when
     * its own stage is set up: groundOpened0 by stage 0, groundOpened1 by stage 1, groundOpened4 by
     * stage 4, groundOpened8 by stage 8 and groundOpened9 by stage 9.
     * Static, so it stays set across instances; in stage 0 it changes the ground between 600 +
     * hitW and 840, dropping the span from 768 + hitW to 811 to 384 even for sprites whose feet
     * are above 240.
     */
    public static boolean groundOpened0 = false;
    /**
     * Read only in stage 1: when set, the ground from 1944 + hitW onward drops from 312 to 456,
     * and a Bubble there is flagged underground.
     */
    public static boolean groundOpened1 = false;
    /**
     * Read only in stage 4: when set, the span from 3864 + hitW to 3907 uses ground 600 instead of
     * 456 for sprites whose feet are at or above 456, so they fall into the lower region.
     */
    public static boolean groundOpened4 = false;
    /**
     * Read only in stage 8: when set, a 43-pixel span starting at 4632 + hitW uses ground 672
     * instead of 504.
     */
    public static boolean groundOpened8 = false;
    /**
     * Read only in stage 9: when set, the span from 2976 + hitW to 3019 uses ground 576 instead of
     * 456 for sprites whose feet are at or above 456.
     */
    public static boolean groundOpened9 = false;
    /**
     * Used in this class only to latch the one-time hint for an animState 0, mode 7 enemy; being
     * static, it stays set for later instances.
     */
    public static boolean shellHintShown = false;
    /**
     * Static latch so the dorayaki hint is shown at most once, even across new StageScreen
     * instances.
     */
    public static boolean dorayakiHintShown = false;
    /**
     * Stays -1 until stage 7 is cleared, when it becomes 13 together with finished.
     * Mode applied once a fade-out reaches full black. A stage reset sets it back to -1.
     * Stays at -1 until a transition is requested; input sets it to 13, 14, 15 or 10 depending on
     * level and dialogue state.
     * Stays -1 until a Bubble falls out: 12 when lives run out, 0 when isPlaying() reports true.
     * Set to 0xA together with finished when the stage 7 script ends.
     */
    public int nextMode = -1;
    /**
     * When set, the fade-out moves the player back to a checkpoint or to the respawn point just
     * before the mode switch.
     * While true, a Bubble falling below the floor loses no life; the isPlaying() branch sets it
     * so the same fall is not counted twice on later calls.
     */
    public boolean paused = false;
    /**
     * Subtracted from 196 to give the top of the ground row in mode 12; the default 6 puts it at y
     * 190.
     */
    public int sceneryFootOffset = 6;
    /**
     * When positive, Bubble and Actor sprites are confined to the 176-pixel span ending at this x,
     * and the camera is pinned to that span's left edge.
     */
    public int bossPhase;
    /**
     * Static, so every stage load nulls its entries and drops it, whichever StageScreen last
     * filled it.
     * Static and shared: scanned for solid bodies, for sprites to stand on and for head bumps, and
     * also used as a ring buffer into which stage 3 and 6 actor stomps write new Sprite2 objects.
     * Shared pool: the first enemyCount slots come from readPool, and the 15 after them are reused
     * by addToPool.
     */
    public static Sprite3[] sprites;
    /**
     * Targets for Bubble stomps and for Sprite2 attacks in animState 3 or 7; null entries are
     * skipped and a null array disables both.
     */
    public Sprite3[] enemies;
    /**
     * Shared projectile list. Enemies and stage scripts append to it, and updateEffects drops
     * entries that are dead or have left the band.
     * Static, so every screen shares one list; entering mode 11 empties it. It is also emptied
     * when stage 7 or 11 is completed and tested against the boss on stage 13.
     * Emptied on each stage load rather than replaced, so the same Vector instance stays in use
     * across stages.
     */
    public static Vector bullets = new Vector();
    /**
     * Last nonzero lastMode of an enemy found inside the active band.
     */
    private int enemyGroupId;
    /**
     * Stage 6 capture counter, reset to 5 whenever a capture starts or ends. Once it is at or
     * below zero, updateStageSprites runs the release sequence.
     */
    private int captureCounter = 5;
    /**
     * Grows by 8 per release frame. The release ends when it passes 176, which first happens at
     * 184, after 23 frames.
     */
    private int bossFallTimer = 0;
    private boolean bossCaptured;
    private int bossX;
    private int bossY;
    /**
     * Counts frames an animState 16 enemy has been dead. At 35 it respawns and bossBlinking is raised.
     */
    private int bossRespawnTimer;
    private boolean bossBlinking;
    /**
     * Counts frames while bossBlinking is set. It clears bossBlinking once it passes 6, so the flag lasts 7
     * frames of updates.
     */
    private int bossBlinkTimer;
    /**
     * In stage 5, ammoMax is the running x at which the next dirY -2 projectile is placed, and
     * ammo is the spacing added after each one.
     */
    public int ammoMax;
    public int ammo;
    /**
     * Timed behaviour here is keyed on frameCount modulo a period (50, 100 or 200). It counts only
     * frames spent in mode 0; its remainder modulo 60 or 80 times background item spawns.
     * On stages 7 and 11 the stage counts as won once this reaches 900.
     */
    public static int frameCount;
    /**
     * Stage 13: while collected[j] is set, coinValues[j] climbs by 2 per frame and the entry
     * clears at 80, which takes 40 frames from 0.
     * Vertical offsets added to each mode 13 piece, indexed like collected.
     */
    public int[] coinValues;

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
                captureCounter = 5;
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
                captureCounter = 5;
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
                captureCounter = 5;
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
                    if (mode == 0) {
                        moveSprite(actors[i]);
                        actors[i].update(player.posX + player.frameWidth / 2, player.posY + player.frameHeight / 2);
                    }
                }
            }
        } else if (stage == 6) {
            // Release sequence: the zero hit box stops collisions while actor 0 slides 8 px left
            // per frame. After 23 frames it is parked at x -600, the counter is refilled, the
            // camera target is set and the capture ends.
            if (captureCounter <= 0) {
                actors[0].setHitBox(0, 0, 0, 0);
                bossFallTimer += 8;
                actors[0].posX -= 8;
                if (bossFallTimer > 176) {
                    captureCounter = 5;
                    actors[0].posX = -600;
                    playerScreenX = scrollX + player.posX;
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
                            if (frameCount % 200 == 1 && actors[i].mode != 5 && mode == 0) {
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
                        // actor 1 at 25 when attackPattern > 0, and actor 0 again at 50 when
                        // attackPattern > 1.
                        if (frameCount % 100 == 0) {
                            switch (GameScreen.randomInt(0, 5)) {
                                case 0:
                                    attackPattern = 0;
                                    break;
                                case 1:
                                case 2:
                                    attackPattern = 1;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    attackPattern = 2;
                                    break;
                            }
                        } else if (frameCount % 100 > 0) {
                            if (frameCount % 100 == 1) {
                                actors[0].setMode((byte) 5);
                            }
                            if (attackPattern > 0 && frameCount % 100 == 25) {
                                actors[1].setMode((byte) 5);
                            }
                            if (attackPattern > 1 && frameCount % 100 == 50) {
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
            if (mode == 0) {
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
        Sprite3 sprite = null;
        int total = sprites.length;
        for (int i = 0; i < total; i++) {
            if (sprites[i] == null) continue;
            sprite = sprites[i];
            if (!sprite.alive) {
                if (sprite.animState == 17) {
                    sprites[i] = null;
                } else if (sprite.animState == 5) {
                    switch (stage) {
                        case 0:
                            groundOpened0 = true;
                            break;
                        case 1:
                            groundOpened1 = true;
                            break;
                        case 4:
                            groundOpened4 = true;
                            break;
                        case 8:
                            groundOpened8 = true;
                            break;
                        case 9:
                            groundOpened9 = true;
                            break;
                    }
                    continue;
                }
            } else if (sprite.alive) {
                // Sprites in the most recently woken group are woken too, except animState 6.
                if (sprite.animState != 6 && spriteGroupId != 0 && sprite.lastMode == spriteGroupId) {
                    sprite.blocked = true;
                }
                if (sprite.animState == 15) {
                    if (!dorayakiHintShown) {
                        dorayakiHintShown = true;
                        hint = "Dorayaki berguna untuk menambah nyawa!";
                        requestMode(4);
                    }
                }
                // Band test. With viewWidth 176 and scrollX -1000, the band spans world x 912 to
                // 1264, and a sprite counts as outside when its right edge is at or left of 912 or
                // its left edge is at or right of 1264.
                if (-scrollX - viewWidth / 2 >= sprite.posX + sprite.frameWidth || sprite.posX >= -scrollX + viewWidth + viewWidth / 2) {
                    // Only ungrouped sprites are put back to sleep on leaving the band, so a
                    // grouped sprite keeps running off screen.
                    if (sprite.lastMode == 0 && sprite.blocked) {
                        sprite.blocked = false;
                    }
                } else if (sprite.animState != 9 && sprite.animState != 6 && sprite.animState != 14) {
                    sprite.blocked = true;
                    if (stage == 0) {
                        if (sprite.animState == 5) {
                            if (!flags[5]) {
                                flags[5] = true;
                                hint = "Jika ada gua acak, kalian dapat menemukan ada gua yang terkubur di bawah tanah.";
                                requestMode(4);
                            }
                        }
                    }
                    if (sprite.lastMode != 0) {
                        spriteGroupId = sprite.lastMode;
                    }
                } else if (sprite.animState == 9 && player.posX + player.frameWidth >= sprite.posX) {
                    sprite.blocked = true;
                    if (checkpointX < sprite.posX + sprite.frameWidth / 2) {
                        checkpointX = sprite.posX + sprite.frameWidth / 2;
                        checkpointY = sprite.posY + sprite.frameHeight;
                    }
                }
                // For types other than 6 and 14, only woken sprites update. animState 3 always
                // moves, others move once initialized, and an uninitialized animState 11 in mode 8
                // still moves.
                if (sprite.animState != 6 && sprite.animState != 14) {
                    if (sprite.blocked) {
                        if (sprite.animState == 3) {
                            moveSprite(sprite);
                        } else if (sprite.animState != 3 && sprite.initialized) {
                            moveSprite(sprite);
                        } else if (sprite.animState == 11 && sprite.mode == 8) {
                            moveSprite(sprite);
                        }
                        sprite.update(0, 0);
                    }
                } else if (-scrollX - viewWidth / 2 < sprite.posX + sprite.frameWidth && sprite.posX < -scrollX + viewWidth + viewWidth / 2) {
                    if (sprite.initialized) {
                        moveSprite(sprite);
                    }
                    sprite.update(0, 0);
                }
            }
        }
    }

    /**
     * Walks the enemies array. Dead enemies either count toward a respawn (animState 16) or call
     * tick() once the value in spawnX lies outside the band. Living enemies are woken by the
     * band test, moved, updated with the player's centre, and then given a per-type trigger that
     * usually faces the player and enters mode 5.
     */
    private void updateEnemies() {
        Sprite3 enemy = null;
        int total = enemies.length;
        for (int i = 0; i < total; i++) {
            if (enemies[i] == null) continue;
            enemy = enemies[i];
            if (!enemy.alive) {
                if (enemy.animState == 16) {
                    bossRespawnTimer++;
                    if (bossRespawnTimer >= 35) {
                        bossBlinking = true;
                        enemy.tick();
                        enemy.posX = bossX;
                        enemy.posY = bossY;
                    }
                } else if (-scrollX - viewWidth / 2 >= enemy.spawnX + enemy.frameWidth || enemy.spawnX >= -scrollX + viewWidth + viewWidth / 2) {
                    enemy.tick();
                }
                continue;
            }
            // Each live frame resets the death counter, so the 35-frame respawn count always
            // starts fresh. bossBlinking is counted down here over 7 frames.
            if (enemy.animState == 16) {
                if (bossBlinking) {
                    bossBlinkTimer++;
                    if (bossBlinkTimer > 6) {
                        bossBlinkTimer = 0;
                        bossBlinking = false;
                    }
                }
                bossRespawnTimer = 0;
                if (enemy.mode != 5) {
                    ((CharacterSprite) enemy).charging = isNearCenter(enemy);
                }
            }
            // The band test below always reassigns blocked, so the active band alone decides
            // whether an enemy runs.
            if (enemy.lastMode == enemyGroupId && enemyGroupId != 0) {
                enemy.blocked = true;
            }
            if (-scrollX - viewWidth / 2 >= enemy.posX + enemy.frameWidth || enemy.posX >= -scrollX + viewWidth + viewWidth / 2) {
                enemy.blocked = false;
            } else {
                enemy.blocked = true;
                if (enemy.lastMode != 0) {
                    enemyGroupId = enemy.lastMode;
                }
            }
            // This reads as (initialized && blocked && !hit) || mode == 8, so an enemy in mode 8
            // moves even outside the band.
            if (enemy.initialized && enemy.blocked && !enemy.hit || enemy.mode == 8) {
                moveSprite(enemy);
            }
            // Sleeping enemies and mode 8 enemies skip the player-proximity triggers below.
            if (!enemy.blocked || enemy.mode == 8) {
                continue;
            }
            int playerCenterX = player.posX + player.frameWidth / 2;
            int playerCenterY = player.posY + player.frameHeight / 2;
            int spriteCenterX = enemy.posX + enemy.frameWidth / 2;
            int spriteCenterY = enemy.posY + enemy.frameHeight / 2;
            enemy.update(playerCenterX, playerCenterY);
            if (enemy.animState == 0) {
                if (enemy.mode == 7) {
                    if (boss == null) {
                        if (!shellHintShown && enemy.animState == 0) {
                            shellHintShown = true;
                            hint = "Suput akan masuk ke dalam cangkang, jika diserang dengan meriam angin, coba pakai senjata milik Doraemon?";
                            requestMode(4);
                        }
                    }
                }
            } else if (enemy.animState == 2) {
                // Drops a projectile once the player is within 5 px horizontally and below it by
                // less than 165 px. The launch point is kept in launchX/launchY and the spawn is
                // offset 22 px right or 5 px left by facing.
                if (enemy.mode != 5 && !enemy.invincible && Math.abs(playerCenterX - spriteCenterX) <= 5 && playerCenterY > spriteCenterY && playerCenterY - spriteCenterY < 165) {
                    enemy.mode = 5;
                    enemy.launchX = enemy.posX;
                    enemy.launchY = enemy.posY;
                    bullets.addElement(new AnimatedSprite((byte) 1, enemy.launchX + (enemy.facing == 1 ? 22 : -5), enemy.launchY + 11));
                }
            } else if (enemy.animState == 3) {
                // Triggers only when the enemy sits at least 5 px inside the right screen edge,
                // more than 35 px right of the player's centre, and with posY + 100 below the
                // player's centre y.
                if ((-scrollX + viewWidth - enemy.frameWidth - 5 >= enemy.posX && enemy.posY + 100 > playerCenterY && enemy.posX > playerCenterX + 35) && enemy.mode != 8) {
                    enemy.mode = 5;
                }
            } else if (enemy.animState == 7) {
                if (enemy.mode != 5) {
                    if (!enemy.invincible) {
                        // Reacts while the player's centre x lies strictly between minX and
                        // maxX. invincible is set as a latch so this fires once.
                        if (playerCenterX > enemy.minX && playerCenterX < enemy.maxX && Math.abs(playerCenterY - spriteCenterY) <= player.frameHeight + enemy.frameHeight) {
                            if (playerCenterX < spriteCenterX) {
                                enemy.facing = 1;
                            } else {
                                enemy.facing = 0;
                            }
                            enemy.invincible = true;
                        }
                    }
                }
            } else if (enemy.animState == 8) {
                if (enemy.mode == 0) {
                    // Fires when the player is within 70 px horizontally and less than 110 px
                    // vertically of the enemy while it is in mode 0.
                    if (Math.abs(playerCenterX - spriteCenterX) <= 70 && Math.abs(playerCenterY - spriteCenterY) < 110) {
                        enemy.mode = 5;
                    }
                }
            } else if (enemy.animState == 10 || enemy.animState == 11) {
                if (enemy.animState == 11) {
                    // An animState 11 enemy in mode 13 leaps when the player comes within 50 px.
                    // It is raised by half its height and switched to mode 2.
                    if (enemy.mode == 13 && Math.abs(playerCenterX - spriteCenterX) <= 50) {
                        enemy.dirX = -3;
                        enemy.dirY = -10;
                        enemy.posY -= enemy.frameHeight / 2;
                        enemy.setMode((byte) 2);
                        enemy.initialized = true;
                    }
                }
                if (enemy.mode != 5) {
                    if (!enemy.invincible) {
                        // animState 11 enemies in mode 13 or 2 skip the attack check, while
                        // animState 10 always reaches it.
                        if (enemy.animState != 11 || enemy.mode == 13 || enemy.mode == 2) {
                            if (enemy.animState != 10) {
                                continue;
                            }
                        }
                        // Attack range for these types is 35 px horizontally plus an overlap-sized
                        // vertical window.
                        if (Math.abs(playerCenterX - spriteCenterX) <= 35 && Math.abs(playerCenterY - spriteCenterY) < player.frameHeight + enemy.frameHeight) {
                            if (playerCenterX < spriteCenterX) {
                                enemy.facing = 1;
                            } else {
                                enemy.facing = 0;
                            }
                            enemy.setMode((byte) 5);
                        }
                    }
                }
            } else if (enemy.animState != 15 && enemy.animState != 9) {
                if (enemy.animState == 14) {
                    if (enemy.mode != 5) {
                        if (!enemy.invincible) {
                            // animState 14 triggers on horizontal distance alone, up to 156 px.
                            if (Math.abs(playerCenterX - spriteCenterX) <= 156) {
                                if (playerCenterX < spriteCenterX) {
                                    enemy.facing = 1;
                                } else {
                                    enemy.facing = 0;
                                }
                                enemy.setMode((byte) 5);
                            }
                        }
                    }
                } else if (enemy.animState == 12 && enemy.mode != 5 && !enemy.invincible && -scrollX < enemy.posX + enemy.frameWidth && enemy.posX < -scrollX + viewWidth && enemy.posY + enemy.frameHeight >= -offsetY && enemy.posY <= -offsetY + screenHeight) {
                    if (playerCenterX < spriteCenterX) {
                        enemy.facing = 1;
                    } else {
                        enemy.facing = 0;
                    }
                    enemy.invincible = true;
                    ((CharacterSprite) enemy).segmentCount = 0;
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, -6, 6));
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, 0, 6));
                    bullets.addElement(new AnimatedSprite((byte) 4, spriteCenterX - 6, spriteCenterY - 6, 6, 6));
                }
            } else if (enemy.mode != 5) {
                if (!enemy.invincible) {
                    if (Math.abs(playerCenterX - spriteCenterX) <= 50 && Math.abs(playerCenterY - spriteCenterY) < player.frameHeight + enemy.frameHeight) {
                        if (playerCenterX < spriteCenterX) {
                            enemy.facing = 1;
                        } else {
                            enemy.facing = 0;
                        }
                        enemy.setMode((byte) 5);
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
        Sprite3 projectile = null;
        // By index, so that a removal does not skip the bullet after it.
        for (int b = 0; b < bullets.size(); b++) {
            projectile = (Sprite3) bullets.elementAt(b);
            if (!projectile.alive) {
                bullets.removeElementAt(b--);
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

/*
 * Runs one frame of a side-scrolling stage: update() returns early in several phases, otherwise it
 * handles lives, stage-end detection, scrolling background items for stages 7 and 11, movement of
 * the player and other sprites, and then collision passes against the boss. While fireHeld is set,
 * update() instead advances runPhase() once per call until it reports completion; that sequence
 * replaces the player Bubble with one of the other form. applyHit settles a contact between the
 * boss and another sprite according to that sprite's type. The bullets, sprites, boss, stage and
 * frameCount fields are static, so every instance shares them.
 */



    /**
     * While true, update() does nothing but advance runPhase(), and it clears this flag once
     * runPhase() returns true.
     */
    private boolean fireHeld;
    /**
     * Frame counter of the finish animation; on stage 13 its values 0 and 1 also serve as steps of
     * the hero's entrance.
     */
    private int cooldown;
    private int heroState;

    public boolean waiting = false;
    /**
     * Counts runPhase() calls; dividing it by two selects the transformation step.
     */
    private int transformTick;
    public int stepSize = 6;
    public int scrollY;
    /**
     * Health in half-heart units: the HUD draws five hearts, so 10 is full.
     * Player hit points, kept in 0..10: damage clamps at 0 and healing pickups cap at 10.
     * Reset to 10 every time a Bubble falls out, whether or not a life remains.
     */
    public int health = 10;
    /**
     * Cleared on the respawn branch after a Bubble falls out without the isPlaying() path.
     */
    public boolean active;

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
        if (mode == 2) {
            if (eventFlags[4]) {
                textScroll--;
            }
            return;
        }
        if ((stage == 1 || stage == 6) && mode == 13) {
            return;
        }
        if (mode == 10 || mode == 4 || mode == 1 ||
            mode == 14 || mode == 11 || mode == 16 || mode == 12) {
            return;
        }
        // Mode 14 is left alone, so a player already in that mode is not switched to 16.
        if (health <= 0 && player.mode != 14) {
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
            Logger.log(new StringBuffer().append("mode:").append(mode).toString());
        }
        // On stage 7 this returns every frame after clearing, pushing the player 10 px right in
        // phase 0 and the actors 8 px left.
        if (cleared && mode != 11 && cooldown == 0) {
            if (stage == 7) {
                if (mode != 13) {
                    finished = true;
                    nextMode = 13;
                }
                if (mode == 0) {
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
        if (mode == 11 && (stage != 7 && stage != 11 && player.grounded || stage == 7 || stage == 11)) {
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
        if (player.animState != 4 || mode != 13) {
            if (player.mode != 14) {
                moveSprite(player);
            }
            player.update(0, 0);
        }
        if (DebugFlags.enabledA && mode == 0) {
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
        if (mode == 0) {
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
                    byte oldForm = player.animState;
                    // The new Bubble takes type 0 if the old form's animState was nonzero,
                    // otherwise type 1.
                    player = new Bubble(oldForm != 0 ? (byte) 0 : (byte) 1);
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
                for (int i = 0; i < eventFlags.length; i++) {
                    eventFlags[i] = false;
                }
                return true;
        }
        transformTick++;
        return false;
    }
/*
 * Runs one playable stage: a loader that tears down the previous stage and builds the next one,
 * then a per-frame paint that draws the screen chosen by the current mode and
 * lays a fade over it. Loading is spread across successive paint calls. While loaded is false,
 * paint hands each frame to drawLoading, which runs one step keyed by loadProgress and then adds
 * 10, so the screen keeps animating during heavy work. When loading ends, mode 10 shows a ready
 * prompt, and the other modes layer menus, dialogue or results over the scene. A fade-out that
 * reaches full black is where a pending respawn and the next mode are applied, and choosing mode
 * 10 there starts the loader again.
 */




/**
 * Holds per-stage state, which the loader resets, alongside static state shared by every instance,
 * such as the current stage index, the map elements and the opened-ground flags.
 */
    /**
     * Ranges from 1 to 255. At exactly 1, paint returns without drawing the overlay.
     * Stage 6 step 7 waits until this reaches 205 before it increments stage and calls
     * requestMode(10); nothing here changes it.
     */
    public int fadeLevel = 1;
    /**
     * Figure that walks across the loading screen. Each load starts it off the left edge, and
     * every loading step moves it 16 pixels to the right.
     */
    public Bubble loadingPlayer = new Bubble((byte) 2);
    private int startX;
    private int startY;
    /**
     * homeY holds the ground line, not the player's top. The respawn code adds footOffset and
     * subtracts the player height, the same way start positions are derived. Stages 3, 5, 7, 11,
     * 12 and 13 never set these two fields, so they keep whatever an earlier stage left.
     */
    private int homeX;
    private int homeY;
    private boolean eventActive;
    private int eventTimer;
    private int eventStep;
    /**
     * Pixels the player's feet sit below a stage's ground line. Start Y is ground + footOffset -
     * player.height, so ground 216 with a 30-pixel-tall player gives 216 + 6 - 30 = 192.
     */
    public int footOffset = 6;
    /**
     * Screen column the player normally occupies: a quarter of the screen width minus half the
     * player width. For example, 176 / 4 - 20 / 2 = 34 for a 20-pixel-wide player.
     */
    public int defaultPlayerScreenX;
    public int elapsed;
    public int hits;
    /**
     * Default right wall for every stage and the upper limit of the last terrain range in several
     * stages; a mode 8 sprite may go 50 pixels past it.
     * Stage 6 places actors[0] relative to this right edge of the world.
     */
    public int mapWidth;
    /**
     * Default ground height when a stage case sets none; its negation is the default ceiling, and
     * falling more than one sprite height below it removes a sprite in mode 8 or 16.
     */
    public int mapHeight;
    public int progress;
    /**
     * Zero means no checkpoint has been reached, so a respawn falls back to homeX and homeY.
     * Otherwise checkpointX is taken as the player's centre and checkpointY as the foot line.
     * Only ever moved rightward: updateGlobalSprites raises it to the centre of an animState 9
     * sprite the player has reached, and moves checkpointY with it.
     */
    public int checkpointX = 0;
    public int checkpointY = 0;
    /**
     * The loader restores this to 2 only when it has gone below zero, so reloading a stage with
     * lives left keeps the count.
     * Drawn as a single digit in the HUD and reset to 2 when the continue prompt is confirmed.
     * Capped at 9 when a 100th bell grants a life.
     * Decremented per fall; dropping below 0 clamps it back to 0 and ends the run with nextMode
     * 12.
     */
    public int lives = 2;
    public static int visibleStart = 0;
    public static int visibleEnd;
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
    private int menuScroll;
    private int[] decorState;
    private int[] decorTimer;
    private int[] decorX;
    private int[] decorY;
    private byte[] tileVariants;
    private int bellsRung;
    private String typedText;
    private byte hintIndex;
    private int stepTimer;
    public int dialogCount;
    public int dialogLine;
    private int stepCount;
    private int textCursor;
    private int textOffset;
    private int textDelay;
    /**
     * Loading progress in tens. Each drawLoading call runs step loadProgress / 10 and adds 10, and
     * the value is clamped to 133 when loading ends.
     */
    public static int loadProgress = 0;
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
                GameScreen.resetKeys();
                boss = null;
                // The previous stage's resources are released under the old index before stage is
                // overwritten with displayLevel. Swapping these steps would release the incoming
                // stage's resources instead.
                GameResources.releasePlotImages(stage);
                GameResources.releaseSceneImages(stage);
                stage = displayLevel;
                fadeLevel = 1;
                // Mode 10 is the ready screen that paint shows after loading.
                mode = 10;
                game.clearFlags();
                GameResources.efSheet.clearCache();
                GameResources.buSheet.clearCache();
                GameResources.plSheet.clearCache();
                GameResources.enSheet.clearCache();
                GameResources.releaseBackdrops();
                MapLevel.releaseSheets();
                GameResources.elSheet.clearCache();
                background = null;
                loadingPlayer.facing = 0;
                // Puts the walking figure 10 pixels beyond its own width past the left edge, so it
                // enters from fully off-screen.
                loadingPlayer.posX = -loadingPlayer.frameWidth - 10;
                loadingPlayer.posY = 100;
                loadingPlayer.setMode((byte) 1);
                // Dropping every per-stage array here means a stage that does not allocate one in
                // step 4 sees null, never data left from the previous stage.
                flags = null;
                decorState = null;
                decorTimer = null;
                decorX = null;
                decorY = null;
                tileVariants = null;
                coinValues = null;
                collected = null;
                messages = null;
                colorData = null;
                dialogueBytesC = null;
                dialogueBytesA = null;
                // Entries are nulled before the reference is dropped, so any other holder of the
                // same array also sees it emptied.
                if (actors != null) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i] = null;
                    }
                    actors = null;
                }
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i] = null;
                    }
                    enemies = null;
                }
                if (sprites != null) {
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i] = null;
                    }
                    sprites = null;
                }
                if (backSprites != null) {
                    for (int i = 0; i < backSprites.length; i++) {
                        backSprites[i] = null;
                    }
                    backSprites = null;
                }
                bullets.removeAllElements();
                break;
            case 1:
                // Resets counters, timers, event flags and menu positions, so every stage begins
                // from the same state whether it is entered fresh or reloaded.
                visibleEnd = 0;
                visibleStart = 0;
                elapsed = 0;
                collectedCount = 0;
                hits = 0;
                eventStep = 0;
                eventActive = false;
                eventTimer = 0;
                respawned = false;
                respawnTimer = 0;
                stepCount = 0;
                stepTimer = 0;
                cleared = false;
                // The finish animation's counter: at 0 a cleared stage asks for mode 11.
                cooldown = 0;
                bonusScore = 0;
                hintIndex = 0;
                progress = 0;
                finished = false;
                nextMode = -1;
                bellsRung = 0;
                checkpointX = 0;
                checkpointY = 0;
                dialogCount = 0;
                messageIndex = 0;
                boxHeight = 0;
                blinkTimer = 0;
                menuIndex = 0;
                menuScroll = 0;
                for (int i = 0; i < eventFlags.length; i++) {
                    eventFlags[i] = false;
                }
                if (lives < 0) {
                    lives = 2;
                }
                // Health always returns to 10, unlike lives, which are restored only when
                // negative.
                health = 10;
                // The stage reached, lives and bells go to the record store.
                game.saveGame();
                break;
            case 2:
                try {
                    background = new MapLevel(stage);
                    background.loadMap(stage);
                    // Stages 3, 5, 7, 11, 12 and 13 use a fixed play area instead of the loaded
                    // map's size. That area is 176 x 208, except stage 3, which uses 240 x 320.
                    if (stage != 3 && stage != 5 && stage != 7 && stage != 11 && stage != 12 && stage != 13) {
                        mapWidth = background.width;
                        mapHeight = background.height;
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
                    player = new Bubble((byte) character);
                    defaultPlayerScreenX = viewWidth / 4 - player.frameWidth / 2;
                    playerScreenX = defaultPlayerScreenX;
                    // Places the player's top so that their bottom sits 48 pixels above the bottom
                    // of the screen.
                    anchorY = this.screenHeight - 48 - player.frameHeight;
                    switch (stage) {
                        case 0:
                            flags = new boolean[7];
                            typedText = "";
                            groundOpened0 = false;
                            startX = 40;
                            startY = 216 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 216;
                            break;
                        case 1:
                            {
                                flags = new boolean[5];
                                groundOpened1 = false;
                                startX = 130;
                                startY = 192 + footOffset - player.frameHeight;
                                // Stage 1 starts the player at screen column 88 and map x 130,
                                // giving an initial scrollX of 88 - 130 = -42. Respawns there use
                                // map x 40 instead.
                                playerScreenX = 88;
                                homeX = 40;
                                homeY = 192;
                                // Scatters 35 particles, with types from GameScreen.randomInt(0, 2)
                                // and positions from random(0, 176) and random(0, 220).
                                int particleCount = 35;
                                particleKinds = new byte[particleCount];
                                particleX = new int[particleCount];
                                particleY = new int[particleCount];
                                for (int i = 0; i < particleCount; i++) {
                                    particleKinds[i] = (byte) GameScreen.randomInt(0, 2);
                                    particleX[i] = GameScreen.randomInt(0, 176);
                                    particleY[i] = GameScreen.randomInt(0, 220);
                                }
                                break;
                            }
                        case 2:
                            flags = new boolean[1];
                            startX = 36;
                            startY = 600 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 600;
                            break;
                        case 3:
                            flags = new boolean[1];
                            hitCount = 0;
                            missCount = 0;
                            // Stage 3 reads nothing from the data pack in step 5, so this 20-slot
                            // array is the one the stage keeps.
                            sprites = new Sprite3[20];
                            // Centres the player on x 120 with their bottom on the y = 300 line.
                            // Both scene objects below also rest on that line: one with its right
                            // edge at 210, the other with its left edge at 30.
                            startX = 120 - player.frameWidth / 2;
                            startY = 300 - player.frameHeight;
                            actors = new Sprite3[2];
                            actors[0] = new Actor((byte) 0, 210 - Actor.getSize((byte) 0)[0],
                                    300 - Actor.getSize((byte) 0)[1], (byte) 1);
                            actors[1] = new Actor((byte) 1, 30, 300 - Actor.getSize((byte) 1)[1], (byte) 0);
                            playerScreenX = startX - 32;
                            break;
                        case 4:
                            groundOpened4 = false;
                            startX = 40;
                            startY = 408 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 408;
                            break;
                        case 5:
                            flags = new boolean[1];
                            gateOpen = false;
                            actors = new Sprite3[3];
                            for (byte index = 0; index < actors.length; index++) {
                                // Stacks three objects against the right edge of the map, each one
                                // higher than the last. With a hypothetical object height of 40,
                                // the tops work out to 246 - 40 - 220 = -14 for index 0, 246 - 40
                                // - 35 - 440 = -269 for index 1 and -524 for index 2.
                                actors[index] = new Actor((byte) 2, mapWidth - Actor.getSize((byte) 2)[0],
                                        240 + footOffset - Actor.getSize((byte) 2)[1]
                                                - index * (Actor.getSize((byte) 2)[1] - 5) - 220 * (index + 1),
                                        index);
                            }
                            startX = 30;
                            startY = 240 + footOffset - player.frameHeight;
                            break;
                        case 6:
                            doorOpen = true;
                            switchOn = false;
                            flags = new boolean[3];
                            // The player starts at screen column 132 and map x 132, so scrollX
                            // starts at 0. Respawns on this stage use map x 40.
                            playerScreenX = 132;
                            player.facing = 1;
                            actors = new Sprite3[1];
                            actors[0] = new Actor((byte) 5, 10, 384 + footOffset - 91, (byte) 0);
                            player.facing = 1;
                            startX = playerScreenX;
                            startY = 384 + footOffset - player.frameHeight;
                            homeX = 40;
                            homeY = 384;
                            break;
                        case 7:
                            {
                                doorOpen = false;
                                switchOn = false;
                                actors = new Sprite3[2];
                                int areaHeight = 114;
                                int upperY = 100 + areaHeight / 2 - Actor.getSize((byte) 3)[1] * 3 / 2;
                                int lowerY = 100 + areaHeight / 2 + Actor.getSize((byte) 3)[1] / 2;
                                for (byte index = 0; index < actors.length; index++) {
                                    actors[index] = new Actor((byte) 3, -30, index == 0 ? upperY : lowerY, index);
                                }
                                int decorCount = 3;
                                decorState = new int[decorCount];
                                decorTimer = new int[decorCount];
                                decorX = new int[decorCount];
                                decorY = new int[decorCount];
                                for (int i = 0; i < decorCount; i++) {
                                    decorState[i] = 0;
                                    decorTimer[i] = 0;
                                    decorX[i] = GameScreen.randomInt(30, 146);
                                    decorY[i] = GameScreen.randomInt(140, 200);
                                }
                                // drawBackground moves and animates these items under its own names.
                                frameIndex = decorState;
                                frameTimer = decorTimer;
                                itemOffX = decorX;
                                itemOffY = decorY;
                                // Twenty random tile variants from random(0, 4), fixed for the
                                // rest of the stage.
                                tileVariants = new byte[20];
                                for (int i = 0; i < tileVariants.length; i++) {
                                    tileVariants[i] = (byte) GameScreen.randomInt(0, 4);
                                }
                                // drawBackground draws the stage-7 strip from dropKinds.
                                dropKinds = tileVariants;
                                backSprites = new Sprite3[8];
                                // All eight bells start at (0, -20), above the top of the map.
                                for (int i = 0; i < backSprites.length; i++) {
                                    backSprites[i] = new Sprite2((byte) 0, 0, -20);
                                }
                                startX = 80;
                                // Puts the player's top 19 pixels above the middle line, 100 + 57
                                // = 157, giving 138.
                                startY = 100 + areaHeight / 2 - 19;
                                break;
                            }
                        case 8:
                            flags = new boolean[2];
                            groundOpened8 = false;
                            startX = 40;
                            startY = 312 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 312;
                            break;
                        case 9:
                            groundOpened9 = false;
                            startX = 40;
                            startY = 264 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 264;
                            break;
                        case 10:
                            startX = 40;
                            startY = 216 + footOffset - player.frameHeight;
                            homeX = startX;
                            homeY = 216;
                            break;
                        case 11:
                            {
                                flags = new boolean[1];
                                // Centres the player on the point (132, 110). The scene object
                                // below is also vertically centred on y 110, but starts at x -40.
                                startX = 132 - player.frameWidth / 2;
                                startY = 110 - player.frameHeight / 2;
                                actors = new Sprite3[1];
                                actors[0] = new Actor((byte) 4, -40, 110 - Actor.getSize((byte) 4)[1] / 2, (byte) 0);
                                backSprites = new Sprite3[8];
                                for (int i = 0; i < backSprites.length; i++) {
                                    backSprites[i] = new Sprite2((byte) 0, 0, -20);
                                }
                                int decorCount = 2;
                                decorState = new int[decorCount];
                                decorX = new int[decorCount];
                                decorY = new int[decorCount];
                                for (int i = 0; i < decorCount; i++) {
                                    decorState[i] = GameScreen.randomInt(0, 1);
                                    decorX[i] = GameScreen.randomInt(30, 352);
                                    decorY[i] = GameScreen.randomInt(167, 177);
                                }
                                break;
                            }
                        case 12:
                            flags = new boolean[1];
                            actors = new Sprite3[1];
                            actors[0] = new Actor((byte) 6, 88 - Actor.getSize((byte) 6)[0] / 2, 2, (byte) 0);
                            startX = 20;
                            startY = 196 - player.frameHeight;
                            // Centres the guard on x 88 with its bottom on y 196. The single enemy
                            // is created at that same spot.
                            bossX = 88 - CharacterSprite.frameSize((byte) 16)[0] / 2;
                            bossY = 196 - CharacterSprite.frameSize((byte) 16)[1];
                            bossRespawnTimer = 0;
                            bossBlinking = false;
                            bossBlinkTimer = 0;
                            enemies = new Sprite3[1];
                            enemies[0] = new CharacterSprite((byte) 16, bossX, bossY, 0, 0);
                            break;
                        case 13:
                            startX = 24;
                            startY = 200 - player.frameHeight;
                            actors = new Sprite3[1];
                            actors[0] = new Actor((byte) 7, 88 - Actor.getSize((byte) 7)[0] / 2, 93, (byte) 1);
                            // Nine slots, all active with zeroed timers, at the start of stage 13.
                            collected = new boolean[9];
                            coinValues = new int[9];
                            for (int i = 0; i < collected.length; i++) {
                                collected[i] = true;
                                coinValues[i] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // The actors are the alarms that checkCollisions tests against the player.
                    alarms = actors;
                    // scrollX is clamped to at most 0, so the view never starts left of the map's
                    // left edge. scrollY is not clamped.
                    player.posX = startX;
                    player.posY = startY;
                    scrollX = playerScreenX - player.posX;
                    if (scrollX > 0) {
                        scrollX = 0;
                    }
                    scrollY = anchorY - player.posY;
                    // Sets the previous position to the start position, so nothing from an earlier
                    // stage carries over.
                    player.prevX = player.posX;
                    player.prevY = player.posY;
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
                            ImageBank pack = new ImageBank("da", 21, 0);
                            pack.closeStream();
                            readEntries(pack.openFrame(enemyEntry));
                            Logger.log(new StringBuffer().append("Musuh :").append(enemies.length).toString());
                            readNodes(pack.openFrame(bellEntry));
                            Logger.log(new StringBuffer().append("Lonceng\uff1a").append(backSprites.length).toString());
                            readPool(pack.openFrame(mapEntry));
                            Logger.log(new StringBuffer().append("\u5730\u56fe\u5143\u7d20\u6570\u91cf\uff1a")
                                    .append(sprites.length).toString());
                            pack.closeStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            case 6:
                // Dialogue position, text cursor and both speaker slots are reset for every stage,
                // including those with no dialogue.
                messageIndex = 0;
                textCursor = 0;
                textOffset = 0;
                textDelay = 0;
                textScroll = 0;
                boxHeight = 0;
                dialogLine = 0;
                leftSpeaker = -1;
                rightSpeaker = -1;
                switch (stage) {
                    case 0:
                        messages = GameResources.doralog1;
                        dialogueBytesA = GameResources.f1;
                        colorData = GameResources.f2;
                        break;
                    case 1:
                        messages = GameResources.doralog2;
                        dialogueBytesA = GameResources.f3;
                        colorData = GameResources.f4;
                        break;
                    case 2:
                        // For stages 2 and 9 only line breaks are computed, so messages stays
                        // null from step 0.
                        decodedText = wrapText(GameResources.doralog3[0], 166, 6);
                        break;
                    case 3:
                        messages = GameResources.s2;
                        break;
                    case 4:
                        messages = GameResources.s3;
                        dialogueBytesA = GameResources.f5;
                        colorData = GameResources.f6;
                        dialogueBytesC = GameResources.f7;
                        break;
                    case 5:
                        messages = GameResources.s4;
                        break;
                    case 6:
                        messages = GameResources.s5;
                        decodedText = wrapText(GameResources.s5[0], 166, 6);
                        break;
                    case 7:
                        messages = GameResources.s6;
                        decodedText = wrapText(GameResources.s6[0], 166, 6);
                        break;
                    case 8:
                        messages = GameResources.s7;
                        dialogueBytesA = GameResources.f8;
                        colorData = GameResources.f9;
                        dialogueBytesC = GameResources.f10;
                        break;
                    case 9:
                        decodedText = wrapText(GameResources.s8[0], 166, 6);
                        break;
                    case 11:
                        messages = GameResources.s9;
                        decodedText = wrapText(GameResources.s9[0], 166, 6);
                        break;
                    case 12:
                        messages = GameResources.s10;
                        decodedText = wrapText(GameResources.s10[0], 166, 6);
                        break;
                    case 13:
                        messages = GameResources.s12;
                        decodedText = wrapText(GameResources.s12[0], 166, 6);
                        break;
                    case 14:
                        messages = GameResources.s13;
                        decodedText = wrapText(GameResources.s13[0], 166, 6);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Images and data always load; every sound is loaded once by GameEngine.loadAssets.
                GameResources.loadStageImages(stage);
                GameResources.loadPortraits(stage);
                GameResources.loadSceneImages(stage);
                break;
            case 9:
                GameResources.loadBackdrops(stage);
                break;
            default:
                break;
        }
        // The loading screen is redrawn after each step's work, so every step costs exactly one
        // frame.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        loadProgress += 10;
        loadingPlayer.posX += 16;
        // The call that starts at 130 pushes the count to 140. It is clamped to 133 and loaded is
        // set, so the next paint runs the game instead of the loader.
        if (loadProgress >= 133) {
            loadProgress = 133;
            loaded = true;
            active = true;
            // Stage 14 skips the ready prompt and goes straight to mode 2.
            if (stage == 14) {
                requestMode(2);
            }
        }
        // The walking figure is drawn only while loading continues. Image 27 is drawn 45 pixels
        // behind it and 20 pixels below it, anchored top-left.
        if (!loaded) {
            loadingPlayer.draw(graphics, 0, 0);
            loadingPlayer.update(0, 0);
            graphics.drawImage(game.uiSheet.getDefaultImage(27), loadingPlayer.posX - 45, loadingPlayer.posY + 20, Graphics.TOP | Graphics.LEFT);
        }
        drawProgressBar(graphics, 20, 160, 136);
        graphics.setColor(16777215);
        int textY = 38;
        // Stage 14 shows no loading caption.
        if (stage != 14) {
            graphics.drawString("Loading...", 88, textY + 36, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Called once per frame. It applies a requested mode first. While loaded is false it runs the
     * loader only, except in the chapter select (mode 16), which needs no stage; otherwise it draws
     * the current mode, and finally advances
     * and draws the fade.
     */
    public void paint(Graphics graphics) {
        applyPendingMode();
        if (!loaded && mode != 16) {
            drawLoading(graphics);
            return;
        }
        switch (mode) {
            case 0:
                renderFrame(graphics);
                // In mode 0, key code -6 switches to mode 1, which draws the pause menu over the
                // scene.
                switch (GameScreen.prevKey) {
                    case -6:
                        requestMode(1);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                renderFrame(graphics);
                drawSelector(graphics);
                break;
            case 12:
                drawContinuePrompt(graphics);
                break;
            case 13:
                renderFrame(graphics);
                paintStage(graphics);
                break;
            case 10:
                if (loaded) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.setColor(16777215);
                    graphics.drawString("Loading selesai", 88, 38 + 36, Graphics.TOP | Graphics.HCENTER);
                    drawProgressBar(graphics, 20, 160, 136);
                    graphics.setColor(16776960);
                    // Blinking prompt: visible for 4 of every 8 frames
                    if (blinkTimer < 4) {
                        graphics.drawString("Tekan 5 untuk mulai", 88, 198, Graphics.TOP | Graphics.HCENTER);
                    }
                    blinkTimer++;
                    blinkTimer %= 8;
                }
                break;
            case 11:
                renderFrame(graphics);
                drawFinishAnimation(graphics);
                break;
            case 16:
                drawChapterSelect(graphics);
                break;
            case 14:
                renderFrame(graphics);
                drawChapterBanner(graphics);
                break;
            case 4:
                renderFrame(graphics);
                drawDialog(graphics);
                break;
            case 15:
                {
                    graphics.setColor(16777215);
                    graphics.drawString("~\u5267 \u7ec8~", 88, 92, Graphics.TOP | Graphics.HCENTER);
                    for (int i = 0; i < GameResources.rights.length; i++) {
                        // Lines are anchored LEFT | BOTTOM, so the last line sits on y 219 and
                        // each earlier one 18 pixels higher. With three lines, the baselines are
                        // 183, 201 and 219.
                        graphics.drawString(GameResources.rights[i], 1,
                                219 - 18 * (GameResources.rights.length - 1 - i), Graphics.LEFT | Graphics.BOTTOM);
                    }
                    endingTimer++;
                    // The ending stays while endingTimer is below 150 and prevKey still holds
                    // 268435455. Once either stops holding, the game is finished, all resources
                    // are released, the timer is reset and the game state becomes 0.
                    if (endingTimer < 150 && GameScreen.prevKey == 268435455) {
                        break;
                    }
                    finishGame();
                    GameResources.releaseAll();
                    // The cover's images, released on entering the game, are loaded again for state 0.
                    GameResources.loadCover();
                    endingTimer = 0;
                    GameEngine.requestState(0);
                    break;
                }
            case 2:
                drawScene(graphics);
                break;
            default:
                break;
        }
        if (finished) {
            // From 1, the fade-out goes 26, 51 and so on up to 251, then is clamped to 255 on the
            // eleventh frame.
            fadeLevel += 25;
            if (fadeLevel >= 255) {
                fadeLevel = 255;
                finished = false;
                if (paused) {
                    player.tick();
                    paused = false;
                    // With no checkpoint (checkpointX 0), the player returns to the stage respawn
                    // point. Otherwise the player is centred on checkpointX with their bottom on
                    // checkpointY.
                    player.posX = checkpointX == 0 ? homeX : checkpointX - player.frameWidth / 2;
                    player.posY = checkpointX == 0 ? homeY + footOffset - player.frameHeight : checkpointY - player.frameHeight;
                    player.facing = 0;
                    player.setMode((byte) 0);
                    player.jumping = false;
                    scrollX = 0;
                    scrollY = anchorY - player.posY;
                    playerScreenX = defaultPlayerScreenX;
                    // The scroll is reset before re-centring, so the camera is computed from the
                    // new position only.
                    centerCameraOn(player.posX);
                    respawned = true;
                }
                Logger.log(new StringBuffer().append("tmpNextMode = ").append(nextMode).toString());
                requestMode(nextMode);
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
/*
 * Draws and advances one stage of a side-scrolling game, one step per call, so each draw method
 * also moves its own animation counters (dialogY, bannerX, promptX, bonusTimer, cooldown).
 * renderFrame works out the camera scroll from the player, clamps it to the map and paints every
 * layer, ending with the HUD. isStageComplete holds the win test for each stage, and
 * drawFinishAnimation plays the end sequence before setting finished and nextMode. The dialog,
 * chapter banner, chapter select and continue prompt screens change screens through requestMode
 * and GameEngine.requestState. stage, sprites, bullets, boss, frameCount and cheatCounter are
 * static, so every instance shares them.
 */



    public int cameraDragX;
    public int cameraDragY;
    /**
     * Only touched by the phase 2 confirm on level 3, which moves it from 0 to 1.
     */
    public int bounceCounter;
    /**
     * Walked every frame by renderFrame, which skips dead entries and entries outside the view.
     */
    private int bindState = 0;
    public int bossStage;
    private int promptX;
    private int pauseIconFrame;
    private int dialogY;
    public boolean pointerVisible;
    public int pointerX;
    public int pointerY;

    private void drawDialog(Graphics g) {
        if (captureMode == 0) {
            boolean arrived = false;
            // The frame is drawn before it moves, so it appears at y 0, 10, ..., 70 and then stays
            // at 72; text and cursor wait until it has arrived.
            drawBottomBar(g, 0, dialogY, (byte) 1);
            dialogY += 10;
            if (dialogY > 72) {
                dialogY = 72;
                arrived = true;
            }
            if (arrived) {
                if (stage != 6) {
                    g.drawImage(game.uiSheet.getDefaultImage(23), 88, dialogY + 15, Graphics.TOP | Graphics.HCENTER);
                }
                // The clip hides lines above or below the text window while textScroll moves them.
                g.setClip(0, 2, 176, 36);
                drawWrappedText(g, hint, 5, textScroll + 2 - scrollOffset, Graphics.TOP | Graphics.LEFT, 0);
                g.setClip(0, 0, 176, 220);
                drawCursor(g, 126, dialogY - 26, lineCount <= 2);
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
                actors[0].posY = captureY + sceneryFootOffset - 91;
                actors[0].facing = 0;
                actors[0].frame = 0;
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
                // While this is above zero on stage 6, renderFrame stops following the player,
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
        int bandHeight = 18 * decodedText[0] + 6;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 110 - bandHeight / 2 - 1, 176, 1);
        g.fillRect(0, 110 + bandHeight / 2, 176, 1);
        g.setColor(0x174AE);
        g.fillRect(0, 110 - bandHeight / 2, 176, bandHeight - 1);
        // The text centre is 264 - bannerX, with bannerX growing 20 a frame. bannerX is held at
        // 176 (centre 88) until bannerTimer reaches 20, then keeps growing and slides the text off
        // to the left until the mode change at 30.
        drawWrappedText(g, levelName, 264 - bannerX, 110 - bandHeight / 2 + 3, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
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
    private void drawNumber(Graphics g, int value, int x, int y) {
        Image sheet = game.uiSheet.getDefaultImage(19);
        int h = 11;

        if (value < 10) {
            GameScreen.drawClipped(sheet, x - digitWidths[value] / 2, y, digitOffsets[value], 0, digitWidths[value], h);
        } else {
            int w = digitWidths[value % 10] + digitWidths[value / 10];

            GameScreen.drawClipped(sheet, x - w / 2, y, digitOffsets[value / 10], 0, digitWidths[value / 10], h);
            GameScreen.drawClipped(sheet, x - w / 2 + digitWidths[value / 10], y, digitOffsets[value % 10], 0, digitWidths[value % 10], h);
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

        byte unlock = GameScreen.getSaveByte(33);
        // Keys are ignored while the cursor is in another mode or a row slide is running.
        if (cursor.mode == 0 && !(bonusCollected) && !(hasBonus)) {
            switch (GameScreen.prevKey) {
                // Leaves to the menu state; the method clears cursor and returns at once, so
                // nothing is drawn this frame.
                case -7:
                    GameEngine.requestState(2);
                    GameResources.releaseCoverBackdrop();
                    GameResources.loadCover();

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
                    GameResources.releaseCoverBackdrop();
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

        Image imgFrame = game.uiSheet.getDefaultImage(6);
        // Four copies of the frame image: two side by side at y1 and two at y2.
        for (int i = 0; i < 4; i++) {
            g.drawImage(imgFrame, i % 2 * imgFrame.getWidth(), i < 2 ? y1 : y2, Graphics.TOP | Graphics.LEFT);
        }

        StringBuffer title = new StringBuffer();
        title.append("\u7b2c ");
        title.append(pageIndex + bonusLevel + 1);
        title.append(" \u7ae0");

        g.setColor(0xFFFFFF);
        drawOutlinedText(g, title.toString(), 88, 3, Graphics.TOP | Graphics.HCENTER, 15988227, 16160);

        GameScreen.drawClipped(GameResources.bgV, 0, y1 + 12, 0, 15, 176, y2 - y1 - 12 - 1);

        final int btnW = 38;
        final int btnH = 23;
        // Gap between buttons is (176 - 114) / 3 = 20, so one button step is 58 pixels and the
        // slots start at x 11, 69 and 127.
        final int btnGap = (176 - btnW * 3) / 3;
        final int btnY = 170;

        int unlockNum = unlock + 1;
        for (int i = 0; i < Math.min(unlockNum, 3); i++) {
            int selected = 0;
            int px = btnGap - btnW / 4 + i * (btnGap + btnW);
            int py = btnY;

            if (bonusLevel == i && cursor.mode == 0 && pressLock == false) {
                selected = 1;
                // The highlighted button uses the second half of the button image and drops its
                // number 3 pixels; the cursor is moved to that button.
                g.drawImage(game.uiSheet.getDefaultImage(30), px + 28 + bonusTimer, py, Graphics.LEFT | Graphics.TOP);

                cursor.posX = px + 4;
            }

            GameScreen.drawClipped(game.uiSheet.getDefaultImage(4), px + bonusTimer,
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
            if (bonusTimer >= btnGap + btnW) {
                bonusTimer = 0;
                bonusCollected = false;
                bonusLevel++;
                pageIndex--;
                cursor.posX += btnGap + btnW;
            }
        }
        if (hasBonus == true) {
            bonusTimer -= 7;
            if (bonusTimer <= -(btnGap + btnW)) {
                bonusTimer = 0;
                hasBonus = false;
                bonusLevel--;
                pageIndex++;
                cursor.posX += -(btnGap + btnW);
            }
        }

        game.drawSoftKeyButton(g, true);
        game.drawSoftKeyButton(g, false);
    }

    /**
     * Slides an image in from the right at 10 pixels a frame until its centre reaches x 88. Only
     * then are the text, soft-key buttons and keys handled, so presses during the slide are ignored.
     */
    private void drawContinuePrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);

        Image img = game.uiSheet.getDefaultImage(8);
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

        game.drawSoftKeyButton(g, false);
        game.drawSoftKeyButton(g, true);

        switch (GameScreen.prevKey) {
            case -7:
                GameEngine.requestState(2);
                reloadResources();
                GameResources.loadCover();

                break;
            case -6:
            case -5:
            case 53:
                // Confirm restarts: cheatCounter cleared, lives set back to 2, then a switch to
                // mode 10.
                cheatCounter = 0;
                active = false;
                lives = 2;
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
     * player's right edge comes within 30 pixels of mapWidth (42 on stage 9).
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
            if (player.posX + player.frameWidth >= mapWidth - (stage == 9 ? 42 : 30)) {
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
                int goneCnt = 0;
                for (int i = 0; i < actors.length; i++) {
                    actors[i].posX -= 8;
                    if (actors[i].posX < -actors[i].frameWidth) {
                        // An actor counts once its right edge is left of x 0; the letters wait
                        // until every actor has done so.
                        goneCnt++;
                    }
                }

                if (goneCnt < actors.length) {
                    return;
                }
            }
        } else
        if (!(player.grounded)) {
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
                    hero.grounded = false;
                    hero.dirX = 0;
                    hero.dirY = 0;
                    hero.setMode((byte) 2);
                    cooldown = 1;
                    hero.draw(g, scrollX, offsetY);
                    return;
                } else if (cooldown == 1) {
                    hero.draw(g, scrollX, offsetY);
                    if (!(hero.grounded)) {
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

        int letterStartX = 176;

        // the letters slide in from the right and bob alternately
        for (int i = 0; i < 5; i++) {
            int yOfs;
            if (i % 2 == 0) {
                yOfs = (timer % 2) == 0 ? y1 : y2;
            } else {
                yOfs = (timer % 2) == 1 ? y1 : y2;
            }
            GameScreen.drawClipped(game.uiSheet.getDefaultImage(29), letterStartX - timer * 10 + i * (30 + gap), yOfs, 30 * i, 0, 30, 32);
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
                              bossBlinking &&
                              (bossBlinkTimer % 2 == 0))) {
                            // The sprite is skipped whenever bossBlinkTimer is even, so the flicker
                            // follows how often bossBlinkTimer changes.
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
    public void renderFrame(Graphics g) {
        if (mode == 10) {
            return;
        }

        // && binds tighter than ||: stages other than 6 always follow the player. Stage 6 follows
        // only outside phase 4 and while bounceCounter is not positive; otherwise the previous
        // scrollX, such as the pan set in drawDialog, is kept.
        if (stage == 6 && mode != 4 &&
            bounceCounter <= 0 || stage != 6) {
            scrollX = playerScreenX - player.posX;
        }

        scrollX += cameraDragX;
        // Clamps scrollX to the range viewWidth - mapWidth to 0 so neither map end is passed; with
        // mapWidth 1000 and viewWidth 176 the range is -824 to 0.
        scrollX = (scrollX > 0) ? 0 : scrollX;

        scrollX =
                (scrollX < viewWidth - mapWidth) ? viewWidth - mapWidth : scrollX;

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
                // The lower limit screenHeight - mapHeight stops the view at the floor.
                offsetY = (offsetY < screenHeight - mapHeight) ? screenHeight - mapHeight : offsetY;
            }
        }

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
        // to 0, and the right edge stays one pixel inside mapWidth.
        if (player.posX <= -10) {
            player.posX = 0;
        }
        if (player.posX >= mapWidth - player.frameWidth - 1) {
            player.posX = mapWidth - player.frameWidth - 1;
        }

        if (player.animState == 2 && blinking) {
            drawBlinkEffect(g);
        }
        // While checkpointX is 0, the spin is anchored at homeX and homeY + sceneryFootOffset; otherwise it
        // uses the target point, shifted left by half the player's width.
        int xOfs = checkpointX == 0 ? homeX : checkpointX - player.frameWidth / 2;
        drawSpin(g, xOfs - 30 + scrollX, (checkpointX == 0 ? homeY +
                                          sceneryFootOffset : checkpointY) +
                 offsetY);

        if (player.mode != 14) {
            player.draw(g, scrollX, offsetY);
        }

        drawRise(g, player.posX + player.frameWidth / 2 + scrollX, player.posY - 10 + offsetY);

        if (stage == 5 && mode == 13) {
            hero.mode = 0;
            hero.facing = 1;
            hero.posX = 88;
            hero.posY = 240 + sceneryFootOffset - hero.frameHeight;
            hero.draw(g, scrollX, offsetY);
        } else if (stage == 6 && mode == 13 && bindState == 0) {
            g.drawImage(GameResources.juG, player.posX + 12 + scrollX,
                        player.posY + 21 + offsetY,
                        Graphics.TOP | Graphics.LEFT);
        }

        if (stage == 6) {
            drawBadge(g, mapWidth - 52, 336 + sceneryFootOffset - 49);
            drawPulse(g, mapWidth - 52 + 25, 336 + sceneryFootOffset);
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

        if (boss != null && mode == 0) {
            boss.draw(g, scrollX, offsetY);
        }
        if (player.damaged) {
            drawBars(g);
        }

        // The HUD comes last so nothing covers it.
        drawHud(g);
    }

    /**
     * Draws the status overlay in fixed screen positions; it is hidden in modes 13, 1 and 4. The
     * header art depends on player.animState and, on some stages, on heroState.
     */
    private void drawHud(Graphics g) {
        if (mode == 13 || mode == 1 || mode == 4) {
            return;
        }

        byte animState = player.animState;

        if (animState == 0) {
            if (stage != 0) {
                drawHeader(g, 1, 19 + heroState, 4, 1);
            }
            drawHeader(g, 0, 1 - heroState + ((stage == 0) ? 3 : 0), 2, 0);
        } else if (animState == 1) {
            if (stage != 13) {
                drawHeader(g, 0, 1 - heroState, 2, 1);
            }
            drawHeader(g, 1, 19 + heroState - ((stage == 13) ? 5 : 0), 4, 0);
        } else if (animState != 4 && animState != 3) {
            drawHeader(g, 2, 13, 1, 0);
        } else {
            drawHeader(g, 0, 1, 2, 0);
        }

        // lives
        g.drawImage(game.uiSheet.getDefaultImage(16), 15, 32, Graphics.TOP | Graphics.LEFT);
        SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(20), 22, 34, 0, 0, 6, 8, Graphics.TOP | Graphics.LEFT);
        // Digit cells are 6 pixels wide and start at the second cell, so lives = 2 reads from
        // source x 18.
        SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(20), 33, 34, (lives + 1) * 6, 0, 6, 8, Graphics.TOP | Graphics.LEFT);

        if (stage != 7 && stage != 11 && animState != 2) {
            g.drawImage(game.uiSheet.getDefaultImage(28), 53, 21, Graphics.TOP | Graphics.LEFT);
            SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(7), 74, 22, 0, 0, 34, 8, Graphics.TOP | Graphics.LEFT);
            // The bar loses 3 pixels per point below 5, then 2 per point plus 4: meter 3 gives
            // width 21, meter 5 gives 16 and meter 10 gives 6.
            SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(7), 76, 24, 2, 8,
                    30 - (player.meter < 5 ? player.meter * 2 + player.meter : player.meter * 2 + 4), 4,
                    Graphics.TOP | Graphics.LEFT);
        }

        // health as five hearts: full, half or empty
        for (int i = 0; i < 5; i++) {
            // With lives 7, hearts 0 to 2 use the full cell at x 0, heart 3 the half cell at 11
            // and heart 4 the empty cell at 22.
            SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(13), 54 + i * 11, 9,
                    i < health / 2 ? 0 : health % 2 == 1 && i == health / 2 ? 11 : 22, 0, 11, 10,
                    Graphics.TOP | Graphics.LEFT);
        }

        // bell counter, two digits
        int bellX = 128;
        int bellY = 3;
        g.drawImage(game.uiSheet.getDefaultImage(14), bellX, bellY, Graphics.TOP | Graphics.LEFT);
        // Digits read cell (n + 1) * 7 of the strip, and only tens and units are drawn, so the
        // display covers 0 to 99.
        int bellCnt = stage == 3 ? bossStage : bellCount;
        GameScreen.drawClipped(game.uiSheet.getDefaultImage(18), bellX + 18, bellY + 4, 0, 2, 7, 8);
        GameScreen.drawClipped(game.uiSheet.getDefaultImage(18), bellX + 28, bellY + 2, (bellCnt / 10 + 1) * 7, 0, 7, 10);
        GameScreen.drawClipped(game.uiSheet.getDefaultImage(18), bellX + 28 + 8, bellY + 2, (bellCnt % 10 + 1) * 7, 0, 7, 10);

        if (mode == 0) {
            // pauseIconFrame cycles 0 to 9; dividing by 5 shows the first 13-pixel frame for five
            // calls and the second for the next five.
            SpriteDraw.drawAligned(g, game.uiSheet.getDefaultImage(9), 2, 218, pauseIconFrame / 5 * 13, 0, 13, 8,
                    Graphics.LEFT | Graphics.BOTTOM);

            pauseIconFrame = (pauseIconFrame + 1) % 10;
        }
    }

    /**
     * Plays a three-frame effect at blinkX and blinkY, one frame per call. It is centred on the
     * player's width and placed 5 pixels above the frame bottom, with transform 2 when the player
     * faces 1. After the third frame blinking is cleared, so renderFrame stops calling it.
     */
    private void drawBlinkEffect(Graphics g) {
        // Source x, y, width and height of each of the three effect frames.
        final int[][] blinkClipInfo = new int[][] {
            {0, 0, 24, 17},
            {0, 17, 24, 22},
            {24, 0, 30, 27}
        };

        SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(9), blinkX + player.frameWidth / 2, blinkY + player.frameHeight - 5,
                    blinkClipInfo[blinkFrame][0], blinkClipInfo[blinkFrame][1], blinkClipInfo[blinkFrame][2], blinkClipInfo[blinkFrame][3],
                    Graphics.HCENTER | Graphics.VCENTER, player.facing == 1 ? 2 : 0);
        blinkFrame++;
        if (blinkFrame >= 3) {
            blinkFrame = 0;
            blinking = false;
        }
    }
/*
 * Draws scripted story scenes on a 176x220 screen, choosing the layout from the static stage
 * number on every call to drawScene. Each frame clears the screen, draws that stage's pictures or
 * sprites and the left and right speaker panels, then a dialogue box that slides in, with text
 * wrapped by wrapText and clipped to a two-line window, and last a corner UI frame before the
 * screen shake advances. Progress lives in fields that persist between frames: messageIndex,
 * boxHeight, textScroll, scrollOffset, bounceCounter and frame. Setting finished and nextMode
 * reports where the flow should go next. The scrolling-text stages read decodedText[0] before they
 * wrap anything, so decodedText must already hold a wrapped result when they are first drawn.
 */


   // 此变量标记对话是否已全部播放完毕
   // 记录场景结束后要跳转到的下一个游戏流程段
   // 主角
   // 玩家精灵对象（场景 4/8 中使用）
   // 当前演出场景编号
   // Boss精灵动画对象
   // 演出计时器
   // 背景元素类型列表
   // 背景元素 X 坐标数组
   // 背景元素 Y 坐标数组
   // 暂存动画帧数，用于逐帧播放
   private int frame;
   // 对话分页消息字符串数组
   // 每条消息对应的说话角色
   // 对话方向
   // 每条消息对应的角色显示参数
   // 当前显示的消息索引
   // 对话文字滚动偏移量
   // 对话过渡动画开关
   // 屏幕抖动偏移量（像素）
   // 屏幕抖动开关
   // 屏幕抖动计数
   // 左侧说话角色
   // 右侧说话角色
   // 左右两侧角色的显示参数
   private byte leftPanelFrame;
   /**
    * The dialogue box is drawn only while leftSlideDone or rightSlideDone is true; stage 3 checks
    * rightSlideDone alone.
    * Completion flag, set when a left-side slide is fully in.
    */
   private boolean leftSlideDone;
   /**
    * Completion flag, set when a right-side slide is fully in.
    */
   private boolean rightSlideDone;
   // 消息框滑入位移
   // 主角再次起跳后置位，用于绘制标记
   // 消息分行结果，[0] 为行数

   // 工具：绘制四条白色竖线
   private void drawBars(Graphics graphics) {
      graphics.setColor(16777215);
      // Each bar starts at a fixed offset from the origin and extends downward by a fixed length
      // (25, 32, 13 and 23 pixels).
      graphics.drawLine(baseX + 3, baseY + 13, baseX + 3, baseY + 13 + 25);
      graphics.drawLine(baseX + 11, baseY - 4, baseX + 11, baseY - 4 + 32);
      graphics.drawLine(baseX + 19, baseY + 16, baseX + 19, baseY + 16 + 13);
      graphics.drawLine(baseX + 28, baseY + 15, baseX + 28, baseY + 15 + 23);
   }

   // 工具：带描边字体
   // 在指定位置绘制带描边的文本
   public static void drawOutlinedText(
      Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor
   ) {
      // Drawing the string four times, shifted one pixel left, right, up and down in the outline
      // colour, then once in place in the text colour, leaves a one-pixel border; the centre draw
      // must come last to cover the inner edges.
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(textColor);
      graphics.drawString(text, x, y, anchor);
   }

   // 屏幕抖动：偏移在 -2 与 2 之间交替，持续 7 帧
   public void updateShake() {
      if (shaking) {
         // Even counts give -2 and odd counts give 2, so counts 0 to 6 yield -2, 2, -2, 2, -2, 2,
         // -2 before the counter reaches 7.
         shakeOffset = shakeCount % 2 == 0 ? -2 : 2;
         if (++shakeCount >= 7) {
            shakeCount = 0;
            // The counter is back at 0 for the next shake, and the offset is back at 0.
            shakeOffset = 0;
            shaking = false;
         }
      }
   }

   // 绘制剧情演出场景
   private void drawScene(Graphics graphics) {
      // 清屏为黑色
      graphics.setColor(0);
      // Clearing the full screen every frame means each stage redraws everything it shows.
      graphics.fillRect(0, 0, 176, 220);

      switch (stage) {
         case 0:
            int imageHeight = 0;
            if (GameResources.bgA != null) {
               // 绘制立绘（随屏幕抖动偏移）
               graphics.drawImage(
                  GameResources.bgA, 176 / 2, 220 / 2 + shakeOffset, Graphics.VCENTER | Graphics.HCENTER
               );
               imageHeight = GameResources.bgA.getHeight();
               // Clamping keeps (220 - imageHeight) / 2 from going negative; an image 180 high
               // gives a 20-pixel margin, so the box starts at y=20 and the panels sit on y=200,
               // while no image gives 110 for both.
               if (imageHeight > 220) {
                  imageHeight = 220;
               }
            }

            // 根据 colorData 数组确定当前说话的一侧：0 左侧，2 右侧
            messageType = colorData[messageIndex];
            // Only sides 0 and 2 replace a remembered speaker, so a speaker stays on screen
            // through the other side's messages until replaced or set to -1.
            switch (messageType) {
               case 0:
                  leftSpeaker = dialogueBytesA[messageIndex];
                  break;
               case 1:
                  break;
               case 2:
                  rightSpeaker = dialogueBytesA[messageIndex];
                  break;
            }

            // 绘制左右两侧角色
            drawSlidingPanel(
               graphics,
               leftSpeaker,
               messageIndex < 2 ? 1 : messageIndex >= 2 && messageIndex <= 4 ? 2 : 0,
               true,
               220 - (220 - imageHeight) / 2 + shakeOffset
            );
            // The left panel above gets parameter 1 for messages 0–1, 2 for messages 2–4 and 0
            // afterwards; the right panel always gets 0 in this stage.
            drawSlidingPanel(
               graphics,
               rightSpeaker,
               0,
               false,
               220 - (220 - imageHeight) / 2 + shakeOffset
            );

            if (leftSlideDone || rightSlideDone) {
               // boxHeight is 0 only on a message's first frame, so the wrap and the scroll reset
               // run once per message, not every frame.
               if (boxHeight == 0) {
                  decodedText = wrapText(messages[messageIndex], 176, 6);
                  lineCount = decodedText[0];
                  textScroll = 0;
                  // From message 5 on, the right speaker is set to -1.
                  if (messageIndex == 5) {
                     rightSpeaker = -1;
                  }
               }

               drawBottomBar(graphics, (220 - imageHeight) / 2 + shakeOffset, boxHeight, messageType);
               // The box opens 20 pixels per frame and is drawn at 0, 20, 40 and 60; on the fourth
               // frame 80 is clamped to 72 and text first appears, and every later frame stays at
               // 72.
               if ((boxHeight += 20) > 72) {
                  boxHeight = 72;
                  // 设置消息框以内的文字裁剪区域
                  graphics.setClip(
                     0,
                     (220 - imageHeight) / 2 + 5 + shakeOffset,
                     176,
                     36
                  );
                  // Text starts 5 pixels below the box top, at x=1 with the TOP|LEFT anchor; the
                  // 36-pixel clip shows two 18-pixel lines, and subtracting scrollOffset moves
                  // them up smoothly during a scroll.
                  drawWrappedText(
                     graphics,
                     messages[messageIndex],
                     1,
                     (220 - imageHeight) / 2 + 5 + textScroll + shakeOffset - scrollOffset,
                     20,
                     0
                  );
                  // 恢复到原始裁剪区域
                  graphics.setClip(0, 0, 176, 220);
                  // The cursor sits 46 pixels below the box top once the box is fully open (72 -
                  // 26).
                  drawCursor(graphics, 126, (220 - imageHeight) / 2 + shakeOffset + boxHeight - 26, lineCount <= 2);
                  if (scrolling) {
                     scrollOffset += 4;
                     if (scrollOffset >= 18) {
                        // After the smooth shift, exactly one 18-pixel line is committed to
                        // textScroll, so the next wrapped line comes into the window.
                        textScroll -= 18;
                        scrollOffset = 0;
                        scrolling = false;
                     }
                  }
               }
            }
            break;
         case 1:
            // 背景：深色填充
            graphics.setColor(329244);
            graphics.fillRect(0, 0, 176, 220);
            graphics.setColor(5988272);
            // 背景元素：类型 2 画单个像素点，其余类型绘制图块
            for (int i = 0; i < particleKinds.length; i++) {
               if (particleKinds[i] == 2) {
                  graphics.fillRect(particleX[i], particleY[i] + shakeOffset, 1, 1);
               } else {
                  // Kind 0 and the other non-2 kinds pass different fixed region arguments to
                  // drawClipped.
                  GameScreen.drawClipped(
                     GameResources.juB,
                     particleX[i],
                     particleY[i] + shakeOffset,
                     particleKinds[i] == 0 ? 0 : 7,
                     0,
                     particleKinds[i] == 0 ? 7 : 3,
                     particleKinds[i] == 0 ? 8 : 3
                  );
               }
            }

            graphics.drawImage(GameResources.juC, 112, 6 + shakeOffset, Graphics.LEFT | Graphics.TOP);
            // Only residues 0, 3, 6 and 9 of frame modulo 12 change the position nudges and the
            // sprite frame; every other residue uses no nudge and sprite frame 0.
            int frameMod = frame % 12;
            // 前 20 帧绘制移动中的动画精灵
            if (frame < 20) {
               // The sprite moves 6 pixels left and 10 down per frame; at frame 3 it is at x = 93
               // - 18 + 1 = 76, y = 42 + 30 + 5 = 77 with sprite frame 5.
               GameScreen.drawSprite(
                  GameResources.juD,
                  93 - frame * 6 - (frameMod == 0 ? 0 : frameMod == 3 ? -1 : frameMod == 6 ? 4 : frameMod == 9 ? 5 : 0),
                  42 + frame * 10 - (frameMod == 0 ? 0 : frameMod == 3 ? -5 : frameMod == 6 ? -6 : frameMod == 9 ? -1 : 0),
                  frameMod == 0 ? 0 : frameMod == 3 ? 5 : frameMod == 6 ? 3 : frameMod == 9 ? 6 : 0
               );
            }

            // 演出计时达到 15 后开始推进动画帧
            if (bounceCounter >= 15) {
               // bounceCounter starts this count, so the animation begins on the sixteenth drawn
               // frame of the stage.
               frame++;
            }

            // 绘制底部图像
            graphics.drawImage(GameResources.juA, 0, 220 + shakeOffset, Graphics.LEFT | Graphics.BOTTOM);
            // frame passes 15 only once, so the shake is started a single time; the dialogue waits
            // until frame exceeds 20, after the sprite has stopped drawing at 20.
            if (frame == 15) {
               shaking = true;
            } else if (frame > 20) {
               // 动画结束后进入对话
               messageType = colorData[messageIndex];
               switch (messageType) {
                  case 0:
                     leftSpeaker = dialogueBytesA[messageIndex];
                     break;
                  case 1:
                     break;
                  case 2:
                     rightSpeaker = dialogueBytesA[messageIndex];
                     break;
               }

               // 绘制左右两侧角色
               drawSlidingPanel(graphics, leftSpeaker, 0, true, 220 + shakeOffset);
               drawSlidingPanel(graphics, rightSpeaker, 0, false, 220 + shakeOffset);

               if (leftSlideDone || rightSlideDone) {
                  if (boxHeight == 0) {
                     decodedText = wrapText(messages[messageIndex], 176, 6);
                     lineCount = decodedText[0];
                     textScroll = 0;
                     // Message 1 starts a shake and removes the right speaker.
                     if (messageIndex == 1) {
                        shaking = true;
                        rightSpeaker = -1;
                     }
                  }

                  // The box is drawn at the top of the screen, offset only by the shake.
                  drawBottomBar(graphics, shakeOffset, boxHeight, messageType);
                  if ((boxHeight += 20) > 72) {
                     boxHeight = 72;
                     // 设置消息框以内的文字裁剪区域
                     graphics.setClip(0, 5 + shakeOffset, 176, 36);
                     drawWrappedText(
                        graphics,
                        messages[messageIndex],
                        1,
                        5 + textScroll + shakeOffset - scrollOffset,
                        20,
                        0
                     );
                     // 恢复到原始裁剪区域
                     graphics.setClip(0, 0, 176, 220);
                     drawCursor(graphics, 126, shakeOffset + boxHeight - 26, lineCount <= 2);
                     if (scrolling) {
                        scrollOffset += 4;
                        if (scrollOffset >= 18) {
                           textScroll -= 18;
                           scrollOffset = 0;
                           scrolling = false;
                        }
                     }
                  }
               }
            }
            // 推进演出计时
            bounceCounter++;

            break;
         case 2:
         case 7:
         case 9:
         case 11:
         case 12:
         case 13:
            // 滚动字幕，按下 -2 或 56 键时加速滚动
            switch (GameScreen.lastKey) {
               case -2:
               case 56:
                  textScroll--;
            }

            int textYOffset = 0;
            // 绘制上端立绘
            if (GameResources.bgA != null) {
               graphics.drawImage(
                  GameResources.bgA,
                  176 / 2,
                  textYOffset,
                  Graphics.TOP | Graphics.HCENTER
               );
               textYOffset += GameResources.bgA.getHeight() + 10;
            } else {
               // With no image, the text block is centred vertically: 5 lines give (220 - 90) / 2
               // = 65.
               textYOffset = (220 - decodedText[0] * 18) / 2;
            }

            // The clip stops 22 pixels above the bottom of the screen, so scrolling text vanishes
            // above the corner UI frame.
            graphics.setClip(0, textYOffset, 176, 220 - textYOffset - 18 - 4);
            String text = "";
            switch (stage) {
               case 2:
                  text = GameResources.doralog3[0];
                  break;
               case 7:
                  text = GameResources.s6[0];
                  break;
               case 9:
                  text = GameResources.s8[0];
                  break;
               case 11:
                  text = GameResources.s9[0];
                  break;
               case 12:
                  text = GameResources.s10[0];
                  break;
               case 13:
                  text = GameResources.s12[0];
                  break;
            }

            // Text starts at y = 220 + textScroll, so it enters from below the screen and rises as
            // textScroll falls.
            drawWrappedText(graphics, text, 5, 220 + textScroll, 20, 7656448);
            graphics.setClip(0, 0, 176, 220);
            textScroll--;
            // The scene ends once the last line has passed the clip top: with 5 lines and
            // textYOffset 65, the bound is -(90 + 155) = -245, that is 310 pixels of scroll from
            // the start.
            if (textScroll < -(decodedText[0] * 18 + 220 - textYOffset)) {
               finished = true;
               // Stage 11 leads to mode 13; the other stages in this group lead to 14.
               nextMode = stage == 11 ? 13 : 14;
            }
            break;
         case 3:
            // 绘制场景
            drawBackground(graphics, stage);

            // 绘制角色
            hero.draw(graphics, scrollX, offsetY);
            // Only the first entry of actors is drawn here.
            actors[0].draw(graphics, scrollX, offsetY);

            // 绘制右侧角色
            drawSlidingPanel(graphics, (byte)2, bounceCounter == 100 ? 1 : 0, false, 220  + shakeOffset);
            // bounceCounter 0 shows the opening dialogue and 100 the closing one; in both cases
            // the break skips all movement.
            if (bounceCounter == 0 || bounceCounter == 100) {
               if (rightSlideDone) {
                  if (boxHeight == 0) {
                     decodedText = wrapText(messages[messageIndex], 176, 6);
                     lineCount = decodedText[0];
                     textScroll = 0;
                  }

                  drawBottomBar(graphics, shakeOffset, boxHeight, messageType);
                  if ((boxHeight += 20) > 72) {
                     boxHeight = 72;
                     // 设置消息框以内的文字裁剪区域
                     graphics.setClip(0, 5 + shakeOffset, 176, 36);
                     drawWrappedText(
                        graphics,
                        messages[messageIndex],
                        1,
                        5 + textScroll + shakeOffset - scrollOffset,
                        20,
                        0
                     );
                     // 恢复到原始裁剪区域
                     graphics.setClip(0, 0, 176, 220);
                     drawCursor(graphics, 126, shakeOffset + boxHeight - 26, lineCount <= 2);
                     if (scrolling) {
                        scrollOffset += 4;
                        if (scrollOffset >= 18) {
                           textScroll -= 18;
                           scrollOffset = 0;
                           scrolling = false;
                        }
                     }
                  }
               }
               break;
            }

            // Counters outside 1..99 do no movement, so nothing moves until the counter has been
            // advanced past 0.
            if (bounceCounter < 1 || bounceCounter >= 100) {
               break;
            }

            // 演出开始时主角起跳
            if (bounceCounter == 1) {
               // The first jump gives 8 horizontal and -20 vertical speed.
               hero.dirX = 8;
               hero.dirY = -20;
               hero.setMode((byte) 2);
            }

            // A landing is detected once the hero is at or right of screen x 157 and his bottom
            // reaches y 125; he bounces again with slightly less lift (-18).
            if (hero.posX >= 157 + scrollX && hero.posY + hero.frameHeight >= 125 - offsetY) {
               // 主角到达指定位置后再次起跳
               hero.dirX = 8;
               hero.dirY = -18;
               hero.setMode((byte)2);
               // hitFlag is never cleared in this method, so once set the marker is drawn on every
               // later movement frame.
               hitFlag = true;
            }

            // moveSprite runs every movement frame after any speed change, so a new jump takes
            // effect in the same frame.
            moveSprite(hero);

            // 绘制标记
            if (hitFlag) {
               drawPointer(graphics, 157, 125);
            }

            // 主角移出屏幕右侧时结束演出
            bounceCounter++;
            // Once the hero's right side reaches 230 pixels, the counter jumps to 100, which shows
            // the closing dialogue with right-panel parameter 1.
            if (hero.posX >= 240 - hero.frameWidth - 10) {
               bounceCounter = 100;
            }
            break;
         case 4:
         case 8:
            // 绘制场景
            drawBackground(graphics, stage);

            // 绘制地图
            if (background != null) {
               // The map is skipped when no background has been loaded, but the player sprite is
               // still drawn.
               background.drawMap(scrollX, offsetY);
            }

            // 绘制玩家精灵
            player.draw(graphics, scrollX, offsetY);
            // In these stages dialogueBytesC also sets each side's display parameter along with
            // the speaker.
            messageType = colorData[messageIndex];
            switch (messageType) {
               case 0:
                  leftSpeaker = dialogueBytesA[messageIndex];
                  leftPanelFrame = dialogueBytesC[messageIndex];
                  break;
               case 1:
                  break;
               case 2:
                  rightSpeaker = dialogueBytesA[messageIndex];
                  rightPanelFrame = dialogueBytesC[messageIndex];
                  break;
            }

            // 绘制左右两侧角色
            drawSlidingPanel(graphics, leftSpeaker, leftPanelFrame, true, 220 + shakeOffset);
            drawSlidingPanel(
               graphics,
               rightSpeaker,
               rightPanelFrame,
               false,
               220 + shakeOffset
            );
            if (leftSlideDone || rightSlideDone) {
               if (boxHeight == 0) {
                  decodedText = wrapText(messages[messageIndex], 176, 6);
                  lineCount = decodedText[0];
                  textScroll = 0;
                  // Only stage 4 removes speakers: message 3 removes the left one and message 5
                  // the right one.
                  if (stage == 4) {
                     if (messageIndex == 3) {
                        leftSpeaker = -1;
                     } else if (messageIndex == 5) {
                        rightSpeaker = -1;
                     }
                  }
               }

               drawBottomBar(graphics, shakeOffset, boxHeight, messageType);
               if ((boxHeight += 20) > 72) {
                  boxHeight = 72;
                  // 设置消息框以内的文字裁剪区域
                  graphics.setClip(0, 5 + shakeOffset, 176, 36);
                  drawWrappedText(
                     graphics,
                     messages[messageIndex],
                     1,
                     5 + textScroll + shakeOffset - scrollOffset,
                     20,
                     0
                  );
                  // 恢复到原始裁剪区域
                  graphics.setClip(0, 0, 176, 220);
                  drawCursor(graphics, 126, shakeOffset + boxHeight - 26, lineCount <= 2);

                  if (scrolling) {
                     scrollOffset += 4;
                     if (scrollOffset >= 18) {
                        textScroll -= 18;
                        scrollOffset = 0;
                        scrolling = false;
                     }
                  }
               }
            }
            break;
         case 6:
         case 14:
            // 两段滚动字幕，第一段结束后切换到第二段
            switch (GameScreen.lastKey) {
               case -2:
               case 56:
                  textScroll--;
            }

            textYOffset = 0;
            if (GameResources.bgA != null) {
               // Page 0 shows bgA and page 1 bgE, both centred at the top.
               graphics.drawImage(
                  messageIndex == 0
                     ? GameResources.bgA
                     : GameResources.bgE,
                  176 / 2,
                  textYOffset,
                  Graphics.TOP | Graphics.HCENTER
               );
               // The height always comes from bgA, so both pages share one text top.
               textYOffset += GameResources.bgA.getHeight() + 10;
            } else {
               textYOffset = (220 - decodedText[0] * 18) / 2;
            }

            graphics.setClip(
               0, textYOffset, 176, 220 - textYOffset - 18 - 4
            );
            drawWrappedText(
               graphics,
               stage == 6
                  ? GameResources.s5[messageIndex]
                  : GameResources.s13[messageIndex],
               5,
               220 + textScroll,
               20,
               7656448
            );
            graphics.setClip(0, 0, 176, 220);
            textScroll--;
            // The frame ends here until the current page has scrolled past the clip top, using the
            // same bound as the single-page stages.
            if (textScroll >= -(decodedText[0] * 18 + 220 - textYOffset)) {
               break;
            }

            // After page 0, page 1 is wrapped at 166 pixels (the width less the 5-pixel margins)
            // and scrolls in again from the bottom.
            if (messageIndex == 0) {
               messageIndex++;
               decodedText = wrapText(
                  stage == 6
                     ? GameResources.s5[messageIndex]
                     : GameResources.s13[messageIndex],
                  176 - 10,
                  6
               );
               textScroll = 0;
            } else if (
               messageIndex == 1 && textScroll < -(decodedText[0] * 18 + 220 - textYOffset)
            ) {

               finished = true;
               // Stage 6 leads to mode 13 and stage 14 to mode 15.
               nextMode = stage == 6 ? 13 : 15;
            }

            break;
      }

      // Resetting the clip here covers any stage that left a smaller clip, before the corner frame
      // is drawn.
      graphics.setClip(0, 0, 176, 220);
      // Anchor BOTTOM|RIGHT at (176, 220) places frame 0's bottom-right corner on the screen's
      // corner.
      graphics.drawImage(game.uiSheet.getDefaultImage(0), 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
      // The shake advances after drawing, so the offset written now is used on the next frame, and
      // the frame that starts a shake is still drawn with the old offset.
      updateShake();
   }
/*
 * Turns key events and sprite overlaps into stage state for a scrolling level. keyPressed and
 * keyReleased dispatch on phase. During play they mostly raise and lower held-key flags in
 * eventFlags, or set the player's vertical speed directly, so each release undoes what the matching
 * press set. checkCollisions walks the back sprites, sprites, bullets, enemies and level alarms
 * that overlap the visible window, and hands contacts to handleCollision, which applies pickups,
 * platform landings, stomps and damage. Both write the shared health, lives and bellCount, and the
 * static level, gauge, sprites, bullets and boss. A finished flag set together with nextMode is
 * how a dialogue or stage asks to move on.
 */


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
    /**
     * Objects count as visible when their posX lies between -scrollX and -scrollX + viewWidth. For
     * example, with scrollX -100 and viewWidth 176 the window runs from 100 to 275.
     */
    /**
     * Drained by 5 each time fire is pressed in animState 2 while the player is in mode 14 and
     * health is above zero. Mode 14 is entered by the level 3 alarm grab. Nothing in this code
     * clamps it.
     */
    public static int gauge = 0;
    /**
     * dropX and dropY record the player's position when the 56 key starts a drop: dropX = posX + scrollX
     * and dropY = offsetY + posY - 30. With posX 40, scrollX 10, offsetY 20 and posY 80 this gives
     * 50 and 70.
     */
    private int dropX;
    private int dropY;
    Sprite3[] alarms;
    /**
     * Raised whenever an enemy or hazard takes damage or is knocked out.
     */
    public boolean enemyHurt;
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
        switch (mode) {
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
                                    eventFlags[4] = true;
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
                                eventFlags[10] = true;
                                break;
                            }
                            if (!eventFlags[3]) {
                                eventFlags[5] = true;
                            }
                            break;
                        case -3:
                            // Mirror of the key above: in animState 3 or 4 it holds flag 3 unless
                            // flag 5 is held, otherwise it sets flag 9.
                            if (player.animState != 4 && player.animState != 3) {
                                eventFlags[9] = true;
                                break;
                            }
                            if (!eventFlags[5]) {
                                eventFlags[3] = true;
                            }
                            break;
                        case -2:
                            // In animState 3 the key drives vertical speed directly (dirY 4),
                            // which keyReleased zeroes; in other states it is held flag 8.
                            if (player.animState == 3) {
                                player.dirY = 4;
                                break;
                            }
                            eventFlags[8] = true;
                            break;
                        case -1:
                            // animState 4 maps this key to flag 1, animState 3 to an upward speed
                            // of -4, and every other state to flag 7.
                            if (player.animState == 4) {
                                eventFlags[1] = true;
                                break;
                            }
                            if (player.animState == 3) {
                                player.dirY = -4;
                                break;
                            }
                            eventFlags[7] = true;
                            break;
                        case 48:
                            // The quick action only arms from a standing state in mode 0, and
                            // never on levels 0 and 13.
                            if (player.animState != 0 && player.animState != 1 || player.mode != 0
                                    || stage == 0 || stage == 13) {
                                break;
                            }
                            quickActionPending = true;
                            quickActionTimer = 0;
                            // update runs the character switch (runPhase) while fireHeld is set.
                            fireHeld = true;
                            transformTick = 0;
                            break;
                        case 49:
                            // Flag 0 is refused while flag 2 is held, and the 51 key refuses flag
                            // 2 while flag 0 is held, so at most one of the two is set.
                            // keyReleased turns mode 4 back into mode 2 when either key is let go.
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2
                                    || player.mode == 4 || player.mode == 14 || player.mode == 5
                                    || player.mode == 6 || eventFlags[2]) {
                                break;
                            }
                            eventFlags[0] = true;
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
                                eventFlags[1] = true;
                            }
                            break;
                        case 51:
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2
                                    || player.mode == 4 || player.mode == 14 || player.mode == 5
                                    || player.mode == 6 || eventFlags[0]) {
                                break;
                            }
                            eventFlags[2] = true;
                            break;
                        case 52:
                            // Keys 52 and 54 mirror -3 and -4, but they are not gated on
                            // animState: each holds its flag only when the opposite flag is free.
                            if (player.mode != 6 && player.mode != 5 && player.mode != 14 && !eventFlags[5]) {
                                eventFlags[3] = true;
                            }
                            break;
                        case 54:
                            if (player.mode != 6 && player.mode != 5 && player.mode != 14 && !eventFlags[3]) {
                                eventFlags[5] = true;
                            }
                            break;
                        case 56:
                            if (player.animState != 0 && player.animState != 1 && player.animState != 2) {
                                if (player.animState == 3) {
                                    player.dirY = 4;
                                }
                                break;
                            }
                            // The drop works only from mode 2. It records the start point in dropX
                            // and dropY, then sends the player straight down at dirY 25 with no
                            // sideways speed and marks it damaged. While damaged stays set, the
                            // next stomp does double damage and fire cannot start mode 5.
                            if (player.mode == 2) {
                                eventFlags[6] = true;
                                dropX = player.posX + scrollX;
                                dropY = offsetY + player.posY - 30;
                                // drawBars draws the drop's lines from there.
                                baseX = dropX;
                                baseY = dropY;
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
                        if (stage != 1 && stage != 6 && stage != 11) {
                            if (stage == 14) {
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
                            if (stage != 0 && stage != 1 && stage != 4 && stage != 3 && stage != 8) {
                                if (stage != 2 && stage != 6 && stage != 7 && stage != 9
                                        && stage != 11 && stage != 12 && stage != 13 && stage != 14) {
                                    break;
                                }
                                eventFlags[4] = true;
                                break;
                            }
                            if (lineCount > 2 && !scrolling) {
                                lineCount--;
                                scrolling = true;
                                break;
                            }
                            // maxStep is the page count for the level, so the press made on page
                            // maxStep - 1 ends the screen. For level 4, messageIndex runs from 0 to
                            // 6 and the seventh press finishes with nextMode 14.
                            int maxStep = 0;
                            switch (stage) {
                                case 0:
                                    maxStep = 10;
                                    break;
                                case 1:
                                    maxStep = 2;
                                    break;
                                case 3:
                                    if (bounceCounter == 0) bounceCounter = 1;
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

                            if (messageIndex < maxStep - 1) {
                                messageIndex++;
                                boxHeight = 0;
                                break;
                            }
                            finished = true;
                            nextMode = 14;
                            // Level 1 leaves for mode 13 instead of 14.
                            if (stage == 1) nextMode = 13;
                            break;
                        }
                    default:
                        break;
                }
                break;

            // Mode 4 closes its text only once cursorShown is set. Extra lines scroll first, and
            // then requestMode(0) is called.
            case 4:
                switch (keyCode) {
                    case -5:
                    case 53:
                        if (cursorShown) {
                            if (lineCount > 2 && !scrolling) {
                                lineCount--;
                                scrolling = true;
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
                        if (stage != 0 && stage != 1 && stage != 2 && stage != 3
                                && stage != 4 && stage != 6 && stage != 7
                                && stage != 8 && stage != 9 && stage != 11
                                && stage != 12 && stage != 13 && stage != 14) {
                            if (stage == 5)
                                requestMode(13);
                            else
                                requestMode(14);
                        } else {
                            requestMode(2);
                        }
                        // Levels 1, 4, 7, 10, 11 and 13 always play storyMusic. Other
                        // levels pick by level % 3: 0 gives storyMusic, 1 coverMusic and 2 endMusic.
                        // Level 5 gives 5 % 3 = 2, so endMusic; level 4 would give 1 but is
                        // forced to storyMusic.
                        GameScreen.playSoundLooped(stage != 1 && stage != 4 && stage != 7
                                && stage != 10 && stage != 11 && stage != 13
                                ? stage % 3 == 0 ? GameEngine.storyMusic
                                : stage % 3 == 1 ? GameEngine.coverMusic : GameEngine.endMusic
                                : GameEngine.storyMusic);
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
                        if (lineCount > 2 && !scrolling) {
                            lineCount--;
                            scrolling = true;
                            break;
                        }
                        // Level 1: in step 1, 3, 5, 7 or 10, confirm just moves to the next
                        // state. In step 14 it pages messageIndex up to 9 and then finishes
                        // with nextMode 14. Other states ignore the key.
                        if (stage == 1) {
                            if (step != 1 && step != 3
                                    && step != 5 && step != 7
                                    && step != 10) {
                                if (step == 14) {
                                    if (messageIndex < 9) {
                                        messageIndex++;
                                        boxHeight = 0;
                                    } else {
                                        finished = true;
                                        nextMode = 14;
                                    }
                                }
                                break;
                            }
                            step++;
                            break;
                        }
                        // Level 5 pages through messages in step 0 or 36. In step 0,
                        // the press made at messageIndex 1 sets step to 1 instead of advancing,
                        // which pauses the talk. Once messageIndex reaches the last index, the stage
                        // finishes with nextMode 14.
                        if (stage == 5 && (step == 0 || step == 36)) {
                            if (messageIndex < messages.length - 1) {
                                if (messageIndex == 1 && step == 0) {
                                    step = 1;
                                    break;
                                }
                                messageIndex++;
                                boxHeight = 0;
                                break;
                            }
                            finished = true;
                            nextMode = 14;
                            break;
                        }
                        // Level 6 consumes every confirm here, branching on exitStep.
                        if (stage == 6) {
                            if (exitStep == 0) {
                                if (messageIndex < 3) {
                                    messageIndex++;
                                    boxHeight = 0;
                                    break;
                                }
                                finished = true;
                                nextMode = 14;
                                break;
                            }
                            if (exitStep == 1) {
                                // With exitStep 1, step 4 pages up to messageIndex 8 and then moves
                                // to step 5. Step 6 ends the stage toward mode 10 with
                                // displayLevel one past level; for example, level 6 shows 7.
                                if (step == 4) {
                                    if (messageIndex < 8) {
                                        messageIndex++;
                                        boxHeight = 0;
                                    } else {
                                        step = 5;
                                    }
                                } else if (step == 6) {
                                    displayLevel = stage + 1;
                                    finished = true;
                                    nextMode = 10;
                                }
                            }
                            break;
                        }
                        // Level 7 pages up to messageIndex 2 in step 0 and then sets step
                        // 1. In step 3 it pages up to 5 and then sets step 4.
                        if (stage == 7 && (step == 0 || step == 3)) {
                            if (step == 0) {
                                if (messageIndex < 2) {
                                    messageIndex++;
                                    boxHeight = 0;
                                    break;
                                }
                                step = 1;
                                break;
                            }
                            if (step == 3) {
                                if (messageIndex < 5) {
                                    messageIndex++;
                                    boxHeight = 0;
                                } else {
                                    step = 4;
                                }
                            }
                            break;
                        }
                        // Level 11 works like level 5, but it pages in step 0 or 11 and
                        // pauses at messageIndex 2 by setting step 1.
                        if (stage == 11 && (step == 0 || step == 11)) {
                            if (messageIndex < messages.length - 1) {
                                if (step == 0 && messageIndex == 2) {
                                    step = 1;
                                } else {
                                    messageIndex++;
                                    boxHeight = 0;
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
        if (eventFlags == null) return;
        if (player == null) return;

        switch (keyCode) {
            case -5:
            case 53:
                eventFlags[4] = false;
                break;

            case -4:
                // A press in animState 3 or 4 held flag 5, so the release also clears it and stops
                // sideways motion; flag 10 is cleared either way.
                if (player.animState == 4
                        || player.animState == 3) {
                    eventFlags[5] = false;
                    player.dirX = 0;
                }
                eventFlags[10] = false;
                break;

            case -3:
                if (player.animState == 4
                        || player.animState == 3) {
                    eventFlags[3] = false;
                    player.dirX = 0;
                }
                eventFlags[9] = false;
                break;

            case -2:
                // Vertical speed that the press set in animState 3 is stopped here.
                if (player.animState == 3)
                    player.dirY = 0;
                eventFlags[8] = false;
                break;

            case -1:
                if (player.animState == 3)
                    player.dirY = 0;
                // The press held flag 1 in animState 4.
                if (player.animState == 4)
                    eventFlags[1] = false;
                eventFlags[7] = false;
                break;

            case 49:
                eventFlags[0] = false;
                // Letting go of 49, 50 or 51 returns a player in mode 4 to mode 2.
                if (player.mode == 4)
                    player.mode = 2;
                break;

            case 50:
                eventFlags[1] = false;
                if (player.mode == 4)
                    player.mode = 2;
                if (player.animState == 3)
                    player.dirY = 0;
                break;

            case 51:
                eventFlags[2] = false;
                if (player.mode == 4)
                    player.mode = 2;
                break;

            case 52:
                eventFlags[3] = false;
                // dirX is zeroed on every 52 or 54 release, whatever the player's state.
                player.dirX = 0;
                break;

            case 54:
                eventFlags[5] = false;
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

    public void checkCollisions(Sprite3 attacker) {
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

        if (sprites != null) {
            int count = sprites.length;
            for (int i = 0; i < count; i++) {
                if (sprites[i] == null) continue;

                Sprite3 sprite = sprites[i];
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
                            // copied from the attacker, and launchX and launchY storing the current
                            // position. animState 7 also switches to mode 1 with cooldown and
                            // phase reset. animState 4 switches to mode 6, and animState 11 only
                            // marks hit.
                            if (sprite.animState == 3) {
                                sprite.initialized = true;
                                sprite.facing = attacker.facing;
                                sprite.launchX = sprite.posX;
                                sprite.launchY = sprite.posY;
                            } else if (sprite.animState == 7) {
                                sprite.initialized = true;
                                sprite.mode = 1;
                                sprite.facing = attacker.facing;
                                sprite.launchX = sprite.posX;
                                sprite.launchY = sprite.posY;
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

        Enumeration en = bullets.elements();
        Sprite3 bullet = null;

        while (en.hasMoreElements()) {
            bullet = (Sprite3) en.nextElement();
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
                Sprite3 enemy = null;
                if (enemies[i] == null) continue;
                enemy = enemies[i];
                if (!enemy.alive) continue;
                // Enemies in animState 16 skip the visibility cull. When the attacker isHitBy one
                // that is not yet initialized, it gets dirX 6 for attacker facing 0 and -6
                // otherwise, takes the attacker's facing, and has its tick reset. The
                // initialized flag makes this happen once.
                if (enemy.animState == 16) {
                    if (enemy.initialized
                            || !attacker.isHitBy(enemy))
                        continue;
                    enemy.dirX = attacker.facing == 0 ? 6 : -6;
                    enemy.facing = attacker.facing;
                    enemy.initialized = true;
                    enemy.tick = 0;
                } else {
                    if (-scrollX >= enemy.posX + enemy.frameWidth)
                        continue;
                    if (enemy.posX >= -scrollX + viewWidth)
                        continue;

                    if (attacker.collidesWith(enemy)) {
                        // bossX and bossY are only recorded when handleCollision returns true,
                        // which only a CharacterSprite target can produce.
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
                        enemyHurt = true;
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
            if (stage == 3) {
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
            } else if (stage == 5) {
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
            } else if ((stage == 6 || stage == 12)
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

    public boolean handleCollision(Sprite3 attacker, Sprite3 target) {
        // Only a Bubble attacker is resolved. True comes back only for a CharacterSprite target, except
        // when side contact finds the attacker already hit. Sprite2 and AnimatedSprite contacts give false.
        if (!(attacker instanceof Bubble))
            return false;

        if (target instanceof Sprite2) {
            switch (target.animState) {
                case 0:
                case 17:
                    // On level 3, animState 17 pickups count toward bossStage, and every
                    // other 0 or 17 pickup is a bell. For example, bellCount 99 becomes 100, a
                    // life is added (9 stays 9), and bellCount restarts at 0.
                    if (stage == 3 && target.animState == 17) {
                        bossStage++;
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
                    if (stage == 0 && !flags[6]) {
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
                            && rectsOverlap(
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
                                    : 6);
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
                            // dead; a dead player knocks out the next CharacterSprite it touches instead of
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
        } else if (target instanceof AnimatedSprite) {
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

        } else if (target instanceof CharacterSprite) {
            // A player marked dead by a mode 11 platform launches the hazard into mode 8 at dirY
            // -15 and dirX 5 for facing 1, else -5.
            if (attacker.dead) {
                enemyHurt = true;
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
                enemyHurt = true;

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
                // Any other CharacterSprite contact costs the player one point with the usual knockback,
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
     * Ticks each enemy whose spawnX is at least threshold. It also ticks each sprite whose posX
     * is at least threshold and whose animState is not 4, 5, 11 or 16. Null entries are skipped,
     * and nothing is removed from either array.
     */
    public void resetSpritesFrom(int threshold) {
        Sprite3 sprite = null;
        if (enemies != null) {
            int count = enemies.length;
            for (int i = 0; i < count; i++) {
                if (enemies[i] == null) continue;
                sprite = enemies[i];
                if (sprite.spawnX >= threshold)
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
    private void updateSprite(Sprite3 sprite) {
        int groundLevel = 0;
        if (mode == 16)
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


/**
 * Holds the state that moveSprite reads and writes: the static stage number and unlock flags, the
 * screen and camera geometry that bound the collision windows, the shared sprite arrays, and the
 * result fields (hit point, underground area, lives, next mode) left for the caller to act on
 * after each call.
 */
    /**
     * Only ever cleared here, on each way a Bubble can land (floor, tile platform, another sprite,
     * or the six-pixel snap).
     */
    private boolean playerAirborne = false;
    /**
     * Raises the feet reference used for terrain: a sprite stands at posY = maxY - height +
     * terrainFootOffset, so with the default 6, height 32 and maxY 240 it rests at posY 214, feet
     * drawn six pixels below the ground line.
     */
    public int terrainFootOffset = 6;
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
     * Next slot of sprites to overwrite when a stomp spawns Sprite2 objects; it wraps to 0 before
     * reaching the last two slots.
     */
    public int spawnIndex;
    /**
     * Decremented once per stomp on an actor in animState 5 and held at 0 from then on.
     */
    private int bossHealth = 5;
    /**
     * Static; reset to 0 on the respawn branch after a Bubble falls out.
     */
    public static int respawnCounter = 0;

    // Moves a sprite by its speed, resolving collisions with the stage terrain, map tiles and other sprites.
    public void moveSprite(Sprite3 sprite) {
        // Exactly one of these flags can be set, taken from the first matching instanceof test, so
        // if one of these classes extends another the earlier test wins.
        boolean isBubble = false;
        boolean isCharacter = false;
        boolean isSprite2 = false;
        boolean isAnimated = false;
        boolean isActor = false;
        if (sprite instanceof Bubble) {
            isBubble = true;
        } else if (sprite instanceof CharacterSprite) {
            isCharacter = true;
        } else if (sprite instanceof Sprite2) {
            isSprite2 = true;
        } else if (sprite instanceof AnimatedSprite) {
            isAnimated = true;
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
        if (isBubble && sprite.mode == 5 && !sprite.grounded) {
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
        if (isSprite2) {
            hitX1 = posX;
            hitW = width;
        }
        // leftStart and leftEnd are the hitbox's left edge before and after the move; rightStart
        // and probeRight are its right edge before and after. With posX 100, width 24 and dirX 5:
        // leftStart 104, leftEnd 109, rightStart 120, probeRight 125.
        int leftStart = hitX1;
        int leftEnd = leftStart + incX;
        int yStart = posY + incY;
        int probeRight = leftEnd + hitW;
        int rightStart = leftStart + hitW;
        // Feet line raised by terrainFootOffset: posY 200, height 32 gives 226. Terrain tests use
        // yRef > N to mean the feet are lower on screen than N, since y grows downward.
        int yRef = posY + height - terrainFootOffset;
        // Defaults that hold when no stage branch overrides them: walls at 0 and mapWidth, ground
        // at mapHeight, ceiling at -mapHeight.
        int rightWall = mapWidth;
        int leftWall = 0;
        int maxY = mapHeight;
        int topY = -mapHeight;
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
                        // The groundOpened0 branch opens the dip from 768 + hitW to 811 to depth
                        // 384 for every sprite; otherwise the lower level from 768 to 840 is
                        // reachable only with feet already below 240, where the ceiling becomes
                        // 288.
                        if (groundOpened0) {
                            if (probeRight >= 768 + hitW && probeRight < 811) {
                                // Only a Bubble records underground state; other sprites still get
                                // the same ground and ceiling values.
                                if (isBubble) {
                                    underground = true;
                                }
                                maxY = 384;
                            } else if (yRef > 240) {
                                if (isBubble) {
                                    underground = true;
                                }
                                maxY = 384;
                                topY = 288;
                            } else {
                                maxY = 240;
                            }
                        } else if (probeRight >= 768 && probeRight < 840 && yRef > 240) {
                            if (isBubble) {
                                underground = true;
                            }
                            maxY = 384;
                            topY = 288;
                        } else {
                            maxY = 240;
                        }
                    } else if (probeRight >= 840 && probeRight < 936 + hitW) {
                        if (yRef > 240) {
                            if (isBubble) {
                                underground = true;
                            }
                            maxY = 384;
                            topY = 288;
                        } else {
                            maxY = 96;
                        }
                    } else if (probeRight >= 936 + hitW && probeRight < 1080 + hitW) {
                        if (probeRight >= 936 + hitW && probeRight < 1080 && yRef > 240) {
                            if (isBubble) {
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
                        } else if (groundOpened1) {
                            if (probeRight >= 1944 + hitW && probeRight <= 1987) {
                                if (isBubble && yRef > 312) {
                                    underground = true;
                                }
                                maxY = 456;
                            } else if (probeRight >= 1944 + hitW && probeRight < 2136 && yRef > 312) {
                                if (isBubble) {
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
                    } else if (probeRight >= 3696 + hitW * 2 / 3 && probeRight <= mapWidth) {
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
                    } else if (probeRight >= 4840 && probeRight <= mapWidth && yRef > 288) {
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
                // terrainFootOffset is, since the offset is subtracted here and added back in the
                // landing test.
                case 3:
                    maxY = 300 - terrainFootOffset;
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
                        if (isBubble) {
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
                        // With groundOpened4, the short span from 3864 + hitW to 3907 opens to
                        // ground 600 for a sprite on the upper path, so it falls into the
                        // underground region.
                        if (groundOpened4 && probeRight >= 3864 + hitW && probeRight < 3907) {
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
                    } else if (probeRight >= 5400 && probeRight <= mapWidth) {
                        maxY = 264;
                    }
                    break;
                // Flat stage with ground 240: standing posY is 240 - height + terrainFootOffset,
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
                    } else if (probeRight >= 5128 && probeRight <= mapWidth && yRef > 336) {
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
                    } else if (probeRight >= 5136 && probeRight <= mapWidth) {
                        maxY = 336;
                    }
                    break;
                // Boss-style arena: ceiling 100 and standing posY mapHeight - height. A Bubble's left
                // wall moves to 50, an Actor's to -30 so it can go past the left edge.
                case 7:
                    topY = 100;
                    maxY = mapHeight - terrainFootOffset;
                    if (isBubble) {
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
                        if (isBubble && probeRight >= 480 && probeRight < 672) {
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
                            if (isBubble) {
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
                        if (isBubble) {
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
                        // With groundOpened8 set, the first 43 pixels after 4632 + hitW drop to 672
                        // for feet at or above 504; otherwise that span is solid at 504.
                        if (groundOpened8 && probeRight >= 4632 + hitW && probeRight < 4632 + hitW + 43) {
                            maxY = 672;
                        } else {
                            maxY = 504;
                        }
                    } else if (probeRight >= 4824 && probeRight <= mapWidth + 100 && yRef <= 336) {
                        maxY = 336;
                    } else if (probeRight >= 4632 && probeRight < 4848 && yRef > 504) {
                        if (isBubble) {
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
                        if (isBubble) {
                            underground = true;
                            area = 3;
                        }
                        maxY = 624;
                        if (probeRight >= 4848 && probeRight < 4848 + hitW) {
                            topY = 528;
                        } else if (probeRight >= 4848 + hitW && probeRight < 4872 + hitW) {
                            topY = 504;
                        }
                    } else if (probeRight >= 4944 + hitW && probeRight <= mapWidth && yRef > 336) {
                        if (isBubble) {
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
                    } else if (probeRight >= 5392 && probeRight <= mapWidth && yRef > 288) {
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
                        if (probeRight > 1032 && probeRight < 1464 && isBubble) {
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
                        // With groundOpened9, the span from 2976 + hitW to 3019 drops to 576 for
                        // feet at or above 456, leading into the area-1 region below.
                        if (groundOpened9 && probeRight >= 2976 + hitW && probeRight < 3019) {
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
                        if (isBubble) {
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
                    } else if (probeRight >= 5400 && probeRight <= mapWidth) {
                        maxY = 288;
                    }
                    break;
                // Stage 10 pits set pitY but use mapHeight as ground instead of the pit formula; the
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
                        maxY = mapHeight;
                    } else if (probeRight >= 281 && probeRight < 360 + hitW / 2) {
                        // Slope between raised points: with hitW 16 and probeRight 300, maxY = 246
                        // - (300 - 281 - 8) = 235.
                        maxY = 246 - (probeRight - 281 - hitW / 2);
                    } else if (probeRight >= 360 + hitW / 2 && probeRight < 432 + hitW) {
                        maxY = 168;
                    } else if (probeRight >= 432 + hitW && probeRight < 546) {
                        pitY = 264;
                        maxY = mapHeight;
                    } else if (probeRight >= 546 && probeRight < 601 + hitW / 2) {
                        maxY = 198 - (probeRight - 546 - hitW / 2);
                    } else if (probeRight >= 601 + hitW / 2 && probeRight < 673 + hitW) {
                        maxY = 144;
                    } else if (probeRight >= 673 + hitW && probeRight < 744) {
                        pitY = 240;
                        maxY = mapHeight;
                    } else if (probeRight >= 744 && probeRight < 816) {
                        maxY = 168;
                    } else if (probeRight >= 816 && probeRight < 912 + hitW / 2) {
                        maxY = 96;
                    } else if (probeRight >= 912 + hitW / 2 && probeRight < 967 + hitW) {
                        maxY = 96 + (probeRight - 912 - hitW / 2);
                    } else if (probeRight >= 967 + hitW && probeRight < 1097) {
                        pitY = 264;
                        maxY = mapHeight;
                    } else if (probeRight >= 1097 && probeRight < 1176 + hitW / 2) {
                        maxY = 192;
                    } else if (probeRight >= 1176 + hitW / 2 && probeRight < 1231 + hitW) {
                        maxY = 192 + (probeRight - 1176 - hitW / 2);
                    } else if (probeRight >= 1231 + hitW && probeRight < 1368) {
                        pitY = 312;
                        maxY = mapHeight;
                    } else if (probeRight >= 1361 && probeRight < 1416 + hitW / 2) {
                        maxY = 222 - (probeRight - 1361 - hitW / 2);
                    } else if (probeRight >= 1416 + hitW / 2 && probeRight < 1464 + hitW / 2) {
                        maxY = 168;
                    } else if (probeRight >= 1464 + hitW / 2 && probeRight < 1512 + hitW / 2) {
                        maxY = 168 + (probeRight - 1464 - hitW / 2);
                    } else if (probeRight >= 1512 + hitW / 2 && probeRight <= mapWidth) {
                        maxY = 216;
                    }
                    break;
                // Ground 285 is used as is, so the standing posY is 291 - height with the default
                // offset; the ceiling is 0 and a Bubble's left wall is 50.
                case 11:
                    maxY = 285;
                    topY = 0;
                    if (isBubble) {
                        leftWall = 50;
                    }
                    break;
                // Stages 12 and 13 put the standing posY at 196 - height and 200 - height, under a
                // ceiling of 0.
                case 12:
                    topY = 0;
                    maxY = 196 - terrainFootOffset;
                    break;
                case 13:
                    maxY = 200 - terrainFootOffset;
                    topY = 0;
                    break;
                // Unlisted stages keep the defaults set before the switch.
                default:
                    break;
            }

            // Only a Bubble publishes the region result, and it does so on every terrain pass, so
            // leaving a region clears inUnderground. A Bubble in animState 4 below y 220 is
            // switched to mode 8 here.
            if (isBubble) {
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
                maxY = mapHeight + screenHeight + height;
                leftWall = -50;
                rightWall = mapWidth + 50;
            }
            // A dead sprite has no ceiling, so it can rise off the top.
            if (sprite.dead) {
                topY = -mapHeight;
            }
            // Boss confinement: with bossPhase 1000, Bubble and Actor sprites are held between x
            // 824 and 1000 and scrollX becomes -824, so the camera shows that span from its left
            // edge.
            if ((isBubble || isActor) && bossPhase > 0) {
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
                // Sweeps the hitbox's right edge from rightStart to probeRight. A Bubble steps one
                // pixel at a time, so no overlap is skipped. Other sprites step the whole
                // distance, testing only the start and end: rightStart 120 to probeRight 125 tests
                // 120..125 for a Bubble but only 120 and 125 otherwise.
                for (int px = rightStart; px <= (probeRight < rightStart ? rightStart : probeRight); px += isBubble ? 1 : (probeRight < rightStart ? rightStart : probeRight) - rightStart) {
                    // Wall hit: posX is set so the hitbox's right edge sits on the wall. With
                    // rightWall 280, hitW 16 and inset 4, posX becomes 260. Each type then reacts:
                    // CharacterSprite turns to facing 1 if turnRight is set, AnimatedSprite
                    // reverses at speed 5 in animState 7 or else enters mode 12, Sprite2 resets
                    // unless in animState 17, and Actor changes mode or direction.
                    if (px >= rightWall) {
                        sprite.posX = rightWall - hitW - (hitX1 - posX);
                        if (isCharacter && sprite.turnRight > 0) {
                            sprite.facing = 1;
                        } else if (isAnimated) {
                            if (sprite.animState == 7) {
                                sprite.facing = 1;
                                sprite.dirX = -5;
                            } else {
                                sprite.setMode((byte) 12);
                            }
                        } else if (isSprite2) {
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
                    if (sprite.mode != 8 && (isAnimated || isBubble || isCharacter || isSprite2 && sprite.animState == 3)) {
                        if (sprites != null) {
                            hitSolid = false;
                            for (int i = 0; i < sprites.length; i++) {
                                if (sprites[i] != null) {
                                    Sprite3 other = sprites[i];
                                    // Only live sprites in animState 3, 7, 8 or 14 block, only
                                    // inside the active window around the screen, and a Sprite2
                                    // ignores itself. With scrollX -400 and viewWidth 240 the
                                    // window is x 280 to 760. Against animState 8 a Bubble's box
                                    // loses its top 10 pixels.
                                    if (other.alive
                                            && (!isSprite2 || sprite != other)
                                            && (other.animState == 3
                                            || other.animState == 7
                                            || other.animState == 8
                                            || other.animState == 14)
                                            && -scrollX - viewWidth / 2 < other.posX + other.frameWidth
                                            && other.posX < -scrollX + viewWidth * 3 / 2
                                            && rectsOverlap(px - curW, curY + (isBubble ? other.animState == 8 ? 10 : 0 : 0), curW,
                                            height - (isBubble ? other.animState == 8 ? 10 : 0 : 0),
                                            other.hitX, other.hitY, other.hitWidth, other.hitHeight)) {
                                        hitSolid = true;
                                        // An AnimatedSprite in animState 0 that runs into a sprite
                                        // in animState 8 puts that sprite into mode 6 and marks it
                                        // damaged.
                                        if (isAnimated && sprite.animState == 0 && other.animState == 8) {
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
                            if (isAnimated) {
                                sprite.setMode((byte) 12);
                            } else if (isSprite2) {
                                sprite.mode = 0;
                                sprite.initialized = false;
                            } else if (isCharacter) {
                                sprite.facing = 1;
                            }
                            break;
                        }
                    }
                    // A Sprite2 in animState 3 or 7 kills every live enemy its box overlaps in the
                    // window without stopping the sweep, so one move can knock out several
                    // enemies.
                    if (isSprite2 && (sprite.animState == 7 || sprite.animState == 3) && enemies != null) {
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i] != null) {
                                Sprite3 enemy = enemies[i];
                                if (enemy.alive
                                        && -scrollX - viewWidth / 2 < enemy.posX + enemy.frameWidth
                                        && enemy.posX < -scrollX + viewWidth * 3 / 2
                                        && rectsOverlap(px - curW, curY, curW, height, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                                    enemy.offsetX = 0;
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
                // Sweeps the hitbox's left edge from leftStart down to leftEnd, one pixel per step for a
                // Bubble and the full distance otherwise; leftStart 104 to leftEnd 99 tests 104 down to
                // 99 for a Bubble, just 104 and 99 for others.
                for (int px = leftStart; px >= leftEnd; px -= isBubble ? 1 : leftStart - leftEnd) {
                    if (px <= leftWall) {
                        // posX itself is set to leftWall, without taking off the 4-pixel inset, so
                        // an inset hitbox ends up with its left edge at leftWall + 4.
                        sprite.posX = leftWall;
                        if (isCharacter && sprite.turnLeft > 0) {
                            sprite.facing = 0;
                        } else if (isAnimated) {
                            if (sprite.animState == 7) {
                                sprite.facing = 0;
                                sprite.dirX = 5;
                            } else {
                                sprite.setMode((byte) 12);
                            }
                        } else if (isSprite2) {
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
                        if (sprite.mode != 8 && (isAnimated || isBubble || isCharacter || isSprite2 && sprite.animState == 3)) {
                            if (sprites != null) {
                                hitSolid = false;
                                for (int i = 0; i < sprites.length; i++) {
                                    if (sprites[i] != null) {
                                        Sprite3 other = sprites[i];
                                        // Same blocking filter as the right-hand sweep, but the
                                        // box is placed with px as its left edge.
                                        if (other.alive
                                                && (!isSprite2 || sprite != other)
                                                && (other.animState == 3
                                                || other.animState == 7
                                                || other.animState == 8
                                                || other.animState == 14)
                                                && -scrollX - viewWidth / 2 < other.posX + other.frameWidth
                                                && other.posX < -scrollX + viewWidth * 3 / 2
                                                && rectsOverlap(px, curY + (isBubble ? other.animState == 8 ? 10 : 0 : 0), curW,
                                                height - (isBubble ? other.animState == 8 ? 10 : 0 : 0),
                                                other.hitX, other.hitY, other.hitWidth, other.hitHeight)) {
                                            if (isAnimated && sprite.animState == 0 && other.animState == 8) {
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
                                if (isAnimated) {
                                    sprite.setMode((byte) 12);
                                } else if (isSprite2) {
                                    sprite.mode = 0;
                                    sprite.initialized = false;
                                } else if (isCharacter) {
                                    sprite.facing = 0;
                                }
                                break;
                            }
                        }
                        if (isSprite2 && (sprite.animState == 7 || sprite.animState == 3) && enemies != null) {
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i] != null) {
                                    Sprite3 enemy = enemies[i];
                                    if (enemy.alive
                                            && -scrollX - viewWidth / 2 < enemy.posX + enemy.frameWidth
                                            && enemy.posX < -scrollX + viewWidth * 3 / 2
                                            && rectsOverlap(px, curY, curW, height, enemy.hitX, enemy.hitY, enemy.hitWidth, enemy.hitHeight)) {
                                        enemy.offsetX = 0;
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
                for (int py = posY; py >= yStart; py -= isBubble ? 1 : posY - yStart) {
                    // Ceiling hit: the sprite is placed at topY. AnimatedSprite enters mode 12, an
                    // Actor in animState 3 takes direction 3, and a Bubble not in animState 3 or 4
                    // has its vertical speed reversed. Everything except AnimatedSprite and modes
                    // 4 and 8 is set to mode 2.
                    if (py <= topY) {
                        sprite.posY = topY;
                        if (isAnimated) {
                            sprite.setMode((byte) 12);
                        } else if (isActor) {
                            if (sprite.animState == 3) {
                                sprite.direction = 3;
                            }
                        } else if (isBubble && sprite.animState != 4 && sprite.animState != 3) {
                            sprite.dirY = -sprite.dirY;
                        }
                        if (!isAnimated && sprite.mode != 8 && sprite.mode != 4) {
                            sprite.mode = 2;
                        }
                        break;
                    }
                    // A Bubble rising into the bottom 15 pixels of a live sprite in animState 8
                    // has its speed reversed and stops at the last accepted row; the probe is a
                    // 10-pixel band starting 10 below py.
                    if (isBubble && sprites != null) {
                        int curX = sprite.posX + 4;
                        int curW = hitW;
                        for (int i = 0; i < sprites.length; i++) {
                            if (sprites[i] != null) {
                                Sprite3 other = sprites[i];
                                if (other.alive
                                        && other.animState == 8
                                        && -scrollX - viewWidth / 2 < other.posX + other.frameWidth
                                        && other.posX < -scrollX + viewWidth * 3 / 2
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
                if (isBubble) {
                    sprite.dead = false;
                }
                // The label lets the CharacterSprite switches break out of the whole loop. Bubble
                // and Actor descend one row per step; all other sprites test only posY and yStart.
                descend:
                for (int py = posY; py <= yStart; py += !isBubble && !isActor ? yStart - posY : 1) {
                    // Landing line: with maxY 240, height 32 and offset 6 the sprite stops at posY
                    // 214 with speed 0 and grounded set.
                    if (py >= maxY - height + terrainFootOffset) {
                        sprite.dirY = 0;
                        sprite.posY = maxY - height + terrainFootOffset;
                        sprite.grounded = true;
                        // Every Bubble landing clears superJump and jumping, and for controlMode 0
                        // the three eventFlags entries.
                        if (isBubble) {
                            ((Bubble) sprite).superJump = false;
                            ((Bubble) sprite).jumping = false;
                            // The 8 drop ends on the ground.
                            sprite.damaged = false;
                            playerAirborne = false;
                            if (sprite.controlMode == 0) {
                                eventFlags[0] = false;
                                eventFlags[1] = false;
                                eventFlags[2] = false;
                            }
                        } else if (isCharacter) {
                            if (sprite.turnOnLand > 0) {
                                sprite.facing = 2;
                            }
                            switch (sprite.animState) {
                                case 4:
                                    sprite.dirY = CharacterSprite.bounceSpeeds[sprite.bounceStep];
                                    sprite.bounceStep = (byte) ((sprite.bounceStep + 1) % CharacterSprite.bounceSpeeds.length);
                                    break descend;
                                default:
                                    break descend;
                            }
                        } else if (isAnimated) {
                            sprite.setMode((byte) 12);
                        } else if (isSprite2) {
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
                    if (isActor || isBubble || isCharacter && !sprite.drawEnabled && sprite.animState != 4) {
                        int curX = sprite.posX + 4;
                        int curW = hitW;
                        // Only the tiles listed in specialIndices are tested, in that order.
                        if (background != null && background.specialCount > 0) {
                            ImageBank sheet = null;
                            int count = background.specialCount;
                            for (int t = 0; t < count; t++) {
                                int index = background.specialIndices[t];
                                int collisionType = background.specialFlags[index];
                                // One-way ledges hold only the player; the scan goes on past them.
                                if (collisionType == 3 && !isBubble) {
                                    continue;
                                }
                                int tileX = background.xs[index];
                                int tileY = background.ys[index];
                                if (tileX > -scrollX + viewWidth * 3 / 2 + 10) {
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
                                int tileWidth = sheet.getFrameHeight(frame);
                                sheet.getFrameWidth(frame);
                                if (tileX + tileWidth < -scrollX - viewWidth / 2 - 10) {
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
                                        if (isBubble) {
                                            ((Bubble) sprite).superJump = false;
                                            ((Bubble) sprite).jumping = false;
                                            playerAirborne = false;
                                            if (sprite.controlMode == 0) {
                                                eventFlags[0] = false;
                                                eventFlags[1] = false;
                                                eventFlags[2] = false;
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
                            if ((isBubble || isAnimated) && sprites != null) {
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
                                                && -scrollX - viewWidth / 2 < other.posX + other.frameWidth
                                                && other.posX < -scrollX + viewWidth * 3 / 2
                                                && rectsOverlap(curX, py + height - 1, curW, 1, other.hitX, other.hitY - 1, other.hitWidth, 1)) {
                                            if (isAnimated) {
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
                                                if (isBubble) {
                                                    ((Bubble) sprite).superJump = false;
                                                    ((Bubble) sprite).jumping = false;
                                                    playerAirborne = false;
                                                    if (sprite.controlMode == 0) {
                                                        eventFlags[0] = false;
                                                        eventFlags[1] = false;
                                                        eventFlags[2] = false;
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
                        if (isBubble) {
                            if (!stopped) {
                                if (enemies != null) {
                                    for (int i = 0; i < enemies.length; i++) {
                                        if (enemies[i] != null) {
                                            Sprite3 enemy = enemies[i];
                                            // Only enemies on the visible screen count, from
                                            // -scrollX to -scrollX + viewWidth, narrower than
                                            // the wider window used elsewhere; enemies in
                                            // animState 12 or 16 or already in mode 8 are ignored.
                                            if (enemy.animState != 16
                                                    && -scrollX < enemy.posX + enemy.frameWidth
                                                    && enemy.posX < -scrollX + viewWidth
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
                                                if (((Bubble) sprite).superJump) {
                                                    sprite.dirY = -19;
                                                    enemy.offsetX -= 2;
                                                } else {
                                                    sprite.dirY = -16;
                                                    enemy.offsetX--;
                                                }
                                                if (enemy.offsetX <= 0) {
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
                                        if (((Bubble) sprite).superJump) {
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
                                            if (((Bubble) sprite).superJump) {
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
                            if (isCharacter) {
                                if (sprite.turnOnLand > 0) {
                                    sprite.facing = 2;
                                }
                                switch (sprite.animState) {
                                    case 4:
                                        sprite.dirY = CharacterSprite.bounceSpeeds[sprite.bounceStep];
                                        sprite.bounceStep = (byte) ((sprite.bounceStep + 1) % CharacterSprite.bounceSpeeds.length);
                                        break descend;
                                    default:
                                        break descend;
                                }
                            }
                            if (isAnimated) {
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
                    if ((isBubble || isSprite2 || isCharacter) && Math.abs(maxY - height + terrainFootOffset - py) <= 6 && sprite.mode != 6) {
                        if (isBubble) {
                            ((Bubble) sprite).superJump = false;
                            ((Bubble) sprite).jumping = false;
                            playerAirborne = false;
                            if (sprite.controlMode == 0) {
                                eventFlags[0] = false;
                                eventFlags[1] = false;
                                eventFlags[2] = false;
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
                    if (pitY > 0 && sprite.posY + sprite.frameHeight > pitY && (!isSprite2 || sprite.animState != 13) && (!isCharacter || sprite.animState != 6)) {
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
        if (isBubble) {
            incX = 0;
        }
        sprite.posX += incX;
        sprite.posY += incY;
        // More than one sprite height below mapHeight the sprite is removed, except a Sprite2 in
        // animState 6.
        if (sprite.posY > mapHeight + height) {
            if (!isSprite2 || sprite.animState != 6) {
                sprite.alive = false;
            }
            // A Bubble falling out costs a life unless paused is set. The outcomes are, in order:
            // game over with nextMode 12 when lives go below 0; a pause with nextMode 0 when
            // isPlaying() reports true; otherwise an in-place respawn through tick and
            // requestMode(10).
            if (isBubble && !paused) {
                health = 10;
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
                    sprite.tick();
                    requestMode(10);
                    active = false;
                    respawnCounter = 0;
                }
                // Logs the remaining lives after every counted fall.
                Logger.log(new StringBuffer().append("life = ").append(lives).toString());
            }
        }
    }
/*
 * Draws the scenery for a fixed 176 by 220 screen and wraps text for display. drawBackground
 * chooses a whole scene by mode, and some modes advance their own scroll counters, so it is meant
 * to be called once per frame. drawRipple and drawTiles paint stage-specific filled rectangles and
 * ellipses. Their positions are world coordinates shifted by the caller's x and y, and they are
 * culled through isOnScreen using scrollX and offsetY. The static stage and the static flags
 * decide which branch runs. wrapText builds a line-length table in the layout that drawWrappedText
 * reads from decodedText.
 */


// Drawing helpers for the stage background, tiles, pointer and ripple effects,
// plus the text wrapping routines.
    /**
     * Frame of game.uiSheet that drawPointer cuts its regions from.
     */
    private static final int SPRITE_POINTING_ARROW = 2;
    private static final int GROUND_MID = 14;
    public static final int LEVEL8_ID = 8;
    private static final int GROUND_BOTTOM = 12;
    public static final int LEVEL0_ID = 0;
    public static final int LEVEL1_ID = 1;
    public static final int LEVEL2_ID = 2;
    private static final int ANIM_OPEN = 0;
    public static final int LEVEL9_ID = 9;

    private static final int MARKER_COLOR = 353059;
    private static final int MARKER_TOP_2 = 0x18F700;


    private static final int BACKGROUND_BLUE = 0x8BE1FF;
    private static final int ENDING_5_COLOR = 8819886;
    
    /**
     * Shared by two modes: in mode 7 it is the x of the drop strip, and in mode 11 it is the
     * offset of the repeated bgD, which steps by -4 and resets at exactly -80.
     */
    private int animationTick;
    /**
     * Grows by one on each drawRipple call that reaches the ellipse and is held at 2.
     */
    private int rippleStep;

    /**
     * When gameOver holds on stages 8 and 9, drawRipple passes this to drawTiles as the part to
     * leave out.
     */
    public byte tileIndex = -1;




    /**
     * Draws one of four pointer states per call, centred on x,y; state 3 draws four small pieces
     * around the point instead of one image.
     */
    public void drawPointer(Graphics graphics, int x, int y) {
        Image image = game.uiSheet.getDefaultImage(SPRITE_POINTING_ARROW);
        switch (pointerFrame) {
            case 0:
                SpriteDraw.drawAligned(graphics, image, x, y, 0, 0, 18, 17, Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 1:
                SpriteDraw.drawAligned(graphics, image, x, y, 18, 0, 34, 34, Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 2:
                SpriteDraw.drawAligned(graphics, image, x, y, 52, 0, 50, 46, Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 3:
                SpriteDraw.drawAligned(graphics, image, x - 17, y - 12, 0, 17, 9, 10, Graphics.HCENTER|Graphics.VCENTER);
                SpriteDraw.drawAligned(graphics, image, x + 17, y - 12, 0, 17, 9, 10, Graphics.HCENTER|Graphics.VCENTER);
                SpriteDraw.drawAligned(graphics, image, x - 19, y + 12, 0, 27, 12, 11, Graphics.HCENTER|Graphics.VCENTER);
                SpriteDraw.drawAligned(graphics, image, x + 19, y + 12, 0, 27, 12, 11, Graphics.HCENTER|Graphics.VCENTER);
                break;
            default:
                break;
        }
        // After state 3 the counter wraps to 0 and hitFlag is cleared, so the effect completes
        // once every four calls.
        pointerFrame++;
        if (pointerFrame > 3) {
            pointerFrame = 0;
            hitFlag = false;
        }
    }

    private int pointerFrame;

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
            case LEVEL0_ID:
                if (!groundOpened0) {
                    drawTiles(graphics, x, y, -1);
                    return;
                }
                rx = 768 + x;
                ry = 241 + y;
                rColor = 0x2D1E1C;
                break;
            case LEVEL1_ID:
                if (!groundOpened1) {
                    drawTiles(graphics, x, y, -1);
                    return;
                }
                rx = 1944 + x;
                ry = 313 + y;
                rColor = 0x4C3720;
                break;
            case LEVEL2_ID:
                return;
            case 4:
                if (!groundOpened4) {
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
            case LEVEL8_ID:
                if (gameOver) {
                    drawTiles(graphics, x, y, tileIndex);
                } else {
                    drawTiles(graphics, x, y, -1);
                }
                if (!groundOpened8) {
                    return;
                }
                rx = 4632 + x;
                ry = 505 + y;
                rColor = 0x242402;
                break;
            case LEVEL9_ID:
                if (gameOver) {
                    drawTiles(graphics, x, y, tileIndex);
                } else {
                    drawTiles(graphics, x, y, -1);
                }
                if (!groundOpened9) {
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


    /**
     * Each stage has a list of rectangles whose ends are given as world corners and turned into
     * width and height; stage 0 spans 768 to 1008 by 288 to 408, that is 240 by 120. part names a
     * rectangle to leave out, and -1 leaves out none.
     */
    public void drawTiles(Graphics graphics, int x, int y, int part) {
        // These stages have no tiles; any stage without a case below also returns, because xs
        // stays null.
        if (stage == LEVEL2_ID || stage == 6 || stage == 10) {
            return;
        }

        int[] xs = null;
        int[] ys = null;
        int color = 0x000000;
        int[] ws = null;
        int[] hs = null;
        switch (stage) {
            case LEVEL0_ID:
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
            case LEVEL1_ID:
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
                    graphics.fillRect(Math.max(0, xs[i] + x), Math.max(0, ys[i] + y), Math.min(xs[i] + ws[i] + x, 176) - Math.max(0, xs[i] + x), Math.min(hs[i] + (ys[i] + y < 0 ? ys[i] + y : 0), 220));
                }
            }
        }
    }

    /**
     * Draws one 13-pixel-tall frame from the waF strip; index must be 0 to 3, and the view
     * check uses a 30 by 13 box.
     */
    private void drawItem(Graphics graphics, int x, int y, int index) {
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
        GameScreen.drawClipped(GameResources.waF, x, y, srcs[index][0], 0, srcs[index][1], 13);
    }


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
     * while this.mode is 0, so each call is one animation step.
     */
    private void drawBackground(Graphics graphics, int mode) {
        switch (mode) {
            case ANIM_OPEN:                
            case 2:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 110);
                graphics.setColor(0x748872);
                graphics.fillRect(0, 110, 176, 110);
                graphics.drawImage(GameResources.bgB, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgC, 88, 77, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgD, 88, 152, Graphics.HCENTER|Graphics.TOP);
                break;
            case 1:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgB, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgC, 88, 77, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgD, 88, 157, Graphics.HCENTER|Graphics.TOP);
                break;
            case 3:
                graphics.setColor(BACKGROUND_BLUE);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgB, 88, 27, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgC, 88, 77, Graphics.HCENTER|Graphics.TOP);
                if (background != null) {
                    background.drawMap(scrollX, offsetY);
                }
                graphics.drawImage(GameResources.bgD, 0 + scrollX, 220, Graphics.LEFT|Graphics.BOTTOM);
                break;
            case 4:
            case 5:
                graphics.setColor(ENDING_5_COLOR);
                graphics.fillRect(0, 0, 176, 220);
                // Modes 4 and 5 share this scene; only mode 5 adds the map on top.
                GameScreen.drawFlippedVertically(GameResources.bgB, 88, 0, 17);
                graphics.drawImage(GameResources.bgD, 88, 220, Graphics.HCENTER|Graphics.BOTTOM);
                if (mode == 5 && background != null) {
                    background.drawMap(scrollX, offsetY);
                }
                break;
            case 6:
            case 8:
            case 9:
                graphics.setColor(0x002A0C);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgC, 88, 0, Graphics.HCENTER|Graphics.TOP);
                break;
            case 7:
                graphics.setColor(0x039EDD);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgC, 88, 0, Graphics.HCENTER|Graphics.TOP);

                // Nine 24-pixel columns cover 216 pixels. Even at the lowest offset of -18, the
                // last tile runs from 174 to 198 and still reaches past the 176 edge.
                int y = 112;
                for (int k = 0; k < 9; k++) {
                    graphics.drawImage(GameResources.waB, groundScroll + (24 * k), y, 20);
                    graphics.drawImage(GameResources.waB, groundScroll + (24 * k), y + 12, 20);
                }

                // The fixed scene repeats waImg[1] ceil(176/width) times, for example four
                // copies for width 50. It places the hero centred at x 88 standing on y 120 and
                // leaves before any counter moves.
                if (this.mode == 13) {
                    int width = GameResources.waImg[1].getWidth();
                    for (int k = 0; k < 176 / width + (176 % width == 0 ? 0 : 1); k++) {
                        graphics.drawImage(GameResources.waImg[1], k * width, y + 14 + 30, Graphics.LEFT|Graphics.BOTTOM);
                    }
                    hero.posX = 88 - hero.frameWidth / 2;
                    hero.posY = 120 - hero.frameHeight;
                    hero.setMode((byte) 0);
                    hero.draw(graphics, scrollX, offsetY);
                    drawBadge(graphics, 124, 71);
                    drawPulse(graphics, 149, 120);
                    break;
                }

                if (this.mode == 0) {
                    groundScroll -= 6;
                    if (groundScroll == -24) {
                        groundScroll = 0;
                    }
                }

                // The first pass measures the strip so the loop at the end knows when it has fully
                // left the screen. A joint waImg[4] goes before a gap that follows a kind 0 or
                // 1, and waImg[3] goes before a drawn kind that follows a gap or starts the strip.
                int length = dropKinds.length;
                int width = 0;

                // total width of the drop strip, including the joints between kinds
                for (int i = 0; i < length; i++) {
                    if (dropKinds[i] > 2) {
                        if (i > 0 && dropKinds[i - 1] <= 1) {
                            width += GameResources.waImg[4].getWidth();
                        }
                        width += 30;
                    } else {
                        if (i > 0 && dropKinds[i - 1] > 2 || i == 0) {
                            width += GameResources.waImg[3].getWidth();
                        }
                        width += GameResources.waImg[dropKinds[i]].getWidth();
                    }
                }
                int w = 0;
                for (int i = 0; i < length; i++) {
                    // Pieces beyond the right edge are skipped, and each image is drawn only if it
                    // overlaps 0 to 176.
                    if (animationTick + w <= 176) {
                        if (dropKinds[i] > 2) {
                            if ((i > 0 && dropKinds[i - 1] <= 1)) {
                                if (animationTick + w < 176 && animationTick + w + GameResources.waImg[4].getWidth() > 0) {
                                    graphics.drawImage(GameResources.waImg[4], animationTick + w, y + 14, Graphics.LEFT|Graphics.BOTTOM);
                                }
                                w += GameResources.waImg[4].getWidth();
                            }
                            w += 30;
                        } else {
                            if (i > 0 && dropKinds[i - 1] > 2 || i == 0) {
                                if (animationTick + w < 176 && animationTick + w + GameResources.waImg[3].getWidth() > 0) {
                                    graphics.drawImage(GameResources.waImg[3], animationTick + w, y + 14, Graphics.LEFT|Graphics.BOTTOM);
                                }
                                w += GameResources.waImg[3].getWidth();
                            }
                            if (animationTick + w < 176 && animationTick + w + GameResources.waImg[dropKinds[i]].getWidth() > 0) {
                                graphics.drawImage(GameResources.waImg[dropKinds[i]], animationTick + w, y + 14, Graphics.LEFT|Graphics.BOTTOM);
                            }
                            w += GameResources.waImg[dropKinds[i]].getWidth();
                        }
                    }
                }

                // The strip moves left 6 pixels a frame. Once its right end passes x 0, every kind
                // is chosen again at random and the strip starts over at 176.
                if (this.mode == 0) {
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
                    drawItem(graphics, itemOffX[j], itemOffY[j], frameIndex[j]);

                    if (this.mode == 0) {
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
                graphics.drawImage(GameResources.bgC, 0, 0, 20);
                break;
            case 11:
                graphics.setColor(0xECA054);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgB, 88, 0, Graphics.HCENTER|Graphics.TOP);
                // Two copies of bgC, 240 apart, scroll 1 pixel a frame and reset at -128.
                // Four copies of bgD, 80 apart, step 4 and reset at -80; the reset tests
                // equality, so animationTick must be a multiple of 4 no lower than -80 when this
                // mode starts.
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(GameResources.bgC, animFrame2 + (240 * i), 220 - GameResources.bgC.getHeight(), 20);
                }
                if (this.mode == 0) {
                    animFrame2--;
                    if (animFrame2 == -128) {
                        animFrame2 = 0;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(GameResources.bgD, animationTick + (80 * i), 220 - GameResources.bgD.getHeight(), 20);
                }
                if (this.mode == 0) {
                    animationTick -= 4;
                    if (animationTick == -80) {
                        animationTick = 0;
                    }
                }
                break;
            case 12:
                graphics.setColor(0xECA054);
                graphics.fillRect(0, 0, 176, 220);
                graphics.drawImage(GameResources.bgB, 88, 0, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(GameResources.bgC, 88, 220 - GameResources.bgC.getHeight(), Graphics.HCENTER|Graphics.TOP);
                for (int i = 0; i < 2; i++) {
                    graphics.drawImage(GameResources.bgD, i * 88, 220 - GameResources.bgD.getHeight(), 20);
                }

                // With the default sceneryFootOffset of 6 the row starts at 190, and the fill below y+48
                // begins off screen, so only tiles show. A larger sceneryFootOffset lifts the row and exposes
                // the fill.
                y = 196 - sceneryFootOffset;
                graphics.setColor(0x724E2A);
                for (int k = 0; k < 8; k++) {
                    graphics.drawImage(MapLevel.groundSheet.getDefaultImage(GROUND_BOTTOM), k * 24, y, 20);
                    graphics.drawImage(MapLevel.groundSheet.getDefaultImage(GROUND_MID), k * 24, y + 24, 20);
                    graphics.fillRect(0, y + 48, 176, 220 - y - 48);
                }
                graphics.drawImage(GameResources.xiB, 132, y, Graphics.HCENTER|Graphics.TOP);
                break;
            // The backdrop is bgC with a mirrored copy at x 88, and pieces are drawn in
            // left and right pairs, from index 8 down to 0. Left pieces are anchored by their
            // right edge, right pieces are flipped, and coinValues shifts each one vertically.
            // instB is drawn last so it covers the pieces until cleared.
            case 13:
                graphics.drawImage(GameResources.bgC, 0, 0, 20);
                GameScreen.drawFlipped(GameResources.bgC, 88, 0, 20);
                if (!cleared) {
                    graphics.drawImage(GameResources.instA, 75, 45, 20);
                }
                if (collected[8]) {
                    graphics.drawImage(GameResources.instImg[4], 77, 64 + coinValues[8], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[7]) {
                    GameScreen.drawFlipped(GameResources.instImg[4], 95, 62 + coinValues[7], 20);
                }
                if (collected[6]) {
                    graphics.drawImage(GameResources.instImg[3], 77, 54 + coinValues[6], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[5]) {
                    GameScreen.drawFlipped(GameResources.instImg[3], 96, 55 + coinValues[5], 20);
                }
                if (collected[4]) {
                    graphics.drawImage(GameResources.instImg[2], 86, 23 + coinValues[4], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[3]) {
                    GameScreen.drawFlipped(GameResources.instImg[2], 95, 21 + coinValues[3], 20);
                }
                if (collected[2]) {
                    graphics.drawImage(GameResources.instImg[1], 91, 0 + coinValues[2], Graphics.RIGHT|Graphics.TOP);
                }
                if (collected[1]) {
                    GameScreen.drawFlipped(GameResources.instImg[1], 91, 0 + coinValues[1], 20);
                }
                if (collected[0]) {
                    graphics.drawImage(GameResources.instImg[0], 89, 47 + coinValues[0], Graphics.LEFT|Graphics.BOTTOM);
                }
                if (!cleared) {
                    graphics.drawImage(GameResources.instB, 56, 29, 20);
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


    // decodedText[0] holds the line count, decodedText[1..] the length of each line
    public void drawWrappedText(Graphics graphics, String text, int x, int y, int anchor, int color) {
        // Each start is the sum of the earlier line lengths, and the last line runs to the end of
        // text. The table {3,5,4,2} over 11 characters gives the ranges 0 to 5, 5 to 9 and 9 to
        // 11, drawn 18 pixels apart.
        int lineStart = 0;

        for (int line = 0; line < decodedText[0]; line++) {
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
                graphics.drawString(text.substring(lineStart, end), x, y + LINE_HEIGHT * line, anchor);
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
/*
 * Runs one stage screen: a five-entry pause menu, several short frame-counted overlay effects, and
 * loaders that read stage object lists from a data stream. Each draw method is meant to be called
 * once per frame and advances its own counters, so an effect's length is a count of calls. Each
 * effect starts when its boolean flag is set and clears that flag itself when it ends. World
 * positions become screen positions by adding scrollX and offsetY. The static pool filled by
 * readPool is shared with addToPool, which writes into the spare slots after the loaded records.
 */

    /**
     * Jitter phase 0 to 3 of the highlighted menu entry; it advances every second frame, so one
     * loop takes 8 frames.
     */
    private int jitterPhase;
    private boolean bossActive2;
    /**
     * Used by drawRise as the upward pixel offset of its image, not as a count of hit points.
     */
    private int riseOffset;

    // Menu with five entries: the panel slides in, then keys move the cursor or pick an entry.
    private void drawSelector(Graphics graphics) {
        int listY;
        int item;
        this.drawFade(graphics, 177);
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
            switch (GameScreen.prevKey) {
                case -7: {
                    GameScreen.playSoundOnce(GameEngine.okSound);
                    this.cancelled = true;
                    break;
                }
                case -6:
                case -5:
                case 53: {
                    GameScreen.playSoundOnce(GameEngine.okSound);
                    this.accepted = true;
                    break;
                }
                case -2:
                case 56: {
                    GameScreen.playSoundOnce(GameEngine.selectSound);
                    this.menuRow = GameScreen.wrapIncrement(this.menuRow, 5, true);
                    break;
                }
                case -1:
                case 50: {
                    GameScreen.playSoundOnce(GameEngine.selectSound);
                    this.menuRow = GameScreen.wrapDecrement(this.menuRow, 5, true);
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
                        this.requestMode(0);
                    } else {
                        switch (this.menuRow) {
                            case 0: {
                                this.requestMode(0);
                                break;
                            }
                            case 1: {
                                GameEngine.requestState(8);
                                break;
                            }
                            case 2: {
                                GameEngine.requestState(9);
                                break;
                            }
                            case 3: {
                                GameEngine.requestState(2);
                                // Frees the stage's sheets before leaving for state 2, while stage
                                // still names the stage that was loaded.
                                this.reloadResources();
                                GameResources.loadCover();
                                break;
                            }
                            case 4: {
                                GameEngine.requestState(124);
                                break;
                            }
                        }
                    }
                }
            }
            listY = 55;
            item = 0;
            for (int i = 0; i < 5; ++i) {
                int sel = 0;
                if (this.menuRow == i) {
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
                    switch (this.jitterPhase) {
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
                    switch (this.jitterPhase) {
                        case 1: {
                            ry = -1;
                            break;
                        }
                        case 3: {
                            ry = 1;
                        }
                    }
                }
                GameScreen.drawClipped(GameResources.menuItems, x, listY + i * 22 + ry, 0, item * 20, 95, 20);
            }
            // The sparkle's y follows the highlight, 48 + 22 * menuRow. Its x slides in 7 px per
            // frame from -18 until cursorOffset is capped at 35, giving x = 10.
            this.game.drawSparkle(graphics, -25 + this.game.cursorOffset, listY - 2 + this.menuRow * 22 - 5);
            this.game.cursorOffset += 7;
            if (this.game.cursorOffset >= 35) {
                this.game.cursorOffset = 35;
            }
            ++this.blinkCounter;
            if (this.blinkCounter % 2 == 0) {
                ++this.jitterPhase;
                this.jitterPhase %= 4;
            }
        }
        // The curtain is drawn after the entries so it covers them at panelY, and the sound
        // buttons are drawn only once the panel has settled.
        this.game.drawCurtain(graphics, this.game.panelY);
        if (done) {
            this.game.drawSoftKeyButton(graphics, false);
            this.game.drawSoftKeyButton(graphics, true);
        }
    }

    /**
     * Draws one image with its right edge at mapWidth and its bottom at a height set by the stage
     * plus sceneryFootOffset. For example, stage 1 gives drawY = 336 + 6 - 45 = 297 with the default sceneryFootOffset.
     * Stages not listed draw nothing. isOnScreen takes world coordinates, and anchor 20 is
     * TOP|LEFT.
     */
    private void drawModeIcon(Graphics graphics) {
        if (StageScreen.stage == 0 || StageScreen.stage == 1 || StageScreen.stage == 2 || StageScreen.stage == 4) {
            int imgW = 29;
            int imgH = 45;
            int drawX = this.mapWidth - imgW;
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
            int drawY = clipY + this.sceneryFootOffset - imgH;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.elSheet.getDefaultImage(4), drawX + this.scrollX, drawY + this.offsetY, 20);
            }
        } else if (StageScreen.stage == 9) {
            int imgW = 42;
            int imgH = 131;
            int drawX = this.mapWidth - imgW;
            int drawY = 288 + this.sceneryFootOffset - imgH;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.elSheet.getDefaultImage(5), drawX + this.scrollX, drawY + this.offsetY, 20);
            }
        } else if (StageScreen.stage == 10) {
            int imgW = 21;
            int imgH = 10;
            int drawX = this.mapWidth - imgW;
            // Stage 10 uses a fixed top y and ignores sceneryFootOffset.
            int drawY = 217;
            if (this.isOnScreen(drawX, drawY, imgW, imgH)) {
                graphics.drawImage(GameResources.elSheet.getDefaultImage(14), drawX + this.scrollX, drawY + this.offsetY, 20);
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
            graphics.drawImage(GameResources.juI, x + this.scrollX, y + this.offsetY, 20);
        }
    }

    // Four-frame effect; the first three frames are drawn mirrored on both sides of the anchor.
    private void drawPulse(Graphics graphics, int x, int y) {
        if (!this.choicePending) {
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int imgW = 0;
        int imgH = 0;
        Image img = GameResources.efSheet.getDefaultImage(13);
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
            SpriteDraw.drawAligned(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, Graphics.RIGHT|Graphics.BOTTOM);
            SpriteDraw.drawTransformed(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, Graphics.LEFT|Graphics.BOTTOM, 2);
        } else {
            SpriteDraw.drawAligned(graphics, img, x + this.scrollX, y + this.offsetY, clipX, clipY, imgW, imgH, Graphics.HCENTER|Graphics.BOTTOM);
        }
        ++this.pulseTick;
        // The frame advances every second call, so the effect lasts 8 calls and then clears
        // choicePending (set by the cutscene steps that wait for it) and resets its counters.
        if (this.pulseTick % 2 == 0) {
            ++this.choice;
            if (this.choice > 3) {
                this.choicePending = false;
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
        graphics.drawImage(GameResources.efSheet.getDefaultImage(0), x, y - this.riseOffset, 17);
        this.riseOffset += 2;
        if (this.riseOffset >= 20) {
            this.riseOffset = 0;
            this.bossDefeated = false;
        }
    }

    private void drawHeader(Graphics graphics, int x, int y) {
        // Draws nothing until the map's ground sheet exists.
        if (MapLevel.groundSheet == null) {
            return;
        }
        graphics.drawImage(MapLevel.groundSheet.getDefaultImage(37), x, y, 20);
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
        Image img = this.game.uiSheet.getDefaultImage(5);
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
        SpriteDraw.drawAligned(graphics, img, x, y, clipX, clipY, imgW, imgH, Graphics.LEFT|Graphics.BOTTOM);
        ++this.cameraTimer;
        // cameraTimer reaches 25 after the last call, which is greater than 24, so it resets and
        // the lock is released.
        if (this.cameraTimer > speed * 5 - 1) {
            this.cameraTimer = 0;
            this.cameraLocked = false;
        }
    }

    public void reloadResources() {
        GameResources.efSheet.clearCache();
        GameResources.buSheet.clearCache();
        GameResources.plSheet.clearCache();
        GameResources.enSheet.clearCache();
        GameResources.releaseBackdrops();
        GameResources.elSheet.clearCache();
        // The last two calls free images by the current stage number, so stage must not change
        // before this runs.
        GameResources.releaseSceneImages(StageScreen.stage);
        GameResources.releasePlotImages(StageScreen.stage);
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
            for (int i = 0; i < count; ++i) {
                byte flag = in.readByte();
                if (flag == 5) {
                    this.enemies[i] = new CharacterSprite(in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
                    continue;
                }
                if (flag != 6) continue;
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
            for (int i = 0; i < count; ++i) {
                // Every record starts with a flag byte and a style byte. The flag sets what
                // follows: 3 is two shorts, 4 adds a byte, 5 is four shorts, and 6 is four shorts
                // plus a byte. Any other flag leaves the slot null after only those two bytes are
                // read.
                byte flag = in.readByte();
                byte style = in.readByte();
                switch (flag) {
                    case 3: {
                        StageScreen.sprites[i] = new Sprite2(style, in.readShort(), in.readShort());
                        break;
                    }
                    case 4: {
                        StageScreen.sprites[i] = new Sprite2(style, in.readShort(), in.readShort(), in.readByte());
                        break;
                    }
                    case 5: {
                        StageScreen.sprites[i] = new Sprite2(style, in.readShort(), in.readShort(), in.readShort(), in.readShort());
                        break;
                    }
                    case 6: {
                        StageScreen.sprites[i] = new Sprite2(style, in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte());
                        break;
                    }
                }
            }
        }
        catch (IOException e) {
        }
    }
/*
 * Plays scripted per-stage cutscenes, one frame per call to paintStage, and draws their dialogue
 * boxes, portraits and markers. Each frame first grows the top and bottom black bars, then
 * switches on the static stage and advances a per-stage step counter. Most steps either run a
 * timed animation or show a dialogue box. Dialogue state is shared by all stages: setting
 * boxHeight to 0 with a new messageIndex restarts the box, which rewraps the text and
 * grows 10 px per frame until it reaches 72. Steps that wait on the player read choice and set
 * choicePending.
 */



    public int displayMode;
    /**
     * Alternates between 0 and 1 on each frame of stage 5's automatic steps.
     */
    public int blinkPhase;

    /**
     * Slide offset for portraits entering from the left, growing 25 per frame up to the portrait
     * width; this class never resets it.
     */
    private int leftSlideIn;

    private boolean choicePending;

    /**
     * Renders one cutscene frame on a 176x220 screen and advances its script. The step logic only
     * runs once the bars are 20 px tall, so the script is stalled for the first ten frames.
     */
    private void paintStage(Graphics g) {
        if (fadeLevel != 1) {}
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, barHeight);
        // The bottom bar starts at 220 - barHeight, so both bars grow toward the middle.
        g.fillRect(0, 220 - barHeight, 176, barHeight);
        // Starting from 0, the bars are drawn at 0, 2, ... 18 px; on the frame drawn at 18, the
        // sum reaches 20, so the script runs in that same frame and every frame after.
        if ((barHeight += 2) >= 20) {
            barHeight = 20;
            switch (stage) {
                case 1:
                {
                    boolean txtDone = false;
                    // 這些步驟顯示對話框
                    if (step == 1 || step == 3 || step == 5 || step == 7 || step == 10 || step == 14) {
                        // Wrapping happens only on the first frame of a message, when the height
                        // is still 0, and restarts the text at the top.
                        if (boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        int panelId = 0;
                        // Messages 2 and 3 use panel 1, messages 6 and 8 use panel 2, and all
                        // others use panel 0; drawBottomBar uses this value to place its icon.
                        switch (messageIndex) { case 2: case 3: panelId = 1; break; case 6: case 8: panelId = 2; break; }
                        drawBottomBar(g, 0, boxHeight, (byte) panelId);
                        boxHeight += 10;
                        // Drawn heights go 0, 10, ... 70; after 70 the sum is 80, which is clamped
                        // to 72, so text first appears on the eighth frame and is redrawn every
                        // frame after that.
                        if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                        if (txtDone) {
                            // The clip is a 36 px band, which shows two 18 px lines of text.
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, textScroll + 1 - scrollOffset, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            // With the box at 72, the cursor sits at y 46.
                            drawCursor(g, 126, boxHeight - 26, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    switch (step) {
                        case 0:
                            // The marker is visible while blinkCounter % 4 is 0 or 1; once the
                            // counter passes 10 (eleven frames), step 1 starts.
                            if (blinkCounter % 4 < 2) drawMarker(g, player.posX + player.frameWidth/2 + scrollX, player.posY - 19 + offsetY, 0);
                            if (++blinkCounter > 10) { blinkCounter = 0; step = 1; }
                            break;
                        case 2:
                            // The badge enters from the right edge, since x = 176 - blinkCounter;
                            // its y alternates by 1 px every three frames of menuSelection.
                            drawBadge(g, 176 - blinkCounter, player.posY - 30 + offsetY + (menuSelection / 3) % 2, 0);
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
                                    if ((blinkCounter += 10) >= 198) { blinkCounter = 0; menuTimer = 0; menuSelection = 0; step = 3; messageIndex = 3; boxHeight = 0; player.facing = 1; }
                                    break;
                            }
                            break;
                        case 4:
                            drawBadge(g, 15 + scrollX, 158 + offsetY, 1);
                            player.facing = 1; player.setMode((byte) 1);
                            // The player walks left 6 px per frame, is clamped at x 33, and then
                            // message 4 opens.
                            if ((player.posX -= 6) <= 0x21) { player.posX = 0x21; player.setMode((byte) 0); step = 5; messageIndex = 4; boxHeight = 0; }
                            break;
                        case 5: drawBadge(g, 15 + scrollX, 158 + offsetY, 1); break;
                        case 6:
                            // Jiggles map entity 0x25 by +1 and -1 on alternating frames; after
                            // seven moves, message 5 opens.
                            background.moveEntity(0x25, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            if (++blinkCounter > 6) { blinkCounter = 0; step = 7; messageIndex = 5; boxHeight = 0; }
                            break;
                        case 8:
                            background.moveEntity(0x1a0, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            background.moveEntity(0x49, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            background.moveEntity(0x4a, blinkCounter % 2 == 0 ? 1 : -1, 0);
                            // Spawns the cursor overlay just past the right edge, with its bottom
                            // aligned to the player's bottom, facing 1 and walking.
                            if (++blinkCounter > 6) { blinkCounter = 0; step = 9; cursor = new Bubble((byte) 0); cursor.posX = 176; cursor.posY = player.posY + player.frameHeight - cursor.frameHeight; cursor.facing = 1; cursor.setMode((byte) 1); }
                            break;
                        case 9:
                            cursor.draw(g, scrollX, offsetY); cursor.update(0, 0);
                            // Walks in 6 px per frame and stops 20 px short of the right edge,
                            // then message 6 opens.
                            if ((cursor.posX -= 6) <= 176 - cursor.frameWidth - 20) { cursor.posX = 176 - cursor.frameWidth - 20; cursor.setMode((byte) 0); step = 10; messageIndex = 6; boxHeight = 0; }
                            break;
                        case 10: cursor.draw(g, scrollX, offsetY); break;
                        case 11:
                            // Hides entity 0x25 and starts player action 15, which lasts one frame
                            // before step 12.
                            background.setVisible(0x25, false);
                            cursor.draw(g, scrollX, offsetY);
                            player.setMode((byte) 15);
                            step = 12; break;
                        case 12:
                            // Five frames of spark on the player's left side, then step 13 turns
                            // the player (facing 0) and shows five frames on the right side.
                            cursor.draw(g, scrollX, offsetY); drawSpark(g, player.posX - 10 + scrollX, player.posY + 15 + offsetY);
                            if (++blinkCounter >= 5) { blinkCounter = 0; step = 13; } break;
                        case 13:
                            cursor.draw(g, scrollX, offsetY); player.facing = 0;
                            drawSpark(g, player.posX + player.frameWidth - 8 + scrollX, player.posY + 15 + offsetY);
                            if (++blinkCounter >= 5) { blinkCounter = 0; step = 14; messageIndex = 7; boxHeight = 0; } break;
                        case 14: cursor.draw(g, scrollX, offsetY); drawSpark(g, player.posX + player.frameWidth - 8 + scrollX, player.posY + 15 + offsetY); break;
                    }
                    // The player animates every frame of stage 1, whatever the step.
                    player.update(0, 0); break;
                }
                case 5:
                    // Dialogue shows only at step 0 and after the automatic run ends at step 36.
                    if (step == 0 || step == 36) {
                        boolean txtDone = false;
                        if (boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        drawBottomBar(g, 0, boxHeight, (byte) (messageIndex == 1 ? 1 : 0));
                        boxHeight += 10;
                        if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, textScroll + 1 - scrollOffset, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, boxHeight - 26, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    // 步驟 1..35 自動推進，每格切換閃爍相位
                    if (step > 0 && step <= 35) {
                        // Steps 1 to 35 each last one frame. When the step becomes 35, the next
                        // message is queued, and the following frame reaches 36, where that
                        // message's box opens.
                        if (++step == 9) bossActive = true;
                        blinkPhase++; blinkPhase %= 2;
                        if (step == 35)  { boxHeight = 0; messageIndex++; }
                    }
                    break;
                case 6:
                {
                    if (exitStep == 1) {
                        if (step == 0) {
                            // Step 0 waits for moveSprite to report player.grounded.
                            player.update(0, 0); moveSprite(player);
                            if (player.grounded) step = 1;
                            break;
                        }
                        if (step == 1) {
                            player.posX += 6; player.setMode((byte) 1); player.update(0, 0);
                            // Walks right 6 px per frame, clamped at x 5232, then deactivates the
                            // player.
                            if (player.posX >= 5232) { player.setMode((byte) 0); player.active = false; player.posX = 5232; step = 2; }
                            break;
                        }
                        // Places actors[0] 231 px (176 + 55) left of the world's right edge.
                        if (step == 2) { actors[0].posX = mapWidth - 176 - 55; actors[0].posY = 261; step = 3; break; }
                        if (step == 3) {
                            actors[0].posX += 6;
                            // Moving 6 px per frame, it covers the 86 px to mapWidth - 145 in 15
                            // frames, clamped, and then message 4 opens.
                            if (actors[0].posX >= mapWidth - 145) { actors[0].posX = mapWidth - 145; step = 4; messageIndex = 4; }
                            break;
                        }
                        // Steps 4 and 6 fall through to the dialogue below, steps 5 and 7 are
                        // handled here, and any other step does nothing.
                        if (step != 4 && step != 6) {
                            if (step == 5) {
                                choicePending = true;
                                if (choice == 1) { bossActive = false; break; }
                                if (choice > 2) { step = 6; messageIndex++; boxHeight = 0; }
                                break;
                            }
                            if (step == 7) {
                                Logger.log("7777777");
                                finished = true;
                                // finished is set on every frame of step 7, but the stage only
                                // advances once fadeLevel has reached 205.
                                if (fadeLevel >= 205) { stage++; requestMode(10); Logger.log("level = " + stage); }
                            }
                            break;
                        }
                        boolean txtDone = false;
                        if (boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                        // Messages 5 and 8 use panel 2; all others use panel 0.
                        int panelId = (messageIndex == 5 || messageIndex == 8) ? 2 : 0;
                        drawBottomBar(g, 0, boxHeight, (byte) panelId);
                        boxHeight += 10;
                        if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, 20 + boxHeight - 26, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                        break;
                    }
                    // Outside the exit script, the box is drawn 20 px lower, with its clip band
                    // starting at y 21.
                    boolean txtDone = false;
                    if (boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    drawBottomBar(g, 20, boxHeight, (byte) (messageIndex == 2 ? 2 : 0));
                    boxHeight += 10;
                    if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                    if (txtDone) {
                        g.setClip(0, 21, 176, 36);
                        drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset, 20, 0);
                        g.setClip(0, 0, 176, 220);
                        drawCursor(g, 126, 20 + boxHeight - 26, lineCount <= 2);
                        if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                    }
                    break;
                }
                case 7:
                {
                    boolean txtDone = false;
                    // In stage 7, steps 0 and 3 show dialogue. Message 1 uses panel 0, messages 2
                    // and 4 use panel 1, and all others use panel 2.
                    if ((step == 0 || step == 3) && boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    if (step == 0 || step == 3) {
                        int panelId = 0;
                        switch (messageIndex) { case 1: panelId = 0; break; case 2: case 4: panelId = 1; break; default: panelId = 2; }
                        drawBottomBar(g, 0, boxHeight, (byte) panelId);
                        boxHeight += 10;
                        if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                        if (txtDone) {
                            g.setClip(0, 1, 176, 36);
                            drawWrappedText(g, messages[messageIndex], 1, 0 + textScroll + 1 - scrollOffset, 20, 0);
                            g.setClip(0, 0, 176, 220);
                            drawCursor(g, 126, 0 + boxHeight - 26, lineCount <= 2);
                            if (scrolling) { if ((scrollOffset += 4) >= 18) { textScroll -= 18; scrollOffset = 0; scrolling = false; } }
                        }
                    }
                    switch (step) {
                        case 1:
                            choicePending = true;
                            // Waits on choice: 1 sets bossActive, values above 2 go to step 2,
                            // and anything else keeps waiting.
                            switch (choice) { case 1: bossActive = true; break; default: if (choice > 2) step = 2; break; }
                            break;
                        case 2:
                            // Both markers blink together for eleven frames, then the next message
                            // opens at step 3.
                            if (blinkCounter % 4 < 2) {
                                drawMarker(g, player.posX + player.frameWidth/2 + scrollX, player.posY - 19 + offsetY, 0);
                                drawMarker(g, hero.posX + hero.frameWidth/2 + scrollX, hero.posY - 19 + offsetY, 0);
                            }
                            if (++blinkCounter > 10) { blinkCounter = 0; step = 3; messageIndex++; boxHeight = 0; }
                            break;
                        case 4:
                            choicePending = true;
                            switch (choice) { case 1: bossActive = false; break; default: if (choice > 2) step = 5; break; }
                            break;
                        case 5:
                            // The icon is anchored top and horizontally centred at 150 +
                            // blinkCounter, 75 + menuSelection, so it drifts down while swaying
                            // sideways.
                            g.drawImage(GameResources.juH, blinkCounter + 150, menuSelection + 75, Graphics.HCENTER|Graphics.TOP);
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
                            actors[0].posX += 5;
                            if (actors[0].posX > 5) actors[0].posX = 5;
                            if (++step == 10) { boxHeight = 0; messageIndex++; }
                        }
                        break;
                    }
                    boolean txtDone = false;
                    if (boxHeight == 0) { decodedText = wrapText(messages[messageIndex], 176, 6); lineCount = decodedText[0]; textScroll = 0; }
                    // Message 3 uses panel 0; all others use panel 2.
                    drawBottomBar(g, 20, boxHeight, (byte) (messageIndex == 3 ? 0 : 2));
                    boxHeight += 10;
                    if (boxHeight > 72) { txtDone = true; boxHeight = 72; }
                    if (txtDone) {
                        g.setClip(0, 21, 176, 36);
                        drawWrappedText(g, messages[messageIndex], 1, 20 + textScroll + 1 - scrollOffset, 20, 0);
                        g.setClip(0, 0, 176, 220);
                        drawCursor(g, 126, 20 + boxHeight - 26, lineCount <= 2);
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
     * With size 0, draws a 17x17 cell taken from sheet x 0, 8 px left of x. Any other value
     * draws an 11x10 cell taken from sheet x 17, 5 px left of x.
     */
    private void drawMarker(Graphics g, int x, int y, int size) {
        GameScreen.drawClipped(GameResources.juE, x - (size == 0 ? 8 : 5), y,
            size == 0 ? 0 : 17, 0,
            size == 0 ? 17 : 11,
            size == 0 ? 17 : 10);
    }

    /**
     * With size 0, draws a 22x22 cell taken from sheet y 0. Any other value draws an 18x10 cell
     * taken from sheet y 22.
     */
    private void drawBadge(Graphics g, int x, int y, int size) {
        GameScreen.drawClipped(GameResources.juF, x, y, 0, size == 0 ? 0 : 22,
            size == 0 ? 22 : 18,
            size == 0 ? 22 : 10);
    }


    /** 由左或右側滑入的頭像；滑到定位後設定完成旗標。 */
    public void drawSlidingPanel(Graphics g, byte panelId, int frame, boolean fromLeft, int y) {
        // When DebugFlags.enabledA is false, both completion flags are set at once and nothing is drawn.
        if (!DebugFlags.enabledA) { leftSlideDone = true; rightSlideDone = true; return; }
        if (panelId == -1) return;
        int elemW = 0, elemH = 0;
        Image panelImg = null;
        switch (panelId) {
            case 0: panelImg = GameResources.heA; elemW = 85; elemH = 90; break;
            case 1: panelImg = GameResources.heC; elemW = 64; elemH = 106; break;
            case 2: panelImg = GameResources.heF; elemW = 88; elemH = 117; break;
            case 3: panelImg = GameResources.heE; elemW = 73; elemH = 99; break;
            case 4: panelImg = GameResources.heD; elemW = 69; elemH = 100; break;
            case 5: panelImg = GameResources.heG; elemW = 61; elemH = 71; break;
            // Ids 7, 9 and 10 use the whole image as one cell, and id 9 always uses frame 0.
            case 7: panelImg = GameResources.juF; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); break;
            case 9: panelImg = GameResources.heB; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); frame = 0; break;
            case 10: panelImg = GameResources.juE; elemW = panelImg.getWidth(); elemH = panelImg.getHeight(); break;
            default: break;
        }
        // From the left, x = leftSlideIn - width with anchor LEFT|BOTTOM. For example, portrait 0
        // (85 wide) is drawn at -85, -60, -35 and -10, then clamps at x 0 and sets leftSlideDone.
        // From the right, x = 176 + width - rightSlideIn with anchor RIGHT|BOTTOM, so it ends flush
        // with the screen edge. frame picks the column frame * width.
        SpriteDraw.drawTransformed(g, panelImg,
            fromLeft ? leftSlideIn - elemW : 176 + elemW - rightSlideIn,
            y, frame * elemW, 0, elemW, elemH, (fromLeft ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM,
            fromLeft ? 2 : 0);
        if (fromLeft) {
            leftSlideIn += 25;
            if (leftSlideIn > elemW) { leftSlideIn = elemW; leftSlideDone = true; }
        } else {
            rightSlideIn += 25;
            if (rightSlideIn > elemW) { rightSlideIn = elemW; rightSlideDone = true; }
        }
    }

    /**
     * Draws the speech box as a band from y to y + height. A height of 0 draws nothing, which is
     * why the first frame of every box is blank.
     */
    public void drawBottomBar(Graphics g, int y, int height, byte mode) {
        if (height <= 0) return;
        Image bar = game.uiSheet.getDefaultImage(25);
        // The white fill covers only the part above the bar image, so the image's top edge
        // finishes the box.
        if (height > bar.getHeight()) { g.setColor(0xFFFFFF); g.fillRect(0, y, 176, height - bar.getHeight()); }
        // The bar image is anchored LEFT|BOTTOM at x -32 and its mirrored copy RIGHT|BOTTOM at x
        // 208, so together they span the 176 px screen.
        g.drawImage(bar, -32, y + height, Graphics.LEFT|Graphics.BOTTOM);
        GameScreen.drawFlipped(bar, 208, y + height, Graphics.RIGHT|Graphics.BOTTOM);
        if (!DebugFlags.enabledA) return;
        Image icon = game.uiSheet.getDefaultImage(26);
        // Icon image 26 marks the speaker side: mode 0 is drawn at x 37, mode 1 at x 79 and 3 px
        // lower, and mode 2 mirrored with its right edge at x 139; other modes draw no icon.
        switch (mode) {
            case 0: g.drawImage(icon, 37, y + height - 11 - 3, Graphics.LEFT|Graphics.TOP); break;
            case 1: g.drawImage(icon, 79, y + height - 11, Graphics.LEFT|Graphics.TOP); break;
            case 2: GameScreen.drawFlipped(icon, 139, y + height - 11 - 3, Graphics.RIGHT|Graphics.TOP); break;
        }
    }

    /** 繪製對話框游標：selected 為真時播放兩格動畫，否則上下跳動。 */
    public void drawCursor(Graphics g, int x, int y, boolean selected) {
        cursorShown = true;
        if (selected) {
            // The animated form takes 14x11 cells from image 2, at source x 0 or 14 depending on
            // the parity of cursorFrame.
            GameScreen.drawClipped(game.uiSheet.getDefaultImage(2),
                x, y, cursorFrame % 2 * 14, 0, 14, 11);
        } else {
            // The other form shifts image 1 down by 0 or 1 px on alternating calls.
            g.drawImage(game.uiSheet.getDefaultImage(1), x, y + cursorFrame % 2, Graphics.LEFT|Graphics.TOP);
        }
        if (++cursorFrame >= 50) cursorFrame = 0;
    }

    /** 依索引繪製標籤圖；索引 2 為整幅圖，其餘取半幅畫格。 */
    private void drawHeader(Graphics g, int charIndex, int x, int y, int half) {
        Image nameImg = null;
        switch (charIndex) {
            case 0: nameImg = game.uiSheet.getDefaultImage(10); break;
            case 1: nameImg = game.uiSheet.getDefaultImage(11); break;
            case 2: nameImg = game.uiSheet.getDefaultImage(12); half = 0; break;
            default: break;
        }
        // Any charIndex other than 0 to 2 leaves nameImg null.
        int w = nameImg.getWidth(), h = nameImg.getHeight();
        if (charIndex == 2) {
            g.drawImage(nameImg, x, y, Graphics.LEFT|Graphics.TOP);
        } else {
            // half picks the frame: 0 takes the left half and 1 the right half, with source
            // x = w / 2 * half.
            SpriteDraw.drawAligned(g, nameImg, x, y, w / 2 * half, 0, w / 2, h, Graphics.LEFT|Graphics.TOP);
        }
    }
}
