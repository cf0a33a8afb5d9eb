/*
 * Lists saved media by scanning the Lynknpro/thumbs folder on external storage and keeping only
 * thumbs whose name, minus its extension, occurs in a path from the snapshot or video folder. The
 * scan runs on a new thread on create and again on every resume; it builds the adapter off the
 * main thread and sends what 1 to the handler, which attaches it to the list. The path fields and
 * snaplist/videolist are shared state: getMeidaFile fills them through the directory getters
 * before hasFile reads them. Tapping a row opens DevLocalFileActivity with that row's name.
 */
package com.talretix.lynkn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talretix.lynkn.utils.MediaFileAdpter;
import com.talretix.lynkn.utils.TimeQsort;
import com.talretix.lynknpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MediaFileActivity extends Activity {
	private ImageView back;
	private ListView listView;

	private String thumbPath = "";
	private String snapshotPath = "";
	private String videoPath = "";

	/**
	 * Holds only the most recently started scan thread; onCreate and onResume each replace it.
	 */
	private Thread mytThread;// 声明一个自己想实现的线程对象

	/**
	 * Replaced by each finished scan; the click listener reads whichever list was assigned last.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> snaplist = new ArrayList<String>();
	private ArrayList<String> videolist = new ArrayList<String>();

	private MediaFileAdpter adpter;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The background thread only ever sends what 1, once the adapter is ready.
			if (msg.what == 1) {// 线程里是的message要和线程里的一至
				listView.setAdapter(adpter);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file);
		initUI();
		mytThread = new Thread(new Runnable() {// 编写线程的核心代码
			@Override
			public void run() {
				thumbPath = getthumbDir();
				// getMeidaFile returns null instead of an empty list when the thumbs folder cannot
				// be listed.
				list = getMeidaFile(thumbPath); // 得到SD卡多媒体文件路径

				adpter = new MediaFileAdpter(MediaFileActivity.this, list);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});

		mytThread.start();// 开始线程
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MediaFileActivity.this,
						DevLocalFileActivity.class);
				// Row positions follow the list the adapter was built from, so the name comes from
				// the same map shown in that row.
				String devname = (String) list.get(position).get("name");
				Bundle bundle = new Bundle();// 创建Bundle对象

				bundle.putString("devname", devname);// 添加要传递的参数

				intent.putExtras(bundle);// 添加Bundle到Intent

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume so files saved on other screens show up on return.
		mytThread = new Thread(new Runnable() {// 编写线程的核心代码
			@Override
			public void run() {
				thumbPath = getthumbDir();
				list = getMeidaFile(thumbPath); // 得到SD卡多媒体文件路径

				adpter = new MediaFileAdpter(MediaFileActivity.this, list);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});

		mytThread.start();// 开始线程

	}

	public void initUI() {
		back = (ImageView) findViewById(R.id.media_file_back);
		listView = (ListView) findViewById(R.id.media_file_list);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取thumb目录路径
	public String getthumbDir() {
		// When storage is not mounted the path is not changed, so the last stored value is
		// returned (the field starts as "").
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();

			// 设置存放所有设备thumbs路径
			thumbPath = SDFile.getAbsolutePath() + File.separator
					+ "Lynknpro/thumbs" + File.separator;

		}

		return thumbPath;
	}

	// 读取thumb里面的文件，只保留有对应snapshot或video的项
	public ArrayList<HashMap<String, Object>> getMeidaFile(String thumbPath) {
		ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();	

		File file = new File(thumbPath);
		snapshotPath = getsnapshotDir();
		videoPath = getvideoDir();

		snaplist = getsnapshotFile(snapshotPath); // 得到snapshot文件
		videolist = getvideoFile(videoPath); // 得到video文件
		int times=0;

		// listFiles yields null when the path is not a readable directory, and then the whole
		// result is null.
		File[] subFile = file.listFiles();
		if (subFile == null) {
			System.out.println("----------------------->" + "null");
			lists = null;

		} else {
			System.out.println("----------------------->" + "not null");
			for (int i = 0; i < subFile.length; i++) {
				// 判断是否为文件夹
				if (!subFile[i].isDirectory()) {

					String files = subFile[i].getName();
					String filenamepath = thumbPath + files; // 多媒体文件路径+文件名
					// Drops the last four characters as the extension, e.g. "cam01_12.jpg" gives
					// "cam01_12"; a name shorter than four characters would throw.
					String filename = files.substring(0, files.length()-4);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("path", filenamepath);
					map.put("name", filename);
					System.out.println("filename========="+filename);
					//判断是否有相应文件
					if(hasFile(filename))
					{
						// times always equals the list size here, so each kept map is appended in
						// folder order.
						lists.add(times, map);// 存放多媒体文件路径
						times++;
					}
					
				}
			}
		}

		return lists;
	}

	/**
	 * Match is a substring test on each full path, so a thumb named X counts if X occurs anywhere
	 * in a snapshot or video path; snapshots are checked first and a null list is skipped.
	 */
	private boolean hasFile(String filename)
	{
		// 没有snapshot文件夹时直接去video文件夹找
		for (int m = 0; snaplist != null && m < snaplist.size(); m++) {
			System.out.println("snaplist =========== " + snaplist.get(m));
			if (snaplist.get(m).contains(filename)) {
				return true;
			}

		}

		// A null video list means the folder could not be listed, so no match is possible there.
		if (videolist == null) {
			return false;
		}

		// 如果没找到相应的snapshot，再去同名video文件夹找
		for (int n = 0; n < videolist.size(); n++) {
			if (videolist.get(n).contains(filename)) {
				return true;
			}
		}
		
		return false;
		
		
	}

	// 获取snapshot目录路径
	public String getsnapshotDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();

			// 设置存放所有设备snapshot路径
			snapshotPath = SDFile.getAbsolutePath() + File.separator
					+ "Lynknpro/snapshot" + File.separator;

		}

		return snapshotPath;
	}

	// 获取video目录路径
	public String getvideoDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();

			// 设置存放所有设备video路径
			videoPath = SDFile.getAbsolutePath() + File.separator
					+ "Lynknpro/video" + File.separator;

		}
		return videoPath;
	}

	/**
	 * 读取video文件夹下的文件
	 * 
	 * @return ArrayList<String> 排序后的文件路径集合，目录不可读时为null
	 */
	public ArrayList<String> getvideoFile(String videoPath) {
		// Returns null, not an empty list, when the folder cannot be listed.
		ArrayList<String> lists = new ArrayList<String>();

		File file = new File(videoPath);

		File[] subFile = file.listFiles();

		if (subFile == null) {
			System.out.println("----------------------->" + "null");
			return null;
		} else {
			// Only files with names of at least 10 characters are kept; the sort gets just those.
			String video[] = new String[subFile.length];
			int count = 0;
			System.out.println("----------------------->" + "not null");
			for (int i = 0; i < subFile.length; i++) {
				// 判断是否为文件夹
				if (!subFile[i].isDirectory() && subFile[i].getName().length() >= 10) {
					video[count++] = subFile[i].getName();
				}
			}
			// copyOf trims the array to the count of kept names, so the sort gets no null slots.
			video = TimeQsort.qsort(Arrays.copyOf(video, count));
			for (int kk = 0; kk < video.length; kk++) {
				System.out.println("视频逆序：" + video[kk]);
			}
			for (int k = 0; k < video.length; k++) {
				String filenamepath = videoPath + video[k]; 
				// The length filter above keeps every name at least 10 characters long, so this
				// substring cannot throw.
				String filename=video[k].substring(0, 10);
				lists.add(filenamepath);
			}

		}

		return lists;
	}

	/**
	 * 读取snapshot文件夹下的文件
	 * 
	 * @return ArrayList<String> 排序后的文件路径集合，目录不可读时为null
	 */

	public ArrayList<String> getsnapshotFile(String snapshotDir) {
		ArrayList<String> lists = new ArrayList<String>();

		File file = new File(snapshotDir);

		// A new File is never null, so only the listFiles check below can give null.
		if (file == null) {
			return null;
		} else {
			File[] subFile = file.listFiles();

			if (subFile == null) {
				System.out.println("----------------------->" + "null");
				return null;
			} else {
				String picture[] = new String[subFile.length];
				int count = 0;
				System.out.println("----------------------->" + "not null");
				for (int i = 0; i < subFile.length; i++) {

					// 判断是否为文件夹
					if (!subFile[i].isDirectory() && subFile[i].getName().length() >= 10) {
						picture[count++] = subFile[i].getName();

					}
				}

				// 将文件名依据时间逆序排序
				picture = TimeQsort.qsort(Arrays.copyOf(picture, count));
				for (int kk = 0; kk < picture.length; kk++) {
					System.out.println("逆序：" + picture[kk]);

				}

				for (int k = 0; k < picture.length; k++) {
					// Builds the path from the snapshotPath field rather than the parameter;
					// getMeidaFile sets that field to the same folder it passes in.
					String filenamepath = snapshotPath + picture[k]; 

					String filename=picture[k].substring(0, 10);
					lists.add(filenamepath);
				}

			}
		}
		return lists;
	}
}
