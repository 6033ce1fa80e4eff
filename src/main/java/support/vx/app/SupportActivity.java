/*
 * Base activity that creates a UI handler and a handler on one background thread shared by all
 * instances. It registers itself with SupportData on create and on every resume, so the most
 * recent screen is last in that list, and unregisters on destroy. Back presses go either to the
 * normal back handling or, on screens that opt in, to confirmBackPressed, which can finish every
 * registered screen.
 */
package support.vx.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import support.vx.lang.Available;

/**
 * Base of every screen. Subclasses start in onCreateSupport. Available from creation until it
 * finishes or is destroyed.
 */
public class SupportActivity extends FragmentActivity implements Available {

	/**
	 * Created on first use and never stopped, so every instance posts to the same thread.
	 */
	private static HandlerThread mHandlerThreadBackground;

	/**
	 * On the main looper.
	 */
	protected Handler mHandlerUi;
	/**
	 * On a background looper shared by all SupportActivities.
	 */
	protected Handler mHandlerBackground;

	private boolean mDestroyed;
	private long mLastBackPressedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandlerUi = new Handler(Looper.getMainLooper());
		mHandlerBackground = new Handler(getBackgroundLooper());
		SupportData.getInstance().addSupportActivity(this);
		// Handlers and registration are in place before subclass setup runs, so onCreateSupport
		// may post work or use SupportData.
		onCreateSupport(savedInstanceState);
	}

	private static synchronized Looper getBackgroundLooper() {
		if (mHandlerThreadBackground == null) {
			mHandlerThreadBackground = new HandlerThread("support_activity_background");
			mHandlerThreadBackground.start();
		}
		return mHandlerThreadBackground.getLooper();
	}

	protected void onCreateSupport(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-adding moves this activity to the end of the list, which makes it the top screen
		// again.
		SupportData.getInstance().addSupportActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Set before unregistering, so isAvailable is already false for anything that still holds
		// this activity.
		mDestroyed = true;
		SupportData.getInstance().removeSupportActivity(this);
		super.onDestroy();
	}

	public SupportActivity getContext() {
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByID(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewByID(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	@Override
	public boolean isAvailable() {
		return !mDestroyed && !isFinishing();
	}

	/**
	 * true: back on this screen leaves the app once confirmBackPressed agrees.
	 */
	public boolean isFinishExit() {
		return false;
	}

	/**
	 * Asked on back when isFinishExit is true.
	 *
	 * @param lastBackPressedTime the System.currentTimeMillis of the back press before this one,
	 *                            0 for the first
	 * @return true to leave the app
	 */
	protected boolean confirmBackPressed(long lastBackPressedTime) {
		return true;
	}

	@Override
	public void onBackPressed() {
		long lastBackPressedTime = mLastBackPressedTime;
		// The previous time is saved before it is overwritten, so a subclass can compare it with
		// now, e.g. to require a second press within a short time.
		mLastBackPressedTime = System.currentTimeMillis();
		if (isFinishExit()) {
			if (confirmBackPressed(lastBackPressedTime)) {
				SupportData.getInstance().exit();
			}
		} else {
			super.onBackPressed();
		}
	}
}
