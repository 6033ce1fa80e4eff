package support.vx.util;

public class BitmapUtil {

	/**
	 * INSIDE: the whole image fits inside the given box and keeps its aspect ratio.
	 */
	public enum ScaleType {
		INSIDE
	}
}
