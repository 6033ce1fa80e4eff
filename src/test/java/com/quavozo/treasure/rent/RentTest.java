/*
 * Robolectric tests cover a tenant managing landlords, paying rent partly from a subsidy and
 * paying a rent plan, all against the test Backend. They read and edit the backend's JSON db under
 * its lock. setUp logs the tenant in and sets the subsidy to 68. The pay tests share helpers:
 * payScreen() feeds in a landlord as if it had been picked from LandlordListActivity,
 * typeSmsCode() and typeIvCode() fill in both codes, and each test then checks the next started
 * screen and the order and user records. Private fields are read by reflection where the screen
 * shows no view for them.
 */
package com.quavozo.treasure.rent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.ui.AddLandLordActivity;
import com.quavozo.treasure.ui.LandlordListActivity;
import com.quavozo.treasure.ui.PaymentActivity;
import com.quavozo.treasure.ui.RentalCouponsUsedSuccessfulActivity;
import com.quavozo.treasure.ui.RichUserPublishRentalCouponsActivity;
import com.quavozo.treasure.ui.UserPaymentPlanActivityActivity;
import com.quavozo.treasure.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.backend.Backend;
import support.vx.lang.IvCode;

import static com.quavozo.treasure.TestSupport.text;
import static com.quavozo.treasure.TestSupport.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Landlords, paying rent with the subsidy and paying a rent plan, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RentTest {
    /**
     * The tenant's phone is both the login name and the prefix of its SMS-code keys in the db.
     */
    private static final String TENANT = "13800000001";
    private Backend mBackend;
    private final MainData mData = (MainData) MainData.getInstance();

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.login(TENANT, "tenant123");
        // the hub sets the subsidy (income - usedIncome) before it opens the pay screens
        mData.setUserPrice(68f);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Sends down, move and up events at x 10, from y 100 to 100 + dy, over 100 ms. A negative dy
     * drags the wheel content upward.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /**
     * Gson returns the db's own element, so fields read from it later show server changes made
     * after this call, as payRentPlan relies on.
     */
    private JsonObject db(String key, int index) {
        synchronized (mBackend.db) {
            return mBackend.db.getAsJsonArray(key).get(index).getAsJsonObject();
        }
    }

    /**
     * Gson maps the first entry of the named array to the entity the screens pass around; both
     * landlords and plans entries map to LandlordEntity.
     */
    private LandlordEntity entity(String key) {
        return new Gson().fromJson(db(key, 0), LandlordEntity.class);
    }

    /** Waits for the image code (built in the background, shown 1 s later) and types it. */
    private static void typeIvCode(Activity a) throws Exception {
        // The code object sits in the private field mIvCodeInstance, so it is read by reflection.
        Field f = a.getClass().getDeclaredField("mIvCodeInstance");
        f.setAccessible(true);
        // Runs up to 100 rounds of a 20 ms real sleep, which lets the background build finish,
        // plus 200 ms of looper time, which runs the delayed showing. If the field is still null
        // after that, getText throws and the test fails.
        for (int i = 0; i < 100 && f.get(a) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        type(a, R.id.ivCodeEdit, ((IvCode) f.get(a)).getText());
    }

    /** Asks the stand-in for an SMS code of type CODE_DRAW_MONEY through the screen and types it. */
    private void typeSmsCode(Activity a) {
        a.findViewById(R.id.getSmsCodeBtn).performClick();
        TestSupport.idleUntil(() -> {
            synchronized (mBackend.db) {
                JsonObject codes = mBackend.db.getAsJsonObject("smsCodes");
                // The db has no smsCodes object until the first code is issued, hence the null
                // check before the key lookup.
                return codes != null && codes.has(TENANT + ":CODE_DRAW_MONEY");
            }
        });
        synchronized (mBackend.db) {
            type(a, R.id.smsCodeEdit, mBackend.db.getAsJsonObject("smsCodes").get(TENANT + ":CODE_DRAW_MONEY").getAsString());
        }
    }

    /** The amount the pay screen asks the order for beyond the subsidy (its rechargePrice). */
    private static float restToPay(RichUserPublishRentalCouponsActivity a) throws Exception {
        // mInfoData's class is found at run time, and its friendPrice float is read from the
        // instance the screen holds. For example, price 100 with a subsidy of 68 gives 32.
        Field info = a.getClass().getDeclaredField("mInfoData");
        info.setAccessible(true);
        Field rest = info.getType().getDeclaredField("friendPrice");
        rest.setAccessible(true);
        return rest.getFloat(info.get(a));
    }

    /** The pay screen with the stand-in's landlord chosen through the landlord list's result. */
    private RichUserPublishRentalCouponsActivity payScreen() {
        // Built with no extras, so the screen starts without a landlord.
        RichUserPublishRentalCouponsActivity a = Robolectric.buildActivity(RichUserPublishRentalCouponsActivity.class).setup().get();
        a.findViewById(R.id.friendName).performClick();
        // The picker is started for result; receiveResult below answers this very intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity(); // the same start, kept apart from the for-result list
        assertEquals(LandlordListActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent data = new Intent();
        // The entity travels through TmpMemoryData under plot_info, the same key
        // LandlordListActivity uses when it returns a pick.
        mData.getTmpMemoryData().putIntentObject(data, "plot_info", entity("landlords"));
        // Delivering RESULT_OK with that data against the picker's intent makes the screen take
        // the landlord as chosen.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        return a;
    }

    /** Submits and waits until the screen starts another activity. */
    private static Intent submit(Activity a) {
        a.findViewById(R.id.sumbit).performClick();
        // Peeking leaves the intent in place; the next line removes it and returns it.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void landlordListPicksDeletesAndOpensAdd() {
        LandlordListActivity a = Robolectric.buildActivity(LandlordListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The backend starts with one landlord.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        // The bar's right button opens AddLandLordActivity.
        a.findViewById(R.id.supportBarRight).performClick();
        assertEquals(AddLandLordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王房东", text(row, R.id.friendName));
        row.findViewById(R.id.deleteBtn).performClick();
        // The delete is sent only from the confirmation dialog's okBtn.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);

        // reset() returns the db to its starting data, so the deleted landlord is back for the
        // pick check.
        mBackend.reset();
        a = Robolectric.buildActivity(LandlordListActivity.class).setup().get();
        ListView list2 = a.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list2.getAdapter().getCount() == 1);
        // Picking a row finishes the list with RESULT_OK and stores the entity in TmpMemoryData.
        // removeIntentObject then takes it back out by the result intent and key.
        shadowOf(list2).performItemClick(0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        LandlordEntity picked = mData.getTmpMemoryData().removeIntentObject(shadowOf(a).getResultIntent(), "plot_info");
        assertEquals("1", picked.id);
    }

    @Test
    public void addLandlordWithWheelDialogs() {
        AddLandLordActivity a = Robolectric.buildActivity(AddLandLordActivity.class).setup().get();
        type(a, R.id.name, "赵房东");
        type(a, R.id.houseAddress, "南山路1号");
        type(a, R.id.phone, "13600000009");
        type(a, R.id.housePrice, "2500");
        // Accepting the layout dialog without turning its wheels keeps its default rooms.
        a.findViewById(R.id.houseApartView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("2室1厅1卫1厨1阳台", text(a.getWindow().getDecorView(), R.id.houseApart));

        a.findViewById(R.id.houseArea).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.wheelView1)).setCurrentItem(2); // 广东 -> its cities
        drag(area.findViewById(R.id.wheelView2), -41); // one row up: 深圳 -> its areas
        ((WheelView) area.findViewById(R.id.wheelView3)).setCurrentItem(2);
        // The area text joins the three wheel picks with dashes.
        area.findViewById(R.id.okBtn).performClick();
        assertEquals("广东-深圳-南山区", text(a.getWindow().getDecorView(), R.id.houseArea));

        // radioBtn1 selects Alipay, whose name and account fields are typed next.
        a.findViewById(R.id.radioBtn1).performClick();
        type(a, R.id.zbfNameEdit, "赵房东");
        type(a, R.id.zfbNumberEdit, "zhao@example.com");
        // toastAfter runs the click and returns the toast it raised. Success also finishes the
        // screen.
        assertEquals("成功~", toastAfter(() -> a.findViewById(R.id.okBtn).performClick()));
        assertTrue(a.isFinishing());
        // A list built afterwards shows the new landlord as the second row, after the one already
        // in the db.
        LandlordListActivity l = Robolectric.buildActivity(LandlordListActivity.class).setup().get();
        ListView list = l.findViewById(R.id.listView);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        // The address line puts the area before the street address, separated by a space.
        assertEquals("广东-深圳-南山区 南山路1号", text(row, R.id.friendAddress));
        assertEquals("支付宝：zhao@example.com", text(row, R.id.account));
    }

    @Test
    public void addLandlordChecksAndStatuses() {
        AddLandLordActivity a = Robolectric.buildActivity(AddLandLordActivity.class).setup().get();
        // The checks run in order, so an empty form fails first on the name.
        assertEquals("请填写房东姓名", toastAfter(() -> a.findViewById(R.id.okBtn).performClick()));
        type(a, R.id.name, "钱房东");
        type(a, R.id.houseAddress, "北路2号");
        // A five-digit phone fails the phone check once the name and address are set.
        type(a, R.id.phone, "12345");
        assertEquals("请填写正确的房东电话", toastAfter(() -> a.findViewById(R.id.okBtn).performClick()));
        type(a, R.id.phone, "13600000009");
        // The layout text is typed straight in, skipping its dialog; with everything else filled,
        // the missing area is the only check left.
        type(a, R.id.houseApart, "1室1厅1卫1厨0阳台");
        type(a, R.id.housePrice, "2000");
        a.findViewById(R.id.radioBtn1).performClick();
        type(a, R.id.zbfNameEdit, "钱房东");
        type(a, R.id.zfbNumberEdit, "qian@example.com");
        assertEquals("请选择所在区域", toastAfter(() -> a.findViewById(R.id.okBtn).performClick()));

        // the stand-in's landlord (Alipay) opens with its Alipay account to edit
        AddLandLordActivity.open(a, entity("landlords"));
        // open() puts the entity into the intent it starts, and that same intent builds the edit
        // screen.
        AddLandLordActivity e = Robolectric.buildActivity(AddLandLordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("王房东", text(e.getWindow().getDecorView(), R.id.name));
        assertEquals("wangfd@example.com", text(e.getWindow().getDecorView(), R.id.zfbNumberEdit));
        assertEquals(View.VISIBLE, e.findViewById(R.id.zfbView).getVisibility());
        // changed into an account of the app (accountType 2): own account -8, unknown -7
        e.findViewById(R.id.radioBtn3).performClick();
        // The tenant's own phone is refused, then an unknown phone is refused, and the broker's
        // phone is accepted.
        type(e, R.id.kyjName, TENANT);
        assertEquals("不能添加自己的账号", toastAfter(() -> e.findViewById(R.id.okBtn).performClick()));
        type(e, R.id.kyjName, "13000000000");
        assertEquals("房东快有家账号不存在", toastAfter(() -> e.findViewById(R.id.okBtn).performClick()));
        type(e, R.id.kyjName, "13900000002");
        assertEquals("成功~", toastAfter(() -> e.findViewById(R.id.okBtn).performClick()));
        // The edit changes the existing first entry in place rather than adding a landlord.
        assertEquals(2, db("landlords", 0).get("accountType").getAsInt());
    }

    @Test
    public void payRentCoveredBySubsidy() throws Exception {
        // 50 is below the subsidy of 68, so submit goes straight to the success screen with no
        // payment step.
        RichUserPublishRentalCouponsActivity a = payScreen();
        type(a, R.id.price, "50");
        typeSmsCode(a);
        typeIvCode(a);
        Intent next = submit(a);
        assertEquals(RentalCouponsUsedSuccessfulActivity.class.getName(), next.getComponent().getClassName());
        synchronized (mBackend.db) {
            // usedIncome rises by the full 50. Together with the 88 in the next test, both totals
            // fit a starting value of 20: 20 + 50 and 20 + 68.
            assertEquals(70.0, mBackend.userById("10001").get("usedIncome").getAsDouble(), 0.001);
        }
        // The success screen is built from the intent that submit returned.
        RentalCouponsUsedSuccessfulActivity s = Robolectric.buildActivity(RentalCouponsUsedSuccessfulActivity.class, next).setup().get();
        assertEquals("房租支付成功", text(s.getWindow().getDecorView(), R.id.statusText));
    }

    @Test
    public void payRentWithRestThroughPaymentScreen() throws Exception {
        RichUserPublishRentalCouponsActivity a = payScreen();
        type(a, R.id.price, "100");
        typeSmsCode(a);
        typeIvCode(a);
        a.findViewById(R.id.sumbit).performClick();
        // 100 is above the subsidy, so submit starts PaymentActivity for result with request code
        // 100 instead of the success screen.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(100, pay.requestCode);
        String orderNo = db("orders", 0).get("orderNo").getAsString();
        // The order is only for the rest: 100 - 68 = 32.
        assertEquals("32.0", db("orders", 0).get("price").getAsString());

        assertTrue(mBackend.pay(orderNo)); // the test's own call pays the order
        // RESULT_OK from the payment screen makes the pay screen start the success screen,
        // carrying the order number.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(orderNo, next.getStringExtra("extra_orderNo"));
        RentalCouponsUsedSuccessfulActivity s = Robolectric.buildActivity(RentalCouponsUsedSuccessfulActivity.class, next).setup().get();
        View root = s.getWindow().getDecorView();
        // The status text is set after start-up, so it is waited for.
        TestSupport.idleUntil(() -> "房租支付成功".equals(text(root, R.id.statusText)));
        assertEquals("32.0元", text(root, R.id.rechargePrice));
        synchronized (mBackend.db) {
            // Only the 68 of subsidy used is added to usedIncome, not the whole 100.
            assertEquals(88.0, mBackend.userById("10001").get("usedIncome").getAsDouble(), 0.001);
        }
    }

    @Test
    public void payRentChecksAndStatuses() throws Exception {
        // Built without a landlord, so the local checks fire in order: empty amount, under 10,
        // over the single-payment cap, then no landlord.
        RichUserPublishRentalCouponsActivity a = Robolectric.buildActivity(RichUserPublishRentalCouponsActivity.class).setup().get();
        assertEquals("请输入支付房租金额", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        // A lone dot counts as an amount under 10.
        type(a, R.id.price, ".");
        assertEquals("支付房租金额不能小于10", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        // the part left to pay follows the amount down below the subsidy (68)
        type(a, R.id.price, "100");
        assertEquals(32f, restToPay(a), 0.001f);
        type(a, R.id.price, "50");
        assertEquals(0f, restToPay(a), 0.001f);
        type(a, R.id.price, "9");
        assertEquals("支付房租金额不能小于10", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        // 50001 is over the cap of 50000 for a single payment.
        type(a, R.id.price, "50001");
        assertEquals("单笔最多支付5万", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));
        type(a, R.id.price, "50");
        assertEquals("请选择房东", toastAfter(() -> a.findViewById(R.id.sumbit).performClick()));

        // With a landlord set, the code checks follow: a missing code, then the image code, then
        // the server's answer to a wrong SMS code.
        RichUserPublishRentalCouponsActivity b = payScreen();
        type(b, R.id.price, "50");
        assertEquals("请填写验证码", toastAfter(() -> b.findViewById(R.id.sumbit).performClick()));
        type(b, R.id.smsCodeEdit, "000000");
        // The SMS code is typed but the image code is still empty, so the image-code check refuses
        // the submit.
        assertEquals("校检码不正确", toastAfter(() -> b.findViewById(R.id.sumbit).performClick()));
        typeIvCode(b);
        assertEquals("验证码输入有误", toastAfter(() -> b.findViewById(R.id.sumbit).performClick())); // -2006
        // With both codes right, removing the landlord from the db leaves the server to refuse it.
        typeSmsCode(b);
        synchronized (mBackend.db) {
            mBackend.db.getAsJsonArray("landlords").remove(0);
        }
        assertEquals(" 房东未注册", toastAfter(() -> b.findViewById(R.id.sumbit).performClick())); // -7
    }

    @Test
    public void payRentPlan() throws Exception {
        // the plan list opens the plan's screen with its landlord entity
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough to host the start that open() makes.
        UserPaymentPlanActivityActivity.open(list, entity("plans"));
        // open() starts for result, and the plain started list is drained as in payScreen().
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        // The controller is kept so that the activity can be recreated from the same intent at the
        // end.
        ActivityController<UserPaymentPlanActivityActivity> c = Robolectric.buildActivity(UserPaymentPlanActivityActivity.class, intent).setup();
        UserPaymentPlanActivityActivity a = c.get();
        assertEquals("1500.0", text(a.getWindow().getDecorView(), R.id.price));
        // The subsidy of 68 set in setUp is shown as the user's price.
        assertEquals("68.0元", text(a.getWindow().getDecorView(), R.id.userPrice));
        typeSmsCode(a);
        typeIvCode(a);
        a.findViewById(R.id.sumbit).performClick();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, pay.requestCode);
        JsonObject order = db("orders", 0);
        // The order asks for the plan's price minus the subsidy, 1500 - 68 = 1432, and is linked
        // to plan 1.
        assertEquals("1432.0", order.get("price").getAsString());
        assertEquals("1", order.get("planId").getAsString());
        // The order is paid on the backend before the payment screen's result is delivered.
        assertTrue(mBackend.pay(order.get("orderNo").getAsString()));
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertEquals(RentalCouponsUsedSuccessfulActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // db() returns the live entry, so the plan's payStatus of 3 after payment is visible here.
        assertEquals(3, db("plans", 0).get("payStatus").getAsInt());
        // recreated from the same intent (a rotation, say), the plan is gone: the screen closes
        assertTrue(c.recreate().get().isFinishing());
    }
}
