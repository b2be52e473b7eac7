/*
 * Stand-in for the WeChat SDK (WeChat sign-in, share and billing are not rebuilt here).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
