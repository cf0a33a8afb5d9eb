/*
 * Adapter that shows one row per entry of nameList, each row a date label above a grid of the file
 * paths whose record "name" matches that entry. Tapping a cell plays the file, or, in choose mode,
 * marks or unmarks it in choseList and passes the whole selection to fileDelete. Grid positions
 * are turned into indexes of the flat list by adding the sizes of all earlier groups. This only
 * works if list holds each group's records together, in the same order as nameList.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lynkn.activity.DevLocalFileActivity;
import com.talretix.lynknpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Flat list of file records; each map is read for "name", which is its group key, and "path".
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Holds the row currently being bound; getView sets it just before initUI reads it.
	 */
	private ViewHolder holder = null;
	private List<String> nameList = null;
	private DevLocalFileActivity.DevFileoprate myfileoprate;
	private GridViewAdapter gridViewAdapter = null;
	private String devname = "";
	/**
	 * Set through setlistener; true makes taps toggle selection instead of playing.
	 */
	private boolean canChose = false;
	/**
	 * Selected paths; kept across rebinds, so markers are redrawn from it.
	 */
	private List<String> 	choseList = new ArrayList<String>();
	
	
	public MylistAdapter(Context context,ArrayList<HashMap<String, Object>> list,List<String> nameList,String devname){
		this.context = context;
		this.list = list;
		this.nameList = nameList;
		this.devname = devname;
		mInflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * Call this before any cell can be tapped, since the click handlers and the grid adapters use
	 * myfileoprate directly.
	 */
	public void setlistener(DevLocalFileActivity.DevFileoprate myfileoprate,boolean canChose){
		this.myfileoprate = myfileoprate;
		this.canChose = canChose;
	}

	public int getCount() {
		return nameList == null ? 0:nameList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given; otherwise the holder stored in the
		// tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.gridView = (GridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initUI(position);
		return convertView;
	}


	private void initUI(final int group) {
	
		// A new grid adapter is built on every bind, so gridViewAdapter only refers to the most
		// recently bound row. Its cells show the grid_point marker of the paths in choseList.
		final ArrayList<String> paths = getList(list,group);
		gridViewAdapter = new GridViewAdapter(context,paths,devname){
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.grid_point).setVisibility(choseList.contains(paths.get(position)) ? View.VISIBLE : View.GONE);
				return view;
			}
		};

		// The grid adapter receives the current myfileoprate, so a later setlistener call only
		// reaches rows bound after it.
		holder.gridView.setAdapter(gridViewAdapter);
		gridViewAdapter.setlistener(myfileoprate);
		holder.date.setText(nameList.get(group));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
		
				if(canChose){
					ImageView imageView = (ImageView) view.findViewById(R.id.grid_point);
					// The grid_point marker shows whether a cell is chosen; it flips in step with
					// choseList and is drawn from it when the grid is bound again.
					if(imageView.getVisibility() == View.GONE){
						imageView.setVisibility(View.VISIBLE);
						choseFile(position, group);
					}else{
						imageView.setVisibility(View.GONE);
						unchoseFile(position, group);
					}
					
					// fileDelete receives the full choseList after every toggle, not just the
					// tapped path.
					myfileoprate.fileDelete(choseList,group);
		
				}else{
					playFile(position, group);
				}
				
			}
		});
	}
	/**
	 * Plays the file at the given position inside the given date group.
	 * @param position
	 * @param group
	 */
	private void playFile(int position,int group) {
		// Flat index = position + sizes of all earlier groups. For example, with groups of 3 and
		// 2, position 1 in group 2 maps to 3 + 2 + 1 = 6.
		int length = 0;
		if(group != 0){
			for(int i=0;i<group;i++){
				length += getList(list, i).size();
			}
		}

		int totolposition = position + length;
		System.out.println("position=============chose"+totolposition);
		myfileoprate.filePlay((String) list.get(totolposition).get("path"));
		
	}
	
	public void choseFile(int position,int group){
		int length = 0;
		if(group != 0){
			for(int i=0;i<group;i++){
				length += getList(list, i).size();
			}
		}

		int totolposition = position + length;
		System.out.println("position=============chose"+totolposition);
		choseList.add((String) list.get(totolposition).get("path"));
	}
	public void unchoseFile(int position,int group){
		int length = 0;
		if(group != 0){
			for(int i=0;i<group;i++){
				length += getList(list, i).size();
			}
		}

		int totolposition = position + length;
		System.out.println("position=============chose"+totolposition);
		// The String cast selects remove(Object), which drops the first matching path; an absent
		// path leaves the list unchanged.
		choseList.remove((String) list.get(totolposition).get("path"));
	}
		
	/**
	 * Scans the whole list on every call and keeps the matching paths in list order. A record
	 * without "name" makes the equals call throw.
	 */
	private ArrayList<String> getList(ArrayList<HashMap<String, Object>> list,int position){
		ArrayList<String> mylist = new ArrayList<String>();
		mylist.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("name").equals(nameList.get(position))) {
				mylist.add((String) list.get(i).get("path"));
				System.out.println("video path ================="+list.get(i).get("path"));
			}
		}
		return mylist;
	}
	
	/**
	 * Binds every row again, so each grid is rebuilt from the current list.
	 */
	public void update(){
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView date;
		GridView gridView;
	}
	
}
