/*
 * Shows the income and expense details screen, titles it and hands list loading to
 * AccountMoneyManager, which loads its first page once when the screen is created.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.api.AccountMoneyManager;

import support.vx.app.SupportBar;

/**
 * 收支明细
 */
public class UserAccountStatementsActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private AccountMoneyManager mAccountMoneyManager;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_user_account_statements);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("收支明细");

        onCheckedYuE();
    }

    /**
     * 余额
     */
    private void onCheckedYuE() {
        // Called only from onCreateSupport, so one manager is created per activity instance.
        mAccountMoneyManager = new AccountMoneyManager(this);
        mAccountMoneyManager.loadFirstPage();
    }
}
