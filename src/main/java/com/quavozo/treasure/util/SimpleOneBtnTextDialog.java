/*
 * Wraps a one-button FreeDialog: the constructor only stores the title, message and click
 * listener, and each show call builds a new dialog whose onCreate runs initView to bind the texts
 * and buttons. dismiss, cancel and isShowing delegate to the dialog from the latest show, so they
 * must not be called before show. Callers that pass an OnConfirmClickListener get this wrapper
 * back on confirm.
 */
package com.quavozo.treasure.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class SimpleOneBtnTextDialog {

    private Context mContext;
    private FreeDialog mDialog;

    private String mTitleStr;
    private String mMessageStr;

    private TextView mTitle;
    private TextView mMessage;
    /**
     * Assigned in initView, so it stays null until the dialog has been created.
     */
    public View mOkBtn;

    private View.OnClickListener mOnClickListener;

    public SimpleOneBtnTextDialog(Context context, String title, String msg,
                                  View.OnClickListener onClickListener) {
        mContext = context;
        mTitleStr = title;
        mMessageStr = msg;
        mOnClickListener = onClickListener;
    }

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.simple_one_btn_dialog) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * The custom layout needs okBtn, plus dialogTitle and message whenever the matching text is
     * non-empty, because initView uses them without null checks; cancelBtn is optional.
     */
    public void show(int layoutID) {
        mDialog = new FreeDialog(mContext, layoutID) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void dismiss() {
        this.mDialog.dismiss();
    }

    public void cancel() {
        this.mDialog.cancel();
    }

    public boolean isShowing() {
        return this.mDialog.isShowing();
    }

    private void initView() {
        mTitle = mDialog.findViewByID(R.id.dialogTitle);
        mMessage = mDialog.findViewByID(R.id.message);
        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        // A null or empty text leaves whatever the layout already shows.
        if(!EmptyUtil.isEmpty(mTitleStr)){
            mTitle.setText(mTitleStr);
        }
        if(!EmptyUtil.isEmpty(mMessageStr)){
            mMessage.setText(mMessageStr);
        }
        // An OnConfirmClickListener receives onConfirm with this wrapper instead of onClick;
        // nothing here dismisses, so the callback must do it.
        if (mOnClickListener instanceof OnConfirmClickListener) {
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((OnConfirmClickListener) mOnClickListener).onConfirm(SimpleOneBtnTextDialog.this);
                }
            });
        } else {
            mOkBtn.setOnClickListener(mOnClickListener);
        }

        View cancelBtn = mDialog.findViewByID(R.id.cancelBtn);
        // Only layouts that include a cancelBtn get one; it cancels the dialog without calling any
        // caller listener.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SimpleOneBtnTextDialog.this.cancel();
                }
            });
        }
    }

    public interface OnConfirmClickListener extends View.OnClickListener {
        void onConfirm(SimpleOneBtnTextDialog dialog);

        void onCancel(SimpleOneBtnTextDialog dialog);
    }
}
