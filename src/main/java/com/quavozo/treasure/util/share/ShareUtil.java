package com.quavozo.treasure.util.share;

import com.quavozo.treasure.Host;

/**
 * Addresses of the web pages the app opens in its web screens. They sit on the same host as the
 * other pages in Host (see Host.RICH_ADDMONEY_URL).
 */
public class ShareUtil {

    /** 关于快有家 */
    public static final String ABOUT_KYJ_URL = "http://" + Host.DEFAULT_SOCKET_API_ADDRESS + "/mhtml/aboutkyj.html";

    /** 了解富租宝 */
    public static final String ABOUT_FZB_URL = "http://" + Host.DEFAULT_SOCKET_API_ADDRESS + "/mhtml/aboutfzb.html";

    /** 富租宝Q&A */
    public static final String FZB_QA_URL = "http://" + Host.DEFAULT_SOCKET_API_ADDRESS + "/mhtml/fzbqa.html";
}
