/*
 * Stores three push settings in the app settings. They are read once in onRestoreSettings and
 * written in onSaveSettings, and each setter changes its field and then calls
 * notifySettingsChanged.
 */
package com.quavozo.treasure.extdata;

import android.content.SharedPreferences;

import support.vx.app.ext.ExternalSupportData;

/**
 * 消息推送设置: whether pushes are accepted, the mode (0 = only from 09:00 to 20:59, others any
 * hour) and the time of the last push (0 = never).
 */
public class UserMessageSettingData extends ExternalSupportData {
	private static final String KEY_ACCEPT = "message_accept";
	private static final String KEY_MODE = "message_mode";
	private static final String KEY_LAST_PUSH_TIME = "message_last_push_time";
	private boolean mAccept;
	private int mMode;
	private long mLastPushTime;

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		// Defaults for a fresh install: pushes accepted, mode 0 (the daytime window) and last push
		// time 0, meaning no push yet.
		mAccept = settings.getBoolean(KEY_ACCEPT, true);
		mMode = settings.getInt(KEY_MODE, 0);
		mLastPushTime = settings.getLong(KEY_LAST_PUSH_TIME, 0);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putBoolean(KEY_ACCEPT, mAccept);
		settingsEditor.putInt(KEY_MODE, mMode);
		settingsEditor.putLong(KEY_LAST_PUSH_TIME, mLastPushTime);
	}

	public boolean isAccept() {
		return mAccept;
	}

	public void setAccept(boolean accept) {
		mAccept = accept;
		notifySettingsChanged();
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		// Any int is accepted and stored unchanged; it is never checked against a set of known
		// modes.
		mMode = mode;
		notifySettingsChanged();
	}

	public long getLastPushTime() {
		return mLastPushTime;
	}

	public void setLastPushTime(long lastPushTime) {
		mLastPushTime = lastPushTime;
		notifySettingsChanged();
	}
}
