/*
 * Loads and saves a device's recording settings, a file length and a video time, over a
 * GlnkChannel opened with the uid, user and pwd extras. The set flag decides what onAuthorized
 * does: while true, as on opening, it sends a get request whose reply analysisGetRespData parses
 * and posts to handler, which moves the two seek bars; after save sets it false, it sends the
 * packed settings, and a TLV_T_CONFIG_SET_RSP reply posts a success toast. Seek bar changes keep
 * videoTime and filelength current, and packetSetRepMsg writes those fields. A loading dialog
 * covers the wait and is dismissed on any IOCtrl reply or a disconnect.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.Arrays;

public class RecordSettingActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, DeviceSettingInterface {
	/**
	 * what codes for handler: 1 refreshes the controls from the fields, 2 shows the saved toast.
	 */
	private static final int GET_DEV_RECORD_CONGIG = 1;
	private static final int SET_DEV_RECORD_CONGIG = 2;

	private ImageView back;
	private LinearLayout save;

	private TextView timeTextView, longTextView;
	private SeekBar timeBar, longBar;
	private EditText streamEditText;
	private CustomProgressDialog LoadingDlg;


	private GlnkChannel liveChannel = null;
	private String uid = "";
	private String user = "";
	private String pwd = "";

	private int streamType = 0;
	private int videoTime = 0;
	private int filelength = 0;
	/**
	 * True until save is tapped and false from then on, so any later authorization sends settings
	 * instead of reading them.
	 */
	private boolean set = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_setting);

		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		System.out.println("uid==========" + uid + "::" + user);
		createChannel();
		initUI();
	}

	private void initUI() {
		back = (ImageView) findViewById(R.id.record_setting_back);
		save = (LinearLayout) findViewById(R.id.record_setting_save);
		timeBar = (SeekBar) findViewById(R.id.record_setting_video_time_seekbar);
		longBar = (SeekBar) findViewById(R.id.record_setting_video_long_seekbar);
		timeTextView = (TextView) findViewById(R.id.record_setting_video_time);
		longTextView = (TextView) findViewById(R.id.record_setting_video_long);

		timeBar.setOnSeekBarChangeListener(this);
		longBar.setOnSeekBarChangeListener(this);
		back.setOnClickListener(myOnClickListener);
		save.setOnClickListener(myOnClickListener);
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.record_setting_back:
				RecordSettingActivity.this.finish();
				break;

			case R.id.record_setting_save:
				// The dialog is shown before saving starts; onIOCtrl or onDisconnected dismisses
				// it.
				showprogressDialog(R.string.record_setting_update);
				saveRecordSetting();
				break;

			}
		}

	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.record_setting_video_time_seekbar:
			timeTextView.setText(getResources().getString(
					R.string.record_setting_takevideo_time)
					+ String.valueOf(seekBar.getProgress()) + "s");
			videoTime = Integer.parseInt(String.valueOf(seekBar.getProgress()));
			System.out.println("=====================videoTime" + videoTime);
			break;
		case R.id.record_setting_video_long_seekbar:
			longTextView.setText(getResources().getString(
					R.string.record_setting_long)
					+ String.valueOf(seekBar.getProgress()) + "m");
			filelength = Integer
					.parseInt(String.valueOf(seekBar.getProgress()));
			System.out.println("=====================filelength" + filelength);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Created with the activity, so handleMessage runs on the thread that built it and can update
	 * views when channel callbacks post to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == GET_DEV_RECORD_CONGIG) {
				System.out.println("streamType===================="
						+ streamType);
				System.out.println("videoTime===================="
						+ videoTime);
				System.out.println("filelength===================="
						+ filelength);
				timeTextView.setText(getResources().getString(
						R.string.record_setting_takevideo_time)
						+ videoTime + "s");
				longTextView.setText(getResources().getString(
						R.string.record_setting_long)
						+ filelength + "m");
				// setProgress re-enters onProgressChanged, which rewrites the labels and fields
				// with the same values.
				timeBar.setProgress(videoTime);
				longBar.setProgress(filelength);
			}
			if (msg.what == SET_DEV_RECORD_CONGIG) {
				showToast(R.string.record_setting_update_success);
			}

		}
	};

	@Override
	public void createChannel() {
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, user, pwd, 0, 2, 2);
		liveChannel.start();
		System.out.println("createChannel===================sssssssssssss");
	}

	@Override
	public void setRep(byte[] data) {
		liveChannel.sendData(TLV_T_RECORD_CONFIG_SET_REQ, data);
	}

	@Override
	public byte[] packetSetRepMsg() {
		int curPos = 4;
		byte[] data = new byte[12];
		data[curPos] = (byte) filelength;
		curPos += 4;
		data[curPos] = (byte) videoTime;
		curPos += 1;
		System.out.println("setdata===============" + Arrays.toString(data));
		return data;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {

	}

	@Override
	public void getRep(byte[] data) {
		// onIOCtrl handles the reply to this get request.
		liveChannel.sendData(TLV_T_RECORD_CONFIG_GET_REQ, data);
	}

	@Override
	public byte[] packetGetRepMsg() {
		int curPos = 4;
		byte[] data = new byte[8];
		data[curPos] = (byte) streamType;
		System.out.println("record data==========" + Arrays.toString(data));
		return data;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
	
		int curPos = 0;
		curPos += 4;
		byte[] fileTime = new byte[] { data[curPos], data[curPos + 1] };
		short fTime = FormatTransfer.lBytesToShort(fileTime);
		System.out.println("fTime ==== " + fTime + "00" + "fileTime"
				+ fileTime[0] + "11" + "fileTime" + fileTime[1]);
		curPos += 4;
		int preRecordTime = data[curPos];
		System.out.println("preRecordTime ===== " + preRecordTime);
		curPos += 1;
		int mode = data[curPos];
		curPos += 1;
		byte b = data[curPos];
		streamType = mode;
		videoTime = preRecordTime;
		filelength = fTime;
		// The fields are set before posting, so the handler shows the new values.
		Message message = new Message();
		message.what = GET_DEV_RECORD_CONGIG;
		handler.sendMessage(message);

	}

	class MyLiveDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {
			runOnUiThread(new Runnable() {
				public void run() {
					showprogressDialog(R.string.loadding);
				}
			});
		}

		@Override
		public void onConnected(int mode, String ip, int port) {

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onDisconnected(int errcode) {
			System.out.println("onDisconnected==================="+errcode);
			dissprogressDialog();
		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int result) {
			System.out.println("onAuthorized ===== " + result);
			if (set) {
				System.out.println("onAuthorized =====set " + set);
				getRep(packetGetRepMsg());
			} else {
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

			// The dialog is dismissed for any IOCtrl message, whatever its type.
			if (type == TLV_T_RECORD_CONFIG_GET_RESP) {
				analysisGetRespData(type, data);
			}
			dissprogressDialog();
			// Posting through handler runs the success toast on the handler's thread.
			if (type == TLV_T_CONFIG_SET_RSP) {
				Message message = new Message();
				message.what = SET_DEV_RECORD_CONGIG;
				handler.sendMessage(message);
				System.out.println("====================录像配置成功");
			}
		}

	}

	/**
	 * set is cleared before createChannel, so the new channel's onAuthorized sends the packed
	 * settings as well; setRep also sends them on the new channel straight away.
	 */
	private void saveRecordSetting() {
		set = false;
		createChannel();
		System.out.println("save videoTime:"+videoTime);
		System.out.println("save filelength:"+filelength);
		setRep(packetSetRepMsg());
	}

	public void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载提示框
	 */
	public void showprogressDialog(int text) {
		// Any dialog already showing is dismissed first, so a second call replaces it instead of
		// stacking.
		dissprogressDialog();
		LoadingDlg = new CustomProgressDialog(RecordSettingActivity.this,
				getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	public void dissprogressDialog() {
		// The field keeps the dismissed dialog, so repeated calls just dismiss it again.
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The channel is stopped before it is released, ending the connection when the screen
		// closes.
		super.onDestroy();
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}

	}
}
