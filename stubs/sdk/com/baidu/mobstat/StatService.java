/*
 * Stand-in for Baidu Mobstat's StatService (the analytics SDK, not available here). It keeps the
 * settings the app hands it; nothing is collected or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private static String sAppChannel;
    private static boolean sSaveChannel;
    private static boolean sDebugOn;

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        sAppChannel = channel;
        sSaveChannel = saveChannel;
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }
}
