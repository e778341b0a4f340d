/** Stand-in for the WeChat SDK: sign-in with WeChat; no answer ever comes since nothing is sent. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Resp extends BaseResp {
        public String code;
    }
}
