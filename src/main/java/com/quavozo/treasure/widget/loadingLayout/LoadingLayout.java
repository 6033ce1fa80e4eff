/*
 * Puts one inflated state panel into this FrameLayout and lays it over the content.
 * setLoadingStatus is the only switch: it shows exactly one of the loading, failed and empty
 * views, or hides the whole panel. The layout starts in the loading state. A tap on the failed
 * view only calls the retry listener and changes no state itself, so the listener must set the
 * status it wants.
 */
package com.quavozo.treasure.widget.loadingLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;

/**
 * Loading overlay shown over (or around) a screen's content while its data loads. It shows
 * progress, a failure panel whose tap calls the retry listener, or an empty text; in the success
 * state the panel goes away and the content underneath shows.
 */
public class LoadingLayout extends FrameLayout {

    public enum Status {
        loading, loading_success, loading_failed, loading_empty
    }

    public interface OnRetryListener {
        void retry();
    }

    private View mStatePanel;
    private View mLoadingView;
    private View mFailedView;
    private View mEmptyView;
    private TextView mEmptyInfoTv;

    private OnRetryListener mRetryListener;

    public LoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching so the panel can be added as a child with addView on the next
        // line.
        mStatePanel = LayoutInflater.from(context).inflate(R.layout.layout_loading_layout, this, false);
        addView(mStatePanel);
        mLoadingView = mStatePanel.findViewById(R.id.loading_layout_loading);
        mFailedView = mStatePanel.findViewById(R.id.loading_layout_failed);
        mEmptyView = mStatePanel.findViewById(R.id.loading_layout_empty);
        mEmptyInfoTv = mStatePanel.findViewById(R.id.loading_layout_empty_info);
        mFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing.
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        // Every new layout starts with the spinner showing.
        setLoadingStatus(Status.loading);
    }

    /**
     * Children given in XML are added after the constructor; the panel must lie above them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStatePanel.bringToFront();
    }

    public void setLoadingStatus(Status status) {
        // For example, loading_empty keeps the panel visible with only the empty view shown;
        // loading_success hides the panel and all three inner views.
        mStatePanel.setVisibility(status == Status.loading_success ? View.GONE : View.VISIBLE);
        mLoadingView.setVisibility(status == Status.loading ? View.VISIBLE : View.GONE);
        mFailedView.setVisibility(status == Status.loading_failed ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(status == Status.loading_empty ? View.VISIBLE : View.GONE);
    }

    public void setRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    public void setEmptyInfo(String info) {
        // This only changes the text; the empty view shows only after
        // setLoadingStatus(loading_empty).
        mEmptyInfoTv.setText(info);
    }
}
