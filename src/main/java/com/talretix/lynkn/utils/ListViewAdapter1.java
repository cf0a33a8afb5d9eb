/*
 * Shows one device_list_item row per map in items, writing only the map's "_gid" and "_status"
 * values into the row's text1 view.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter1 extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<HashMap<String, Object>> items = null;
	private LayoutInflater mInflater = null;

	class ListViewItem1 {
		TextView tv0;
		TextView tv1;
	}

	public ListViewAdapter1(Context context,
			ArrayList<HashMap<String, Object>> items) {
		mContext = context;
		this.items = items;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// A null list yields no rows.
		return (null == items) ? 0 : items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem1 item;

		if (null == convertView) {
			item = new ListViewItem1();
			convertView = mInflater.inflate(R.layout.device_list_item, null);
			item.tv0 = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(item);
		} else
			item = (ListViewItem1) convertView.getTag();
		HashMap<String, Object> map = items.get(position);
		// For {_gid "A1", _status 2} the text is "A1," then a tab and "status: 2"; "_gid" is cast,
		// so a non-String value throws ClassCastException, while "_status" may be any type and
		// null prints as "null".
		item.tv0.setText((String) map.get("_gid") + ",\tstatus: " + map.get("_status"));
		return convertView;
	}
}
