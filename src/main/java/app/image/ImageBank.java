/*
 * Loads a packed resource of images. The header gives a key byte, a record count and an offset
 * table, and the first imageCount records are read whole into memory with the key subtracted from
 * each byte. Frames are decoded from that buffer, either as plain images or colour-swapped through
 * ImageDecoder and GameEngine.palettes, and can be kept in a small least-recently-used cache.
 * openFrame instead reopens the resource and positions a stream at a record for direct reading.
 */
package app.image;

import app.game.Logger;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.render.ImageDecoder;
import game.GameEngine;

public class ImageBank {

	private String fileName;
	private int recordCount = 0, imageCount = 0;
	private byte[] pixelData;
	private int[] offsets;
	public Image currentImage;
	private DataInputStream stream;
	private int openIndex, key = 0;
	private short cacheSize = 0;
	private Image[] cacheImages;
	private short[] cacheKeys, cacheAge;
	private byte[] cacheTypes;

	public ImageBank(String name, int count, int cache) throws IOException {
		fileName = name;
		imageCount = count;
		cacheSize = (short) cache;
		stream = new DataInputStream("".getClass()
				.getResourceAsStream("/" + name));
		readHeader();
		Logger.logTagged("Open", "Bin Files " + name + " OK");
	}

	private void readHeader() throws IOException {
		openIndex = 0;
		// header values and data bytes are stored shifted by the key byte
		key = stream.readUnsignedByte();
		// With key 5, a stored count of 13 gives 8 records, and a stored offset of 1015 at index 3
		// gives 1000.
		recordCount = stream.readUnsignedShort() - key;
		offsets = new int[recordCount];
		for (int i = 0; i < recordCount; i++)
			offsets[i] = stream.readInt() - key * i;
		if (imageCount <= 0)
			return;
		// Offset imageCount marks the end of the last image, so imageCount must be smaller than
		// recordCount.
		pixelData = new byte[offsets[imageCount]];
		stream.readFully(pixelData);
		for (int i = 0; i < pixelData.length; i++)
			pixelData[i] -= key;
		if (cacheSize > 0) {
			cacheImages = new Image[cacheSize];
			cacheKeys = new short[cacheSize];
			cacheAge = new short[cacheSize];
			cacheTypes = new byte[cacheSize];
			clearCache();
		}
		openIndex = imageCount;
	}

	public DataInputStream openFrame(int index) throws IOException {
		closeStream();
		stream = new DataInputStream("".getClass().getResourceAsStream(
				"/" + fileName));
		// Skips the 3 header bytes, 4 bytes per offset, then the record's offset: with 10 records
		// and offset 100 this skips 143 bytes. Data read through this stream still carries the key
		// shift.
		stream.skipBytes((recordCount << 2) + 3 + offsets[index]);
		openIndex = index;
		return stream;
	}

	public void closeStream() {
		try {
			stream.close();
		} catch (Exception ex) {
		}
		stream = null;
	}

	private short findCacheSlot(int frame, byte type) {
		for (short index = 0; index < cacheSize; index++)
			if (cacheKeys[index] == frame && cacheTypes[index] == type)
				return index;

		// On a miss the slot with age 0, the least recently used one, is overwritten; ages stay a
		// permutation of 0..cacheSize-1, so such a slot exists.
		short slot = 0;
		for (short index = 0; index < cacheSize; index++)
			if (cacheAge[index] == 0) {
				slot = index;
				break;
			}

		cacheImages[slot] = decodeImage(frame, type);
		cacheKeys[slot] = (short) frame;
		cacheTypes[slot] = type;
		return slot;
	}

	public void clearCache() {
		currentImage = null;
		for (short index = 0; index < cacheSize; index++) {
			cacheKeys[index] = -1;
			// Distinct starting ages 0..cacheSize-1 give each slot its own rank, which the
			// eviction relies on.
			cacheAge[index] = index;
			cacheTypes[index] = -1;
			cacheImages[index] = null;
		}

	}

	public Image getImage(int frame, byte type) {
		return getCachedImage(frame, type);
	}

	public Image getDefaultImage(int frame) {
		return getCachedImage(frame, (byte) -1);
	}

	private Image getCachedImage(int frame, byte type) {
		currentImage = null;
		if (cacheSize > 0) {
			short slot = findCacheSlot(frame, type);
			short age = cacheAge[slot];
			// The used slot moves to the top age and every slot above its old age drops by one:
			// ages [0,1,2] with slot 0 used become [2,0,1].
			cacheAge[slot] = cacheSize;
			for (short index = 0; index < cacheSize; index++)
				if (cacheAge[index] > age)
					cacheAge[index]--;

			currentImage = cacheImages[slot];
		} else {
			currentImage = decodeImage(frame, type);
		}
		return currentImage;
	}

	private Image decodeImage(int frame, byte type) {
		Image image = null;
		try {
			int start = offsets[frame];
			int length = offsets[frame + 1] - offsets[frame];
			// A frame's length is the gap to the next offset; a zero-length frame yields null.
			if (length == 0)
				return null;
			// Negative types decode the stored bytes directly as an image file, and type 100
			// decodes without a palette. Other types index GameEngine.palettes, where a palette of
			// type 0 swaps one colour and other palettes swap the colour arrays.
			if (type < 0)
				image = Image.createImage(pixelData, start, length);
			else {
				byte bytes[] = new byte[length];
				System.arraycopy(pixelData, start, bytes, 0, length);
				if (type == 100)
					image = ImageDecoder.decode(bytes);
				else if (GameEngine.palettes[type].type == 0)
					image = ImageDecoder.decode(bytes,
							GameEngine.palettes[type].fromColor,
							GameEngine.palettes[type].toColor);
				else
					image = ImageDecoder.decode(bytes,
							GameEngine.palettes[type].fromColors,
							GameEngine.palettes[type].toColors);
			}
		} catch (Exception ex) {
			// Any failure is logged and null is returned.
			Logger.logTagged("ERR " + fileName, "createRawTemp @ " + frame);
		}
		return image;
	}

	public int getFrameHeight(int frame) {
		// Only frames below imageCount are in pixelData; others report 0.
		if (frame >= imageCount)
			return 0;
		int start = offsets[frame];
		// The PNG header's height: a big-endian int at bytes 20..23 of the frame's data.
		return 0xff & pixelData[start + 23] | (0xff & pixelData[start + 22]) << 8
				| (0xff & pixelData[start + 21]) << 16
				| (0xff & pixelData[start + 20]) << 24;
	}

	public int getFrameWidth(int frame) {
		if (frame >= imageCount)
			return 0;
		int start = offsets[frame];
		// The PNG header's width: a big-endian int at bytes 16..19.
		return 0xff & pixelData[start + 19] | (0xff & pixelData[start + 18]) << 8
				| (0xff & pixelData[start + 17]) << 16
				| (0xff & pixelData[start + 16]) << 24;
	}
}
