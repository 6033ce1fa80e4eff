/*
 * Shows a static about page whose call button asks for confirmation in a SimpleTextDialog and, on
 * OK, opens the phone dialer with a fixed number.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.SimpleTextDialog;

import support.vx.app.SupportBar;

public class AboutUsActivity extends BaseActivity{
	private ImageView mCall ;
	private SimpleTextDialog mDialog;
	private SupportBar mSupportBar;
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("关于我们");
		mCall = findViewByID(R.id.callPhone);
		mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
	}

	private void callPhone()
	{
		// A new dialog is built on every tap, and mDialog always points to the latest one, so
		// mOkListener dismisses the dialog that was clicked.
		mDialog = new SimpleTextDialog(getContext(), "提示",
				"是否立即联系示例公司？", mOkListener);
		mDialog.show();
	}
	
	View.OnClickListener mOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			// ACTION_DIAL only puts the number into the dialer; the user still places the call, so
			// no call permission is involved.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:4000000000"));
			AboutUsActivity.this.startActivity(intent);
		}
	};
}
