package support.vx.util;

import java.net.HttpURLConnection;

public class ContentLengthUtil {

	/**
	 * From the Content-Length header; -1 when it is missing or not a number.
	 */
	public static long getContentLength(HttpURLConnection conn) {
		String value = conn.getHeaderField("Content-Length");
		if (EmptyUtil.isEmpty(value)) {
			return -1;
		}
		try {
			// Surrounding spaces are trimmed, so " 1024 " gives 1024 and "abc" gives -1.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
