package support.vx.util.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 一个接口，请求之后返回的内容，需要在此处理，请注意一个输入流，不要关闭
 */
public interface HttpResponseListener {

	/**
	 * 注意这里的输入流别关闭了
	 * @param headers 返回的头字段
	 * @param statusCode 状态码
	 * @param is 流的内容
	 */
	void onResponse(Map<String, List<String>> headers, int statusCode, InputStream is, long contentLength, Available available) throws Exception;
	/**
	 * 有异常在这里处理
	 */
	void onException(Exception e, Available available);
}
