package com.zenrera.common.tools;

/**
 * The app's logging front: every call goes to android.util.Log. Calls with only a throwable log
 * it under the tag "EuropaPlusTV" with its message and stack trace.
 */
public final class Log {
	/**
	 * Tag used only by e(Throwable), which has no tag argument.
	 */
	private static final String TAG = "EuropaPlusTV";

	private Log() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null", because android.util.Log throws on a
		// null msg.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		// The message is the throwable's toString(): its class name and its own message.
		android.util.Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String tag, Throwable t) {
		android.util.Log.e(tag, String.valueOf(t), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}

	public static void wtf(String tag, String msg, Throwable t) {
		android.util.Log.wtf(tag, msg, t);
	}
}
