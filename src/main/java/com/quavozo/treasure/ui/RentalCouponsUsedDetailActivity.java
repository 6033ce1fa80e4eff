/*
 * Shows one rent payment made with rental coupons: the landlord who received it, the account used
 * and the payment state. The amount text comes from the intent, and the rest is fetched with
 * bankId, tradeLogId and orderNo. The LoadingLayout moves from loading to either failure, where
 * retry reruns loadData, or success after showDetail fills the views.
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
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoader;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;

/**
 * 出租卷已使用流水详情：the landlord the rent went to and the state of that payment, looked up by
 * the record's ids.
 */
public class RentalCouponsUsedDetailActivity extends BaseActivity {

    /**
     * These keys are private to this class; only open() writes them and only this class reads
     * them.
     */
    private static final String EXTRA_BANK_ID = "extra_bank_id";
    private static final String EXTRA_TRADE_LOG_ID = "extra_trade_log_id";
    private static final String EXTRA_AMOUNT = "extra_amount";
    private static final String EXTRA_ORDER_NO = "extra_orderNo";

    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_used_detail);
        new SupportBar(this).getTitle().setText("使用详情");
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
        // Retry calls this method again, so the loading state is set before every request.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        Map<String, Object> params = new HashMap<String, Object>();
        // Missing ints are sent as 0, and a missing order number is sent as null.
        params.put("bankId", getIntent().getIntExtra(EXTRA_BANK_ID, 0));
        params.put("tradeLogId", getIntent().getIntExtra(EXTRA_TRADE_LOG_ID, 0));
        params.put("orderNo", getIntent().getStringExtra(EXTRA_ORDER_NO));
        SubmitDataLoader loader = new SubmitDataLoader(this, params, Constant.COMMAND_RENTAL_COUPONS_USED_DETAIL, true);
        loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                LandlordEntity entity = null;
                // A null or not-ok result, a missing entity, or a parse that returns null all lead
                // to the failure state.
                if (result != null && result.isOk() && result.getEntity() != null) {
                    entity = DataLoaderGoBackUtil.getLandlordEntity(result.getEntity().result.toString());
                }
                if (entity == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    showDetail(entity);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
            }
        });
        loader.execute();
    }

    /**
     * accountType 2 shows only the account name. Every other type shows the name and the id with a
     * space between them; for example, name X and id 123 give "X 123".
     */
    private void showDetail(LandlordEntity entity) {
        ((TextView) findViewByID(R.id.friendName)).setText(entity.friendName);
        ((TextView) findViewByID(R.id.friendMobile)).setText(entity.friendMobile);
        ((TextView) findViewByID(R.id.accountTypeName)).setText(entity.getAccountTypeName());
        ((TextView) findViewByID(R.id.accountId)).setText(entity.accountType == 2 ? entity.accountName : entity.accountName + " " + entity.accountId);
        ((TextView) findViewByID(R.id.payStatus)).setText(entity.getPayStatus());
        ((TextView) findViewByID(R.id.orderNo)).setText(entity.orderNo);
        ((TextView) findViewByID(R.id.time)).setText(DateUtil.strFormatTimeStr(entity.createTime));
    }

    /**
     * bankId, tradeLogId and orderNo are sent to the server; amountText is only displayed.
     */
    public static void open(Context context, int bankId, int tradeLogId, String amountText, String orderNo) {
        Intent intent = new Intent(context, RentalCouponsUsedDetailActivity.class);
        intent.putExtra(EXTRA_BANK_ID, bankId);
        intent.putExtra(EXTRA_TRADE_LOG_ID, tradeLogId);
        intent.putExtra(EXTRA_AMOUNT, amountText);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        context.startActivity(intent);
    }
}
