/*
 * Stand-in for Baidu Mobstat's StatService (the analytics SDK, not available here). It takes the
 * settings the app hands it; nothing is collected or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    /**
     * This does nothing; the real call turns on the SDK's debug logging.
     */
    public static void setDebugOn(boolean debugOn) {
    }
}
