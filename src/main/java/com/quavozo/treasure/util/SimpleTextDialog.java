/*
 * Fills the dialog_picture_upload layout: the constructors only store texts and listeners, and
 * show builds a new FreeDialog whose onCreate calls initView to set the texts and wire both
 * buttons. dismiss, cancel and isShowing act on the dialog from the latest show, so show must run
 * first. A button whose click goes to a caller listener does not close the dialog by itself.
 */
package com.quavozo.treasure.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

import support.vx.widget.FreeDialog;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>SimpleTextDialog.java</dd>
 * <dt>描述:</dt>
 * <dd>用于显示标题，内容信息及确定、取消按钮的对话框</dd>
 * </dl>
 *
 */
public class SimpleTextDialog {

    private Context mContext;
    private FreeDialog mDialog;

    private String mTitleStr;
    private String mMessageStr;

    private TextView mTitle;
    private TextView mMessage;
    public View mOkBtn;
    /**
     * Both button fields are set in initView and stay null until the dialog has been created.
     */
    public View mCancelBtn;

    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOnCancelClickListener;

    public SimpleTextDialog(Context context, String title, String msg,
                            View.OnClickListener onClickListener, View.OnClickListener onCancelClickListener) {
        this.mContext = context;
        this.mTitleStr = title;
        this.mMessageStr = msg;
        this.mOnClickListener = onClickListener;
        this.mOnCancelClickListener = onCancelClickListener;
    }

    /**
     * Passes a null cancel listener, so the cancel button falls back to simply dismissing.
     */
    public SimpleTextDialog(Context context, String title, String msg,
                            View.OnClickListener onClickListener
                            ) {
        this(context, title, msg, onClickListener, null);
    }

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_picture_upload) {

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
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

        // Texts are set unconditionally, unlike in the one-button dialog, so a null or empty
        // string clears the layout's text.
        mTitle.setText(mTitleStr);
        mMessage.setText(mMessageStr);
        // An OnConfirmClickListener receives onConfirm with this wrapper, which it can use to
        // dismiss.
        if (mOnClickListener instanceof OnConfirmClickListener) {
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((OnConfirmClickListener) mOnClickListener).onConfirm(SimpleTextDialog.this);
                }
            });
        } else {
            mOkBtn.setOnClickListener(mOnClickListener);
        }

        // Cancel wiring has three cases: an OnConfirmClickListener gets onCancel with this
        // wrapper, a plain listener is attached as is, and null falls back to dismissing. Passing
        // the same OnConfirmClickListener for both buttons routes OK to onConfirm and cancel to
        // onCancel.
        if (this.mOnCancelClickListener != null) {
            if (this.mOnCancelClickListener instanceof OnConfirmClickListener) {
                mCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnConfirmClickListener) mOnCancelClickListener).onCancel(SimpleTextDialog.this);
                    }
                });
            } else {
                mCancelBtn.setOnClickListener(mOnCancelClickListener);
            }
        } else {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                /**
                 * Called when a view has been clicked.
                 *
                 * @param v
                 *            The view that was clicked.
                 */
                @Override
                public void onClick(View v) {
                    // Default path that closes the dialog without running any caller code.
                    mDialog.dismiss();
                }
            });
        }
    }

    public interface OnConfirmClickListener extends View.OnClickListener {
        void onConfirm(SimpleTextDialog dialog);
        void onCancel(SimpleTextDialog dialog);
    }
}
