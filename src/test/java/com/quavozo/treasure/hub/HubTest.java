/*
 * Robolectric tests for the tenant's rent-treasure hub (RichAccountActivity) and the screens it
 * opens: transfer in, payment, withdrawal, record lists, pay plans and sharing. Each test logs in
 * the tenant, builds a screen and waits with idleUntil until the asynchronous request has filled
 * its views. It then clicks through to the next started intent or checks the Backend's JSON db,
 * always under synchronized (mBackend.db). Multi-screen flows are driven by hand: the test takes a
 * started intent, builds that activity with it and returns its result code with receiveResult.
 * Money fields are compared after stripTrailingZeros, so 900.00 and 900 both read as "900".
 */
package com.quavozo.treasure.hub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavozo.treasure.Host;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.ui.AboutFZBActivity;
import com.quavozo.treasure.ui.LoadWebViewActivity;
import com.quavozo.treasure.ui.PaymentActivity;
import com.quavozo.treasure.ui.RentalCouponsExportDetailActivity;
import com.quavozo.treasure.ui.RentalCouponsUsedDetailActivity;
import com.quavozo.treasure.ui.RichAccountActivity;
import com.quavozo.treasure.ui.RichAddMoney;
import com.quavozo.treasure.ui.RichAddMoneySuccessfulActivity;
import com.quavozo.treasure.ui.RichInsuranceActivity;
import com.quavozo.treasure.ui.RichRentPayPlanListActivity;
import com.quavozo.treasure.ui.RichTreasureinfo;
import com.quavozo.treasure.ui.RichUserWithdrawActivity;
import com.quavozo.treasure.ui.TenantMoreActivity;
import com.quavozo.treasure.ui.UserPaymentPlanActivityActivity;
import com.quavozo.treasure.ui.UserRecordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.started;
import static com.quavozo.treasure.TestSupport.text;
import static com.quavozo.treasure.TestSupport.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rent-treasure account hub and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * The tenant's phone number, which is also the prefix of the smsCodes key that drawCode reads.
     */
    private static final String TENANT = "13800000001";
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.login(TENANT, "tenant123");
    }

    /**
     * Sets text on any TextView; on an EditText this fires its text watchers, which the clamping
     * check in transferInRulesShowTheirMessages depends on.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Reads a numeric field of user 10001 as a plain string without trailing zeros: 900.00 becomes
     * "900" and 1100.50 becomes "1100.5".
     */
    private String tenant(String key) {
        synchronized (mBackend.db) {
            return mBackend.userById("10001").get(key).getAsBigDecimal().stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Builds the hub and waits until its record list has at least one row before callers read the
     * header texts.
     */
    private RichAccountActivity hub() {
        RichAccountActivity a = Robolectric.buildActivity(RichAccountActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void hubShowsTheAccountAndReachesItsPages() {
        RichAccountActivity a = hub();
        assertEquals("800", text(a, R.id.amount));
        assertEquals("88", text(a, R.id.income));
        assertEquals("68", text(a, R.id.canUsed)); // income - usedIncome
        ListView list = a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // transfers in and out only
        // Row amounts are signed and have two decimals; the first row is an outgoing 200.
        assertEquals("-200.00", text(list.getAdapter().getView(0, null, list), R.id.money));

        a.findViewById(R.id.setting).performClick();
        assertEquals(TenantMoreActivity.class.getName(), started(a));
        a.findViewById(R.id.pro_info).performClick();
        assertEquals(AboutFZBActivity.class.getName(), started(a));
        a.findViewById(R.id.pro_anquan).performClick();
        assertEquals(RichInsuranceActivity.class.getName(), started(a));
        a.findViewById(R.id.planView).performClick();
        assertEquals(RichRentPayPlanListActivity.class.getName(), started(a));
        a.findViewById(R.id.drawView).performClick();
        // The withdraw intent carries the balance as a float string, so 800 arrives as "800.0",
        // not the "800" the hub shows.
        Intent draw = shadowOf(a).getNextStartedActivity();
        assertEquals(RichUserWithdrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("800.0", draw.getStringExtra("extra_payment_price_info"));
    }

    @Test
    public void productAndInsurancePagesAndServiceRules() {
        RichTreasureinfo info = Robolectric.buildActivity(RichTreasureinfo.class).setup().get();
        assertTrue(text(info, R.id.rich_info_text4_01).length() > 0);
        RichInsuranceActivity ins = Robolectric.buildActivity(RichInsuranceActivity.class).setup().get();
        assertEquals(ins.getString(R.string.rich_info_Insurance), text(ins, R.id.supportBarTitle));

        RichAddMoney a = Robolectric.buildActivity(RichAddMoney.class).setup().get();
        a.findViewById(R.id.pro_info).performClick();
        assertEquals(RichTreasureinfo.class.getName(), started(a));
        a.findViewById(R.id.xieyiView).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The service-rules link opens the web view with Host.RICH_ADDMONEY_URL as its URL extra.
        assertEquals(Host.RICH_ADDMONEY_URL, web.getStringExtra("extra_web_view_web_url"));
    }

    private RichAddMoney addMoneyScreen() {
        RichAddMoney a = Robolectric.buildActivity(RichAddMoney.class).setup().get();
        // Waits until the remaining allowance starts with "100,000", meaning the limit has loaded
        // and nothing is typed yet.
        TestSupport.idleUntil(() -> text(a, R.id.useAddMoney).startsWith("100,000"));
        return a;
    }

    @Test
    public void transferInRulesShowTheirMessages() {
        RichAddMoney a = addMoneyScreen();
        View ok = a.findViewById(R.id.okBtn);
        // The checks run in a fixed order: agreement checkbox, empty amount, zero amount, then the
        // 10 minimum. toastAfter returns the toast that each click raised.
        assertEquals("请阅读并同意《富租宝服务规则》", toastAfter(ok::performClick));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals("请输入转入金额", toastAfter(ok::performClick));
        type(a, R.id.edittextnew, "0");
        assertEquals("请输入正确的转入金额", toastAfter(ok::performClick));
        type(a, R.id.edittextnew, "9");
        assertEquals("转入金额不能少于10元", toastAfter(ok::performClick));
        type(a, R.id.edittextnew, "200000"); // clamped to the ceiling as it is typed
        // Typing 200000 leaves 100000 in the field and the remaining allowance drops to 0, so
        // 100000 is the ceiling.
        assertEquals("100000", text(a, R.id.edittextnew));
        assertEquals("0（元）", text(a, R.id.useAddMoney));
    }

    @Test
    public void transferInPaidFromTheBalanceRaisesTheHubAmount() {
        RichAddMoney a = addMoneyScreen();
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        type(a, R.id.edittextnew, "100");
        // The allowance is recomputed as the user types: 100000 - 100 = 99,900.
        assertEquals("99,900（元）", text(a, R.id.useAddMoney));
        a.findViewById(R.id.okBtn).performClick();
        // The transfer-in order is created asynchronously, and only then is PaymentActivity
        // started for result.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("富租宝转入", pay.intent.getStringExtra("extra_payment_price_info"));

        // PaymentActivity is built from the captured intent, just as the system would launch it.
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        ((RadioButton) p.findViewById(R.id.payTypeBalance)).setChecked(true);
        p.findViewById(R.id.sumbit).performClick();
        TestSupport.idleUntil(p::isFinishing);
        // Passes the payment screen's result code back to the transfer screen, which only then
        // opens the success page.
        shadowOf(a).receiveResult(pay.intent, shadowOf(p).getResultCode(), null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RichAddMoneySuccessfulActivity.class.getName(), next.getComponent().getClassName());
        // richAmount rises from 800 to 900, while the wallet falls by the same 100 to 1100.5.
        assertEquals("900", tenant("richAmount"));
        assertEquals("1100.5", tenant("amount")); // the wallet paid

        RichAddMoneySuccessfulActivity s = Robolectric.buildActivity(RichAddMoneySuccessfulActivity.class, next).setup().get();
        assertEquals("转入成功100元", text(s, R.id.rechargeInfoText));
        s.findViewById(R.id.submitInfoBtn).performClick();
        Intent records = shadowOf(s).getNextStartedActivity();
        assertEquals(UserRecordListActivity.class.getName(), records.getComponent().getClassName());
        // The success page opens the record list with type 1, the type whose rows show a + amount
        // in recordsPageByTenAndShowTheEmptyText.
        assertEquals(1, records.getIntExtra("extra_user_record_type", 0));
        s.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a confirm dialog, and its OK leads to a system chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
        // A newly built hub reads the raised balance of 900.
        assertEquals("900", text(hub(), R.id.amount));
    }

    /**
     * Opens the record list for the given type through the app's own extra key and waits until the
     * first rows arrive.
     */
    private ListView records(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRecordListActivity.class);
        intent.putExtra("extra_user_record_type", type);
        UserRecordListActivity a = Robolectric.buildActivity(UserRecordListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Clicks the content view of the first row and returns the started intent, taken from the
     * application's shadow because no activity is at hand here.
     */
    private static Intent tapFirstRow(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.content).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void recordRowsOpenTheirDetailFromTheStandIn() {
        // Type 2 rows show outgoing amounts, and the first is -200.00.
        ListView out = records(2);
        View row = out.getAdapter().getView(0, null, out);
        assertEquals("-200.00", text(row, R.id.money));
        assertEquals("处理中", text(row, R.id.desc));
        Intent intent = tapFirstRow(out);
        assertEquals(RentalCouponsExportDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity export = Robolectric.buildActivity(RentalCouponsExportDetailActivity.class, intent).setup().get();
        // Waits until the detail request has filled the account number, then checks the account
        // type and the unsigned amount.
        TestSupport.idleUntil(() -> text(export, R.id.accountId).startsWith("6222020000000000001"));
        assertEquals("银行卡", text(export, R.id.accountTypeName));
        assertEquals("200.00", text(export, R.id.amount));

        // Type 3 rows open the used-coupon detail, which loads the friend name, pay status and
        // order number.
        intent = tapFirstRow(records(3));
        assertEquals(RentalCouponsUsedDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity used = Robolectric.buildActivity(RentalCouponsUsedDetailActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> text(used, R.id.friendName).equals("王房东"));
        assertEquals("支付成功", text(used, R.id.payStatus));
        assertEquals("F201604030001", text(used, R.id.orderNo));
    }

    @Test
    public void recordsPageByTenAndShowTheEmptyText() {
        synchronized (mBackend.db) {
            JsonArray all = mBackend.db.getAsJsonArray("records");
            // The first record gets amount 12345, and 14 copies with tradeLogIds 10 to 23 are
            // appended, giving 15 matching rows: a full page of 10 plus 5.
            all.get(0).getAsJsonObject().addProperty("amount", 12345);
            for (int i = 0; i < 14; i++) {
                JsonObject r = all.get(0).getAsJsonObject().deepCopy();
                r.addProperty("tradeLogId", 10 + i);
                all.add(r);
            }
        }
        ListView list = records(1);
        assertEquals(10, list.getAdapter().getCount());
        // Large amounts get grouping separators and a leading + sign.
        assertEquals("+12,345.00", text(list.getAdapter().getView(0, null, list), R.id.money));
        // a failed next page is asked for again by the next load-more
        JsonObject tenant = mBackend.userById("10001");
        // Keeps the current token so it can be restored, since the replacement makes the next page
        // request fail.
        String token = tenant.get("safeToken").getAsString();
        synchronized (mBackend.db) {
            tenant.addProperty("safeToken", "expired");
        }
        // Rendering row 9, the last row of the first page, starts the load-more, which with the
        // bad token only raises the failure toast.
        assertEquals("加载失败", toastAfter(() -> list.getAdapter().getView(9, null, list)));
        synchronized (mBackend.db) {
            tenant.addProperty("safeToken", token);
        }
        list.getAdapter().getView(9, null, list); // the last row asks for the next page
        // 10 + 5 = 15 once the repeated request for page 2 succeeds.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 15);

        synchronized (mBackend.db) {
            // Swaps in an empty records array so the type-4 list gets no rows and shows its empty
            // layout.
            mBackend.db.add("records", new JsonArray());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRecordListActivity.class);
        intent.putExtra("extra_user_record_type", 4);
        UserRecordListActivity a = Robolectric.buildActivity(UserRecordListActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> a.findViewById(R.id.loading_layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关记录", text(a, R.id.loading_layout_empty_info));
    }

    /** The CODE_DRAW_MONEY code the stand-in last sent to the tenant, or null. */
    private String drawCode() {
        synchronized (mBackend.db) {
            JsonObject codes = mBackend.db.getAsJsonObject("smsCodes");
            // The key is the phone number and the code type joined by a colon; null until a
            // send-code request has stored a code.
            return codes == null || !codes.has(TENANT + ":CODE_DRAW_MONEY") ? null
                    : codes.get(TENANT + ":CODE_DRAW_MONEY").getAsString();
        }
    }

    /**
     * Fills the radioBtn1 form with the given amount and account holder, then asks for an SMS code
     * and waits until the Backend has stored it. Finally it types the given code, or the stored
     * one when code is null.
     */
    private RichUserWithdrawActivity withdrawScreen(String money, String code) {
        RichUserWithdrawActivity a = Robolectric.buildActivity(RichUserWithdrawActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.radioBtn1)).setChecked(true);
        type(a, R.id.drawMoneyEdit, money);
        type(a, R.id.zbfNameEdit, "张租客");
        type(a, R.id.zfbNumberEdit, "zhang@example.com");
        a.findViewById(R.id.getSmsCodeBtn).performClick();
        TestSupport.idleUntil(() -> drawCode() != null);
        type(a, R.id.smsCodeEdit, code != null ? code : drawCode());
        return a;
    }

    @Test
    public void withdrawLowersTheBalance() {
        RichUserWithdrawActivity a = withdrawScreen("300", null);
        // With the correct code, 300 out of 800 goes through: the screen finishes and richAmount
        // drops to 500.
        assertEquals("提现申请已提交", toastAfter(() -> a.findViewById(R.id.okBtn).performClick()));
        assertTrue(a.isFinishing());
        assertEquals("500", tenant("richAmount"));
        synchronized (mBackend.db) {
            JsonArray exports = mBackend.db.getAsJsonArray("exports");
            // The newest entry in exports records the account typed into the form.
            assertEquals("zhang@example.com", exports.get(exports.size() - 1).getAsJsonObject().get("alipayAccount").getAsString());
        }
    }

    @Test
    public void withdrawRefusesBadInputWrongCodeAndTooMuch() {
        // Starts with an empty amount and a code that cannot match, so each check can be reached
        // in turn.
        RichUserWithdrawActivity a = withdrawScreen("", "000000x");
        View ok = a.findViewById(R.id.okBtn);
        // The checks run amount, then account, then code; the balance check is only reached once
        // the code is correct.
        assertEquals("请输入提现金额", toastAfter(ok::performClick));
        type(a, R.id.drawMoneyEdit, "300");
        type(a, R.id.zfbNumberEdit, "");
        assertEquals("请填写支付宝账号", toastAfter(ok::performClick));
        type(a, R.id.zfbNumberEdit, "zhang@example.com");
        assertEquals("验证码输入有误", toastAfter(ok::performClick));
        type(a, R.id.drawMoneyEdit, "900");
        type(a, R.id.smsCodeEdit, drawCode());
        // 900 is more than the 800 balance, and the balance is unchanged after the refusal.
        assertEquals("提现金额不能大于账户余额", toastAfter(ok::performClick));
        assertEquals("800", tenant("richAmount"));
    }

    @Test
    public void payPlansOpenAndDelete() {
        RichRentPayPlanListActivity a = Robolectric.buildActivity(RichRentPayPlanListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // Exactly one plan is seeded for the tenant.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王房东", text(row, R.id.friendName));
        assertEquals("待支付", text(row, R.id.payStatus));
        row.performClick();
        assertEquals(UserPaymentPlanActivityActivity.class.getName(), started(a));

        // Deleting needs the confirm dialog's OK; afterwards the adapter is empty, the empty text
        // shows and the db's plans array is empty too.
        row.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("暂无付租计划", text(a, R.id.loading_layout_empty_info));
        synchronized (mBackend.db) {
            assertEquals(0, mBackend.db.getAsJsonArray("plans").size());
        }
    }

    @Test
    public void shareTheRedPacketLinkAndSeeTheShareRecord() {
        RichAccountActivity a = hub();
        a.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the share URL, the user id 10001 and a com=android
        // parameter.
        String link = Host.getShareURL() + "10001&com=android";
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        a.findViewById(R.id.shareList).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("extra_web_view_web_url");
        // The share-record page uses the record path and carries the user id as its last
        // parameter.
        assertTrue(url.contains("/share/packet/record?") && url.endsWith("&id=10001"));
    }
}
