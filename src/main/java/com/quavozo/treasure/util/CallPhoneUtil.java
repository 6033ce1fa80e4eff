/*
 * Shows a confirmation dialog built from main_activity_phone_dialog, with a fixed title and the
 * caller's message. Only OK opens the dialer for phone; Cancel or a touch outside closes it
 * without dialing.
 */
package com.quavozo.treasure.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

import support.vx.app.SupportActivity;
import support.vx.widget.FreeDialog;

/**
 * <dl>
 * <dt>文件名:</dt>
 * <dd>CallPhoneUtil.java</dd>
 * <dt>描述:</dt>
 * <dd>确认后拨打电话</dd>
 * </dl>
 */
public class CallPhoneUtil {

	/**
	 * Asks first with the given message; OK opens the dialer with the number filled in
	 * (ACTION_DIAL does not place the call by itself).
	 */
	public static void callPhone(final SupportActivity activity, final String message, final String phone) {
		// The anonymous FreeDialog subclass sets its texts and button listeners in onCreate, and
		// both buttons close the dialog first.
		FreeDialog dialog = new FreeDialog(activity, R.layout.main_activity_phone_dialog) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				((TextView) findViewByID(R.id.title)).setText("拨打电话");
				((TextView) findViewByID(R.id.content)).setText(message);

				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// The number is appended to tel: exactly as given, with no trimming or
						// checking.
						intent.setData(Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}
				});
			}
		};
		// A touch outside the dialog closes it in the same way as Cancel, and nothing is dialed.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
