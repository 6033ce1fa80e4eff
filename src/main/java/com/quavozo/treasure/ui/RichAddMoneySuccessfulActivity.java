/*
 * Confirmation screen after a transfer in. It shows the amount string handed over in
 * "extra_recharge_money". One button opens the record list and closes this page; the other opens a
 * share dialog whose confirm button cancels the dialog and starts a share for the logged-in user's
 * link.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Host;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.SimpleOneBtnTextDialog;
import com.quavozo.treasure.util.share.ShareMessage;

import support.vx.app.SupportBar;

/**
 * 加钱成功页面
 *
 */
public class RichAddMoneySuccessfulActivity extends BaseActivity {

    private SupportBar mSupportBar;
    /**
     * A new dialog is built on each share tap; the field lets its own click listener cancel it.
     */
    private SimpleOneBtnTextDialog mSahreDialog;
    private MainData mData = (MainData) MainData.getInstance();

    private String mRechargeMoney;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The amount is the raw text from the input screen's amount field.
        mRechargeMoney = getIntent().getStringExtra("extra_recharge_money");
        setContentView(R.layout.rich_add_money_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("转入成功");
        TextView rechargeInfoText = findViewByID(R.id.rechargeInfoText);
        rechargeInfoText.setText("转入成功" + mRechargeMoney + "元");
        findViewByID(R.id.submitInfoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record list with argument 1 and finishes, so Back skips this
                // confirmation page.
                UserRecordListActivity.open(RichAddMoneySuccessfulActivity.this, 1);
                finish();
            }
        });
        findViewByID(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSahreDialog = new SimpleOneBtnTextDialog(RichAddMoneySuccessfulActivity.this, "", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed before the share starts.
                                mSahreDialog.cancel();
                                // The share link is Host.getShareURL() followed by the user's
                                // userId and "&com=android".
                                new ShareMessage(RichAddMoneySuccessfulActivity.this,
                                        RichAddMoneySuccessfulActivity.this.getResources().getString(R.string.rich_share_title),
                                        RichAddMoneySuccessfulActivity.this.getResources().getString(R.string.rich_share_info),
                                        R.drawable.redpacket,
                                        Host.getShareURL() + mData.getUserData().getLoginUser(false).userId + "&com=android")
                                        .startShare();
                            }
                        }
                );
                mSahreDialog.show(R.layout.share_dialog);
            }
        });
    }
}
