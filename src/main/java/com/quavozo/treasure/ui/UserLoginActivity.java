/*
 * Runs the login screen. Username and password fields each have a clear button that is visible
 * only while the field has text, and the username is prefilled with the last login name. login
 * validates the input, locks the inputs and sends LoginApi. LoginApiCallback shows progress on the
 * button label and then either stores the user and finishes with RESULT_OK or unlocks the inputs
 * and shows an error toast. Registration starts for a result, and onActivityResult logs in
 * straight away with the returned NAME and PASSWORD. UserLoginApiAvailable uses a static tag, so
 * only the most recently created request stays available.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.LoginApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class UserLoginActivity extends BaseActivity {

    private EditText mPassword;
    private EditText mUsername;
    private View mDeletePasswode;
    private View mDeleteUserName;
    private View mLogin;
    private TextView mLoginText;
    private TextView mResetPassword;

    /**
     * Shared app data: the source of the last login name and where a successful login stores the
     * user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("登录富租宝");
        mUsername = findViewByID(R.id.username);
        mPassword = findViewByID(R.id.password);
        mDeleteUserName = findViewByID(R.id.deleteUserName);
        mDeletePasswode = findViewByID(R.id.deletePassword);
        mResetPassword = findViewByID(R.id.resetPassword);
        String lastUserName = mData.getUserData().getLastLoginUsername();
        // The clear button is shown by hand here because the text watchers are attached later in
        // this method and do not fire for this setText.
        if (!EmptyUtil.isEmpty(lastUserName) && lastUserName.length() > 0) {
            mUsername.setText(lastUserName);
            mDeleteUserName.setVisibility(View.VISIBLE);
        }
        mLogin = findViewByID(R.id.login);
        mLoginText = findViewByID(R.id.loginText);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        findViewByID(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToRegister();
            }
        });
        // Keeps the clear button in step with the field: typing "a" shows it, and deleting back to
        // "" hides it.
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int size = editable.length();
                if (size > 0) {
                    mDeleteUserName.setVisibility(View.VISIBLE);
                } else {
                    mDeleteUserName.setVisibility(View.GONE);
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int size = editable.length();
                if (size > 0) {
                    mDeletePasswode.setVisibility(View.VISIBLE);
                } else {
                    mDeletePasswode.setVisibility(View.GONE);
                }
            }
        });
        mDeletePasswode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassword.setText("");
                mDeletePasswode.setVisibility(View.GONE);
            }
        });
        mDeleteUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsername.setText("");
                mDeleteUserName.setVisibility(View.GONE);
            }
        });
        mResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a result, so returning from password reset never triggers
                // onActivityResult's auto-login.
                Intent intent = new Intent(getContext(), UserResetPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reacts to any RESULT_OK whatever the requestCode is; here only redirectToRegister starts an
     * activity for a result. It repeats login's lock-and-send steps but skips the empty checks,
     * using the returned NAME and PASSWORD as given.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            String name = intent.getStringExtra("NAME");
            String password = intent.getStringExtra("PASSWORD");
            mUsername.setText(name);
            mPassword.setText(password);
            mLogin.setEnabled(false);
            mUsername.setEnabled(false);
            mPassword.setEnabled(false);
            mLoginText.setText("正在登录");
            LoginApi api = new LoginApi(new UserLoginApiAvailable(this));
            api.setUsername(name);
            api.setPassword(password);
            api.execute(new LoginApiCallback(this));
        }
    }

    private void redirectToRegister() {
        Intent intent = new Intent(getContext(), UserRegisterActivity.class);
        // Request code 1 is not checked when the result arrives.
        startActivityForResult(intent, 1);
    }

    /**
     * Text is sent without trimming. Inputs and the button are disabled before the request is
     * sent, so further taps cannot start another login; onShowEnd re-enables them on every failure
     * path.
     */
    private void login() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();
        if (EmptyUtil.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), "请输入登录账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (EmptyUtil.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        mLogin.setEnabled(false);
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
        mLoginText.setText("正在登录");
        LoginApi api = new LoginApi(new UserLoginApiAvailable(this));
        api.setUsername(username);
        api.setPassword(password);
        api.execute(new LoginApiCallback(this));
    }

    /**
     * Holds the activity through WeakObject, so each UI update first checks that the activity
     * still exists.
     */
    private static class LoginApiCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private WeakObject<UserLoginActivity> mActivity;

        public LoginApiCallback(UserLoginActivity loginActivity) {
            this.mActivity = WeakObject.create(loginActivity);
            this.setFlagShow(7);
        }

        private UserLoginActivity getUserLoginActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<User> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            // On a network exception the label is left unchanged; onShowEnd handles that case.
            if (ExceptionUtil.isNetworkException(ex)) {
            } else {
                UserLoginActivity loginActivity = getUserLoginActivity();
                if (loginActivity != null) {
                    loginActivity.mLoginText.setText("正在登录...");
                }
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<User> resp, ProgressInfo pi, Exception ex, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket layer always passes SocketApiProgressInfo. As an
            // example, request at 60% shows 30%, and response at 60% shows 50 + 30 = 80%. Any
            // other source throws IllegalAccessError.
            UserLoginActivity loginActivity = getUserLoginActivity();
            if (loginActivity != null) {
                SocketApiProgressInfo sapi = (SocketApiProgressInfo) pi;
                int progress = sapi.getProgressPercentInt();
                // request covers the first half of the bar, response the second
                if (sapi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress /= 2;
                } else if (sapi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = 50 + progress / 2;
                } else throw new IllegalAccessError("error progress from " + sapi.getFrom());
                loginActivity.mLoginText.setText("正在登录..." + progress + "%");
            }
        }

        /**
         * Cases are checked in this order: network exception, then an OK response with a non-null
         * result, then status -2004, then everything else. Only the success path saves the user
         * and finishes with RESULT_OK; every other path re-enables the inputs and resets the label
         * to "登录".
         */
        @Override
        protected void onShowEnd(ApiResponse<User> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            UserLoginActivity loginActivity = getUserLoginActivity();
            if (loginActivity == null)
                return;
            if (ExceptionUtil.isNetworkException(ex)) {
                loginActivity.mLogin.setEnabled(true);
                loginActivity.mUsername.setEnabled(true);
                loginActivity.mPassword.setEnabled(true);
                loginActivity.mLoginText.setText("登录");
                Toast.makeText(loginActivity, "网络错误  请检查网络设置", Toast.LENGTH_SHORT).show();
            } else if (resp != null && resp.isOk() && resp.getEntity() != null && resp.getEntity().result != null) {
                User user = resp.getEntity().result;
                if (user != null) {
                    // The user is stored before finishing, so the caller sees the login as done
                    // when it receives RESULT_OK.
                    loginActivity.mData.getUserData().setLoginUser(user);
                    Toast.makeText(loginActivity, "登录成功", Toast.LENGTH_SHORT).show();
                    loginActivity.mLoginText.setText("登录成功");
                    loginActivity.setResult(Activity.RESULT_OK);
                    loginActivity.finish();
                }
            } else if (resp != null && resp.getStatusCode() == -2004) {
                Toast.makeText(loginActivity, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                loginActivity.mLogin.setEnabled(true);
                loginActivity.mUsername.setEnabled(true);
                loginActivity.mPassword.setEnabled(true);
                loginActivity.mLoginText.setText("登录");
            } else {
                Toast.makeText(loginActivity, "登录异常", Toast.LENGTH_SHORT).show();
                loginActivity.mLogin.setEnabled(true);
                loginActivity.mUsername.setEnabled(true);
                loginActivity.mPassword.setEnabled(true);
                loginActivity.mLoginText.setText("登录");
            }
        }
    }

    /**
     * The tag is static and shared by every instance, and each constructor overwrites it. If login
     * creates A and onActivityResult later creates B, A's isAvailable returns false from then on.
     */
    private static class UserLoginApiAvailable extends WeakAvailable {
        private static Object mStaticTag;
        private Object mPrivateTag = new Object();

        public UserLoginApiAvailable(UserLoginActivity loginActivity) {
            super(loginActivity);
            mStaticTag = mPrivateTag;
        }

        @Override
        public boolean isAvailable() {
            // The identity comparison passes only for the instance whose tag was written last.
            return super.isAvailable() && mStaticTag == mPrivateTag;
        }
    }

}
