// Stand-in for the WeChat SDK (sign-in and sharing service): WeChat is not installed here.
package com.tencent.mm.sdk.modelmsg;

/** A video to share, by its web address. */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoLowBandUrl;
}
