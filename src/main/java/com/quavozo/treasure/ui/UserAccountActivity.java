/*
 * Shows the logged-in user's wallet screen: account label, balance, earnest money and entries that
 * open the recharge, withdraw and statements screens. Each time the screen resumes it queries
 * account info through UserAccountInfoGetApi, and the callback writes the balance and earnest
 * money into the views and shows or hides the refund entry from canGiveBack. A tag object on the
 * activity is replaced by every new request, so an older request's availability check returns
 * false once a newer one starts. The callback holds the activity weakly and skips all updates when
 * it is gone.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserAccountInfoGetApi;
import com.quavozo.treasure.api.impl.entity.UserAccountInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * 用户账户
 */
public class UserAccountActivity extends BaseActivity {
    /**
     * Shared singleton from which the logged-in user's mobile and userId are read.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mUserName;
    private TextView mAccountMoney;
    private View mRechargeView;
    private View mWithdrawView;
    private View mAccountStatementsView;
    private View mBackMoney;
    private TextView mEarnestMoney; // 保证金金额
    /**
     * Written by each UserAccountInfoGetApiAvailable constructor with that request's own tag and
     * compared by identity in isAvailable.
     */
    private Object mUserAccountInfoGetTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_account);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的钱包");

        mAccountMoney = findViewByID(R.id.accountMoney);
        mEarnestMoney = findViewByID(R.id.earnestMoney);
        mUserName = findViewByID(R.id.userName);
        // The login user must be non-null here, because its field is read directly.
        mUserName.setText("账号：" + mData.getUserData().getLoginUser(false).mobile);

        mRechargeView = findViewById(R.id.rechargeView);
        mRechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserRechargeActivity.class);
                startActivity(intent);
            }
        });

        mWithdrawView = findViewById(R.id.withdrawView);
        mWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, RichUserWithdrawActivity.class);
                startActivity(intent);
            }
        });

        mBackMoney = findViewById(R.id.backMoney);
        // Starts hidden and becomes visible only after a successful response with canGiveBack
        // true.
        mBackMoney.setVisibility(View.GONE);
        mBackMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BackMoneyDialog(getContext()).show();
            }
        });

        mAccountStatementsView = findViewById(R.id.accountStatementsView);
        mAccountStatementsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserAccountStatementsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Dialog built from the refund layout, whose cancel button dismisses it.
     */
    private class BackMoneyDialog extends FreeDialog {

        public BackMoneyDialog(Context context) {
            super(context, R.layout.dialog_user_account_back_money);
            initView();
        }

        private void initView() {
            findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so coming back from the recharge or withdraw screens
        // refreshes the balance.
        selectAccountMoney();
    }

    public void selectAccountMoney() {
        // 查询账户金额
        String userId = mData.getUserData().getLoginUser(false).userId;

        // Building the availability object first replaces the activity's tag, so a request still
        // pending from an earlier resume stops matching.
        UserAccountInfoGetApi api = new UserAccountInfoGetApi(
                new UserAccountInfoGetApiAvailable(this));
        api.setUserId(userId);
        api.execute(new UserAccountInfoGetApiCallback(this));
    }

    /**
     * Holds the activity through a weak reference so a pending request does not keep it alive; the
     * loading and progress hooks are empty, so only onShowEnd touches the screen.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
        private WeakObject<UserAccountActivity> mActivity;

        public UserAccountInfoGetApiCallback(UserAccountActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserAccountActivity getUserAccountActivity() {
            // Returns null when no reference was stored or the activity has been collected.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> rsp, Exception e,
                                     SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> rsp, ProgressInfo info,
                                      Exception e, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> rsp, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            UserAccountActivity activity = getUserAccountActivity();
            if (activity == null) {
                return;
            }

            // Status 0 counts as success; a null response or any other status falls through to the
            // toast branch.
            if (rsp != null && rsp.getStatusCode() == 0) {
                String currentMoney = rsp.getEntity().result.currentMoney;

                // An empty balance leaves every view unchanged and shows no toast; for example
                // "12.50" renders as "余额：12.50元" with the amount in orange.
                if (!EmptyUtil.isEmpty(currentMoney)) {
                    activity.mAccountMoney.setText(Html.fromHtml(
                            "余额：<font color='#ff9900'>" + currentMoney + "元</font>"));
                    activity.mEarnestMoney.setText(activity.getString(R.string.user_earnest_money,
                            rsp.getEntity().result.earnestMoney));

                    // 判断是否需要显示退保证金
                    if (rsp.getEntity().result.canGiveBack) {
                        activity.mBackMoney.setVisibility(View.VISIBLE);
                    } else {
                        activity.mBackMoney.setVisibility(View.GONE);
                    }
                }
            } else {
                // A thrown exception gives the error toast; otherwise, for example a response with
                // status 1 and no exception, the failure toast is shown.
                if (e != null) {
                    Toast.makeText(activity, "获取账户余额异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        private Object mUserAccountInfoGetTag = new Object();

        public UserAccountInfoGetApiAvailable(UserAccountActivity activity) {
            super(activity);
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            // The tag check runs only when the base weak-reference check passes.
            boolean isAvailable = super.isAvailable();
            if (isAvailable) {
                UserAccountActivity activity = (UserAccountActivity) getObject();
                // The labeled block lets each failed check set the result and leave without
                // nesting.
                checks : {
                    if (activity == null) {
                        isAvailable = false;
                        break checks;
                    }
                    // Identity comparison: after a second resume the activity holds the newer tag,
                    // so the first request's check returns false.
                    if (mUserAccountInfoGetTag != activity.mUserAccountInfoGetTag) {
                        isAvailable = false;
                        break checks;
                    }
                }
            }
            return isAvailable;
        }
    }
}
