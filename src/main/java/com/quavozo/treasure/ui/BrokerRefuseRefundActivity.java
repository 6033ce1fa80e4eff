/*
 * Lets a broker refuse a refund by entering a reason and uploading at least one rental contract
 * photo, then sending both with state REFUSE_RETURN through BrokerApplyRefundApi. The static
 * open() helpers build the launch intent and start the screen. On submit, a nested loader holds
 * the activity weakly and shows a progress dialog that cannot be dismissed by back press or
 * outside touch; the dialog's onCreate fires the request. Network errors reveal a retry button,
 * while any other reply is toasted, and status code 0 finishes the screen with RESULT_OK. The
 * loading flags are changed only inside synchronized blocks, so each execute() is paired with one
 * notifyLoadEnd().
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.BrokerApplyRefundApi;
import com.quavozo.treasure.api.impl.entity.BrokerApplyRefundEntry;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.RemainNumEditText;
import com.quavozo.treasure.widget.UploadImageCustomView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Expects non-empty serviceId and agentId extras; open() refuses to launch without them.
 */
public class BrokerRefuseRefundActivity extends SupportActivity {
    private static final String SERVICEID = "serviceId";
    private static final String AGENTID = "agentId";
    /**
     * Sent as the request state so the shared refund API handles this submission as a refusal; the
     * contract upload screen sends UPLOAD_CONTRACT through the same API.
     */
    private static final String REFUSE_RETURN = "REFUSE_RETURN";
    private String mServiceId;
    private String mAgentId;
    private RemainNumEditText remainInputView;//拒绝理由
    private UploadImageCustomView uploadView;//上传租房合同
    private Button submit_bt;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_refuse_refund);
        // Ids are read into fields before the views and click listener are set up, so a submit
        // always sees them.
        getIntentData();
        initTitle();
        initContent();
    }

    private void getIntentData() {
        mServiceId = getIntent().getStringExtra(SERVICEID);
        mAgentId = getIntent().getStringExtra(AGENTID);
    }

    private void initContent() {
        remainInputView = findViewByID(R.id.remainInputView);
        uploadView = findViewByID(R.id.uploadView);
        submit_bt = findViewByID(R.id.submit_bt);
        // Sets the reason field's size limit to 100; checkInputInfo only checks that the text is
        // non-empty.
        remainInputView.setMaxSize(100);
        remainInputView.setHint(R.string.refuse_refund_reason);
        // The upload view produces the guid that is later sent with the request.
        uploadView.init(this, "BROKERPACT", 5);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless both the reason and at least one photo are present.
                if(checkInputInfo()){
                    BrokerApplyRefundEntry info = new BrokerApplyRefundEntry();
                    info.serviceId = mServiceId;
                    info.agentId = mAgentId;
                    info.reason = remainInputView.getText();
                    info.guid = uploadView.getGuid();
                    info.state = REFUSE_RETURN;
                    // Each valid click builds a fresh loader, which shows its own dialog and sends
                    // the request.
                    new SubmitRefuseRefundLoader(BrokerRefuseRefundActivity.this, info).execute();
                }
            }
        });
    }

    /**
     * Checks the reason first and then the photo count, so only the first missing item is toasted;
     * returns true only when both are present.
     */
    private boolean checkInputInfo() {
        boolean flag = false;
        if (EmptyUtil.isEmpty(remainInputView.getText())) {
            ToastUtil.showShort("请填写拒绝退款理由");
        } else if (uploadView.getPicsCount() <= 0) {
            ToastUtil.showShort("请上传租房合同照片");
        } else {
            flag = true;
        }
        return flag;
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(R.string.refuse_refund_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uploadView is null only before initContent runs; once it exists, every activity result
        // is handed to it for image picking.
        if (uploadView != null) {
            uploadView.onActivityForResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes request code 0, which makes the other overload use startActivity, so no result comes
     * back.
     */
    public static void open(Activity activity, String serviceId, String agentId) {
        open(activity, serviceId, agentId, 0);
    }

    /**
     * Returns silently if either id is null or empty; any positive requestCode uses
     * startActivityForResult, so the caller receives RESULT_OK after a successful submit.
     */
    public static void open(Activity activity, String serviceId, String agentId, int requestCode) {
        if (EmptyUtil.isEmpty(serviceId) || EmptyUtil.isEmpty(agentId)) {
            return;
        }
        Intent intent = new Intent(activity, BrokerRefuseRefundActivity.class);
        intent.putExtra(SERVICEID, serviceId);
        intent.putExtra(AGENTID, agentId);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * Drives one submission: execute() marks loading, load() shows the dialog, the dialog's
     * onCreate starts the API call, and onShowEnd handles the reply.
     */
    private static class SubmitRefuseRefundLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        /**
         * Weak so a pending request does not keep a closed activity in memory.
         */
        private WeakReference<BrokerRefuseRefundActivity> mActivityRef;
        private FreeDialog mDialog;
        /**
         * True from execute() until notifyLoadEnd(); mIsLoadSuccess makes later execute() calls
         * return early after a success.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Set in the dialog's onCreate and cleared in notifyLoadEnd; onShowEnd reads them to show
         * the network error state.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private BrokerApplyRefundEntry info;

        public SubmitRefuseRefundLoader(BrokerRefuseRefundActivity supportActivity, BrokerApplyRefundEntry info) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BrokerRefuseRefundActivity>(supportActivity);
            this.info = info;
        }

        private BrokerRefuseRefundActivity getBrokerRefuseRefundActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is already running and returns without work after a success; the flag
         * is set under the lock, but load() runs outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Records the outcome and clears the dialog and its view references under the lock, then
         * dismisses the dialog outside it; throws if no load is running.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request is not sent here: it starts from the dialog's onCreate, which runs when
         * show() first displays the dialog.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    TextView title = findViewByID(R.id.title);
                    title.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel() calls the OnCancelListener set below, which ends the
                            // load as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reruns the same request with the same info.
                            startAssestApi();
                        }
                    });
                    // The first attempt fires as soon as the dialog content is built.
                    startAssestApi();
                }

            };
            // Back press and outside touches cannot close it, so the Cancel button or
            // notifyLoadEnd ends the dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();


        }

        /**
         * Hides retry while a request is in flight; if the activity has been collected, no request
         * is sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            BrokerRefuseRefundActivity activity = getBrokerRefuseRefundActivity();
            if (activity == null) {
                return;
            }
            BrokerApplyRefundApi api = new BrokerApplyRefundApi(this);
            api.setmOption(info);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            BrokerRefuseRefundActivity activity = mActivityRef.get();
            if (activity == null) {
                return false;
            }
            // mDialog becomes null in notifyLoadEnd, so the loader reports unavailable once the
            // load has ended or the activity is gone.
            return activity.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View viewBtnRetry = mDialogBtnRetry.get();
                // If either dialog view has been collected, no error state is shown.
                if (textView == null || viewBtnRetry == null) {
                    return;
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    viewBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                BrokerRefuseRefundActivity activity = getBrokerRefuseRefundActivity();
                if (activity != null) {
                    // Only a non-null response with status code 0 counts as success; a null
                    // response or any other code toasts failure and keeps the screen open.
                    if(apiResponse != null && apiResponse.getStatusCode() == 0){
                        ToastUtil.showShort(R.string.operate_success);
                        getBrokerRefuseRefundActivity().setResult(Activity.RESULT_OK);
                        getBrokerRefuseRefundActivity().finish();
                    }else {
                        ToastUtil.showShort(R.string.operate_failed);
                    }
                    // The recorded success depends only on e: for example, a reply with status 3
                    // and no exception toasts failure but passes true here.
                    notifyLoadEnd(e == null ? true : false);
                }
            }
        }

    }
}
