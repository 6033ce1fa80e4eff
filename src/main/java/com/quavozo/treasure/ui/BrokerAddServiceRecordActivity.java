/*
 * Lets a broker add a service record for the service ID passed in the intent: a time picked from a
 * date dialog, text of at most 50 characters, and at least one uploaded photo. On submit,
 * checkInputInfo checks the three inputs in order. Only when all pass does the screen hand a
 * BrokerServiceRecordInfo to an AddServiceRecordLoader, which shows a blocking progress dialog,
 * runs BrokerAddServiceRecordApi and reacts to the result. A network error keeps the dialog open
 * with a retry button, while a status code of 0 sets RESULT_OK and finishes the activity. Photo
 * picking results reach the upload view through onActivityResult.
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
import com.quavozo.treasure.api.impl.BrokerAddServiceRecordApi;
import com.quavozo.treasure.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.CustomGroupLayout;
import com.quavozo.treasure.widget.RemainNumEditText;
import com.quavozo.treasure.widget.UploadImageCustomView;
import com.quavozo.treasure.widget.wheel.SimpleDateDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 经纪人添加服务记录界面
 * 
 * 
 */
public class BrokerAddServiceRecordActivity extends SupportActivity {
	private CustomGroupLayout service_time_cv; // 服务时间
	private RemainNumEditText remain_cv; // 服务记录内容

	private UploadImageCustomView uploadView; // 图片上传

	private Button submit_bt; // 提交
	private String mServiceId;

	private static final String SERVICEID = "serviceId";

	@Override
	public void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_add_service_record);
		getIntentData();
		initTitle();
		initContent();
	}

	/**
	 * 获取上个界面传递过来的数据
	 * 
	 */
	private void getIntentData() {
		mServiceId = getIntent().getStringExtra(SERVICEID);
	}

	/**
	 * 初始化布局控件
	 * 
	 */
	private void initContent() {
		service_time_cv = findViewByID(R.id.service_time_cv); // 服务时间
		remain_cv = findViewByID(R.id.remain_cv); // 备注（服务记录内容）
		uploadView = findViewByID(R.id.uploadView); // 图片上传（服务照片）
		submit_bt = findViewByID(R.id.submit_bt); // 提交

		service_time_cv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDateDialog dateDialog = new SimpleDateDialog(
						getContext(), "", "选择服务时间");
				dateDialog
						.setListener(new SimpleDateDialog.OnSelectDateStrListener() {
							@Override
							public void OnDateStr(int code, String dateStr) {
								// The code argument is ignored; only the date string is stored,
								// and both checkInputInfo and the submit handler read it back.
								service_time_cv.setValue(dateStr);
							}
						});
				dateDialog.show();
			}
		});

		remain_cv.setMaxSize(50); // 最大50个字
		remain_cv.setHint(R.string.service_record); // 提示文字

		// The guid read from this view at submit time goes into BrokerServiceRecordInfo together
		// with the time and the text.
		uploadView.init(this, "BROKERSCENESERVER", 5);

		submit_bt.setOnClickListener(new View.OnClickListener() { // 提交按钮

					@Override
					public void onClick(View v) {
						if (checkInputInfo()) { // 检查输入信息

							String serviceTime = service_time_cv.getValue();
							String serviceContent = remain_cv.getText();
							String guid = uploadView.getGuid(); // 上传照片
							BrokerServiceRecordInfo info = new BrokerServiceRecordInfo(
									mServiceId, serviceTime, serviceContent,
									guid);
							// A fresh loader is made for each valid submit. The dialog it shows
							// covers this screen, which keeps further taps off the button while it
							// is up.
							AddServiceRecordLoader loader = new AddServiceRecordLoader(
									BrokerAddServiceRecordActivity.this, info);
							loader.execute();
						}
					}
				});
	}

	/**
	 * 检查用户输入信息
	 * 
	 * @return
	 */
	private boolean checkInputInfo() {
		// Checks stop at the first missing input, in the order time, content, photos, so at most
		// one toast appears. The result is true only when all three are present.
		boolean flag = false;
		if (EmptyUtil.isEmpty(service_time_cv.getValue())) {
			ToastUtil.showShort("请填写服务时间");
		} else if (EmptyUtil.isEmpty(remain_cv.getText())) {
			ToastUtil.showShort("请填写服务记录内容");
		} else if (uploadView.getPicsCount() <= 0) {
			ToastUtil.showShort("请上传服务照片");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 经纪人添加服务记录API返回的数据
	 */
	private static class AddServiceRecordLoader extends
			ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements
			Available {
		private WeakReference<BrokerAddServiceRecordActivity> mActivityRef;

		private FreeDialog mDialog;
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private BrokerServiceRecordInfo info;

		public AddServiceRecordLoader(
				BrokerAddServiceRecordActivity supportActivity,
				BrokerServiceRecordInfo info) {
			setFlagShow(7);
			// The activity is held weakly so it can be collected if it is destroyed during the
			// request; getBrokerAddServiceRecordActivity then returns null.
			mActivityRef = new WeakReference<BrokerAddServiceRecordActivity>(
					supportActivity);
			this.info = info;
		}

		private BrokerAddServiceRecordActivity getBrokerAddServiceRecordActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Guarded by the lock: calling again while a load runs throws, and calling after a
		 * successful load does nothing, so a succeeded request is never sent twice.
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
		 * Ends a load; calling it when no load is running throws. The dialog and its view
		 * references are cleared under the lock, after which isAvailable reports false. The dialog
		 * is then dismissed outside the lock.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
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

		private void load() {
			// The request starts from the dialog's onCreate, so it only runs once the dialog views
			// exist and mDialogBtnRetry is set, which startAssestApi depends on.
			mDialog = new FreeDialog(mActivityRef.get(),
					R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("正在连接...");
					((TextView) findViewByID(R.id.title)).setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() fires the OnCancelListener set below, which ends the load
							// as failed.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			// Back key and outside touches cannot dismiss the dialog, so the Cancel button is the
			// only way to end a load early.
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
		
		private void startAssestApi() {
			// Retry stays hidden while a request is in flight; only a network error in onShowEnd
			// shows it again.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			BrokerAddServiceRecordActivity activity = getBrokerAddServiceRecordActivity();
			if (activity != null) {
				BrokerAddServiceRecordApi api = new BrokerAddServiceRecordApi(this);
				api.setInfo(info);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			// The callback counts as live only while the activity is available and a load dialog
			// is still held. Once notifyLoadEnd clears mDialog, this returns false.
			BrokerAddServiceRecordActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response,
				Exception exception, SocketApiResponse.SARespFrom respFrom) {
			// A network failure leaves the load running with the dialog up and turns it into a
			// retry prompt; notifyLoadEnd is not called on this branch.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				BrokerAddServiceRecordActivity activity = getBrokerAddServiceRecordActivity();
				if (activity != null) {
					// Status code 0 counts as success: the caller receives RESULT_OK, which it
					// only sees when the screen was opened with a positive requestCode, and the
					// screen closes.
					if (response != null && response.getStatusCode() == 0) {
						ToastUtil.showShort(R.string.operate_success);
						getBrokerAddServiceRecordActivity().setResult(RESULT_OK); 
						getBrokerAddServiceRecordActivity().finish();
					}else{
						ToastUtil.showShort(R.string.operate_failed);
					}
					// The stored success flag depends only on there being no exception; the status
					// code checked above does not enter into it.
					notifyLoadEnd(exception == null);
				}
			}
		}
	}

	/**
	 * 初始化标题
	 * 
	 */
	private void initTitle() {
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText(R.string.add_service_record_title);
	}

	/**
	 * 打开当前界面
	 * 
	 * @param activity
	 * @param serviceId
	 */
	public static void open(Activity activity, String serviceId) {
		// A requestCode of 0 makes the overload below use startActivity, so no result comes back.
		open(activity, serviceId, 0);
	}

	/**
	 * 打开当前界面，并获取返回值
	 * 
	 * @param activity
	 * @param serviceId
	 * @param requestCode
	 */
	public static void open(Activity activity, String serviceId,
			int requestCode) {
		// When EmptyUtil reports the service ID as empty, nothing is opened and the caller gets no
		// signal.
		if (!EmptyUtil.isEmpty(serviceId)) {
			Intent intent = new Intent(activity,
					BrokerAddServiceRecordActivity.class);
			intent.putExtra(SERVICEID, serviceId);
			if (requestCode > 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 上传图片
		if (uploadView != null) {
			uploadView.onActivityForResult(requestCode, resultCode, data);
		}
	}
}
