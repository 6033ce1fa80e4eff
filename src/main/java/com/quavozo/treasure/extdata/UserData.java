/*
 * Keeps the logged-in user and the last login name in the app settings. onRestoreSettings rebuilds
 * a new User from the stored JSON, onSaveSettings writes it back, and every getter reads the one
 * cached field in between. Edits made on the returned object are therefore what gets saved next.
 */
package com.quavozo.treasure.extdata;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quavozo.treasure.api.impl.entity.User;

import support.vx.app.ext.ExternalSupportData;

/**
 * 登录用户。The logged-in user is kept in the settings as JSON, so it survives a restart until
 * logout. getLoginUser always returns the same cached instance, because callers write fields such
 * as userPayResp and workStatus on it.
 */
public class UserData extends ExternalSupportData {
	private static final String KEY_LOGIN_USER = "login_user";
	private static final String KEY_LAST_LOGIN_USERNAME = "last_login_username";
	private User mLoginUser;
	private String mLastLoginUsername;

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		String json = settings.getString(KEY_LOGIN_USER, null);
		// A missing key gives null here, so a fresh install starts logged out.
		mLoginUser = json == null ? null : new Gson().fromJson(json, User.class);
		mLastLoginUsername = settings.getString(KEY_LAST_LOGIN_USERNAME, null);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		// Putting a null string into a SharedPreferences editor removes the key, so after logout
		// the stored JSON is gone rather than kept.
		settingsEditor.putString(KEY_LOGIN_USER, mLoginUser == null ? null : new Gson().toJson(mLoginUser));
		settingsEditor.putString(KEY_LAST_LOGIN_USERNAME, mLastLoginUsername);
	}

	/**
	 * Both forms return the cached user, or null when nobody is logged in.
	 */
	public User getLoginUser(boolean check) {
		// The check argument is not read.
		return mLoginUser;
	}

	/**
	 * The user's mobile (or, without one, its name) becomes the name the login screen prefills.
	 */
	public void setLoginUser(User user) {
		mLoginUser = user;
		if (user != null) {
			// Example: a user with no mobile and userName "amy" leaves "amy" as the prefill name.
			mLastLoginUsername = user.mobile != null ? user.mobile : user.userName;
		}
		notifySettingsChanged();
	}

	public boolean isUserLogin() {
		return mLoginUser != null;
	}

	public String getLastLoginUsername() {
		return mLastLoginUsername;
	}

	/**
	 * The token sent as extra.safeToken with every request; null when logged out.
	 */
	public String getUserToken() {
		return mLoginUser == null ? null : mLoginUser.safeToken;
	}

	public void logout() {
		// The last login name is left as it was, so the login screen still prefills it after
		// logout.
		mLoginUser = null;
		notifySettingsChanged();
	}
}
