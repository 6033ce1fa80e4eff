/*
 * Shared counter of a transfer's progress. A worker sets it through null-tolerant static setters,
 * and another thread reads it as a percentage.
 */
package support.vx.lang;

/**
 * Progress of a transfer: progress out of max. The static setters accept a null info.
 */
public class ProgressInfo {

	/**
	 * volatile so a reader on another thread sees the worker's latest values.
	 */
	private volatile long mMax;
	private volatile long mProgress;

	public static void setMax(ProgressInfo info, long max) {
		if (info != null) {
			info.mMax = max;
		}
	}

	public static void setProgress(ProgressInfo info, long progress) {
		if (info != null) {
			info.mProgress = progress;
		}
	}

	/**
	 * 0..100; 0 while max is unknown.
	 */
	public int getProgressPercentInt() {
		long max = mMax;
		if (max <= 0) {
			return 0;
		}
		// Example: progress 512 of max 2048 gives 25. Progress past max is clamped to 100.
		long percent = mProgress * 100 / max;
		return (int) Math.max(0, Math.min(100, percent));
	}
}
