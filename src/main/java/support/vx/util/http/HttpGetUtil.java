/*
 * Sends a blocking HTTP GET and reports the outcome to a listener on the calling thread. Query
 * parameters are appended to the URL and headers are added before the request is sent. The status
 * code, response headers and body stream then go to onResponse. Any exception, including the
 * AvailableException raised for a cancelled token, goes to onException instead.
 */
package support.vx.util.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.util.AvailableUtil;
import support.vx.util.ContentLengthUtil;
import support.vx.util.IoUtil;
import support.vx.util.PrintUtil;
import support.vx.util.ThreadUtil;
import support.vx.util.URLUtil;

public class HttpGetUtil {

	/**
	 * @param url               请求的地址
	 * @param requestHeaders 请求时需要在头上的字段
	 * @param requestParams     请求的参数
	 * @param listener      请求后返回的内容
	 * @param available     取消就是取消
	 */
	public static void get(final String url, List<KeyValuePair> requestHeaders, List<KeyValuePair> requestParams, HttpResponseListener listener, Available available) {

		ThreadUtil.assertThreadHttp(requestHeaders);

		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			AvailableUtil.assertAvailable(available);
			final String urlWithParams = URLUtil.appendParams(url, requestParams);
			conn = ConnectionFactory.open(new URL(urlWithParams));
			if (requestHeaders != null) {
				for (KeyValuePair header : requestHeaders) {
					conn.addRequestProperty(header.getKey(), header.getValue());    // execute する前にheaderを追加．
				}
			}
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(true);
			// Cancellation is checked before connecting, before the blocking getResponseCode call
			// and after it, so a cancelled request stops at the next check.
			AvailableUtil.assertAvailable(available);
			final int statusCode = conn.getResponseCode();
			AvailableUtil.assertAvailable(available);
			final Map<String/*Caption*/, List<String>/*Values*/> headers = conn.getHeaderFields();
			// HttpURLConnection.getInputStream throws for error statuses, so codes of 400 and
			// above read the error body instead, which may be null when the server sent none.
			if (statusCode >= 400) {
				// See documentation for HttpURLConnection.getErrorStream().
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}

			Logx.d(new Logx.DelayMessage() {
				@Override
				public String getDelayMessage() {
					System.out.println("GET " + urlWithParams);
					PrintUtil.printHeaders(headers);
					return "--HttpGet--";
				}
			});

			long contentLength = ContentLengthUtil.getContentLength(conn);
			// DO NOT CLOSE IN LISTENER.
			listener.onResponse(headers, statusCode, is, contentLength, available);
		} catch (Exception e) {
			Logx.d("GET got exception");
			// This also catches exceptions thrown by onResponse, so a listener may get onException
			// after onResponse has already started.
			listener.onException(e, available);
		} finally {
			// The stream and the connection are closed only after the listener returns, so
			// onResponse must finish reading synchronously.
			IoUtil.close(is);
			IoUtil.close(conn);
		}
	}
}
