/*
 * Looks up the back button and title once in the fragment's view, so it must be built after
 * onCreateView has returned a view.
 */
package support.vx.app;

import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

/**
 * SupportBar of a fragment: looks in the fragment's view; back finishes the activity.
 */
public class SupportBarFragment {

	private final TextView mTitle;

	public SupportBarFragment(final SupportFragment fragment) {
		View view = fragment.getView();
		View back = view == null ? null : view.findViewById(R.id.supportBarBack);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is read at click time. Back finishes the whole activity, not
					// just the fragment.
					fragment.getActivity().finish();
				}
			});
		}
		TextView title = view == null ? null : view.findViewById(R.id.supportBarTitle);
		mTitle = title != null ? title : new TextView(fragment.getActivity());
	}

	public TextView getTitle() {
		return mTitle;
	}
}
