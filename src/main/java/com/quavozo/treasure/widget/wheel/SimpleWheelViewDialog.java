/*
 * Shows a modal list picker: a dialog wraps a WheelView filled from a string list and reports the
 * chosen index and text, or a cancel, to a listener. Construction only stores data. show or
 * showForce builds a FreeDialog whose onCreate runs initView to look up the views, size the wheel
 * and wire the buttons, then hands the list, wheel and starting index to SimpleWheelView. Because
 * the view fields are set only there, setWheelViewTitle belongs after the dialog is created.
 */
package com.quavozo.treasure.widget.wheel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.DimenUtil;
import support.vx.widget.FreeDialog;

@SuppressWarnings("unused")
public class SimpleWheelViewDialog {

    private TextView mDialogTitleText;
    private WheelView mWheelView;
    private View mOkBtn;
    private View mCancelBtn;

    private Context mContext;
    private List<String> mList;
    private int mCurrentItem;
    private int mWheelHeight;
    private FreeDialog mDialog;
    private OnWheelViewDialogListener mOnWheelViewDialogListener;


    /**
     * Uses a wheel height of 200 dp, converted to pixels by DimenUtil.
     */
    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem) {
        this(context, list, currentItem, DimenUtil.dp2px(200.0F));
    }

    public SimpleWheelViewDialog(Context context, String[] strings, int currentItem) {
        this(context, strings, currentItem, DimenUtil.dp2px(200.0F));
    }

    /**
     * Keeps the given list itself rather than a copy, and the OK handler reads from it.
     */
    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem, int wheelHeight) {
        mContext = context;
        mList = list;
        mCurrentItem = currentItem;
        mWheelHeight = wheelHeight;
    }

    public SimpleWheelViewDialog(Context context, String[] strings, int currentItem, int wheelHeight) {
        mContext = context;
        mList = addDataList(strings);
        mCurrentItem = currentItem;
        mWheelHeight = wheelHeight;
    }

    public void show() {
        // Each call builds a new dialog and replaces mDialog; an outside touch dismisses it
        // without calling onWheelViewCancel, which only the cancel button fires.
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                SimpleWheelViewDialog.this.initView();
                // Runs after initView, so mWheelView is already found and sized.
                new SimpleWheelView(SimpleWheelViewDialog.this.mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void showForce() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                SimpleWheelViewDialog.this.initView();
                // With cancel hidden and back and outside touch blocked below, the dialog closes
                // through OK.
                mCancelBtn.setVisibility(View.GONE);
                new SimpleWheelView(SimpleWheelViewDialog.this.mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();
    }


    public void initView() {
        mWheelView = mDialog.findViewByID(R.id.wheelView);
        mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);

        // The cast requires the wheel's parent in dialog_simple_wheel_view to be a RelativeLayout;
        // the fixed height replaces whatever the layout set.
        RelativeLayout.LayoutParams wheelParams = (RelativeLayout.LayoutParams) mWheelView.getLayoutParams();
        wheelParams.height = mWheelHeight;
        mWheelView.setLayoutParams(wheelParams);

        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the wheel's current index and the string at that
                // same index in mList.
                mDialog.dismiss();

                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewOk(

                            mWheelView.getCurrentItem(),
                            mList.get(mWheelView.getCurrentItem())
                    );
                }
            }
        });

        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewCancel();
                }
            }
        });
    }

    public void setWheelViewTitle(String title) {
        // A null title is ignored, leaving the layout's text.
        if (title != null)
            mDialogTitleText.setText(title);
    }

    public void setOnWheelViewDialogListener(OnWheelViewDialogListener listener) {
        mOnWheelViewDialogListener = listener;
    }


    /**
     * Copies the array in order into a new ArrayList; an empty array yields an empty list.
     */
    public List<String> addDataList(String[] strings) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++) {
            list.add(strings[i]);
        }
        return list;
    }


    public interface OnWheelViewDialogListener {
        public void onWheelViewOk(int wheelViewIndex, String wheelViewData);

        public void onWheelViewCancel();
    }


}
