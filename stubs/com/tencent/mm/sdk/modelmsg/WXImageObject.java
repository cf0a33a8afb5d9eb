// Stand-in for the WeChat SDK (sign-in and sharing service): WeChat is not installed here.
package com.tencent.mm.sdk.modelmsg;

/** An image to share, by its file path. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
