/*
 * Confirm dialog tied to an Activity, using the dialog_picture_upload layout. show creates a
 * FreeDialog whose onCreate runs initView to set the texts and wire the buttons; dismiss works
 * only after show, since the dialog is created there. Unlike SimpleTextDialog, both buttons close
 * the dialog themselves.
 */
package com.quavozo.treasure.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

import support.vx.widget.FreeDialog;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>UserConfirmDialog.java</dd>
 * <dt>描述:</dt>
 * <dd>使用FreeDialog实现的一个简单的对话框的应用</dd>
 * </dl>
 *
 */
public class UserConfirmDialog {

    private Activity mActivity;
    private FreeDialog mDialog;

    private String mTitleStr;
    private String mMessageStr;

    private TextView mTitle;
    private TextView mMessage;
    private View mOkBtn;
    private View mCancelBtn;

    private View.OnClickListener mOnClickListener;

    public UserConfirmDialog(Activity context, String title, String msg,
                             View.OnClickListener onClickListener) {
        this.mTitleStr = title;
        this.mMessageStr = msg;
        this.mOnClickListener = onClickListener;
        this.mActivity = context;
    }

    public void show() {
        mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
            }
        };
        // Touching outside closes the dialog without calling the listener.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void dismiss() {
        this.mDialog.dismiss();
    }

    private void initView() {
        mTitle = mDialog.findViewByID(R.id.dialogTitle);
        mMessage = mDialog.findViewByID(R.id.message);
        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

        mTitle.setText(mTitleStr);
        mMessage.setText(mMessageStr);
        // Dismisses first, then forwards the clicked OK view to the caller's listener, so the
        // listener need not close the dialog.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mOnClickListener.onClick(view);
            }
        });
        // Cancel only closes the dialog; no caller callback runs.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }
}
