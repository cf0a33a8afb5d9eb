// Stand-in for the WeChat SDK (sign-in and sharing service): WeChat is not installed here.
package com.tencent.mm.sdk.modelmsg;

/** A message to share: its content object, title and thumbnail. */
public class WXMediaMessage {
	/** Content of a message (image, video). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
