/*
 * Image loader displayer for head images that holds its activity only through a weak reference, so
 * a pending load does not keep the activity alive. It sets the loaded bitmap only while the
 * activity is still reachable and the bitmap is non-null. Otherwise the view is left as it was.
 */
package com.quavozo.treasure.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.soup.http.image.From;

public class SimpleHeadViewDisplayer extends Displayer<ImageView> {

    private WeakReference<SupportActivity> mActivityRef;

    public SimpleHeadViewDisplayer(SupportActivity activity) {
        mActivityRef = new WeakReference<SupportActivity>(activity);
        setFlagShow(4);
    }

    private SupportActivity getSupportActivity() {
        return mActivityRef.get();
    }


    @Override
    protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
        SupportActivity activity = getSupportActivity();
        if (activity != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
