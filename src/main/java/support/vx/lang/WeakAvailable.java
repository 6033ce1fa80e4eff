/*
 * An Available that ends once its object is collected, and that defers to the object when the
 * object is itself an Available.
 */
package support.vx.lang;

import java.lang.ref.WeakReference;

/**
 * Holds its object weakly: available while the object is still reachable and, when the object is
 * itself an Available, while it says so.
 */
public class WeakAvailable implements Available {

	private final WeakReference<Object> mObject;

	public WeakAvailable(Object object) {
		mObject = new WeakReference<Object>(object);
	}

	public Object getObject() {
		return mObject.get();
	}

	@Override
	public boolean isAvailable() {
		// The referent is read once into a local, so it cannot be cleared between the null check
		// and its use.
		Object object = getObject();
		if (object == null) {
			return false;
		}
		if (object instanceof Available) {
			// Example: an Available object that now answers false makes this false, even though it
			// is still reachable.
			return ((Available) object).isAvailable();
		}
		return true;
	}
}
