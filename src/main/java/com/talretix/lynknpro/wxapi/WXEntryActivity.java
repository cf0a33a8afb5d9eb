/*
 * Receives WeChat SDK callbacks for this app and turns a successful sign-in into a stored local
 * login. onCreate and onNewIntent hand each intent to the SDK, which calls onResp. An OK auth
 * response stores its code and marks the login type in "elec_login". A poll started in onCreate
 * waits for that code and then runs weixinlogin, which asks Function for an access token and then
 * for user info, polling each result until it is non-empty. The profile and a generated stoken are
 * saved to "weixinLogininfo", then DeviceListActivity opens and this screen closes.
 */
package com.talretix.lynknpro.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.Toast;

import com.talretix.lynkn.activity.DeviceListActivity;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Shared by every randomNumber call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private IWXAPI api;

	private final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Button login;
	private ProgressDialog mLoadingDlg;
	/**
	 * code is set only by onResp on an OK response whose type is not 2, and stays null until then,
	 * which the poll in onCreate waits on.
	 */
	private String code,accesstoken,openid,nickname;
	/**
	 * Set by showprogressDialog and dismissed by dissprogressDialog; null until the first show.
	 */
	private CustomProgressDialog LoadingDlg;
	private Context context = this;
	/**
	 * Replaced on each weixinlogin call; the polling runnables read the token and profile through
	 * this field, not through a return value.
	 */
	private Function function;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("发送微信好友-------------------------------->");
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// The SDK parses the launching intent and calls back onReq or onResp on this handler,
		// which can fill code before the poll first checks it.
		api.handleIntent(getIntent(), this);

		// Login starts 3 s after creation, or later once an auth response has brought its code;
		// without one (a cancel, an error or a share answer closes the screen) it never starts.
		new Handler().postDelayed(new Runnable() {
		 public void run() {
			 if (code == null) {
				 if (!isFinishing()) new Handler().postDelayed(this, 1000);
				 return;
			 }
			 weixinlogin();
		 }
		 },3000
		);
	}
	 /**
	  * 得到设备ID
	  */
	 public String getDeviceID()
	 {
		 TelephonyManager tm = (TelephonyManager) getBaseContext()
				 .getSystemService(Context.TELEPHONY_SERVICE);

		 // Appending "" turns a null device id into the text "null" rather than returning null.
		 String deviceid = tm.getDeviceId()+"";
		 return deviceid;
	 }
	//拼接五个介于最小值和最大值之间的随机整数
	public String randomNumber(int max,int min){

		// Each part is round(r*(max-min)+min), so it lies in min..max and the two ends are half as
		// likely as inner values; for (9,0), r=0.46 gives round(4.14)=4, and five such digits give
		// a string like "40719".
		long random1 = Math.round(RANDOM.nextDouble()*(max-min)+min);
		long random2 = Math.round(RANDOM.nextDouble()*(max-min)+min);
		long random3 = Math.round(RANDOM.nextDouble()*(max-min)+min);
		long random4 = Math.round(RANDOM.nextDouble()*(max-min)+min);
		long random5 = Math.round(RANDOM.nextDouble()*(max-min)+min);

		return random1+""+random2+""+random3+""+random4+""+random5;
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("argo   === " + req);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current before the SDK parses the new intent, so a response
		// delivered to a running instance still reaches onResp.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onResp(BaseResp resp) {
		
		System.out.println("resp.errCode   === " + resp.errCode);
		SharedPreferences sharedPreferences = getSharedPreferences("weixin_share", MODE_PRIVATE);
		boolean isShared = sharedPreferences.getBoolean("is_share",false);
		// finish does not return early, so the switch below still runs and an OK auth response
		// still stores its code.
		if(isShared){
			finish();
		}

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			System.out.println("------------------------------>fff分享成功");
			if(resp.getType() == 2) {
				System.out.println("------------------------------>fff分享成功ff");
			}
			System.out.println("argo   === " + resp.getType());
			// Responses of type 2 store nothing; any other OK response is read as an auth
			// response, and its code drives the login poll.
			if (2 != resp.getType()) {
				System.out.println("openId   === " + resp.openId);
				code = ((SendAuth.Resp) resp).code;

				SharedPreferences WmysPreferences = getSharedPreferences("elec_login", MODE_PRIVATE);
				SharedPreferences.Editor Weditor = WmysPreferences.edit();
				Weditor.putString("login_type","weixin");
				Weditor.putBoolean("logout_yes",false);
				// commit writes synchronously, so the flags are saved before the login chain
				// starts.
				Weditor.commit();
			}
			break;
		// Any non-OK result closes the activity.
		default:
			finish();
			break;
		}

	}

	public void showToast(int text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	public void weixinlogin() {

		String url_accesstoken = "https://api.weixin.qq.com/sns/oauth2/access_token?";
		function = new Function();
		try {
			// The token request returns nothing here; its results are read later through the
			// getters, which is why the runnable below polls.
			function.getaccesstoken(url_accesstoken,code);
			// The dialog stays up until the profile poll succeeds, since only that runnable
			// dismisses it.
			showprogressDialog(R.string.shouquan_weixin);
			// The token fields are read 5 s after the request, then every second until they arrive.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (function.getAccess_token().length() == 0) {
						if (!isFinishing()) new Handler().postDelayed(this, 1000);
						return;
					}
					accesstoken = function.getAccess_token();
					openid = function.getOpenid();
					nickname = function.getNickname();
					System.out.println("--------->openid" + openid);
					try {
						function.getuserinfo("https://api.weixin.qq.com/sns/userinfo?", accesstoken, openid);
					// The profile fields are read 10 s after the userinfo request, then every second
					// until they arrive.
					new Handler().postDelayed(new Runnable() {
					public void run() {
						if (function.getOpenids().length() == 0) {
							if (!isFinishing()) new Handler().postDelayed(this, 1000);
							return;
						}
						dissprogressDialog();

						String username = function.getWeixinloginUa();

						System.out.println("www username:"+username);

						// stoken is the openid followed by five random digits 0 to 9, e.g. openid
						// plus "40719".
						String stoken = function.getOpenids()+randomNumber(9,0);
						String openids = function.getOpenids();
						// This local nickname hides the field of the same name set from the token
						// response.
						String nickname = function.getNickname();
						String sex = function.getSex();
						String province = function.getProvince();
						String city = function.getCity();
						String country = function.getCountry();
						String headimgurl = function.getHeadimgurl();
						System.out.println("user name ===" + username);
						System.out.println("user openids:" + openids);
						System.out.println("user nickname:" + nickname);
						System.out.println("user sex:" + sex);
						System.out.println("user province:" + province);
						System.out.println("user city:" + city);
						System.out.println("user country:" + country);
						System.out.println("user headimgurl:" + headimgurl);
						SharedPreferences mysPreferences = getSharedPreferences("weixinLogininfo",MODE_PRIVATE);
						SharedPreferences.Editor editor = mysPreferences.edit();
						editor.putBoolean("weixin_login_first",true);
						editor.putBoolean("weixin_login",true);
						editor.putString("userid",username);
						editor.putString("stoken",stoken);
						editor.putString("openids",openids);

						System.out.println("weixin openids"+openids);

						editor.putString("nickname",nickname);
						editor.putString("sex",sex);
						editor.putString("province",province);
						editor.putString("city",city);
						editor.putString("country",country);
						editor.putString("headimgurl",headimgurl);
						editor.commit();

						Intent intent = new Intent(WXEntryActivity.this, DeviceListActivity.class);
						startActivity(intent);
						// finish comes after startActivity, so the device list opens before this
						// screen closes.
						finish();
						showToast(R.string.shouquan_success);
						System.out.println("weixin login success!!");

					}
				},10000
				);

					}catch (Exception e) {
						// If getuserinfo throws, the profile poll is never scheduled and the
						// dialog stays open.
						e.printStackTrace();
					}
				}
			},5000
			);
		} catch (Exception e) {
			e.printStackTrace();
		}



	}



	private void handleIntent(Intent intent) {
		api.handleIntent(intent, this);
	}

	public void showprogressDialog(int text) {
		// Each call makes a new dialog and overwrites the reference, so dissprogressDialog
		// dismisses only the latest one.
		LoadingDlg = new CustomProgressDialog(this, getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}
	public void dissprogressDialog() {
		// The null check lets this run safely before any dialog has been shown.
		if (LoadingDlg != null) LoadingDlg.dismiss();
	}



}
