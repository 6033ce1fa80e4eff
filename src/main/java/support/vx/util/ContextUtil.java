package support.vx.util;

import android.content.Context;

/**
 * The application context, set by SupportData.init before any external data is created.
 */
public class ContextUtil {

	private static Context mApplicationContext;

	public static void setApplicationContext(Context context) {
		// Stores the application context, not the one passed, so an activity passed in is not kept
		// alive. A null argument throws.
		mApplicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}
}
