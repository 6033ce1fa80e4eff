package support.vx.util;

import java.io.IOException;

public class ExceptionUtil {

	/**
	 * True when the exception or one of its causes is an IOException (timeout, refused connection,
	 * unknown host, broken stream); false for null.
	 */
	public static boolean isNetworkException(Exception e) {
		Throwable t = e;
		while (t != null) {
			if (t instanceof IOException) {
				return true;
			}
			// Walks the whole cause chain. For example, a RuntimeException wrapping a
			// SocketTimeoutException gives true.
			t = t.getCause();
		}
		return false;
	}
}
