package support.vx.widget;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

public class ArrayAdapterSupport<T> extends ArrayAdapter<T> {

	/**
	 * @param resource 0 when getView inflates its own rows
	 */
	public ArrayAdapterSupport(Context context, int resource) {
		super(context, resource);
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V findViewByID(View parent, int id) {
		// The cast is unchecked, so a wrong view type fails with ClassCastException where the
		// caller assigns it. A missing id gives null.
		return (V) parent.findViewById(id);
	}
}
