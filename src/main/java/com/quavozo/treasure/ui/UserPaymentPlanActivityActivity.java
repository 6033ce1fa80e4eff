/*
 * Runs the screen where a logged-in user pays a landlord's rent with a rental subsidy balance,
 * falling back to a separate payment for whatever the subsidy does not cover. The landlord arrives
 * through an in-memory store keyed by the intent, is shown with the account block that matches its
 * account type, and the rent field drives a live figure of what the user must still pay.
 * Submitting requires an SMS code, requested with a three-minute resend countdown, and a locally
 * generated image code; OnlineLoader then sends the request inside a modal dialog. A -1002 reply
 * hands off to getOrderNoLoader, which fetches an order number and opens PaymentActivity; a result
 * with request code 100, or a restart with userPayResp 0, leads to the success screen. Both
 * loaders read the activity's mInfoData and mLandlordEntity through weak references.
 */
package com.quavozo.treasure.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.SmsCodeApi;
import com.quavozo.treasure.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.treasure.api.impl.UserPublishRentalCouponsGetOrderNoApi;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.FloatUtil;
import com.quavozo.treasure.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Owns the shared state mInfoData, mLandlordEntity and mIvCodeInstance, which the nested loaders
 * and callbacks reach back into.
 */
public class UserPaymentPlanActivityActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Image code currently displayed; stays null until the first background build finishes, and
     * until then isIvCodeInputOK rejects every input.
     */
    private IvCode mIvCodeInstance;
    private SupportBar mSupportBar;
    /**
     * Token of the most recent SMS request; each GetSmsCodeApiAvailable overwrites it, so
     * callbacks from older requests stop being available.
     */
    private Object mGetSmsCodeTag;
    private RentalInfoData mInfoData;
    private RentalInfoView mRentalInfoView;
    /**
     * Key under which open() parks the landlord in the temporary memory store; onCreateSupport
     * removes it with the same key.
     */
    private static final String EXTRA_LANDLORD_ENTITY = "etra_landlord_entity";
    private LandlordEntity mLandlordEntity;

    /**
     * Order matters here: the user and userPrice must be in mInfoData before RentalInfoView is
     * built, because initView prints userPrice and installs the price watcher. RentalInfoView in
     * turn must exist before showLandlordDetails writes the price, so that this write fires the
     * watcher.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_payment_plan);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("使用租房补贴");

        mInfoData = new RentalInfoData();
        // Passes false to getLoginUser; later code reads mUser.mobile without a null check, so
        // this screen assumes a logged-in user.
        mInfoData.mUser = mData.getUserData().getLoginUser(false);
        // The landlord is consumed from the in-memory store, so it is available once per intent.
        // showLandlordDetails reads it directly, so a screen recreated from the same intent finds
        // none and closes.
        mLandlordEntity = mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_LANDLORD_ENTITY);
        // Leaves before any view setup, so a missing landlord never reaches showLandlordDetails.
        if (mLandlordEntity == null) {
            finish();
            return;
        }
        // Subsidy balance; the price watcher subtracts it from the typed rent to get the amount
        // the user still has to pay.
        mInfoData.userPrice = mData.getUserPrice();
        mRentalInfoView = new RentalInfoView();
        // Image generation is asynchronous; the image appears about a second later through
        // setIvCode.
        loadIvCode();
        showLandlordDetails();
    }

    /**
     * Hands the landlord over through the memory store instead of intent extras, so the entity
     * does not need to be parcelable. The matching remove happens in onCreateSupport.
     */
    public static void open(Context activity, LandlordEntity entity) {
        MainData mainData = (MainData) MainData.getInstance();
        Intent intent = new Intent(activity, UserPaymentPlanActivityActivity.class);
        mainData.getTmpMemoryData().putIntentObject(intent, EXTRA_LANDLORD_ENTITY, entity);
        activity.startActivity(intent);
    }

    /**
     * Disables the button first and starts a fresh countdown, so the user cannot fire a second
     * request while the timer runs. The server call carries the login mobile and the fixed send
     * type.
     */
    private void getSmsCode() {
        mRentalInfoView.mGetSmsCodeBtn.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        // Creating this Available also stamps a new token on the activity, which invalidates the
        // callbacks of any earlier SMS request.
        SmsCodeApi smsApi = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        smsApi.setMobile(mInfoData.mUser.mobile);
        smsApi.setSendType("CODE_DRAW_MONEY");
        smsApi.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Reports only failures; a successful send produces no extra message beyond the toast shown
     * when the request started.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserPaymentPlanActivityActivity> mActivity;

        public GetSmsCodeApiCallback(UserPaymentPlanActivityActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        /**
         * Returns null once the activity has been collected, and every UI step below checks for
         * that.
         */
        private UserPaymentPlanActivityActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(com.quavozo.treasure.api.ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final UserPaymentPlanActivityActivity activity = getActivity();
            if (activity != null) {
                // A null result or a non-zero status is a failure; a thrown exception gets one
                // toast text and a plain server refusal gets another.
                if (result == null || result.getStatusCode() != 0) {
                    if (exception != null) {
                        Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Available only while the activity is alive and this instance's token is still the one stored
     * on the activity. With two quick requests, A then B, B's constructor replaces the token, so
     * A's callbacks report unavailable.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserPaymentPlanActivityActivity activity) {
            super(activity);
            // The token is written from the constructor, so it is already in place before execute
            // sends anything.
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            // Token comparison is by identity; each instance holds its own new Object, so two
            // requests never share a token.
            if (super.isAvailable()) {
                UserPaymentPlanActivityActivity activity = (UserPaymentPlanActivityActivity) getObject();
                if (activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Drives the resend label once per second from the UI handler, reading the wall clock each
     * tick so a late tick never drifts the count.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private long mStartTime;
        /**
         * Three minutes, that is 1000 × 60 × 3 = 180000 ms.
         */
        private final long mMaxTime = 1000L * 60 * 3;

        /**
         * Stamps the start time and shows the full count at once, "(180秒)" here, before the first
         * tick one second later.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mRentalInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = "(" + mMaxTime / 1000 + "秒)重新获取";
            mRentalInfoView.mGetSmsCodeBtnText.setText(text);

            // Posts itself; run keeps posting itself until the limit is reached, then stops.
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserPaymentPlanActivityActivity.this);
            // Elapsed milliseconds since restart. With 45000 ms elapsed the label reads (180000 -
            // 45000) / 1000 = 135 seconds; integer division rounds down.
            long interval = System.currentTimeMillis() - mStartTime;
            // Once 180000 ms have passed, no further post is made, which ends the loop and
            // re-enables the button.
            if (interval < mMaxTime) {
                String text = "(" + (mMaxTime - interval) / 1000 + "秒)重新获取";
                mRentalInfoView.mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                mRentalInfoView.mGetSmsCodeBtn.setEnabled(true);
                mRentalInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    /**
     * Builds the image code on the background handler, then hands it to the UI handler after one
     * second. setIvCode stops the refresh animation and clears the refresh guard, so the spinner
     * runs for at least that second.
     */
    private void loadIvCode() {
        // Resources are read on the background thread; only the view update is moved back to the
        // UI handler.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                // Only the UI handler touches views, so setIvCode must run from here.
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Swaps in the new code, so text typed for the previous image no longer matches.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        Bitmap bitmap = ivCode.getBitmap();
        mRentalInfoView.mIvCodeImage.setImageBitmap(bitmap);
        // Clearing the flag re-arms the refresh button, whose click handler ignores taps while the
        // flag is set.
        mRentalInfoView.mIsRefresh = false;
        mRentalInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * Two request codes are handled: 1 returns a new landlord through the memory store, 100
     * signals a finished payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The returned landlord replaces the current one even when it is empty; only the
                // redisplay is skipped in that case.
                mLandlordEntity = mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                if (!EmptyUtil.isEmpty(mLandlordEntity)) {
                    showLandlordDetails();
                }
            }
        }

        // A successful result goes to the success screen via payBackPage with the order number
        // stored earlier.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                payBackPage();
            }
        }
    }

    /**
     * Fills every detail view from mLandlordEntity and assumes it is non-null. Setting mPrice
     * first fires the price watcher, which recomputes the amount still to pay.
     */
    private void showLandlordDetails() {
        // payPrice is turned into text by string concatenation; the watcher then parses it back
        // with Float.parseFloat.
        mRentalInfoView.mPrice.setText(mLandlordEntity.payPrice+"");
        mRentalInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mRentalInfoView.friendName.setText(mLandlordEntity.friendName);
        mRentalInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mRentalInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        mRentalInfoView.accountTypeName.setText(mLandlordEntity.getAccountTypeName());
        mRentalInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mRentalInfoView.housePrice.setText(mLandlordEntity.rentPrice);
        mRentalInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + "-" + mLandlordEntity.friendCityName + "-" + mLandlordEntity.friendAreaName);
        // accountType picks the one visible account block: 0 shows the zfb fields, 1 shows the
        // bank fields, and any other value shows the kyj field.
        if (mLandlordEntity.accountType == 0) {
            mRentalInfoView.zfbView.setVisibility(View.VISIBLE);
            mRentalInfoView.bankView.setVisibility(View.GONE);
            mRentalInfoView.kyjView.setVisibility(View.GONE);
            mRentalInfoView.zfbName.setText(mLandlordEntity.accountName);
            mRentalInfoView.zfbId.setText(mLandlordEntity.accountId);
        } else if (mLandlordEntity.accountType == 1) {
            mRentalInfoView.zfbView.setVisibility(View.GONE);
            mRentalInfoView.bankView.setVisibility(View.VISIBLE);
            mRentalInfoView.kyjView.setVisibility(View.GONE);
            mRentalInfoView.accountId.setText(mLandlordEntity.accountId);
            mRentalInfoView.accountName.setText(mLandlordEntity.accountName);
            mRentalInfoView.cityName.setText(mLandlordEntity.getBankCityName());
            mRentalInfoView.bankName.setText(mLandlordEntity.bankName);
            mRentalInfoView.subBankName.setText(mLandlordEntity.subBankName);
        } else {
            // Fallback for every type other than 0 and 1; it shows only accountName in the kyj
            // field.
            mRentalInfoView.zfbView.setVisibility(View.GONE);
            mRentalInfoView.bankView.setVisibility(View.GONE);
            mRentalInfoView.kyjView.setVisibility(View.VISIBLE);
            mRentalInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }

    /**
     * Returns false while no image code exists yet. Otherwise it compares the trimmed input with
     * the code text, ignoring case, so " ab3k" matches "AB3K".
     */
    private boolean isIvCodeInputOK() {
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        } else {
            String input = mRentalInfoView.mIvCode.getText().toString().trim();
            return ivCode.getText().equalsIgnoreCase(input);
        }
    }

    /**
     * Form state shared by the submit handler and both loaders. orderNo is set by getOrderNoLoader
     * and read by payBackPage; mPriceStr and mSafeCode are captured at submit, and retries resend
     * those captured values.
     */
    public class RentalInfoData {
        private String orderNo;
        private User mUser;
        private String mPriceStr, mSafeCode;
        /**
         * userPrice is the subsidy balance; friendPrice is what remains to pay, set only by the
         * price watcher.
         */
        private float userPrice, friendPrice;
    }

    /**
     * Binds all views of the layout and installs their listeners once, from its constructor; it
     * relies on mInfoData.mUser and userPrice being set already.
     */
    public class RentalInfoView {
        private View kyjView, bankView, zfbView, LandlordDetails;
        private TextView friendName, friendMobile, friendArea, friendAddress, accountTypeName, zfbName, zfbId, accountId, accountName, cityName, bankName, subBankName, kyjId, userPrice, friendPrice, mPrice, houseApart, housePrice, sumPrice;
        private EditText mIvCode, mSmsCode;
        private View mGetSmsCodeBtn, mSumbit;
        private TextView mGetSmsCodeBtnText;
        private ImageView mIvCodeImage, mRefreshIvCodeImage;
        private TextView mPhoneNumber;
        /**
         * Guard against stacking refresh requests; set by a refresh click and cleared in
         * setIvCode.
         */
        private boolean mIsRefresh = false;

        public RentalInfoView() {
            initView();
        }

        /**
         * initUserAccountInfoView runs first because the refresh listener set further down uses
         * mRefreshIvCodeImage, which that method looks up.
         */
        public void initView() {
            friendName = findViewByID(R.id.friendName);
            kyjView = findViewByID(R.id.kyjView);
            userPrice = findViewByID(R.id.userPrice);
            zfbView = findViewByID(R.id.zfbView);
            friendPrice = findViewByID(R.id.friendPrice);
            sumPrice=findViewByID(R.id.sumPrice);
            bankView = findViewByID(R.id.bankView);
            friendMobile = findViewByID(R.id.friendMobile);
            friendArea = findViewByID(R.id.friendArea);
            friendAddress = findViewByID(R.id.friendAddress);
            accountTypeName = findViewByID(R.id.accountTypeaName);
            zfbName = findViewByID(R.id.zfbName);
            zfbId = findViewByID(R.id.zfbId);
            accountId = findViewByID(R.id.accountId);
            accountName = findViewByID(R.id.accountName);
            cityName = findViewByID(R.id.cityName);
            bankName = findViewByID(R.id.bankName);
            subBankName = findViewByID(R.id.subBankName);
            kyjId = findViewByID(R.id.kyjId);
            LandlordDetails = findViewByID(R.id.LandlordDetails);
            mPrice = findViewByID(R.id.price);
            houseApart = findViewByID(R.id.houseApart);
            housePrice = findViewByID(R.id.housePrice);
            initUserAccountInfoView();
            // Shows the balance once; later changes to the balance are not reflected on this
            // screen.
            userPrice.setText(mInfoData.userPrice + "元");
            // The watcher recomputes the amount still to pay on every change to the rent field,
            // including the programmatic set in showLandlordDetails.
            mPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!EmptyUtil.isEmpty(s)) {
                        // Text that Float.parseFloat cannot read throws from here; empty text
                        // skips the update.
                        float frPrice = Float.parseFloat(s.toString());
                        // When the balance covers the rent, the display shows 0 but
                        // mInfoData.friendPrice keeps its previous value. For example, a balance
                        // of 300 with rent 200 shows 0.
                        if (mInfoData.userPrice > frPrice) {
                            initFriendPrice(0, friendPrice);
                        } else {
                            // With a balance of 300 and rent 1000 this stores 700 after
                            // FloatUtil.getTowFloat, and getOrderNoLoader later sends it as the
                            // recharge price.
                            mInfoData.friendPrice = FloatUtil.getTowFloat(frPrice - mInfoData.userPrice);
                            initFriendPrice(mInfoData.friendPrice, friendPrice);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Initial 0 display until the landlord's price is written.
            initFriendPrice(0, friendPrice);
            // setOnClickListener replaces the listener installed in initUserAccountInfoView, so
            // this handler is the one that runs.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(animation);
                        loadIvCode();
                    }
                }
            });
            mSumbit = findViewByID(R.id.sumbit);
            // The checks run in a fixed order, and the first one that fails shows its toast and
            // stops. Only when all pass does a new OnlineLoader start.
            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInfoData.mPriceStr = mPrice.getText().toString();
                    // The rent text is stored before checking, so even a rejected value sits in
                    // mPriceStr until the next tap.
                    if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入支付房租金额");
                    } else if (Double.valueOf(mInfoData.mPriceStr) < 10) {
                        ToastUtil.showShort("支付房租金额不能小于10");
                    } else if (Double.valueOf(mInfoData.mPriceStr) > 50000) {
                        ToastUtil.showShort("单笔最多支付5万");
                    } else if (EmptyUtil.isEmpty(mLandlordEntity)) {
                        ToastUtil.showShort("请选择房东");
                    } else {
                        String smsCode = mSmsCode.getText().toString();
                        // The SMS code is only checked for presence here; the server judges it,
                        // and status -2006 is the reply for a wrong code.
                        if (EmptyUtil.isEmpty(smsCode)) {
                            ToastUtil.showShort("请填写验证码");
                        } else if (!isIvCodeInputOK()) {
                            ToastUtil.showShort("校检码不正确");
                        } else {
                            mInfoData.mSafeCode = smsCode;
                            // A new loader is created for each submit, so its running-or-done
                            // guard only covers that one instance.
                            new OnlineLoader(UserPaymentPlanActivityActivity.this).execute();
                        }
                    }
                }
            });
        }

        /**
         * Writes the same amount into two views as HTML with the figures in red. For example,
         * price 700 with a balance of 300 shows 300 and 700 in the first view and 700 in sumPrice.
         */
        private void initFriendPrice(float price, TextView view) {
            view.setText(Html.fromHtml("可使用租房补贴金额（" + "<font color='#FF0000'>" + mInfoData.userPrice + "元</font>）,您还需要支付（" + "<font color='#FF0000'>" + price + "元</font>）"));
            sumPrice.setText(Html.fromHtml("您还需要支付（" + "<font color='#FF0000'>" + price + "元</font>）"));
        }

        /**
         * Binds the image code, phone, SMS and button views and shows the login mobile as the
         * phone number.
         */
        private void initUserAccountInfoView() {
            mIvCode = findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = findViewByID(R.id.phoneNumberEdit);
            mSmsCode = findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = findViewByID(R.id.getSmsCodeBtnText);
            mPhoneNumber.setText(mInfoData.mUser.mobile);
            // Later replaced by the listener set in initView.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(animation);
                        loadIvCode();
                    }
                }
            });
            mIvCode.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Each tap restarts the countdown and sends a new request; getSmsCode disables the
            // button first.
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });
        }
    }

    /**
     * Sends the subsidy payment inside a modal dialog that it creates and owns. Network errors
     * keep the dialog open with a retry button; any other outcome ends the load and closes it. It
     * serves as both the response callback and the Available the API checks.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private FreeDialog mDialog;
        /**
         * True between execute and notifyLoadEnd; both are guarded by synchronized on this
         * instance.
         */
        private boolean mIsLoading;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private WeakReference<UserPaymentPlanActivityActivity> mActivityRef;
        /**
         * Once true, execute returns without doing anything, so one loader never sends twice after
         * a success.
         */
        private boolean mIsLoadSuccess;

        public OnlineLoader(UserPaymentPlanActivityActivity activity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPaymentPlanActivityActivity>(activity);
        }

        private UserPaymentPlanActivityActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling execute while a load is running throws IllegalAccessError; calling it again
         * after a success is a no-op.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else {
                    if (mIsLoadSuccess) {
                        return;
                    }
                    mIsLoading = true;
                }
            }
            // Runs outside the lock; it only builds and shows the dialog, and the request starts
            // from the dialog's onCreate.
            load();
        }

        /**
         * Must follow a started load, or it throws IllegalStateException. It clears the dialog and
         * view references under the lock, which makes isAvailable false from then on, and
         * dismisses the dialog outside the lock.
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
                // Nulling mDialog is what isAvailable checks, so late responses for this loader
                // are reported unavailable.
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The first request is sent from inside onCreate, so the views that startAssestApi and the
         * callbacks rely on are bound before any call goes out.
         */
        private void load() {
            // Uses mActivityRef.get() directly; the activity is expected to be alive at this
            // point, because execute is called from its click handler.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // The local views hide the fields of the same name; the weak references to
                    // them are stored just below.
                    TextView mDialogText = findViewByID(R.id.text);
                    mDialogText.setText("提示");
                    final View mDialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View mDialogBtnRetry = findViewByID(R.id.btnOk);

                    OnlineLoader.this.mDialogText = new WeakReference<TextView>(mDialogText);
                    OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(mDialogBtnRetry);

                    mDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener set in load, which ends the
                            // load as failed.
                            cancel();
                        }
                    });

                    mDialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends the same captured price, SMS code and plan; the retry
                            // button is hidden again at the start of the send.
                            startAssestApi();
                        }
                    });

                    // Sends the first request as soon as the dialog's views exist.
                    startAssestApi();
                }
            };
            // Back presses and outside taps cannot close the dialog, so the cancel button is the
            // only way the user can end the load early.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancel ends the load as unsuccessful, so a later execute on the same
                    // instance would send again.
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides the retry button, then builds the request from the activity's current landlord,
         * user and captured form values. Nothing is sent if the activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPaymentPlanActivityActivity activity = getActivity();
            if (activity != null) {
                // Passing this as the Available ties the request to this loader's isAvailable.
                UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this);
                api.setPlanId(activity.mLandlordEntity.planId);
                api.setMobile(activity.mInfoData.mUser.mobile);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setPrice(activity.mInfoData.mPriceStr);
                api.setSafeCode(activity.mInfoData.mSafeCode);
                api.execute(this);
            }
        }

        /**
         * Available only while the activity exists, reports itself available, and this loader
         * still owns a dialog.
         */
        @Override
        public boolean isAvailable() {
            UserPaymentPlanActivityActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mDialog != null;
        }

        /**
         * Network errors leave the load running and the dialog open with retry shown. Any other
         * outcome shows a message or moves to the next step, then ends the load.
         */
        @Override
        protected void onShowEnd(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Without notifyLoadEnd here, the dialog stays up and the retry button can resend.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView mDialogText = this.mDialogText.get();
                View mDialogBtnRetry = this.mDialogBtnRetry.get();
                if (mDialogText != null && mDialogBtnRetry != null) {
                    mDialogText.setText("网络错误\n解决问题后点击重试");
                    mDialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserPaymentPlanActivityActivity activity = getActivity();
                if (activity != null) {
                    if (result != null) {
                        // Status 0 means the subsidy covered the payment, so the success screen
                        // opens with an empty order number.
                        if (result.getStatusCode() == 0) {//成功
                            RentalCouponsUsedSuccessfulActivity.open(activity, "");
                        } else if (result.getStatusCode() == -7) {//房东未注册
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (result.getStatusCode() == -2) {//房东没有可用的房源
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (result.getStatusCode() == -1002) {//需要另行支付，先获取订单号
                            // Status -1002 starts the second step; this loader's dialog then
                            // closes through notifyLoadEnd while the order-number loader opens its
                            // own.
                            new getOrderNoLoader(activity).execute();
                        } else if (result.getStatusCode() == -8) {//不能对自己使用租房补贴
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        } else if (result.getStatusCode() == -2006) {//验证码输入有误
                            Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Counts as a success whenever no exception was thrown, whatever the status
                    // code was, so any server reply closes the dialog.
                    notifyLoadEnd(exception == null ? true : false);
                }
            }
        }

        /**
         * Replaces the initial prompt text once the request is under way.
         */
        @Override
        protected void onShowLoading(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView mDialogText = this.mDialogText.get();
            if (mDialogText != null) {
                mDialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView mDialogText = this.mDialogText.get();
            if (mDialogText != null) {
                int progress = progressInfo.getProgressPercentInt();
                // A progress of 0 is not shown, so the loading text stays until a positive
                // percentage arrives.
                if (progress > 0) {
                    mDialogText.setText("正在执行操作..." + progress + "%");
                }
            }
        }
    }

    /**
     * Same dialog and lifecycle as OnlineLoader, but it asks for an order number for the part the
     * subsidy does not cover and then opens PaymentActivity. It is started only from
     * OnlineLoader's -1002 branch.
     */
    private static class getOrderNoLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private WeakReference<UserPaymentPlanActivityActivity> mActivityRef;
        private boolean mIsLoadSuccess;

        public getOrderNoLoader(UserPaymentPlanActivityActivity activity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPaymentPlanActivityActivity>(activity);
        }

        private UserPaymentPlanActivityActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as OnlineLoader.execute: a second call during a load throws, and a call after
         * a success does nothing.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else {
                    if (mIsLoadSuccess) {
                        return;
                    }
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Same rules as OnlineLoader.notifyLoadEnd: it requires a running load, clears the
         * references that isAvailable checks, and dismisses the dialog.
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
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * As in OnlineLoader, the request is sent from the dialog's onCreate, after its views are
         * bound.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView mDialogText = findViewByID(R.id.text);
                    mDialogText.setText("提示");
                    final View mDialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View mDialogBtnRetry = findViewByID(R.id.btnOk);

                    getOrderNoLoader.this.mDialogText = new WeakReference<TextView>(mDialogText);
                    getOrderNoLoader.this.mDialogBtnRetry = new WeakReference<View>(mDialogBtnRetry);

                    mDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    mDialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Sends the remaining amount as the recharge price and the full typed rent as the will-pay
         * price.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPaymentPlanActivityActivity activity = getActivity();
            if (activity != null) {
                UserPublishRentalCouponsGetOrderNoApi api = new UserPublishRentalCouponsGetOrderNoApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setPlanId(activity.mLandlordEntity.planId);
                // friendPrice is the value the price watcher last stored; it is turned into text
                // by concatenation.
                api.setRechargePrice(activity.mInfoData.friendPrice + "");
                api.setWillPayPrice(activity.mInfoData.mPriceStr);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPaymentPlanActivityActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mDialog != null;
        }

        /**
         * Network errors keep the dialog open for retry, and every other outcome ends the load. On
         * success it stores the order number before opening payment.
         */
        @Override
        protected void onShowEnd(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView mDialogText = this.mDialogText.get();
                View mDialogBtnRetry = this.mDialogBtnRetry.get();
                if (mDialogText != null && mDialogBtnRetry != null) {
                    mDialogText.setText("网络错误\n解决问题后点击重试");
                    mDialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserPaymentPlanActivityActivity activity = getActivity();
                if (activity != null) {
                    if (result != null) {
                        // The order number is kept on mInfoData so payBackPage can pass it to the
                        // success screen after the payment returns.
                        if (result.getStatusCode() == 0) {//成功
                            activity.mInfoData.orderNo=result.getEntity().result.orderNo;
                            // The price from the response is parsed with Float.parseFloat; text it
                            // cannot read throws here, before notifyLoadEnd runs.
                            PaymentActivity.open(activity, activity.mInfoData.orderNo, "支付房租",Float.parseFloat(result.getEntity().result.price),true);
                        } else if (result.getStatusCode() == -7) {//房东未注册
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (result.getStatusCode() == -2) {//房东没有可用的房源
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        }  else if (result.getStatusCode() == -1002) {
                            // no message for this code
                        } else if (result.getStatusCode() == -8) {//不能对自己使用租房补贴
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        }else if (result.getStatusCode() == -2006) {//验证码输入有误
                            Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // As in OnlineLoader, any reply without an exception ends the load as
                    // successful.
                    notifyLoadEnd(exception == null ? true : false);
                }
            }
        }

        @Override
        protected void onShowLoading(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView mDialogText = this.mDialogText.get();
            if (mDialogText != null) {
                mDialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(com.quavozo.treasure.api.ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView mDialogText = this.mDialogText.get();
            if (mDialogText != null) {
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0) {
                    mDialogText.setText("正在执行操作..." + progress + "%");
                }
            }
        }
    }

    /**
     * Opens the success screen with the order number from getOrderNoLoader; it is null if no order
     * was fetched.
     */
    private void payBackPage() {
        RentalCouponsUsedSuccessfulActivity.open(getContext(),mInfoData.orderNo);
    }
    /**
     * Returning to this screen with a login user whose userPayResp is 0 goes to the success
     * screen; any other value, or no user, does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }
}
