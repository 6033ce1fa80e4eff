/*
 * Drives the broker-facing screens under Robolectric against an in-process Backend whose JSON db
 * the tests read and change while holding its monitor. setUp fetches the Backend and logs in as a
 * broker before each test. Helpers then do four jobs: open MainActivity and wait for its first
 * page of orders, find a list row by its bound user name, click through the latest dialog, and
 * upload an image through UploadImageCustomView. Each test performs UI actions and waits on
 * TestSupport.idleUntil until the asynchronous result appears. It then checks both the views and
 * the db record the action changed.
 */
package com.quavozo.treasure.broker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.ui.BrokerAddServiceRecordActivity;
import com.quavozo.treasure.ui.BrokerRefuseRefundActivity;
import com.quavozo.treasure.ui.BrokerUploadRentContractActivity;
import com.quavozo.treasure.ui.MainActivity;
import com.quavozo.treasure.ui.ServiceDataListActivity;
import com.quavozo.treasure.ui.UserBrokerRentOrderFragment;
import com.quavozo.treasure.ui.UserProfileFragment;
import com.quavozo.treasure.ui.UserPublishHouseListFragment;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.widget.CustomGroupLayout;
import com.quavozo.treasure.widget.UploadImageCustomView;
import com.quavozo.treasure.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Date;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broker's home: orders, refunds, contracts, calls and service records, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrokerHomeTest {
    /**
     * Decoded once for the class; these bytes are written into every picked or captured file so
     * each upload carries real image data.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(TestSupport.PNG_BASE64);
    private Backend mBackend;
    /**
     * The first test polls this singleton's login user to tell when MainActivity has finished
     * loading the user.
     */
    private final MainData mData = (MainData) MainData.getInstance();

    @Before
    public void setUp() {
        // Reassigned in every setUp because the failing-list test stops the backend and replaces
        // this field mid-test.
        mBackend = TestSupport.backend();
        TestSupport.login("13900000002", "broker123");
    }

    /**
     * Returns the live db record, not a copy, so assertions see whatever the app's requests wrote.
     * It holds the same db monitor the tests take when editing db. When no serviceId matches it
     * fails with an AssertionError carrying the id rather than returning null.
     */
    private JsonObject order(String serviceId) {
        synchronized (mBackend.db) {
            for (com.google.gson.JsonElement e : mBackend.db.getAsJsonArray("brokerServices")) {
                if (serviceId.equals(e.getAsJsonObject().get("serviceId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(serviceId);
    }

    /**
     * Polls rather than asserting once, because the toast only appears after the asynchronous
     * request completes.
     */
    private static void toast(String expected) {
        TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gives null until the content fragment has inflated its list, which is why home() checks for
     * null before reading the adapter.
     */
    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    /** The home tab with its first page loaded. */
    private MainActivity home() {
        // setup() runs create, start and resume; the wait then holds until the adapter has at
        // least one row, meaning the first page arrived.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
        return a;
    }

    /** The bound row of the list item with this user name. */
    private static View row(Activity a, String userName) {
        // Binds each position into a fresh view with getView(i, null, l) and compares its userName
        // text. The first match wins, so a duplicate name later in the list is never reached.
        ListView l = list(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (userName.equals(text(v, R.id.userName))) {
                return v;
            }
        }
        throw new AssertionError(userName);
    }

    private static void clickDialog(int id) {
        // Uses whichever dialog was shown last; callers must already have opened the one they
        // mean, or this clicks a stale dialog or fails on null.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    private static void okOnConfirm() {
        // Waits for a showing dialog first, since clicking OK before the confirm dialog appears
        // would hit nothing or an older dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialog(R.id.btnOk);
    }

    private static Fragment tab(MainActivity a) {
        // Fragment transactions commit asynchronously, so the container may be empty right after
        // setup or a tab click.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentContainer) != null);
        return a.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** Picks a photo from the gallery (the picked image is a file:// Uri) and waits for its upload. */
    private static void uploadFromGallery(Activity a, UploadImageCustomView view) throws Exception {
        // Counting first lets the final wait detect exactly one added picture.
        int before = view.getPicsCount();
        view.findViewById(R.id.upload_add_btn).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView)).setCurrentItem(1);
        clickDialog(R.id.okBtn);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(PNG);
        }
        // Delivers RESULT_OK to onActivityResult with the same intent that was started, so the
        // request code matches.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        TestSupport.idleUntil(() -> view.getPicsCount() == before + 1);
    }

    /** Answers the system's scan_file call with the file's own Uri. */
    public static class MediaScan extends ContentProvider {
        /**
         * Answers every method name the same way: arg is treated as a file path and returned as a
         * file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded; the other operations below are never
         * exercised and return null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void homeLoadsUserOpensTabsReloadsAndExitsOnDoubleBack() throws Exception {
        synchronized (mBackend.db) {
            // The name is changed before MainActivity starts, so seeing it in MainData proves the
            // user was reloaded from the backend.
            mBackend.userById("20001").addProperty("realName", "李经纪人");
        }
        // on the home tab only MainActivity itself loads the user
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(() -> "李经纪人".equals(mData.getUserData().getLoginUser(false).realName));
        assertTrue(tab(home) instanceof UserBrokerRentOrderFragment);
        // The extra_main_tab value "my" makes the activity open on the profile tab instead of the
        // order tab.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_main_tab", "my")).setup().get();
        assertTrue(tab(a) instanceof UserProfileFragment);
        a.findViewById(R.id.mainTabHouse).performClick();
        TestSupport.idleUntil(() -> tab(a) instanceof UserPublishHouseListFragment);

        // Reflection is needed because onActivityResult is protected. Request code 1001 is the one
        // the refuse-refund flow uses, and RESULT_OK makes the activity return to the order tab.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(a, 1001, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> tab(a) instanceof UserBrokerRentOrderFragment);

        // The first back press only shows the exit toast and keeps the activity; a second press
        // finishes it.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedHomeKeepsItsTabAndLetsTheOldScreenGo() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity first = c.get();
        first.findViewById(R.id.mainTabMy).performClick();
        // After recreate the new instance must restore the selected tab, and the static
        // MainActivity.mList must have dropped the destroyed first instance.
        c.recreate();
        assertTrue(c.get().findViewById(R.id.mainTabMy).isSelected());
        assertTrue(tab(c.get()) instanceof UserProfileFragment);
        assertFalse(MainActivity.mList.contains(first));
    }

    @Test
    public void ordersShowTenRowsAPageLoadMoreRefreshAndSwitchTabs() {
        MainActivity a = home();
        ListView l = list(a);
        // Pages hold 10 rows, so the first load shows 10 of the 12 running orders.
        assertEquals(10, l.getAdapter().getCount());
        View first = row(a, "王先生");
        assertEquals("200元", text(first, R.id.orderPrice));
        // Both times are formatted by DateUtil from the record's millisecond values, so the check
        // follows the device's time zone.
        assertEquals(DateUtil.getYyyyMmDdHm(new Date(1459476000000L)), text(first, R.id.dateTime));
        assertEquals("城南区/城南/阳光花园", text(first, R.id.address));
        assertEquals("王先生在" + DateUtil.getYyyyMmDdHm(new Date(1459479600000L)) + "申请退款", text(first, R.id.textStr1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnYes).getVisibility());
        // An order with no linked house shows this fallback text in place of an address.
        assertEquals("未选择相关房源", text(row(a, "周女士"), R.id.address));
        // the avatar comes from the stand-in through HeadViewDisplayer
        ImageView avatar = (ImageView) l.getAdapter().getView(0, null, l).findViewById(R.id.image);
        // The avatar counts as loaded once its drawable was no longer created from the
        // default_loading placeholder.
        TestSupport.idleUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_loading);

        // the last row asks for the next page: 12 running orders in all
        l.getAdapter().getView(9, null, l);
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 12);

        // pull to refresh starts again from page 1
        TestSupport.pull(a.findViewById(R.id.swipeRefresh));
        // Refresh resets to page 1, so the count drops back from 12 to 10.
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 10);

        // The second state tab holds 2 orders here, and its rows hide the call button.
        a.findViewById(R.id.broker_rent_2).performClick();
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 2);
        assertEquals(View.GONE, row(a, "韩先生").findViewById(R.id.contant_mobile).getVisibility());
    }

    @Test
    public void emptyAndFailedListsShowTheirStatesAndRetry() {
        synchronized (mBackend.db) {
            // JsonObject.add replaces the existing brokerServices array with an empty one, so the
            // home list gets no orders.
            mBackend.db.add("brokerServices", new com.google.gson.JsonArray());
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.idleUntil(() -> a.findViewById(R.id.loading_layout_empty) != null
                && a.findViewById(R.id.loading_layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关数据", ((TextView) a.findViewById(R.id.loading_layout_empty_info)).getText().toString());
        // The list container is hidden while the empty state is visible.
        assertEquals(View.GONE, a.findViewById(R.id.swipeRefresh).getVisibility());

        // With the backend stopped the record list's request fails; the retry click only succeeds
        // because a backend is started again first.
        TestSupport.stopBackend();
        ServiceDataListActivity s = Robolectric.buildActivity(ServiceDataListActivity.class,
                new Intent().putExtra("SERVICEID", "S002")).setup().get();
        TestSupport.idleUntil(() -> s.findViewById(R.id.loading_layout_failed).getVisibility() == View.VISIBLE);
        mBackend = TestSupport.backend();
        s.findViewById(R.id.loading_layout_failed).performClick();
        TestSupport.idleUntil(() -> list(s).getAdapter().getCount() == 1);
        // After a successful retry the loading indicator must be hidden as well.
        assertEquals(View.GONE, s.findViewById(R.id.loading_layout_loading).getVisibility());
    }

    @Test
    public void deleteRecordAndAgreeRefundReloadTheList() {
        MainActivity a = home();
        row(a, "王先生").findViewById(R.id.btnYes).performClick();
        okOnConfirm();
        toast("操作成功!");
        // Agreeing to the refund moves the order to state 4 in the db.
        assertEquals(4, order("S001").get("state").getAsInt());

        a.findViewById(R.id.broker_rent_2).performClick();
        // That order now lists under the second tab, which therefore has 3 rows instead of 2.
        TestSupport.idleUntil(() -> list(a).getAdapter().getCount() == 3);
        row(a, "韩先生").findViewById(R.id.delData).performClick();
        okOnConfirm();
        toast("删除成功!");
        TestSupport.idleUntil(() -> list(a).getAdapter().getCount() == 2);
        // Deleting only marks the record with agentDeleted; it stays in db, but the list reload
        // drops it to 2 rows.
        assertTrue(order("S013").has("agentDeleted"));
    }

    @Test
    public void refuseRefundChecksReasonAndPhotosThenReturnsOk() throws Exception {
        MainActivity a = home();
        row(a, "王先生").findViewById(R.id.btnNo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // 1001 is the request code the home screen later handles in onActivityResult to reload.
        assertEquals(1001, started.requestCode);
        BrokerRefuseRefundActivity r = Robolectric.buildActivity(BrokerRefuseRefundActivity.class, started.intent).setup().get();

        // Validation runs in a fixed order: first the reason text, then the contract photos, each
        // submit stopping at the first missing item.
        r.findViewById(R.id.submit_bt).performClick();
        assertEquals("请填写拒绝退款理由", ShadowToast.getTextOfLatestToast());
        ((TextView) r.findViewById(R.id.input_et)).setText("客户已入住，服务已完成");
        r.findViewById(R.id.submit_bt).performClick();
        assertEquals("请上传租房合同照片", ShadowToast.getTextOfLatestToast());

        uploadFromGallery(r, (UploadImageCustomView) r.findViewById(R.id.uploadView));
        r.findViewById(R.id.submit_bt).performClick();
        TestSupport.idleUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        JsonObject o = order("S001");
        // A refused refund ends in state 3, with the reason stored on the order.
        assertEquals(3, o.get("state").getAsInt());
        assertEquals("客户已入住，服务已完成", o.get("refuseReason").getAsString());
    }

    @Test
    public void uploadContractTakesPhotosAndSubmits() throws Exception {
        MainActivity a = home();
        row(a, "赵女士").findViewById(R.id.uploadContract).performClick();
        BrokerUploadRentContractActivity c = Robolectric.buildActivity(BrokerUploadRentContractActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        UploadImageCustomView view = (UploadImageCustomView) c.findViewById(R.id.uploadView);
        // Submitting with no photos is rejected, so the activity stays open.
        c.findViewById(R.id.submit_bt).performClick();
        assertFalse(c.isFinishing());

        // camera: the picture is written to the file the Intent names (the system's media
        // scanner, which Android asks about file:// camera outputs, is stood in for by MediaScan)
        Robolectric.setupContentProvider(MediaScan.class, "media");
        view.findViewById(R.id.upload_add_btn).performClick();
        // OK without moving the wheel takes the first choice, which starts ACTION_IMAGE_CAPTURE.
        clickDialog(R.id.okBtn);
        Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data; the view reads the picture from the EXTRA_OUTPUT
        // file, so it must be written before the result arrives.
        try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
            os.write(PNG);
        }
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> view.getPicsCount() == 1);

        uploadFromGallery(c, view);
        c.findViewById(R.id.submit_bt).performClick();
        TestSupport.idleUntil(c::isFinishing);
        // Submitting moves the order to state 7 and stores the upload view's guid on it.
        assertEquals(7, order("S002").get("state").getAsInt());
        assertEquals(view.getGuid(), order("S002").get("guid").getAsString());
    }

    @Test
    public void callCustomerConfirmsThenDials() {
        MainActivity a = home();
        row(a, "王先生").findViewById(R.id.contant_mobile).performClick();
        assertEquals("确定要联系客户吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Confirming starts ACTION_DIAL with a tel: Uri of the customer's number, not ACTION_CALL,
        // so nothing is dialled automatically.
        clickDialog(R.id.btnOk);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000010", dial.getDataString());
    }

    @Test
    public void serviceRecordsListAndAddChecksTimeContentAndPhotos() throws Exception {
        MainActivity a = home();
        row(a, "赵女士").findViewById(R.id.serviceData).performClick();
        ServiceDataListActivity s = Robolectric.buildActivity(ServiceDataListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The order's single existing record shows one picture, so only picture1 is visible.
        TestSupport.idleUntil(() -> list(s).getAdapter().getCount() == 1);
        View record = list(s).getAdapter().getView(0, null, list(s));
        assertEquals("带客户看房两套", text(record, R.id.serviceContent));
        assertEquals(View.VISIBLE, record.findViewById(R.id.picture1).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.picture2).getVisibility());

        s.findViewById(R.id.commentBtn).performClick();
        BrokerAddServiceRecordActivity r = Robolectric.buildActivity(BrokerAddServiceRecordActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        // Checks run in the order service time, content, photos; each submit reports only the
        // first missing one.
        r.findViewById(R.id.submit_bt).performClick();
        assertEquals("请填写服务时间", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.service_time_cv).performClick();
        // OK on the date picker without scrolling keeps the current date, so the value equals
        // today's date formatted by DateUtil.
        clickDialog(R.id.okBtn);
        String today = DateUtil.getYyyyMmDd(new Date());
        assertEquals(today, ((CustomGroupLayout) r.findViewById(R.id.service_time_cv)).getValue());
        r.findViewById(R.id.submit_bt).performClick();
        assertEquals("请填写服务记录内容", ShadowToast.getTextOfLatestToast());
        ((TextView) r.findViewById(R.id.input_et)).setText("陪同客户签约");
        r.findViewById(R.id.submit_bt).performClick();
        assertEquals("请上传服务照片", ShadowToast.getTextOfLatestToast());

        uploadFromGallery(r, (UploadImageCustomView) r.findViewById(R.id.uploadView));
        r.findViewById(R.id.submit_bt).performClick();
        TestSupport.idleUntil(r::isFinishing);
        synchronized (mBackend.db) {
            // The new record is appended after the one existing record, at index 1.
            JsonObject added = mBackend.db.getAsJsonArray("brokerServiceRecords").get(1).getAsJsonObject();
            assertEquals(today, added.get("serviceTime").getAsString());
            assertEquals("陪同客户签约", added.get("serviceContent").getAsString());
        }
        // Reopening the list for the same SERVICEID confirms the new record is returned, giving 2
        // rows.
        ServiceDataListActivity again = Robolectric.buildActivity(ServiceDataListActivity.class,
                new Intent().putExtra("SERVICEID", "S002")).setup().get();
        TestSupport.idleUntil(() -> list(again).getAdapter().getCount() == 2);
    }
}
