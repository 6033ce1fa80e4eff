package stubs.sdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the pay providers' servers as the Alipay and WeChat SDK stand-ins see them: the trade
 * query. It asks the backend stand-in, http://&lt;treasure.server&gt;:8080/pay/query?&lt;key&gt;=&lt;value&gt;,
 * which answers "paid" only for an order it holds as paid. No server set, an unknown trade or any
 * error counts as unpaid.
 */
public final class PayServer {

    private PayServer() {
    }

    /**
     * key: "orderNo" (Alipay's out_trade_no) or "prepayId" (WeChat's prepay id)
     */
    public static boolean isPaid(String key, String value) {
        String server = System.getProperty("treasure.server");
        if (server == null || value == null) {
            return false;
        }
        try {
            URL url = new URL("http://" + server + ":8080/pay/query?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                return conn.getResponseCode() == 200
                        && "paid".equals(new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
