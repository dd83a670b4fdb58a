/*
 * Plays short animated game objects, each chosen by an animState code, with a normal mode and a
 * DISAPPEAR mode that runs a brief vanishing sequence and then clears alive. A constructor or
 * setState picks the state, sets the frame size from frameSize and places an initial hit box. On
 * each game step the caller runs update, which advances frame and tick and moves the hit box, and
 * then draw, which picks the image region from the same frame and mode. setMode resets frame and
 * tick so each vanishing sequence starts from its first frame. The frame tables hold source
 * rectangles as x, y, width, height.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.game.GameScreen;

public class AnimatedSprite extends Sprite3 {

	// animation states
	static final byte EYE = 0, DRAGON = 1, IDLE = 2, HAMMER = 3, BLOB = 4, OCTOPUS = 5, FLAPPING = 6, SLASH = 7, ENERGY = 9;
	// mode in which the sprite plays its vanishing animation
	static final byte DISAPPEAR = 12;

	/**
	 * Swing flags and counters are used only by IDLE in update; each swing lasts 12 updates and
	 * then swingSpeed flips its sign.
	 */
	private boolean leftSwinging, rightSwinging;
	private int leftSwingTicks, rightSwingTicks;
	private int swingSpeed;
    /**
     * Source rectangles for the DRAGON vanishing effect, indexed by frame and drawn top-centred on
     * the middle of the sprite.
     */
    public static final int[][] vanishFrames = {
            {0, 0, 34, 32},
            {34, 0, 34, 32},
            {68, 0, 37, 32}
    };                      //x, y, w, h
    /**
     * Rectangles for IDLE and FLAPPING: rows 1 and 2 alternate in normal mode, row 0 is the frame
     * IDLE resets to when dirY is negative, and rows 3 and 4 are the two vanishing frames.
     */
    public static final int[][] attackFrames ={{0, 0, 8, 15},
    											{8, 0, 12, 9},
    											{8, 9, 14, 6},
    											{22, 0, 23, 12},
    											{45, 0, 22, 12}};
    
    /**
     * SLASH rectangles: row 0 is the full 20x20 pose, and the rows after it are smaller vanish
     * frames drawn bottom-aligned to row 0.
     */
    public static final int[][] slashFrames ={{0, 0, 20, 20},
												{0, 20, 20, 13},
												{0, 33, 22, 11},
												{20, 0, 20, 22},
												{22, 22, 15, 14}};

   // Constructor with direction
   public AnimatedSprite(byte state, int initX, int initY, int initDirX, int initDirY) {
       setState(state, initX, initY);
       this.dirX = initDirX;
       this.dirY = initDirY;
       // A zero horizontal direction defaults to facing LEFT.
       this.facing = initDirX < 0 ? LEFT : initDirX > 0 ? RIGHT : LEFT;
       
       // Only HAMMER lets a vertical direction override facing, and draw uses that facing to pick
       // the rotated image.
       if(state == HAMMER)
       {
    	   if(initDirY < 0) this.facing = UP;
    	   else if(initDirY > 0) this.facing = DOWN;
       }
       
   }

   // Constructor with direction and a swing speed
   public AnimatedSprite(byte state, int initX, int initY, int initDirX, int initDirY, int swingSpeed) {
       setState(state, initX, initY);
       this.dirX = initDirX;
       this.dirY = initDirY;
       // swingSpeed is read only by IDLE, which copies it into dirX and flips its sign every 12
       // updates.
       this.swingSpeed = swingSpeed; // speed for swinging
       this.facing = initDirX < 0 ? LEFT : initDirX > 0 ? RIGHT : LEFT;
   }

   // Constructor without direction/speed
   public AnimatedSprite(byte state, int initX, int initY) {
       // dirX, dirY and facing keep their zero defaults, so the sprite faces RIGHT, whose code is
       // 0.
       setState(state, initX, initY);
   }

   

    /**
     * Resets position and frame size for a new state; frame and tick are not touched, so a reused
     * sprite keeps its animation counters.
     */
    public void setState(byte state, int x, int y) {
        this.animState = state;
        this.posX = x;
        this.posY = y;
        initialized = true;
        // frameSize builds a new array on each call, and a state it does not list yields a 0x0
        // frame.
        frameWidth = frameSize(state)[0];
        frameHeight = frameSize(state)[1];
        
        // FLAPPING gets no hit box here and keeps its previous box until update sets one.
        if(state != FLAPPING) setHitBox(x, y, frameWidth, frameHeight);
        
        switch(state)
        {      	
        	case BLOB:
        	case HAMMER:
        	case SLASH:
        	case EYE:
        	case OCTOPUS:
        	case ENERGY:
        		drawEnabled = true;
        		break;
        		
        	case DRAGON:
        	case FLAPPING:
        	case IDLE:
        		drawEnabled = false;
        		break;
        }
    }

    /**
     * Runs one animation step; playerX and playerY are used only by FLAPPING to chase the player.
     */
    public void update(int playerX, int playerY) {
        switch(animState) {
        	
        	case EYE:
        		// In DISAPPEAR, EYE vanishes after two updates: frame goes to 1 and then 2, which
        		// clears alive, and its hit box shrinks to zero so it no longer collides.
        		if(mode != DISAPPEAR)
        		{
        			setHitBox(posX,  posY, frameWidth, frameHeight);
        		}else {
        			frame += 1;
        			if(frame >= 2)
        			{
        				alive = false;
        			}
        			setHitBox(posX, posY, 0, 0);
        		}
        		break;
        	case DRAGON:
        	{
        		if(mode != DISAPPEAR)
        		{
        			// tick is incremented before the test, so frame flips on even ticks: ticks 1,
        			// 2, 3, 4 give frames 0, 1, 1, 0.
        			tick += 1;
        			if(tick % 2 == 0) frame = (frame + 1) % 2;
        			// The hit box sits 9 pixels below posY, and the vanish box below centres on
        			// that same shifted frame.
        			setHitBox(posX, posY + 9, frameWidth, frameHeight);
        		}else {
        			frame += 1;
        			// Frame goes 1, 2, then 3 ends the sprite, so vanishFrames indices 0 to 2 are
        			// drawn.
        			if(frame > 2)
        			{
        				frame = 0;
        				alive = false;
        			}
        			// A 32x32 box centred on the frame's middle: with the 11x11 frame this gives x
        			// = posX + 5 - 16 = posX - 11 and y = posY + 9 + 5 - 16 = posY - 2.
        			setHitBox(posX + frameWidth / 2 - 16, posY + 9 + (frameHeight / 2) - 16, 32, 32);
        		}
        		break;
        	}
        	
        	case IDLE:
        	case FLAPPING:
        	{
        		if(mode != DISAPPEAR)
        		{
        			// A negative dirY hides the sprite; FLAPPING loses its hit box, while IDLE
        			// keeps one and shows frame 0.
        			if(dirY < 0)
        			{
        				drawEnabled = false;
        				if(animState == FLAPPING)
        				{
        					setHitBox(0,0,0,0);
        				}else{
        					frame = 0;
        					setHitBox(posX - frameWidth / 2, posY, frameWidth, frameHeight);
        				}
        			}else {
        				// The test runs before tick++, so the first call toggles at once and then
        				// every fifth call does; frame goes 1, 2, 1 and never returns to row 0
        				// here.
        				if(tick % 5 == 0) frame =  (frame == 1) ? 2 : 1;
        				tick++;
        				if (animState == IDLE) { // swing back and forth
        		                // The sign of dirX picks the active swing. Because dirX is then
        		                // set to swingSpeed, flipping swingSpeed after 12 ticks switches
        		                // sides on the next call. Example: with swingSpeed 2 the right
        		                // swing runs 12 updates, then dirX becomes -2 and the left swing
        		                // runs 12 updates.
        		                if (dirX > 0) {
        		                	rightSwinging = true;
        		                	leftSwinging = false;
        		                }
        		                else if (dirX < 0) {
        		                	leftSwinging = true;
        		                	rightSwinging = false;
        		                }

        		                if (leftSwinging) {
        		                	leftSwingTicks++;
        		                    if (leftSwingTicks >= 12) {
        		                    	leftSwinging = false;
        		                    	leftSwingTicks = 0;
        		                    	swingSpeed = -swingSpeed; // start swinging right next
        		                    }
        		                }

        		                if (rightSwinging) {
        		                	rightSwingTicks++;
        		                    if (rightSwingTicks >= 12) {
        		                    	rightSwinging = false;
        		                    	rightSwingTicks = 0;
        		                    	swingSpeed = -swingSpeed; // start swinging left next
        		                    }
        		                }

        		                dirX = swingSpeed;
        		                dirY = 2;
        		         } else { // move one step toward the player
        		                // Moves at most one pixel per axis per update, so reaching the
        		                // player takes as many updates as the larger of the two distances.
        		                if (posX < playerX) posX++;
        		                else if (posX > playerX) posX--;
        		                if (posY < playerY) posY++;
        		                else if (posY > playerY) posY--;
        		            }      
        				drawEnabled = true;
        				// The box is centred on posX because draw anchors these frames with
        				// HCENTER.
        				setHitBox(posX - frameWidth / 2, posY, frameWidth, frameHeight);
        			}
        		}else {
        			tick++;
        			// Vanish frames advance every third tick: tick 3 gives frame 1, and tick 6
        			// gives frame 2, which ends the sprite, so attackFrames rows 3 and 4 are the
        			// ones drawn.
        			if(tick % 3 == 0)
        			{
        				frame++;
        				if(frame > 1)
        				{
        					tick = 0;
        					frame = 0;
        					alive = false;
        				}
        			}
        			// Fixed 22x12 box centred on posX, where the vanish effect is drawn (HCENTER).
        			setHitBox(posX - 11, posY - 3, 22, 12);
        		}
        		break;
        	}
 
        	case HAMMER:
        	{
        		if(mode != DISAPPEAR)
        		{
        			// Frame alternates between 0 and 1 on each update; draw uses it to pick a
        			// 10-pixel-high row of the effect image.
        			frame = (frame + 1) % 2;
        			setHitBox(posX, posY, frameWidth, frameHeight);
        		}else {
        			// HAMMER, BLOB and OCTOPUS drop their hit box at once and die on the third
        			// update after setMode, as frame runs 1, 2, 3.
        			setHitBox(0, 0, 0, 0);
        			frame ++;
        			if(frame > 2)
        			{
        				frame = 0;
        				alive = false;
        			}
        		}
        		break;
        	}
        	
        	case BLOB:
        	{
        		if(mode != DISAPPEAR)
        		{
        			// The box is offset 3 pixels down from posY.
        			setHitBox(posX , posY + 3, frameWidth, frameHeight);
        		}else {
        			frame++;
        			if(frame > 2)
        			{
        				frame = 0;
        				alive = false;
        			}
        			setHitBox(0, 0, 0, 0);
        		}
        		break;
        	}
        	
        	case OCTOPUS:
        	{
        		if(mode != DISAPPEAR)
        		{
        			// tick is zero only on the first update of a new sprite or right after
        			// setMode, so frame 0 shows once and frame 1 is used after that.
        			if(tick == 0)
        			{
        				frame = 0;
        			}else {
        				frame = 1;
        			}
        			tick ++;
        			
        			setHitBox(posX, posY, frameWidth, frameHeight);
        		}else {
        			frame++;
        			if(frame > 2)
        			{
        				frame = 0;
        				alive = false;
        			}
        			setHitBox(0, 0, 0, 0);
        		}
        		break;
        	}
            
            case SLASH:
            {
            	if(mode != DISAPPEAR)
            	{
            		
            		setHitBox(posX, posY, frameWidth, frameHeight);
            	}
            	else
            	{
            		// Frame advances on even ticks: tick 2 gives frame 1, and tick 4 gives frame
            		// 2, which ends the sprite.
            		tick++;
            		if(tick % 2 == 0)
            		{
            			frame++;
            			if(frame > 1)
            			{
            				alive = false;
            			}
            		}
            		setHitBox(0, 0, 0, 0);
            	}
            	break;
            }           
            case ENERGY:
            {
            	if(mode != DISAPPEAR)
            	{
            		setHitBox(posX, posY, frameWidth, frameHeight);
            	}else {
            		// ENERGY has no vanishing sequence and dies on its first update in DISAPPEAR.
            		setHitBox(0, 0, 0, 0);
            		alive = false;
            	}
            	break;
            }
        }
    }
 


    /**
     * The screen position is posX + camX and posY + camY; each state picks its image and source
     * rectangle from frame and mode.
     */
    public void draw(Graphics g, int camX, int camY) {

    	switch(animState)
    	{
    		
    		case EYE:
    		{
    			switch(mode)
    			{
	    			case DISAPPEAR:
	    				// The effect is offset 29 or 9 pixels by facing and 10 pixels down, drawn
	    				// centred, with the counter table read at frame + 1.
	    				SpriteDraw.drawAligned(g, GameResources.efSheet.getDefaultImage(1), posX + camX + (facing == RIGHT ? 29 : 9), posY + camY + 10, Bubble.rectsCounter[frame + 1][0], Bubble.rectsCounter[frame + 1][1], Bubble.rectsCounter[frame + 1][2], Bubble.rectsCounter[frame + 1][3], Graphics.HCENTER | Graphics.VCENTER);
	    				break;
	    			default:
	    				// The anchor 20 is Graphics.TOP | Graphics.LEFT, and a negative dirX
	    				// mirrors the image.
	    				SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(1), posX + camX, posY + camY, 0, 0, frameWidth, frameHeight, 20, dirX < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
	    				break;
    			}
    			break;
    		}
    	
	        case DRAGON:
			{
				switch(mode)
				{
					default:
						// frame selects one of two 12x20 cells placed side by side.
						GameScreen.drawClipped(GameResources.buSheet.getDefaultImage(0), posX + camX, posY + camY, frame * 12, 0, 12, 20);
						break;
					case DISAPPEAR:
						SpriteDraw.drawAligned(g, GameResources.efSheet.getDefaultImage(4), posX + camX + frameWidth / 2, posY + camY, vanishFrames[frame][0], vanishFrames[frame][1], vanishFrames[frame][2], vanishFrames[frame][3], Graphics.TOP | Graphics.HCENTER);
						break;
				}
				break;
			}
            case IDLE:
            case FLAPPING:
            {
            	switch(mode)
            	{          		
	            	default:
	            		// FLAPPING uses variant 5 of the same sheet entry that IDLE draws by
	            		// default.
	            		SpriteDraw.drawAligned(g, animState == IDLE ? GameResources.buSheet.getDefaultImage(2) : GameResources.buSheet.getImage(2, (byte)5), posX + camX, posY + camY, attackFrames[frame][0], attackFrames[frame][1], attackFrames[frame][2], attackFrames[frame][3], Graphics.TOP | Graphics.HCENTER);
	            		break;
	            	case DISAPPEAR:
	            		// The vanish frames are attackFrames rows 3 and 4, drawn 3 pixels higher
	            		// to match the hit box set in update.
	            		SpriteDraw.drawAligned(g, animState == IDLE ? GameResources.buSheet.getDefaultImage(2) : GameResources.buSheet.getImage(2, (byte)5), posX + camX, posY + camY - 3, attackFrames[3 + frame][0], attackFrames[3 + frame][1], attackFrames[3 + frame][2], attackFrames[3 + frame][3], Graphics.TOP | Graphics.HCENTER);
	            		break;
            	}
               	break;
            }
            
            case HAMMER:
            {
            	switch(mode)
            	{
	            	default:
	            		// Facing picks the anchor, offset and transform. LEFT draws unflipped at
	            		// +8, RIGHT mirrors and anchors on the right edge, and UP and DOWN rotate
	            		// by 90 degrees at +1, with UP also shifted 8 pixels down. A second image
	            		// is drawn on top for LEFT, RIGHT and UP.
	            		SpriteDraw.drawTransformed(g, GameResources.efSheet.getDefaultImage(11), posX + camX + (facing == LEFT ? 8 : facing == RIGHT ? 0 : 1), posY + camY + (facing == UP ? 8 : 1), 0 , 10 * frame, 33, 10, facing == LEFT ? Graphics.TOP | Graphics.LEFT : facing == RIGHT ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT ,facing == LEFT ? Sprite.TRANS_NONE : facing == RIGHT ? Sprite.TRANS_MIRROR : Sprite.TRANS_ROT90);
	            		if(facing == LEFT) g.drawImage(GameResources.buSheet.getDefaultImage(3) , posX + camX, posY + camY, Graphics.TOP | Graphics.LEFT);
	            		else if(facing == RIGHT) GameScreen.drawFlipped(GameResources.buSheet.getDefaultImage(3), posX + camX, posY + camY, Graphics.TOP | Graphics.LEFT);
	            		else if(facing == UP) GameScreen.drawSprite(GameResources.buSheet.getDefaultImage(3), posX + camX, posY + camY, Sprite.TRANS_ROT90);
	            		break;
	            	case DISAPPEAR:
	            		break;
            	}
               	break;
            }
            
            case BLOB:
            {
            	switch(mode)
            	{
	            	default:
	            		g.drawImage(GameResources.buSheet.getDefaultImage(1), posX + camX, posY + camY, Graphics.TOP | Graphics.LEFT);
	            		break;
	            	case DISAPPEAR:
	            		break;
            	}
            	break;
            }
            
            case OCTOPUS:
            {
            	switch(mode)
            	{
            		default:
            			// Frame 0 takes the 12x13 cell at the top and draws it 2 pixels higher;
            			// frame 1 takes the 12x9 cell starting 13 pixels down.
            			SpriteDraw.drawTransformed(g, GameResources.buSheet.getDefaultImage(4), posX + camX, posY + camY + (frame == 0 ? -2 : 0), 0, frame == 0 ? 0 : 13, 12 , frame == 0 ? 13 : 9, 20, facing == LEFT ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            			break;
            		case DISAPPEAR:
            			break;
            	}
            	break;
            }
            
            case SLASH:
            {
            	switch(mode)
            	{
	            	default:
	            		// The full pose is slashFrames row 0, mirrored when facing RIGHT.
	            		SpriteDraw.drawTransformed(g, GameResources.xiD , posX + camX, posY + camY, slashFrames[0][0], slashFrames[0][1], slashFrames[0][2], slashFrames[0][3], Graphics.TOP | Graphics.LEFT, facing == RIGHT ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
	            		break;
	            	case DISAPPEAR:
	            		// Vanish frames are bottom-aligned with the 20x20 pose, and right-aligned
	            		// when facing RIGHT. Example: frame 0 uses row 1, which is 20x13, so it is
	            		// shifted 7 pixels down and 0 across.
	            		SpriteDraw.drawTransformed(g, GameResources.xiD , posX + camX + (facing == RIGHT ? slashFrames[0][2] - slashFrames[1 + frame][2] : 0) , posY + camY + (slashFrames[0][3] -slashFrames[1 + frame][3]), slashFrames[1 + frame][0], slashFrames[1 + frame][1], slashFrames[1 + frame][2], slashFrames[1 + frame][3], Graphics.TOP | Graphics.LEFT, facing == LEFT ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
	            		break;
            	}
            	break;
            }
            
            case ENERGY:
            {
            	switch(mode)
            	{
	            	default:
	            		SpriteDraw.drawAligned(g, GameResources.xiE, posX + camX, posY + camY, 0, 0, 8, 7, Graphics.TOP | Graphics.LEFT);
	            		break;
	            	case DISAPPEAR:
	            		break;
            	}
            	break;
            }
            
            
        }
        
        // Outlines each box one pixel outside it, green for the frame and yellow for the hit box.
        // drawRect(x, y, w, h) covers w + 1 pixels, so starting at x - 1 with w + 1 spans x - 1 to
        // x + w.
        if (DebugFlags.showHitBoxes) {
            g.setColor(0x00ff00);
            g.drawRect(posX + camX - 1, posY + camY - 1, frameWidth + 1, frameHeight + 1);
            g.setColor(0xffff00);
            g.drawRect(hitX + camX - 1, hitY + camY - 1, hitWidth + 1, hitHeight + 1);
        }
    }
    

    public void setMode(byte newMode) {
    	// Calls with the same mode return early, so setting DISAPPEAR on every step does not
    	// restart the vanishing sequence.
    	if(this.mode == newMode) return;
    	this.mode = newMode;
    	// frame and tick must be reset because every vanishing sequence counts up from zero to
    	// decide when to clear alive.
    	this.frame = 0;
    	this.tick = 0;
    }
    
    /**
     * Returns a new {width, height} array, and states not listed give {0, 0}.
     */
    public int[] frameSize(byte state)
    {
    	int[] size = new int[2];
    	switch(state)
		{
			case EYE:
				size[0] = 38;
				size[1] = 20;
				break;
	        case DRAGON:
	        	size[0] = 11;
	        	size[1] = 11;
	        	break;
	        case IDLE:
	        case FLAPPING:
	        	size[0] = 12;
	        	size[1] = 6;
	        	break;
	        case HAMMER:
	        	size[0] = 8;
	        	size[1] = 11;
	        	break;
	        case BLOB:
	        	size[0] = 13;
	        	size[1] = 12;
	        	break;
	        case OCTOPUS:
	        	size[0] = 12;
	        	size[1] = 9;
	        	break;
	        case SLASH:
	        	size[0] = 20;
	        	size[1] = 20;
	        	break;
	        case ENERGY:
	        	size[0] = 8;
	        	size[1] = 7;
	        	break;
		}
    	return size;
    }
}
