/*
 * Shows an image loader's finished bitmap in an ImageView. It holds the requesting activity only
 * weakly, so a pending load does not keep that activity alive. Once the activity has been
 * collected, finished bitmaps are dropped.
 */
package com.quavozo.treasure.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;

/**
 * Shows a loaded picture in its ImageView while the activity that asked for it is still
 * referenced. Only the end callback is wanted.
 */
public class AdDisplayer extends Displayer<ImageView> {
    private WeakReference<SupportActivity> mActivityRef;

    public AdDisplayer(SupportActivity activity) {
        mActivityRef = new WeakReference<SupportActivity>(activity);
        // The loading and progress callbacks below throw UnsupportedOperationException, so this
        // flag must stay one that asks only for the end callback.
        setFlagShow(4);
    }

    private SupportActivity getSupportActivity() {
        return mActivityRef.get();
    }

    @Override
    protected void onShowLoading(ImageView imageView, Bitmap loadingBmp, Exception loadingException, From loadingFrom) {
        throw new UnsupportedOperationException("不支持onShowLoading回调");
    }

    @Override
    protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap loadingBmp, Exception loadingException, From loadingFrom) {
        throw new UnsupportedOperationException("不支持onShowProgress回调");
    }

    /**
     * On failure (no bitmap) the layout's own picture stays.
     */
    @Override
    protected void onShowEnd(ImageView imageView, Bitmap endBmp, Exception endException, From endFrom) {
        SupportActivity activity = getSupportActivity();
        // A null activity means it has been garbage-collected, and the view is then left
        // untouched.
        if (activity != null && endBmp != null) {
            imageView.setImageBitmap(endBmp);
        }
    }
}
