/*
 * Exercises the account screens against the test backend, which setUp reloads before each test.
 * login types credentials, clears toasts and waits for the screen's answer. smsCode asks the
 * backend for a code and reads it back from the server's smsCodes table, so registration and reset
 * can use a real code. Results pass between screens as the framework would pass them: the register
 * result is fed back to the login screen with receiveResult.
 */
package com.quavozo.treasure.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.ui.RichAccountActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;
import com.quavozo.treasure.ui.UserLoginActivity;
import com.quavozo.treasure.ui.UserRegisterActivity;
import com.quavozo.treasure.ui.UserResetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.type;
import static com.quavozo.treasure.account.AccountTestUtil.assertToast;
import static com.quavozo.treasure.account.AccountTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and reset a forgotten password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    /**
     * The mobile of a preloaded account that the tests below expect to have password tenant123 and
     * user id 10001.
     */
    private static final String TENANT = "13800000001";
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
    }

    private static User loginUser() {
        // A null return is treated by these tests as meaning that no one is logged in.
        return ((MainData) MainData.getInstance()).getUserData().getLoginUser(false);
    }

    /** Types name and password into a new login screen and waits for the answer. */
    private static UserLoginActivity login(String name, String password) {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.username, name);
        type(a, R.id.password, password);
        // Reset before the click so that the wait below ends on this login's reply rather than on
        // an earlier toast.
        ShadowToast.reset();
        click(a, R.id.login);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    /** Asks the stand-in for a code of type for the mobile on the screen, waits for the screen's reply and returns it. */
    private String smsCode(Activity a, String mobile, String type) {
        type(a, R.id.mobile, mobile);
        click(a, R.id.getSmsCode);
        // There are two waits in order: first the code must appear in the server's table under the
        // key mobile:type, then the screen's sent toast confirms that its own reply arrived.
        TestSupport.idleUntil(() -> {
            synchronized (mBackend.db) {
                JsonObject codes = mBackend.db.getAsJsonObject("smsCodes");
                // smsCodes may be absent until the first code is issued, hence the null check.
                return codes != null && codes.has(mobile + ":" + type);
            }
        });
        TestSupport.idleUntil(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (mBackend.db) {
            return mBackend.db.getAsJsonObject("smsCodes").get(mobile + ":" + type).getAsString();
        }
    }

    @Test
    public void loginChecksFieldsAndPassword() {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Empty fields are caught on the screen before any request is made, so the toast is
        // already there without idling.
        click(a, R.id.login);
        assertToast("请输入登录账号");
        type(a, R.id.username, TENANT);
        click(a, R.id.login);
        assertToast("请输入登录密码");

        a = login(TENANT, "wrong123");
        assertToast("用户名或密码错误");
        assertFalse(a.isFinishing());
        // The login button is enabled again after a failure, so the user can retry.
        assertTrue(a.findViewById(R.id.login).isEnabled());
        assertNull(loginUser());
    }

    @Test
    public void loginStoresUserAndTreasureMainForwardsToAccount() {
        UserLoginActivity a = login(TENANT, "tenant123");
        assertToast("登录成功");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("10001", loginUser().userId);
        // A new login screen fills in the last mobile used, which shows the account name was
        // stored as well as the user.
        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(TENANT, ((TextView) again.findViewById(R.id.username)).getText().toString());

        // With a user logged in, the main screen forwards to the account screen and closes itself.
        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class).setup().get();
        assertEquals(RichAccountActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerReturnsToLoginWhichSignsIn() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.register);
        // Register is started for a result, so its answer comes back to this login screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UserRegisterActivity.class.getName(), started.intent.getComponent().getClassName());

        String mobile = "13800000077";
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class, started.intent).setup().get();
        String code = smsCode(reg, mobile, "CODE_REGIST");
        type(reg, R.id.password, "abc123");
        // Chooses a code that always differs from the real one, so the wrong-code path is taken
        // whatever code was issued.
        type(reg, R.id.smsCode, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.btnSubmit);
        TestSupport.idleUntil(() -> "验证码输入有误".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.smsCode, code);
        click(reg, R.id.btnSubmit);
        // A correct code makes the screen finish, returning the mobile and password as the NAME
        // and PASSWORD extras.
        TestSupport.idleUntil(reg::isFinishing);
        Intent result = shadowOf(reg).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(mobile, result.getStringExtra("NAME"));
        assertEquals("abc123", result.getStringExtra("PASSWORD"));

        // Delivers the register result as the framework would; the login screen then signs in with
        // those extras by itself.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(mobile, loginUser().mobile);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.resetPassword);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(UserResetPasswordActivity.class.getName(), intent.getComponent().getClassName());

        UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class, intent).setup().get();
        // The reset type gives a different key than registration, here 13800000001:CODE_RESET_PWD.
        String code = smsCode(reset, TENANT, "CODE_RESET_PWD");
        type(reset, R.id.smsCode, code);
        type(reset, R.id.password, "new456x");
        click(reset, R.id.btnSubmit);
        TestSupport.idleUntil(reset::isFinishing);
        assertToast("密码重置成功");

        // After the reset, the old password must be refused and the new one must log in.
        login(TENANT, "tenant123");
        assertToast("用户名或密码错误");
        assertTrue(login(TENANT, "new456x").isFinishing());
        assertNotNull(loginUser());
    }

    @Test
    public void smsFormChecksItsFields() {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Checked in order: missing mobile, badly formed mobile, code not six digits, and password
        // without a digit; each check stops before any request is sent.
        click(reg, R.id.getSmsCode);
        assertToast("请输入手机号");
        type(reg, R.id.mobile, "12345");
        click(reg, R.id.btnSubmit);
        assertToast("请输入正确的手机号");
        type(reg, R.id.mobile, "13800000078");
        type(reg, R.id.smsCode, "12a");
        click(reg, R.id.btnSubmit);
        assertToast("请输入6位短信验证码");
        type(reg, R.id.smsCode, "123456");
        type(reg, R.id.password, "abcdefg");
        click(reg, R.id.btnSubmit);
        assertToast("密码应包含数字");
        assertTrue(reg.findViewById(R.id.btnSubmit).isEnabled());
        // an account that exists gets no register code
        type(reg, R.id.mobile, TENANT);
        click(reg, R.id.getSmsCode);
        // The backend refuses a register code for an existing mobile, and the button is left
        // disabled afterwards.
        TestSupport.idleUntil(() -> "获取数据失败~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.findViewById(R.id.getSmsCode).isEnabled());
    }
}
