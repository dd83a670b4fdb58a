/*
 * Holds many stage object kinds in one class, chosen by the byte animState. The constructors and
 * setup take a frame size from getSize and fix position, patrol range and facing. update moves
 * each kind's counters (tick, frame, mode, phase), sets speed in dirX/dirY and sets the hit box,
 * and draw reads the same fields to pick sheet images and source rectangles. Some kinds spawn
 * others through StageScreen.addToPool when they finish. tick() puts an object back at its spawn
 * point and facing, using the moveX/moveY and range values that a constructor or setup stored.
 */
package game;

import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Sprite2 extends Sprite3 {

	/**
	 * Source rectangles are {x, y, width, height}. This table is indexed by tick for kind 2 in
	 * mode 11, so only ticks 0 to 3 are drawn.
	 */
	private static final int[][] shakeFrames = { { 0, 29, 28, 16 }, { 32, 28,
			35, 23 }, { 0, 0, 41, 29 }, { 41, 0, 26, 25 } };
	/**
	 * Indexed by phase 0 to 3 for the sword overlay of kinds 3 and 7.
	 */
	private static final int[][] swordFrames = { { 0, 0, 19, 9 }, { 0, 9, 21,
			16 }, { 21, 0, 27, 28 }, { 48, 0, 34, 28 } };
	/**
	 * Row 0 is idle kind 4; rows 1 to 3 are frames 0 to 2 while kind 4 is in mode 6.
	 */
	private static final int[][] attackFrames = { { 0, 0, 39, 43 },
			{ 39, 0, 66, 35 }, { 29, 35, 80, 28 }, { 0, 43, 29, 24 } };
	/**
	 * Row 0 is idle kind 8; rows 1 and 2 are its two break frames in mode 6.
	 */
	private static final int[][] hitFrames = { { 0, 0, 24, 24 },
			{ 24, 0, 51, 37 }, { 75, 0, 64, 37 } };
	/**
	 * originX/originY are the spawn point that tick() returns to on an axis with no move offset.
	 * moveX/moveY keep setup's offsets and stay 0 for the other constructors.
	 */
	private int originX, originY, moveX, moveY;
	/**
	 * Set only for kind 9; draw reads digit column (checkpointNumber - 1) * 7, so a value of 1
	 * selects the first 7-pixel column.
	 */
	public int checkpointNumber;

	public Sprite2() {
	}

	/**
	 * Builds a stationary object: moveX/moveY stay 0, so tick() returns it to (x, y). Kind 14 gets
	 * a box that skips its top 4 pixels (34x21 instead of 34x25), and kinds 16 and 17 start
	 * initialized.
	 */
	public Sprite2(final byte animState, final int x, final int y) {
		this.animState = animState;
		this.posX = x;
		this.posY = y;
		this.originX = x;
		this.originY = y;
		this.alive = true;
		// poseWidth and poseHeight start as the frame size.
		this.poseWidth = getSize(animState)[0];
		this.poseHeight = getSize(animState)[1];
		this.frameWidth = getSize(animState)[0];
		this.frameHeight = getSize(animState)[1];
		this.initialized = false;
		this.setHitBox(x, y, this.poseWidth, this.poseHeight);
		if (animState == 14) {
			this.setHitBox(x, (y + 4), this.poseWidth, (this.poseHeight - 4));
		} else if (animState == 17 || animState == 16) {
			this.initialized = true;
		}
	}

	/**
	 * The last argument goes to a different field depending on kind: checkpointNumber for 9, prevState
	 * (what spawns on death) for 4, 10 and 11, facing for 16, auxX for 17.
	 */
	public Sprite2(final byte animState, final int posX, final int posY,
			final byte spawnParam) {
		this.animState = animState;
		this.posX = posX;
		this.posY = posY;
		this.originX = posX;
		this.originY = posY;
		this.alive = true;
		this.poseWidth = getSize(animState)[0];
		this.poseHeight = getSize(animState)[1];
		this.frameWidth = getSize(animState)[0];
		this.frameHeight = getSize(animState)[1];
		this.initialized = false;
		this.setHitBox(posX, posY, this.poseWidth, this.poseHeight);
		if (animState == 9) {
			this.checkpointNumber = spawnParam;
		} else if (animState == 4 || animState == 11 || animState == 10) {
			this.prevState = spawnParam;
		} else if (animState == 16) {
			this.facing = spawnParam;
			// Kind 16 starts initialized here as in the three-argument constructor; kind 17 does
			// not, unlike there.
			this.initialized = true;
		} else if (animState == 17) {
			this.auxX = spawnParam;
		}
	}

	/**
	 * All range and facing work happens in setup, which also stores the offsets in moveX/moveY so
	 * tick() can restore the start.
	 */
	public Sprite2(final byte animState, final int posX, final int posY,
			final int offsetX, final int offsetY) {
		this.setup(animState, posX, posY, offsetX, offsetY);
	}

	/**
	 * lastMode is stored before setup, which leaves it untouched.
	 */
	public Sprite2(final byte animState, final int posX, final int posY,
			final int offsetX, final int offsetY, final byte lastMode) {
		this.lastMode = lastMode;
		this.setup(animState, posX, posY, offsetX, offsetY);
	}

	/**
	 * Sets up a patrolling object: a nonzero offset gives a range whose lower bound is in
	 * minX/minY and upper bound in maxX/maxY, so patrol range min..max works for
	 * either sign.
	 */
	public void setup(final byte animState, final int posX, final int posY,
			final int offsetX, final int offsetY) {
		this.animState = animState;
		this.posX = posX;
		this.posY = posY;
		this.alive = true;
		this.poseWidth = getSize(animState)[0];
		this.poseHeight = getSize(animState)[1];
		this.frameWidth = getSize(animState)[0];
		this.frameHeight = getSize(animState)[1];
		this.moveX = offsetX;
		this.moveY = offsetY;
		// With offsetX=-40 and posX=100, minX=60 and maxX=100, and the object starts
		// facing left.
		if (offsetX < 0) {
			this.maxX = posX;
			this.minX = this.maxX + offsetX;
			this.facing = 1;
		} else if (offsetX > 0) {
			this.minX = posX;
			this.maxX = this.minX + offsetX;
			this.facing = 0;
		} else {
			this.originX = posX;
			this.maxX = 0;
			this.minX = 0;
			this.facing = 1;
		}
		// A vertical offset overrides the facing chosen for x, so an object given both offsets
		// starts facing 3 (toward larger y) or 2.
		if (offsetY > 0) {
			this.minY = posY;
			this.maxY = this.minY + offsetY;
			this.facing = 3;
		} else if (offsetY < 0) {
			this.maxY = posY;
			this.minY = this.maxY + offsetY;
			this.facing = 2;
		} else {
			this.maxY = 0;
			this.minY = 0;
			this.originY = posY;
		}
		// With no offset on either axis the object is stationary: initialized stays false and
		// facing is 1 whatever came before.
		if (offsetX == 0 && offsetY == 0) {
			this.initialized = false;
			this.facing = 1;
		} else {
			this.initialized = true;
		}
		// Only kinds 1 and 13 turn drawEnabled on here; for any other kind it keeps its previous
		// value.
		switch (animState) {
		case 1:
		case 13:
			this.drawEnabled = true;
			break;
		}
		// Full pose-size box; update replaces it for the kinds that set their own box.
		this.setHitBox(posX, posY, this.poseWidth, this.poseHeight);
	}

	/**
	 * Advances one step for the current kind. It never moves posX/posY itself; it only sets
	 * dirX/dirY, counters, mode, alive and the hit box. Kinds without a case, such as 10 and 12,
	 * do nothing here.
	 */
	public void update(final int playerX, final int playerY) {
		switch (this.animState) {
		case 0:
			// Mode 8 shrinks the box to zero size at the origin so it overlaps nothing; otherwise
			// the box is the full 14x13 frame.
			if (this.mode == 8) {
				this.setHitBox(0, 0, 0, 0);
			} else
				this.setHitBox(this.posX, this.posY, this.frameWidth,
						this.frameHeight);
			break;
		case 1:
		case 13: // 上下左右移動
			// Horizontal patrol runs only when minX is above 0, so a range starting at x<=0
			// does not move.
			if (this.minX > 0) {
				// Each failed check flips facing, so at a range end the next check picks the
				// reverse speed in the same call. Example: facing 0, posX 100 and maxX 100 give
				// facing 1, and with minX 60 the second check sets dirX to -2.
				if (this.facing == 0 && this.posX < this.maxX) {
					this.dirX = 2;
				} else {
					this.facing = 1;
				}
				if (this.facing == 1 && this.posX > this.minX) {
					this.dirX = -2;
				} else {
					this.facing = 0;
				}
			}
			// Vertical patrol mirrors the horizontal one, with facing 2 (dirY -2) and 3 (dirY 2),
			// and runs only when maxY is above 0.
			if (this.maxY > 0) {
				if (this.facing == 2 && this.posY > this.minY) {
					this.dirY = -2;
				} else {
					this.facing = 3;
				}
				if (this.facing == 3 && this.posY < this.maxY) {
					this.dirY = 2;
				} else {
					this.facing = 2;
				}
			}
			// The box is inset 4 pixels on each side and 8 from the top: a 48x18 kind 1 gets a
			// 40x10 box at (posX+4, posY+8).
			this.setHitBox(this.posX + 4, this.posY + 8, this.frameWidth - 8,
					this.frameHeight - 8);
			break;
		case 2:
			// Mode 10 shows frame 1 from tick 5 and at tick 10 switches to mode 11 with tick 0.
			// Mode 11 waits 5 ticks and returns to mode 0, which pins tick at 0. No hit box is set
			// for this kind.
			switch (this.mode) {
			case 0:
				this.tick = 0;
				break;
			case 10:
				++this.tick;
				if (this.tick == 5) {
					this.frame = 1;
				} else if (this.tick >= 10) {
					this.tick = 0;
					this.frame = 0;
					this.mode = 11;
				}
				break;
			case 11:
				++this.tick;
				if (this.tick >= 5) {
					this.mode = 0;
				}
				break;
			}
			break;
		case 3:
			// While initialized, the object moves 6 pixels per call in the facing direction
			// (facing 1 is left), or not at all in mode 2. On the 7th call it stops and clears
			// initialized, cooldown and phase; phase counts the calls and picks the sword frame in
			// draw.
			if (this.initialized) {
				++this.phase;
				if (this.mode != 2) {
					this.dirX = (this.facing == 1) ? -6 : 6;
				} else {
					this.dirX = 0;
				}
				++this.tick;
				if (this.tick >= 7) {
					this.dirX = 0;
					this.tick = 0;
					this.initialized = false;
					this.cooldown = 0;
					this.phase = 0;
				}
			}
			// Leaves the top 6 pixels out of the box, giving 48x42 starting 6 below posY.
			this.setHitBox(this.posX, this.posY + 6, this.frameWidth,
					this.frameHeight - 6);
			break;
		case 4:
			// In mode 6, frame advances on every 3rd tick. When frame would pass 2, at tick 9, the
			// object dies (mode 8) and spawns its prevState kind once, or ten times for kind 17.
			if (this.mode == 6) {
				++this.tick;
				if (this.tick % 3 == 0) {
					++this.frame;
					if (this.frame > 2) {
						this.tick = 0;
						this.frame = 0;
						this.alive = false;
						this.mode = 8;
						if (this.prevState == 17) {
							// All ten are placed at one point, centered in x, with y = posY + 43/2
							// - 13; for the 14x13 size that is (posX+12, posY+8).
							for (int i = 0; i < 10; ++i) {
								StageScreen
										.addToPool(new Sprite2(
												this.prevState,
												this.posX
														+ this
																.getSize((byte) 4)[0]
														/ 2
														- this
																.getSize(this.prevState)[0]
														/ 2,
												this.posY
														+ this
																.getSize((byte) 4)[1]
														/ 2
														- this
																.getSize(this.prevState)[1]));
							}
						} else {
							// Any other prevState is centered in x and bottom-aligned with this
							// 39x43 object. A 14x13 kind 0 appears at (posX+12, posY+30); a kind
							// missing from getSize (0x0) appears at (posX+19, posY+43).
							StageScreen
									.addToPool(new Sprite2(
											this.prevState,
											this.posX
													+ this.getSize((byte) 4)[0]
													/ 2
													- this
															.getSize(this.prevState)[0]
													/ 2,
											this.posY
													+ this.getSize((byte) 4)[1]
													- this
															.getSize(this.prevState)[1]));
						}
					}
				}
			}
			break;
		case 5:
			// Plays frames 1 to 6 at one per 3 ticks and dies at tick 21, when frame passes 6;
			// draw adds its overlay only for frames 1 to 4.
			++this.tick;
			if (this.tick % 3 == 0) {
				++this.frame;
				if (this.frame > 6) {
					this.tick = 0;
					this.frame = 0;
					this.alive = false;
					this.mode = 8;
				}
			}
			break;
		case 6:
			// Once blocked, the object waits 5 calls, then sets initialized and mode 8; tick
			// advances only while blocked.
			if (this.blocked) {
				++this.tick;
				if (this.tick >= 5) {
					this.tick = 0;
					this.initialized = true;
					this.mode = 8;
				}
			}
			this.setHitBox(this.posX, this.posY + 6, this.frameWidth,
					this.frameHeight - 6);
			break;
		case 7:
			// In mode 1, phase and tick count up and frame loops through 0 to 3, one step per 3
			// ticks. Unlike kind 3, movement has no end here: while initialized, dirX stays at ±6,
			// or 0 in mode 2.
			if (this.mode == 1) {
				++this.phase;
				++this.tick;
				if (this.tick % 3 == 0) {
					++this.frame;
					this.frame %= 4;
				}
			}
			if (this.initialized) {
				if (this.mode != 2) {
					this.dirX = (this.facing == 1) ? -6 : 6;
				} else {
					this.dirX = 0;
				}
			}
			this.setHitBox(this.posX, this.posY + 3, this.frameWidth,
					this.frameHeight - 3);
			break;
		case 8:
			// Any mode but 6 keeps a box without its top 4 pixels. Mode 6 plays two break frames,
			// one per 2 ticks, clears alive at tick 4 and shrinks the box to zero size.
			if (this.mode != 6) {
				this.setHitBox(this.posX, this.posY + 4, this.frameWidth,
						this.frameHeight - 4);
				break;
			}
			++this.tick;
			if (this.tick % 2 == 0) {
				++this.frame;
				if (this.frame > 1) {
					this.alive = false;
				}
			}
			this.setHitBox(this.posX, this.posY, 0, 0);
			break;
		case 9:
			// No counters here: blocked only picks frame 1, and this kind never gets a hit box
			// from update.
			if (this.blocked) {
				this.frame = 1;
				break;
			}
			this.frame = 0;
			break;
		case 11:
			// When hit, the object shows frame 1 for 3 calls, spawns one kind 16 at (posX-4,
			// posY+30) on the first call, then clears hit and enters mode 8.
			if (this.hit) {
				this.frame = 1;
				if (this.tick == 0) {
					StageScreen.addToPool(new Sprite2((byte) 16,
							this.posX - 4, this.posY + 30));
				}
				++this.tick;
				if (this.tick >= 3) {
					this.tick = 0;
					this.hit = false;
					this.mode = 8;
				}
			} else {
				this.frame = 0;
			}
			this.setHitBox(this.posX, this.posY, this.frameWidth,
					this.frameHeight);
			break;
		case 14:
			// A block holds frame 1 for two calls, then clears blocked so the object can react to
			// the next block.
			if (this.blocked) {
				this.frame = 1;
				++this.tick;
				if (this.tick >= 2) {
					this.tick = 0;
					this.frame = 0;
					this.blocked = false;
				}
			}
			this.setHitBox(this.posX, this.posY + 4, this.frameWidth,
					this.frameHeight - 4);
			break;
		case 15:
		case 16:
		case 17: {
			// In mode 1 with layer below 6, the object moves 5 pixels per call in the facing
			// direction; otherwise dirX keeps its last value.
			if (this.mode == 1 && this.layer < 6) {
				this.dirX = ((this.facing == 1) ? -5 : 5);
			}
			++this.tick;
			// Only kind 17 expires, after 100 calls; draw makes it blink from tick 71.
			if (this.tick >= 100 && this.animState == 17) {
				this.alive = false;
			}
			if (this.mode == 8) {
				this.setHitBox(0, 0, 0, 0);
				break;
			}
			this.setHitBox(this.posX, this.posY, this.frameWidth,
					this.frameHeight);
			break;

		}
		}
	}

	/**
	 * Draws a two-frame burst from efSheet image 6, centered on the object's full frame: 29x27,
	 * then 24x23. It advances frame itself, so alive is cleared after two draw calls whatever
	 * update does; each caller in draw uses it only in mode 8.
	 */
	public void drawDying(final Graphics graphics, final int offsetX,
			final int offsetY) {
		SpriteDraw.drawAligned(graphics, GameResources.efSheet.getDefaultImage(6),
				this.posX + offsetX + this.getSize(this.animState)[0] / 2,
				this.posY + offsetY + this.getSize(this.animState)[1] / 2,
				(this.frame == 0) ? 0 : 29, 0,
				(this.frame == 0) ? 29 : 24,
				(this.frame == 0) ? 27 : 23, Graphics.HCENTER | Graphics.VCENTER);
		++this.frame;
		if (this.frame > 1) {
			this.alive = false;
			this.frame = 0;
		}
	}

	/**
	 * Renders by kind at posX/posY shifted by the offsets; anchor 20 is TOP|LEFT. Kinds without a
	 * case, such as 10 and 12, draw only the debug box.
	 */
	public void draw(final Graphics graphics, final int offsetX,
			final int offsetY) {
		switch (this.animState) {
		case 0:
		case 17:
			// Past tick 70 the object is skipped when tick % 4 is 0 or 1, so it shows on two calls
			// out of four.
			if (this.animState == 17 && this.tick > 70 && this.tick % 4 < 2) {
				break;
			}
			if (this.mode == 8) {
				this.drawDying(graphics, offsetX, offsetY);
				break;
			}
			graphics.drawImage(GameResources.elSheet.getDefaultImage(0), this.posX
					+ offsetX, this.posY + offsetY, 20);
			break;
		case 1:
			graphics.drawImage(GameResources.elSheet.getDefaultImage(2), this.posX
					+ offsetX, this.posY + offsetY, 20);
			break;
		case 2:
			// Mode 11 draws the shake overlay above the object's top center, then still goes on to
			// draw the body below.
			switch (this.mode) {
			case 11:
				if (this.tick <= 3) {
					SpriteDraw.drawAligned(graphics,
							GameResources.efSheet.getDefaultImage(5), this.posX
									+ offsetX + this.frameWidth / 2, this.posY
									+ offsetY - 5, shakeFrames[this.tick][0],
							shakeFrames[this.tick][1],
							shakeFrames[this.tick][2],
							shakeFrames[this.tick][3], Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			}
			// The body strip has one 33-pixel column per frame, so frame 1 reads source x 33.
			SpriteDraw.drawAligned(graphics,
					GameResources.elSheet.getDefaultImage(1), this.posX + offsetX,
					this.posY + offsetY, this.frame
							* this.getSize(this.animState)[0], 0,
					this.getSize(this.animState)[0],
					this.getSize(this.animState)[1], 20);
			break;
		case 3:
			// The sword overlay is placed from launchX/launchY, not posX/posY. Phase 0 to 3 picks
			// its position and swordFrames row, and larger phases draw none. When facing is not 0,
			// the overlay is mirrored and moved 67 pixels right.
			if (this.initialized) {
				int swordDrawX = 0;
				int swordDrawY = 0;
				switch (this.phase) {
				case 0:
					swordDrawX = this.launchX - 9;
					swordDrawY = this.launchY + 39;
					break;
				case 1:
					swordDrawX = this.launchX - 15;
					swordDrawY = this.launchY + 32;
					break;
				case 2:
					swordDrawX = this.launchX - 26;
					swordDrawY = this.launchY + 20;
					break;
				case 3:
					swordDrawX = this.launchX - 34;
					swordDrawY = this.launchY + 18;
					break;
				}
				if (this.phase <= 3) {
					SpriteDraw.drawTransformed(
							graphics,
							GameResources.efSheet.getDefaultImage(12),
							swordDrawX
									+ offsetX
									+ ((this.facing == 0) ? 0
											: 67),
							swordDrawY + offsetY, swordFrames[this.phase][0],
							swordFrames[this.phase][1],
							swordFrames[this.phase][2],
							swordFrames[this.phase][3], 20,
							(this.facing == 0) ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
				}
			}
			graphics.drawImage(GameResources.elSheet.getDefaultImage(17), this.posX
					+ offsetX, this.posY + offsetY, 20);
			break;
		case 4:
			switch (this.mode) {
			// Frames 0 to 2 use attackFrames rows 1 to 3, bottom-centered on the object. Frame 2
			// is split into a copy shifted 35 pixels left and a mirrored copy 35 pixels right.
			case 6:
				SpriteDraw.drawAligned(graphics,
						GameResources.elSheet.getDefaultImage(11), this.posX
								+ offsetX
								+ this.getSize((byte) 4)[0] / 2
								+ ((this.frame == 2) ? -35
										: 0), this.posY + offsetY
								+ this.getSize((byte) 4)[1],
						attackFrames[this.frame + 1][0],
						attackFrames[this.frame + 1][1],
						attackFrames[this.frame + 1][2],
						attackFrames[this.frame + 1][3], Graphics.HCENTER | Graphics.BOTTOM);
				if (this.frame == 2) {
					SpriteDraw.drawTransformed(
							graphics,
							GameResources.elSheet.getDefaultImage(11),
							this.posX
									+ offsetX
									+ this.getSize((byte) 4)[0] / 2
									+ 35,
							this.posY + offsetY
									+ this.getSize((byte) 4)[1],
							attackFrames[this.frame + 1][0],
							attackFrames[this.frame + 1][1],
							attackFrames[this.frame + 1][2],
							attackFrames[this.frame + 1][3],
							Graphics.HCENTER | Graphics.BOTTOM, Sprite.TRANS_MIRROR);
				}
				break;
			// Mode 8, entered when update spawns the replacement, draws nothing.
			case 8:
				break;
			default:
				SpriteDraw.drawAligned(graphics,
						GameResources.elSheet.getDefaultImage(11), this.posX
								+ offsetX
								+ this.getSize((byte) 4)[0] / 2,
						this.posY + offsetY
								+ this.getSize((byte) 4)[1],
						attackFrames[0][0], attackFrames[0][1],
						attackFrames[0][2], attackFrames[0][3],
						Graphics.HCENTER | Graphics.BOTTOM);
				break;
			}
			break;
		case 5:
			graphics.drawImage(GameResources.elSheet.getDefaultImage(12), this.posX
					+ offsetX, this.posY + offsetY, 20);
			// Frames 1 and 2 use the 43x18 overlay row at y 0, and frames 3 and 4 the row at y 18.
			// Even frames are mirrored, so the overlay flips each frame.
			switch (this.frame) {
			case 1:
			case 2:
			case 3:
			case 4:
				SpriteDraw.drawTransformed(graphics,
						GameResources.efSheet.getDefaultImage(8), this.posX
								+ offsetX
								+ this.getSize((byte) 5)[0] / 2,
						this.posY + offsetY - 17, 0,
						(this.frame <= 2) ? 0 : 18, 43, 18, Graphics.HCENTER | Graphics.TOP,
						(this.frame % 2 == 0) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
				break;
			}
			break;
		case 6:
			graphics.drawImage(GameResources.elSheet.getDefaultImage(6), this.posX
					+ offsetX, this.posY + offsetY, 20);
			break;
		case 7:
			switch (this.mode) {
			case 1:
				// Same sword overlay as kind 3, but 16 pixels higher and moved 51 pixels when
				// mirrored. The body is then drawn through GameScreen.drawSprite with a different
				// last argument for frames 1 to 3.
				int swordDrawX = 0;
				int swordDrawY = 0;
				switch (this.phase) {
				case 0:
					swordDrawX = this.launchX - 9;
					swordDrawY = this.launchY + 23;
					break;
				case 1:
					swordDrawX = this.launchX - 15;
					swordDrawY = this.launchY + 16;
					break;
				case 2:
					swordDrawX = this.launchX - 26;
					swordDrawY = this.launchY + 4;
					break;
				case 3:
					swordDrawX = this.launchX - 34;
					swordDrawY = this.launchY + 2;
					break;
				}
				if (this.phase <= 3) {
					SpriteDraw.drawTransformed(
							graphics,
							GameResources.efSheet.getDefaultImage(12),
							swordDrawX
									+ offsetX
									+ ((this.facing == 0) ? 0
											: 51), swordDrawY + offsetY,
							swordFrames[this.phase][0],
							swordFrames[this.phase][1],
							swordFrames[this.phase][2],
							swordFrames[this.phase][3], 20,
							(this.facing == 0) ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
				}
				switch (this.frame) {
				case 0: {
					graphics.drawImage(
							GameResources.elSheet.getDefaultImage(3), this.posX
									+ offsetX, this.posY + offsetY,
							20);
					break;
				}
				case 1: {
					GameScreen.drawSprite(
							GameResources.elSheet.getDefaultImage(3), this.posX
									+ offsetX, this.posY + offsetY,
							5);
					break;
				}
				case 2: {
					GameScreen.drawSprite(
							GameResources.elSheet.getDefaultImage(3), this.posX
									+ offsetX, this.posY + offsetY,
							3);
					break;
				}
				case 3: {
					GameScreen.drawSprite(
							GameResources.elSheet.getDefaultImage(3), this.posX
									+ offsetX, this.posY + offsetY,
							6);
					break;
				}
				}
				break;
			default:
				graphics.drawImage(GameResources.elSheet.getDefaultImage(3),
						this.posX + offsetX, this.posY + offsetY, 20);
				break;
			}
			break;
		case 8:
			switch (this.mode) {
			case 6: {
				// Break frames 0 and 1 draw hitFrames rows 1 and 2 at fixed offsets from
				// posX/posY.
				int hitDrawX = 0;
				int hitDrawY = 0;
				switch (this.frame) {
				case 0: {
					hitDrawX = this.posX - 10;
					hitDrawY = this.posY - 20;
					break;
				}
				case 1: {
					hitDrawX = this.posX - 24;
					hitDrawY = this.posY + 6;
					break;
				}
				}
				GameScreen.drawClipped(
						GameResources.elSheet.getDefaultImage(16), hitDrawX + offsetX,
						hitDrawY + offsetY, hitFrames[this.frame + 1][0],
						hitFrames[this.frame + 1][1],
						hitFrames[this.frame + 1][2],
						hitFrames[this.frame + 1][3]);
				break;
			}
			default:
				GameScreen.drawClipped(
						GameResources.elSheet.getDefaultImage(16), this.posX + offsetX,
						this.posY + offsetY, hitFrames[0][0], hitFrames[0][1],
						hitFrames[0][2], hitFrames[0][3]);
				break;
			}
			break;
		case 9:
			// Takes a 32-pixel column per frame and overlays a 7x10 digit 14 pixels in, at y+31
			// for frame 0 or y+4 for frame 1. For example, checkpointNumber 3 reads source x 14.
			GameScreen.drawClipped(
					GameResources.elSheet.getDefaultImage(7), this.posX + offsetX,
					this.posY + offsetY, this.frame * 32, 0, 32, 52);
			GameScreen.drawClipped(
					GameResources.elSheet.getDefaultImage(15),
					this.posX + offsetX + 14,
					this.posY
							+ offsetY
							+ ((this.frame == 0) ? 31
									: 4), (this.checkpointNumber - 1) * 7, 0,
					7, 10);
			break;
		case 11:
			// Frame 1 reads a wider 37-pixel region at source x 33 and is drawn 7 pixels right.
			GameScreen.drawClipped(
					GameResources.elSheet.getDefaultImage(9), this.posX + offsetX
							+ ((this.frame == 0) ? 0 : 7),
					this.posY + offsetY, (this.frame == 0) ? 0 : 33, 0,
					(this.frame == 0) ? 33 : 37, 55);
			break;
		case 13:
			graphics.drawImage(GameResources.elSheet.getDefaultImage(8), this.posX
					+ offsetX, this.posY + offsetY, 20);
			break;
		case 14:
			GameScreen.drawClipped(
					GameResources.elSheet.getDefaultImage(13), this.posX + offsetX,
					this.posY + offsetY, this.frame
							* this.getSize(this.animState)[0], 0,
					this.getSize(this.animState)[0],
					this.getSize(this.animState)[1]);
			break;
		case 15:
			if (this.mode == 8) {
				this.drawDying(graphics, offsetX, offsetY);
				break;
			}
			graphics.drawImage(GameResources.elSheet.getDefaultImage(18),
					this.posX + offsetX, this.posY + offsetY, 20);
			break;
		case 16:
			if (this.mode == 8) {
				this.drawDying(graphics, offsetX, offsetY);
				break;
			}
			graphics.drawImage(GameResources.elSheet.getDefaultImage(10),
					this.posX + offsetX, this.posY + offsetY, 20);
			break;
		}
		// For any kind, the debug flag outlines the hit box in yellow, one pixel outside it.
		if (DebugFlags.showHitBoxes) {
			graphics.setColor(0xFFFF00);
			graphics.drawRect(this.hitX + offsetX - 1, this.hitY + offsetY - 1,
					this.hitWidth + 1, this.hitHeight + 1);
		}
	}

	/**
	 * Puts the object back in its spawn state: counters, mode, speed, blocked and cooldown are
	 * cleared and alive is set. On x it returns to maxX when moveX < 0, to minX when moveX > 0,
	 * else to originX, and likewise on y. facing and initialized follow the same rules as setup,
	 * while hit, layer, drawEnabled and lastMode are left as they are.
	 */
	public void tick() {
		this.tick = 0;
		this.mode = 0;
		this.frame = 0;
		this.alive = true;
		this.blocked = false;
		this.cooldown = 0;
		this.phase = 0;
		this.dirX = 0;
		this.dirY = 0;
		if (this.moveX < 0) {
			this.posX = this.maxX;
			this.facing = 1;
		} else if (this.moveX > 0) {
			this.posX = this.minX;
			this.facing = 0;
		} else {
			this.posX = this.originX;
			this.facing = 1;
		}
		if (this.moveY > 0) {
			this.posY = this.minY;
			this.facing = 3;
		} else if (this.moveY < 0) {
			this.posY = this.maxY;
			this.facing = 2;
		} else {
			this.posY = this.originY;
		}
		if (this.moveX == 0 && this.moveY == 0) {
			this.initialized = false;
		} else {
			this.initialized = true;
		}
	}

	/**
	 * Returns a new {width, height} array per call. Kind 17 shares kind 0's 14x13, and kinds
	 * without a case, such as 10 and 12, get {0, 0}.
	 */
	public int[] getSize(final byte state) {
		final int[] size = new int[2];
		switch (state) {
		case 0:
		case 17:
			size[0] = 14;
			size[1] = 13;
			break;
		case 1:
			size[0] = 48;
			size[1] = 18;
			break;
		case 2:
			size[0] = 33;
			size[1] = 39;
			break;
		case 3:
			size[0] = 48;
			size[1] = 48;
			break;
		case 4:
			size[0] = 39;
			size[1] = 43;
			break;
		case 5:
			size[0] = 32;
			size[1] = 16;
			break;
		case 6:
			size[0] = 24;
			size[1] = 17;
			break;
		case 7:
			size[0] = 32;
			size[1] = 32;
			break;
		case 8:
			size[0] = 24;
			size[1] = 24;
			break;
		case 9:
			size[0] = 32;
			size[1] = 52;
			break;
		case 11:
			size[0] = 33;
			size[1] = 55;
			break;
		case 13:
			size[0] = 50;
			size[1] = 14;
			break;
		case 14:
			size[0] = 34;
			size[1] = 25;
			break;
		case 15:
			size[0] = 19;
			size[1] = 13;
			break;
		case 16:
			size[0] = 9;
			size[1] = 8;
			break;
		}
		return size;
	}

}
