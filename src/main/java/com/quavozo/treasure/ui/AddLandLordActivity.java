/*
 * Screen for entering a landlord's details and payout account, then sending them to the server as
 * an add or, when an entity was passed in, as an edit. open stores the entity in MainData's
 * temporary memory keyed by the intent, and onCreateSupport takes it back out, then builds the
 * form holder, the view wrapper and the edit prefill in that order because each step reads the one
 * before. Wheel dialogs fill the house layout text and set the shared province, scity, area,
 * bankProvince and bankcity entries, which finish checks and withdrawFinsih reads. On submit the
 * fields are validated in a fixed order, copied into UserWithdrawInfo and sent through
 * AddLandLordApi; the callback either closes the screen or re-enables the OK button, and a tag
 * object means only the latest request's callback counts.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.AddLandLordApi;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.extdata.AreaData;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.CheckInfoUtil;
import com.quavozo.treasure.widget.wheel.SimpleDnameWheelView;
import com.quavozo.treasure.widget.wheel.SimpleWheelView;
import com.quavozo.treasure.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * The inner dialog and form classes are not static, so they read and write the fields below
 * directly as outer-instance state.
 */
public class AddLandLordActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private MainData mData;
    private String mUserId;
    private UserWithdrawInfo mUserWithdrawInfo;
    private UserWithdrawInfoView mUserWithdrawInfoView;
    private UserWithdrawEdit mUserWithdrawInfoEdit;
    private AreaDialog mAreaDialog;
    private BankAreaDialog mBankAreaDialog;
    private Context mContext;
    /**
     * Selected house location. The area dialog's OK button or the edit prefill sets these; finish
     * requires scity and area to be non-null, and withdrawFinsih reads the ids and names of all
     * three.
     */
    private AreaData.Entry province;
    private AreaData.Entry scity;
    /**
     * Bank province and city, set by the bank area dialog's OK button or by the edit prefill; they
     * are sent only for receive type 1, where withdrawToBankCard requires bankcity to be set.
     */
    private AreaData.Entry bankProvince;
    private AreaData.Entry bankcity;
    private AreaData.Entry area;
    /**
     * Landlord being edited, or empty in add mode; withdrawFinsih and UserWithdrawEdit both decide
     * add versus edit from it.
     */
    private LandlordEntity entity;

    /**
     * Key under which open stores the entity and onCreateSupport removes it, so both must use this
     * same constant.
     */
    private static final String EXTRA_LANDLORD_ENTITY = "etra_landlord_entity";

    public AddLandLordActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_add_landlord);
        // removeIntentObject takes the entity back out of temporary memory; it must run before
        // UserWithdrawEdit below, which reads entity.
        entity = mData.getTmpMemoryData().removeIntentObject(getIntent(),EXTRA_LANDLORD_ENTITY);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("添加房东信息");

        // The user id read here is sent with every request built in withdrawFinsih.
        mUserId = mData.getUserData().getLoginUser(true).userId;
        // Order matters: the form holder exists before the view wrapper, whose radio listener
        // writes mReceiveType; the view wrapper comes after setContentView because it looks up
        // views, and before UserWithdrawEdit, which fills those views through
        // mUserWithdrawInfoView.
        mUserWithdrawInfo = new UserWithdrawInfo();
        mUserWithdrawInfoView = new UserWithdrawInfoView(mContext);
        mUserWithdrawInfoEdit = new UserWithdrawEdit();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Copies the array into a new ArrayList, one element per index, so each wheel gets its own
     * list; an empty array yields an empty list.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Entry point for both add and edit: the entity travels through MainData's temporary memory
     * tied to the intent rather than as an intent extra, and onCreateSupport removes it again.
     */
    public static void open(Context context, LandlordEntity entity){
        MainData data =(MainData)MainData.getInstance();
        Intent intent = new Intent(context, AddLandLordActivity.class);
        data.getTmpMemoryData().putIntentObject(intent,EXTRA_LANDLORD_ENTITY,entity);
        context.startActivity(intent);
    }

    /**
     * Dialog with five wheels, each offering 0 to 5, whose OK button writes a layout text of
     * rooms, halls, baths, kitchens and balconies into the houseApart view.
     */
    private class HouseTypeRoomDialog {
        private Context mContext;
        private FreeDialog mDialog;
        /**
         * Index i holds the text of i, so a wheel's current index equals the number it shows.
         */
        private String[] mDataArray = new String[]{"0", "1", "2", "3", "4", "5"};
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private WheelView mWheelView4;
        private WheelView mWheelView5;
        private View mOkBtn;
        private View mCancelBtn;
        private TextView mDialogTitleText;

        public HouseTypeRoomDialog(Context context) {
            mContext = context;
        }

        /**
         * A new FreeDialog is built on every show; its onCreate looks up the views first and only
         * then builds the wheels, because initWheelView uses the wheel fields that initView
         * assigns.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_room) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    HouseTypeRoomDialog.this.initView();
                    HouseTypeRoomDialog.this.initWheelView();
                }
            };
            // Touching outside only dismisses the dialog and leaves the houseApart text as it was.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        private void initWheelView() {
            // The fourth argument is 2 for the first wheel and 1 for the other four, which are set
            // up alike.
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView1, 2);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView2, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView3, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView4, 1);
            new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView5, 1);
        }

        public void initView() {
            mWheelView1 = mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = mDialog.findViewByID(R.id.wheelView4);
            mWheelView5 = mDialog.findViewByID(R.id.wheelView5);
            mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择房屋户型");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Builds the label from each wheel's current index followed by its unit; with
                    // indexes 2, 1, 1, 1, 1 the text is 2室1厅1卫1厨1阳台.
                    StringBuffer houseApart = new StringBuffer();
                    houseApart.append(mWheelView1.getCurrentItem() + "室");
                    houseApart.append(mWheelView2.getCurrentItem() + "厅");
                    houseApart.append(mWheelView3.getCurrentItem() + "卫");
                    houseApart.append(mWheelView4.getCurrentItem() + "厨");
                    houseApart.append(mWheelView5.getCurrentItem() + "阳台");
                    mUserWithdrawInfoView.houseApart.setText(houseApart.toString());
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Three-level picker (province, city, area) whose OK button sets the shared province, scity
     * and area entries and the house area label. One instance is created in
     * UserWithdrawInfoView.initView and reused, so its lists and indexes persist between shows.
     */
    public class AreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {

        FreeDialog mDialog;

        WheelView mWheelView1;
        WheelView mWheelView2;
        WheelView mWheelView3;
        WheelView mWheelView4;
        FrameLayout mOkBtn;
        FrameLayout mCancelBtn;
        TextView mDialogTitleText;

        Context mContext = getContext();

        List<AreaData.Entry> mList1 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList2 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList3 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList4 = new ArrayList<AreaData.Entry>();
        /**
         * Province id looked up from the selected city id; it stays an empty string when no city
         * is selected.
         */
        String defaultPid = "";

        /**
         * Wheel positions restored from the current label by initData and used when the wheels are
         * built; showSimpleWheelView2 and showSimpleWheelView3 clamp index2 and index3 to their
         * new list.
         */
        private int index1 = 0;
        private int index2 = 0;
        private int index3 = 0;

        /**
         * Preloads the province list and, when MainData has a selected city id, the cities of that
         * city's province and the areas of that city, so those lists are filled before any scroll.
         */
        public AreaDialog() {
            mList1 = mData.getAreaData().getProvinces();
            if (mData.getCitySelectedId() != null) {
                defaultPid = mData.getAreaData().getProviceByID(mData.getCitySelectedId());
                mList2 = mData.getAreaData().getCitiesById(defaultPid);
                mList3 = mData.getAreaData().getAreasByID(mData.getCitySelectedId());
            }
        }

        /**
         * initData must run after initView and before the province wheel is built, because it sets
         * mList2, mList3 and index1 from the label, and index1 is the province wheel's starting
         * position.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    AreaDialog.this.initView();
                    AreaDialog.this.initData();
                    SimpleDnameWheelView provinceWheel = new SimpleDnameWheelView(AreaDialog.this.mContext,
                            AreaDialog.this.addData(AreaDialog.this.mList1), AreaDialog.this.mWheelView1);
                    provinceWheel.setOnScrollerWheelViewListener(AreaDialog.this);
                    AreaDialog.this.mWheelView1.setCurrentItem(AreaDialog.this.index1);
                }
            };
            // Touching outside dismisses without changing province, scity, area or the label.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        @Override
        public void OnScrolled(String value) {
            mAreaDialog.showSimpleWheelView2(mData.getAreaData().getCitiesByName(value));
            // mList2 is now the list just installed by showSimpleWheelView2, so index 0 is the
            // first city of the scrolled province.
            if (mList2.size() > 0) {
                String cid = mList2.get(0).id;
                mList3 = mData.getAreaData().getAreasByID(cid);
                mAreaDialog.showSimpleWheelView3(mList3);
            } else {
                mAreaDialog.showSimpleWheelView3(new ArrayList<AreaData.Entry>());
            }
        }

        /**
         * Installs a new city list and rebuilds the city wheel on the same WheelView. index2 is
         * clamped to the last index: with index2 at 5 and 3 cities it becomes 2, and an empty list
         * makes it -1.
         */
        public void showSimpleWheelView2(List<AreaData.Entry> list) {
            mList2 = list;
            if (index2 > mList2.size() - 1) {
                index2 = mList2.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, addData(mList2), mWheelView2, index2);
            // Scrolling the city wheel reloads the area wheel from that city's name.
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {
                    mAreaDialog.showSimpleWheelView3(mData.getAreaData().getAreasByName(value));
                }
            });
        }

        /**
         * Same pattern for areas: the list is replaced, index3 is clamped to size minus one, and
         * the area wheel is rebuilt; area scrolls need no follow-up.
         */
        public void showSimpleWheelView3(List<AreaData.Entry> list) {
            mList3 = list;
            if (index3 > mList3.size() - 1) {
                index3 = mList3.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, addData(mList3), mWheelView3, index3);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {

                }
            });
        }

        /**
         * Maps entries to their names in order, the form the wheels display, so a wheel's current
         * index points at the matching entry in the list it was built from.
         */
        private List<String> addData(List<AreaData.Entry> entries) {
            List<String> list = new ArrayList<String>();
            for (AreaData.Entry entry : entries) {
                list.add(entry.name);
            }
            return list;
        }

        /**
         * The OK handler below reads each wheel's position against mList1, mList2 and mList3, so
         * those lists must match what each wheel shows.
         */
        public void initView() {
            mWheelView1 = mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = mDialog.findViewByID(R.id.wheelView4);
            mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("区域选择");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is joined with "-", and both initData and the edit prefill depend
                    // on that. The city and area parts, and the scity and area fields, are set
                    // only when their list is non-empty; otherwise the fields are cleared and
                    // finish asks for the area again. withdrawFinsih reads province, scity and
                    // area, so they must come either from here or from the entity in edit mode.
                    String text = "";
                    AreaData.Entry wheelViewValue1 = mList1.get(mWheelView1.getCurrentItem());
                    text += wheelViewValue1.name;
                    province = wheelViewValue1;
                    scity = null;
                    area = null;
                    int cityIndex = mWheelView2.getCurrentItem();
                    if (mList2.size() > 0) {
                        text += "-" + mList2.get(cityIndex).name;
                        scity = mList2.get(cityIndex);
                    }
                    int areaIndex = mWheelView3.getCurrentItem();
                    if (mList3.size() > 0) {
                        text += "-" + mList3.get(areaIndex).name;
                        area = mList3.get(areaIndex);
                    }
                    mUserWithdrawInfoView.mSelectCity.setText(text);
                    mDialog.dismiss();
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Restores wheel state from the label written by the OK button or the edit prefill. For
         * P-C-A it loads the cities of P and finds P's index, loads the areas of C and finds C's
         * index in that new city list, then finds A's index; shorter labels set only the leading
         * levels, and an empty label leaves lists and indexes unchanged.
         */
        private void initData() {
            String label = mUserWithdrawInfoView.mSelectCity.getText().toString();
            if (!EmptyUtil.isEmpty(label)) {
                String[] parts = label.split("-");
                if (parts.length > 0) {
                    mList2 = mData.getAreaData().getCitiesByName(parts[0]);
                    index1 = mData.getAreaData().getIndexByName(parts[0], mList1);
                }
                if (parts.length > 1) {
                    mList3 = mData.getAreaData().getAreasByName(parts[1]);
                    index2 = mData.getAreaData().getIndexByName(parts[1], mList2);
                }
                if (parts.length > 2) {
                    index3 = mData.getAreaData().getIndexByName(parts[2], mList3);
                }
            }
        }
    }

    /**
     * Two-level variant of AreaDialog for the bank's city: the third wheel is hidden, and OK sets
     * bankProvince, bankcity and the bank city label. One instance is created and reused, as with
     * AreaDialog.
     */
    public class BankAreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {

        FreeDialog mDialog;

        WheelView mWheelView1;
        WheelView mWheelView2;
        WheelView mWheelView3;
        WheelView mWheelView4;
        FrameLayout mOkBtn;
        FrameLayout mCancelBtn;
        TextView mDialogTitleText;

        Context mContext = getContext();

        List<AreaData.Entry> mList1 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList2 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList3 = new ArrayList<AreaData.Entry>();
        List<AreaData.Entry> mList4 = new ArrayList<AreaData.Entry>();
        String defaultPid = "";

        private int index1 = 0;
        private int index2 = 0;
        private int index3 = 0;

        public BankAreaDialog() {
            mList1 = mData.getAreaData().getProvinces();
            if (mData.getCitySelectedId() != null) {
                defaultPid = mData.getAreaData().getProviceByID(mData.getCitySelectedId());
                mList2 = mData.getAreaData().getCitiesById(defaultPid);
                mList3 = mData.getAreaData().getAreasByID(mData.getCitySelectedId());
            }
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    BankAreaDialog.this.initView();
                    BankAreaDialog.this.initData();
                    SimpleDnameWheelView provinceWheel = new SimpleDnameWheelView(BankAreaDialog.this.mContext,
                            BankAreaDialog.this.addData(BankAreaDialog.this.mList1), BankAreaDialog.this.mWheelView1);
                    provinceWheel.setOnScrollerWheelViewListener(BankAreaDialog.this);
                    BankAreaDialog.this.mWheelView1.setCurrentItem(BankAreaDialog.this.index1);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        @Override
        public void OnScrolled(String value) {
            mBankAreaDialog.showSimpleWheelView2(mData.getAreaData().getCitiesByName(value));
            if (mList2.size() > 0) {
                String id = mList2.get(0).id;
            } else {
                mBankAreaDialog.showSimpleWheelView3(new ArrayList<AreaData.Entry>());
            }
        }

        /**
         * Replaces the city list and rebuilds the city wheel with index2 clamped to the last index
         * (-1 for an empty list); city scrolls need no follow-up since no area level is shown.
         */
        public void showSimpleWheelView2(List<AreaData.Entry> list) {
            mList2 = list;
            if (index2 > mList2.size() - 1) {
                index2 = mList2.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, addData(mList2), mWheelView2, index2);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {

                }
            });
        }

        public void showSimpleWheelView3(List<AreaData.Entry> list) {
            mList3 = list;
            if (index3 > mList3.size() - 1) {
                index3 = mList3.size() - 1;
            }
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, addData(mList3), mWheelView3, index3);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {

                }
            });
        }

        private List<String> addData(List<AreaData.Entry> entries) {
            List<String> list = new ArrayList<String>();
            for (AreaData.Entry entry : entries) {
                list.add(entry.name);
            }
            return list;
        }

        public void initView() {
            mWheelView1 = mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = mDialog.findViewByID(R.id.wheelView4);
            // Hiding the third wheel leaves province and city only; the OK handler never reads it.
            mWheelView3.setVisibility(View.GONE);
            mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("区域选择");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is P or P-C; bankcity is cleared first and set only when the city
                    // list is non-empty, so withdrawToBankCard rejects a province picked without a
                    // city.
                    String text = "";
                    AreaData.Entry wheelViewValue1 = mList1.get(mWheelView1.getCurrentItem());
                    text += wheelViewValue1.name;
                    bankProvince = wheelViewValue1;
                    bankcity = null;
                    int cityIndex = mWheelView2.getCurrentItem();
                    if (mList2.size() > 0) {
                        text += "-" + mList2.get(cityIndex).name;
                        bankcity = mList2.get(cityIndex);
                    }
                    mUserWithdrawInfoView.mBankCity.setText(text);
                    mDialog.dismiss();
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Same restore as AreaDialog.initData, applied to the bank city label; a P-C label sets
         * index1 and index2 and leaves index3 alone.
         */
        private void initData() {
            String label = mUserWithdrawInfoView.mBankCity.getText().toString();
            if (!EmptyUtil.isEmpty(label)) {
                String[] parts = label.split("-");
                if (parts.length > 0) {
                    mList2 = mData.getAreaData().getCitiesByName(parts[0]);
                    index1 = mData.getAreaData().getIndexByName(parts[0], mList1);
                }
                if (parts.length > 1) {
                    mList3 = mData.getAreaData().getAreasByName(parts[1]);
                    index2 = mData.getAreaData().getIndexByName(parts[1], mList2);
                }
                if (parts.length > 2) {
                    index3 = mData.getAreaData().getIndexByName(parts[2], mList3);
                }
            }
        }
    }

    /**
     * Holder filled only after checks pass in finish and its per-type validators; withdrawFinsih
     * reads it to fill the request. mReceiveType starts as "1", the bank card path, until the
     * radio group or the edit prefill changes it.
     */
    private class UserWithdrawInfo {
        private String mReceiveType = "1";
        private String mZfbName;
        private String mZfbAccountNumber;
        private String mBankCardNumber;
        private String mBankCardName;
        private String mBankType;
        private String mBankBranch;
        private String mBankCity;
        private String friendName;
        private String friendAddress;
        private String friendMobile;
        private String houseApart;
        private String housePrice;
        private String kyjName;
    }

    /**
     * Wraps the activity's form views and holds the submit logic. Its constructor looks up views
     * in the activity layout, so it must be created after setContentView, and it also creates both
     * area dialogs.
     */
    private class UserWithdrawInfoView {
        //收款方式：0-支付宝，1-银行卡，2-快有家账号

        private Context mContext;
        private EditText mZfbName;
        private EditText mZfbAccountNumber;
        private EditText mBankCardNumber;
        private EditText mBankCardName;
        private EditText mBankType;
        private EditText mBankBranch;
        private TextView mBankCity;
        private View mOkBtn;
        private EditText mName;
        private EditText mAddress;
        private EditText mPhone;
        private TextView mSelectCity;
        private TextView houseApart;
        private EditText housePrice;

        private View mViewZFB;
        private View mViewCard;
        private View kyjView;

        private RadioGroup mRadioGroup;
        private RadioButton radioBtn1;
        private RadioButton radioBtn2;
        private RadioButton radioBtn3;
        private View houseApartView;
        private EditText kyjName;


        public UserWithdrawInfoView(Context context) {
            mContext = context;
            initView();
        }

        /**
         * findViewByID and findViewById here are the activity's lookups, reached because this is
         * an inner class.
         */
        private void initView() {
            mName = findViewByID(R.id.name);
            radioBtn1 = findViewByID(R.id.radioBtn1);
            radioBtn2 = findViewByID(R.id.radioBtn2);
            radioBtn3 = findViewByID(R.id.radioBtn3);
            kyjView = findViewByID(R.id.kyjView);
            mPhone = findViewByID(R.id.phone);
            mAddress = findViewByID(R.id.houseAddress);
            kyjName = findViewByID(R.id.kyjName);

            mViewZFB = findViewById(R.id.zfbView);
            mViewCard = findViewById(R.id.cardView);
            mRadioGroup = findViewByID(R.id.radioGroup);
            houseApartView = findViewByID(R.id.houseApartView);
            houseApart = findViewByID(R.id.houseApart);
            housePrice = findViewByID(R.id.housePrice);
            // Each choice sets mReceiveType to "0", "1" or "2" and shows exactly one of the three
            // account sections; finish branches on that same value.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioBtn1:
                            mUserWithdrawInfo.mReceiveType = "0";
                            mViewZFB.setVisibility(View.VISIBLE);
                            mViewCard.setVisibility(View.GONE);
                            kyjView.setVisibility(View.GONE);
                            break;
                        case R.id.radioBtn2:
                            mUserWithdrawInfo.mReceiveType = "1";
                            mViewZFB.setVisibility(View.GONE);
                            kyjView.setVisibility(View.GONE);
                            mViewCard.setVisibility(View.VISIBLE);
                            break;
                        case R.id.radioBtn3:
                            mUserWithdrawInfo.mReceiveType = "2";
                            mViewZFB.setVisibility(View.GONE);
                            mViewCard.setVisibility(View.GONE);
                            kyjView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
            mZfbName = findViewByID(R.id.zbfNameEdit);
            mZfbAccountNumber = findViewByID(R.id.zfbNumberEdit);
            mBankCardNumber = findViewByID(R.id.bankCardNumberEdit);
            mBankCardName = findViewByID(R.id.bankCardNameEdit);
            mBankType = findViewByID(R.id.bankTypeEdit);
            mBankBranch = findViewByID(R.id.bankBranchEdit);
            mBankCity = findViewByID(R.id.bankCityEdit);
            // The bank city and house area texts open the reused dialogs, which are assigned
            // further down in this method, before any click can arrive.
            mBankCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBankAreaDialog.show();
                }
            });
            mSelectCity = findViewByID(R.id.houseArea);
            mSelectCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAreaDialog.show();
                }
            });
            houseApartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HouseTypeRoomDialog(getContext()).show();
                }
            });
            // Both dialogs are built once here and read MainData's area lists at this moment.
            mAreaDialog = new AreaDialog();
            mBankAreaDialog = new BankAreaDialog();
            mOkBtn = findViewById(R.id.okBtn);
            // Goes through the outer mUserWithdrawInfoView, which is assigned once this
            // constructor returns, before any click.
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserWithdrawInfoView.finish();
                }
            });
        }

        /**
         * Validates in a fixed order and stops at the first failure with a toast: name empty,
         * address empty, name format, phone empty, phone format, area chosen, layout, rent. Common
         * fields are copied before the per-type check, so a failed type check leaves them updated
         * but sends nothing.
         */
        private void finish() {
            String friendName = mUserWithdrawInfoView.mName.getText().toString();
            String friendAddress = mUserWithdrawInfoView.mAddress.getText().toString();
            String friendMobile = mUserWithdrawInfoView.mPhone.getText().toString();
            String houseApart = mUserWithdrawInfoView.houseApart.getText().toString();
            String housePrice = mUserWithdrawInfoView.housePrice.getText().toString();

            if (EmptyUtil.isEmpty(friendName)) {
                showToast("请填写房东姓名");
            } else if (EmptyUtil.isEmpty(friendAddress)) {
                showToast("请填写房源的详细地址");
            } else if (!CheckInfoUtil.isRealName(friendName)) {
                showToast("请填写正确的房东姓名");
            } else if (EmptyUtil.isEmpty(friendMobile)) {
                showToast("请填写房东电话");
            } else if (!RegexUtil.isChineseMobilePhoneNumber(friendMobile)) {
                showToast("请填写正确的房东电话");
            } else if (scity == null || area == null) {
                showToast("请选择所在区域");
            } else if (EmptyUtil.isEmpty(houseApart)) {
                showToast("请填写房屋户型");
            } else if (EmptyUtil.isEmpty(housePrice)) {
                showToast("请填写房屋租金");
            } else {
                mUserWithdrawInfo.friendAddress = friendAddress;
                mUserWithdrawInfo.friendMobile = friendMobile;
                mUserWithdrawInfo.friendName = friendName;
                mUserWithdrawInfo.houseApart = houseApart;
                mUserWithdrawInfo.housePrice = housePrice;
                // Types 0 and 1 use their own validators, which copy their fields into
                // mUserWithdrawInfo only on success; any other type is handled as type 2 and needs
                // a trimmed, non-empty account name.
                if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                    if (!withdrawToZfb()) {
                        return;
                    }
                } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
                    if (!withdrawToBankCard()) {
                        return;
                    }
                } else {
                    String kyjNameStr = kyjName.getText().toString().trim();
                    if (EmptyUtil.isEmpty(kyjNameStr)) {
                        showToast("请填写房东快有家账号");
                        return;
                    }
                    mUserWithdrawInfo.kyjName = kyjNameStr;
                }
                checkUserPhoneInfo();
            }
        }

        /**
         * Builds and sends the request. Edit mode is chosen when entity is not empty, and only
         * then is the entity id set. province, scity and area are used without null checks: finish
         * guarantees scity and area, and every path that sets them also sets province.
         */
        private void withdrawFinsih() {
            boolean isEdit=false;
            if(!EmptyUtil.isEmpty(entity)){
                isEdit=true;
            }
            // Each new UserWithdrawApiAvailable replaces the activity's tag, so a request started
            // earlier stops counting as available once this one exists.
            AddLandLordApi api = new AddLandLordApi(new UserWithdrawApiAvailable(AddLandLordActivity.this),isEdit);
            if(isEdit){
                api.setId(entity.id);
            }
            api.setUserId(mUserId);
            api.setFriendName(mUserWithdrawInfo.friendName);
            api.setFriendAddress(mUserWithdrawInfo.friendAddress);
            api.setFriendMobile(mUserWithdrawInfo.friendMobile);
            api.setAccountType(mUserWithdrawInfo.mReceiveType);
            api.setHouseApart(mUserWithdrawInfo.houseApart);
            api.setRentPrice(mUserWithdrawInfo.housePrice);

            api.setFriendProvinceId(province.id);
            api.setFriendProvinceName(province.name);
            api.setFriendCityId(scity.id);
            api.setFriendCityName(scity.name);
            api.setFriendAreaId(area.id);
            api.setFriendAreaName(area.name);

            // Type 1 also needs bankProvince and bankcity; withdrawToBankCard requires bankcity,
            // and both the bank dialog's OK and the edit prefill set bankProvince with it. Type 2
            // sends only the account name.
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setAccountName(mUserWithdrawInfo.mZfbName);
                api.setAccountId(mUserWithdrawInfo.mZfbAccountNumber);
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setAccountName(mUserWithdrawInfo.mBankCardName);
                api.setAccountId(mUserWithdrawInfo.mBankCardNumber);

                api.setProvinceName(bankProvince.name);
                api.setProvinceId(bankProvince.id);
                api.setCityName(bankcity.name);
                api.setCityId(bankcity.id);

                api.setBankName(mUserWithdrawInfo.mBankType);
                api.setSubBankName(mUserWithdrawInfo.mBankBranch);
            } else {
                api.setAccountName(mUserWithdrawInfo.kyjName);
            }
            api.execute(new UserWithdrawApiCallback(AddLandLordActivity.this));
        }


        /**
         * Checks the trimmed name, then the trimmed account, and copies both into
         * mUserWithdrawInfo only when both are non-empty; the return value says whether it did.
         */
        private boolean withdrawToZfb() {
            boolean isRight = false;
            String zfbName = mZfbName.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbName)) {
                showToast("请填写支付宝姓名");
            } else {
                String zfbAccountNumber = mZfbAccountNumber.getText().toString().trim();
                if (EmptyUtil.isEmpty(zfbAccountNumber)) {
                    showToast("请填写支付宝账号");
                } else {
                    mUserWithdrawInfo.mZfbName = zfbName;
                    mUserWithdrawInfo.mZfbAccountNumber = zfbAccountNumber;
                    isRight = true;
                }
            }
            return isRight;
        }

        /**
         * Five checks in order: card number, holder name, bank, branch, then bank city, where the
         * city needs both label text and a picked bankcity entry. The label text is stored, but
         * the request takes the city from bankProvince and bankcity.
         */
        private boolean withdrawToBankCard() {
            boolean isRight = false;
            String bankCardNumber = mBankCardNumber.getText().toString().trim();
            if (EmptyUtil.isEmpty(bankCardNumber)) {
                showToast("请填写银行卡号");
            } else {
                String bankCardName = mBankCardName.getText().toString().trim();
                if (EmptyUtil.isEmpty(bankCardName)) {
                    showToast("请填写银行卡开户姓名");
                } else {
                    String bankType = mBankType.getText().toString().trim();
                    if (EmptyUtil.isEmpty(bankType)) {
                        showToast("请填写开户银行");
                    } else {
                        String bankBranch = mBankBranch.getText().toString().trim();
                        if (EmptyUtil.isEmpty(bankBranch)) {
                            showToast("请填写开户支行");
                        } else {
                            String bankCity = mBankCity.getText().toString().trim();
                            if (EmptyUtil.isEmpty(bankCity) || bankcity == null) {
                                showToast("请填写银行卡办理城市  ");
                            } else {
                                mUserWithdrawInfo.mBankCardNumber = bankCardNumber;
                                mUserWithdrawInfo.mBankCardName = bankCardName;
                                mUserWithdrawInfo.mBankType = bankType;
                                mUserWithdrawInfo.mBankBranch = bankBranch;
                                mUserWithdrawInfo.mBankCity = bankCity;
                                isRight = true;
                            }
                        }
                    }
                }
            }
            return isRight;
        }

        /**
         * Disabling OK before sending keeps a second tap from starting another request; the
         * callback re-enables it on every outcome other than success.
         */
        private void checkUserPhoneInfo() {
            mOkBtn.setEnabled(false);
            withdrawFinsih();
        }

        /**
         * A null message is ignored.
         */
        private void showToast(String content) {
            if (content != null) {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Prefills the form in edit mode; all work happens in the constructor, so it must be created
     * after UserWithdrawInfoView, whose fields it writes.
     */
    private class UserWithdrawEdit {

        public UserWithdrawEdit() {
            initWithdrawEdit();
        }

        private void initWithdrawEdit() {
            if (!EmptyUtil.isEmpty(entity)) {
                mUserWithdrawInfoView.mName.setText(entity.friendName);
                mUserWithdrawInfoView.mPhone.setText(entity.friendMobile);
                mUserWithdrawInfoView.mAddress.setText(entity.friendAddress);
                mUserWithdrawInfoView.houseApart.setText(entity.houseApart);
                mUserWithdrawInfoView.housePrice.setText(entity.rentPrice);
                // Joined with "-" so AreaDialog.initData can split it back into three levels.
                mUserWithdrawInfoView.mSelectCity.setText(entity.friendProvinceName + "-" + entity.friendCityName + "-" + entity.friendAreaName);

                // Entries rebuilt from the entity's ids and names, so finish's area check passes
                // and the request carries the stored ids without reopening the dialog.
                province=new AreaData.Entry();
                province.id = entity.friendProvinceId;
                province.name = entity.friendProvinceName;
                area=new AreaData.Entry();
                area.id = entity.friendAreaId;
                area.name = entity.friendAreaName;
                scity=new AreaData.Entry();
                scity.id = entity.friendCityId;
                scity.name = entity.friendCityName;

                // Account type 0 opens the Alipay section and type 1 the card section, each filled
                // from the entity. Every other type opens radioBtn3 with receive type "2", and the
                // account name is filled in only when the type is exactly 2. setChecked also fires
                // the group's listener, which sets the same type and visibility as the lines that
                // follow.
                if(0==entity.accountType){
                    mUserWithdrawInfo.mReceiveType="0";
                    mUserWithdrawInfoView.radioBtn1.setChecked(true);
                    mUserWithdrawInfoView.mViewCard.setVisibility(View.GONE);
                    mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
                    mUserWithdrawInfoView.mViewZFB.setVisibility(View.VISIBLE);
                    withdrawToZfb();
                }else if(1==entity.accountType){
                    mUserWithdrawInfo.mReceiveType="1";
                    mUserWithdrawInfoView.radioBtn2.setChecked(true);
                    mUserWithdrawInfoView.mViewZFB.setVisibility(View.GONE);
                    mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
                    mUserWithdrawInfoView.mViewCard.setVisibility(View.VISIBLE);
                    withdrawToBankCard();
                }else{
                    mUserWithdrawInfoView.radioBtn3.setChecked(true);
                    mUserWithdrawInfo.mReceiveType="2";
                    mUserWithdrawInfoView.mViewZFB.setVisibility(View.GONE);
                    mUserWithdrawInfoView.mViewCard.setVisibility(View.GONE);
                    mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
                    if(2==entity.accountType){
                        mUserWithdrawInfoView.kyjName.setText(entity.accountName);
                    }
                }
            }
        }

        /**
         * These fill the views from the entity, unlike the same-named methods in
         * UserWithdrawInfoView, which read and check the views; submitting still runs those
         * checks.
         */
        private void withdrawToZfb() {
            mUserWithdrawInfoView.mZfbName.setText(entity.accountName);
            mUserWithdrawInfoView.mZfbAccountNumber.setText(entity.accountId);
        }

        private void withdrawToBankCard() {
            mUserWithdrawInfoView.mBankCardNumber.setText(entity.accountId);
            mUserWithdrawInfoView.mBankCardName.setText(entity.accountName);
            mUserWithdrawInfoView.mBankType.setText(entity.bankName);
            mUserWithdrawInfoView.mBankBranch.setText(entity.subBankName);
            mUserWithdrawInfoView.mBankCity.setText(entity.getBankCityName());

            // Entries rebuilt from the entity so withdrawToBankCard sees a picked city and
            // withdrawFinsih can send ids and names without reopening the bank dialog.
            bankcity=new AreaData.Entry();
            bankcity.id=entity.cityId;
            bankcity.name=entity.cityName;

            bankProvince=new AreaData.Entry();
            bankProvince.id=entity.provinceId;
            bankProvince.name=entity.provinceName;

        }
    }

    /**
     * Tag of the latest request; UserWithdrawApiAvailable writes it and compares it by reference.
     */
    private Object mUserWithDrawTag;

    /**
     * Static, with a weak reference, so a pending request does not keep the activity alive; the
     * result handler does nothing once the activity is gone.
     */
    private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<AddLandLordActivity> mActivity;

        public UserWithdrawApiCallback(AddLandLordActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private AddLandLordActivity getAddLandLordActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        /**
         * Status 0 shows success and closes the screen. -9 (too many tenants already pay this
         * account), -7 (landlord account not found) and -8 (own account) get their own messages;
         * any other outcome, including a null result, shows an exception message when exception is
         * set and a failure message otherwise. Every branch but success re-enables OK.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            AddLandLordActivity activity = getAddLandLordActivity();
            if (activity != null) {
                if (result != null && result.getStatusCode() == 0) {
                    Toast.makeText(activity, "成功~", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else if (result != null && result.getStatusCode() == -9) {
                    Toast.makeText(activity, "向此账号支付房租租客已超3位，请选择房东其它支付方式", Toast.LENGTH_SHORT).show();
                    activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
                } else if (result != null && result.getStatusCode() == -7) {
                    Toast.makeText(activity, "房东快有家账号不存在", Toast.LENGTH_SHORT).show();
                    activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
                } else if (result != null && result.getStatusCode() == -8) {
                    Toast.makeText(activity, "不能添加自己的账号", Toast.LENGTH_SHORT).show();
                    activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
                } else {
                    activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
                    if (exception != null) {
                        Toast.makeText(activity, "添加房东异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "添加房东失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Availability tied to the activity: constructing one stores a fresh tag object on the
     * activity.
     */
    private static class UserWithdrawApiAvailable extends WeakAvailable {

        private Object mUserWithDrawTag = new Object();

        public UserWithdrawApiAvailable(AddLandLordActivity activity) {
            super(activity);
            activity.mUserWithDrawTag = mUserWithDrawTag;
        }

        // Only the most recent request for the activity stays available.
        @Override
        public boolean isAvailable() {
            if (!super.isAvailable()) {
                return false;
            }
            // The tags are compared by reference, so a request whose tag was replaced by a newer
            // request's tag reports itself unavailable.
            AddLandLordActivity activity = (AddLandLordActivity) getObject();
            return activity != null && this.mUserWithDrawTag == activity.mUserWithDrawTag;
        }
    }

}
