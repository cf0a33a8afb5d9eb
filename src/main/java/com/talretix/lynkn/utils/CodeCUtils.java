package com.talretix.lynkn.utils;

import java.io.UnsupportedEncodingException;

/**
 * 
 * @ClassName: CodeCUtils 
 * @Description: 编解码的工具类 
 */
public class CodeCUtils {


	/*
	 * 加密
	 */
	public static String encode(String str) throws UnsupportedEncodingException{
		
		byte[]content = RC4.encry_RC4_byte(new String(str.getBytes("utf-8"),"utf-8"), "RC4_KEY_PLACEHOLDER");
		return Base64.encode(content);
	}
	
	
	/*
	 * 解密
	 */
	public static String decode(String str) throws UnsupportedEncodingException{
		return RC4.decry_RC4(Base64.decode(str), "RC4_KEY_PLACEHOLDER");
		
	}
	/**
	 * String转换int
	 * @param num
	 * @return
	 */
	public static int stringToint(String num){
		int result = 0 ;
		if (num.equals("-1")) {
			result = -1;
		}else if (num.equals("1")) {
			result = 1;
		}else if (num.equals("2")) {
			result = 2;
		}else if (num.equals("3")) {
			result = 3;
		}else if (num.equals("4")) {
			result = 4;
		}else if (num.equals("5")) {
			result = 5;
		}else if (num.equals("6")) {
			result = 6;
		}else if (num.equals("7")) {
			result = 7;
		}
		return result;
	}
	/**
	 * 
	 * @Title: checkNull 
	 * @Description: 判断用户名中是否含有空格	
	 * @param content 判断的字符串
	 * @return 有空格返回true
	 */
	public static boolean checkNull(String content){
		if (content.contains(" ")) {
			return true;
		}else {
			return  false;
		}
	}
	
	/**
	 * 
	 * @Title: passwordLength 
	 * @Description: 密码长度 
	 * @param content 判断的字符串
	 * @return 小于5或者大于20 返回 true
	 */
	public static boolean passwordLength(String content){
		
		if (content.length() < 5 || content.length() > 20) {
			return true;
		}else if ((content.length() > 5) &&(content.length() < 20)){
			return  false;
		}else {
			return  false;
		}
	}
	
	/**
	 * 
	 * @Title: getDevName 
	 * @Description: 获取到设备名称
	 * @param value 
	 * @return 设备名称
	 */
	public static String getDevName(String value){
		return value.substring(20, 30);
	}
	/**
	 * 
	 * @Title: getDevMonth 
	 * @Description: 获取到录像的  月
	 * @param value 
	 * @return 月
	 */
	public static String getDevMonth(String value){
		return value.substring(5, 7);
	}
	/**
	 * 
	 * @Title: getDevDay 
	 * @Description: 获取到录像的  日
	 * @param value 
	 * @return 日
	 */
	public static String getDevDay(String value){
		return value.substring(8, 10);
	}
	/**
	 * 
	 * @Title: getDevHour 
	 * @Description: 获取到录像的  时
	 * @param value 
	 * @return 时
	 */
	public static String getDevHour(String value){
		return value.substring(11, 13);
	}
	/**
	 * 
	 * @Title: getDevMinute 
	 * @Description: 获取到录像的  分
	 * @param value 
	 * @return 分
	 */
	public static String getDevMinute(String value){
		return value.substring(14, 16);
	}
	/**
	 * 
	 * @Title: getVideoOrPic 
	 * @Description: 判断相册的图片（预置位是图片）
	 * @param content
	 * @return 图片返回p,否则返回v
	 */
	public static String getVideoOrPic(String content){
		String type = "";
		if (content.contains(".png")) {
			type = "p";
		}else {
			type = "v";
		}
		return type;
	}
	/**
	 * 
	 * @Title: getVideoState 
	 * @Description: 获取到底录像状态 
	 * @param content -5 -4-3 -2 -1 0 1 2 3 4
	 * @return 返回到当前录像状态,无法识别时返回4 
	 */
	public static int getVideoState(String content){
		
		int result = 4;
				
		if (content.equals("-5")) {
			result = -5;
		}else if (content.equals("-4")) {
			result = -4;
		}else if (content.equals("-3")) {
			result = -3;
		}else if (content.equals("-2")) {
			result = -2;
		}else if (content.equals("-1")) {
			result = -1;
		}else if (content.equals("0")) {
			result = 0;
		}else if (content.equals("1")) {
			result = 1;
		}else if (content.equals("2")) {
			result = 2;
		}else if (content.equals("3")) {
			result = 3;
		}else if (content.equals("4")) {
			result = 4;
		}
		
		return result;
		
	}
	
	
}
