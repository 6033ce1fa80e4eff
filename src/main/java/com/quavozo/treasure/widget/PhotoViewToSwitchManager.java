/*
 * Shows a list of pictures as a full-screen, swipeable pager laid over the current activity. A
 * constructor builds an adapter from the pictures and a fragment that holds the adapter and the
 * start position. It then adds that fragment on top of the activity's content view and onto the
 * back stack, so Back or a single tap removes it. The adapter creates one zoomable image view per
 * page and loads it through the image loader, which shows a placeholder when no bitmap is
 * available. The context passed in must be a SupportActivity, since it is cast to one.
 */
package com.quavozo.treasure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.Picture;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.widget.photoview.PhotoView;

public class PhotoViewToSwitchManager {
    public Context mContext;

    public PhotoViewToSwitchManager(List<Picture> pictureList, Context context, int currPos) {
        mContext = context;
        switchToPhotoView(currPos, pictureList);
    }

    /**
     * Wraps a single URL in a one-element list and opens it at position 0.
     */
    public PhotoViewToSwitchManager(String url, Context context) {
        mContext = context;

        List<Picture> pictureList = new ArrayList<Picture>();
        Picture pic = new Picture();
        pic.url = url;
        pictureList.add(pic);

        switchToPhotoView(0, pictureList);
    }


    /**
     * The adapter and position are set before commit because the fragment reads them in
     * onCreateView. android.R.id.content makes the pager cover the activity's whole content area,
     * and addToBackStack(null) lets Back pop the transaction.
     */
    private void switchToPhotoView(int currpos, List<Picture> pictureList) {

        PhotoAdapter photoAdapter = new PhotoAdapter(pictureList);

        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setPhotoAdapter(photoAdapter);

        photoFragment.setCurrentItem(currpos);

        ((SupportActivity) mContext)
                .getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, photoFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Adapter and position are passed through setters, not arguments, and must be set before the
     * transaction commits. The saved state keeps the pictures and position, from which the fragment
     * manager's rebuilt instance makes its adapter when the activity is recreated.
     */
    public static class PhotoFragment extends SupportFragment {
        private PhotoAdapter mPhotoAdapter;
        private int mCurrentItem;

        public void setPhotoAdapter(PhotoAdapter photoAdapter) {
            this.mPhotoAdapter = photoAdapter;
        }

        public void setCurrentItem(int currpos) {
            mCurrentItem = currpos;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A null adapter here means the fragment manager recreated the fragment, so the
            // adapter is rebuilt from saved state. The TypeToken keeps the List<Picture> element
            // type, which a plain class literal would lose to erasure.
            if (mPhotoAdapter == null) {
                mPhotoAdapter = new PhotoAdapter(new Gson().<List<Picture>>fromJson(savedInstanceState.getString("pictures"),
                        new TypeToken<List<Picture>>() {}.getType()));
                mCurrentItem = savedInstanceState.getInt("currentItem");
            }
            // The pager is built in code rather than inflated, with a black background behind
            // images that do not fill it.
            SimpleViewPager simpleViewPager = new SimpleViewPager(getSupportActivity());
            simpleViewPager.setBackgroundColor(Color.BLACK);
            simpleViewPager.setAdapter(mPhotoAdapter);
            simpleViewPager.setCurrentItem(mCurrentItem);
            return simpleViewPager;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Serialises the adapter's picture list to JSON and stores the position held in
            // mCurrentItem, the same values onCreateView restores.
            outState.putString("pictures", new Gson().toJson(mPhotoAdapter.pictureList));
            outState.putInt("currentItem", mCurrentItem);
        }
    }

    private static class PhotoAdapter extends PagerAdapter {
        List<Picture> pictureList;

        public PhotoAdapter(List<Picture> pictureList) {
            this.pictureList = pictureList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView that is added to the container and returned as its own
            // page key. This is why isViewFromObject compares identity and destroyItem can cast
            // the key back to a View.
            PhotoView photoView = new PhotoView(container.getContext());
            String url = pictureList.get(position).url;

            SupportData supportData = SupportData.getInstance();
            // Caps the load size at twice the real screen size with the INSIDE scale type; for
            // example, a 1080×1920 screen gives 2160×3840.
            int maxWidth = supportData.getScreenRealWidth() * 2;
            int maxHeight = supportData.getScreenRealHeight() * 2;
            ImageLoader.display(url, photoView, maxWidth, maxHeight, BitmapUtil.ScaleType.INSIDE, new DisplayerImageView());
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                // A confirmed single tap calls onBackPressed on the hosting activity, which pops
                // the fragment added with the back stack entry. The double-tap callbacks return
                // true, marking those events as handled without acting on them here.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    ((SupportActivity) photoView.getContext()).onBackPressed();
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return true;
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static class DisplayerImageView extends Displayer<ImageView> {
        @Override
        protected void onShowProgress(ImageView view, ProgressInfo progress, Bitmap bitmap, Exception exception, From from) {
        }

        /**
         * Both the end and loading callbacks show the bitmap when there is one and the placeholder
         * drawable otherwise, so a failed load still leaves an image. Progress updates are
         * ignored.
         */
        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading_banner_news);
            }
        }

        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception e, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading_banner_news);
            }
        }
    }
}
