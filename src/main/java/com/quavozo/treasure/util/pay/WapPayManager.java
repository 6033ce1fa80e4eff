/*
 * Opens a JD Pay web page for an order after checking that a logged-in user with an id exists.
 */
package com.quavozo.treasure.util.pay;

import com.quavozo.treasure.Host;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.ui.WapPayWebViewActivity;
import com.quavozo.treasure.util.ToastUtil;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;

/**
 * wap支付：在WapPayWebViewActivity中打开支付网页（请求码2222），网页通过appWapPay.clickOnAndroid回传结果
 */
public class WapPayManager {

    private SupportActivity mActivity;
    private MainData mData = (MainData) MainData.getInstance();

    public WapPayManager(SupportActivity activity) {
        mActivity = activity;
    }

    /**
     * 京东支付
     */
    public void payJd(String orderNo) {
        User user = mData.getUserData().getLoginUser(true);
        // Without a user id, only a toast shows and no page opens.
        if (user == null || EmptyUtil.isEmpty(user.userId)) {
            ToastUtil.showShort("登录无效，请重新登录");
            return;
        }
        // The order number and user id are appended directly after Host.JD_PAY_WAP_HTTP_URL as
        // query parameters.
        WapPayWebViewActivity.open(mActivity, Host.JD_PAY_WAP_HTTP_URL + "orderNo=" + orderNo + "&userId=" + user.userId, "京东支付");
    }
}
