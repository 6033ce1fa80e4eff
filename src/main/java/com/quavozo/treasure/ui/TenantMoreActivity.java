/*
 * Builds the settings screen, wiring its rows for the version dialog, feedback, the about page,
 * logout and password change to handlers that share the MainData singleton. The activity adds
 * itself to MainActivity.mList in onCreateSupport and removes itself in onDestroy. onResume and
 * the logout path both call resetUserInfo, so the logout row is visible only while UserData
 * reports a logged-in user. Logout needs a confirmation dialog. Confirming it logs out, starts
 * TreasureMainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.extdata.UserData;
import com.quavozo.treasure.extdata.UserMessageSettingData;
import com.quavozo.treasure.util.share.ShareUtil;

import support.vx.app.SupportBar;
import support.vx.widget.FreeDialog;

public class TenantMoreActivity extends BaseActivity {
    private SupportBar mSupportBar;
    /**
     * Holds the MainData singleton that the other screens also read; version name, login user and
     * logout all go through it.
     */
    private MainData mData = (MainData) MainData.getInstance();

    View mIvMessageOnOff;
    private View mLoginOutView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.more_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("设置");

        // Adding to a static list keeps this instance reachable, so this add must stay paired with
        // the remove in onDestroy.
        MainActivity.mList.add(this);

        View appUpgrade = findViewByID(R.id.checkAppUpgrade);
        TextView appVersionText = findViewByID(appUpgrade, R.id.appVersionText);
        // The version label is filled once at creation, before any click.
        appVersionText.setText(mData.getVersionName());
        appUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppUpgrade();
            }
        });
        findViewByID(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToFeedback();
            }
        });

        findViewByID(R.id.aboutmyInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToAboutUs();
            }
        });
        // Kept in a field because resetUserInfo toggles its visibility on every resume and after
        // logout.
        mLoginOutView = findViewById(R.id.loginOut);
        mLoginOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
        findViewByID(R.id.editpassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(TenantMoreActivity.this,
                        UserChangePasswrodActivity.class));
            }
        });
    }

    private void switchAccept() {
        UserMessageSettingData data = mData.getUserMessageSettingData();
        boolean accept = !data.isAccept();
        data.setAccept(accept);
        mIvMessageOnOff.setSelected(accept);
    }

    /** 意见反馈 */
    private void directToFeedback() {
        // Feedback opens only when getLoginUser(true) returns a user; on null the click starts
        // nothing here.
        User user = mData.getUserData().getLoginUser(true);
        if (user != null)
        {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    /** 消息设置 */
    private void directToMessageSettings() {
        Intent intent = new Intent(this, UserMessageSettingActivity.class);
        startActivity(intent);
    }

    /** 版本更新 */
    private void checkAppUpgrade() {
        FreeDialog dialog;
        // The dialog's single OK button only dismisses it; the click shows this dialog and starts
        // nothing else.
        dialog = new FreeDialog(this, R.layout.more_activity_upgrade_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.show();
    }

    private void callPhone(final String title, final String content, final String phone) {
        FreeDialog dialog;
        dialog = new FreeDialog(this, R.layout.main_activity_phone_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView titleText = findViewByID(R.id.title);
                titleText.setText(title);
                TextView contentText = findViewByID(R.id.content);
                contentText.setText(content);

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        TenantMoreActivity.this.startActivity(intent);
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** 关于我们 */
    private void directToAboutUs() {
        // Opens the about page URL from ShareUtil in LoadWebViewActivity with a fixed title.
        LoadWebViewActivity.open(this, ShareUtil.ABOUT_KYJ_URL, "关于快有家");
    }

    /** 退出登录 */
    private void loginOut() {
        FreeDialog dialog;
        // Cancel, or a touch outside once setCanceledOnTouchOutside(true) applies, dismisses the
        // dialog without logging out.
        dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                        // Logout must run before resetUserInfo so that isUserLogin already reports
                        // false and the row is hidden.
                        TenantMoreActivity.this.mData.getUserData().logout();
                        TenantMoreActivity.this.resetUserInfo();
                        Intent intent = new Intent(TenantMoreActivity.this,TreasureMainActivity.class);
                        // CLEAR_TOP removes any activities stacked above an existing
                        // TreasureMainActivity in the task instead of piling a new copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        TenantMoreActivity.this.startActivity(intent);
                        // Finishing leaves this settings screen out of the back stack after
                        // logout.
                        TenantMoreActivity.this.finish();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the static list no longer refers to a destroyed
        // activity.
        MainActivity.mList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because the login state can change while other screens are in
        // front.
        resetUserInfo();
    }

    private void resetUserInfo() {
        UserData loginUserData = mData.getUserData();
        // GONE, unlike INVISIBLE, also frees the row's space in the layout.
        if (loginUserData.isUserLogin())
        {
            mLoginOutView.setVisibility(View.VISIBLE);
        } else {
            mLoginOutView.setVisibility(View.GONE);
        }
    }
}
