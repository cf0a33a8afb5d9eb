/*
 * Shows a device's settings menu. Most rows open another settings screen, passing along the
 * device's login; time sync, factory reset and reboot instead ask for confirmation and then send a
 * single request over a GlnkChannel. Confirming shows a progress dialog, records the request type
 * in curType and opens the channel; when the channel reports authorization, packetSetRepMsg builds
 * the payload for curType and setRep sends it. The device's reply arrives in onIOCtrl, which
 * closes the progress dialog and, for a set response, posts a result code to handler so a toast
 * appears. Only one channel is kept in liveChannel; each new request and onDestroy stop and
 * release it.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataChannel;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.media.GlnkDataSource;

import java.util.Arrays;

public class DevSettingActivity extends Activity implements DeviceSettingInterface{

	private ImageView back;
	private LinearLayout network_setting, video_setting,record_setting,update_setting,alarm_setting,
	reset_setting,restart_setting,version_setting,user_setting;
	/**
	 * Result codes posted from onIOCtrl to handler, one for each request type that ends in a
	 * success toast.
	 */
	private static final int GET_UPDATE_TIME_RESULT = 1;
	private static final int GET_RESET_RESULT  = 2;
	private static final int GET_RESTART_RESULT = 3;
	private TextView devnameTextView;
	private CustomProgressDialog LoadingDlg;
	/**
	 * Filled again on every getPhoneTime call; only the formatted string leaves that method.
	 */
	private String cureenttime;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int hour;
	private int minute;
	private int second;
	/**
	 * Device identity and login are copied from the launching intent, forwarded to the sub-screens
	 * and used as channel metadata.
	 */
	private String uid = "", did = "", user = "", pwd = "", devname="";
	private int streamType = 0;
	/**
	 * Overwritten in onCreate from the "channalType" extra, so 2 holds only until then.
	 */
	private int channelType = 2;
	private DataChannel multiChannel = null;
	private int channel = 0;
	private GlnkDataSource source;
	/**
	 * The channel opened for the latest confirmed request; it stays null until the first
	 * confirmation.
	 */
	private GlnkChannel liveChannel = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_setting);
		initUI();
		// getExtras() is dereferenced directly, so the launching intent must carry a bundle; a
		// missing key leaves the string null or the int 0.
		uid = getIntent().getExtras().getString("uid");
		did = getIntent().getExtras().getString("did");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		devname = getIntent().getExtras().getString("devname");
		channel = getIntent().getExtras().getInt("channel");
		channelType = getIntent().getExtras().getInt("channalType");
		System.out.println("uid=========="+uid+"::"+user);
		devnameTextView.setText(devname);
		System.out.println("channel======================"+channel);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every row and the back arrow share one listener, which tells them apart by view id; that
	 * field is initialized when the activity is constructed, so it is non-null here.
	 */
	private void initUI() {
		back = (ImageView) findViewById(R.id.dev_setting_back);
		network_setting = (LinearLayout) findViewById(R.id.dev_setting_network);
		video_setting = (LinearLayout) findViewById(R.id.dev_setting_video);
		record_setting = (LinearLayout) findViewById(R.id.dev_setting_record);
		user_setting = (LinearLayout) findViewById(R.id.dev_setting_user);
		update_setting = (LinearLayout) findViewById(R.id.dev_setting_update);
		alarm_setting = (LinearLayout) findViewById(R.id.dev_setting_alarm);
		reset_setting = (LinearLayout) findViewById(R.id.dev_setting_reset);
		restart_setting = (LinearLayout) findViewById(R.id.dev_setting_restart);
		version_setting = (LinearLayout) findViewById(R.id.dev_setting_dev_version);
		devnameTextView = (TextView) findViewById(R.id.dev_setting_devname);
		back.setOnClickListener(myOnClickListener);
		network_setting.setOnClickListener(myOnClickListener);
		video_setting.setOnClickListener(myOnClickListener);
		record_setting.setOnClickListener(myOnClickListener);
		user_setting.setOnClickListener(myOnClickListener);
		alarm_setting.setOnClickListener(myOnClickListener);
		reset_setting.setOnClickListener(myOnClickListener);
		restart_setting.setOnClickListener(myOnClickListener);
		version_setting.setOnClickListener(myOnClickListener);
		update_setting.setOnClickListener(myOnClickListener);
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Navigation rows each build a fresh bundle with uid, user, pwd and channalType; the
			// user row also passes did, devname and channel. The three device-action rows open a
			// confirm dialog instead of a screen.
			switch (v.getId()) {
			case R.id.dev_setting_back:
				finish();
				break;
			case R.id.dev_setting_network:
				Intent intent = new Intent(DevSettingActivity.this,
						NetWorkSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putInt("channalType", channelType);
				intent.putExtras(bundle);
				startActivity(intent);
				// overridePendingTransition has to follow startActivity directly to apply to this
				// launch.
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.dev_setting_video:
				intent = new Intent(DevSettingActivity.this,
						VideoSettingActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putInt("channalType", channelType);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.dev_setting_record:
				intent = new Intent(DevSettingActivity.this,
						RecordSettingActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putInt("channalType", channelType);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.dev_setting_user:
				intent = new Intent(DevSettingActivity.this,
						UserSettingActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("did", did);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putString("devname", devname);
				bundle.putInt("channalType", channelType);
				bundle.putInt("channel",channel);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.dev_setting_update:
				createUpdateDialog();
				break;
			case R.id.dev_setting_reset:
				createResetDialog();
				break;
			case R.id.dev_setting_restart:
				createRestartDialog();
				break;
			case R.id.dev_setting_alarm:
				intent = new Intent(DevSettingActivity.this,
						AlarmSettingActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putInt("channalType", channelType);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.dev_setting_dev_version:
				intent = new Intent(DevSettingActivity.this,
						DevVersionActivity.class);
				bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", user);
				bundle.putString("pwd", pwd);
				bundle.putInt("channalType", channelType);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

    @Override
    public void createChannel() {
		// 先停掉并释放上一次确认时打开的channel
		if(liveChannel != null){
			liveChannel.stop();
			liveChannel.release();
		}
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		// Connects with this device's uid and login; the remaining arguments are fixed values.
		liveChannel.setMetaData(uid, user, pwd, 0, 2, 2);
		// The request is not sent here; it goes out from onAuthorized once the channel reports
		// authorization.
		liveChannel.start();
	}
    
    /**
     * Channel callbacks: most of them only log, onAuthorized sends the pending request and
     * onIOCtrl handles the device's reply.
     */
    class MyLiveDataSource extends DataSourceListener2{
		@Override
		public void onConnecting() {
			System.out.println("onConnecting========================");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			
		}

		@Override
		public void onDisconnected(int errno) {
			// A disconnect ends the wait without any toast, so the user only sees the progress
			// dialog close.
			dissprogressDialog();
			System.out.println("onDisconnected========================"+errno);
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== "+result);
			// The result value is only logged; the payload for curType is built and sent in either
			// case.
			setRep(packetSetRepMsg());
		}

		@Override
		public void onDataRate(int bytes) {
			System.out.println("onDataRate: " + bytes);
		}

		@Override
		public void onAVStreamFormat(byte[] data) {
			System.out.println("onAVStreamFormat:  " + Arrays.toString(data));
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp,
				boolean isKeyFrame) {
			System.out.println("onVideoData:  " + data.length);
		}

		@Override
		public void onAudioData(byte[] data, int timestamp) {
			System.out.println("onAudioData:  " + data.length);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			System.out.println("onIOCtrlByManu:  " + data.length);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			System.out.println("type ======= "+ type +"onIOCtrl:  " + Arrays.toString(data));
			// The reply is handed to analysisGetRespData before the progress dialog closes, so
			// anything added there runs first.
			analysisGetRespData(type,data);
			dissprogressDialog();
			// 312: 设备对设置请求的应答
			if(type==TLV_T_CONFIG_SET_RSP){
				System.out.println("更新时间成功");
				// If curType matches none of the cases, what stays 0, which handler ignores.
				Message msges = new Message();
				switch(curType){
				case TLV_T_UPDATE_TIME_REQ :
					msges.what = GET_UPDATE_TIME_RESULT;
					break;
				case TLV_T_FACTORY_SET_REQ :
					msges.what = GET_RESET_RESULT;
					break;
				case TLV_T_DEVICE_REBOOT_REQ:
					msges.what = GET_RESTART_RESULT;
					break;
				}
				// Posting instead of toasting here makes the toast run on the thread whose looper
				// the handler was created on.
				handler.sendMessage(msges);
			}
		}
    }

	/**
	 * Non-cancelable, so only the two buttons close it. show() comes before setContentView so the
	 * custom layout replaces the dialog's built-in content rather than being overwritten when the
	 * dialog is first created.
	 */
	private void createUpdateDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.updatetimedialog);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress dialog is shown first so a reply or disconnect has one to close;
				// curType, set just after createChannel, must be in place before onAuthorized
				// reads it.
				showprogressDialog(R.string.dev_setting_updating_time);
				createChannel();
				curType = TLV_T_UPDATE_TIME_REQ;
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Same flow as createUpdateDialog, but with the factory-reset layout, progress text and
	 * request type.
	 */
	private void createResetDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.resetdialog);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showprogressDialog(R.string.dev_setting_reset_ing);
				createChannel();
				curType = TLV_T_FACTORY_SET_REQ;
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Same flow as createUpdateDialog, but with the reboot layout, progress text and request type.
	 */
	private void createRestartDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.restartdialog);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showprogressDialog(R.string.dev_setting_restart_ing);
				createChannel();
				curType = TLV_T_DEVICE_REBOOT_REQ;
				dlg.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	@Override
	public void setRep(byte[] data) {
		liveChannel.sendData(curType, data);
	}
	

	// 当前请求类型: 537 更新时间, 509 恢复出厂, 511 重启
	int curType=0;
	@Override
	public byte[] packetSetRepMsg() {
		byte[] data = new byte[1];
		switch(curType){
		case TLV_T_UPDATE_TIME_REQ :
			 data = new byte[32];
		  		// The phone time is read when the request goes out, not when the screen opened.
		  		cureenttime = getPhoneTime();
		  		byte[] bValue = FormatTransfer.stringToBytes(cureenttime);
		  		// The formatted time is 19 characters; bytes after the copied ones stay zero, and
		  		// arraycopy throws if the converted bytes exceed 32.
		  		System.arraycopy(bValue, 0, data, 0, bValue.length);
			break;
		case TLV_T_FACTORY_SET_REQ :
			System.out.println("=======================re set");
			break;
		case TLV_T_DEVICE_REBOOT_REQ :
			System.out.println("=======================re start");
			break;
		}
		return data;
	}

	/**
	 * Left empty; no code in this class calls it.
	 */
	@Override
	public void analysisSetRespData(int type, byte[] data) {
	}

	@Override
	public void getRep(byte[] data) {
	}

	@Override
	public byte[] packetGetRepMsg() {
		byte[] data = new byte[1];
		return data;
	}

	/**
	 * Left empty, yet onIOCtrl calls it for every reply.
	 */
	@Override
	public void analysisGetRespData(int type, byte[] data) {
	}

	/**
	 * Reads the current local time into the date fields and joins them as year_MM_DD_HH_mm_ss,
	 * zero-padding any part below 10. For example, month field 2, day 7 and 9:05:30 give
	 * <year>_03_07_09_05_30.
	 */
	public String getPhoneTime() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间
		mYear = t.year;
		mMonth =t.month + 1; // month 从0开始
		mDay = t.monthDay;
		hour = t.hour; // 24小时制
		minute = t.minute;
		second = t.second;
		String hourString = "";
		String mimuteString = "";
		String secodString = "";
		String time = "";
		if (hour < 10)
			hourString = "0" + hour;
		else
			hourString = "" + hour;
		if (minute < 10)
			mimuteString = "0" + minute;
		else
			mimuteString = "" + minute;
		if (second < 10)
			secodString = "0" + second;
		else
			secodString = "" + second;
		time = hourString + "_" + mimuteString + "_" + secodString;

		String mMonthString = "";
		String mDayString = "";
		String date = "";
		if (mMonth < 10)
			mMonthString = "0" + mMonth;
		else
			mMonthString = "" + mMonth;
		if (mDay < 10)
			mDayString = "0" + mDay;
		else
			mDayString = "" + mDay;
		date = mYear + "_" + mMonthString + "_" + mDayString + "_" + time;
		System.out.println("datesss data:" + date);
		return date;
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on that thread; any
	 * code other than the three result codes, 0 included, does nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GET_UPDATE_TIME_RESULT :
				showToast(R.string.dev_setting_updating_time_success);
				break;
			case GET_RESET_RESULT :
				showToast(R.string.dev_setting_reset_success);
				break;
			case GET_RESTART_RESULT :
				showToast(R.string.dev_setting_restart_success);
				break;
			}
		}
	};

	/**
	 * Each call creates a new dialog and overwrites LoadingDlg, so dissprogressDialog reaches only
	 * the most recent one.
	 */
	public void showprogressDialog(int strid) {
		LoadingDlg = new CustomProgressDialog(this, getResources().getString(
				strid));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		// The null check covers a reply or disconnect that arrives before any progress dialog has
		// been shown.
		if (LoadingDlg != null)
			LoadingDlg.dismiss();
	}

	public void showToast(int content) {
		Toast.makeText(DevSettingActivity.this, content, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Only the last channel created is still open (createChannel releases the one before it);
	 * release follows stop, as the existing note requires.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(liveChannel != null){
			liveChannel.stop();//先stop再release
			liveChannel.release();
		}
	}
}
