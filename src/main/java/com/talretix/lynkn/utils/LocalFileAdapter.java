/*
 * Lists local snapshot and video files as rows of the localfilelistview layout, each row driven by
 * a map with "localName", "filename" and "arg02" to "arg06" entries. getView binds a row and
 * installs a click listener that turns the row's file name into a path under the snapshot or video
 * folder and hands it to the Fileoprate callback for delete, share or play. Both folders are
 * resolved once, in the constructor, from external storage. The static getSnapname collects the
 * .png and .mp4 files they hold, and the other helpers turn files into bitmaps. The holder,
 * filename and filepath fields are overwritten by every bind or click.
 */
package com.talretix.lynkn.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.lynkn.activity.LocalFileActivity;
import com.talretix.lynknpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

public class LocalFileAdapter extends BaseAdapter{

	private Context      context = null;
	private ArrayList<Map<String, Object>>  items = null;
	private ViewHolder     holder;
	private LayoutInflater layoutInflater;
	private String thumbsshotPath="" ; 
	/**
	 * Both folder paths end with a separator, and they stay null if external storage was not
	 * mounted when the adapter was built.
	 */
	private String snapPath; 
	private String videoPath;
	 Bitmap   bitmap =  null;
	 private Map<String, Object>   map;  
	 private LocalFileActivity.Fileoprate     myfileoprate ;   
	 private String     filename;
	 private String     filepath;
	 private final static String BUNDLE_KEY_LIDATA = "lidata";
     private final static int CLICK_EDIT=1;
	 
	  /**
	   * The folder paths are fixed here; later clicks build paths from them without checking
	   * storage again.
	   */
	  public LocalFileAdapter(Context c,ArrayList<Map<String, Object>> items){
		context = c;
		this.items = items;
		layoutInflater = LayoutInflater.from(context);
		snapPath = this.getsnapDir();
		videoPath = this.getvideoDir();
		
	}
	
	public int getCount(){
		return (null == items) ? 0 : items.size();  
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Must be set before any row is clicked, since onClick calls the callback without a null
	 * check.
	 */
	public void setlistener(LocalFileActivity.Fileoprate fileoprate){
		this.myfileoprate = fileoprate;
	}
	
	 public View getView(final int position, View convertView, ViewGroup parent) {   
		 
		 // Built on each bind so it captures this row's position; a name containing ".png", such
		 // as "a.png", resolves to snapPath plus "a.png", and any other name, such as "b.mp4",
		 // resolves to videoPath plus "b.mp4".
		 View.OnClickListener    myonClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("post ==== " + items.get(position));		
					System.out.println("post ==== " + position);
					filename = (String) items.get(position).get("filename");
					System.out.println("post ==== file" + filename);
					if (filename.contains(".png")) {
						filepath = snapPath + filename;
					}else {
						filepath = videoPath + filename;
					}
					System.out.println("post ==== filepath:" + filepath);
					// The clicked view's id picks the action; the image area starts playback, and
					// any other id does nothing.
					switch (v.getId()) {
					case R.id.file_delete:
						System.out.println("file-------------------------->delete");
						myfileoprate.fileDelete(filepath, position);
						break;
					case R.id.file_fenxiang:
						System.out.println("file-------------------------->share");
						myfileoprate.fileShare(filepath);
						break;
					case R.id.file_image_bg:
						System.out.println("file-------------------------->play");
						myfileoprate.filePlay(filepath);
						break;
					}
				}
			};
		 	// A fresh holder is made on every call, but it is replaced by the tagged one when the
		 	// view is recycled.
		 	holder = new ViewHolder();
		 	if(convertView == null){  
		 		convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.localfilelistview, null);
				holder.file_image_bg = (LinearLayout)convertView.findViewById(R.id.file_image_bg);
				holder.file_time_bg = (LinearLayout)convertView.findViewById(R.id.file_time_ctrl);
		 		holder.file_share = (ImageView)convertView.findViewById(R.id.file_fenxiang);
		 		holder.file_delete = (ImageView)convertView.findViewById(R.id.file_delete);
		 		holder.file_type = (ImageView)convertView.findViewById(R.id.file_type);
		 		holder.filetime = (TextView)convertView.findViewById(R.id.image_time);
		 		holder.imagename = (TextView)convertView.findViewById(R.id.file_image_name);
		 		holder.imagetime = (TextView)convertView.findViewById(R.id.file_image_time);
		 		convertView.setTag(holder); 
	         }   
		 	else{    
	        	 holder = (ViewHolder)convertView.getTag();        
	         }
		 	// Listeners are reattached on every bind, so a recycled row acts on its new position
		 	// and not on the one it showed before.
		 	holder.file_image_bg.setOnClickListener(myonClickListener);
		 	holder.file_share.setOnClickListener(myonClickListener);
		 	holder.file_delete.setOnClickListener(myonClickListener);
		 	// initContentView draws into the holder field, so it must run after the assignment
		 	// above.
		 	initContentView(position);
	 	return convertView;   
	    }	
		 
	 
	 @SuppressLint("NewApi") 
	public  Bitmap  getVideoThumbnail(String filePath){ 
		// Returns a representative frame chosen by MediaMetadataRetriever, or null when the source
		// cannot be opened or decoded; the retriever is released in the finally block on every
		// path.
		Bitmap b = null; 
		// 获得视频的缩略图  
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
		try {
			retriever.setDataSource(filePath);
			b = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		finally {
		   try {
			retriever.release();
		}  
		catch (RuntimeException ex) {    
		    ex.printStackTrace();
		}
	}
	return b;
	 }
	 
	public void initContentView(int position){
		// Fills the current holder from the map at position; "arg05" and "arg06" must be present,
		// because equals is called on them.
		map = items.get(position);  
		String   localName = (String) items.get(position).get("localName");
		// Only names containing "png" get a bitmap; other rows get none, not the previous row's.
		bitmap = null;
		if (localName.indexOf("png") != -1) {
			bitmap = BitMapUtil.getBitmap(localName, 450, 250);
		}
		System.out.println("localName:--------------------->" + localName);
		Drawable   drawable = new BitmapDrawable(bitmap);
		if (drawable == null) {
			System.out.println("drawable:--------------------->null ");
		}
		holder.file_image_bg.setBackgroundDrawable(drawable);
		// "arg02", "arg03" and "arg04" go into imagename, imagetime and filetime as given; each
		// must be a String, or the cast fails.
		holder.imagename.setText((String)items.get(position).get("arg02")); 
		holder.imagetime.setText((String)items.get(position).get("arg03")); 
		holder.filetime.setText((String)items.get(position).get("arg04")); 
		String    isPicture =  (String)items.get(position).get("arg05");
		String    xian =  (String)items.get(position).get("arg06");
		// Only the exact value "p" shows the picture icon; every other value shows the video icon.
		if (isPicture.equals("p")) {
			holder.file_type.setBackgroundResource(R.drawable.file_picture);
		}else{
			holder.file_type.setBackgroundResource(R.drawable.file_video);
		}
	 	// "yin" hides the time bar with INVISIBLE, which keeps its space in the layout; any other
	 	// value shows it.
	 	if (xian.equals("yin")) {
	 		holder.file_time_bg.setVisibility(View.INVISIBLE);
		}else{
			holder.file_time_bg.setVisibility(View.VISIBLE);
		}

	}
	 
	public class ViewHolder{
		 LinearLayout      file_image_bg;
		 ImageView		   file_type;
		 ImageView		   file_share;
		 ImageView 		   file_delete;
		 LinearLayout      file_time_bg;
		 TextView          filetime;
		 TextView          imagename;
		 TextView          imagetime;
	}
	 
/**
 * 获取存储卡的缩略图目录
 * @return
 */
public String getthumbsDir(){
		
		// Updates thumbsshotPath only while storage is mounted; otherwise the previous value is
		// returned.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   File SDFile =android.os.Environment.getExternalStorageDirectory();
		   thumbsshotPath = SDFile.getAbsolutePath()  + File.separator + "Lynknpro/thumbs" + File.separator;
		  }
		return thumbsshotPath;
	}
	
	/**
	 * 获取SD卡路径上的media文件
	 */
	public  static ArrayList<File> getSnapname(String snapDir, String videoDir)  
	{  
		// Returns null when the snapshot folder cannot be listed, without looking at the video
		// folder; if only the video folder cannot be listed, the snapshots come back alone.
		// Snapshots come before videos, each group in listFiles order.
		ArrayList<File>  list = new ArrayList<File>();
		File baseFile;  
		baseFile = new File(snapDir);   
		File[] filelist = baseFile.listFiles();  
		if (filelist == null) {
			System.out.println("----------------------->null");
			return null;
		}else{
			System.out.println("----------------------->not null");
			// 跳过目录，只显示文件 
			// 进行过滤，如果想增加其他类型定义相应变量即可 
			for (int i = 0; i < filelist.length; i++) {
				if(filelist[i].isDirectory())   
				{  
					continue;    
				}  
				String filename = filelist[i].getName();
				// Extensions are compared after trimming and lowercasing, so "A.PNG" is kept and
				// "a.png.bak" is not.
				if (filename.trim().toLowerCase().endsWith(".png")) {
					list.add(filelist[i]);
				}
			}
			baseFile = new File(videoDir);   
			filelist = baseFile.listFiles();  
			if (filelist == null) {
				System.out.println("----------------------->null");
				return list;
			}else{
				System.out.println("----------------------->not null");
				// 跳过目录，只显示文件 
				// 进行过滤，如果想增加其他类型定义相应变量即可 
				for (int i = 0; i < filelist.length; i++) {
					if(filelist[i].isDirectory())   
					{  
						continue;    
					}  
					String filename = filelist[i].getName();
					if (filename.trim().toLowerCase().endsWith(".mp4")) {
						list.add(filelist[i]);
					}
				}
				return  list;
			}	
		}
	}		
	/**
	 * 从地址取出一张图片的方法
	 * @param url
	 * @return
	 */
	public Bitmap getLocalBitmap(String url) {
	     Bitmap bitmap = null;
		try {
			// Decodes the whole file at full size; a missing file or undecodable data yields null.
			FileInputStream fis = new FileInputStream(url);
	         bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("myJpgpath-------------------->");
		} 
		return bitmap;
	}  
	
	//使用 ThumbnailUtils 来创建缩略图
	private Bitmap getImageThumbnail(String imagePath, int width, int height){
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		//获取到这个图片的宽和高
		options.inJustDecodeBounds = false;
		// 宽和高与我们设定图片的大小相比
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		// The sample size is the smaller of the two integer ratios, and at least 1: a 1920x1080
		// image asked for at 450x250 gives 4 and 4, so it is decoded at 480x270 and then cut to
		// 450x250 by extractThumbnail.
		int be = 0;
		if (beWidth < beHeight) {
		     be = beWidth;
		} else {
		     be = beHeight;
		}
		if (be <= 0) {
		     be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读到bitmap里面
		bitmap =  BitmapFactory.decodeFile(imagePath, options);
		//利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象 
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	public String getsnapDir(){
		
		// The path is also stored in snapPath; the trailing separator lets a file name be appended
		// directly.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   File SDFile =android.os.Environment.getExternalStorageDirectory();
		   snapPath = (SDFile.getAbsolutePath()  + File.separator + "Lynknpro/snapshot" + File.separator);
		  }
		return snapPath;
	}
	
	public String getvideoDir(){
		
		// Same pattern as getsnapDir, but writing videoPath.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   File SDFile =android.os.Environment.getExternalStorageDirectory();
		   videoPath = (SDFile.getAbsolutePath()  + File.separator + "Lynknpro/video" + File.separator);
		  }
		return videoPath;
	}
	
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        // 获取视频的缩略图  
		System.out.println("videopath==================" + videoPath);
        // kind is passed straight to createVideoThumbnail; a null result is returned as is, and
        // otherwise the frame is scaled and cropped to width by height and the larger source
        // recycled.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap != null) {
        	System.out.println("w"+bitmap.getWidth());  
        	System.out.println("h"+bitmap.getHeight());  
        	bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
	

	
}
