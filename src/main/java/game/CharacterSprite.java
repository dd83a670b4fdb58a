/*
 * Sets up, animates and draws one on-screen character whose behaviour is picked by a type code
 * kept in animState. A constructor calls configure, which stores the spawn point, the patrol
 * bounds taken from a signed width and height, the frame size and the per-type flags. After that,
 * update is expected once per game update: it sets dirX, dirY, frame, the hit box and the attack
 * box, and it can push new AnimatedSprite objects into StageScreen.bullets. draw renders the same
 * state, either as one strip frame or as a pose built from several rectangles through drawPart.
 * tick puts the character back at its spawn state. The methods share mode, frame, tick, facing,
 * energy, invincible and phase, so a state change made in update is what draw shows next.
 */
package game;

import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Most of the state read and written here, such as posX, mode, frame, tick, facing, energy,
 * invincible and the box fields, is not declared in this class and comes from Sprite3.
 */
public class CharacterSprite extends Sprite3 {

	private int rangeX; // horizontal travel range, the sign gives the direction

	private int rangeY; // vertical travel range, the sign gives the direction

	/**
	 * baseX is only assigned when the horizontal range is zero, and tick uses it to put posX back.
	 */
	private int baseX; // x position when there is no horizontal travel

	private int baseY; // y position when there is no vertical travel

	/**
	 * poseOffsetX and poseOffsetY are set by each pose branch in draw just before the part
	 * positions are worked out from them.
	 */
	private int poseOffsetX = 0;

	private int poseOffsetY = 0;

	/**
	 * Maps a four-step move frame to one of three poses, so the walk plays 0, 1, 2, 1 and repeats;
	 * update keeps frame in 0..3 for the move modes that index it.
	 */
	private static final byte[] frameCycle = {
			0,
			1,
			2,
			1};

	/**
	 * Each row is {x, y, width, height} of one part inside sheet image 5, chosen by partIndex in
	 * drawPart for type 7.
	 */
	private static final int[][] smallSourceRects = {
			{
					0,
					0,
					22,
					21},
			{
					22,
					0,
					22,
					19},
			{
					0,
					21,
					13,
					5},
			{
					0,
					26,
					14,
					6},
			{
					0,
					32,
					11,
					6},
			{
					0,
					38,
					15,
					6},
			{
					0,
					44,
					20,
					12},
			{
					14,
					21,
					30,
					12},
			{
					22,
					33,
					22,
					24}};

	/**
	 * Same {x, y, width, height} layout for sheet image 6, used by types 10 and 11; row 11 is the
	 * 29 by 13 part that mode 13 draws and whose size matches the mode 13 hit box.
	 */
	private static final int[][] mediumSourceRects = {
			{
					0,
					0,
					29,
					29},
			{
					0,
					29,
					32,
					31},
			{
					29,
					0,
					25,
					9},
			{
					29,
					9,
					21,
					5},
			{
					29,
					14,
					14,
					14},
			{
					32,
					28,
					13,
					17},
			{
					32,
					45,
					14,
					8},
			{
					32,
					53,
					20,
					7},
			{
					44,
					14,
					10,
					7},
			{
					45,
					29,
					9,
					7},
			{
					45,
					36,
					7,
					9},
			{
					0,
					0,
					29,
					13}};

	/**
	 * Same {x, y, width, height} layout for sheet image 4, used by types 14 and 16.
	 */
	private static final int[][] largeSourceRects = {
			{
					0,
					0,
					39,
					38},
			{
					0,
					38,
					40,
					30},
			{
					0,
					68,
					38,
					13},
			{
					39,
					0,
					40,
					30},
			{
					40,
					30,
					40,
					31},
			{
					40,
					61,
					19,
					19},
			{
					59,
					61,
					19,
					19},
			{
					80,
					0,
					38,
					31},
			{
					80,
					31,
					39,
					37},
			{
					80,
					68,
					19,
					13},
			{
					99,
					68,
					19,
					13}};

	/**
	 * {dx, dy} rows read by type 12 as partOffsets[frame * 3 + i], so each of the three frames
	 * owns three rows; for example frame 2 and i = 1 read row 7, {23, -9}.
	 */
	private static final int[][] partOffsets = {
			{
					0,
					-2},
			{
					30,
					-3},
			{
					14,
					25},
			{
					11,
					-10},
			{
					34,
					10},
			{
					3,
					22},
			{
					-6,
					10},
			{
					23,
					-9},
			{
					25,
					24}};

	private static final int[][] partSourceRects = {
			{
					0,
					0,
					28,
					33},
			{
					0,
					33,
					20,
					21},
			{
					0,
					54,
					19,
					21},
			{
					28,
					0,
					20,
					33},
			{
					48,
					0,
					12,
					14},
			{
					48,
					14,
					9,
					14},
			{
					20,
					33,
					24,
					14},
			{
					19,
					47,
					21,
					13},
			{
					19,
					60,
					25,
					13},
			{
					48,
					28,
					12,
					13},
			{
					44,
					41,
					16,
					10},
			{
					44,
					51,
					16,
					15},
			{
					44,
					65,
					16,
					15},
			{
					43,
					79,
					16,
					15},
			{
					43,
					94,
					16,
					12},
			{
					0,
					75,
					28,
					3},
			{
					0,
					78,
					27,
					10},
			{
					28,
					73,
					13,
					19},
			{
					0,
					88,
					13,
					19},
			{
					13,
					88,
					12,
					19},
			{
					25,
					92,
					18,
					14}};

	public static final byte[] bounceSpeeds = {
			-13, -8, -8, -8};

	/**
	 * How many partOffsets rows type 12 draws per frame, starting at 3; update only raises it, one
	 * step per 15 energy while invincible, and stops at 3.
	 */
	public int segmentCount = 3;

	/**
	 * Read only by type 16's move branch, where it holds frame 2; nothing in this class assigns
	 * it.
	 */
	public boolean charging;

	/**
	 * Does not call configure, so the type, the bounds and the frame size stay at their field
	 * defaults.
	 */
	public CharacterSprite()
	{
	}

	public CharacterSprite(byte type, int mx, int my, int width, int height)
	{
		configure(type, mx, my, width, height);
	}

	/**
	 * lastMode is stored before configure runs, and configure does not read or change it.
	 */
	public CharacterSprite(byte type, int mx, int my, int width, int height, byte lastMode)
	{
		this.lastMode = lastMode;
		configure(type, mx, my, width, height);
	}

	/**
	 * Stores the type and spawn point, then turns the signed ranges into left/right and top/bottom
	 * bounds. Example: mx 100 and width -40 give maxX 100, minX 60 and facing 1. A zero range
	 * stores 0 in both bounds, which update takes to mean no patrol on that axis.
	 */
	private void configure(byte type, int mx, int my, int width, int height) {
		animState = type; // identity for character
		// frameSize builds a new array on each call, and types it does not list get 0 by 0.
		frameWidth = frameSize(type)[0];
		frameHeight = frameSize(type)[1];
		posX = mx;
		posY = my;
		spawnX = mx;
		spawnY = my;
		rangeX = width;
		rangeY = height;
		// A negative width means travel starts at mx and goes left. minX and maxX always
		// end up as the left and right bounds, whatever the sign.
		if (width < 0) // when rangeX is negative i.e. towards left
		{
			maxX = mx;
			minX = maxX + width;
			facing = 1;
		} else if (width > 0) // when rangeX is positive i.e. towards
								// right
		{
			minX = mx;
			maxX = minX + width;
			facing = 0;
		} else // when rangeX is zero i.e. no side movement
		{
			baseX = mx;
			maxX = 0;
			minX = 0;
			facing = 1;
		}
		// Runs after the horizontal step, so a nonzero height overwrites the facing chosen there
		// with 2 (up) or 3 (down).
		if (height > 0) // when rangeY is positive i.e. towards down
		{
			minY = my; // Base Top
			maxY = minY + height; // Base Bottom
			facing = 3;
		} else if (height < 0) // when rangeY is negative i.e. towards up
		{
			maxY = my; // Base Bottom
			minY = maxY + height; // Base Top
			facing = 2;
		} else // when rangeY is zero i.e. no top movement
		{
			maxY = 0;
			minY = 0;
			baseY = my;
		}
		// initialized starts true whenever either range is nonzero; a character with no travel at
		// all is forced to facing 1.
		if ((width != 0) || (height != 0)) {
			initialized = true;
		} else {
			initialized = false;
			facing = 1;
		}
		// Types not listed here keep the drawEnabled and offsetY values they already had; type 11
		// also starts in mode 13 with initialized cleared.
		switch (type) {
		case 0:
			drawEnabled = false;
			offsetY = 2;
			break;
		case 1:
			drawEnabled = true;
			offsetY = 2;
			break;
		case 2:
			drawEnabled = true;
			offsetY = 3;
			break;
		case 3:
			drawEnabled = true;
			offsetY = 1;
			break;
		case 4:
			drawEnabled = false;
			offsetY = 3;
			break;
		case 5:
			drawEnabled = true;
			offsetY = 1;
			break;
		case 6:
			drawEnabled = false;
			offsetY = 1;
			break;
		case 7:
			drawEnabled = false;
			offsetY = 2;
			break;
		case 8:
			drawEnabled = false;
			offsetY = 2;
			break;
		case 9:
		case 15:
			drawEnabled = false;
			offsetY = 3;
			break;
		case 10:
			drawEnabled = false;
			offsetY = 3;
			break;
		case 11:
			drawEnabled = false;
			offsetY = 3;
			initialized = false;
			mode = 13;
			break;
		case 12:
			drawEnabled = true;
			offsetY = 3;
			break;
		case 14:
			drawEnabled = false;
			offsetY = 3;
			break;
		case 16:
			drawEnabled = false;
			offsetY = 99;
			break;
		}
		// offsetX always ends equal to offsetY, and tick repeats this assignment.
		offsetX = offsetY;
	}

	/**
	 * Runs one update for the current type and mode. Death (mode 8) branches shrink the hit box to
	 * zero size, and the hit countdown at the end runs for every type. Apart from type 3 in mode
	 * 5, the method only sets dirX and dirY and never moves posX or posY itself.
	 */
	public void update(int playerX, int playerY) {
		switch (animState) {
		case 0:
			switch (mode) {
			case 8: // when died
				frame = 0;
				setHitBox(posX, posY, 0, 0);
				break;
			// Holds frame 2 with no horizontal motion; because setMode(7) zeroed tick, the switch
			// to mode 1 comes when tick reaches 16, and setMode then restarts frame and tick.
			case 7:
				frame = 2;
				dirX = 0;
				tick += 1;
				if (tick > 15) {
					setMode((byte) 1);
				}
				break;
			default: // move
				// Horizontal patrol only runs when minX is positive. A range whose left bound
				// is 0 or below leaves the character still.
				if (minX > 0) {
					// when can move left-right
					if ((facing == 0) && (posX < maxX)) {
						dirX = 1;
					} else {
						facing = 1;
					}
					// Runs after the first check so a turn at maxX takes effect in the same
					// update: facing 0 with posX at maxX becomes facing 1, then posX > minX gives
					// dirX -1. dirX is never cleared here, so it keeps its last value when neither
					// check assigns it.
					if ((facing == 1) && (posX > minX)) {
						dirX = -1;
					} else {
						facing = 0;
					}
				}
				// update hitBox
				setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
				// change frame
				tick += 1;
				// Keeping tick below 100 stops it growing; tick % 5 then switches frame between 0
				// and 1 every fifth update.
				tick = tick % 100;
				if ((tick % 5) == 0) {
					frame += 1;
					frame = frame % 2;
				}
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			switch (mode) {
			case 8: // when died
				frame = 1;
				setHitBox(posX, posY, 0, 0);
				break;
			case 5:
				// Only type 3 acts in mode 5: a 10 px per update dash the way it faces, falling 9
				// px per update until baseY + 50. Types 1 and 4 do nothing in this mode.
				if (animState == 3)
				{
					if (facing == 1) {
						dirX = -10;
					} else if (facing == 0) {
						dirX = 10;
					}
					// The drop can pass the floor for one update and is clamped on the next: baseY
					// 100 and posY 145 give posY 154, and the next update sets posY to 150.
					if (posY < (baseY + 50)) {
						dirY = 9;
					} else {
						posY = baseY + 50;
						dirY = 0;
					}
					// update hitBox
					setHitBox(posX, posY + ((frame == 1) ? -2 : 0), frameWidth,
							frameHeight);
					// This branch moves the character itself, unlike the other branches, which
					// leave dirX and dirY for the caller.
					posX += dirX;
					posY += dirY;
					// change frame
					tick += 1;
					tick = tick % 100;
					if ((tick % 3) == 0) {
						frame += 1;
						frame = frame % 2;
					}
				} else {
					// Type 2 waits 5 updates in mode 5, then moves straight to mode 1 with
					// invincible set; assigning mode directly keeps frame, unlike setMode. The
					// move branch then counts energy to 35 to clear invincible.
					if (animState == 2) {
						if (mode == 5) {
							tick += 1;
							if (tick >= 5) {
								mode = 1;
								tick = 0;
								invincible = true;
							}
						}
					}
				}
				break;
			default: // move
				if (minX > 0) {
					// when can move left-right
					if ((facing == 0) && (posX < maxX)) {
						dirX = 3;
					} else {
						facing = 1;
					}
					if ((facing == 1) && (posX > minX)) {
						dirX = -3;
					} else {
						facing = 0;
					}
				}
				// Vertical patrol is gated on maxY rather than minY. Both checks below always end
				// by giving facing 2 or 3, so with both ranges set, the vertical step wins the
				// facing value each update.
				if (maxY > 0) {
					// when can move top-down
					if ((facing == 2) && (posY > minY)) {
						dirY = -3;
					} else {
						facing = 3;
					}
					if ((facing == 3) && (posY < maxY)) {
						dirY = 3;
					} else {
						facing = 2;
					}
				}
				// update hitBox
				setHitBox(posX, posY + ((frame == 1) ? -2 : 0), frameWidth,
						frameHeight);
				// change frame
				tick += 1;
				tick = tick % 100;
				if ((tick % 3) == 0) {
					frame += 1;
					frame = frame % 2;
				}
				if (animState == 2) {
					if (invincible) {
						energy += 1;
						if (energy >= 35) {
							energy = 0;
							invincible = false;
						}
					}
				}
				break;
			}
			break;
		// Type 5 only moves up and down at 2 px per update and has no death animation; draw also
		// shows a line from minY down to the sprite.
		case 5:
			switch (mode) {
			case 8: // when died
				break;
			default: // move
				if (maxY > 0) {
					// when can move top-down
					if ((facing == 2) && (posY > minY)) {
						dirY = -2;
					} else {
						facing = 3;
					}
					if ((facing == 3) && (posY < maxY)) {
						dirY = 2;
					} else {
						facing = 2;
					}
				}
				// update hitBox
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			}
			break;
		case 6:
			// The full-size box is set first and then replaced by a zero box in mode 8.
			setHitBox(posX, posY, frameWidth, frameHeight);
			switch (mode) {
			case 8: // when died
				facing = 3;
				// update hitBox
				setHitBox(posX, posY, 0, 0);
				break;
			// Waits 25 updates with initialized cleared, then sets dirY to -26 and switches to
			// mode 2; draw hides type 6 while it stays in mode 0.
			case 0:
				initialized = false;
				facing = 2;
				dirY = 0;
				tick += 1;
				if (tick >= 25) {
					tick = 0;
					dirY = -26;
					mode = 2;
				}
				break;
			// dirY is not changed in this branch; it only chooses facing 3 while dirY is positive
			// and 2 otherwise, which flips the drawn image.
			case 2:
				initialized = true;
				if (dirY > 0) {
					facing = 3;
				} else {
					facing = 2;
				}
				break;
			default:
				break;
			}
			break;
		// Type 7 walks, pauses in mode 7 like type 0, and while invincible plays a sequence timed
		// by energy.
		case 7:
			switch (mode) {
			case 8: // when died
				// update hitBox
				setHitBox(posX, posY, 0, 0);
				break;
			case 7:
				dirX = 0;
				tick += 1;
				if (tick > 15) {
					setMode((byte) 1);
				}
				break;
			default:
				// Frame steps through 0..3 every second update, giving the index that draw passes
				// to frameCycle.
				if (mode == 1) // at move mode
				{
					tick += 1;
					if ((tick % 2) == 0) {
						frame = (frame + 1) % 4;
					}
				}
				// Each invincible update reads energy before adding one: 1 and 7 give a hop away
				// from the facing side (dirX ±2, dirY -4), 13 enters mode 5, 14 to 16 and 25 to 27
				// use phase 0, 17 to 24 use phase 1, and 28 returns to mode 0. energy then keeps
				// counting in mode 0 until 50, when invincible clears.
				if (invincible) {
					if (mode == 5) {
						if (((facing == 0) && (posX < maxX))
								|| ((facing == 1) && (posX > minX))) {
							if (facing == 1) {
								dirX = -4;
							} else {
								dirX = 4;
							}
						} else {
							dirX = 0;
							invincible = false;
							energy = 0;
							mode = 0;
						}
					}
					// This chain runs after the mode 5 dash above, so a hop step replaces the dash
					// speed for that update.
					if ((energy == 1) || (energy == 7)) {
						if (facing == 1) {
							dirX = 2;
						} else {
							dirX = -2;
						}
						dirY = -4;
					} else {
						if (energy == 13) {
							mode = 5;
						} else if ((energy > 13) && (energy < 17)) {
							phase = 0;
						} else if ((energy >= 17) && (energy < 25)) {
							phase = 1;
						} else if ((energy >= 25) && (energy < 28)) {
							phase = 0;
						} else if (energy == 28) {
							mode = 0;
						} else if (energy >= 50) {
							energy = 0;
							invincible = false;
						}
					}
					energy += 1;
				} else {
					if (minX > 0) {
						// when can move left-right
						if ((facing == 0) && (posX < maxX)) {
							dirX = 2;
						} else {
							facing = 1;
						}
						if ((facing == 1) && (posX > minX)) {
							dirX = -2;
						} else {
							facing = 0;
						}
					}
				}
				// update hitBox
				setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
				break;
			}
			break;
		// Mode 0 shows frame 1 while tick is 0 to 5, then frame 0 with jumps of dirY -10 and dirX
		// ±2 toward the patrol side. tick is not reset in mode 0, only by mode 2 or after the mode
		// 5 cycle.
		case 8:
			if (mode == 0) {
				if (tick <= 5) {
					frame = 1;
				} else {
					frame = 0;
					if (minX > 0) {
						// when can move left-right
						if ((facing == 0) && (posX < maxX)) {
							dirX = 2;
							dirY = -10;
						} else {
							facing = 1;
						}
						if ((facing == 1) && (posX > minX)) {
							dirX = -2;
							dirY = -10;
						} else {
							facing = 0;
						}
					}
				}
				tick += 1;
			} else if (mode == 2) {
				frame = 0;
				tick = 0;
			} else if (mode == 5) {
				if (tick <= 5) {
					frame = 1;
				} else {
					frame = 0;
				}
				// Two AnimatedSprite objects are added once, at tick 6, 6 px apart and with
				// mirrored last arguments; after tick passes 50 the character returns to mode 0
				// with tick 0.
				if (tick == 6) {
					StageScreen.bullets.addElement(new AnimatedSprite((byte) 2,
							(posX + 9), posY, 0, -16, -2));
					StageScreen.bullets.addElement(new AnimatedSprite((byte) 2,
							(posX + 15), posY, 0, -16, 2));
				} else if (tick > 50) {
					tick = 0;
					mode = 0;
				}
				tick += 1;
			}
			// update hitBox
			setHitBox(posX + 4, posY, frameWidth - 8, frameHeight);
			break;
		case 10:
		case 11:
			// Modes 0 and 1 patrol at 2 px per update, and the hit box is 22 wide, inset 10 px
			// when facing 1 and 5 px otherwise.
			if ((mode == 0) || (mode == 1))
			{
				if (mode == 1) // at move mode
				{
					tick += 1;
					if ((tick % 2) == 0) {
						frame = (frame + 1) % 4;
					}
				}
				if (minX > 0) {
					// when can move left-right
					if ((facing == 0) && (posX < maxX)) {
						dirX = 2;
					} else {
						facing = 1;
					}
					if ((facing == 1) && (posX > minX)) {
						dirX = -2;
					} else {
						facing = 0;
					}
				}
				if (invincible) {
					energy += 1;
					if (energy >= 35) {
						energy = 0;
						invincible = false;
					}
				}
				// update hitBox
				setHitBox(posX + ((facing == 1) ? 10 : 5), posY, 22, frameHeight);
			} else if (mode == 13) {
				// Mode 13 is the state type 11 starts in and returns to on tick, with a fixed 29
				// by 13 box.
				setHitBox(posX, posY, 29, 13);
			} else if (mode == 2) {
				setHitBox(posX + ((facing == 1) ? 10 : 5), posY, 22, frameHeight);
			} else if (mode == 5) {
				// Attack timing: tick 1 to 5 show frame 0, 6 frame 1, 7 to 9 frame 2, and 10
				// returns to mode 0 without resetting tick.
				tick += 1;
				if (tick <= 5) {
					frame = 0;
				} else if (tick == 6) {
					frame = 1;
				} else if (tick == 7) {
					frame = 2;
				} else if (tick >= 10) {
					mode = 0;
				}
				invincible = true;
				setHitBox(posX + ((facing == 1) ? 10 : frameWidth + 4), posY,
						23, frameHeight);
			}
			// The attack box exists only while mode 5 shows frame 1, which is the single update at
			// tick 6; every other update zeroes it.
			if ((mode == 5) && (frame == 1)) {
				setAttackBox(posX + ((facing == 1) ? -11 : frameWidth - 6),
						posY, 17, frameHeight);
			} else {
				setAttackBox(0, 0, 0, 0);
			}
			break;
		// Frame cycles 0..2 every second update in all modes, which keeps the partOffsets row
		// frame * 3 + i within the nine rows for counts up to 3.
		case 12:
			switch (mode) {
			case 8: // when died
				setHitBox(posX, posY, 0, 0);
				break;
			case 5:
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			default: // move
				// While invincible, energy 15, 30 and 45 each add one drawn segment up to 3, and
				// energy 50 ends invincibility.
				if (invincible) {
					energy += 1;
					if ((energy % 15) == 0) {
						if (segmentCount < 3) {
							segmentCount += 1;
						}
					}
					if (energy >= 50) {
						energy = 0;
						invincible = false;
					}
				}
				// update hitBox
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			}
			tick += 1;
			if ((tick % 2) == 0) {
				frame = (frame + 1) % 3;
			}
			break;
		// Mode 5 is an attack: frame 0 for tick 1 to 8, frame 1 for 9 to 11, with one
		// AnimatedSprite added at tick 9 35 px past the facing side, and tick 12 returns to mode
		// 0.
		case 14:
			switch (mode) {
			case 8: // when died
				setHitBox(posX, posY, 0, 0);
				break;
			case 5:
				tick += 1;
				if (tick <= 8) {
					frame = 0;
				} else if ((tick > 8) && (tick < 12)) {
					frame = 1;
					if (tick == 9) {
						StageScreen.bullets
								.addElement(new AnimatedSprite((byte) 3,
										(facing == 1 ? (posX - 35)
												: (posX + frameWidth + 35)),
										(posY + 15), ((facing == 1) ? -8 : 8),
										0));
					}
				} else if (tick >= 12) {
					tick = 0;
					mode = 0;
				}
				invincible = true;
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			default: // move
				if (invincible) {
					energy += 1;
					if (energy >= 35) {
						energy = 0;
						invincible = false;
					}
				}
				// initialized holds the still frame 0; otherwise frame switches between 0 and 1
				// every fifth update.
				if (initialized) {
					frame = 0;
				} else {
					tick += 1;
					if ((tick % 5) == 0) {
						frame += 1;
						frame = frame % 2;
					}
				}
				// update hitBox
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			}
			break;
		// Type 16's mode 5 shows frames 0, 1 and 2, adds one AnimatedSprite above the sprite at
		// tick 6, and calls setMode(8) at tick 15. The hit box stays zero during this mode.
		case 16:
			switch (mode) {
			case 8: // when died
				dirX = 0;
				setHitBox(0, 0, 0, 0);
				break;
			case 5:
				tick += 1;
				if (tick <= 1) {
					frame = 0;
				} else if ((tick > 1) && (tick < 6)) {
					frame = 1;
				} else if ((tick >= 6) && (tick < 12)) {
					frame = 2;
					if (tick == 6) {
						StageScreen.bullets
								.addElement(new AnimatedSprite((byte) 3,
										(facing == 1 ? (posX + 19)
												: (posX + 10)), (posY - 25),
										0, -6));
					}
				} else if (tick >= 15) {
					setMode((byte) 8);
				}
				invincible = true;
				dirX = 0;
				setHitBox(0, 0, 0, 0);
				break;
			default: // move
				// initialized starts a dash of 6 px per update the way it faces; it clears when
				// tick passes 4, so the dash covers five updates.
				if (initialized) {
					frame = 0;
					dirX = (facing == 1) ? -6 : 6;
					tick += 1;
					if (tick > 4) {
						initialized = false;
						tick = 0;
					}
				} else if (charging) {
					frame = 2;
				} else {
					tick += 1;
					if ((tick % 5) == 0) {
						frame += 1;
						frame = frame % 2;
					}
				}
				// update hitBox
				setHitBox(posX, posY, frameWidth, frameHeight);
				break;
			}
			break;
		}
		// hitCount goes 1, 2, 3 on the updates after hit is set, then both are cleared so the next
		// hit counts from zero.
		if (hit) {
			hitCount += 1;
			if (hitCount >= 3) // the hit state lasts three updates
			{
				hit = false;
				hitCount = 0;
			}
		}
	}

	/**
	 * Draws at the world position shifted by the map offsets; anchor 20 is the MIDP TOP | LEFT
	 * constant, so posX and posY are the top-left corner.
	 */
	public void draw(Graphics g, int mapOffsetX, int mapOffsetY) {
		// Death always starts from frame 0, and this write stays in frame after the call.
		if (mode == 8) {
			frame = 0;
		}
		switch (animState) {
		case 0:
			switch (mode) {
			case 7:
				// The strip frames sit side by side, so the source x is frameWidth * frame; facing
				// 0 is drawn mirrored.
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(7), (posX + mapOffsetX),
						(posY + mapOffsetY), frameWidth * frame, 0, frameWidth,
						frameHeight, 20, (facing == 0) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
				break;
			case 8: // died
				// The dead pose reuses frame index 2 or 0 depending on facing. Together with the
				// transforms TRANS_ROT180 and TRANS_MIRROR_ROT180, this shows the sprite upside down.
				frame = (facing == 0) ? 2 : 0;
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(7), (posX + mapOffsetX),
						(posY + mapOffsetY), frameWidth * frame, 0, frameWidth,
						frameHeight, 20, (facing == 0) ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180);
				break;
			default:
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(7), (posX + mapOffsetX),
						(posY + mapOffsetY), frameWidth * frame, 0, frameWidth,
						frameHeight, 20, (facing == 0) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			// Types 1 to 4 share sheet image 1. The -2 lift on frame 1 matches the hit box that
			// update sets.
			if (mode == 8) // when died
			{
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(1), (posX + mapOffsetX),
						(posY + mapOffsetY), frameWidth * frame, 0, frameWidth,
						frameHeight, 20, (facing == 0) ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180);
			} else if (mode == 5)
			{
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(1), (posX + mapOffsetX),
						(posY + mapOffsetY + ((frame == 1) ? -2 : 0)),
						frameWidth * frame, 0, frameWidth, frameHeight, 20,
						(facing == 0) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
			} else {
				// Type 2 draws an extra buSheet image only while not invincible, 22 px to the
				// right or 5 px to the left by facing, before the body so the body paints over it.
				if (animState == 2) {
					if (invincible == false) {
						GameScreen.drawClipped(GameResources.buSheet.getDefaultImage(0),
								(posX + mapOffsetX)
										+ ((facing == 1) ? 22 : -5),
								(posY + mapOffsetY) + 11
										+ ((frame == 1) ? -2 : 0), 0, 0, 12, 20);
					}
				}
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(1), (posX + mapOffsetX),
						(posY + mapOffsetY + ((frame == 1) ? -2 : 0)),
						frameWidth * frame, 0, frameWidth, frameHeight, 20,
						(facing == 0) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
			}
			break;
		case 5:
			// A 2 px wide white bar is filled from minY down to posY, 10 px in from the sprite's
			// left edge, and is left out once the character dies.
			if (mode != 8) {
				g.setColor(0xFFFFFF);
				g.fillRect((mapOffsetX + posX) + 10, minY + mapOffsetY, 2,
						posY - minY);
			}
			g.drawImage(GameResources.enSheet.getDefaultImage(8), (mapOffsetX + posX), (mapOffsetY + posY),
					20);
			break;
		case 6:
			// Nothing is drawn in mode 0; facing 2 uses the plain image and any other facing the
			// mirrored, rotated one.
			if (mode != 0) {
				SpriteDraw.drawTransformed(g, GameResources.enSheet.getDefaultImage(3), (mapOffsetX + posX),
						(mapOffsetY + posY), 0, 0, frameWidth, frameHeight,
						20, (facing == 2) ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR_ROT180);
			}
			break;
		case 7:
			switch (mode) {
			case 8: // died
			case 0:
				poseOffsetX = 0;
				poseOffsetY = 0;
				// poseWidth and poseHeight hold the width and height of the box the parts are laid out
				// in. drawPart mirrors facing-0 parts against poseWidth, so every branch sets it
				// before calling drawPart.
				poseWidth = frameWidth;
				poseHeight = frameHeight;
				int partX = posX + mapOffsetX + poseOffsetX;
				int partY = posY + mapOffsetY + poseOffsetY;
				drawPart(g, 0, partX, partY, facing, 0);
				partY += 19;
				drawPart(g, 2, partX, partY, facing, 4);
				break;
			case 1: // move
				// frame 3 maps back to pose 1, so four move frames use three poses.
				switch (frameCycle[frame]) {
				case 0:
					poseOffsetX = 0;
					poseOffsetY = -1;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 0, partX, partY, facing, 0);
					partY += 18;
					drawPart(g, 3, partX, partY, facing, 3);
					break;
				case 1:
					poseOffsetX = 0;
					poseOffsetY = 0;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 0, partX, partY, facing, 0);
					partY += 19;
					drawPart(g, 2, partX, partY, facing, 4);
					break;
				case 2:
					poseOffsetX = 0;
					poseOffsetY = -1;
					poseWidth = frameWidth;
					poseHeight = frameHeight - 1;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 0, partX, partY, facing, 0);
					partY += 17;
					drawPart(g, 4, partX, partY, facing, 3);
					break;
				}
				break;
			case 2:
				poseOffsetX = 0;
				poseOffsetY = 0;
				poseWidth = frameWidth;
				poseHeight = frameHeight;
				partX = posX + mapOffsetX + poseOffsetX;
				partY = posY + mapOffsetY + poseOffsetY;
				drawPart(g, 0, partX, partY, facing, 0);
				partY += 18;
				drawPart(g, 5, partX, partY, facing, 3);
				break;
			case 7:
				poseOffsetX = 0;
				poseOffsetY = 3;
				poseWidth = frameWidth;
				poseHeight = frameHeight - 3;
				drawPart(g, 1, (posX + mapOffsetX), (posY + mapOffsetY) + poseOffsetY,
						facing, 0);
				break;
			case 5:
				poseOffsetX = 0;
				poseOffsetY = 0;
				poseWidth = frameWidth;
				poseHeight = frameHeight;
				partX = posX + mapOffsetX + poseOffsetX;
				partY = posY + mapOffsetY + poseOffsetY;
				drawPart(g, 8, partX, partY, facing, 0);
				// phase chooses the attack part and how far it sits from the body, 19 px for part
				// 6 and 16 px for part 7.
				int attackPart = (phase == 0) ? 6 : 7;
				int rightShift = (phase == 0) ? 19 : 16;
				int leftShift = (phase == 0) ? -19 : -16;
				drawPart(g, attackPart,
						(partX + ((facing == 1) ? rightShift : leftShift)), (partY + 12),
						facing, 0);
				break;
			}
			break;
		case 8:
			// Frame 1 reads 2 px wider from source x 26, which gives 28 px for the 26 px frame.
			GameScreen.drawClipped(GameResources.enSheet.getDefaultImage(0), (posX + mapOffsetX),
					(posY + mapOffsetY), (frame == 0 ? 0 : 26), 0,
					(frame == 0 ? frameWidth : (frameWidth + 2)), frameHeight);
			break;
		case 10:
		case 11:
			switch (mode) {
			case 8: // died
			case 2:
			case 0:
				poseOffsetX = 0;
				poseOffsetY = 0;
				poseWidth = frameWidth;
				poseHeight = frameHeight;
				int partX = posX + mapOffsetX + poseOffsetX;
				int partY = posY + mapOffsetY + poseOffsetY;
				// Parts are painted in call order, so later parts cover earlier ones where they
				// overlap.
				drawPart(g, 3, partX, (partY + 26), facing, 13);
				drawPart(g, 0, partX, partY, facing, 8);
				partY += 19;
				drawPart(g, 10, partX, partY, facing, 29);
				drawPart(g, 4, partX, (partY - 6), facing, 0);
				break;
			case 1: // move
				switch (frameCycle[frame]) {
				case 0:
					poseOffsetX = 0;
					poseOffsetY = -1;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 0, partX, partY, facing, 8);
					partY += 19;
					drawPart(g, 10, partX, partY, facing, 29);
					partY -= 6;
					drawPart(g, 4, partX, partY, facing, 0);
					partY += 10;
					drawPart(g, 6, partX, partY, facing, 15);
					break;
				case 1:
					poseOffsetX = 0;
					poseOffsetY = 0;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 3, partX, (partY + 26), facing, 13);
					drawPart(g, 0, partX, partY, facing, 8);
					partY += 19;
					drawPart(g, 10, partX, partY, facing, 29);
					partY -= 6;
					drawPart(g, 4, partX, partY, facing, 0);
					break;
				case 2:
					poseOffsetX = 0;
					poseOffsetY = -1;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 0, partX, partY, facing, 8);
					partY += 19;
					drawPart(g, 10, partX, partY, facing, 29);
					partY -= 6;
					drawPart(g, 4, partX, partY, facing, 0);
					partY += 11;
					drawPart(g, 7, partX, partY, facing, 12);
					break;
				}
				break;
			case 5:
				// The attack uses frame directly rather than frameCycle, matching the 0..2 values
				// update sets in mode 5.
				switch (frame) {
				case 0:
					poseOffsetX = (facing == 1) ? 10 : -2;
					poseOffsetY = 0;
					// The attack pose box is 8 narrower and shifted by poseOffsetX, so mirrored parts
					// still line up with the body.
					poseWidth = frameWidth - 8;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 3, partX, (partY + 26), facing, 3);
					drawPart(g, 5, partX, partY + 5, facing, 0);
					drawPart(g, 0, partX, partY, facing, 0);
					drawPart(g, 9, partX, partY + 20, facing, 14);
					break;
				case 1:
				case 2:
					poseOffsetX = (facing == 1) ? -11 : 0;
					poseOffsetY = 0;
					poseWidth = frameWidth + 11;
					poseHeight = frameHeight;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 3, partX, (partY + 26), facing, 24);
					drawPart(g, 0, partX, partY, facing, 17);
					drawPart(g, 8, partX, partY + 19, facing, 38);
					drawPart(g, 2, partX, partY + 19, facing, 0);
					if (frame == 1) {
						// The extra part is 32 px wide, so facing 0 places it at partX +
						// frameWidth - 32, which is 5 px in for the 37 px frame.
						drawPart(g, 1,
								((facing == 1) ? partX
										: partX + frameWidth - 32), partY - 4,
								facing, 0);
					}
					break;
				}
				break;
			case 13:
				poseOffsetX = 0;
				poseOffsetY = 0;
				poseWidth = frameWidth;
				poseHeight = frameHeight;
				// One 29 by 13 part, the same size as the mode 13 hit box.
				drawPart(g, 11, posX + mapOffsetX + poseOffsetX, posY + mapOffsetY + poseOffsetY,
						facing, 0);
				break;
			}
			break;
		case 12:
			// Each segment uses one partOffsets row plus a one-pixel bob on odd frames; for
			// example frame 1 and i = 2 use row 5, {3, 22}, moved down 1.
			for (int i = 0; i < segmentCount; i++) {
				g.drawImage(GameResources.buSheet.getDefaultImage(1), (posX + mapOffsetX
						+ partOffsets[(frame * 3) + i][0]),
						(posY + mapOffsetY
								+ partOffsets[(frame * 3) + i][1] + (frame % 2)), 20);
			}
			// Facing 0 draws the body through GameScreen.drawFlipped, and the segments are drawn
			// before it so the body paints over them.
			if (facing == 0) {
				GameScreen.drawFlipped(GameResources.enSheet.getDefaultImage(2),
						(posX + mapOffsetX), (posY + mapOffsetY + (frame % 2)),
						20);
			} else {
				g.drawImage(GameResources.enSheet.getDefaultImage(2), (posX + mapOffsetX),
						(posY + mapOffsetY + (frame % 2)), 20);
			}
			break;
		case 14:
		case 16:
			// Death, idle and move share the frame-based poses; frame 1 and frame 2 widen
			// poseWidth so mirrored parts still meet the body.
			switch (mode) {
			case 8: // died
			case 1: // move
			case 2:
			case 0:
				switch (frame) {
				case 0:
					poseOffsetX = 0;
					poseOffsetY = 0;
					poseWidth = frameWidth;
					poseHeight = frameHeight;
					int partX = posX + mapOffsetX + poseOffsetX;
					int partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 2, partX, (partY + 41), facing, 0);
					drawPart(g, 1, partX, (partY + 15), facing, 0);
					drawPart(g, 0, partX, partY, facing, 0);
					break;
				case 1:
					poseOffsetX = (facing == 1) ? -4 : 2;
					poseOffsetY = -2;
					poseWidth = frameWidth + 2;
					poseHeight = frameHeight + 2;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 2, partX, (partY + 43), facing, 4);
					drawPart(g, 4, partX, (partY + 15), facing, 0);
					drawPart(g, 0, partX, partY, facing, 0);
					break;
				case 2:
					poseOffsetX = (facing == 1) ? 0 : -6;
					poseOffsetY = 4;
					poseWidth = frameWidth + 6;
					poseHeight = frameHeight - 4;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 2, partX, (partY + 37), facing, 0);
					drawPart(g, 8, partX, (partY + 4), facing, 7);
					drawPart(g, 7, partX, partY, facing, 8);
					if (frame == 2) {
						drawPart(g, 10, partX, (partY + 3), facing, 16);
					}
					break;
				}
				break;
			case 5:
				// Type 14 uses its own two attack poses and leaves here; type 16 falls through to
				// the frame 0..2 poses below.
				if (animState == 14) {
					switch (frame) {
					case 0:
						poseOffsetX = (facing == 1) ? -1 : 0;
						poseOffsetY = -1;
						poseWidth = frameWidth + 1;
						poseHeight = frameHeight + 1;
						int partX = posX + mapOffsetX + poseOffsetX;
						int partY = posY + mapOffsetY + poseOffsetY;
						drawPart(g, 2, partX, (partY + 42), facing, 1);
						drawPart(g, 1, partX, (partY + 16), facing, 1);
						drawPart(g, 0, partX, partY, facing, 0);
						drawPart(g, 5, partX, partY + 11, facing, 8);
						break;
					case 1:
						poseOffsetX = (facing == 1) ? -6 : 2;
						poseOffsetY = -1;
						poseWidth = frameWidth + 4;
						poseHeight = frameHeight + 1;
						partX = posX + mapOffsetX + poseOffsetX;
						partY = posY + mapOffsetY + poseOffsetY;
						drawPart(g, 2, partX, (partY + 42), facing, 6);
						drawPart(g, 4, partX, (partY + 15), facing, 0);
						drawPart(g, 0, partX, partY, facing, 0);
						drawPart(g, 6, partX, partY + 11, facing, 8);
						break;
					}
					break;
				}
				switch (frame) {
				case 0:
				case 2:
					poseOffsetX = (facing == 1) ? 0 : -6;
					poseOffsetY = 4;
					poseWidth = frameWidth + 6;
					poseHeight = frameHeight - 4;
					int partX = posX + mapOffsetX + poseOffsetX;
					int partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 2, partX, (partY + 37), facing, 0);
					drawPart(g, 8, partX, (partY + 4), facing, 7);
					drawPart(g, 7, partX, partY, facing, 8);
					if (frame == 2) {
						drawPart(g, 10, partX, (partY + 3), facing, 16);
					}
					break;
				case 1:
					poseOffsetX = (facing == 1) ? 0 : -6;
					poseOffsetY = 6;
					poseWidth = frameWidth + 6;
					poseHeight = frameHeight - 6;
					partX = posX + mapOffsetX + poseOffsetX;
					partY = posY + mapOffsetY + poseOffsetY;
					drawPart(g, 2, partX, (partY + 35), facing, 0);
					drawPart(g, 8, partX, (partY + 2), facing, 7);
					drawPart(g, 7, partX, partY, facing, 8);
					drawPart(g, 9, partX, (partY + 3), facing, 16);
					break;
				}
				break;
			}
			break;
		}
		// The debug outlines are drawn 1 px outside each box: green for the frame, yellow for the
		// hit box and red for the attack box, each only when its size is positive.
		if (DebugFlags.showHitBoxes) {
			g.setColor(0x00FF00);
			g.drawRect((posX + mapOffsetX) - 1, (posY + mapOffsetY) - 1,
					frameWidth + 1, frameHeight + 1);
			if ((hitWidth > 0) && (hitHeight > 0)) {
				g.setColor(0xFFFF00);
				g.drawRect((hitX + mapOffsetX) - 1, (hitY + mapOffsetY) - 1,
						hitWidth + 1, hitHeight + 1);
			}
			if ((attackWidth > 0) && (attackHeight > 0)) {
				g.setColor(0xFF0000);
				g.drawRect((attackX + mapOffsetX) - 1, (attackY + mapOffsetY)
						- 1, attackWidth + 1, attackHeight + 1);
			}
		}
	}

	/**
	 * Puts the character back on its spawn point. In every case posX returns to the original mx,
	 * since maxX, minX or baseX hold it for a negative, positive or zero range, and posY likewise
	 * returns to my. Fields such as energy, invincible, phase, segmentCount and drawEnabled are
	 * not reset here.
	 */
	public void tick() // back to the start position and state
	{
		alive = true;
		blocked = false;
		dirX = 0;
		dirY = 0;
		mode = 0;
		// The same sign order as configure, so a nonzero vertical range again overwrites the
		// horizontal facing.
		if (rangeX < 0) {
			posX = maxX;
			facing = 1;
		} else if (rangeX > 0) {
			posX = minX;
			facing = 0;
		} else // when rangeX is zero i.e. no side movement
		{
			posX = baseX;
			facing = 1;
		}
		if (rangeY > 0) {
			posY = minY;
			facing = 3;
		} else if (rangeY < 0) {
			posY = maxY;
			facing = 2;
		} else // when rangeY is zero i.e. no top movement
		{
			posY = baseY;
		}
		// Type 11 goes back to mode 13, and type 16 starts with hit set and hitCount 0, so the hit
		// countdown runs for its first three updates.
		switch (animState) {
		case 11:
			mode = 13;
			initialized = false;
			break;
		case 16:
			hit = true;
			hitCount = 0;
			break;
		}
		frame = 0;
		tick = 0;
		offsetX = offsetY;
	}

	/**
	 * Returns a new two-element array each call; types with no case here, such as 13, get width
	 * and height 0.
	 */
	public static int[] frameSize(byte type) {
		// returns frame dimensions w,h
		int size[] = {
				0,
				0};
		switch (type) {
		case 0:
			size[0] = 32;
			size[1] = 23;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			size[0] = 29;
			size[1] = 27;
			break;
		case 5:
			size[0] = 22;
			size[1] = 18;
			break;
		case 6:
			size[0] = 23;
			size[1] = 29;
			break;
		case 7:
			size[0] = 22;
			size[1] = 24;
			break;
		case 8:
			size[0] = 26;
			size[1] = 43;
			break;
		case 9:
		case 15:
			size[0] = 66;
			size[1] = 51;
			break;
		case 10:
		case 11:
			size[0] = 37;
			size[1] = 31;
			break;
		case 12:
			size[0] = 41;
			size[1] = 36;
			break;
		case 14:
		case 16:
			size[0] = 40;
			size[1] = 54;
			break;
		}
		return size;
	}

	/**
	 * Setting the same mode again is ignored, so repeated calls do not restart the animation; a
	 * real change zeroes frame and tick. Branches that assign mode directly skip this reset.
	 */
	public void setMode(byte mode) {
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		frame = 0;
		tick = 0;
	}

	/**
	 * Picks the sheet image and rectangle table by animState; only types 7, 10, 11, 14 and 16 set
	 * one, and the draw branches for those types are the only callers.
	 */
	private void drawPart(Graphics g, int partIndex, int drawX, int drawY,
			byte facing, int extraOffset) {
		Image sprite = null;
		int[][] regions = null;
		switch (animState) {
		case 7:
			sprite = GameResources.enSheet.getDefaultImage(5);
			regions = smallSourceRects;
			break;
		case 10:
		case 11:
			sprite = GameResources.enSheet.getDefaultImage(6);
			regions = mediumSourceRects;
			break;
		case 14:
		case 16:
			sprite = GameResources.enSheet.getDefaultImage(4);
			regions = largeSourceRects;
			break;
		}
		int flipX = Sprite.TRANS_NONE;
		int partWidth = regions[partIndex][2];
		// facing 0 mirrors the part, so its offset is measured from the other side
		if (facing == 0) {
			// Facing 0 draws the part mirrored, so its inset is measured from the right edge of
			// the poseWidth-wide box. Example: poseWidth 22, part width 13, inset 4 gives 22 - 13 - 4 =
			// 5.
			extraOffset = poseWidth - partWidth - extraOffset;
			flipX = Sprite.TRANS_MIRROR;
		}
		// The source rectangle comes straight from the table row, and the inset is added to drawX
		// after any mirroring adjustment.
		SpriteDraw.drawTransformed(g, sprite, drawX + extraOffset, drawY,
				regions[partIndex][0], regions[partIndex][1], partWidth,
				regions[partIndex][3], 20, flipX);
	}
}
