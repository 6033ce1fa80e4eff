/*
 * Fragment base whose availability follows its SupportActivity, with typed view lookups.
 */
package support.vx.app;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import support.vx.lang.Available;

/**
 * Available while added to an available SupportActivity.
 */
public class SupportFragment extends Fragment implements Available {

	public SupportActivity getSupportActivity() {
		return (SupportActivity) getActivity();
	}

	/**
	 * Looks in the fragment's view.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByID(int id) {
		// Valid only while the fragment has a view, between onCreateView and onDestroyView;
		// getView is null otherwise.
		return (T) getView().findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewByID(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	@Override
	public boolean isAvailable() {
		// The activity is null while the fragment is detached, hence the check before asking it.
		SupportActivity activity = getSupportActivity();
		return isAdded() && activity != null && activity.isAvailable();
	}

	public LayoutInflater getLayoutInflater() {
		return getActivity().getLayoutInflater();
	}
}
