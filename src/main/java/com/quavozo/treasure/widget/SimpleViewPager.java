/*
 * A ViewPager with only the code constructor, so it is created in code and not from XML inflation.
 */
package com.quavozo.treasure.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 图片浏览用的ViewPager：PhotoViewToSwitchManager以它作为看图页面的根视图。
 */
public class SimpleViewPager extends ViewPager {

    public SimpleViewPager(Context context) {
        super(context);
    }
}
