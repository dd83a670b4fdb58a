/*
 * Static helpers printing messages, tab-separated tagged messages and exception stack traces to
 * the console.
 */
package app.game;

public class Logger {
	public static void printError(Exception exception) {
		exception.printStackTrace();
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void logTagged(String tag, String message) {
		log("[" + tag + "]" + '\t' + '\t' + message);
	}
}
