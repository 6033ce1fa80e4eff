/*
 * Lets the user choose how to pay one order, and reports success to the caller by setting
 * RESULT_OK and finishing. The radio group only records a type code in mPayType. The submit button
 * reads that code in pay(), which sends a server request for the balance and the two app-based
 * channels, and hands type 4 to WapPayManager. Success arrives by three routes: the balance
 * callback directly, the web pay screen through onActivityResult, and the app channels through the
 * login user's userPayResp, which onRestart checks when the screen returns to the front.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Intents;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.AlipayPayApi;
import com.quavozo.treasure.api.impl.BalancePayApi;
import com.quavozo.treasure.api.impl.WeiXinPayApi;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.SimpleWeiXinPay;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.pay.AlipayPayManager;
import com.quavozo.treasure.util.pay.WapPayManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 支付：为一个订单选择支付方式（账户余额、支付宝、微信、京东）并支付。支付成功时返回RESULT_OK。
 * <p>
 * 传入：extra_orderNo 订单号，extra_payment_price_num 金额（int或float），extra_payment_price_info 支付说明；
 * 或者用open()以请求码100启动。
 */
public class PaymentActivity extends BaseActivity {

    /**
     * pay() uses this id twice: as the PayReq appId and in registerApp before sendReq, so both
     * uses always carry the same value.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shared app-wide data; pay() and onRestart() both read the login user from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Read once from the intent in onCreateSupport and sent unchanged to every pay channel; it is
     * null if the caller did not pass it.
     */
    private String mOrderNo;

    /**
     * 支付方式，取值同LandlordEntity.getPayType()：0 账户余额，2 支付宝，3 微信，4 京东
     */
    private int mPayType = 0;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_payment);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付");

        mOrderNo = getIntent().getStringExtra(Intents.EXTRA_ORDERNO);
        // Read as a Number because open() stores a boxed Float and other callers may store an int.
        // A missing extra is shown as 0; any other value goes through addComma2 as a double and
        // gets 元 appended.
        Number price = (Number) getIntent().getSerializableExtra(Intents.EXTRA_PAYMENT_PRICE_NUM);
        ((TextView) findViewByID(R.id.paymentInfo)).setText(getIntent().getStringExtra(Intents.EXTRA_PAYMENT_PRICE_INFO));
        ((TextView) findViewByID(R.id.paymentPrice)).setText(RentMoneyUtil.addComma2(price == null ? 0 : price.doubleValue()) + "元");
        ((TextView) findViewByID(R.id.paymentOrderNo)).setText("订单号：" + mOrderNo);

        RadioGroup payTypeRadioGroup = findViewByID(R.id.payTypeRadioGroup);
        // Only records the choice; nothing is sent until submit is pressed. An id not listed here
        // leaves mPayType as it was, and with no change it stays at the initial 0, which is
        // balance.
        payTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.payTypeBalance:
                        mPayType = 0;
                        break;
                    case R.id.payTypeAlipay:
                        mPayType = 2;
                        break;
                    case R.id.payTypeWeiXin:
                        mPayType = 3;
                        break;
                    case R.id.payTypeJd:
                        mPayType = 4;
                        break;
                }
            }
        });
        findViewById(R.id.sumbit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * 以请求码100启动支付页面，调用者在onActivityResult中以RESULT_OK判断支付成功；isPrincipal不影响支付
     */
    public static void open(Activity activity, String orderNo, String title, float price, boolean isPrincipal) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(Intents.EXTRA_ORDERNO, orderNo);
        intent.putExtra(Intents.EXTRA_PAYMENT_PRICE_INFO, title);
        intent.putExtra(Intents.EXTRA_PAYMENT_PRICE_NUM, price);
        // The caller must match request code 100 in its own onActivityResult. The float is boxed
        // into the intent, and onCreateSupport reads it back as a Number.
        activity.startActivityForResult(intent, 100);
    }

    private void pay() {
        // Stops before any request if there is no user or the userId is empty, because every
        // channel except type 4 sends the userId.
        User user = mData.getUserData().getLoginUser(true);
        if (user == null || EmptyUtil.isEmpty(user.userId)) {
            ToastUtil.showShort("登录无效，请重新登录");
            return;
        }
        // Every branch creates a new api object on each tap. The callbacks are static and reach
        // the activity only through WeakObject, so a pending request does not keep a closed screen
        // alive.
        if (mPayType == 0) {
            BalancePayApi api = new BalancePayApi(new WeakAvailable(this));
            api.setUserId(user.userId);
            api.setOrderNo(mOrderNo);
            api.execute(new BalancePayApiCallback(this));
        } else if (mPayType == 2) {
            AlipayPayApi api = new AlipayPayApi(new WeakAvailable(this));
            api.setOrderNo(mOrderNo);
            api.setUserId(user.userId);
            api.execute(new AlipayOrderInfoCallback(this));
        } else if (mPayType == 3) {
            WeiXinPayApi api = new WeiXinPayApi(new WeakAvailable(this));
            api.setOrderNo(mOrderNo);
            api.setUserId(user.userId);
            api.execute(new WeiXinOrderInfoCallback(this));
        } else if (mPayType == 4) {
            // No request is made here. onActivityResult treats RESULT_OK under
            // WapPayWebViewActivity.REQUEST_CODE_JD_PAY as a successful payment.
            new WapPayManager(this).payJd(mOrderNo);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 支付宝、微信的结果记在登录用户的userPayResp上，0为成功
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            // 先复位，避免调用者在onRestart中再次当作支付成功
            user.userPayResp = -1;
            onPaySuccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other request code goes to the base class unchanged. For this code, a result other
        // than RESULT_OK is ignored and the user stays on the screen and can choose again.
        if (requestCode == WapPayWebViewActivity.REQUEST_CODE_JD_PAY) {
            if (resultCode == RESULT_OK) {
                onPaySuccess();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The single exit for every success route, so the caller gets RESULT_OK only when one of them
     * fires. Leaving any other way keeps the default cancelled result.
     */
    private void onPaySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 余额支付结果：0成功，-1002余额不足
     */
    private static class BalancePayApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Held weakly: after the screen is gone, get() returns null and the result is dropped.
         */
        private WeakObject<PaymentActivity> mActivity;

        public BalancePayApiCallback(PaymentActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> rsp, Exception e, SocketApiResponse.SARespFrom from) {
            PaymentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Status codes are checked before the exception: 0 succeeds even if e is set, and
            // -1002 means the balance is too low. Otherwise an exception shows the error toast,
            // and anything else shows the plain failure toast.
            if (rsp != null && rsp.getStatusCode() == 0) {
                ToastUtil.showShort("支付成功");
                activity.onPaySuccess();
            } else if (rsp != null && rsp.getStatusCode() == -1002) {
                Toast.makeText(activity, "账户余额不足", Toast.LENGTH_SHORT).show();
            } else if (e != null) {
                Toast.makeText(activity, "支付异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 取得支付宝订单信息后调起支付宝
     */
    private static class AlipayOrderInfoCallback extends ApiRequestHttpUiCallback.UiCallback<String> {
        private WeakObject<PaymentActivity> mActivity;

        public AlipayOrderInfoCallback(PaymentActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<String> result, Exception exception, HttpApiResponse.HARespFrom from) {
            PaymentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Only HTTP 200 with a body counts. The body string goes unchanged to
            // AlipayPayManager, and the outcome later reaches onRestart through userPayResp.
            if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                Logx.d("订单信息：" + result.getEntity());
                new AlipayPayManager(activity).pay(result.getEntity());
            } else {
                Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 取得微信预支付信息后向微信发起支付
     */
    private static class WeiXinOrderInfoCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleWeiXinPay> {
        private WeakObject<PaymentActivity> mActivity;

        public WeiXinOrderInfoCallback(PaymentActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleWeiXinPay> result, Exception exception, HttpApiResponse.HARespFrom from) {
            PaymentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                SimpleWeiXinPay info = result.getEntity();
                // The partner, prepay, nonce, timestamp and sign fields are copied from the server
                // reply. packageValue is the fixed value that WeChat app pay expects.
                PayReq req = new PayReq();
                req.appId = WX_APP_ID;
                req.partnerId = info.partnerid;
                req.prepayId = info.prepayid;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = info.noncestr;
                req.timeStamp = info.timestamp;
                req.sign = info.sign;
                // A new IWXAPI is created and registered for each payment. sendReq only hands the
                // request to the WeChat app, so success is not known at this point.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                api.registerApp(WX_APP_ID);
                api.sendReq(req);
            } else {
                Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
