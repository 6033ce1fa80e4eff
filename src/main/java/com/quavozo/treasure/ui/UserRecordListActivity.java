/*
 * Shows a "流水记录" list filtered by one of four log types, chosen with radio buttons. Callers start
 * it through open, which passes the starting type as an intent extra. onCreateSupport reads that
 * type and checks the matching button, then attaches the change listener and loads the first page.
 * Each later selection updates mLogType and reloads from the first page.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.api.UserRecordListManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserRecordListActivity extends BaseActivity {

	private RadioGroup mGroup;
	private RadioButton mBtn1;
	private RadioButton mBtn2;
	private RadioButton mBtn3;
	private RadioButton mBtn4;

	/**
	 * Stays 1 when the intent carries no type.
	 */
	private int mLogType = 1;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_user_record_list);

		// initType runs before initView so setChecked happens before the listener is attached;
		// otherwise the check would fire onCheckedChanged and load twice.
		initType();
		initView();
	}

	/** 查看类型 **/
	private void initType() {
		// 0 means the extra is absent; a value outside 1 to 4 still becomes mLogType but checks no
		// button.
		int type = this.getIntent().getIntExtra("extra_user_record_type", 0);
		if (type != 0) {
			mLogType = type;
			checkedBtn(type);
		}
	}

	private void checkedBtn(int type) {
		mBtn1 = findViewByID(R.id.radioBtn1);
		mBtn2 = findViewByID(R.id.radioBtn2);
		mBtn3 = findViewByID(R.id.radioBtn3);
		mBtn4 = findViewByID(R.id.radioBtn4);

		if (type == 1) {
			mBtn1.setChecked(true);
		} else if (type == 2) {
			mBtn2.setChecked(true);
		} else if (type == 3) {
			mBtn3.setChecked(true);
		} else if (type == 4) {
			mBtn4.setChecked(true);
		}
	}

	private void initView() {
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("流水记录");

		mGroup = findViewByID(R.id.radioGroup);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtn1:
					mLogType = 1;
					break;
				case R.id.radioBtn2:
					mLogType = 2;
					break;
				case R.id.radioBtn3:
					mLogType = 3;
					break;
				case R.id.radioBtn4:
					mLogType = 4;
					break;
				default:
					break;
				}
				// A new manager is built per selection, so paging starts over.
				loadData();
			}
		});

		loadData();
	}

	private void loadData() {
		UserRecordListManager manager = new UserRecordListManager(this, mLogType);
		manager.loadFirstPage();
	}

	public static void open(SupportActivity activity, int type) {
		Intent intent = new Intent(activity, UserRecordListActivity.class);
		intent.putExtra("extra_user_record_type", type);
		activity.startActivity(intent);
	}

}
