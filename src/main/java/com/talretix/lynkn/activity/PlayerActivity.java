/*
 * Plays live video from one device over one GlnkChannel per watched channel. Each channel has a
 * LiveSource that knows its pane index, and playChannels, liveChannels and panes share that index.
 * The channel at index 0 also carries every command (PTZ moves, talk, and the colour and image
 * settings sent through sendTlv), and its stream is the one recorded. Once it authorizes, settings
 * are requested, and replies arriving in onIOCtrl update the color and mirror arrays and the
 * control pages. The talking, talkPending, recording and shown flags link button handlers,
 * callbacks and the microphone thread, and finish saves a thumbnail before returning its path.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynkn.utils.MyViewPagerAdapter;
import com.talretix.lynkn.utils.videoView;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 实时视频播放界面。由设备列表（DeviceListActivity.devicePlay）带 uid、user、pwd、devname、
 * channalType（2 单通道，3 多通道）、cur_channel、totlechannals、channals 启动：每个要看的通道一条
 * GlnkChannel，画面画在 videoView 上（1、4、9、16 分屏），第一条通道兼作控制通道（云台、对讲、
 * 颜色 301/401/402、画面 605/601/602）。下方五页控制由 MyViewPagerAdapter 绑定。
 * 抓拍、录像存到外部存储 Lynknpro/ 下；离开时返回设备缩略图路径 thumbsshotPath。
 */
public class PlayerActivity extends Activity {

	/**
	 * 五页控制回调给播放界面的操作（MyViewPagerAdapter 调用）。
	 */
	public interface PlayerPage {
		void turnToUp();

		void turnToDown();

		void turnToleft();

		void turnToRight();

		void turnToStop();

		void zoom01Add();

		void zoom01Plus();

		void zoom02Add();

		void zoom02Plus();

		void apertureAdd();

		void aperturePlus();

		void page_talk(Button talk);

		void page_snap(Button snap);

		void page_record(Button record);

		void change_channel_01(ImageView s01, ImageView s04, ImageView s09, ImageView s16);

		void change_channel_04(ImageView s01, ImageView s04, ImageView s09, ImageView s16);

		void change_channel_09(ImageView s01, ImageView s04, ImageView s09, ImageView s16);

		void change_channel_16(ImageView s01, ImageView s04, ImageView s09, ImageView s16);

		void change_colors(LinearLayout colors, LinearLayout black, TextView colors_text, TextView black_text);

		void change_black(LinearLayout colors, LinearLayout black, TextView colors_text, TextView black_text);

		void setColor(int light, int contrast, int tone, int saturation);

		void setMirror(byte dayNight, byte flip, byte mirror, byte ircut);
	}

	/** 云台命令（sendPTZCmd 的 cmd）：停、上下左右、变倍、变焦、光圈；arg 为速度 */
	private static final int PTZ_STOP = 0, PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4,
			PTZ_ZOOM_ADD = 5, PTZ_ZOOM_PLUS = 6, PTZ_FOCUS_ADD = 7, PTZ_FOCUS_PLUS = 8, PTZ_IRIS_ADD = 9,
			PTZ_IRIS_PLUS = 10;
	/**
	 * Every PTZ command uses this fixed speed.
	 */
	private static final int PTZ_SPEED = 5;

	private String uid, user, pwd;
	private int channalType, cur_channel;
	/**
	 * Device channel list from the extras, used only when channalType is 3.
	 */
	private ArrayList<Integer> channals;
	/** 正在看的通道号，与 liveChannels、画面 panes 一一对应 */
	private final List<Integer> playChannels = new ArrayList<Integer>();
	/**
	 * Index 0 is the control channel for PTZ, talk, TLV settings and recording. The list is
	 * emptied in onDestroy.
	 */
	private final List<GlnkChannel> liveChannels = new ArrayList<GlnkChannel>();
	/**
	 * Grows on demand through pane(i) and never shrinks.
	 */
	private final List<videoView> panes = new ArrayList<videoView>();

	private LinearLayout videoLayout;
	private TextView loading;
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private final List<View> pages = new ArrayList<View>();
	private final List<Integer> seekbarList = new ArrayList<Integer>();

	/** 亮度、对比度、色调、饱和度；黑白即饱和度 0，切回彩色时用 keptSaturation */
	private final int[] color = { 50, 50, 50, 50 };
	/**
	 * Holds the last nonzero saturation. With 70 read from the device, black-and-white sends 0 and
	 * colour sends 70 again.
	 */
	private int keptSaturation = 50;
	/** 日夜模式、翻转、镜像、红外滤片反序，与设备一致 */
	private final byte[] mirror = new byte[4];

	/**
	 * shown is set by the first frame from any channel. talkPending covers the gap between
	 * startTalking and onTalkingResp. talking also keeps the microphone thread looping. recording
	 * sends pane 0's frames to recordStream.
	 */
	private boolean shown, talking, talkPending, recording;
	private FileOutputStream recordStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Redirects before setContentView. The overridden finish still runs here and sets a
		// result.
		if (getIntent().hasExtra("_vodfile")) {
			// 录像搜索页（GlnkVodSearchActivity）带 _id、_vodfile：该录像由回放页的代码播放
			startActivity(new Intent(this, PlaybackActivity.class).putExtras(getIntent()));
			finish();
			return;
		}
		setContentView(R.layout.activity_player);
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("uid");
		user = bundle.getString("user");
		pwd = bundle.getString("pwd");
		channalType = bundle.getInt("channalType");
		cur_channel = bundle.getInt("cur_channel");
		channals = bundle.getIntegerArrayList("channals");

		videoLayout = (LinearLayout) findViewById(R.id.video_player_new);
		loading = (TextView) findViewById(R.id.dev_loadding);
		initPages();

		// 单通道设备看 cur_channel，多通道设备看 channals 中的各通道
		if (channalType == 3 && channals != null && !channals.isEmpty()) {
			// channals [1, 2, 3] on a type-3 device opens three channels. Otherwise only
			// cur_channel is opened, even if channals is present.
			playChannels.addAll(channals);
		} else {
			playChannels.add(cur_channel);
		}
		for (int i = 0; i < playChannels.size(); i++) {
			liveChannels.add(openChannel(playChannels.get(i), new LiveSource(i)));
		}
		// More than one channel starts at four panes. With six channels, the last two stay hidden
		// until 9 or 16 panes are chosen.
		showPanes(playChannels.size() > 1 ? 4 : 1);
	}

	private void initPages() {
		LayoutInflater inflater = getLayoutInflater();
		int[] layouts = { R.layout.activity_player_page_01, R.layout.activity_player_page_02,
				R.layout.activity_player_page_03, R.layout.activity_player_page_04, R.layout.activity_player_page_05 };
		for (int layout : layouts) {
			pages.add(inflater.inflate(layout, null));
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MyViewPagerAdapter(pages, seekbarList);
		// controls is a field initialised at construction, so it is already set when onCreate
		// reaches this.
		adapter.setlistener(controls);
		// 五页都要实例化：设备的颜色和画面设置读回后要写到第四、五页
		viewPager.setOffscreenPageLimit(pages.size() - 1);
		viewPager.setAdapter(adapter);
	}

	/** 打开设备的一个通道（dataType 0：音视频） */
	private GlnkChannel openChannel(int channel, DataSourceListener2 source) {
		GlnkChannel c = new GlnkChannel(source);
		c.setMetaData(uid, user, pwd, channel, 0, 0);
		c.start();
		return c;
	}

	/**
	 * Creates views up to index i, so pane(3) with one existing view adds three.
	 */
	private videoView pane(int i) {
		while (panes.size() <= i) {
			panes.add(new videoView(this));
		}
		return panes.get(i);
	}

	/** n 分屏（1、4、9、16）：第 i 格显示第 i 个通道，没有通道的格子为黑 */
	private void showPanes(int n) {
		// n of 1, 4, 9 or 16 gives 1 to 4 rows with as many cells each. Every row and cell has
		// weight 1 and zero size, so they share the space equally.
		int side = (int) Math.sqrt(n);
		videoLayout.removeAllViews();
		for (int r = 0; r < side; r++) {
			LinearLayout row = new LinearLayout(this);
			videoLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int c = 0; c < side; c++) {
				// A pane stays attached to its old row after removeAllViews, and a view that has a
				// parent cannot be added again, so it is detached first.
				videoView v = pane(r * side + c);
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				row.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
		// 第三页标出当前分屏的图标
		int[] icons = { R.id.player_page_screen_01, R.id.player_page_screen_04, R.id.player_page_screen_09,
				R.id.player_page_screen_16 };
		// Icon i is highlighted when (i + 1) squared equals n, so n of 9 marks screen_09. The
		// others get colour 0, which is transparent.
		for (int i = 0; i < icons.length; i++) {
			pages.get(2).findViewById(icons[i]).setBackgroundColor(
					(i + 1) * (i + 1) == n ? getResources().getColor(R.color.blue) : 0);
		}
	}

	/**
	 * Callbacks for one channel. pane is its index in liveChannels and panes, and only pane 0
	 * requests settings and records.
	 */
	class LiveSource extends DataSourceListener2 {
		private final int pane;

		LiveSource(int pane) {
			this.pane = pane;
		}

		@Override
		public void onAuthorized(int result) {
			if (result != 1) {
				showFailed();
			} else if (pane == 0) {
				// 控制通道：页面实例化之后再读颜色和画面设置
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						// Each GET request is the channel number followed by eight zero bytes.
						sendTlv(DeviceSettingInterface.TLV_T_CAMERA_COLOR_CONFIG_GET_REQ, new byte[8]);
						sendTlv(DeviceSettingInterface.TLV_T_CAMERA_PARA_CONFIG_GET_REQ, new byte[8]);
					}
				});
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			showFailed();
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
			pane(pane).drawFrame(data);
			// After the first frame, showFailed no longer shows the failure text.
			if (!shown) {
				shown = true;
				loading.setVisibility(View.GONE);
			}
			if (pane == 0 && recording) {
				try {
					// A failed write closes the file and turns recording off.
					recordStream.write(data);
				} catch (IOException e) {
					stopRecord();
				}
			}
		}

		@Override
		public void onTalkingResp(int result) {
			// Ignores responses that no tap in page_talk requested.
			if (!talkPending) {
				return;
			}
			talkPending = false;
			if (result == 1) {
				talking = true;
				adapter.getTalkButton().setText(R.string.talking_stop);
				showToast(R.string.talking_start_ing);
				// Microphone audio goes out on the control channel.
				startMic(liveChannels.get(0));
			} else {
				showToast(R.string.talking_start_failed);
			}
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			analysisGetRespData(type, data);
		}
	}

	/** 视频还没出来时连接或认证失败：显示失败文字 */
	private void showFailed() {
		if (!shown) {
			loading.setText(R.string.look_video_failed);
			loading.setVisibility(View.VISIBLE);
		}
	}

	/** 请求体：通道号（小端 4 字节）后接 values */
	private void sendTlv(int type, byte[] values) {
		// Channel 1 with eight values: toLH gives {1, 0, 0, 0}, copyOf pads it to 12 bytes, and
		// the values fill bytes 4 to 11.
		byte[] data = Arrays.copyOf(FormatTransfer.toLH(playChannels.get(0)), 4 + values.length);
		System.arraycopy(values, 0, data, 4, values.length);
		liveChannels.get(0).sendData(type, data);
	}

	private void analysisGetRespData(int type, byte[] data) {
		// Replies carry the channel number in bytes 0 to 3 and the four settings in bytes 4 to 7,
		// and shorter replies are ignored. & 0xff maps each byte to 0..255.
		if (type == DeviceSettingInterface.TLV_T_CAMERA_COLOR_CONFIG_GET_RESP && data.length >= 8) {
			for (int i = 0; i < 4; i++) {
				color[i] = data[4 + i] & 0xff;
			}
			// A saturation of 0 means black and white, so the remembered colour saturation is
			// kept.
			if (color[3] > 0) {
				keptSaturation = color[3];
			}
			showColor();
		} else if (type == DeviceSettingInterface.TLV_T_CAMERA_PARA_CONFIG_GET_RESP && data.length >= 8) {
			// The array is updated before the page is. When the page echoes the values back
			// through setMirror they then match, and nothing is sent.
			System.arraycopy(data, 4, mirror, 0, 4);
			adapter.setMirror(mirror[0], mirror[1], mirror[2], mirror[3]);
		} else if (type == DeviceSettingInterface.TLV_T_CONFIG_SET_RSP && data.length >= 4
				&& FormatTransfer.lBytesToInt(data) == DeviceSettingInterface.TLV_T_CAMERA_PARA_CONFIG_SET_REQ) {
			// The set reply's first four bytes name the request type. Only the image-setting reply
			// shows a toast; colour sets get none.
			showToast(R.string.player_page_05_success);
		}
	}

	/** 颜色值写到第四页：滑条，以及彩色/黑白（饱和度 0 为黑白） */
	private void showColor() {
		adapter.setSeekbar(color[0], color[1], color[2], color[3]);
		TextView colors = (TextView) pages.get(3).findViewById(R.id.player_page_caise);
		TextView black = (TextView) pages.get(3).findViewById(R.id.player_page_heibai);
		colors.setTextColor(getResources().getColor(color[3] == 0 ? R.color.white : R.color.blue));
		black.setTextColor(getResources().getColor(color[3] == 0 ? R.color.blue : R.color.white));
	}

	/** 五页控制的操作 */
	private final PlayerPage controls = new PlayerPage() {

		@Override
		public void turnToUp() {
			ptz(PTZ_UP);
		}

		@Override
		public void turnToDown() {
			ptz(PTZ_DOWN);
		}

		@Override
		public void turnToleft() {
			ptz(PTZ_LEFT);
		}

		@Override
		public void turnToRight() {
			ptz(PTZ_RIGHT);
		}

		@Override
		public void turnToStop() {
			ptz(PTZ_STOP);
		}

		@Override
		public void zoom01Add() {
			ptz(PTZ_ZOOM_ADD);
		}

		@Override
		public void zoom01Plus() {
			ptz(PTZ_ZOOM_PLUS);
		}

		@Override
		public void zoom02Add() {
			ptz(PTZ_FOCUS_ADD);
		}

		@Override
		public void zoom02Plus() {
			ptz(PTZ_FOCUS_PLUS);
		}

		@Override
		public void apertureAdd() {
			ptz(PTZ_IRIS_ADD);
		}

		@Override
		public void aperturePlus() {
			ptz(PTZ_IRIS_PLUS);
		}

		/** 对讲开关：开启等设备回复（onTalkingResp），之后把麦克风声音发给设备 */
		@Override
		public void page_talk(Button talk) {
			// Stopping is immediate, while starting waits for onTalkingResp, and taps while a
			// start is pending do nothing. A negative return from startTalking counts as failure
			// at once.
			GlnkChannel channel = liveChannels.get(0);
			if (talking) {
				talking = false;
				channel.stopTalking();
				talk.setText(R.string.talking_start);
			} else if (!talkPending) {
				talkPending = channel.startTalking() >= 0;
				if (!talkPending) {
					showToast(R.string.talking_start_failed);
				}
			}
		}

		/** 抓拍：当前画面存为 PNG，并更新设备缩略图 */
		@Override
		public void page_snap(Button snap) {
			String path = mediaDir("snapshot") + mediaName(".png");
			// Short-circuit: with no frame shown nothing is saved. The success toast needs both
			// the snapshot and the thumbnail.
			showToast(shown && savePicture(path) && saveThumbs() != null ? R.string.snapshot_sucess : R.string.snapshot_failed);
		}

		/** 录像开关：录像期间把第一路码流写进 Lynknpro/video/ 下的文件 */
		@Override
		public void page_record(Button record) {
			if (recording) {
				stopRecord();
				record.setText(R.string.record_start);
				return;
			}
			try {
				// If the file cannot be opened, the tap is ignored and recording stays off.
				recordStream = new FileOutputStream(mediaDir("video") + mediaName(".h264"));
			} catch (IOException e) {
				return;
			}
			// Set only after recordStream exists, since onVideoData writes as soon as this is
			// true.
			recording = true;
			record.setText(R.string.record_stop);
			showToast(R.string.recording_ing);
			if (shown) {
				saveThumbs();
			}
		}

		@Override
		public void change_channel_01(ImageView s01, ImageView s04, ImageView s09, ImageView s16) {
			showPanes(1);
		}

		@Override
		public void change_channel_04(ImageView s01, ImageView s04, ImageView s09, ImageView s16) {
			showPanes(4);
		}

		@Override
		public void change_channel_09(ImageView s01, ImageView s04, ImageView s09, ImageView s16) {
			showPanes(9);
		}

		@Override
		public void change_channel_16(ImageView s01, ImageView s04, ImageView s09, ImageView s16) {
			showPanes(16);
		}

		@Override
		public void change_colors(LinearLayout colors, LinearLayout black, TextView colors_text, TextView black_text) {
			// Switching back to colour restores the remembered saturation and keeps the other
			// three values.
			setColor(color[0], color[1], color[2], keptSaturation);
			showColor();
		}

		@Override
		public void change_black(LinearLayout colors, LinearLayout black, TextView colors_text, TextView black_text) {
			setColor(color[0], color[1], color[2], 0);
			showColor();
		}

		@Override
		public void setColor(int light, int contrast, int tone, int saturation) {
			color[0] = light;
			color[1] = contrast;
			color[2] = tone;
			color[3] = saturation;
			if (saturation > 0) {
				keptSaturation = saturation;
			}
			// Each value is sent as one byte. Values above 255 keep only their low 8 bits, so 300
			// is sent as 44.
			sendTlv(DeviceSettingInterface.TLV_T_CAMERA_COLOR_CONFIG_SET_REQ,
					new byte[] { (byte) light, (byte) contrast, (byte) tone, (byte) saturation });
		}

		@Override
		public void setMirror(byte dayNight, byte flip, byte mirror, byte ircut) {
			byte[] values = { dayNight, flip, mirror, ircut };
			// 与设备现有设置相同（第五页按设备读回的值刷新时）则不再下发
			if (Arrays.equals(values, PlayerActivity.this.mirror)) {
				return;
			}
			System.arraycopy(values, 0, PlayerActivity.this.mirror, 0, 4);
			sendTlv(DeviceSettingInterface.TLV_T_CAMERA_PARA_CONFIG_SET_REQ, values);
		}
	};

	private void ptz(int cmd) {
		liveChannels.get(0).sendPTZCmd(cmd, PTZ_SPEED);
	}

	/** 对讲期间读麦克风（8kHz 单声道 16 位）发给设备 */
	private void startMic(final GlnkChannel channel) {
		// AudioRecord.read blocks, so capture runs on its own thread until talking turns false,
		// then stops and releases the recorder.
		new Thread() {
			@Override
			public void run() {
				int rate = 8000;
				int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				// 8 kHz 16-bit mono is 16000 bytes a second. The recorder buffer is at least 640
				// bytes, which is 40 ms.
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 640));
				record.startRecording();
				long start = SystemClock.uptimeMillis();
				// 320 bytes is 160 samples, or 20 ms per packet.
				byte[] buffer = new byte[320];
				while (talking) {
					int n = record.read(buffer, 0, buffer.length);
					// Only the bytes actually read are sent, stamped with milliseconds since
					// capture began.
					if (n > 0) {
						channel.sendAudioData((int) (SystemClock.uptimeMillis() - start), Arrays.copyOf(buffer, n));
					}
				}
				record.stop();
				record.release();
			}
		}.start();
	}

	private void stopRecord() {
		// Can be called with nothing open: a null stream is skipped and close errors are ignored.
		recording = false;
		try {
			if (recordStream != null) {
				recordStream.close();
			}
		} catch (IOException e) {
		}
		recordStream = null;
	}

	private String mediaDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Lynknpro/" + name);
		// Creates Lynknpro/<name> under external storage if it is missing. The returned path ends
		// in a separator so a file name can be appended.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** 前 10 个字符为日期（本地文件按日期分组），文件名含设备 ID */
	private String mediaName(String ext) {
		// Milliseconds keep two snapshots taken in the same second apart.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + "_" + uid + ext;
	}

	private boolean savePicture(String path) {
		// Before layout the size is 0, and no bitmap can be made.
		if (videoLayout.getWidth() == 0 || videoLayout.getHeight() == 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(videoLayout.getWidth(), videoLayout.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole video area with all visible panes, not a single channel.
		videoLayout.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 设备缩略图 thumbs/<uid>.png，多通道设备的单个通道另存 chnnel/<通道序号><uid>.png */
	private String saveThumbs() {
		String thumb = mediaDir("thumbs") + uid + ".png";
		if (!savePicture(thumb)) {
			return null;
		}
		if (channalType == 3 && channals != null && channals.size() == 1) {
			savePicture(mediaDir("chnnel") + cur_channel + uid + ".png");
		}
		return thumb;
	}

	@Override
	public void finish() {
		// A thumbnail is saved only once a frame has been shown. Otherwise the default thumbs path
		// is returned even if no file exists there, and this also happens on the _vodfile
		// redirect.
		String thumb = shown ? saveThumbs() : null;
		Intent data = new Intent();
		data.putExtra("thumbsshotPath", thumb != null ? thumb : mediaDir("thumbs") + uid + ".png");
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recording is closed and the microphone loop ended before the channels stop. Each
		// channel is stopped, then released.
		stopRecord();
		if (talking) {
			talking = false;
			liveChannels.get(0).stopTalking();
		}
		for (GlnkChannel c : liveChannels) {
			c.stop();
			c.release();
		}
		liveChannels.clear();
	}

	private void showToast(int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
