/*
 * Runs the game's front end as a state machine whose screens are a cover intro, a main menu, help,
 * options and text screens, a loading bar, activation screens and exit screens, handing state 6 to
 * a StageScreen. Any code calls requestState to record a pending state. enterPendingState commits
 * it and runs that state's setup, and paint dispatches on the static state each frame. Most paint
 * methods also read GameScreen.prevKey, so input is handled while drawing. Menu screens share
 * panelY, accepted, declined, selected and cursorOffset, which setup resets. Loading runs
 * runLoadStep on a separate thread started by startLoading.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.ActivationClient;
import app.game.EngineStopper;
import app.game.GameScreen;
import app.game.Logger;
import app.game.MapLevel;
import app.game.SoundPlayer;
import app.image.FrameData;
import app.image.ImageBank;

public class GameEngine implements GameHost {
	/**
	 * Pixel width of one CJK glyph in the small font. Text blocks are centred by subtracting a
	 * multiple of it from the 176-pixel screen width.
	 */
	public static final int charWidth = GameScreen.smallFont.stringWidth("正");
	
	/**
	 * The current screen code. It starts at -1, a value no branch in paint handles, so nothing is
	 * drawn until the first pending state is committed.
	 */
	static int state;
	static int nextState = -1;
	static int prevState = -1;

	public static int tick;
	public static int scrollOffset;
	private int selected;
	

	/**
	 * Selects the backdrop for screens shared by the menu and the game. With 0 they use the cover
	 * animation. With 1 they use the dimmed stage, and leaving them goes back to state 6 with
	 * stage.requestMode(1).
	 */
	public static int mode = 0;
	public GameScreen canvas;
	StageScreen stage;
	
	public static String message = "";
	
	static SoundPlayer coverMusic;
	static SoundPlayer winMusic;
	static SoundPlayer endMusic;
	static SoundPlayer storyMusic;

	static SoundPlayer selectSound;
	static SoundPlayer okSound;
	/**
	 * Cleared by requestState(n, false). The next commit then switches state but skips all
	 * per-state setup, and sets this back to true.
	 */
	private static boolean ready = true;
	private int leftSlide;
	private int rightSlide;
	private int slidePhase;
	private int listOffset = 0;
	public int panelY;
	private int animTick;
	private int cursorPhase;
	public int cursorOffset;
	private boolean accepted = false;
	private boolean declined = false;
	private int sparkleTick;
	private Image soundIcon;
	
	/**
	 * Each entry pairs two int arrays of equal length: 2/2 for the first four, then 24/24, 6/6 and
	 * 5/5. The fourth maps its colours to themselves.
	 */
	public static FrameData[] palettes = {
			
			new FrameData(new int[] {10812,4892},
					new int[] {4194424,1900854}),
			new FrameData(new int[] {10812,4892},
					new int[] {7209472,2098176}),
			(new FrameData(new int[] {10812,4892},
					new int[] {5719296,2233344})),
			(new FrameData(new int[] {10812,4892},
					new int[] {10812,4892})),
			new FrameData(new int[] {4819775,8364864,9946696,10672198,8825924,5347654,3571767,8082731,9136430,9795125,9134129,7953705,9134129,9398067,9860917,7491114,9795125,9136430,9134129,8082731,8542509,7491114,9793843,7031333},
					new int[] {342797,342797,345618,678171,144137,143632,273934,1057042,1189143,1320987,1189142,991251,1189142,1320729,1321243,990737,1320987,1189143,1189142,1057042,1122836,990737,1189142,990737}),
		new FrameData(new int[] {7974686,9093675,12053341,10739007,12441143,14743645},
				new int[] {7886602,9464595,13346893,11832363,11167267,14456400}),
		new FrameData(new int[] {9167359,9694463,11204607,12648447,9889791},
				new int[] {8819886,9215154,10728385,12109520,8819886})
				
	};
	/**
	 * The step runLoadStep performs: 0 or 1, or -1 once stopLoading has run.
	 */
	private static int loadStep = 0;
	private static EngineStopper loader;
	/**
	 * Wrapped into lineLengths when state 64 is entered, and drawn by paintActivateList.
	 */
	private String activationText = "\u7ee7\u7eed\u6e38\u620f\u300a\u54c6\u5566A\u68a6\u7eff\u4e4b\u5de8\u4eba\u4f20\u300b\uff0c\u53ea\u987b\u6fc0\u6d3b\u8d39\u752812\u5143\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff08\u9700\u8981\u4f7f\u7528CMWAP \u8054\u7f51\uff0c\u5982\u679c\u60a8\u4ee5\u524d\u6210\u529f\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u5219\u672c\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6536\u8d39)\uff01";
	/**
	 * Only stores the canvas. The stage and all resources are created later by loading step 0 and
	 * step 1.
	 */
	public GameEngine(GameScreen gameScreen) {
		canvas = gameScreen;
		state = -1;
	}

	/**
	 * Loading step 0. It creates the stage, loads save data, and sets ActivationClient.activated
	 * from save slot 0x51. Slot 0x51 is written with 1 in paintContinue.
	 */
	private void loadInit() {
		
		Logger.log("loading0 start");
		stage = new StageScreen(this);
		GameScreen.loadData();

		ActivationClient.activated = GameScreen.getSaveByte((byte) 0x51) == 1;
		GameResources.loadCover();
		Logger.log("loading0 end");
	}
	public ImageBank uiSheet;
	
	
	/**
	 * Loading step 1. It opens each image bank and closes its stream right after construction,
	 * then creates every music and sound player that the menus and state 6 play.
	 */
	private void loadAssets() throws IOException {
		Logger.log("loading1 start");
		MapLevel.loadSheets();
		uiSheet=new ImageBank("ui",31,15);
		uiSheet.closeStream();
		GameResources.efSheet=new ImageBank("ef",15,8);
		GameResources.efSheet.closeStream();
		GameResources.buSheet=new ImageBank("bu",5,3);
		GameResources.buSheet.closeStream();
		GameResources.plSheet=new ImageBank("pl",3,2);
		GameResources.plSheet.closeStream();
		GameResources.enSheet=new ImageBank("en",9,6);
		GameResources.enSheet.closeStream();
		GameResources.elSheet=new ImageBank("el",19,10);
		GameResources.elSheet.closeStream();
		coverMusic = new SoundPlayer("cover");
		winMusic = new SoundPlayer("win");
		
		endMusic = new SoundPlayer("end");
		storyMusic = new SoundPlayer("juqing");
		selectSound = new SoundPlayer("sel");
		okSound = new SoundPlayer("ok");

		
		Logger.log("loading1 end");
	}

	/**
	 * Returns quietly if the stage or its flag array does not exist yet, for example before
	 * loading step 0.
	 */
	public void clearFlags() {
		if (stage==null||stage.eventFlags==null)return;
		for (int i = 0; i < stage.eventFlags.length; i++) 
			stage.eventFlags[i]=false;
	}
	public void onEnter() {
	
	}

	/**
	 * setSaveByte takes the value first and the slot second. This writes 0 into slots 1, 0x21,
	 * 0x41 and 0x31. Slot 1 at zero is what paintMenu and loadGame treat as having no save.
	 */
	public void saveDefault() {

		GameScreen.setSaveByte((byte) 0, 1);
		GameScreen.setSaveByte((byte) 0, 0x21);
		GameScreen.setSaveByte((byte) 0, 0x41);
		GameScreen.setSaveByte((byte) 0, 0x31);
		GameScreen.saveData();
	}
	/**
	 * Sets the save-present flag in slot 1, then stores lives and bells. Slot 0x21 is overwritten
	 * only when the current stage is higher. For example, saving on stage 3 after reaching stage 5
	 * keeps 5.
	 */
	public void saveGame() {
		GameScreen.setSaveByte((byte) 1, 1);
		// only the highest reached stage is kept
		if (StageScreen.stage>GameScreen.getSaveByte(0x21))
		GameScreen.setSaveByte((byte) StageScreen.stage, 0x21);
		GameScreen.setSaveByte((byte) stage.lives, 0x41);
		GameScreen.setSaveByte((byte) stage.bellCount, 0x31);
		GameScreen.saveData();
	}

	/**
	 * With slot 1 at zero the stage fields stay as they are, so the caller's defaults remain.
	 */
	public void loadGame() {

		if (GameScreen.getSaveByte(1) == 0)
			return;
		StageScreen.stage=GameScreen.getSaveByte(0x21);
		stage.lives = GameScreen.getSaveByte(0x41);
		stage.bellCount=GameScreen.getSaveByte(0x31);
	}

	/**
	 * Does nothing without a pending state. Otherwise it records prevState before overwriting
	 * state, because exitState and the setup for states 2 and 6 read it.
	 */
	public void enterPendingState() {
		if (nextState < 0) {
			return;
		}
		prevState = state;
		state = nextState;
		nextState = -1;
		// A deferred request changes only the state value. Counters, flags and music carry over
		// from the previous screen.
		if (!ready) {
			ready = true;
			return;
		}

		// These fields are shared by every curtain screen, so each screen starts with fresh input
		// flags and cursor animation.
		cursorOffset = 0;
		accepted = false;
		declined = false;
		tick = 0;
	
		scrollOffset = 0;

		// Any music stops before setup. Only the cover and the game's entry from state 66 restart
		// a looped track.
		GameScreen.stopSound();
		
		exitState();
		// Per-state setup. States with no case here need no preparation.
		switch (state) {
		case 0:
			GameScreen.playSoundLooped(coverMusic);
			stage.fadeLevel = 255;
			leftSlide = 0;
			rightSlide = 0;
			slidePhase = 0;
			panelY = 0;
			break;
		// The logo is loaded once and kept until state 6 drops it. A failed load leaves it null,
		// and paintMenu then skips the overlay.
		case 2:
			if (logoImage==null)
				try {
					logoImage= Image.createImage("/logo/hotG.png");
					
				} catch (IOException e) {
				}
			mode = 0;
			selected = 0;
			break;
		case 3:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
			listOffset = 0;
			break;
		case 4:
			try {
				soundIcon = Image.createImage("/imgs/sound.png");
			} catch (IOException e) {
			}
			break;
		// tick at -2 makes paintLoading show two blank frames. loadProgress at -1 divides to 0 in
		// updateLoading, so the first background step starts only after four advances.
		case 5:
			tick = -2;
			
			loadProgress=-1;
			break;
		// Frees cover art and cached UI images before gameplay. Music is chosen only when coming
		// from state 66. Stages 1, 4, 7, 10, 11 and 13 get storyMusic. Otherwise stage%3 gives 0
		// for story, 1 for cover and 2 for end. For example, stage 5 gives endMusic.
		case 6:
			
			if (logoImage!=null)
				logoImage=null;
			GameResources.releaseCover();

			uiSheet.clearCache();
			if (prevState==66)		
			GameScreen.playSoundLooped(StageScreen.stage==1||StageScreen.stage==4||StageScreen.stage==7||StageScreen.stage==10||StageScreen.stage==11 || StageScreen.stage==13?storyMusic:
				StageScreen.stage%3==0?storyMusic:
				StageScreen.stage%3==1?coverMusic:
					endMusic);
			
			break;

		case 7:
			selected = 0;
			break;

		case 9:
			selected = 0;
			break;

		// Wraps the prompt to 166 pixels, starting each line at 7 characters. The result is stored
		// in lineLengths for drawWrappedText and paintActivateList.
		case 64:
			lineLengths = wrapLines(activationText,166,7);
			break;
		// Rebuilds the request parameters from scratch, so entering again does not add duplicates.
		// It then starts the request, and dotTick restarts the waiting animation.
		case 65:
			payment.clearParams();
			payment.addParam("sender","202");
			payment.addParam("cpId", "YOUR_CP_ID");
			payment.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
			payment.addParam("channelId", "YOUR_CHANNEL_ID");
			if (12 != 12)
				payment.addParam("packageId", "YOUR_PACKAGE_ID");
			
			payment.start2();
			dotTick = 0; 
			break;
		// The response text is wrapped with the same width as the prompt so paintContinue can draw
		// it.
		case 66:
			lineLengths = wrapLines(payment.getResponse(),166,7);
			break;
		// The image is loaded only once. A failed load leaves it null, and paintMoreGames then
		// draws text alone.
		case 123:
			if (finalImage==null)
				try {
					finalImage = Image.createImage("/logo/last.png");
				} catch (IOException e) {
				}
			break;
		case 124:
			GameScreen.stopSound();
			break;
		// Entering state 125 starts the platform request immediately, before its screen is ever
		// painted.
		case 125:
			openPortal();
			break;
		}
	}
	/**
	 * Releases what a state loaded on entry. Only the sound prompt's icon is released here.
	 */
	private void exitState() {
		switch (prevState) {
		case 4:
			soundIcon = null;
			break;
		}
	}
	/**
	 * Records the state as pending. Nothing changes until enterPendingState runs.
	 */
	public static void requestState(int newState) {
		requestState(newState, true);
	}
	/**
	 * Repeated calls before a commit overwrite each other, so the last request wins.
	 */
	public static void requestState(int newState, boolean runSetup) {
		ready = runSetup;
		nextState = newState;
	}
	public static void drawLeftSoftKeyText(String string, int color) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.drawString(string, 6, 201, 20);
	}
	/**
	 * Draws the string four times in outlineColor, shifted one pixel left, right, up and down. It
	 * then draws it once in color on top, which gives a one-pixel outline.
	 */
	public static void drawOutlinedString(Graphics g,String string, int x, int y,
		int alignment, int color, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(string, x-1, y, alignment);
		g.drawString(string, x+1, y, alignment);
	
		g.drawString(string, x, y-1, alignment);
			
		g.drawString(string, x, y+1, alignment);
			g.setColor(color);
		g.drawString(string, x, y, alignment);
		
	}
	public static void drawRightSoftKeyText(String string,int color) {
		GameScreen.graphics.setColor(color);
		GameScreen.graphics.drawString(string, 170, 201, 24);
	}
	/**
	 * States without a case, such as -1 and 7, draw nothing.
	 */
	public void paint(Graphics g) {

		switch (state) {
		case 0:
			paintCover(g);
			break;
		case 2:
			paintMenu(g);
			break;
		case 3:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
			paintList(g);
			break;
		case 4:
			paintSoundPrompt(g);
			break;
		// updateLoading runs here and again inside paintLoading. Each frame can therefore advance
		// the bar twice.
		case 5:
			paintLoading(g);
			updateLoading();
			break;
		// The stage draws first and updates after, so each frame shows the state from before that
		// frame's update.
		case 6:
			stage.paint(g);
			stage.update();
			break;
		case 8:
			paintOptions(g);
			break;
		case 9:
			paintSelect(g);
			break;
		case 14:
			paintConfirm(g);
			break;
		case 64:
			paintActivateList(g);
			break;	
		case 65:
			paintActivating(g);
			break;
		case 66:
			paintContinue(g);
			break;
		case 123:	
			paintMoreGames(g);
			break;
		case 124:
			paintExitConfirm(g);
			break;
		case 125:
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.setColor(0xFFFFFF);
			g.drawString("按任意键返回", 88, 110, Graphics.TOP | Graphics.HCENTER);
			// Any prevKey other than 268435455 counts as a press.
			if (GameScreen.prevKey != 268435455)
				requestState(2);
			break;
		}

	}
	/**
	 * Returns true once the intro is finished. In state 0 it fades in from fadeLevel 255 by 15 per
	 * frame: 255 reaches 0 after 17 frames and is clamped to 1. The two cover frames then slide in
	 * and shake. In any other state it darkens the finished cover toward 177 instead.
	 */
	private boolean animateIntro(Graphics g) {
		final Image coverFrameC = GameResources.bgW;
		final Image coverFrameD = GameResources.bgX;
		
		int Cw=coverFrameC.getWidth();
		int Ch=coverFrameC.getHeight();
		int Dw=coverFrameD.getWidth();
		int Dh=coverFrameD.getHeight();
		
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(GameResources.bgV, 0, 0, Graphics.TOP
		| Graphics.LEFT);
	// Only the cover state plays the slide-in. Menus entered later reuse the slide positions left
	// by it.
	if(state == 0){
		// fadeLevel is stage state, so it carries from the cover into later menus.
		stage.fadeLevel-=15;
		if (stage.fadeLevel <= 1) {
			stage.fadeLevel = 1;
			g.drawImage(coverFrameC, leftSlide-(Cw/2),220-(Ch+ Dh)- 3-10,Graphics.HCENTER |
					Graphics.TOP);
			g.drawImage(coverFrameD, -rightSlide+176+Dw/2,220-  Dh-6-8,Graphics.HCENTER |
					Graphics.TOP);
			// With HCENTER anchoring, the left frame's centre is leftSlide-Cw/2 and ends at
			// 88+2=90. The right frame's centre is 176+Dw/2-rightSlide and ends at 176-89=87.
			final int leftSlideEnd = 88+Cw/2+2;
			final int rightSlideEnd = 88+Dw/2+1;
			// Phase 0 slides both frames. The left one may arrive first and waits, clamped. The
			// phase ends when the right frame arrives, and that frame gets a full white flash.
			if (slidePhase==0){
			leftSlide+=8;
			if (leftSlide >=leftSlideEnd) leftSlide=leftSlideEnd;
			
			rightSlide+=10;
			if (rightSlide >=rightSlideEnd) {
				rightSlide=rightSlideEnd;
				g.setColor(0xFFFFFF);g.fillRect(0, 0, 176,220);
				slidePhase=1;
			}			
			}else{
				// short shake after both frames have slid in
				slidePhase++;
				// On phases 3 and 7 both frames move off their rest points: the left by +5 and the
				// right by -8. Phases 5 and 9 put them back, which gives two shakes.
				if (slidePhase==3||slidePhase==7){
					leftSlide = leftSlideEnd+5;
					rightSlide = rightSlideEnd+8;
				}
				if (slidePhase==5||slidePhase==9){
					leftSlide = leftSlideEnd;
					rightSlide = rightSlideEnd;
				}
				// slidePhase keeps counting, so every later frame in state 0 returns true as well.
				if (slidePhase>=15)
					return true;
				
			}
			} 
		// The overlay is skipped once the fade has reached its floor of 1.
		if (stage.fadeLevel != 1)
			stage.drawFade(g, stage.fadeLevel);
	}else{
		g.drawImage(coverFrameC, leftSlide-(Cw/2),220-(Ch+ Dh)- 3-10,Graphics.HCENTER |
				Graphics.TOP);
		g.drawImage(coverFrameD, -rightSlide+176+Dw/2,220-  Dh-6-8,Graphics.HCENTER |
				Graphics.TOP);
		// Darkens by 15 per frame from 1 and is clamped at 177. It is done on the 12th frame,
		// because 1+15*12=181.
		stage.fadeLevel+=15;
	
		stage.drawFade(g, stage.fadeLevel);
		// From here on every call reaches 177 again at once, so menus get true each frame.
		if (stage.fadeLevel >= 177) {
			stage.fadeLevel = 177;
			return true;
		}
		}
	return false;
	}
	private Image logoImage = null;
	private Image finalImage;
	/**
	 * Inputs are ignored until the intro finishes, because animateIntro returning false exits
	 * first.
	 */
	private void paintCover(Graphics g) {
		if (!animateIntro(g)) return;
		final Image hint = GameResources.bgU;
		GameScreen.drawClipped(hint, 1, 210, 0, 12, hint.getWidth(),
		10);
		if (GameScreen.prevKey != 268435455) {
			GameScreen.playSoundOnce(okSound);
			requestState(2);
		}
		// tick runs 0 to 7 through &7, so this image shows on 4 frames out of every 8.
		if (tick<4)
			g.drawImage(GameResources.bgY, 88, 50, Graphics.HCENTER
		| Graphics.TOP);
		tick++;
		tick&=7;
	}
	public static byte netState = -1;
	public static boolean loggedIn = false;
	ActivationClient payment = new ActivationClient(this);
	public static byte payType = 0;
	/**
	 * The panel opens from the previous screen's panelY (110 after a menu closes) by 15 per frame.
	 * It stops at 35, the first value not above 40. Keys are read only once it is open.
	 */
	public void paintConfirm(Graphics g) {

		if (!animateIntro(GameScreen.graphics)) return;
		
		int curtainState=0;
		// Once a choice is made, the open branch is left and the curtain closes by 15 per frame.
		// At 110 the two bands cover all 220 rows and the transition is requested.
		if (!declined && !accepted && panelY>40){
			panelY-=15;
		}else curtainState=1;
		if (curtainState!=0){
		switch (GameScreen.prevKey) {
		case -7:
			declined = true;
			break;
		case -6:
		case -5:
		case 53:
			accepted = true;
			break;
		}

		if (accepted || declined) {
			panelY+=15;
			if (panelY>=110){
				panelY=110;
				// Accepting wipes the save before a new game starts at mode 10 with 2 lives and no
				// bells.
				if (accepted) {
					saveDefault();
					stage.bellCount=0;
					stage.lives=2;
					stage.displayLevel=0;
					requestState(6);
					stage.active=false;
					StageScreen.cheatCounter=0;
					stage.requestMode(10);
				}else if (declined) {
					
					requestState(2);
				}
			}
		}}
		if (curtainState!=0){
		drawOutlinedString(g,"已有存档将被清除，", 88, 74, Graphics.HCENTER
				| Graphics.TOP,15988227,16160);
		drawOutlinedString(g,"是否开始新游戏？", 88, 101, Graphics.HCENTER
				| Graphics.TOP,15988227,16160);
				}
		drawCurtain(g, panelY);
		if (curtainState!=0){
		drawSoftKeyButton(g,false);
		drawSoftKeyButton(g,true);
			}

	}
	/**
	 * Shows one of the help arrays, picked by state. Credits, intro and story scroll inside a
	 * clipped band from y 45 to y 175. Contact and controls are static and centred.
	 */
	private void paintList(Graphics g) {
		
		// In mode 1 the current stage frame is drawn under a 177 fade, in place of the cover.
		if (mode==0) {
			if (!animateIntro(GameScreen.graphics)) return;
		} else{
			
			stage.renderFrame(g);
			stage.drawFade( g, 177);
			}
	int curtainState=0;
	// Unlike the other panels, accepted is not checked here, so only the close key ends the list.
	if (!declined && panelY>40){
		panelY-=15;
	}else curtainState=1;
		if (curtainState!=0){
		
			switch (GameScreen.prevKey) {
			case -7:
				GameScreen.playSoundOnce(okSound);
				declined = true;
				break;
			}
			// a held key scrolls the text faster
			switch (GameScreen.lastKey) 
			{
			case -5:
			case -2:
			case 53:
			case 56:
				listOffset+=2;
				break;
			}

			if (declined) {
				panelY+=15;
				if (panelY>=110){
					panelY=110;
					requestState(9);
				}
			}
			g.setColor(13292041);
			String[] arr=null;
			int count=0;
			int itemOffset=0;
			int sumHeight=0;
			// padding 45 gives a clip band from 45 to 220-45=175, 130 pixels high, centred on row
			// 110.
			int padding=45;
			
			if (state==12){
				arr=GameResources.contact;
				count=arr.length;
				// Horizontal centring uses the width of the second line only, so the array needs
				// at least two entries.
				itemOffset=(176-GameScreen.smallFont.stringWidth(arr[1]))/2;
				for (int i = 0; i < count; i++) 
					g.drawString(arr[i],itemOffset,110-count*18/2+i*18,20);
				
				
			}else if (state==11){
				arr=GameResources.controlsText;
				count=arr.length;
				// Centres a block 8 glyphs wide. Lines are placed 18 pixels apart around row 110.
				// For example, 4 lines start at 110-36=74.
				itemOffset=(176-8*GameEngine.charWidth)/2;
					
				for (int i = 0; i < count; i++) 
					g.drawString(arr[i],itemOffset,110-count*18/2+i*18,20);
				
			}else if (state==13){
				arr=GameResources.credits;
				count=arr.length;
				sumHeight=count*(18);
					// The clip must be restored at once, or the curtain and soft keys would be
					// clipped as well.
					g.setClip(0,padding,176,220-padding*2);  
				for (int i = 0; i < count; i++) 
					g.drawString(arr[i], 88, 110-listOffset+i*18,Graphics.HCENTER|Graphics.TOP);
					g.setClip(0,0,176,220);
				
				if (++listOffset>sumHeight+110-padding)
					listOffset = -110+padding;
			}else if (state==10){
				arr=GameResources.introText;
				count=arr.length;
				sumHeight=count*(18);
				itemOffset=(176-9*GameEngine.charWidth)/2;
					g.setClip(0,padding,176,220-padding*2);   
				for (int i = 0; i < count; i++) 
					g.drawString(arr[i],itemOffset,110-listOffset+i*18,20);
					g.setClip(0,0,176,220);
					if (++listOffset>sumHeight+110-padding)
						listOffset = -110+padding;
			}else if (state==15){
				arr=GameResources.storyText;
				count=arr.length;
				sumHeight=count*(18);
				itemOffset=(176-9*GameEngine.charWidth)/2;
					g.setClip(0,padding,176,220-padding*2);   
				for (int i = 0; i < count; i++) 
				{
					// only lines inside the visible band are drawn
					int itemY=110-listOffset+i*18;
					// A line is drawn if any part of its 18-pixel row overlaps the band from 45 to
					// 175.
					if (itemY+18>=padding && itemY<=padding+220-padding*2)
					g.drawString(arr[i],itemOffset,110-listOffset+i*18,20);
				}
					g.setClip(0,0,176,220);
					if (++listOffset>sumHeight+110-padding)
					listOffset = -110+padding;
			}
		}

		drawCurtain(g, panelY);
		if (curtainState!=0){
		drawSoftKeyButton(g,false);
			}
	
	}
	/**
	 * Draws straight to GameScreen.graphics rather than a passed-in Graphics, so it can be called
	 * without a paint argument.
	 */
	public static void paintPaused() {
		GameScreen.graphics.setColor(0);
		GameScreen.graphics.fillRect(0, 0, 176,220);

		GameScreen.graphics.setColor(0xFFFFFF);
		GameScreen.graphics.drawString("游戏暂停中...", 88, 101,Graphics.HCENTER | Graphics.TOP);
		drawLeftSoftKeyText("继续游戏",0xFFFFFF);
	}
	/**
	 * height is the thickness of both black bands. 110 covers the 220-row screen, and 40 leaves
	 * the middle 140 rows open.
	 */
	public void drawCurtain(final Graphics g, final int height) {
		g.setColor(0);
		g.fillRect(0, 0, 176,height);
		g.fillRect(0, 220-height, 176,height);
		
		// The blinking corner image appears only when the top band is more than 20 pixels tall.
		if (height>20){
			drawBlinkImage(g,uiSheet.getDefaultImage(15),0,0);
			}
		
		// The border image is tiled twice along each band's inner edge. On the top band it sits 4
		// pixels above the edge, and on the bottom band 4 pixels below it.
		Image ar = uiSheet.getDefaultImage(6) ;
		int aX = 0;
		int aY = (height-4-ar.getHeight());
		g.drawImage(ar,aX, aY, 20);
		g.drawImage(ar,aX+ar.getWidth(), aY, 20);
		aY = 220-height+4;
		g.drawImage(ar,aX, aY, 20);
		g.drawImage(ar,aX+ar.getWidth(), aY, 20);
	}
	/**
	 * animTick counts 0 to 19. The first 10 calls use clip arguments (0,0,23,21) and the next 10
	 * use (0,21,23,19), so the image toggles every 10 frames.
	 */
	public void drawBlinkImage(final Graphics g, Image im, int x, int y) {
		int period = 20;
		animTick++;
		animTick%=period;
		GameScreen.drawClipped(im, x, y, 0,animTick/(period/2)==0 ?0 : 21, 23,animTick/(period/2)==0 ? 21: 19);
	}
	/**
	 * Coming from the cover, the panel grows from 0 to 40 by 10. From any other screen it shrinks
	 * to 40 by 15. Once it is accepted, it closes regardless of its position.
	 */
	private void paintMenu(Graphics g) {
	
		if (!animateIntro(GameScreen.graphics)) return;
		final Image menuSheet = GameResources.menuItems;
		int curtainState=0;
		// Keeps the closing path running after a choice, even if the opening animation had not
		// finished.
		if (accepted){
			curtainState=1;
		}
		else if (prevState==0){
			panelY+=10;
			if (panelY>=40){
				panelY=40;
				curtainState=1;
			}
		}else{
			panelY-=15;
			if (panelY<=40){
				panelY=40;
				curtainState=1;
			}
		}
		if (curtainState!=0){
			
			// without a save the "continue" entry is left out
			final boolean isFull = GameScreen.getSaveByte(1)==1;
			// Without a save the list has 5 entries instead of 6. Both wrap helpers get the
			// shorter count so the cursor never lands on the missing entry.
			switch (GameScreen.prevKey) {
				case -6:
				case -5:
				case 53:
					GameScreen.playSoundOnce(okSound);
					accepted = true;
				
					break;
				case -2:
				case 56:
					GameScreen.playSoundOnce(selectSound);
					selected = GameScreen.wrapIncrement(selected, 6-(isFull ? 0 : 1),
							true);
					break;
				case -1:
				case 50:
					GameScreen.playSoundOnce(selectSound);
					selected = GameScreen.wrapDecrement(selected, 6-(isFull ? 0 : 1),
							true);
					break;
				
			}

			if (accepted) {
				
				panelY+=15;
				if (panelY>=110){
					panelY=110;
				// Without a save, selected is shifted by 1, so case 0 (load) can only be reached
				// when a save exists. For example, the first row with no save gives case 1, which
				// starts a new game directly.
				switch (selected+(isFull ? 0 : 1)) {
				case 0:
					loadGame();
					
					requestState(6);
					stage.active=true;
					stage.requestMode(16);
					break;
				case 1:
					// With a save, case 1 goes through confirmation state 14, because a new game
					// erases the save.
					if (!isFull){
						stage.bellCount=0;
						stage.lives=2;
						stage.displayLevel=0;
						requestState(6);
						stage.active=false;
						StageScreen.cheatCounter=0;
						stage.requestMode(10);
					}else{
						requestState(14);
			
					}
					
					break;
				case 2:
					
					requestState(125);
					break;
				case 3:
					requestState(8);
					break;
				case 4:
					requestState(9);
					break;
				case 5:
					
					requestState(124);
					break;
				}
				
			}
			}
			// Centres the list vertically at 22 pixels per row: 6 rows start at (220-132+2)/2=45
			// and 5 rows at 56.
			int y = (220-(6-(isFull ? 0 : 1))*22+2)/2;
			
			int listSprite=0;
			for (int i = 0; i < 6-(isFull ? 0 : 1); i++) {
				
				boolean sel = selected == i;
				// Maps each row to its sprite in the sheet, 20 pixels per sprite. The same gap is
				// skipped as in the selection switch, so sprite 6 always belongs to case 2.
				switch (i){
					case 0: listSprite=(isFull ? 0 : 1);break;
					case 1: listSprite=(isFull ? 1 : 6);break;
					case 2: listSprite=(isFull ? 6 : 2);break;
					case 3: listSprite=(isFull ? 2 : 3);break;
					case 4: listSprite=(isFull ? 3 : 4);break;
					case 5: listSprite=4;break;
				}
				
					// The selected row moves one pixel per cursorPhase: left, up, right, then
					// down. cursorPhase advances every second tick.
					GameScreen.drawClipped(menuSheet, 41+(sel?cursorPhase ==0?-1:cursorPhase==2?1:0:0), y+i*22+(sel? cursorPhase ==1?-1:cursorPhase==3?1:0:0),0, listSprite * 20, 95,20);
						// The logo overlay switches between source rows 0 and 10. tick%5/3 gives 0
						// for remainders 0 to 2 and 1 for 3 and 4.
						if (listSprite==6 && logoImage!=null){
								GameScreen.drawClipped(logoImage,
										143,y+22*i+5, 0,tick%5/3*10, 22, 10);
							}
				}
			// cursorOffset goes up by 7 per frame and is capped at 35. The sparkle slides from x
			// -25 to 10 in five frames after each entry.
			drawSparkle(g, -25+cursorOffset, (y-2+selected*22)-5);
			cursorOffset+=7;
			if (cursorOffset>=35)
				cursorOffset=35;
			tick++;		
			if (tick%2==0){
			 cursorPhase++;
			 cursorPhase%=4;
			}
		}
		drawCurtain(g, panelY);
		if(curtainState!=0)
				g.drawImage(GameResources.bgU, 88,220 , Graphics.HCENTER |Graphics.BOTTOM);
	
	}
	/**
	 * sparkleTick runs 0 to 9. Frame 0 (ticks 0 to 4) and frame 1 (5 to 9) use different clip
	 * heights and offsets for the image drawn right-aligned.
	 */
	public void drawSparkle(final Graphics g, final int baseX, final int baseY) {
		final int frame = (sparkleTick/5);
		final int y =  frame==0?baseY+21:baseY+11;
		final int x =  frame==0?baseX+9:baseX+10;
		SpriteDraw.drawAligned(g, uiSheet.getDefaultImage(17), x, y, 0, frame==0?0:28, 50,frame==0?28 :32, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(uiSheet.getDefaultImage(21), baseX , baseY, 20);
		sparkleTick++;
		sparkleTick%=10;
	}
	
	/**
	 * The help menu uses the curtain pattern of paintConfirm. Its five rows are fixed at y 55 plus
	 * 22 per row, and each maps to one text state.
	 */
	private void paintSelect(Graphics g) {

		if (mode==0) {
			if (!animateIntro(GameScreen.graphics)) return;
		} else{
			stage.drawFade( g, 177);
			}
	
		final Image helpSheet = GameResources.helpMenuItems;
		int curtainState=0;
		if (!accepted && !declined && panelY>40){
			panelY-=15;
		}else curtainState=1;
			if (curtainState!=0){
		
			switch (GameScreen.prevKey) {
			case -7:
				GameScreen.playSoundOnce(okSound);
				declined = true;

				break;
			case -6:
			case -5:
			case 53:
			GameScreen.playSoundOnce(okSound);
				accepted = true;

				break;
			case -2:
			case 56:
			GameScreen.playSoundOnce(selectSound);
				selected = GameScreen.wrapIncrement(selected, 5, true);
				break;
			case -1:
			case 50:
			GameScreen.playSoundOnce(selectSound);
				selected = GameScreen.wrapDecrement(selected, 5, true);
				break;
			
			}

			// Selection order maps to states 10, 11, 15, 12 and 13, the intro, controls, story,
			// contact and credits arrays.
			if (accepted || declined) {
				panelY+=15;
				if (panelY>=110){
					panelY=110;
					if (accepted) {
						switch (selected) {
						case 0:
							requestState(10);
							break;
						case 1:
							requestState(11);
							break;
						case 2:
							requestState(15);
				
							break;
						case 3:
							requestState(12);
				
							break;
						case 4:
							requestState(13);
				
							break;

						}
					}else {
					
						// Closing returns to where the help menu was opened from: the main menu in
						// mode 0, or the game in mode 1.
						requestState(mode==0?2:6);
						if (mode==1)
							stage.requestMode(1);
					}
				}
			}
			int y = 55;
		
			for (int i = 0; i < 5; i++) {
				
				boolean sel = selected == i;
					GameScreen.drawClipped(helpSheet, 41+(sel?cursorPhase ==0?-1:cursorPhase==2?1:0:0), y+i*22+(sel? cursorPhase ==1?-1:cursorPhase==3?1:0:0),0, i * 20, 95,20);
			}
			drawSparkle(g, -25+cursorOffset, (y-2+selected*22)-5);
			cursorOffset+=7;
			if (cursorOffset>=35)
				cursorOffset=35;
			tick++;		
	}
			if (tick%2==0){
			 cursorPhase++;
			 cursorPhase%=4;
			}
			
		drawCurtain( g, panelY);
		if (curtainState!=0){
			drawSoftKeyButton(g,false);
			drawSoftKeyButton(g,true);
		
		}
	}
	
	/**
	 * The volume changes in steps of 20 within 0 to 100. It is written to save slot 17 only when
	 * the screen is closed.
	 */
	private void paintOptions(Graphics g) {

		if (mode==0) {
			if (!animateIntro(GameScreen.graphics)) return;
		} else{
			stage.drawFade( g, 177);
			}
		int curtainState=0;
	
		if (!declined && panelY>40){
			panelY-=15;
		}else curtainState=1;
		if (curtainState!=0){
		switch (GameScreen.prevKey) {
		case -7:
			GameScreen.playSoundOnce(okSound);
			// Persisting on close rather than on each step means a single write per visit.
			GameScreen.setSaveByte((byte) GameScreen.volume, 17);
			GameScreen.saveData();
			declined = true;
			break;
		case -4:
		case 54:
			GameScreen.volume+=20;
			if (GameScreen.volume>100) GameScreen.volume=100;
			GameScreen.playSoundOnce(okSound);
			break;
		case -3:
		case 52:
			GameScreen.volume-=20;
			if (GameScreen.volume<0) GameScreen.volume=0;
			GameScreen.playSoundOnce(okSound);
			break;

		}

		if (declined) {
			panelY+=15;
			if (panelY>=110){
				panelY=110;
				requestState(mode==0?2:6);
				if (mode==1)
					stage.requestMode(1);
			}
		}
		int len = 63;
		g.drawImage(uiSheet.getDefaultImage( 22), 88, 100, Graphics.HCENTER
		| Graphics.TOP);	
		// The slider knob is placed at 72+63*volume/100. Volume 0 gives 72, 60 gives 109 after
		// integer division, and 100 gives 135.
		g.drawImage(GameResources.elSheet.getDefaultImage( 0), 72+len*GameScreen.volume/100, 104,20);
		}
		 
		drawCurtain( g, panelY);
		if (curtainState!=0)
		drawSoftKeyButton(g,false);
	}
	/**
	 * Both buttons come from one 70-pixel-wide sheet. The left uses source x 35 and draws at x 0,
	 * and the right uses source x 0 and draws at 141 so that 141+35 ends at 176.
	 */
	public void drawSoftKeyButton(final Graphics g,boolean left){
		final Image buttons = uiSheet.getDefaultImage( 24);
		
				GameScreen.drawClipped(buttons, left?0:141, 201, left?35:0,0,35,19);
	
	}
	/**
	 * Either answer sets the volume to 0 or 100 and moves to the cover. Leaving state 4 releases
	 * soundIcon through exitState.
	 */
	private void paintSoundPrompt(Graphics g) {
		GameScreen.clearScreen(0);
		switch (GameScreen.prevKey) {
		case -7:
			GameScreen.volume = 0;
			requestState(0);
			break;
		case -6:
		case -5:
		case 53:
			GameScreen.volume = 100;
			requestState(0);
			break;}
	if (soundIcon!=null)
			g.drawImage(soundIcon, 88, 110, Graphics.HCENTER
					| Graphics.BOTTOM);
		g.setColor(0xFFFFFF);
		g.drawString("开启声音？", 88, 115, Graphics.HCENTER|Graphics.TOP);
		drawLeftSoftKeyText("是", 0xFFFFFF);
		drawRightSoftKeyText("否", 0xFFFFFF);
	}
	private int loadProgress = 0;
	
	private int progressStep=10;
	
	
	/**
	 * The first two frames after entry only clear the screen, as tick climbs from -2 to 0. After
	 * that tick stays 0 while in this state, so every updateLoading call sees an even tick.
	 */
	private void paintLoading(Graphics g) {
		int barY = 32;
		int skip = 3;
	
		// Nothing here increments tick once it reaches 0, so this branch runs only for the entry
		// frames.
		if (tick<0) {
			GameScreen.clearScreen(0);
			tick++;
			return;
		}
		GameScreen.clearScreen(0);
		GameScreen.graphics.setColor(3066306);
		GameScreen.graphics.drawString("加载中...",88, 92,Graphics.TOP | Graphics.HCENTER);

		int barWidth = 100;
		int barTop = barY + 134;
		// Subtraction binds tighter than the shift, so barX is (176-100)>>1=38, which centres the
		// 100-pixel bar.
		int barX = 176 - barWidth >> 1;
		GameScreen.graphics.setColor(598825);
		GameScreen.graphics.fillRect(barX, barTop, barWidth
		, 4);
		GameScreen.graphics.setColor(281460);
		GameScreen.graphics.drawRect(barX - 1, barTop - 1, barWidth
				+ 2, 6);

		GameScreen.graphics.setColor(3066306);
		// Clamped to 1..100 for drawing only. The -1 start shows a 1-pixel fill, and values past
		// 100 show a full bar while the counter runs on to 150.
		int progress = loadProgress;
		if (progress <= 0)
			progress = 1;
		if (progress > 100)
			progress = 100;
		GameScreen.graphics.fillRect(barX, barTop,barWidth*progress/100
				, 5);	
		GameScreen.graphics.setColor(1278093);
		GameScreen.graphics.fillRect(barX, barTop+skip,barWidth*progress/100
				, 2);	
		updateLoading();
	}

	public static int loadCounter=0;
	/**
	 * Each call replaces loader with a new thread and sets loadDone to false until stopLoading is
	 * called.
	 */
	public synchronized void startLoading(int step){
		loadStep=step;
		loadDone=false;
		loader=new EngineStopper(this);
		new Thread(loader).start();
		loadCounter=0;
	}
	/**
	 * Marks loading finished and clears the step, which lets updateLoading advance past its
	 * waiting points.
	 */
	public static synchronized void stopLoading(){
		loadDone=true;
		loadStep=-1;
		loader=null;
	}
	private static boolean loadDone = true;
	/**
	 * Shares the engine's lock with startLoading, so the step cannot change while it runs.
	 * Failures are only logged, and the progress bar then continues as if the step succeeded.
	 */
	public final synchronized void runLoadStep() {
		switch (loadStep) {
			case 0:
				try {
					loadInit();	
				} catch (Exception e) {
					Logger.log("loading 0 err!");
				}

				break;
			case 1:
				try {
					loadAssets();
				} catch (Exception e) {
					Logger.log("loading 1 err!");
				}
	
				break;
			
		}
	}
	
	/**
	 * Trace with step 10 from -1: -1, 9, 19, 29, then 39 (quotient 3) starts step 0. Next, 49
	 * (quotient 4) waits for it. 69 starts step 1 and 79 waits. At 159 the cover is requested.
	 */
	private void updateLoading(){
		if (tick%2==0)
		{
			try {
				// Cases 3 and 6 run only once each, because progress has already moved past them
				// on the next call.
				switch (loadProgress / progressStep) {
				case 3:
					startLoading(0);
					break;
				case 6:
					startLoading(1);
					break;
				case 4:
				case 7:
					// the progress bar waits until the background load is done
					if (!loadDone)
						return;
					break;
				}
			} catch (Exception e) {
				Logger.logTagged("loading err:",e.getMessage());
			}
		}

		// 100+10*5 is 150, so the bar stays full for a few extra advances before the cover is
		// requested.
		if (loadProgress>=100+progressStep*5){

			requestState(0);
		}

		// Skipped when a waiting case returned early, which freezes the bar until the load thread
		// finishes.
		if (tick%2==0)
		loadProgress+=progressStep;
	}
	
	public void keyPressed(int keyCode) {
		if (stage!=null)
		stage.keyPressed(keyCode);
	}
	
	public void keyReleased(int keyCode) {
		if (stage!=null)
		stage.keyReleased(keyCode);
	}

	/**
	 * Uses lineLengths from the most recent wrapLines call, so the string must be the one that was
	 * wrapped. Lines are drawn 18 pixels apart from y.
	 */
	public void drawWrappedText(Graphics g, String string, int x, int y, int alignment) {
		
		g.setFont(GameScreen.smallFont);
		g.setColor(0XFFFFFF);
		int lineStart = 0;
		// lineLengths[i] is the length of line i-1, so lineStart adds up all earlier lines. For
		// lengths {3,7,8,4}, the lines are 0..7, 7..15 and 15..end.
		for (int i = 0; i < lineLengths[0]; i++) {
			if (i == 0) {
				lineStart = 0;
			} else {
				lineStart+=lineLengths[i];
			}
			// The last line always runs to the end of the string, and lineEnd is clamped so
			// substring stays in range.
			int lineEnd = (i + 1 >= lineLengths[0] ? string.length():
				lineStart+lineLengths[i + 1]);
			if (lineEnd>=string.length()) {
				lineEnd=string.length();
			}
			if (lineStart < lineEnd)
				 g.drawString(string.substring(lineStart, lineEnd), x, y + (18) * i, alignment);
			}

	}
	private byte[] lineLengths;
	// result[0] holds the line count, result[1..] the character count of each line
	public byte[] wrapLines(String string,int maxWidth,int baseCharCount) {
		// Each line starts at baseCharCount characters and grows one character at a time while the
		// next one still fits maxWidth. A line therefore keeps its base length even when that is
		// already too wide.
		final int len = string.length();
		int charCount = baseCharCount;
		int lineStart = 0;
	
		// Every line except the last has at least baseCharCount characters, so len/base+1 line
		// slots plus the count slot are enough.
		byte[] result = new byte[len/baseCharCount + 2];
		int idx = 0;
		while (true) {
			// The next character is measured only while one exists, which keeps substringWidth
			// within the string.
			if (len > lineStart+charCount) {
				// For example, with width 166, if 11 characters measure 170 pixels, the line
				// closes with 10 and the next line starts 10 further on.
				if (GameScreen.smallFont.substringWidth(string, lineStart, charCount + 1) > maxWidth) {
					idx++;
					result[idx] = (byte)charCount;
					lineStart += charCount ;
					charCount = baseCharCount;
				} else {
					charCount ++;
				}
			} else {
				// The remainder, at most charCount characters, becomes the final line.
				idx++;
				result[idx] = (byte)(len-lineStart);
	
				break;
			}
		}


		// Counts and lengths are stored as bytes, so they are valid only up to 127.
		result[0] = (byte) idx;
		return result;
		
	}

	/**
	 * Shows the activation response. Confirming a successful activation saves the result, either
	 * slot 0x61 set to 1 or payType 1 in slot 0x51. It then enters the menu when netState is 2,
	 * and the game otherwise. An unsuccessful attempt goes back to the activation prompt.
	 */
	private void paintContinue(Graphics g) {
	
		g.setColor(0);
		g.fillRect(0, 0, 176,220);
			g.setColor(0xFFFFFF);
				drawWrappedText(g,payment.getResponse(),88, 90,Graphics.HCENTER | Graphics.TOP);
				
				
				if (ActivationClient.activated) {
					drawLeftSoftKeyText("继续", 0xFFFFFF);
				} else {
					drawLeftSoftKeyText("返回", 0xFFFFFF);
					drawRightSoftKeyText("退出", 0xFFFFFF);
				}
				
				// The right key ends the application only when activation failed. After a success
				// it does nothing.
				switch (GameScreen.prevKey) {
				case -7:
					if (!ActivationClient.activated)
					GameScreen.requestStop();
					break;
				case -6:
				case -5:
				case 53:
					if (ActivationClient.activated) {
						loggedIn = true;
						// Slot 0x51 is the one loadInit reads to set ActivationClient.activated on
						// the next start.
						if (payment.charged) {
							
							GameScreen.setSaveByte((byte) 1,0x61);
							GameScreen.saveData();
						} else {
							payType = 1;
							GameScreen.setSaveByte(payType,0x51);
							GameScreen.saveData();

						}
						GameScreen.setShown(true);
						if (netState == 2) {
							 requestState(2);
						} else {
							requestState(6);
							stage.requestMode(0);
						}
					} else {
						payType = 0;
						requestState(64);
					}
					break;
				}
		
	}
	public void startPayment() {
		requestState(66);
	}

	/**
	 * The drawn width of the label is computed but not used. The label sits one font height above
	 * row 110.
	 */
	private void paintActivating(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176,220);
			g.setColor(0xFFFFFF);
			String txt="激活中";
			GameScreen.smallFont.stringWidth(txt);
			int hd = GameScreen.smallFont.getHeight();
			int xx = 88;
			int yy = 110 - hd;
			g.drawString(txt, xx, yy, Graphics.HCENTER | Graphics.TOP);
			
				dotTick++;
				dotTick%=30;
				int spacing = 8;
				// dotTick cycles 0 to 29, so 0 to 5 dots appear at 8-pixel spacing from x 71, one
				// more every 5 frames.
				for (int i = 0; i < dotTick/5; i++) 
				g.fillRect(xx - 1 - 2*spacing + i*spacing, yy + hd + 5, 2, 2);
		
	}
	private int dotTick = 0;

	private int scrollY = 0;
	/**
	 * Short text is centred. Text taller than the screen scrolls in 18-pixel steps inside a clip
	 * from y 18, with triangle markers where more lines lie above or below.
	 */
	private void paintActivateList(Graphics g) {
		final byte lines = lineLengths[0];
		final int infoH = 18*(lines+1);
		final int viewH=184;
		// 184%18 is 4, so the visible band is 180 pixels, exactly 10 lines.
		int infoHeight = viewH-(viewH%18);
			// Scrolling starts at 12 lines, because 18*13=234 is greater than 220.
			boolean flag = infoH>220;
		g.setColor(0);
		g.fillRect(0, 0, 176,220);
			g.setColor(0xFFFFFF);
			if (!flag)
				drawWrappedText(g,activationText,88, 110-(lines/2)*18,Graphics.HCENTER | Graphics.TOP);
			else{
				g.setClip(0, 18, 176, infoHeight);
					drawWrappedText(g,activationText,88, 18+scrollY,Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 0, 176, 220);
				if (scrollY<0)
					g.fillTriangle(88, 2,82, 6,94, 6);
				// scrollY ranges from 180-lines*18 up to 0. With 14 lines that is -72 to 0, four
				// key presses end to end.
				if (scrollY>infoHeight-lines*18)
					g.fillTriangle(88, 218, 82, 214, 94,214 );
			}
			drawLeftSoftKeyText("激活", 0xFFFFFF);
			drawRightSoftKeyText("退出", 0xFFFFFF);
			switch (GameScreen.prevKey) {
				case -7:
					GameScreen.requestStop();
					break;
				case -6:
				case -5:
				case 53:
						GameScreen.setShown(false);
						requestState(65);
						break;
				case -2:
				case 56:
					scrollY-=18;
					if (scrollY<(infoHeight-lines*18))
						scrollY=infoHeight-lines*18;
				
					break;
				case -1:
				case 50:
					scrollY+=18;
					if (scrollY>0)
						scrollY=0;
				
					break;
			}
		
			}
	/**
	 * After the platform request the MIDlet is destroyed, so state 125 normally ends the
	 * application. Any exception is ignored, and the state's paint screen then waits for a key.
	 */
	private void openPortal() {
		
		try {
			STA.instance.platformRequest(
					"http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
			STA.instance.notifyDestroyed();
		} catch (Exception e) {
				
		}
	}
	/**
	 * The left key returns to the menu in mode 0, or to the game in mode 1. Confirming goes to the
	 * more-games screen, state 123.
	 */
	private void paintExitConfirm(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176,220);
			g.setColor(0xFFFFFF);
				String question="确认退出？";
				// split into two lines when it does not fit the screen width
				if (question.length()>maxChars){
					// When the question exceeds maxChars, it splits after 4 characters into two
					// lines set around row 110.
					g.drawString(question.substring(0, 4), 88, 108, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawString(question.substring(4,question.length()), 88, 112, Graphics.HCENTER | Graphics.TOP);
				}
				else
				g.drawString(question, 88, 101, Graphics.HCENTER | Graphics.TOP);
				
					drawLeftSoftKeyText("是", 0xFFFFFF);
					drawRightSoftKeyText("否", 0xFFFFFF);
				
				switch (GameScreen.prevKey) {
				case -7:
					if (mode==0)
						requestState(2);
					else{
						requestState(6);
						stage.requestMode(1);
					}
					break;
				case -6:
				case -5:
				case 53:
						requestState(123);
					
					break;
				}
		
	}
	/**
	 * The number of whole CJK glyphs that fit in the 176-pixel width, and the limit for
	 * single-line text on the exit screens.
	 */
	static final int maxChars = 176/GameScreen.smallFont.stringWidth("正");
	/**
	 * Confirming goes to state 125, which triggers the platform request on entry. The right key
	 * ends the application.
	 */
	public void paintMoreGames(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, 176,220);
		if (finalImage!=null)
		g.drawImage(finalImage, 0, 0,
		Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		String gamesText="更多精彩游戏";
		String channelText="尽在游戏频道";
		
		g.drawString("wap.games.example",88,111, Graphics.HCENTER |Graphics.TOP);

		if (channelText.length()>maxChars){
			g.drawString(channelText.substring(0, 4), 88, 90, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(channelText.substring(4,channelText.length()), 88, 94, Graphics.HCENTER | Graphics.TOP);
		}else 
			g.drawString(channelText,88,83, Graphics.HCENTER | Graphics.TOP);

		if (gamesText.length()>maxChars)
		{
		g.drawString(gamesText.substring(0, 4), 88, 72, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(gamesText.substring(4,gamesText.length()), 88, 76, Graphics.HCENTER | Graphics.TOP);
		}else 
		g.drawString(gamesText, 88, 65, Graphics.HCENTER | Graphics.TOP);
	
			drawLeftSoftKeyText("确认", 0xFFFFFF);
			drawRightSoftKeyText("退出", 0xFFFFFF);
			// Each text line splits after 4 characters only when longer than maxChars. Otherwise
			// it is drawn in one line a little higher.
			switch (GameScreen.prevKey) {
			case -7:
				GameScreen.requestStop();
				break;
			case -6:
			case -5:
			case 53:
				requestState(125);
				
				break;
			}
	
		}
}
