/*
 * The result screen after paying rent with a rental subsidy. With no order number it shows success
 * straight away and hides the detail rows. Otherwise it queries the pay result for that order and
 * the login user. The static callback writes the status, trade price, recharge price and pay
 * status into the activity's fields, or shows a failure text and keeps the rows hidden.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.RentalCouponsPayResultApi;
import com.quavozo.treasure.api.impl.entity.PayResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 使用租房补贴支付房租成功页。订单号为空时（补贴足够，无需另行支付）只显示成功；
 * 否则按订单号查询支付结果并显示。
 */
public class RentalCouponsUsedSuccessfulActivity extends SupportActivity {

    /**
     * Read only by this class; open() passes the order number, which may be null or empty.
     */
    private static final String EXTRA_ORDERNO = "extra_orderNo";

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mStatusText;
    private TextView mTradePrice;
    private TextView mRechargePrice;
    private TextView mPayStatus;
    /**
     * Holds the price and pay-status rows; visible only after a successful query.
     */
    private View mResultView;

    public static void open(Context context, String orderNo) {
        Intent intent = new Intent(context, RentalCouponsUsedSuccessfulActivity.class);
        intent.putExtra(EXTRA_ORDERNO, orderNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_used_successful);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("支付房租");
        mStatusText = findViewByID(R.id.statusText);
        mTradePrice = findViewByID(R.id.tradePrice);
        mRechargePrice = findViewByID(R.id.rechargePrice);
        mPayStatus = findViewByID(R.id.payStatus);
        mResultView = findViewByID(R.id.resultView);
        findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String orderNo = getIntent().getStringExtra(EXTRA_ORDERNO);
        // A null or empty order number takes the no-query branch, so no user lookup or request
        // happens.
        if (EmptyUtil.isEmpty(orderNo)) {
            //补贴足够，已直接支付
            mStatusText.setText("房租支付成功");
            mResultView.setVisibility(View.GONE);
        } else {
            mStatusText.setText("正在查询支付结果...");
            // The callback reaches the activity through WeakObject, so a closed screen simply
            // drops the reply.
            RentalCouponsPayResultApi api = new RentalCouponsPayResultApi(new WeakAvailable(this));
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.setOrderNo(orderNo);
            api.execute(new PayResultApiCallback(this));
        }
    }

    /**
     * 查询订单的支付结果
     */
    private static class PayResultApiCallback extends ApiRequestSocketUiCallback.UiCallback<PayResult> {

        private WeakObject<RentalCouponsUsedSuccessfulActivity> mActivity;

        public PayResultApiCallback(RentalCouponsUsedSuccessfulActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<PayResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsUsedSuccessfulActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Requires status 0, an entity and its result. Prices are shown with 元 appended; for
            // example, a tradePrice of 1500 shows as 1500元.
            if (response != null && response.getStatusCode() == 0 && response.getEntity() != null && response.getEntity().result != null) {
                PayResult result = response.getEntity().result;
                activity.mStatusText.setText(result.tradeStatusDesc);
                activity.mTradePrice.setText(result.tradePrice + "元");
                activity.mRechargePrice.setText(result.rechargePrice + "元");
                activity.mPayStatus.setText(result.payStatusDesc);
                activity.mResultView.setVisibility(View.VISIBLE);
            } else {
                // Any other reply, including a null response, replaces the waiting text and hides
                // the detail rows.
                activity.mStatusText.setText("查询支付结果失败");
                activity.mResultView.setVisibility(View.GONE);
            }
        }
    }
}
