/*
 * Shows the logged-in user's own comments as a paged list, with pull-to-refresh, load-more, a
 * header rating and a sliding status tip. onCreateSupport builds ListContent, which owns the views
 * and the adapter, and then SearchOptions, which tracks the page number and size and starts the
 * first load. Each load creates a fresh UserMessageListLoader. The loader calls the comment list
 * API and passes its loading, progress and end callbacks back through SearchOptions to
 * ListContent. SearchOptions and ListContent reach each other through the activity's fields, so
 * both must exist before any load or refresh runs.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainApplication;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.MyCommentListApi;
import com.quavozo.treasure.api.impl.entity.MyCommentList;
import com.quavozo.treasure.api.impl.entity.MyCommentResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.widget.SimpleRatingBar;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class MyCommentListActivity extends BaseActivity{

    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    /**
     * Shared app data, read once by the SearchOptions constructor to find the logged-in user.
     */
    private MainData mData = (MainData)MainData.getInstance();

    /**
     * Set by the first response that carries a result; after that the header rating is not
     * updated, even on refresh.
     */
    private boolean mIsAddHeadView;
    private View mTvGetStarHeight;
    private double mStarHeight;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_comment_list_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("\u6211\u7684\u8bc4\u4ef7");

        // ListContent is built before SearchOptions because the load callbacks and
        // setCurrentSizeLoaded go through mListContent.
        mListContent = new ListContent();

        mSearchOptions = new SearchOptions();

        mSearchOptions.loadFirstPage();
    }

    private static final int REQUEST_CODE_SHOW_DETAIL = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code REQUEST_CODE_SHOW_DETAIL with RESULT_OK shows a toast and
        // reloads from page 1, replacing the list.
        if (requestCode == REQUEST_CODE_SHOW_DETAIL && RESULT_OK == resultCode) {
            Toast.makeText(this, "\u6d88\u606f\u6570\u636e\u53d1\u751f\u66f4\u6539, \u6b63\u5728\u91cd\u65b0\u8f7d\u5165...", Toast.LENGTH_SHORT).show();
            mSearchOptions.loadFirstPage();
        }
    }
    /**
     * Holds the paging state and the user id for requests, and relays each loader callback to
     * ListContent.
     */
    private class SearchOptions implements UserMessageListLoader.OnDataLoadListener{
        /**
         * Fixed page size, sent as the row count and used to decide whether another page may
         * exist.
         */
        private final int mPageSize = 35;
        private int mPageNo = 1;
        private String mUserId;
        private final User mUser;

        /**
         * If no user is logged in, mUserId stays null and is passed to the API unchanged.
         */
        public SearchOptions() {
            mUser = mData.getUserData().getLoginUser(false);
            if (null != mUser) {
                mUserId = mUser.userId;
            }
        }

        /**
         * 设置实际加载到的数量，用于判断是否还有更多可加载
         */
        private void setCurrentSizeLoaded(int currentSize) {
            // Example: a page of 35 rows keeps load-more enabled, while a page of 20 means the
            // last page was reached and turns it off.
            boolean hasMorePage = currentSize >= mPageSize;
            mListContent.setHasMorePage(hasMorePage);
        }

        /** 加载第一页 */
        private synchronized void loadFirstPage() {
            loadPage(1);
        }

        /** 加载到指定page数 */
        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request, so loadNextPage and the failure rollback in
            // onApiEnd work from the requested page.
            mPageNo = pageNo;
            loadData();
        }

        /** 加载下一页 */
        private synchronized void loadNextPage() {
            // The next page is counted from the last requested page; a failed page steps mPageNo
            // back in onApiEnd, so it is requested again.
            loadPage(mPageNo + 1);
        }

        /** 本方法不要直接调用，请调用loadFirstPage或loadNextPage **/
        private synchronized void loadData() {
            // A new loader is made for every request because each loader may run load only once;
            // creating it also makes any older loader unavailable.
            UserMessageListLoader loader = new UserMessageListLoader(this, MyCommentListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        @Override
        public void onCommentListLoadShowLoading(final int pageSize, final int pageNo, final ApiResponse<MyCommentResult> result,
                                               final Exception exception, final SocketApiResponse.SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onCommentListLoadShowProgress(final int pageSize, final int pageNo, final ApiResponse<MyCommentResult> result,
                                                final ProgressInfo progressInfo, final Exception exception,
                                                final SocketApiResponse.SARespFrom from) {
            if (exception != null) exception.printStackTrace();
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onCommentListLoadShowEnd(final int pageSize, final int pageNo, final ApiResponse<MyCommentResult> result,
                                           final Exception exception, final SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                // After an exception the loading layout shows the failure; onApiEnd runs either way
                // and stops the indicators.
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            } else if (result != null) {
                // A null result with no exception leaves the loading layout status as it was.
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
            return;
        }
    }

    /**
     * Owns the loading layout, the sliding refresh tip, the swipe refresh layout and the list with
     * its header, and reacts to refresh, load-more and API callbacks.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private final LoadingLayout mLoadingLayout;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private View headView;

        public ListContent() {
            // Retry from the loading layout takes the same path as a pull-to-refresh and reloads
            // page 1.
            mLoadingLayout = findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });

            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);

            // The tip slides in with this animation; its listener does nothing.
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The tip only becomes GONE when the slide-out ends, so it stays visible while the
                // animation runs.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            // The header holds the average rating and stays hidden until the first response with a
            // result.
            headView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_comment_list_head, null);
            headView.setVisibility(View.GONE);
            mList.addHeaderView(headView);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<MyCommentResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A page number above 1 means load-more, so the tip text differs from a first-page
            // load.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u6d88\u606f...");
            } else {
                mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u6d88\u606f...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<MyCommentResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes progress comes from the socket API; other ProgressInfo types would
            // fail here.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // request and response each make up half of the total progress
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // Example: request at 60% shows 30%, and response at 60% shows 60 / 2 + 50 = 80%.
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Progress from any other source throws, which ends this callback.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u6d88\u606f..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u6d88\u606f..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchOptions.setCurrentSizeLoaded after each page that returned a list.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<MyCommentResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The indicators stop and the tip starts hiding before the data is handled, so they
            // end whatever the outcome.
            mSupportBarRefreshTip.setText("\u52a0\u8f7d\u7ed3\u675f");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            // list stays null when the response, its entity or its result is missing, which leads
            // to the failure toast below.
            List<MyCommentList> list = null;
            if (null != result && null != result.getEntity() && null != result.getEntity().result) {
                MyCommentResult commentResult = result.getEntity().result;
                list = commentResult.commentList;
                // 设置用户评价豆子
                if (!mIsAddHeadView) {
                    SimpleRatingBar ratingBar = headView.findViewById(R.id.rating_bar);
                    // avgScore is parsed as a whole number for the header rating, and this happens
                    // only once per activity.
                    ratingBar.setRating(Integer.parseInt(commentResult.avgScore)); // 从服务器设置顶部的用户登录评价豆子
                    mIsAddHeadView = true;
                    headView.setVisibility(View.VISIBLE);
                }

            }
            try {
                if (list != null) {
                    // Page 1 replaces the list contents; later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    // This runs only when a list came back, so a failed request leaves the
                    // load-more state unchanged.
                    mSearchOptions.setCurrentSizeLoaded(size);
                    if (size > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "\u6210\u529f\u52a0\u8f7d" + size + "\u6761\u6d88\u606f", Toast.LENGTH_LONG).show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "\u6ca1\u6709\u627e\u5230\u66f4\u591a\u6d88\u606f", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "\u6ca1\u6709\u627e\u5230\u6d88\u606f", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (pageNo > 1) {
                        // Page 1 needs no rollback because loadFirstPage always asks for page 1.
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(getContext(), "\u6d88\u606f\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Errors from the adapter or from showing toasts end here with the same failure
                // toast, and mPageNo is not rolled back on this path.
                e.printStackTrace();
                Toast.makeText(getContext(), "\u6d88\u606f\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            // Called by the swipe adapter when more rows are wanted; it shows the tip, then
            // requests the page after mPageNo.
            mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u6d88\u606f");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication)getApplication();
            // An application-wide flag can turn the tip off; hiding still runs, but it only acts
            // on a visible tip.
            if (!main.mIsShowRefreshTip) {
                return;
            }

            // The check skips a restart while the slide-in is already running or the tip is
            // already shown.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // The hide animation is started only once per visible period; its end listener then
            // sets the tip to GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads from page 1, which clears the adapter when the
            // response arrives.
            mSupportBarRefreshTip.setText("\u6b63\u5728\u52a0\u8f7d\u6d88\u606f");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Each drag step sets the pull hint; ensureRefreshTipShowing keeps repeated calls from
            // restarting the slide-in.
            mSupportBarRefreshTip.setText("\u4e0b\u62c9\u5237\u65b0");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Items are stored as Object and cast to MyCommentList in getView; resource id 0 is passed
         * because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<Object> {
            public ListContentAdapter() {
                super(MyCommentListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                MyCommentList item = (MyCommentList)getItem(position);
                Holder holder;
                // Row views are reused: a new row gets a Holder stored as its tag, and a recycled
                // row reads its Holder back from the tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_my_comment_list, parent, false);
                    holder = new Holder();
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.comment = findViewByID(convertView, R.id.comment);
                    holder.rating_bar = findViewByID(convertView, R.id.rating_bar);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // createTime is parsed as epoch milliseconds, the unit Date(long) expects, then
                // formatted by DateUtil.
                holder.time.setText(DateUtil.getYyyyMmDd(new Date(Long.parseLong(item.createTime))));
                holder.comment.setText(item.comment);
                // score is parsed as a whole number of rating marks.
                holder.rating_bar.setRating(Integer.parseInt(item.score));

                return convertView;
            }

            class Holder {
                TextView time;
                TextView comment;
                SimpleRatingBar rating_bar;
            }

        }
    }

    /**
     * Runs one comment list request and forwards its UI callbacks, tagged with the requested page
     * size and number, to an OnDataLoadListener.
     */
    private static class UserMessageListLoader extends ApiRequestSocketUiCallback.UiCallback<MyCommentResult> implements Available {
        /**
         * Both references are weak, so a pending request does not keep the activity or the
         * listener alive.
         */
        private WeakReference<MyCommentListActivity> mActivityRef;
        private WeakReference<OnDataLoadListener> mListenerRef;
        /**
         * Both stay -1 until load stores the requested values, which are then echoed in every
         * callback.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        private final Object mLoadTagPrivate;
        // tag of the most recently created loader; older loaders become unavailable
        private static Object mLoadTag;

        public UserMessageListLoader(OnDataLoadListener listener, MyCommentListActivity activity) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<MyCommentListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            MyCommentListActivity activity = mActivityRef.get();
            // Available only if this is the newest loader and the activity and the listener are
            // still alive, with the activity itself available.
            return mLoadTag == mLoadTagPrivate && activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, SearchOptions options) {
            // A second call on the same loader throws, so callers must create a new loader for
            // each request.
            if (mHasExecute) throw new IllegalAccessError("UserMessageListLoader \u5df2\u7ecf\u6267\u884c\u8fc7");
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            MyCommentListApi api = new MyCommentListApi(this);
            api.setUserId(options.mUserId);
            api.setRows(String.valueOf(pageSize));
            // rows is the page size and start is the page number itself; for example, page 2 sends
            // start 2 and rows 35.
            api.setStart(String.valueOf(pageNo));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(final ApiResponse<MyCommentResult> result, final Exception exception,
                                     final SocketApiResponse.SARespFrom from) {
            // The activity reference is read without a null check, and the status is set before
            // the listener is told.
            mActivityRef.get().mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

            OnDataLoadListener listener = mListenerRef.get();
            // If the listener has been collected, the callback is dropped.
            if (listener != null) listener.onCommentListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
        }

        @Override
        protected void onShowProgress(final ApiResponse<MyCommentResult> result, final ProgressInfo progressInfo,
                                      final Exception exception, final SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) listener.onCommentListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
        }


        @Override
        protected void onShowEnd(final ApiResponse<MyCommentResult> result, final Exception exception,
                                 final SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) listener.onCommentListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
        }

        /**
         * Implemented by SearchOptions; each method receives the page size and page number
         * captured by load, so the receiver knows which page the event belongs to.
         */
        public static interface OnDataLoadListener {
            public void onCommentListLoadShowLoading(final int pageSize, final int pageNo,
                                                   final ApiResponse<MyCommentResult> result, final Exception exception,
                                                   final SocketApiResponse.SARespFrom from);

            public void onCommentListLoadShowProgress(final int pageSize, final int pageNo,
                                                    final ApiResponse<MyCommentResult> result, final ProgressInfo progressInfo,
                                                    final Exception exception,
                                                    final SocketApiResponse.SARespFrom from);

            public void onCommentListLoadShowEnd(final int pageSize, final int pageNo,
                                               final ApiResponse<MyCommentResult> result, final Exception exception,
                                               final SocketApiResponse.SARespFrom from);
        }
    }
}
