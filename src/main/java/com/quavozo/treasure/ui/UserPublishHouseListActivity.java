/*
 * Shows the user's published-house list. Every resume and every tap on either radio button creates
 * a new UserPublishHouseLoadData with the swipe layout, list view, empty view and online radio
 * button, and that object does the loading. This activity only makes the refresh layout visible
 * first. One onClick handles the two radio buttons, the publish button and the service-phone
 * button.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.CallPhoneUtil;
import com.quavozo.treasure.util.UserPublishHouseLoadData;

import support.vx.app.SupportBar;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 我的房源列表
 */
public class UserPublishHouseListActivity extends BaseActivity implements View.OnClickListener {
    public static final int ONLINEFLAG = 0;
    public static final int OFFLINE = 1;
    private View mBtnService;
    private View mBtnPublishHouse;
    private View mGone;
    private RadioButton mRadioOnline, mRadioOffline;

    private SupportBar mSupportBar;

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_house_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的房源");
        mGone = findViewByID(R.id.gone);
        mBtnPublishHouse = findViewByID(R.id.btnPublishHouse);
        mBtnService = findViewByID(R.id.btnService);
        mSwipeRefresh = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);
        mRadioOnline = findViewByID(R.id.pub_house_OnLine);
        mRadioOffline = findViewByID(R.id.pub_house_offLine);
        mBtnPublishHouse.setOnClickListener(this);
        mRadioOnline.setOnClickListener(this);
        mRadioOffline.setOnClickListener(this);
        mBtnService.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from PublishRentHouseActivity builds a fresh
        // loader and list.
        onUpData();
    }

    private void onUpData() {//初始化加载数据界面
        mSwipeRefresh.setVisibility(View.VISIBLE);
        // A new loader is created on each call, and the activity keeps no reference to it.
        new UserPublishHouseLoadData(this, mSwipeRefresh, mListView, mGone, mRadioOnline);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_house_OnLine://点击在线房源
                onUpData();
                break;
            case R.id.pub_house_offLine://点击离线房源
                // Unlike the online case, this also hides mGone before loading. Both cases
                // construct the loader with the same arguments, including mRadioOnline.
                mSwipeRefresh.setVisibility(View.VISIBLE);
                mGone.setVisibility(View.GONE);
                new UserPublishHouseLoadData(this, mSwipeRefresh, mListView, mGone, mRadioOnline);
                break;
            case R.id.btnPublishHouse://发布房源入口
                Intent intent = new Intent(this, PublishRentHouseActivity.class);
                startActivity(intent);
                break;
            case R.id.btnService://客服电话
                // The prompt text and the service number are both passed to CallPhoneUtil, which
                // takes over from there.
                CallPhoneUtil.callPhone(this, "是否立即联系示例公司？", "4000000000");
                break;
        }

    }
}
