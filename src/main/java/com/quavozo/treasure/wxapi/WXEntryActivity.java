/*
 * Takes WeChat callbacks through the Umeng social library's WXCallbackActivity, adding nothing of
 * its own.
 */
package com.quavozo.treasure.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
