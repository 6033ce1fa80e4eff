/*
 * Receives WeChat pay results: onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp acts only on pay
 * responses, shows a toast and records the result code in the logged-in user's userPayResp, then
 * finishes.
 */
package com.quavozo.treasure.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private MainData mData = (MainData) MainData.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_pay_finish);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        //don't really care
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: pay response
        if (resp.getType() == 5) {

            // A missing user raises a NullPointerException here, before any toast or finish.
            User user = mData.getUserData().getLoginUser(false);

            if (user == null) {
                throw new NullPointerException("WXPayEntryActivity#onResp：user is null.");
            }

            // Codes -1 failure, 0 success and -2 cancel are stored as they are; any other code
            // sets nothing, but the activity still finishes.
            if (resp.errCode == -1) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                user.userPayResp = -1;
            } else if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                user.userPayResp = 0;
            } else if (resp.errCode == -2) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
                user.userPayResp = -2;
            }

            finish();
        }
    }
}
