/*
 * Shows one house form that either publishes a new house or edits an existing one. open() puts the
 * house id in a plain extra and passes the House object through the temporary memory store, keyed
 * on the intent. onCreateSupport takes that object back out, and only when both the id and the
 * object are present does it fill the form and keep mEditHouseId. submit() checks the three
 * required fields, builds the parameter map, chooses the update or publish command from
 * mEditHouseId, and finishes on a true simple result. Photo picking is handled by mUploadView,
 * which needs every activity result forwarded to it.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Intents;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.House;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.treasure.widget.UploadImageCustomView;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 发布房源：a new house is published with 6008. Opened through open(Context, House), the same form
 * edits that house and saves it with 3016. Both end the screen on success, and the house list
 * reloads on resume.
 */
public class PublishRentHouseActivity extends BaseActivity {
    private SupportBar mSupportBar;
    /**
     * Non-null only in edit mode. submit() uses it both as the houseId parameter and to choose the
     * update command.
     */
    private String mEditHouseId;
    private EditText mTitle, mVillageName, mAddress, mRoom, mHall, mToilet, mBuildingArea, mPrice, mDescription;
    private RadioGroup mRentType;
    private UploadImageCustomView mUploadView;

    /**
     * 编辑已发布的房源
     */
    public static void open(Context context, House house) {
        Intent intent = new Intent(context, PublishRentHouseActivity.class);
        // The id travels as a normal extra, but the House object is stored in memory.
        // onCreateSupport removes that object again with removeIntentObject.
        intent.putExtra(Intents.EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID, house.houseId);
        ((MainData) MainData.getInstance()).getTmpMemoryData().putIntentObject(intent, Intents.EXTRA_HOUSE, house);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_rent_house);
        mSupportBar = new SupportBar(this);
        mTitle = findViewByID(R.id.title);
        mVillageName = findViewByID(R.id.villageName);
        mAddress = findViewByID(R.id.address);
        mRoom = findViewByID(R.id.room);
        mHall = findViewByID(R.id.hall);
        mToilet = findViewByID(R.id.toilet);
        mBuildingArea = findViewByID(R.id.buildingArea);
        mPrice = findViewByID(R.id.price);
        mRentType = findViewByID(R.id.rentType);
        mDescription = findViewByID(R.id.description);
        mUploadView = findViewByID(R.id.uploadView);
        // Set up before the edit branch below, which then gives it the house's guid.
        mUploadView.init(this, Constant.PICTURE_TYPE_LIVINGROOM, 5);

        mEditHouseId = getIntent().getStringExtra(Intents.EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID);
        House house = ((MainData) MainData.getInstance()).getTmpMemoryData().removeIntentObject(getIntent(), Intents.EXTRA_HOUSE);
        // If either part is missing, the screen runs in publish mode. For example, an id with no
        // stored House clears mEditHouseId, so no houseId is sent and the publish command is used.
        if (EmptyUtil.isEmpty(mEditHouseId) || house == null) {
            mEditHouseId = null;
            mSupportBar.getTitle().setText("发布房源");
        } else {
            mSupportBar.getTitle().setText("编辑房源");
            mTitle.setText(house.title);
            mVillageName.setText(house.villageName);
            mAddress.setText(house.address);
            mRoom.setText(house.room);
            mHall.setText(house.hall);
            mToilet.setText(house.toilet);
            mBuildingArea.setText(house.buildingArea);
            mPrice.setText(house.price);
            mDescription.setText(house.description);
            // rentType "2" and "3" select their own buttons; any other value, including null,
            // checks rentType1. submit() maps the buttons back the same way, so an unknown value
            // is saved as "1".
            mRentType.check("2".equals(house.rentType) ? R.id.rentType2 : "3".equals(house.rentType) ? R.id.rentType3 : R.id.rentType1);
            // New photos join the ones the house already has.
            mUploadView.setGuid(house.guid);
        }

        findViewByID(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Only title, village name and price are required. They are checked in that order, and the
        // first empty one shows its toast and stops the submit.
        String title = mTitle.getText().toString().trim();
        String villageName = mVillageName.getText().toString().trim();
        String price = mPrice.getText().toString().trim();
        if (EmptyUtil.isEmpty(title)) {
            ToastUtil.showShort("请填写房源标题");
            return;
        } else if (EmptyUtil.isEmpty(villageName)) {
            ToastUtil.showShort("请填写小区名称");
            return;
        } else if (EmptyUtil.isEmpty(price)) {
            ToastUtil.showShort("请填写租金");
            return;
        }
        // All values are trimmed strings, and optional fields are sent even when empty.
        Map<String, Object> params = new HashMap<String, Object>();
        if (mEditHouseId != null) {
            params.put("houseId", mEditHouseId);
        }
        params.put("title", title);
        params.put("villageName", villageName);
        params.put("address", mAddress.getText().toString().trim());
        params.put("room", mRoom.getText().toString().trim());
        params.put("hall", mHall.getText().toString().trim());
        params.put("toilet", mToilet.getText().toString().trim());
        params.put("buildingArea", mBuildingArea.getText().toString().trim());
        params.put("price", price);
        int rentType = mRentType.getCheckedRadioButtonId();
        // When no button is checked the id is -1, which also maps to "1".
        params.put("rentType", rentType == R.id.rentType2 ? "2" : rentType == R.id.rentType3 ? "3" : "1");
        params.put("description", mDescription.getText().toString().trim());
        // The guid links the uploaded photos to this house. In edit mode it is the house's own
        // guid, set in onCreateSupport.
        params.put("guid", mUploadView.getGuid());

        // Final so that the listener can choose the matching toast text.
        final boolean edit = mEditHouseId != null;
        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(this, params,
                edit ? Constant.COMMAND_UPDATE_HOUSE_RESOURCE : Constant.COMMAND_PUBLISH_HOUSE_RESOURCE, true);
        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // On success the screen finishes. On failure the form stays filled so the user can
                // retry with the same input.
                if (DataLoaderGoBackUtil.isSimpleResultTrue(result)) {
                    ToastUtil.showShort(edit ? "修改成功" : "发布成功");
                    finish();
                } else {
                    ToastUtil.showShort(edit ? "修改失败" : "发布失败");
                }
            }
        });
        loader.execute();
    }

    /**
     * Every result, whatever its request code, goes to the upload view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 上传图片
        mUploadView.onActivityForResult(requestCode, resultCode, data);
    }
}
