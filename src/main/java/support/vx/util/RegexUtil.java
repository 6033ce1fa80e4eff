package support.vx.util;

import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * 大陆手机号: 11位, 1开头, 第二位3-9
	 */
	private static final Pattern CHINESE_MOBILE_PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isChineseMobilePhoneNumber(String number) {
		// matches() must cover the whole string, so surrounding spaces or a country-code prefix
		// fail. Null gives false.
		return number != null && CHINESE_MOBILE_PHONE_NUMBER.matcher(number).matches();
	}
}
