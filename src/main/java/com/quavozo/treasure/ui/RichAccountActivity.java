/*
 * Shows the logged-in user's account screen: balances, recent trade records and buttons that open
 * related screens. onCreateSupport builds one AccountView, which finds every view and wires its
 * click handlers. Each onResume sends a fresh AccountLoader request to UserAccountApi for the
 * logged-in user and refreshes the name and avatar. The loader's onShowEnd callback calls updateUi
 * with the result, which fills the balances and the trade list. It then sets the LoadingLayout
 * status to loading_success or loading_failed. updateUi also writes the account amount and the
 * available income into the shared MainData singleton, where other screens can read them.
 */
package com.quavozo.treasure.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Host;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserAccountApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.api.impl.entity.UserAccount;
import com.quavozo.treasure.api.impl.entity.UserRecord;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.util.FloatUtil;
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.util.SimpleOneBtnTextDialog;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.share.ShareMessage;
import com.quavozo.treasure.util.share.ShareUtil;
import com.quavozo.treasure.widget.SimpleHeadViewDisplayer;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 我的账户
 */

public class RichAccountActivity extends BaseActivity {

    /**
     * Holds every view reference and the record adapter; it is created once in onCreateSupport,
     * after setContentView, because its constructor looks up views in that layout.
     */
    private AccountView mAccountView;
    /**
     * Shared singleton; updateUi writes TREASURE_PRICE and the user price here, and the click
     * handlers read the login user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_account);

        mAccountView = new AccountView();


        // Statistics settings are applied after the views are built, so they do not affect the
        // layout setup above.
        StatService.setAppChannel(this, "", false);
        StatService.setDebugOn(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the request first and then refreshes the user header, so the name and avatar show
        // while the account is still loading.
        loadData();
        mAccountView.updateInfo();
    }

    private void loadData() {
        // Sets the loading state before the loader starts, so a failure callback moves it from
        // loading to loading_failed.
        mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // A new loader is built on every resume, so each loader's one-shot guards in execute apply
        // to that single request only.
        AccountLoader loader = new AccountLoader(this);
        loader.execute();
    }

    /**
     * 是否退出
     */
    @Override
    public boolean isFinishExit() {
        return true;
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // Exits only if the previous back press was under 2000 ms ago; for example, a last press
        // at 10000 and a current time of 11500 gives 1500, so it returns true.
        if (System.currentTimeMillis() - lastBackPressedTime < 2000) {
            return true;
        } else {
            Toast.makeText(RichAccountActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Renders UserRecord rows: description, formatted creation time and signed amount.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<UserRecord> {

        public ListContentAdapter(Context context) {
            super(context, 0);
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the record first, so the same item fills both a new row and a recycled row.
            final UserRecord item = getItem(position);


            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the row root's own layout params are ignored
                // and the ListView supplies them.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_record_list_item, null);

                holder.logType = findViewByID(convertView, R.id.logType);
                holder.time = findViewByID(convertView, R.id.time);
                holder.money = findViewByID(convertView, R.id.money);

                // The holder is stored on the row so later recycled calls skip the three view
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every bound field is set on each call, because a recycled row still shows the
            // previous record's values.
            holder.time.setText(DateUtil.strFormatTimeStr(item.createTime));
            showType(item, holder);
            showMoney(item, holder);

            return convertView;
        }

        private void showMoney(UserRecord item, ViewHolder holder) {
            // Log type 1 shows "+" in red, 2 shows "-" in grey, and any other type the bare
            // amount in grey, so a reused row never keeps an earlier record's amount.
            if (item.logType == 1) {
                holder.money.setText("+" + RentMoneyUtil.addComma2(item.amount));
                holder.money.setTextColor(RichAccountActivity.this.getResources().getColor(R.color.color_red));
            } else if (item.logType == 2) {
                holder.money.setText("-" + RentMoneyUtil.addComma2(item.amount));
                holder.money.setTextColor(RichAccountActivity.this.getResources().getColor(R.color.color_333333));
            } else {
                holder.money.setText(RentMoneyUtil.addComma2(item.amount));
                holder.money.setTextColor(RichAccountActivity.this.getResources().getColor(R.color.color_333333));
            }
        }

        /**
         * Shows the record's desc text as the type label; logType itself only drives the amount's
         * sign and colour.
         */
        private void showType(UserRecord item, ViewHolder holder) {
            holder.logType.setText(item.desc);
        }

        /**
         * Caches the three TextViews of one row; it is attached to the row through setTag.
         */
        class ViewHolder {
            private TextView logType;
            private TextView time;
            private TextView money;
        }
    }

    /**
     * Requests the account for the logged-in user with trade query enabled and delivers the result
     * to the activity. It is static and holds the activity only through a WeakReference, so the
     * pending request does not keep a closed activity alive.
     */
    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<UserAccount> implements Available {

        /**
         * Weak so the activity can be collected while the request runs; each use re-reads it and
         * checks for null.
         */
        private WeakReference<RichAccountActivity> mActivtyRef;
        /**
         * Set when execute starts a request; together with mIsLoadSuccess it is read and written
         * only inside synchronized (this).
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;


        public AccountLoader(RichAccountActivity activity) {
            super();
            // Passes the value 7 to the base callback's setFlagShow.
            setFlagShow(7);
            mActivtyRef = new WeakReference<RichAccountActivity>(activity);
        }

        /**
         * Returns null once the activity has been collected, and the callers then do nothing.
         */
        private RichAccountActivity getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }


        /**
         * Runs the request at most once per instance. A second call while mIsLoading is set throws
         * IllegalAccessError, and a call after mIsLoadSuccess is set returns without loading.
         */
        public void execute() {
            // The flag check and the flag update happen together under the lock, so two threads
            // cannot both pass the mIsLoading check.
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

        private void load() {
            startAssestApi();
        }

        //加载账户
        private void startAssestApi() {
            // If the activity is gone, or nobody is logged in, no request is sent and the loading
            // layout keeps its loading status.
            RichAccountActivity activity = getAccountActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                if (user != null) {
                    // The loader is passed both to the constructor and to execute, which means the
                    // API receives this object as its constructor argument and also as its
                    // callback.
                    UserAccountApi api = new UserAccountApi(this);
                    api.setUserId(user.userId);
                    api.setWithTradeQuery(true);
                    api.execute(this);
                }
            }
        }

        /**
         * Reports false once the activity has been collected, or when the activity's own
         * isAvailable returns false.
         */
        @Override
        public boolean isAvailable() {
            RichAccountActivity activity = mActivtyRef.get();
            return activity != null && activity.isAvailable();
        }

        /**
         * Maps the outcome to the loading layout. A network exception gives a retry toast and
         * loading_failed. An OK response with a non-null entity result fills the UI and gives
         * loading_success. Any other case shows the "加载失败！" toast and gives loading_failed.
         */
        @Override
        protected void onShowEnd(ApiResponse<UserAccount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RichAccountActivity activity = getAccountActivity();
            if (activity != null) {

                // The network exception is checked first, so a network failure always gets the
                // retry message even if a result object is present.
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else if (result != null && result.isOk()) {
                    ApiResponse.Entity<UserAccount> entity = result.getEntity();
                    // An OK response with no entity or no result payload counts as a failure; the
                    // early return skips updateUi.
                    if (entity == null || entity.result == null) {
                        activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The UI is filled before the status becomes loading_success, so the content
                    // is already in place when the layout switches state.
                    activity.mAccountView.updateUi(entity.result);
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }
    }

    /**
     * Inner (non-static) class, so it uses the activity's view lookups, startActivity and finish
     * directly. Its constructor wires the listeners once, and updateInfo and updateUi refresh the
     * data shown.
     */
    private class AccountView {

        private View mPlanView;
        private LoadingLayout mLoadingLayout;

        private View mShareListView;
        private View mSettingView;
        private View mAccountView;
        private View mAmountView;
        private View mIncomeView;
        private View mMoreView;
        private View mAboutKyj;
        private View mGo;
        private View mAdd;
        private View mDraw;
        private View mUsed;

        public AccountView() {

            // When the user taps retry after a failure, onResume runs again, which starts a new
            // loader and refreshes the user header.
            mLoadingLayout = findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onResume();
                }
            });

            mShareListView = findViewById(R.id.shareList);
            mShareListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the share-record page URL by appending the login user's userId to
                    // Host.getShareRecordURL().
                    LoadWebViewActivity.open(getContext(), Host.getShareRecordURL() + mData.getUserData().getLoginUser(false).userId, "分享记录");
                }
            });
            mSettingView = findViewById(R.id.setting);
            mSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RichAccountActivity.this, TenantMoreActivity.class));
                }
            });

            mAccountView = findViewById(R.id.accountView);
            mAccountView.setFocusable(true);
            mAccountView.setFocusableInTouchMode(true);
            mAccountView.requestFocus();
            // These TextViews are declared further down the class but assigned here, before any
            // updateUi call uses them.
            mCanUsed = findViewByID(R.id.canUsed);
            mAmount = findViewByID(R.id.amount);
            mIncome = findViewByID(R.id.income);
            mAmountView = findViewById(R.id.amountView);
            mIncomeView = findViewById(R.id.incomeView);
            mMoreView = findViewById(R.id.moreView);
            mAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount view and the more view both open the record list with 1, while
                    // the income view uses 4.
                    UserRecordListActivity.open(getContext(), 1);
                }
            });
            mIncomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRecordListActivity.open(getContext(), 4);
                }
            });
            mMoreView = findViewById(R.id.moreView);

            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRecordListActivity.open(getContext(), 1);
                }
            });

            mAboutKyj = findViewById(R.id.aboutKyj);
            mGo = findViewById(R.id.go);
            mAdd = findViewById(R.id.addView);
            mDraw = findViewById(R.id.drawView);
            mUsed = findViewById(R.id.usedView);
            mPlanView = findViewById(R.id.planView);

            mGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RichAccountActivity.this, RichAddMoney.class));
                }
            });

            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RichAccountActivity.this, RichAddMoney.class));
                }
            });

            mDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RichAccountActivity.this, RichUserWithdrawActivity.class);
                    // Sends the amount from the last account shown by updateUi, converted to a
                    // string, as the withdraw screen's extra.
                    intent.putExtra("extra_payment_price_info", mUserAccount.amount + "");
                    startActivity(intent);
                }
            });

            mUsed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RichUserPublishRentalCouponsActivity.open(getContext(), 0.f);
                }
            });

            mAboutKyj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadWebViewActivity.open(getContext(), ShareUtil.ABOUT_KYJ_URL, "关于快有家");
                }
            });

            mPlanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RichRentPayPlanListActivity.open(getContext());
                }
            });

            findViewByID(R.id.pro_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutFZBActivity.open(getContext(), ShareUtil.ABOUT_FZB_URL, "了解富租宝");
                }
            });

            findViewByID(R.id.pro_anquan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RichAccountActivity.this, RichInsuranceActivity.class));
                }
            });

            findViewByID(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is stored in a field so its own button listener can cancel it
                    // before starting the share.
                    mSahreDialog = new SimpleOneBtnTextDialog(RichAccountActivity.this, "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSahreDialog.cancel();
                            // The share link is Host.getShareURL() followed by the login user's
                            // userId and "&com=android", together with the title and text strings
                            // and the redpacket drawable.
                            ShareMessage mShare = new ShareMessage(RichAccountActivity.this, RichAccountActivity.this.getResources().getString(R.string.rich_share_title),
                                    RichAccountActivity.this.getResources().getString(R.string.rich_share_info), R.drawable.redpacket, Host.getShareURL() + mData.getUserData().getLoginUser(false).userId + "&com=" + "android");
                            mShare.startShare();
                        }
                    });
                    mSahreDialog.show(R.layout.share_dialog);
                }
            });

            // The empty view and the list are shown or hidden as a pair by updateUi, depending on
            // whether trade records came back.
            mEmpty = findViewById(R.id.emptyView);
            mListView = findViewByID(R.id.list);
            mAdapter = new ListContentAdapter(getContext());
            mListView.setAdapter(mAdapter);
        }

        /**
         * Set on each share-button tap, so it always refers to the most recently shown dialog.
         */
        private SimpleOneBtnTextDialog mSahreDialog;
        private TextView mUserName;
        private ImageView mHeader;
        private TextView mCanUsed;
        private TextView mAmount;
        private TextView mIncome;


        /*用户更新*/
        private void updateInfo() {
            // With no logged-in user the screen closes itself instead of showing the account.
            if (!mData.getUserData().isUserLogin()) {
                finish();
            } else {
                User user = mData.getUserData().getLoginUser(false);
                mUserName = findViewByID(R.id.userName);
                mHeader = findViewByID(R.id.head);
                mUserName.setText(getString(R.string.user_account_name, user.userName));
                // The decode size for the avatar is half of 27dp in pixels; for example, if 27dp
                // is 54 px, the image is requested at 27×27.
                int width = DimenUtil.dp2px(27) / 2;
                int height = width;
                // With no logo URL, the bundled user_logo drawable is shown, so a recycled
                // ImageView never keeps an old avatar.
                if (EmptyUtil.isEmpty(user.userLogoUrl)) {
                    mHeader.setImageResource(R.drawable.user_logo);
                } else {
                    ImageLoader.display(user.userLogoUrl, mHeader, -1, -1, width, height, null, new SimpleHeadViewDisplayer(RichAccountActivity.this), null);
                }
            }
        }

        /*账户更新 */
        private void updateUi(UserAccount account) {
            // The header is refreshed again here, so a successful load also shows the current name
            // and avatar.
            updateInfo();
            if (null != account) {
                // The account is saved to shared MainData and to mUserAccount before the views
                // change, so the withdraw button reads the latest amount.
                mData.TREASURE_PRICE = account.amount;
                mUserAccount = account;
                // The available value is income minus usedIncome; for example, income 1200 and
                // usedIncome 200 give 1000.
                mCanUsed.setText(RentMoneyUtil.addComma(account.income - account.usedIncome));
                mAmount.setText(RentMoneyUtil.addComma(account.amount));
                mIncome.setText(RentMoneyUtil.addComma(account.income));
                // The same available value goes to MainData after passing through
                // FloatUtil.getTowFloat, instead of the comma-formatted text shown on screen.
                mData.setUserPrice(FloatUtil.getTowFloat(mUserAccount.income - mUserAccount.usedIncome));
                // A null or empty trade list counts the same as no records.
                if (account.tradeList != null && account.tradeList.size() > 0) {
                    // The adapter is cleared before adding, so records from an earlier load are
                    // replaced rather than appended.
                    mAdapter.clear();
                    mAdapter.addAll(account.tradeList);
                    mEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mMoreView.setVisibility(View.VISIBLE);
                } else {
                    // In this branch the adapter keeps its old rows, but the list and the more
                    // button are hidden, so those rows are not visible.
                    mEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mMoreView.setVisibility(View.GONE);
                }
            }
        }


        // 交易列表
        private ListView mListView;
        private ListContentAdapter mAdapter;
        private View mEmpty;
        /**
         * Null until the first successful updateUi; after that it holds the most recent account
         * shown.
         */
        private UserAccount mUserAccount;
    }

}
