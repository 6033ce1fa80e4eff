/*
 * Lets the user build a list of residential compounds, shops, office buildings or villa areas for
 * one city and return it to the caller. open() passes the city, the property type and the already
 * chosen list, and onCreateSupport loads that list into mVillageList and the grid adapter. Tapping
 * the selector starts KeywordsSelectorActivity, and its single pick comes back in
 * onActivityResult, where addItem adds it unless it is already present. Tapping a grid cell
 * removes that entry. mVillageList is the source of truth, and the adapter is rebuilt from it
 * after every change. Submit returns mVillageList under "plot_info" with RESULT_OK.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.treasure.util.ToastUtil;

import java.util.ArrayList;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

// 选择小区、商铺、写字楼或别墅区
public class UserSelectVillageActivity extends BaseActivity {
    /**
     * Static because the static open() also needs its temp memory store to hand the selected list
     * to the new activity.
     */
    private static MainData mData = (MainData) MainData.getInstance();
    /**
     * Property type read from "extra_key_type", 0 when absent; 1, 3, 4 and 5 pick the labels below
     * and the name field the adapter shows, and any other value leaves the layout's default
     * labels.
     */
    private int searchType;
    private View mVillageSelect;
    private View mSumbit;
    private SupportBar mSupportBar;
    private GridView mGridView;
    private VillageAdapter mAdapter;
    private TextView mTypeName, mTextWorking;
    // 小区列表
    private ArrayList<SearchAutoCompleteInfo> mVillageList;
    private String mCityName;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_user_select_village);
        mVillageList = new ArrayList<>();
        // The pre-selected list is fetched from the temp memory store under "plot_info", the key
        // open() stored it with; it may be null or empty when nothing was chosen before.
        ArrayList<SearchAutoCompleteInfo> list = mData.getTmpMemoryData().removeIntentObject(getIntent(), "plot_info");
        searchType = getIntent().getIntExtra("extra_key_type", 0);
        mCityName = getIntent().getStringExtra("city_name");
        mSupportBar = new SupportBar(this);
        mVillageSelect = findViewByID(R.id.viewVillageSelect);
        mTypeName = findViewByID(R.id.typeName);
        mTextWorking = findViewByID(R.id.textWorking);
        mSumbit = findViewByID(R.id.submit);
        mGridView = findViewByID(R.id.grid);
        mAdapter = new VillageAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        // Types 1 and 3 differ only in these labels; the adapter shows villageName for both.
        if (searchType == 1) {
            mTypeName.setText("小区");
            mTextWorking.setHint("请输入小区名称 （可选择多个小区）");
            mSupportBar.getTitle().setText("选择小区");
        } else if (searchType == 4) {
            mTypeName.setText("商铺");
            mTextWorking.setHint("请输入商铺名称 （可选择多个商铺）");
            mSupportBar.getTitle().setText("选择商铺");
        } else if (searchType == 5) {
            mTypeName.setText("写字楼");
            mTextWorking.setHint("请输入写字楼名称 （可选择多个写字楼）");
            mSupportBar.getTitle().setText("选择写字楼");
        } else if (searchType == 3) {
            mTypeName.setText("别墅区");
            mTextWorking.setHint("请输入别墅区名称 （可选择多个别墅区）");
            mSupportBar.getTitle().setText("选择别墅区");
        }
        if (!EmptyUtil.isEmpty(list)) {

            // The items are copied into this activity's own mVillageList, so later adds and
            // removals change that list and not the caller's.
            mVillageList.addAll(list);
            mAdapter.addAll(mVillageList);
        } else {
            mVillageList = new ArrayList<>();
        }
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the whole current list, even an empty one if the user removed every
                // entry, under the same "plot_info" key the caller used.
                mData.getTmpMemoryData().putIntentObject(intent, "plot_info", mVillageList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mVillageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSelectVillageActivity.this, KeywordsSelectorActivity.class);
                intent.putExtra("city_name", mCityName);
                intent.putExtra("extra_key_type", searchType);
                // Request code 2 is the one onActivityResult checks for; the selector gets the
                // city and type so it searches the matching kind of property.
                startActivityForResult(intent, 2);

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position equals the index in mVillageList because the adapter is always
                // refilled from that list in the same order.
                removeItem(position);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled selector are ignored, so the list stays unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            SearchAutoCompleteInfo searchAutoCompleteInfo = mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            if (!EmptyUtil.isEmpty(searchAutoCompleteInfo)) {
                // Stores the current type as a decimal string, so searchType 4 gives "4" and each
                // returned item records its kind.
                searchAutoCompleteInfo.propertyType = "" + searchType;
                addItem(searchAutoCompleteInfo);
            }
        }
    }

    /**
     * An item counts as a duplicate when a non-empty villageId, shopId or officeBuidingId of an
     * existing entry equals the same field of the new one; empty IDs on the existing entry never
     * match. For example, if the list holds shopId "7", a new item with shopId "7" is skipped and
     * one with shopId "8" is appended.
     */
    public void addItem(SearchAutoCompleteInfo searchAutoCompleteInfo) {
        boolean isExist = false;
        for (SearchAutoCompleteInfo item : mVillageList) {
            if (!EmptyUtil.isEmpty(item.villageId)&&item.villageId.equals(searchAutoCompleteInfo.villageId) || !EmptyUtil.isEmpty(item.shopId)&&item.shopId.equals(searchAutoCompleteInfo.shopId) || !EmptyUtil.isEmpty(item.officeBuidingId)&&item.officeBuidingId.equals(searchAutoCompleteInfo.officeBuidingId)) {
                isExist = true;
                break;
            }
        }
        if (isExist != true) {
            mVillageList.add(searchAutoCompleteInfo);
            // Clearing and refilling keeps the adapter an exact, same-order copy of mVillageList.
            mAdapter.clear();
            mAdapter.addAll(mVillageList);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; grid clicks stay in range
     * because the grid mirrors the list.
     */
    public void removeItem(int position) {
        mVillageList.remove(position);
        mAdapter.clear();
        mAdapter.addAll(mVillageList);
    }

    /**
     * Shows a toast and starts nothing when city is empty. context must be a SupportActivity
     * because it is cast to one; the caller gets the final list back in onActivityResult under
     * "plot_info" with requestCode.
     */
    public static void open(Context context, String city, ArrayList<SearchAutoCompleteInfo> selectedList, int requestCode, int type) {
        if (EmptyUtil.isEmpty(city)) {
            ToastUtil.showShort("请选择城市");
        } else {
            Intent intent = new Intent(context, UserSelectVillageActivity.class);
            intent.putExtra("extra_key_type", type);
            intent.putExtra("city_name", city);
            mData.getTmpMemoryData().putIntentObject(intent, "plot_info", selectedList);
            ((SupportActivity) context).startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Inner class, so it reads the enclosing activity's searchType to decide which name to show.
     */
    public class VillageAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {

        @SuppressWarnings({"rawtypes", "unchecked"})
        public VillageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.user_select_village_item, parent, false);
            TextView textView = findViewByID(convertView, R.id.villageName);
            // Type 4 shows shopName and type 5 shows officeBuidingName; every other type,
            // including 1 and 3, shows villageName.
            if (searchType == 4) {
                textView.setText(getItem(position).shopName);
            } else if (searchType == 5) {
                textView.setText(getItem(position).officeBuidingName);
            } else {
                textView.setText(getItem(position).villageName);
            }
            return convertView;
        }
    }

}
