/*
 * Pages one order's service records, each with up to five photos, into a pull-to-refresh list.
 * SearchOptions keeps the page number, shows the loading view for page 1 and starts each request
 * through a new ListContentLoader. That loader's end callback returns to SearchOptions and goes on
 * to ListContent.onApiEnd. ListContent fills the adapter, sets the LoadingLayout state and decides
 * from the page size alone whether more pages may follow, because no total is read. Each new
 * loader retires the earlier ones, so only the newest request answers.
 */
package com.quavozo.treasure.util.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.BrokerServiceDataApi;
import com.quavozo.treasure.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.Picture;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.treasure.ui.ServiceDataListActivity;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.BitmapUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 服务记录列表Manager: pages through the service records of one order, 10 to a page.
 */
public class ServiceDataManager {
    private ServiceDataListActivity mActivity;
    /**
     * Sent unchanged with every page request.
     */
    private String mServiceId;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    public ServiceDataManager(ServiceDataListActivity activity, String serviceId) {
        // mActivity must be set before ListContent looks up its views.
        mActivity = activity;
        mServiceId = serviceId;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * 列表内容
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private final LoadingLayout mLoadingLayout = mActivity.findViewByID(R.id.loading_layout);
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            // Retry from the error view restarts at page 1, just like pull-to-refresh.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            View listContent = mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = ServiceDataListActivity.findViewByID(listContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = ServiceDataListActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> response, Exception exception) {
            // Both progress states end first, whatever the outcome.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<BrokerServiceRecordInfo> page = null;
            // An exception, a missing response or a missing entity leaves page null. The status
            // code is not read here, so any reply with an entity is treated as a page.
            if (exception == null && response != null && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            if (page == null) {
                Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                // The failed view is set whatever the page number.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                // A failed later page is asked for again by the next load-more.
                if (pageNo > 1) {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                return;
            }
            // Page 1 replaces the rows; later pages append.
            if (pageNo <= 1) {
                mAdapter.clear();
            }
            List<BrokerServiceRecordInfo> list = page.list;
            // A null list counts as empty. With 10 rows per page, a page of 10 rows keeps
            // load-more on and a page of 7 turns it off. If the last page holds exactly 10, the
            // next request returns 0 rows and takes the toast branch.
            int size = list != null ? list.size() : 0;
            // A full page means more may follow.
            mSwipeAdapter.setHasMore(size == pageSize);
            if (size > 0) {
                mAdapter.addAll(list);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else if (pageNo > 1) {
                Toast.makeText(mActivity, "没有找到更多记录", Toast.LENGTH_SHORT).show();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setEmptyInfo("暂无服务记录");
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float dragDistance, float loadDistance) {
        }

        @Override
        public void onDragCancelled() {
        }

        private class ListContentAdapter extends ArrayAdapterSupport<BrokerServiceRecordInfo> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                BrokerServiceRecordInfo data = getItem(position);
                ViewHolder holder;
                // Views are inflated once per row and cached in a ViewHolder tag. Inflating
                // against parent with attachToRoot false keeps the layout's own LayoutParams.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_service_data_list, parent, false);
                    holder.serviceTime = findViewByID(convertView, R.id.serviceTime);
                    holder.serviceContent = findViewByID(convertView, R.id.serviceContent);
                    // There are five fixed slots, so at most five photos of a record are shown;
                    // extra entries in pictureList are ignored.
                    holder.pictures = new ImageView[]{findViewByID(convertView, R.id.picture1), findViewByID(convertView, R.id.picture2),
                            findViewByID(convertView, R.id.picture3), findViewByID(convertView, R.id.picture4), findViewByID(convertView, R.id.picture5)};
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.serviceTime.setText(data.serviceTime);
                holder.serviceContent.setText(data.serviceContent);
                // Every picture slot is set again, so a recycled row keeps none of the last item's
                // photos.
                int count = data.pictureList != null ? data.pictureList.size() : 0;
                for (int i = 0; i < holder.pictures.length; i++) {
                    if (i < count) {
                        Picture picture = data.pictureList.get(i);
                        holder.pictures[i].setVisibility(View.VISIBLE);
                        // The thumbnail URL is used when present, otherwise the full picture URL.
                        ImageLoader.display(picture.thumUrl != null ? picture.thumUrl : picture.url, holder.pictures[i], BitmapUtil.ScaleType.INSIDE);
                    } else {
                        holder.pictures[i].setVisibility(View.GONE);
                    }
                }
                return convertView;
            }

            class ViewHolder {
                private TextView serviceTime;
                private TextView serviceContent;
                private ImageView[] pictures;
            }
        }
    }

    /**
     * Static, with weak references to the listener and the activity, so a pending request keeps
     * neither alive; the static mLoadTag is shared by every loader of this class. Only the end of
     * a request is reported, and SearchOptions.loadPage sets the loading view instead.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerServiceRecordInfo>> implements Available {
        public interface OnListLoadListener {
            void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> response, Exception exception);
        }

        /**
         * Stays -1 until load sets the page actually requested.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnListLoadListener> mListenerRef;
        private WeakReference<ServiceDataListActivity> mActivityRef;
        private final Object mLoadTagPrivate;
        /**
         * Only the most recently created loader answers; an older request in flight is dropped.
         */
        private static Object mLoadTag = null;

        public ListContentLoader(OnListLoadListener listener, ServiceDataListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Replacing the shared tag makes all earlier loaders fail isAvailable. For example,
            // pulling to refresh while page 2 loads leaves only the page 1 reply.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnListLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceDataListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // The tag is checked first. The activity must also be alive and available, and the
            // listener must still be reachable.
            if (mLoadTag == mLoadTagPrivate) {
                ServiceDataListActivity activity = mActivityRef.get();
                return activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return false;
        }

        /**
         * start is the page number, not a row offset: page 3 sends start "3" and rows "10".
         */
        public void load(int pageSize, int pageNo, String serviceId) {
            mPageSize = pageSize;
            mPageNo = pageNo;
            BrokerServiceDataApi api = new BrokerServiceDataApi(this);
            api.setServiceId(serviceId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerServiceRecordInfo>> response, Exception exception, SARespFrom from) {
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowEnd(mPageSize, mPageNo, response, exception);
            }
        }
    }

    /**
     * Holds the paging state and also receives each loader's end callback, which it forwards to
     * ListContent. The request methods are synchronized on this object.
     */
    private class SearchOptions implements ListContentLoader.OnListLoadListener {
        private final int mPageSize = 10;
        /**
         * The page last requested; onApiEnd steps it back after a failed later page.
         */
        private int mPageNo = 1;

        private synchronized void loadFirstPage() {
            loadPage(1);
        }

        private synchronized void loadNextPage() {
            // There is no upper bound here. Whether load-more keeps firing depends on the has-more
            // flag that onApiEnd gives the swipe adapter.
            loadPage(mPageNo + 1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            // Page 1 covers the list with the loading state; later pages keep the rows visible.
            if (pageNo <= 1) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            // Constructing the loader retires every earlier one before this request leaves.
            new ListContentLoader(this, mActivity).load(mPageSize, mPageNo, mServiceId);
        }

        @Override
        public void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> response, Exception exception) {
            Logx.d("onListLoadShowEnd pageSize:%s, pageNo:%s", pageSize, pageNo);
            // The exception is only printed. ListContent still receives it along with the
            // response.
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, response, exception);
        }
    }
}
