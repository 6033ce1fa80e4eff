/*
 * Shows one withdrawal record. The amount text comes straight from the intent; the rest is fetched
 * by tradeLogId with the export coupons command. The LoadingLayout shows loading first, then
 * either failure, whose retry button repeats loadData, or success after showDetail has filled the
 * views.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserExportCoupons;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoader;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;

/**
 * 转出详情：the account a withdrawal went to, looked up by the record's id.
 */
public class RentalCouponsExportDetailActivity extends BaseActivity {

    /**
     * These keys are private; only open() writes them.
     */
    private static final String EXTRA_TRADE_LOG_ID = "extra_trade_log_id";
    private static final String EXTRA_AMOUNT = "extra_amount";

    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_export_detail);
        new SupportBar(this).getTitle().setText("转出详情");
        ((TextView) findViewByID(R.id.amount)).setText(getIntent().getStringExtra(EXTRA_AMOUNT));
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        // Each call, including a retry, resets the layout to loading before the request is sent.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        Map<String, Object> params = new HashMap<String, Object>();
        // A missing id is sent as 0.
        params.put("tradeLogId", getIntent().getIntExtra(EXTRA_TRADE_LOG_ID, 0));
        SubmitDataLoader loader = new SubmitDataLoader(this, params, Constant.COMMAND_USER_EXPORT_COUPONS, true);
        loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                UserExportCoupons coupons = null;
                // A null result, a result that is not ok, a missing entity or a failed parse all
                // leave coupons null and show the failure state.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    coupons = DataLoaderGoBackUtil.getUserExportCoupons(result.getEntity().result.toString());
                }
                if (coupons == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    showDetail(coupons);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
            }
        });
        loader.execute();
    }

    /**
     * Alipay shows the Alipay account, a bank card the card with its bank, branch and city, and
     * the app's own account only the name.
     */
    private void showDetail(UserExportCoupons coupons) {
        ((TextView) findViewByID(R.id.accountTypeName)).setText(coupons.getAccountTypeName());
        ((TextView) findViewByID(R.id.realName)).setText(coupons.realName);
        String account = "";
        // Any receiveType other than 0 or 1 leaves the account line empty. Type 1 spreads the
        // card, bank with branch, and province-city over three lines.
        if (coupons.receiveType == 0) {
            account = coupons.alipayAccount;
        } else if (coupons.receiveType == 1) {
            account = coupons.cardNumber + "\n" + coupons.bankName + " " + coupons.branchBankName + "\n"
                    + coupons.provinceName + "-" + coupons.cityName;
        }
        ((TextView) findViewByID(R.id.accountId)).setText(account);
        ((TextView) findViewByID(R.id.desc)).setText(coupons.desc);
        ((TextView) findViewByID(R.id.time)).setText(coupons.getTime());
    }

    /**
     * amountText is only displayed and is never sent to the server.
     */
    public static void open(Context context, int tradeLogId, String amountText) {
        Intent intent = new Intent(context, RentalCouponsExportDetailActivity.class);
        intent.putExtra(EXTRA_TRADE_LOG_ID, tradeLogId);
        intent.putExtra(EXTRA_AMOUNT, amountText);
        context.startActivity(intent);
    }
}
