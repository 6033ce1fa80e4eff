package support.vx.util;

public class DimenUtil {

	/**
	 * At density 2.0, 27 dp gives 54 px.
	 */
	public static int dp2px(float dp) {
		float density = ContextUtil.getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: at density 1.5, 27 dp gives 40.5 + 0.5, so 41 px.
		return (int) (dp * density + 0.5f);
	}
}
