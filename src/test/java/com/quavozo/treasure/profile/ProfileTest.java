/*
 * Robolectric tests drive the broker's "my" tab of MainActivity, and the screens it opens, against
 * the test Backend, starting each test logged in as a broker. Tests change the backend's JSON db
 * only while holding its lock, because requests are answered off the main thread. They then wait
 * with TestSupport.idleUntil for the UI to catch up. profile() is the common entry: it gives the
 * broker an avatar URL, builds the tab and returns once the avatar bitmap shows. opened() consumes
 * the next started intent, so successive clicks are checked one start at a time.
 */
package com.quavozo.treasure.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.ui.AboutUsActivity;
import com.quavozo.treasure.ui.MainActivity;
import com.quavozo.treasure.ui.MyCommentListActivity;
import com.quavozo.treasure.ui.QRCodeActivity;
import com.quavozo.treasure.ui.TenantMoreActivity;
import com.quavozo.treasure.ui.TenantUserInfoActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;
import com.quavozo.treasure.ui.UserAccountActivity;
import com.quavozo.treasure.ui.UserLoginActivity;
import com.quavozo.treasure.ui.UserMessageListActivity;
import com.quavozo.treasure.ui.UserPerfectInfoAcyivity;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.util.api.ServiceOnOffManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

import stubs.backend.Backend;
import support.vx.thread.ThreadPoolFactory;

import static com.quavozo.treasure.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broker's profile tab and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Obtained again for each test from TestSupport.backend(); its db is the JSON the server
     * answers from, locked whenever a test reads or edits it.
     */
    private Backend mBackend;
    /**
     * Process-wide app state, so the logout, city and push-message flags set here are seen by
     * every activity built in the same test.
     */
    private final MainData mData = (MainData) MainData.getInstance();

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        TestSupport.login("13900000002", "broker123");
    }

    /**
     * Changes made through the returned record decide what the server answers next, which the
     * freeze and isAudit tests depend on.
     */
    private JsonObject broker() {
        return mBackend.userById("20001");
    }

    /**
     * Reads which drawable resource the duty switch was created from, so on and off are told apart
     * as ic_msetting_on or ic_msetting_off rather than by comparing bitmaps.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.ivUserServiceOnOff)).getDrawable()).getCreatedFromResId();
    }

    /** The "my" tab once the tab's own 5017 refresh brought the avatar. */
    private MainActivity profile() {
        // The avatar URL is written under the db lock so that a request already running does not
        // read the record mid-change. Its host comes from the treasure.server system property.
        synchronized (mBackend.db) {
            broker().addProperty("pictureUrl", "http://" + System.getProperty("treasure.server") + "/tximages/renthouse/pic.ashx?id=avatar-boy");
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_main_tab", "my")).setup().get();
        // Waits for the tab's layout to inflate and for the downloaded avatar; until then userLogo
        // holds the circle_loading placeholder.
        TestSupport.idleUntil(() -> a.findViewById(R.id.userLogo) != null && avatarShown(a));
        return a;
    }

    private static boolean avatarShown(Activity a) {
        ImageView logo = (ImageView) a.findViewById(R.id.userLogo);
        // Any BitmapDrawable not made from circle_loading counts as the loaded avatar.
        return logo.getDrawable() instanceof BitmapDrawable && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.circle_loading;
    }

    private static String opened(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by the latest click. If nothing was started, it returns null and getComponent
        // throws, failing the test.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileShowsUserFromServerAndLoggedOutPanelLeadsToLogin() {
        MainActivity a = profile();
        assertEquals("李经纪", text(a, R.id.username));
        assertEquals("认证通过", text(a, R.id.userPerferInfoType));
        // The expected city is whatever MainData currently holds, not a fixed name.
        assertEquals("所在地：" + mData.getCitySelected(), text(a, R.id.cityName));
        assertEquals(View.VISIBLE, a.findViewById(R.id.userInfoPannel).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loginPannel).getVisibility());

        // logged out elsewhere (settings), the tab opened again: the login panel leads to login
        mData.getUserData().logout();
        // Leaving for the home tab and coming back makes the my tab refresh and notice the logout.
        a.findViewById(R.id.mainTabHome).performClick();
        a.findViewById(R.id.mainTabMy).performClick();
        // The wait lets that refresh finish on the main looper before the panels are compared.
        TestSupport.idleUntil(() -> a.findViewById(R.id.loginPannel) != null && a.findViewById(R.id.loginPannel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.userInfoPannel).getVisibility());
        // Only the start of UserLoginActivity is checked; the test does not go into that screen.
        a.findViewById(R.id.login).performClick();
        assertEquals(UserLoginActivity.class.getName(), opened(a));
    }

    @Test
    public void logoutWhileTheTabLoadsHoldsAndALoggedOutStartShowsLogin() {
        // the tab's profile requests wait on the stand-in until the user has logged out
        MainActivity a;
        synchronized (mBackend.db) {
            a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_main_tab", "my")).setup().get();
            mData.getUserData().logout();
        }
        // Waits for the held requests to finish on their network threads, then idles the main
        // looper so their callbacks run before the login state is checked.
        TestSupport.idleUntil(() -> ThreadPoolFactory.getNetworkThreadActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The replies that arrive after logout must not log the user back in.
        assertFalse(mData.getUserData().isUserLogin());

        // started with nobody logged in, the tab shows the login panel
        MainActivity b = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_main_tab", "my")).setup().get();
        assertEquals(View.VISIBLE, b.findViewById(R.id.loginPannel).getVisibility());
    }

    @Test
    public void profileEntriesOpenTheirScreens() {
        MainActivity a = profile();
        // Each pair is a view id to click and the activity class its click must start; every click
        // happens on the same tab instance.
        Object[][] entries = {
                {R.id.userAccountView, UserAccountActivity.class}, {R.id.moreView, TenantMoreActivity.class},
                {R.id.aboutUs, AboutUsActivity.class}, {R.id.userDescView, TreasureMainActivity.class},
                {R.id.userInfoPannel, TenantUserInfoActivity.class}, {R.id.userPerferInfo, UserPerfectInfoAcyivity.class},
                {R.id.userCommentView, MyCommentListActivity.class}, {R.id.userChatView, UserMessageListActivity.class},
                {R.id.qrCodeView, QRCodeActivity.class}};
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), opened(a));
        }
    }

    @Test
    public void dutySwitchTogglesWorkStatusOnServerAndIcon() {
        MainActivity a = profile();
        assertTrue(a.findViewById(R.id.ivUserServiceOnOff).isEnabled());
        // The broker starts off duty. One click sends the change to the server, and the icon flips
        // only after the reply arrives.
        assertEquals(R.drawable.ic_msetting_off, icon(a));
        a.findViewById(R.id.ivUserServiceOnOff).performClick();
        TestSupport.idleUntil(() -> icon(a) == R.drawable.ic_msetting_on);
        // The server's copy now holds workStatus "1", the on value that load("1") also uses in the
        // next test.
        assertEquals("1", broker().get("workStatus").getAsString());

        // frozen on the server meanwhile: refused, icon and status stay
        synchronized (mBackend.db) {
            // The freeze is set under the lock between the two clicks, so the second toggle
            // request meets it.
            broker().addProperty("freeze", 1);
        }
        a.findViewById(R.id.ivUserServiceOnOff).performClick();
        // The refusal surfaces only as the generic network-error toast, so the wait keys on that
        // text.
        TestSupport.idleUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", broker().get("workStatus").getAsString());
        assertEquals(R.drawable.ic_msetting_on, icon(a));
    }

    @Test
    public void dutySwitchTellsTheListenerSetOnItsManager() {
        MainActivity a = profile();
        SimpleResult[] heard = new SimpleResult[1];
        // A second ServiceOnOffManager is bound to the same ImageView as the tab's own, which
        // shows that a manager drives whatever view it is given.
        ServiceOnOffManager manager = new ServiceOnOffManager(a, a.findViewById(R.id.ivUserServiceOnOff));
        // The one-element array lets the lambda hand the callback result out to the polling below.
        manager.setOnServiceOnOffListener(result -> heard[0] = result);
        // load("1") asks for the on state directly, without a click.
        manager.load("1");
        TestSupport.idleUntil(() -> heard[0] != null);
        assertTrue(heard[0].isTrue());
        assertEquals(R.drawable.ic_msetting_on, icon(a));
    }

    @Test
    public void dutySwitchDisabledUnlessAuditedAndNotFrozen() {
        // Each row holds the isAudit and freeze values to store and the status text the tab must
        // show for them.
        String[][] cases = {{"1", "0", "等待审核"}, {"0", "0", "审核未通过,保证金已退还"}, {"2", "1", "停止服务"}};
        for (String[] s : cases) {
            synchronized (mBackend.db) {
                broker().addProperty("isAudit", Integer.parseInt(s[0]));
                broker().addProperty("freeze", Integer.parseInt(s[1]));
            }
            // Each case builds a new activity. profile() rewrites the avatar URL each time, so its
            // wait for the avatar still holds.
            MainActivity a = profile();
            // profile() waits only for the avatar, so the status text is waited for separately.
            TestSupport.idleUntil(() -> s[2].equals(text(a, R.id.userPerferInfoType)));
            assertFalse(a.findViewById(R.id.ivUserServiceOnOff).isEnabled());
        }
    }

    @Test
    public void myCommentsListTheBrokersCommentsWithAverage() {
        // Built without extras, so the screen lists the logged-in broker's comments.
        MyCommentListActivity a = Robolectric.buildActivity(MyCommentListActivity.class, new Intent()).setup().get();
        ListView l = (ListView) a.findViewById(R.id.list);
        // A header row plus three comments make the count 4.
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 4);
        // the header's average: (5 + 4 + 3) / 3
        assertEquals(4f, ((android.widget.RatingBar) l.getAdapter().getView(0, null, l).findViewById(R.id.ratingBar)).getRating(), 0f);
        // Row 1 is the first comment after the header; passing a null convertView builds a fresh
        // row to read.
        View first = l.getAdapter().getView(1, null, l);
        assertEquals("回复消息有点慢。", text(first, R.id.comment));
        // The expected date goes through the same DateUtil formatting as the screen, so the check
        // does not depend on the time zone.
        assertEquals(DateUtil.getYyyyMmDd(new Date(1459648800000L)), text(first, R.id.time));
    }

    /** 37 more comments on the broker: 40 in all, a page of 35 and one of 5. */
    private void moreComments() {
        // The comments are appended under the db lock, with createTime growing by 1 ms per
        // comment.
        synchronized (mBackend.db) {
            for (int i = 0; i < 37; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("brokerId", "20001");
                c.addProperty("userName", "租客" + i);
                c.addProperty("comment", "评价" + i);
                c.addProperty("score", "4");
                c.addProperty("createTime", String.valueOf(1400000000000L + i));
                // Gson's getAsJsonArray returns the db's own array, so add() changes what the
                // server lists.
                mBackend.db.getAsJsonArray("comments").add(c);
            }
        }
    }

    @Test
    public void myCommentsPageAndRefreshAgainAfterAFailure() {
        moreComments();
        MyCommentListActivity a = Robolectric.buildActivity(MyCommentListActivity.class, new Intent()).setup().get();
        ListView l = (ListView) a.findViewById(R.id.list);
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 36); // the header and page 1
        View failed = a.findViewById(R.id.loading_layout_failed);
        // With the backend stopped, the pull-to-refresh request fails and the
        // loading_layout_failed view shows.
        TestSupport.stopBackend();
        TestSupport.pull(a.findViewById(R.id.swipeRefresh));
        TestSupport.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        // The backend obtained again does not carry the comments added earlier, so moreComments
        // runs again to restore 40 comments in all.
        mBackend = TestSupport.backend();
        moreComments();
        TestSupport.pull(a.findViewById(R.id.swipeRefresh)); // the failed refresh has ended, so a pull refreshes again
        TestSupport.idleUntil(() -> failed.getVisibility() != View.VISIBLE);
        // Building row 35, the last of 36, triggers the load of the next page: 36 + 5 gives 41.
        l.getAdapter().getView(35, null, l); // the last row asks for page 2
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 41);
    }

    @Test
    public void certificationInfoShowsSubmittedData() {
        // Built without extras; the fields are filled from the logged-in broker's certification
        // data.
        UserPerfectInfoAcyivity a = Robolectric.buildActivity(UserPerfectInfoAcyivity.class, new Intent()).setup().get();
        assertEquals("李经纪", text(a, R.id.editName));
        assertEquals("13900000002", text(a, R.id.editPhone));
        assertEquals("2012年", text(a, R.id.textWorking));
        assertEquals("李父", text(a, R.id.editEmergencyNmae));
        assertEquals("住宅/公寓", text(a, R.id.textWuYe));
        assertEquals("阳光花园", text(a, R.id.textXq));
        assertEquals("北京", text(a, R.id.textArea));
        assertEquals(View.GONE, a.findViewById(R.id.viewShops).getVisibility());
    }

    @Test
    public void messagesListShowDetailMarkReadAndDelete() {
        // Setting the flag first shows that merely opening the list clears it.
        mData.setNewPushMessage(true);
        UserMessageListActivity a = Robolectric.buildActivity(UserMessageListActivity.class, new Intent()).setup().get();
        assertFalse(mData.hasNewPushMessage());
        ListView l = (ListView) a.findViewById(R.id.list);
        TestSupport.idleUntil(() -> l.getAdapter().getCount() == 1);
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("欢迎加入", text(row, R.id.title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread).getVisibility());

        // The click opens a detail dialog and marks the message read, both in the row's unread dot
        // and in the server's record.
        shadowOf(l).performItemClick(0);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的经纪人资料已审核通过，欢迎加入。", ((TextView) d.findViewById(R.id.content)).getText().toString());
        // A freshly built row reflects the adapter's updated read state.
        assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.unread).getVisibility());
        synchronized (mBackend.db) {
            // isRead is stored as the string "1" once the message is read.
            assertEquals("1", mBackend.db.getAsJsonArray("messages").get(0).getAsJsonObject().get("isRead").getAsString());
        }

        // Delete in the dialog removes the message on the server. The wait needs both the success
        // toast and an empty adapter.
        d.findViewById(R.id.btnDelete).performClick();
        TestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && l.getAdapter().getCount() == 0);
        synchronized (mBackend.db) {
            assertEquals(0, mBackend.db.getAsJsonArray("messages").size());
        }
    }

    @Test
    public void qrCodeHoldsTheBrokersCard() throws Exception {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class, new Intent()).setup().get();
        // The image is read as a BitmapDrawable, and its pixels are copied row by row into an ARGB
        // int array.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // ZXing's HybridBinarizer turns the luminance into black and white for QRCodeReader, and
        // the UTF-8 hint keeps the Chinese name intact.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        // The decoded text is a MECARD carrying the broker's name and phone.
        assertEquals("MECARD:N:李经纪;TEL:13900000002;;", decoded);
    }
}
