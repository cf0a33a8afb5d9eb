/*
 * Runs a LAN search for devices and lists what it finds, and lets the user pick one to carry on in
 * the add-device screen. The searcher reports each hit through onSearched, which appends a gid/ip
 * map to the list that backs the adapter, and onSearchFinish posts REFRESH so the list is redrawn
 * on the handler's thread. A background thread moves the round progress bar until REFRESH clears
 * the shared isrun flag. The add path (addDevice, addDev, save) sends the device credentials to
 * the server, waits a fixed time for the reply code and, on success, writes the device to the
 * local tb_device table.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.CheckString;
import com.talretix.lynkn.utils.CodeCUtils;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.Function;
import com.talretix.lynkn.utils.RoundProgressBar;
import com.talretix.lynkn.utils.SerChedDevAdpter;
import com.talretix.lynknpro.R;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SerchedActivity extends Activity implements OnLanSearchListener {
	private ListView listview = null;
	private SerChedDevAdpter adapter = null;
	/**
	 * Shared with the adapter built in addContent, so rows added here show up only after
	 * notifyDataSetChanged runs on REFRESH or onResume.
	 */
	private ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private LanSearcher lanSearcher = null;
	private boolean searching = false;
	private ImageView backImageView;
	private static final int STARTSEARCH = 0x0004;
	private static final int REFRESH = 0x0005;
	private static final int RESEARCH = 0x0006;
	private String myuid = "";
	private ProgressDialog mLoadingDlg;
	private EditText username,userpassword;
	/**
	 * Stored device row loaded in addDevice; save compares its _gid to decide between update and
	 * insert, and it stays null when no "_id" extra was passed.
	 */
	private HashMap<String, Object> dev = null;
	private CustomProgressDialog LoadingDlg;
	private RoundProgressBar mRoundProgressBar1;
	private int progress = 0;
	/**
	 * Shared between the progress thread, which loops while it is true, and REFRESH, which sets it
	 * false to stop the animation early.
	 */
	private boolean isrun = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serch_device_list_new);
		backImageView = (ImageView) findViewById(R.id.dev_serched_back);
		mRoundProgressBar1 = (RoundProgressBar)findViewById(R.id.roundProgressBar1);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});


		// The activity itself is the listener, so search results come back through onSearched and
		// onSearchFinish.
		lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
		list.clear();
		updateStatus();
		searching = true;
		// Both messages are only queued and run after onCreate returns, so listview below is
		// assigned before RESEARCH calls addContent, which uses it; RESEARCH is handled first
		// because it was queued first.
		handler.sendEmptyMessage(RESEARCH);
		handler.sendEmptyMessage(STARTSEARCH);

		listview = (ListView) findViewById(R.id.serche_dev_list);
		listview.setOnItemClickListener(ListClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateStatus();
		System.out.println("----------------->3");
	}
	
	private void updateStatus() {
		DBService dbService = new DBService(SerchedActivity.this);
		updateStatus(dbService);
		dbService.close();
	}

	private void updateStatus(DBService dbService) {
		
			// adapter is null until RESEARCH has run, so a resume before that redraws nothing.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		
	}

	@Override
	protected void onDestroy() {
		lanSearcher.release();
		lanSearcher = null;
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread, so it uses the main looper and every case here touches views on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case STARTSEARCH:
				showProcess();
				break;
				
			case REFRESH:
				updateStatus();
				showToast(R.string.serched);
				isrun = false;
				// Fills the ring even when the search ends before the animation thread reaches
				// 100.
				mRoundProgressBar1.setProgress(100);
				break;
				
			case RESEARCH:
				int ret = lanSearcher.start();
				System.out.println("lanSearcher.start: " + ret);
				// The adapter is rebuilt over the same list object, so later additions to list
				// reach it without another setAdapter.
				addContent();
				break;
				

			default:
				break;

			}
		};
	};
	private void addContent() {
		adapter = new SerChedDevAdpter(SerchedActivity.this, list);
		listview.setAdapter(adapter);
		dissprogressDialog();
	}
	@Override
	public void onSearchFinish() {
		System.out.println("onSearchFinish");
		// Posted instead of redrawn directly so the adapter and toast are handled by the
		// main-thread handler.
		handler.sendEmptyMessage(REFRESH);

	}

	@Override
	public void onSearched(String gid, String ip) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("gid", gid);
		m.put("ip", ip);
		System.out.println("gid ------------ >" + gid);
		System.out.println("ip ------------ >" + ip);
		// No duplicate check, so a device reported twice gets two rows.
		list.add(m);
	}

	private AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("------------------------>开始添加设备"+position);
			TextView nameTextView = (TextView) view.findViewById(R.id.dev_name);
			// The visible device-name text becomes the "mydid" extra, so whatever the row layout
			// puts in dev_name is what the next screen receives.
			myuid = nameTextView.getText().toString();
			System.out.println("-------------------------->str:" + myuid);
			Intent intent = new Intent(SerchedActivity.this,NewAddDevActivity.class);
			Bundle b = new Bundle();
			b.putString("mydid" , myuid);
			b.putInt("style", 0);
			b.putBoolean("shou", false);
			b.putInt("mychannels", 1);
			intent.putExtras(b);
			startActivity(intent);
			// Finishing here removes the search screen from the back stack once a device is
			// chosen.
			finish();
		}
	};

	private AdapterView.OnItemSelectedListener List0SelectClickListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("-------------------->控件被选中");
			parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			System.out.println("-------------------->控件被选中");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			System.out.println("-------------------->控件未被被选中");
		}
	};
	
	private void createDialog(final String gid){
		
		final AlertDialog dlg = new AlertDialog.Builder(SerchedActivity.this).create();
		dlg.setCancelable(false);
		dlg.show();

		Window window = dlg.getWindow();
		// Clearing this flag lets the two EditText fields in the custom layout bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.adddevicedialog);
		username = (EditText) window.findViewById(R.id.edit_dev_username);
		userpassword = (EditText) window.findViewById(R.id.edit_dev_password);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showprogressDialog(R.string.adding);
				addDevice(gid);
				dlg.dismiss();
			}
		});

		Button cancel = (Button) window.findViewById(R.id.dialog_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	private void addDevice(String gid) {
		String id = getIntent().getStringExtra("_id");
		// A non-blank "_id" extra means an existing device: its stored username and password
		// overwrite whatever was typed in the dialog before the request is sent.
		if(id != null && !"".equals(id.trim())){
			DBService dao = new DBService(SerchedActivity.this);
			dev = dao.queryDevice("select * from tb_device where _id=?", new String[]{id});
			dao.close();
			
			username.setText("" + dev.get("_username"));
			userpassword.setText("" + dev.get("_passwd"));
		}
		
		String user = username.getText().toString();
		
		String pwd = userpassword.getText().toString();
		
		addDev(gid,user,pwd);
	}

	private boolean save(String gid) {
		boolean flag = false;
		
		String user = username.getText().toString();
		// Reads the dialog fields again; after addDevice these may hold the stored values rather
		// than the typed ones.
		String pwd = userpassword.getText().toString();
		
		String name = gid;
		
		
		// Only one problem is reported per call: a bad username hides any password error, and
		// false comes back without touching the database.
		if(!CheckString.checkDevuser(user)){
			showToast(R.string.lllgal_dev_name);
		}else if(!CheckString.checkDevpwd(pwd)){
			showToast(R.string.lllgal_dev_password);
		}else{
			// 存入数据库
			if(gid != null && !"".equals(gid.trim())){
				int channels = 1;
				int alarmSW = 0;
				int alarmCount = 0;
				int validation = 0;
				String version = "";
				String type = "";
				DBService dao = new DBService(SerchedActivity.this);
				if(dev == null){
					System.out.println("qqqq------------------->设备为空");
				}else{
					System.out.println("qqqq------------------->设备不为空");
				}
				// Updates the row keyed by dev's _id when that device has the same gid; any other
				// case inserts a new row and lets the database assign _id.
				if(dev != null && gid.equals(dev.get("_gid"))){
					String ip = ""+dev.get("_id");
					String port = ""+dev.get("_port");
					
					Object[] args = {name,gid,ip,port,user,pwd,channels,alarmSW,alarmCount,validation,version,type,"","",dev.get("_id")};
					dao.executeSQL("update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,_alarmCount=?,_validation=?,_status=?,_version=?,_type=?,_descrip=?,_reserve1=? where _id=?", args);
				}else{
					Object[] args = {null,name,gid,"","",user,pwd,channels,alarmSW,alarmCount,validation,version,type,"",""};
					dao.executeSQL("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
				}
				dao.close();
				flag = true;
			}
			
		}
		
		return flag;
	}
	
	public void showmyDialog(int message) {
		// Each call replaces mLoadingDlg, so dissmyDialog can only dismiss the last one shown.
		mLoadingDlg = ProgressDialog.show(SerchedActivity.this, "", getString(message));
		
	}
	
	public void dissmyDialog() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
			
		}
	}
	
	public void showprogressDialog(int message) {
		// Like mLoadingDlg, only the most recent dialog is kept; addContent and the add-result
		// callback dismiss it.
		LoadingDlg = new CustomProgressDialog(SerchedActivity.this, getResources().getString(message));
		  LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}
	
	public void dissprogressDialog() {
		if (LoadingDlg != null) {
			LoadingDlg.dismiss();
			
		}
	}
	
	public void showToast(int toast){
		Toast.makeText(SerchedActivity.this, toast, Toast.LENGTH_SHORT).show();
	}
	
	public void addDev(String gid,String user,String pwd){
		
		SharedPreferences preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
		// The account name saved under "userinfo" is sent as "ua"; when missing it falls back to
		// an empty string.
		String username = preferences.getString("username", "");
		System.out.println("----------------------->username:"+username);
		String dchanums = "1";
		String gwflag = "1";
		String pushflag = "1";
		
        String url = UrlData.ADDDEVICE;
        final Function function = new Function();
        try {
			JSONObject json = new JSONObject();
			json.put("ua", username);
			json.put("dev", gid);
			json.put("dname", user);
			json.put("dpwd", pwd);
			json.put("dchanums", dchanums);
			json.put("gwflag", gwflag);
			json.put("pushflag", pushflag);
			String content = json.toString();
			function.connectServer(url, content, 7);
			// the server result is read after a fixed delay
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					
					String result = function.getAddDevice();
					System.out.println("----------------->result= "+result);
					int fid = 0;
					// A null result leaves fid at 0, which reaches the default case: the spinner
					// closes but no toast is shown.
					if(result != null){
						fid = CodeCUtils.stringToint(result);
						System.out.println("----------------->fid= "+fid);
					}
					
					dissprogressDialog();
					switch (fid) {
					case -1:
						showToast(R.string.dev_add_result01);
						break;
					// Only code 1 writes to the local database; on success it opens the device
					// list and closes this screen.
					case 1:
				boolean suc = save(gid);
				if(suc){
					showToast(R.string.dev_add_sucess);
					Intent intent = new Intent(SerchedActivity.this, DeviceListActivity.class);
					startActivity(intent);
					SerchedActivity.this.finish();
				}else{
					showToast(R.string.dev_add_failed);
				}
				
						break;
					case 2:
						showToast(R.string.dev_add_result03);
						break;
					case 3:
						showToast(R.string.dev_add_result04);
						break;
					case 4:
						showToast(R.string.dev_add_result05);
						break;
					case 5:
						showToast(R.string.dev_add_result06);
						break;
					case 6:
						showToast(R.string.dev_add_result07);//"添加失败，设备已经存在"
						System.out.println("-------------------->添加失败，设备已经存在");
						break;
					case 7:
						showToast(R.string.dev_add_result08);
						break;

					default:
						break;
					}
				}
			}, 3000);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void showProcess() {
		// Each call starts a new thread, and progress is a field, so a run that exits early
		// through isrun keeps its value for the next call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				isrun = true;
				while(isrun){
					// From 0 in steps of 3 it takes 34 steps, about 3.4 seconds at 100 ms each, to
					// pass 100: 99 becomes 102 on the last step and progress then resets to 0.
					if(progress < 100){
						progress += 3;
						System.out.println(progress);
						mRoundProgressBar1.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						isrun = false;
						progress = 0;
						break;
					}
					
				}
				
			}
		}).start();
		
	}
}
