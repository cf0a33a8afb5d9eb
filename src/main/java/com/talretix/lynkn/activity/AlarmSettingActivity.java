/*
 * Lets the user view and change a camera's alarm settings for three request types (motion, hide
 * and loss detection) over a GlnkChannel. On start it opens a channel with the uid, user and pwd
 * extras. Once authorized, it sends three GET requests and decodes the replies into int flag
 * fields. It then posts to a main-thread Handler, which sets the toggle buttons from those fields.
 * Toggle changes write back into the same fields, and Save flips the shared get flag and reopens
 * the channel, so the next authorization sends three SET requests built from them; curType must be
 * set before each packet and send call, since both read it.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.Arrays;

public class AlarmSettingActivity extends Activity implements
		DeviceSettingInterface, CompoundButton.OnCheckedChangeListener {
	/**
	 * Replaced on every createChannel call and released in onDestroy; setRep and getRep use it
	 * without a null check.
	 */
	private GlnkChannel liveChannel = null;
	/**
	 * Request type shared by the packet builders and the send methods; onAuthorized sets it before
	 * each build-and-send pair.
	 */
	private int curType = 0;

	private ImageView back;
	private ToggleButton alarmbutton1,videobutton1,takepicbutton1;
	private ToggleButton alarmbutton2,videobutton2,takepicbutton2;
	private ToggleButton lostButton,moveAlarm,videoAlarm;

	private LinearLayout save;

	private CustomProgressDialog LoadingDlg;// 读取dialog

	/**
	 * Motion-group flags, filled from the device reply or from the toggles; the handler treats 1
	 * as on and any other value as off.
	 */
	private int alarmflag, recordflag, snapflag;
	/**
	 * The same three flags for the hide request type, read and written at the same byte offsets.
	 */
	private int alarmflag1, recordflag1, snapflag1;
	private int lostflag;
	private int enableflag;
	private int enableflag1;
	
	/**
	 * True until the first Save; selects GET or SET requests in onAuthorized and decides whether
	 * onIOCtrl decodes replies. Nothing sets it back to true.
	 */
	private boolean get = true;
	
	private String uid = "";
	private String user = "";
	private String pwd = "";
	private static final int GET_DEV_ALARM_CONGIG = 0x0001;
	private static final int SET_DEV_ALARM_CONGIG = 0x0002;
	
	/**
	 * Limits the success toast to one per activity instance; it is never reset, so later saves
	 * show no toast.
	 */
	private int toastcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);

		initUI();
		// Extras are read after initUI but before createChannel, which needs them; launching
		// without extras makes getExtras() return null and this line throws.
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");

		createChannel();

	}

	private void initUI() {
		alarmbutton1 = (ToggleButton) findViewById(R.id.alarm_setting_alarm);
		videobutton1 = (ToggleButton) findViewById(R.id.alarm_setting_take_video);
		takepicbutton1 = (ToggleButton) findViewById(R.id.alarm_setting_take_pic);
		alarmbutton2 = (ToggleButton) findViewById(R.id.alarm_setting_alarm01);
		videobutton2 = (ToggleButton) findViewById(R.id.alarm_setting_take_video01);
		takepicbutton2 = (ToggleButton) findViewById(R.id.alarm_setting_take_pic01);
		
		lostButton = (ToggleButton) findViewById(R.id.alarm_setting_lost);
		back = (ImageView) findViewById(R.id.alarm_setting_back);
		save = (LinearLayout) findViewById(R.id.alarm_setting_save);

		moveAlarm = (ToggleButton) findViewById(R.id.alarm_move_alarm);
		videoAlarm = (ToggleButton) findViewById(R.id.alarm_video_alarm);
		
		back.setOnClickListener(myOnClickListener);
		save.setOnClickListener(myOnClickListener);
		alarmbutton1.setOnCheckedChangeListener(this);
		videobutton1.setOnCheckedChangeListener(this);
		takepicbutton1.setOnCheckedChangeListener(this);
		alarmbutton2.setOnCheckedChangeListener(this);
		videobutton2.setOnCheckedChangeListener(this);
		takepicbutton2.setOnCheckedChangeListener(this);
		lostButton.setOnCheckedChangeListener(this);
		moveAlarm.setOnCheckedChangeListener(this);
		videoAlarm.setOnCheckedChangeListener(this);
	}
	


	@Override
	public void createChannel() {
		// Stopping and releasing the previous channel keeps one connection open, so a Save
		// reconnects from scratch and onAuthorized runs again.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
		// A fresh listener per channel; it reads the activity's get field when callbacks arrive,
		// not when it is created.
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, user, pwd, 0, 2,
				2);
		liveChannel.start();
	}

	class MyLiveDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {
			// Creating and showing the dialog is posted to the UI thread with runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					showprogressDialog(R.string.loadding);
				}
			});
			System.out.println("onConnecting==========================");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onDisconnected(int errcode) {
			dissprogressDialog();
			System.out.println("onDisconnected=========================="
					+ errcode);
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== " + result);
			
			// In get mode the three read requests go out back to back; each reply arrives
			// separately through onIOCtrl.
			if (get) {
				System.out.println("onAuthorized ===== get");
				curType = TLV_T_MOTION_DETECT_CONFIG_GET_REQ;
				getRep(packetGetRepMsg());
				
				curType = TLV_T_HIDE_DETECT_CONFIG_GET_REQ;
				getRep(packetGetRepMsg());
				
				curType = TLV_T_LOSS_DETECT_CONFIG_GET_REQ;
				getRep(packetGetRepMsg());
			} else {
				// After Save the same three types are written from the current flag fields;
				// packetSetRepMsg picks its layout by curType, so curType must change before each
				// call.
				System.out.println("onAuthorized ===== set");
				curType = TLV_T_MOTION_DETECT_CONFIG_SET_REQ;
				setRep(packetSetRepMsg());
				
				curType = TLV_T_HIDE_DETECT_CONFIG_SET_REQ;
				setRep(packetSetRepMsg());
				
				curType = TLV_T_LOSS_DETECT_CONFIG_SET_REQ;
				setRep(packetSetRepMsg());
				
			}
		}

		@Override
		public void onDataRate(int bytesPersecond) {
			System.out.println("onDataRate: " + bytesPersecond);

		}

		@Override
		public void onAVStreamFormat(byte[] data) {
			System.out.println("onAVStreamFormat:  " + Arrays.toString(data));

		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp,
				boolean isIFrame) {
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
			System.out.println("type === " + type + "onIOCtrl:  "
					+ Arrays.toString(data));
			// Replies are decoded only before the first Save; in set mode a reply just dismisses
			// the dialog and may raise the toast.
			if(get){
				analysisGetRespData(type, data);
			}
			dissprogressDialog();
			// The set reply is taken here as the acknowledgement of a write. Posting to the handler
			// keeps the toast off this callback's thread.
			if (type==TLV_T_CONFIG_SET_RSP) {
				Message message = new Message();
				message.what = SET_DEV_ALARM_CONGIG;
				handler.sendMessage(message);
			}

		}

	}

	@Override
	public void setRep(byte[] data) {
		// Sends whatever packetSetRepMsg built for the current curType.
		liveChannel.sendData(curType, data);

	}

	@Override
	public byte[] packetSetRepMsg() {
		// Stays null if curType matches none of the three set types.
		byte message[] = null;
		// byte layout: enable at 5, record at 8, alarm at 16, snap at 28
		int i = 5;
		int j = 8;
		int toSnap = 12;
		// Every other byte of the 32 stays zero because Java zero-fills new arrays; only the four
		// flag offsets are written.
		if (curType == TLV_T_MOTION_DETECT_CONFIG_SET_REQ) {
			message = new byte[32];
			message[i] = (byte) enableflag;
			message[j] = (byte) recordflag;
			message[j + 8] = (byte) alarmflag;
			message[j + 8 + toSnap] = (byte) snapflag;
			System.out.println("al=====================" + enableflag);
			System.out.println("al=====================" + recordflag);
			System.out.println("al=====================" + alarmflag);
			System.out.println("al=====================" + snapflag);
		} else if(curType == TLV_T_HIDE_DETECT_CONFIG_SET_REQ){
			message = new byte[32];
			message[i] = (byte) enableflag1;
			message[j] = (byte) recordflag1;
			message[j + 8] = (byte) alarmflag1;
			message[j + 8 + toSnap] = (byte) snapflag1;
		}else if(curType == TLV_T_LOSS_DETECT_CONFIG_SET_REQ){
			// The loss request carries fixed bytes, 1 for enable and record and 0 for snap; only
			// the alarm byte comes from lostflag.
			message = new byte[32];
			message[i] = 0x01;
			message[j] = 0x01;
			message[j + 8] = (byte) lostflag;
			message[j + 8 + toSnap] = 0x00;
		}
		
		System.out.println("send data is:" + Arrays.toString(message));
		return message;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {

	}

	@Override
	public void getRep(byte[] data) {
		// Uses the same curType as the set path; the request body from packetGetRepMsg does not
		// vary by type.
		liveChannel.sendData(curType, data);
	}

	@Override
	public byte[] packetGetRepMsg() {
		// The read request body is eight zero bytes for each of the three types.
		byte[] message = new byte[8];
		message[4] = 0x00;
		return message;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
		// Offsets are built up step by step: i = 0 + 5 gives enable, i = 5 + 3 = 8 gives record, i
		// + j = 16 gives alarm, i + j + toSnap = 28 gives snap. A reply shorter than 29 bytes
		// therefore throws ArrayIndexOutOfBoundsException.
		int i = 0;
		int k = 5;
		int toRecord = 3;
		int j = 8;
		int toSnap = 12;
		int m_enable;
		int m_alarm;
		int m_record;
		int m_snap;

		// One message is prepared on every call, but only the loss case sends it.
		Message message = new Message();
		message.what = GET_DEV_ALARM_CONGIG;
		
		switch (type) {
		case TLV_T_MOTION_DETECT_CONFIG_GET_RESP:
			i = i + k;
			// Java bytes are signed and are stored unchanged; the handler only tests for 1, so any
			// other value shows as off.
			m_enable = data[i];
			i = i + toRecord;
			System.out.println("m_enable == " + m_enable);

			m_record = data[i];
			System.out.println("m_record == " + m_record);

			m_alarm = data[i + j];
			System.out.println("m_alarm == " + m_alarm);

			m_snap = data[i + j + toSnap];
			System.out.println("m_snap == " + m_snap);
			alarmflag = m_alarm;
			recordflag = m_record;
			snapflag = m_snap;
			enableflag = m_enable;
			break;
			
		case TLV_T_HIDE_DETECT_CONFIG_GET_RESP:
			i = i + k;
			m_enable = data[i];
			i = i + toRecord;
			System.out.println("h_enable == " + m_enable);

			m_record = data[i];
			System.out.println("h_record == " + m_record);

			m_alarm = data[i + j];
			System.out.println("h_alarm == " + m_alarm);

			m_snap = data[i + j + toSnap];
			System.out.println("h_snap == " + m_snap);
			alarmflag1 = m_alarm;
			recordflag1 = m_record;
			snapflag1 = m_snap;
			enableflag1 = m_enable;
			break;
			
		case TLV_T_LOSS_DETECT_CONFIG_GET_RESP:
			i = i + k;
			// The loss reply's enable byte is not read; enable is taken as 1, matching the fixed
			// enable byte packetSetRepMsg writes for this type.
			m_enable = 1;
			i = i + toRecord;
			System.out.println("l_enable == " + m_enable);

			m_record = data[i];
			System.out.println("l_record == " + m_record);

			m_alarm = data[i + j];
			System.out.println("l_alarm == " + m_alarm);

			m_snap = data[i + j + toSnap];
			System.out.println("l_snap == " + m_snap);
			// Only the alarm byte is kept for loss detection; record and snap are read and logged
			// but not stored.
			lostflag = m_alarm;
			// The UI refresh is triggered only by the loss reply; motion or hide fields whose
			// reply has not arrived by then keep their previous values, initially 0.
			handler.sendMessage(message);
			break;
		}
		
	}
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alarm_setting_back:
				finish();
				break;
			case R.id.alarm_setting_save:
				saveAlarmSetting();
				break;
			}
		}
	};

	public void showToast(int text){
		Toast.makeText(AlarmSettingActivity.this, text, Toast.LENGTH_SHORT).show();
	}	
	
	public void showprogressDialog(int text) {
		// Dismissing first keeps one dialog on screen, since LoadingDlg is then overwritten with
		// the new one.
		dissprogressDialog();
		LoadingDlg = new CustomProgressDialog(this, getResources().getString(
				text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}
	
	public void dissprogressDialog() {
		// LoadingDlg is null until the first showprogressDialog, so the check skips earlier calls;
		// the reference is kept after dismiss and dismissed again on later calls.
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}
	
	private void saveAlarmSetting() {
		// The dialog is dismissed again in onIOCtrl when a reply arrives, or in onDisconnected.
		showprogressDialog(R.string.alarm_setting_ing);
		// Order matters: get must be false before createChannel, because the new channel's
		// onAuthorized reads it to choose SET requests.
		get = false;
		createChannel();
	}
	
	/**
	 * Created as a field initializer on the main thread, so it uses the main looper and its view
	 * updates run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GET_DEV_ALARM_CONGIG) {
				System.out.println("=====================hhhhhhhhhhhhhhhhh1:"+ alarmflag);
				System.out.println("=====================hhhhhhhhhhhhhhhhh2:"+ recordflag);
				System.out.println("=====================hhhhhhhhhhhhhhhhh3:"+ snapflag);
				System.out.println("=====================hhhhhhhhhhhhhhhhh4:"+ alarmflag1);
				System.out.println("=====================hhhhhhhhhhhhhhhhh5:"+ recordflag1);
				System.out.println("=====================hhhhhhhhhhhhhhhhh6:"+ snapflag1);
				System.out.println("=====================hhhhhhhhhhhhhhhhh7:"+ lostflag);
				System.out.println("=====================hhhhhhhhhhhhhhhhh8:"+ enableflag);
				System.out.println("=====================hhhhhhhhhhhhhhhhh9:"+ enableflag1);
				// Each group's enable toggle also decides whether its three action toggles can be
				// clicked.
				if(enableflag == 1){
					// setChecked fires onCheckedChanged only when the state changes; that listener
					// then writes the same flag value back and sets clickability again.
					moveAlarm.setChecked(true);
					alarmbutton1.setClickable(true);
					videobutton1.setClickable(true);
					takepicbutton1.setClickable(true);
				}else {
					moveAlarm.setChecked(false);
					alarmbutton1.setClickable(false);
					videobutton1.setClickable(false);
					takepicbutton1.setClickable(false);
				}
				
				if(enableflag1 == 1){
					videoAlarm.setChecked(true);
					alarmbutton2.setClickable(true);
					videobutton2.setClickable(true);
					takepicbutton2.setClickable(true);
				}else {
					videoAlarm.setChecked(false);
					alarmbutton2.setClickable(false);
					videobutton2.setClickable(false);
					takepicbutton2.setClickable(false);
				}
				
				if (alarmflag == 1) {
					alarmbutton1.setChecked(true);
				} else {
					alarmbutton1.setChecked(false);
				}

				if (recordflag == 1) {
					videobutton1.setChecked(true);
				} else {
					videobutton1.setChecked(false);
				}

				if (snapflag == 1) {
					takepicbutton1.setChecked(true);
				} else {
					takepicbutton1.setChecked(false);
				}

				if (alarmflag1 == 1) {
					alarmbutton2.setChecked(true);
				} else {
					alarmbutton2.setChecked(false);
				}

				if (recordflag1 == 1) {
					videobutton2.setChecked(true);
				} else {
					videobutton2.setChecked(false);
				}

				if (snapflag1 == 1) {
					takepicbutton2.setChecked(true);
				} else {
					takepicbutton2.setChecked(false);
				}

				if (lostflag == 1) {
					lostButton.setChecked(true);
				} else {
					lostButton.setChecked(false);
				}
			}
			
			if (msg.what == SET_DEV_ALARM_CONGIG) {
				// onIOCtrl may post this for each set reply; only the first one shows the toast.
				if(toastcount == 0){
					showToast(R.string.record_setting_update_success);
					toastcount = 1;
				}
			}
		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each toggle writes 1 or 0 into its flag field; nothing is sent until Save, which builds
		// the packets from these fields.
		switch (buttonView.getId()) {
		// Turning a group off leaves its action flags as they were but makes their toggles
		// unclickable; those flags are still sent on Save.
		case R.id.alarm_move_alarm:
			if (isChecked) {
				enableflag = 1;
				alarmbutton1.setClickable(true);
				videobutton1.setClickable(true);
				takepicbutton1.setClickable(true);
			} else {
				enableflag = 0;
				alarmbutton1.setClickable(false);
				videobutton1.setClickable(false);
				takepicbutton1.setClickable(false);
			}
			break;
		case R.id.alarm_setting_alarm:
			if (isChecked) {
				alarmflag = 1;
			} else {
				alarmflag = 0;
			}
			break;
		case R.id.alarm_setting_take_video:
			if (isChecked) {
				recordflag = 1;
			} else {
				recordflag = 0;
			}
			break;
		case R.id.alarm_setting_take_pic:
			if (isChecked) {
				snapflag = 1;
			} else {
				snapflag = 0;
			}
			break;
		case R.id.alarm_video_alarm:
			if (isChecked) {
				enableflag1 = 1;
				alarmbutton2.setClickable(true);
				videobutton2.setClickable(true);
				takepicbutton2.setClickable(true);
			} else {
				enableflag1 = 0;
				alarmbutton2.setClickable(false);
				videobutton2.setClickable(false);
				takepicbutton2.setClickable(false);
			}
			break;
		case R.id.alarm_setting_alarm01:
			if (isChecked) {
				alarmflag1 = 1;
			} else {
				alarmflag1 = 0;
			}
			break;
		case R.id.alarm_setting_take_video01:
			if (isChecked) {
				recordflag1 = 1;
			} else {
				recordflag1 = 0;
			}
			break;
		case R.id.alarm_setting_take_pic01:
			if (isChecked) {
				snapflag1 = 1;
			} else {
				snapflag1 = 0;
			}
			break;
		case R.id.alarm_setting_lost:
			if (isChecked) {
				lostflag = 1;
			} else {
				lostflag = 0;
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the last channel made by createChannel when the screen is destroyed.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
	}

}
