/*
 * Runs a top-up screen that turns an entered amount into a server order number and then starts
 * Alipay, WeChat or WapPayManager payment for it. A tap on the OK button calls getOrderNo, which
 * checks input and login, then UserAccountRechargeApi. Its callback stores mOrderNo and calls
 * paySwitch, which picks a pay path from mPayType, the field the radio group writes. Alipay and
 * WeChat each use a loader that shows a blocking dialog, fetches pay parameters with retry on
 * network errors, hands them to the payment SDK, then closes the dialog. Success returns through
 * onActivityResult for the WapPayManager flow or through onRestart for WeChat, and both call
 * onPaySuccess.
 */
package com.quavozo.treasure.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.AlipayPayApi;
import com.quavozo.treasure.api.impl.UserAccountRechargeApi;
import com.quavozo.treasure.api.impl.WeiXinPayApi;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.api.impl.entity.SimpleWeiXinPay;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.SimpleTextDialog;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.pay.AlipayPayManager;
import com.quavozo.treasure.util.pay.WapPayManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Nested helpers are static and reach the activity only through weak references, so a pending
 * request does not keep a finished activity in memory.
 */
public class UserRechargeActivity extends BaseActivity {

    /**
     * Used both to register with the WeChat SDK and as the appId of every PayReq, so all three
     * uses must match.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shared app data, read for the logged-in user before each request and in onRestart.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private Context mContext;
    private EditText mRechargeMoneyEdit;
    private SupportBar mSupportBar;
    private RadioGroup mPayTypeRadioGroup;
    private View mOkBtn;
    /**
     * Kept as a field so the dialog's own button listener can dismiss it.
     */
    private SimpleTextDialog mWxDialog;

    /**
     * Holds the code of the chosen pay method; "5" matches radioBtn5 and, with "3" and "4", is the
     * key paySwitch branches on.
     */
    private String mPayType = "5";

    /**
     * Wires the layout: the radio group keeps mPayType in step with the checked button, and the OK
     * button starts the whole order-then-pay chain.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);

        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("充值");

        mRechargeMoneyEdit = findViewByID(R.id.rechargeMoneyEdit);
        mPayTypeRadioGroup = findViewByID(R.id.payTypeRadioGroup);
        // Ids other than the three buttons leave mPayType unchanged.
        mPayTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn3:
                        mPayType = "3";
                        break;
                    case R.id.radioBtn4:
                        mPayType = "4";
                        break;
                    case R.id.radioBtn5:
                        mPayType = "5";
                        break;
                }
            }
        });

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderNo();
            }
        });
    }

    /**
     * Back always finishes this screen at once; every other key returns false without passing to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return false;
    }

    /**
     * A WeChat payment returns to this screen without a result intent, so success is read from the
     * user object when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);

        // Only a value of exactly 0 counts as paid; anything else, or no user, just logs.
        if (user != null && user.userPayResp == 0) {
            Logx.d("微信充值：success");
            // Setting the flag to -1 before navigating keeps a later restart from reporting the
            // same payment twice.
            user.userPayResp = -1;
            onPaySuccess();
        } else {
            Logx.d("微信充值：user is null or userPayResp not is 0");
        }
    }

    /**
     * Only the WapPayWebViewActivity request code is handled here; a non-OK result for it is
     * ignored, and all other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WapPayWebViewActivity.REQUEST_CODE_JD_PAY) {
            if (resultCode == RESULT_OK) {
                onPaySuccess();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the success screen with the amount as it now stands in the edit box, untrimmed, then
     * closes this screen so back does not return to it.
     */
    private void onPaySuccess() {
        Intent intent = new Intent(new Intent(this, RichAddMoneySuccessfulActivity.class));
        intent.putExtra("extra_recharge_money", mRechargeMoneyEdit.getText().toString());
        startActivity(intent);
        this.finish();
    }

    // 开始获取订单号
    private void getOrderNo() {
        // 检查输入的充值金额是否有效
        String money = mRechargeMoneyEdit.getText().toString().trim();
        // Only empty input is stopped here; the trimmed text is otherwise sent as the price
        // unchanged.
        if (EmptyUtil.isEmpty(money)) {
            Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果选择的是微信支付，则需要先检查当前手机上是否有微信客户端
        if ("4".equals(mPayType)) {
            // Checked before any order is created, so choosing WeChat without its app installed
            // never reaches the server.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
            msgApi.registerApp(WX_APP_ID);
            if (!msgApi.isWXAppInstalled()) {
                // The dialog's button opens the download page in a browser and then closes the
                // dialog.
                mWxDialog = new SimpleTextDialog(this, "提示", "您还没有安装微信客户端", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.mm");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                        mWxDialog.dismiss();
                    }
                });
                mWxDialog.show();
                return;
            }
        }

        // 获取用户ID
        User user = mData.getUserData().getLoginUser(true);
        // A missing user or empty userId ends here with a toast, before any request.
        if (user == null || EmptyUtil.isEmpty(user.userId)) {
            ToastUtil.showShort("登录无效，请重新登录");
            return;
        }

        // 向服务器发送请求
        UserAccountRechargeApi api = new UserAccountRechargeApi(new UserRechargeApiAvailable(this));
        // Built with a fresh UserRechargeApiAvailable, which marks this request as the newest and
        // makes callbacks of earlier ones unavailable.
        api.setPrice(money);
        api.setUserId(user.userId);
        api.execute(new UserRechargeApiCallback(this));
    }

    /**
     * Called from the order callback once mOrderNo is set; "1" and "2" do nothing, and any other
     * code falls through with no payment.
     */
    private void paySwitch(String orderNo) {
        if ("1".equals(mPayType)) {

        } else if ("2".equals(mPayType)) {

        } else if ("3".equals(mPayType)) {    // 支付宝
            payAlipay(orderNo);
        } else if ("4".equals(mPayType)) {    // 微信
            payWeiXin(orderNo);
        } else if ("5".equals(mPayType)) {    // 京东
            payJd(orderNo);
        }
    }

    private void payAlipay(String orderNo) {
        loadDataAlipay(orderNo);
    }

    private void payWeiXin(String orderNo) {
        loadDataWeiXin(orderNo);
    }

    /**
     * Passes the mOrderNo field, which onShowEnd sets to the same value as orderNo just before
     * calling paySwitch.
     */
    private void payJd(String orderNo) {
        final WapPayManager jdPayManager = new WapPayManager(this);
        jdPayManager.payJd(mOrderNo);
    }

    /**
     * A new loader per call, so each order starts with clean loading state.
     */
    private void loadDataWeiXin(String orderNo) {
        WeiXinOrderInfoLoader loader = new WeiXinOrderInfoLoader(this, orderNo);
        loader.execute();
    }

    /**
     * Hands mOrderNo to the loader; on the onShowEnd path this equals the orderNo argument.
     */
    private void loadDataAlipay(String orderNo) {
        AlipyOrderInfoLoader loader = new AlipyOrderInfoLoader(this, mOrderNo);
        loader.execute();
    }

    /**
     * Order number from the last successful recharge request, written by UserRechargeApiCallback.
     */
    private String mOrderNo;
    /**
     * Token of the newest recharge request; UserRechargeApiAvailable compares against it.
     */
    private Object mUserRechargeTag;

    /**
     * Availability for the recharge request: true only while the activity is reachable, passes the
     * base check, and still holds this instance's token.
     */
    private static class UserRechargeApiAvailable extends WeakAvailable {

        public UserRechargeApiAvailable(UserRechargeActivity activity) {
            super(activity);
            // Field initializers run before the constructor body, so this.mUserRechargeTag is
            // already a new object here; each new request overwrites the activity's token.
            // Example: request A sets token a, request B sets token b, so A's isAvailable then
            // compares a with b and returns false.
            activity.mUserRechargeTag = this.mUserRechargeTag;
        }

        /**
         * The base class check runs first; the token check only narrows it to the most recent
         * request.
         */
        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserRechargeActivity activity = (UserRechargeActivity) getObject();
                return activity != null && mUserRechargeTag == activity.mUserRechargeTag;
            }
            return false;
        }

        /**
         * A fresh Object per instance, compared by identity, never by value.
         */
        private Object mUserRechargeTag = new Object();
    }

    /**
     * Handles the order-number reply; loading and progress hooks are empty, so all user feedback
     * comes from onShowEnd.
     */
    private static class UserRechargeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {

        private WeakObject<UserRechargeActivity> mActivity;

        /**
         * Holds the activity weakly; if it has been collected, onShowEnd does nothing.
         */
        public UserRechargeApiCallback(UserRechargeActivity activity) {
            mActivity = WeakObject.create(activity);
            this.setFlagShow(7);
        }

        private UserRechargeActivity getUserRechargeActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        /**
         * Status code 0 means success here, unlike the HTTP loaders, which check 200.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserRechargeActivity userRechargeActivity = getUserRechargeActivity();
            if (userRechargeActivity != null) {
                // 请求成功了
                if (result != null && result.getStatusCode() == 0) {
                    // Stored on the activity before paySwitch, because payJd and loadDataAlipay
                    // read the field rather than their argument.
                    userRechargeActivity.mOrderNo = result.getEntity().result.orderNo;
                    userRechargeActivity.paySwitch(userRechargeActivity.mOrderNo);
                } else {
                    // A thrown exception and a non-zero status give different toasts, so the two
                    // failure kinds can be told apart.
                    if (exception != null) {
                        Toast.makeText(userRechargeActivity, "获取订单号异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(userRechargeActivity, "获取订单号失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    // 执行支付服务器结果处理，加载支付宝支付所需的信息
    private static class AlipyOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<String> implements Available {

        /**
         * Weak, like the view references below, so neither the loader nor the in-flight API pins
         * the activity or dialog views.
         */
        private WeakReference<UserRechargeActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Set by notifyLoadEnd; once true, execute returns at once, so a loader that succeeded
         * never runs again.
         */
        private boolean mIsLoadSuccess;
        /**
         * True from execute until notifyLoadEnd; guards against starting twice and against ending
         * a load that never started.
         */
        private boolean mIsLoading;
        private String mOrderNo;

        public AlipyOrderInfoLoader(UserRechargeActivity activity, String orderNo) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserRechargeActivity>(activity);
            mOrderNo = orderNo;
        }

        private UserRechargeActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flag is tested and set under the lock, while load runs outside it. A second call
         * while loading throws instead of opening another dialog.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load(); // 开始加载
        }

        /**
         * Records the outcome, resets the loading flag and drops the dialog and view references,
         * then dismisses the dialog outside the lock. Clearing mDialog also makes isAvailable
         * return false from then on.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                // clear
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // Requires load to have created the dialog, which holds whenever mIsLoading was set by
            // execute.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request is not sent here: the dialog's onCreate runs when show is first called,
         * binds the views, and only then calls startAssestApi, so the weak view references exist
         * before any API callback reads them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // 初始化
                    TextView dialogText = this.findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");
                    View dialogBtnCancel = this.findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = this.findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { // 重试
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // With back and outside touches disabled, the dialog's cancel button is the only user
            // path to cancel, which fires the listener below.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Cancelling ends the load as failed, so a later execute can start over.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Used for the first attempt and for each retry; hiding the retry button first stops a
         * second tap while a request is in flight.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserRechargeActivity activity = getActivity();
            if (activity != null) {
                // 获取用户ID
                MainData data = activity.mData;
                User loginUser = data.getUserData().getLoginUser(true);
                if (loginUser != null && !EmptyUtil.isEmpty(loginUser.userId)) {
                    // The loader is both the Available and the callback, so its own isAvailable
                    // decides whether results are still wanted.
                    AlipayPayApi api = new AlipayPayApi(this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(loginUser.userId);
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        /**
         * False once the activity is gone, the activity reports itself unavailable, or
         * notifyLoadEnd has cleared the dialog.
         */
        @Override
        public boolean isAvailable() {
            UserRechargeActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<String> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(result, exception, from);
        }

        /**
         * A percent of 0 or less leaves the plain loading text in place; for example 45 shows the
         * text followed by 45%.
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<String> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在获取订单信息..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(result, progressInfo, exception, from);
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<String> result, Exception exception, HttpApiResponse.HARespFrom from) {

            // 网络错误时保留对话框，允许重试
            if (ExceptionUtil.isNetworkException(exception)) {
                // On a network error the dialog stays open and loading is not ended, so the retry
                // button restarts the request in the same load.
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                UserRechargeActivity activity = getActivity();
                if (activity != null) {
                    // Only HTTP 200 with a body counts; the body is the order string passed
                    // unchanged to AlipayPayManager.
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        String resultInfo = result.getEntity();
                        Logx.d("订单信息：" + result);
                        try {
                            // Any exception from starting the payment is caught and shown as a
                            // toast; the load still ends below.
                            AlipayPayManager payManager = new AlipayPayManager(activity);
                            payManager.pay(resultInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    // Success here means only that no exception came back, so a non-200 reply
                    // without an exception still marks the loader as succeeded. If the activity is
                    // gone, neither this nor the super call runs.
                    notifyLoadEnd(exception == null);
                    super.onShowEnd(result, exception, from);
                }
            }
        }

    }

    // 执行支付服务器结果处理，加载微信支付所需的信息
    private static class WeiXinOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleWeiXinPay> implements Available {

        /**
         * Same fields and life cycle as the Alipay loader; only the API called and the handling of
         * the reply differ.
         */
        private WeakReference<UserRechargeActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String mOrderNo;

        public WeiXinOrderInfoLoader(UserRechargeActivity activity, String orderNo) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserRechargeActivity>(activity);
            mOrderNo = orderNo;
        }

        private UserRechargeActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as the Alipay loader: throws while loading, returns after a success,
         * otherwise sets the flag and opens the dialog.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load(); // 开始加载
        }

        /**
         * Ends the load exactly as in the Alipay loader; mDialog is read under the lock and must
         * be non-null.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                // clear
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * As in the Alipay loader, the request starts from the dialog's onCreate once show is
         * called.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // 初始化
                    TextView dialogText = this.findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");
                    View dialogBtnCancel = this.findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = this.findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { // 重试
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry and sends WeiXinPayApi for the stored order, with this loader as Available
         * and callback.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserRechargeActivity activity = getActivity();
            if (activity != null) {
                // 获取用户ID
                MainData data = activity.mData;
                User loginUser = data.getUserData().getLoginUser(true);
                if (loginUser != null && !EmptyUtil.isEmpty(loginUser.userId)) {
                    WeiXinPayApi api = new WeiXinPayApi(this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(loginUser.userId);
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        /**
         * Returns true only while the activity is reachable and available and the dialog has not
         * been cleared.
         */
        @Override
        public boolean isAvailable() {
            UserRechargeActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleWeiXinPay> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(result, exception, from);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleWeiXinPay> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在获取订单信息..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(result, progressInfo, exception, from);
        }

        /**
         * Network errors keep the dialog for retry; any other outcome ends the load after trying
         * to launch WeChat.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleWeiXinPay> result, Exception exception, HttpApiResponse.HARespFrom from) {

            // 网络错误时保留对话框，允许重试
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }

            } else {
                UserRechargeActivity activity = getActivity();
                if (activity != null) {

                    // A usable reply needs HTTP 200 and a non-null SimpleWeiXinPay entity.
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        SimpleWeiXinPay resultInfo = result.getEntity();
                        System.out.println("获取到的订单信息：" + resultInfo);
                        // Copies the server's signed fields into the SDK request; the client adds
                        // only the app id and the fixed package value, so none of the signed
                        // values may be changed here.
                        PayReq req = new PayReq();
                        req.appId = WX_APP_ID;
                        req.partnerId = resultInfo.partnerid;
                        req.prepayId = resultInfo.prepayid;
                        // A fixed literal sent as the package field, unlike the other fields,
                        // which come from the server.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = resultInfo.noncestr;
                        req.timeStamp = resultInfo.timestamp;
                        req.sign = resultInfo.sign;

                        // A fresh API instance is registered with the same app id used in
                        // getOrderNo before the request is sent. The result is not handled here;
                        // success is picked up in onRestart.
                        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, null);
                        wxApi.registerApp(WX_APP_ID);
                        wxApi.sendReq(req);
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    // As with Alipay, the loader counts as succeeded whenever no exception came
                    // back, even if the reply was unusable.
                    notifyLoadEnd(exception == null);
                    super.onShowEnd(result, exception, from);
                }
            }
        }

    }
}
