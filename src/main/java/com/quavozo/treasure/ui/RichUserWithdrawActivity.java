/*
 * Collects a withdrawal from a form whose sections switch with the chosen receive type, asks for
 * an SMS code, and sends the request through UserWithdrawApi. onCreate sets the layout and reads
 * the login user before building UserWithdrawInfoView, whose initView finds the views and wires
 * the radio group, city picker, SMS button and OK button. submit checks the fields into
 * UserWithdrawInfo, withdrawFinish copies them into the API call, and static callbacks report the
 * reply through weak references. Each request's Available object stamps a fresh tag on the
 * activity, so only the newest reply of each kind is accepted.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.SmsCodeApi;
import com.quavozo.treasure.api.impl.UserWithdrawApi;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.extdata.AreaData;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 提现：moves money out of the account to an Alipay account, a bank card or the app's own account.
 * The amount is checked against the balance by the server, which also checks the SMS code sent
 * for CODE_DRAW_MONEY. Opened with "extra_payment_price_info" (the balance as text) from the
 * account screens that have it.
 */
public class RichUserWithdrawActivity extends BaseActivity {

    /**
     * Shared app data, used here for the login user and for the province and city lists of the
     * bank city picker.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private User mUser;
    private UserWithdrawInfo mUserWithdrawInfo;
    private UserWithdrawInfoView mUserWithdrawInfoView;
    /**
     * Written by the Available objects below. A reply is accepted only while its Available's tag
     * is still the one stored here.
     */
    private Object mUserWithDrawTag;
    private Object mGetSmsCodeTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rich_user_withdraw);
        new SupportBar(this).getTitle().setText("提现");
        // Must run before UserWithdrawInfoView is built, because initView reads mUser.mobile.
        mUser = mData.getUserData().getLoginUser(true);
        mUserWithdrawInfo = new UserWithdrawInfo();
        // Built after setContentView so that initView's findViewByID calls find the layout's
        // views.
        mUserWithdrawInfoView = new UserWithdrawInfoView(this);
    }

    /**
     * What the form holds once its checks pass. The receive type starts as bank card, matching
     * the radio button checked in the layout.
     */
    private class UserWithdrawInfo {
        /**
         * Changed only by the radio group listener. submit and withdrawFinish branch on it, and
         * any value other than "0" or "1" skips the section checks.
         */
        private String mReceiveType = "1";
        private String mDrawMoney;
        private String mSafeCode;
        private String mZfbName;
        private String mZfbAccountNumber;
        private String mBankCardNumber;
        private String mBankCardName;
        private String mBankType;
        private String mBankBranch;
        /**
         * Set together with mBankCity in selectBankCity, so a non-null city implies a non-null
         * province. withdrawFinish relies on this when it reads mBankProvince.id.
         */
        private AreaData.Entry mBankProvince;
        private AreaData.Entry mBankCity;
    }

    /**
     * Owns the form's views and the checks that fill UserWithdrawInfo, and reads and writes the
     * outer activity's mUser and mUserWithdrawInfo.
     */
    private class UserWithdrawInfoView {
        //收款方式：0-支付宝，1-银行卡，2-快有家账号

        private Context mContext;
        private EditText mDrawMoney;
        private EditText mZfbName;
        private EditText mZfbAccountNumber;
        private EditText mBankCardNumber;
        private EditText mBankCardName;
        private EditText mBankType;
        private EditText mBankBranch;
        private TextView mBankCity;
        private EditText mSmsCode;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;
        private View mOkBtn;

        private View mViewZFB;
        private View mViewCard;
        /**
         * Visible for receive type "2", where the account shown is the user's mobile.
         */
        private View kyjView;

        public UserWithdrawInfoView(Context context) {
            mContext = context;
            initView();
        }

        private void initView() {
            // The balance text is only displayed. An absent or empty extra leaves the label blank,
            // and nothing here compares the amount with it.
            String price = getIntent().getStringExtra("extra_payment_price_info");
            TextView canDraw = findViewByID(R.id.canDrawMoney);
            canDraw.setText(EmptyUtil.isEmpty(price) ? "" : "账户余额：" + price + "元");
            ((TextView) findViewByID(R.id.kyjAccount)).setText(mUser.mobile);
            ((TextView) findViewByID(R.id.mobile)).setText(mUser.mobile);

            mDrawMoney = findViewByID(R.id.drawMoneyEdit);
            mViewZFB = findViewByID(R.id.zfbView);
            mViewCard = findViewByID(R.id.cardView);
            kyjView = findViewByID(R.id.kyjView);
            RadioGroup radioGroup = findViewByID(R.id.radioGroup);
            // Exactly one of the three account sections is visible at a time, matching
            // mReceiveType.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An unmatched checkedId leaves mReceiveType unchanged, and the three sections
                    // are then shown from that unchanged value.
                    switch (checkedId) {
                        case R.id.radioBtn1:
                            mUserWithdrawInfo.mReceiveType = "0";
                            break;
                        case R.id.radioBtn2:
                            mUserWithdrawInfo.mReceiveType = "1";
                            break;
                        case R.id.radioBtn3:
                            mUserWithdrawInfo.mReceiveType = "2";
                            break;
                    }
                    mViewZFB.setVisibility("0".equals(mUserWithdrawInfo.mReceiveType) ? View.VISIBLE : View.GONE);
                    mViewCard.setVisibility("1".equals(mUserWithdrawInfo.mReceiveType) ? View.VISIBLE : View.GONE);
                    kyjView.setVisibility("2".equals(mUserWithdrawInfo.mReceiveType) ? View.VISIBLE : View.GONE);
                }
            });
            mZfbName = findViewByID(R.id.zbfNameEdit);
            mZfbAccountNumber = findViewByID(R.id.zfbNumberEdit);
            mBankCardNumber = findViewByID(R.id.bankCardNumberEdit);
            mBankCardName = findViewByID(R.id.bankCardNameEdit);
            mBankType = findViewByID(R.id.bankTypeEdit);
            mBankBranch = findViewByID(R.id.bankBranchEdit);
            mBankCity = findViewByID(R.id.bankCityEdit);
            mBankCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBankProvince();
                }
            });
            mSmsCode = findViewByID(R.id.smsCodeEdit);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = findViewByID(R.id.getSmsCodeBtnText);
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });
            mOkBtn = findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        /**
         * The bank's city is picked in two steps: the province, then one of its cities.
         */
        private void selectBankProvince() {
            // The wheel index picks from provinces directly, which works because names(provinces)
            // keeps the list's order.
            final List<AreaData.Entry> provinces = mData.getAreaData().getProvinces();
            SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(mContext, names(provinces), 0);
            dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                @Override
                public void onWheelViewOk(int wheelViewIndex, String wheelViewData) {
                    selectBankCity(provinces.get(wheelViewIndex));
                }

                @Override
                public void onWheelViewCancel() {
                }
            });
            dialog.show();
            dialog.setWheelViewTitle("开户省份");
        }

        /**
         * Province and city are stored only when a city is confirmed. Cancelling here or in the
         * province step keeps the earlier pair and the label text.
         */
        private void selectBankCity(final AreaData.Entry province) {
            final List<AreaData.Entry> cities = mData.getAreaData().getCitiesById(province.id);
            SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(mContext, names(cities), 0);
            dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                @Override
                public void onWheelViewOk(int wheelViewIndex, String wheelViewData) {
                    mUserWithdrawInfo.mBankProvince = province;
                    mUserWithdrawInfo.mBankCity = cities.get(wheelViewIndex);
                    mBankCity.setText(province.name + "-" + wheelViewData);
                }

                @Override
                public void onWheelViewCancel() {
                }
            });
            dialog.show();
            dialog.setWheelViewTitle("开户城市");
        }

        /**
         * Builds the wheel labels in list order, so a wheel index maps back to the same position
         * in the entry list.
         */
        private List<String> names(List<AreaData.Entry> list) {
            List<String> names = new ArrayList<String>();
            for (AreaData.Entry entry : list) {
                names.add(entry.name);
            }
            return names;
        }

        /**
         * Checks run in a fixed order and stop at the first failure, whose toast is the only one
         * shown: the amount, the section of the chosen receive type, then the SMS code.
         */
        private void submit() {
            // safeCode is read here but is checked only after the amount and section checks pass.
            String drawMoney = mDrawMoney.getText().toString().trim();
            String safeCode = mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(drawMoney)) {
                showToast("请输入提现金额");
                return;
            }
            // An unparsable amount becomes 0 and gets the same toast as zero or a negative value:
            // "abc" gives 0 and "-5" gives -5, both rejected, while "12.5" passes. The trimmed
            // string, not the float, is what gets sent.
            float money;
            try {
                money = Float.parseFloat(drawMoney);
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money <= 0) {
                showToast("请输入正确的提现金额");
                return;
            }
            // Type "2" has no section fields to check and goes straight to the SMS code check.
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                if (!withdrawToZfb()) {
                    return;
                }
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
                if (!withdrawToBankCard()) {
                    return;
                }
            }
            if (EmptyUtil.isEmpty(safeCode)) {
                showToast("请输入短信验证码");
                return;
            }
            // These two are stored only after every check passes. The section fields were already
            // stored by the helper that accepted them.
            mUserWithdrawInfo.mDrawMoney = drawMoney;
            mUserWithdrawInfo.mSafeCode = safeCode;
            // The OK button stays disabled while the request runs; every failure enables it
            // again, and on success the screen closes.
            mOkBtn.setEnabled(false);
            withdrawFinish();
        }

        /**
         * Checks the name, then the account number, and toasts the first one that is empty. Both
         * are stored, and true is returned, only when both are present.
         */
        private boolean withdrawToZfb() {
            boolean isRight = false;
            String zfbName = mZfbName.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbName)) {
                showToast("请填写支付宝姓名");
            } else {
                String zfbAccountNumber = mZfbAccountNumber.getText().toString().trim();
                if (EmptyUtil.isEmpty(zfbAccountNumber)) {
                    showToast("请填写支付宝账号");
                } else {
                    mUserWithdrawInfo.mZfbName = zfbName;
                    mUserWithdrawInfo.mZfbAccountNumber = zfbAccountNumber;
                    isRight = true;
                }
            }
            return isRight;
        }

        /**
         * All four text fields are read first and then checked in order: card number, holder name,
         * bank, branch, then the picked city. The first gap gets the toast, and nothing is stored
         * unless all five are present.
         */
        private boolean withdrawToBankCard() {
            boolean isRight = false;
            String bankCardNumber = mBankCardNumber.getText().toString().trim();
            String bankCardName = mBankCardName.getText().toString().trim();
            String bankType = mBankType.getText().toString().trim();
            String bankBranch = mBankBranch.getText().toString().trim();
            if (EmptyUtil.isEmpty(bankCardNumber)) {
                showToast("请填写银行卡号");
            } else if (EmptyUtil.isEmpty(bankCardName)) {
                showToast("请填写银行卡开户姓名");
            } else if (EmptyUtil.isEmpty(bankType)) {
                showToast("请填写开户银行");
            } else if (EmptyUtil.isEmpty(bankBranch)) {
                showToast("请填写开户支行");
            } else if (mUserWithdrawInfo.mBankCity == null) {
                showToast("请选择银行卡办理城市");
            } else {
                mUserWithdrawInfo.mBankCardNumber = bankCardNumber;
                mUserWithdrawInfo.mBankCardName = bankCardName;
                mUserWithdrawInfo.mBankType = bankType;
                mUserWithdrawInfo.mBankBranch = bankBranch;
                isRight = true;
            }
            return isRight;
        }

        /**
         * The user, mobile, code, amount and type go into every request. The rest depends on the
         * receive type, and type "2" sends the login user's realName instead of a typed name.
         */
        private void withdrawFinish() {
            UserWithdrawApi api = new UserWithdrawApi(new UserWithdrawApiAvailable(RichUserWithdrawActivity.this));
            api.setUserId(mUser.userId);
            api.setMobile(mUser.mobile);
            api.setSafeCode(mUserWithdrawInfo.mSafeCode);
            api.setDrawMoney(mUserWithdrawInfo.mDrawMoney);
            api.setReceiveType(mUserWithdrawInfo.mReceiveType);
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setRealName(mUserWithdrawInfo.mZfbName);
                api.setAlipayAccount(mUserWithdrawInfo.mZfbAccountNumber);
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setRealName(mUserWithdrawInfo.mBankCardName);
                api.setCardNumber(mUserWithdrawInfo.mBankCardNumber);
                api.setBankName(mUserWithdrawInfo.mBankType);
                api.setBranchBankName(mUserWithdrawInfo.mBankBranch);
                api.setProvinceId(mUserWithdrawInfo.mBankProvince.id);
                api.setProvinceName(mUserWithdrawInfo.mBankProvince.name);
                api.setCityId(mUserWithdrawInfo.mBankCity.id);
                api.setCityName(mUserWithdrawInfo.mBankCity.name);
            } else {
                api.setRealName(mUser.realName);
            }
            // Building UserWithdrawApiAvailable above re-stamped mUserWithDrawTag, so a reply to
            // any earlier submit is no longer delivered.
            api.execute(new UserWithdrawApiCallback(RichUserWithdrawActivity.this));
        }

        private void showToast(String content) {
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The countdown starts before the request is sent, so the button stays disabled even when the
     * request fails.
     */
    private void getSmsCode() {
        // The button stays disabled until the countdown ends, so one code is asked for per
        // countdown.
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        SmsCodeApi smsApi = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        smsApi.setMobile(mUser.mobile);
        smsApi.setSendType(Constant.SMS_CODE_DRAW_MONEY);
        smsApi.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Counts down three minutes on the UI handler, rescheduling itself every second until the time
     * is up, then enables the button again.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private long mStartTime;
        /**
         * 1000 × 60 × 3 = 180000 ms, shown as "(180秒)" when the countdown starts.
         */
        private final long mMaxTime = 1000L * 60 * 3;

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("(" + mMaxTime / 1000 + "秒)重新获取");
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            // Elapsed time comes from the clock rather than from counting ticks, so a late tick
            // still shows the right figure. After 1500 ms the text reads (180000 − 1500) / 1000 =
            // 178, by integer division.
            long interval = System.currentTimeMillis() - mStartTime;
            if (interval < mMaxTime) {
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("(" + (mMaxTime - interval) / 1000 + "秒)重新获取");
                mHandlerUi.postDelayed(this, 1000);
            } else {
                mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    /**
     * Only failures are reported; success shows nothing.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Held weakly, so a late reply neither keeps a closed activity alive nor shows a toast for
         * it.
         */
        private WeakObject<RichUserWithdrawActivity> mActivity;

        public GetSmsCodeApiCallback(RichUserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RichUserWithdrawActivity activity = mActivity == null ? null : mActivity.get();
            // A null result or any non-zero status counts as failure. The exception only chooses
            // between the two messages.
            if (activity != null && (result == null || result.getStatusCode() != 0)) {
                Toast.makeText(activity, exception != null ? "获取验证码异常~" : "获取验证码失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the most recent SMS request for the activity stays available.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        /**
         * Each instance gets its own tag and its constructor writes it onto the activity, so
         * building a later instance makes every earlier one unavailable.
         */
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(RichUserWithdrawActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            // The base check runs first, and only then is the object cast and its tag compared by
            // identity.
            if (!super.isAvailable()) {
                return false;
            }
            RichUserWithdrawActivity activity = (RichUserWithdrawActivity) getObject();
            return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
        }
    }

    /**
     * Status 0 means the request is taken and closes the screen. -2006 is a wrong SMS code and -2
     * an amount above the balance; anything else is a plain failure.
     */
    private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<RichUserWithdrawActivity> mActivity;

        public UserWithdrawApiCallback(RichUserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RichUserWithdrawActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                if (result != null && result.getStatusCode() == 0) {
                    Toast.makeText(activity, "提现申请已提交", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
                // Re-enabled on every failure so the user can correct the form and send again. On
                // success the activity finishes instead.
                activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
                // The status checks come before the exception check, so a -2006 or -2 reply gets
                // its own message even when an exception is also passed.
                if (result != null && result.getStatusCode() == -2006) {
                    Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -2) {
                    Toast.makeText(activity, "提现金额不能大于账户余额", Toast.LENGTH_SHORT).show();
                } else if (exception != null) {
                    Toast.makeText(activity, "提现异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "提现失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Every new request stamps a fresh tag onto the activity, so only the newest one's reply is
     * delivered.
     */
    private static class UserWithdrawApiAvailable extends WeakAvailable {

        private Object mUserWithDrawTag = new Object();

        public UserWithdrawApiAvailable(RichUserWithdrawActivity activity) {
            super(activity);
            activity.mUserWithDrawTag = mUserWithDrawTag;
        }

        @Override
        public boolean isAvailable() {
            if (!super.isAvailable()) {
                return false;
            }
            RichUserWithdrawActivity activity = (RichUserWithdrawActivity) getObject();
            // Compared by identity, since the tags are plain Objects created one per request.
            return activity != null && this.mUserWithDrawTag == activity.mUserWithDrawTag;
        }
    }
}
