/*
 * Image-loader callback for avatars. When a load finishes, it sets the bitmap on the target
 * ImageView, but only while the owning fragment is still reachable.
 */
package com.quavozo.treasure.util.sapi;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.soup.http.image.From;

/**
 * Shows a list row's avatar. Holds the fragment only weakly, so a pending image load does not keep
 * it alive.
 */
public class HeadViewDisplayer extends Displayer<ImageView> {

    /**
     * Cleared by the garbage collector once the fragment is unreachable; onShowEnd checks it
     * before touching the view.
     */
    private WeakReference<SupportFragment> mFragmentRef;

    public HeadViewDisplayer(SupportFragment fragment) {
        mFragmentRef = new WeakReference<SupportFragment>(fragment);
        setFlagShow(4);
    }

    private SupportFragment getSupportFragment() {
        return mFragmentRef.get();
    }

    @Override
    protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
        SupportFragment fragment = getSupportFragment();
        // The image is skipped when the fragment is gone or no bitmap arrived, leaving the
        // placeholder.
        if (fragment != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
