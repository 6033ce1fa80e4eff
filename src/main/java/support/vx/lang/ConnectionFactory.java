/*
 * Opens HTTP connections with fixed connect and read timeouts.
 */
package support.vx.lang;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one place where HTTP connections are opened and their timeouts set; the caller sets method,
 * headers and caching.
 */
public class ConnectionFactory {

	/**
	 * Timeouts are in milliseconds: 15 seconds to connect and 30 seconds for each blocking read,
	 * so a slow transfer that keeps sending is never cut off.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}
}
