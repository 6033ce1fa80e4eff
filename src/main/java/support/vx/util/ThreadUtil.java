package support.vx.util;

import android.os.Looper;

import java.util.List;

import support.vx.lang.KeyValuePair;

public class ThreadUtil {

	public static boolean isThreadUi() {
		// A thread without a looper has a null myLooper, so it counts as not the UI thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * HTTP must not run on the UI thread.
	 */
	public static void assertThreadHttp(List<KeyValuePair> requestHeaders) {
		if (isThreadUi()) {
			// Thrown only on the main thread; other threads return normally.
			throw new IllegalStateException("不能在UI线程中进行网络请求");
		}
	}

	/**
	 * An interrupt ends the sleep early and is swallowed.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
