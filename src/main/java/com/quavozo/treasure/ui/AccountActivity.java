/*
 * Shows the signed-in user's account screen: balances, a short list of recent records, and buttons
 * that open top-up, withdrawal, coupon publishing and record-list screens. Each onResume starts a
 * fresh AccountLoader, which asks UserAccountApi for the user's account along with trade records
 * and reports back through onShowEnd. onResume also refreshes the user's name and avatar through
 * AccountView.updateInfo. onShowEnd moves the LoadingLayout to success or failure, and on success
 * passes the account to AccountView.updateUi, which stores it, fills in the balances and loads
 * tradeList into ListContentAdapter. The loading layout's retry button simply runs onResume again.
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

import com.quavozo.treasure.BaseActivity;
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
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.SimpleHeadViewDisplayer;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;

public class AccountActivity extends BaseActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private AccountView mAccountView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        // AccountView looks up all its views in the constructor, so it has to be created after
        // setContentView has inflated the layout.
        mAccountView = new AccountView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new loader is built on every resume, so the account is fetched again each time the
        // screen comes back to the front, not only on first creation.
        loadData();
        mAccountView.updateInfo();


    }

    private void loadData() {
        // The layout stays in the loading state until onShowEnd sets success or failure.
        mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        new AccountLoader(this).execute();

    }

    /**
     * Holds the activity only through a WeakReference, so a request still in flight does not keep
     * a closed activity alive. Every callback re-reads the reference and does nothing once it has
     * been cleared.
     */
    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<UserAccount> implements Available {
        private WeakReference<AccountActivity> mActivtyRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AccountLoader(AccountActivity activity) {
            setFlagShow(7);
            mActivtyRef = new WeakReference<AccountActivity>(activity);
        }

        private AccountActivity getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }

        /**
         * The two flags belong to this one loader instance. A second execute on the same instance
         * while mIsLoading is set throws, and a loader marked successful returns without sending
         * anything.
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
            load();
        }

        private void load() {
            startAssestApi();
        }

        /**
         * No request is sent if the activity is gone or no user is logged in, and in that case
         * nothing here changes the loading layout.
         */
        private void startAssestApi() {
            AccountActivity activity = getAccountActivity();
            if (activity != null) {
                //需要登录
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                if (user != null) {
                    UserAccountApi userAccountApi = new UserAccountApi(this);
                    userAccountApi.setUserId(user.userId);
                    // Asks for trade records along with the balances, which is where updateUi gets
                    // tradeList for the list.
                    userAccountApi.setWithTradeQuery(true);
                    userAccountApi.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            AccountActivity activity = mActivtyRef.get();
            // Reports false once the activity has been collected or itself reports that it is
            // unavailable.
            return (activity != null) && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccount> entityRet, Exception e, SocketApiResponse.SARespFrom from) {
            AccountActivity activity = getAccountActivity();
            if (activity != null) {
                // A network failure is checked first, before the response is looked at, and ends
                // in the failed state with its own toast.
                if (ExceptionUtil.isNetworkException(e)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    // 获取失败
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    return;
                }
                //当返回结果为res时： 响应成功，也可能访问结果失败
                if (entityRet != null && entityRet.isOk()) {
                    ApiResponse.Entity<UserAccount> entity = entityRet.getEntity();
                    //获取的实体不为空
                    if (entity != null && entity.result != null) {
                        activity.mAccountView.updateUi(entity.result);
                        activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        return;

                    } else {
                        activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    return;

                }
            }
        }
    }

    @Override
    public boolean isFinishExit() {
        return true;
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressed) {
        // The exit goes ahead only if the previous back press was less than 2000 ms ago. For
        // example, a press 1500 ms after the last one returns true; a press after 2500 ms returns
        // false and shows the press-again toast.
        boolean backFinish = (System.currentTimeMillis() - lastBackPressed) < 2000;
        if (!backFinish) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return backFinish;
    }

    private class AccountView {
        /**
         * Stays null until the first successful load reaches updateUi. The withdraw and coupon
         * click handlers read it.
         */
        private UserAccount mUserAccount;
        private TextView mUserName;
        private ImageView mHeader;
        private TextView mCanUsed;
        private TextView mAmount;
        private TextView mIncome;
        private View mAmountView;
        private View mIncomeView;
        private View mMoreView;
        private View mGo;
        private View mAdd;
        private View mDraw;
        private View mUsed;
        private View mEmpty;
        private ListView mListView;
        private ListContentAdapter mAdapter;
        private LoadingLayout mLoadingLayout;
        private View mSettingView;
        private View mAccountView;

        public AccountView() {
            mLoadingLayout = findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry runs the whole onResume path again, so it both reloads the account and
                    // refreshes the user info.
                    onResume();
                }
            });
            mSettingView = findViewById(R.id.setting);
            mSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //设置
                    startActivity(new Intent(AccountActivity.this, TenantMoreActivity.class));
                }
            });
            mAccountView = findViewById(R.id.accountView);
            // Making this container focusable and asking it for focus lets it take the initial
            // focus when the screen opens.
            mAccountView.setFocusable(true);
            mAccountView.setFocusableInTouchMode(true);
            mAccountView.requestFocus();
            mCanUsed = findViewByID(R.id.canUsed);
            mAmount = findViewByID(R.id.amount);
            mIncome = findViewByID(R.id.income);
            mAmountView = findViewById(R.id.amountView);
            mIncomeView = findViewById(R.id.incomeView);
            mMoreView = findViewById(R.id.moreView);
            // The amount row and the more link both open the record list with 1, while the income
            // row passes 4.
            mAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRecordListActivity.open(getContext(), 1);
                }
            });
            mIncomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRecordListActivity.open(getContext(), 4);
                }
            });
            mMoreView = findViewById(R.id.moreView);
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRecordListActivity.open(getContext(), 1);
                }
            });
            mGo = findViewById(R.id.go);
            mAdd = findViewById(R.id.addView);
            mDraw = findViewById(R.id.drawView);
            mUsed = findViewById(R.id.usedView);
            mGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AccountActivity.this, RichAddMoney.class);
                    startActivity(intent);
                }
            });
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //充值
                    Intent intent = new Intent(AccountActivity.this,
                            RichAddMoney.class);
                    startActivity(intent);
                }
            });
            mDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //提现
                    Intent intent = new Intent(AccountActivity.this,
                            RichUserWithdrawActivity.class);
                    // Passes the stored account's amount as a string, built by concatenating it
                    // onto an empty string.
                    intent.putExtra("extra_payment_price_info", "" + mUserAccount.amount);
                    startActivity(intent);
                }
            });
            mUsed = findViewById(R.id.usedView);
            mUsed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //发布租房券
                    if (mUserAccount.income - mUserAccount.usedIncome <= 0) {
                        ToastUtil.showShort("暂无可用收益");
                        return;
                    } else if (mUserAccount.income - mUserAccount.usedIncome > 0 && mUserAccount.income - mUserAccount.usedIncome < 10) {
                        ToastUtil.showShort("最低可使用10元");
                        return;
                    } else {
                        startActivity(new Intent(AccountActivity.this, RichUserPublishRentalCouponsActivity.class));
                    }

                }

            });
            findViewByID(R.id.pro_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountActivity.this, RichTreasureinfo.class));
                }
            });
            findViewByID(R.id.pro_anquan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountActivity.this, RichInsuranceActivity.class));
                }
            });
            mEmpty = findViewById(R.id.emptyView);
            mListView = findViewByID(R.id.list);
            // The adapter starts empty and is only filled by updateUi after a successful load.
            mAdapter = new ListContentAdapter(getContext());
            mListView.setAdapter(mAdapter);
        }

        private void updateInfo() {
            // Leaving the screen when no user is logged in also protects the getLoginUser result
            // used below from being missing.
            if (!mData.getUserData().isUserLogin()) {
                finish();
                return;
            }

            User user = mData.getUserData().getLoginUser(false);
            mUserName = findViewByID(R.id.userName);
            mHeader = findViewByID(R.id.head);
            mUserName.setText(getString(R.string.user_account_name, user.userName));
            // Width and height are both half of 27dp in pixels, using integer division. For
            // example, if dp2px returns 81, both come out as 40.
            int width = DimenUtil.dp2px(27) / 2, height = width;
            // Users without a logo URL get the bundled default image instead of a network load.
            if (EmptyUtil.isEmpty(user.userLogoUrl)) {
                mHeader.setImageResource(R.drawable.user_logo);
            } else {
                ImageLoader.display(user.userLogoUrl, mHeader, -1, -1, width, height, null, new SimpleHeadViewDisplayer(AccountActivity.this), null);
            }
        }

        // 更新UI
        private void updateUi(UserAccount data) {
            // The name and avatar are refreshed first. If that call finishes the activity, the
            // fields below are still set on the closing screen.
            updateInfo();
            // A null account leaves the balances, the list and mUserAccount exactly as they were.
            if (data != null) {
                mUserAccount = data;

                // The usable figure is computed the same way as in the coupon button's check,
                // income minus usedIncome, so the number shown matches the threshold that the
                // button applies.
                mCanUsed.setText(RentMoneyUtil.addComma(data.income - data.usedIncome));
                mAmount.setText(RentMoneyUtil.addComma(data.amount));
                mIncome.setText(RentMoneyUtil.addComma(data.income));

                // A non-empty list replaces the adapter contents completely, with clear before
                // addAll, so records never pile up across reloads. A null or empty list shows the
                // empty view and hides both the list and the more link.
                if (data.tradeList != null && data.tradeList.size() > 0) {
                    mAdapter.clear();
                    mAdapter.addAll(data.tradeList);
                    mEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mMoreView.setVisibility(View.VISIBLE);

                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mMoreView.setVisibility(View.GONE);
                }

            }


        }
    }

    private class ListContentAdapter extends ArrayAdapterSupport<UserRecord> {

        public ListContentAdapter(Context context) {
            // The resource id 0 is never used to inflate anything, because getView inflates
            // user_record_list_item itself.
            super(context, 0);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            UserRecord userRecord = getItem(position);
            ViewHolder holder;
            // Only a new row inflates the layout and looks up its views. A recycled row gets its
            // ViewHolder back from the tag and just has its text rebound.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates with no parent, which the SuppressLint above covers.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_record_list_item, null);
                holder.logType = findViewByID(convertView, R.id.logType);
                holder.time = findViewByID(convertView, R.id.time);
                holder.money = findViewByID(convertView, R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.time.setText(DateUtil.strFormatTimeStr(userRecord.createTime));
            showType(userRecord, holder);
            showMoney(userRecord, holder);
            return convertView;
        }

        /**
         * logType 1 is labelled as a transfer in. logType 2 is labelled as coupon use when tradeId
         * equals 100 and as a transfer out otherwise. Any other logType gets an empty string, so a
         * recycled row loses its old label.
         */
        private void showType(UserRecord userRecord, ViewHolder holder) {
            String type = "";
            if (userRecord.logType == 1) {
                type = "转入储备租金";
            } else if (userRecord.logType == 2) {
                if (userRecord.tradeId == 100) {
                    type = "使用租房券";
                } else {
                    type = "转出储备租金";
                }
            }
            holder.logType.setText(type);
        }

        /**
         * Inflows are shown with a plus sign in red and outflows with a minus sign in dark grey.
         * Any other logType shows the bare amount in dark grey, so a recycled row never keeps an
         * earlier record's amount.
         */
        private void showMoney(UserRecord userRecord, ViewHolder holder) {

            if (userRecord.logType == 1) {
                holder.money.setText("+" + RentMoneyUtil. addComma2(userRecord.amount));
                holder.money.setTextColor(getResources().getColor(R.color.color_red));
            } else if (userRecord.logType == 2) {
                holder.money.setText("-" + RentMoneyUtil. addComma2(userRecord.amount));
                holder.money.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                holder.money.setText(RentMoneyUtil. addComma2(userRecord.amount));
                holder.money.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }

        /**
         * Caches the three TextViews of one row on the row's tag, so recycled rows skip repeated
         * view lookups.
         */
        class ViewHolder {
            private TextView logType;
            private TextView time;
            private TextView money;
        }

    }
}
