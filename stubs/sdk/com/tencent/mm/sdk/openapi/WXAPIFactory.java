package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import stubs.sdk.PayServer;

/**
 * Stand-in for the WeChat SDK's (libammsdk) factory and, behind it, for the WeChat client.
 * <p>
 * A PayReq is answered cancelled (errCode -2) unless the pay server already holds its prepay order
 * as paid ({@link PayServer}); then 0. The answer goes back as WeChat sends it: an Intent to
 * &lt;package&gt;.wxapi.WXPayEntryActivity, which hands it to handleIntent.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    /**
     * appId is ignored here; the real factory binds the handle to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // the stand-in plays the WeChat client
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only a PayReq is answered here, and none of its fields are checked; the real sendReq
            // hands any valid request type to WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            final String prepayId = ((PayReq) req).prepayId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int errCode = PayServer.isPaid("prepayId", prepayId) ? 0 : -2;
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
            // Only the command type extra is checked; the real handleIntent also verifies that the
            // intent came from WeChat.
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
}
