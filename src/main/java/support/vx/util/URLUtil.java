/*
 * Builds and rewrites URL strings with plain string operations. appendParams joins the pairs with
 * paramToString and picks the separator from the shape of the URL, and keys and values are joined
 * as given, without encoding. replaceHostAndPort parses the URL only to learn its current host and
 * port, and then edits the original text.
 */
package support.vx.util;

import java.net.URL;
import java.util.List;

import support.vx.lang.KeyValuePair;

public class URLUtil {

	public static String appendParams(String url, List<KeyValuePair> requestParams) {
		if (requestParams != null && requestParams.size() > 0) {
			String param = paramToString(requestParams);
			int questionMarkIndex = url.indexOf('?');
			if (questionMarkIndex == -1) {
				url = url + "?" + param;
			} else if (questionMarkIndex == url.length() - 1) {
				url = url + param;
			} else if (url.endsWith("&")) {
				url = url + param;
			} else {
				url = url + "&" + param;
			}
		}
		return url;
	}

	public static String paramToString(List<KeyValuePair> requestParams) {
		StringBuilder builder = new StringBuilder();
		for (KeyValuePair param : requestParams) {
			builder.append(("&" + param.getKey() + "=" + param.getValue()));
		}
		// substring(1) drops the leading '&', so the list must not be empty; appendParams checks
		// this before calling.
		return builder.toString().substring(1);
	}

	public static String replaceHostWith(String url, String host) {
		return replaceHostAndPort(url, host, -1);
	}

	public static String replaceHostAndPort(String url, String host, int port) {
		String tmpUrl;
		try {
			tmpUrl = url;
			URL u = new URL(url);
			String h = u.getHost();
			int p = u.getPort();
			if (port != -1) {
				if (p == -1) {
					tmpUrl = tmpUrl.replaceFirst(h, h + (":" + port));

				} else {
					tmpUrl = tmpUrl.replaceFirst(":" + p, ":" + port);
				}
			}
			if (!EmptyUtil.isEmpty(host)) {
				tmpUrl = tmpUrl.replaceFirst(h, host);
			}
			return tmpUrl;
		} catch (Exception e) {
			e.printStackTrace();
			// Ignore.
		}
		// A URL that fails to parse is returned unchanged.
		return url;
	}
}
