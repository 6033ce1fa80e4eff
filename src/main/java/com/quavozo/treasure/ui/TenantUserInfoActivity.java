/*
 * Shows the logged-in user's avatar, real name and mobile number, with a title-bar action that
 * opens UserChangePasswrodActivity. setUserInfo runs once, from onCreateSupport.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.image.AdDisplayer;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.DimenUtil;

public class TenantUserInfoActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("个人信息");

        setUserInfo();
        TextView supperBarRight = findViewByID(R.id.supportBarRight);
        supperBarRight.setText("修改密码");
        supperBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TenantUserInfoActivity.this,UserChangePasswrodActivity.class);
                startActivity(intent);
            }
        });
    }
    public void setUserInfo() {
        // With false passed and a null result, none of the views are touched and they keep their
        // layout defaults.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            ImageView userHead = findViewByID(R.id.upPicture);
            TextView userNickName = findViewByID(R.id.userNickName);
            TextView userName = findViewByID(R.id.userName);
            // The radius is half of a 76dp size, which gives a round avatar; at a density of 2.0,
            // dp2px returns 152 and each radius is 76px.
            int radiusX = DimenUtil.dp2px(76.0F) / 2;
            int radiusY = radiusX;
            // The avatar is loaded from user.pictureUrl with AdDisplayer as the displayer and the
            // same radius on both axes.
            ImageLoader.display(user.pictureUrl, userHead, -1, -1,
                    radiusX, radiusY, null, new AdDisplayer(TenantUserInfoActivity.this), null);
            userNickName.setText(user.realName);
            userName.setText(user.mobile);
        }
    }
}
