// Stand-in for the WeChat SDK (sign-in and sharing service): WeChat is not installed here.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
	public String transaction;
}
