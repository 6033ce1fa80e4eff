/*
 * Static safety and insurance page that only sets its layout and a title taken from a string
 * resource.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;

import support.vx.app.SupportBar;

/**
 * 安全保险
 *
 */
public class RichInsuranceActivity extends BaseActivity {


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.rich_insurance);
        new SupportBar(this).getTitle().setText(getResources().getString(R.string.rich_info_Insurance));

    }

}
