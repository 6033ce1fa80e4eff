/*
 * Written on the network thread, which sets a response or an exception, and read on the UI thread
 * in onShowEnd; either value may be null there.
 */
package com.quavozo.treasure.api.http;

/**
 * 一次Http请求的结果容器：解析后的响应或异常，以及来源
 */
public class HttpApiResponse<R> {

    /**
     * 响应来源
     */
    public enum HARespFrom {
        /** 来自网络 */
        NETWORK
    }

    private R mResponse;
    private Exception mException;
    /**
     * Fixed at NETWORK, the enum's only value.
     */
    private final HARespFrom mFrom = HARespFrom.NETWORK;

    public R getResponse() {
        return mResponse;
    }

    public void setResponse(R response) {
        mResponse = response;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public HARespFrom getFrom() {
        return mFrom;
    }
}
