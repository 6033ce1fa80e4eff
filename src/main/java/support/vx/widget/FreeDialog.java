package support.vx.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title or frame: the layout draws all of it. The content view is set in the
 * constructor, so views can be looked up at once.
 */
public class FreeDialog extends Dialog {

	public FreeDialog(Context context, int layoutResId) {
		this(context, layoutResId, 0);
	}

	/**
	 * @param animStyle window animation style, 0 for the default
	 */
	public FreeDialog(Context context, int layoutResId, int animStyle) {
		super(context);
		// Must come before setContentView; Android does not allow window features to be requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		// The transparent window background lets the layout's own shape, such as rounded corners,
		// show with no frame around it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (animStyle != 0) {
			getWindow().setWindowAnimations(animStyle);
		}
	}

	/**
	 * null for an id not in the layout
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByID(int id) {
		// Unchecked cast; a view of another type fails with ClassCastException at the caller's
		// assignment.
		return (T) findViewById(id);
	}
}
