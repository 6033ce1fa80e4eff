/*
 * Pages the logged-in user's account income and expense records into a pull-to-refresh list, ten
 * records per request. SearchOptions keeps the page number and the page count, and it starts each
 * request through a new ListContentLoader. The loader's callbacks reach ListContent, which fills
 * the adapter, sets the LoadingLayout state and passes the total back to SearchOptions to decide
 * whether more pages exist. Pull-to-refresh, the retry button and loadFirstPage all restart at
 * page 1, and load-more asks for the next page. Only the most recently created loader answers, so
 * a reply to an older request is dropped.
 */
package com.quavozo.treasure.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserAccountSerialInfoApi;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.UserAccountSerialInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.treasure.ui.UserAccountStatementsActivity;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 账户收支明细Manager，分页加载
 */
public class AccountMoneyManager {
    private UserAccountStatementsActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    /**
     * Source of the logged-in user whose id is sent with every page request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * ListContent looks up its views from mActivity while it is being constructed, so the activity
     * is assigned first and its layout must already be in place. Nothing is requested until
     * loadFirstPage is called.
     */
    public AccountMoneyManager(UserAccountStatementsActivity activity) {
        mActivity = activity;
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
            // Retry from the error view behaves like pull-to-refresh: the page count is reset and
            // page 1 is requested again.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            FrameLayout listContent = mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = UserAccountStatementsActivity.findViewByID(listContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = UserAccountStatementsActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Called when a request starts. Only page 1 switches to the loading view, so a load-more
         * keeps the rows already shown.
         */
        public void onApiLoading(int pageNo) {
            if (pageNo <= 1) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> response, Exception exception) {
            // Both progress states are cleared first, so every outcome below, even an exception,
            // ends the pull and the load-more.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<UserAccountSerialInfo> page = null;
            // Only a reply with status code 0 and an entity is used. The exception argument is not
            // read, so failure is judged from the response alone.
            if (response != null && response.getStatusCode() == 0 && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            try {
                if (page != null) {
                    // page.sum is the total record count. Integer.parseInt throws on a non-numeric
                    // sum, and setTotalSize throws if pageNo no longer matches SearchOptions. Both
                    // land in the catch below, so no rows are added.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // 第一页替换，之后的页追加
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<UserAccountSerialInfo> list = page.list;
                    // A non-empty list is appended. An empty later page only shows a toast and
                    // keeps the existing rows; an empty page 1, with the adapter already cleared,
                    // shows the empty view.
                    if (list != null && list.size() > 0) {
                        mAdapter.addAll(list);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else if (pageNo > 1) {
                        Toast.makeText(mActivity, "没有找到更多记录", Toast.LENGTH_SHORT).show();
                    } else {
                        mLoadingLayout.setEmptyInfo("暂无收支明细");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                } else {
                    Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                    // Only page 1 shows the failed view; a later page keeps the rows already
                    // loaded.
                    if (pageNo <= 1) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        // A failed later page is asked for again by the next load-more.
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                }
            } catch (Exception e) {
                // Unlike the null-page branch, this path sets the failed view for any page number.
                e.printStackTrace();
                Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        @Override
        public void onLoadMore() {
            // SearchOptions turns this down with a toast when the total is unknown or the last
            // page is already shown.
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

        private class ListContentAdapter extends ArrayAdapterSupport<UserAccountSerialInfo> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                UserAccountSerialInfo data = getItem(position);
                ViewHolder holder;
                // Rows are inflated once and their TextViews are cached in a ViewHolder tag. A
                // recycled view reuses them, so every field is set again below.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_record_list_item, null);
                    holder.logType = findViewByID(convertView, R.id.logType);
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.money = findViewByID(convertView, R.id.money);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.logType.setText(data.desc);
                holder.time.setText(DateUtil.strFormatTimeStr(data.createTime));
                // logType 1 收入（红色，加号），2 支出
                if ("1".equals(data.logType)) {
                    holder.money.setText("+" + data.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_red));
                } else {
                    holder.money.setText("-" + data.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_333333));
                }
                return convertView;
            }

            class ViewHolder {
                private TextView logType;
                private TextView time;
                private TextView money;
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the manager; ListContent and the activity are
     * held weakly, so a pending request does not keep the screen alive. mLoadTag is shared by
     * every loader of this class.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserAccountSerialInfo>> implements Available {
        private int mPageSize;
        private int mPageNo;
        private WeakReference<ListContent> mListenerRef;
        private WeakReference<UserAccountStatementsActivity> mActivityRef;
        private final Object mLoadTagPrivate;
        private static Object mLoadTag = null;

        public ListContentLoader(ListContent listener, UserAccountStatementsActivity activity) {
            setFlagShow(5);
            // 只有最近创建的loader才会回调
            mLoadTagPrivate = new Object();
            // Overwriting the shared tag makes every earlier loader fail isAvailable. A refresh
            // while page 3 is in flight therefore leaves only the page 1 reply.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<ListContent>(listener);
            mActivityRef = new WeakReference<UserAccountStatementsActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            UserAccountStatementsActivity activity = mActivityRef.get();
            // False when a newer loader exists, when the activity has been collected or reports
            // itself unavailable, or when ListContent has been collected.
            return mLoadTag == mLoadTagPrivate && activity != null && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        /**
         * The page number and size are kept so the callbacks can say which page they answer. start
         * carries the page number, not a row offset: page 2 sends start "2" and rows "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserAccountSerialInfoApi api = new UserAccountSerialInfoApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserAccountSerialInfo>> response, Exception exception, SARespFrom from) {
            ListContent listener = mListenerRef.get();
            if (listener != null) {
                listener.onApiLoading(mPageNo);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserAccountSerialInfo>> response, Exception exception, SARespFrom from) {
            ListContent listener = mListenerRef.get();
            if (listener != null) {
                listener.onApiEnd(mPageSize, mPageNo, response, exception);
            }
        }
    }

    /**
     * mPageNo is the page last requested. mPageCount is the number of pages, and stays -1 until
     * page 1's reply gives a total. The methods that start requests are synchronized on this
     * object.
     */
    private class SearchOptions {
        private final int mPageSize = 10;
        private int mPageCount = -1;
        private int mPageNo = 1;

        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // A reply for another page or size would set a wrong count, so it is refused; onApiEnd
            // catches the exception.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ", pageNo:" + pageNo);
            }
            // Rounds up: 25 records give (25 + 9) / 10 = 3 pages, 20 give 2, and 0 give 0. After
            // page 1 of 3, 3 > 1 offers more; after page 3 it does not.
            mPageCount = (totalSize + mPageSize - 1) / mPageSize;
            mListContent.setHasMorePage(mPageCount > mPageNo);
        }

        private synchronized void loadFirstPage() {
            // Resetting to -1 makes loadNextPage refuse until page 1's reply supplies a new total.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            // A new loader is made for each request, and making it retires every earlier one.
            new ListContentLoader(mListContent, mActivity).load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        private synchronized void loadNextPage() {
            // Refuses when the total is unknown or zero (count -1 or 0) or when the last page is
            // already shown, for example count 3 with page 3.
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s", mPageCount, mPageNo);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                return;
            }
            loadPage(mPageNo + 1);
        }
    }
}
