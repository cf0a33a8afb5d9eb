/*
 * Lets the user choose a date range, searches a remote device for recorded video files in that
 * range, lists them grouped by recording date in an expandable list, and opens the playback screen
 * for the chosen file. A click on the search button clears the old results and posts CONNECT to
 * the handler. connectTo then opens a GlnkChannel whose listener reports connection,
 * authorization, each file found and the final result. Authorization success posts SEARCH, and
 * each file found posts VODFILE_PARENT. The handler adds that file to the date groups (parent,
 * map, child) and to the flat videoFile list that child clicks index into.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.VideoPlaybackAdapter;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LynknCloudActivity extends Activity {
	private static final int SHOW_TEXT = 5;
	private static final int CONNECT = 2;
	private static final int CLOSE = 3;
	private static final int SEARCH = 7;
	private static final int UPDATE = 8;
	private static final int VODFILE = 9;
	private static final int VODFILE_PARENT=10;
	/**
	 * Message codes handled by the handler below; the listener and the click handler post them
	 * instead of touching the channel or the list directly.
	 */
	private ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> devlist = new ArrayList<String>();
	private int spinnerItem = 0;
	private ListView listview = null;
	private VideoPlaybackAdapter adapter;
	private CustomProgressDialog LoadingDlg;
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	private ImageView back,  oneday, oneweek, more;
	/**
	 * Both bounds start as today in "yyyy-MM-dd" form, so a search with no range chosen covers
	 * only the current day.
	 */
	private String startDate = getOneDay();
	private String endDate = getOneDay();
	private TextView serch, startTime, stopTime,textView;
	private String uid = "", username = "", pwd = "";
	private LinearLayout onedayBg, oneweekBg, moreBg, serchtimeBg;
	private int channelType;
	private int curShowChannels;
	private ArrayList<Integer> channels;
	private Spinner spinner01;
	private Button button01;
	private int childNumber = 0;
	private int parentNumber=0;
	private String devname = "";
	private ExpandableListView mainlistview = null;
	/**
	 * Grouping state: parent holds the date labels in arrival order, and map links each date to
	 * its file names. For the newest date, map holds the live child list itself; each earlier date
	 * holds its own copy.
	 */
	private List<String> parent = null;
	private List<String> child = null;
	private List<String> child1 = null;
	/**
	 * Every file path found by the current search, in arrival order; a child click turns its group
	 * and child position into an index here.
	 */
	private List<String> videoFile=null;
	private Map<String, List<String>> map = null;	
	/**
	 * Date of the group now being filled; the empty string means no group yet, so the first result
	 * always opens a new group.
	 */
	private String teamDate = "";
	private MyParentAdapter myParentAdapter;
	private Calendar mycalendar = Calendar.getInstance();
	private GlnkChannel vodChannel;
	private MyGlnkVodSearchDataSource vodSource;
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_playback_back:
				finish();
				break;
			// Today only: start and end are both today's date, and the custom range panel is
			// hidden.
			case R.id.play_back_oneday_bg:
				serchtimeBg.setVisibility(View.GONE);
				startDate = getOneDay();
				endDate = getOneDay();
				oneday.setImageResource(R.drawable.play_back_date_chose);
				oneweek.setImageResource(R.drawable.play_back_date_unchose);
				more.setImageResource(R.drawable.play_back_date_unchose);
				System.out.println("ddddstartdate====================="
						+ startDate);
				System.out.println("ddddenddate====================="
						+ endDate);
				break;
			// Last week: starts seven days back and ends today.
			case R.id.play_back_oneweek_bg:
				serchtimeBg.setVisibility(View.GONE);
				startDate = getOneWeek();
				endDate = getOneDay();
				oneday.setImageResource(R.drawable.play_back_date_unchose);
				more.setImageResource(R.drawable.play_back_date_unchose);
				oneweek.setImageResource(R.drawable.play_back_date_chose);
				System.out.println("sddddstartdate====================="
						+ startDate);
				System.out.println("sddddenddate====================="
						+ endDate);
				break;
			// Custom range: this only shows the panel; the two text fields are read into startDate
			// and endDate when SEARCH runs.
			case R.id.play_back_more_bg:
				serchtimeBg.setVisibility(View.VISIBLE);
				oneday.setImageResource(R.drawable.play_back_date_unchose);
				oneweek.setImageResource(R.drawable.play_back_date_unchose);
				more.setImageResource(R.drawable.play_back_date_chose);
				System.out.println("sddddstartdate====================="
						+ startDate);
				System.out.println("sddddenddate====================="
						+ endDate);
				break;
				
			// All result state must be cleared before a new search; otherwise new files would join
			// stale groups and videoFile indexes would no longer match the list rows.
			case R.id.play_back_serch:				
				list0.clear();
				parent.clear();
				map.clear();
				child.clear(); 
				child1.clear();
				videoFile.clear();
				myParentAdapter.notifyDataSetChanged();
				teamDate="";
				childNumber=0;
				parentNumber=0;
				Message m = handler.obtainMessage(CONNECT);
				handler.sendMessage(m);
				showprogressDialog(R.string.serched_ing);
				break;
				
			// timeFlag tells the shared date listener which text field gets the picked date;
			// dialog id 0 is the start field and 1 is the stop field.
			case R.id.serch_starttime:
				timeFlag=0;
				showDialog(0);
				
				break;
			case R.id.serch_stoptime:
				timeFlag=1;
				showDialog(1);
				
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener list0ClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> map = list0
					.get(position);
			Intent intent = new Intent(LynknCloudActivity.this,
					PlaybackActivity.class);
			intent.putExtra("_id", "" + position);
			intent.putExtra("_vodfile", "" + map.get("fileName"));
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("user", username);
			bundle.putString("pwd", pwd);
			bundle.putString("devname", devname);
			bundle.putInt("channalType", channelType);
			bundle.putInt("totlechannals", curShowChannels);
			bundle.putIntegerArrayList("channals", channels);
			bundle.putString("_vodfile", "" + map.get("fileName"));
			System.out.println("playback========position" + position);
			System.out.println("playback========uid" + uid);
			System.out.println("playback========user" + username);
			System.out.println("playback========devname" + devname);
			System.out.println("playback========channelType" + channelType);
			System.out.println("playback========curShowChannels"
					+ curShowChannels);
			System.out.println("playback========channels" + channels);
			System.out.println("playback========_vodfile" + map.get("fileName"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * Handler created with the no-argument constructor while the activity is built, so it runs on
	 * the thread that built the activity, and the channel listener uses it for all view and list
	 * updates.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				adapter.notifyDataSetChanged();
				break;
			case CONNECT:				
				connectTo();
				System.out.println("handler ============CONNECT");
				break;
			case SHOW_TEXT:				
				textView.setText(msg.obj +"");
				break;
			// Stops and releases the channel and drops the reference, so a later connectTo starts
			// from scratch.
			case CLOSE:
				if (vodChannel != null) {
					vodChannel.stop();
					vodChannel.release();
					vodChannel = null;
				}
				break;
			// When the custom panel is open, its two fields replace the preset bounds and the
			// panel closes; otherwise the dates set by the day or week buttons are used.
			case SEARCH:
				if(serchtimeBg.getVisibility()==View.VISIBLE){
				startDate=startTime.getText().toString();
				endDate=stopTime.getText().toString();
				serchtimeBg.setVisibility(View.GONE);
				}
				System.out.println("endstart======================"+startDate);
				System.out.println("endstop======================"+endDate);
				// Both strings are parsed with the same "yyyy-MM-dd" pattern that getOneDay,
				// getOneWeek and the date picker produce.
				Date d1 = DateUtil.getDateFromString(startDate, "yyyy-MM-dd");
				Date d2 = DateUtil.getDateFromString(endDate, "yyyy-MM-dd");
				Calendar c1 = Calendar.getInstance();
				c1.setTime(d1);
				Calendar c2 = Calendar.getInstance();
				c2.setTime(d2);	
				System.out.println("ccc1======================="+c1.get(Calendar.YEAR));
				System.out.println("ccc1======================="+c1.get(Calendar.MONTH)+1);
				System.out.println("ccc1======================="+c1.get(Calendar.DAY_OF_MONTH));
				
				System.out.println("ccc2======================="+c2.get(Calendar.YEAR));
				System.out.println("ccc2======================="+c2.get(Calendar.MONTH)+1);
				System.out.println("ccc2======================="+c2.get(Calendar.DAY_OF_MONTH));
				// Calendar months are zero-based, so one is added to send the calendar month
				// number. A negative return means the request failed; results come back through
				// onRemoteFileSearchItem.
				int rs = vodChannel.searchRemoteFile(0xff, 0xff,
						c1.get(Calendar.YEAR), c1.get(Calendar.MONTH)+1,
						c1.get(Calendar.DAY_OF_MONTH),
						c2.get(Calendar.YEAR), c2.get(Calendar.MONTH)+1,
						c2.get(Calendar.DAY_OF_MONTH));
				if (rs < 0) {
				showToast(R.string.serched_fialed);
				}
				
				break;
			// Each search result arrives with its start date in "parent" and its full path in
			// "child". The path is kept in videoFile, and the shortened name is shown under its
			// date. A path shorter than 22 characters makes substring throw.
			case VODFILE_PARENT:
				String date = msg.getData().getString("parent");
				String result = msg.getData().getString("child");
				videoFile.add(result);
				// shown name is the file name after its fixed 22-character prefix
				String filename = result.substring(22, result.length());
				childNumber++;
				
				// A new date closes the current group. getList copies child into map under the old
				// date and then empties child, and the reused child list becomes the new date's
				// entry. Example: A and B on one day and then C on the next day give map {day1:
				// [A, B] copy, day2: child=[C]}.
				if (!date.equals(teamDate)) {
					if (parent.size() > 0) {
						map.put(teamDate, getList(child));
						child.clear();
					}
					child.add(filename);
					parent.add(date);
					teamDate = date;
					map.put(date, child);
					myParentAdapter.notifyDataSetChanged();
				} else {
					// Same date as the previous result: the name joins the live child list, which
					// map already holds for this date, so the put stores the same list again.
					System.out.println("childNumber==================="+childNumber);

					// 相同标号的日期
					child.add(filename);
					map.put(date, child);					
					myParentAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}
	};

	private boolean connected = false;

	private boolean authorized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run first because it binds every view and creates the lists the handler and
		// adapter use. The extras must be present, or getExtras() returns null and the next line
		// throws.
		setContentView(R.layout.activity_video_playback);
		initUI();
		uid = getIntent().getExtras().getString("uid");
		username = getIntent().getExtras().getString("username");
		pwd = getIntent().getExtras().getString("password");
		devname = getIntent().getExtras().getString("devname");
		channelType = getIntent().getExtras().getInt("channalType");
		curShowChannels = getIntent().getExtras().getInt("totlechannals");
		channels = getIntent().getExtras().getIntegerArrayList("channals");

		System.out.println("========================>设备编号：" + uid);
	}

	private void initUI() {
		back = (ImageView) findViewById(R.id.video_playback_back);
		oneday = (ImageView) findViewById(R.id.play_back_oneday);
		oneweek = (ImageView) findViewById(R.id.play_back_oneweek);
		more = (ImageView) findViewById(R.id.play_back_more);
		serch = (TextView) findViewById(R.id.play_back_serch);
		onedayBg = (LinearLayout) findViewById(R.id.play_back_oneday_bg);
		oneweekBg = (LinearLayout) findViewById(R.id.play_back_oneweek_bg);
		moreBg = (LinearLayout) findViewById(R.id.play_back_more_bg);
		serchtimeBg = (LinearLayout) findViewById(R.id.serch_time);
		startTime = (TextView) findViewById(R.id.serch_starttime);
		stopTime = (TextView) findViewById(R.id.serch_stoptime);
		textView=(TextView) findViewById(R.id.textview01);
		

		back.setOnClickListener(myOnClickListener);
		onedayBg.setOnClickListener(myOnClickListener);

		oneweekBg.setOnClickListener(myOnClickListener);

		moreBg.setOnClickListener(myOnClickListener);

		serch.setOnClickListener(myOnClickListener);
		startTime.setOnClickListener(myOnClickListener);
		stopTime.setOnClickListener(myOnClickListener);

		// list0 is cleared on every search.
		adapter = new VideoPlaybackAdapter(this, list0);
		startTime.setText(getOneDay());
		
		stopTime.setText(getOneDay());
		parent = new ArrayList<String>();
		child = new ArrayList<String>();
		child1 = new ArrayList<String>();
		videoFile = new ArrayList<String>();
		map = new HashMap<String, List<String>>();
		// The group indicator is removed because getGroupView draws its own expanded or collapsed
		// arrow.
		mainlistview = (ExpandableListView) findViewById(R.id.video_playback_parent_list);
		mainlistview.setGroupIndicator(null);
		myParentAdapter = new MyParentAdapter();
		mainlistview.setAdapter(myParentAdapter);

		mainlistview
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// Child positions are relative to their group, so the sizes of all earlier groups are
			// added to get the file's index in videoFile. Example: group sizes 3 and 2, with group
			// 1 child 1 clicked, give index 4. This holds while each date's files arrive together.
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				// videoFile 中的序号
				for (int g = 0; g < groupPosition; g++) {
					childPosition += myParentAdapter.getChildrenCount(g);
				}
				System.out.println("响应=====================groupPosition"+groupPosition);
				System.out.println("响应=====================childPosition"+childPosition);
				System.out.println("文件名=================="+videoFile.get(childPosition));
				Intent intent = new Intent(LynknCloudActivity.this,
						PlaybackActivity.class);
				// The playback screen gets the same device credentials and channel settings this
				// screen received, plus the full file path. Note the keys "user" and "pwd" here,
				// where the incoming keys are "username" and "password".
				intent.putExtra("_id", "" + childPosition);
				intent.putExtra("_vodfile", "" + videoFile.get(childPosition));
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("user", username);
				bundle.putString("pwd", pwd);
				bundle.putString("devname", devname);
				bundle.putInt("channalType", channelType);
				bundle.putInt("totlechannals", curShowChannels);
				bundle.putIntegerArrayList("channals", channels);
				bundle.putString("_vodfile", "" + videoFile.get(childPosition));
				System.out.println("playback========uid" + uid);
				System.out.println("playback========user" + username);
				System.out.println("playback========devname" + devname);
				System.out.println("playback========channelType" + channelType);
				System.out.println("playback========curShowChannels"
						+ curShowChannels);
				System.out.println("playback========channels" + channels);
				System.out.println("playback========_vodfile" + map.get("fileName"));
				intent.putExtras(bundle);
				startActivity(intent);
				return false;
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search channel so the device session does not outlive the screen.
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
	}

	private void connectTo() {
		// Any earlier channel is stopped and released first, so each search uses one fresh channel
		// and listener.
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
		vodSource = new MyGlnkVodSearchDataSource();

		vodChannel = new GlnkChannel(vodSource);
		// Starting the channel begins the connect, authorize and search sequence through the
		// listener's callbacks.
		vodChannel.setMetaData(uid, username, pwd, 0, 2, 0);
		vodChannel.setModeChangeable(true);
		vodChannel.start();
	}

	/**
	 * Today's date as "yyyy-MM-dd", formatted in the default time zone.
	 */
	public String getOneDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		return date;
	}

	@SuppressWarnings("static-access")
	public String getOneWeek() {
		
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar is lenient by default, so a day below 1 rolls into the previous month. Example:
		// the 3rd minus 7 gives -4, which becomes the 24th of a 28-day previous month.
		calendar.set(Calendar.DAY_OF_MONTH, currentDay - 7);
		int sevenDay = calendar.get(Calendar.DAY_OF_MONTH);
		int sevenMoth = calendar.get(Calendar.MONTH) + 1;
		int sevenYear = calendar.get(Calendar.YEAR);
		String day = "";
		// Month and day are padded to two digits so the result matches the "yyyy-MM-dd" pattern
		// parsed in SEARCH.
		if (sevenDay < 10) {
			day = "0" + sevenDay;
		} else {
			day = "" + sevenDay;
		}
		String month = "";
		if (sevenMoth < 10) {
			month = "0" + sevenMoth;
		} else {
			month = "" + sevenMoth;
		}
		String year = "" + sevenYear;
		String date = year + "-" + month + "-" + day;
		return date;
	}

	/**
	 * Listener for the channel: it turns each callback into a handler message, or, for the final
	 * response, closes the progress dialog and shows a toast.
	 */
	class MyGlnkVodSearchDataSource extends DataSourceListener2 {
		private int fileCount = 0;

		@Override
		public void onConnecting() {
			super.onConnecting();
			System.out.println("开始连接==============");
		}

		/**
		 * A negative mode counts as not connected; the status text is shown either way.
		 */
		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "onConnected:  mode: " + mode + ", ip: " + ip + ", port: " + port;
			System.out.println("onConnected =============="+mode);
			Message m = handler.obtainMessage(SHOW_TEXT,0,0,s);
			handler.sendMessage(m);
			if (mode >= 0) {
				connected = true;
			} else {
				connected = false;
			}
		}

		@Override
		public void onAuthorized(int result) {
			String s = textView.getText().toString();
			s += "\nonAuthorized: " + result;
			System.out.println("onAuthorized================"+result);
			Message m = handler.obtainMessage(SHOW_TEXT,0,0,s);
			handler.sendMessage(m);
			if (result == 1) {
				authorized = true;
				Message m1 = handler.obtainMessage(SEARCH);							
				handler.sendMessage(m1);
			
			} else {
				handler.sendEmptyMessage(CLOSE);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			String s = "\nonDisconnected: " + errcode;
			System.out.println("onDisconnected  errcode"+errcode);
			Message m = handler.obtainMessage(SHOW_TEXT,0,0,s);
			handler.sendMessage(m);
			// A disconnect ends the wait, so the progress dialog is closed even if no search
			// response came.
			dissprogressDialog();
		}

		@Override
		public void onIOCtrlByManu(byte[] businessData) {
		}

		@Override
		public void onRemoteFileSearchItem(String framename,
				int recordType, int startYear, int startMonth, int startDay,
				int startHour, int startMinute, int startSecond, int startMs,
				int endYear, int endMonth, int endDay, int endHour,
				int endMinute, int endSecond, int endMs) {
			String.format("onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d", framename, recordType, startYear, startMonth, endDay, endHour, endMinute, startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
			System.out.println("fitem=================="+framename);
			// Results are grouped by the day their recording starts; the end date plays no part.
			String	startdate =getDate(startYear, startMonth, startDay);
			System.out.println("startdata=========================="+startdate);
			// The date and the path travel in the message's Bundle, because the handler reads them
			// from getData(), not from obj.
			Message m1 = handler.obtainMessage(VODFILE_PARENT,fileCount,0,framename);		
			Bundle bundle1 = new Bundle();
			bundle1.putString("parent", startdate);
			bundle1.putString("child", framename);
			m1.setData(bundle1);
			handler.sendMessage(m1);

		}

		/**
		 * Final response: the dialog closes here, and a result of 0 shows the failure toast. Any
		 * other value counts as success, even when no files were found.
		 */
		@SuppressWarnings("static-access")
		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			System.out.println("onRemoteFileSearchResp: " + result+", count: "+count);
			fileCount = count;
			dissprogressDialog();
			if(result==0){					
				showToast(R.string.serched_fialed);
			}else{
				showToast(R.string.serched);			
			}

			
		}
		
	}
	public void showToast(int text) {
		Toast.makeText(LynknCloudActivity.this, text,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each call makes a new dialog and replaces the reference, so dissprogressDialog closes only
	 * the most recent one.
	 */
	public void showprogressDialog(int text) {
		LoadingDlg = new CustomProgressDialog(LynknCloudActivity.this,
				this.getResources().getString(text));
		LoadingDlg.setCanceledOnTouchOutside(false);
		LoadingDlg.show();
	}

	/**
	 * Does nothing when no dialog has been shown yet, for example when a disconnect arrives first.
	 */
	public void dissprogressDialog() {
		if (null != LoadingDlg) {
			LoadingDlg.dismiss();
		}
	}
	/**
	 * Builds "year-MM-dd" with zero padding. Example: month 3 and day 7 give the year followed by
	 * "-03-07", the same key format the grouping uses.
	 */
	public String getDate(int year,int month,int day){
		String startMonth=""+month;
		String startDay=""+day;
		if(month<10){
			startMonth="0"+month;
		}
		if(day<10){
			startDay="0"+ day;
		}
		String startdate = year+"-"+startMonth+"-"+startDay;
		return startdate;
		
	}
	/**
	 * Adapter over the outer class's parent list and map: groups are the date labels, and a
	 * group's children are map's list for that date.
	 */
	class MyParentAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String info = null;
			if (parent != null) {
				String key = parent.get(groupPosition);
				if (map != null) {
					List<String> sub = map.get(key);
					info = sub.get(childPosition);
				}

			}
			return info;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public void addChild(int groupIndex,String data){	
			if(child.get(groupIndex)==null)	{
				child.set(groupIndex, data);
			}	
			child.add(groupIndex, data);
			
								
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			childViewholder hViewholder;
			String key = LynknCloudActivity.this.parent.get(groupPosition);
		
				// The outer parent field is named in full because the method's own parent
				// parameter, a ViewGroup, hides it.
				List<String> sub = map.get(key);
			String info = sub.get(childPosition);
			if (convertView == null) {
				hViewholder = new childViewholder();
				convertView = ((LayoutInflater) LynknCloudActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_child, null);

				hViewholder.tv = (TextView) convertView
						.findViewById(R.id.second_textview);

				convertView.setTag(hViewholder);
			} else {
				hViewholder = (childViewholder) convertView.getTag();
			}

			hViewholder.tv.setText(info);

			return convertView;
		}

		/**
		 * Returns 0 when a date has no list yet, so a group being built never breaks the count.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int num = 0;
			if (parent != null) {
				String key = LynknCloudActivity.this.parent.get(groupPosition);
				if (map != null && map.get(key) != null) {

					List<String> sub = map.get(key);
					num = sub.size();
				}
			}
			return num;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (parent == null) {
				return null;
			}
			return LynknCloudActivity.this.parent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if (parent == null)
				return 0;

			return parent.size();

		}

		/**
		 * Ids are plain positions; hasStableIds below reports them as stable, and the
		 * clear-and-notify on each search rebuilds the list anyway.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) LynknCloudActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_parent, null);

				holder.tv = (TextView) convertView
						.findViewById(R.id.parent_textview);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.parent_imageview);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(LynknCloudActivity.this.parent.get(groupPosition));

			if (isExpanded) {
				holder.iv.setImageResource(R.drawable.list_bottom);
			} else {
				holder.iv.setImageResource(R.drawable.list_top);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {

			TextView tv;
			ImageView iv;

		}

		class childViewholder {

			TextView tv;

		}

	}

	/**
	 * The picked date's parts, kept as fields; mMonth is already one-based.
	 */
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	int timeFlag=0;
	/**
	 * Shared by both date dialogs; timeFlag chooses the field that gets the text.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                String mm;
	                String dd;
	                // monthOfYear is zero-based, so values below 9 become months 1 to 9 and need a
	                // leading zero. Example: index 2 becomes "03", and day 5 becomes "05".
	                if(monthOfYear < 9){
	                	mMonth = monthOfYear+1;
	                	mm = "0"+mMonth;
	                }else{
	                	mMonth = monthOfYear+1;
	                	mm = String.valueOf(mMonth);
	                }
	                
	                if(dayOfMonth <= 9){
	                	mDay = dayOfMonth;
	                	dd = "0"+mDay;
	                }else{
	                	mDay = dayOfMonth;
	                	dd = String.valueOf(mDay);
	                }
	                mDay = dayOfMonth;
	                System.out.println("datepick=====================mm"+mm);
	                System.out.println("datepick=====================dd"+dd);
	                if(timeFlag==0){
	                	startTime.setText(String.valueOf(mYear) + "-" + mm + "-"+ dd);
	                }else{
	                	stopTime.setText(String.valueOf(mYear) + "-" + mm + "-"+ dd);
	                }
	                
	            }
	        };
	/**
	 * The activity calls this once per id and then reuses that dialog. Both start at mycalendar,
	 * which is set when the activity is built, not at the field's current text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch (id) {
	    case 0:
	        dialog = new DatePickerDialog(this, 
	                        mDateSetListener, 
	                        mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
	        break;
	    case 1:
	        dialog = new DatePickerDialog(this, 
	                    mDateSetListener, 
	                    mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
	        break;
	    }
	    return dialog;
	}
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns a copy of the list and then empties the original, so the caller can reuse the same
	 * list object for the next group.
	 */
	public List<String> getList(List<String> children){
		List<String> list = new ArrayList<String>();
		for(int i=0;i<children.size();i++){
			list.add(children.get(i));
		}
		children.clear();
		return list;
	}
}
