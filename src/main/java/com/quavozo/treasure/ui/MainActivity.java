/*
 * The main screen, with three bottom tabs that swap fragments into contentContainer: home shows
 * UserBrokerRentOrderFragment, house shows UserPublishHouseListFragment, and my shows
 * UserProfileFragment. MainTab looks up the tab views, restores the tab from saved state or the
 * "extra_main_tab" extra, and clicks it. isCurrentTab both checks and records the current tab, so
 * a fragment is replaced only when the tab changes. The activity also reloads the logged-in user
 * on creation and needs two back presses within 2 s to exit.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.util.api.UserManagerTwo;

import java.util.ArrayList;

import support.vx.util.BundleUtil;
import support.vx.util.EmptyUtil;

public class MainActivity extends BaseActivity {

    /**
     * Every MainActivity created is added here and removed again when it is destroyed.
     */
    public static ArrayList<Activity> mList = new ArrayList<>();

    private MainTab mMainTab;
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.main_activity);
        // MainTab looks up its views in the content set just above, so it must come after
        // setContentView; init then clicks the tab to restore.
        mMainTab = new MainTab(this);
        mMainTab.init(savedInstanceState);
        // Removed again in onDestroy.
        mList.add(this);
        loadUserData();
    }


    private void loadUserData() {
        // The listener is registered before initView, so the loaded user is delivered to it.
        UserManagerTwo managerTwo = new UserManagerTwo(getContext());
        managerTwo.setOnLoadUserListener(new UserManagerTwo.OnLoadUserListener() {
            @Override
            public void onFinish(User user) {
                // A null user, or a logout while the request was pending, leaves the stored login
                // user and settings untouched.
                if (user != null && mData.getUserData().isUserLogin()) {
                    mData.getUserData().setLoginUser(user);
                    // Lets code that listens for settings changes pick up the refreshed user.
                    mData.notifyExternalSettingsChanged();
                }
            }
        });
        managerTwo.initView();
    }

    private void directToMain(boolean force) {
        // isCurrentTab runs first even when force is true, so the home tab is still recorded;
        // force only makes the fragment be replaced again.
        if (!isCurrentTab(MainTab.TAB_HOME) || force) {
            final FragmentManager fm = getSupportFragmentManager();
            // 经纪人
            fm.beginTransaction().replace(R.id.contentContainer, new UserBrokerRentOrderFragment()).commit();
        }
    }

    private void directToHouse() {
        if (!isCurrentTab(MainTab.TAB_HOUSE)) {
            // Only a logged-in user gets the tab selection and the fragment swap.
            final User user = mData.getUserData().getLoginUser(true);
            if (user != null) {
                //登陆了
                mMainTab.clearTabSelected();
                mMainTab.mTabHouse.setSelected(true);
                final FragmentManager fm = getSupportFragmentManager();
                //房源管理
                fm.beginTransaction().replace(R.id.contentContainer, new UserPublishHouseListFragment()).commit();
            }
        }
    }

    private void directToMy() {
        if (!isCurrentTab(MainTab.TAB_MY)) {
            FragmentManager fm = getSupportFragmentManager();
            // 我的
            fm.beginTransaction().replace(R.id.contentContainer, new UserProfileFragment()).commit();
        }
    }

    /**
     * Compares without case. On a mismatch it records tabName as current and returns false: with
     * "home" current, a call with "my" stores "my" and returns false, and a repeat call with "my"
     * returns true.
     */
    private boolean isCurrentTab(String tabName) {
        boolean isCurrent;
        if (tabName.equalsIgnoreCase(mMainTab.mCurrentTab)) {
            isCurrent = true;
        } else {
            mMainTab.mCurrentTab = tabName;
            isCurrent = false;
        }
        return isCurrent;
    }

    /**
     * 主界面
     */
    private class MainTab {
        /**
         * Key under which onSaveInstanceState stores the current tab.
         */
        private static final String EXTRA_TAB = "extra_tab";
        private static final String TAB_HOME = "home";
        private static final String TAB_HOUSE = "house";
        private static final String TAB_MY = "my";
        private MainActivity mActivity;
        private View mArea;
        private View mTabHome;
        private View mTabHouse;
        private View mTabMy;

        /**
         * Null means no tab is shown yet; init sets it to null before each click.
         */
        private String mCurrentTab;

        private MainTab(MainActivity mainActivity) {
            this.mActivity = mainActivity;
            mArea = mActivity.findViewByID(R.id.mainTabArea);
            // 首页
            mTabHome = findViewByID(mArea, R.id.mainTabHome);
            mTabHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All tabs are cleared first so exactly one stays selected.
                    clearTabSelected();
                    mMainTab.mTabHome.setSelected(true);
                    directToMain(false);
                }
            });
            // 房源管理
            mTabHouse = findViewByID(mArea, R.id.mainTabHouse);
            mTabHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToHouse();
                }
            });
            // 我的
            mTabMy = findViewByID(mArea, R.id.mainTabMy);
            mTabMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainTab.this.clearTabSelected();
                    mMainTab.mTabMy.setSelected(true);
                    directToMy();
                }
            });

        }

        private void clearTabSelected() {
            mTabHome.setSelected(false);
            mTabHouse.setSelected(false);
            mTabMy.setSelected(false);
        }

        private void init(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                // The default passed is mCurrentTab, still null here, so a missing key leaves it
                // null.
                mCurrentTab = BundleUtil.getString(savedInstanceState, EXTRA_TAB, mCurrentTab);
            }
            // A tab named in the intent overrides the restored one.
            String mainTab = getIntent().getStringExtra("extra_main_tab");
            if (!EmptyUtil.isEmpty(mainTab)) {
                mCurrentTab = mainTab;
            }
            if (TAB_HOME.equalsIgnoreCase(mCurrentTab)) {
                //首页
                mCurrentTab = null;
                mTabHome.performClick();
            } else if (TAB_MY.equalsIgnoreCase(mCurrentTab)) {
                //我的
                mCurrentTab = null;
                mTabMy.performClick();
            } else if (TAB_HOUSE.equalsIgnoreCase(mCurrentTab)) {
                //房源管理
                mCurrentTab = null;
                mTabHouse.performClick();
            } else {
                // An absent or unknown tab name falls back to home.
                mCurrentTab = null;
                mTabHome.performClick();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in MainTab.init on re-creation.
        outState.putString(MainTab.EXTRA_TAB, mMainTab.mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        mList.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean isFinishExit() {
        return true;
    }

    @Override
    protected boolean confirmBackPressed(long time) {
        // Exit is confirmed only when less than 2000 ms have passed since time: 1500 ms returns
        // true, while 2500 ms shows the hint toast and returns false.
        if (System.currentTimeMillis() - time < 2000) {
            return true;
        }
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for this request code makes home the selected tab and recreates its
        // fragment even if home is already current.
        if (requestCode == UserBrokerRentOrderFragment.REQUEST_RESULT && resultCode == Activity.RESULT_OK) {
            //强制直接进入经纪人界面
            mMainTab.clearTabSelected();
            mMainTab.mTabHome.setSelected(true);
            directToMain(true);
        }
    }
}
