/*
 * Feeds a grid of image tiles: each name in the list becomes a grid_item view whose background
 * comes from BitMapUtil.getBitmap. A name containing ".png" is used as is; any other name is
 * swapped for the first file in the Lynknpro/thumbs folder on external storage whose path contains
 * the device name, when such a file exists. getView fills the shared holder field and then calls
 * initUI, which draws into that holder, so the two have to run in that order.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talretix.lynkn.activity.DevLocalFileActivity;
import com.talretix.lynknpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<String>   list = null;
	private LayoutInflater mInflater = null;
	private Bitmap  bitmap = null;
	private HashMap<String, Object>  map = null;
	private ViewHolder holder = null;
	private DevLocalFileActivity.DevFileoprate     myfileoprate ;   
	/**
	 * Last thumbnail folder resolved by getthumbDir; it is left unchanged when storage is not
	 * mounted, so a later call returns the earlier value.
	 */
	private String    thumbPath = "";
	private List<String>  thumbList = new ArrayList<String>();
	private String   devname = "";
	public GridViewAdapter(Context context, ArrayList<String> list, String devname) {  
        this.context = context;  
        this.list = list;
        this.devname  = devname;
        mInflater = LayoutInflater.from(context);  
    }
	
	public void setlistener(DevLocalFileActivity.DevFileoprate fileoprate){
		this.myfileoprate = fileoprate;
	}
	
	public int getCount() {
		// A null list gives an empty grid rather than an exception.
		return (null == list) ? 0 : list.size();  
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh view is inflated once and tagged with its holder; a recycled view reuses that
		// tag, so the lookups by id are skipped.
		if (null == convertView){  
            holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.grid_item, null);
            holder.layout = (LinearLayout)convertView.findViewById(R.id.grid_image);
            holder.imageView = (ImageView)convertView.findViewById(R.id.grid_point);
            convertView.setTag(holder);  
        }  
        else{    
            holder = (ViewHolder)convertView.getTag();  
        }  
        // initUI reads the holder field assigned just above.
        initUI(position);
        return convertView; 
	}
	
	//初始化界面信息
	private void initUI(int position){
		String   localname = list.get(position);
		System.out.println("list postion ========== " + localname);		
		System.out.println("list lenth============= "+ list.size());
		if (localname.contains(".png")) {
			bitmap = BitMapUtil.getBitmap(localname, 450, 250);
			Drawable   drawable = new BitmapDrawable(bitmap);
			holder.layout.setBackgroundDrawable(drawable);
		}else{
			// thumbList is cleared and then replaced on every call, so each row rescans the thumbnail
			// directory.
			thumbList.clear();
			thumbPath = getthumbDir();
			thumbList = getMeidaFile(thumbPath);
			// 缩略图目录不存在时返回 null
			if (thumbList == null) {
				thumbList = new ArrayList<String>();
			}
			// The match is a substring test on the full path, so a device name "cam1" picks
			// ".../thumbs/cam1_0.jpg"; with no match, localname keeps the list entry.
			for(int i =0; i<thumbList.size(); i++){
				if (thumbList.get(i).contains(devname)) {
					localname = thumbList.get(i);
					break;
				}
			}
			bitmap = BitMapUtil.getBitmap(localname, 450, 250);
			Drawable   drawable = new BitmapDrawable(bitmap);
			holder.layout.setBackgroundDrawable(drawable);
		}
	}
	
	public class ViewHolder{
		LinearLayout   layout;
		ImageView      imageView;
	}
	
	/**
	 * 获取SD卡路径上的media文件
	 */
	public  ArrayList<String> getMeidaFile(String thumbPath)  
	{  
		ArrayList<String>   lists = new ArrayList<String>();
		File baseFile;  
		baseFile = new File(thumbPath);   
		// listFiles gives null when the folder is missing or is not a directory; callers then get
		// null, and otherwise a list that may be empty.
		File[] subFile = baseFile.listFiles();  
		String name;
		if (subFile == null) {
			System.out.println("----------------------->null");
			lists=null;
		}else{
				System.out.println("----------------------->not null");
				// 跳过目录，只显示文件 
				for (int i = 0; i < subFile.length; i++) {
					if(subFile[i].isDirectory())   
					{  
						continue;    
					}  
					String   fileName = subFile[i].getName();
					System.out.println("files===============" + fileName);
					// The path is plain concatenation, so thumbPath must already end with a
					// separator, as getthumbDir's result does.
					String filenamepath = thumbPath + fileName;
					name = fileName.substring(0, fileName.length()-4) ; //文件名 
					lists.add(filenamepath);
				}
			}
		return lists;  	  
	}
	
public String getthumbDir(){
		
		// Only mounted external storage updates thumbPath; the path ends with a separator so file
		// names can be appended directly.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   File SDFile =android.os.Environment.getExternalStorageDirectory();
		   thumbPath = (SDFile.getAbsolutePath()  + File.separator + "Lynknpro/thumbs" + File.separator);
		  }
		return thumbPath;
	}

}
