/** Stand-in for the WeChat SDK: a payment request; the stand-in never sends it, so nothing is ever paid. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
}
