/** Stand-in for the WeChat SDK: the WeChat app's answer to a request; 0 is success. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
