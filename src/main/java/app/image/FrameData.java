package app.image;

public class FrameData {
	public int originX, originY;
	public int[] xCoords;
	public int[] yCoords;
	/**
	 * -1 until set; 1 means the coordinate arrays are used, while 0 makes the decoder use originX
	 * and originY.
	 */
	public int type = -1;

	public FrameData(int[] xCoords, int[] yCoords) {
		type = 1;
		this.xCoords = xCoords;
		this.yCoords = yCoords;
	}
}
