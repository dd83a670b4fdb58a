package app.image;

public class FrameData {
	public int fromColor, toColor;
	public int[] fromColors;
	public int[] toColors;
	/**
	 * -1 until set; 1 means the colour arrays are used, while 0 makes the decoder use fromColor
	 * and toColor.
	 */
	public int type = -1;

	public FrameData(int[] fromColors, int[] toColors) {
		type = 1;
		this.fromColors = fromColors;
		this.toColors = toColors;
	}
}
