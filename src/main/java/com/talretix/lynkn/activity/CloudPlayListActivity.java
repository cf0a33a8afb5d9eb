/*
 * Shows the cloud recordings of one device and lets the user turn the device's cloud storage on or
 * off. onCreate reads uid, user and pwd from the intent extras, which it expects to exist.
 * GlnkAliOSSMgr delivers the file list through MyAliOSSMgrCb, which fills the shared list that
 * CloudAdapter shows and passes progress to the main thread through handler. The switch opens a
 * GlnkChannel to the device, and once it is authorized the flag set by the switch is sent. Replies
 * that reach onIOCtrl become handler messages that update the progress dialog, the toasts and the
 * switch.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talretix.lynkn.utils.CloudAdapter;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynknpro.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 云回放列表页
 * */
public class CloudPlayListActivity extends Activity  implements DeviceSettingInterface, CompoundButton.OnCheckedChangeListener{
	//Handler 消息
	private final static int CLOUD_STORE_OPEN =6;
	private final static int CLOUD_STORE_CLOSE =7;
	private final static int CLOUD_STORE_OPEN_SUCESS =8;
	private final static int CLOUD_STORE_CLOSE_SUCESS =9;
	private final static int CLOUD_STORE_OPEN_FAILED =10;
	private final static int CLOUD_STORE_CLOSE_FAILED =11;
	private final static int CLOUD_GET_STORE_CLOSE =12;
	private ImageView back;
	//云开关
	private ToggleButton toggleButton;
	//云文件列表
	private ListView listView;
	/**
	 * Message codes 1, 2 and 5 (LIST_SIZE) sit beside 6 to 12 above, and every what value handled
	 * by handler must stay distinct.
	 */
	private final static int CLOUD_STORE_ADD_LIST =1;
	private final static int LIST_DONE = 2;
	private Thread mytThread;
	/**
	 * Rows for CloudAdapter, each a map with the keys fileName (String) and fileSize (Integer),
	 * filled by onFileListItem.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private CloudAdapter adapter;
	//进度条
	private CustomProgressDialog LoadingDlg;
	public static final String TEST_COMID = "YOUR_COMID";
	private static final int LIST_SIZE =5;
	//阿里云Mgr
	private GlnkAliOSSMgr cloud;
	private GlnkChannel liveChannel = null;
	private String uid = "";
	private String user = "";
	private String pwd = "";
	/**
	 * 0 means cloud storage is off and any other value means on. The switch sets it before a set
	 * request, and a 10019 reply overwrites it.
	 */
	private int cloudFlag = 0x00;
	//云的get,set标识
	private boolean cloudSet = false;
	/**
	 * Starts true and cloudSet starts false; onCheckedChanged flips both, so after any toggle
	 * onAuthorized sends the set request.
	 */
	private boolean cloudGet =true;
    /**
     * Set to 1 when requestFileList returns 0 here. The next 200 response then clears the old
     * rows, and every response resets it to 0.
     */
    private int reRequest = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_list);
		changeStatubar();
		uid = getIntent().getExtras().getString("uid");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		cloud = new GlnkAliOSSMgr(new MyAliOSSMgrCb());
		System.out.println("uid============================="+uid);
		list.clear();
		initUI();
		// The dialog stays up until a later handler message or a disconnect dismisses it.
		showprogressDialog(R.string.loadding);
	}
	private void initUI(){
		back = (ImageView) findViewById(R.id.dev_cloud_play_back);
		toggleButton = (ToggleButton) findViewById(R.id.cloud_switch);
		//给云开关添加事件
		toggleButton.setOnCheckedChangeListener(this);
		
		listView = (ListView) findViewById(R.id.cloud_list);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is built off the main thread and attached to listView only inside handler,
		// on the main thread.
		mytThread = new Thread(new Runnable() {
			@Override
			public void run() {
				adapter = new CloudAdapter(CloudPlayListActivity.this, list);
				handler.sendEmptyMessage(CLOUD_STORE_ADD_LIST);
			}
		});
	    mytThread.start();
		// Replies arrive asynchronously in MyAliOSSMgrCb. A return of 0 marks the request as
		// pending in reRequest.
		int rs = cloud.requestFileList(TEST_COMID, ""+uid, null, 50);
        System.out.println("requestFileList, rs: " + rs);
        if (rs == 0)
            reRequest = 1;
	}
	/**
	 * Created while the activity is constructed, so it runs on the main thread, and every view
	 * update here goes through it.
	 */
	Handler handler = new Handler(){
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		switch(msg.what){
		case CLOUD_STORE_ADD_LIST:
			listView.setAdapter(adapter);
			break;
		case LIST_DONE:
			adapter.notifyDataSetChanged();
			dissprogressDialog();
			break;
		case CLOUD_STORE_OPEN:
			showprogressDialog(R.string.cloud_store_open_ing);
			break;
		case CLOUD_STORE_CLOSE:
			showprogressDialog(R.string.cloud_store_close_ing);
			break;
		case CLOUD_STORE_OPEN_SUCESS:
			dissprogressDialog();
			showToast(R.string.cloud_store_open_sucess);
			break;
		case CLOUD_STORE_CLOSE_SUCESS:
			dissprogressDialog();
			showToast(R.string.cloud_store_close_sucess);
			break;
		case CLOUD_STORE_OPEN_FAILED:
			dissprogressDialog();
			showToast(R.string.cloud_store_open_failed);
			// Restores the switch to match the state the device refused, without the listener, so
			// no new request is sent.
			toggleButton.setOnCheckedChangeListener(null);
			toggleButton.setChecked(false);
			toggleButton.setOnCheckedChangeListener(CloudPlayListActivity.this);
			break;
		case CLOUD_STORE_CLOSE_FAILED:
			dissprogressDialog();
			showToast(R.string.cloud_store_open_failed);
			toggleButton.setOnCheckedChangeListener(null);
			// A refused close leaves storage on, so the switch goes back to checked.
			toggleButton.setChecked(true);
			toggleButton.setOnCheckedChangeListener(CloudPlayListActivity.this);
			break;
		case CLOUD_GET_STORE_CLOSE:
			// The switch only shows the state the device reports; the listener is detached so that
			// reading the state sends no set request.
			toggleButton.setOnCheckedChangeListener(null);
			// Any nonzero flag reported by the device counts as on.
			if(cloudFlag ==0x00){
				toggleButton.setChecked(false);
			}else{
				toggleButton.setChecked(true);
			}
			toggleButton.setOnCheckedChangeListener(CloudPlayListActivity.this);
			dissprogressDialog();
			break;
        // Shows the raw result, the announced size and the message from onFileListResp, e.g.
        // "result: 200, listSize: 3, null" when msg is null.
        case LIST_SIZE:
            String str = String.format("result: %d, listSize: %d, %s",
                    msg.arg1, msg.arg2, "" + msg.obj);
            Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
            break;
		}
	}
	};
	
	/**
	 * 创建与设备的连接通道
	 * **/
	@Override
	public void createChannel() {
		// The old channel is stopped and released first, so this activity keeps only one channel
		// to the device at a time.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
		DataSourceListener2 liveSource = new MyLiveDataSource();
		liveChannel = new GlnkChannel(liveSource);
		liveChannel.setMetaData(uid, user, pwd, 0, 2, 2);
		liveChannel.start();
		System.out.println("createChannel==================="+"sssssssssssss"+uid);
	}

	@Override
	public void setRep(byte[] data) {
		// Sends the payload under command type 10014. liveChannel must already exist;
		// createChannel creates it before any authorization can call this.
		liveChannel.sendData(10014, data);
	}

	@Override
	public byte[] packetSetRepMsg() {
		// Four bytes, the first holding cloudFlag and the rest zero: switching on gives {1,0,0,0}
		// and switching off gives {0,0,0,0}.
		byte[] data = new byte[4];
		data[0]  = (byte)cloudFlag;
		return data;	
			}

	@Override
	public void analysisSetRespData(int type, byte[] data) {
		
	}

	@Override
	public void getRep(byte[] data) {
		
	}

	@Override
	public byte[] packetGetRepMsg() {
		return null;
	}

	@Override
	public void analysisGetRespData(int type, byte[] data) {
		// Only the first byte is read, so data must hold at least one byte.
		byte result = data[0];
		// For 10015 (mapped to open) and 10017 (mapped to close), a result of 0 means the device
		// refused and any other value means success. For example, 10017 with result 1 posts
		// CLOUD_STORE_CLOSE_SUCESS.
		if (type == 10015 || type == 10017){
			
			if(result == 0x00){
				int flag;
				if(type == 10015){
					flag = CLOUD_STORE_OPEN_FAILED;
				}else{
					flag = CLOUD_STORE_CLOSE_FAILED;
				}
				handler.sendEmptyMessage(flag);
			}else{
				int flags;
				if(type == 10015){
					flags = CLOUD_STORE_OPEN_SUCESS;
				}else{
					flags = CLOUD_STORE_CLOSE_SUCESS;
				}
				 handler.sendEmptyMessage(flags);
			}
		}
		if(type == 10019){
			// The byte becomes the current state, and the switch is then redrawn from it on the
			// main thread.
			cloudFlag = result;
			handler.sendEmptyMessage(CLOUD_GET_STORE_CLOSE);
		}
	}
	/**进度条***/
	public void showprogressDialog( int text) {
		// A new dialog is built on every call and only the newest is kept, so dissprogressDialog
		// closes that one.
		LoadingDlg = new CustomProgressDialog(CloudPlayListActivity.this,
				getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	/**
	 * Does nothing before the first dialog has been shown.
	 */
	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
				// Every toggle opens a new channel in place of the last one; the send happens later
				// in onAuthorized, after authentication.
				createChannel();
				// cloudFlag is read in packetSetRepMsg only when the new channel authorizes, so
				// the value it holds at that moment is the one sent.
				cloudFlag =1;
				handler.sendEmptyMessage(CLOUD_STORE_OPEN);
		}else{
			createChannel();
			cloudFlag =0;
			handler.sendEmptyMessage(CLOUD_STORE_CLOSE);
			
		}
		// From the first toggle on, authorization sends the set request instead of the get
		// request.
		cloudGet = false;
		cloudSet= true;
	}
	public void showToast(int text){
		Toast.makeText(CloudPlayListActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	class MyLiveDataSource extends DataSourceListener2 {
		
		@Override
		public void onConnecting() {
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
		}

		@Override
		public void onDisconnected(int errcode) {
			// A lost connection also ends the wait for an open or close result, so the progress
			// dialog is closed.
			dissprogressDialog();
			System.out.println("onDisconnected=============================="+errcode);
		}

		@Override
		public void onReConnecting() {
			System.out.println("onReConnecting===================================");
		}

		@Override
		public void onAuthorized(int result) {
			// The flags set in onCheckedChanged decide which request goes out, and each
			// authorization sends at most one of each.
			if(cloudGet){
				getRep(packetGetRepMsg());
			}

			if(cloudSet){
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
			// Only types 10015, 10017 and 10019 are forwarded; other types are dropped.
			if(type == 10015 || type == 10017){
				analysisGetRespData(type, data);
			}
			if(type == 10019){
				analysisGetRespData(type, data);
			}
		}
		
	}
	
	class MyAliOSSMgrCb extends AliOSSMgrCb {
		/**
		 * The item count announced by the last successful response, and the number of items
		 * received since then.
		 */
		int fileListSize = 0;
		int filecount = 0;
        @Override
		public void onFileListResp(int result, int listSize, String msg) {
            // Only result 200 counts as success, and it restarts the item count for the new
            // listing.
            if (result == 200) {
                fileListSize = listSize;
                filecount = 0;
                // Old rows are cleared only for a request marked pending in reRequest.
                if (reRequest == 1)
                    list.clear();
            }
            else {
                System.out.println("result: " + result + ", msg: "
                        + msg);
            }
			Message m = handler.obtainMessage(LIST_SIZE, result, listSize, msg);
			handler.sendMessage(m);
            // A failed request or an empty store sends no items; the list is done at once.
            if (result != 200 || listSize == 0)
                handler.sendEmptyMessage(LIST_DONE);
            // Reset after every response, so a later 200 response without a new request keeps the
            // existing rows.
            reRequest = 0;
		}

		@Override
		public void onFileListItem(String fileName, int fileSize) {
			// Built on the callback's thread but added to the list on the main thread.
			final HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("fileName", fileName);
			item.put("fileSize", fileSize);
			// The list the adapter reads changes only on the main thread, and the adapter is told.
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.add(item);
					adapter.notifyDataSetChanged();
				}
			});
			// LIST_DONE fires once, when the item count equals the announced listSize; an empty
			// list is done in onFileListResp.
			filecount++;
			// With listSize 3, LIST_DONE is sent after the third item; any further items push
			// filecount past 3 and do not send it again.
			if (filecount == fileListSize){
				handler.sendEmptyMessage(LIST_DONE);
				return;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the channel opened by the switch, if any, so the connection ends when the
		// screen is destroyed.
		if (liveChannel != null) {
			liveChannel.stop();
			liveChannel.release();
		}
	}
	private void changeStatubar(){
		// Translucent status and navigation bars let the tint manager color the status bar behind
		// the window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.system_statu);//通知栏所需颜色
	}
}
