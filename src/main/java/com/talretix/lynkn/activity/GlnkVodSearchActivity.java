/*
 * Searches a stored device for recordings in a date range and lists the file names found. onCreate
 * loads device rows from tb_device into a device spinner and offers a record-type spinner. The
 * search button checks the inputs, clears old results and posts CONNECT, and connectTo then opens
 * a GlnkChannel for the chosen device. When onAuthorized reports 1, SEARCH calls searchRemoteFile,
 * and each onRemoteFileSearchItem posts VODFILE to add a name to fileList. Tapping a row opens
 * PlayerActivity with the device _id and that file name.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.db.DBService;
import com.talretix.lynknpro.R;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GlnkVodSearchActivity extends Activity {
	private Spinner devSpinner;

	private EditText startText = null;
	private EditText endText = null;
	private TextView textview = null;

	/**
	 * The device spinner's position, used as an index into datalist because devlist is filled in
	 * the same order.
	 */
	private int spinnerItem = 0;
	/**
	 * Each device row is read by the keys _id, _gid, _username and _passwd.
	 */
	private ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> devlist = new ArrayList<String>();

	private Spinner typeSpinner = null;
	private ArrayAdapter<SpinnerItem<Integer>> typeAdapter = null;

	private ListView listview = null;
	private ListViewAdapter0 adapter = null;
	/**
	 * ListViewAdapter0 holds this same list object, so changes here followed by
	 * notifyDataSetChanged update the screen.
	 */
	private ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();

	private AdapterView.OnItemClickListener fileClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int pos, long id) {
			// The results belong to the device that was searched, whatever the spinner shows now.
			HashMap<String, Object> dev = datalist.get(vodItem);
			HashMap<String, Object> map = fileList.get(pos);

			Intent it = new Intent(GlnkVodSearchActivity.this,
					PlayerActivity.class);

			it.putExtra("_id", dev.get("_id") + "");
			it.putExtra("_vodfile", map.get("fileName") + "");

			startActivity(it);
		}
	};

	private static final int SHOW_TEXT = 5;
	private static final int CONNECT = 2;
	private static final int CLOSE = 3;
	private static final int SEARCH = 7;
	private static final int UPDATE = 8;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// arg1 is the device position captured when the button was clicked.
			case CONNECT:
				connectTo(msg.arg1);
				System.out.println("handler ============CONNECT");
				break;
			// Nulling the field lets a later connectTo or onDestroy skip stop and release.
			case CLOSE:
				if (vodChannel != null) {
					vodChannel.stop();
					vodChannel.release();
					vodChannel = null;
				}
				break;
			case SHOW_TEXT:
				textview.setText(msg.obj + "");
				break;
			case SEARCH: {
				// The spinner and date fields are read when this message runs, after
				// authorization, not at the time of the click.
				SpinnerItem<Integer> item = (SpinnerItem<Integer>) typeSpinner
						.getSelectedItem();
				String startTime = startText.getText().toString();
				String endTime = endText.getText().toString();
				System.out.println("SEARCH==================" + startTime);
				// Both texts are parsed as yyyy-MM-dd, and Calendar months start at 0, so a March
				// date gives MONTH 2 and is sent as 3.
				Date d1 = DateUtil.getDateFromString(startTime, "yyyy-MM-dd");
				Date d2 = DateUtil.getDateFromString(endTime, "yyyy-MM-dd");

				Calendar c1 = Calendar.getInstance();
				c1.setTime(d1);
				Calendar c2 = Calendar.getInstance();
				c2.setTime(d2);

				// item.getValue() is the record-type mask chosen in typeSpinner; a negative return
				// shows a toast.
				int rs = vodChannel.searchRemoteFile(0xFFL, item.getValue(), c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1,
						c1.get(Calendar.DAY_OF_MONTH), c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH));

				if (rs < 0) {
					Toast.makeText(GlnkVodSearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case UPDATE:
				adapter.notifyDataSetChanged();
				break;
			// Each search item appends one file name, and the list is refreshed with it, whether or
			// not the count from onRemoteFileSearchResp (arg1) has arrived yet.
			case VODFILE:
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fileName", msg.obj);
				fileList.add(map);
				System.out.println("msg.arg1==============" + msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			}

		}

	};

	private static final int VODFILE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_search);

		DBService db = new DBService(this);
		db.queryDevice(datalist, "select * from tb_device", null);
		db.close();

		devlist.clear();
		if (datalist.size() > 0) {
			for (int i = 0; i < datalist.size(); i++) {
				HashMap<String, Object> map = datalist.get(i);
				devlist.add((String) map.get("_gid"));
			}
		}

		devSpinner = (Spinner) findViewById(R.id.spinner01);
		ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, devlist);
		devSpinner.setAdapter(devAdapter);
		devSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				spinnerItem = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		textview = (TextView) findViewById(R.id.textview01);
		startText = (EditText) findViewById(R.id.text5);
		endText = (EditText) findViewById(R.id.text6);

		final ArrayList<SpinnerItem<Integer>> list = new ArrayList<SpinnerItem<Integer>>();
		// The four later entries use single bits 1, 2, 4 and 8, and the first entry uses 0xff.
		list.add(new SpinnerItem<Integer>("全部录像", 0xff));
		list.add(new SpinnerItem<Integer>("开关量告警录像", 0x01));
		list.add(new SpinnerItem<Integer>("移动侦测录像", 0x02));
		list.add(new SpinnerItem<Integer>("常规录像", 0x04));
		list.add(new SpinnerItem<Integer>("手动录像", 0x08));

		typeSpinner = (Spinner) findViewById(R.id.spinner1);

		typeAdapter = new ArrayAdapter<SpinnerItem<Integer>>(this, android.R.layout.simple_spinner_item, list);

		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner.setAdapter(typeAdapter);

		findViewById(R.id.button01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String starttime = startText.getText().toString();
				String endtime = endText.getText().toString();
				System.out.println("starttime==========================" + 1);

				// Only blank start or end text is rejected here; the date text is parsed later in
				// SEARCH.
				if (starttime == null || "".equals(starttime.trim())) {
					Toast.makeText(GlnkVodSearchActivity.this, "时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if (endtime == null || "".equals(endtime.trim())) {
					Toast.makeText(GlnkVodSearchActivity.this, "时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// With no stored devices there is no row to index in datalist, so the search
				// stops.
				if (datalist.size() == 0) {
					Toast.makeText(GlnkVodSearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
					return;
				}

				System.out.println("starttime============" + starttime);

				// Old results are cleared before reconnecting, and the list is told.
				fileList.clear();
				adapter.notifyDataSetChanged();
				// Connecting goes through the handler, and the search itself follows only after
				// onAuthorized reports 1.
				Message m = handler.obtainMessage(CONNECT);
				m.arg1 = spinnerItem;
				handler.sendMessage(m);
				System.out.println("spinnerItem============" + spinnerItem);

			}
		});

		listview = (ListView) findViewById(R.id.listview0);
		adapter = new ListViewAdapter0(this, fileList);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(fileClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
	}

	private GlnkChannel vodChannel;
	private MyGlnkVodSearchDataSource vodSource;
	/** Position in datalist of the device that was searched. */
	private int vodItem = 0;

	/**
	 * An earlier channel is stopped and released before the new one replaces it, so one search
	 * connection is open at a time.
	 */
	private void connectTo(int spinnerIndex) {
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
		HashMap<String, Object> dev = datalist.get(spinnerIndex);
		vodItem = spinnerIndex;
		vodSource = new MyGlnkVodSearchDataSource();
		vodChannel = new GlnkChannel(vodSource);
		// The _gid, _username and _passwd columns supply the channel's id and credentials.
		vodChannel.setMetaData(dev.get("_gid") + "", dev.get("_username") + "",
				dev.get("_passwd") + "", 0, 2, 0);
		vodChannel.start();
		System.out.println("gid===========" + dev.get("_gid"));
	}

	class MyGlnkVodSearchDataSource extends DataSourceListener2 {
		/**
		 * Each connectTo makes a new source, so the count starts again at 0 for every search.
		 */
		private int fileCount = 0;

		@Override
		public void onConnecting() {
			super.onConnecting();
			System.out.println("开始连接==============");
		}

		private boolean connected = false;

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "onConnected:  mode: " + mode + ", ip: " + ip
					+ ", port: " + port;
			System.out.println("onConnected ==============" + mode);
			Message m = handler.obtainMessage(SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
			// A negative mode marks the connection as not made, while zero or more marks it
			// connected.
			if (mode >= 0) {
				connected = true;
			} else {
				connected = false;
			}
		}

		private boolean authorized = false;

		@Override
		public void onAuthorized(int result) {
			// Appends to the text already shown, so the onConnected line stays above the
			// authorization result.
			String s = textview.getText().toString();
			s += "\nonAuthorized: " + result;
			System.out.println("onAuthorized================" + result);
			Message m = handler.obtainMessage(SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);

			// Only result 1 leads to a search; any other value posts CLOSE, which tears the
			// channel down.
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
			// SHOW_TEXT sets the text rather than appending to it, so this line replaces what was
			// shown.
			String s = "\nonDisconnected: " + errcode;
			System.out.println("onDisconnected  errcode" + errcode);
			Message m = handler.obtainMessage(SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {

		}

		@Override
		public void onRemoteFileSearchItem(String framename, int recordType,
				int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear,
				int endMonth, int endDay, int endHour, int endMinute,
				int endSecond, int endMs) {
			String fitem = String.format(
					"onRemoteFileSearchItem, fileName: %s, recordType:%d, " +
					"startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
					framename, recordType, startYear, startMonth,startDay, startHour, 
					startMinute, startSecond, startMs, endYear,endMonth, endDay, 
					endHour, endMinute, endSecond, endMs);
			System.out.println("fitem==================" + fitem);
			// arg1 carries the expected total, 0 while the count has not arrived.
			Message m1 = handler.obtainMessage(VODFILE, fileCount, 0, framename);
			handler.sendMessage(m1);
		}

		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			System.out.println("onRemoteFileSearchResp: " + result + ", count: " + count);
			this.fileCount = count;
		}
	}

	/**
	 * Shows each fileList entry's fileName in text1 of device_list_item.
	 */
	class ListViewAdapter0 extends BaseAdapter {
		private Context mContext = null;
		private ArrayList<HashMap<String, Object>> items = null;
		private LayoutInflater mInflater;

		public ListViewAdapter0(Context context,
				ArrayList<HashMap<String, Object>> items) {
			mContext = context;
			this.items = items;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 for item and id. The click listener reads fileList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewItem item = null;
			// A row is inflated only when none is recycled; a recycled row carries its
			// ListViewItem in its tag, which saves repeated findViewById calls.
			if (convertView == null) {
				item = new ListViewItem();
				convertView = mInflater.inflate(R.layout.device_list_item, null);
				item.tv0 = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(item);
			} else {
				item = (ListViewItem) convertView.getTag();
			}

			HashMap<String, Object> map = items.get(position);
			item.tv0.setText((String) map.get("fileName"));

			return convertView;
		}
	}

	class ListViewItem {
		TextView tv0;
	}

	/**
	 * Posting UPDATE makes notifyDataSetChanged run on the handler's thread.
	 */
	private void updateVodList() {
		handler.sendEmptyMessage(UPDATE);
	}

	/**
	 * Pairs a label with a value: the spinner adapter displays toString(), which is the name,
	 * while SEARCH reads getValue().
	 */
	class SpinnerItem<T> {
		private String name;
		private T value;

		public SpinnerItem(String name, T value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getName() {
			return name;
		}

		public T getValue() {
			return value;
		}
	}
}
