/*
 * Shows and edits a user profile (nickname, sex, country, province, city and head image), choosing
 * its source from a login type kept in preferences. Type 0 reads the "userinfo" preferences and
 * loads the head image by URL; any other type reads "localuserinfo" and decodes a local file.
 * Saving for type 0 is a chain: upUserHeadimage compresses the picked image to Base64 and uploads
 * it, and on success saveUserinfo posts the profile JSON; with no picked image it goes straight to
 * newsaveuserinfo. Other types only write local preferences. Server replies are polled from a
 * Function object until its get() turns true, and image picking records mFileName and bitmapStyle
 * for the later upload.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.utils.AsyncImageLoader;
import com.talretix.lynkn.utils.Base64;
import com.talretix.lynkn.utils.BitMapUtil;
import com.talretix.lynkn.utils.CallbackImpl;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynkn.utils.HelpUtil;
import com.talretix.lynknpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.json.JSONException;

public class UserInfoActivity extends Activity {
	private EditText nickName,sex,country,province,city;
	private ImageView headImage,infoback;
	private LinearLayout infosave;
	private AsyncImageLoader loader = new AsyncImageLoader();
	private Bitmap bitmap = null;
	private String rootUrl = null;
	/**
	 * oldusername and oldheadimageurl go back to the caller as the "name" and "url" extras;
	 * getUserinfo fills every old field from the server, and the two save-to-preferences methods
	 * update those two.
	 */
	private String oldusername,oldnickname,oldsex,oldcountry,oldprovince,oldcity,
	oldopenid,oldheadimageurl,oldpassword,username;
	/**
	 * Timestamp set in processCamera and read again in onActivityResult to rebuild the same photo
	 * path, so the two must see the same value.
	 */
	private String curFormatDateStr = null;
	private static final int LOCAL_IMAGE_CODE = 1;
	private static final int CAMERA_IMAGE_CODE = 2;
	String mysex;
	private ProgressDialog mLoadingDlg;
	 private static final String IMAGE_TYPE = "image/*";
	 /**
	  * Path of the picked or captured image; while it stays empty, compressBmpToFile returns null
	  * and the save skips the upload.
	  */
	 private String mFileName= "";
	 /**
	  * Either "png" or "jpg", taken from the picked path and sent as fileext, while
	  * compressBmpToFile always encodes the bytes as JPEG.
	  */
	 private String bitmapStyle = "";
	 private Bitmap  mBitmap = null;
	 private String myheadimageurl;
	 /**
	  * Loop flag for newsaveuserinfo's polling thread; set true before each such save, false once
	  * the reply is handled or in onDestroy.
	  */
	 private boolean isrun = true;
	 private CustomProgressDialog LoadingDlg;
	 /**
	  * 0 selects the server-backed profile; any other value selects the local-only profile.
	  */
	 private int LoginType = 0;
	 /**
	  * noHeadurl holds the Base64 image of the last upload attempt, or null when none was picked;
	  * newheadimageUrl holds the URL the upload reply returned.
	  */
	 private String noHeadurl,newheadimageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		nickName = (EditText)findViewById(R.id.edit_info_nickname);
		sex = (EditText)findViewById(R.id.edit_info_sex);
		country = (EditText)findViewById(R.id.edit_info_country);
		province = (EditText)findViewById(R.id.edit_info_province);
		city = (EditText)findViewById(R.id.edit_info_city);
		headImage = (ImageView)findViewById(R.id.info_head);
		infoback = (ImageView)findViewById(R.id.info_back);
		infosave = (LinearLayout)findViewById(R.id.info_save);
		headImage.setOnClickListener(myOnClickListener);
		infoback.setOnClickListener(myOnClickListener);
		infosave.setOnClickListener(myOnClickListener);
		nickName.setOnClickListener(myOnClickListener);
		sex.setOnClickListener(myOnClickListener);
		country.setOnClickListener(myOnClickListener);
		province.setOnClickListener(myOnClickListener);
		city.setOnClickListener(myOnClickListener);
		
		LoginType = getLongin_Type();
		if(LoginType == 0)
		showUserinfo();
		else
		getLocalUserinfo();
		// Runs after the fields are filled; only the camera path needs rootUrl.
		initData();
	}
	/*初始化数据*/
	private void initData()
	{
		// Camera photos are written directly into the external storage root.
		rootUrl = Environment.getExternalStorageDirectory().getPath();
	}
	
	/*上传头像图片给服务器*/
	public void uploadHeadImage()
	{
		upUserHeadimage(mFileName,bitmapStyle);
	}
	
	/*转义JSON字符串中的引号和反斜杠*/
	private static String jsonEscape(String value)
	{
		if(value == null)
			return null;
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// for example a"b\c becomes a\"b\\c. A null input returns null, which concatenation then
		// writes as the text null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/*保存用户信息*/
	public void saveUserinfo(){
		// Reached only from a successful upload reply, so the new head image URL is ready when the
		// JSON is built.
		String url = UrlData.EDITUSERINFO;
		SharedPreferences admin=getSharedPreferences("userinfo",MODE_PRIVATE);
		username = admin.getString("username", "");
		String password = admin.getString("password", "");
		String headimagurl = admin.getString("headurl", "");
		final String mynickname = nickName.getText().toString();
		mysex = sex.getText().toString();
		// The three displayed sex labels map to the codes "0", "1" and "2"; any other text is sent
		// exactly as typed.
		if(mysex.equals("未知"))
		{
		mysex = "0";
		
		}
		else if(mysex.equals("男"))
		{
		
		mysex = "1";
		}
		else if(mysex.equals("女"))
		{
		mysex = "2";
		}
		
		final String mycountry = country.getText().toString();
		final String myprovince = province.getText().toString();
		final String mycity = city.getText().toString();
		String myopenid = admin.getString("openid", "");
		final Function function  = new Function();
		
		// After an upload noHeadurl is non-null, so the URL from the reply wins; a null noHeadurl
		// keeps the head URL already stored.
		if(noHeadurl == null)
		{
			myheadimageurl = headimagurl;
		}
		else
		{
			myheadimageurl = newheadimageUrl; 
		}
	
		// The stored password fills both userpwd0 and userpwd, so the password stays unchanged;
		// every value goes through jsonEscape so quotes in a nickname cannot break the JSON.
		String content = "{\"ua\":\"" + jsonEscape(username)
				+ "\",\"userpwd0\":\"" + jsonEscape(password) + "\",\"userpwd\":\"" + jsonEscape(password)
				+ "\",\"openid\":\"" + jsonEscape(myopenid) + "\",\"nickname\":\"" + jsonEscape(mynickname)
				+ "\",\"sex\":\"" + jsonEscape(mysex)+ "\",\"province\":\"" + jsonEscape(myprovince)
				+ "\",\"city\":\"" + jsonEscape(mycity)+ "\",\"country\":\"" + jsonEscape(mycountry)
				+ "\",\"headimgurl\":\"" + jsonEscape(myheadimageurl)+ "\"}";
		System.out.println("saving:"+username);
		
		try {
			function.connectServer(url, content, 10);
			showprogressDialog(R.string.info_saving);
			// Polls on the main thread: the first check runs after 5 seconds, then once a second
			// until a reply arrives, with no retry limit.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!function.get())//回复未到, 稍后再读
					{
						new Handler().postDelayed(this, 1000);
						return;
					}
					dissprogressDialog();
					String result=function.getChangeUserinfore();
					// Code 1 stores the edited profile locally before its toast; -1 and any
					// unlisted code show the generic failure message.
					int fid=CodeCUtils.stringToint(result);
				
					switch (fid) {
					case -1:
						showToast(R.string.save_info_result_01);
						break;
					case 1:
						saveUserinfomation(username,mynickname,mysex,mycountry,
								myprovince,mycity,myheadimageurl);
						showToast(R.string.save_info_result_1);
						break;
					case 2:
						showToast(R.string.save_info_result_2);
						break;
					case 3:
						showToast(R.string.save_info_result_3);

						break;
					case 4:
						showToast(R.string.save_info_result_4);

						break;

					default:
						showToast(R.string.save_info_result_01);
						break;
					}

				}
			},5000);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same request as saveUserinfo but is used when no image was picked, and polls on a
	 * worker thread that reports through handler.
	 */
	public void newsaveuserinfo()
	{     
		
		String url = UrlData.EDITUSERINFO;
			SharedPreferences admin=getSharedPreferences("userinfo",MODE_PRIVATE);
			username = admin.getString("username", "");
			String password = admin.getString("password", "");
			String headimagurl = admin.getString("headurl", "");
			final String mynickname = nickName.getText().toString();
			mysex = sex.getText().toString();
			if(mysex.equals("未知"))
			{
			mysex = "0";
			
			}
			else if(mysex.equals("男"))
			{
			
			mysex = "1";
			}
			else if(mysex.equals("女"))
			{
			mysex = "2";
			}
			
			final String mycountry = country.getText().toString();
			final String myprovince = province.getText().toString();
			final String mycity = city.getText().toString();
			String myopenid = admin.getString("openid", "");
			final Function function  = new Function();
			
			if(noHeadurl == null)
			{
				myheadimageurl = headimagurl;
			}
			else
			{
				myheadimageurl = newheadimageUrl; 
			}
		
			String content = "{\"ua\":\"" + jsonEscape(username)
					+ "\",\"userpwd0\":\"" + jsonEscape(password) + "\",\"userpwd\":\"" + jsonEscape(password)
					+ "\",\"openid\":\"" + jsonEscape(myopenid) + "\",\"nickname\":\"" + jsonEscape(mynickname)
					+ "\",\"sex\":\"" + jsonEscape(mysex)+ "\",\"province\":\"" + jsonEscape(myprovince)
					+ "\",\"city\":\"" + jsonEscape(mycity)+ "\",\"country\":\"" + jsonEscape(mycountry)
					+ "\",\"headimgurl\":\"" + jsonEscape(myheadimageurl)+ "\"}";
			System.out.println("saving:"+username);
			try
			{
			
			
	        final Thread  thread =  new Thread(new Runnable() {
	
				@Override
				public void run() {
					
					// Each pass calls function.sleep() before checking for a reply, so the loop
					// waits between checks.
					while(isrun)
					{
					    function.sleep();
					    System.out.println("function.get()=========" + function.get());
					   if(function.get())
					   {
					    dissprogressDialog();
						String result=function.getChangeUserinfore();
						int fid=CodeCUtils.stringToint(result);
						// A transport error type overrides the parsed code: 1 becomes 50 and 2
						// becomes 51, which handler shows as generic failure and as server not
						// responding.
						switch (function.getErrorType()) {
						case 1:
						{
							fid = 50;
							break;
						}
						case 2:
						{
							fid = 51;
							break;
						}
						default:
							break;
						}
					
						// Only code 1 writes the profile to preferences, and this runs on the
						// worker thread before the result message is sent.
						if(fid == 1)
						{
						 saveUserinfomation(username,mynickname,mysex,mycountry,
								myprovince,mycity,myheadimageurl);
							
						}
						handler.sendEmptyMessage(fid);
						// Ends the loop; without it the thread would keep polling and send the
						// result again.
						isrun = false;

					   }
					}
					
				}
			});
					
				// The dialog is shown and the request sent before the thread starts polling.
				showprogressDialog(R.string.info_saving);
				function.connectServer(url, content, 10);
				thread.start();
			}catch (JSONException e) {
				e.printStackTrace();
		}
	}
	
	/*获取用户信息*/
	public void getUserinfo(){
		SharedPreferences admin=getSharedPreferences("userinfo",MODE_PRIVATE);
		String username = admin.getString("username", "");
		String url = UrlData.GETUSERINFO;
		String content="{\"ua\":\"" + username + "\"}";
		final Function function = new Function();
		try {
			function.connectServer(url, content, 9);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(!function.get())//回复未到, 稍后再读
					{
						new Handler().postDelayed(this, 1000);
						return;
					}
					// Code 1 copies every profile field from the reply into the old fields.
					String result=function.getUserinfore();
					int fid=CodeCUtils.stringToint(result);
					switch(fid)
					{
					case -1:
						showToast(R.string.info_result_01);
					break;
					case 1:
						showToast(R.string.info_result_1);
						oldheadimageurl = function.getUserinfoheadimgurl();
						oldnickname = function.getUserinfonickname();
						oldsex = function.getUserinfosex();
						oldcountry = function.getUserinfocountry();
						oldprovince = function.getUserinfoprovince();
						oldcity = function.getUserinfocity();
						oldopenid = function.getUserinfoopenid();
						oldusername = function.getUserinfouserid();
						oldpassword = function.getUserinfouserpwd();
					break;
					case 2:
						showToast(R.string.info_result_2);
					break;
					case 3:
						showToast(R.string.info_result_3);
					break;
					case 4:
						showToast(R.string.info_result_4);
					break;
					case 5:
						showToast(R.string.info_result_01);
					break;
					default:
						showToast(R.string.info_result_01);
					break;
					}
				}
			},5000);
	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_head:
				hideSoftInput();
				// Hides the keyboard first, then shows the photo source popup at the bottom centre
				// of R.id.main.
				menuWindow = new SelectPicPopupWindow(UserInfoActivity.this, itemsOnClick);
			    //设置layout在PopupWindow中显示的位置
				menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.edit_info_nickname:
				nickName.setHint("");
			break;
			case R.id.edit_info_sex:
				sex.setHint("");
			break;
			case R.id.edit_info_country:
				country.setHint("");
			break;
			case R.id.edit_info_province:
				province.setHint("");
			break;
			case R.id.edit_info_city:
				city.setHint("");
			break;
			case R.id.info_back:
			{
				 // Back always returns RESULT_CANCELED, even after a successful save; the caller
				 // reads the name and url extras.
				 Intent intent = new Intent();
				 intent.putExtra("name", oldusername);
				 intent.putExtra("url", oldheadimageurl);
				 UserInfoActivity.this.setResult(RESULT_CANCELED, intent); 		
				 UserInfoActivity.this.finish();
			
			}
			break;
			case R.id.info_save:
			{
				// The server profile runs the upload-then-save chain; the local profile writes
				// preferences and reports success at once.
				if(LoginType == 0)
				uploadHeadImage(); 
				else
				{
				setLocalUserinfo();
				showToast(R.string.save_info_result_1);
				}
			}
			break;
			default:
			break;
			}
		}
	};
	private SelectPicPopupWindow menuWindow;
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before either picker starts.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
			{				// 拍照			
				processCamera();
				break;
			}
			case R.id.btn_pick_photo:
			{				// 本地图片
				processLocal();
				break;
			}
			default:
				break;
			}
			
		}

	}; 
	/**
	 * Turns result codes from newsaveuserinfo into toasts on the main thread; 50 and 51 are the
	 * codes made from error types, and any other code shows nothing.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				showToast(R.string.save_info_result_1);
			break;
			case 2:
				showToast(R.string.save_info_result_2);
			break;
			case 4:
				showToast(R.string.save_info_result_4);
			break;
			case 3:
				showToast(R.string.save_info_result_3);
			break;
			case -1:
				showToast(R.string.save_info_result_01);
			break;
			case 50:
				showToast(R.string.save_info_result_01);
			break;
			case 51:
				showToast(R.string.server_not_respone);
			break;
			default:
			break;
			}
			
		}	
	};
	
	public void showToast(int text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void setLocalUserinfo()
	{
		// Stores the raw field text, including the sex label rather than a code, plus the local
		// image path as headurl.
		SharedPreferences mysPreferences=getSharedPreferences("localuserinfo",MODE_PRIVATE);
		SharedPreferences.Editor editor=mysPreferences.edit();
		String nicknames = nickName.getText().toString();
		String sexs = sex.getText().toString();
		String countrys = country.getText().toString();
		String provinces = province.getText().toString();
		String citys = city.getText().toString();
		editor.putString("nickname", nicknames);
		editor.putString("sex", sexs);
		editor.putString("country", countrys);
		editor.putString("province", provinces);
		editor.putString("city", citys);
		editor.putString("headurl",mFileName);
		editor.commit();
		// The nickname, not an account name, becomes the "name" extra returned to the caller.
		oldusername = nicknames;
		oldheadimageurl = mFileName;
	}
	
	public void getLocalUserinfo()
	{
		SharedPreferences mysPreferences=getSharedPreferences("localuserinfo",MODE_PRIVATE);
		String mynickname = mysPreferences.getString("nickname", "");
		String mysex = mysPreferences.getString("sex", "");
		String mycountry = mysPreferences.getString("country", "");
		String myprovince = mysPreferences.getString("province", "");
		String mycity = mysPreferences.getString("city", "");
		String myheadurl = mysPreferences.getString("headurl", "");
		System.out.println("local headurl=================" + myheadurl);
		
		nickName.setText(mynickname);
		sex.setText(mysex);
		country.setText(mycountry);
		province.setText(myprovince);
		city.setText(mycity);
	
		// An empty path means no image was saved, so the layout's default image stays.
		if(myheadurl.length()!=0){
		headImage.setImageDrawable(getDrawable(myheadurl));
	
			}
	}
	
	private Drawable getDrawable(String localName)
	{
		// Decodes into the bitmap field, replacing its previous reference.
		bitmap = BitMapUtil.getBitmap(localName, 450, 250);
		Drawable drawable =  new BitmapDrawable(bitmap);
		return drawable;
	}
	public void showUserinfo(){
		SharedPreferences mysPreferences=getSharedPreferences("userinfo",MODE_PRIVATE);
		String mynickname = mysPreferences.getString("nickname", "");
		String mysex = mysPreferences.getString("sex", "");
		String mycountry = mysPreferences.getString("country", "");
		String myprovince = mysPreferences.getString("province", "");
		String mycity = mysPreferences.getString("city", "");
		String myheadurl = mysPreferences.getString("headurl", "");
		System.out.println("------------------------>mysex" + mysex);
		System.out.println("------------------------>mycountry" + mycountry);
		
		nickName.setText(mynickname);
		System.out.println("oldnickname--------------->"+oldnickname);
		// Preferences written by saveUserinfomation hold the codes "0" to "2", mapped back to
		// labels here; any other value leaves the field as laid out.
		if(mysex.equals("0"))
		sex.setText(getResources().getString(R.string.info_sex_type0));
		if(mysex.equals("1"))
			sex.setText(getResources().getString(R.string.info_sex_type1));
		if(mysex.equals("2"))
			sex.setText(getResources().getString(R.string.info_sex_type2));
		if(mysex==null)
			sex.setText(getResources().getString(R.string.info_sex_type0));
			if(mycountry!=null)
			{country.setText(mycountry);
			System.out.println("old :"+oldcountry);
			}
			if(myprovince!=null)
			province.setText(myprovince);
			if(mycity!=null)
			city.setText(mycity);
			System.out.println("----------------myheadurl"+myheadurl);
			// getString falls back to "", so load runs even when no URL was saved.
			if(myheadurl==null)
				headImage.setImageDrawable(getResources().getDrawable(R.drawable.userinfoimg));
			else
				load(myheadurl,R.id.info_head,0);
	
		}
	public void upUserHeadimage(String filepath,String fileStyle)
	{
		SharedPreferences admin=getSharedPreferences("userinfo",MODE_PRIVATE);
		String myusername = admin.getString("username", "");
		final Function function= new Function();
		String url = UrlData.UPLOADFILE;
		String headimage = compressBmpToFile(filepath);
		System.out.println("------------------->headimage"+ headimage);
		// Records whether this attempt carries an image; saveUserinfo reads it to choose the head
		// URL.
		noHeadurl = headimage;
		if(noHeadurl == null)
		{
			System.out.println("===========================???????" + headimage);
			// Reset because an earlier newsaveuserinfo run or onDestroy may have left it false.
			isrun = true;
			newsaveuserinfo();
		}
		else
	{	
		// Sends the user name, the Base64 image and the extension; the reply gives a result code
		// and the new image URL.
		String content = "{\"ua\":\"" + myusername
				+ "\",\"filedata\":\"" + headimage + "\",\"fileext\":\"" + fileStyle
				+ "\"}";
		System.out.println("content-------------->" + content);
			
		try {
			function.connectServer(url, content, 11);
			showprogressDialog(R.string.headimageurl_adding);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 if(!function.get())//回复未到, 稍后再读
					 {
						 new Handler().postDelayed(this, 1000);
						 return;
					 }
					 dissprogressDialog();
					 String result=function.getUploadHeadimagere();
					 // Read before the code is checked, so it is set even when the upload fails.
					 newheadimageUrl=function.getUploadHeadimageUrl();
					 int fid=CodeCUtils.stringToint(result);
						switch (fid) {
						
						case 1:
							// On success the profile save follows, carrying the new URL.
							saveUserinfo();
						break;
						case 2:
							showToast(R.string.load_info_result_2);
						break;
						case 3:
							showToast(R.string.load_info_result_3);
						break;
						case 4:
							showToast(R.string.load_info_result_4);
						break;
						
						case -1:
							showToast(R.string.load_info_result_01);
						break;
						default:
							showToast(R.string.load_info_result_01);
							break;
						}
				}
			},5000);
		
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
  }
	private void load(String url, int id, int id1) {
		System.out.println("--------------------->2");

		ImageView imageView = (ImageView) findViewById(id);
		CallbackImpl callbackImpl = new CallbackImpl(imageView, null);
		// Returns a cached drawable at once when there is one; otherwise it returns null and
		// CallbackImpl fills the ImageView later.
		Drawable cache = loader.loadDrawable(url, callbackImpl);
		System.out.println("cache is :" + cache);
		if (cache != null) {

			imageView.setImageDrawable(cache);

		}
	}
	private void processLocal() {

		Intent intent = new Intent();
		intent.setType(IMAGE_TYPE);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LOCAL_IMAGE_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, for either request, shows the cancel toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == LOCAL_IMAGE_CODE) {
				if (data != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Maps the content URI to a file path through the MediaStore DATA column; a
					// missing column or an empty cursor gives a null path, and the pick is
					// ignored.
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);
					// 文档或文件提供者的图片可能没有媒体库的路径
					int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor
							.getColumnIndex(proj[0]);
					String img_path = actual_image_column_index < 0 || !actualimagecursor.moveToFirst() ? null : actualimagecursor
							.getString(actual_image_column_index);
					System.out.println("path============="+img_path);
					// A path that passes this test but holds neither ".png" nor ".jpg" still
					// becomes mFileName, with no preview and bitmapStyle left as before.
					if(img_path != null && (img_path.contains(".png")||img_path.contains("jpg")))
						{	
						String filepath = img_path;
						System.out.println("f---------------------->" + filepath);
						if(filepath.contains(".png")||filepath.contains(".jpg"))
						{
							// Only a 150 by 150 preview is shown here; the upload decodes the file
							// again from mFileName.
							Bitmap bitmap= BitMapUtil.getBitmap(filepath, 150, 150);
							headImage.setImageBitmap(bitmap);
							if(filepath.contains(".png"))
							{
								bitmapStyle = "png";
							}
							else if(filepath.contains(".jpg"))
							{
								bitmapStyle = "jpg";
							}
				
						}
						// compressBmpToFile reads this path when the user saves.
						mFileName = img_path;

				    }
			   }
			
		System.out.println("show-----------------------------》显示图片");
		
     } 
			else if (requestCode == CAMERA_IMAGE_CODE) {

				// Rebuilds the path processCamera gave the camera; it always ends in ".png", so
				// bitmapStyle always becomes "png".
				String url = rootUrl + "/" + "IMG_" + curFormatDateStr + ".png";
				String filepath = url;
				System.out.println("f---------------------->" + filepath);
				if(filepath.contains(".png")||filepath.contains(".jpg"))
				{
					Bitmap bitmap= BitMapUtil.getBitmap(filepath, 150, 150);
					headImage.setImageBitmap(bitmap);
					if(filepath.contains(".png"))
					{
						bitmapStyle = "png";
					}
					else if(filepath.contains(".jpg"))
					{
						bitmapStyle = "jpg";
					}
		
				}
				mFileName = url;
		    System.out.println("show-----------------------------camera"+url);
			
		}
			
	 }
     else {
		showToast(R.string.headimageurl_cancel_add);
    }
  }
	
	private void processCamera() {

		// The timestamp names the file and is kept in a field so the result handler can find the
		// same file.
		curFormatDateStr = HelpUtil.getDateFormatString(Calendar.getInstance().getTime());
    	String fileName = "IMG_" + curFormatDateStr + ".png";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full-size photo to that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootUrl,
				fileName)));
		intent.putExtra("fileName", fileName);
		startActivityForResult(intent, CAMERA_IMAGE_CODE);

	}
	
	
	   public  String compressBmpToFile(String filePath) {
		   System.out.println("======================file" + filePath.length());
		   
		   // An empty path means nothing was picked, and the caller treats the null return as no
		   // image to upload.
		   if(filePath.length()!=0)
		   {
		   Bitmap bmp = BitMapUtil.getBitmap(filePath, 150, 150);
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		   // Starts at JPEG quality 80 and lowers it by 10 on each pass while the result is over
		   // 100 KB; for example 230 KB at 80 leads to another pass at 70.
		   int options = 80;  
		   bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

		   // Integer division ignores any part of a KB: 102,500 bytes counts as 100 and stops,
		   // while 103,424 bytes counts as 101 and compresses again.
		   while (baos.toByteArray().length / 1024 > 100) { //图片大于100KB时继续压缩
	            baos.reset();//重置baos即清空baos  
	            options -= 10;//每次都减少10  
	            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中             
	        }
		   // These Base64 bytes are sent as filedata in the upload request.
		   String headimage = Base64.encode(baos.toByteArray());
		   return headimage;
		   }
		   else
		   {
			   System.out.println("======================file1" + filePath);
			   return null;

		   }
	   }
	/**
	 * Reads the whole file in 1 KB chunks and returns it as Base64; any exception returns null.
	 */
	public String ImageToBinary(String filepath)
	   {
		   File file = new File(filepath);
		   String data = null;
		   try{
			   FileInputStream input = new FileInputStream(file);
			   ByteArrayOutputStream output = new ByteArrayOutputStream();
			   byte[] buffer = new byte[1024];
			   int len;
			   while((len = input.read(buffer))!= -1){
			    output.write(buffer, 0, len);
			    System.out.println("len==================>" + len);
			   }
			   data = Base64.encode(output.toByteArray());
			   System.out.println("output lenth=========" + output.toByteArray().length);
			   return data;
		   }catch (Exception e) {
		   }
		   return data;
	   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back returns myheadimageurl, which only a save attempt sets, whereas the back button
		// returns oldheadimageurl.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
	          
			Intent intent = new Intent();
			 intent.putExtra("name", oldusername);
			 intent.putExtra("url", myheadimageurl);
			 UserInfoActivity.this.setResult(RESULT_CANCELED, intent); 		
			finish();
			
		}
		// Returns true for every key, so this activity consumes all key events.
		return true;
	}
	
	public void saveUserinfomation(String username,String nickname,String sex,String country,
			String province,String city,String headurl)
	{
		// sex holds the code "0" to "2" here, which showUserinfo maps back to a label.
		SharedPreferences mysPreferences=getSharedPreferences("userinfo",MODE_PRIVATE);
		SharedPreferences.Editor editor=mysPreferences.edit();
		editor.putString("username", username);
		editor.putString("nickname", nickname);
		editor.putString("sex", sex);
		editor.putString("country", country);
		editor.putString("province", province);
		editor.putString("city", city);
		editor.putString("headurl", headurl);
		editor.commit();
		oldusername = username;
		oldheadimageurl = headurl;
	}
	/**
	 * 关闭软键盘
	 */
	public void hideSoftInput() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
        		InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void showprogressDialog(int text)
	{
		// Each call creates a new dialog, and LoadingDlg keeps only the latest, which
		// dissprogressDialog dismisses.
		LoadingDlg=  new CustomProgressDialog(this, getResources().getString(text));
    	LoadingDlg.setCanceledOnTouchOutside(false);
    	LoadingDlg.show();
	}
	public void dissprogressDialog()
	{
		if(LoadingDlg != null)
		LoadingDlg.dismiss();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop of any running newsaveuserinfo thread.
		isrun = false;
	}
	
	public int getLongin_Type()
	{
		SharedPreferences setting = getSharedPreferences("setLongin_Type",MODE_PRIVATE);
		// An unset type reads as 0, the server-backed profile.
		return setting.getInt("type", 0);
	}
}
