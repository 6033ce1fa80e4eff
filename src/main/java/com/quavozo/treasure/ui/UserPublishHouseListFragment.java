/*
 * Shows a pull-to-refresh list titled as the user's own houses, with online and offline radio
 * buttons, a publish button and a service-call button. Views are looked up and click listeners
 * attached in onViewCreated. After that, each resume and each radio click constructs a new
 * UserPublishHouseLoadData over the same swipe layout, list, empty-state view and online radio
 * button. Loading therefore relies on onViewCreated having run first.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quavozo.treasure.BaseFragment;
import com.quavozo.treasure.R;
import com.quavozo.treasure.util.CallPhoneUtil;
import com.quavozo.treasure.util.UserPublishHouseLoadData;

import support.vx.app.SupportBarFragment;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserPublishHouseListFragment extends BaseFragment implements View.OnClickListener  {
    private View mBtnPublishHouse;
    /**
     * Handed to the loader with the list, and hidden only in the offline branch before loading.
     */
    private View mGone;
    private View mBtnService;


    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    private RadioButton mRadioOnline;
    private RadioButton mRadioOffline;
    public static final int ONLINEFLAG=0; //在线标记
    public static final int OFFLINE=1;    //下线标记


    private SupportBarFragment mSupportBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_publish_house_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bar wraps this fragment and supplies the title view set just below.
        mSupportBar = new SupportBarFragment(this);
        mSupportBar.getTitle().setText("我的房源");

        mGone = findViewByID(R.id.gone);
        mBtnPublishHouse = findViewByID(R.id.btnPublishHouse);
        mBtnService = findViewByID(R.id.btnService);
        mSwipeRefresh = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);
        mRadioOnline=findViewByID(R.id.pub_house_OnLine);
        mRadioOffline=findViewByID(R.id.pub_house_offLine);

        mBtnPublishHouse.setOnClickListener(this);
        mRadioOnline.setOnClickListener(this);
        mRadioOffline.setOnClickListener(this);
        mBtnService.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from
        // PublishRentHouseActivity.
        onUpData();
    }

    private void onUpData(){
        // The swipe layout is shown again before each load because the loader receives it and may
        // change its visibility.
        mSwipeRefresh.setVisibility(View.VISIBLE);
        new UserPublishHouseLoadData(getActivity(),mSwipeRefresh,mListView,mGone,mRadioOnline);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_house_OnLine:
                onUpData();
                break;
            case R.id.pub_house_offLine:
                // Unlike the online branch, this one hides mGone before the loader runs.
                mSwipeRefresh.setVisibility(View.VISIBLE);
                mGone.setVisibility(View.GONE);
                 new UserPublishHouseLoadData(getActivity(),mSwipeRefresh,mListView,mGone,mRadioOnline);
                break;
            case R.id.btnPublishHouse:
                Intent intent = new Intent(getActivity(), PublishRentHouseActivity.class);
                startActivity(intent);
                break;
            case R.id.btnService:
                // CallPhoneUtil is given the hosting activity, a confirmation prompt and the
                // number string to dial.
                CallPhoneUtil.callPhone(getSupportActivity(), "是否立即联系示例公司？", "4000000000");
                break;
        }
    }

}
