/*
 * Animates and draws one actor in one of five types. Types 0 to 2 are posed bodies built from
 * sub-rectangles of a sprite sheet, and types 3 and 4 are whole images. update advances frame and
 * timer for the current mode, sets hit and attack boxes, and ends some modes on its own; then it
 * decays meter and counts down the hit flash. draw reads the same mode and frame to choose parts
 * through drawPart, and it also writes poseWidth, the pose offsets and, in some states, boxes and
 * speeds, so update's next tick depends on it. setMode resets frame and timer on every real
 * change, and several branches read timer == 0 as the first tick of a mode.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import app.game.GameScreen;

/**
 * Builds on Sprite3, whose fields animState, mode, frame, timer, facing, posX/posY and dirX/dirY
 * and whose box setters are used throughout; here animState holds the constructor's type, not an
 * animation step.
 */
public class Bubble extends Sprite3 {

	public boolean superJump = false;
	public boolean jumping, altPose;
	/**
	 * HURT writes savedSpeedX and savedSpeedY back into dirX and dirY. alternate counts type 0
	 * GIMMICK draws: it is reset on frame 0 and raised after each frame-1 draw.
	 */
	public int savedSpeedX, savedSpeedY, alternate, prevX, prevY;
	public int timer2 = 0;
	/**
	 * Set when meter reaches its cap of 13 in BLOWUP; the decay step clears it whenever meter is
	 * below 13 at the end of a tick that did not start in BLOWUP.
	 */
	public boolean animDone = false;
	
	/**
	 * Counts ticks outside BLOWUP, and meter drops by one on every fifth, so a full meter of 13
	 * takes about 65 such ticks to drain.
	 */
	private int decayTick = 0;
	
	/**
	 * Rises by one per BLOWUP tick and is capped at 13; reaching the cap ends BLOWUP, so from 0 it
	 * takes 13 ticks.
	 */
	public int meter = 0;
	
	/**
	 * Set by draw for each pose as the shift from posX/posY to the drawn box; draw is the only
	 * place in this class that reads them.
	 */
	private int poseOffsetX = 0;
	private int poseOffsetY = 0;
	
	/**
	 * Flips between 0 and 1 every third tick of type 2's charge-up, mode 14, and draw lifts the
	 * part by it to make a one-pixel jitter.
	 */
	private int toggle = 0;
	
	/**
	 * Maps type 0's WANDER frame, which update cycles 0 to 3, to pose 1, 0, 1, 2, so the neutral
	 * pose 1 shows on every other tick.
	 */
	private static final byte[] frameIndexes = { 1, 0, 1, 2 };
	
	/**
	 * Source rectangles {x, y, width, height} in type 0's sheet, indexed by drawPart's id; the
	 * width also sets where a mirrored part lands.
	 */
	private static final int[][] rectsType0 = {
		{  0,   0,  27, 22 },
		{ 27,   0,  27, 22 },
		{ 54,   0,  27, 22 },
		{  0,  22,  25, 17 },
		{ 26,  22,  28, 19 },
		{ 32, 161,  27, 19 },
		{  0,  41,  29, 23 },
		{ 29,  41,  16, 21 },
		{ 52,  41,  29, 23 },
		{  0,  64,  39, 41 },
		{ 39,  64,  39, 41 },
		{  0, 105,  30, 41 },
		{ 30, 105,  51, 42 },
		{  0, 146,  32, 39 },
		{ 32, 147,  26, 14 },
		{ 54,   0,  25, 38 }
	};
	
	/**
	 * Rectangles in effect image 7 for type 0's GIMMICK swing, indexed by alternate 0 to 2.
	 */
	private static final int[][] rectsLabel = {
		{ 38, 37, 35, 50 },
		{  0,  0, 38, 66 },
		{ 38,  0, 45, 37 },
	};
	
	/**
	 * Source rectangles for type 1, indexed by drawPart's id; most poses stack part 12 with one or
	 * more other parts at fixed y offsets.
	 */
	private static final int[][] rectsType1 = {
		{  0,   0,  20, 33 },
		{ 20,   0,  22, 30 },
		{ 42,   0,  20, 30 },
		{ 62,   0,  31, 31 },
		{ 93,   0,  23, 30 },
		{116,   0,  21, 31 },
		{137,   0,  29, 30 },
		{  0,  33,  31, 29 },
		{ 31,  30,  30, 37 },
		{ 61,  31,  38, 47 },
		{ 99,  31,  38, 47 },
		{137,  30,  30, 52 },
		{  0,  62,  20, 19 },
		{ 20,  62,   7,  2 },
		{ 20,  67,  15, 11 },
		{ 35,  67,  14, 11 },
		{166,   0,  24, 19 },
		{167,  19,  25, 19 },
		{167,  38,  29, 12 },
		{167,  50,  17, 22 },
		{184,  50,  20, 19 },
		{167,  72,  17, 10 },
		{184,  74,  19,  8 },
		{192,   0,  25, 22 },
		{204,  22,  27, 43 }
	};
	
	/**
	 * Rectangles in effect image 1; this class draws only entries 4 to 6, as the countdown in type
	 * 1's GIMMICK.
	 */
	public static final int[][] rectsCounter = {
		{  0,  0, 38, 20 },
		{ 38,  0, 18, 18 },
		
		{  0, 20, 25, 26 },
		{ 25, 20, 25, 26 },
		
		{ 50, 18, 16, 28 },
		{ 66, 11, 23, 35 },
		{ 89,  5, 29, 41 },
	};
	
	/**
	 * Source rectangles for type 2, indexed by drawPart's id.
	 */
	private static final int[][] rectsType2 = {
		{  0,  0, 19, 28 },
		{ 19,  0, 22, 29 },
		{ 41,  0, 22, 29 },
		{ 63,  0, 21, 29 },
		{ 85,  0, 19, 31 },
		{  0, 29, 21, 27 },
		{ 21, 29, 21, 27 },
		{ 42, 29, 25, 28 },
		{ 67, 29, 22, 28 },
		
		{  0,  0, 19, 17 },
		{ 89, 31, 19, 25 }
	};
	
	/**
	 * Type selects the body size and which sprite table and update branch are used. Types 3 and 4
	 * are drawn straight from whole images, so only they set drawEnabled here. Any other type
	 * keeps the defaults from Sprite3.
	 */
	public Bubble(byte type) {
		super();
		
		// draw returns at once while visible is false.
		visible = true;
		// update, draw and drawPart all switch on animState. A type outside 0 to 4 matches no
		// branch in any of them, so such an object still runs the meter and flash steps but draws
		// only the debug boxes.
		this.animState = type;
		
		switch (type) {
			
			// frameWidth and frameHeight are the logical body size: hit boxes and the green debug
			// outline use them, while draw sets a separate poseWidth and poseHeight for each pose.
			case 0 :
				
				frameWidth = 27;
				frameHeight = 39;
				
				break;
			
			case 1 :
				
				frameWidth = 20;
				frameHeight = 51;
				
				break;
			
			case 2 :
				
				frameWidth = 19;
				frameHeight = 28;
				
				break;
			
			case 3 :
				
				frameWidth = 65;
				frameHeight = 38;
				drawEnabled = true;
				
				break;
			
			case 4 :
				
				frameWidth = 52;
				frameHeight = 62;
				drawEnabled = true;
				
				break;
			
		}
		
	}
	
	public void update(int targetX, int targetY) {
		
		// A tick that began in the blow-up skips the decay, even when the blow-up ends in it.
		int startMode = mode;
		// mode is the state within the type. It is changed through setMode or by direct writes; a
		// direct write leaves frame and timer as they were.
		switch (animState) {
			
			case 0 :
				
				switch (mode) {
					
					// Idle only refreshes the hit box, inset 4 px on each side: 27 - 8 gives a 19
					// px wide box over the full 39 px height.
					case 0 :
						
						/* STATE 0: IDLE */
						
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						break;
					
					case 1 :
						
						/* STATE 1: WANDER */
						
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						// Advances every tick with no timer; draw maps the frame through
						// frameIndexes.
						frame = (frame + 1) % 4;
						
						break;
					
					case 2 :
						
						/* STATE 2: AIRBORNE */
						
						if (dirY < 0) {
							// Rising (dirY < 0) always shows frame 0 and clears jumping, so frame
							// 1 appears only while falling with jumping still set from earlier.
							frame = 0;
							jumping = false;
						} else if (jumping) {
							frame = 1;
						} else {
							frame = 0;
						}
						
						// Horizontal speed is clamped to -4..4 on each airborne tick; for example,
						// -7 becomes -4.
						if (dirX > 4) {
							dirX = 4;
						}
						if (dirX < -4) {
							dirX = -4;
						}
						
						switch (frame) {
							
							// Frame 0 trims 1 px from width and height and shifts the box 1 px
							// right when facing is 0.
							case 0 :
								
								poseWidth = 29;
								poseHeight = 40;
								
								setHitBox(posX + (facing == 0 ? 1 : 0), posY, poseWidth - 1, poseHeight - 1);
								
								break;
							
							// Frame 1 narrows the box by 8 px; the trimmed strip comes off the
							// left side when facing is 0 and off the right side otherwise.
							case 1 :
								
								poseWidth = 29;
								poseHeight = 40;
								
								setHitBox(posX + (facing == 0 ? 8 : 0), posY, poseWidth - 8, poseHeight - 1);
								
								break;
							
						}
						
						break;
					
					case 3 :
						
						/* STATE 3: HURT */
						
						timer++;
						// setMode leaves timer at 0, so the first HURT tick keeps whatever speed
						// came with the hit, and from the second tick on the saved speeds are
						// written back every tick.
						if (timer > 1) {
							dirX = savedSpeedX;
							dirY = savedSpeedY;
						}
						
						setHitBox(posX + 4, posY + 4, frameWidth - 8, frameHeight - 4);
						
						break;
					
					case 4 :
						
						/* STATE 4: BLOWUP */
						
						poseWidth = 29;
						// The box's y is posY - 4 on frame 0 and posY - 2 on frame 1, following
						// the 2 px bob that draw applies with frame * 2.
						poseHeight = 43;
						
						setHitBox(posX + 4 + (facing == 0 ? 0 : 1), posY + (-4 + (frame * 2)), poseWidth - 10, poseHeight);
						
						// The cap switches straight to AIRBORNE by a direct write, not setMode, so
						// frame and timer carry over into mode 2; animDone marks the finished
						// blow-up.
						meter++;
						if (meter >= 13) {
							meter = 13;
							mode = 2;
							animDone = true;
						}
						
						// Frame toggles between 0 and 1 every second tick.
						timer++;
						if (timer % 2 == 0) {
							frame = (frame + 1) % 2;
						}
						
						break;
					
					case 5 :
						
						/* STATE 5: GIMMICK */
						
						if (timer == 0) {
							frame = 0;
						}
						
						timer++;
						// Every fifth tick advances the frame. After frame 1 the gimmick ends and
						// returns to IDLE when dirY is 0, or to AIRBORNE otherwise. Starting from
						// timer 0, frame 1 begins on tick 5 and the mode ends on tick 10. draw
						// zeroes dirY each time it renders this mode, so the IDLE path is taken
						// unless something else sets dirY in between.
						if (timer % 5 == 0) {
							frame++;
							if (frame > 1) {
								timer = 0;
								frame = 0;
								if (dirY == 0) {
									mode = 0;	
								} else {
									mode = 2;
								}
							}
						}
						
						switch (frame) {
							
							case 0 :
								
								poseWidth = 30;
								poseHeight = 41;
								
								setHitBox(posX + 4, posY, poseWidth - 8, poseHeight - 1);
								
								setAttackBox(0, 0, 0, 0);
								
								break;
							
							case 1 :
								
								poseWidth = 34;
								poseHeight = 38;
								
								// With one draw per update, alternate is 1 only on the second
								// update of frame 1, so the attack box lasts one tick. On stage 5
								// it also reaches 22 px higher and sits 5 px further forward when
								// facing is 1.
								if (alternate == 1) {
									
									if (StageScreen.stage == 5) {
										setAttackBox(posX + 14 + (facing == 1 ? -35 : 0), posY - 22, 40, poseHeight + 22);
									} else {
										setAttackBox(posX + 14 + (facing == 1 ? -40 : 0), posY, 40, poseHeight);
									}
									
								} else {
									setAttackBox(0, posY, 0, 0);
								}
								
								// The hit box is emptied for the swing frame.
								setHitBox(0, 0, 0, 0);
								
								break;
							
						}
						
						break;
					
					case 6 :
					case 16 :
						
						/* STATE 6: BONK */
						
						timer++;
						
						// Mode 6 plays frames 0 and 1 at one step per two ticks, then returns to
						// IDLE or AIRBORNE by dirY: four ticks in all from timer 0. Mode 16 loops
						// the same two frames until other code changes the mode.
						if (mode == 6) {
							
							if (timer % 2 == 0) {
								frame++;
								if (frame > 1) {
									timer = 0;
									frame = 0;
									if (dirY == 0) {
										mode = 0;	
									} else {
										mode = 2;
									}
								}
							}
							
						} else {
							
							if (timer % 2 == 0) {
								frame = (frame + 1) % 2;
							}
							
						}
						
						setHitBox(0, 0, 0, 0);
						
						break;
					
					case 7 :
						
						/* STATE 7: KOd */
						
						setHitBox(0, 0, 0, 0);
						
						break;
					
					case 9 :
						
						/* STATE 9: BEEP */
						
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						jumping = false;
						
						break;
					
				}
				
				// Every type-0 mode except GIMMICK ends the tick with a zero-size attack box at
				// the body. The check reads mode after this tick's changes, so a gimmick that ends
				// this tick is also covered.
				if (mode != 5) {
					setAttackBox(posX, posY, 0, 0);
				}
				
				break;
			
			case 1 :
				
				switch (mode) {
					
					case 0 :
						
						/* STATE 0: IDLE */
						
						timer++;
						// The divisor follows the current frame and timer is never reset here.
						// From timer 0, frame 1 shows at tick 20, frame 0 returns at tick 22, and
						// frame 1 comes back at tick 40; draw overlays part 13 on frame 1.
						if (timer % (frame == 0 ? 20 : 2) == 0) {
							frame++;
							frame = frame % 2;
						}
						
						setHitBox(posX + 3, posY, frameWidth - 6, frameHeight);
						
						break;
					
					case 1 :
						
						/* STATE 1: WANDER */
						
						frame = (frame + 1) % 6;
						
						setHitBox(posX + 3, posY, frameWidth - 6, frameHeight);
						
						break;
					
					case 2 :
						
						/* STATE 2: AIRBORNE */
						
						if (dirY < 0) {
							// Unlike type 0, the falling pose does not depend on jumping: rising
							// shows frame 0 and anything else shows frame 1.
							frame = 0;
							jumping = false;
						} else {
							frame = 1;
						}
						
						if (dirX > 4) {
							dirX = 4;
						}
						if (dirX < -4) {
							dirX = -4;
						}
						
						switch (frame) {
							
							case 0 :
								
								// With frameWidth 20 and frameHeight 51, frame 0's pose is 31 x 46
								// and its hit box is 20 x 40.
								poseWidth = frameWidth + 11;
								poseHeight = frameHeight - 5;
								
								setHitBox(posX, posY, frameWidth, frameHeight - 11);
								
								break;
							
							case 1 :
								
								poseWidth = frameWidth + 10;
								poseHeight = frameHeight - 7;
								
								setHitBox(posX, posY, frameWidth, frameHeight - 7);
								
								break;
							
						}
						
						break;
					
					case 3 :
						
						/* STATE 3: HURT */
						
						timer++;
						if (timer > 1) {
							dirX = savedSpeedX;
							dirY = savedSpeedY;
						}
						
						// The box starts 13 px below posY and moves 10 px left when facing is 1,
						// or 10 px right otherwise.
						setHitBox(posX + (facing == 1 ? -10 : 10), posY + 13, frameWidth, frameHeight - 13);
						
						break;
					
					case 4 :
						
						/* STATE 4: BLOWUP */
						
						timer++;
						if (timer % 2 == 0) {
							frame++;
							frame %= 2;
						}
						
						// draw's BLOWUP branch later replaces this box with a taller 20 x 44 one.
						setHitBox(posX, posY, frameWidth, frameHeight - 11);
						
						meter++;
						// Uses the same cap of 13 as type 0, with the same direct switch to
						// AIRBORNE and the same carry-over of frame and timer.
						if (meter >= 13) {
							meter = 13;
							mode = 2;
							animDone = true;
						}
						
						break;
					
					case 5 :
						
						/* STATE 5: GIMMICK */
						
						if (timer == 0) {
							// Spawns one AnimatedSprite into the shared StageScreen.boss slot on the first
							// gimmick tick, only if the slot is empty. The spawn sits in front of
							// the facing side, and its speed of 10 points the same way.
							if (StageScreen.boss == null) {
								// With frameWidth 20 the spawn sits at posX - 42 when facing is 1,
								// or posX + 24 otherwise, 13 px below posY.
								StageScreen.boss = new AnimatedSprite((byte) 0, (facing == 1 ? posX - 14 + 10 - 38 : posX + frameWidth + 14 - 10), posY + 13, (facing == 1 ? -10 : 10), 0);
							}
						}
						
						timer++;
						// Starting from timer 0, the gimmick ends on the fifth tick. The mode is
						// written directly, so timer stays at 5 and frame is unchanged in the next
						// mode.
						if (timer >= 5) {
							if (dirY == 0) {
								mode = 0;	
							} else {
								mode = 2;
							}
						}
						
						break;
					
					case 6 :
					case 16 :
						
						/* STATE 6: BONK */
						
						timer++;
						
						if (mode == 6) {
							
							if (timer % 2 == 0) {
								frame++;
								if (frame > 1) {
									timer = 0;
									frame = 0;
									if (dirY == 0) {
										mode = 0;	
									} else {
										mode = 2;
									}
								}
							}
							
						} else {
							
							if (timer % 2 == 0) {
								frame = (frame + 1) % 2;
							}
							
						}
						
						setHitBox(0, 0, 0, 0);
						
						break;
					
					case 7 :
						
						/* STATE 7: KOd */
						
						setHitBox(0, 0, 0, 0);
						
						break;
					
					case 9 :
						
						/* STATE 9: BEEP */
						
						jumping = false;
						
						break;
					
					case 15 :
						
						/* STATE 15: SLAM */
						
						timer++;
						// Frame moves from 0 to 1 on the second tick and then holds at 1.
						if (timer % 2 == 0) {
							frame++;
							if (frame > 1) {
								frame = 1;
							}
						}
						
						break;
					
				}
				
				break;
			
			case 2 :
				
				switch (mode) {
					
					case 0 :
						
						/* STATE 0: IDLE */
						
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						break;
					
					case 1 :
						
						/* STATE 1: WANDER */
						
						timer++;
						// Advances the four-pose walk every second tick.
						if (timer % 2 == 0) {
							frame = (frame + 1) % 4;
						}
						
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						break;
					
					case 2 :
						
						/* STATE 2: AIRBORNE */
						
						if (dirY < 0) {
							frame = 0;
							jumping = false;
						} else {
							frame = 1;
						}
						
						if (dirX > 4) {
							dirX = 4;
						}
						if (dirX < -4) {
							dirX = -4;
						}
						
						// Type 2 keeps the same inset box in every airborne frame.
						setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
						
						break;
					
					case 3 :
						
						/* STATE 3: HURT */
						
						timer++;
						if (timer > 1) {
							dirX = savedSpeedX;
							dirY = savedSpeedY;
						}
						
						setHitBox(posX + 4, posY + 3, frameWidth - 8, frameHeight - 3);
						
						break;
					
					case 6 :
					case 14 :
					case 16 :
						
						/* STATE 6: BONK/BUILDUP */
						
						timer++;
						
						// Mode 6 is the same two-frame bonk as the other types and 16 loops it.
						// Mode 14, the charge-up, holds frame 1 and jitters through toggle until
						// it launches.
						if (mode == 6) {
							
							if (timer % 2 == 0) {
								frame++;
								if (frame > 1) {
									timer = 0;
									frame = 0;
									if (dirY == 0) {
										mode = 0;	
									} else {
										mode = 2;
									}
								}
							}
							
						} else {
							
							if (mode == 16) {
								
								if (timer % 2 == 0) {
									frame = (frame + 1) % 2;
								}
								
							} else {
								
								if (timer % 3 == 0) {
									toggle = (toggle + 1) % 2;
								}
								
								frame = 1;
								
								// setMode(14) sets gauge to 30, so from timer 0 the launch fires
								// on the 30th tick. The launch speed is -10 upward and 10 toward
								// the facing side, -10 when facing is 1; the next AIRBORNE tick
								// clamps the horizontal 10 to 4.
								if (timer >= StageScreen.gauge) {
									
									dirX = (facing == 1 ? -10 : 10);
									dirY = -10;
									
									// This goes through setMode, so frame and timer restart at 0,
									// unlike the direct mode writes elsewhere in update.
									setMode((byte) 2);
									
								}
								
							}
							
						}
						
						setHitBox(0, 0, 0, 0);
						
						break;
					
					case 9 :
						
						/* STATE 9: BEEP */
						
						jumping = false;
						
						break;
					
				}
				
				break;
			
			case 3 :
				
				/* ABILITY */
				
				timer++;
				// The frame toggles every second tick, and draw uses it to switch the second
				// image's position and band.
				if (timer % 2 == 0) {
					frame = (frame + 1) % 2;
				}
				
				// A fixed 28 x 15 box, 10 px in and 13 px down, that does not depend on
				// frameWidth.
				setHitBox(posX + 10, posY + 13, 28, 15);
				
				break;
			
			case 4 :
				
				/* ABILITY GHOST */
				
				setHitBox(posX + 12, posY + 12, frameWidth - 24, frameHeight - 29);
				
				break;
			
		}
		
		/* DECAY METER */
		if (startMode != 4) {
			// decayTick is never reset, so after a blow-up the first drop comes on the next
			// multiple of five of this counter, not five ticks later.
			decayTick++;
			if (decayTick % 5 == 0) {
				if (meter > 0) {
					meter--;
				}
			}
			if (meter < 13) {
				// Clears animDone as soon as meter falls below the cap, so it stays true only
				// while meter sits at 13.
				animDone = false;
			}
		}
		
		/* CLEAR SAVED SPEEDY IF NOT HURT */
		if (mode != 3) {
			// A savedSpeedY written while the mode is not 3 survives only if the mode is 3 by the
			// end of the next update.
			savedSpeedY = 0;
		}
		
		/* HANDLE FLASH */
		if (hit) {
			// The flash lasts 25 updates from hitCount 0; types 3 and 4 blink during it by
			// skipping draws on even counts.
			hitCount++;
			if (hitCount >= 25) {
				hitCount = 0;
				hit = false;
			}
		}
		
	}
	
	/**
	 * Renders the current pose at screen position x + offsetX, y + offsetY. Besides drawing, this
	 * also sets poseWidth, poseHeight (the drawn box) and poseOffsetX/Y. For type 1, some states also set the hit
	 * box here, and GIMMICK zeroes speeds, so these side effects depend on draw being called each
	 * frame.
	 */
	public void draw(Graphics g, int offsetX, int offsetY) {
		
		if (!visible) {
			return;
		}
		
		switch (animState) {
			
			case 0 :
				
				switch (mode) {
					
					case 0 :
						
						/* IDLE */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						poseWidth = 27;
						poseHeight = 39;
						
						// Passing offset 1 only to the lower part keeps it at the same place in
						// both directions: at x + 1 for facing 0, and mirrored at 27 - 25 - 1 = 1
						// for facing 1.
						drawPart(g, 0, posX + offsetX, posY + offsetY, facing, 0);
						drawPart(g, 3, posX + offsetX, posY + 22 + offsetY, facing, 1);
						
						break;
					
					case 1 :
						
						/* WANDER */
						
						switch (frameIndexes[frame]) {
							
							case 0 :
								
								// Pose 0 is 1 px wider and 2 px taller than the idle box, and it
								// moves 1 px toward the facing side.
								poseOffsetX = (facing == 1 ? 1 : -1);
								poseOffsetY = -2;
								poseWidth = 28;
								poseHeight = 41;
								
								drawPart(g, 0, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 1);
								drawPart(g, 4, posX + poseOffsetX + offsetX, posY + 22 + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 1 :
								
								poseOffsetX = 0;
								poseOffsetY = 0;
								poseWidth = 27;
								poseHeight = 39;
								
								drawPart(g, 0, posX + offsetX, posY + offsetY, facing, 0);
								drawPart(g, 3, posX + offsetX, posY + 22 + offsetY, facing, 1);
								
								break;
							
							case 2 :
								
								poseOffsetX = 0;
								poseOffsetY = -2;
								poseWidth = 28;
								poseHeight = 41;
								
								// Pose 2 adds an extra 1 px left shift, but only when facing is 1.
								drawPart(g, 0, posX + (poseOffsetX + (facing == 1 ? -1 : 0)) + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 5, posX + (poseOffsetX + (facing == 1 ? -1 : 0)) + offsetX, posY + 22 + poseOffsetY + offsetY, facing, 1);
								
								break;							
							
						}
						
						break;
					
					// Mode 8 shares these poses but draws head part 0 instead of 1 in frame 0.
					// update does not advance frame in mode 8, so the pose is the frame held on
					// entry, 0 after setMode.
					case 2 :
					case 8 :
						
						/* AIRBORNE */
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = (facing == 1 ? 0 : -2);
								poseOffsetY = 0;
								poseWidth = 29;
								poseHeight = 40;
								
								drawPart(g, (mode == 2 ? 1 : 0), posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 2);
								drawPart(g, 8, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 1 :
								
								poseOffsetX = (facing == 1 ? 1 : -1);
								poseOffsetY = 0;
								poseWidth = 29;
								poseHeight = 40;
								
								drawPart(g, 0, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 1);
								drawPart(g, 6, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 2 :
								
								poseOffsetX = 1;
								poseOffsetY = 0;
								poseWidth = 25;
								poseHeight = 38;
								
								drawPart(g, 15, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								break;
							
						}
						
						break;
					
					case 3 :
						
						/* HURT */
						
						poseOffsetX = (facing == 1 ? -2 : 1);
						poseOffsetY = 4;
						poseWidth = 28;
						poseHeight = 35;
						
						drawPart(g, 0, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 1);
						drawPart(g, 14, posX + poseOffsetX + offsetX, posY + 21 + poseOffsetY + offsetY, facing, 0);
						
						break;
					
					case 4 :
						
						/* BLOWUP */
						
						poseOffsetX = (facing == 1 ? 1 : -1);
						poseOffsetY = 0;
						poseWidth = 29;
						poseHeight = 40;
						
						// Draws a 22 x 16 band from effect image 14, taking x 0 or 22 by frame and
						// placing it 13 px above the body, which itself bobs 2 px down on frame 1.
						SpriteDraw.drawAligned(g, GameResources.efSheet.getDefaultImage(14), posX + poseOffsetX + offsetX + 2, posY + poseOffsetY + offsetY + (frame * 2) - 13, frame * 22, 0, 22, 16, Graphics.TOP | Graphics.LEFT);
						
						drawPart(g, 1, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY + (frame * 2), facing, 1);
						drawPart(g, 6, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY + (frame * 2), facing, 0);
						
						break;
					
					case 5 :
						
						/* GIMMICK */
						
						dirX = 0;
						dirY = 0;
						
						switch (frame) {
							
							case 0 :
								
								// Resetting alternate on frame 0 restarts the label sequence and
								// the one-tick attack window for each gimmick.
								alternate = 0;
								
								poseOffsetX = (facing == 1 ? 3 : -6);
								poseOffsetY = -2;
								poseWidth = 30;
								poseHeight = 41;
								
								drawPart(g, 11, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								drawPart(g, 7, posX + poseOffsetX + (facing == 1 ? 14 : -12) + offsetX, posY + 19 + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 1 :
								
								poseOffsetX = (facing == 1 ? -11 : 4);
								poseOffsetY = 1;
								poseWidth = 34;
								poseHeight = 38;
								
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								// The label steps through rectsLabel 0, 1 and 2 as alternate
								// rises; from 3 on nothing more is drawn, but alternate keeps
								// counting. The nested conditionals pick each step's place; for
								// example, alternate 1 with facing 0 draws 34 px right of and 26
								// px above the pose origin.
								if (alternate <= 2) {
									
									SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(7), (alternate == 0 ? (posX + poseOffsetX + offsetX) + (facing == 1 ? -39 : 38) : (alternate == 1 ? (posX + poseOffsetX + offsetX) + (facing == 1 ? -38 : 34) : (posX + poseOffsetX + offsetX) + (facing == 1 ? -37 : 26))), (alternate == 0 ? (posY + poseOffsetY + offsetY) - 8 : (alternate == 1 ? (posY + poseOffsetY + offsetY) - 26 : (posY + poseOffsetY + offsetY) - 33)), rectsLabel[alternate][0], rectsLabel[alternate][1], rectsLabel[alternate][2], rectsLabel[alternate][3], Graphics.TOP | Graphics.LEFT, (facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE));
									
								}
								
								alternate++;
								
								break;
							
						}
						
						break;
					
					case 6 :
					case 16 :
						
						/* STATE 6: BONK */
						
						if (timer == 0) {
							frame = 0;
						}
						
						poseOffsetX = (facing == 1 ? -11 : -1);
						poseOffsetY = -2;
						poseWidth = 39;
						poseHeight = 41;
						
						drawPart(g, (frame == 0 ? 10 : 9), posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
						
						break;
					
					case 7 :
						
						/* STATE 7: KOd */
						
						poseOffsetX = (facing == 1 ? -3 : -2);
						poseOffsetY = 0;
						
						drawPart(g, 13, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
						
						break;
					
					case 9 :
						
						/* BEEP */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						
						drawPart(g, 0, posX + offsetX, posY + offsetY, facing, 0);
						
						break;
					
				}
				
				break;
			
			case 1 :
				
				switch (mode) {
				
					case 0 :						

						/* IDLE */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						poseWidth = frameWidth;
						poseHeight = frameHeight;
						
						// The lower part sits 18 px below head part 12. On frame 1, part 13 is
						// laid over it 9 px down; mirrored, it lands at 20 - 7 - 9 = 4.
						drawPart(g, 0, posX + poseOffsetX + offsetX, posY + 18 + poseOffsetY + offsetY, facing, 0);
						drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
						
						if (frame == 1) {
							drawPart(g, 13, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY + 9, facing, 9);
						}
						
						break;
					
					case 1 :
						
						/* WANDER */
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = (facing == 1 ? -3 : 0);
								poseOffsetY = 4;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight - 4;
								
								drawPart(g, 1, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 4);
								
								break;
							
							case 1 :
								
								poseOffsetX = (facing == 1 ? -4 : 4);
								poseOffsetY = 3;
								poseWidth = frameWidth;
								poseHeight = frameHeight - 3;
								
								drawPart(g, 2, posX + poseOffsetX + offsetX, posY + 18 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 2 :
								
								// poseWidth grows by each pose's overhang, and this moves the
								// mirrored parts. For example, frame 2 with facing 1 gives
								// poseWidth 31, and part 12, which is 20 wide, at offset 6 lands
								// at 31 - 20 - 6 = 5.
								poseOffsetX = (facing == 1 ? -9 : -2);
								poseOffsetY = 4;
								poseWidth = frameWidth + 11;
								poseHeight = frameHeight - 4;
								
								drawPart(g, 3, posX + poseOffsetX + offsetX, posY + 16 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 6);
								
								break;
							
							case 3 :
								
								poseOffsetX = (facing == 1 ? -5 : 2);
								poseOffsetY = 4;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight - 4;
								
								drawPart(g, 4, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 2);
								
								break;
							
							case 4 :
								
								poseOffsetX = (facing == 1 ? -3 : 0);
								poseOffsetY = 3;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight - 3;
								
								drawPart(g, 5, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 4);
								
								break;
							
							case 5 :
								
								poseOffsetX = (facing == 1 ? -5 : -4);
								poseOffsetY = 4;
								poseWidth = frameWidth + 9;
								poseHeight = frameHeight - 4;
								
								drawPart(g, 6, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 8);
								
								break;
							
						}
						
						break;
					
					case 2 :
					case 8 :
						
						/* AIRBORNE */
						
						if (mode == 8) {
							frame = 1;
						}
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = (facing == 1 ? -4 : -7);
								poseOffsetY = 0;
								poseWidth = frameWidth + 11;
								poseHeight = frameHeight - 5;
								
								drawPart(g, 7, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 0);
								
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 7);
								
								break;
							
							case 1 :
								
								poseOffsetX = (facing == 1 ? -4 : -6);
								poseOffsetY = 0;
								poseWidth = frameWidth + 10;
								poseHeight = frameHeight - 7;
								
								drawPart(g, 8, posX + poseOffsetX + offsetX, posY + 7 + poseOffsetY + offsetY, facing, 0);
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 6);
								
								break;
							
							case 2 :
								
								poseOffsetX = (facing == 1 ? -3 : -4);
								poseOffsetY = 2;
								poseWidth = frameWidth + 7;
								poseHeight = frameHeight - 8;
								
								drawPart(g, 24, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								break;
							
						}
						
						break;
					
					case 3 :
						
						/* HURT */
						
						poseOffsetX = (facing == 1 ? -10 : -1);
						poseOffsetY = 13;
						poseWidth = frameWidth + 11;
						poseHeight = frameHeight - 13;

						drawPart(g, 12, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 11);
						
						drawPart(g, 23, posX + offsetX + poseOffsetX, posY + 16 + offsetY + poseOffsetY, facing, 0);
						
						break;
					
					case 4 :
						
						/* BLOWUP */
						
						poseOffsetX = (facing == 1 ? -4 : -6);
						poseOffsetY = 0;
						poseWidth = frameWidth + 10;
						poseHeight = frameHeight - 7;
						
						// Replaces update's 20 x 40 BLOWUP box with 20 x 44, so after a draw the
						// taller box holds until the next update.
						setHitBox(posX, posY, frameWidth, frameHeight - 7);
						
						drawPart(g, 8, posX + poseOffsetX + offsetX, posY + 7 + poseOffsetY + offsetY + (frame * 2), facing, 0);
						
						// Same effect band as type 0, placed 3 px in instead of 2 and drawn
						// between the lower part and the head.
						SpriteDraw.drawAligned(g, GameResources.efSheet.getDefaultImage(14), posX + poseOffsetX + offsetX + 3, posY + poseOffsetY + offsetY + (frame * 2) - 13, frame * 22, 0, 22, 16, Graphics.TOP | Graphics.LEFT);
						
						drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY + (frame * 2), facing, 6);
						
						break;
					
					/* GIMMICK */
					
					case 5 :
						
						// Only dirX is zeroed here, so type 1 can keep falling during the gimmick,
						// and update then ends it in AIRBORNE when dirY is nonzero.
						dirX = 0;
						
						// altPose picks one of two stances, each with its own box and part
						// offsets; nothing in this class changes altPose.
						if (altPose) {
							
							poseOffsetX = (facing == 1 ? -16 : 0);
							poseOffsetY = 4;
							poseWidth = frameWidth + 16;
							poseHeight = frameHeight - 4;
							
							setHitBox(posX + (facing == 1 ? 0 : 7), posY + 4, frameWidth - 7, frameHeight - 4);
							
							drawPart(g, 17, posX + poseOffsetX + offsetX, posY + 28 + poseOffsetY + offsetY, facing, 0);							
							drawPart(g, 18, posX + poseOffsetX + offsetX, posY + 16 + poseOffsetY + offsetY, facing, 7);
							drawPart(g, 20, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 2);
							
						} else {
							
							poseOffsetX = (facing == 1 ? -14 : 0);
							poseOffsetY = 0;
							poseWidth = frameWidth + 14;
							poseHeight = frameHeight - 4;
							
							setHitBox(posX + (facing == 1 ? 3 : 7), posY, frameWidth - 10, frameHeight - 10);
							
							drawPart(g, 16, posX + poseOffsetX + offsetX, posY + 28 + poseOffsetY + offsetY, facing, 1);
							drawPart(g, 18, posX + poseOffsetX + offsetX, posY + 16 + poseOffsetY + offsetY, facing, 5);
							drawPart(g, 20, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
							
						}
						
						// Draws countdown piece rectsCounter[timer + 4] for the first three
						// gimmick ticks.
						if (timer >= 0 && timer <= 2) {
							// timer is 0 before the first gimmick update and then 1 and 2 after
							// the next two, which picks entries 4, 5 and 6. The piece is centred 3
							// px inside the pose's left edge when facing is 1, or 3 px inside its
							// right edge otherwise, and it is mirrored with the body.
							SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(1), (facing == 1 ? posX + poseOffsetX + offsetX + 3 : posX + poseOffsetX + offsetX + poseWidth - 3), posY + poseOffsetY + offsetY + 21 - 4, rectsCounter[timer + 4][0], rectsCounter[timer + 4][1], rectsCounter[timer + 4][2], rectsCounter[timer + 4][3], Graphics.HCENTER | Graphics.VCENTER, (facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE));
						}
						
						break;
					
					case 6 :
					case 16 :
						
						/* BONK */
						
						if (timer == 0) {
							frame = 0;
						}
						
						poseOffsetX = (facing == 1 ? -5 : -13);
						poseOffsetY = 4;
						poseWidth = frameWidth + 18;
						poseHeight = frameHeight - 4;
						
						// Frame 0 shows part 9 and frame 1 shows part 10.
						drawPart(g, (frame == 0 ? 9 : 10), posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
						
						break;
					
					case 7 :
						
						/* DOWNED */
						
						poseOffsetX = (facing == 1 ? -7 : -3);
						poseOffsetY = -1;
						poseWidth = frameWidth + 10;
						poseHeight = frameHeight + 1;
						
						drawPart(g, 11, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
						
						break;
						
					case 9 :
						
						/* BEEP */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						poseWidth = frameWidth;
						poseHeight = frameHeight;
						
						drawPart(g, 12, posX + offsetX, posY + offsetY, facing, 0);
						
						break;
					
					case 15 :
						
						/* SLAM */
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = (facing == 1 ? -8 : 2);
								poseOffsetY = 0;
								poseWidth = frameWidth + 6;
								poseHeight = frameHeight;
								
								// Both slam frames reset the hit box to the full 20 x 51 body.
								setHitBox(posX, posY, frameWidth, frameHeight);
								
								drawPart(g, 19, posX + poseOffsetX + offsetX, posY + 29 + poseOffsetY + offsetY, facing, 0);
								
								drawPart(g, 22, posX + poseOffsetX + offsetX, posY + 17 + poseOffsetY + offsetY, facing, 8);
								
								drawPart(g, 15, posX + poseOffsetX + offsetX, posY + 18 + poseOffsetY + offsetY, facing, 4);
								drawPart(g, 21, posX + poseOffsetX + offsetX, posY + 20 + poseOffsetY + offsetY, facing, 4);
								
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								break;
							
							case 1 :
							
								poseOffsetX = (facing == 1 ? -4 : 0);
								poseOffsetY = 0;
								poseWidth = frameWidth + 4;
								poseHeight = frameHeight;
								
								setHitBox(posX, posY, frameWidth, frameHeight);
								
								drawPart(g, 19, posX + poseOffsetX + offsetX, posY + 29 + poseOffsetY + offsetY, facing, 2);
								
								drawPart(g, 22, posX + poseOffsetX + offsetX, posY + 21 + poseOffsetY + offsetY, facing, 5);
								
								drawPart(g, 15, posX + poseOffsetX + offsetX, posY + 18 + poseOffsetY + offsetY, facing, 3);
								drawPart(g, 21, posX + poseOffsetX + offsetX, posY + 21 + poseOffsetY + offsetY, facing, 3);
								
								drawPart(g, 12, posX + poseOffsetX + offsetX, posY + poseOffsetY + offsetY, facing, 0);
								
								break;
							
						}
						
						break;
					
				}
				
				break;
			
			case 2 :
				
				switch (mode) {
				
					case 0 :
						
						/* IDLE */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						poseWidth = frameWidth;
						poseHeight = frameHeight;
						
						drawPart(g, 0, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
						
						break;
					
					case 1 :
						
						/* WANDER */
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = (facing == 1 ? -3 : 0);
								poseOffsetY = -1;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight + 1;
								
								drawPart(g, 1, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
							case 1 :
								
								poseOffsetX = (facing == 1 ? -4 : -2);
								poseOffsetY = 0;
								poseWidth = frameWidth + 6;
								poseHeight = frameHeight;
								
								drawPart(g, 7, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
							case 2 :
								
								poseOffsetX = (facing == 1 ? -3 : 0);
								poseOffsetY = -1;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight + 1;
								
								drawPart(g, 2, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
							case 3 :
								
								poseOffsetX = (facing == 1 ? -3 : 0);
								poseOffsetY = 0;
								poseWidth = frameWidth + 3;
								poseHeight = frameHeight;
								
								drawPart(g, 8, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
						}
						
						break;
					
					case 2 :
					case 8 :
						
						/* AIRBORNE */
						
						if (mode == 8) {
							frame = 1;
						}
						
						switch (frame) {
							
							case 0 :
								
								poseOffsetX = 0;
								poseOffsetY = -3;
								poseWidth = frameWidth;
								poseHeight = frameHeight + 3;
								
								drawPart(g, 4, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
							case 1 :
								
								poseOffsetX = -1;
								poseOffsetY = -1;
								poseWidth = frameWidth + 2;
								poseHeight = frameHeight + 1;
								
								drawPart(g, 3, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
								
								break;
							
						}
						
						break;
					
					case 3 :
						
						/* HURT */
						
						poseOffsetX = 0;
						poseOffsetY = 3;
						poseWidth = frameWidth;
						poseHeight = frameHeight - 3;
						
						drawPart(g, 10, posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY, facing, 0);
						
						break;
					
					case 6 :
					case 14 :
					case 16 :	
					
						/* BONK (CHARGE UP) */
					
						if (timer == 0) {
							frame = 0;
						}
						
						poseOffsetX = (facing == 1 ? -1 : -3);
						poseOffsetY = 1;
						poseWidth = frameWidth + 2;
						poseHeight = frameHeight - 1;
						
						// In charge-up the part is raised by toggle, 0 or 1, so it jitters each
						// third tick; bonk and loop draw it without the lift.
						drawPart(g, (frame == 0 ? 6 : 5), posX + offsetX + poseOffsetX, posY + offsetY + poseOffsetY - (mode == 14 ? toggle : 0), facing, 0);
						
						break;
					
					case 9 :
						
						/* BEEP */
						
						poseOffsetX = 0;
						poseOffsetY = 0;
						
						drawPart(g, 9, posX + offsetX, posY + offsetY, facing, 0);
						
						break;
					
				}
			 
				break;
			
			case 3 :
				
				/* ABILITY */
				
				if (hit) {
					// While hit is set, an even hitCount skips the whole draw, debug boxes
					// included, so the image blinks for the 25-tick flash.
					if (hitCount % 2 == 0) {
						return;
					}
				}
				
				g.drawImage(GameResources.waD, posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.LEFT);
				
				// The second image's position and source band both switch with frame, in step with
				// update's two-tick toggle.
				GameScreen.drawClipped(GameResources.waE, (posX + offsetX) - (frame == 0 ? 24 : 21), (posY + offsetY) + (frame == 0 ? 24 : 28), 0, frame == 0 ? 0 : 16, 78, frame == 0 ? 16 : 11);
				
				break;
			
			case 4 :
				
				/* ABILITY GHOST */
				
				if (hit) {
					if (hitCount % 2 == 0) {
						return;
					}
				}
				
				g.drawImage(GameResources.skD, posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.LEFT);
				
				break;
			
		}
		
		// Green outlines the frameWidth body, yellow the hit box and red the attack box, each 1 px
		// outside its box; zero-size boxes are skipped.
		if (DebugFlags.showHitBoxes) {
			g.setColor(0x00FF00);
			g.drawRect((posX + offsetX) - 1, (posY + offsetY) - 1, frameWidth + 1, frameHeight + 1);
			if (hitWidth > 0 && hitHeight > 0) {
				g.setColor(0xFFFF00);
				
				g.drawRect((hitX + offsetX) - 1, (hitY + offsetY) - 1, hitWidth + 1, hitHeight + 1);
			}
			if (attackWidth > 0 && attackHeight > 0) {
				g.setColor(0xFF0000);
				
				g.drawRect((attackX + offsetX) - 1, (attackY + offsetY) - 1, attackWidth + 1, attackHeight + 1);
			}
		}
		
	}
	
	/**
	 * Draws one sub-rectangle of this type's sheet; id indexes the type's rect table and offset is
	 * the x shift from the left edge. Only types 0 to 2 pick a sheet and table, so a call from
	 * type 3 or 4 would leave rects null and throw. When dir is 1 the offset is measured from
	 * the right edge of poseWidth instead, so poseWidth must already be set for the current pose
	 * before calling.
	 */
	private void drawPart(Graphics g, int id, int x, int y, byte dir, int offset) {
		
		// Each of types 0 to 2 has its own image on plSheet and its own rect table.
		Image sheet = null;
		int[][] rects = null;
		
		switch (animState) {
			
			case 0 :
				
				sheet = GameResources.plSheet.getDefaultImage(0);
				rects = rectsType0;
				
				break;
			
			case 1 :
				
				sheet = GameResources.plSheet.getDefaultImage(1);
				rects = rectsType1;
				
				break;
			
			case 2 :
				
				sheet = GameResources.plSheet.getDefaultImage(2);
				rects = rectsType2;
				
				break;
			
		}
		
		int transform = Sprite.TRANS_NONE;
		int partWidth = rects[id][2];
		
		if (dir == 1) {
			// Mirrors the part inside the poseWidth box, e.g. poseWidth 29, part width 16, offset
			// 0 gives 29 - 16 - 0 = 13.
			offset = poseWidth - partWidth - offset;
			transform = Sprite.TRANS_MIRROR;
		}
		
		// Always anchors top-left. Mirroring flips the source rectangle in place, so the x shift
		// computed above is what keeps a mirrored part inside the pose box.
		SpriteDraw.drawTransformed(g, sheet, x + offset, y, rects[id][0], rects[id][1], partWidth, rects[id][3], Graphics.TOP | Graphics.LEFT, transform);
		
	}
	
	/**
	 * Resets to idle, standing still, and marks the actor active, alive and not blocked.
	 */
	public void tick() {
		
		active = true;
		alive = true;
		blocked = false;
		
		// mode is written directly rather than through setMode, so frame and timer keep their
		// values.
		mode = 0;
		
		dirX = 0;
		dirY = 0;
		
	}
	
	/**
	 * Restarts frame and timer at 0 on every real change, which update and draw read as the first
	 * tick of the new mode. Setting the current mode again returns early, so repeated calls don't
	 * restart an animation or the charge-up.
	 */
	public void setMode(byte newMode) {
		
		if (mode == newMode) {
			return;
		}
		
		// Mode 14 is the charge-up; type 2's update launches once timer reaches StageScreen.gauge, so
		// this sets the charge length to 30 ticks.
		if (newMode == 14) {
			StageScreen.gauge = 30;
		}
		
		mode = newMode;
		frame = 0;
		timer = 0;
		
	}
	
}
