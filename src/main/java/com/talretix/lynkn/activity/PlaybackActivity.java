/*
 * Plays one recorded file from a device. onCreate resolves the device id and credentials and opens
 * a GlnkChannel, and the VodDataSource callbacks drive the rest. Authorization sends the file
 * request, and the file response gives the length and enables the pause button. Each frame is
 * drawn and advances the elapsed-seconds status, and end of file disables the button. The pause
 * button only sends a request; the paused flag and the button text change when the device
 * confirms.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talretix.lynkn.db.DB;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;

import java.util.HashMap;

/**
 * 远程录像回放页：连接设备后请求 _vodfile 这个录像文件，画面交给 AView，可暂停/继续，
 * 播放到文件结尾时显示“播放结束”。设备取自 Bundle 的 uid/user/pwd/devname；没有 uid 时
 * （录像搜索页经 PlayerActivity 进来）按 _id 从 tb_device 取设备。
 */
public class PlaybackActivity extends Activity {
	private TextView status;
	private AView video;
	private Button pause;
	private GlnkChannel vodChannel;
	private String vodfile = "", devname = "";
	/**
	 * length is the file length in seconds from onRemoteFileResp, and second is the last frame's
	 * timestamp in whole seconds. Both feed the playing status text.
	 */
	private int length = 0, second = 0;
	/**
	 * Changes only on a confirmed PAUSE/RESUME response, so it follows the device rather than the
	 * last tap.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_back);
		status = (TextView) findViewById(R.id.dev_status);
		video = (AView) findViewById(R.id.video_player);
		pause = (Button) findViewById(R.id.player_playback);
		findViewById(R.id.play_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays disabled until the file request succeeds, so a tap cannot reach the channel before
		// the file is open.
		pause.setEnabled(false);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结果在 onRemoteFileCtrlResp 中更新界面
				vodChannel.remoteFileCtrlRequest(paused ? RecPlayCtrl.RESUME : RecPlayCtrl.PAUSE, 0, 0, 0);
			}
		});

		Bundle extras = getIntent().getExtras();
		vodfile = extras.getString("_vodfile");
		String uid = extras.getString("uid"), user = extras.getString("user"), pwd = extras.getString("pwd");
		devname = extras.getString("devname");
		if (uid == null) {
			DBService db = new DBService(this);
			HashMap<String, Object> dev = db.queryDevice(DB.Device.select1, new String[] { extras.getString("_id") });
			db.close();
			// Concatenating with "" turns each column value into text, and a missing column
			// becomes "null".
			uid = "" + dev.get(DB.Device.gid);
			user = "" + dev.get(DB.Device.username);
			pwd = "" + dev.get(DB.Device.passwd);
			devname = "" + dev.get(DB.Device.name);
		}
		status.setText(R.string.videoloadding);
		vodChannel = new GlnkChannel(new VodDataSource());
		vodChannel.setMetaData(uid, user, pwd, 0, 2, 0);
		vodChannel.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vodChannel.stop();
		vodChannel.release();
	}

	private void showStatus(String state) {
		status.setText(devname + "  " + state);
	}

	/** 通道回调都在主线程上。 */
	class VodDataSource extends DataSourceListener2 {
		@Override
		public void onAuthorized(int result) {
			// Any result other than 1 counts as failure. The file request is sent only after a
			// successful authorization, and a negative return also shows the failure text.
			if (result != 1 || vodChannel.remoteFileRequest(vodfile) < 0) {
				status.setText(R.string.look_video_failed);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			status.setText(R.string.look_video_failed);
		}

		@Override
		public void onRemoteFileResp(int result, int lengthSeconds) {
			if (result != 1) {
				status.setText(R.string.look_video_failed);
				return;
			}
			length = lengthSeconds;
			pause.setEnabled(true);
			showStatus(getString(R.string.video_playback_playing, 0, length));
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
			video.drawFrame(data);
			// Frame timestamps are in milliseconds, so 65432 becomes 65 seconds.
			second = timestamp / 1000;
			// While paused, the paused text is kept even if frames still arrive.
			if (!paused) {
				showStatus(getString(R.string.video_playback_playing, second, length));
			}
		}

		@Override
		public void onRemoteFileCtrlResp(int ctrl, int result) {
			if (result == 1 && (ctrl == RecPlayCtrl.PAUSE.value() || ctrl == RecPlayCtrl.RESUME.value())) {
				paused = ctrl == RecPlayCtrl.PAUSE.value();
				pause.setText(paused ? R.string.video_playback_continue : R.string.video_playback_pause);
				showStatus(paused ? getString(R.string.video_playback_paused) : getString(R.string.video_playback_playing, second, length));
			}
		}

		@Override
		public void onRemoteFileEOF() {
			pause.setEnabled(false);
			showStatus(getString(R.string.video_playback_end));
		}
	}
}
