/*
 * Robolectric tests that run background features of the app against a stub backend. They cover the
 * upgrade check on the splash screen and the package download, a failed download's error dialog,
 * the subway table refresh and a pushed message. Each test starts the work, then polls with
 * TestSupport.idleUntil until its effect appears, and asserts on it.
 */
package com.quavozo.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.treasure.api.impl.entity.AppUpgradeInfo;
import com.quavozo.treasure.ui.CoreAppUpgradeActivity;
import com.quavozo.treasure.ui.SplashActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Backend mBackend;
    private MainData mData;

    @Before
    public void setUp() {
        // Mounted external storage is set before each test, since the download writes a file
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mBackend = TestSupport.backend();
        // The shared MainData singleton, cast to the concrete class to reach its data parts.
        mData = (MainData) MainData.getInstance();
    }

    /** Adds the activities started so far and returns the class names of all of them. */
    private static List<String> started(ShadowActivity activity, List<Intent> into) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents are drained into the
        // caller's list. Repeated calls keep earlier ones.
        while ((intent = activity.getNextStartedActivity()) != null) {
            into.add(intent);
        }
        List<String> names = new ArrayList<>();
        for (Intent i : into) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void outOfDateClientGetsUpgradeScreenAndDownloads() throws Exception {
        // Backend data is changed while holding its monitor.
        synchronized (mBackend.db) {
            // Raising the served version to code 2 makes the installed client out of date.
            mBackend.db.getAsJsonObject("app").addProperty("versionCode", "2");
            mBackend.db.getAsJsonObject("app").addProperty("versionName", "2.0");
        }
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        SplashActivity activity = controller.get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Registers a running task whose top activity is the splash screen, before setup runs, so
        // code reading the tasks during startup sees it.
        task.topActivity = new ComponentName(activity, SplashActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller.setup();
        ShadowActivity splash = shadowOf(activity);
        List<Intent> started = new ArrayList<>();
        TestSupport.idleUntil(() -> started(splash, started).contains(CoreAppUpgradeActivity.class.getName()));
        // Runs the main looper for 4 more seconds of clock time, so any delayed start of the main
        // screen would have happened before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(started(splash, started).contains(TreasureMainActivity.class.getName()));

        // the notice's info reaches the upgrade screen, whose button downloads the package
        CoreAppUpgradeActivity upgrade = Robolectric.buildActivity(CoreAppUpgradeActivity.class, started.get(0)).setup().get();
        assertEquals("最新版本：2.0", ((TextView) upgrade.findViewById(R.id.upgradeVersionName)).getText().toString());
        upgrade.findViewById(R.id.upgradeBtnDownload).performClick();
        List<Intent> install = new ArrayList<>();
        TestSupport.idleUntil(() -> {
            Intent next = shadowOf(upgrade).getNextStartedActivity();
            // install.add returns true, so the condition both records the first ACTION_VIEW intent
            // and ends the wait.
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && install.add(next);
        });
        File apk = new File(install.get(0).getData().getPath());
        // The downloaded file must hold exactly what the backend serves for the new version:
        // package name, version name and version code.
        assertEquals("com.quavozo.treasure 2.0 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void failedDownloadShowsErrorDialog() {
        Intent intent = new Intent(mData.getContext(), CoreAppUpgradeActivity.class);
        AppUpgradeInfo info = new AppUpgradeInfo();
        // Host comes from the system property treasure.server; the path names a file the backend
        // does not have.
        info.downUrl = "http://" + System.getProperty("treasure.server") + ":8080/app/missing.apk";
        // The upgrade info reaches the activity through TmpMemoryData, keyed to this intent,
        // instead of through intent extras.
        mData.getTmpMemoryData().putIntentObject(intent, "extra_upgrade_info", info);
        CoreAppUpgradeActivity upgrade = Robolectric.buildActivity(CoreAppUpgradeActivity.class, intent).setup().get();
        upgrade.findViewById(R.id.upgradeBtnDownload).performClick();
        // Passes once the newest dialog is the app's unknown-error dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CoreUnkownAppErrorDialog);
    }

    @Test
    public void subwayRefreshWritesTablesFromStandIn() {
        // Starts the refresh; the tables are polled afterwards.
        mData.getSubwayData().updateSubwayData(mData);
        // Waits until both the line under parent 1101 and the station under parent 4 are written.
        TestSupport.idleUntil(() -> names("db_subwayLine", "1101").contains("4号线")
                && names("db_subwayStation", "4").contains("陶然亭"));
    }

    private List<String> names(String table, String parentId) {
        List<String> names = new ArrayList<>();
        // Only fixed table names from this test are joined into the SQL; the parent id is bound as
        // a parameter. try-with-resources closes the cursor on every poll.
        try (Cursor c = mData.getAppDatabaseData().getSQLiteOpenHelper().getReadableDatabase()
                .rawQuery("select name from " + table + " where parentId = ?", new String[]{parentId})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void pushMessageSetsFlagAndPostsNotification() throws Exception {
        // the manager keeps the MainData of the first application in this JVM
        Field field = UserMessagePushManager.class.getDeclaredField("mData");
        field.setAccessible(true);
        MainData data = (MainData) field.get(UserMessagePushManager.getInstance());
        TestSupport.login("13900000002", "broker123");
        // The login is copied into the manager's MainData, which the login call does not update.
        data.getUserData().setLoginUser(mData.getUserData().getLoginUser(false));
        // Cleared first, so the wait below proves this push set it.
        data.setNewPushMessage(false);
        JsonObject message = new JsonObject();
        message.addProperty("id", 7);
        message.addProperty("receiveUserId", "20001");
        message.addProperty("title", "您有新的订单");
        message.addProperty("content", "房东下单了");
        // createTime is the current time to the minute.
        message.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        synchronized (mBackend.db) {
            mBackend.db.getAsJsonArray("messages").add(message);
        }

        // Asks for one push round now instead of waiting for a scheduled one.
        UserMessagePushManager.getInstance().forcePushOnce();
        NotificationManager nm = (NotificationManager) data.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.idleUntil(() -> data.hasNewPushMessage() && !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's text extra must carry the message title.
        assertEquals("您有新的订单", n.extras.getString(Notification.EXTRA_TEXT));
        // The push must also record when it last ran.
        assertTrue(data.getUserMessageSettingData().getLastPushTime() > 0);
    }
}
