/*
 * Holds the app-wide singleton, created by reflection from a class name. It keeps its settings in
 * one preferences file, a list of live SupportActivities, thread-posting shortcuts, image
 * displayer defaults and temp-file creation. init must run once, from the Application, before any
 * activity starts: it fixes the instance, restores settings, attaches and creates the external
 * data in order, then starts background work. Activities add and remove themselves as they are
 * created, resumed and destroyed, which lets getTopAvailableSupportActivity and exit act on the
 * live screens.
 */
package support.vx.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.ExternalSupportData;
import support.vx.imageloader.Displayer;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.ContextUtil;

/**
 * The application's single data object. init creates the subclass named by the application,
 * restores its settings, attaches the external data (each: restore settings, then onCreate), and
 * then starts onInitAsync on a background thread and onStartBackgroundTask.
 */
public abstract class SupportData {

	private static final String SETTINGS_NAME = "support_data";

	private static SupportData mInstance;

	private Context mContext;
	private final List<ExternalSupportData> mExternalSupportDatas = new ArrayList<ExternalSupportData>();
	/**
	 * Live SupportActivities, the one last created or resumed at the end. UI thread only.
	 */
	private final List<SupportActivity> mSupportActivities = new ArrayList<SupportActivity>();
	private final ImageManagerData mImageManagerData = new ImageManagerData();
	private final PublicTmpDirData mPublicTmpDirData = new PublicTmpDirData();

	public static void init(Context context, String supportDataClassName) {
		// Set first so that ExternalSupportData.getSettings can reach the application context
		// during the steps below.
		ContextUtil.setApplicationContext(context);
		SupportData data;
		try {
			// The named class needs a public no-argument constructor. Any failure becomes an
			// IllegalArgumentException naming the class.
			data = (SupportData) Class.forName(supportDataClassName).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("不能创建 " + supportDataClassName, e);
		}
		data.mContext = context.getApplicationContext();
		// Published before any callback, so subclass code run from init can already use
		// getInstance.
		mInstance = data;

		data.onRestoreSettings(data.getSettings());
		data.attachExternalSupportData(data.mExternalSupportDatas);
		for (ExternalSupportData externalSupportData : data.mExternalSupportDatas) {
			externalSupportData.onRestoreSettings(externalSupportData.getSettings());
			externalSupportData.onCreate();
		}

		final SupportData initData = data;
		// onInitAsync may still be running while onStartBackgroundTask, testAnalysis and the first
		// activity run.
		ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
			@Override
			public void run() {
				initData.onInitAsync();
			}
		});
		data.onStartBackgroundTask();
		data.testAnalysis();
	}

	public static SupportData getInstance() {
		return mInstance;
	}

	public Context getContext() {
		return mContext;
	}

	private SharedPreferences getSettings() {
		return mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	protected void onRestoreSettings(SharedPreferences sp) {
	}

	protected void onSaveSettings(SharedPreferences.Editor editor) {
	}

	/**
	 * Saves through onSaveSettings at once; may be called from any thread.
	 */
	protected void notifySettingsChanged() {
		// The lock keeps saves from two threads from interleaving. commit writes synchronously
		// before it returns.
		synchronized (this) {
			SharedPreferences.Editor editor = getSettings().edit();
			onSaveSettings(editor);
			editor.commit();
		}
	}

	/**
	 * Saves the settings of every attached external data.
	 */
	public void notifyExternalSettingsChanged() {
		for (ExternalSupportData externalSupportData : mExternalSupportDatas) {
			externalSupportData.notifySettingsChanged();
		}
	}

	/**
	 * Add the application's external data; they are created in this order.
	 */
	protected void attachExternalSupportData(List<ExternalSupportData> datas) {
	}

	/**
	 * Runs once on a background thread after the external data is created.
	 */
	protected void onInitAsync() {
	}

	protected void onStartBackgroundTask() {
	}

	/**
	 * Diagnostics at the end of init.
	 */
	protected void testAnalysis() {
	}

	public abstract Intent getSupportSplashActivityIntent();

	/**
	 * The home screen SupportSplashActivity opens when it is done.
	 */
	public abstract Intent getSupportMainActivityIntent();

	public String getPackageName() {
		return mContext.getPackageName();
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// 0 when the package manager cannot find this package; getVersionName returns null in the
		// same case.
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getScreenRealWidth() {
		return getScreenRealMetrics().widthPixels;
	}

	public int getScreenRealHeight() {
		return getScreenRealMetrics().heightPixels;
	}

	private DisplayMetrics getScreenRealMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics reports the full display size, including areas such as system bars that
		// getMetrics leaves out.
		windowManager.getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	public void postUiRunnable(Runnable runnable) {
		ThreadPoolFactory.postUiRunnable(runnable);
	}

	public void postBackgroundRunnable(Runnable runnable) {
		ThreadPoolFactory.postBackgroundRunnable(runnable);
	}

	public void postNetworkRunnable(Runnable runnable) {
		ThreadPoolFactory.postNetworkRunnable(runnable);
	}

	void addSupportActivity(SupportActivity activity) {
		// Removing and then adding keeps each activity in the list once, at the end.
		mSupportActivities.remove(activity);
		mSupportActivities.add(activity);
	}

	void removeSupportActivity(SupportActivity activity) {
		mSupportActivities.remove(activity);
	}

	/**
	 * The SupportActivity last created or resumed that is still available, or null.
	 */
	public SupportActivity getTopAvailableSupportActivity() {
		// Scans from the end and skips activities that are finishing or destroyed but not yet
		// removed.
		for (int i = mSupportActivities.size() - 1; i >= 0; i--) {
			SupportActivity activity = mSupportActivities.get(i);
			if (activity.isAvailable()) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Finishes every live SupportActivity.
	 */
	void exit() {
		// Iterates a copy, so the list may change while the activities are finished.
		for (SupportActivity activity : new ArrayList<SupportActivity>(mSupportActivities)) {
			activity.finish();
		}
	}

	public ImageManagerData getImageManagerData() {
		return mImageManagerData;
	}

	public PublicTmpDirData getPublicTmpDirData() {
		return mPublicTmpDirData;
	}

	/**
	 * The displayers ImageLoader uses when the caller gives none.
	 */
	public static class ImageManagerData {

		/**
		 * volatile, so a displayer set on one thread is seen by readers on another.
		 */
		private volatile Displayer<ImageView> mDefaultDisplayerImageView;

		/**
		 * ImageLoader displays into ImageViews only, so nothing reads a default View displayer.
		 */
		public void setDefaultDisplayer(Displayer<View> displayer) {
		}

		public void setDefaultDisplayerImageView(Displayer<ImageView> displayer) {
			mDefaultDisplayerImageView = displayer;
		}

		public Displayer<ImageView> getDefaultDisplayerImageView() {
			return mDefaultDisplayerImageView;
		}
	}

	/**
	 * Temp files in a public directory on external storage, which other apps (the camera) can
	 * write to.
	 */
	public class PublicTmpDirData {

		public File createPublicTmpFile(String noStorageMessage) throws IOException {
			return createPublicTmpFile(noStorageMessage, null);
		}

		/**
		 * @throws IllegalStateException with noStorageMessage when external storage is not usable
		 */
		public File createPublicTmpFile(String noStorageMessage, String suffix) throws IOException {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				throw new IllegalStateException(noStorageMessage);
			}
			// Example: package a.b gives <external storage>/a.b/tmp. mkdirs is tried only when
			// that directory is missing.
			File dir = new File(Environment.getExternalStorageDirectory(), getPackageName() + File.separator + "tmp");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException(noStorageMessage);
			}
			// A null suffix makes createTempFile use .tmp, e.g. tmp_<random digits>.tmp.
			return File.createTempFile("tmp_", suffix, dir);
		}
	}
}
