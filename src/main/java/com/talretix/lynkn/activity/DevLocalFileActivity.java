/*
 * Lists locally stored snapshot and video files for one device, lets the user open, delete or
 * share them, and uploads videos before sharing them to a WeChat timeline. A background thread
 * scans two folders on external storage, keeps only file names that contain the device name, and
 * builds a list adapter; a main-thread Handler then attaches that adapter to the ListView. Items
 * the adapter reports through the DevFileoprate callbacks are stored in deleteList, which both
 * deletion and sharing read. Sharing sends images through the WeChat SDK directly, while a video
 * is either handed to WeChat's share screen as a file or posted to a server first so its returned
 * URL can be shared.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.utils.CustomProgressDialog;
import com.talretix.lynkn.utils.MylistAdapter;
import com.talretix.lynkn.utils.TimeQsort;
import com.talretix.lynkn.utils.Util;
import com.talretix.lynknpro.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between the tab shown (issnap), selection mode (ischose) and the paths the
 * adapter reports as selected (deleteList); every reload replaces both the adapter and nameList.
 */
public class DevLocalFileActivity extends Activity{

	private ImageView back;
	private LinearLayout snapLayout;
	private LinearLayout videoLayout;
	
 	private MylistAdapter adapter;
	
	private ListView listView;
	private LinearLayout oprate;
	private Button  deleteButton;
	private Button  shareButton;
	private TextView dev_name;
	private PopupWindow popupWindow;
	private String  devname;
	private TextView chose;
	/**
	 * Snapshot folder path, ending in a separator so file names can be appended directly; it stays
	 * empty if external storage is not mounted.
	 */
	private String  thumbPath="";
	private String  snapshotPath="";
	/**
	 * Video folder path, built the same way as snapshotPath.
	 */
	private String  videoPath="";
	/**
	 * Snapshot entries for the current device, each a map with "path" (full file path) and "name"
	 * (first ten characters of the file name).
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> snapshotlist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Video entries, in the same "path"/"name" form as snapshotlist.
	 */
	private ArrayList<HashMap<String, Object>> videolist = new ArrayList<HashMap<String, Object>>();
	private MyParentAdapter myParentAdapter;
	private ExpandableListView snaplistview=null;
	private List<String> parent = null;
	private List<String> child = null;
	private List<String> child1=null;
	private Map<String , List<String>> map = null;
	
 	/**
 	 * Distinct consecutive "name" values of the list currently shown, rebuilt by initNameList and
 	 * passed to each new MylistAdapter.
 	 */
 	private List<String> nameList=new ArrayList<String>();
	
	/**
	 * True while selection mode is off; chose() flips it and tells the adapter whether items can
	 * be selected.
	 */
	private boolean ischose=true;
	/**
	 * Paths the adapter reported as selected; deletion acts on all of them and sharing requires
	 * exactly one.
	 */
	private List<String> deleteList=new ArrayList<String>();
 	private CustomProgressDialog LoadingDlg;
	/**
	 * Path of the file being shared; the share methods set it from deleteList before they read it.
	 */
	private String weixinShareFilePath="";
	private IWXAPI api;
	 private final String APP_ID = "YOUR_WEIXIN_APP_ID";//微信ID
	 /**
	  * Edge length in pixels of the square thumbnail attached to an image share.
	  */
	 private static final int THUMB_SIZE = 50;
	 
	 /**
	  * Holds only the most recently started loader thread; each tab switch or deletion replaces it
	  * with a new thread.
	  */
	 private Thread mytThread;
 
 
	 
	 /**
	  * Creates the IWXAPI instance and registers APP_ID with it; shareToWeixin and
	  * VideoshareTowexin call api, so this must run before any share.
	  */
	 private void regToWx() {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WXAPIFactory.createWXAPI(this, APP_ID, true);

			// 将应用的appId注册到微信
			api.registerApp(APP_ID);
		 

		}

	/**
	 * Order matters: initUI must bind the views before setdevname writes the title, and devname
	 * must be set before the loader thread filters file names by it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dev_local_file);
		initUI();
		
 		regToWx();
		setdevname();
		 
		// File scanning runs off the main thread; the adapter is built here, and only the ListView
		// assignment is posted back through the handler.
		mytThread=new Thread(new Runnable() {
			@Override
			public void run() {
				snapshotPath=getsnapshotDir();
				snapshotlist=getsnapshotFile(snapshotPath);
				
				videoPath=getvideoDir();
				videolist=getvideoFile(videoPath);
				
				initNameList(snapshotlist);
				
				
				// The list view is looked up here rather than in initUI, so listView is null until
				// this thread has run.
				listView=(ListView) findViewById(R.id.dev_media_list);
				
				adapter=new MylistAdapter(DevLocalFileActivity.this, snapshotlist,nameList,devname);

				// what=2 makes the handler attach the adapter just built to listView on the main
				// thread.
				Message message=new Message();
				message.what=2;
				handler.sendMessage(message);
				
				// Passing false starts the adapter with selection mode off.
				adapter.setlistener(devFileoprate,false);
			}
		});
		
		mytThread.start();
 	 
	}
	
	
	/**
	 * Because entries arrive sorted, equal names sit next to each other and this loop keeps one
	 * name per run; for example names A, A, B, B, C give [A, B, C], while A, B, A would give [A,
	 * B, A]. A null list just leaves nameList empty.
	 */
	private void initNameList(ArrayList<HashMap<String, Object>> list){
		String temp="";
		nameList.clear();
		if (list!=null) {
 			for (int i = 0; i < list.size(); i++) {
				String date=(String) list.get(i).get("name");
				// temp holds the previous name, so a new heading is added only when the name
				// changes.
				if (!date.equals(temp)) {
					temp=(String) list.get(i).get("name");
					nameList.add(temp);
				}else{
					temp=(String) list.get(i).get("name");
     				}
 			}
			
			for (int i = 0; i < nameList.size(); i++) {
				System.out.println("nameList============="+nameList.get(i));
				
			}
		} 
	}
  
	/**
	 * Reads the device name from the "devname" intent extra; when there are no extras devname
	 * stays null and the title is set to null.
	 */
	private void setdevname(){
		if (getIntent().getExtras()!=null) {
			devname=getIntent().getExtras().getString("devname");
 		} 
		dev_name.setText(devname);
	}
	
	/**
	 * Binds the header, tab and action-bar views and routes all their clicks to myClickListener.
	 */
	private void initUI() {
		back=(ImageView) findViewById(R.id.dev_local_file_back);
		dev_name=(TextView) findViewById(R.id.dev_local_file_name);
		snapLayout=(LinearLayout) findViewById(R.id.dev_local_file_snap);
		videoLayout=(LinearLayout) findViewById(R.id.dev_local_file_video);
		
		//文件操作部分
		oprate=(LinearLayout) findViewById(R.id.dev_local_file_oprate);
		shareButton=(Button) findViewById(R.id.dev_local_file_share_button);
		deleteButton=(Button) findViewById(R.id.dev_local_file_delete_button);
		chose=(TextView) findViewById(R.id.dev_local_file_chose);
		
		
		back.setOnClickListener(myClickListener);
		snapLayout.setOnClickListener(myClickListener);
		videoLayout.setOnClickListener(myClickListener);
	   
		shareButton.setOnClickListener(myClickListener);
		deleteButton.setOnClickListener(myClickListener);
		chose.setOnClickListener(myClickListener);
		
	}
	
	//页面及分享窗口按钮监听事件
		View.OnClickListener myClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both the activity's own buttons and the three icons of the
				// share popup, which initPopuptWindow also wires to it.
				switch (v.getId()) {
				case R.id.dev_local_file_back:
					DevLocalFileActivity.this.finish();
					break;
				case R.id.dev_local_file_chose:
					chose();
					break;
				case R.id.dev_local_file_snap:
					showSnap();
					break;
				case R.id.dev_local_file_video:
					showVideo();
					break;
			
					//文件操作部分
				case R.id.dev_local_file_share_button://分享
					showPopwindow(v);
					break;
				case R.id.dev_local_file_delete_button://删除
					deleteMediaFile();
					break;
					
				//弹出窗口
				case   R.id.shared_exit:
					dissmisspopwindow();
					break;
				case R.id.show_weixin_friens://分享到好友
					share_friends();
 					break;
					case R.id.show_weixin_friens_quan://分享到朋友圈
					share_friends_quan();
 					break;
				}
			}

		};
		
		/**
		 * Timeline share: it needs exactly one selected path, and files whose path contains ".png"
		 * go out as images with scene flag 1.
		 */
		private void share_friends_quan(){
			if (deleteList.size()==0) {
				showToast(R.string.dev_local_file_share_unchose);
			}else if (deleteList.size()>1) {
				showToast(R.string.dev_local_file_share_count);
			}
			else{
				// The single selected path becomes the share target that shareToWeixin and
				// loadVideo read.
				weixinShareFilePath=deleteList.get(0);
 				
				if(weixinShareFilePath.contains(".png")){
					shareToWeixin(1);
				}else {
					// A video must be uploaded first; loadVideo starts the upload, and post later
					// calls VideoshareTowexin(1, url) with the server's URL.
					loadVideo(weixinShareFilePath);
				}
				
 				dissmisspopwindow();
			}
		}
		
		/**
		 * Friend share: it has the same one-selection rule, but a video here is sent as a local
		 * file through WeChat's share screen, so no upload is needed.
		 */
		private void share_friends() { //分享到微信好友
			
			if (deleteList.size()==0) {
				showToast(R.string.dev_local_file_share_unchose);
			}else if (deleteList.size()>1) {
				showToast(R.string.dev_local_file_share_count);
			}
			else{
				
				weixinShareFilePath=deleteList.get(0);

				if(weixinShareFilePath.contains(".png")){
					shareToWeixin(0);
				}else {
					VideoshareTowexin(0, null);
				}
				
 				dissmisspopwindow();
			}
		}
		/**
		 * Switches to the video tab: it swaps the tab colours and rebuilds nameList and the
		 * adapter from the already scanned videolist on a new thread.
		 */
		private void showVideo() {
			snapLayout.setBackgroundColor(getResources().getColor(R.color.play_next));
			videoLayout.setBackgroundColor(getResources().getColor(R.color.play_pre));
			mytThread=new Thread(new Runnable() {
				@Override
				public void run() {
					initNameList(videolist);
					adapter=new MylistAdapter(DevLocalFileActivity.this, videolist,nameList,devname);

					Message message=new Message();
					message.what=2;
					handler.sendMessage(message);
					
					adapter.setlistener(devFileoprate,false);
					// issnap changes only after the new adapter has been built, and file_Delete
					// uses it to decide which folder to rescan.
					issnap=false;
				}
			});
			mytThread.start();
		}
		/**
		 * True while the snapshot tab is shown; its initial value matches the snapshot list that
		 * onCreate loads first.
		 */
		private boolean issnap=true;
		/**
		 * Mirror of showVideo for the snapshot tab; it reuses snapshotlist without rescanning the
		 * folder.
		 */
		private void showSnap() {
			snapLayout.setBackgroundColor(getResources().getColor(R.color.play_pre));
			videoLayout.setBackgroundColor(getResources().getColor(R.color.play_next));
			mytThread=new Thread(new Runnable() {
				@Override
				public void run() {
					initNameList(snapshotlist);
					adapter=new MylistAdapter(DevLocalFileActivity.this, snapshotlist,nameList,devname);
								Message message=new Message();
					message.what=2;
					handler.sendMessage(message);
					
					adapter.setlistener(devFileoprate,false);
					issnap=true;
				}
			});
			mytThread.start();
		}
		

	
	/**
	 * 字符数组逆序
	 * @param a
	 * @return
	 */
	private static String[] reverseStringArray(String[] a){  
	     
	    // Swaps elements in place from both ends and returns the same array; with length 5, n=4,
	    // it swaps 0↔4 and 1↔3 and stops at i=2 since 4>4 fails. An empty array gives n=-1, so
	    // nothing runs.
	    int n = a.length-1;  
	    for(int i=0;n>i*2;i++){  
	        String x = a[i];  
	        a[i] = a[n-i];  
	        a[n-i] = x;  
	    }  
	     
	    return a;  
	}  
	
	/**
	 * 获取快照图片文件夹路径
	 * @return
	 */
	public String getsnapshotDir(){
		// If storage is not mounted the field is left as it was, so the first call returns "" and
		// file listing then looks in a relative path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
            File SDFile = Environment.getExternalStorageDirectory(); 
            snapshotPath=SDFile.getAbsolutePath() +File.separator+"Lynknpro/snapshot" +File.separator ;
        }  
		return snapshotPath;
	}

	/**
	 * --------------------------------生成快照文件路径列表---------------------------------
	 * 生成本路径下的文件图片集合,图片名称按照时间降序排列---最新的文件显示在前面
	 * @param snapshotDir
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getsnapshotFile(String snapshotDir) {
		// number counts the entries kept and is always equal to lists.size(), so add(number, map)
		// appends.
		int number=0;
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		File file=new File(snapshotDir);
		if (file==null) {
			return null;
		}else{
			// listFiles returns null when the folder is missing or cannot be read, and the method
			// then returns null rather than an empty list.
			File[] subFile=file.listFiles();
			if (subFile!=null) {
				
				String[] picture=new String[subFile.length];
				int count=0;
				System.out.println("----------------------->not null");
				
				for (int i = 0; i < subFile.length; i++) {
					// Only regular files with names of at least ten characters are kept; this
					// length check is what lets substring(0, 10) below run without going out of
					// range.
					if (!subFile[i].isDirectory() && subFile[i].getName().length()>=10) {
						picture[count++]=subFile[i].getName();
					}
				}
				// copyOf trims the array to the count of kept names, dropping the unused null
				// slots before sorting.
				picture=TimeQsort.qsort(Arrays.copyOf(picture, count));

				for (int i = 0; i < picture.length; i++) {
					System.out.println("逆序："+picture[i]);
				}
				 
				// Reversing the result of TimeQsort.qsort gives the newest-first order that the
				// doc comment above describes.
				picture=reverseStringArray(picture);
				for (int i = 0; i <picture.length; i++) {
					// Only files whose names contain the current device name are listed.
					if (picture[i].contains(devname)) {//显示当前显示的设备对应的文件
						String filenamepath=snapshotPath+picture[i];
						
						// The first ten characters form the grouping key that initNameList later
						// collapses into headings.
						String  filename= picture[i].substring(0, 10);
						
                        HashMap<String, Object> map=new HashMap<String, Object>();
						
						map.put("path", filenamepath);
						map.put("name", filename);	
						lists.add(number, map);
						number++;
					}
  				}
 				return lists;
			}else{
				System.out.println("----------------------->null");
				return null;
			}
		}
 	}
	/**
	 * 获取视频文件夹路径
	 * @return
	 */
	public String getvideoDir(){
		// Same rule as getsnapshotDir, for the video folder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
            File SDFile = Environment.getExternalStorageDirectory(); 
            videoPath=SDFile.getAbsolutePath() +File.separator+"Lynknpro/video" +File.separator ;
        }  
		return videoPath;
	}
	
	/**
	 * --------------------------------生成视频  文件路径列表---------------------------------
	 * 生成本路径下的视频文件集合,文件名称按照时间降序排列---最新的文件显示在前面
	 * @param videoPath
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getvideoFile(String videoPath) {
		int number=0;
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
		// Unlike getsnapshotFile this has no null check on File, but the same null return when
		// listFiles fails.
		File file=new File(videoPath);
 		File[] subFile = file.listFiles();

 		if (subFile!=null) {
 			String[] video=new String[subFile.length];
 			int count=0;
			System.out.println("----------------------->not null");
			
			for (int i = 0; i < subFile.length; i++) {
				// Same ten-character minimum as for snapshots, which keeps the substring below in
				// range.
				if (! subFile[i].isDirectory() && subFile[i].getName().length()>=10) {
					video[count++] = subFile[i].getName();
				}
			}
			
			// Sorted with TimeQsort, then reversed on the next line so the list runs newest first.
			video=TimeQsort.qsort(Arrays.copyOf(video, count));
			
			/************************设置为时间降序排列**********************************/
 			video=reverseStringArray(video);
			for (int i = 0; i <video.length; i++) {
				System.out.println("视频逆序："+video[i]);
			}
			
			for (int i = 0; i <video.length; i++) {
				 // Keeps only videos whose names contain devname.
				 if (video[i].contains(devname)) {//显示当前设备视频
					 String filenamepath=videoPath+video[i];
					 
					 String  filename= video[i].substring(0, 10);
				    	
			        HashMap<String, Object> map=new HashMap<String, Object>();
					
					map.put("path", filenamepath);
					map.put("name", filename);	
					lists.add(number, map);
					number++;
				}
  			}
			return lists;
		}else{
			System.out.println("----------------------->null");
			return null;
		}
 	}

	public void addData(ArrayList<HashMap<String, Object>> mylist){
        String teamDate="";
        int childNumber=0;
        for(int i=0;i<mylist.size();i++)
        {
            String date=(String) mylist.get(i).get("name");
            String path=(String) mylist.get(i).get("path");
 
            childNumber++;

            if(!date.equals(teamDate))
            {
                if(parent.size()>0)
                {
                    map.put(teamDate, getList(child));
                    child.clear();
       
                }
                child.add(path);
                parent.add(date);
                teamDate=date;
            }else
            {
                child.add(path);
                teamDate=date;
                if(childNumber==mylist.size())
                {
                    map.put(date, child);
                    myParentAdapter.notifyDataSetChanged();
               }
            }
        }
    }
	public List<String> getList(List<String> children) {
        List<String> list = new ArrayList<String>();
        for (int i=0; i<children.size();i++){
            list.add(children.get(i));
        }
        children.clear();
       return list;
    }
	class MyParentAdapter extends BaseExpandableListAdapter{
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object o =null;
            if(parent!= null)
            {
                String key=parent.get(groupPosition);
                if(map != null)
                {
                    o = map.get(key).get(childPosition);
                }
            }
           return o;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
         public void addChild(int groupIndex,String data) {
            if (child.get(groupIndex)==null) {
                child.set(groupIndex, data);
            }
            child.add(groupIndex, data);
 
        }
 
        class childViewholder{
            ImageView imageView1;
            ImageView imageView2;
            ImageView imageView3;
        }
 
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            String key=DevLocalFileActivity.this.parent.get(groupPosition);
            String son=map.get(key).get(childPosition);
            if(convertView==null)
            {
                childViewholder hViewholder=new childViewholder();
                convertView=(LayoutInflater.from(DevLocalFileActivity.this).inflate(R.layout.dev_media_video_child, null));
                hViewholder.imageView1=(ImageView) convertView.findViewById(R.id.dev_media_snap_image01);
                hViewholder.imageView2=(ImageView) convertView.findViewById(R.id.dev_media_snap_image02);
                hViewholder.imageView3=(ImageView) convertView.findViewById(R.id.dev_media_snap_image03);
                convertView.setTag(hViewholder);
            }else
            {
                childViewholder tag = (childViewholder) convertView.getTag();
            }
 
            return convertView;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            int i=0;
            if(parent!= null)
            {
                String key=parent.get(groupPosition);
                if(map != null)
                {
                    if (map.get(key) != null) {
                       i= map.get(key).size()/3+1;
                    }
                }
            }
            return i;
        }
 
        @Override
        public Object getGroup(int groupPosition) {
            return parent == null ? null : parent.get(groupPosition);
        }
        @Override
        public int getGroupCount() {
            return parent ==null?0:parent.size();
        }
 
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        class ViewHolder {
            TextView tv;
            ImageView iv;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView,  ViewGroup parent) {
             final ViewHolder holder;
             if (convertView == null) {
                holder = new ViewHolder();
             convertView=LayoutInflater.from(DevLocalFileActivity.this).inflate(R.layout.dev_media_snap_parent, null);
                holder.tv = (TextView) convertView.findViewById(R.id.dev_media_snap_parent);
                 convertView.setTag(holder);
 
             }else
             {
                  holder = (ViewHolder) convertView.getTag();
             }
             holder.tv.setText(DevLocalFileActivity.this.parent.get(groupPosition));
  
             convertView.setClickable(true);
             return convertView;
        }
 
        @Override
        public boolean hasStableIds() {
           return true;
        }
 
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
          return true;
        }
 
    }
	
	//---------------弹出分享窗口
		private void showPopwindow(View v) {

			// A fresh popup is built on every share click, and it is centred over the whole window
			// rather than anchored beside the button.
			initPopuptWindow();
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		}

		/**
		 * Inflates the share layout and sizes it from the screen; on a 1080×1920 display that
		 * gives 1080*3/4 = 810 by 1920/4 = 480 pixels.
		 */
		protected void initPopuptWindow() {
			System.out.println("------------------>开始创建popwindow");
			// 获取自定义布局文件的视图
			View popupWindow_view = getLayoutInflater().inflate(
					R.layout.popwindow_share, null, false);
			// 创建PopupWindow实例,宽度为屏幕宽度的3/4,高度为屏幕高度的1/4
			DisplayMetrics metric=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width=metric.widthPixels;//手机屏幕像素点
			int height=metric.heightPixels;
 			// The final true makes the popup focusable from the start.
 			popupWindow = new PopupWindow(popupWindow_view,width*3/4, height/4, true);

			popupWindow.setFocusable(true);
			// A background drawable is set so the PopupWindow can react to outside touches and the
			// back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			 ImageView weixinLayout=(ImageView) popupWindow_view.findViewById(R.id.show_weixin_friens);
			 ImageView quanLayout=(ImageView) popupWindow_view.findViewById(R.id.show_weixin_friens_quan);
			 ImageView sharedexit=(ImageView) popupWindow_view.findViewById(R.id.shared_exit);
 			 
 			 
			 weixinLayout.setOnClickListener(myClickListener);
			 quanLayout.setOnClickListener(myClickListener);
			 sharedexit.setOnClickListener(myClickListener);
 			
			// 自定义view添加触摸事件
			popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

				// Any touch that reaches the popup's own view closes it and clears the field;
				// returning false leaves the event to other handlers.
				public boolean onTouch(View v, MotionEvent event) {

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
						
					}
					return false;
				}
			});
 		}

		/**
		 * 消除popwindow
		 */
		public  void dissmisspopwindow() {
			
				// Guarding on null and isShowing lets this be called when no popup exists or it is
				// already closed; clearing the field makes initPopuptWindow build a new one next
				// time.
				if (popupWindow != null && popupWindow.isShowing()) {
  
					popupWindow.dismiss();
					popupWindow = null;
				}
 	}
		

		

		/**
		 * Asks for confirmation; only the OK button calls file_Delete.
		 */
		private void deleteMediaFile() {
			final AlertDialog dlg=new AlertDialog.Builder(DevLocalFileActivity.this).create();
			// Not cancelable, so the back key and outside taps do not close it; only the two
			// buttons do.
			dlg.setCancelable(false);
			dlg.show();
			Window window=dlg.getWindow();
			// The custom layout is set after show(), at which point the dialog window has been
			// created.
			window.setContentView(R.layout.activity_delete_mediafile);
			
			Button ok=(Button) window.findViewById(R.id.dialog_ok);
			
			ok.setOnClickListener(new View.OnClickListener() {
  
				@Override
				public void onClick(View v) {
					file_Delete();
					dlg.dismiss();
				}
			});
			
			
			Button cancel=(Button) window.findViewById(R.id.dialog_cancle);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
 					dlg.dismiss();
				}
			});
		}
		
		
		/**
		 *chose点击事件 
		 */
		private void chose() {
			// Turns selection mode on or off: it shows or hides the delete/share bar, recolours
			// the "chose" label and tells the adapter whether items may be selected.
			if (ischose) {
				oprate.setVisibility(View.VISIBLE);
				chose.setTextColor(getResources().getColor(R.color.blue));
				ischose=false;
				adapter.setlistener(devFileoprate,true);
			}else{
				oprate.setVisibility(View.GONE);
				chose.setTextColor(getResources().getColor(R.color.white));
				ischose=true;
				adapter.setlistener(devFileoprate,false);
			}
 		}
		
		
	/**
	 * 文件删除
	 */
	
	public void file_Delete() {
	 	// An empty selection only shows the "nothing chosen" toast.
	 	if (deleteList.size()!=0) {
 		    
		for (int i = 0; i <  deleteList.size(); i++) {
			String filename=deleteList.get(i);
 			File file=new File(filename);
 			// Deletes synchronously on the calling thread, one path after another; a missing path
 			// shows its own toast and the loop goes on.
 			deleteFile(file);
 	  	}
 					 
 			
 	        // Rescans only the folder of the tab currently shown, then rebuilds nameList and the
 	        // adapter on a background thread, as in onCreate.
 	        if (issnap) {
	 	        mytThread=new Thread(new Runnable() {
					public void run() {
 						snapshotlist.removeAll(snapshotlist);
						
						System.out.println("before count ==== "+snapshotlist.size());
						snapshotlist=getsnapshotFile(snapshotPath);
						initNameList(snapshotlist);
			 	   	 	System.out.println("after count ==== "+snapshotlist.size());
			
						adapter=new MylistAdapter(DevLocalFileActivity.this, snapshotlist,nameList,devname);

						Message message=new Message();
						message.what=2;
						handler.sendMessage(message);
						
						adapter.setlistener(devFileoprate,false);
					}
				});
	 	  
	 	        mytThread.start();
 	
	        }else{
	        	mytThread=new Thread(new Runnable() {
					public void run() {
 						videolist.removeAll(videolist);
						System.out.println("before count ==== "+videolist.size());
						videolist=getvideoFile(videoPath);
						initNameList(videolist);
			 	   	 	System.out.println("after count ==== "+videolist.size());
			
						adapter=new MylistAdapter(DevLocalFileActivity.this, videolist,nameList,devname);

						Message message=new Message();
						message.	what=2;
						handler.sendMessage(message);
						
						adapter.setlistener(devFileoprate,false);
					}
				});
	 	  
	        	mytThread.start();
	        }
 					
			
			// Shown right after the rescan thread starts, before the list has been rebuilt.
			showToast(R.string.localfile_delete_over);
  		}else{
			showToast(R.string.dev_local_file_share_unchose);
		}
 	  }
		
				 

		/**
		 * Recursive delete: a file is removed directly, a directory is emptied first and then
		 * removed; a path that does not exist shows the "not found" toast.
		 */
		public void deleteFile(File file){
			if (file.exists()) {
	  			if (file.isFile()) {
					file.delete();
				}
				else if(file.isDirectory()){
					// listFiles can return null for an unreadable directory.
					File[] files=file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
				file.delete();
				
			}else{
				// Runs once for each missing path, so deleting several missing files shows several
				// toasts.
				showToast(R.string.localfile_notfound);
			}
 		}
		
		
		
		
		
	  
 	    
		/**
		 * 播放或截屏图片
		 * @param filename
		 */
	
		public void file_Play_Picture(String filename ) {
		
		 	if (filename!=null) {
	               File file = null;
	               
	               String mimeType="image/*";
	                file = new File(filename);
	                Intent intent = new Intent();
	                intent.setAction(Intent.ACTION_VIEW);
	                intent.setDataAndType(Uri.fromFile(file), mimeType);
	                startActivity(intent);
			}
		}
		
		
		
		/**
		 * 视频文件播放
		 * @param filename
		 */
		public void file_Play_Video(String filename){
			
			if (filename!=null) {
				File videoFile = null;
  		         videoFile = new File(filename);
		             
		             Intent m_intent = new Intent(Intent.ACTION_VIEW);
		             m_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		             // The "oneshot" and "configchange" extras are sent as the values shown, for
		             // the receiving player to read.
		             m_intent.putExtra("oneshot", 0);
		             m_intent.putExtra("configchange", 0);
		             Uri uri = Uri.fromFile(videoFile);
		             m_intent.setDataAndType(uri, "video/*");
		             startActivity(m_intent);
 			    }
		}
		
		/**
		 * Takes a string resource id, not literal text.
		 */
		public void showToast(int text) {
			Toast.makeText(DevLocalFileActivity.this, text, Toast.LENGTH_SHORT).show();
		}

	/**
	 * Callbacks that MylistAdapter receives through setlistener; this is how the list reports what
	 * to open, which items are selected, and what to share.
	 */
	DevFileoprate devFileoprate=new DevFileoprate() {
		
		@Override
		public void filePlay(String filename) {
			
			// The file type is decided from its path: a name containing ".png" opens as a picture,
			// anything else as a video.
			if (filename.contains(".png")) {
				file_Play_Picture(filename);
			}else{
				file_Play_Video(filename);
			}
			 
 			System.out.println("devfile==============="+"查看"+filename);
		}
		
		@Override
		public void fileDelete(List<String> filename,int position) {
 			// Stores the adapter's list object itself, so later changes the adapter makes to that
 			// list show through deleteList.
 			deleteList=filename;
		}
		
		@Override
		public void fileShare(String filename) {
			// Sets the share path, though both share actions overwrite it from deleteList before
			// they use it.
			weixinShareFilePath= filename ;
			System.out.println("devfile==============="+"分享");
		}
	};

	 
	 
	/**
	 * Shares one image through the WeChat SDK; flag 0 sends it to a chat session, any other value
	 * to the timeline. It checks that WeChat is installed and that the file exists before building
	 * the message.
	 */
	public  void shareToWeixin(int flag){
		if (!api.isWXAppInstalled()) {
			showToast(R.string.weixin_uninstalled);
		}else{
			// The "is_share" flag is stored before the file check, so it is set even when the file
			// turns out to be missing.
			saveType(); 
 				 
			File file=new File(weixinShareFilePath);
			if (!file.exists()) {
 				showToast(R.string.localfile_notfound);
			}else{
 				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath( weixinShareFilePath);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap bmp = BitmapFactory.decodeFile( weixinShareFilePath);
				System.out.println("weixinShareFilePath =   ============="+weixinShareFilePath);
				// The thumbnail is scaled to 50×50 and the full-size bitmap is recycled once the
				// smaller copy exists.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				// The scene is chosen from flag: 0 gives WXSceneSession and any other value gives
				// WXSceneTimeline.
				req.scene=flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
				
				
				
				System.out.println("发送微信好友------------------->3");
			}
		}
	}
		

	 
	/**
	 * Makes a transaction tag from the type plus the current time in milliseconds, for example
	 * "img" followed by the millisecond count; a null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Writes is_share=true into the private "weixin_share" preferences file.
	 */
	public  void saveType(){
		
		SharedPreferences userPreferences = getSharedPreferences("weixin_share", MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit(); 
	
			editor.putBoolean("is_share", true);
		
		// commit() writes to disk synchronously before it returns.
		editor.commit();
	}

	/*
	 * 视频分享  flag==0---好友分享    flag==1 ----朋友圈
	 */

	public  void VideoshareTowexin(int flag,String videoUrl){
		
		// Two routes: flag 0 hands the local file to WeChat's share activity; any other flag
		// builds an SDK video message from videoUrl, which the flag 0 route ignores.
		if (!api.isWXAppInstalled()) {
			showToast(R.string.weixin_uninstalled);
		}else{

 			File file=new File(weixinShareFilePath);
			if (!file.exists()) {
 				showToast(R.string.localfile_notfound);
 			}else {
				
				// The friend route sends the file itself, so it needs no upload or URL.
				if (flag==0) {
					
					
					Intent intent = new Intent();
					 // An explicit component targets WeChat's share screen directly, with the
					 // video as EXTRA_STREAM and a caption in EXTRA_TEXT.
					 ComponentName componentName = new ComponentName("com.tencent.mm",
					   "com.tencent.mm.ui.tools.ShareImgUI");
					  intent.setComponent(componentName);
					 intent.setAction(Intent.ACTION_SEND);
					 intent.setType("video/*");
					 intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_weixin_lynkn));

					intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
					startActivity(intent);
					
					
					
				}else{
					System.out.println("发送视频到朋友圈------------------->2");
					
					 // A timeline video message carries only a network URL, which is why loadVideo
					 // uploads the file first.
					 WXVideoObject video = new WXVideoObject();
	                 video.videoLowBandUrl=videoUrl;//网络视频地址
	                 WXMediaMessage msg = new WXMediaMessage(video); 
	                 msg.title =getResources().getString(R.string.share_weixin_lynkn);
	                 SendMessageToWX.Req req = new SendMessageToWX.Req();
					 req.transaction = buildTransaction("video");
					 req.message = msg;
					 // Only a nonzero flag reaches this branch, so the scene is always the
					 // timeline here.
					 req.scene=flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
					 api.sendReq(req);    
					 
 					System.out.println("发送微信好友------------------->3");
				}
			}
 		}
	}
	/**
	 * 上传视频获取网络地址
	 * @param filepath
	 */
	public void loadVideo(final String filepath) { 
		// Checks that the file exists and is at most 10*1024*1024 = 10,485,760 bytes; the upload
		// itself then runs on a new thread.
		File file=new File(weixinShareFilePath);
		if (!file.exists()) {
			showToast(R.string.localfile_notfound);
		}else{
			float filelenght=file.length();
			System.out.println("视频文件大小=============="+filelenght);
			System.out.println("文件名称================="+weixinShareFilePath);
			//判断文件是否超过10M
			if (filelenght>10*1024*1024) {
				showToast(R.string.video_size_too_big);
				
			}else{
				
				// The progress dialog is shown on the main thread before the upload; post and the
				// handler's failure path both dismiss it.
				showprogressDialog(R.string.share_weixin_video);
 				Thread loadThread=new Thread(){
					@Override
					public void run() {
						try {
							post(filepath, UrlData.UPLOADVIDEO);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// A transport failure sends what=1, which dismisses the dialog and
							// shows the failure toast.
							handler.sendEmptyMessage(1);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				loadThread.start();
  			}
		}
	}

	/**
	 * Uploads one file as multipart form data and returns the "url" field of the JSON reply, or ""
	 * if the body is missing or cannot be parsed. It runs on a worker thread, and before returning
	 * it posts the timeline share with that URL to the main thread.
	 */
	public  String post(String pathToOurFile, String urlServer) throws ClientProtocolException, IOException, JSONException  {  
 	    HttpClient httpclient = new DefaultHttpClient();  
	    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
	    HttpPost httppost = new HttpPost(urlServer);  
	    
	    File file=new File(pathToOurFile);
	     
	    // The file goes in a single part named "video".
	    MultipartEntity mpEntity = new MultipartEntity();    
	    ContentBody cbFile = new FileBody(file);   
	    mpEntity.addPart("video", cbFile);
	     
	    httppost.setEntity(mpEntity);  
	    System.out.println("executing request " + httppost.getRequestLine());  
	    
	    HttpResponse response = httpclient.execute(httppost); 
 	    HttpEntity resEntity = response.getEntity();  

	    System.out.println(response.getStatusLine());  
 	    String path="";
	    if (resEntity != null) {  
	    	// The response body is read as UTF-8 JSON.
	    	String json=EntityUtils.toString(resEntity,"utf-8"); 
	    	try {
	    		
	    		JSONObject jobj = new JSONObject(json);
	    		// Casting to String means a non-string "url" also falls into the catch below.
	    		path= (String) jobj.get("url");
 	    		System.out.println("url ===== "+path);
	     	}catch (Exception e) {
 				e.printStackTrace();
				 
				System.out.println("===================上传失败");
 			
				// A parse failure sends what=1, so the dialog closes and the failure toast is
				// shown while path stays "".
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
	     
 	    }  
	    if (resEntity != null) {  
 	        // The entity is consumed before the connection manager shuts down, releasing the
 	        // connection's resources.
 	        resEntity.consumeContent();  
	     }  
	     
	     // Each call builds its own DefaultHttpClient, so shutting it down here affects only this
	     // upload.
	     httpclient.getConnectionManager().shutdown();  
	     System.out.println("网络视频地址========================="+path);
	     
	     
	     dissprogressDialog();
	     final String videoUrl = path;
	     // VideoshareTowexin shows toasts and starts activities, so it is posted back to the main
	     // thread.
	     runOnUiThread(new Runnable() {// 上传在子线程, 分享和提示要回到主线程
	    	 public void run() {
	    		 VideoshareTowexin(1, videoUrl);
	    	 }
	     });
	     return path;
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so it handles messages
	 * there; worker threads use it for UI changes.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// what=1 means the upload failed: the dialog is closed and the failure toast is shown.
			if (msg.what==1) {
				dissprogressDialog();
				showToast(R.string.share_weixin_video_failed);
			}
			
			// what=2 means a loader thread has built a new adapter, which is attached to the list
			// here.
			if(msg.what==2){
				listView.setAdapter(adapter);
			}
		};
	};
	 
	
	
	/**
	 * Each call creates a new dialog and keeps only the latest in LoadingDlg; a touch outside it
	 * does not close it.
	 */
	public void showprogressDialog(int text) {
		 LoadingDlg=new CustomProgressDialog(this, getResources().getString(text));
		 LoadingDlg.setCanceledOnTouchOutside(false);
		 LoadingDlg.show();
	 	}

	/**
	 * Null-guarded, so it is harmless before any dialog has been shown.
	 */
	public void dissprogressDialog() {
		if (LoadingDlg!=null) {
			LoadingDlg.dismiss();
		}
 	}
	
	/**
	 * Callback contract between this screen and MylistAdapter for opening, selecting and sharing
	 * files by path.
	 */
	public interface DevFileoprate{
		
		void filePlay(String filename);//文件查看
		void fileDelete(List<String> filename,int position);//文件删除
		void fileShare(String filename);//文件分享
 	}
	 
  
}
