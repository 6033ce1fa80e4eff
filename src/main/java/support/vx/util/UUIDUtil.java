/*
 * Returns a new random UUID in its standard text form.
 */
package support.vx.util;

import java.util.UUID;

public class UUIDUtil {

	public static String randomUUID() {		// 36长度
		return UUID.randomUUID().toString();
	}
}
