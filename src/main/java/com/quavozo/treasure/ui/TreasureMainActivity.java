/*
 * Serves as the entry screen for a user who is not logged in. Its submit button opens
 * UserLoginActivity, and two rows open information pages. Each onResume checks for a login user.
 * If one exists, it starts RichAccountActivity and finishes, so the screen leaves itself once
 * login has happened. Back presses must come twice within 2000 ms, with a toast after the first.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.util.share.ShareUtil;

import support.vx.util.EmptyUtil;

public class TreasureMainActivity extends BaseActivity {
    private View mSumbit;
    private View mTreasureIntroduction;
    private View kyjIntroduction;
    private MainData mData ;
    public TreasureMainActivity() {
        // The singleton is fetched in the constructor, so it is ready before onCreateSupport and
        // onResume use it.
        mData = (MainData) MainData.getInstance();
    }
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_treasure_introduction);
        mSumbit = findViewById(R.id.sumbit);
        mTreasureIntroduction = findViewById(R.id.treasureIntroduction);
        kyjIntroduction = findViewById(R.id.kyjIntroduction);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TreasureMainActivity.this, UserLoginActivity.class);
                startActivity(intent);
            }
        });
        kyjIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), ShareUtil.ABOUT_KYJ_URL, "关于快有家");
            }
        });
        mTreasureIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFZBActivity.open(getContext(), ShareUtil.ABOUT_FZB_URL, "了解富租宝");
            }
        });
    }

    @Override
    public boolean isFinishExit()
    {
        // Returns true for every instance of this screen.
        return true;
    }
    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // Example: with the previous press at t, a press at t+1500 gives 1500 < 2000 and returns
        // true; a press at t+2500 shows the toast and returns false.
        if (System.currentTimeMillis() - lastBackPressedTime < 2000) {
            return true;
        } else {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing false asks only for the current user, and the result is checked through
        // EmptyUtil rather than a plain null test.
        User user = mData.getUserData().getLoginUser(false);
        if (!EmptyUtil.isEmpty(user)) {
            Intent intent = new Intent(this, RichAccountActivity.class);
            startActivity(intent);
            // Finishing keeps this screen out of the back stack, so back from RichAccountActivity
            // does not return to the intro.
            finish();
        }
    }
}
