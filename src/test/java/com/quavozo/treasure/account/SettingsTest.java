/*
 * Runs the logged-in user's screens against the test backend. setUp reloads the backend and stores
 * account 10001 as the login user before each test. Each action is checked through what it leaves
 * behind: toasts, started intents, dialog state, MainData fields, or records in the backend's db,
 * which is read under its lock. The intro-page test logs out first, so the main screen shows its
 * intro buttons instead of forwarding to the account screen.
 */
package com.quavozo.treasure.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.extdata.UserData;
import com.quavozo.treasure.extdata.UserMessageSettingData;
import com.quavozo.treasure.ui.AboutFZBActivity;
import com.quavozo.treasure.ui.AboutUsActivity;
import com.quavozo.treasure.ui.FeedbackActivity;
import com.quavozo.treasure.ui.LoadWebViewActivity;
import com.quavozo.treasure.ui.TenantMoreActivity;
import com.quavozo.treasure.ui.TenantUserInfoActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;
import com.quavozo.treasure.ui.UserChangePasswrodActivity;
import com.quavozo.treasure.ui.UserMessageSettingActivity;
import com.quavozo.treasure.util.share.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.started;
import static com.quavozo.treasure.TestSupport.type;
import static com.quavozo.treasure.account.AccountTestUtil.assertToast;
import static com.quavozo.treasure.account.AccountTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change password, personal info, the settings screen and the intro web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend mBackend;
    /**
     * The tests set values on this object directly and then check what the screens changed in it.
     */
    private final MainData mData = (MainData) MainData.getInstance();

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        // Stores the account locally without a login request, so every screen starts already
        // logged in.
        TestSupport.login("13800000001", "tenant123");
    }

    private static void clickDialog(int id) {
        // Only the most recent dialog is reachable; a dialog opened earlier cannot be clicked
        // through this helper.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private String storedPassword() {
        synchronized (mBackend.db) {
            // Reads the server's own record, so the check sees what the server stored rather than
            // anything the app cached.
            return mBackend.userById("10001").get("password").getAsString();
        }
    }

    private static UserChangePasswrodActivity changePassword(String old, String new1, String new2) {
        UserChangePasswrodActivity a = Robolectric.buildActivity(UserChangePasswrodActivity.class).setup().get();
        type(a, R.id.oldPassword, old);
        type(a, R.id.newPassword, new1);
        type(a, R.id.newPassword2, new2);
        // Cleared so that a toast from an earlier call of this helper cannot pass the next check.
        ShadowToast.reset();
        click(a, R.id.btnSubmit);
        return a;
    }

    @Test
    public void changePasswordChecksThenStoresNewPassword() {
        // The first three cases fail on the screen's own checks, in order: old password under six
        // characters, the two new entries differing, and no letter in the new password.
        changePassword("12345", "abc1234", "abc1234");
        assertToast("旧密码长度不能少于6位");
        changePassword("tenant123", "abc1234", "abc1235");
        assertToast("两次输入的新密码不一致");
        changePassword("tenant123", "1234567", "1234567");
        assertToast("密码应包含字母");

        changePassword("wrong123", "abc1234", "abc1234");
        // Only the server can detect a wrong old password, so the wait covers the round trip, and
        // the stored password must stay unchanged.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast("原密码错误");
        assertEquals("tenant123", storedPassword());

        UserChangePasswrodActivity a = changePassword("tenant123", "abc1234", "abc1234");
        // On success the screen finishes, and the backend then holds the new password.
        TestSupport.idleUntil(a::isFinishing);
        assertToast("密码重置成功");
        assertEquals("abc1234", storedPassword());
    }

    @Test
    public void userInfoShowsLoginUser() {
        TenantUserInfoActivity a = Robolectric.buildActivity(TenantUserInfoActivity.class).setup().get();
        // The nickname and mobile come from account 10001, which setUp stored as the login user.
        assertEquals("张租客", ((TextView) a.findViewById(R.id.userNickName)).getText().toString());
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.userName)).getText().toString());
        click(a, R.id.supportBarRight);
        assertEquals(UserChangePasswrodActivity.class.getName(), started(a));
    }

    @Test
    public void aboutUsDialsCompany() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(a, R.id.callPhone);
        // The dial intent is started only after the confirm dialog's ok button is clicked.
        clickDialog(R.id.okBtn);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        TenantMoreActivity a = Robolectric.buildActivity(TenantMoreActivity.class).setup().get();
        click(a, R.id.checkAppUpgrade);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        clickDialog(R.id.btnOk);
        assertFalse(upgrade.isShowing());
        click(a, R.id.editpassword);
        assertEquals(UserChangePasswrodActivity.class.getName(), started(a));
        click(a, R.id.feedback);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // Empty feedback is refused on the screen with a toast; filled-in feedback is posted, and
        // the screen finishes.
        click(f, R.id.btnSubmit);
        assertToast("请输入您的意见");
        type(f, R.id.content, "希望增加夜间模式");
        click(f, R.id.btnSubmit);
        TestSupport.idleUntil(f::isFinishing);
        synchronized (mBackend.db) {
            JsonArray kept = mBackend.db.getAsJsonArray("feedbacks");
            // Reads element 0, the first kept feedback, and checks that it carries the logged-in
            // user's id.
            assertEquals("10001", kept.get(0).getAsJsonObject().get("userId").getAsString());
            assertEquals("希望增加夜间模式", kept.get(0).getAsJsonObject().get("content").getAsString());
        }
    }

    @Test
    public void messageSettingsEditAcceptAndMode() {
        UserMessageSettingData data = mData.getUserMessageSettingData();
        // Sets known starting values, so the two clicks below give a visible change: accept
        // becomes false and mode becomes 1.
        data.setAccept(true);
        data.setMode(0);
        UserMessageSettingActivity a = Robolectric.buildActivity(UserMessageSettingActivity.class).setup().get();
        click(a, R.id.accept);
        click(a, R.id.modeAll);
        assertFalse(data.isAccept());
        assertEquals(1, data.getMode());
    }

    @Test
    public void logoutReturnsToIntroAndStaysLoggedOut() {
        TenantMoreActivity a = Robolectric.buildActivity(TenantMoreActivity.class).setup().get();
        View loginOut = a.findViewById(R.id.loginOut);
        assertEquals(View.VISIBLE, loginOut.getVisibility());
        loginOut.performClick();
        clickDialog(R.id.btnOk);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TreasureMainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP removes the screens above the main one, so back cannot return to the logged-in
        // screens.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
        assertFalse(mData.getUserData().isUserLogin());
        // a restart reads the stored settings again
        UserData restarted = new UserData();
        restarted.onRestoreSettings(restarted.getSettings());
        assertNull(restarted.getLoginUser(false));
    }

    @Test
    public void introButtonsOpenTheWebPages() {
        // When logged out, the main screen shows its intro buttons instead of forwarding to the
        // account screen.
        mData.getUserData().logout();
        TreasureMainActivity a = Robolectric.buildActivity(TreasureMainActivity.class).setup().get();
        click(a, R.id.kyjIntroduction);
        Intent kyj = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadWebViewActivity.class.getName(), kyj.getComponent().getClassName());
        // These two extras carry the URL and the title that the web screen shows.
        assertEquals(ShareUtil.ABOUT_KYJ_URL, kyj.getStringExtra("extra_web_view_web_url"));
        assertEquals("关于快有家", kyj.getStringExtra("extra_web_view_web_title"));

        click(a, R.id.treasureIntroduction);
        Intent fzb = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutFZBActivity.class.getName(), fzb.getComponent().getClassName());
        assertEquals(ShareUtil.ABOUT_FZB_URL, fzb.getStringExtra("extra_web_view_web_url"));
        // The about screen's bar offers a Q&A button, which starts the web screen with the Q&A URL
        // and title.
        AboutFZBActivity about = Robolectric.buildActivity(AboutFZBActivity.class, fzb).setup().get();
        assertEquals("了解富租宝", ((TextView) about.findViewById(R.id.supportBarTitle)).getText().toString());
        assertEquals("Q&A", ((TextView) about.findViewById(R.id.supportBarRight)).getText().toString());
        click(about, R.id.supportBarRight);
        Intent qa = shadowOf(about).getNextStartedActivity();
        assertEquals(ShareUtil.FZB_QA_URL, qa.getStringExtra("extra_web_view_web_url"));
        assertEquals("富租宝Q&A", qa.getStringExtra("extra_web_view_web_title"));
        LoadWebViewActivity page = Robolectric.buildActivity(LoadWebViewActivity.class, qa).setup().get();
        assertEquals("富租宝Q&A", ((TextView) page.findViewById(R.id.supportBarTitle)).getText().toString());
        // a failed load: the WebView calls onPageFinished after onReceivedError, and the failure stays shown
        WebView web = page.findViewById(R.id.webView);
        // Calls the client's callbacks directly, in the order a failed load produces them; the
        // failure view must still be visible after onPageFinished.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, ShareUtil.FZB_QA_URL, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", ShareUtil.FZB_QA_URL);
        client.onPageFinished(web, ShareUtil.FZB_QA_URL);
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_layout_failed).getVisibility());
    }
}
