/*
 * Sends one socket API request, made of a command number and a parameter map, behind a modal
 * dialog, and reports how it ends. execute builds and shows the dialog. The dialog's onCreate
 * wires the cancel and retry buttons and calls startApi, which sends a SubmitDataApi with this
 * object as the callback. Replies arrive in onShowEnd: a network exception shows the retry button,
 * and any other end closes the dialog and calls the listener. mDialog doubles as a liveness flag,
 * because isAvailable needs it non-null and both cancel and a final end set it to null.
 */
package com.quavozo.treasure.util.sapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * SubmitDataLoader with a modal progress dialog. A network error keeps the dialog open with a
 * retry button; cancel closes it and the listener is not called. Any other end closes the dialog
 * and hands the response to the listener.
 */
public class SubmitDataLoaderDialog extends ApiRequestSocketUiCallback.UiCallback<JsonElement> implements Available {

    /**
     * Weak, so a pending request does not hold the activity strongly; isAvailable reports false
     * once it is gone.
     */
    private WeakReference<SupportActivity> mActivityRef;
    /**
     * This is the caller's own map, not a copy, and every retry sends it again.
     */
    private Map<String, Object> mParams;
    private int mCommand;
    private OnLoaderListener mListener;

    /**
     * Non-null from execute until cancel or a non-network end.
     */
    private FreeDialog mDialog;
    /**
     * Set in the dialog's onCreate, so startApi and onShowEnd can only use these after show() has
     * created the views.
     */
    private WeakReference<TextView> mDialogText;
    private WeakReference<View> mDialogBtnRetry;

    /**
     * With appendUserId the logged-in user's id is put into the params as "userId".
     */
    public SubmitDataLoaderDialog(SupportActivity activity, Map<String, Object> params, int command, boolean appendUserId) {
        // Only onShowEnd is overridden below.
        setFlagShow(FLAG_SHOW_END);
        mActivityRef = new WeakReference<SupportActivity>(activity);
        mParams = params;
        mCommand = command;
        if (appendUserId) {
            SubmitDataLoader.appendUserId(params);
        }
    }

    /**
     * A later call replaces the earlier listener; with none set, the final response goes nowhere.
     */
    public void onLoadEndLister(OnLoaderListener listener) {
        mListener = listener;
    }

    /**
     * Nothing is sent until the dialog's onCreate runs during show().
     */
    public void execute() {
        // The activity is read at this moment, so execute must run while it is still referenced.
        mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView dialogText = findViewByID(R.id.text);
                dialogText.setText("正在提交...");
                ((TextView) findViewByID(R.id.title)).setText("提示");
                View dialogBtnCancel = findViewByID(R.id.btnCancel);
                View dialogBtnRetry = findViewByID(R.id.btnOk);
                mDialogText = new WeakReference<TextView>(dialogText);
                mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialog.cancel fires the OnCancelListener set below, so a cancel reaches
                        // neither onShowEnd's listener call nor mListener through this path.
                        cancel();
                    }
                });
                dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each retry sends a new SubmitDataApi with the same command and the same
                        // map.
                        startApi();
                    }
                });
                // The first request starts only here, after the text and retry views are stored,
                // since startApi reads them.
                startApi();
            }
        };
        // With both off, the back key and outside touches can't close the dialog; only the cancel
        // button or a final response can.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Once mDialog is null, isAvailable turns false and a late reply is dropped.
                mDialog = null;
            }
        });
        mDialog.show();
    }

    private void startApi() {
        // The retry button stays hidden while a request is in flight.
        mDialogBtnRetry.get().setVisibility(View.GONE);
        mDialogText.get().setText("正在提交...");
        new SubmitDataLoader.SubmitDataApi(mCommand, mParams, this).execute(this);
    }

    @Override
    public boolean isAvailable() {
        SupportActivity activity = mActivityRef.get();
        // All three must hold: the activity is still referenced, the activity reports itself
        // available, and the dialog has neither been cancelled nor finished.
        return activity != null && activity.isAvailable() && mDialog != null;
    }

    @Override
    protected void onShowEnd(ApiResponse<JsonElement> response, Exception exception, SocketApiResponse.SARespFrom from) {
        // On a network error mDialog stays set, so the object stays available and a retry's reply
        // is still handled.
        if (ExceptionUtil.isNetworkException(exception)) {
            TextView textView = mDialogText.get();
            View btnRetry = mDialogBtnRetry.get();
            // Either weak reference may already be cleared, and then the error text is simply not
            // shown.
            if (textView != null && btnRetry != null) {
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            }
        } else {
            Dialog dialog = mDialog;
            // mDialog is cleared before dismissing, so isAvailable is already false if anything
            // else arrives.
            mDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only the response is passed on; a non-network exception is not given to the
            // listener.
            if (mListener != null) {
                mListener.onShowEnd(response);
            }
        }
    }

    public interface OnLoaderListener {
        void onShowEnd(ApiResponse result);
    }
}
