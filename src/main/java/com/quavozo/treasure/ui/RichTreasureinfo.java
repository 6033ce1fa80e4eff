/*
 * Static product-info page that sets its layout and title, then adjusts the text of one view.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;

import support.vx.app.SupportBar;

/**
 * 关于产品介绍
 *
 */
public class RichTreasureinfo extends BaseActivity {


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.rich_info);
        new SupportBar(this).getTitle().setText(getResources().getString(R.string.rich_info_title));
        TextView t4 = findViewByID(R.id.rich_info_text4_01);
        // Turns doubled percent signs in the resource text into single ones, so "12%%" is shown as
        // "12%".
        t4.setText(t4.getText().toString().replace("%%", "%"));
    }

}
