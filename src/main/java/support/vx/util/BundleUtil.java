package support.vx.util;

import android.os.Bundle;

public class BundleUtil {

	public static String getString(Bundle bundle, String key, String defaultValue) {
		if (bundle == null) {
			return defaultValue;
		}
		// Bundle gives the default both for a missing key and for a key mapped to null.
		return bundle.getString(key, defaultValue);
	}
}
