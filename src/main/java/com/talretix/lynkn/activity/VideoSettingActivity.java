/*
 * Reads a camera's video encoding settings for a main and a sub stream over a GlnkChannel, shows
 * them in six spinners (frame rate, resolution and bitrate for each stream) and writes the user's
 * choices back. On create the channel starts with get set to true, so once it is authorized it
 * sends the capability and config get requests. Replies reach onIOCtrl on the data source, are
 * parsed into fields, and a Handler message rebuilds the spinners. Picking an item updates the
 * matching field and, when bitrate control is 0, recomputes the bitrate choices from a table. Save
 * restarts the channel with get set to false, so authorization then sends the 40-byte config set
 * request built from those fields.
 */
package com.talretix.lynkn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the device setting interface for requests and replies, and is also the item listener for
 * all six spinners, telling them apart by view id.
 */
@SuppressLint("HandlerLeak")
public class VideoSettingActivity extends Activity implements DeviceSettingInterface,OnItemSelectedListener {
	
	private  ImageView back;
	private  LinearLayout save;
	private    Spinner   main_fram;
	private	   Spinner   main_resolution;
	private	   Spinner   main_stream01;
	private	   Spinner   other_fram;
	private	   Spinner   other_resolution;
	private	   Spinner   other_stream01;
	/**
	 * The connection credentials come from the intent extras and are passed to setMetaData on
	 * every channel created.
	 */
	private    String    uid = "";
	private    String    user = "";
	private    String    pwd = "";
	private    ArrayAdapter<String>     adapter;
	private    ArrayAdapter<Integer>    sadapter;
	private    int  streamType = 0;
	private    int  channelType = 2;
	private  GlnkChannel liveChannel = null;
	private  CustomProgressDialog LoadingDlg;
	/**
	 * Chooses what onAuthorized sends: true means the get requests, false means the set request.
	 */
	private boolean  get = true;
	/**
	 * The main resolution code written into the set request; it is set by the config reply or by a
	 * main resolution pick.
	 */
	private  int   resolution_item = 0;
	/**
	 * The sub resolution code written into the set request.
	 */
	private  int   s_resolution_item = 0;
	/**
	 * Position p in this list means p+1 frames per second, so spinner positions map to frame rates
	 * with +1 and back with -1. PAL offers the first 25 entries, NTSC all 30.
	 */
	String[] fram_list = {"1 FPS","2 FPS","3 FPS","4 FPS","5 FPS","6 FPS","7 FPS","8 FPS","9 FPS","10 FPS","11 FPS","12 FPS","13 FPS","14 FPS","15 FPS","16 FPS","17 FPS","18 FPS","19 FPS","20 FPS","21 FPS","22 FPS","23 FPS","24 FPS","25 FPS","26 FPS","27 FPS","28 FPS","29 FPS","30 FPS"};

	/**
	 * Labels such as "D0(720x576)", one for each supported main resolution, in the order their
	 * mask bits are found.
	 */
	List <String>   main_resolution_list=new ArrayList<String>();

	List<Integer>   main_stream_list=new ArrayList<Integer>();

	/**
	 * Scratch list of sub resolution labels for the main resolution being parsed; it is cleared on
	 * each call and copied into main_slav_list.
	 */
	List<String>    slav_resolution_list=new ArrayList<String>();
	
	List<String>    slav_resolution_list_temp=new ArrayList<String>();

	List<Integer>   slav_stream_list=new ArrayList<Integer>();

	/**
	 * Maps a main resolution code to its list of sub resolution labels, stored as Object and cast
	 * back when read.
	 */
	HashMap<Integer,Object> main_slav_list=new HashMap<Integer, Object>();

	/**
	 * Maps a main resolution code to its sub resolution codes, in the same order as the labels, so
	 * one spinner position indexes both.
	 */
	HashMap<Integer,List<Integer>> main_slav_list_item=new HashMap<Integer, List<Integer>>();

	/**
	 * Message codes dispatched by the handler.
	 */
	private final  int CHANGE_MAIN_STREAM = 1;
	private final  int SET_CUTREENT_VIDEO_INFO = 2;
	private final  int GET_CUTREENT_VIDEO_INFO = 3;
	private final  int CHANGE_SLAV_RESOLUTION = 4;

	private    int main_stream_count = 0;
	/**
	 * Equals the number of getSlaveResolutionType calls so far, and is used as the insert index
	 * into main_resolution_item.
	 */
	private    int  slav_stream_count = 0;
	
	/**
	 * Main resolution codes in spinner order: position i holds the code for label i of
	 * main_resolution_list.
	 */
	private    List<Integer> main_resolution_item = new ArrayList<Integer>();
	private    List<Integer> slav_resolution_item = new ArrayList<Integer>();

	  private int resolution_type = 0;
	  /**
	   * Spinner position of the device's current main resolution; it stays 0 when no match is
	   * found.
	   */
	  private int curMianResolution = 0;
	  /**
	   * Main resolution code used for bitrate lookups.
	   */
	  private int curMianResolution_stream = 0;
	  private int curMianStream = 0;
	  private int curMianFram = 0;

	  private int curSlavResolution = 0;
	  private int curSlavResolution_stream = 0;
	  private int curSlavStream = 0;
	  private int curSlavFram = 0;

	  /**
	   * Bitrate control mode from the reply: 0 means the choices come from getbitrate, any other
	   * value means the list holds only the reported bitrate.
	   */
	  private int h_bitrateControl = 0;
	  private int s_bitrateControl = 0;
	  private int curframeInterval = 0;
	  private int curmainframeInterval = 0;
	  private int h_quality = 0;
	  private int s_quality = 0;
	  /**
	   * Codec bytes copied from the reply and written back unchanged in the set request.
	   */
	  private byte[] h_codec = new byte[4];
	  private byte[] s_codec = new byte[4];
	  private int videoType = 0;// pal 0, ntsc 1
	  /**
	   * Bitrate choices shown by the main and sub bitrate spinners.
	   */
	  private List<Integer> main_list=new ArrayList<Integer>();
	  private List<Integer> slav_list=new ArrayList<Integer>();
	  
	  private int first = 0;
	  private final int CHANGE_SLAV_STREAM = 5;
	  
	 /**
	  * Bitrate table: the row is the resolution code (19 rows, codes 0 to 18) and the column is
	  * the quality level (0 to 5); getbitrate scales an entry by frame rate.
	  */
	 private int[][]   STREAM_CODE_VALUE={
	            {512,768,1024,1536,2048,2560},
	            {384,512,768,1024,1536,2048},
	            {384,512,768,1024,1536,2048},
	            {64,192,384,512,768,1024},
	            {64,128,192,384,448,512},
	            {512,768,896,1280,1536,2048},
	            {256,384,512,640,768,1024},
	            {512,768,896,1280,1536,2048},
	            {64,128,192,384,448,512},
	            {64,128,256,448,512,768},
	            {896,1024,1536,2048,3072,4096},
	            {1024,1536,2048,2560,3072,4096},
	            {1024,1536,2048,3072,4096,5120},
	            {1024,2048,3072,4096,6144,8192},
	            {1024,2048,3072,4096,6144,8192},
	            {640,1024,1536,2048,3072,4096},
	            {640,1024,1536,2048,3072,4096},
	            {640,1024,1536,2048,3072,4096},
	            {720,1024,1536,2048,3072,5120}
	    };
		private final int IFRAME_EQ_PFRAME = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_setting);
		initUI();
		// The intent must carry extras; a missing string key gives null and a missing int key
		// gives 0.
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		channelType = getIntent().getExtras().getInt("channalType");
		System.out.println("uid=========="+uid+"::"+user);
		// get is still true here, so the first authorization sends the get requests.
		createChannel();
		
	}
	private void initUI(){
		main_fram=(Spinner) findViewById(R.id.video_setting_fram);
		main_resolution=(Spinner) findViewById(R.id.video_setting_resolution);
		main_stream01=(Spinner) findViewById(R.id.video_setting_stram);
		other_fram=(Spinner) findViewById(R.id.video_setting_fram_01);
	    other_resolution=(Spinner) findViewById(R.id.video_setting_resolution_01);
	    other_stream01=(Spinner) findViewById(R.id.video_setting_stram_01);
		back    = (ImageView) findViewById(R.id.video_setting_back);
		save    = (LinearLayout) findViewById(R.id.video_setting_save);
		back.setOnClickListener(myOnClickListener);
		save.setOnClickListener(myOnClickListener);

	}
	OnClickListener myOnClickListener =new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_setting_back:
				finish();
				break;
			case R.id.video_setting_save:
				VideoSetting();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restarts the channel with get set to false so its authorization sends the set request, and
	 * also sends the request on the new channel at once.
	 */
	private void VideoSetting(){
		createChannel();
		showprogressDialog(R.string.video_setting_ing);
		get = false;
		setRep(packetSetRepMsg());
	}

	@Override
	public void createChannel() {
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
		MyLiveDataSource liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, user, pwd, streamType, 2, 2);
		liveChannel.start();
	}

	@Override
	public void setRep(byte[] data) {
		System.out.println("send data====== "+Arrays.toString(data));
		liveChannel.sendData(TLV_T_VIDEO_ENCODE_CONFIG_SET_REQ,data);
	}

	@Override
	public byte[] packetSetRepMsg() {

		byte[] data = new byte[40];

		int curPos = 0;
		curPos += 8;
		data[5] = 3;
		System.arraycopy(h_codec, 0, data, curPos, h_codec.length);
		curPos += 4;
		int bitrate = curMianStream;
		System.out.println("set curMianStream ==== "+ curMianStream);
		byte[] tmp = FormatTransfer.toLH(bitrate);
		System.arraycopy(tmp, 0, data, curPos, tmp.length);
		curPos += 4;
		// The main resolution is resolution_item, set by the device's reply or the user's pick.
		int resolution = resolution_item;
		tmp = FormatTransfer.toLH(resolution);
		System.arraycopy(tmp, 0, data, curPos, tmp.length);
		curPos += 4;
		System.out.println("set=======curMianResolution_stream"+curMianResolution_stream);
		// Frame rates are at most 30, so a single byte holds them.
		byte framerate = (byte) curMianFram;
		data[curPos] = framerate;
		data[curPos+1] = (byte) h_bitrateControl;
		data[curPos+2] = (byte) curmainframeInterval;
		data[curPos+3] = (byte) h_quality;
		curPos += 4;
		System.out.println("(byte) curMianFram================"+curMianFram);
		System.arraycopy(s_codec, 0, data, curPos, s_codec.length);
		curPos += 4;
		int s_bitrate = curSlavStream;
		tmp = FormatTransfer.toLH(s_bitrate);
		System.arraycopy(tmp, 0, data, curPos, tmp.length);
		curPos += 4;
		int s_resolution = s_resolution_item;
		tmp = FormatTransfer.toLH(s_resolution);
		System.arraycopy(tmp, 0, data, curPos, tmp.length);
		curPos += 4;
		byte s_framerate = (byte) curSlavFram;
		data[curPos] = s_framerate;
		data[curPos+1] = (byte) s_bitrateControl;
		data[curPos+2] = (byte) curframeInterval;
		data[curPos+3] = (byte) s_quality;
		curPos += 4;
		return data;
	}

	@Override
	public void analysisSetRespData(int type, byte[] data) {
	}

	@Override
	public void getRep(byte[] data) {
		// Both requests carry the same 8-byte body. Replies arrive through onIOCtrl as the
		// capabilities and the current settings.
		liveChannel.sendData(TLV_T_VIDEO_ENCODE_SUPPORT_GET_REQ, data);
		liveChannel.sendData(TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ, data);
	}

	@Override
	public byte[] packetGetRepMsg() {

		byte[] data = new byte[8];
		data[4] = 0;
		return data;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {

		int curPos = 0;

		if (TLV_T_VIDEO_ENCODE_CONFIG_GET_RESP == type) {

			if (data == null || data.length < 40) {
				return;
			}
			// Byte 5 must be 3 for the config to be parsed, and byte 6 gives videoType; the two
			// 16-byte stream blocks start at offset 8 and offset 24.
			curPos += 5;
			System.out.println("curPos ==== "+curPos);
			if (3 == data[curPos]) 
			{
				videoType = data[curPos+1];
				curPos += 3;
				System.arraycopy(data, curPos, h_codec, 0, h_codec.length);
				curPos += 4;
				byte[] tmp = new byte[4];
				System.arraycopy(data, curPos, tmp, 0, tmp.length);
				curPos += 4;
				int BitRate_temp1 = FormatTransfer.lBytesToInt(tmp);
				System.out.println("bitrate ===== "+ BitRate_temp1);
				curMianStream = BitRate_temp1;
				tmp = new byte[4];
				System.arraycopy(data, curPos, tmp, 0, tmp.length);
				curPos += 4;
				int Resolution = FormatTransfer.lBytesToShort(tmp);
				System.out.println("Resolution ===== "+ Resolution);
				curMianResolution_stream = Resolution;
				// The reported code is both the value to send back and the key for looking up the
				// sub resolution lists.
				resolution_item = resolution_type = Resolution;
				int framerate = data[curPos];
				h_bitrateControl=data[curPos+1];
				System.out.println("h_bitrateControl================="+h_bitrateControl);
				int mainframeInterval = data[curPos+2];
				h_quality=data[curPos+3];
				curPos += 4;
				System.out.println("framerate ===== "+ framerate);
				curMianFram = framerate;
				curmainframeInterval = mainframeInterval;
				System.out.println("main_resolution_item========="+main_resolution_item.size());

				// Finds the spinner position of the reported code. For example, if
				// main_resolution_item is [0, 11, 14] and the reply says 14, curMianResolution
				// becomes 2. If the capability reply has not been parsed yet, the list is empty
				// and the position stays 0.
				for(int i = 0;i<main_resolution_item.size();i++){
					
					if(Resolution==main_resolution_item.get(i)){
						curMianResolution=i;
						System.out.println("curMianResolution============="+curMianResolution);
						}
					}
				// With bitrate control 0 the choices are computed; otherwise the reported bitrate
				// is added to the list as the choice.
				if(h_bitrateControl == 0){
					
					main_list=getbitrate(curMianResolution_stream,curMianFram,curmainframeInterval,videoType,h_quality);
				}else{
					
					main_list.add(curMianStream);
				}
				System.arraycopy(data, curPos, s_codec, 0, s_codec.length);
				curPos += 4;
				System.out.println("curPos ===== "+ curPos);
				tmp = new byte[4];
				System.arraycopy(data, curPos, tmp, 0, tmp.length);
				curPos += 4;
				int s_BitRate_temp1 = FormatTransfer.lBytesToInt(tmp);
				System.out.println("s_bitrate ===== "+ s_BitRate_temp1);
				curSlavStream = s_BitRate_temp1;
				tmp = new byte[4];
				System.arraycopy(data, curPos, tmp, 0, tmp.length);
				curPos += 4;
				int s_Resolution = FormatTransfer.lBytesToShort(tmp);
				System.out.println("s_Resolution ===== "+ s_Resolution);
				curSlavResolution_stream = s_Resolution;
				s_resolution_item=s_Resolution;
				int s_framerate = data[curPos];
				System.out.println("s_framerate ===== "+ s_framerate);
				int s_frameInterval = data[curPos+2];
				s_bitrateControl=data[curPos+1];
				s_quality=data[curPos+3];
				curSlavFram = s_framerate;
				curframeInterval = s_frameInterval;
				if(s_bitrateControl == 0){
					
					slav_list=getbitrate(curSlavResolution_stream,curSlavFram,curframeInterval,videoType,s_quality);
				}else{
					slav_list.add(s_BitRate_temp1);
				}
				
				// The handler was created with the activity on the main thread, so the spinners
				// are rebuilt there rather than on the callback thread.
				Message message = new Message();
				message.what = GET_CUTREENT_VIDEO_INFO;
				VideoSettingActivity.this.handler.sendMessage(message);
			} else {
				System.out.println( "the device can no support the function");
			}

		} else if (TLV_T_VIDEO_ENCODE_SUPPORT_GET_RESP == type) {

			// Capability reply: an 8-byte header, a 4-byte main resolution mask at bytes 8 to 11,
			// and then one 4-byte sub mask for each bit position, starting at byte 12.
			if (data == null || data.length < 12) {
				return;
			}
			curPos += 8;
			byte[] tmp = new byte[4];
			System.arraycopy(data, curPos, tmp, 0, tmp.length);
			curPos += 4;
			getHostResolutionType(tmp, data, curPos);
		}
	}


	public void showToast(int text) {
		Toast toast = Toast.makeText(this, text,Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Dismisses any earlier dialog first, so only the newest is shown; touching outside does not
	 * close it.
	 */
	public void showprogressDialog(int text) {
		dissprogressDialog();
		LoadingDlg = new CustomProgressDialog(VideoSettingActivity.this,
				this.getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}
	
	public void dissprogressDialog()
	{
		if (LoadingDlg != null)
		{
			LoadingDlg.dismiss();
		}
	}
	
	/**
	 * Receives the channel's callbacks; onConnecting moves its dialog call to the UI thread with
	 * runOnUiThread.
	 */
	class MyLiveDataSource extends DataSourceListener2 {
		

	@Override
	public void onConnecting() {
		runOnUiThread(new Runnable() {
			public void run() {
				showprogressDialog(R.string.loadding);
			}
		});
		System.out.println( "onConnecting========================");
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
		System.out.println( "onDisconnected========================"+errcode);
	}

	@Override
	public void onReConnecting() {
	}

	@Override
	public void onAuthorized(int result) {
		System.out.println("onAuthorized ===== "+ result);
		if (get) {
			getRep(packetGetRepMsg());
		} else {
			setRep(packetSetRepMsg());
		}
	}

	@Override
	public void onDataRate(int bytesPersecond) {
		System.out.println("onDataRate: "+bytesPersecond);
	}

	@Override
	public void onAVStreamFormat(byte[] data) {
		System.out.println("onAVStreamFormat:  "+Arrays.toString(data));
	}

	@Override
	public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean iFrame) {
		System.out.println("onVideoData:  "+data.length);
	}
	@Override
	public void onAudioData(byte[] data, int timestamp) {
		System.out.println("onAudioData:  "+data.length);
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
		System.out.println("onIOCtrlByManu:  "+data.length);
	}

	@Override
	public void onIOCtrl(int type, byte[] data) {
		System.out.println("type === "+type+"onIOCtrl1:  "+Arrays.toString(data)+"size == "+data.length);
		analysisGetRespData(type, data);
		dissprogressDialog();
		// This is the reply to the set request.
		if(TLV_T_CONFIG_SET_RSP == type){
			Message message = new Message();
			message.what = SET_CUTREENT_VIDEO_INFO;
			VideoSettingActivity.this.handler.sendMessage(message);
		}
	}
	}
	/**
	 * Each constant's ordinal matches the resolution code used in the masks, in getResolution and
	 * in the STREAM_CODE_VALUE rows.
	 */
	enum capture_size_t {
		CAPTURE_SIZE_D1, /* 720 x 576 */
		CAPTURE_SIZE_HD1, /* 352 x 576 */
		CAPTURE_SIZE_H1080P, /* 960 x 1080 */
		CAPTURE_SIZE_CIF, /* 352 x 288 */
		CAPTURE_SIZE_QCIF, /* 176 x 144 */
		CAPTURE_SIZE_VGA, /* 640 x 480 */
		CAPTURE_SIZE_QVGA, /* 320 x 240 */
		CAPTURE_SIZE_SVCD, /* 480 x 480 */
		CAPTURE_SIZE_QQVGA, /* 160 x 128 */
		CAPTURE_SIZE_ND1, /* 240 x 192 */
		CAPTURE_SIZE_650TVL, /* 928 x 576 */
		CAPTURE_SIZE_720P, /* 1280 x 720 */
		CAPTURE_SIZE_1_3M, /* 1280 x 960 */
		CAPTURE_SIZE_UXGA, /* 1600 x 1200 */
		CAPTURE_SIZE_1080P, /* 1920 x 1080 */
		CAPTURE_SIZE_WUXGA, /* 1920 x 1200 */
		CAPTURE_SIZE_2_5M, /* 1872 x 1408 */
		CAPTURE_SIZE_3M, /* 2048 x 1536 */
		CAPTURE_SIZE_5M, /* 2560 x 1920 */
		CAPTURE_SIZE_EXT_NR,
	};
	
	/**
	 * Bit i of mask byte k stands for resolution code k*8+i. For each set bit, its sub mask is
	 * read at curPos+code*4. For example, byte 1 bit 3 is code 11 (1280x720), and its sub mask is
	 * at curPos+44. A bit whose sub mask would run past the data is skipped.
	 */
	void getHostResolutionType(byte[] value, byte[] data,int curPos) {
		int i, k;
		int s = 1;
		System.out.println("value ==== "+Arrays.toString(value));

		// each set bit of the mask is a supported main resolution; its sub-resolution mask follows at curPos
		for (k = 0; k < 4; k++) {
			for (i = 0; i < 8; i++) {
				if ((value[k] & s) > 0 && curPos + ((k*8+i) * 4) + 4 <= data.length) {
					int main_stream = i + (k * 8);
					System.out.println("pos === main Stream"+(k*8+i));
					System.out.println("pos === main Stream k = "+k);
					// Main labels are numbered by a running count across all bytes, so they read
					// D0, D1 and so on in spinner order.
					main_resolution_list.add("D"+main_stream_count+getResolution(main_stream));
					main_stream_count++;
					byte[] tmp = new byte[4];
					System.arraycopy(data, curPos + ((k*8+i) * 4), tmp, 0, tmp.length);
					getSlaveResolutionType(k*8+i,tmp);
				}
				// s is the bit being tested; it is reset to 1 for each new byte.
				s <<= 1;
			}
			s = 1;
		}

	}

	/**
	 * Decodes a sub mask the same way, then stores copies of the label and code lists under the
	 * main code, so later calls cannot change the stored lists. Sub labels restart at D0 for each
	 * main resolution.
	 */
	void getSlaveResolutionType(int h_resolution,byte[] value) {
		int i, k,j;
		int s = 1;
		System.out.println("slave value ==== "+Arrays.toString(value));
		j=0;
		slav_resolution_list.clear();
		slav_resolution_item.clear();
		for (k = 0; k < 4; k++) {
			for (i = 0; i < 8; i++) {
				if ((value[k] & s) > 0) {
					int slav_stream = i + (k * 8);
					System.out.println("slave pos === "+(k*8+i));
					slav_resolution_list.add("D"+j+getResolution(slav_stream));
					j++;
					slav_resolution_item.add(slav_stream);
				}
				s <<= 1;
			}
			s = 1;
		}
		System.out.println("h_resolution===================="+h_resolution);
		// Only this method adds to main_resolution_item, and the index always equals its size, so
		// the insert is an append that keeps it parallel to main_resolution_list.
		main_resolution_item.add(slav_stream_count,h_resolution);
		main_slav_list.put(h_resolution, new ArrayList<String>(slav_resolution_list));
		main_slav_list_item.put(h_resolution, new ArrayList<Integer>(slav_resolution_item));
		slav_stream_count++;

	}

	/**
	 * Maps codes 0 to 18 to the sizes listed in capture_size_t; any other code returns null.
	 */
	public String getResolution(int resolutionType) {
		String s = null;
		switch (resolutionType) {
		case 0:
			s = "(720x576)";
			break;
		case 1:
			s = "(352x576)";
			break;
		case 2:
			s = "(960x1080)";
			break;
		case 3:
			s = "(352x288)";
			break;
		case 4:
			s = "(176x144)";
			break;
		case 5:
			s = "(640x480)";
			break;
		case 6:
			s = "(320x240)";
			break;
		case 7:
			s = "(480x480)";
			break;
		case 8:
			s = "(160x128)";
			break;
		case 9:
			s = "(240x192)";
			break;
		case 10:
			s = "(928x576)";
			break;
		case 11:
			s = "(1280x720)";
			break;
		case 12:
			s = "(1280x960)";
			break;
		case 13:
			s = "(1600x1200)";
			break;
		case 14:
			s = "(1920x1080)";
			break;
		case 15:
			s = "(1920x1200)";
			break;
		case 16:
			s = "(1872x1408)";
			break;
		case 17:
			s = "(2048x1536)";
			break;
		case 18:
			s = "(2560x1920)";
		}
		return s;

	}
	
	/**
	 * Runs on the main thread and rebuilds spinners for the message codes posted by onIOCtrl,
	 * analysisGetRespData and onItemSelected.
	 */
	Handler handler=new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			case CHANGE_MAIN_STREAM:
				addmainStream(main_list, 0);
				break;
			case SET_CUTREENT_VIDEO_INFO:
				showToast(R.string.video_setting_success);
				break;
			case GET_CUTREENT_VIDEO_INFO:
				System.out.println("GET_CUTREENT_VIDEO_INFO=================");
				// PAL offers 25 frame rates and NTSC 30. The selection is the frame rate minus 1,
				// so 15 FPS selects position 14.
				String[] frams = Arrays.copyOf(fram_list, videoType == 0 ? 25 : 30);
				addmainFram(frams,curMianFram-1);
				addotherFram(frams,curSlavFram-1);
				System.out.println("main_list============="+main_list.size());
				addmainStream(main_list,0);
				addotherStream(slav_list,0);
				addmainResolution(main_resolution_list,curMianResolution);
				// Sub-resolution choices depend on the selected main resolution, looked up by
				// resolution_type.
				addotherResolution((List<String>) main_slav_list.get(resolution_type),curSlavResolution);
				break;
			// After a main resolution pick, the sub resolution list is rebuilt for the new
			// resolution_type and the main bitrate spinner is refreshed.
			case CHANGE_SLAV_RESOLUTION:
				System.out.println("resolution_type================="+resolution_type);
				addotherResolution((List<String>) main_slav_list.get(resolution_type), curSlavResolution);
				addmainStream(main_list,0);
				break;
			case CHANGE_SLAV_STREAM:
				addotherStream(slav_list, 0);
				break;
				
			}
		}
	};
	/**
	 * Each add method installs a new adapter, sets the selection, then registers this activity as
	 * the listener.
	 */
	private void addmainFram(String [] list,int check) {

		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
		main_fram.setAdapter(adapter);
		main_fram.setSelection(check, true);
		main_fram.setOnItemSelectedListener(this);
	}
	private void addmainResolution(List <String>  list,int check) {

		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
		main_resolution.setAdapter(adapter);
		main_resolution.setSelection(check, true);
		main_resolution.setOnItemSelectedListener(this);
	}
	private void addmainStream(List <Integer> list,int check) {

		// The selection is the first entry of main_list equal to curMianStream; if there is none,
		// the passed position is used. Callers pass main_list as list.
		sadapter=new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_dropdown_item, list);
		main_stream01.setAdapter(sadapter);
		for(int i = 0;i<main_list.size();i++){
			if(main_list.get(i)==curMianStream){
				check=i;
				break;
			}
		 }
		main_stream01.setSelection(check, true);
		main_stream01.setOnItemSelectedListener(this);
	}
		
	private void addotherFram(String [] list,int check) {

		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
		other_fram.setAdapter(adapter);
		other_fram.setSelection(check, true);
		other_fram.setOnItemSelectedListener(this);
	}	
		
	/**
	 * The selection is the last position whose code in main_slav_list_item under resolution_type
	 * equals curSlavResolution_stream, so that map must hold an entry for resolution_type.
	 */
	private void addotherResolution(List <String> list,int check) {
		if(list == null){
			System.out.println("list====================" + "\u4e3a\u7a7a");
		}

		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
		other_resolution.setAdapter(adapter);
		for(int i = 0;i<main_slav_list_item.get(resolution_type).size();i++){
			if(main_slav_list_item.get(resolution_type).get(i)==curSlavResolution_stream){
				check=i;
			}
		 }
		other_resolution.setSelection(check, true);
		other_resolution.setOnItemSelectedListener(this);
	}
	
	private void addotherStream(List <Integer> list,int check) {

		sadapter=new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_dropdown_item, list);
		other_stream01.setAdapter(sadapter);
		System.out.println("curSlavStream ==============="+curSlavStream);
		// Selects the first entry of slav_list equal to curSlavStream, or else the passed
		// position.
		for(int i = 0;i<slav_list.size();i++){
			System.out.println("slav_list================="+i);
			if(slav_list.get(i)==curSlavStream){
				check=i;
				break;
			}
		 }
		other_stream01.setSelection(check, true);
		other_stream01.setOnItemSelectedListener(this);
	} 	
		
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch(parent.getId()){
		case R.id.video_setting_fram:
			int checkId_main_fram = position;
			// Position p means p+1 frames per second.
			curMianFram = checkId_main_fram+1;
			if(h_bitrateControl == 0){
				main_list=getbitrate(curMianResolution_stream,curMianFram,curmainframeInterval,videoType,h_quality);
				Message message = new Message();
				message.what = CHANGE_MAIN_STREAM;
				handler.sendMessage(message);
			}
			System.out.println("main_list================="+main_list.size());
			break;
		case R.id.video_setting_resolution:
			int checkId_main_resolution = position;
			// Converts the position to a code. For example, position 1 with main_resolution_item
			// [0, 11, 14] gives 11.
			resolution_item=main_resolution_item.get(checkId_main_resolution);
			System.out.println("resolution_item ====================="+resolution_item);
			resolution_type=resolution_item;
			curMianResolution_stream=resolution_item;
			System.out.println("set set curMianResolution_stream===="+curMianResolution_stream);
			Message message = new Message();
			message.what = CHANGE_SLAV_RESOLUTION;
            // Both rebuilds are queued: first the sub resolution list, then the main bitrate list.
            handler.sendMessage(message);
            if(h_bitrateControl == 0){
            	
            	main_list=getbitrate(curMianResolution_stream,curMianFram,curmainframeInterval,videoType,h_quality);
            	Message message1 = new Message();
				message1.what = CHANGE_MAIN_STREAM;
				handler.sendMessage(message1);
            }
			break;
		case R.id.video_setting_stram:
			int checkId_main_stream = position;
			// The position indexes main_list, the list the bitrate spinner was built from.
			curMianStream=main_list.get(checkId_main_stream);
			break;
		case R.id.video_setting_fram_01:
			int checkId_slav_fram = position;
			curSlavFram = checkId_slav_fram+1;
			if(s_bitrateControl == 0){
				slav_list=getbitrate(curSlavResolution_stream,curSlavFram,curframeInterval,videoType,s_quality);
				Message message2 = new Message();
				message2.what = CHANGE_SLAV_STREAM;
				handler.sendMessage(message2);
			}
			System.out.println("scurSlavFram================="+curSlavFram);
			break;
		case R.id.video_setting_resolution_01:
			int checkId_slav_resolution = position;
			if(main_slav_list_item.size()!=0){
				// The sub code comes from the list stored under the current main code; the lookup
				// runs only once the capability reply has filled the map.
				s_resolution_item=main_slav_list_item.get(resolution_type).get(checkId_slav_resolution);
				System.out.println("set=======curMianResolution_stream"+curMianResolution_stream);
			}
			
			if(s_bitrateControl == 0){
				// The sub bitrate choices are recomputed with curSlavResolution_stream, the sub
				// frame rate and the sub quality.
				slav_list=getbitrate(curSlavResolution_stream,curSlavFram,curframeInterval,videoType,s_quality);
				Message message3 = new Message();
				message3.what = CHANGE_SLAV_STREAM;
				handler.sendMessage(message3);
			}
			break;
		case R.id.video_setting_stram_01:
			int checkId_slav_stream = position;
			// The position indexes slav_list, which the sub bitrate spinner shows.
			curSlavStream=slav_list.get(checkId_slav_stream);
			break;
				
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		System.out.println("========================onNothingSelected");
		
	}
	
	/**
	 * Scales the table entry for this resolution and quality by the frame rate, using integer
	 * math, then lists each lower table step up to that value. For example: code 11, quality 3,
	 * PAL (max 25), interval 2, 15 FPS gives 2560*(11+30-1)/(11+50-1) = 102400/60 = 1706. The
	 * steps 1024 and 1536 are listed, and 2048 stops the loop. At the maximum frame rate the value
	 * equals the table entry.
	 */
	private List<Integer> getbitrate(int resolution,int framerate,int frameInterval,int type,int quality){
		List<Integer> list=new ArrayList<Integer>();
		System.out.println("in getbitrate====================="+resolution);
		System.out.println("in framerate====================="+framerate);
		System.out.println("in frameInterval====================="+frameInterval);
		System.out.println("in type====================="+type);
		int maxframerate;
		int bitrate = 0;
		int index = 0;
		// An out-of-range resolution or quality returns an empty list instead of indexing outside
		// the table.
		if(resolution < 0 || resolution >= STREAM_CODE_VALUE.length
				|| quality < 0 || quality >= STREAM_CODE_VALUE[resolution].length){
			return list;
		}
		if(type == 0)
			maxframerate = 25;
		else
			maxframerate = 30;
		bitrate = STREAM_CODE_VALUE[resolution][quality] * (IFRAME_EQ_PFRAME + frameInterval * framerate - 1) / (IFRAME_EQ_PFRAME + frameInterval * maxframerate - 1);
		System.out.println("getbitrate====================" +bitrate);
		// Only steps below the quality index are considered, so the list has at most quality
		// entries.
		while((index < quality) && (bitrate >= STREAM_CODE_VALUE[resolution][index])){
			System.out.println("support bitrate ==== "+STREAM_CODE_VALUE[resolution][index]);
			list.add(STREAM_CODE_VALUE[resolution][index]);
			index++;
		}
		return list;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
	}
}
