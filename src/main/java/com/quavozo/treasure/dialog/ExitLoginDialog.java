/*
 * Shows a logout confirmation dialog, and on OK logs the user out of the shared MainData user
 * data, updates the given view to match the login state, and notifies the listener. The listener
 * is invoked without a check, so it must be set before the user can press OK.
 */
package com.quavozo.treasure.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.extdata.UserData;

import support.vx.widget.FreeDialog;

public class ExitLoginDialog {
	private Activity mAct;
	private MainData mData = (MainData) MainData.getInstance();
	private View mView;
	public ExitLoginDialog(Activity act ,View view){
			mAct = act;
			mView = view;
	}
	private OnItemClickExitLogin mOnItemClickExitLogin;
	public void setOnItemClickExitLogin(OnItemClickExitLogin listener){
		mOnItemClickExitLogin = listener;
	}
	public interface OnItemClickExitLogin{
		public void onExitLogin();
	}
	public void loginOut() {
		FreeDialog dialog = new FreeDialog(mAct, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The order matters: logout runs before resetUserInfo, so isUserLogin
						// reads false and the view ends up hidden.
						dismiss();
						mData.getUserData().logout();
						resetUserInfo();
						mOnItemClickExitLogin.onExitLogin();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Shows mView only while a user is logged in; otherwise it becomes GONE and takes no layout
	 * space.
	 */
	public void resetUserInfo(){
		UserData loginUserData = mData.getUserData();
		if(loginUserData.isUserLogin()){
			mView.setVisibility(View.VISIBLE);
		}else{
			mView.setVisibility(View.GONE);
		}
	}
}
