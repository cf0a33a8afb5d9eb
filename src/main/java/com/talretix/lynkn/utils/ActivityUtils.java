package com.talretix.lynkn.utils;

import com.talretix.lynkn.activity.SettingActivity;

/**
 * 
 * @ClassName: ActivityUtils 
 * @Description: ActivityUtils 工具类
 */
public class ActivityUtils {

	public static SettingActivity settingActivity;	//设置Activity
	
}
