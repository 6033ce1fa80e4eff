/*
 * Lists every open city from MainData's open-city groups in one flat list. A tap stores the city
 * name as the selected city, puts it in the result intent under Intents.EXTRA_CITY_NAME and
 * finishes. CityAdapter inflates its own row layout and fills in only the name.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Intents;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.extdata.OpenCityData;

import support.vx.app.SupportBar;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 选择城市：列出已开通城市，选定的城市记为当前城市，并以"city_name"返回给调用者(RESULT_OK)
 */
public class CitySelectorActivity extends BaseActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListView mListView;
    private CityAdapter mAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_city_selector);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择城市");

        mListView = findViewByID(R.id.list);
        mAdapter = new CityAdapter(getContext());
        // 按开通城市的分组顺序列出
        for (OpenCityData.OpenCity openCity : mData.getOpenCityData().getOpenCities().openCity) {
            // A city that appears in two groups is added twice, once for each group.
            mAdapter.addAll(openCity.city);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenCityData.City city = mAdapter.getItem(position);
                // The selection is stored before the result is set, so it holds even if the caller
                // ignores the result.
                mData.setCitySelected(city.name);
                Intent intent = new Intent();
                intent.putExtra(Intents.EXTRA_CITY_NAME, city.name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    public class CityAdapter extends ArrayAdapterSupport<OpenCityData.City> {

        public CityAdapter(Context context) {
            // getView below inflates its own row, so the 0 passed as layout resource is not what
            // builds the rows.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its name text is rewritten for the new
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_city_selector_list_item, parent, false);
            }
            TextView cityName = findViewByID(convertView, R.id.cityName);
            cityName.setText(getItem(position).name);
            return convertView;
        }
    }
}
