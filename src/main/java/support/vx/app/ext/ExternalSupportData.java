/*
 * Base for add-on data whose settings live in a preferences file named after its fully qualified
 * class name.
 */
package support.vx.app.ext;

import android.content.Context;
import android.content.SharedPreferences;

import support.vx.util.ContextUtil;

/**
 * Data attached to SupportData. SupportData.init restores its settings first and then calls
 * onCreate. Each class keeps its settings in its own preferences file, named by the class.
 */
public abstract class ExternalSupportData {

	public void onCreate() {
	}

	public void onRestoreSettings(SharedPreferences settings) {
	}

	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
	}

	public SharedPreferences getSettings() {
		// All instances of one class share this file, since the name depends only on the class.
		return ContextUtil.getApplicationContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	/**
	 * Saves through onSaveSettings at once; may be called from any thread.
	 */
	public void notifySettingsChanged() {
		// Locks this instance so concurrent saves do not interleave. commit writes before it
		// returns.
		synchronized (this) {
			SharedPreferences.Editor editor = getSettings().edit();
			onSaveSettings(editor);
			editor.commit();
		}
	}
}
