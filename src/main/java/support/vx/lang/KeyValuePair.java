/*
 * Immutable key and value pair, used for request headers and parameters.
 */
package support.vx.lang;

/**
 * 请求的头字段和参数
 */
public class KeyValuePair {

	private final String mKey;
	private final String mValue;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public KeyValuePair(String key, String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
