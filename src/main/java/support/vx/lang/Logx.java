/*
 * Thin wrapper over android.util.Log with one fixed tag.
 */
package support.vx.lang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import support.vx.util.ContextUtil;

/**
 * d is printed only when the application is debuggable; e is always printed.
 */
public class Logx {

	private static final String TAG = "Logx";

	/**
	 * The message is built only when it is printed.
	 */
	public interface DelayMessage {

		String getDelayMessage();
	}

	/**
	 * Reads the debuggable flag on every call. Before ContextUtil has a context, this is false and
	 * d prints nothing.
	 */
	private static boolean isDebug() {
		Context context = ContextUtil.getApplicationContext();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String msg) {
		if (isDebug()) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	/**
	 * The format is applied only when debug output is on, so the cost of formatting is skipped
	 * otherwise.
	 */
	public static void d(String format, Object... args) {
		if (isDebug()) {
			Log.d(TAG, String.format(format, args));
		}
	}

	/**
	 * getDelayMessage is never called when debug output is off.
	 */
	public static void d(DelayMessage message) {
		if (isDebug()) {
			Log.d(TAG, String.valueOf(message.getDelayMessage()));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
