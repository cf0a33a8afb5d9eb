/*
 * Lets the user read and change a remote device's wired or wireless network settings over a
 * GlnkChannel. Opening the screen, switching between wired and wireless, and saving each open a
 * fresh channel through createChannel. When authorization arrives, the listener's onAuthorized
 * picks what to send from the flags get, set and getwifi, together with Type and modetype. Replies
 * come back through onIOCtrl, which parses them and posts messages to handler, and handler then
 * updates the fields, the SSID spinner or the success toast. Requests and replies share one byte
 * layout: a 4-byte head, for wireless two 32-byte text fields, then address, a 32-byte gap,
 * gateway, two DNS servers and mask, with the IP mode in the final byte.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.DeviceSettingInterface;
import com.talretix.lynkn.utils.FormatTransfer;
import com.talretix.lynknpro.R;

import glnk.client.DataChannel;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.media.GlnkDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetWorkSettingActivity  extends Activity implements DeviceSettingInterface,AdapterView.OnItemSelectedListener{
	

	/**
	 * Only one loading dialog is tracked, because showprogressDialog dismisses the current one
	 * before replacing it.
	 */
	private CustomProgressDialog LoadingDlg;
	private ImageView back,online,offline,shoudong,zidong;
	private LinearLayout layout01,layout02,layout03,layout04,layout05,layout06;
	private LinearLayout save,linelayout,unlinelayout,shoudonglayout,zidonglayout,ssidLayout;
	private EditText linemanage02,linemanage03,linemanage04,linemanage05,linemanage06;
	private View lineview;
	private Spinner  ssid;
	/**
	 * Filled from the intent extras in onCreate and passed to every channel's setMetaData.
	 */
	private String uid = "";
	private String user = "";
	private String pwd = "";
	private int streamType = 0;//多码流 0:主码流 1:子码流
	private int channelType = 2;//多通道
	private DataChannel multiChannel = null;
	private static final int GLNK_T_VIDEO_GATHER_REQ = 431;	
	final int TLV_T_NETWORK_CONFIG_SET_REQ = 0x0135;	
	final int TLV_T_CONFIG_SET_RSP = 0x0138;	
	final int TLV_T_NETWORK_CONFIG_GET_REQ  = 0x0209;
	final int TLV_T_WIFI_NETWORK_CONFIG_SET_REQ = 0x01F5;
	private byte[] data = new byte[44];	
	private ArrayAdapter<String> adapter;
	/**
	 * liveSource and liveChannel are replaced together by createChannel, and every sendData goes
	 * through the current liveChannel.
	 */
	private MyLiveDataSource liveSource = null;
	private GlnkDataSource source;
	private GlnkChannel liveChannel = null;
	/**
	 * setSsid comes from the spinner and setSsidpwd from the password dialog, and setssidAndpwd
	 * packs both into the wireless save.
	 */
	private String setSsid = "",setSsidpwd = "";
	private String devssid = "";
	/**
	 * curSsid is the name createspinner tries to preselect, and geteditNetConfigData writes it
	 * when building a wireless read request.
	 */
	private String curSsid = "",tempssidlist[];
	/**
	 * Reallocated on every list reply and filled on the final one, and onItemSelected indexes it
	 * by spinner position.
	 */
	private String[] ssidlist;
	/**
	 * 0 after choosing wired and 1 after wireless. It picks the packet size in packetSetRepMsg,
	 * the request in setRep and whether handler keeps the SSID.
	 */
	private int Type = 0;
	/**
	 * Written into the last byte of the save packet, where 2 leaves all address bytes zero.
	 */
	private int modetype = 1;
	/**
	 * Read by onAuthorized. Every click handler and the initial values leave exactly one of these
	 * three flags true.
	 */
	private boolean set = false;
	private boolean get = true;
	private boolean getwifi = false;
	/**
	 * Collects SSIDs across list replies until the final reply, then is cleared.
	 */
	private List<String> wifilist = new ArrayList<String>();
	private WifiManager mWifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_network_setting);
		initUI();
		// getExtras() must be non-null and carry these keys, or onCreate throws.
		uid = this.getIntent().getExtras().getString("uid");
		user = this.getIntent().getExtras().getString("user");
		pwd = this.getIntent().getExtras().getString("pwd");
		channelType = this.getIntent().getExtras().getInt("channalType");
        System.out.println("uid=========="+uid+"::"+user);
		// createChannel does not use this source, and it passes its own values 2 and 2 instead of
		// streamType and channelType.
		source = new GlnkDataSource( GlnkClient.getInstance() );
		source.setMetaData(uid, user, pwd, 0, streamType, channelType);
		// get starts true, so the first authorization requests the wired config.
		createChannel();
		
		
	
	}
	private void initUI(){
		//有线网络设置控件
		
		linemanage02 = (EditText) findViewById(R.id.line_set_02);
		linemanage03 = (EditText) findViewById(R.id.line_set_03);
		linemanage04 = (EditText) findViewById(R.id.line_set_04);
		linemanage05 = (EditText) findViewById(R.id.line_set_05);
		linemanage06 = (EditText) findViewById(R.id.line_set_06);
	
		 layout01 = (LinearLayout) findViewById(R.id.layout_01);
		 layout02 = (LinearLayout) findViewById(R.id.layout_02);
		 layout03 = (LinearLayout) findViewById(R.id.layout_03);
		 layout04 = (LinearLayout) findViewById(R.id.layout_04);
		 layout05 = (LinearLayout) findViewById(R.id.layout_05);
		 layout06 = (LinearLayout) findViewById(R.id.layout_06);
		 
		 ssid = (Spinner) findViewById(R.id.line_set_ssid);
		//初始化头部
		 back = (ImageView) findViewById(R.id.network_setting_back);
		 save = (LinearLayout) findViewById(R.id.network_manage_save_bt);
		 linelayout = (LinearLayout) findViewById(R.id.dev_setting_network_line);
		 unlinelayout = (LinearLayout) findViewById(R.id.dev_setting_network_unline);
		 ssidLayout = (LinearLayout) findViewById(R.id.dev_setting_ssid);
		 lineview = findViewById(R.id.view_on);
			//选择模式的布局				
			online = (ImageView) findViewById(R.id.dev_setting_network_line_image);
			offline = (ImageView) findViewById(R.id.dev_setting_network_unline_image);
			shoudong = (ImageView) findViewById(R.id.dev_setting_network_mode01_image);
			zidong = (ImageView) findViewById(R.id.dev_setting_network_mode02_image);
			shoudonglayout = (LinearLayout) findViewById(R.id.dev_setting_network_mode01);
			zidonglayout = (LinearLayout) findViewById(R.id.dev_setting_network_mode02);
		//设置监听
			back.setOnClickListener(myOnClickListener);
			save.setOnClickListener(myOnClickListener);
			linelayout.setOnClickListener(myOnClickListener);
			unlinelayout.setOnClickListener(myOnClickListener);
			
			shoudonglayout.setOnClickListener(myOnClickListener);
			zidonglayout.setOnClickListener(myOnClickListener);
	}
	//得到当前wifi名称
	public  String getCurrentssid(){
		// If Wi-Fi is off, it asks the system to enable it but reads the connection info right
		// away, without waiting.
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		 if(!mWifi.isWifiEnabled()) {  
			 mWifi.setWifiEnabled(true); 
			 System.out.println("=====================>wifi 没有开启");
		 } else {  
			 System.out.println("=====================>wifi 已经开启");
		 }
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		String cureenssid = wifiInfo.getSSID();
		int length = cureenssid.length();
		// Drops the first and last characters, so a six-character value with surrounding quotes
		// yields the four characters inside. Values shorter than two characters make substring
		// throw.
		String ssidName = cureenssid.substring(1, length-1);
		return ssidName;
		
	}
	//获取网络数据
	private void getNetworkSetting(int type){
		
		
		// Type 1 sends the wireless read request and any other type the wired one, each with a
		// body built by geteditNetConfigData for the same type.
		liveChannel.sendData(type == 1 ? TLV_T_WIFI_NETWORK_CONFIG_GET_REQ : TLV_T_NETWORK_CONFIG_GET_REQ , geteditNetConfigData(type));
		
	}
	//保存设置的网络数据
	private void saveNetwork(){
		  // Every address field must be non-empty and four dot-separated numbers before a save
		  // starts, so paraseIP cannot fail on the callback thread.
		  if((linemanage02.getText().toString().length() == 0) || (linemanage03.getText().toString().length() == 0)
				   || (linemanage04.getText().toString().length() == 0) || (linemanage05.getText().toString().length() == 0)
				   || (linemanage06.getText().toString().length() == 0)
				   ){
			 showToast(R.string.network_setting_content_null);
		}else if(!isIP(linemanage02) || !isIP(linemanage03) || !isIP(linemanage04) || !isIP(linemanage05) || !isIP(linemanage06)){
			 showToast(R.string.network_setting_content_error);
		}else{
		   
			// Nothing is sent here. The new channel's onAuthorized sends the packet because set is
			// true.
			createChannel();
           // The dialog stays up until onIOCtrl or onDisconnected dismisses it.
           showprogressDialog(R.string.network_setting_update);	
		}
		
	}
	/**
	 * Builds a read request in the shared layout. Wired is 72 bytes and wireless 136, the extra 64
	 * bytes holding two 32-byte text fields after the head.
	 */
	byte[] geteditNetConfigData(int type){
		int curPos = 0;
		byte[] data = new byte[72];
		// The first four bytes stay zero in every packet built here.
		curPos = curPos + 4;
		if(type == 1){
			data = new byte[136];
			byte[] ssid = FormatTransfer.stringToBytes("test");
			System.arraycopy(ssid, 0, data, curPos, ssid.length);
			curPos = curPos + 32;
			byte[] pwd = FormatTransfer.stringToBytes("test");
			System.arraycopy(pwd, 0, data, curPos, pwd.length);
			curPos = curPos + 32;
			String ssidString = FormatTransfer.bytesToString(ssid);
			String pwdString = FormatTransfer.bytesToString(pwd);
			System.out.println("ssid and pwd ===========" +ssidString+"::"+pwdString);
			// curSsid becomes the decoded SSID bytes, which createspinner later compares against
			// the list.
			curSsid = ssidString;
		}

		// Sets the mode byte to 1 before the test, so the address block below is filled.
		data[data.length - 1] = 0x01;		
		if(data[data.length - 1] == 0x02){
			
		}
		else{ 
			 byte ip[] = {(byte)192,(byte)168,(byte)1,(byte)123};
			 System.arraycopy(ip, 0, data, curPos, ip.length);
			 // Skips the address plus a 32-byte gap. For wired, IP sits at 4, gateway at 40, DNS
			 // at 44 and 48, mask at 52, and mode at 71.
			 curPos = curPos + ip.length+32;
			 System.out.println(Arrays.toString(ip));
			 byte gateway[] = {(byte)192,(byte)168,(byte)1,(byte)1};
			 System.arraycopy(gateway, 0, data, curPos, gateway.length);
			 curPos = curPos + gateway.length;
			 System.out.println(Arrays.toString(gateway));
			 byte dnsServer[] = {(byte)192,(byte)168,(byte)1,(byte)1};
			 System.arraycopy(dnsServer, 0, data, curPos, dnsServer.length);
			 curPos = curPos + dnsServer.length;
			 System.out.println(Arrays.toString(dnsServer));
			 byte dnsServer2[] = {(byte)192,(byte)168,(byte)1,(byte)1};
			 System.arraycopy(dnsServer2, 0, data, curPos, dnsServer2.length);
			 curPos = curPos + dnsServer2.length;
			 System.out.println(Arrays.toString(dnsServer2));
			 // The fourth byte stays 0, giving mask 255.255.255.0.
			 byte subnetMask[] = new byte[4];
			 subnetMask[0] = (byte)0xff;
			 subnetMask[1] = (byte)0xff;
			 subnetMask[2] = (byte)0xff;
			 System.arraycopy(subnetMask, 0, data, curPos, subnetMask.length);
			 curPos = curPos + subnetMask.length;
			 System.out.println(Arrays.toString(subnetMask));
			
		}
		return data;
		
	}

	 String byte2String( byte b[], int pos, int len ){
		String str="";
		
		int tmp[] = new int[len]; 
		for(int i=0;i<len;++i)
		{	
			if( b[pos + i] <0)
				tmp[i] = b[pos + i] + 256;
			else
				tmp[i] = b[pos + i];
			if(i == len-1){
				str = str + tmp[i];
			}else{
				str = str + tmp[i]+".";
			}
			
		}			
		return str;
		
	}
	 
	
	//地址是否为四段以点分隔的数字
	private boolean isIP(EditText edit){
		return edit.getText().toString().trim().matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}

	public List<Integer> paraseIP(String ip ){
		
	   	// After trimming, it needs at least four dot-separated parts, each parseable as an int.
	   	// Fewer parts or non-numbers throw, and parts beyond the fourth are ignored.
	   	String[] octets = ip.trim().split("\\.");
	   	for(int p=0;p<4;p++){
	   		System.out.println("--->"+octets[p]);
	   	}
	   	int ip1 = Integer.parseInt(octets[0]);
	   	int ip2 = Integer.parseInt(octets[1]);
	   	int ip3 = Integer.parseInt(octets[2]);
	   	int ip4 = Integer.parseInt(octets[3]);
	   	List<Integer> list = new ArrayList<Integer>();
	   	list.add(ip1);
	   	list.add(ip2);
	   	list.add(ip3);
	   	list.add(ip4);
		return list;
	}
	
	
	public void showToast(int text){
		Toast.makeText(NetWorkSettingActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	@Override
    public void createChannel(){
		// 先停掉并释放上一次打开的channel
		if(liveChannel != null){
			liveChannel.stop();
			liveChannel.release();
		}
		// Each channel gets a fresh listener, which carries the flag-driven logic in onAuthorized.
		liveSource = new MyLiveDataSource();
		liveChannel =  new  GlnkChannel(liveSource); 
		// Channel metadata uses fixed values 0, 2 and 2 after the credentials, whatever the intent
		// supplied.
		liveChannel.setMetaData(uid, user, pwd, 0, 2 , 2);
		// Progress is reported through MyLiveDataSource, starting with onConnecting.
		liveChannel.start(); 
    	
    }
	@Override
    public void setRep( byte[] data){
    	// Wired sends one packet. Wireless sends the config packet and then the 68-byte SSID and
    	// password packet.
    	if( Type == 0){
    		liveChannel.sendData(TLV_T_NETWORK_CONFIG_SET_REQ, data);
    		System.out.println("set net work==============");
    	}else{
    		liveChannel.sendData(TLV_T_WIFI_NETWORK_CONFIG_SET_REQ, data);
    		liveChannel.sendData(AP_WIFI_NETWORK_CONFIG_SET_REQ, setssidAndpwd());
    		System.out.println("set wifi==============");
    	}
    }
    /**
     * 68 bytes: SSID at 0 and password at 32. The SSID must fit in 32 bytes or the password
     * overwrites its tail. A password longer than its 36 bytes is cut to them.
     */
    public byte[] setssidAndpwd(){
    	 byte[] data = new byte[68];
    	 int curPos = 0;
    	 byte[] ssid = FormatTransfer.stringToBytes(setSsid);
		 System.arraycopy(ssid, 0, data, curPos, ssid.length);
		 curPos = curPos + 32;
		 byte[] pwd = FormatTransfer.stringToBytes(setSsidpwd);
		 System.arraycopy(pwd, 0, data, curPos, Math.min(pwd.length, data.length - curPos));
		return data;
    	
    }
    @Override
    public byte[] packetSetRepMsg(){
    	  // Follows the same offsets as geteditNetConfigData, but takes the addresses from the
    	  // edit fields and the mode from modetype.
    	  int curPos = 0;
    	  byte[] data = new byte[72];
    	  curPos = curPos + 4;
    	  if(Type == 1){
    		  data = new byte[136];
    		  byte[] ssid = FormatTransfer.stringToBytes("test");
  			  System.arraycopy(ssid, 0, data, curPos, ssid.length);
  			  curPos = curPos + 32;
  			  byte[] pwd = FormatTransfer.stringToBytes("test");
  			  System.arraycopy(pwd, 0, data, curPos, pwd.length);
  			  curPos = curPos + 32;
    	}
		// With modetype 2, the address block is skipped and its bytes stay zero.
		data[data.length - 1] = (byte)modetype;		
		if(data[data.length - 1] == 0x02){
			
		}
		else{ 
			//修改ip地址
			String cureentip = linemanage02.getText().toString();
			List<Integer> list = paraseIP(cureentip);
			int ip1 = list.get(0);
			int ip2 = list.get(1);
			int ip3 = list.get(2);
			int ip4 = list.get(3);
			 byte ip[] = new byte[4];
			 // The cast keeps the low eight bits, so 192 is stored as -64, which is byte 0xC0 on
			 // the wire.
			 ip[0] = (byte) ip1;
			 ip[1] = (byte) ip2;
			 ip[2] = (byte) ip3;
			 ip[3] = (byte) ip4;
			 System.arraycopy(ip, 0, data, curPos, ip.length);
			 // The 32-byte gap after the IP keeps the gateway at the same offset the reply parser
			 // reads it from.
			 curPos = curPos + ip.length+32;
			 System.out.println(Arrays.toString(ip));
			 //修改网关
			 String cureentgateway = linemanage04.getText().toString();
			 List<Integer> list1 = paraseIP(cureentgateway);
			 int gateway1 = list1.get(0);
			 int gateway2 = list1.get(1);
			 int gateway3 = list1.get(2);
			 int gateway4 = list1.get(3);
			 byte gateway[] = new byte[4];
			 gateway[0] = (byte) gateway1;
			 gateway[1] = (byte) gateway2;
			 gateway[2] = (byte) gateway3;
			 gateway[3] = (byte) gateway4;
			 System.arraycopy(gateway, 0, data, curPos, gateway.length);
			 curPos = curPos + gateway.length;
			 System.out.println(Arrays.toString(gateway));
			 //第一个dns
			 String cureentdnsServer = linemanage05.getText().toString();
			 List<Integer> list2 = paraseIP(cureentdnsServer);
			 int dns1 = list2.get(0);
			 int dns2 = list2.get(1);
			 int dns3 = list2.get(2);
			 int dns4 = list2.get(3);
			 byte dnsServer[] = new byte[4];
			 dnsServer[0] = (byte) dns1;
			 dnsServer[1] = (byte) dns2;
			 dnsServer[2] = (byte) dns3;
			 dnsServer[3] = (byte) dns4;
			 System.arraycopy(dnsServer, 0, data, curPos, dnsServer.length);
			 curPos = curPos + dnsServer.length;
			 System.out.println(Arrays.toString(dnsServer));
			 //第二个dns
			 String cureentdnsServer2 = linemanage06.getText().toString();
			 List<Integer> list3 = paraseIP(cureentdnsServer2);
			 int dns01 = list3.get(0);
			 int dns02 = list3.get(1);
			 int dns03 = list3.get(2);
			 int dns04 = list3.get(3);
			 byte dnsServer2[] = new byte[4];
			 dnsServer2[0] = (byte) dns01;
			 dnsServer2[1] = (byte) dns02;
			 dnsServer2[2] = (byte) dns03;
			 dnsServer2[3] = (byte) dns04;
			 System.arraycopy(dnsServer2, 0, data, curPos, dnsServer2.length);
			 curPos = curPos + dnsServer2.length;
			 System.out.println("dnsServer2==============="+Arrays.toString(dnsServer2));
			 //子网掩码
			 String cureentmsk = linemanage03.getText().toString();
			 List<Integer> list4 = paraseIP(cureentmsk);
			 int msk01 = list4.get(0);
			 int msk02 = list4.get(1);
			 int msk03 = list4.get(2);
			 int msk04 = list4.get(3);
			 byte subnetMask[] = new byte[4];
			 subnetMask[0] = (byte) msk01;
			 subnetMask[1] = (byte) msk02;
			 subnetMask[2] = (byte) msk03;
			 subnetMask[3] = (byte) msk04;
			 System.arraycopy(subnetMask, 0, data, curPos, subnetMask.length);
			 curPos = curPos + subnetMask.length;
			 System.out.println("subnetMask============="+Arrays.toString(subnetMask));
			
		}
		return data;
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * callbacks post here instead of touching views. what 1 carries a parsed config, 2 a finished
     * SSID list and 3 a confirmed set.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 1){
    				if( Type == 1){
    					// The SSID is kept only after choosing wireless, and the other fields are
    					// filled either way.
    					devssid = msg.getData().getString("ssid");
    				}
    				int ipmode = msg.getData().getInt("ipmode");
    				String IP = msg.getData().getString("ip");
    				String subnetmask = msg.getData().getString("subnetmask");
    				String gateway = msg.getData().getString("gateway");
    				String dns = msg.getData().getString("dns");
    				String dns1 = msg.getData().getString("dns1");
    				System.out.println("devssid========================="+devssid);
    				
    				// Mode 1 is manual and unlocks the address fields. Mode 2 is automatic and
    				// locks them. Either becomes the mode the next save writes. Any other value
    				// leaves the selection, the fields and that mode as they were.
    				if(ipmode == 1){
    					shoudong.setImageResource(R.drawable.play_back_date_chose);
    					zidong.setImageResource(R.drawable.play_back_date_unchose);
    					modetype = 1;
    					ennableEdit();
    				}else if(ipmode == 2){
    					shoudong.setImageResource(R.drawable.play_back_date_unchose);
    					zidong.setImageResource(R.drawable.play_back_date_chose);
    					modetype = 2;
    					unennableEdit();
    				}
    				
    				linemanage02.setText(IP);
    				linemanage03.setText(subnetmask);
    			    linemanage04.setText(gateway);
    				linemanage05.setText(dns);
    				linemanage06.setText(dns1);
    			}
    			if(msg.what == 2){
    				createspinner(ssidlist);
    			}
    			if(msg.what == 3){
    				showToast(R.string.network_setting_update_success);
    			}
    		
    	}
    };
    @Override
    public void analysisSetRespData(int type, byte[] data) {
    	
    }
    @Override
    public void getRep(byte[] data){

		
    }
    @Override
    public byte[] packetGetRepMsg(){
    	return  null;
    }
    
    @Override
    public void analysisGetRespData(int type, byte[] data) {
    	// Runs on the listener's callback thread and only builds a Bundle. handler applies it to
    	// the views.
    	Message message = new Message();
		message.what = 1;
    	Bundle bundle = new Bundle();
    
    	// Skips the 4-byte head, matching the offset the requests start writing at.
    	int curPos = 4;
		//无线网卡数据带有ssid和密码
		if(type == 1){
			byte[] tmp = new byte[32];
			System.arraycopy(data, curPos, tmp, 0, tmp.length);
			String ssid = FormatTransfer.bytesToString(tmp);			
			curPos = curPos + tmp.length;
			byte[] tmp1 = new byte[32];
			System.arraycopy(data, curPos, tmp1, 0, tmp1.length);
			// The password field is stepped over, and its text is not put in the bundle.
			FormatTransfer.bytesToString(tmp1);			
			curPos = curPos + tmp1.length;
			System.out.println("ssid ===== "+ssid);
			
			bundle.putString("ssid", ssid);
		}
		//解析字符串ip地址
		
		String IP = byte2String(data, curPos, 4);
		System.out.println("ip === "+IP);
		
		
		// Skips the address and the 32-byte gap, so the gateway is read from 40 (wired) or 104
		// (wireless).
		curPos = curPos + 4 + 32;
		
		
		String gateway = byte2String(data, curPos, 4);
		System.out.println("gateway === "+gateway);
		curPos = curPos + 4;
		
		
		
		String dns = byte2String(data, curPos, 4);
		System.out.println("dns === "+dns);
		curPos = curPos + 4;
		
		
		
		String dns1 = byte2String(data, curPos, 4);
		System.out.println("dns1 === "+dns1);
		curPos = curPos + 4;
		
	
		
		
		
		String subnetmask = byte2String(data,curPos, 4);
		System.out.println("subnetmask ========"+subnetmask);
		// The final byte is read as a signed value, and handler acts only when it is 1 or 2.
		int ipmode = data[data.length -1];
		System.out.println("ipmode === "+ipmode);
		bundle.putInt("ipmode", ipmode);
		bundle.putString("ip", IP);
		bundle.putString("subnetmask", subnetmask);
		bundle.putString("gateway", gateway);
		bundle.putString("dns", dns);
		bundle.putString("dns1", dns1);
		message.setData(bundle);
		handler.sendMessage(message);

    }
    
    /**
     * Receives connection and data callbacks for one channel, and createChannel makes a new one
     * for each channel.
     */
    class MyLiveDataSource extends DataSourceListener2{
		@Override
		public void onConnecting() {	
			// Each connect attempt shows the loading dialog, which replaces any open one.
			showprogressDialog(R.string.loadding);
		}

		@Override
		public void onConnected(int mode, String ip, int port) {			
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {		
		}

		@Override
		public void onDisconnected(int errcode) {		
			// A disconnect closes the dialog so the screen is not left blocked.
			dissprogressDialog();
			System.out.println("onDisconnected=============================="+errcode);
		}
		
		@Override
		public void onReConnecting(){
			System.out.println("onReConnecting===================================");
		}

		@Override
		public void onAuthorized(int result) {
			String s = "\nonAuthorized: " + result;
			// Only the one flag the last action raised fires, so each channel performs a single
			// job.
			if(get){
				getNetworkSetting(0);
				}
			if(set){
				
				setRep(packetSetRepMsg());
			}
			if( getwifi){
				// A wireless read also requests the SSID list, which arrives as one or more list
				// replies.
				getNetworkSetting(1);
				sendWifi(getWifiData());
			}
			 System.out.println("onAuthorized ===== "+result);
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

		    System.out.println("onIOCtrl:  " + Arrays.toString(data));	
		    // Every incoming control message closes the loading dialog, including ones not handled
		    // below.
		    dissprogressDialog();
		    // These two types carry the wired and wireless config replies and are parsed with the
		    // matching type.
		    if( type == TLV_T_NETWORK_CONFIG_GET_RESP){	    	
		    analysisGetRespData(0,data);
		    }
		    else if( type == TLV_T_WIFI_NETWORK_CONFIG_GET_RESP){
		    analysisGetRespData(1,data);
		    }else if(type == TLV_T_WIFI_LIST_GET_RESP || type == TLV_T_WIFI_LIST_GET_OVER_RESP){
		    	byte[] tmp = new byte[4];
		    	int count = 0;
		    	// count stays 0 for null or short data, and since i<count is tested first,
		    	// data.length is never read then.
		    	if(data != null && data.length >= tmp.length){
		    		System.arraycopy(data, 0, tmp, 0, tmp.length);
		    		count = FormatTransfer.lBytesToInt(tmp);
		    	}
	    		System.out.println("count === "+count);
	    		// Entries are 68 bytes starting at 36, each beginning with a 32-byte SSID. With
	    		// count 3 and 200 bytes, the third entry would end at 204, so only two are read.
	    		for(int i =0; i<count && 36+68*i+32 <= data.length;i++){
	    			byte[] _t = new byte[32]; 
	    			System.arraycopy(data, 36+68*i, _t, 0, _t.length);
	    			wifilist.add(FormatTransfer.bytesToString(_t));	
	    			
	    		}
	    		// Sized on every list reply but filled only when the final reply arrives.
	    		ssidlist = new String[wifilist.size()];
	    		if(TLV_T_WIFI_LIST_GET_OVER_RESP == type){
	    			for(int i =0;i< wifilist.size(); i++ ){
	    				ssidlist[i] = wifilist.get(i);
	    				System.out.println("ssidlist[i] ============ "+ssidlist[i]);
	    			}
	    			Message message = new Message();
	    			message.what = 2;
	    			handler.sendMessage(message);
	    			// Cleared so the next scan does not add to the old names.
	    			wifilist.clear();
	    		}
	    		
		    }else if(type == AP_WIFI_NETWORK_CONFIG_SET_RESP){
		    	System.out.println("====================>wifi设置成功");
		    }else if(type == TLV_T_CONFIG_SET_RSP){
		    	System.out.println("====================>网络设置成功");
		    	Message message = new Message();
    			message.what = 3;
    			handler.sendMessage(message);
		    }
		    
		    
		}

	}
	
	 public void showprogressDialog(int text) {
			// Dismissing first keeps a single dialog on screen.
			dissprogressDialog();
			LoadingDlg = new CustomProgressDialog(this, getResources().getString(text));
			LoadingDlg.setCanceledOnTouchOutside(false);
			LoadingDlg.show();
		}
		public void dissprogressDialog() {
			if(LoadingDlg!=null)
				LoadingDlg.dismiss();
		} 
		public byte[] getWifiData(){
			// The list request body is four zero bytes.
			byte[] data  = new byte[4];
			
			return data;
			
		}
		public void sendWifi(byte[] data){
			System.out.println("============================wifi  get");
			liveChannel.sendData(TLV_T_WIFI_LIST_GET_REQ, data);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			// The last channel is stopped and released with the activity, as createChannel does
			// for earlier ones.
			if(liveChannel != null){
				liveChannel.stop();
				liveChannel.release();
			}
		}
		public void createspinner(String list[]){
			adapter = new ArrayAdapter<String>(NetWorkSettingActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
			ssid.setAdapter(adapter);
			int check = 0;
			// Selects the first entry whose trimmed text equals curSsid, or entry 0 if none match.
			for(int i = 0;i<list.length;i++){
				System.out.println("list=================="+list[i]);
				if(list[i].trim().equals(curSsid)){
					check = i;
					break;
				}
			}
			System.out.println("check==================="+check);
			ssid.setSelection(check, true);
			// The listener is attached after the initial selection is set.
			ssid.setOnItemSelectedListener(this);
		}
		private void createpasswordDialog(){
	
				final AlertDialog dlg = new AlertDialog.Builder(NetWorkSettingActivity.this).create();
				dlg.setCancelable(true);
				// Shown before the content is installed on its window. Clearing these flags lets
				// the EditText take focus and raise the soft keyboard.
				dlg.show();
				dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						  | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				Window window = dlg.getWindow();
				// 设置窗口的内容页面
				window.setContentView(R.layout.passworddialog);
				// 确认按钮保存输入的wifi密码
				Button ok = (Button) window.findViewById(R.id.dialog_ok);
				final	EditText password = (EditText) window.findViewById(R.id.password_dialog);
				ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only stored here. It is sent on the next wireless save through
						// setssidAndpwd, and Cancel keeps the previous value.
						setSsidpwd = password.getText().toString();
						System.out.println("ssid   ========="+setSsid);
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
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				// The settings item is consumed without any action.
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
		
		View.OnClickListener myOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.network_setting_back:
					NetWorkSettingActivity.this.finish();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					break;
				// Switching to wired reads the wired config again on a new channel, as the
				// wireless reply has filled the fields and the mode.
				case R.id.dev_setting_network_line:
					createChannel();
					show();
					ssidLayout.setVisibility(View.GONE);
					lineview.setVisibility(View.GONE);
					online.setImageResource(R.drawable.play_back_date_chose);
					offline.setImageResource(R.drawable.play_back_date_unchose);
					Type = 0;
					get = true;
					getwifi = false;
					set = false;
					break;
				case R.id.dev_setting_network_unline:
					// Address rows are made INVISIBLE, keeping their space, while the SSID row
					// appears and a wireless read starts on the new channel.
					createChannel();
					hide();
					ssidLayout.setVisibility(View.VISIBLE);
					lineview.setVisibility(View.VISIBLE);
					online.setImageResource(R.drawable.play_back_date_unchose);
					offline.setImageResource(R.drawable.play_back_date_chose);
					Type = 1;
					getwifi = true;
					get = false;
					set = false;
					break;
				case R.id.dev_setting_network_mode01:
					shoudong.setImageResource(R.drawable.play_back_date_chose);
					zidong.setImageResource(R.drawable.play_back_date_unchose);
					// Changes only the local mode and field state. The device sees it on the next
					// save.
					modetype = 1;
					ennableEdit();
					break;
				case R.id.dev_setting_network_mode02:
					shoudong.setImageResource(R.drawable.play_back_date_unchose);
					zidong.setImageResource(R.drawable.play_back_date_chose);
					modetype = 2;	
					unennableEdit();
					break;	
				case R.id.network_manage_save_bt:
					// The flags are set before saveNetwork opens the channel, and they stay set
					// even when validation rejects the input.
					set = true;
					get = false;
					getwifi = false;
					saveNetwork();
					break;			
				default:
					break;
				}
			}
		};
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.line_set_ssid:
				// position indexes ssidlist, the same array createspinner gave the adapter.
				setSsid = ssidlist[position];
				System.out.println("=============================spiner");
				createpasswordDialog();
				break;

			default:
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		public void ennableEdit(){
			linemanage02.setEnabled(true);
			linemanage03.setEnabled(true);
			linemanage04.setEnabled(true);
			linemanage05.setEnabled(true);
			linemanage06.setEnabled(true);	
		}
		public void unennableEdit(){
			linemanage02.setEnabled(false);
			linemanage03.setEnabled(false);
			linemanage04.setEnabled(false);
			linemanage05.setEnabled(false);
			linemanage06.setEnabled(false);
		}
		private void hide(){
			// INVISIBLE keeps the rows' space in the layout, unlike the GONE used for the SSID
			// row.
			layout01.setVisibility(View.INVISIBLE);
			layout02.setVisibility(View.INVISIBLE);
			layout03.setVisibility(View.INVISIBLE);
			layout04.setVisibility(View.INVISIBLE);
			layout05.setVisibility(View.INVISIBLE);
			layout06.setVisibility(View.INVISIBLE);
		}
		private void show(){
		    layout01.setVisibility(View.VISIBLE);
			layout02.setVisibility(View.VISIBLE);
			layout03.setVisibility(View.VISIBLE);
			layout04.setVisibility(View.VISIBLE);
			layout05.setVisibility(View.VISIBLE);
			layout06.setVisibility(View.VISIBLE);
		}
}
