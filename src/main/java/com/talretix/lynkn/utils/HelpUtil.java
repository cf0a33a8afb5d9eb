/*
 * Formats a date as yyyyMMdd_HHmmss for file names, giving 15 characters that sort chronologically
 * as text. Locale.US keeps the digits ASCII whatever the device locale.
 */
package com.talretix.lynkn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * @ClassName: HelpUtil 
 * @Description: 文件命名用的时间格式
 */
public class HelpUtil {

	public static String getDateFormatString(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
	}
}
