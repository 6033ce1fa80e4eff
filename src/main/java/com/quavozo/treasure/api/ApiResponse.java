/*
 * Holds one socket reply: the header fields read from the frame and the entity decoded from its
 * JSON body. The socket request base class sets every field after the body is read. Callers read
 * the status and the entity, and isOk compares the status with 0.
 */
package com.quavozo.treasure.api;

import java.util.Arrays;

/**
 * Socket接口的响应：帧头各字段加上解析后的内容实体
 */
public class ApiResponse<T> {

    /**
     * 响应内容 {"result": ...}
     */
    public static class Entity<T> {
        /**
         * Filled by Gson from the body's "result" key; left null when the body has no such key.
         */
        public T result;

        @Override
        public String toString() {
            return "Entity [result=" + result + "]";
        }
    }

    /**
     * Set to the same array read from the header; setFlag assigns it without copying.
     */
    private byte[] mFlag;
    private int mVersion;
    private int mCommand;
    private int mStatusCode;
    private int mContentLength;
    private Entity<T> mEntity;

    public void setFlag(byte[] flag) {
        mFlag = flag;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public Entity<T> getEntity() {
        return mEntity;
    }

    public void setEntity(Entity<T> entity) {
        mEntity = entity;
    }

    /**
     * 状态码为0表示成功
     */
    public boolean isOk() {
        return mStatusCode == 0;
    }

    @Override
    public String toString() {
        return "ApiResponse [flag=" + Arrays.toString(mFlag) + ", version=" + mVersion + ", command=" + mCommand
                + ", statusCode=" + mStatusCode + ", contentLength=" + mContentLength + ", entity=" + mEntity + "]";
    }
}
