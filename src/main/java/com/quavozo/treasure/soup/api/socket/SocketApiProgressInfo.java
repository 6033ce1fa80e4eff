/*
 * Adds to the shared ProgressInfo the phase a socket transfer is in. The constructor sets phase,
 * maximum and progress through ProgressInfo's static setters, and the phase cannot change
 * afterwards.
 */
package com.quavozo.treasure.soup.api.socket;

import support.vx.lang.ProgressInfo;

/**
 * Socket请求进度，区分发送请求（REQUEST）与读取响应（RESPONSE）两个阶段
 */
public class SocketApiProgressInfo extends ProgressInfo {

    public enum ProgressFrom {
        /** 发送请求 */
        REQUEST,
        /** 读取响应 */
        RESPONSE
    }

    private final ProgressFrom mFrom;

    public SocketApiProgressInfo(ProgressFrom from, long max, long progress) {
        mFrom = from;
        ProgressInfo.setMax(this, max);
        ProgressInfo.setProgress(this, progress);
    }

    public ProgressFrom getFrom() {
        return mFrom;
    }
}
