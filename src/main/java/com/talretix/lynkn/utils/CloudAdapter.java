/*
 * Backs a two-line list with the caller's own list of maps, not a copy. The first line is the
 * "fileName" value and the second is the "fileSize" value followed by a bytes unit. Rows reuse
 * convertView.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云文件列表的适配器：每行显示 "fileName" 和 "fileSize"（字节）。
 */
public class CloudAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> items;

	public CloudAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.items = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// String concatenation turns a missing key into the text "null" instead of throwing.
		HashMap<String, Object> item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("" + item.get("fileName"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.get("fileSize") + " 字节");
		return convertView;
	}
}
