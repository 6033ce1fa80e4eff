package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's (libammsdk, package com.tencent.mm.sdk) response base class.
 * errCode: 0 ok, -1 failed, -2 cancelled by the user.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
