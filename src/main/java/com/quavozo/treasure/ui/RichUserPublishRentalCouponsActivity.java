/*
 * Lets the logged-in user pay rent to a chosen landlord, drawing first on the user's rental
 * subsidy balance and showing what is still due. onCreateSupport fills RentalInfoData from
 * MainData, builds RentalInfoView, which binds the widgets and listeners, and starts the first
 * image code. The user picks a landlord through LandlordListActivity (request code 1), asks for an
 * SMS code and submits; OnlineLoader sends the payment, and on status -1002 hands off to
 * getOrderNoLoader, which creates an order and opens PaymentActivity. The loaders and the SMS
 * callback hold the activity weakly and read its fields directly, so the form state in mInfoData
 * and mLandlordEntity must be set before they run.
 */
package com.quavozo.treasure.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Screen state is split between RentalInfoData (values) and RentalInfoView (widgets); both are
 * inner classes so their listeners can reach the activity's fields and handlers.
 */
public class RichUserPublishRentalCouponsActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * Latest image code built by loadIvCode; it stays null until the first build is delivered
     * about a second after creation, and isIvCodeInputOK returns false while it is null.
     */
    private IvCode mIvCodeInstance;
    /**
     * Token of the newest SMS request, written by each GetSmsCodeApiAvailable constructor; an
     * older request whose token no longer matches reports itself unavailable.
     */
    private Object mGetSmsCodeTag;
    //用户信息
    private RentalInfoData mInfoData;
    private RentalInfoView mRentalInfoView;
    //节点信息(存储房东信息的实体对象)
    private LandlordEntity mLandlordEntity;

    /**
     * Shared singleton, cast to MainData; it supplies the login user, the subsidy balance and the
     * temporary store the landlord picker returns its result through.
     */
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before RentalInfoView is built, because its constructor looks up
        // every widget at once.
        setContentView(R.layout.activity_rich_user_publish_rental_coupons);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("支付房租");
        mInfoData = new RentalInfoData();
        mInfoData.mUser = mData.getUserData().getLoginUser(false);
        // mInfoData is filled before RentalInfoView is constructed, since initView reads userPrice
        // and mUser.mobile right away.
        mInfoData.userPrice = mData.getUserPrice();
        //控件
        mRentalInfoView = new RentalInfoView();
        // Runs after RentalInfoView exists, because setIvCode writes the bitmap into its image
        // view.
        loadIvCode();
    }

    /**
     * 启动异步任务,获取验证码
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        /**
         * Weak holder, so a pending SMS request does not keep a finished activity alive.
         */
        private WeakObject<RichUserPublishRentalCouponsActivity> mActivity;

        public GetSmsCodeApiCallback(RichUserPublishRentalCouponsActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RichUserPublishRentalCouponsActivity getUserPublishRentalCouponsActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the activity has been collected, the result is dropped without any message.
            RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
            if (activity == null) {
                return;
            }
            // Only failures are reported; a success shows nothing because getSmsCode already
            // started the countdown. An exception picks the "data error" toast, while a bad or
            // missing response without one picks the "fetch failed" toast.
            if (response == null || response.getStatusCode() != 0) {
                if (exception != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 利用一个引用用于管理
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        /**
         * A fresh object per instance; only its identity matters, compared with == in isAvailable.
         */
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(RichUserPublishRentalCouponsActivity activity) {
            super(activity);
            // Constructing this makes it the newest request by overwriting the activity's token.
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            // True only while the weak reference is live and the token is unchanged: after tapping
            // twice, request A then request B, the activity holds B's token, so A's check fails
            // and A is treated as no longer available.
            if (super.isAvailable()) {
                RichUserPublishRentalCouponsActivity activity = (RichUserPublishRentalCouponsActivity) getObject();
                if (activity != null) {
                    if (this.mGetSmsCodeTag == activity.mGetSmsCodeTag) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        //禁止点击getSmsCodeBtn, 让"(180秒)重新获取"显示
        mRentalInfoView.mGetSmsCodeBtn.setEnabled(false);
        //开启获取短信验证码的180秒计时
        new GetSmsCodeTextCounter().restart();
        // The button is disabled and the countdown started before the request is sent, so even a
        // failed request keeps the button locked until the 180 seconds run out.
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        //开始执行获取短信验证码的请求操作
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(mInfoData.mUser.mobile);
        // The send type is a fixed server-side string, passed through unchanged.
        api.setSendType("CODE_DRAW_MONEY");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * 短信验证码重新获取的倒计时
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private long mStartTime;
        /**
         * Lock window in milliseconds, 180 s, also used for the label text.
         */
        private final long mMaxTime = 180 * 1000;

        public void restart() {

            // Start time is taken from the wall clock, so the label follows real elapsed time even
            // when ticks run late.
            mStartTime = System.currentTimeMillis();
            String text = "(" + 180 + "秒)重新获取";
            mRentalInfoView.mGetSmsCodeBtn.setEnabled(false);
            mRentalInfoView.mGetSmsCodeBtnText.setText(text);
            // First tick one second later; each tick reposts itself until the window ends.
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + RichUserPublishRentalCouponsActivity.this);

            // Remaining seconds use integer division: after 2500 ms, (180000 − 2500) / 1000 = 177,
            // so the label reads 177.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            //如果还没有超过验证码时效
            if (timeInterval < mMaxTime) {
                String text = "(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取";
                mRentalInfoView.mGetSmsCodeBtnText.setText(text);
                // Keeps polling once a second while inside the window; nothing else cancels these
                // posts.
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Window over: the button is usable again and the label drops the seconds count.
                mRentalInfoView.mGetSmsCodeBtn.setEnabled(true);
                mRentalInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    /**
     * 图片校验码
     */
    private void loadIvCode() {
        // The code image is built on the background handler so bitmap drawing stays off the UI
        // thread.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                //生成一张新的验证码
                IvCode.Builder builder = new IvCode.Builder();
                // Colours come from resources; getResources is called from the background thread
                // here.
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                //使用Handler对象延迟1秒执行完成图片的更新
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Delivered through mHandlerUi because the views may only be touched on
                        // the UI thread; the extra second of delay keeps the refresh spinner
                        // visible.
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * 设置图片校验码
     *
     * @param ivCode
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());

        // The stored instance is what isIvCodeInputOK compares the typed text with.
        mIvCodeInstance = ivCode;
        mRentalInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        // Clearing the flag lets the refresh button work again, and clearAnimation stops the
        // spinner started by its click handler.
        mRentalInfoView.mIsRefresh = false;
        mRentalInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * 类说明:房东详情控件类
     */
    public class RentalInfoView {
        /**
         * Set when a refresh starts and reset in setIvCode; taps in between are ignored, so only
         * one image build is in flight from the button.
         */
        private boolean mIsRefresh = false; // 第二次点击直接终止其他事件的触发
        //节点标题
        private TextView friendName;
        //节点信息
        private View kyjView;
        /**
         * userPrice shows the balance, friendPrice the subsidy line with the remaining amount, and
         * sumPrice the remaining amount alone.
         */
        private TextView userPrice, friendPrice, sumPrice;
        private View zfbView;
        private View bankView;
        private TextView friendMobile;
        private TextView friendArea;
        private TextView friendAddress;
        private TextView accountTypeName;
        private TextView zfbName, zfbId;
        private TextView accountId, accountName, cityName, bankName, subBankName;
        private TextView kyjId;

        private TextView houseApart, housePrice;

        /**
         * Detail block that showLandlordDetails makes visible once a landlord is chosen.
         */
        private View LandlordDetails;
        private View mSumbit;

        /**
         * Amount typed by the user; its raw text, not a parsed number, is what gets sent.
         */
        private EditText mPrice;

        //验证码信息
        private EditText mIvCode;
        private TextView mPhoneNumber;
        private EditText mSmsCode;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        public RentalInfoView() {
            super();
            // Binds all widgets and listeners; the layout must already be set.
            initView();
        }

        /**
         * 完成控件初始化
         */
        public void initView() {

            friendName = findViewByID(R.id.friendName);
            kyjView = findViewByID(R.id.kyjView);
            userPrice = findViewByID(R.id.userPrice);
            zfbView = findViewByID(R.id.zfbView);
            friendPrice = findViewByID(R.id.friendPrice);
            sumPrice = findViewByID(R.id.sumPrice);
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

            houseApart = findViewByID(R.id.houseApart);
            housePrice = findViewByID(R.id.housePrice);

            // Must come before the refresh listener below is attached, because it is this call
            // that assigns mRefreshIvCodeImage.
            initUserAccountInfoView();

            // Balance shown as the float value followed by the currency unit.
            userPrice.setText(mInfoData.userPrice + "元");

            //获取金额，处理使用租房支付的金额的补贴
            mPrice = findViewByID(R.id.price);
            // Recomputes the amount still due on every edit.
            mPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    float number;
                    try {
                        // Empty text is read as "0", and text that does not parse also gives 0, so
                        // the due amount falls back to 0 instead of throwing.
                        number = Float.parseFloat((EmptyUtil.isEmpty(s) ? "0" : s).toString());
                    } catch (NumberFormatException e) {
                        number = 0;
                    }
                    // Balance above the typed amount leaves nothing due. Example: balance 100,
                    // typed 80 gives 0; typed 150.5 gives 50.5, passed through
                    // FloatUtil.getTowFloat. An equal amount takes the else branch and also gives
                    // 0.
                    if (mInfoData.userPrice > number) {
                        mInfoData.friendPrice = 0;
                        initFriendPrice(0, friendPrice);
                    } else {
                        // friendPrice is kept in mInfoData because getOrderNoLoader later sends it
                        // as the recharge price.
                        mInfoData.friendPrice = FloatUtil.getTowFloat(number - mInfoData.userPrice);
                        initFriendPrice(mInfoData.friendPrice, friendPrice);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //处理使用租房支付的金额的补贴
            initFriendPrice(0, friendPrice);

            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while a refresh is already running; the flag is reset when
                    // setIvCode delivers the new image.
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });
            //选择房东
            friendName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RichUserPublishRentalCouponsActivity.this, LandlordListActivity.class);
                    // Request code 1 is the one onActivityResult matches to read the chosen
                    // landlord.
                    startActivityForResult(intent, 1);
                }
            });
            //提交信息
            mSumbit = findViewByID(R.id.sumbit);
            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw string is stored because both loaders send it unchanged as the
                    // price.
                    mInfoData.mPriceStr = mPrice.getText().toString();
                    double price;
                    try {
                        // Non-numeric text parses to 0, so it fails the minimum-amount check below
                        // unless the field is empty.
                        price = Double.valueOf(mInfoData.mPriceStr);
                    } catch (NumberFormatException e) {
                        price = 0;
                    }
                    // Checks run in order: empty amount, below 10, above 50000, no landlord, empty
                    // SMS code, wrong image code; the first failure shows its toast and stops.
                    // Example: "5" parses to 5 and gets the minimum-amount message.
                    if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入支付房租金额");
                        return;
                    } else if (price < 10) {//控制输入
                        ToastUtil.showShort("支付房租金额不能小于10");
                        return;
                    } else if (price > 50000.00) {
                        ToastUtil.showShort("单笔最多支付5万");
                        return;
                    } else if (EmptyUtil.isEmpty(mLandlordEntity)) {
                        ToastUtil.showShort("请选择房东");
                        return;
                    }
                    //短信校验码
                    String smsCode = mSmsCode.getText().toString();
                    if (EmptyUtil.isEmpty(smsCode)) {
                        ToastUtil.showShort("请填写验证码");
                        return;
                    }
                    // The image code is checked locally and is never sent to the server.
                    if (!isIvCodeInputOK()) {
                        ToastUtil.showShort("校检码不正确");
                        return;
                    }
                    // The SMS code is kept so OnlineLoader can send it as the safe code.
                    mInfoData.mSafeCode = smsCode;
                    // A new loader per tap; its dialog cannot be cancelled by back or outside
                    // touch, which blocks further taps while the request runs.
                    new OnlineLoader(RichUserPublishRentalCouponsActivity.this).execute();
                }
            });
        }

        private void initFriendPrice(float price, TextView tv) {
            // Html.fromHtml renders the font tags, so the balance and the amount due appear in
            // red.
            tv.setText(Html.fromHtml("可使用租房补贴金额（<font color='#FF0000'>" + mInfoData.userPrice
                    + "元</font>）,您还需要支付（<font color='#FF0000'>" + price + "元</font>）"));
            // The same remaining amount is repeated in the total line.
            sumPrice.setText(Html.fromHtml("您还需要支付（<font color='#FF0000'>" + price + "元</font>）"));
        }

        private void initUserAccountInfoView() {
            mIvCode = findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = findViewByID(R.id.phoneNumberEdit);
            mSmsCode = findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = findViewByID(R.id.getSmsCodeBtnText);
            //初始信息
            mPhoneNumber.setText(mInfoData.mUser.mobile);

            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });
            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            //获取短信校验码
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the request and the countdown that disables this button.
                    getSmsCode();
                }
            });
        }

    }

    /**
     * 类说明:支付房租信息类
     */
    public class RentalInfoData {
        /**
         * Form state that the view listeners fill and the loaders read through the activity
         * reference: mPriceStr is the raw typed amount, mSafeCode the SMS code, orderNo set by
         * getOrderNoLoader and read by payBackPage.
         */
        private User mUser;
        private String mPriceStr;//输入的数据
        private String mSafeCode;
        private String orderNo;
        //用户租房余额
        private float userPrice;
        //需要补贴余额
        private float friendPrice;
    }

    /**
     * Starts this screen from any Context, adding userPrice as a float extra under the given key.
     */
    public static void open(Context context, float userPrice) {
        Intent intent = new Intent(context, RichUserPublishRentalCouponsActivity.class);
        intent.putExtra("extra_payment_price_num_string", userPrice);
        context.startActivity(intent);
    }

    private boolean isIvCodeInputOK() {
        // Null before the first image is delivered, which counts as a wrong input.
        IvCode iv = mIvCodeInstance;
        if (iv == null) {
            return false;
        } else {
            // Trimmed and compared case-insensitively, so " ab3" matches a code whose text is
            // "AB3".
            String userInput = mRentalInfoView.mIvCode.getText().toString().trim();
            if (iv.getText().equalsIgnoreCase(userInput)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker hands the entity over through the temporary store under "plot_info", not
            // in the intent extras.
            mLandlordEntity = mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            // The detail block is refreshed only when a landlord actually came back.
            if (!EmptyUtil.isEmpty(mLandlordEntity))
                showLandlordDetails();
        }
        // A RESULT_OK under request code 100 goes to the success screen with the stored order
        // number.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            payBackPage();
        }
    }

    private void showLandlordDetails() {
        // accountType decides which of the three account panels is visible; the other two are
        // hidden so a panel from an earlier pick does not linger.
        mRentalInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mRentalInfoView.friendName.setText(mLandlordEntity.friendName);
        mRentalInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mRentalInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        mRentalInfoView.accountTypeName.setText(mLandlordEntity.getAccountTypeName());
        mRentalInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mRentalInfoView.housePrice.setText(mLandlordEntity.rentPrice);
        mRentalInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + "-" + mLandlordEntity.friendCityName + "-" + mLandlordEntity.friendAreaName);
        // Type 0 shows the zfb panel with account name and id, type 1 the bank panel with its five
        // fields, and any other value the kyj panel, which shows accountName in kyjId.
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
            mRentalInfoView.zfbView.setVisibility(View.GONE);
            mRentalInfoView.bankView.setVisibility(View.GONE);
            mRentalInfoView.kyjView.setVisibility(View.VISIBLE);
            mRentalInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to this screen, a login user whose userPayResp is 0 is sent to the success
        // screen.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }

    private void payBackPage() {
        // orderNo is null unless getOrderNoLoader received a status 0 reply.
        RentalCouponsUsedSuccessfulActivity.open(getContext(), mInfoData.orderNo);
    }

    /**
     * 启动异步任务,获取订单
     */
    private static class getOrderNoLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        /**
         * Weak reference, so the dialog and a pending request do not keep the activity alive.
         */
        private WeakReference<RichUserPublishRentalCouponsActivity> mActivityRef;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess, once true, makes
         * later execute calls on this instance return at once.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Nulled by notifyLoadEnd, which also makes isAvailable return false from then on.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public getOrderNoLoader(RichUserPublishRentalCouponsActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RichUserPublishRentalCouponsActivity>(supportActivity);
        }

        private RichUserPublishRentalCouponsActivity getUserPublishRentalCouponsActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            // Under the lock, a second execute while loading throws IllegalAccessError; after a
            // failed run the instance can be executed again.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            // Requires a running load, otherwise IllegalStateException. Dialog references are
            // cleared under the lock and the dialog is dismissed after it is released.
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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

        private void load() {
            // The request itself starts in the dialog's onCreate, so it is sent only once show()
            // below builds the dialog.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // Weak references, so the callbacks can update the dialog without holding its
                    // views.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same request again from the current activity fields.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }

            };
            // Back and outside touches do not close it; only the cancel button or a finished
            // request does.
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

        private void startAssestApi() {
            // Retry is hidden while a request runs and shown again on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
            if (activity != null) {
                UserPublishRentalCouponsGetOrderNoApi api = new UserPublishRentalCouponsGetOrderNoApi(this);
                // Sends user id, landlord id as bank id, friendPrice as the recharge price and the
                // raw typed amount. Example: balance 100, typed "150" gives recharge "50.0" and
                // will-pay "150".
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setBankId(activity.mLandlordEntity.id);
                api.setRechargePrice(activity.mInfoData.friendPrice + "");
                api.setWillPayPrice(activity.mInfoData.mPriceStr);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            RichUserPublishRentalCouponsActivity activity = mActivityRef.get();
            // False once the activity is gone or unavailable, or once notifyLoadEnd has nulled
            // mDialog.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Network errors keep the dialog open with a retry button and do not end the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            // On status 0 the order number is stored for payBackPage, then
                            // PaymentActivity opens with the price parsed from the result string.
                            activity.mInfoData.orderNo = response.getEntity().result.orderNo;
                            PaymentActivity.open(activity, activity.mInfoData.orderNo, "支付房租", Float.parseFloat(response.getEntity().result.price), true);
                        } else if (response.getStatusCode() == -7) {
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2) {
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -1002) {
                        } else if (response.getStatusCode() == -8) {
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2006) {
                            Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Any non-network outcome closes the dialog. Success here means only that no
                    // exception occurred, so a non-zero status still sets mIsLoadSuccess.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Shown when the request starts; onShowProgress replaces it once a percentage is
                // known.
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percentInt = progressInfo.getProgressPercentInt();
                // A zero percentage leaves the previous text, so "0%" is never shown.
                if (percentInt > 0) {
                    textView.setText("正在执行操作..." + percentInt + "%");
                }
            }
        }
    }

    /**
     * 启动异步任务,提交支付房租
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        /**
         * Same loading state, dialog and retry handling as getOrderNoLoader; only the request sent
         * and the status handling differ.
         */
        private WeakReference<RichUserPublishRentalCouponsActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnlineLoader(RichUserPublishRentalCouponsActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RichUserPublishRentalCouponsActivity>(supportActivity);
        }

        private RichUserPublishRentalCouponsActivity getUserPublishRentalCouponsActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            // Same guard: a concurrent execute throws, and execute after success returns at once.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            // Same teardown as getOrderNoLoader: the state is checked and cleared under the lock,
            // then the dialog is dismissed.
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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

        private void load() {
            // As in getOrderNoLoader, the request is sent from the dialog's onCreate when show()
            // runs.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }

            };
            // Only the cancel button or a finished request closes this dialog.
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

        private void startAssestApi() {
            // Retry stays hidden until a network error brings it back.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
            if (activity != null) {
                UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this);
                // Sends mobile, user id, the raw typed amount, the SMS code as safe code and the
                // landlord id as bank id; the subsidy split is not part of this request.
                api.setMobile(activity.mInfoData.mUser.mobile);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setPrice(activity.mInfoData.mPriceStr);
                api.setSafeCode(activity.mInfoData.mSafeCode);
                api.setBankId(activity.mLandlordEntity.id);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            RichUserPublishRentalCouponsActivity activity = mActivityRef.get();
            // Becomes false after notifyLoadEnd nulls mDialog, and also when the activity is gone.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error leaves the dialog up with retry and does not end the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                RichUserPublishRentalCouponsActivity activity = getUserPublishRentalCouponsActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            // Status 0 opens the success screen with an empty order number, since
                            // no order was created on this path.
                            RentalCouponsUsedSuccessfulActivity.open(activity, "");
                        } else if (response.getStatusCode() == -7) {
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2) {
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -1002) {
                            // Status -1002 starts a separate getOrderNoLoader with its own dialog,
                            // which leads to order creation and PaymentActivity; this loader's own
                            // dialog is closed right after by notifyLoadEnd.
                            new getOrderNoLoader(activity).execute();
                        } else if (response.getStatusCode() == -8) {
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2006) {
                            Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Ends the load for every non-network outcome; success is judged only by the
                    // absence of an exception.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Shown when the request starts; a known percentage replaces it.
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percentInt = progressInfo.getProgressPercentInt();
                // Only positive percentages update the text.
                if (percentInt > 0) {
                    textView.setText("正在执行操作..." + percentInt + "%");
                }
            }
        }
    }
}
