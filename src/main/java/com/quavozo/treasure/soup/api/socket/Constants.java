package com.quavozo.treasure.soup.api.socket;

/**
 * Socket接口的帧格式<br>
 * 一帧 = 头 [flag 2字节 'F','Z'][version int32][command int32][statusCode int32][contentLength int32]（大端）
 * + contentLength 字节的UTF-8 JSON。每个请求一个TCP连接：客户端发一帧（statusCode为0），服务端回一帧后关闭。
 */
public class Constants {

    /** 帧标记 */
    public static final byte[] SOCKET_FLAG = {'F', 'Z'};
    /** 协议版本 */
    public static final int SOCKET_VERSION = 1;
    /** 内容编码 */
    public static final String SOCKET_CHARSET = "UTF-8";
    /** 连接超时(毫秒) */
    public static final int SOCKET_CONNECT_TIMEOUT = 15 * 1000;
    /** 读超时(毫秒) */
    public static final int SOCKET_READ_TIMEOUT = 30 * 1000;
}
