package support.vx.util;

import java.util.List;
import java.util.Map;

public class PrintUtil {

	public static void printHeaders(Map<String, List<String>> headers) {
		if (headers == null) {
			return;
		}
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// Values print as the list's toString, for example "Content-Type: [text/html]".
			// HttpURLConnection lists its status line under a null key, which prints as "null:
			// [...]".
			System.out.println(header.getKey() + ": " + header.getValue());
		}
	}
}
