/*
 * Lets the user pick one of their saved landlords. loadList asks LandlordListApi for the logged-in
 * user's list on every onResume, and its callback replaces mList, which LandlordAdapter reads
 * directly. A tap returns the entity through TmpMemoryData. Each row's edit and delete buttons
 * either open AddLandLordActivity or confirm and call DeleteLandLordApi, whose success triggers a
 * reload. The empty view doubles as status text and retry button.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.DeleteLandLordApi;
import com.quavozo.treasure.api.impl.LandlordListApi;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.SimpleTextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.ExceptionUtil;

/**
 * 选择房东：列出用户添加过的房东，点击一项把它放在 TmpMemoryData 的 "plot_info" 下返回 RESULT_OK；
 * 可以添加、编辑（AddLandLordActivity）和删除房东，回到本页时重新加载。
 */
public class LandlordListActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListView mListView;
    private TextView mEmptyText;
    private LandlordAdapter mAdapter;
    /**
     * The list callback replaces this list wholesale instead of filling it in place, and the
     * adapter and the click handler both index whatever list this field holds at that moment.
     */
    private List<LandlordEntity> mList = new ArrayList<LandlordEntity>();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_landlord_list);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("选择房东");
        TextView addBtn = findViewByID(R.id.supportBarRight);
        addBtn.setText("添加");
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null here, while a row's edit button passes that row's entity.
                AddLandLordActivity.open(getContext(), null);
            }
        });
        mEmptyText = findViewByID(R.id.emptyText);
        // Tapping the empty view retries, so after a failed load the user can reload without
        // leaving the page.
        mEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList();
            }
        });
        mListView = findViewByID(R.id.listView);
        // mEmptyText shows whenever mList is empty, which includes the time before the first load
        // returns, so its text carries the loading, failure or no-landlord message.
        mListView.setEmptyView(mEmptyText);
        mAdapter = new LandlordAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly, which matches getItem because no header views
                // are added to this list.
                selectLandlord(mList.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreateSupport, so the first load happens here as well.
        super.onResume();
        //添加或编辑房东后回到本页，重新加载
        loadList();
    }

    private void loadList() {
        mEmptyText.setText("正在加载...");
        LandlordListApi api = new LandlordListApi(new WeakAvailable(this));
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LandlordListApiCallback(this));
    }

    /**
     * 选中房东，返回给调用者
     */
    private void selectLandlord(LandlordEntity entity) {
        Intent data = new Intent();
        // The entity is stored in TmpMemoryData, keyed by this intent, rather than in the intent's
        // extras, so the caller must read it from TmpMemoryData under "plot_info".
        mData.getTmpMemoryData().putIntentObject(data, "plot_info", entity);
        setResult(RESULT_OK, data);
        finish();
    }

    private void deleteLandlord(final LandlordEntity entity) {
        // Only onConfirm acts; the other two listener methods are empty.
        new SimpleTextDialog(getContext(), "提示", "确定删除房东" + entity.friendName + "吗？", new SimpleTextDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm(SimpleTextDialog dialog) {
                dialog.dismiss();
                DeleteLandLordApi api = new DeleteLandLordApi(new WeakAvailable(LandlordListActivity.this));
                api.setUserId(mData.getUserData().getLoginUser(false).userId);
                // The API takes a list of ids; here the list always holds exactly one, the id of
                // the confirmed row.
                api.setIdList(Collections.singletonList(Integer.valueOf(entity.id)));
                api.execute(new DeleteLandLordApiCallback(LandlordListActivity.this));
            }

            @Override
            public void onCancel(SimpleTextDialog dialog) {
            }

            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private class LandlordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public LandlordEntity getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id is not tied to the same landlord across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_landlord_list_item, parent, false);
                holder = new ViewHolder();
                holder.friendName = convertView.findViewById(R.id.friendName);
                holder.friendMobile = convertView.findViewById(R.id.friendMobile);
                holder.friendAddress = convertView.findViewById(R.id.friendAddress);
                holder.account = convertView.findViewById(R.id.account);
                holder.editBtn = convertView.findViewById(R.id.editBtn);
                holder.deleteBtn = convertView.findViewById(R.id.deleteBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LandlordEntity item = mList.get(position);
            holder.friendName.setText(item.friendName);
            holder.friendMobile.setText(item.friendMobile);
            // Example: province "Guangdong", city "Shenzhen", area "Nanshan" and address "Road 1"
            // show as "Guangdong-Shenzhen-Nanshan Road 1".
            holder.friendAddress.setText(item.friendProvinceName + "-" + item.friendCityName + "-" + item.friendAreaName + " " + item.friendAddress);
            // Account type 2 shows the account name and every other type shows the account id,
            // after the type name and a full-width colon.
            holder.account.setText(item.getAccountTypeName() + "：" + (item.accountType == 2 ? item.accountName : item.accountId));
            // The listeners are set again on each call because recycled rows move to other
            // positions, and the final item captures this row's entity.
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddLandLordActivity.open(getContext(), item);
                }
            });
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLandlord(item);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView friendName;
            private TextView friendMobile;
            private TextView friendAddress;
            private TextView account;
            private View editBtn;
            private View deleteBtn;
        }
    }

    /**
     * 加载房东列表
     */
    private static class LandlordListApiCallback extends ApiRequestSocketUiCallback.UiCallback<List<LandlordEntity>> {

        private WeakObject<LandlordListActivity> mActivity;

        public LandlordListApiCallback(LandlordListActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<LandlordEntity>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            LandlordListActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Success needs status 0 and a non-null result; an empty result still counts as
            // success and shows the no-landlord text through the empty view.
            if (response != null && response.getStatusCode() == 0 && response.getEntity() != null && response.getEntity().result != null) {
                activity.mList = response.getEntity().result;
                activity.mEmptyText.setText("还没有房东，点击右上角添加");
            } else if (ExceptionUtil.isNetworkException(exception)) {
                activity.mEmptyText.setText("网络错误，点击重试");
            } else {
                activity.mEmptyText.setText("加载失败，点击重试");
            }
            // Called in every branch; after a success it makes the adapter read the new mList.
            activity.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除房东，成功后重新加载
     */
    private static class DeleteLandLordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {

        private WeakObject<LandlordListActivity> mActivity;

        public DeleteLandLordApiCallback(LandlordListActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            LandlordListActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // A successful delete reloads the whole list instead of removing the row locally, so
            // the row disappears only once the reloaded list no longer contains it.
            if (response != null && response.getStatusCode() == 0) {
                Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                activity.loadList();
            } else {
                // Any failure, network or not, gets the same message, and the list is left as it
                // was.
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
