/*
 * Loads and shows a user's records ten at a time in a pull-to-refresh list. SearchOptions keeps
 * the page number and page count and starts a new ListContentLoader for each request. The loader
 * runs UserRecordListApi and passes the loading, progress and end callbacks back to SearchOptions.
 * SearchOptions logs them and hands them to ListContent, which updates the tip bar, the loading
 * layout and the row adapter. Pull-to-refresh, retry and load-more in ListContent call back into
 * SearchOptions. After construction, call loadFirstPage to fill the list.
 */
package com.quavozo.treasure.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainApplication;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserRecordListApi;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.UserRecord;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.treasure.ui.RentalCouponsExportDetailActivity;
import com.quavozo.treasure.ui.RentalCouponsUsedDetailActivity;
import com.quavozo.treasure.ui.UserRecordListActivity;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 用户记录列表Manager
 */
public class UserRecordListManager {
    /**
     * Owning screen: the source of every view lookup, context and resource used below.
     */
    private UserRecordListActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Selects the record kind sent to the API, and decides the money sign, the status text and
     * which detail screen a row opens.
     */
    private int mLogType;

    /**
     * Shared singleton, read in loadData for the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();

    public UserRecordListManager(UserRecordListActivity activity, int logType) {
        // mActivity must be set before ListContent is built, because ListContent's field
        // initializers and constructor read it.
        mActivity = activity;
        mListContent = new ListContent();
        // SearchOptions is built after ListContent, and its callbacks and setTotalSize reach into
        // mListContent.
        mSearchOptions = new SearchOptions();
        mLogType = logType;
    }

    public void loadFirstPage() {
        // Resets the known page count and requests page 1, which replaces any rows already shown.
        mSearchOptions.loadFirstPage();
    }

    /**
     * 列表内容
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Looked up in a field initializer, so this runs before the ListContent constructor body
         * and needs the activity layout already inflated.
         */
        private final LoadingLayout mLoadingLayout = mActivity.findViewByID(R.id.loading_layout);
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry from the error or empty state behaves like pull-to-refresh and reloads
                    // from page 1.
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = mActivity.findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden, and ensureRefreshTipShowing only starts the slide-in while
            // the tip is not VISIBLE.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animationInner) {
                }

                @Override
                public void onAnimationEnd(Animation animationInner) {
                    // The tip becomes GONE only when the slide-out animation ends, so the
                    // animation stays visible while it plays.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animationInner) {
                }
            });
            mListContent = mActivity.findViewByID(R.id.listContent);
            // The views are nested: swipeRefresh sits inside listContent, and listView sits inside
            // swipeRefresh.
            mRefreshLayout = UserRecordListActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = UserRecordListActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            // The swipe adapter wraps the row adapter, owns the has-more and more-loading flags,
            // and reports load-more to this class.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The ListView gets the row adapter itself, and getView passes each row request on to
            // the swipe adapter through getViewSwipe.
            mList.setAdapter(mAdapter);
        }


        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            // Any page after the first counts as "load more", so the tip text depends only on
            // pageNo.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // The cast expects socket progress info, so another ProgressInfo type would fail here.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int percent = pi.getProgressPercentInt();
            // 请求占前50%，响应占后50%
            if (pi.getFrom() == ProgressFrom.REQUEST) {
                // Splits the bar in two halves: request progress fills 0 to 50 and response
                // progress fills 50 to 100. For example, 60% of the request shows 30%, and 60% of
                // the response shows 80%.
                percent = percent / 2;
            } else if (pi.getFrom() == ProgressFrom.RESPONSE) {
                percent = 50 + (percent / 2);
            } else {
                // Any source other than REQUEST or RESPONSE throws instead of showing a
                // percentage.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + percent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + percent + "%");
            }
            ensureRefreshTipShowing();
        }


        private void setHasMorePage(boolean hasMore) {
            // Called from setTotalSize after the page count is worked out, so load-more turns off
            // on the last page.
            mSwipeAdapter.setHasMore(hasMore);
        }



        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // Both spinners stop before the reply is checked, so the list leaves its loading state
            // on success and on failure alike.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            Page<UserRecord> page = null;
            if (response != null && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            try {
                if (page != null) {
                    // Sets the page count before rows are added. A sum that is not a number, or a
                    // reply whose page no longer matches SearchOptions, throws into the catch
                    // below.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    if (pageNo <= 1) {
                        // Page 1 clears the old rows first, so a refresh replaces the list and
                        // later pages append to it.
                        mAdapter.clear();
                    }
                    List<UserRecord> list = page.list;
                    // A null list is handled the same as an empty one.
                    int size = list != null ? list.size() : 0;
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        // An empty later page only shows a toast, while an empty first page
                        // switches the loading layout to its empty state.
                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("暂无相关记录");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                    // A failed later page is asked for again by the next load-more.
                    if (pageNo > 1) {
                        // Stepping back one page means loadNextPage asks for the same page again.
                        // For example, if page 3 fails, mPageNo returns to 2 and the next
                        // load-more requests 3.
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pageNo > 1) {
                    // A parse or page-mismatch failure steps the page back the same way a missing
                    // page does.
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            // loadNextPage may refuse, showing a toast, when the count is unknown or the last page
            // is already loaded.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) mActivity.getApplication();
            // Shows the tip only if the application flag allows it. It skips a tip that is already
            // visible or already sliding in, so repeated progress calls don't restart the
            // animation.
            if (app.mIsShowRefreshTip
                    && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Acts only on a visible tip that is not already sliding out, and the hide animation's
            // end handler sets it to GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            // Used both by the pull gesture and by the loading layout's retry.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float dragDistance, float loadDistance) {
            // Dragging only changes the tip text, and the load starts in onRefresh.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // A cancelled pull hides the tip without loading.
            ensureRefreshTipHiding();
        }

        /**
         * Builds one row per UserRecord and keeps its child views in a ViewHolder stored in the
         * row's tag, so recycled rows skip the lookups.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<UserRecord> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row request is passed to the swipe adapter before the row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                UserRecord data = getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_record_list_item, null);
                    holder.content = findViewByID(convertView, R.id.content);
                    holder.logType = findViewByID(convertView, R.id.logType);
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.money = findViewByID(convertView, R.id.money);
                    holder.desc = findViewByID(convertView, R.id.desc);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Every field is set again on each bind because convertView may still hold another
                // record's values.
                holder.time.setText(DateUtil.strFormatTimeStr(data.createTime));
                showType(data, holder);
                showMoney(data, holder);
                getDesc(data, holder);
                openDetail(data, holder);
                return convertView;
            }

            private void showType(UserRecord data, ViewHolder holder) {
                holder.logType.setText(data.desc);
            }

            private void getDesc(UserRecord data, ViewHolder holder) {
                String desc = "";
                // Status text appears for log type 2 unless tradeId is 8, 12 or 15, and for log
                // type 3 when ownerUserId is empty or "0". A state other than 0, 1 or 3 leaves the
                // view visible with empty text.
                if (mLogType == 2 && data.tradeId != 8 && data.tradeId != 12 && data.tradeId != 15) {
                    if (data.state == 0) {
                        desc = "转出失败";
                    }
                    else if (data.state == 1) {
                        desc = "处理中";
                    }
                    else if (data.state == 3) {
                        desc = "转出成功，具体到账时间以银行处理时间为准";
                    }
                    holder.desc.setVisibility(View.VISIBLE);
                }
                else if (mLogType == 3 && (EmptyUtil.isEmpty(data.ownerUserId) || "0".equals(data.ownerUserId))) {
                    if (data.state == 0) {
                        desc = "使用失败";
                    }
                    else if (data.state == 1) {
                        desc = "处理中";
                    }
                    else if (data.state == 3) {
                        desc = "使用成功，具体到账时间以银行处理时间为准";
                    }
                    holder.desc.setVisibility(View.VISIBLE);
                }
                else {
                    holder.desc.setVisibility(View.GONE);
                }
                // The text is set after the branches, so a hidden or unmatched row still clears
                // the previous row's text.
                holder.desc.setText(desc);
            }

            private void showMoney(UserRecord data, ViewHolder holder) {
                // Log types 1 and 4 show a plus sign in red, using amount for type 1 and income
                // for type 4. Types 2 and 3 show amount with a minus sign. Any other type leaves
                // the money view as it was.
                if (mLogType == 1 || mLogType == 4) {
                    if (mLogType == 1) {
                        holder.money.setText("+" + RentMoneyUtil.addComma2(data.amount));
                    } else {
                        holder.money.setText("+" + RentMoneyUtil.addComma2(data.income));
                    }
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_red));
                } else if (mLogType == 2 || mLogType == 3) {
                    holder.money.setText("-" + RentMoneyUtil.addComma2(data.amount));
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_333333));
                }
            }

            private void openDetail(final UserRecord data, ViewHolder holder) {
                // The click listener is replaced on every bind, so it always captures the record
                // currently in this row.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 3 opens the used-detail screen. Type 2 opens the export detail
                        // except for tradeId 12 or 15, and these checks do not exclude tradeId 8
                        // as getDesc does. Clicks on other types do nothing.
                        if (mLogType == 3) {
                            RentalCouponsUsedDetailActivity.open(getContext(), data.bankId, data.tradeLogId, RentMoneyUtil.addComma2(data.amount), data.orderNo);
                        } else if (mLogType == 2
                                && data.tradeId != 12 && data.tradeId != 15) {
                            RentalCouponsExportDetailActivity.open(getContext(), data.tradeLogId, RentMoneyUtil.addComma2(data.amount));
                        }
                    }
                });
            }

            class ViewHolder {
                private View content;
                private TextView logType;
                private TextView time;
                private TextView money;
                private TextView desc;
            }
        }
    }

    /**
     * A loader runs one request and forwards its three UI callbacks with the page size and number
     * it was given. The listener and activity are held through weak references, so a pending
     * request does not keep them alive.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserRecord>> implements Available {
        public interface OnListLoadListener {
            void onListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from);

            void onListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from);

            void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from);
        }

        /**
         * Both stay -1 until load runs, and the callbacks report these values back.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        private WeakReference<OnListLoadListener> mListenerRef;
        private WeakReference<UserRecordListActivity> mActivityRef;
        private final Object mLoadTagPrivate;
        /**
         * Static and shared by every loader: each constructor overwrites it, so it always points
         * at the newest loader's private tag.
         */
        private static Object mLoadTag = null;

        public ListContentLoader(OnListLoadListener listener, UserRecordListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnListLoadListener>(listener);
            mActivityRef = new WeakReference<UserRecordListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Reports available only for the newest loader whose activity still exists and reports
            // itself available, and whose listener has not been collected. A page-2 loader goes
            // stale as soon as a refresh creates a page-1 loader.
            boolean result = false;
            // 只有最近创建的loader才会回调
            if (mLoadTag == mLoadTagPrivate) {
                UserRecordListActivity activity = mActivityRef.get();
                result = activity != null && activity.isAvailable()
                        && mListenerRef.get() != null;
            }
            return result;
        }

        public void load(int pageSize, int pageNo, String userId, int logType) {
            if (mHasExecute) {
                // A second call throws, so each request needs a new loader, as loadData does.
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserRecordListApi api = new UserRecordListApi(this);
            api.setUserId(userId);
            // The start parameter gets the page number, not a row offset.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setLogType(String.valueOf(logType));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            // If the listener has been collected, the callback is dropped.
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowLoading(mPageSize, mPageNo, response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserRecord>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }
    }

    private class SearchOptions implements ListContentLoader.OnListLoadListener {
        /**
         * Fixed at 10. setTotalSize rejects replies built for any other size.
         */
        private final int mPageSize = 10;
        /**
         * -1 means the page count is unknown, and loadNextPage refuses to run until a reply sets
         * it.
         */
        private int mPageCount = -1;
        private int mPageNo = 1;

        private SearchOptions() {
        }

        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects a reply for a page other than the current one, for example a page-2 reply
            // that arrives after a refresh reset mPageNo to 1.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // Rounds up. For example, 23 records give 3 pages and 20 give 2, and on page 2 of 3
            // hasMore is true.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Clearing the count blocks load-more until the first page's reply arrives.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request goes out; setTotalSize later checks the reply
            // against it, and a failed reply to a later page steps it back.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Stops when the count is unknown or the current page is the last. For example, with
            // mPageNo 3 and mPageCount 3 it only logs and shows a toast.
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                return;
            }
            loadPage(mPageNo + 1);
        }

        private synchronized void loadData() {
            // Each request gets a fresh loader, which also becomes the newest tag checked in
            // isAvailable.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId, mLogType);
        }

        @Override
        public void onListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            Logx.d("onListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
        }

        @Override
        public void onListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, exception, from);
        }

        @Override
        public void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserRecord>> response, Exception exception, SARespFrom from) {
            Logx.d("onListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                // The status set here is followed by onApiEnd, which can set it again to empty or
                // failed based on the page content.
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, response, exception, from);
        }
    }
}
