/*
 * Personal-center fragment. onCreateView inflates the layout and arms isFirstResume. onViewCreated
 * binds the views, fills the audit status and work-status switch through initUserData, draws the
 * avatar, wires click handlers that open other screens, and calls load. load requests fresh user
 * info. Its DetailCallback stores the reply in MainData's user data and calls resetUserInfo, which
 * switches between the user panel and the login panel. onResume also calls resetUserInfo,
 * reloading the avatar on every resume but the first. Request and image callbacks hold the
 * fragment through weak references and do nothing once it is gone.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.treasure.BaseFragment;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserGetInfoApi;
import com.quavozo.treasure.api.impl.UserInfoApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.extdata.UserData;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.api.ServiceOnOffManager;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBarFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;

public class UserProfileFragment extends BaseFragment {
    private View mQrCodeView;
    private View mUserInfoView;
    private View mLoginView;
    private View mLoginPannel;
    private ImageView ivUserServiceOnOff;
    private View mUserLogin;
    private View mUserAccount;
    private View mUserPerferInfo;
    private ImageView mUserLogo;
    private TextView mUserPerferInfoType;
    private TextView mUsername;
    private View mMore;
    private View mAboutUs;
    private View mUserChat;
    private MainData mData = (MainData) MainData.getInstance();

    private TextView mCityName;
    private View userCommentView;
    /**
     * Set true by each onCreateView and cleared at the end of the first onResume. A rebuilt view
     * therefore skips the avatar reload again on its first resume.
     */
    private boolean isFirstResume;
    private View brokerIntroduction;
    private TextView mLoginCityName;
    private SupportBarFragment mSupportBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirstResume = true;
        return inflater.inflate(R.layout.activity_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSupportBar = new SupportBarFragment(this);
        mSupportBar.getTitle().setText("个人中心");
        // Views are bound first because initUserData and the city labels below write into them.
        ivUserServiceOnOff = findViewByID(R.id.ivUserServiceOnOff);
        brokerIntroduction = findViewByID(R.id.userDescView);//经纪人简介
        userCommentView = findViewByID(R.id.userCommentView);
        mUserChat = findViewByID(R.id.userChatView);
        mAboutUs = findViewByID(R.id.aboutUs);
        mLoginView = findViewByID(R.id.loginPannel);
        mQrCodeView = findViewByID(R.id.qrCodeView);
        mUserPerferInfoType = findViewByID(R.id.userPerferInfoType);
        // mLoginView and mLoginPannel are both looked up from loginPannel, so they name the same
        // panel. The login button is looked up inside that panel, and the user name and avatar
        // inside the user-info panel.
        mUserLogin = findViewByID(mLoginView, R.id.login);
        mUserInfoView = findViewByID(R.id.userInfoPannel);
        mUserPerferInfo = findViewByID(R.id.userPerferInfo);
        mMore = findViewByID(R.id.moreView);
        mUserLogo = findViewByID(mUserInfoView, R.id.userLogo);
        mUsername = findViewByID(mUserInfoView, R.id.username);
        mLoginPannel = findViewByID(R.id.loginPannel);
        mCityName = findViewByID(R.id.cityName);
        mLoginCityName = findViewByID(R.id.loginCityName);
        initUserData();
        // The city text comes from the city selected in MainData. It is set only here and is not
        // refreshed on resume.
        mCityName.setText("所在地：" + mData.getCitySelected());
        mLoginCityName.setText("所在地：" + mData.getCitySelected());
        mLoginPannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        // rx and ry are both half of 76dp converted to pixels and are passed to ImageLoader; for
        // example, at density 2, 76dp is 152px, so rx = ry = 76. The picture is requested only for
        // a logged-in user.
        int rx = DimenUtil.dp2px(76) / 2, ry = rx;
        if (mData.getUserData().isUserLogin()) {
            ImageLoader.display(mData.getUserData().getLoginUser(false).pictureUrl, mUserLogo, -1, -1, rx, ry, null, new AdDisplayer(this), null);
        }
        userCommentView.setOnClickListener(new View.OnClickListener() {//点击我的评价，进入我的评价列表
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), MyCommentListActivity.class);//点击我的评价，进入我的评价列表
                startActivity(intent);
            }
        });
        mUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), TenantUserInfoActivity.class);
                startActivity(intent);
            }
        });
        brokerIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The introduction entry opens TreasureMainActivity with one extra whose key and
                // value are the same string.
                Intent intent = new Intent(getSupportActivity(), TreasureMainActivity.class);
                intent.putExtra("BrokersIntroductionActivity", "BrokersIntroductionActivity");
                startActivity(intent);
            }
        });
        mUserPerferInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), UserPerfectInfoAcyivity.class));
            }
        });
        mUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        mQrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), QRCodeActivity.class));
            }
        });
        mUserChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen opens only when getLoginUser(true) returns a user; with null the
                // tap starts nothing here. The account entry below follows the same rule.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    startActivity(new Intent(getSupportActivity(), UserMessageListActivity.class));
                }
            }
        });
        mUserAccount = findViewByID(R.id.userAccountView);
        mUserAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    Intent intent = new Intent(getSupportActivity(), UserAccountActivity.class);
                    startActivity(intent);
                }
            }
        });
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directToAboutUs();
            }
        });

        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), TenantMoreActivity.class));
            }
        });
        // Called after every listener is set. It sends a request only for a logged-in user.
        load();
    }

    /**
     * Refreshes the logged-in user; logged out there is nothing to load and the login panel shows.
     */
    public void load() {
        if (!mData.getUserData().isUserLogin()) {
            return;
        }
        // The request carries the stored user's id. DetailCallback holds the fragment weakly, so a
        // reply that arrives after the fragment is gone is dropped.
        UserInfoApi api = new UserInfoApi(this);// 获取用户信息
        String userId = mData.getUserData().getLoginUser(false).userId;
        api.setUserId(userId);
        api.execute(new DetailCallback(this));
    }

    private void initUserData() {
        // Runs from onViewCreated and again from every resetUserInfo for a logged-in user. Each
        // run rebuilds the status text, the switch state and the switch listener against the
        // latest stored user.
        final User user = mData.getUserData().getLoginUser(true);
        if (!EmptyUtil.isEmpty(user)) {
            String type = "";
            // isAudit 0 and 1 each have their own text, and isAudit 2 depends on freeze being 0 or
            // 1. Any other combination, for example isAudit 2 with freeze 2, sets empty text.
            if (user.isAudit == 0) {
                type = "审核未通过,保证金已退还";
            } else if (user.isAudit == 1) {
                type = "等待审核";
            } else if (user.isAudit == 2) {
                if (user.freeze == 0) {
                    type = "认证通过";
                } else if (user.freeze == 1) {
                    type = "停止服务";
                }
            }
            mUserPerferInfoType.setText(type);

            // Enabled only for isAudit 2 with freeze other than 1. So isAudit 2 with freeze 2
            // enables the switch while its status text is empty.
            if (user.isAudit == 2 && user.freeze != 1) {
                ivUserServiceOnOff.setEnabled(true);
            } else {
                ivUserServiceOnOff.setEnabled(false);
            }

            // The on icon is shown only when workStatus is exactly "1"; null or any other value
            // shows the off icon.
            if ("1".equals(user.workStatus)) {
                ivUserServiceOnOff.setImageResource(R.drawable.ic_msetting_on);
            } else {
                ivUserServiceOnOff.setImageResource(R.drawable.ic_msetting_off);
            }
            ivUserServiceOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status;//1:上班，2：下班
                    // The requested status is the opposite of workStatus on the user captured when
                    // this listener was set. That captured user changes only when initUserData
                    // runs again.
                    if ("1".equals(user.workStatus)) {
                        status = "2";
                    } else {
                        status = "1";
                    }
                    // Each tap creates a new ServiceOnOffManager bound to the switch view and asks
                    // it to load the requested status.
                    ServiceOnOffManager serviceOnOffManager = new ServiceOnOffManager(getSupportActivity(), ivUserServiceOnOff);
                    serviceOnOffManager.load(status);
                }
            });
        }
    }

    /**
     * Sends UserGetInfoApi only while a user is stored. Unlike load, it sets no user id, and the
     * reply reaches userInfoCallback through UserInfoCallback.
     */
    private void requestUserInfo() {
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            UserGetInfoApi api = new UserGetInfoApi(this);
            api.execute(new UserInfoCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreateView passes false because onViewCreated has just started
        // an avatar load. Later resumes, for example on returning from another screen, start a new
        // load.
        if (isFirstResume) {
            resetUserInfo(false);
        } else {
            resetUserInfo(true);
        }
        isFirstResume = false;
    }

    /**
     * Chooses the panel by login state. For a logged-in user it also refreshes the name, resets
     * the avatar to the loading drawable and reruns initUserData.
     */
    private void resetUserInfo(boolean isUpdateLogo) {
        UserData userData = mData.getUserData();
        if (userData.isUserLogin()) {
            User loginUser = userData.getLoginUser(false);
            mUserInfoView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
            mUsername.setText(loginUser.realName);
            // The placeholder is set before any reload. With isUpdateLogo false, no load starts
            // here, so only a load already under way can replace it.
            mUserLogo.setImageResource(R.drawable.circle_loading);
            initUserData();
            if (isUpdateLogo) {
                int rx = DimenUtil.dp2px(76) / 2, ry = rx;
                ImageLoader.display(mData.getUserData().getLoginUser(false).pictureUrl, mUserLogo, -1, -1, rx, ry, null, new AdDisplayer(this), null);
            }
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mUserInfoView.setVisibility(View.GONE);
        }
    }

    private void directToAboutUs() {
        Intent intent = new Intent(getSupportActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * A reply is applied only if it is ok, has an entity and a non-empty result, and a user is
     * still logged in. A reply that arrives after logout therefore cannot store a user again.
     * exception and from are ignored.
     */
    private void userInfoCallback(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<User> entity = result.getEntity();
            if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                if (mData.getUserData().isUserLogin()) {
                    final User user = entity.result;
                    mData.getUserData().setLoginUser(user);
                    resetUserInfo(true);
                }
            }
        }
    }

    /**
     * Forwards onShowEnd to userInfoCallback only while weakObject still returns the fragment.
     */
    private static class UserInfoCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private final WeakObject<UserProfileFragment> weakObject;

        public UserInfoCallback(UserProfileFragment fragment) {
            weakObject = WeakObject.create(fragment);
        }

        @Override
        protected void onShowEnd(
                ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserProfileFragment profileFragment = getFragment();
            if (profileFragment != null) {
                profileFragment.userInfoCallback(result, exception, from);
            }
        }

        private UserProfileFragment getFragment() {
            return weakObject.get();
        }
    }

    /**
     * Displayer for the avatar. It holds the fragment through a WeakReference and calls
     * setFlagShow(4) at construction. Its loading and progress callbacks throw if they are ever
     * invoked.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<UserProfileFragment> mFragmentRef;

        public AdDisplayer(UserProfileFragment fragment) {
            mFragmentRef = new WeakReference<UserProfileFragment>(fragment);
            setFlagShow(4);
        }

        private UserProfileFragment getUserProfileFragment() {
            return mFragmentRef.get();
        }

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap loadingBmp, Exception loadingException, From loadingFrom) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progressInfo, Bitmap loadingBmp, Exception loadingException, From loadingFrom) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap endBmp, Exception endException, From endFrom) {
            UserProfileFragment userProfileFragment = getUserProfileFragment();
            if (userProfileFragment != null) {
                if (endBmp != null) {
                    imageView.setImageBitmap(endBmp);
                }
            }
        }
    }

    /**
     * Like userInfoCallback, this stores a result only from an ok response while still logged in.
     * It also calls notifyExternalSettingsChanged before redrawing.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        /**
         * With a WeakReference, a pending request does not keep the fragment reachable; get()
         * returns null once it has been collected.
         */
        private WeakReference<UserProfileFragment> mFragmentRef;

        public DetailCallback(UserProfileFragment fragment) {
            mFragmentRef = new WeakReference<UserProfileFragment>(fragment);
            setFlagShow(7);
        }

        @Override
        protected void onShowEnd(ApiResponse<User> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UserProfileFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // An exception is only printed; stored data and views are left unchanged.
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<User> entity = result.getEntity();
                        if (entity != null) {
                            if (entity.result != null) {
                                User detail = entity.result;
                                if (detail != null && fragment.mData.getUserData().isUserLogin()) {
                                    fragment.mData.getUserData().setLoginUser(detail);
                                    fragment.mData.notifyExternalSettingsChanged();
                                    // The redraw reruns initUserData, so the switch listener now
                                    // captures the new user, and it starts a fresh avatar load.
                                    fragment.resetUserInfo(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
