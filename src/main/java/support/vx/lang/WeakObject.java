/*
 * Typed wrapper that holds one object weakly, built through create.
 */
package support.vx.lang;

import java.lang.ref.WeakReference;

public class WeakObject<T> {

	private final WeakReference<T> mObject;

	private WeakObject(T object) {
		mObject = new WeakReference<T>(object);
	}

	public static <T> WeakObject<T> create(T object) {
		return new WeakObject<T>(object);
	}

	/**
	 * null once the object is collected
	 */
	public T get() {
		return mObject.get();
	}
}
