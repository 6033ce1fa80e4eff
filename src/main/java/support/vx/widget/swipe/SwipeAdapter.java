/*
 * Wraps an Adapter and fires a load-more callback when the view for its last item is requested,
 * but only while mHasMore is true and mMoreLoading is false. Callers must reset mMoreLoading
 * through setMoreLoading(false) once loading ends, or no later callback fires.
 */
package support.vx.widget.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class SwipeAdapter<T extends Adapter> {

    private T mAdapter;
    private boolean mMoreLoading = false;
    private boolean mHasMore = true;
    private OnLoadMoreListener mLoadMoreListener;

    public void setAdapter(T adapter) {
        mAdapter = adapter;
    }

    public T getAdapter() {
        return mAdapter;
    }

    /**
     * With getCount() of 10, only position 9 triggers a load attempt.
     */
    public void getViewSwipe(int position, View convertView, ViewGroup parent) {
        if (mAdapter.getCount() == position + 1) {
            tryLoadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setMoreLoading(boolean moreLoading) {
        if (mMoreLoading != moreLoading) {
            mMoreLoading = moreLoading;

        }
    }

    public boolean isMoreLoading() {
        return mMoreLoading;
    }

    private void tryLoadMore() {
        if (mHasMore && !mMoreLoading && mLoadMoreListener != null) {
            // Set before the callback, so repeated requests for the last row fire it once.
            mMoreLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
