/*
 * List adapter that shows one row per map in items, labelled with its "fileName" value. Rows reuse
 * recycled views through the ListViewItem1 tag, and getItem and getItemId return no data.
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

public class VideoPlaybackAdapter extends BaseAdapter{
	
	private Context mContext=null;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String,Object>> items=null;
	
	public VideoPlaybackAdapter(Context context,ArrayList<HashMap<String,Object>> items){
		mContext=context;
		this.items=items;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list is shown as zero rows rather than failing.
		if(items == null){
			System.out.println("items=======================为空");
			count = 0;
		}else{
			count=items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem1 item=null;
		if(convertView==null){
			item=new ListViewItem1();
			convertView=mInflater.inflate(R.layout.videoplaybacklist, null);
			item.tv0=(TextView)convertView.findViewById(R.id.video_play_name);
			
			convertView.setTag(item);
		}else{
			item=(ListViewItem1)convertView.getTag();
		}
        
        // position is below getCount, so it is always a valid index into items.
        HashMap<String,Object> itemResource=items.get(position);
        
        // A record without "fileName" leaves the row's text untouched, so a recycled row keeps its
        // earlier label.
        if(itemResource.get("fileName")!=null)
        	item.tv0.setText((String)itemResource.get("fileName"));
        
        System.out.println("filename====================="+((String)itemResource.get("file_name")));
        System.out.println("filename====================="+"position"+position);
        return convertView;
	}
	/**
	 * getView fills only tv0.
	 */
	class ListViewItem1{
		TextView tv0,tv1;
	}


	
}
