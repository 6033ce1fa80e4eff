/*
 * pay starts a worker thread that blocks in PayTask and hands the result string, as message
 * SDK_PAY_FLAG, to PayHandler on the main looper. The handler reads resultStatus from that string,
 * shows a toast and updates the user.
 */
package com.quavozo.treasure.util.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Logx;

/**
 * 支付宝支付：用服务器签好的订单信息调起支付宝。支付宝的界面盖住当前页面，结果像微信支付一样记在登录用户的
 * userPayResp上（0成功，-2取消，-1失败），页面回到前台时（onRestart）读取。
 */
public class AlipayPayManager {

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Held weakly so a pending payment thread does not keep the activity alive; if the activity is
     * already collected, the payment never starts.
     */
    private WeakReference<SupportActivity> mActivityRef;
    private PayHandler mHandler = new PayHandler();

    public AlipayPayManager(SupportActivity activity) {
        mActivityRef = new WeakReference<SupportActivity>(activity);
    }

    /**
     * 支付宝的支付调用会阻塞，在子线程中执行
     */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SupportActivity activity = mActivityRef.get();
                if (activity == null) {
                    return;
                }
                PayTask alipay = new PayTask(activity);
                // Blocks until the Alipay flow ends, then returns its result string.
                String result = alipay.pay(orderInfo, true);
                mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Static and bound to the main looper, so handleMessage runs on the UI thread and holds no
     * reference to the manager.
     */
    private static class PayHandler extends Handler {

        PayHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) {
                return;
            }
            String resultStatus = getResultStatus((String) msg.obj);
            Logx.d("支付宝支付结果：" + msg.obj);
            // With no logged-in user, only the toast is shown.
            User user = ((MainData) MainData.getInstance()).getUserData().getLoginUser(false);
            // 9000 成功；8000 结果确认中，不改变状态；6001 用户取消；其他为失败
            if ("9000".equals(resultStatus)) {
                ToastUtil.showLong("支付成功");
                if (user != null) {
                    user.userPayResp = 0;
                }
            } else if ("8000".equals(resultStatus)) {
                ToastUtil.showLong("支付结果确认中");
            } else if ("6001".equals(resultStatus)) {
                ToastUtil.showLong("取消支付");
                if (user != null) {
                    user.userPayResp = -2;
                }
            } else {
                ToastUtil.showLong("支付失败");
                if (user != null) {
                    user.userPayResp = -1;
                }
            }
        }

        /**
         * "resultStatus={9000};memo={...};result={...}" 中的 9000
         */
        private static String getResultStatus(String result) {
            if (result == null) {
                return null;
            }
            // Each ';'-separated part is tested. For "resultStatus={6001};memo={};result={}" the
            // first part matches, and the text between "resultStatus={" (14 characters) and the
            // closing brace, "6001", is returned. No match gives null.
            for (String part : result.split(";")) {
                if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                    return part.substring("resultStatus={".length(), part.length() - 1);
                }
            }
            return null;
        }
    }
}
