/*
 * Static checks for device numbers, names, users and passwords by length, spaces and character
 * classes, plus helpers that split a file name at its last dot. The check methods throw
 * NullPointerException on null; the file-name helpers return null for null.
 */
package com.talretix.lynkn.utils;

/**
 * 
 * @ClassName: CheckString 
 * @Description: 正则验证
 */
public class CheckString {
	
		/**  
		 * 验证设备编号
		 *   
		 * @param devnumber 字符串

		 * @return 规则判定返回true
		 */  
		public static boolean checkDevnumber(String devnumber){		
			boolean flag = false;
			boolean flag_digit = false;
			boolean flag_letter = false;
			// Outside 10–30 characters the result stays false.
			if (devnumber.length() >= 10 && devnumber.length() <= 30) {
				
				for (int i = 0; i < devnumber.length(); i++) {
					if(Character.isDigit(devnumber.charAt(i))){
						flag_digit = true;
					}
				}
				
				for (int i = 0; i < devnumber.length(); i++) {
					if(Character.isLetter(devnumber.charAt(i))){
						flag_letter = true;
					}
				}
				
				// A digit or a letter is enough: "----------1" (11 characters) passes, while
				// eleven dashes fail.
				flag = flag_digit | flag_letter;
			}
			
			return flag;
			
		}	
		
		public static boolean checkDevname(String devname){
			// A name with no space returns true at once; only a name with a space reaches the
			// length and digits-only test.
			if (!checkNull(devname)) {
				return true;
			}else if (devname.length() >= 1 && devname.length() <= 20  && devname.matches("^[0-9]*$")) {
				return true;
			}else {
				return false;
			}
		
		}
		/**
		 * 
		 * @Title: checkNull 
		 * @Description: 用户名字符串是否包含空格	
		 * @param content 设置的字符串
		 * @return  true 包含 
		 */
		public static boolean checkNull(String content){
			
			// Only the ordinary space character counts; tabs and other whitespace do not.
			if (content.contains(" ")) {
				return true;
			}else {
				return  false;
			}
			
		}

		
		/**
		 * 
		 * @Title: checkUserpassword 
		 * @Description: 验证用户密码空格和长度
		 * @param content 设置的字符串
		 * @return true
		 */
		public static boolean checkUserpassword(String content){
			
			// Returns true for input to reject: any space, or more than 20 characters.
			if (content.contains(" ") || content.length() < 0 || content.length() > 20){
				return true;
			}else
				{
				return false;
			}
			
		}
		
		
		

		
		/**  
		 * 验证设备用户名
		 *   
		 * @param devuser 字符串

		 * @return 规则判定返回true
		 */  
		public static boolean checkDevuser(String devuser){
			boolean flag = false;
			// An empty user is accepted; more than 20 characters returns false.
			if (devuser.length() == 0) {
				return true;
			}else {
				boolean flag_digit = false;
				boolean flag_letter = false;
				if (devuser.length() >= 1 && devuser.length() <= 20) {
					
					for (int i = 0; i < devuser.length(); i++) {
						if(Character.isDigit(devuser.charAt(i))){
							flag_digit = true;
						}
					}
					
					for (int i = 0; i < devuser.length(); i++) {
						if(Character.isLetter(devuser.charAt(i))){
							flag_letter = true;
						}
					}
					
					// Same rule as checkDevnumber: one digit or letter anywhere suffices.
					flag = flag_digit | flag_letter;
				}
				
				return flag;
				
			}
			
		}
		
		/**  
		 * 验证设备密码
		 *   
		 * @param devpwd 字符串

		 * @return 规则判定返回true
		 */  
		public static boolean checkDevpwd(String devpwd){
			boolean flag = false;
			// Same rules as checkDevuser: empty passes, and 1–20 characters need a digit or a
			// letter.
			if (devpwd.length() == 0) {
				return true;
			}else {
				boolean flag_digit = false;
				boolean flag_letter = false;
				if (devpwd.length() >= 1 && devpwd.length() <= 20) {
					
					for (int i = 0; i < devpwd.length(); i++) {
						if(Character.isDigit(devpwd.charAt(i))){
							flag_digit = true;
						}
					}
					
					for (int i = 0; i < devpwd.length(); i++) {
						if(Character.isLetter(devpwd.charAt(i))){
							flag_letter = true;
						}
					}
					
					flag = flag_digit | flag_letter;
				}
				
				return flag;
				
			}
			
		}
		
		
		/**
		 * 获取文件扩展名
		 * @param filename
		 * @return
		 */
		public static String getExtensionName(String filename) { 
			if ((filename != null) && (filename.length() > 0)) { 
				int dot = filename.lastIndexOf('.'); 
				// A dot in the last position does not count as an extension: "a.b.png" gives
				// "png", while "file." and "file" come back unchanged.
				if ((dot >-1) && (dot < (filename.length() - 1))) { 
					return filename.substring(dot + 1); 
				} 
			} 
			return filename; 
		} 
		
		/**
		 * java去掉文件名称的后缀.来获取文件名称
		 * @param filename
		 * @return
		 */
		public static String getFileNameNoEx(String filename) { 
		    if ((filename != null) && (filename.length() > 0)) { 
		        int dot = filename.lastIndexOf('.'); 
		        // Any dot found qualifies here: "a.b.png" gives "a.b", "file." gives "file", and a
		        // name without a dot is returned as is.
		        if ((dot >-1) && (dot < (filename.length()))) { 
		            return filename.substring(0, dot); 
		        } 
		    } 
		    return filename; 
		} 
		
}
