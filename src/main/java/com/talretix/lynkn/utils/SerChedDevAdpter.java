/*
 * Adapts a list of maps to a list view. Each row inflates the device-list row layout only when no
 * recycled view is given, and shows the map's "gid" value in dev_name. Row ids are just positions.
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

/**
 * 搜索到的设备列表：每行的 dev_name 显示设备号 "gid"。
 */
public class SerChedDevAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> list;

	public SerChedDevAdpter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_serch_device_list, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.dev_name);
		// Concatenating with "" turns a missing "gid" key into the text "null" instead of
		// throwing; any other value shows through its toString().
		name.setText("" + list.get(position).get("gid"));
		return convertView;
	}
}
