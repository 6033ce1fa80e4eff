/*
 * Shows a search box whose text is sent to SearchAutoCompleteApi for the chosen city, lists the
 * matching communities, villa areas, shops or office buildings, and returns the tapped entry to
 * the caller as the activity result. onCreateSupport resolves the city name and id, then wires the
 * edit box, title and command, adapter and clear button. Each edit or Enter press goes through
 * loadData, which builds a KeywordsSelectorApiAvailable that writes a new token into mKeywordsTag.
 * Its isAvailable answers true only for the newest token, so older requests are superseded.
 * KeywordsSelectorApiCallback fills the adapter when a request succeeds.
 */
package com.quavozo.treasure.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.SearchAutoCompleteApi;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SearchAutoComplete;
import com.quavozo.treasure.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.treasure.extdata.OpenCityData;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class KeywordsSelectorActivity extends SupportActivity {

    /**
     * Shared app data: supplies the selected city, the open-city table and the temporary store
     * used to hand the picked item back.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListView mListView;
    private View mClearBtn;
    private EditText mKeywordsEdit;
    private KeywordsAdapter mAdapter;
    private SupportBar mSupportBar;
    private String mCityName;
    /**
     * Stays empty when no city name can be found, and is passed to the API as it is.
     */
    private String mCityId = "";
    /**
     * Token of the newest request, written by the KeywordsSelectorApiAvailable constructor and
     * compared by identity in its isAvailable; null after the box is cleared, so no pending
     * request matches.
     */
    private Object mKeywordsTag;
    private int searchType;                                   //1 ：输入小区名称。 3：输入别墅区名称。 4：商铺。 5：写字楼。
    /**
     * Set once by initCom and passed to every SearchAutoCompleteApi built in loadData.
     */
    private int mCommand;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_keywords_selector);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_plot_title_text));

        mListView = findViewByID(R.id.list);

        // Both extras come from open(); a missing type reads as 0, which gets the default command
        // and keeps the layout's title.
        mCityName = getIntent().getStringExtra("city_name");
        searchType = getIntent().getIntExtra("extra_key_type", 0);

        // The overload of open() without a city leaves the extra absent, so the globally selected
        // city is used instead.
        if (EmptyUtil.isEmpty(mCityName)) {
            mCityName = mData.getCitySelected();
        }
        if (!EmptyUtil.isEmpty(mCityName)) {
            OpenCityData cityData = mData.getOpenCityData();
            // The city id is looked up by name in the open-city data and sent with every query.
            OpenCityData.City city = cityData.getCity(mCityName);
            mCityId = city.id;
        }

        // Must run before initCom, which sets the hint on the mKeywordsEdit that this call finds.
        initKeywordsEdit();
        initCom();

        // Created after the text watcher is attached; the watcher only reaches mAdapter and
        // mClearBtn once the user edits, by which time both exist.
        mAdapter = new KeywordsAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //小区选定
                Intent intent = new Intent();
                // The tapped SearchAutoCompleteInfo is stored under "plot_info" through the
                // temporary memory store rather than as a plain extra; the caller reads it in
                // onActivityResult.
                mData.getTmpMemoryData().putIntentObject(intent, "plot_info", mAdapter.getItem(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mClearBtn = findViewById(R.id.clearBtn);
        // Hidden until the watcher sees text.
        mClearBtn.setVisibility(View.GONE);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with mBefore > 0, which clears the
                // list, drops the token and hides this button.
                mKeywordsEdit.setText("");
            }
        });
    }

    /**
     * Picks title, hint and the mCommand value passed to SearchAutoCompleteApi. 3012 is the default,
     * so types other than 4 and 5 all use it.
     */
    private void initCom() {
        mCommand = Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT;
        // Types 1 and 3 differ only in title and hint; both query with the default command.
        if (searchType == 1) {
            mSupportBar.getTitle().setText("请输入小区名称");
            mKeywordsEdit.setHint("输入小区名称");
            mCommand = Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT;
        } else if(searchType == 4){
            mSupportBar.getTitle().setText("请输入商铺名称");
            mKeywordsEdit.setHint("输入商铺名称");
            mCommand = Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT_SHOPS;
        } else if(searchType == 5){
            mSupportBar.getTitle().setText("请输入写字楼名称");
            mKeywordsEdit.setHint("输入写字楼名称");
            mCommand = Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT_OPPICE_BUILDING;
        } else if(searchType == 3){
            mSupportBar.getTitle().setText("请输入别墅区名称");
            mKeywordsEdit.setHint("输入别墅区名称");
            mCommand = Constant.COMMAND_SEARCH_AUTO_COMPLETE_TEXT;
        }
    }

    private void initKeywordsEdit() {
        mKeywordsEdit = findViewByID(R.id.keywordsEdit);
        mKeywordsEdit.addTextChangedListener(new TextWatcher() {
            private int mBefore;  //之前有几个字

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count is how many characters are about to be replaced: deleting the last
                // character of "ab" gives 1, typing into an empty box gives 0.
                mBefore = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String key = s.toString();
                // Only an edit that removed characters and left the box empty clears the list and
                // retires the pending request. Any other change, even one that leaves it empty,
                // queries with the current text.
                if (EmptyUtil.isEmpty(key) && mBefore > 0) {
                    // Dropping the token makes every in-flight request report unavailable, so a
                    // late reply cannot refill the cleared list.
                    mKeywordsTag = null;
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mClearBtn.setVisibility(View.GONE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                    // Every keystroke that leaves text starts a new request, which retires the
                    // previous one.
                    loadData(key);
                }
            }
        });
        mKeywordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //只有硬软键盘 enter事件才会进入此处
                if (event != null) {
                    // Both key-down and key-up are consumed, but only key-up searches, so one
                    // Enter press runs one query; a null event returns false and lets the editor
                    // handle the action itself.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        startSearch();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        final String keyword = mKeywordsEdit.getText().toString();
        // An empty box only shows a toast; no request is sent.
        if (EmptyUtil.isEmpty(keyword)) {
            Toast.makeText(getApplicationContext(), "请输入小区名称", Toast.LENGTH_SHORT).show();
            return;
        }

        loadData(keyword);
    }

    private void loadData(String keyword) {
        mListView.setTag(R.id.list, System.currentTimeMillis());
        // Building the available object replaces mKeywordsTag, so this call alone decides which
        // request is current.
        SearchAutoCompleteApi api = new SearchAutoCompleteApi(new KeywordsSelectorApiAvailable(this), mCommand);
        api.setCityName(mCityName);
        api.setCityId(mCityId);
        api.setKeyword(keyword);
        api.setMiniQuery(false);
        api.setNotFilterHouse(true);
        api.execute(new KeywordsSelectorApiCallback(this));
    }

    /**
     * Shows one name per suggestion, choosing the field by searchType.
     */
    public class KeywordsAdapter extends ArrayAdapterSupport<SearchAutoCompleteInfo> {

        public KeywordsAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row caches its TextView in a ViewHolder tag, a reused row
            // reads the holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_keywords_selector_list_item, null);
                holder.keywordsText = convertView.findViewById(R.id.keywords);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Type 4 shows shopName and 5 shows officeBuidingName; every other type, including 1
            // and 3, shows villageName.
            if(searchType == 4){
                // 商铺
                holder.keywordsText.setText((getItem(position)).shopName);
            } else if(searchType == 5){
                // 写字楼
                holder.keywordsText.setText((getItem(position)).officeBuidingName);
            }else {
                //小区
                holder.keywordsText.setText((getItem(position)).villageName);
            }

            return convertView;
        }

        class ViewHolder {
            TextView keywordsText;
        }
    }

    /**
     * Static and holding the activity only through WeakObject, so a reply arriving after the
     * activity is gone returns early instead of touching it.
     */
    private static class KeywordsSelectorApiCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete> {
        private WeakObject<KeywordsSelectorActivity> mActivity;

        public KeywordsSelectorApiCallback(KeywordsSelectorActivity keywordsSelectorActivity) {
            mActivity = WeakObject.create(keywordsSelectorActivity);
            setFlagShow(7);
        }

        private KeywordsSelectorActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Loading and progress steps need no UI here, so both are left empty.
         */
        @Override
        protected void onShowLoading(ApiResponse<SearchAutoComplete> result, Exception error, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoComplete> result, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoComplete> result, Exception error, SocketApiResponse.SARespFrom from) {
            KeywordsSelectorActivity keywordsSelectorActivity = getKeywordsSelectorActivity();
            if (keywordsSelectorActivity == null) {
                return;
            }
            List<SearchAutoCompleteInfo> list = null;
            // Status code 0 is taken as success. A null list gets a "no data" toast and is
            // replaced by an empty list, which still clears old rows.
            if (result != null && result.getStatusCode() == 0) {
                SearchAutoComplete entity = result.getEntity().result;
                list = entity.list;
                if (list == null) {
                    Toast.makeText(keywordsSelectorActivity, "没有查询到数据~", Toast.LENGTH_SHORT).show();
                    list = new ArrayList<>();
                }
                keywordsSelectorActivity.mAdapter.clear();
                keywordsSelectorActivity.mAdapter.addAll(list);

            } else if (error != null) {
                Toast.makeText(keywordsSelectorActivity, "获取数据异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(keywordsSelectorActivity, "获取数据失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ties a request to the newest search: each instance has its own token object compared by
     * identity.
     */
    private static class KeywordsSelectorApiAvailable extends WeakAvailable {
        private Object mKeywordsTag = new Object();
        public KeywordsSelectorApiAvailable(KeywordsSelectorActivity keywordsSelectorActivity) {
            super(keywordsSelectorActivity);
            // The constructor overwrites the activity's token, so the latest request wins. Typing
            // "a" then "ab" stores token A and then token B; request A's isAvailable then sees B
            // and returns false.
            keywordsSelectorActivity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            // True only when the base check passes, the activity is still reachable and its token
            // is this instance's.
            if (super.isAvailable()) {
                KeywordsSelectorActivity keywordsSelectorActivity = (KeywordsSelectorActivity) getObject();
                if (keywordsSelectorActivity != null && mKeywordsTag == keywordsSelectorActivity.mKeywordsTag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The context is cast to SupportActivity, so only such an activity can open this screen; the
     * pick comes back to it with requestCode.
     */
    public static void open(Context context, String cityName,int type, int requestCode) {
        Intent intent = new Intent(context, KeywordsSelectorActivity.class);
        intent.putExtra("extra_key_type", type);
        intent.putExtra("city_name", cityName);
        ((SupportActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Sends no city name, so the screen uses the globally selected city.
     */
    public static void open(Context context,  int type, int requestCode) {
        Intent intent = new Intent(context, KeywordsSelectorActivity.class);
        intent.putExtra("extra_key_type", type);
        ((SupportActivity) context).startActivityForResult(intent, requestCode);
    }
}
