/*
 * Carries one HTTP result: the status, the body length, and the parsed entity of type T, as
 * returned by the parser of the HTTP request base class.
 */
package com.quavozo.treasure.api;

/**
 * Http接口的响应：状态码、内容长度和解析后的实体
 */
public class ApiResponseHttp<T> {

    private int mStatusCode;
    /**
     * Whatever length the request passed on; the progress code treats 0 or less as unknown.
     */
    private long mContentLength;
    private T mEntity;

    /**
     * Leaves the status at 0, the length at 0 and the entity null until the setters are called.
     */
    public ApiResponseHttp() {
    }

    public ApiResponseHttp(int statusCode, long contentLength, T entity) {
        mStatusCode = statusCode;
        mContentLength = contentLength;
        mEntity = entity;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }

    @Override
    public String toString() {
        return "ApiResponseHttp [statusCode=" + mStatusCode + ", contentLength=" + mContentLength + ", entity=" + mEntity + "]";
    }
}
