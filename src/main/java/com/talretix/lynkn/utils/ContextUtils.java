/*
 * Stores the running Application in a static field during onCreate so other code can reach
 * resources; getContextUtils returns null before then.
 */
package com.talretix.lynkn.utils;

import android.app.Application;

/**
 * 
 * @ClassName: ContextUtils 
 * @Description: ContextUtils 工具类
 */
public class ContextUtils extends Application {

	private static ContextUtils iContextUtils;							//ContextUtils对象
	public static ContextUtils getContextUtils(){return iContextUtils;}	//getContextUtils方法
	
	@Override
	public void onCreate(){
		super.onCreate();
		iContextUtils = this;
	}
}
