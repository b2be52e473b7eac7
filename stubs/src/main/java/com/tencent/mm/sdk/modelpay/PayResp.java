/*
 * Stand-in for the WeChat SDK (WeChat sign-in, share and billing are not rebuilt here).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
