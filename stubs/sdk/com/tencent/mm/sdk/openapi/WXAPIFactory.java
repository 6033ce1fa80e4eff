package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the WeChat SDK's (libammsdk) factory and, behind it, for the WeChat client.
 * <p>
 * A PayReq is "paid" only when the pay server already holds its prepay order as paid: the stand-in
 * asks http://&lt;treasure.server&gt;:8080/weixin/query?prepayId=... (the backend stand-in) and gets
 * SUCCESS or NOTPAY. Anything else, or no server set, answers cancelled (errCode -2). The answer
 * goes back as WeChat sends it: an Intent to &lt;package&gt;.wxapi.WXPayEntryActivity, which hands it
 * to handleIntent.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        StandInApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // the stand-in plays the WeChat client
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            final String prepayId = ((PayReq) req).prepayId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int errCode = "SUCCESS".equals(query(prepayId)) ? 0 : -2;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String pkg = mContext.getPackageName();
                            Intent intent = new Intent();
                            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra(EXTRA_TYPE, 5);
                            intent.putExtra(EXTRA_ERR_CODE, errCode);
                            intent.putExtra(EXTRA_PREPAY_ID, prepayId);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }, "wx-pay-stand-in").start();
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }

    private static String query(String prepayId) {
        String server = System.getProperty("treasure.server");
        if (server == null || prepayId == null) {
            return null;
        }
        try {
            URL url = new URL("http://" + server + ":8080/weixin/query?prepayId=" + URLEncoder.encode(prepayId, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8").trim();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
