/*
 * Lists devices that have locally saved media from a list of maps. Each row shows the "name" text
 * and a thumbnail decoded from the "path" file at about 200x120.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地文件的设备列表：每行是一台设备的缩略图("path")和设备名("name")。
 */
public class MediaFileAdpter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater mInflater;

	public MediaFileAdpter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// 缩略图目录不存在时列表为null
		return list == null ? 0 : list.size();
	}

	/**
	 * A null list reports zero rows, so the list view never calls this or getView in that case.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Decodes the thumbnail on every call. A missing file gives null, which clears the image so a
	 * reused row does not keep the previous device's picture.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.media_dev_list, null);
		}
		((TextView) convertView.findViewById(R.id.media_dev_name)).setText((String) list.get(position).get("name"));
		((ImageView) convertView.findViewById(R.id.media_dev_image)).setImageBitmap(
				BitMapUtil.getBitmap((String) list.get(position).get("path"), 200, 120));
		return convertView;
	}
}
