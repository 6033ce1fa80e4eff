/*
 * Makes Handlers bound to either the main looper or one shared background looper. Each Handler
 * holds its owner weakly, and messages reach the callback only while the owner is still reachable.
 */
package support.vx.lang;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly and drops what is posted to it once the owner is gone.
 */
public class WeakHandler {

	/**
	 * Created on first background use and shared by every background handler. The code here never
	 * quits it.
	 */
	private static HandlerThread mHandlerThread;

	/**
	 * @param uiLooper true: the main looper; false: a shared background looper
	 * @param owner    held weakly
	 * @param callback may be null
	 */
	public static Handler create(boolean uiLooper, Object owner, Handler.Callback callback) {
		Looper looper = uiLooper ? Looper.getMainLooper() : getBackgroundLooper();
		return new OwnerHandler(looper, owner, callback);
	}

	/**
	 * synchronized so that racing first calls start only one thread.
	 */
	private static synchronized Looper getBackgroundLooper() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("weak_handler");
			mHandlerThread.start();
		}
		return mHandlerThread.getLooper();
	}

	private static class OwnerHandler extends Handler {

		private final WeakReference<Object> mOwner;

		private OwnerHandler(Looper looper, Object owner, Handler.Callback callback) {
			super(looper, callback);
			mOwner = new WeakReference<Object>(owner);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Posted Runnables also pass through dispatchMessage, so they are dropped too once the
			// owner is collected.
			if (mOwner.get() != null) {
				super.dispatchMessage(msg);
			}
		}
	}
}
