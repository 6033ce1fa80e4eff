/*
 * Builds the application's SupportData in onCreate, so it exists before any activity starts.
 */
package support.vx.app;

import android.app.Application;

/**
 * Creates the SupportData once, before any activity exists.
 */
public abstract class SupportApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initSupportData();
	}

	/**
	 * Calls SupportData.init with the application's own SupportData class.
	 */
	protected abstract void initSupportData();
}
