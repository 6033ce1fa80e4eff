/*
 * List of service records for one id passed in through open(). The add button opens the add-record
 * screen only when a logged-in user is returned, and it is hidden when the caller passes false for
 * the add flag. The first page reloads in onResume every time the screen comes to the front, so
 * records added on the add screen appear when the user returns.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.api.ServiceDataManager;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 服务记录列表
 *
 */
public class ServiceDataListActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private View mCommentBtn;

    private static final String EXTRA_SERVICE_ID = "SERVICEID";
    private static final String EXTRA_SERVICE_ADDFLAG = "EXTRA_SERVICE_ADDFLAG";

    private String mUnionRentId;

    /**
     * Packs the record id and the add flag into the extras that onCreateSupport reads.
     */
    public static void open(Context context, String unionRentId,boolean isAddFlag) {
        Intent intent = new Intent(context, ServiceDataListActivity.class);
        intent.putExtra(EXTRA_SERVICE_ID, unionRentId);
        intent.putExtra(EXTRA_SERVICE_ADDFLAG, isAddFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mUnionRentId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
        setContentView(R.layout.activity_service_data_list);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("服务记录");

        mCommentBtn = findViewById(R.id.commentBtn);
        mCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = mData.getUserData().getLoginUser(true);
                // With no user returned, the tap does nothing.
                if (user != null) {
                    BrokerAddServiceRecordActivity.open(ServiceDataListActivity.this, mUnionRentId);
                }
            }
        });
        // The flag defaults to true when absent, so the button hides only when false was passed
        // explicitly.
        if(!getIntent().getBooleanExtra(EXTRA_SERVICE_ADDFLAG, true)){
            mCommentBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an empty id, a toast is shown and no load is made.
        if (EmptyUtil.isEmpty(mUnionRentId)) {
            ToastUtil.showShort("服务列表加载失败");
        } else {
            // A new manager loads the first page on every resume.
            new ServiceDataManager(this, mUnionRentId).loadFirstPage();
        }
    }
}
