/*
 * Robolectric tests for PaymentActivity's balance, Alipay and WeChat paths, for the JD and Alipay
 * recharge flows, and for the broker's wallet and statement screens. All of them run as the broker
 * against the Backend's JSON db. Orders are created directly with mBackend.newOrder and paid
 * through the UI, and paid() reads each order's flag back. An outside pay screen is imitated by
 * coverAndReturn, which takes the activity from pause back to resume so that the resume code
 * checks the outcome. The JD test also fetches the page the web view loaded and calls the Java
 * bridge method named in its button, just as the page would.
 */
package com.quavozo.treasure.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.ui.AccountActivity;
import com.quavozo.treasure.ui.PaymentActivity;
import com.quavozo.treasure.ui.RichAddMoneySuccessfulActivity;
import com.quavozo.treasure.ui.RichUserPublishRentalCouponsActivity;
import com.quavozo.treasure.ui.RichUserWithdrawActivity;
import com.quavozo.treasure.ui.UserAccountActivity;
import com.quavozo.treasure.ui.UserAccountStatementsActivity;
import com.quavozo.treasure.ui.UserRechargeActivity;
import com.quavozo.treasure.ui.WapPayWebViewActivity;
import com.quavozo.treasure.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment screen, the pay stand-ins and the broker wallet, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String BROKER = "13900000002";
    private Backend mBackend;
    /**
     * The app-wide singleton; the tests read the logged-in user's userPayResp, which the pay flows
     * set.
     */
    private final MainData mData = (MainData) MainData.getInstance();

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.login(BROKER, "broker123");
    }

    /**
     * The broker's record, looked up by id; callers that change it take the db lock themselves.
     */
    private JsonObject broker() {
        return mBackend.userById("20001");
    }

    /**
     * Returns the paid flag of the order with this number; an unknown number fails the test
     * instead of reading as unpaid.
     */
    private boolean paid(String orderNo) {
        synchronized (mBackend.db) {
            for (com.google.gson.JsonElement e : mBackend.db.getAsJsonArray("orders")) {
                if (orderNo.equals(e.getAsJsonObject().get("orderNo").getAsString())) {
                    return e.getAsJsonObject().get("paid").getAsBoolean();
                }
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    /**
     * Starts PaymentActivity with the order number, integer price and description extras, and
     * returns the controller so that tests can drive its lifecycle.
     */
    private ActivityController<PaymentActivity> payScreen(String orderNo, int price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num", price);
        intent.putExtra("extra_payment_price_info", "经纪人保证金");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    /** The pay provider's screen covers the app and goes away again. */
    private static void coverAndReturn(ActivityController<?> c) {
        // Pausing, stopping and restarting stands for the provider's app covering this one, and
        // the final resume is where the screen reacts to the pay result.
        c.pause().stop().restart().start().resume();
    }

    @Test
    public void balancePayPaysTheOrderOnlyWhenTheBalanceCovers() {
        // The broker starts with 800, so a 500 order is covered and leaves 300.
        String first = mBackend.newOrder("deposit", broker(), "500", "经纪人保证金");
        PaymentActivity a = payScreen(first, 500).get();
        assertEquals("500.00元", ((TextView) a.findViewById(R.id.paymentPrice)).getText().toString());
        a.findViewById(R.id.sumbit).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(paid(first));
        assertEquals("300", broker().get("amount").getAsBigDecimal().stripTrailingZeros().toPlainString());

        // A second 500 order is more than the remaining 300, so the screen toasts, stays open and
        // leaves the order unpaid.
        String second = mBackend.newOrder("deposit", broker(), "500", "经纪人保证金");
        PaymentActivity b = payScreen(second, 500).get();
        assertEquals("账户余额不足", toastAfter(() -> b.findViewById(R.id.sumbit).performClick()));
        assertFalse(b.isFinishing());
        assertFalse(paid(second));
    }

    @Test
    public void alipayAnswersCancelledUntilTheOrderIsPaid() {
        String orderNo = mBackend.newOrder("deposit", broker(), "500", "经纪人保证金");
        ActivityController<PaymentActivity> c = payScreen(orderNo, 500);
        PaymentActivity a = c.get();
        a.findViewById(R.id.payTypeAlipay).performClick();
        // While the order is unpaid, the Alipay path reports a cancelled payment and the screen
        // stays open after the return.
        assertEquals("取消支付", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        coverAndReturn(c);
        assertFalse(a.isFinishing());

        assertTrue(mBackend.pay(orderNo)); // the test's own call: the buyer paid at the provider
        // Once the order is paid in the db, the same click reports success and the next resume
        // finishes with RESULT_OK.
        assertEquals("支付成功", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        coverAndReturn(c);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // This path leaves userPayResp at -1, while the WeChat cancel test sees -2.
        assertEquals(-1, mData.getUserData().getLoginUser(false).userPayResp);
    }

    @Test
    public void weixinPayAnswersCancelledThroughTheEntryActivity() {
        String orderNo = mBackend.newOrder("deposit", broker(), "500", "经纪人保证金");
        ActivityController<PaymentActivity> c = payScreen(orderNo, 500);
        PaymentActivity a = c.get();
        a.findViewById(R.id.payTypeWeiXin).performClick();
        a.findViewById(R.id.sumbit).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The WeChat answer arrives as an activity started on the application, so the test waits
        // for it on the application's shadow.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry activity stores the response in the login user and finishes at once.
        assertTrue(entry.isFinishing());
        User user = mData.getUserData().getLoginUser(false);
        assertEquals(-2, user.userPayResp);
        // Returning to the pay screen with -2 stored keeps it open and leaves the order unpaid.
        coverAndReturn(c);
        assertFalse(a.isFinishing());
        assertFalse(paid(orderNo));
    }

    @Test
    public void rechargeByJdWapPageOpensTheSuccessPage() throws Exception {
        UserRechargeActivity a = Robolectric.buildActivity(UserRechargeActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.rechargeMoneyEdit)).setText("100");
        a.findViewById(R.id.okBtn).performClick(); // JD is the default pay type
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult wap = shadowOf(a).getNextStartedActivityForResult();
        // The JD path opens WapPayWebViewActivity for result, with the order number as a query
        // parameter of its URL.
        assertEquals(WapPayWebViewActivity.REQUEST_CODE_JD_PAY, wap.requestCode);
        String url = wap.intent.getStringExtra("extra_web_view_web_url");
        String orderNo = Uri.parse(url).getQueryParameter("orderNo");
        assertFalse(paid(orderNo));

        WapPayWebViewActivity page = Robolectric.buildActivity(WapPayWebViewActivity.class, wap.intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The web view must have loaded exactly the URL that was passed in the extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(mBackend.pay(orderNo)); // the test's own call: the buyer paid at the provider
        // what the served page's button calls
        Matcher m = Pattern.compile("clickOnAndroid\\('(\\w+)', (true|false), (\\d)\\)").matcher(fetch(url));
        assertTrue(m.find());
        // The bridge registered as appWapPay is called directly, because Robolectric's WebView
        // runs no JavaScript.
        WapPayWebViewActivity.JDPay bridge = (WapPayWebViewActivity.JDPay) shadowOf(web).getJavascriptInterface("appWapPay");
        bridge.clickOnAndroid(m.group(1), Boolean.parseBoolean(m.group(2)), Integer.parseInt(m.group(3)));
        assertTrue(page.isFinishing());
        // Delivers the web page's result to the recharge screen, which then opens the success page
        // with the recharged amount.
        shadowOf(a).receiveResult(wap.intent, shadowOf(page).getResultCode(), null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RichAddMoneySuccessfulActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100", next.getStringExtra("extra_recharge_money"));
        // The wallet goes from 800 to 900 after the 100 recharge.
        assertEquals("900", broker().get("amount").getAsBigDecimal().stripTrailingZeros().toPlainString());
    }

    @Test
    public void rechargeByAlipayReportsOrderInfoItCannotRead() throws Exception {
        UserRechargeActivity a = Robolectric.buildActivity(UserRechargeActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.rechargeMoneyEdit)).setText("100");
        // radioBtn3 switches the recharge to Alipay.
        a.findViewById(R.id.radioBtn3).performClick();
        assertEquals("获取订单信息失败", toastAfter(() -> {
            a.findViewById(R.id.okBtn).performClick();
            // the order is dropped before its sign info is asked for: the stand-in answers 404 in plain text
            long deadline = System.currentTimeMillis() + 10000;
            while (orders() == 0 && System.currentTimeMillis() < deadline) {
                Thread.yield();
            }
            synchronized (mBackend.db) {
                mBackend.db.remove("orders");
            }
        }));
        // The unreadable answer leaves the recharge screen open.
        assertFalse(a.isFinishing());
    }

    /**
     * Number of orders, or 0 when the array is missing, as it is after the removal above.
     */
    private int orders() {
        synchronized (mBackend.db) {
            return mBackend.db.has("orders") ? mBackend.db.getAsJsonArray("orders").size() : 0;
        }
    }

    /**
     * Reads the whole body served at url as UTF-8 text, which gives the HTML the web view would
     * show.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void walletShowsBalanceAndDepositRefundOnlyWhenItCanBeGivenBack() {
        UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        TextView money = a.findViewById(R.id.accountMoney);
        // Waits for the balance text before checking the deposit line and the refund button.
        TestSupport.idleUntil(() -> money.getText().toString().contains("800.00元"));
        assertEquals("保证金：500元", ((TextView) a.findViewById(R.id.earnestMoney)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.backMoney).getVisibility());

        synchronized (mBackend.db) {
            // With earnestStatus set to 0, the refund button is hidden once selectAccountMoney has
            // reloaded the account.
            broker().addProperty("earnestStatus", 0);
        }
        a.selectAccountMoney();
        TestSupport.idleUntil(() -> a.findViewById(R.id.backMoney).getVisibility() == View.GONE);
    }

    @Test
    public void statementsListTheMoneyMovesNewestFirst() {
        UserAccountStatementsActivity a = Robolectric.buildActivity(UserAccountStatementsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // There are two statements, and the newest is the 500 deposit payment, shown as -500.00.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("经纪人保证金", ((TextView) row.findViewById(R.id.logType)).getText().toString());
        assertEquals("-500.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void oldAccountScreenReachesWithdrawAndRentalCoupons() {
        // Logs in as the tenant instead of the broker for this screen.
        TestSupport.login("13800000001", "tenant123");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View loading = a.findViewById(R.id.loading_layout_loading);
        TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE);
        a.findViewById(R.id.drawView).performClick();
        Intent draw = shadowOf(a).getNextStartedActivity();
        assertEquals(RichUserWithdrawActivity.class.getName(), draw.getComponent().getClassName());
        // The expected extra is the tenant's richAmount turned into a float string the same way,
        // so 800 becomes "800.0".
        assertEquals("" + mBackend.userById("10001").get("richAmount").getAsFloat(), draw.getStringExtra("extra_payment_price_info"));
        a.findViewById(R.id.usedView).performClick();
        assertEquals(RichUserPublishRentalCouponsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
