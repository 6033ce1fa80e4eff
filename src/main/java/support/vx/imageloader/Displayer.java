/*
 * Base for showing image load states in a view, with a bit mask that chooses which callbacks are
 * delivered.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;

/**
 * Shows an ImageLoader result in a view. The callbacks run on the UI thread, each only when its
 * flag is set (setFlagShow): 1 loading, 2 progress, 4 end; all by default.
 */
public abstract class Displayer<T extends View> {

	static final int FLAG_SHOW_LOADING = 1;
	static final int FLAG_SHOW_PROGRESS = 2;
	static final int FLAG_SHOW_END = 4;

	private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS | FLAG_SHOW_END;

	/**
	 * Replaces the whole mask, e.g. 5 (1 | 4) keeps loading and end but drops progress, and 0
	 * turns all callbacks off.
	 */
	public void setFlagShow(int flags) {
		mFlagShow = flags;
	}

	boolean isFlagShow(int flag) {
		// True when any bit of flag is set in the mask.
		return (mFlagShow & flag) != 0;
	}

	/**
	 * @param defaultBitmap the placeholder the caller gave, may be null
	 */
	protected void onShowLoading(T view, Bitmap defaultBitmap, Exception e, From from) {
	}

	protected void onShowProgress(T view, ProgressInfo progressInfo, Bitmap defaultBitmap, Exception e, From from) {
	}

	/**
	 * @param resultBitmap null when loading failed, e then says why
	 */
	protected abstract void onShowEnd(T view, Bitmap resultBitmap, Exception e, From from);
}
