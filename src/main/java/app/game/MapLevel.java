/*
 * Holds one level's map parts as parallel arrays indexed by part number, filled from a packed map
 * resource by loadMap and drawn by drawMap. Drawing uses the static sprite sheets set up by
 * loadSheets, so that call and loadMap must both come before drawMap. drawMap picks a sheet per
 * part from its type and unpacks the tile id and transform. It culls parts outside the 176×220
 * area, then paints stage-specific image and color fills below certain tiles. moveEntity and
 * setVisible change single parts between frames.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import app.image.ImageBank;
import app.render.ImageHelper;

public class MapLevel {

    /**
     * Picks the stage family in drawMap: 0 and 2, 1 and 4, 6, 8 and 9, and 10 each enable their
     * own fills; any other mode enables none.
     */
    public int mode = 0;
    // 地图数据
    public int[] xs;        // x positions of the map parts
    public int[] ys;        // y positions of the map parts
    public int[] types;     // tile type
    public int[] tileIds;    // tile id and transform
    public int mapLength;    // number of map parts
    /**
     * Indices of the parts whose specialFlags entry is not -1, in ascending order.
     */
    public int[] specialIndices;    // indices of the special map parts
    /**
     * Incremented by loadMap for each flagged part it reads; it sizes specialIndices.
     */
    public int specialCount = 0;
    /**
     * A value of -1 means the part has no extra byte in the map data.
     */
    public int[] specialFlags;
    /**
     * -1 unless the part is flagged, in which case it holds the extra byte read after the flag.
     */
    public int[] extras;
    public int[] counters;
    public int width;       // map width
    public int height;      // map height
    /**
     * Masked to the low 24 bits when loaded.
     */
    public int bgColor;     // map background color
    public int[] hidden;      // non-zero hides the map part
    public boolean dirty = false;

    /**
     * Scratch field that drawMap reassigns for each part from its type.
     */
    public ImageBank currentSheet;

    // Sprite Sheets
    public static ImageBank groundSheet;
    public static ImageBank itemSheet;
    public static ImageBank enemySheet;
    public static ImageBank effectSheet;


    /**
     * Incremented by every loadMap call, including calls for unmapped map numbers.
     */
    protected static int loadCount = 0;
    protected static int sceneCounter = 0;
    protected static int stepCounter = 0;
    protected static int mapCounter = 0;

    private static int typeBits = 7;
    private static int idBits = 65;
    private static int slotBits = 35;
	public int lastTileIndex = -1;
	public int pendingX = 0;
	public int pendingY = 0;

    public MapLevel(int mode) {
		this.mode = mode;
    }


    // Draws the background.
    public void drawMap(int xpixel, int ypixel) {
    	// Both the clip and the culling below treat the drawing area as 176 by 220 pixels.
    	GameScreen.graphics.setClip(0, 0, 176, 220);
    	boolean isOutland = false, isArlington = false, isWaterloop = false, isRain = false;
    	switch (mode)
    	{
    	case 0:
    	case 2:
    		isArlington = true;
    		break;

    	case 1:
    	case 4:
    		isOutland = true;
    		break;

    	case 6:
    	case 8:
    	case 9:
    		isWaterloop = true;
    		break;

    	case 10:
    		isRain = true;
    		break;
    	}
    		
    	// Parts are painted from last to first, so parts earlier in the arrays end up on top.
    	for (int i = mapLength - 1 ; i >= 0; i--) {
    		
            // A type outside 0 to 3 leaves currentSheet as the previous part's sheet.
            switch (types[i]) {
            case 0:
            	currentSheet = groundSheet;
            	break;
            	
            case 1:
            	currentSheet = itemSheet;
            	break;
            	
            case 2:
            	currentSheet = enemySheet;
            	break;
            	
            case 3:
            	currentSheet = effectSheet;
            	break;
            }
    		

    		// tileIds packs the transform in bits 12 to 14 and the tile id in bits 0 to 9. For
    		// example, 0x200F gives transform 2 and tile 15.
    		int transform = (tileIds[i] >> 12) & 0x7;
    		
    		int tileId = tileIds[i] & 0x3ff;
    		
    		int width = currentSheet.getFrameWidth(tileId);
    		int height = currentSheet.getFrameHeight(tileId);

    		boolean draw = true;
    		// tiles replaced by the stage's own fill are skipped
    		if ((isOutland && tileId == 14) || (isArlington &&  tileId == 22) || (isWaterloop && tileId == 11)) {
    			draw = false;
    		}

    		// Uses the offset's magnitude. With xpixel -300, a part at x 500 is skipped because
    		// 500-300 > 176, and a 40-wide part at x 100 is skipped because 140 < 300.
    		if (xs[i] - Math.abs(xpixel) > 176 || xs[i] + width < Math.abs(xpixel)) { 
    			draw = false;
    		}

    		if (!draw) {
    			continue;
    		}
    		
        	// The image is requested here and its return value is ignored. The draw at the end
        	// reads currentSheet.currentImage, so this request must come first. Mode 10 requests
        	// the variant selected by byte 4.
        	if (mode == 10) {
        		currentSheet.getImage(tileId, (byte)4);
        	} else {
           	currentSheet.getDefaultImage(tileId);
        	}

    		// Arlington tile 17 gets no image; the branch further down paints its rectangle as a
    		// color fill.
    		if (isArlington && tileId == 17) {
    			draw = false;
    		}
    		
			if (draw) {
                // When ypixel is positive, the bottom edge is compared with 0 instead of ypixel.
                if (ys[i] - Math.abs(ypixel) > 220
                        || (ys[i] + height) < (ypixel > 0 ? 0 : Math.abs(ypixel))){
                    draw = false;
                }
			}
    		if (draw) {
				// check if the platform is visible
				if (hidden[i] != 0) {
					draw = false;
				}
    		}

    		if (draw) {
    	        ImageHelper.drawTransformed(currentSheet.currentImage, xpixel + xs[i], ypixel + ys[i], transform);
    		}

    		// fill the area below ground tile 36
    		if (currentSheet == groundSheet && tileId == 36) {
    			GameScreen.graphics.setColor(231901);
    			GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + height, width, 220 - (ys[i] + ypixel + height));
    		}
    		// Tiles 12 and 13 get tile 14 drawn beneath them and a fill starting two tile heights
    		// down. Tiles 11 and 14 are filled directly below.
    		if (isRain) {
    			if (tileId == 12 || tileId == 13) {
    				GameScreen.graphics.drawImage(currentSheet.getImage(14, (byte)4), xpixel + xs[i], ypixel + ys[i] + height, 20);
    				GameScreen.graphics.setColor(990737);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + 2 * height, width, 220 - (ys[i] + ypixel + 2 * height));
    			} else if (tileId == 11 || tileId == 14) {
    				GameScreen.graphics.setColor(990737);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + height, width, 220 - (ys[i] + ypixel + height));
    			}
    		}
    		if (isOutland) {
    			if (tileId == 12 || tileId == 13) {
    				GameScreen.graphics.drawImage(currentSheet.getDefaultImage(14), xpixel + xs[i], ypixel + ys[i]
    						+ height, 20);
    				// In mode 1, parts with x from 1944 up to 2136 and y of at least 312 keep the
    				// tile below but get no color fill.
    				if (mode == 1 && 
    						xs[i] >= 1944 && xs[i] < 2136 && ys[i] >= 312) {
    					continue;
    				}
    					
    				GameScreen.graphics.setColor(7491114);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel
    						+ 2 * height, width, 220 - (ys[i] + ypixel + 2 * height));
    			} else if (tileId == 11) {
    				GameScreen.graphics.setColor(7491114);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + height, width, 220 - (ys[i] + ypixel + height));
    			}
    		} else if (isArlington) {
    			if (tileId == 21) {
    				GameScreen.graphics.drawImage(currentSheet.getDefaultImage(22), xpixel + xs[i], ypixel + ys[i] + height, 20);
    				
    				// The fill is skipped only for mode 0 parts with x from 768 up to 1008 and y
    				// of at least 240.
    				if (mode != 0 || 
    						xs[i] < 768 || xs[i] >= 1008 || ys[i] < 240) {
	    				GameScreen.graphics.setColor(4600367);
	    				// Clamped to 0 so a fill whose top lies above the area starts at the top
	    				// edge. For example, a top of -30 becomes 0 with height 220.
	    				int fillY = Math.max(ys[i] + ypixel + 2 * height, 0);
	    				int fillHeight = 220 - fillY;
	   				
						if (mode == 0 && 
								xs[i] >= 840 && xs[i] < 936 && ys[i] < 240) {
							// Limits the fill to 120 pixels below the doubled tile when unclamped.
							// For example, ys 200, ypixel -100 and height 16 give fillY 132 and
							// fillHeight 120.
							fillHeight = 120 + ys[i] + ypixel + 2 * height - fillY;
						}
	    				GameScreen.graphics.fillRect(xs[i] + xpixel, fillY, width, fillHeight);
    				}
    				
    				// Hidden tile 21 parts are covered by a block of twice the tile height,
    				// starting 16 pixels below the tile's top.
    				if (hidden[i] != 0) {
        		        GameScreen.graphics.setColor(2956828);
        		        GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + 16, width, height * 2);
    				}
    			
    			} else if (tileId == 19) {
            		GameScreen.graphics.setColor(4600367);
                    GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + height, width, 220 - (ys[i] + ypixel + height));
    			} else if (tileId == 17) {
            		GameScreen.graphics.setColor(4600367);
                    GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel, width, height);
    			}
    		} else if (isWaterloop) {
    			if (tileId == 9 || tileId == 10) {
    				GameScreen.graphics.drawImage(currentSheet.getDefaultImage(11), xpixel + xs[i], ypixel + ys[i] + height, 20);
    				GameScreen.graphics.setColor(3353857);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + 2 * height, width, 220 - (ys[i] + ypixel + 2 * height));
    			} else if (tileId == 8) {
    				GameScreen.graphics.setColor(3353857);
    				GameScreen.graphics.fillRect(xs[i] + xpixel, ys[i] + ypixel + height, width, 220 - (ys[i] + ypixel + height));
    			}
    		}
    	}
    	
		// Leaves the clip at the full area for whatever draws next.
		GameScreen.graphics.setClip(0, 0, 176, 220);
	}


	// Loads the map data of the selected map.
	public void loadMap(int whichMap) {
		loadCount++;
		try {
			//Select map
			int index = -1;
			// Maps 3 and 7, and any number not listed, have no resource index. They return here
			// and leave the previously loaded arrays in place.
			switch (whichMap) {
				case 0: index = 0; break;
				case 1: index = 1; break;
				case 2: index = 2; break;
				case 4: index = 3; break;
				case 5: index = 4; break;
				case 6: index = 5; break;
				case 8: index = 6; break;
				case 9: index = 7; break;
				case 10: index = 8; break;
			}
			if (index < 0) return; 
			// Open stream
			DataInputStream is = null;
			ImageBank mapSheet = new ImageBank("map", 9, 0);
			mapSheet.closeStream();
			is = mapSheet.openFrame(index);
			
			// Read length
			mapLength = is.readUnsignedShort();
			
			// Stream layout: unsigned short count, width and height, an int color, then per part
			// an unsigned short tile, an unsigned byte type, a signed flag byte, an optional extra
			// byte, and signed short x and y.
			Logger.log("mapLen = " + mapLength );
			
			// Read size
			width = is.readUnsignedShort();
			height = is.readUnsignedShort();
			Logger.log("width = " + width );
			Logger.log("height = " + height );
	
			// Read background color
			bgColor = is.readInt() & 0xffffff;
	
			// Allocate map arrays
			tileIds = new int[mapLength];
			types = new int[mapLength];
			specialFlags = new int[mapLength];
			hidden = new int[mapLength];
			counters = new int[mapLength];
			xs = new int[mapLength];
			ys = new int[mapLength];
			extras = new int[mapLength];
	
			// Read the map parts
			for (int i = 0; i < mapLength; i++) {
				tileIds[i] = is.readUnsignedShort();
				types[i] = is.readUnsignedByte();
				// Read as a signed byte, so a stored 0xFF becomes -1, the "no extra" marker tested
				// below.
				specialFlags[i] = is.readByte();
				extras[i] = -1;
				counters[i] = 0;
	
				// If the special flag is set, there is an
				// extra field to read
				if (this.specialFlags[i] != -1) {
					extras[i] = is.readByte();
					specialCount++;
				}
	
				// Read the positions of the map part
				xs[i] = is.readShort();
				ys[i] = is.readShort();
				hidden[i] = 0;
			}
	
			// Close the stream
			is.close();
	
			// Look for special map parts of the map
			int found = 0;
			specialIndices = new int[specialCount];
			Logger.log("SpecialPicCount = " + specialCount );
	
			// Second pass, needed because specialIndices can only be sized once every flag has
			// been read.
			for (int k = 0; k < mapLength; k++) {
				if (specialFlags[k] != -1) {
					specialIndices[found] = k;
					found++;
				}
			}

			// Close the stream and dealocate the arrays
			is.close();
			is = null;

			mapSheet.clearCache();
			mapSheet = null;
		} catch (Exception e) {
			// Any read failure lands here after logging, and the arrays may be only partly filled.
			Logger.log(e.getMessage() + " index:" + whichMap);
		}
	}

    /**
     * Shifts a part by the given offsets; the index must be below mapLength.
     */
    public void moveEntity(int index, int xOffset, int yOffset) {
        xs[index] += xOffset;
        ys[index] += yOffset;
    }

    /**
     * drawMap skips hidden parts, but their stage fills still run.
     */
    public void setVisible(int index, boolean visible) {
        this.hidden[index] = visible ? 0: 1;
    }

	// Load sprite sheets from the resource file
	public static void loadSheets() throws IOException {
		groundSheet = new ImageBank("hs", 40, 40);
        groundSheet.closeStream();
		itemSheet = new ImageBank("cs", 24, 24);
		itemSheet.clearCache();
		enemySheet = new ImageBank("yw", 26, 26);
		enemySheet.clearCache();
	}

	/**
	 * Needs loadSheets to have run first, since it calls methods on all three sheets.
	 */
	public static void releaseSheets() {
		enemySheet.clearCache();
		itemSheet.clearCache();
		groundSheet.clearCache();
	}

}
