/*
 * Shows a four-page picture guide whose page changes are routed through a Handler that swaps the
 * root layout's background to match each page, and opens the registration or main screen from its
 * two buttons. Setup runs only when MyRuntime reports support: it starts the GlnkClient, resets
 * every stored device's status in the local database and registers each device's _gid with the
 * client. checkFirstRun then reads a first-run flag from preferences. On the first launch the
 * guide stays up; on later launches it jumps to the last page and, after a delay, forwards to the
 * screen chosen by the stored login type.
 */
package com.talretix.lynkn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynknpro.R;

import glnk.client.GlnkClient;
import glnk.rt.MyRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;

public class GuideActivity extends Activity {
	private int[] imageIds;
	private ArrayList<ImageView> images;
	private ArrayList<View> dots;
	private ViewPager mViewPager;
	/**
	 * Index of the page being shown; written by the page listener and by ViewPagerTask, and read
	 * by the handler to move the pager.
	 */
	private int currentItem;
	private ViewPagerAdapter adapter;
	private LinearLayout mainLayout;
	private Button guideSign;
	private Button guideLogin;
	private ScheduledExecutorService scheduledExecutorService;
	private AlphaAnimation myAnimation_Alpha;
	private  LinearLayout buttongb;
	private  SharedPreferences preferences;
	/**
	 * Login types are kept in the "setLonginType" preferences; checkFirstRun sends 1 to
	 * MainActivity and 2 to DeviceListActivity.
	 */
	private static final int INTENT_TO_LOGIN_ACTIVITY=1;
	private static final int INTENT_TO_DEVICE_ACTIVITY=2;
	private LinearLayout guidebg;
	private TextView title;
	/**
	 * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
	 * always counts as more than 2000 ms ago.
	 */
	private long mExitTime;
	private ImageView runImage;
	private ImageView iv_main1;
	private ImageView iv_main2;


	private int oldPosition = 0;

	/**
	 * Maps a message's what (0 to 3, one per guide page) to a landing-page background; any other
	 * value only re-sets the pager position.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			// Moves the pager to currentItem first; when the message comes from onPageSelected the
			// pager is already there, so only the background changes.
			mViewPager.setCurrentItem(currentItem);
			switch(msg.what)
			{

				case 0:
					changeBackground(getResources().getDrawable(R.drawable.landingpage01));

					break;
				case 1:
					changeBackground(getResources().getDrawable(R.drawable.landingpage03));

					break;
				case 2:
					changeBackground(getResources().getDrawable(R.drawable.landingpage05));
					break;
				case 3:
					changeBackground(getResources().getDrawable(R.drawable.landingpage07));
					break;
			}
		};
	};


	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		mainLayout =(LinearLayout) findViewById(R.id.them);
		guideSign =(Button) findViewById(R.id.func_register);//注册按钮
		guideLogin =(Button) findViewById(R.id.func_login);//登录按钮
		buttongb=(LinearLayout) findViewById(R.id.button_back);

		// All views below the button bar, the listeners and the pager are set up only in this
		// branch; when unsupported the screen shows a toast and the buttons get no listeners.
		if (MyRuntime.supported() == true){


			GlnkClient gClient = GlnkClient.getInstance();
            gClient.init(getApplication(), "langtao", "20141101", "1234567890", 0x0001, 0x0001);
            gClient.setStatusAutoUpdate (true);
            // The client is configured and set to auto-update status before start(); ret is only
            // printed, so a failed start does not stop the guide.
            int ret = gClient.start();

			System.out.println("preConnect!!!! ==== "+ ret);
			ArrayList<HashMap<String, Object>> devices= new ArrayList<HashMap<String, Object>>();

			//重置本地设备状态，再读取所有设备
			DBService db = new DBService(GuideActivity.this);
			// Sets _status to 0 for every stored device before the read, so the rows loaded into
			// devices already carry the reset status.
			db.executeSQL("update tb_device set _status=?",new Object[]{0});
			db.queryDevice(devices, "select * from tb_device", null);
			db.close();

			int size = devices.size();
			for(int i=0;i<size;i++){
				HashMap<String, Object> map = devices.get(i);
				System.out.println("map.get(DB.Device.username) ==== "+map.get("_gid"));

				// Appending "" turns the stored value into a String; a row with no _gid adds the
				// text "null".
				gClient.addGID(map.get("_gid")+"");
			}

			guideSign.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuideActivity.this,SignActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					// The guide is finished after the transition so Back from the next screen does
					// not return to it.
					finish();
				}
			});



			guideLogin.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					System.out.println("-------------------->\ufffd\ufffd\ufffd\u06b5\ufffd\u00bc");
					Intent intent = new Intent(GuideActivity.this,MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					finish();
				}
			});

			// Four pages, matching the four cases in the handler and in onPageSelected.
			imageIds = new int[]{R.drawable.guidepager01,R.drawable.guidepager02,R.drawable.guidepager03,R.drawable.guidepager04};// 引导页图片


			images =  new ArrayList<ImageView>();


			for (int i = 0; i < imageIds.length; i++) {      // 设置viewpager中要显示的图片
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setBackgroundResource(imageIds[i]);
				images.add(imageView);
			}


			mViewPager = (ViewPager) findViewById(R.id.vp);
			adapter = new ViewPagerAdapter();
			// The adapter reads images, so the list must be filled before it is attached.
			mViewPager.setAdapter(adapter);


			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					oldPosition = position;
					currentItem = position;
					System.out.println("----------------------change"+currentItem);

					Message message = new Message();
					// Page index n is sent as what = n for n from 0 to 3; any other index sends
					// nothing.
					switch(currentItem)
					{
						case 0:
							message.what = 0;
							handler.sendMessage(message);
							break;
						case 1:
							message.what = 1;
							handler.sendMessage(message);
							break;
						case 2:
							message.what = 2;
							handler.sendMessage(message);
							break;
						case 3:
							message.what = 3;
							handler.sendMessage(message);
							break;
					}


				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Called last because a repeat launch moves the pager and hides the button bar, which
			// both need the views set up above.
			checkFirstRun();
		}
		else{
			Toast.makeText(this, R.string.phone_not_surport, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void changeBackground(Drawable background) {
		// The NewApi suppression covers View.setBackground, which lint flags for older API levels.
		this.mainLayout.setBackground(background);
	}

	/**
	 * Serves the prebuilt ImageViews by position; instantiateItem adds the same instance it
	 * returns as the page key, so the identity test in isViewFromObject matches it and destroyItem
	 * can remove it.
	 */
	private class ViewPagerAdapter extends PagerAdapter{         //ViewPager的adapter

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {

			view.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup  view, int position)  {
			view.addView(images.get(position));
			return images.get(position);
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isKey=true;
		//判断系统按键是否按下的是BACK返回按键
		if(keyCode==KeyEvent.KEYCODE_BACK){

			// Double-press to exit: a press at t shows the toast and stores t; a second press at
			// t+1500 ms falls into the else branch and exits, while one at t+2500 ms shows the
			// toast again and restarts the window.
			if((System.currentTimeMillis()-mExitTime) > 2000){
				Toast.makeText(this,R.string.logout, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{

				ActivityManager activityMgr= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Asks the ActivityManager to kill that package's background processes before the
				// activity finishes.
				activityMgr.killBackgroundProcesses("com.talretix.lynkn");


				finish();
			}
		}else{
			isKey=super.onKeyDown(keyCode, event);
		}

		// Back is always reported as handled; other keys return whatever the superclass decides.
		return isKey;

	}

	/**
	 * 创建对话框
	 */
	private void createDialog(){
		//创建对话框                                      
		final AlertDialog dlg = new AlertDialog.Builder(GuideActivity.this).create();
		// Not cancelable, so only the two buttons close it; the custom layout is placed on the
		// dialog's window after show().
		dlg.setCancelable(false);
		//显示对话框
		dlg.show();
		//获取窗口管理器  
		Window window = dlg.getWindow();
		//设置窗口展现的视图界面    
		window.setContentView(R.layout.quitedialog);
		//确定按钮
		Button  ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
				// OK ends the whole process after finishing, not just this activity; Cancel only
				// dismisses.
				System.exit(0);
			}
		});
		//取消按钮
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				return;
			}
		});
	}
	public void checkLogined(){

		// Sends a fixed ua and stoken as a JSON body built by string concatenation, then checks
		// the login state returned by Function.
		final String url = UrlData.CHECKLOGIN;
		final String stoken="1";
		String content;
		content = "{\"ua\":\"10000000000\","
				+"\"stoken\":\""+stoken+"\"}";
		System.out.println("content - --------------------->"+content);
		final Function function=new Function();
		try {
			function.connectServer(url, content,8);
			// The reply is read on a fixed 2000 ms delay on the main thread, not through a
			// callback from connectServer.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					int fid=CodeCUtils.stringToint(function.getLoginState());
					System.out.println("fid---------------------->"+fid);
					// State 1 opens the device list and closes this screen; state 2 and any other
					// value leave the guide as it is.
					switch(fid)
					{
						case 1:
							System.out.println("用户在线");
							Intent intent = new Intent(GuideActivity.this,DeviceListActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							System.out.println("用户离线");
							break;
					}
				}}, 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkFirstRun() {
		boolean isFirstRun = true;
		// The first-run flag lives in the "shared" preferences under "isFirstRuning", and is true
		// when absent.
		SharedPreferences sharedPreferences = getSharedPreferences("shared", MODE_PRIVATE);
		isFirstRun = sharedPreferences.getBoolean("isFirstRuning", true);

		SharedPreferences.Editor editor= sharedPreferences.edit();
		if(isFirstRun){

			editor.putBoolean("isFirstRuning", false);
			editor.commit();
			// On the first run the flag is cleared and login type 1 is stored, and the guide stays
			// up for the user to page through.
			setLonginType(INTENT_TO_LOGIN_ACTIVITY);

		}
		else{
			editor.putBoolean("isFirstRuning", false);
			editor.commit();
			final Intent intent = new Intent();
			// The first run stores type 1, so later launches go to MainActivity unless type 2 has
			// since been stored.
			switch(getLonginType())
			{//用于判断是否已经登录
				case INTENT_TO_LOGIN_ACTIVITY:
					intent.setClass(GuideActivity.this, MainActivity.class);
					break;
				case INTENT_TO_DEVICE_ACTIVITY:
					intent.setClass(GuideActivity.this, DeviceListActivity.class);
					break;
			}
			if(intent!=null)
			{
				// With four pages, index 4 is past the end; ViewPager clamps it to the last page,
				// index 3.
				mViewPager.setCurrentItem(4);
				buttongb.setVisibility(View.GONE);
				// The chosen activity starts 1000 ms later with a fade, and the guide finishes so
				// Back does not return to it.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

					}
				}, 1000);
			}
		}
	}

	public void setLonginType(int type)
	{//保存登录类型
		// Writes synchronously with commit(), so getLonginType sees the value right away.
		SharedPreferences userPreferences = getSharedPreferences("setLonginType", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=userPreferences.edit();
		editor.putInt("type", type);
		editor.commit();
	}

	public int  getLonginType()
	{//返回登录类型
		SharedPreferences userPreferences = getSharedPreferences("setLonginType", Activity.MODE_PRIVATE);
		// Returns 0 when no type has been stored yet.
		return userPreferences.getInt("type", 0);

	}
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Steps the page cyclically, e.g. 3 becomes (3 + 1) % 4 = 0; the empty message has
			// what 0, so the handler moves the pager and sets the first landing-page background.
			currentItem = (currentItem + 1) % imageIds.length;
			handler.obtainMessage().sendToTarget();
		}

	}


}
