/*
 * Runs the app's HTTP requests on background threads and turns their JSON replies into string
 * fields that callers read through getters. connectServer posts a CodeCUtils-encoded form body,
 * decodes the reply and passes it, tagged with a function id, to functionhandler. That handler
 * picks a parser, each parser sends its values to handler, and handler copies them into the result
 * fields; the done flag is queued after them, so get() turns true only once they are written.
 * Login replies also fill list and the local tb_device table through saveDevice. getaccesstoken
 * and getuserinfo call their parsers directly on the worker thread and never touch the done flag
 * or errType.
 */
package com.talretix.lynkn.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talretix.lynkn.db.DBService;

import glnk.client.GlnkClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Function {
	/**
	 * Completion flag read through get(). It is set true when a connectServer request finishes or
	 * fails, and nothing in this class sets it back to false, so after the first completion it
	 * stays true until set(false) is called.
	 */
	private boolean gotData = false;
	/**
	 * Outcome code of the last connectServer request: 0 after the reply was handled, 1 when the
	 * worker thread hit an IOException, 2 when creating or starting the worker thread threw.
	 */
	private int errType = 0;
	/**
	 * Connection, stream and URL of the most recent request. These are instance fields that each
	 * worker thread reassigns, so requests running at once on the same object share them.
	 */
	private HttpsURLConnection urlConnection = null;
	private HttpURLConnection httpurlConnection = null;
	private DataOutputStream dop = null;
	private URL url = null;

    private SharedPreferences userinfoPreferences;

	private String access_token = "";
	private String openid = "";
	private String openids = "";
	private String nickname = "";
	private String sex = "";
	private String province = "";
	private String city = "";
	private String country = "";
	private String headimgurl = "";

	private String re_weixin = "";

	private String result_sign = "";
	private String result_login = "";
	private String result_weixin_login = "";
	private String result_weixin_login_ua = "";
	private String result_logout = "";
	private String result_weixin_logout = "";
	private String result_add_device = "";
	private String result_check_login = "";
	private String result_login_first = "";
	private String result_dev_del = "";
	private String result_dev_edit = "";
	private String result_adddev_did = "";
	private String headimageUrl = "";
	private String weixinnickName = "";
	private String result_upload_re = "";
	private String result_upload_headimageurl = "";

	/**
	 * Map for the device being parsed. Each dlist entry replaces it with a new map, and saveDevice
	 * reads it to choose between insert and update.
	 */
	private HashMap<String, Object> dev = new HashMap<String, Object>();
	/**
	 * Device maps from login replies, returned by getLoginlist. Code here adds entries but never
	 * removes them.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> mylist = new ArrayList<String>();

	private String result_userinfo_re = "";
	private String result_userinfo_rid = "";
	private String result_userinfo_userid = "";
	private String result_userinfo_userpwd = "";
	private String result_userinfo_openid = "";
	private String result_userinfo_nickname = "";
	private String result_userinfo_sex = "";

	private String result_userinfo_province = "";
	private String result_userinfo_city = "";
	private String result_userinfo_country = "";
    private String result_userinfo_headimgurl = "";

    private String result_change_userinfo = "";
    

	private String result_upload_video_url = "";
	private String result_upload_video_state = "";
	
	/**
	 * Filled from the "url" of a fid 13 reply through handler message 19.
	 */
	public String getuploadVideoUrl() {
		return result_upload_video_url;
	}
	
	/**
	 * Filled from the "state" of a fid 13 reply through handler message 18.
	 */
	public String getuploadVideoState() {
		return result_upload_video_state;
	}
	

	/**
	 * Filled from "re" of a fid 12 reply through handler message 15.
	 */
	public String getfirstLogin() {
		return result_login_first;
	}
	public String get_Weixin_HeadUrl(){
		return headimageUrl;
	}
	public String get_Weixin_NickName(){
		return weixinnickName;
	}
	
	/**
	 * Holds the "devid" of a fid 7 reply. Message 7 sets it together with the value behind
	 * getAddDevice.
	 */
	public String get_addDev_did() {
		return result_adddev_did;
	}

	/**
	 * "re" of a fid 6 reply, stored by handler message 10.
	 */
	public String getDev_edit() {
		return result_dev_edit;
	}

	/**
	 * "re" of a fid 5 reply, stored by handler message 9.
	 */
	public String getDev_delete() {
		return result_dev_del;
	}

	/**
	 * "re" of a fid 1 reply, stored by handler message 1.
	 */
	public String getSignresult() {
		return result_sign;
	}

	/**
	 * "re" of a fid 2 reply, stored by handler message 2.
	 */
	public String getLoginresult() {
		return result_login;
	}

	/**
	 * Returns the list object itself, not a copy. Each entry has the keys did, devno, devname,
	 * devuser, devpwd and chanums, taken from the dlist of a fid 2 or fid 3 reply.
	 */
	public ArrayList<HashMap<String, Object>> getLoginlist() {
		return list;
	}

	/**
	 * "re" of a fid 4 reply, stored by handler message 6.
	 */
	public String getLogoutresult() {
		return result_logout;
	}

	public String getWeixinlogout() {
		return result_weixin_logout;
	}

	/**
	 * This value and getWeixinloginUa hold the "re" and "ua" of a fid 3 reply, and handler message
	 * 5 sets both together.
	 */
	public String getWeixinlogin() {
		return result_weixin_login;
	}

	public String getWeixinloginUa() {
		return result_weixin_login_ua;
	}

	/**
	 * Set by handler message 3 from the reply to getaccesstoken. It stays "" until that reply is
	 * parsed, and stays "" for good if parsing fails.
	 */
	public String getAccess_token() {
		return access_token;
	}

	/**
	 * Comes from the token reply (message 3). getOpenids comes from the user-info reply (message
	 * 4), so the two can differ or update at different times.
	 */
	public String getOpenid() {
		return openid;
	}

	public String getOpenids() {
		return openids;
	}

	/**
	 * The sex, province, city, country, headimgurl and nickname getters are filled together by
	 * message 4 from the getuserinfo reply.
	 */
	public String getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * "re" of a fid 7 reply, stored by handler message 7.
	 */
	public String getAddDevice() {
		return result_add_device;
	}

	/**
	 * "re" of a fid 8 reply, stored by handler message 8.
	 */
	public String getLoginState() {
		return result_check_login;
	}

	/**
	 * The result_userinfo getters are written by handler messages 2, 11, 16 and 17. These come
	 * from fid 2, fid 9 and fid 3 replies, so the last such reply handled decides the values.
	 */
	public String getUserinfore() {
		return result_userinfo_re;
	}
	
	public String getUserinforid() {
		return result_userinfo_rid;
	}
	
	public String getUserinfouserid() {
		return result_userinfo_userid;
	}
	
	public String getUserinfouserpwd() {
		return result_userinfo_userpwd;
	}
	
	public String getUserinfoopenid() {
		return result_userinfo_openid;
	}

	public String getUserinfonickname() {
		return result_userinfo_nickname;
	}

	public String getUserinfosex() {
		return result_userinfo_sex;
	}

	public String getUserinfoprovince() {
		return result_userinfo_province;
	}

	public String getUserinfocity() {
		return result_userinfo_city;
	}
	public String getUserinfocountry() {
		return result_userinfo_country;
	}
	

	public String getUserinfoheadimgurl() {
		return result_userinfo_headimgurl;
	}

	/**
	 * "re" of a fid 10 reply, stored by handler message 12.
	 */
	public String getChangeUserinfore() {
		return result_change_userinfo;
	}

	/**
	 * This value and getUploadHeadimageUrl hold the "re" and "headimgurl" of a fid 11 reply, and
	 * handler message 13 sets both together.
	 */
	public String getUploadHeadimagere() {
		return result_upload_re;
	}

	public String getUploadHeadimageUrl() {
		return result_upload_headimageurl;
	}

	/**
	 * Exchanges an authorization code for a token on a worker thread and returns at once. The
	 * reply goes to paresJasonAcessToken, whose message 3 sets access_token and openid. Neither
	 * the done flag nor errType changes, so a change in getAccess_token is the only completion
	 * sign this class gives for this call.
	 */
	public void getaccesstoken(final String strUrl, final String code)throws JSONException {
		try {
			Thread elecThread = new Thread(new Runnable() {
				public void run() {
						try {
							// The connection is cast to HttpsURLConnection, so strUrl has to be an
							// https address. An http URL causes a ClassCastException, which is not
							// an IOException and is not caught in run.
							url = new URL(strUrl);
							urlConnection = (HttpsURLConnection) url.openConnection();
							// Read timeout of 10 000 ms. A longer stall throws an IOException that
							// the catch below handles.
							urlConnection.setReadTimeout(10000);
							urlConnection.setDoInput(true);
							urlConnection.setDoOutput(true);
							
							urlConnection.setRequestMethod("POST");
							urlConnection.setUseCaches(false);
							urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
							//设置请求编码
							urlConnection.setRequestProperty("Charset","utf-8");
							
							urlConnection.connect();
							
            dop = new DataOutputStream(urlConnection.getOutputStream());

            String appid = "YOUR_WECHAT_APP_ID";
            String secret = "YOUR_WECHAT_APP_SECRET";
            String grant_type = "authorization_code";
            // Form body with grant_type authorization_code. code and the other values are joined
            // as given, with no URL encoding.
            String content = "appid=" + appid+"&secret="+secret+"&code="+code+"&grant_type="+grant_type;
            dop.writeBytes(content);
            // 获取URLConnection对象对应的输入流
            BufferedReader bufferedReader;
            // Getting the input stream completes the request and waits for the reply. Lines are
            // joined with no separator, which JSON parsing tolerates.
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String result = "";
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	result += line;
            }

            // 关闭资源
            bufferedReader.close();
            urlConnection.disconnect(); 
            // Parsing runs on this worker thread. Only the message it sends crosses over to
            // handler's thread.
            paresJasonAcessToken(result);
       


						} catch (IOException e) {
							// IO failures are only printed here. No flag or error type is set, so
							// the token fields keep their earlier values.
							e.printStackTrace();
							System.out.println("----------------->io错误");
						}
				}
			});
			elecThread.start();
		} catch (Exception e) {
			// Reached only if creating or starting the thread throws. Failures inside run never
			// get here.
			System.out.println("----------------->网络错误");
		}
	}
	
	/**
	 * Same pattern as getaccesstoken, but posts access_token and openid and hands the reply to
	 * paresJasonWeixinUserinfo. Its message 4 fills openids, sex, province, city, country,
	 * headimgurl and nickname. This call does not touch the done flag or errType.
	 */
	public void getuserinfo(final String strUrl, final String accesstoken, final String openid1)throws JSONException {
		try {
			Thread elecThread = new Thread(new Runnable() {
				public void run() {
						try {
							url = new URL(strUrl);
							urlConnection = (HttpsURLConnection) url.openConnection();
							urlConnection.setReadTimeout(10000);
							urlConnection.setDoInput(true);
							urlConnection.setDoOutput(true);
							
							urlConnection.setRequestMethod("POST");
							urlConnection.setUseCaches(false);
							urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
							//设置请求编码
							urlConnection.setRequestProperty("Charset","utf-8");
							
							urlConnection.connect();
							
            dop = new DataOutputStream(urlConnection.getOutputStream());

            // accesstoken and openid1 go into the body as given, with no encoding.
            String content = "access_token=" + accesstoken+"&openid="+openid1;
            dop.writeBytes(content);
            // 获取URLConnection对象对应的输入流
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String result = "";
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	result += line;
            }
            // 关闭资源
            bufferedReader.close();
            urlConnection.disconnect(); 
            System.out.println("userinfo result=" + result.toString());
            // Runs on the worker thread. The user-info fields change only when handler later
            // processes message 4.
            paresJasonWeixinUserinfo(result);
       


						} catch (IOException e) {
							e.printStackTrace();
							System.out.println("----------------->io错误");
						}
				}
			});
			elecThread.start();
		} catch (Exception e) {
			System.out.println("----------------->网络错误");
		}
	}

	/**
	 * Sends content to strUrl on a worker thread and routes the decoded reply by fid through
	 * functionhandler. fid 1 to 13 each select one parser; any other fid parses nothing but still
	 * marks the request done with errType 0. Callers learn of completion or failure through get()
	 * and getErrorType().
	 */
	public void connectServer(final String strUrl, final String content, final int fid) throws JSONException {
		try {
			Thread elecThread = new Thread(new Runnable() {
				public void run() {
						try {
							url = new URL(strUrl);  
							// Plain HttpURLConnection, unlike the two token calls.
							// HttpsURLConnection is a subclass, so both http and https URLs work
							// here.
							httpurlConnection = (HttpURLConnection) url.openConnection();
							
							httpurlConnection.setReadTimeout(10000);
							httpurlConnection.setDoInput(true);
							httpurlConnection.setDoOutput(true);
							
							httpurlConnection.setRequestMethod("POST");
							httpurlConnection.setUseCaches(false);
							
							httpurlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
							//设置请求编码
							httpurlConnection.setRequestProperty("Charset","utf-8");
							
							httpurlConnection.connect();
							
            dop = new DataOutputStream(httpurlConnection.getOutputStream());
            System.out.println("qq content = ***");
            // the request body is sent encoded, the response comes back encoded as well
            String elecContent = CodeCUtils.encode(content);
            System.out.println("qq elecContent: ***");		
            
            // writeBytes writes only the low byte of each char, so the encoded text must use
            // single-byte characters to reach the server intact.
            dop.writeBytes(elecContent);
            dop.flush();
            // Closing the stream completes the request body before the reply is read.
            dop.close();
            // 获取URLConnection对象对应的输入流
            BufferedReader bufferedReader;
            // For an HTTP error status, getInputStream throws an IOException, which leads to the
            // errType 1 path below.
            bufferedReader = new BufferedReader(new InputStreamReader(httpurlConnection.getInputStream()));
            
            String result = "";
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
            	result += line;
            }
            // 关闭资源
            bufferedReader.close();
            httpurlConnection.disconnect(); 
            System.out.println("result================***");
            // The joined lines are decoded as one string, so any line breaks in the reply are gone
            // before decoding.
            String decodedResult = CodeCUtils.decode(result);
            System.out.println("qq-------解密后的数据***");
            System.out.println("qq 确定哪一个功能" + fid);
            // what carries the fid. Sending to functionhandler moves parsing and field updates
            // onto that handler's Looper thread.
            Message message = new Message();
    		message.what = fid;
    		Bundle bundle = new Bundle();
    		bundle.putString("result", decodedResult);
    		message.setData(bundle);
    		functionhandler.sendMessage(message);
						} catch (IOException e) {
							// IO failure: the flag is set directly from this worker thread with
							// errType 1. No message is sent, so every result field keeps its
							// earlier value.
							e.printStackTrace();
							System.out.println("----------------->io错误" + e);
							set(true);
							setErrorType(1);
						}
				}
			});
			elecThread.start();
		} catch (Exception e) {
			// errType 2 covers only a failure to create or start the worker thread.
			System.out.println("----------------->网络错误");
			set(true);
			setErrorType(2);
		}
	}
	/**
	 * Runs on the Looper of the thread that constructed this object. Handler() needs such a
	 * Looper, so Function must be built on a thread that has one, such as the main thread.
	 */
	Handler functionhandler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			String result = msg.getData().getString("result");
			System.out.println("msg.what --------------->:"+msg.what);
			// fid codes here differ from the what codes the parsers send to handler. For example,
			// fid 5 leads to handler message 9 and fid 12 to message 15.
			switch(msg.what)
			{
				case 1://sign
					paresJasonSign(result);
					break;
				// fid 2 uses paresJasonLogin01 and fid 12 uses paresJasonLogin. Only fid 2 stores
				// the user info and the device list.
				case 2://login   
					paresJasonLogin01(result); 
					break;
				case 3://login   
					 
					// Like fid 2, this stores users and devices, and it also registers each devno
					// with GlnkClient.
					paresJasonWeixinLogin(result);
					break;
				case 4://logout
					paresJasonLogout(result);
					break;
				case 5:
					paresJasonDelDev(result);
					break;
				case 6:
					paresJasonEditDev(result);
					break;
				case 7://addDevice
					paresJasonAddDevice(result);
					break;
				case 8:
					paresJasonCheckLogin(result);
					break;
				case 9://get userinfo
					paresJasonGetUserinfo(result);
					break;
				case 10:
					paresJasonChangeUserinfo(result);
					break;
				case 11:
					paresJasonUpHeadimage(result);
					break;
				case 12:
					paresJasonLogin(result);
					break;
				case 13:
					System.out.println("==================解析13");
					paresJasonUploadVidoe(result);
					break;
			}
			// 解析出的结果由handler保存, 保存之后才置完成标志
			handler.post(new Runnable() {
				public void run() {
					set(true);
					// errType returns to 0 here even when the parser above stopped on a
					// JSONException. Fields the parser did not reach keep their earlier values.
					setErrorType(0);
				}
			});
		}
	};
	
	
	/**
	 * Copies parser values into the result fields; its what codes are separate from the fid codes.
	 * Each read uses Bundle.getString, which gives null for an absent key, so a case sets a field
	 * to null when the sender's bundle lacks that key.
	 */
	Handler handler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:		
					result_sign = msg.getData().getString("result_sign");
					break;
				case 2://登录
					// Message 2 from paresJasonLogin01 carries only result_login, so the user-info
					// reads below set those fields to null. Message 17, queued right after it once
					// uinfo parses, fills them in again.
					result_login = msg.getData().getString("result_login");
					result_userinfo_re = msg.getData().getString("result_userinfo_re");
					result_userinfo_rid = msg.getData().getString("result_userinfo_rid");
					result_userinfo_userid = msg.getData().getString("result_userinfo_userid");
					result_userinfo_userpwd = msg.getData().getString("result_userinfo_userpwd");
					result_userinfo_openid = msg.getData().getString("result_userinfo_openid");
					result_userinfo_nickname = msg.getData().getString("result_userinfo_nickname");
					result_userinfo_sex = msg.getData().getString("result_userinfo_sex");
					result_userinfo_province = msg.getData().getString("result_userinfo_province");
					result_userinfo_city = msg.getData().getString("result_userinfo_city");
					result_userinfo_country = msg.getData().getString("result_userinfo_country");
					result_userinfo_headimgurl = msg.getData().getString("result_userinfo_headimgurl");
					System.out.println("qqq----------------->result_login:" + result_login);
					break;
				case 3://获取access_token
					// Message 3 from paresJasonAcessToken.
					access_token = msg.getData().getString("access_token");
					openid = msg.getData().getString("openid");
					break;
				case 4://获取微信用户信息
					// Message 4 from paresJasonWeixinUserinfo. Its openid lands in openids,
					// leaving the token reply's openid unchanged.
					openids = msg.getData().getString("openids");
					sex = msg.getData().getString("sex");
					province = msg.getData().getString("province");
					city = msg.getData().getString("city");
					country = msg.getData().getString("country");
					headimgurl = msg.getData().getString("headimgurl");
					nickname = msg.getData().getString("nickname");
					break;
				case 5://微信登录
					// Message 5 from paresJasonWeixinLogin, sent before its uinfo and dlist are
					// read.
					result_weixin_login = msg.getData().getString("result_weixin_login");
					result_weixin_login_ua = msg.getData().getString("result_weixin_login_ua");
					System.out.println("suer---------------->re_weixin:"  + result_weixin_login);
					System.out.println("suer---------------->re_weixin_ua:"  + result_weixin_login_ua);
					break;
				case 6://退出登录
					result_logout = msg.getData().getString("result_logout");
					break;
					
				case 7://添加设备
					// Message 7 from paresJasonAddDevice, with both keys in one bundle.
					result_add_device = msg.getData().getString("result_add_device");
					result_adddev_did = msg.getData().getString("result_adddev_did");
					break;
					
				case 8:
					result_check_login = msg.getData().getString("result_check_login");
					break;
					
				case 9: //删除设备
					result_dev_del = msg.getData().getString("result_dev_del");
					break;
				case 10:
					result_dev_edit = msg.getData().getString("result_dev_edit");
					break;
					
				case 11:
					// Message 11 from paresJasonGetUserinfo, sent only after every uinfo key
					// parsed.
					result_userinfo_re = msg.getData().getString("result_userinfo_re");
					result_userinfo_rid = msg.getData().getString("result_userinfo_rid");
					result_userinfo_userid = msg.getData().getString("result_userinfo_userid");
					result_userinfo_userpwd = msg.getData().getString("result_userinfo_userpwd");
					result_userinfo_openid = msg.getData().getString("result_userinfo_openid");
					result_userinfo_nickname = msg.getData().getString("result_userinfo_nickname");
					result_userinfo_sex = msg.getData().getString("result_userinfo_sex");
					result_userinfo_province = msg.getData().getString("result_userinfo_province");
					result_userinfo_city = msg.getData().getString("result_userinfo_city");
					result_userinfo_country = msg.getData().getString("result_userinfo_country");
					result_userinfo_headimgurl = msg.getData().getString("result_userinfo_headimgurl");
					break;
				case 12:
					result_change_userinfo = msg.getData().getString("result_change_userinfo");
					break;
					
				case 13:
					result_upload_re = msg.getData().getString("result_upload_re");
					result_upload_headimageurl = msg.getData().getString("result_upload_headimageurl");
					break;
				case 14://登录
					result_userinfo_re = msg.getData().getString("result_userinfo_re");
					result_userinfo_rid = msg.getData().getString("result_userinfo_rid");
					result_userinfo_userid = msg.getData().getString("result_userinfo_userid");
					result_userinfo_userpwd = msg.getData().getString("result_userinfo_userpwd");
					result_userinfo_openid = msg.getData().getString("result_userinfo_openid");
					result_userinfo_nickname = msg.getData().getString("result_userinfo_nickname");
					result_userinfo_sex = msg.getData().getString("result_userinfo_sex");
					result_userinfo_province = msg.getData().getString("result_userinfo_province");
					result_userinfo_city = msg.getData().getString("result_userinfo_city");
					result_userinfo_country = msg.getData().getString("result_userinfo_country");
					result_userinfo_headimgurl = msg.getData().getString("result_userinfo_headimgurl");
					break;
				case 15:
					// Message 15 from paresJasonLogin.
					result_login_first = msg.getData().getString("result_login_first");
					break;
				case 16:
					// Message 16 from paresJasonWeixinLogin. It leaves result_userinfo_re
					// unchanged.
					result_userinfo_rid = msg.getData().getString("result_userinfo_rid");
					result_userinfo_userid = msg.getData().getString("result_userinfo_userid");
					result_userinfo_userpwd = msg.getData().getString("result_userinfo_userpwd");
					result_userinfo_openid = msg.getData().getString("result_userinfo_openid");
					result_userinfo_nickname = msg.getData().getString("result_userinfo_nickname");
					result_userinfo_sex = msg.getData().getString("result_userinfo_sex");
					result_userinfo_province = msg.getData().getString("result_userinfo_province");
					result_userinfo_city = msg.getData().getString("result_userinfo_city");
					result_userinfo_country = msg.getData().getString("result_userinfo_country");
					result_userinfo_headimgurl = msg.getData().getString("result_userinfo_headimgurl");
					break;
				case 17:
					// Message 17 from paresJasonLogin01.
					result_userinfo_re = msg.getData().getString("result_userinfo_re");
					result_userinfo_rid = msg.getData().getString("result_userinfo_rid");
					result_userinfo_userid = msg.getData().getString("result_userinfo_userid");
					result_userinfo_userpwd = msg.getData().getString("result_userinfo_userpwd");
					result_userinfo_openid = msg.getData().getString("result_userinfo_openid");
					result_userinfo_nickname = msg.getData().getString("result_userinfo_nickname");
					result_userinfo_sex = msg.getData().getString("result_userinfo_sex");
					result_userinfo_province = msg.getData().getString("result_userinfo_province");
					result_userinfo_city = msg.getData().getString("result_userinfo_city");
					result_userinfo_country = msg.getData().getString("result_userinfo_country");
					result_userinfo_headimgurl = msg.getData().getString("result_userinfo_headimgurl");
					break;
				case 18:
					// Messages 18 and 19 from paresJasonUploadVidoe arrive separately, so the
					// state can change without the url.
					result_upload_video_state = msg.getData().getString("result_upload_video_state");
					break;
				case 19:
					result_upload_video_url = msg.getData().getString("result_upload_video_url");
					break;
				case 20://退出登录list
					mylist = msg.getData().getStringArrayList("result_logout_list");
					break;
			}
		}
	};
	
	/**
	 * Reads "re" from a fid 1 reply and sends it as handler message 1. Invalid JSON or a missing
	 * "re" sends nothing, so getSignresult keeps its previous value.
	 */
	private void paresJasonSign(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject = new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("re=:" + re);
			Message message1 = new Message();
			message1.what = 1;
			Bundle bundle1 = new Bundle();
			bundle1.putString("result_sign", re);
			message1.setData(bundle1);
			handler.sendMessage(message1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads "re" from a fid 8 reply and sends it as handler message 8. On a JSONException nothing
	 * is sent.
	 */
	private void paresJasonCheckLogin(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject = new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("re=:" + re);
			Message message1 = new Message();
			message1.what = 8;
			Bundle bundle1 = new Bundle();
			bundle1.putString("result_check_login", re);
			message1.setData(bundle1);
			handler.sendMessage(message1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a fid 12 reply. "re" goes out as message 15 before anything else is read, so
	 * getfirstLogin updates even when a later key is missing. The other keys are only printed; if
	 * any is absent, the trace is printed and null is returned, and functionhandler does not use
	 * the return value.
	 */
	private String paresJasonLogin(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject = new JSONObject(datas);
			re = jsonObject.getString("re");
		   	Message message = new Message();
			message.what = 15;
			Bundle bundle = new Bundle();
			bundle.putString("result_login_first", re);
			message.setData(bundle);
			handler.sendMessage(message);
			
			String dlist = jsonObject.getString("dlist");
			String clist = jsonObject.getString("clist");
			String uinfo = jsonObject.getString("uinfo");
			String slist = jsonObject.getString("slist");
			String stodevlist = jsonObject.getString("stodevlist");
			String stoinfo = jsonObject.getString("stoinfo");
			// Only checks that "stype" exists; the value is discarded and read as an object on the
			// next line.
			jsonObject.getString("stype");
			JSONObject jsonStype = jsonObject.getJSONObject("stype");
			// "0x01" to "0x07" are literal string keys of the stype object. Each one must be
			// present.
			String stype1 = jsonStype.getString("0x01");
			String stype2 = jsonStype.getString("0x02");
			String stype3 = jsonStype.getString("0x03");
			String stype4 = jsonStype.getString("0x04");
			String stype5 = jsonStype.getString("0x05");
			String stype6 = jsonStype.getString("0x06");
			String stype7 = jsonStype.getString("0x07");			
			String shopinfo = jsonObject.getString("shopinfo");
			System.out.println("---------re=" + re);
			System.out.println("---dlist=***");
			System.out.println("-----clist=" + clist);
			System.out.println("------uinfo=***");
			System.out.println("-----slist=" + slist);
			System.out.println("-----stodevlist=" + stodevlist);
			System.out.println("-----stoinfo=" + stoinfo);
			System.out.println("-----stype1=" + stype1);
			System.out.println("-----stype2=" + stype2);
			System.out.println("-----stype3=" + stype3);
			System.out.println("-----stype4=" + stype4);
			System.out.println("-----stype5=" + stype5);
			System.out.println("-----stype6=" + stype6);
			System.out.println("-----stype7=" + stype7);
			System.out.println("-----shopinfo=" + shopinfo);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return re;
	}
	/**
	 * Parses a fid 2 reply in stages, each sending its own message: "re" as message 2, uinfo as
	 * message 17, then each dlist device into list and tb_device. A JSONException stops at the
	 * first missing key. Stages already sent stay applied, later ones are skipped, and null is
	 * returned instead of re.
	 */
	private String paresJasonLogin01(String datas)
	{
		String re = null;
		String rid = null;
		String username = null;
		String password = null;
		String openid = null;
		String nickname = null;
		String sex = null;
		String country = null;
		String province = null;
		String city = null;
		String headimgurl = null;

		try {
			JSONObject jsonObject = new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("qq---------re=" + re);
			Message message1 = new Message();
			message1.what = 2;
			Bundle bundle1 = new Bundle();
			bundle1.putString("result_login", re);
			message1.setData(bundle1);
			handler.sendMessage(message1);
			
			// "uinfo" must be an object. Its ten strings travel together in one bundle, so they
			// update all at once or not at all.
			JSONObject jsonObject2 = jsonObject.getJSONObject("uinfo");
			rid = jsonObject2.getString("rid");
			username = jsonObject2.getString("userid");
			password = jsonObject2.getString("userpwd");
			openid = jsonObject2.getString("openid");
			nickname = jsonObject2.getString("nickname");
			sex = jsonObject2.getString("sex");
			country = jsonObject2.getString("country");
			province = jsonObject2.getString("province");
			city = jsonObject2.getString("city");
			headimgurl = jsonObject2.getString("headimgurl");
			System.out.println("nickname:============" + nickname);
			System.out.println("rid=:" + rid);
			System.out.println("userid=:" + username);
			System.out.println("userpwd=:***");
			System.out.println("openid=:" + openid);
			System.out.println("nickname=:" + nickname);
			System.out.println("sex=:" + sex);
			System.out.println("province=:" + province);
			System.out.println("city=:" + city);
			System.out.println("country=:" + country);
			System.out.println("headimgurl=:" + headimgurl);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result_userinfo_re", re);
			bundle.putString("result_userinfo_rid", rid);
			bundle.putString("result_userinfo_userid", username);
			bundle.putString("result_userinfo_userpwd", password);
			bundle.putString("result_userinfo_openid", openid);
			bundle.putString("result_userinfo_nickname", nickname);
			bundle.putString("result_userinfo_sex", sex);
			bundle.putString("result_userinfo_province", province);
			bundle.putString("result_userinfo_city", city);
			bundle.putString("result_userinfo_country", country);
			bundle.putString("result_userinfo_headimgurl", headimgurl);
			message.setData(bundle);
			message.what = 17;
			handler.sendMessage(message);
			
			String did = null;
			String devno = null;
			String devname = null;
			String devuser = null;
			String devpwd = null;
			String chanums = null;
			String storagerid = null;
			// "dlist" must be a JSON array. An empty array adds nothing to list and saves nothing.
			JSONArray jsonArray = jsonObject.getJSONArray("dlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object, or the cast throws a ClassCastException that
				// the JSONException catch does not handle.
				JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
				did = jsonObject1.getString("did");
				devno = jsonObject1.getString("devno");
				devname = jsonObject1.getString("devname");
				devuser = jsonObject1.getString("devuser");
				devpwd = jsonObject1.getString("devpwd");
				chanums = jsonObject1.getString("chanums");
				// These flags are read only to require them. An entry lacking one ends the loop
				// with a JSONException, after the earlier entries were already stored.
				jsonObject1.getString("pushflag");
				jsonObject1.getString("shareflag");
				jsonObject1.getString("talkflag");
				jsonObject1.getString("voiceflag");
				jsonObject1.getString("pubflag");
				jsonObject1.getString("recflag");
				jsonObject1.getString("comid");
				jsonObject1.getString("gwflag");
				storagerid = jsonObject1.getString("storagerid");
				
				System.out.println("---------my did =" + did);
				System.out.println("---------my devno =" + devno);
				System.out.println("---------my devname =" + devname);
				System.out.println("---------my pwd =***");
				System.out.println("---------my rid = " + storagerid);
				// A new map per device. Because dev is a field, saveDevice sees the current
				// device, and after the loop dev holds the last one.
				dev = new HashMap<String, Object>();
				dev.put("did", did);
				dev.put("devno", devno);
				dev.put("devname", devname);
				dev.put("devuser", devuser);
				dev.put("devpwd", devpwd);
				dev.put("chanums", chanums);
				// add(i, dev) inserts at index i. If list still holds devices from an earlier
				// reply, the new ones go in front: old [A,B] plus new [C] gives [C,A,B].
				list.add(i, dev);
				String gid = devno;
				String[] sgid = new String[1];
				sgid[0] = gid;
				// The device is looked up by devno against the _gid column. sgid binds devno to
				// the single placeholder.
				DBService db = new DBService(ContextUtils.getContextUtils());
				String oldDevno = db.queryDevno("select * from tb_device where _gid=?", sgid);
				System.out.println("------------------->oldDevno" + oldDevno);
				// A null result saves the device. A result equal to devno skips saving, and any
				// other result saves as well.
				if(oldDevno == null)
				{
					saveDevice(did, devno, devname, devpwd, devuser, chanums);
				}
				else
				{
					System.out.println("---------保存 devno =" + devno);
					System.out.println("---------保存 oldDevno =" + oldDevno);
					if(oldDevno.equals(devno))
					{
						System.out.println("---------不保存 my pwd =" + devno);
					}
					else
					{
						System.out.println("---------保存 my devno =" + devno);
						System.out.println("---------保存 my oldDevno =" + oldDevno);
						saveDevice(did, devno, devname, devpwd, devuser, chanums);
					}
				}
					
			}
			
			// The remaining keys are read only to require them. They are checked after the devices
			// were stored, so a reply missing one still stores devices but returns null.
			jsonObject.getString("clist");
			jsonObject.getString("slist");
			jsonObject.getString("stodevlist");
			jsonObject.getString("stoinfo");
			jsonObject.getString("stype");
			JSONObject jsonStype = jsonObject.getJSONObject("stype");
			jsonStype.getString("0x01");
			jsonStype.getString("0x02");
			jsonStype.getString("0x03");
			jsonStype.getString("0x04");
			jsonStype.getString("0x05");
			jsonStype.getString("0x06");
			jsonStype.getString("0x07");			
			jsonObject.getString("shopinfo");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return re;
	}
	/**
	 * Requires all six keys access_token, expires_in, refresh_token, openid, scope and unionid; if
	 * any is missing, nothing is sent. The locals hide the fields of the same names, so
	 * access_token and openid change only when handler processes message 3.
	 */
	private void paresJasonAcessToken(String datas)
	{
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			String access_token = jsonObject.getString("access_token");
			String expires_in = jsonObject.getString("expires_in");
			String refresh_token = jsonObject.getString("refresh_token");
			String openid = jsonObject.getString("openid");
			String scope = jsonObject.getString("scope");
			String unionid = jsonObject.getString("unionid");
			System.out.println("access_token=***");
			System.out.println("expires_in=" + expires_in);
			System.out.println("refresh_token=***");
			System.out.println("openid=" + openid);
			System.out.println("scope=" + scope);
			System.out.println("unionid=" + unionid);
			Message message = new Message();
			message.what = 3;
			Bundle bundle = new Bundle();
			bundle.putString("access_token", access_token);
			bundle.putString("openid", openid);
			message.setData(bundle);
			handler.sendMessage(message);						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires nine keys, including privilege and unionid, and sends seven of them as message 4,
	 * with openid under the key "openids". The locals hide the fields, which change only in
	 * handler.
	 */
	private void paresJasonWeixinUserinfo(String datas) 
	{
		System.out.println("suer----------用户信息解析");
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			String openid = jsonObject.getString("openid");
			String nickname = jsonObject.getString("nickname");
			String sex = jsonObject.getString("sex");
			String province = jsonObject.getString("province");
			String city = jsonObject.getString("city");
			String country = jsonObject.getString("country");
			String headimgurl = jsonObject.getString("headimgurl");
			String privilege = jsonObject.getString("privilege");
			String unionid = jsonObject.getString("unionid");
			System.out.println("res "+"openid=" + openid);
			System.out.println("res "+"nickname=" + nickname);
			System.out.println("res "+"province=" + province);
			System.out.println("res "+"city=" + city);
			System.out.println("res "+"country=" + country);
			System.out.println("res "+"headimgurl=" + headimgurl);
			System.out.println("res "+"privilege=" + privilege);
			System.out.println("res "+"unionid=" + unionid);
			Message message = new Message();
			message.what = 4;
			Bundle bundle = new Bundle();
			bundle.putString("openids", openid);
			bundle.putString("nickname", nickname);
			bundle.putString("province", province);
			bundle.putString("city", city);
			bundle.putString("country", country);
			bundle.putString("headimgurl", headimgurl);
			bundle.putString("sex", sex);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}  
	
	
	/**
	 * Parses a fid 3 reply like paresJasonLogin01, but also needs "ua". It sends "re" and "ua" as
	 * message 5 and uinfo as message 16, and registers each device's devno with GlnkClient before
	 * deciding whether to save it. A JSONException stops at the missing key, and messages already
	 * sent stay applied.
	 */
	private void paresJasonWeixinLogin(String datas)
	{
		System.out.println("开始解析");
		String re = null;
		String ua = null;
		String clist = null;
		String slist = null;
		String stodevlist = null;
		String stoinfo = null;
		String shopinfo = null;
		String rid = null;
		String username = null;
		String password = null;
		String openid = null;
		String nickname = null;
		String sex = null;
		String country = null;
		String province = null;
		String city = null;
		String headimgurl = null;

		try {
			JSONObject jsonObject = new JSONObject(datas);
			re = jsonObject.getString("re");
			ua = jsonObject.getString("ua");
			Bundle bundle = new Bundle();
			bundle.putString("result_weixin_login", re);
			bundle.putString("result_weixin_login_ua", ua);
			Message message = new Message();
			message.setData(bundle);
			message.what = 5;
			handler.sendMessage(message);
			
			JSONObject jsonObject2 = jsonObject.getJSONObject("uinfo");
			rid = jsonObject2.getString("rid");
			username = jsonObject2.getString("userid");
			password = jsonObject2.getString("userpwd");
			openid = jsonObject2.getString("openid");
			nickname = jsonObject2.getString("nickname");
			sex = jsonObject2.getString("sex");
			country = jsonObject2.getString("country");
			province = jsonObject2.getString("province");
			city = jsonObject2.getString("city");
			headimgurl = jsonObject2.getString("headimgurl");
			System.out.println("nickname:============" + nickname);
			System.out.println("rid=:" + rid);
			System.out.println("userid=:" + username);
			System.out.println("userpwd=:***");
			System.out.println("openid=:" + openid);
			System.out.println("nickname=:" + nickname);
			System.out.println("sex=:" + sex);
			System.out.println("province=:" + province);
			System.out.println("city=:" + city);
			System.out.println("country=:" + country);
			System.out.println("headimgurl=:" + headimgurl);
			Bundle bundle2 = new Bundle();
			bundle2.putString("result_userinfo_re", re);
			bundle2.putString("result_userinfo_rid", rid);
			bundle2.putString("result_userinfo_userid", username);
			bundle2.putString("result_userinfo_userpwd", password);
			bundle2.putString("result_userinfo_openid", openid);
			bundle2.putString("result_userinfo_nickname", nickname);
			bundle2.putString("result_userinfo_sex", sex);
			bundle2.putString("result_userinfo_province", province);
			bundle2.putString("result_userinfo_city", city);
			bundle2.putString("result_userinfo_country", country);
			bundle2.putString("result_userinfo_headimgurl", headimgurl);
			Message message1 = new Message();
			message1.setData(bundle2);
			message1.what = 16;
			handler.sendMessage(message1);
			
			String did = null;
			String devno = null;
			String devname = null;
			String devuser = null;
			String devpwd = null;
			String chanums = null;
			String storagerid = null;
			JSONArray jsonArray = jsonObject.getJSONArray("dlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
				System.out.println("-------------------------------------------------->2");
				did = jsonObject1.getString("did");
				System.out.println("-------------------------------------------------->3" + did);
				devno = jsonObject1.getString("devno");
				devname = jsonObject1.getString("devname");
				devuser = jsonObject1.getString("devuser");
				devpwd = jsonObject1.getString("devpwd");
				chanums = jsonObject1.getString("chanums");
				jsonObject1.getString("pushflag");
				jsonObject1.getString("shareflag");
				jsonObject1.getString("talkflag");
				jsonObject1.getString("voiceflag");
				jsonObject1.getString("pubflag");
				jsonObject1.getString("recflag");
				jsonObject1.getString("comid");
				jsonObject1.getString("gwflag");
				storagerid = jsonObject1.getString("storagerid");
				
				System.out.println("---------my did =" + did);
				System.out.println("---------my devno =" + devno);
				System.out.println("---------my devname =" + devname);
				System.out.println("---------my pwd =***");
				System.out.println("---------my rid = " + storagerid);
				dev = new HashMap<String, Object>();
				dev.put("did", did);
				dev.put("devno", devno);
				dev.put("devname", devname);
				dev.put("devuser", devuser);
				dev.put("devpwd", devpwd);
				dev.put("chanums", chanums);
				list.add(i, dev);
				String gid = devno;
				String[] sgid = new String[1];
				sgid[0] = gid;
				DBService db = new DBService(ContextUtils.getContextUtils());
				String oldDevno = db.queryDevno("select * from tb_device where _gid=?", sgid);
				
				System.out.println("------------------->devno" + devno);
				// Runs for every parsed device, whether or not saveDevice is called below.
				GlnkClient.getInstance().addGID(gid);
				if(oldDevno == null)
				{
					saveDevice(did, devno, devname, devpwd, devuser, chanums);
				}
				else
				{
					System.out.println("---------保存 devno =" + devno);
					System.out.println("---------保存 oldDevno =" + oldDevno);
					if(oldDevno.equals(devno))
					{
						System.out.println("---------不保存 my pwd =" + devno);
					}
					else
					{
						System.out.println("---------保存 my devno =" + devno);
						System.out.println("---------保存 my oldDevno =" + oldDevno);
						saveDevice(did, devno, devname, devpwd, devuser, chanums);
					}
				}
					
			}
			
			// Read after the devices were stored, only to be printed. A missing key here leaves
			// the devices in place.
			clist = jsonObject.getString("clist");
			slist = jsonObject.getString("slist");
			stodevlist = jsonObject.getString("stodevlist");
			stoinfo = jsonObject.getString("stoinfo");
			jsonObject.getString("stype");
			JSONObject jsonStype = jsonObject.getJSONObject("stype");
			String stype1 = jsonStype.getString("0x01");
			String stype2 = jsonStype.getString("0x02");
			String stype3 = jsonStype.getString("0x03");
			String stype4 = jsonStype.getString("0x04");
			String stype5 = jsonStype.getString("0x05");
			String stype6 = jsonStype.getString("0x06");
			String stype7 = jsonStype.getString("0x07");			
			shopinfo = jsonObject.getString("shopinfo");
			System.out.println("---------re=" + re);
			System.out.println("---------ua=" + ua);
			System.out.println("-----clist=" + clist);
			System.out.println("-----slist=" + slist);
			System.out.println("-----stodevlist=" + stodevlist);
			System.out.println("-----stoinfo=" + stoinfo);
			System.out.println("-----stype1=" + stype1);
			System.out.println("-----stype2=" + stype2);
			System.out.println("-----stype3=" + stype3);
			System.out.println("-----stype4=" + stype4);
			System.out.println("-----stype5=" + stype5);
			System.out.println("-----stype6=" + stype6);
			System.out.println("-----stype7=" + stype7);
			System.out.println("-----shopinfo=" + shopinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Reads "re" from a fid 4 reply and sends it as handler message 6. On a JSONException nothing
	 * is sent.
	 */
	private void paresJasonLogout(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("re=:" + re);
			Message message = new Message();
			message.what = 6;
			Bundle bundle = new Bundle();
			bundle.putString("result_logout", re);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void paresJason_weixinlogin(String datas)
	{
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			jsonObject.getString("re");
			jsonObject.getString("ua");
			jsonObject.getString("dlist");
			jsonObject.getString("clist");
			JSONObject jsonObject2 = jsonObject.getJSONObject("uinfo");
			jsonObject2.getString("rid");
			jsonObject2.getString("userid");
			jsonObject2.getString("userpwd");
			jsonObject2.getString("openid");
			jsonObject2.getString("nickname");
			jsonObject2.getString("sex");
			jsonObject2.getString("province");
			jsonObject2.getString("city");
			jsonObject2.getString("country");
			jsonObject2.getString("headimgyrl");
			jsonObject.getString("slist");
			jsonObject.getString("stodevlist");
			jsonObject.getString("stoinfo");
			JSONObject jsonStype = jsonObject.getJSONObject("stype");
			jsonStype.getString("0x01");
			jsonStype.getString("0x02");
			jsonStype.getString("0x03");
			jsonStype.getString("0x04");
			jsonStype.getString("0x05");
			jsonStype.getString("0x06");
			jsonStype.getString("0x07");			
			jsonObject.getJSONObject("shopinfo");
			jsonStype.getString("rid");
			jsonStype.getString("sname");
			jsonStype.getString("ssite");
			jsonStype.getString("sjpg");
			jsonStype.getString("remark");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Requires re, devid and comid, and sends re and devid together as message 7. Either both
	 * fields update or neither does.
	 */
	private void paresJasonAddDevice(String datas)
	{
		String re = null;
		String devid = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			devid = jsonObject.getString("devid");
			jsonObject.getString("comid");
			System.out.println("re=:" + re);
			System.out.println("devid=:" + devid);
			Message message = new Message();
			message.what = 7;
			Bundle bundle = new Bundle();
			bundle.putString("result_add_device", re);
			bundle.putString("result_adddev_did", devid);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes one device into tb_device. Returns false only when gid is null or blank, and true
	 * after an insert or update. The login parsers pass did as deviceNo, devno as gid, devpwd as
	 * pwd and devuser as user.
	 */
	private boolean saveDevice(String deviceNo, String gid,String name, String pwd, String user,String chanums)
	{
		
		System.out.println("deviceNo----------->" + deviceNo);
		System.out.println("gid----------->" + gid);
		boolean saved;
		// Example: a gid of "  " trims to "", so the method returns false without opening the
		// database.
		if (gid == null || "".equals(gid.trim())) {
			saved = false;
		} else {
			// chanums must be a decimal integer. Otherwise parseInt throws NumberFormatException,
			// which the callers' JSONException catches do not handle, so it leaves handleMessage.
			int channels = Integer.parseInt(chanums);
			int alarmSW = 0;
			int alarmCount = 0;
			int validation = 0;
			String version = "";
			String type = "";
			String ip = "";
			
			DBService db = new DBService(ContextUtils.getContextUtils());
			if(dev == null)
			{
				System.out.println("qqqq------------------->设备为空");
			}
			else
			{
				System.out.println("qqqq------------------->设备不为空");
				System.out.println("(String)dev.get(DB.Device.gid):"+dev.get("_gid"));
			}
			// Inserts when dev is null or its "_gid" entry differs from gid, and a missing entry
			// counts as different. Otherwise it updates the row whose _id is dev's "_id".
			if (dev == null || !gid.equals(dev.get("_gid"))) { // 该备还未添加过
				
				
				System.out.println("qq--------------------->插入" + gid);
				// _id is left null so the database assigns it
				Object[] os = { null, name, gid, ip, "", user, pwd, channels, alarmSW, alarmCount, validation, version,
						type, "", "", deviceNo };
				// Sixteen placeholders match the sixteen values. deviceNo goes into _reserve1, and
				// the alarm and validation counters start at 0.
				db.executeSQL("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", os);
				
			}
			else
			{
				System.out.println("(String)dev.get(DB.Device.gid):"+dev.get("_gid"));
				// "" + null gives the text "null", so a missing "_port" entry is stored as that
				// text.
				String port = "" + dev.get("_port");
				System.out.println("qq--------------------->更新");
				db.executeSQL(
						"update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,_alarmCount=?,_validation=?,_status=?,_version=?,_type=?,_descrip=?,_reserve1=? where _id=?",
						new Object[] { name, gid, ip, port, user, pwd, channels, alarmSW,
								alarmCount, validation, version, type, "", deviceNo, dev.get("_id") });
			}
			// Closes the DBService opened in this method, on either branch.
			db.close();
			saved = true;
		}
		return saved;
	}
	
	
	/**
	 * Reads "re" from a fid 5 reply and sends it as handler message 9.
	 */
	private void paresJasonDelDev(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("result_dev_del =:" + re);
			Message message = new Message();
			message.what = 9;
			Bundle bundle = new Bundle();
			bundle.putString("result_dev_del", re);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads "re" from a fid 6 reply and sends it as handler message 10.
	 */
	private void paresJasonEditDev(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("result_dev_edit =:" + re);
			Message message = new Message();
			message.what = 10;
			Bundle bundle = new Bundle();
			bundle.putString("result_dev_edit", re);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a fid 9 reply and needs "re" plus all ten uinfo keys before sending anything. Message
	 * 11 then updates every result_userinfo field at once.
	 */
	private void paresJasonGetUserinfo(String datas)
	{
		String re = null;
		String rid = null;
		String userid = null;
		String userpwd = null;
		String openid = null;
		String nickname = null;
		String sex = null;
		String province = null;
		String city = null;
		String country = null;
		String headimgurl = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			JSONObject jsonObject2 = jsonObject.getJSONObject("uinfo");
			rid = jsonObject2.getString("rid");
			userid = jsonObject2.getString("userid");
			userpwd = jsonObject2.getString("userpwd");
			openid = jsonObject2.getString("openid");
			nickname = jsonObject2.getString("nickname");
			sex = jsonObject2.getString("sex");
			province = jsonObject2.getString("province");
			city = jsonObject2.getString("city");
			country = jsonObject2.getString("country");
			headimgurl = jsonObject2.getString("headimgurl");
			
			System.out.println("re=:" + re);
			System.out.println("rid=:" + rid);
			System.out.println("userid=:" + userid);
			System.out.println("userpwd=:***");
			System.out.println("openid=:" + openid);
			System.out.println("nickname=:" + nickname);
			System.out.println("sex=:" + sex);
			System.out.println("province=:" + province);
			System.out.println("city=:" + city);
			System.out.println("country=:" + country);
			System.out.println("headimgurl=:" + headimgurl);
			Message message = new Message();
			message.what = 11;
			Bundle bundle = new Bundle();
			bundle.putString("result_userinfo_re", re);
			bundle.putString("result_userinfo_rid", rid);
			bundle.putString("result_userinfo_userid", userid);
			bundle.putString("result_userinfo_userpwd", userpwd);
			bundle.putString("result_userinfo_openid", openid);
			bundle.putString("result_userinfo_nickname", nickname);
			bundle.putString("result_userinfo_sex", sex);
			bundle.putString("result_userinfo_province", province);
			bundle.putString("result_userinfo_city", city);
			bundle.putString("result_userinfo_country", country);
			bundle.putString("result_userinfo_headimgurl", headimgurl);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads "re" from a fid 10 reply and sends it as handler message 12.
	 */
	private void paresJasonChangeUserinfo(String datas)
	{
		String re = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			System.out.println("re=:" + re);
			Message message = new Message();
			message.what = 12;
			Bundle bundle = new Bundle();
			bundle.putString("result_change_userinfo", re);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a fid 11 reply and sends "re" and "headimgurl" together as message 13. If either key
	 * is missing, neither field changes.
	 */
	private void paresJasonUpHeadimage(String datas)
	{
		String re = null;
		String  headimageurl = null;
		try {
			JSONObject jsonObject =	new JSONObject(datas);
			re = jsonObject.getString("re");
			headimageurl = jsonObject.getString("headimgurl");
			System.out.println("re=:" + re);
			System.out.println("headimageurl = " + headimageurl);
			Message message = new Message();
			message.what = 13;
			Bundle bundle = new Bundle();
			bundle.putString("result_upload_re", re);
			bundle.putString("result_upload_headimageurl", headimageurl);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a fid 13 reply. "state" is sent as message 18 before "url" is read, so a reply
	 * without "url" still updates the state and leaves the url field as it was. The local url
	 * hides the URL field.
	 */
	private void paresJasonUploadVidoe(String datas)
	{
		String state = null;
		String url = null;
		
		System.out.println("re=:31313333333333333333333" + datas);
		try {
			
		JSONObject jsonObject = new JSONObject(datas);
		
			state = jsonObject.getString("state");
			System.out.println("re=:31313333333333333333333");
			// this.url is the field, so this prints the URL of the most recent request, not the
			// parsed one.
			System.out.println("re=:" + this.url);
			System.out.println("state = " + state);

			Message message = new Message();
			message.what = 18;
			Bundle bundle = new Bundle();
			bundle.putString("result_upload_video_state", state);
			message.setData(bundle);
			handler.sendMessage(message);

			url = jsonObject.getString("url");
			Message message1 = new Message();
			message1.what = 19;
			Bundle bundle1 = new Bundle();
			bundle1.putString("result_upload_video_url", url);
			message1.setData(bundle1);
			handler.sendMessage(message1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called from worker threads on failure and from handler once a reply has been handled.
	 */
	public void set(boolean isdata)
	{
		gotData = isdata;
	}
	
	/**
	 * Callers poll this after connectServer, then read getErrorType and the getters.
	 */
	public boolean get()
	{
		return gotData;
	}
	
	/**
	 * connectServer code paths use 0, 1 and 2.
	 */
	public void setErrorType(int type)
	{
		errType = type;
	}
	
	public int getErrorType()
	{
		return errType;
	}
	
	/**
	 * Blocks the calling thread for 1000 ms, and an interrupt ends the wait early with only a
	 * printed trace. Sleeping on the thread that owns the handlers holds back their messages, so a
	 * poll of get() there keeps waiting without the flag changing.
	 */
	public void sleep()
	{
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
}
