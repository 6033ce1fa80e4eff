package support.vx.util;

import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/**
	 * Overloads are chosen at compile time, so a String typed as Object lands here and only null
	 * counts as empty.
	 */
	public static boolean isEmpty(Object o) {
		return o == null;
	}
}
