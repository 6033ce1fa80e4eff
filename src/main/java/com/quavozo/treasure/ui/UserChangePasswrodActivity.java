/*
 * Runs the change-password screen. It has three password fields, each with an eye icon that
 * toggles masking, and a submit button that runs submitData. Valid input goes to
 * startPasswordChange, which opens a progress dialog, and then to changePassword, which sends
 * ModifyPasswordApi with the logged-in user's id. ResetPasswordApiCallback holds the activity and
 * the dialog only weakly and reports itself live only while that dialog is still showing.
 * ResetPasswordApiAvailable writes a fresh tag into the activity for each request, so only the
 * newest request counts as available.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.ModifyPasswordApi;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.CheckInfoUtil;
import com.quavozo.treasure.util.SimpleTextDialog;
import com.quavozo.treasure.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.util.AvailableUtil;

public class UserChangePasswrodActivity extends BaseActivity {

    private SupportBar mSupportBar;
    /**
     * Shared app data, read in changePassword to get the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private EditText mNewPassword;
    private EditText mOldPassword;
    private EditText mNewPassword2;
    /**
     * Whether each field currently hides its text; the matching display method flips the flag on
     * every tap.
     */
    private boolean mOldPasswordMasked = true;
    private boolean mNewPasswordMasked = true;
    private boolean mNewPassword2Masked = true;
    private SimpleTextDialog dialog;
    private ImageView mOpenNewPassword2;
    private ImageView mOpenNewPassword;
    private ImageView mOpenOldPassword;
    private TextView mSaveText;
    /**
     * Identity tag of the most recent request, overwritten by each new ResetPasswordApiAvailable
     * and compared by reference in its isAvailable.
     */
    private Object mChangePasswordTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_change_password);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("修改密码");
        TextView ok = findViewByID(R.id.supportBarRight);
        ok.setText("保存");
        // The bar's right-hand button is hidden, so btnSubmit is the only way to submit.
        ok.setVisibility(View.GONE);
        findViewByID(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });
        mOldPassword = findViewByID(R.id.oldPassword);
        mNewPassword = findViewByID(R.id.newPassword);
        mNewPassword2 = findViewByID(R.id.newPassword2);
        mOpenOldPassword = findViewByID(R.id.openOldPassword);
        mOpenNewPassword = findViewByID(R.id.openNewPassword);
        mOpenNewPassword2 = findViewByID(R.id.openNewPassword2);
        mOpenOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayOldPassword();
            }
        });
        mOpenNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNewPassword();
            }
        });
        mOpenNewPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNewPassword2();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast. For example, old
     * "abc123", new "abcdef" and confirm "abcdeg" pass all three length checks but fail the
     * equality check. CheckInfoUtil.isPassWord is the last gate; when it returns false, this
     * method shows nothing itself.
     */
    private void submitData() {
        String oldPassword = mOldPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String newPassword2 = mNewPassword2.getText().toString().trim();
        // Lengths are taken after trimming, so " 12345 " counts as 5 characters and is rejected.
        if (oldPassword.length() < 6) {
            ToastUtil.showShort("旧密码长度不能少于6位");
        } else if (newPassword.length() < 6) {
            ToastUtil.showShort("新长度不能少于6位");
        } else if (newPassword2.length() < 6) {
            ToastUtil.showShort("再次输入新密码长度不能少于6位");
        } else if (!newPassword.equals(newPassword2)) {
            ToastUtil.showShort("两次输入的新密码不一致");
        } else if (CheckInfoUtil.isPassWord(this, newPassword)) {
            startPasswordChange(oldPassword, newPassword);
        }
    }

    /**
     * Masked state switches to plain text and the open-eye icon; the other state switches back. In
     * both cases the caret is put back at the end of the trimmed text after the transformation
     * method is swapped.
     */
    private void displayOldPassword() {
        if (mOldPasswordMasked) {
            mOpenOldPassword.setImageResource(R.drawable.ic_display_password);
            mOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            mOldPasswordMasked = false;
        } else {
            mOpenOldPassword.setImageResource(R.drawable.ic_displaypassword_h);
            mOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            mOldPasswordMasked = true;
        }
    }

    /**
     * Same toggle as displayOldPassword, for the first new-password field and
     * mNewPasswordMasked.
     */
    private void displayNewPassword() {
        if (mNewPasswordMasked) {
            mOpenNewPassword.setImageResource(R.drawable.ic_display_password);
            mNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mNewPasswordMasked = false;
            mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
        } else {
            mOpenNewPassword.setImageResource(R.drawable.ic_displaypassword_h);
            mNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mNewPasswordMasked = true;
            mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
        }
    }

    /**
     * Same toggle as displayOldPassword, for the confirmation field and mNewPassword2Masked.
     */
    private void displayNewPassword2() {
        if (mNewPassword2Masked) {
            mOpenNewPassword2.setImageResource(R.drawable.ic_display_password);
            mNewPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mNewPassword2Masked = false;
            mNewPassword2.setSelection(mNewPassword2.getText().toString().trim().length());
        } else {
            mOpenNewPassword2.setImageResource(R.drawable.ic_displaypassword_h);
            mNewPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mNewPassword2Masked = true;
            mNewPassword2.setSelection(mNewPassword2.getText().toString().trim().length());
        }
    }

    /**
     * The dialog's click listener does nothing. The request is started before the dialog is shown,
     * and the callback treats the request as live only while this same dialog is showing.
     */
    private void startPasswordChange(String oldPassword, String newPassword) {
        dialog = new SimpleTextDialog(getContext(), "提交修改", "正在修改密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        changePassword(dialog, oldPassword, newPassword);
        dialog.show();
        // The OK button is hidden after show(), so the dialog offers no confirm action; the
        // callback's dismiss calls close it.
        dialog.mOkBtn.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new callback and a new Available. Building the Available replaces the
     * activity's tag, so any earlier request stops being available.
     */
    public void changePassword(SimpleTextDialog dialog, String oldPassword, String newPassword) {
        ResetPasswordApiCallback callback = new ResetPasswordApiCallback(this, dialog);
        ModifyPasswordApi api = new ModifyPasswordApi(new ResetPasswordApiAvailable(this));
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setOldPassword(oldPassword);
        api.setNewPassword(newPassword);
        api.execute(callback);
    }

    /**
     * A static nested class with weak references, so a pending request does not keep the activity
     * or the dialog alive.
     */
    private static class ResetPasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private final WeakReference<UserChangePasswrodActivity> mActivityRef;
        private final WeakReference<SimpleTextDialog> mDialogRef;

        public ResetPasswordApiCallback(UserChangePasswrodActivity resetPasswordActivity, SimpleTextDialog dialog) {
            mActivityRef = new WeakReference<UserChangePasswrodActivity>(resetPasswordActivity);
            mDialogRef = new WeakReference<SimpleTextDialog>(dialog);
            this.setFlagShow(7);
        }

        /**
         * Returns true only when AvailableUtil accepts the activity and the dialog is still
         * referenced and showing. Once either is lost or the dialog is dismissed, it returns
         * false.
         */
        @Override
        public boolean isAvailable() {
            UserChangePasswrodActivity resetPasswordActivity = mActivityRef.get();
            SimpleTextDialog dialog;
            if (AvailableUtil.isAvailable(resetPasswordActivity) && (dialog = mDialogRef.get()) != null) {
                return dialog.isShowing();
            } else {
                return false;
            }
        }

        private UserChangePasswrodActivity getChangePasswordActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            // The dialog is fetched but not used; loading shows no extra UI.
            SimpleTextDialog dialog = mDialogRef.get();
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> resp, ProgressInfo pi, Exception ex, SocketApiResponse.SARespFrom from) {

        }

        /**
         * Does nothing if the activity or the dialog has been collected. Status codes are checked
         * before the exception, so a response with status 0 counts as success even when ex is
         * non-null. Status 0 finishes with RESULT_OK; -2005 means a wrong old password; the
         * remaining failures both show the same failure toast.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            UserChangePasswrodActivity resetPasswordActivity = getChangePasswordActivity();
            if (resetPasswordActivity == null) {
                return;
            }
            SimpleTextDialog dialog = mDialogRef.get();
            if (dialog != null) {
                if (resp != null && resp.getStatusCode() == 0) {
                    Toast.makeText(resetPasswordActivity, "密码重置成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    resetPasswordActivity.setResult(Activity.RESULT_OK);
                    resetPasswordActivity.finish();
                } else if (resp != null && resp.getStatusCode() == -2005) {
                    dialog.dismiss();
                    Toast.makeText(resetPasswordActivity, "原密码错误", Toast.LENGTH_SHORT).show();
                } else if (ex != null) {
                    Toast.makeText(resetPasswordActivity, "密码重置失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // mSaveText is never bound to a view in this screen
                    if (resetPasswordActivity.mSaveText != null) {
                        resetPasswordActivity.mSaveText.setText("确认");
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(resetPasswordActivity, "密码重置失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Ties a request to the submission that started it: the constructor stores its own new Object
     * in the activity. If the user submits twice, request A's tag is replaced by B's, so A's
     * isAvailable returns false from then on.
     */
    private static class ResetPasswordApiAvailable extends WeakAvailable {

        private Object mChangePasswordTag = new Object();

        public ResetPasswordApiAvailable(UserChangePasswrodActivity resetPasswordActivity) {
            super(resetPasswordActivity);
            resetPasswordActivity.mChangePasswordTag = mChangePasswordTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                // The held object is cast only after the base check passes, then compared by
                // identity with the activity's current tag.
                UserChangePasswrodActivity activity = (UserChangePasswrodActivity) getObject();
                return activity != null && mChangePasswordTag == activity.mChangePasswordTag;
            }
            return false;
        }

    }
}
