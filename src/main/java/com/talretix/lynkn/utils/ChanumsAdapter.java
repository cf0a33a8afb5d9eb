/*
 * Lists a device's channels two per row, with two names, two clickable images and saved channel
 * screenshots as backgrounds, read from external storage. Row p covers channels 2p and 2p+1. A
 * click reports the row and the column (0 or 1) to the chmunsPlay listener, which must be set with
 * setListenner before any click. The constructor fixes the row count and prepares the screenshot
 * folder.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.lynknpro.R;

import java.io.File;

/**
 * 
 * @ClassName: ChanumsAdapter 
 * @Description: 设备通道适配layout显示adapter
 */
public class ChanumsAdapter extends BaseAdapter {

	Context context;	//context
	/**
	 * Names for the left column, indexed by row; it must have at least rowCount entries, as must
	 * chanums_02.
	 */
	String[] chanums_01;	//设备通道名字数组1
	String[] chanums_02;	//设备通道名字数组2
	/**
	 * Integer division: 5 channels give 2 rows, so channel 4 gets no cell.
	 */
	public int rowCount;	//行数
	LayoutInflater layoutInflater; //layoutInflater
	/**
	 * Stays empty when external storage is not mounted, which makes the screenshot paths relative.
	 */
	private String channelshotPath = "";	//通道截图路径
	/**
	 * Overwritten by every getDrawable call, so it holds only the last bitmap loaded.
	 */
	private Bitmap bitmap = null;			//临时bitmap
	private MyAdpter.chmunsPlay cPlay;		 //通道播放控制器
	private String uid = ""; 				//设备标示
	private int cur_position = 0;			//position
	

	public ChanumsAdapter(Context context, String[] chanums_01,String[] chanums_02,int channels,String uid) {
		super();
		this.context = context;
		this.chanums_01 = chanums_01;
		this.chanums_02 = chanums_02;
		this.uid = uid;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		rowCount = channels/2;		//将通道数整除以2
		initchnnelfilesystem();
		System.out.println("=====================>channelshotPath"+channelshotPath );
	}
	/**
	 * 
	 * 设置通道播放监听
	 */
    public void setListenner(MyAdpter.chmunsPlay cPlay) { 
        this.cPlay = cPlay; 
    } 
	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public static class ViewHolder {
        
        public ImageView ipc_01;
        public ImageView ipc_02;
        public ImageView ipc_bg_01;
        public ImageView ipc_bg_02;
        public TextView ipc_name_01;
        public TextView ipc_name_02;
        
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Child views are looked up only for a new row; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.chanums_list, null);
			viewHolder = new ViewHolder();
			viewHolder.ipc_name_01 = (TextView) convertView.findViewById(R.id.chanums_list_name);			//名字
			viewHolder.ipc_name_02 = (TextView) convertView.findViewById(R.id.chanums_list_name_01);		//名字
			viewHolder.ipc_01 = (ImageView) convertView.findViewById(R.id.ipc_name);						//"+"
			viewHolder.ipc_02 = (ImageView) convertView.findViewById(R.id.ipc_name_01);
			viewHolder.ipc_bg_01 = (ImageView) convertView.findViewById(R.id.ipc_name_bg_01);				//图片
			viewHolder.ipc_bg_02 = (ImageView) convertView.findViewById(R.id.ipc_name_bg_02);
			System.out.println("=====================>ccca" );
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//设置名字
		viewHolder.ipc_name_01.setText(chanums_01[position]);
		viewHolder.ipc_name_02.setText(chanums_02[position]);
		viewHolder.ipc_name_01.setTextColor(Color.BLACK);
		viewHolder.ipc_name_02.setTextColor(Color.BLACK);
		//给每个通道图片添加点击事件
		viewHolder.ipc_bg_01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Throws NullPointerException if no listener has been set.
				cPlay.play(position, 0);
			}
		});
		viewHolder.ipc_bg_02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cPlay.play(position, 1);
			}
		});
		
			// The left cell shows channel position*2: row 1 with uid "X1" reads channelshotPath +
			// "2X1.png".
			String avimageurl = channelshotPath+position*2+uid+".png";
			//由本地通道截图获取，可能为空！
			Drawable avimg = getDrawable(avimageurl);
			if(avimg == null){
				System.out.println("=============no pic");
				viewHolder.ipc_bg_01.setBackgroundResource(R.drawable.ipc_bg);
			}else{
				viewHolder.ipc_bg_01.setBackgroundDrawable(avimg);
			}
			
			// The parentheses keep the addition numeric: row 1 gives "3X1.png", where string
			// concatenation would give "21X1.png".
			String avimageurl_01 = channelshotPath+(position*2+1)+uid+".png";
			//由本地通道截图获取，可能为空！
			Drawable avimg_01 = getDrawable(avimageurl_01);
			if(avimg_01 == null){
				System.out.println("=============no pic");
				viewHolder.ipc_bg_02.setBackgroundResource(R.drawable.ipc_bg);
			}else{
				viewHolder.ipc_bg_02.setBackgroundDrawable(avimg_01);
			}

		return convertView;
	}
	/**
	 * 是用作为保存图片的本地路径
	 */
	public  void initchnnelfilesystem(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 File SDFile = Environment.getExternalStorageDirectory();	//获取sd卡目录
			 // The folder is <external storage>/Lynknpro/chnnel/, with a trailing separator so
			 // file names can be appended directly.
			 channelshotPath = SDFile.getAbsolutePath() + File.separator+"Lynknpro/chnnel"+File.separator;
		    System.out.println("workingPath--------------->"+channelshotPath);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				try{
					File myFile = new File(channelshotPath);
					// mkdirs also creates any missing parent folders.
					if(!myFile.exists()){
						myFile.mkdirs();		//不存在路径则新建路径
					}
				}catch(Exception e){
					e.printStackTrace();
				}
		  }
		}
	}
	
	/**
	 * 
	 * @param avimageurl 本地截图路径
	 * @return 截图,不存在时为null
	 */
	private Drawable getDrawable(String avimageurl){
		// Decodes through BitMapUtil.getBitmap with 450 and 250; a null bitmap yields null, and
		// getView then uses ipc_bg.
		bitmap = BitMapUtil.getBitmap(avimageurl,450, 250);
		
		Drawable drawable = null;
		
		if (bitmap == null) {
			return null;
		}else{
			drawable = new BitmapDrawable(bitmap);
			return drawable;
		}
	}
	
}
