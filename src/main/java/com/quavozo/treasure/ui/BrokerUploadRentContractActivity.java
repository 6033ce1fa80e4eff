/*
 * Lets a broker upload rental contract photos for a service and send them with state
 * UPLOAD_CONTRACT through BrokerApplyRefundApi. The launch intent can carry an existing guid,
 * which is applied to the upload view. Submission uses a nested loader that holds the activity
 * weakly and shows a progress dialog that cannot be dismissed by back press or outside touch; the
 * dialog's onCreate starts the request. A network error reveals a retry button, and any other
 * reply is toasted, with status code 0 finishing the screen with RESULT_OK. The synchronized
 * loading flags pair each execute() with one notifyLoadEnd().
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.BrokerApplyRefundApi;
import com.quavozo.treasure.api.impl.entity.BrokerApplyRefundEntry;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.UploadImageCustomView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Requires non-empty serviceId and agentId extras; guid is optional.
 */
public class BrokerUploadRentContractActivity extends SupportActivity {
    private static final String SERVICEID = "serviceId";
    private static final String GUID = "guid";
    private static final String AGENTID = "agentId";
    /**
     * Sent as the request state so the shared refund API handles this as a contract upload rather
     * than the refusal sent by the refuse screen.
     */
    private static final String UPLOAD_CONTRACT = "UPLOAD_CONTRACT";
    private String mServiceId;
    private String mAgentId;
    /**
     * May be null, because open() does not check the guid before putting it in the intent.
     */
    private String mGuid;
    private UploadImageCustomView uploadView;//上传租房合同

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_upload_rent_contract);
        // Extras are read before initContent, so mGuid is set when it is applied to the upload
        // view.
        getIntentData();
        initTitle();
        initContent();
    }

    private void getIntentData() {
        mServiceId = getIntent().getStringExtra(SERVICEID);
        mAgentId = getIntent().getStringExtra(AGENTID);
        mGuid = getIntent().getStringExtra(GUID);
    }

    private void initContent() {
        uploadView = findViewByID(R.id.uploadView);
        uploadView.init(this, "BROKERPACT", 5);
        // Applied after init with the guid from the intent; getGuid() later supplies the value
        // that is sent.
        uploadView.setGuid(mGuid);
        findViewByID(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the refuse screen, no reason is collected, and an empty photo list blocks
                // submission without any toast.
                if(checkInputInfo()){
                    BrokerApplyRefundEntry info = new BrokerApplyRefundEntry();
                    info.serviceId = mServiceId;
                    info.agentId = mAgentId;
                    info.guid = uploadView.getGuid();
                    info.state = UPLOAD_CONTRACT;
                    // Each valid click builds a fresh loader with its own dialog and request.
                    new SubmitRentContractLoader(BrokerUploadRentContractActivity.this, info).execute();
                }
            }
        });
    }

    private boolean checkInputInfo() {
        // Only the photo count is checked: zero photos returns false.
        return (uploadView.getPicsCount() > 0);
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(R.string.upload_rent_contract);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uploadView is null only before initContent; afterwards it receives every activity result
        // for image picking.
        if (uploadView != null) {
            uploadView.onActivityForResult(requestCode, resultCode, data);
        }
    }

    public static void open(Activity activity, String serviceId, String guid,String agentId) {
        // Request code 0 makes the other overload use startActivity, so no result is returned.
        open(activity, serviceId, guid,agentId,0);
    }
    /**
     * Returns silently if serviceId or agentId is null or empty; a positive requestCode uses
     * startActivityForResult so the caller can receive RESULT_OK.
     */
    public static void open(Activity activity, String serviceId, String guid,String agentId, int requestCode) {
        if (EmptyUtil.isEmpty(serviceId) || EmptyUtil.isEmpty(agentId)) {
            return;
        }
        Intent intent = new Intent(activity, BrokerUploadRentContractActivity.class);
        intent.putExtra(SERVICEID, serviceId);
        intent.putExtra(AGENTID, agentId);
        intent.putExtra(GUID, guid);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * Runs one submission: execute() marks loading, load() shows the dialog, its onCreate sends
     * the request, and onShowEnd handles the reply.
     */
    private static class SubmitRentContractLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        /**
         * Weak so an in-flight request does not keep a closed activity in memory.
         */
        private WeakReference<BrokerUploadRentContractActivity> mActivityRef;
        private FreeDialog mDialog;
        /**
         * True from execute() until notifyLoadEnd(); after a success, mIsLoadSuccess makes
         * execute() return early.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Filled in the dialog's onCreate and cleared in notifyLoadEnd; onShowEnd uses them for
         * the network error state.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private BrokerApplyRefundEntry info;

        public SubmitRentContractLoader(BrokerUploadRentContractActivity supportActivity, BrokerApplyRefundEntry info) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BrokerUploadRentContractActivity>(supportActivity);
            this.info = info;
        }

        private BrokerUploadRentContractActivity getBrokerUploadRentContractActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws, and a call after success returns early; load() runs
         * outside the lock.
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
         * Saves the outcome and clears dialog state under the lock, then dismisses outside it;
         * throws if no load is in progress.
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
         * The dialog's onCreate, run when show() first displays it, sends the first request.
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
                            // cancel() fires the OnCancelListener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same info again.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }

            };
            // Back press and outside touch are disabled, so Cancel or notifyLoadEnd closes it.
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
         * Retry is hidden while a request runs; if the activity has been collected, nothing is
         * sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            BrokerUploadRentContractActivity activity = getBrokerUploadRentContractActivity();
            if (activity == null) {
                return;
            }
            BrokerApplyRefundApi api = new BrokerApplyRefundApi(this);
            api.setmOption(info);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            BrokerUploadRentContractActivity activity = mActivityRef.get();
            if (activity == null) {
                return false;
            }
            // Returns false once notifyLoadEnd has cleared mDialog or the activity is gone.
            return activity.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View viewBtnRetry = mDialogBtnRetry.get();
                // If the dialog views are gone, the error state is skipped.
                if (textView == null || viewBtnRetry == null) {
                    return;
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    viewBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                BrokerUploadRentContractActivity activity = getBrokerUploadRentContractActivity();
                if (activity != null) {
                    // A null response or any non-zero status toasts failure and leaves the screen
                    // open.
                    if(apiResponse != null && apiResponse.getStatusCode() == 0){
                        ToastUtil.showShort(R.string.operate_success);
                        getBrokerUploadRentContractActivity().setResult(Activity.RESULT_OK);
                        getBrokerUploadRentContractActivity().finish();
                    }else {
                        ToastUtil.showShort(R.string.operate_failed);
                    }
                    // The success flag follows only e: a status 3 reply with no exception toasts
                    // failure yet passes true.
                    notifyLoadEnd(e == null ? true : false);
                }
            }
        }

    }
}
