/*
 * Shows the rent pay plans fetched with COMMAND_PAY_PLAN_LIST in a list wrapped by a
 * LoadingLayout, which shows loading, failure, empty or success. The first fetch comes from
 * onResume, and the retry button and a successful delete call the same loadData, so every path
 * ends in the one listener that refills the adapter. Each row's tap and delete button capture that
 * row's LandlordEntity. Delete asks for confirmation, sends the plan's planId, and reloads the
 * list on success.
 */
package com.quavozo.treasure.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoader;
import com.quavozo.treasure.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * 付租计划：the user's rent pay plans. A row opens the plan's payment screen; its delete button
 * removes the plan. The list is loaded again on every resume, so a plan just paid shows its new
 * state.
 */
public class RichRentPayPlanListActivity extends BaseActivity {

    /**
     * loadData sets this to loading first, and the load listener always moves it to failed, empty
     * or success.
     */
    private LoadingLayout mLoadingLayout;
    private ListContentAdapter mAdapter;

    /**
     * No fetch starts here, because onResume always follows onCreate and does the first load.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rich_rent_pay_plan_list);
        new SupportBar(this).getTitle().setText("付租计划");
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        mAdapter = new ListContentAdapter(this);
        ((ListView) findViewByID(R.id.listView)).setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Each call starts a new request with no parameters. Two calls close together, such as a
     * resume and a retry, each run the listener, and the one that runs last decides the rows.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SubmitDataLoader loader = new SubmitDataLoader(this, new HashMap<String, Object>(), Constant.COMMAND_PAY_PLAN_LIST, true);
        loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // list stays null on a null, not-ok or entity-less response, or when
                // getLandlordList yields null for the result text, and all of those show the
                // failed state.
                List<LandlordEntity> list = null;
                if (result != null && result.isOk() && result.getEntity() != null) {
                    list = DataLoaderGoBackUtil.getLandlordList(result.getEntity().result.toString());
                }
                // On failure the adapter is not touched, so it keeps the rows of the last
                // successful load.
                if (list == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    // Clearing before addAll makes a reload replace rows rather than append them,
                    // and an empty reply still removes the old rows before the empty view is
                    // shown.
                    mAdapter.clear();
                    mAdapter.addAll(list);
                    if (list.isEmpty()) {
                        mLoadingLayout.setEmptyInfo("暂无付租计划");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    } else {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    }
                }
            }
        });
        loader.execute();
    }

    /**
     * The confirmation reuses the dialog_exit_login layout with its own title and message, and
     * only its OK button sends anything.
     */
    private void deletePlan(final LandlordEntity item) {
        FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ((TextView) findViewByID(R.id.title)).setText("删除");
                ((TextView) findViewByID(R.id.message)).setText("您真的要删除这条付租计划吗?");
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation closes before the request starts, and a second delete
                        // needs a new tap on a row.
                        dismiss();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("planId", item.planId);
                        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(RichRentPayPlanListActivity.this, params,
                                Constant.COMMAND_DELETE_RENT_PAY_PLAN, true);
                        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
                            @Override
                            public void onShowEnd(ApiResponse result) {
                                // On success the list is fetched again rather than dropping the
                                // row locally, so the screen shows the server's list. On failure
                                // the rows are left as they were.
                                if (DataLoaderGoBackUtil.isSimpleResultTrue(result)) {
                                    ToastUtil.showShort("删除成功!");
                                    loadData();
                                } else {
                                    ToastUtil.showShort("删除失败!");
                                }
                            }
                        });
                        loader.execute();
                    }
                });
            }
        };
        // Touching outside dismisses the dialog without sending the delete.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * No extras are passed, since the list comes entirely from the server.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, RichRentPayPlanListActivity.class));
    }

    /**
     * Passes resource id 0 to the base adapter because getView inflates
     * rich_rent_pay_plan_list_item itself.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<LandlordEntity> {

        public ListContentAdapter(Context context) {
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LandlordEntity item = getItem(position);
            // A recycled row keeps its old views. All four texts and both listeners are therefore
            // set again below for the current position, and a listener left from an earlier item
            // would open or delete the wrong plan.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rich_rent_pay_plan_list_item, null);
            }
            ((TextView) findViewByID(convertView, R.id.friendName)).setText(item.friendName);
            ((TextView) findViewByID(convertView, R.id.payPrice)).setText(RentMoneyUtil.addComma2(item.payPrice) + "元");
            ((TextView) findViewByID(convertView, R.id.payDate)).setText("付租日期：" + item.payDate);
            ((TextView) findViewByID(convertView, R.id.payStatus)).setText(item.getPayStatus());
            // The tap hands this row's entity to UserPaymentPlanActivityActivity.open.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPaymentPlanActivityActivity.open(getContext(), item);
                }
            });
            findViewByID(convertView, R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePlan(item);
                }
            });
            return convertView;
        }
    }
}
