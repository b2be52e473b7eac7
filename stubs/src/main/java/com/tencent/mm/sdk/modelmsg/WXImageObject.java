/*
 * Stand-in for the WeChat SDK (WeChat sign-in, share and billing are not rebuilt here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
