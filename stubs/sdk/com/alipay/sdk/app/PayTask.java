package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.sdk.PayServer;

/**
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask). Like the real one it blocks,
 * so it runs off the UI thread, and answers "resultStatus={...};memo={...};result={...}".
 * <p>
 * It answers 6001 (cancelled) unless the pay server already holds the trade (out_trade_no) as paid
 * ({@link PayServer}); then 9000.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored; the real SDK shows a loading view when it is true.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        if (m.find() && PayServer.isPaid("orderNo", m.group(1))) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
