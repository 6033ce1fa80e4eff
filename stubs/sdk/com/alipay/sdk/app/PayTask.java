package com.alipay.sdk.app;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask). Like the real one it blocks,
 * so it runs off the UI thread, and answers "resultStatus={...};memo={...};result={...}".
 * <p>
 * The trade is "paid" only when the pay server already holds it as paid: the stand-in asks
 * http://&lt;treasure.server&gt;:8080/alipay/query?out_trade_no=... (the backend stand-in) and gets
 * TRADE_SUCCESS or WAIT_BUYER_PAY. Anything else, or no server set, answers 6001 (cancelled).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        if (m.find() && "TRADE_SUCCESS".equals(query(m.group(1)))) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static String query(String tradeNo) {
        String server = System.getProperty("treasure.server");
        if (server == null) {
            return null;
        }
        try {
            URL url = new URL("http://" + server + ":8080/alipay/query?out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8").trim();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
