/*
 * Runs the splash stages as a chain. Setup calls onShowInitView and onShowNav together, and each
 * later stage begins only when the subclass calls the matching notify method.
 */
package support.vx.app;

import android.os.Bundle;

/**
 * Splash flow: onShowInitView, onShowNav; notifyNavAlreadyShow leads to onShowAds;
 * notifyAdsAlreadyShow opens SupportData.getSupportMainActivityIntent() and finishes.
 */
public abstract class SupportSplashActivity extends SupportActivity {

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		onShowInitView(savedInstanceState);
		onShowNav();
	}

	protected abstract void onShowInitView(Bundle savedInstanceState);

	/**
	 * Show the guide pages, then call notifyNavAlreadyShow.
	 */
	protected abstract void onShowNav();

	/**
	 * Show the ads, then call notifyAdsAlreadyShow.
	 */
	protected abstract void onShowAds();

	protected void notifyNavAlreadyShow() {
		onShowAds();
	}

	/**
	 * Does nothing once the splash is closed.
	 */
	protected void notifyAdsAlreadyShow() {
		// Stops a callback that arrives after the activity was finished or destroyed from opening
		// the main screen.
		if (!isAvailable()) {
			return;
		}
		startActivity(SupportData.getInstance().getSupportMainActivityIntent());
		finish();
	}
}
