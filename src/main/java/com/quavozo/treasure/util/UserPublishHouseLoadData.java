/*
 * Drives a swipe-refresh list of the user's published houses. The constructor registers itself for
 * refresh and load-more, wraps HouseAdapter in a SwipeAdapter and requests page 1. loadPage
 * records the requested page and starts a HouseListLoader, whose reply returns through onApiEnd.
 * onApiEnd clears or appends rows, sets hasMore from the server total and moves mPageNo back after
 * a failure. Row buttons call switchOnline, which reloads page 1 after success, or open the edit
 * screen or the photo viewer.
 */
package com.quavozo.treasure.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserHouseApi;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.House;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.api.impl.entity.UserPublishHouse;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.ui.PublishRentHouseActivity;
import com.quavozo.treasure.ui.UserPublishHouseListActivity;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.treasure.widget.PhotoViewToSwitchManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 我的房源列表：构造时接好下拉刷新和加载更多，并加载第一页（UserHouseApi 3020）。
 * The checked state of onlineRadio at construction picks the online or the offline houses. Each
 * row can be taken offline or back online (3017), opened for editing, and its photos viewed.
 */
public class UserPublishHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private final SupportActivity mActivity;
    private final SwipeRefreshLayout mSwipeRefresh;
    private final View mGone;
    /**
     * Read once at construction; changing the radio button later does not change which houses this
     * instance loads.
     */
    private final boolean mOnline;
    private final SwipeAdapter<Adapter> mSwipeAdapter;
    private final HouseAdapter mAdapter;
    private final int mPageSize = 10;
    /**
     * The page most recently requested, not the last one loaded.
     */
    private int mPageNo = 1;

    /**
     * @param host every screen of the app is a SupportActivity; the fragment passes its activity
     */
    public UserPublishHouseLoadData(Activity host, SwipeRefreshLayout swipeRefresh, ListView listView, View gone, RadioButton onlineRadio) {
        // A host that is not a SupportActivity makes this cast throw ClassCastException.
        mActivity = (SupportActivity) host;
        mSwipeRefresh = swipeRefresh;
        mGone = gone;
        mOnline = onlineRadio.isChecked();
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new HouseAdapter(host);
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(this);
        // The ListView gets mAdapter itself, not mSwipeAdapter; the swipe adapter only sees rows
        // through the getViewSwipe call in HouseAdapter.getView.
        listView.setAdapter(mAdapter);
        loadPage(1);
    }

    private void loadPage(int pageNo) {
        // Each call creates a new loader, which makes any loader still pending unavailable, and
        // mPageNo is set before the reply arrives.
        mPageNo = pageNo;
        new HouseListLoader(this, mActivity).load(mPageSize, pageNo, mOnline);
    }

    @Override
    public void onLoadMore() {
        loadPage(mPageNo + 1);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onDrag(float touchDist, float loadDist) {
    }

    @Override
    public void onDragCancelled() {
    }

    private void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, Exception exception) {
        // Both the refresh spinner and the load-more state are cleared first, whatever the
        // outcome.
        mSwipeRefresh.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        UserPublishHouse data = null;
        // The reply counts as failed when there is an exception, no response, a response that is
        // not ok, no entity or a null result.
        if (exception == null && response != null && response.isOk() && response.getEntity() != null) {
            data = response.getEntity().result;
        }
        if (data == null) {
            Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
            // A failed later page is asked for again by the next load-more.
            if (pageNo > 1) {
                // Example: a failed page 3 sets mPageNo to 2, so the next onLoadMore asks for page
                // 3 again.
                mPageNo = pageNo - 1;
            }
            return;
        }
        // Page 1 replaces the rows; later pages append.
        if (pageNo <= 1) {
            mAdapter.clear();
        }
        List<House> list = data.list;
        int size = list != null ? list.size() : 0;
        // Example: with sum "25" and pageSize 10, page 2 gives 20 < 25, so there is more, and page
        // 3 gives 30, so there is not. sum must parse as an int, or parseInt throws
        // NumberFormatException.
        mSwipeAdapter.setHasMore(pageNo * pageSize < Integer.parseInt(data.sum));
        if (size > 0) {
            mAdapter.addAll(list);
            // Only mGone changes here; mSwipeRefresh keeps whatever visibility it had before.
            mGone.setVisibility(View.GONE);
        } else if (pageNo <= 1) {
            // 第一页也没有数据，显示空的提示
            mSwipeRefresh.setVisibility(View.GONE);
            mGone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上线/下线：the online tab takes a house offline, the offline tab puts it back online.
     */
    private void switchOnline(House house) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseId", house.houseId);
        // The target state is sent as a string: OFFLINE from the online tab, ONLINEFLAG from the
        // offline tab.
        params.put("state", "" + (mOnline ? UserPublishHouseListActivity.OFFLINE : UserPublishHouseListActivity.ONLINEFLAG));
        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(mActivity, params, Constant.COMMAND_HOUSE_ONLINE_OFFLINE, true);
        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (DataLoaderGoBackUtil.isSimpleResultTrue(result)) {
                    ToastUtil.showShort("操作成功!");
                    // Reloading page 1 fetches the current tab again from the start and resets
                    // paging.
                    loadPage(1);
                } else {
                    ToastUtil.showShort("操作失败!");
                }
            }
        });
        loader.execute();
    }

    private class HouseAdapter extends ArrayAdapterSupport<House> {

        public HouseAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The return value of getViewSwipe is ignored; the row returned is the one this method
            // builds.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            final House item = getItem(position);
            ViewHolder holder;
            // Rows are inflated once and their views cached in the tag, so a recycled row only
            // needs its texts, picture and listeners set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_publish_house, parent, false);
                holder = new ViewHolder();
                holder.picture = findViewByID(convertView, R.id.picture);
                holder.title = findViewByID(convertView, R.id.title);
                holder.info = findViewByID(convertView, R.id.info);
                holder.address = findViewByID(convertView, R.id.address);
                holder.btnEdit = findViewByID(convertView, R.id.btnEdit);
                holder.btnOnline = findViewByID(convertView, R.id.btnOnline);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item.title);
            // Example: room 2, hall 1, toilet 1, buildingArea 89 and price 3000 give "2室1厅1卫 89㎡ |
            // " followed by getRentTypeStr() and " | 3000元/月".
            holder.info.setText(item.room + "室" + item.hall + "厅" + item.toilet + "卫 " + item.buildingArea + "㎡ | "
                    + item.getRentTypeStr() + " | " + item.price + "元/月");
            holder.address.setText(item.villageName + " " + item.address);
            // A recycled row gets its picture and listener set again in both branches.
            if (item.pictureList != null && !item.pictureList.isEmpty()) {
                // The image shown comes from pictureUrl, while the check above and the viewer use
                // pictureList.
                ImageLoader.display(item.pictureUrl, holder.picture, BitmapUtil.ScaleType.INSIDE);
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer starts at index 0; the manager is created and not kept.
                        new PhotoViewToSwitchManager(item.pictureList, mActivity, 0);
                    }
                });
            } else {
                holder.picture.setImageResource(R.drawable.default_loading_banner_news);
                holder.picture.setOnClickListener(null);
            }
            holder.btnOnline.setText(mOnline ? "下线" : "上线");
            // Listeners are replaced on every bind, so a recycled row acts on its current item.
            holder.btnOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchOnline(item);
                }
            });
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishRentHouseActivity.open(mActivity, item);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView picture;
            private TextView title;
            private TextView info;
            private TextView address;
            private TextView btnEdit;
            private TextView btnOnline;
        }
    }

    /**
     * One page of the logged-in user's houses. Only the most recently created loader answers, so a
     * late reply for an older page or tab is dropped.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {
        /**
         * Static and shared by every instance, even across separate lists, so only the most
         * recently created loader anywhere is available.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<UserPublishHouseLoadData> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(UserPublishHouseLoadData listener, SupportActivity activity) {
            setFlagShow(FLAG_SHOW_END);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<UserPublishHouseLoadData>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // The tag is compared by identity, and the check also needs the activity to be alive
            // and available and the list object to be still referenced.
            if (mLoadTag == mLoadTagPrivate) {
                SupportActivity activity = mActivityRef.get();
                return activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return false;
        }

        public void load(int pageSize, int pageNo, boolean online) {
            User user = ((MainData) MainData.getInstance()).getUserData().getLoginUser(true);
            // With no user, or an empty userId, nothing is executed, although loadPage has already
            // set mPageNo to this page.
            if (user == null || EmptyUtil.isEmpty(user.userId)) {
                ToastUtil.showShort("登录无效，请重新登录");
                return;
            }
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(user.userId);
            // start is the 1-based page number, rows the page size.
            api.setStart("" + pageNo);
            api.setRows("" + pageSize);
            // Chooses the opposite state from the one switchOnline sends for the same tab.
            api.setState("" + (online ? UserPublishHouseListActivity.ONLINEFLAG : UserPublishHouseListActivity.OFFLINE));
            api.execute(this);
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                // The exception is printed but still passed on, so onApiEnd counts this reply as a
                // failure.
                exception.printStackTrace();
            }
            UserPublishHouseLoadData listener = mListenerRef.get();
            if (listener != null) {
                // The size and page number stored by load go back with the reply, so onApiEnd
                // handles the page this reply is for even if mPageNo has moved on.
                listener.onApiEnd(mPageSize, mPageNo, response, exception);
            }
        }
    }
}
