/*
 * Creates and checks Available tokens used to cancel work, and a null token counts as unavailable.
 * A view-bound token stays valid only while its weakly held view passes the WeakAvailable check
 * and the view's tag under tagId still equals the tag given at creation. Tagging the view again,
 * or calling cancelAvailable, therefore invalidates every earlier token for that view and id.
 */
package support.vx.util;

import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.Objects;
import support.vx.lang.WeakAvailable;

public class AvailableUtil {

	/**
	 * This is the tag that cancelAvailable writes. Because it is private, no caller can hand in
	 * this same object as its own tag.
	 */
	private static final Object mCancelledAvailable = new Object();

	public static boolean isAvailable(Available available) {
		return available != null && available.isAvailable();
	}

	/**
	 * 不会打印log
	 */
	public static void assertAvailable(Available available) throws AvailableException {
		if (!isAvailable(available)) {
			throw new AvailableException();
		}
	}

	public static Available createAvailable(Available available) {
		if (Objects.isWeakInThread(available)) {
			return new WeakAvailable(available);
		} else {
			return available;
		}
	}

	public static void cancelAvailable(View view, int tagId) {
		if (view != null) {
			view.setTag(tagId, mCancelledAvailable);
		}
	}

	public static Available createAvailable(View view, final int tagId, final Object veryPrivateTag) {
		if (view != null) {
			view.setTag(tagId, veryPrivateTag);
		}
		return new WeakAvailable(view) {
			@Override
			public boolean isAvailable() {
				View view = (View) getObject();
				// The superclass check runs first, so the view is read only after that check
				// passes.
				if (!super.isAvailable()) {
					return false;
				} else {
					return Objects.equals(veryPrivateTag, view.getTag(tagId));
				}
			}
		};
	}

	public static Available createWeakAvailable(Object object) {
		return new WeakAvailable(object);
	}
}
