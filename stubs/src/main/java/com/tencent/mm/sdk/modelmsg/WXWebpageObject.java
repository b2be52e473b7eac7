/*
 * Stand-in for the WeChat SDK (WeChat sign-in, share and billing are not rebuilt here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
