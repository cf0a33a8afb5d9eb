/*
 * Shows a list of strings, one per row, in the same row layout the searched-device list uses, with
 * each string set into its dev_name text view. Views are inflated only when no recycled one is
 * passed, and each row's id is its position.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.util.List;

/**
 * 可配置设备的热点列表：每行的 dev_name 显示热点名称（SSID）。
 */
public class WifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public WifiListAdapter(Context context, List<String> list) {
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
		((TextView) convertView.findViewById(R.id.dev_name)).setText(list.get(position));
		return convertView;
	}
}
