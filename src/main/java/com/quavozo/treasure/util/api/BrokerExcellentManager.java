/*
 * Loads the list of recommended brokers through BrokerIntroduceApi and moves a LoadingLayout
 * through its loading, failed, empty and success states. initView must run before load, because it
 * finds the layout, wires the layout's retry action to load, and starts the first load. Each load
 * passes a new DetailCallback the listener and layout held at that moment. The callback holds the
 * activity and layout only weakly, and it hands a non-empty list to the listener before showing
 * success.
 */
package com.quavozo.treasure.util.api;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.BrokerIntroduceApi;
import com.quavozo.treasure.api.impl.entity.SuperBrokers;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;

public class BrokerExcellentManager {

	private SupportActivity mActivity;
	private MainData mData = (MainData) MainData.getInstance();

	private LoadingLayout mLoadingLayout;
	private OnLoadBrokerListener mOnLoadBrokerListener;

	public BrokerExcellentManager(SupportActivity activity) {
		mActivity = activity;
	}

	/**
	 * The listener is read when each load starts, so set it before initView triggers the first
	 * load.
	 */
	public void setOnLoadBrokerListener(OnLoadBrokerListener listener) {
		this.mOnLoadBrokerListener = listener;
	}

	public interface OnLoadBrokerListener {
		public void onFinish(List<SuperBrokers> brokers);
	}

	public void initView() {
		mLoadingLayout = mActivity.findViewByID(R.id.loading_layout);
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

			@Override
			public void retry() {
				load();
			}
		});
		
		load();
	}

	public void load() {

		// 重新获取数据
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

		BrokerIntroduceApi api = new BrokerIntroduceApi(mActivity);
		api.execute(new DetailCallback(mActivity, mOnLoadBrokerListener, mLoadingLayout));
	}

	/**
	 * Static, so it keeps no reference to the manager itself.
	 */
	private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<List<SuperBrokers>> {

		private WeakReference<SupportActivity> mActivityRef;
		private OnLoadBrokerListener mOnLoadBrokerListener;
		private WeakReference<LoadingLayout> mLoadingLayoutRef;

		public DetailCallback(SupportActivity activity, OnLoadBrokerListener listener, LoadingLayout loadingLayout) {
			mActivityRef = new WeakReference<SupportActivity>(activity);
			setFlagShow(7);

			this.mOnLoadBrokerListener = listener;
			this.mLoadingLayoutRef = new WeakReference<LoadingLayout>(loadingLayout);
		}

		@Override
		protected void onShowEnd(ApiResponse<List<SuperBrokers>> result, Exception exception, SocketApiResponse.SARespFrom from) {

			// If the activity has been reclaimed, the result is dropped and the layout is left
			// untouched.
			SupportActivity activity = mActivityRef.get();
			if (activity != null) {
				// Checked in order: an exception, or a missing response, entity or result, all
				// mark the load as failed.
				if (exception != null) {
					exception.printStackTrace();
					mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
				} else if (result != null) {
					ApiResponse.Entity<List<SuperBrokers>> entity = result.getEntity();
					if (entity == null || entity.result == null) {
						mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
					} else {
						List<SuperBrokers> detail = entity.result;
						// A list with zero brokers shows the empty message instead of calling the
						// listener.
						if (null != detail && !detail.isEmpty()) {
							mOnLoadBrokerListener.onFinish(detail);
							mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_success);
						} else {
							mLoadingLayoutRef.get().setEmptyInfo("没有推荐的经济人");
							mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_empty);
						}
					}
				} else {
					mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
				}
			}
		}
	}

}
