/*
 * Loads the login user's messages into a list wrapped by a LoadingLayout, opens a detail dialog
 * for a tapped message, and deletes a message from that dialog. Each request gets a static
 * callback that holds the activity weakly and hands the reply to onListEnd, onDetailEnd or
 * onDeleteEnd, which do the UI work. Nothing runs once the activity is gone. A detail reply
 * updates the tapped row's read state in place, while a successful delete reloads the whole list.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.DeleteUserMessageApi;
import com.quavozo.treasure.api.impl.UserMessageDetailApi;
import com.quavozo.treasure.api.impl.UserMessageListApi;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * 我的消息：登录用户的消息列表。点一条取它的详情（同时标为已读），详情里可以删除它。
 */
public class UserMessageListActivity extends BaseActivity {

    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private ListView mList;
    private ListContentAdapter mAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_message_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的消息");
        // 看过消息列表，新消息提示就清掉
        mData.setNewPushMessage(false);

        // Retry runs load again, the same path used for the first load and for the reload after a
        // delete.
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
        mList = findViewByID(R.id.list);
        mAdapter = new ListContentAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetail(mAdapter.getItem(position));
            }
        });
        // The list is loaded once here and not again on resume.
        load();
    }

    /**
     * 加载消息列表
     */
    private void load() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        UserMessageListApi api = new UserMessageListApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new ListCallback(this));
    }

    private void onListEnd(ApiResponse<List<UserMessage>> response, Exception exception) {
        // An exception, a missing response, a not-ok status or a missing entity all show the
        // failed state and return before the adapter is touched, so earlier rows stay.
        if (exception != null || response == null || !response.isOk() || response.getEntity() == null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        List<UserMessage> list = response.getEntity().result;
        // Cleared before the empty check, so an empty reply also removes rows from an earlier
        // load.
        mAdapter.clear();
        if (EmptyUtil.isEmpty(list)) {
            mLoadingLayout.setEmptyInfo("没有消息");
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
        } else {
            mAdapter.addAll(list);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        }
    }

    /**
     * 取一条消息的详情，取到后弹出详情框
     */
    private void showDetail(UserMessage message) {
        // The tapped UserMessage goes to DetailCallback along with the request, so the reply can
        // update that same row object.
        UserMessageDetailApi api = new UserMessageDetailApi(this);
        api.setId(message.id);
        api.execute(new DetailCallback(this, message));
    }

    private void onDetailEnd(UserMessage item, ApiResponse<UserMessage> response, Exception exception) {
        // Unlike the list reply, a null result also counts as failure here, because the dialog
        // reads its fields.
        if (exception != null || response == null || !response.isOk()
                || response.getEntity() == null || response.getEntity().result == null) {
            ToastUtil.showLong("网络错误");
            return;
        }
        final UserMessage detail = response.getEntity().result;
        // The row now shows the state the server gave back (read).
        item.isRead = detail.isRead;
        // Makes the list rebind its rows, so the unread marker follows the updated item.
        mAdapter.notifyDataSetChanged();

        // The dialog is filled before show, and both buttons dismiss it before doing anything
        // else.
        final FreeDialog dialog = new FreeDialog(this, R.layout.dialog_user_message_detail);
        ((TextView) dialog.findViewByID(R.id.title)).setText(detail.title);
        ((TextView) dialog.findViewByID(R.id.time)).setText(detail.createTime);
        ((TextView) dialog.findViewByID(R.id.content)).setText(detail.content);
        dialog.findViewByID(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes by the id from the detail reply, not by the list row's id.
                delete(detail.id);
            }
        });
        dialog.findViewByID(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除一条消息，成功后重新加载列表
     */
    private void delete(int id) {
        DeleteUserMessageApi api = new DeleteUserMessageApi(this);
        api.setId(id);
        api.execute(new DeleteCallback(this));
    }

    private void onDeleteEnd(ApiResponse<SimpleResult> response, Exception exception) {
        // On success the list is reloaded, which drops the deleted row. On failure the list is
        // left as it was.
        if (exception == null && response != null && response.isOk()) {
            ToastUtil.showLong("删除成功");
            load();
        } else {
            ToastUtil.showLong("删除失败");
        }
    }

    private class ListContentAdapter extends ArrayAdapterSupport<UserMessage> {
        public ListContentAdapter() {
            // Resource id 0: getView inflates its own row layout.
            super(UserMessageListActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserMessage item = getItem(position);
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row gets layout params
                // from the list.
                convertView = getLayoutInflater().inflate(R.layout.user_message_list_item, parent, false);
            }
            // Set on every bind because rows are recycled. The marker is visible whenever isRead()
            // is false.
            findViewByID(convertView, R.id.unread).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            ((TextView) findViewByID(convertView, R.id.title)).setText(item.title);
            ((TextView) findViewByID(convertView, R.id.time)).setText(item.createTime);
            ((TextView) findViewByID(convertView, R.id.content)).setText(item.content);
            return convertView;
        }
    }

    /**
     * Static and holding the activity weakly, so a pending request does not keep it alive.
     */
    private static class ListCallback extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>> {
        private WeakReference<UserMessageListActivity> mActivityRef;

        public ListCallback(UserMessageListActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageListActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onListEnd(response, exception);
            }
        }
    }

    /**
     * Holds the tapped item strongly and the activity weakly. The item is the row object that
     * onDetailEnd updates.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<UserMessage> {
        private WeakReference<UserMessageListActivity> mActivityRef;
        private UserMessage mItem;

        public DetailCallback(UserMessageListActivity activity, UserMessage item) {
            mActivityRef = new WeakReference<>(activity);
            mItem = item;
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<UserMessage> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageListActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onDetailEnd(mItem, response, exception);
            }
        }
    }

    /**
     * A failed delete reaches onDeleteEnd as a null response, a not-ok status or an exception.
     */
    private static class DeleteCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakReference<UserMessageListActivity> mActivityRef;

        public DeleteCallback(UserMessageListActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserMessageListActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onDeleteEnd(response, exception);
            }
        }
    }
}
