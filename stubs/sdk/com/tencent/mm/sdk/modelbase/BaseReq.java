package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's (libammsdk, package com.tencent.mm.sdk) request base class:
 * only the members the app uses.
 */
public abstract class BaseReq {
}
