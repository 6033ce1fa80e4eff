/*
 * Shows the logged-in broker's rent orders in a pull-to-refresh list with paging, filtered by two
 * radio buttons, and lets the broker act on each order. onViewCreated and every radio click build
 * a fresh UserLoadData, which wires a new adapter and SearchOptions and requests page 1.
 * SearchOptions creates a one-shot ListContentLoader per page, whose end callback flows back into
 * onApiEnd to fill the adapter, update paging and set the loading layout status. Row buttons
 * either open confirmation dialogs that post delete or refund-accept commands through
 * SubmitDataLoaderDialog and reload on success, or open other activities with REQUEST_RESULT. The
 * checked radio is read at request time for the type parameter and again at bind time to choose
 * each row's layout.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.BrokerUserApi;
import com.quavozo.treasure.api.impl.entity.BrokerEntry;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Page;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.CallPhoneUtil;
import com.quavozo.treasure.util.DateUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.HeadViewDisplayer;
import com.quavozo.treasure.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The fragment's own fields hold views found in onViewCreated; the adapter and paging state live
 * in whichever UserLoadData was built last.
 */
public class UserBrokerRentOrderFragment extends SupportFragment implements View.OnClickListener {

    /**
     * Sent as the type request parameter: MYHOUSEFLAG when the second radio is not checked,
     * OTHERHOUSEFLAG when it is (see ListContentLoader.load).
     */
    public static final int MYHOUSEFLAG = 0;
    public static final int OTHERHOUSEFLAG = 1;
    /**
     * Request code passed to the contract-upload and refund-refusal activities opened from a row.
     */
    public static final int REQUEST_RESULT = 1001;

    private SupportBarFragment mSupportBar;
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * mRadio1 and mRadio2 select which order set is requested and how rows are bound; isChecked is
     * read on them at each load and at each row bind.
     */
    private RadioButton mRadio1;
    private RadioButton mRadio2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_broker_mag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new SupportBarFragment(this);
        mSupportBar.getTitle().setText(getString(R.string.broker_user_order));

        mSwipeRefresh = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);

        mRadio1 = findViewByID(R.id.broker_rent_1);
        mRadio2 = findViewByID(R.id.broker_rent_2);
        // Either radio click goes through onClick, which reloads from page 1.
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);


        // Constructing UserLoadData is what starts loading; the instance is not kept in a field
        // and stays reachable through the refresh listener it registers on mSwipeRefresh.
        new UserLoadData(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the two radio buttons are registered with this listener, so other ids fall through
        // without action.
        if (v.getId() == R.id.broker_rent_1 || v.getId() == R.id.broker_rent_2) {
            loadData();
        }
    }

    /**
     * Rebuilds everything: a new UserLoadData replaces the refresh listener, list adapter and
     * retry listener, so paging restarts at page 1 and rows from the previous adapter are dropped.
     */
    private void loadData() {

        // onApiEnd hides mSwipeRefresh when a first page comes back empty; making it visible here
        // lets the new result show again.
        mSwipeRefresh.setVisibility(View.VISIBLE);
        new UserLoadData(this);

    }

    /**
     * Asks for confirmation, then posts a delete for the given service id; a true SimpleResult
     * toasts success and reloads from page 1, anything else toasts failure. Cancel or a tap
     * outside only dismisses.
     */
    private void delDataDialog(final String serviceID) {
        FreeDialog dialog = new FreeDialog(getActivity(), R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ((TextView) findViewByID(R.id.title)).setText("删除");
                ((TextView) findViewByID(R.id.message)).setText("您真的要删除这条记录吗?");
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("serviceId", serviceID);
                        // fromAgent is sent as the string "1" alongside the service id as the
                        // delete command's parameters.
                        params.put("fromAgent", "1");
                        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(UserBrokerRentOrderFragment.this.getSupportActivity(),
                                params, Constant.COMMAND_BROKE_USER_DEL, true);
                        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
                            @Override
                            public void onShowEnd(ApiResponse result) {
                                // Failure covers three cases with the same toast: no response, a
                                // response that is not ok or has no entity, and a parsed
                                // SimpleResult that is null or not true.
                                if (result != null && result.isOk() && result.getEntity() != null) {
                                    // The entity's result field is turned into text and parsed by
                                    // DataLoaderGoBackUtil; only isTrue counts as success.
                                    SimpleResult simpleResult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                                    if (simpleResult != null && simpleResult.isTrue()) {
                                        ToastUtil.showShort("删除成功!");
                                        // Reloading rebuilds the list from page 1, so a deleted
                                        // row disappears even if it sat on a later page.
                                        UserBrokerRentOrderFragment.this.loadData();
                                    } else {
                                        ToastUtil.showShort("删除失败!");
                                    }
                                } else {
                                    ToastUtil.showShort("删除失败!");
                                }
                            }
                        });
                        loader.execute();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Same dialog layout as delDataDialog, but confirming posts COMMAND_APPLY_OR_REJECT with state
     * RETURN_SUCCESS, empty reason and note, and the row's agent id; success toasts and reloads
     * from page 1.
     */
    private void applyExitPay(final String serviceId, final String agentId) {
        FreeDialog dialog = new FreeDialog(getActivity(), R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ((TextView) findViewByID(R.id.title)).setText("同意退款");
                ((TextView) findViewByID(R.id.message)).setText("同意后您将无法提供服务，也不能收取任何服务费用！");
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("serviceId", serviceId);
                        // The accept path sends a fixed state here; the refuse path goes through
                        // BrokerRefuseRefundActivity instead.
                        params.put("state", "RETURN_SUCCESS");
                        params.put("reason", "");
                        params.put("note", "");
                        params.put("agentId", agentId);
                        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(UserBrokerRentOrderFragment.this.getSupportActivity(),
                                params, Constant.COMMAND_APPLY_OR_REJECT, true);
                        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
                            @Override
                            public void onShowEnd(ApiResponse result) {
                                if (result != null && result.isOk() && result.getEntity() != null) {
                                    SimpleResult simpleResult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                                    if (simpleResult != null && simpleResult.isTrue()) {
                                        ToastUtil.showShort("操作成功!");
                                        UserBrokerRentOrderFragment.this.loadData();
                                    } else {
                                        ToastUtil.showShort("操作失败!");
                                    }
                                } else {
                                    ToastUtil.showShort("操作失败!");
                                }
                            }
                        });
                        loader.execute();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the service data screen; rows pass addDataFlag as whether the first radio is checked
     * at tap time.
     */
    public void brokerServiceOpen(String serviceID, boolean addDataFlag) {
        ServiceDataListActivity.open(getActivity(), serviceID, addDataFlag);
    }


    /**
     * One-shot request for a single page. A static tag marks the newest loader, and only the
     * newest reports itself available; older loaders fail isAvailable once another is constructed.
     * The listener and fragment are held weakly, so callbacks do nothing once the listener has
     * been collected.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerEntry>> implements Available {

        /**
         * Shared by all instances; each constructor overwrites it with its own private tag.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnListLoadListener> mListenerRef;
        private WeakReference<UserBrokerRentOrderFragment> mFragmentRef;
        /**
         * -1 until load records the arguments; the no-user path calls onShowEnd while both are
         * still -1, which onApiEnd handles as a page number of 1 or less.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Set only after the login check passes, so a loader that returned early for a missing
         * user could be loaded again without the error.
         */
        private boolean mHasExecute;

        public ListContentLoader(OnListLoadListener listener, UserBrokerRentOrderFragment fragment) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnListLoadListener>(listener);
            mFragmentRef = new WeakReference<UserBrokerRentOrderFragment>(fragment);
        }

        @Override
        public boolean isAvailable() {
            // Example: loader A is built, then loader B; mLoadTag now equals B's tag, so A returns
            // false here even while its fragment is still available.
            if (mLoadTag == mLoadTagPrivate) {
                UserBrokerRentOrderFragment fragment = mFragmentRef.get();
                if (fragment != null && fragment.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        public void load(int pageSize, int pageNo) {
            // A second call on the same instance throws; SearchOptions builds a new loader for
            // every page.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            MainData data = (MainData) MainData.getInstance();
            User user = data.getUserData().getLoginUser(true);

            // With no logged-in user this returns before mHasExecute is set and before any request
            // is sent. The end callback follows at once with no result and no page, so the listener
            // stops its loading and refresh states as for a failed first page.
            if (user == null || EmptyUtil.isEmpty(user.userId)) {
                ToastUtil.showShort("登录无效，请重新登录");
                onShowEnd(null, null, null);
                return;
            }

            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            // Type is read from mRadio2 at send time: OTHERHOUSEFLAG if it is checked, otherwise
            // MYHOUSEFLAG, including when neither radio is checked.
            int type = MYHOUSEFLAG;
            if (mFragmentRef.get().mRadio2.isChecked()) {
                type = OTHERHOUSEFLAG;
            }
            BrokerUserApi api = new BrokerUserApi(this);
            api.setmUserId(user.userId);
            // start is sent as the page number itself, not an item offset, and rows as the page
            // size; page 2 of size 10 sends start=2, rows=10.
            api.setStart("" + pageNo);
            api.setRows("" + pageSize);
            api.setType("" + type);
            // The loader is both the Available given to BrokerUserApi and the callback given to
            // execute.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BrokerEntry>> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            // Each show callback forwards the page size and number recorded by load, so the
            // listener knows which page the result belongs to.
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BrokerEntry>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerEntry>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OnListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Receives the three phases of one page request, each tagged with the page size and number
         * it was sent with.
         */
        public interface OnListLoadListener {
            void onListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result,
                                            Exception exception, SocketApiResponse.SARespFrom from);

            void onListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result,
                                             ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result,
                                        Exception exception, SocketApiResponse.SARespFrom from);
        }


    }

    /**
     * Owns one load session: the swipe adapter, the row adapter, paging state and animations. The
     * constructor does all wiring and starts page 1, but only when the activity contains
     * loading_layout; otherwise nothing is attached and no request is sent.
     */
    private class UserLoadData implements
            SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Used for activity and view lookups and toasts; mRadio1, mRadio2 and the dialogs come
         * from the enclosing fragment instance.
         */
        private UserBrokerRentOrderFragment fragment;

        public UserLoadData(UserBrokerRentOrderFragment fragment) {
            this.fragment = fragment;
            // Looked up in the activity, not in the fragment's own view.
            mLoadingLayout = fragment.getActivity().findViewById(R.id.loading_layout);
            if (mLoadingLayout != null) {
                mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                    @Override
                    public void retry() {
                        // mSearchOptions is assigned later in this constructor, before any retry
                        // can fire; a retry reruns the current page without resetting paging.
                        mSearchOptions.loadData();
                    }
                });

                mAnimRefreshShow = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_from_up_self100);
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

                mAnimRefreshHide = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_to_up_self100);
                mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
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

                // Pull-to-refresh calls onRefresh, which restarts at page 1.
                fragment.mSwipeRefresh.setOnRefreshListener(this);

                mSwipeAdapter = new SwipeAdapter();
                // DataAdapter keeps the swipe adapter so getView can pass each position to it,
                // while the swipe adapter wraps DataAdapter and calls onLoadMore.
                mAdapter = new DataAdapter(fragment.getActivity(), mSwipeAdapter);
                mSwipeAdapter.setAdapter(mAdapter);
                mSwipeAdapter.setOnLoadMoreListener(this);
                // The list view is given DataAdapter directly, not the swipe wrapper.
                fragment.mListView.setAdapter(mAdapter);

                mSearchOptions = new SearchOptions();
                // The first request goes out from the constructor, with mPageNo at its initial 1.
                mSearchOptions.loadData();
            }
        }


        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Handles the end of every page request, successful or not. Refresh and load-more
         * indicators stop first. A non-null list sets paging and replaces or appends rows; a
         * missing result, entity or list clears the rows on a first page, keeps earlier pages
         * otherwise, and shows the failed status.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {
            // 刷新完成或者加载完成
            fragment.mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<BrokerEntry> datas = null;
            if (result != null && result.getEntity() != null && result.getEntity().result.list != null) {
                datas = result.getEntity().result.list;
            }
            if (datas != null) {
                // A full page means more may follow, so the total becomes Integer.MAX_VALUE.
                // Example with size 10: 10 rows on page 1 give 2147483647 % 10 = 7, so pageCount =
                // 214748364 + 1 = 214748365 > 1 and more stays on. 4 rows on page 2 give pageCount
                // 1, not above 2, so more turns off.
                if (datas.size() == pageSize) {
                    mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                } else {
                    mSearchOptions.setTotalSize(datas.size());
                }

                // 刷新全部删除之前的数据
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                int count = (datas != null) ? datas.size() : 0;
                // For an empty later page the existing rows stay and the layout shows success; for
                // an empty first page the list is hidden and the empty status, with the text set
                // in SearchOptions.loadData, is shown.
                if (count > 0) {
                    mAdapter.addAll(datas);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    // 第一页也没有数据，显示一个空的界面
                    if (pageNo > 1) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // Hides the fragment's mSwipeRefresh; the fragment's loadData makes it
                        // visible again before the next session.
                        mSwipeRefresh.setVisibility(View.GONE);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            } else {
                // 如果是第一页，删除之前的数据
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                // The failed status is set for any page number, not only the first.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        /**
         * Wraps DataAdapter, holds the has-more flag that setHasMorePage writes, and triggers
         * onLoadMore.
         */
        private SwipeAdapter<Adapter> mSwipeAdapter;
        public DataAdapter mAdapter;
        private SearchOptions mSearchOptions;
        /**
         * Assigned once in the constructor; when it is null none of the other session fields are
         * set.
         */
        private final LoadingLayout mLoadingLayout;

        @Override
        public void onLoadMore() {
            // Called through the swipe adapter; SearchOptions decides whether a next page exists.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipHiding() {
        }

        @Override
        public void onRefresh() {
            // Resets the page count so paging is recomputed from the new first page.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float touchDist, float loadDist) {
        }

        /**
         * Paging state for this session: fixed size 10, current page, and a page count derived
         * from the last result. Its loading methods are synchronized on this instance.
         */
        private class SearchOptions implements ListContentLoader.OnListLoadListener {
            /**
             * -1 means unknown; loadNextPage refuses every request until a result has set a
             * positive count.
             */
            private int mPageCount = -1;
            private final int mPageSize = 10;
            private int mPageNo = 1;

            /**
             * Ceiling division of the total by the page size, then more pages are flagged when the
             * count exceeds the current page. Example: total 25 gives 25 % 10 = 5, so 2 + 1 = 3
             * pages; total 20 gives exactly 2; total 0 gives 0 and no more pages.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }

                boolean hasMorePage = mPageCount > mPageNo;
                setHasMorePage(hasMorePage);
            }

            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(int pageNo) {
                mPageNo = pageNo;
                loadData();
            }

            /**
             * Example: after page 1 returned 10 rows pageCount is 214748365, so page 2 is
             * requested; after a short page pageCount is 1 or 0 and the else branch logs and shows
             * a toast instead.
             */
            private synchronized void loadNextPage() {
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                            mPageCount, mPageNo, mPageSize);
                    Toast.makeText(UserLoadData.this.fragment.getActivity(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            private synchronized void loadData() {
                // A first-page load empties the adapter before sending, so the loading status
                // below shows for it; a later page keeps its rows and skips that status unless the
                // adapter is already empty.
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }

                if (mAdapter.isEmpty()) {
                    mLoadingLayout.setEmptyInfo("暂无相关数据");
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }

                // Each request gets a new loader, which also makes any earlier loader report
                // unavailable.
                ListContentLoader loader = new ListContentLoader(this, UserLoadData.this.fragment);
                loader.load(mPageSize, mPageNo);
            }

            @Override
            public void onListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                // Loading and progress phases are only logged; rows change only in
                // onListLoadShowEnd.
                Logx.d("onListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerEntry>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                Logx.d("onListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (exception != null) {
                    exception.printStackTrace();
                }
                // The result, including the null one from the no-user path, goes to onApiEnd with
                // the page the request was sent for.
                onApiEnd(pageSize, pageNo, result, exception, from);
            }

        }


        /**
         * Row adapter for BrokerEntry items; every bind reads the fragment's radio buttons, so
         * rows follow the radio checked at bind time, not at load time.
         */
        private class DataAdapter extends ArrayAdapterSupport<BrokerEntry> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter sees each position first; its returned view is not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }

            public View getTypeHouseItemView(final int position, View convertView, ViewGroup parent) {
                final BrokerEntry item = getItem(position);

                ViewHolder holder;
                // New rows inflate the item layout and cache child views in a ViewHolder; recycled
                // rows reuse it. The holder is stored under the R.id.image tag key, so getTag must
                // use the same key.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_user_broker_item, parent, false);

                    holder = new ViewHolder();
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.userName = findViewByID(convertView, R.id.userName);
                    holder.dateTime = findViewByID(convertView, R.id.dateTime);
                    holder.housePrice = findViewByID(convertView, R.id.housePrice);
                    holder.address = findViewByID(convertView, R.id.address);
                    holder.house_title = findViewByID(convertView, R.id.house_title);
                    holder.statusText = findViewByID(convertView, R.id.statusText);
                    holder.resonView = findViewByID(convertView, R.id.resonView);
                    holder.textStr1 = findViewByID(convertView, R.id.textStr1);
                    holder.textStr2 = findViewByID(convertView, R.id.textStr2);
                    holder.textStr3 = findViewByID(convertView, R.id.textStr3);
                    holder.btnYes = findViewByID(convertView, R.id.btnYes);
                    holder.btnNo = findViewByID(convertView, R.id.btnNo);
                    holder.uploadContract = findViewByID(convertView, R.id.uploadContract);
                    holder.serviceData = findViewByID(convertView, R.id.serviceData);
                    holder.delData = findViewByID(convertView, R.id.delData);
                    holder.contant_mobile = findViewByID(convertView, R.id.contant_mobile);
                    holder.mianView = findViewByID(convertView, R.id.mianView);
                    holder.iv_sex = findViewByID(convertView, R.id.iv_sex);
                    holder.isLand = findViewByID(convertView, R.id.isLand);
                    holder.orderPrice = findViewByID(convertView, R.id.orderPrice);


                    convertView.setTag(R.id.image, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.image);
                }

                initViewitemNomal(item, holder);

                return convertView;
            }

            /**
             * Layout for the first radio. Service data and call buttons show, delete hides. State
             * 1 adds contract upload; states 2 and 3 show the refund block with applicant, time
             * and reason, where 2 also shows accept and refuse and 3 shows a waiting note; states
             * 7 and 8 show the status text.
             */
            private void initViewItemDaiPay(final BrokerEntry item, ViewHolder holder) {
                holder.serviceData.setVisibility(View.VISIBLE);
                holder.delData.setVisibility(View.GONE);
                holder.contant_mobile.setVisibility(View.VISIBLE);

                if (item.state == 1) {
                    holder.uploadContract.setVisibility(View.VISIBLE);
                    holder.uploadContract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The upload screen gets service id, guid and agent id, with
                            // REQUEST_RESULT as request code.
                            BrokerUploadRentContractActivity.open(UserBrokerRentOrderFragment.this.getActivity(), item.serviceId, item.guid, item.agentId, REQUEST_RESULT);
                        }
                    });
                } else {
                    holder.uploadContract.setVisibility(View.GONE);
                }

                if (item.state == 2 || item.state == 3) {
                    holder.resonView.setVisibility(View.VISIBLE);
                    // applyTime is passed to Date as milliseconds since the epoch.
                    holder.textStr1.setText(item.userName + "在" + DateUtil.getYyyyMmDdHm(new Date(item.applyTime)) + "申请退款");
                    holder.textStr2.setText("理由:" + item.returnNote);
                    if (item.state == 2) {
                        holder.textStr3.setText("您是否同意？如您同意则无法收到服务费。");
                        holder.btnYes.setVisibility(View.VISIBLE);
                        holder.btnNo.setVisibility(View.VISIBLE);
                    } else {
                        holder.textStr3.setText("您已拒绝用户的退款申请，请等待客服核实");
                        holder.btnYes.setVisibility(View.GONE);
                        holder.btnNo.setVisibility(View.GONE);
                    }
                } else {
                    holder.resonView.setVisibility(View.GONE);
                }

                if (item.state == 7 || item.state == 8) {
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }
            }

            /**
             * Layout for the second radio: service data and delete show, contract upload and the
             * call button hide. The refund block and status text visibility are not set here, so
             * they come from the layout or the row's previous bind.
             */
            private void initViewItemService(BrokerEntry item, ViewHolder holder) {
                holder.serviceData.setVisibility(View.VISIBLE);
                holder.uploadContract.setVisibility(View.GONE);
                holder.delData.setVisibility(View.VISIBLE);
                holder.contant_mobile.setVisibility(View.GONE);
            }


            /**
             * Binds the fields common to both radios, picks the layout through the checked radio,
             * then attaches click listeners only to the action views that ended up visible.
             */
            private void initViewitemNomal(final BrokerEntry item, ViewHolder holder) {

                // Avatar decode size is half of 76dp in pixels; if dp2px(76) returns 152, w and h
                // are both 76.
                int w = DimenUtil.dp2px(76.0F) / 2;
                int h = w;
                ImageLoader.display(item.logoUrl, holder.image, -1, -1, w, h, null, new HeadViewDisplayer(UserBrokerRentOrderFragment.this), null);
                holder.userName.setText(item.userName);
                holder.dateTime.setText(DateUtil.getYyyyMmDdHm(new Date(item.createTime)));
                holder.orderPrice.setText(item.orderPrice + "元");


                // houseId "0" and an empty id both mean no house is linked; title and price are
                // cleared so a recycled row does not keep old text.
                if ("0".equals(item.houseId) || EmptyUtil.isEmpty(item.houseId)) {
                    holder.address.setText("未选择相关房源");
                    holder.house_title.setText("");
                    holder.housePrice.setText("");
                } else {
                    // Price is shown after a bar with a per-month suffix; the address joins
                    // district, business area and village with slashes.
                    holder.housePrice.setText("|" + item.price + "/月");
                    holder.house_title.setText(item.title);
                    holder.address.setText(item.districtName + "/" + item.businessName + "/" + item.villageName);
                }

                holder.statusText.setText(item.getStateStr());

                // If neither radio is checked, neither layout helper runs.
                if (mRadio1.isChecked()) {
                    initViewItemDaiPay(item, holder);
                } else if (mRadio2.isChecked()) {
                    //服务
                    initViewItemService(item, holder);
                }
                holder.statusText.setText(item.getStateStr());


                holder.iv_sex.setVisibility(View.VISIBLE);
                // sex "1" and "2" pick the two icons; any other value, including null, hides the
                // icon.
                if ("1".equals(item.sex)) {//男
                    holder.iv_sex.setImageResource(R.drawable.ic_user_boy);
                } else if ("2".equals(item.sex)) {//女
                    holder.iv_sex.setImageResource(R.drawable.ic_user_girl);
                } else {
                    holder.iv_sex.setVisibility(View.GONE);
                }


                // Each listener captures this row's item, so rebinding a recycled row replaces the
                // earlier listener.
                if (holder.delData.getVisibility() == View.VISIBLE) {
                    holder.delData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delDataDialog(item.serviceId);
                        }
                    });
                }

                if (holder.contant_mobile.getVisibility() == View.VISIBLE) {
                    holder.contant_mobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallPhoneUtil.callPhone(UserBrokerRentOrderFragment.this.getSupportActivity(), "确定要联系客户吗？", "" + item.mobile);
                        }
                    });
                }

                if (holder.serviceData.getVisibility() == View.VISIBLE) {
                    //查看服务
                    holder.serviceData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // addDataFlag is taken from mRadio1 when the button is tapped, not
                            // when the row was bound.
                            brokerServiceOpen(item.serviceId, mRadio1.isChecked());
                        }
                    });
                }

                // Accept and refuse listeners are attached on every bind, whether or not the
                // buttons are visible.
                holder.btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyExitPay(item.serviceId, item.agentId);
                    }
                });

                holder.btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusal is handled in BrokerRefuseRefundActivity, with REQUEST_RESULT as
                        // request code.
                        BrokerRefuseRefundActivity.open(UserBrokerRentOrderFragment.this.getActivity(), item.serviceId, item.agentId, REQUEST_RESULT);
                    }
                });

                // isOwner is compared as the string "true"; any other value, including null, hides
                // the owner tag.
                if ("true".equals(item.isOwner)) {
                    holder.isLand.setVisibility(View.VISIBLE);
                } else {
                    holder.isLand.setVisibility(View.GONE);
                }

                if ("0".equals(item.houseId) || EmptyUtil.isEmpty(item.houseId)) {

                } else {
                    holder.mianView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

            }


            /**
             * Caches the child views of one row; each field was found by the view id of the same
             * name.
             */
            class ViewHolder {
                ImageView image, iv_sex;
                TextView userName, orderPrice;
                TextView dateTime;
                TextView housePrice;
                TextView address;
                TextView house_title;
                TextView statusText;
                View resonView;
                TextView textStr1;
                TextView textStr2;
                TextView textStr3;
                Button btnYes;
                Button btnNo;
                TextView uploadContract;
                TextView serviceData;
                TextView delData;
                TextView contant_mobile;
                TextView isLand;
                View mianView;
            }
        }

    }
}
