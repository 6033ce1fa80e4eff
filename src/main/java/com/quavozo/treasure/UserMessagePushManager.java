/*
 * Polls the server for new user messages and posts a system notification for the newest one.
 * start() posts a single PushEngin loop with postBackgroundRunnable, and that loop runs a PushTask
 * about every 30 seconds. A PushTask goes ahead only if more than ten minutes have passed since
 * the last successful reply, pushes are accepted in settings, the quiet-hour rule allows it and a
 * user is logged in. Replies arrive in onShowEnd, which records the push time and hands the
 * messages to onPush; an upgrade exception ends the loop. forcePushOnce skips these gates.
 */
package com.quavozo.treasure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserMessagePushApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.extdata.UserMessageSettingData;
import com.quavozo.treasure.ui.UserMessageListActivity;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.util.EmptyUtil;
import support.vx.util.ThreadUtil;

public class UserMessagePushManager {

    /**
     * A single fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * Minimum gap between successful fetches, 10 × 60 × 1000 = 600000 ms; the same value is added
     * to now to form the query end date.
     */
    private static final long PUSH_TIME_INTERVAL = 10 * 60 * 1000; // 通知时间间隔 10分钟
    /**
     * Built eagerly when the class is first used; its constructor captures MainData.getInstance()
     * at that moment.
     */
    private static final UserMessagePushManager INSTANCE = new UserMessagePushManager();

    private MainData mData;
    private PushEngin mPushEngin;
    private Handler mHandlerUi;
    /**
     * mStart makes start() post only one loop; mQuit ends that loop and is never reset, and since
     * mStart stays true, start() cannot restart it.
     */
    private boolean mStart;
    /**
     * In-memory time of the last successful fetch. It starts at 0, so the first interval check
     * passes; the stored last push time is not read into it.
     */
    private long mLastPushTime;
    private boolean mQuit;

    public UserMessagePushManager() {
        mData = (MainData) MainData.getInstance();
        mHandlerUi = WeakHandler.create(true, this, null);

        Logx.d("UserMessagePushManager init @" + hashCode());
    }

    public static final UserMessagePushManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (!mStart) {
            mStart = true;
            mPushEngin = new PushEngin();
            mData.postBackgroundRunnable(mPushEngin);
        }
    }

    private void quit() {
        mQuit = true;
    }

    /**
     * Each pass sleeps 9 s, runs one PushTask, then sleeps 21 s, so there is one attempt every 30
     * s plus task time. mQuit is checked only at the top, so a quit takes effect after the current
     * pass. Task exceptions are logged so the loop keeps running.
     */
    private class PushEngin implements Runnable {

        @Override
        public void run() {
            while (!mQuit) {
                ThreadUtil.sleep(9000); // 额外的9秒延时
                try {
                    PushTask pushTask = new PushTask();
                    pushTask.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ThreadUtil.sleep(21000); // 加上前面的9秒，每隔30s推送一次
            }
        }
    }

    private static class PushTask extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>> implements Runnable, Available {

        /**
         * Static slot holding the lock of the most recently constructed PushTask. isAvailable
         * compares against it, so only the newest task reports available and older in-flight tasks
         * report false.
         */
        private static Object mGlobalLock;
        private final Object mLock = new Object();

        public PushTask() {
            mGlobalLock = mLock;

            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        public void run() {
            Logx.d("UserMessagePushManager push task run");

            UserMessagePushManager manager = UserMessagePushManager.getInstance();

            // First gate: returns unless more than 600000 ms have passed since the last successful
            // fetch.
            if (!manager.isPushAvailableNow()) {
                return;
            }

            UserMessageSettingData data = manager.mData.getUserMessageSettingData();

            if (!data.isAccept()) {
                return;
            }

            int mode = data.getMode();
            // Mode 0 limits pushes to 09:00–20:59 local time, so hour 21 or hour 8 returns; other
            // modes skip this check.
            if (mode == 0) {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // 现在只考虑早上9点到晚上九点的情况了
                if (hour >= 21 || hour < 9) {
                    return;
                }
            }

            User user = manager.mData.getUserData().getLoginUser(false);
            if (user != null && manager.isPushAvailableNow()) {
                Logx.d("UserMessagePushManager try load push user message");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                // The query window runs from the stored last push time, or 24 hours ago when none
                // is stored, to now plus 10 minutes, at minute precision. For example, a last push
                // at 14:05 with now at 14:20 gives 14:05 to 14:30.
                String startDate;
                long lastPushTime = data.getLastPushTime();
                if (lastPushTime > 0) {
                    startDate = sdf.format(new Date(lastPushTime));
                } else {
                    startDate = sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)); // 一天之前
                }

                String endDate = sdf.format(new Date(System.currentTimeMillis() + PUSH_TIME_INTERVAL)); // 十分钟之后

                UserMessagePushApi api = new UserMessagePushApi(this);
                api.setUserId(user.userId);
                api.setStartDate(startDate);
                api.setEndDate(endDate);
                // Only one message is requested, and onPush looks only at the first element.
                api.setMaxNum(1);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // 如果不是发起之后又发起的推送任务，就没必要刷新UI了
            return mGlobalLock == mLock;
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }

            if (e instanceof AppUpgradeReceivedException) {
                // 发现新版本，停止推送
                UserMessagePushManager.getInstance().quit();
            }

            if (response != null && response.isOk()) {
                UserMessagePushManager.getInstance().updatePushTime();
                if (response.getEntity() != null) {
                    List<UserMessage> responseMessages = response.getEntity().result;
                    if (!EmptyUtil.isEmpty(responseMessages)) {
                        UserMessagePushManager.getInstance().onPush(responseMessages);
                    }
                }
            }

        }
    }

    /**
     * Sends the same request as PushTask and handles the reply the same way, but without the
     * interval, accept-setting, quiet-hour or newest-task gates. forcePushOnce posts it once to
     * the network runnable queue.
     */
    private static class ForcePushTask extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>> implements Runnable, Available {

        public ForcePushTask() {
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void run() {
            Logx.d("UserMessagePushManager ForcePushTask run");

            UserMessagePushManager manager = UserMessagePushManager.getInstance();

            User user = manager.mData.getUserData().getLoginUser(false);
            if (user != null) {
                UserMessageSettingData data = manager.mData.getUserMessageSettingData();

                Logx.d("UserMessagePushManager try load ForcePushTask user message");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                String startDate;
                long lastPushTime = data.getLastPushTime();
                if (lastPushTime > 0) {
                    startDate = sdf.format(new Date(lastPushTime));
                } else {
                    startDate = sdf.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)); // 一天之前
                }

                String endDate = sdf.format(new Date(System.currentTimeMillis() + PUSH_TIME_INTERVAL)); // 十分钟之后

                UserMessagePushApi api = new UserMessagePushApi(this);
                api.setUserId(user.userId);
                api.setStartDate(startDate);
                api.setEndDate(endDate);
                api.setMaxNum(1);
                api.execute(this);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }

            if (e instanceof AppUpgradeReceivedException) {
                // 发现新版本，停止推送
                UserMessagePushManager.getInstance().quit();
            }

            if (response != null && response.isOk()) {
                UserMessagePushManager.getInstance().updatePushTime();
                if (response.getEntity() != null) {
                    List<UserMessage> responseMessages = response.getEntity().result;
                    if (!EmptyUtil.isEmpty(responseMessages)) {
                        UserMessagePushManager.getInstance().onPush(responseMessages);
                    }
                }
            }

        }
    }

    /**
     * Sets MainData's new-message flag, then picks the notification text: the title if non-empty,
     * otherwise the content cut to at most 50 characters. For example, 80 characters keep the
     * first 50, and 30 are kept whole. Nothing is shown unless the id is positive and some text
     * remains.
     */
    private void onPush(List<UserMessage> responseMessages) {
        if (!EmptyUtil.isEmpty(responseMessages)) {
            UserMessage pushedMessage = responseMessages.get(0);
            if (pushedMessage != null) {
                // 有新的了啊
                mData.setNewPushMessage(true);

                final int pushId = pushedMessage.id;

                String tempTitle = pushedMessage.title;
                if (!EmptyUtil.isEmpty(tempTitle)) {
                    tempTitle = pushedMessage.title;
                } else {
                    tempTitle = pushedMessage.content;
                    if (!EmptyUtil.isEmpty(tempTitle)) {
                        int tempMaxLength = 50;
                        if (tempTitle.length() < tempMaxLength) {
                            tempMaxLength = tempTitle.length();
                        }
                        tempTitle = tempTitle.substring(0, tempMaxLength);
                    } else {
                        tempTitle = null;
                    }
                }

                // 有id，有通知内容，进行通知

                if (pushId > 0 && !EmptyUtil.isEmpty(tempTitle)) {
                    Logx.d("try show showNotification id:" + pushId);
                    final String pushTitle = tempTitle;
                    // The notification is built and shown in a runnable posted to mHandlerUi, not
                    // on the calling thread.
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            UserMessagePushManager.this.showNotification(pushId, pushTitle);
                        }
                    });
                }
            }
        }
    }

    /**
     * Tapping opens UserMessageListActivity in a new task. pushId serves as the PendingIntent
     * request code with FLAG_UPDATE_CURRENT, so each id gets its own pending intent.
     */
    private void showNotification(int pushId, String pushTitle) {
        Context context = mData.getContext();
        Intent intent = new Intent(context, UserMessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(pushTitle)
                .setTicker(pushTitle)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Keeps the time in memory for isPushAvailableNow and stores it in UserMessageSettingData,
     * which supplies the next query's start date.
     */
    private void updatePushTime() {
        mLastPushTime = System.currentTimeMillis();

        // 记录数据
        mData.getUserMessageSettingData().setLastPushTime(mLastPushTime);
    }

    private boolean isPushAvailableNow() {
        return System.currentTimeMillis() - mLastPushTime > PUSH_TIME_INTERVAL;
    }

    /**
     * Runs a ForcePushTask once regardless of the interval. Its success still calls
     * updatePushTime, which delays the next regular poll by 10 minutes.
     */
    public void forcePushOnce() {
        mData.postNetworkRunnable(new ForcePushTask());
    }

}
