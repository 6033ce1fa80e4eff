package support.vx.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Setting a background drops the view's padding for the drawable's; these keep the view's own.
 */
public class ViewUtil {

	public static void setBackgroundWidthPadding(View view, Bitmap bitmap) {
		// Padding is read before the background changes, because the new drawable's own padding
		// replaces it.
		int left = view.getPaddingLeft(), top = view.getPaddingTop(), right = view.getPaddingRight(), bottom = view.getPaddingBottom();
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		// Restoring the saved values puts back the view's padding, whatever padding the drawable
		// set.
		view.setPadding(left, top, right, bottom);
	}

	public static void setBackgroundWidthPadding(View view, int drawableResId) {
		// Same order as the bitmap overload: save, set the background, restore.
		int left = view.getPaddingLeft(), top = view.getPaddingTop(), right = view.getPaddingRight(), bottom = view.getPaddingBottom();
		view.setBackgroundResource(drawableResId);
		view.setPadding(left, top, right, bottom);
	}
}
