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
import app.game.util.Asset;
import app.game.util.Device;
import app.game.Logger;
import java.util.Vector;

/**
 * Instance fields hold one screen's state, while stage, bullets, the option flags and the shared
 * sprite fields are static and are read by the instance methods without being reset here.
 */
public class StageScreen {
   public static boolean soundEnabled = false;
   public static boolean vibrationEnabled = false;
   public static boolean paused = false;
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
    */
   public Actor hero = new Actor((byte) 2);
   /**
    * The mode setups for 2, 4, 11 and 13 and all of updateControls dereference player without a
    * null check, so it must be set before any of them run.
    */
   private Actor player;
   /**
    * Replaced by a fresh Actor each time mode 16 is entered, and set to null when mode 13 is left
    * on stage 1.
    */
   private Actor cursor;
   private int anchorX;
   private int anchorY;
   private int targetX;
   private int targetY;
   private boolean moving;
   private int moveStep;
   private int moveTimer;
   private boolean locked = false;
   public int textMargin = 6;
   public int mapWidth;
   public int mapHeight;
   public int baseX;
   public int baseY;
   public int scrollX;
   public int offsetY;
   public int cameraTargetX2;
   public int cameraTargetX;
   public int cameraTargetY;
   public int clipX;
   public int clipY;
   public int clipWidth;
   public int clipHeight;
   public int clipMargin;
   public static int stage = 0;
   /**
    * Copies the static stage when the object is built; later changes to stage do not reach this
    * field.
    */
   public int currentStage = StageScreen.stage;
   public String levelName;
   public int timeLimit = 10;
   public int collectedCount = 0;
   public int bonusCount = 0;
   public int continues = 2;
   public static int globalTimer = 0;
   public static Sprite[] sharedSprites;
   public static int sharedCount = 0;
   public static int sharedIndex;
   public Sprite[] sprites;
   /**
    * Static, so every screen shares one list; entering mode 11 empties it.
    */
   public static Vector bullets = new Vector<>();
   public static Sprite sharedSprite;
   public int bellCount = 0;
   private int shakeX;
   private int shakeY;
   private boolean blinking = false;
   private int blinkX;
   private int blinkY;
   private int blinkTimer;
   private byte lastKey = -1;
   private int keyRepeat;
   private int keyDelay;
   public boolean gameOver = false;
   public byte pendingIndex = -1;
   Sprite[] guideSprites;
   private int dropCount = 0;
   private byte[] dropKinds;
   private int[] itemOffX;
   private int[] itemOffY;
   private int groundScroll;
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
   public int cursorFrame;
   public byte selectedItem;
   public int itemX;
   public int itemY;
   public static int itemTotal;
   public boolean[] collected;
   public int[] itemCounts;
   private Asset background;
   /**
    * Starts at 10 from the constructor and changes only inside applyPendingMode.
    */
   private int mode;
   private int previousMode;
   /**
    * A value of -1 means no change is waiting; applyPendingMode consumes it and puts -1 back.
    */
   private int pendingMode;
   private int blinkCounter;
   private int menuTimer;
   private int menuSelection;
   GameScreen game;
   private boolean initialized;
   private Sprite[] backSprites;
   private int[] frameIndex;
   private int[] frameTimer;
   private int[] enemyX;
   private int[] enemyY;
   private int nextIndex;
   private byte[] enemyKinds;
   private int captureX;
   private int captureY;
   /**
    * When false at apply time, the next applyPendingMode swaps the mode and only sets this back to
    * true, skipping exitMode and the new mode's setup.
    */
   private boolean active2;
   public boolean finished;
   private int initialMode;
   private String hint;
   private byte captureMode;
   private int captureLane;
   private int captureTimer;
   private int captureStep;
   private boolean[] flags;
   private int bannerTimer;
   private int bannerX;
   /**
    * Each entry equals the previous entry plus the previous width from digitWidths, for example
    * 0+13=13 and 13+9=22, so the ten pairs describe ten adjacent horizontal ranges with no gaps
    * between them.
    */
   private static final int[] digitOffsets = new int[]{0, 13, 22, 33, 44, 57, 70, 85, 97, 110};
   private static final int[] digitWidths = new int[]{13, 9, 11, 11, 13, 13, 15, 12, 13, 15};
   private int bonusLevel;
   private int pageIndex;
   private boolean hasBonus;
   private boolean bonusCollected;
   private int bonusTimer;
   private int exitStep;
   private int finishX;
   private int animFrame;
   public String[] messages;
   public byte[] dialogueBytesA;
   public byte[] colorData;
   public byte[] dialogueBytesC;
   public int messageIndex;
   public int textScroll;
   public int lineCount;
   public boolean scrolling;
   public int scrollOffset;
   public byte messageType;
   public int bestScore;
   public boolean shaking;
   public int musicIndex;
   private int bounceHeight;
   private int step;
   private int bounceTick;
   private byte lastKeyA;
   private byte bottomMessage;
   private byte bottomFrame;
   private byte bottomSpacing;
   private int bottomX;
   private int bottomY;
   private boolean attackHeld;
   private boolean jumpHeld;
   private int deathTimer;
   private int hitTimer;
   // pressed state of the control keys
   public boolean[] eventFlags;
   private int comboCount;
   public boolean bossActive;
   public int hitX;
   public int hitY;
   private int pulseTick;
   public static int cheatCounter = 0;
   private byte[] decodedText;
   private boolean accepted;
   private boolean cancelled;
   private int fadeStep;
   private int selection;
   private boolean bossDefeated;
   private int choice;
   private int bossHealth;
   private boolean cameraLocked;
   private int cameraTimer;
   private boolean cleared;
   private boolean hitFlag;
   private int blinkFrame;

   public StageScreen(GameScreen game) {
      this.frameLimit = 35;
      this.cursorFrame = 0;
      this.selectedItem = -1;
      this.previousMode = -1;
      this.pendingMode = -1;
      this.initialized = false;
      this.active2 = true;
      // Field initializers run before this body, so level is already 1 here and initialMode starts
      // as 1.
      this.initialMode = this.level;
      this.finishX = 0;
      this.messageIndex = 0;
      this.textScroll = 0;
      this.scrollOffset = 0;
      this.lastKeyA = -1;
      this.bottomMessage = -1;
      this.bottomFrame = 0;
      this.bottomSpacing = 0;
      this.bottomX = 0;
      this.bottomY = 0;
      this.deathTimer = 0;
      // Eleven slots, because updateControls reads indices 0 to 10.
      this.eventFlags = new boolean[11];
      this.comboCount = 0;
      this.bossActive = false;
      this.pulseTick = 0;
      this.choice = 0;
      this.game = game;
      this.mapWidth = 176;
      this.mapHeight = 220;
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
         if (!this.active2) {
            this.active2 = true;
         } else {
            this.cleared = false;
            this.blinkCounter = 0;
            this.menuTimer = 0;
            // Runs after mode has already changed, which is why exitMode switches on previousMode
            // and not on mode.
            this.exitMode();
            switch(this.mode) {
            case 0:
               if (this.previousMode == 1) {
                  // Runs only when coming back from mode 1. Stages 1, 4, 7, 10, 11 and 13 always
                  // use the dark theme; other stages go by stage % 3, where 0 gives dark, 1 gives
                  // light and 2 gives sky. For example, stage 5 gives 5 % 3 = 2, so sky, and stage
                  // 6 gives 0, so dark.
                  Device.clearScreen(stage == 1 || stage == 4 || stage == 7 || stage == 10 || stage == 11 || stage == 13 ? GameScreen.darkTheme : (stage % 3 == 0 ? GameScreen.darkTheme : (stage % 3 == 1 ? GameScreen.lightTheme : GameScreen.skyTheme)));
               }

               return;
            case 1:
               // Releases the four reserve sheets before the cover extras are loaded for mode 1.
               Device.clearResource();
               GameResources.reserveSheetC.release();
               GameResources.reserveSheetB.release();
               GameResources.reserveSheetE.release();
               GameResources.reserveSheetD.release();
               this.game.cursorOffset = 0;
               GameScreen.mode = 1;
               GameResources.loadCoverExtras();
               // Keeps the game panel at y 40 or lower on the screen; a value that is already 40
               // or more is left as it is.
               if (this.game.panelY < 40) {
                  this.game.panelY = 40;
               }

               this.fadeStep = 0;
               this.accepted = false;
               this.cancelled = false;
               return;
            case 2:
               this.scrolling = false;
               this.scrollOffset = 0;
               // On stage 3 the hero is placed at the player's height, so player must already be
               // set.
               if (stage == 3) {
                  this.hero.state = 0;
                  this.hero.x = 60;
                  this.hero.y = this.player.y;
                  this.scrollX = -32;
                  this.offsetY = -100;
               }

               if (stage == 14) {
                  Device.clearScreen(GameScreen.skyTheme);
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
               if (this.player.state == 1) {
                  this.player.setState((byte)0);
               }

               this.cursorShown = false;
               this.deathTimer = 0;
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
               Device.clearResource();
               this.hero.facing = 0;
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
               this.player.speedX = 0;
               if (this.player.speedY < 0) {
                  this.player.speedY = 0;
               }

               if (this.player.state == 4 || this.player.state == 5) {
                  this.player.setState((byte)2);
               }

               Logger.log("change to win mode!");
               Device.getSaveByte(GameScreen.winKey);
               return;
            case 12:
               // Mode 12 releases the sheet cache and all four reserve sheets, so any mode entered
               // after it has to load what it needs again.
               this.exitStep = 0;
               GameResources.sheetCache.release();
               GameResources.reserveSheetB.release();
               GameResources.reserveSheetE.release();
               GameResources.reserveSheetD.release();
               GameResources.reserveSheetC.release();
               Device.clearResource();
               return;
            case 13:
               // Same input and speed reset as mode 11, but bullets are kept and bounceTick, step
               // and the text scroll counters are zeroed instead.
               for(int i = 0; i < this.eventFlags.length; ++i) {
                  this.eventFlags[i] = false;
               }

               this.player.speedX = 0;
               if (this.player.speedY < 0) {
                  this.player.speedY = 0;
               }

               this.bounceTick = 0;
               switch(stage) {
               case 1:
                  this.messageIndex = 2;
                  break;
               case 6:
                  this.messageIndex = 2;
                  // Stage 6 relies on guideSprites already holding a sprite at index 0.
                  this.guideSprites[0].facing = 0;
                  this.guideSprites[0].setAction((byte)0);
                  break;
               case 7:
                  this.player.x = 0;
                  this.cameraTargetX2 = -15;
                  this.player.y = 145;
                  this.player.setState((byte)0);
                  this.messageIndex = 1;
                  break;
               case 11:
                  this.messageIndex = 1;
               }

               this.textScroll = 0;
               this.deathTimer = 0;
               this.step = 0;
               this.scrolling = false;
               this.scrollOffset = 0;
               return;
            case 14:
               this.bannerTimer = 0;
               this.bannerX = 0;
               // Indexes walkthroughSteps by stage, so stage has to be a valid index into that
               // array.
               this.levelName = GameResources.walkthroughSteps[stage];
               this.decodedText = this.wrapText(this.levelName, 166, 6);
               return;
            case 16:
               Device.clearResource();
               // Both values come from save byte 33. pageIndex is that byte minus 2, raised to 0
               // if negative, and bonusLevel is the byte capped at 2. For a byte of 4 this gives
               // pageIndex 2, bonusLevel 2 and cursor.x = 11 + 2*58 + 4 = 131. For a byte of 1 it
               // gives pageIndex 0, bonusLevel 1 and cursor.x 73.
               this.pageIndex = Device.getSaveByte(33) - 2;
               if (this.pageIndex < 0) {
                  this.pageIndex = 0;
               }

               this.bonusLevel = Device.getSaveByte(33);
               if (this.bonusLevel > 2) {
                  this.bonusLevel = 2;
               }

               this.cursor = new Actor((byte)0);
               this.cursor.x = 11 + this.bonusLevel * 58 + 4;
               this.cursor.y = 140;
               this.cursor.facing = 0;
               this.cursor.setState((byte)0);
               GameResources.loadCoverBackground();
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
         GameResources.clearCoverExtras();
         break;
      case 2:
         GameResources.releaseStageImages(stage);
         break;
      case 10:
         GameResources.sheetCache.release();
         break;
      case 13:
         if (stage == 1) {
            this.player.setState((byte)0);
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
   public void requestMode(int nextMode, boolean resume) {
      this.active2 = resume;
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
         // On stage 11 the formation is shifted by a random amount taken from Device.randomInt(0,
         // 110).
         offset = Device.randomInt(0, 110);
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
         this.backSprites[0].posY = Device.randomInt(minY, maxY - 40);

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
         this.backSprites[0].posY = Device.randomInt(minY, maxY);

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

         int side = Device.randomInt(0, 1);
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
    * flag overwrites the speedX and facing set by an earlier one.
    */
   private void updateControls() {
      // A kind-4 player in mode 0 rises 3 per tick while flag 4 is held, stopping at y 0.
      // Otherwise it sinks 2 per tick, with no lower bound here.
      if (this.player.kind == 4 && this.mode == 0) {
         if (this.eventFlags[4]) {
            this.player.y -= 3;
            if (this.player.y <= 0) {
               this.player.y = 0;
            }
         } else {
            this.player.y += 2;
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

      // No movement flag has any effect while the player is in state 8, 16, 6, 5, 14 or 9. Moving
      // left in state 2 uses speed 4 instead of 6. cameraTargetX2 moves 3 per tick toward the
      // range from baseX + 88 to baseX + 91 (half of the 176 map width) and stops once inside it.
      if (this.eventFlags[3] && this.player.state != 8 && this.player.state != 16 && this.player.state != 6 && this.player.state != 5 && this.player.state != 14 && this.player.state != 9) {
         this.player.speedX = this.player.state == 2 ? -4 : -6;
         this.player.facing = 1;
         if (this.cameraTargetX2 < this.baseX + this.mapWidth / 2) {
            this.cameraTargetX2 += 3;
         } else if (this.cameraTargetX2 > this.baseX + this.mapWidth / 2 + 3) {
            this.cameraTargetX2 -= 3;
         }
      }

      // Mirror of the left move. Here cameraTargetX2 moves 3 per tick toward the range from baseX
      // - 3 to baseX.
      if (this.eventFlags[5] && this.player.state != 8 && this.player.state != 16 && this.player.state != 6 && this.player.state != 5 && this.player.state != 14 && this.player.state != 9) {
         this.player.speedX = this.player.state == 2 ? 4 : 6;
         this.player.facing = 0;
         if (this.cameraTargetX2 > this.baseX) {
            this.cameraTargetX2 -= 3;
         } else if (this.cameraTargetX2 < this.baseX - 3) {
            this.cameraTargetX2 += 3;
         }
      }

      // A straight-up jump. When canLeap is set, the player enters state 3 with jumpX 0 and jumpY
      // -17 for kind 2 or -19 otherwise. A kind-2 player without canLeap gets one boost of speedY
      // -15, and only when it is not yet hidden and not moving up. The boost records the blink
      // spot in screen coordinates by adding scrollX and offsetY to the player's position.
      if (this.eventFlags[1] && this.player.state != 8 && this.player.state != 16 && this.player.state != 6 && this.player.state != 5 && this.player.state != 14 && this.player.state != 9) {
         if (this.player.canLeap) {
            this.player.setState((byte)3);
            this.player.jumpX = 0;
            if (this.player.kind == 2) {
               this.player.jumpY = -17;
            } else {
               this.player.jumpY = -19;
            }
         } else if (this.player.kind == 2) {
            if (!this.player.hidden && this.player.speedY >= 0) {
               this.player.speedY = -15;
               this.player.hidden = true;
               this.blinking = true;
               this.blinkX = this.player.x + this.scrollX;
               this.blinkY = this.player.y + this.offsetY;
            }
         } else if ((this.player.speedY == -1 || this.player.speedY == 0) && !this.player.animDone) {
            this.player.state = 4;
         }
      }

      // Left version of the jump: it sets jumpX -6 and faces left. For a kind-2 player the boost
      // also sets speedX to -6.
      if (this.eventFlags[0] && this.player.state != 8 && this.player.state != 16 && this.player.state != 6 && this.player.state != 5 && this.player.state != 14 && this.player.state != 9) {
         if (this.player.canLeap) {
            this.player.setState((byte)3);
            this.player.facing = 1;
            this.player.jumpX = -6;
            if (this.player.kind == 2) {
               this.player.jumpY = -17;
            } else {
               this.player.jumpY = -19;
            }
         } else if (this.player.kind == 2) {
            if (!this.player.hidden && this.player.speedY >= 0) {
               this.player.facing = 1;
               this.player.speedX = -6;
               this.player.speedY = -15;
               this.player.hidden = true;
               this.blinking = true;
               this.blinkX = this.player.x + this.scrollX;
               this.blinkY = this.player.y + this.offsetY;
            }
         } else if (this.player.speedY != -1 && this.player.speedY != 0 || this.player.animDone) {
            if (this.player.state == 2 && this.player.facing == 0) {
               this.player.speedX = -4;
               this.player.facing = 1;
            }
         } else {
            this.player.speedX = -6;
            this.player.state = 4;
            this.player.facing = 1;
         }
      }

      // Mirror of flag 0 for the right side: jumpX and the boost speed become +6, the player faces
      // 0, and the turn-around in state 2 uses speed 4.
      if (this.eventFlags[2] && this.player.state != 8 && this.player.state != 16 && this.player.state != 6 && this.player.state != 5 && this.player.state != 14 && this.player.state != 9) {
         if (this.player.canLeap) {
            this.player.setState((byte)3);
            this.player.facing = 0;
            this.player.jumpX = 6;
            if (this.player.kind == 2) {
               this.player.jumpY = -17;
            } else {
               this.player.jumpY = -19;
            }
         } else if (this.player.kind == 2) {
            if (!this.player.hidden && this.player.speedY >= 0) {
               this.player.facing = 0;
               this.player.speedX = 6;
               this.player.speedY = -15;
               this.player.hidden = true;
               this.blinking = true;
               this.blinkX = this.player.x + this.scrollX;
               this.blinkY = this.player.y + this.offsetY;
            }
         } else if (this.player.speedY != -1 && this.player.speedY != 0 || this.player.animDone) {
            if (this.player.state == 2 && this.player.facing == 1) {
               this.player.speedX = 4;
               this.player.facing = 0;
            }
         } else {
            this.player.speedX = 6;
            this.player.state = 4;
            this.player.facing = 0;
         }
      }
   }
}
