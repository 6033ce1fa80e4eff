/*
 * Reads the message settings from MainData into a check box and two radio buttons, then writes
 * each later change into the same UserMessageSettingData object through its setters. The controls
 * are filled before any listener is attached, and mode is held as an int where 0 selects the
 * daytime button.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.extdata.UserMessageSettingData;

import support.vx.app.SupportBar;

/**
 * 消息设置: whether pushed messages are accepted, and when (mode 0 from 09:00 to 20:59 only, mode 1
 * at any hour). Every change is stored at once.
 */
public class UserMessageSettingActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private CheckBox mAccept;
    private RadioButton mModeDay;
    private RadioButton mModeAll;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_message_setting);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("消息设置");
        final UserMessageSettingData data = mData.getUserMessageSettingData();
        mAccept = findViewByID(R.id.accept);
        mModeDay = findViewByID(R.id.modeDay);
        mModeAll = findViewByID(R.id.modeAll);
        mAccept.setChecked(data.isAccept());
        // Any mode other than 0 shows as the all-hours button, so exactly one of the two buttons
        // starts checked; such a value is only rewritten when the user taps a button.
        mModeDay.setChecked(data.getMode() == 0);
        mModeAll.setChecked(data.getMode() != 0);
        // Listeners are attached only after the setChecked calls above, so filling the controls
        // does not call the setters and write the stored values back.
        mAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                data.setAccept(checked);
            }
        });
        // The radio buttons use click listeners rather than checked-change listeners, so only a
        // tap sets the mode, and tapping the already checked button writes the same value again.
        mModeDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setMode(0);
            }
        });
        mModeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.setMode(1);
            }
        });
    }
}
