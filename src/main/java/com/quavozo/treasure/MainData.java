/*
 * Holds app-wide state on top of SupportData. It creates and registers the external data stores,
 * and saves and restores a few user settings through the onSaveSettings and onRestoreSettings
 * hooks. It also hooks lifecycle steps: async init installs image placeholders and preloads subway
 * data, and the background-task start launches the message push loop. Socket responses pass
 * through interceptSocketApiResponse, which turns an app-version reply into an
 * AppUpgradeReceivedException. notifySocketApiRequestException routes that exception through a
 * background storage check to a UI-thread launch of the upgrade screen.
 */
package com.quavozo.treasure;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.AppUpgradeInfo;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.extdata.AppDatabaseData;
import com.quavozo.treasure.extdata.AreaData;
import com.quavozo.treasure.extdata.OpenCityData;
import com.quavozo.treasure.extdata.SubwayData;
import com.quavozo.treasure.extdata.TmpMemoryData;
import com.quavozo.treasure.extdata.UserData;
import com.quavozo.treasure.extdata.UserMessageSettingData;
import com.quavozo.treasure.ui.CoreAppUpgradeActivity;
import com.quavozo.treasure.ui.SplashActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.ext.ExternalSupportData;
import support.vx.imageloader.Displayer;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.ViewUtil;

public class MainData extends SupportData {

    /**
     * Preference keys read and written by onRestoreSettings and onSaveSettings; changing a key
     * string makes previously saved values unreadable.
     */
    private static final String KEY_CITY_SELECTED = "key_city_selected";
    private static final String KEY_CITY_GPSED = "key_city_gpsed";
    private static final String KEY_NEW_PUSH_MESSAGE = "key_new_push_message";
    private static final String KEY_VIEW_MODE = "key_view_mode";
    private static final String KEY_FIGHT = "key_fight";
    public static final int FIGTH_RENT = 2;
    /**
     * Public and mutable, so any code may change it at runtime; it is not written with the
     * settings.
     */
    public static float TREASURE_PRICE = 2f;
    /**
     * Held only in memory: neither this nor userPrice is written by onSaveSettings, so both reset
     * when the process restarts.
     */
    private String mDemandNum;
    private float userPrice;

    /**
     * Each store is null until attachExternalSupportData creates it; methods that dereference
     * mOpenCityData throw NullPointerException if called earlier.
     */
    private TmpMemoryData mTmpMemoryData;
    private UserMessageSettingData mUserMessageSettingData;
    private UserData mUserData;
    private AreaData mAreaData;
    private SubwayData mSubwayData;
    private OpenCityData mOpenCityData;
    private AppDatabaseData mAppDatabaseData;

    /**
     * Stored as city ids, not names; the getters map them back through mOpenCityData on every
     * call.
     */
    private String mCitySelected;
    private String mCityLastGPSed;
    private int mViewModeSelected;
    private int mFightRentSelected;
    private boolean mNewPushMessage;

    /**
     * Rejects any id the open-city list does not know with IllegalArgumentException. It marks
     * settings changed only when the id actually differs, so repeating the same id triggers no
     * save notification.
     */
    public void setCitySelected(String cityId) {
        OpenCityData.City city = mOpenCityData.getCity(cityId);
        if (city == null) {
            throw new IllegalArgumentException("不支持的城市 " + cityId);
        }

        if (!Objects.equals(mCitySelected, cityId)) {
            mCitySelected = cityId;
            notifySettingsChanged();
        }
    }

    /**
     * Same validation and change check as setCitySelected, applied to the separate last-GPSed id
     * so it never overwrites the manual choice.
     */
    public void setCityLastGPSed(String cityId) {
        OpenCityData.City city = mOpenCityData.getCity(cityId);
        if (city == null) {
            throw new IllegalArgumentException("不支持的城市 " + cityId);
        }

        if (!Objects.equals(mCityLastGPSed, cityId)) {
            mCityLastGPSed = cityId;
            notifySettingsChanged();
        }
    }

    /**
     * Returns the city name, or null when nothing is stored or the stored id no longer resolves,
     * e.g. a restored id that has since left the open-city list.
     */
    public String getCityLastGPSed() {
        OpenCityData.City city = mOpenCityData.getCity(mCityLastGPSed);
        return city == null ? null : city.name;
    }

    /**
     * Set to true by UserMessagePushManager when a message arrives; it notifies only on a real
     * change.
     */
    public void setNewPushMessage(boolean enabled) {
        if (mNewPushMessage != enabled) {
            mNewPushMessage = enabled;
            notifySettingsChanged();
        }
    }

    public boolean hasNewPushMessage() {
        return mNewPushMessage;
    }

    public int getViewModeSelected() {
        return mViewModeSelected;
    }

    public String getCitySelected() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.name;
    }

    /**
     * Returns the id only if it still resolves, so callers get null rather than a stale id.
     */
    public String getCitySelectedId() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.id;
    }

    @Override
    protected void onRestoreSettings(SharedPreferences sp) {
        super.onRestoreSettings(sp);
        mCitySelected = sp.getString(KEY_CITY_SELECTED, null);
        mNewPushMessage = sp.getBoolean(KEY_NEW_PUSH_MESSAGE, false);
        mFightRentSelected = sp.getInt(KEY_FIGHT, 0);
        mCityLastGPSed = sp.getString(KEY_CITY_GPSED, null);
    }

    @Override
    protected void onSaveSettings(SharedPreferences.Editor editor) {
        super.onSaveSettings(editor);

        editor.putString(KEY_CITY_SELECTED, mCitySelected);
        editor.putInt(KEY_VIEW_MODE, mViewModeSelected);
        editor.putInt(KEY_FIGHT, mFightRentSelected);
        editor.putBoolean(KEY_NEW_PUSH_MESSAGE, mNewPushMessage);
        editor.putString(KEY_CITY_GPSED, mCityLastGPSed);
    }

    @Override
    protected void attachExternalSupportData(List<ExternalSupportData> datas) {
        super.attachExternalSupportData(datas);

        mUserData = new UserData();
        mOpenCityData = new OpenCityData();
        mAreaData = new AreaData();
        mSubwayData = new SubwayData();
        mTmpMemoryData = new TmpMemoryData();
        mUserMessageSettingData = new UserMessageSettingData();
        mAppDatabaseData = new AppDatabaseData("appdb", 5);

        datas.add(mOpenCityData);
        datas.add(mAreaData);
        datas.add(mSubwayData);
        datas.add(mTmpMemoryData);
        datas.add(mUserMessageSettingData);
        datas.add(mUserData);
        datas.add(mAppDatabaseData);
    }

    @Override
    protected void onInitAsync() {
        super.onInitAsync();

        // 设置全局视图加载占位
        getImageManagerData().setDefaultDisplayer(new DisplayerView());
        getImageManagerData().setDefaultDisplayerImageView(new DisplayerImageView());

        // 地铁数据预加载
        getSubwayData().updateSubwayData(this);
    }

    /**
     * 开始自动获取通知栏信息
     */
    @Override
    protected void onStartBackgroundTask() {
        super.onStartBackgroundTask();
        // 开始收通知信
        UserMessagePushManager.getInstance().start();
    }

    /**
     * Placeholder policy for arbitrary views. The bitmap is applied through
     * ViewUtil.setBackgroundWidthPadding. When there is no bitmap, including a finished load whose
     * resultBitmap is null, the default_loading drawable is used instead.
     */
    private static class DisplayerView extends Displayer<View> {

        @Override
        protected void onShowLoading(View view, Bitmap defaultBitmap, Exception e, From from) {
            if (defaultBitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, defaultBitmap);
            } else {
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }

        /**
         * Progress updates are ignored, so the loading placeholder stays until onShowEnd.
         */
        @Override
        protected void onShowProgress(View holder, ProgressInfo progressInfo, Bitmap defaultBitmap, Exception e, From from) {
            // Do nothing
        }

        @Override
        protected void onShowEnd(View view, Bitmap resultBitmap, Exception e, From from) {
            if (resultBitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, resultBitmap);
            } else {
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }

    }

    /**
     * Same policy as DisplayerView, but it sets the image content of an ImageView rather than a
     * background.
     */
    private static class DisplayerImageView extends Displayer<ImageView> {

        @Override
        protected void onShowLoading(ImageView holder, Bitmap defaultBitmap, Exception e, From from) {
            if (defaultBitmap != null) {
                holder.setImageBitmap(defaultBitmap);
            } else {
                holder.setImageResource(R.drawable.default_loading);
            }
        }

        @Override
        protected void onShowProgress(ImageView holder, ProgressInfo progressInfo, Bitmap defaultBitmap, Exception e, From from) {
            // Do nothing
        }

        @Override
        protected void onShowEnd(ImageView holder, Bitmap resultBitmap, Exception e, From from) {
            if (resultBitmap != null) {
                holder.setImageBitmap(resultBitmap);
            } else {
                holder.setImageResource(R.drawable.default_loading);
            }
        }

    }

    public TmpMemoryData getTmpMemoryData() {
        return mTmpMemoryData;
    }

    public UserMessageSettingData getUserMessageSettingData() {
        return mUserMessageSettingData;
    }

    public AreaData getAreaData() {
        return mAreaData;
    }

    public SubwayData getSubwayData() {
        return mSubwayData;
    }

    public OpenCityData getOpenCityData() {
        return mOpenCityData;
    }

    public int getFightRentSelected() {
        return mFightRentSelected;
    }

    /**
     * Unlike the other setters, this notifies on every call even when the value is unchanged.
     */
    public void setFightRentSelected(int fightRentSelected) {
        this.mFightRentSelected = fightRentSelected;
        notifySettingsChanged();
    }

    public UserData getUserData() {
        return mUserData;
    }

    public AppDatabaseData getAppDatabaseData() {
        return mAppDatabaseData;
    }

    @Override
    public Intent getSupportSplashActivityIntent() {
        return new Intent(getContext(), SplashActivity.class);
    }

    @Override
    public Intent getSupportMainActivityIntent() {
        return new Intent(getContext(), TreasureMainActivity.class);
    }

    public String getDefaultSocketApiAddress() {
        return Host.DEFAULT_SOCKET_API_ADDRESS;
    }

    public int getDefaultSocketApiPort() {
        return Host.DEFAULT_SOCKET_API_PORT;
    }

    /**
     * Sees each socket response frame. For the app-version command it decodes the body as UTF-8
     * JSON, parses it with Gson, copies the header fields onto a new ApiResponse and throws it
     * inside AppUpgradeReceivedException. The upgrade info therefore reaches
     * notifySocketApiRequestException through the error path. Every other command returns without
     * effect.
     */
    public void interceptSocketApiResponse(byte[] responseContent, byte[] flag, int version, int command, int statusCode,
                                           int contentLength) throws Exception {
        // 4509: 新版本升级信息
        if (Constant.COMMAND_GET_APP_VERSION == command) {
            String upgradeJson = new String(responseContent, "UTF-8");
            Logx.d("发现新版本<<<<[" + version + "," + command + "," + statusCode + "," + contentLength + "]<<<<" + upgradeJson + "<<<<");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds an
            // AppUpgradeInfo inside the entity instead of a plain map.
            Type type = new TypeToken<ApiResponse.Entity<AppUpgradeInfo>>() {
            }.getType();
            ApiResponse.Entity<AppUpgradeInfo> entity = gson.fromJson(upgradeJson, type);
            ApiResponse<AppUpgradeInfo> apiResponse = new ApiResponse<AppUpgradeInfo>();
            apiResponse.setFlag(flag);
            apiResponse.setVersion(version);
            apiResponse.setCommand(command);
            apiResponse.setStatusCode(statusCode);
            apiResponse.setContentLength(contentLength);
            apiResponse.setEntity(entity);

            throw new AppUpgradeReceivedException(apiResponse);
        }
    }

    /**
     * Only AppUpgradeReceivedException is acted on. A background storage check runs first, and the
     * upgrade screen opens only if it succeeds; other exceptions are ignored here.
     */
    public void notifySocketApiRequestException(final Exception e) {
        if (e instanceof AppUpgradeReceivedException) {
            checkSdcardAvailable(e, new OnSdcardAvailableListener() {
                @Override
                public void onSdcardAvailable() {
                    onAppUpgradeReceived(((AppUpgradeReceivedException) e).getUpdateInfo());
                }
            });
        }
    }

    private interface OnSdcardAvailableListener {

        void onSdcardAvailable();
    }

    /**
     * Runs as a background runnable because it touches storage. Creating a public temp file is the
     * probe: a null or missing file, or any exception while creating it, counts as unavailable and
     * goes to onAppUpgradeSdcardUnavailable. Otherwise the listener fires on that same background
     * thread.
     */
    private void checkSdcardAvailable(final Exception e, final OnSdcardAvailableListener listener) {
        postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = MainData.getInstance().getPublicTmpDirData().createPublicTmpFile("SD卡未识别，不能正确升级。");
                    if (file == null || !file.exists()) {
                        throw new IllegalStateException();
                    }
                    listener.onSdcardAvailable();
                } catch (Exception e) {
                    e.printStackTrace();
                    onAppUpgradeSdcardUnavailable(e);
                }
            }
        });
    }

    private void onAppUpgradeSdcardUnavailable(Exception e) {
        postUiRunnable(new Runnable() {
            @Override
            public void run() {
                getTopAvailableSupportActivity();
            }
        });
    }

    /**
     * Switches to the UI thread and starts CoreAppUpgradeActivity from the top available activity;
     * if none is available, nothing happens.
     */
    private void onAppUpgradeReceived(final ApiResponse<AppUpgradeInfo> response) {
        postUiRunnable(new Runnable() {
            @Override
            public void run() {
                final SupportActivity activity = getTopAvailableSupportActivity();
                if (activity != null) {

                    //增加判断是否已经自动升级，已防重复
                    try {
                        ActivityManager activityManager = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
                        // Reads the top activity of the running task. If the upgrade screen is
                        // already on top the method returns, so repeated upgrade replies do not
                        // stack copies; an empty task list throws into the catch below.
                        ActivityManager.RunningTaskInfo rti = activityManager.getRunningTasks(1).get(0);
                        ComponentName cn = rti.topActivity;
                        String currentactivity = cn.getClassName();
                        Log.e("currentactivity", cn.getClassName());
                        if (CoreAppUpgradeActivity.class.getName().equals(currentactivity)) {
                            return;
                        }
                        // The info reaches the screen through TmpMemoryData.putIntentObject under
                        // the key extra_upgrade_info. A null entity or result throws before the
                        // intent is started.
                        AppUpgradeInfo info = response.getEntity().result;
                        Objects.requireNonNull(info);
                        Intent intent = new Intent(activity, CoreAppUpgradeActivity.class);
                        getTmpMemoryData().putIntentObject(intent, "extra_upgrade_info", info);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CoreUnkownAppErrorDialog dialog = new CoreUnkownAppErrorDialog(activity, CoreUnkownAppErrorDialog.ERROR_CODE_UPGRADE_ERROR);
                        dialog.show();
                    }


                }
            }
        });
    }

    /**
     * Adds the common client fields (package, version code and name, user token, platform tag and
     * imei) as a nested map under the key extra. This replaces any extra entry the caller already
     * put.
     */
    public void appendCommonApiRequestContent(Map<String, Object> map) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("package_id", getPackageName());
        extra.put("version_code", getVersionCode());
        extra.put("version_name", getVersionName());
        extra.put("safeToken", getUserData().getUserToken());
        extra.put("platform", "1");
        extra.put("imei", "");
        map.put("extra", extra);
    }

    @Override
    protected void testAnalysis() {
        super.testAnalysis();

        StringBuilder buff = new StringBuilder();

        getTmpMemoryData().printDetail(buff);

        Logx.d(buff.toString());
    }

    public String getDemandNum() {
        return mDemandNum;
    }

    public void setDemandNum(String demandNum) {
        this.mDemandNum = demandNum;
    }

    public float getUserPrice() {
        return userPrice;
    }

    public void setUserPrice(float userPrice) {
        this.userPrice = userPrice;
    }
}
