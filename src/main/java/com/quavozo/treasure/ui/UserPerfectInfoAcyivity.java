/*
 * Displays the logged-in user's certification details. onCreateSupport sets the layout, builds the
 * inner view holder, reads the login user once from the shared MainData singleton and fills every
 * view in initData. Property-type codes and the service-area list are turned into comma-separated
 * text, and a group's row is hidden when its text is empty. Four image URLs from the user are
 * handed to ImageLoader. Nothing is refreshed after creation.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.api.impl.entity.UserInfoServiceArea;

import java.util.Iterator;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;

/**
 * 个人认证信息
 */
public class UserPerfectInfoAcyivity extends BaseActivity {
    private SupportBar bar;
    private UserPerfectDataInfoView infoView;
    /**
     * Shared application data. The user is read from it only in onCreateSupport, so later changes
     * to the stored user do not reach this screen until it is created again.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private User user;//公用变量个人信息

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout has to be in place before the view holder is built, because its constructor
        // looks every view up in this layout.
        setContentView(R.layout.activity_user_perfect_info);
        bar = new SupportBar(getContext());
        bar.getTitle().setText("认证信息");
        infoView = new UserPerfectDataInfoView();
        // Read once and kept in user. initData dereferences its fields directly, so this screen
        // expects a logged-in user when it opens.
        user = mData.getUserData().getLoginUser(false);
        initData();
    }

    private void initData() {
        infoView.mEditName.setText(user.realName);
        infoView.mEditPhone.setText(user.mobile);
        infoView.mTextBirthday.setText(user.birthday);
        // The years value is shown with the year unit appended; for example, workTime 3 gives
        // "3年".
        infoView.mTextWorking.setText(user.workTime + "年");
        infoView.mEditEmergencyNmae.setText(user.emergencyContact);
        infoView.mEditEmergencyPhone.setText(user.emergencyContactTel);
        infoView.mEditRemarks.setText(user.introduction);
        // propertyTypes holds comma-separated codes. Each code 1, 3, 4 or 5 appends its label and
        // a comma, and other codes are skipped. For example, "1,4" gives the code-1 label, a comma
        // and the code-4 label once the final comma is trimmed. "9" alone gives an empty string,
        // which is still set: the row is hidden only when EmptyUtil reports propertyTypes itself
        // as empty.
        if (!EmptyUtil.isEmpty(user.propertyTypes)) {
            String typeNames = "";
            String[] types = user.propertyTypes.split(",");
            for (int i = 0; i < types.length; i++) {
                if ("1".equals(types[i])) {
                    typeNames += "住宅/公寓,";
                } else if ("3".equals(types[i])) {
                    typeNames += "别墅,";
                } else if ("5".equals(types[i])) {
                    typeNames += "写字楼,";
                } else if ("4".equals(types[i])) {
                    typeNames += "商铺,";
                }
            }
            if (typeNames.endsWith(",")) {
                typeNames = typeNames.substring(0, typeNames.length() - 1);
            }
            infoView.textWuYe.setText(typeNames);
        } else {
            infoView.textWuYe.setVisibility(View.GONE);
        }
        // Villages are grouped into four lists by propertyType. areaName is overwritten on every
        // entry, so the city of the last entry is the one shown.
        String areaName = "";
        String xqNames = "";
        String villaNames = "";
        String shopNames = "";
        String officeNames = "";
        if (!EmptyUtil.isEmpty(user.serviceAreaBeans)) {
            UserInfoServiceArea info;
            for (Iterator<UserInfoServiceArea> iterator = user.serviceAreaBeans.iterator(); iterator.hasNext(); ) {
                info = iterator.next();
                if (info.propertyType == 1) {
                    // Each name is followed by a comma, e.g. two villages give "A,B,"; the comma
                    // after the last one is dropped when the list is shown.
                    xqNames += info.villageName + ",";
                } else if (info.propertyType == 3) {
                    villaNames += info.villageName + ",";
                } else if (info.propertyType == 4) {
                    shopNames += info.villageName + ",";
                } else if (info.propertyType == 5) {
                    officeNames += info.villageName + ",";
                }
                // This runs for every entry, including one whose propertyType matches no branch.
                // Such an entry still decides the city, even though its village is not listed.
                areaName = info.cityName;
            }
        }
        // When no entry supplies a city, mTextArea keeps the text the layout gave it.
        if (!EmptyUtil.isEmpty(areaName)) {
            infoView.mTextArea.setText(areaName);
        }
        // A non-empty list was built only by the loop, so it always ends with a comma, and cutting
        // one character stays in range. An empty list hides the whole row view, not just its text;
        // the same rule holds for the three lists below.
        if (!EmptyUtil.isEmpty(xqNames)) {
            infoView.textXq.setText(xqNames.substring(0, xqNames.length() - 1));
        } else {
            infoView.viewXq.setVisibility(View.GONE);
        }
        if (!EmptyUtil.isEmpty(shopNames)) {
            infoView.textShops.setText(shopNames.substring(0, shopNames.length() - 1));
        } else {
            infoView.viewShops.setVisibility(View.GONE);
        }
        if (!EmptyUtil.isEmpty(villaNames)) {
            infoView.textVilla.setText(villaNames.substring(0, villaNames.length() - 1));
        } else {
            infoView.viewVilla.setVisibility(View.GONE);
        }
        if (!EmptyUtil.isEmpty(officeNames)) {
            infoView.textOfficeBuilding.setText(officeNames.substring(0, officeNames.length() - 1));
        } else {
            infoView.viewOfficeBuilding.setVisibility(View.GONE);
        }
        // The four URL fields are loaded into their image views by ImageLoader. Nothing is shown
        // until each load completes.
        ImageLoader.display(user.pictureUrl, infoView.mBrokersPhoto);
        ImageLoader.display(user.idcardAUrl, infoView.mBrokersCardidpositive);
        ImageLoader.display(user.idcardBUrl, infoView.mBrokersCardidcounter);
        ImageLoader.display(user.handIdcardUrl, infoView.mBrokersHandcardid);
    }

    /**
     * Non-static inner class, so its constructor can call the activity's findViewByID. It has to
     * be created after setContentView. It only holds view references; initData writes the content.
     */
    public class UserPerfectDataInfoView {
        private TextView mEditName;
        private TextView mEditPhone;
        private TextView mEditRemarks;
        private TextView mEditEmergencyNmae;
        private TextView mEditEmergencyPhone;
        private TextView mTextArea;
        private TextView mTextBirthday;
        private TextView mTextWorking;

        private ImageView mBrokersHandcardid;
        private ImageView mBrokersCardidpositive;
        private ImageView mBrokersCardidcounter;
        private ImageView mBrokersPhoto;

        private View viewXq;
        private View viewVilla;
        private View viewOfficeBuilding;
        private View viewShops;
        private TextView textWuYe;
        private TextView textXq;
        private TextView textVilla;
        private TextView textOfficeBuilding;
        private TextView textShops;

        /**
         * Binds each field to the view with the given id in the activity's current layout. Each
         * field's declared type has to match the view the layout uses for that id.
         */
        public UserPerfectDataInfoView() {
            //info
            mEditName = findViewByID(R.id.editName);
            mEditPhone = findViewByID(R.id.editPhone);
            mEditRemarks = findViewByID(R.id.editRemarks);
            mEditEmergencyNmae = findViewByID(R.id.editEmergencyNmae);
            mEditEmergencyPhone = findViewByID(R.id.editEmergencyPhone);
            mTextArea = findViewByID(R.id.textArea);
            mTextBirthday = findViewByID(R.id.textBirthday);
            mTextWorking = findViewByID(R.id.textWorking);

            //img
            mBrokersHandcardid = findViewByID(R.id.brokersHandcardid);
            mBrokersCardidpositive = findViewByID(R.id.brokersCardidpositive);
            mBrokersCardidcounter = findViewByID(R.id.brokersCardidcounter);
            mBrokersPhoto = findViewByID(R.id.brokersPhoto);

            viewXq = findViewByID(R.id.viewXq);
            viewVilla = findViewByID(R.id.viewVilla);
            viewOfficeBuilding = findViewByID(R.id.viewOfficeBuilding);
            viewShops = findViewByID(R.id.viewShops);

            textWuYe = findViewByID(R.id.textWuYe);
            textXq = findViewByID(R.id.textXq);
            textVilla = findViewByID(R.id.textVilla);
            textOfficeBuilding = findViewByID(R.id.textOfficeBuilding);
            textShops = findViewByID(R.id.textShops);
        }
    }
}
