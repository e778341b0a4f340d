/** Stand-in for the WeChat SDK: a request for the WeChat app; the stand-in never sends one. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
