/*
 * Builds one plain-text ACTION_SEND intent from the stored title, text and link when startShare
 * runs, and opens it through a chooser from the given activity.
 */
package com.quavozo.treasure.util.share;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：hands the title, text and link to Android's share sheet (ACTION_SEND, plain text). The
 * picture is not sent: a plain-text share carries none.
 */
public class ShareMessage {

    private Activity mActivity;
    private String mTitle;
    private String mText;
    private String mTargetUrl;

    public ShareMessage(Activity activity, String title, String text, int imageResId, String targetUrl) {
        mActivity = activity;
        mTitle = title;
        mText = text;
        mTargetUrl = targetUrl;
    }

    public void startShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // The link follows the text after one space: text "Look" and link "u" give "Look u".
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mTargetUrl);
        // The chooser uses the title as its heading and lets the user pick a target app every
        // time.
        mActivity.startActivity(Intent.createChooser(intent, mTitle));
    }
}
