/*
 * Sends feedback text. submit trims and checks the input, disables the button and runs
 * UserSubmitGoodIdeaApi for the logged-in user. SubmitApiCallback holds the activity weakly; on
 * status 0 it closes the page, and otherwise it re-enables the button and shows why the submit
 * failed.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserSubmitGoodIdeaApi;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * 意见反馈: sends the typed text for the logged-in user and closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private EditText mContent;
    private View mSubmit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("意见反馈");
        mContent = findViewByID(R.id.content);
        mSubmit = findViewByID(R.id.btnSubmit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming first means input of only spaces or line breaks is treated as empty and never
        // sent.
        String content = mContent.getText().toString().trim();
        if (EmptyUtil.isEmpty(content)) {
            Toast.makeText(getApplicationContext(), "请输入您的意见", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the callback's failure branch re-enables the button, so a second submission cannot
        // start while one is pending.
        mSubmit.setEnabled(false);
        UserSubmitGoodIdeaApi api = new UserSubmitGoodIdeaApi(new WeakAvailable(this));
        // getLoginUser returns null when nobody is logged in, so this page needs a logged-in user
        // before it is opened.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setContent(content);
        api.execute(new SubmitApiCallback(this));
    }

    private static class SubmitApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<FeedbackActivity> mActivity;

        public SubmitApiCallback(FeedbackActivity activity) {
            mActivity = WeakObject.create(activity);
            // Only the end callback is requested, so onShowEnd is the single place where the
            // outcome is handled.
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            FeedbackActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Status 0 means success; a null response, any other status or an exception falls
            // through to the else branch.
            if (response != null && response.getStatusCode() == 0) {
                Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                activity.mSubmit.setEnabled(true);
                // A network exception gets the check-your-network text, and every other failure,
                // including a non-zero status with no exception, gets the generic one.
                Toast.makeText(activity, ExceptionUtil.isNetworkException(exception) ? "网络错误  请检查网络设置" : "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
