/*
 * Wires up the back button and title found in the activity's current content view, so it must be
 * built after setContentView.
 */
package support.vx.app;

import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

/**
 * The title bar (layout support_bar) of an activity: back finishes the activity. Without the bar
 * in the layout, getTitle returns a TextView that is shown nowhere.
 */
public class SupportBar {

	private final TextView mTitle;

	public SupportBar(final SupportActivity activity) {
		View back = activity.findViewById(R.id.supportBarBack);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		TextView title = activity.findViewById(R.id.supportBarTitle);
		// A detached TextView keeps getTitle non-null when the layout has no title, so callers
		// need no null check.
		mTitle = title != null ? title : new TextView(activity);
	}

	public TextView getTitle() {
		return mTitle;
	}
}
