/*
 * Shows the login user's name and mobile, with a QR code that holds them as a MECARD contact.
 * createQRCode encodes the text into a ZXing bit matrix and copies it into a square bitmap of the
 * same pixel size.
 */
package com.quavozo.treasure.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.impl.entity.User;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.util.DimenUtil;

/**
 * 我的二维码：登录经纪人的名片（姓名、手机，MECARD格式），扫码即可保存联系方式
 */
public class QRCodeActivity extends BaseActivity {
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的二维码");
        // Without a logged-in user there is no card to draw, and the screen stays empty.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            TextView name = findViewByID(R.id.qrCodeName);
            TextView mobile = findViewByID(R.id.qrCodeMobile);
            ImageView image = findViewByID(R.id.qrCodeImage);
            name.setText(user.realName);
            mobile.setText(user.mobile);
            // Builds the text as MECARD:N:<name>;TEL:<mobile>;; and draws it at 240dp converted to
            // pixels.
            image.setImageBitmap(createQRCode("MECARD:N:" + user.realName + ";TEL:" + user.mobile + ";;", DimenUtil.dp2px(240)));
        }
    }

    /**
     * Draws content as a black-on-white QR code of size x size pixels (UTF-8, so Chinese names
     * keep their characters).
     */
    private static Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII names be encoded. A margin of 1 keeps a one-module quiet zone
        // instead of ZXing's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            // Rethrown unchecked, so an encoding failure is not caught in onCreateSupport.
            throw new IllegalArgumentException(e);
        }
        // Pixels are stored row by row: (x, y) lands at y * size + x. For example, with size 480,
        // x 3 and y 2 give index 963.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
