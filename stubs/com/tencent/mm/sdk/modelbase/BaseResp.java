// Stand-in for the WeChat SDK (sign-in and sharing service): WeChat is not installed here.
package com.tencent.mm.sdk.modelbase;

/** A response from WeChat. */
public abstract class BaseResp {
	/** Result codes. */
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String openId;

	/** Kind of the response (1 sign-in, 2 share). */
	public abstract int getType();
}
