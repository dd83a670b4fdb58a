package app.render;

import javax.microedition.lcdui.Image;

/**
 * Decodes PNG bytes, swapping palette colours: every PLTE entry equal to from[k] becomes to[k].
 * CLDC has no java.util.zip, so the chunk CRC is recomputed with a table of its own.
 */
public class ImageDecoder {
	private static int[] crcTable;

	public static Image decode(byte[] bytes) {
		return Image.createImage(bytes, 0, bytes.length);
	}

	public static Image decode(byte[] bytes, int from, int to) {
		return decode(bytes, new int[] { from }, new int[] { to });
	}

	public static Image decode(byte[] bytes, int[] from, int[] to) {
		// Chunks start after the 8-byte signature: length, type, data, CRC over type and data.
		for (int pos = 8; pos + 8 <= bytes.length;) {
			int length = readInt(bytes, pos);
			if (bytes[pos + 4] == 'P' && bytes[pos + 5] == 'L' && bytes[pos + 6] == 'T'
					&& bytes[pos + 7] == 'E') {
				for (int i = pos + 8; i + 2 < pos + 8 + length; i += 3) {
					int rgb = (bytes[i] & 0xff) << 16 | (bytes[i + 1] & 0xff) << 8 | bytes[i + 2] & 0xff;
					for (int k = 0; k < from.length; k++)
						if (rgb == from[k]) {
							bytes[i] = (byte) (to[k] >> 16);
							bytes[i + 1] = (byte) (to[k] >> 8);
							bytes[i + 2] = (byte) to[k];
							break;
						}
				}
				int crc = crc(bytes, pos + 4, length + 4);
				int end = pos + 8 + length;
				bytes[end] = (byte) (crc >> 24);
				bytes[end + 1] = (byte) (crc >> 16);
				bytes[end + 2] = (byte) (crc >> 8);
				bytes[end + 3] = (byte) crc;
				return Image.createImage(bytes, 0, bytes.length);
			}
			pos += length + 12;
		}
		// No palette: swap the colours pixel by pixel, keeping each pixel's alpha.
		Image image = Image.createImage(bytes, 0, bytes.length);
		int width = image.getWidth(), height = image.getHeight();
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++)
			for (int k = 0; k < from.length; k++)
				if ((rgb[i] & 0xffffff) == from[k]) {
					rgb[i] = rgb[i] & 0xff000000 | to[k] & 0xffffff;
					break;
				}
		return Image.createRGBImage(rgb, width, height, true);
	}

	private static int readInt(byte[] bytes, int pos) {
		return (bytes[pos] & 0xff) << 24 | (bytes[pos + 1] & 0xff) << 16
				| (bytes[pos + 2] & 0xff) << 8 | bytes[pos + 3] & 0xff;
	}

	private static int crc(byte[] bytes, int start, int length) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = start; i < start + length; i++)
			c = crcTable[(c ^ bytes[i]) & 0xff] ^ (c >>> 8);
		return c ^ 0xffffffff;
	}
}
