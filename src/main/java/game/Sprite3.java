/*
 * Abstract base for game objects: public position, box, animation and status fields that
 * subclasses and callers read and write directly, plus axis-aligned overlap tests. Subclasses
 * supply update, which moves the object and repositions its boxes, and draw. setHitBox and
 * setAttackBox store the boxes that the tests compare. A box with zero or negative width or height
 * never overlaps anything, so setting it to 0x0 turns that box off.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite3 {
	public byte facing;
	public byte direction;
	public int offsetX = 0, offsetY = 0;
	public boolean visible = true;
    public int posX, posY;
    public int poseWidth, poseHeight;
    public int spawnX, spawnY;
    public int launchX, launchY;
    /**
     * These are the facing codes; RIGHT is 0, so a new object faces RIGHT until facing is set.
     */
    final static byte LEFT   = 1, RIGHT = 0, UP = 2, DOWN = 3;
    public int frameWidth, frameHeight;
    public int hitX, hitY, hitWidth, hitHeight; 
    public int attackX, attackY, attackWidth, attackHeight;
    public int dirX, dirY;
    public int auxX, auxY;
    public int frame;
    public byte mode; 
    public byte animState;
    public byte prevState = 0;
    public byte lastMode;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public boolean alive = true;
    public boolean drawEnabled = false;
    public boolean active = false;
    public boolean initialized = false;
    public byte layer;
    public boolean blocked = false;
    public boolean hit = false;
    public int hitCount = 0;
    public boolean dead = false;
    public boolean damaged = false;
    public int timer = 0;
    public boolean grounded, steppedOn, canAttack;
    public byte bounceStep;
    public int controlMode, turnOnLand, turnLeft, turnRight;
    
    public int tick;
    public int phase;
    public int cooldown;
    public boolean invincible = false;
    public int energy;
    public byte level;
    
    
    
    public void tick() {
    	
    }
    
    /**
     * The base version only stores the mode; AnimatedSprite overrides it to also restart its
     * animation counters.
     */
    public void setMode(byte newMode) {
        this.mode = newMode;
    }
    
    public void resetTick() {
        tick = 0;
    }
    
    
    /**
     * Strict comparisons mean boxes that only share an edge do not collide: hitX 0 with width 10
     * against other.hitX 10 gives 10 < 10, which is false.
     */
    public boolean collidesWith(Sprite3 other) {
        if (hitWidth <= 0 || hitHeight <= 0 || other.hitWidth <= 0 || other.hitHeight <= 0)
            return false;
        return (hitX < other.hitX + other.hitWidth &&
        other.hitX < hitX + hitWidth &&
        hitY < other.hitY + other.hitHeight &&
        other.hitY < hitY + hitHeight);
    }
    
    /**
     * Tests this object's hit box against the other object's attack box.
     */
    public boolean attackHits(Sprite3 other) {
        if (hitWidth <= 0 || hitHeight <= 0 || other.attackWidth <= 0 || other.attackHeight <= 0)
            return false;

        return (hitX < other.attackX + other.attackWidth &&
                other.attackX < hitX + hitWidth &&
                hitY < other.attackY + other.attackHeight &&
                other.attackY < hitY + hitHeight);
    }
    
    /**
     * This is the reverse of attackHits: it tests this object's attack box against the other
     * object's hit box.
     */
    public boolean isHitBy(Sprite3 other) {
        if (attackWidth <= 0 || attackHeight <= 0 || other.hitWidth <= 0 || other.hitHeight <= 0)
            return false;
        return (attackX < other.hitX + other.hitWidth &&
                other.hitX < attackX + attackWidth &&
                attackY < other.hitY + other.hitHeight &&
                other.hitY < attackY + attackHeight);
    }
    public void setHitBox(int x, int y, int w, int h) {
        this.hitX = x;
        this.hitY = y;
        this.hitWidth = w;
        this.hitHeight = h;
    }
    
    public void setAttackBox(int x, int y, int w, int h) {
    	this.attackX = x;
    	this.attackY = y;
    	this.attackWidth = w;
    	this.attackHeight = h;
    }
    
    public abstract void update(int playerX, int playerY);
    public abstract void draw(Graphics g, int camX, int camY);
}
