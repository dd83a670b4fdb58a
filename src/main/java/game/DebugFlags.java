/*
 * Global switches; showHitBoxes makes draw outline frame and hit boxes.
 */
package game;

public class DebugFlags {
    public static boolean showHitBoxes = false;
    public static boolean enabledA = true;
    public static boolean enabledB = false;
    public static boolean enabledC = false;
}
