/*
 * Carries the parsed response and the exception of one socket request through independent setters,
 * so either, both or neither may be set. The source is fixed at NETWORK for every instance.
 */
package com.quavozo.treasure.soup.api.socket;

/**
 * 一次Socket请求的结果容器：解析后的响应或异常，以及来源
 */
public class SocketApiResponse<R> {

    /**
     * 响应来源
     */
    public enum SARespFrom {
        /** 来自网络 */
        NETWORK
    }

    private R mResponse;
    private Exception mException;
    private final SARespFrom mFrom = SARespFrom.NETWORK;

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

    public SARespFrom getFrom() {
        return mFrom;
    }
}
