/*
 * Null-tolerant equality and a non-null check, plus a test for objects tied to a screen's
 * lifetime.
 */
package support.vx.lang;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class Objects {

	public static boolean equals(Object a, Object b) {
		// Two nulls are equal; a null against a non-null is not, and a.equals is called only when
		// a is non-null.
		return a == b || (a != null && a.equals(b));
	}

	/**
	 * True for objects bound to a screen (activity, fragment, view, dialog), which work on another
	 * thread must hold only weakly.
	 */
	public static boolean isWeakInThread(Object o) {
		return o instanceof Activity
				|| o instanceof android.support.v4.app.Fragment
				|| o instanceof android.app.Fragment
				|| o instanceof View
				|| o instanceof Dialog;
	}

	/**
	 * Returns its argument so the check can sit inside an expression.
	 */
	public static <T> T requireNonNull(T o) {
		if (o == null) {
			throw new NullPointerException();
		}
		return o;
	}
}
