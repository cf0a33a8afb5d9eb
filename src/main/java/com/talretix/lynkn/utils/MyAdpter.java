/*
 * Turns a list of device records, one map per device keyed by _gid, _name, _channels, _status and
 * more, into rows of a device list. Every button in a row forwards that row's fields to the
 * Devoprate callback for play, playback, network setting, edit or delete. Devices with more than
 * one channel also get a nested ListView of channel cells built with ChanumsAdapter. A tapped cell
 * goes through a per-list chmunsPlay that records its row in clickedRow, then cPlay maps the cell
 * to a channel index, and play_left or play_right read the device at clickedRow and call
 * devicePlay. setlistener must run before any tap, because every handler calls devoprate directly.
 */
package com.talretix.lynkn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lynkn.activity.DeviceListActivity;
import com.talretix.lynknpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAdpter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String BUNDLE_KEY_LIDATA = "lidata";
	/**
	 * Static, so it is shared by every adapter instance; each tap on a channel toggle area adds
	 * one, and the value is only printed.
	 */
	static int count = 0;
	/**
	 * Static expand state per row position, shared by every adapter instance: 0 means the channel
	 * list is collapsed and 1 means it is expanded. It is indexed directly by position, so
	 * positions must stay below 100.
	 */
	static byte[] mark = new byte[100];
	
	/**
	 *@Fields cPlay
	 *@Description device playing listener
	 */
	chmunsPlay cPlay = new chmunsPlay() {

		// Type 0 is the left column and any other value is the right. Cell position p becomes the
		// zero-based channel 2p on the left or 2p+1 on the right. For example, the second cell (p
		// = 1) gives 2 on the left, which plays channel 3 ("ipc3"), and 3 on the right, which
		// plays channel 4 ("ipc4").
		public void play(int position, int type) {
			System.out.println("====================cplay");
			if (type == 0) {
				position = position * 2;
				play_left(position);
			} else {
				position = position * 2 + 1;
				play_right(position);
			}
		}
	};

	private LayoutInflater layoutInflater;
	private Context context = null;
	/**
	 * The caller's list reference is kept as is. Each map must hold String values under _gid,
	 * _username, _passwd, _name and _reserve1 and Integer values under _channels and _status; a
	 * missing Integer fails when it is unboxed.
	 */
	private ArrayList<HashMap<String, Object>> items = null;
	/**
	 * Holds the last path getthumbsDir built, and that path is returned again when storage is not
	 * mounted.
	 */
	private String thumbsshotPath = "";
	@SuppressWarnings("unused")
	private int clicktimes = 0;
	/**
	 * Counts the row views inflated, not devices; each new holder takes the next number as its
	 * deviceID, which is only logged.
	 */
	private int totalDevices = 0;
	Message message = new Message();
	/**
	 * Replaced with the current row's map on each getView call.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	@SuppressWarnings("unused")
		private ArrayList<String> devList = new ArrayList<String>();
	private DeviceListActivity.Devoprate devoprate;
	private int clickedRow = 1; // device row whose channel list chmunsPlay plays from

	HashMap<Integer, Integer> isClick = new HashMap<Integer, Integer>();

	public MyAdpter(Context context, ArrayList<HashMap<String, Object>> items) {
		super();
		this.context = context;
		this.items = items;
		layoutInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the position itself rather than the device map, and getItemId returns 0 for every
	 * row.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Must be called before any row or channel tap is handled.
	 */
	public void setlistener(DeviceListActivity.Devoprate devoprate) {
		this.devoprate = devoprate;

	}

	/**
	 * A new click listener is built on every call so that it captures this call's position; a
	 * recycled row view is therefore rebound to the row it now shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View.OnClickListener myonClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {

				// play back
				case R.id.dev_play_back: {

					// More than one channel gives type 3 and the fixed list 0, 1, 2, 3, whatever
					// the real count is; otherwise the type is 2 and the list stays empty. For
					// example, _channels 8 gives type 3 with [0, 1, 2, 3].
					String uid1 = (String) items.get(position).get("_gid");
					String user1 = (String) items.get(position).get("_username");
					String pwd1 = (String) items.get(position).get("_passwd");
					String devname1 = (String) items.get(position).get("_name");
					int totlechannels1 = (Integer) items.get(position).get("_channels");
					int channelTYpe1 = 2;
					System.out.println("=============================channelTYpe"
							+ channelTYpe1);
					ArrayList<Integer> tmpChannels1 = new ArrayList<Integer>();

					System.out.println("play " + uid1 + " " + user1);
					if (totlechannels1 > 1) {
						channelTYpe1 = 3;
						tmpChannels1.add(new Integer(0));
						tmpChannels1.add(new Integer(1));
						tmpChannels1.add(new Integer(2));
						tmpChannels1.add(new Integer(3));
					} else {
						channelTYpe1 = 2;
					}

					devoprate.playBack(uid1, user1, pwd1, devname1, channelTYpe1,
							tmpChannels1, totlechannels1);

					break;
				}
				case R.id.dev_network_setting: {

					String uid2 = (String) items.get(position).get("_gid");
					// Unlike the playback case, this one also passes _reserve1 and puts the
					// channel type before the device name in the call.
					String did2 = (String) items.get(position).get("_reserve1");
					String user2 = (String) items.get(position).get("_username");
					String pwd2 = (String) items.get(position).get("_passwd");
					String devname2 = (String) items.get(position).get("_name");
					int totlechannels2 = (Integer) items.get(position).get("_channels");
					int channelTYpe2 = 2;
					System.out.println("=============================channelTYpe"
							+ channelTYpe2);
					ArrayList<Integer> tmpChannels2 = new ArrayList<Integer>();
					if (totlechannels2 > 1) {
						channelTYpe2 = 3;
						tmpChannels2.add(new Integer(0));
						tmpChannels2.add(new Integer(1));
						tmpChannels2.add(new Integer(2));
						tmpChannels2.add(new Integer(3));
					} else {
						channelTYpe2 = 2;
					}

					devoprate.networkSetting(uid2, did2, user2, pwd2, channelTYpe2,
							devname2, totlechannels2);
					break;
				}
				// modify device
				case R.id.dev_edit_new:

					// click edit image
					String devdid = (String) items.get(position).get("_reserve1");
					String devuid = (String) items.get(position).get("_gid");
					String devnames = (String) items.get(position).get("_name");
					String devuser = (String) items.get(position).get("_username");
					String devpwd = (String) items.get(position).get("_passwd");
					int devchannels = (Integer) items.get(position).get("_channels");
					System.out.println("editdevice--devdid----------->" + devdid);
					System.out.println("editdevice-----devnum-------->" + devuid);
					System.out.println("editdevice--devnames----------->" + devnames);
					System.out.println("editdevice-----devuser-------->" + devuser);
					System.out.println("items------------>devchannels" + devchannels);

					devoprate.deviceEdit(devdid, devuid, devnames, devuser,
							devpwd, devchannels);

					break;

				// delete device
				case R.id.dev_delete_new:
					// Delete needs only the device's _gid.
					String devnums = (String) items.get(position).get("_gid");
					System.out.println("dddddd2------------->" + devnums);
					devoprate.deviceDelete(devnums);
					break;

				// play device
				case R.id.devicelist_image:
					String uid = (String) items.get(position).get("_gid");
					String user = (String) items.get(position).get("_username");
					String pwd = (String) items.get(position).get("_passwd");
					String devname = (String) items.get(position).get("_name");
					int totlechannels = (Integer) items.get(position).get("_channels");
					int channelTYpe = 2;
					System.out.println("=============================channelTYpe"
							+ channelTYpe);
					ArrayList<Integer> tmpChannels = new ArrayList<Integer>();

					System.out.println("play " + uid + " " + user);
					if (totlechannels > 1) {
						channelTYpe = 3;
						tmpChannels.add(new Integer(0));
						tmpChannels.add(new Integer(1));
						tmpChannels.add(new Integer(2));
						tmpChannels.add(new Integer(3));
					} else {
						channelTYpe = 2;
					}
					// The last argument is 0 here; the channel cell path passes the channel index
					// in that place.
					devoprate.devicePlay(uid, user, pwd, devname, channelTYpe,
							tmpChannels, totlechannels, 0);
					break;

				case R.id.dev_edit_bg_chanums:

					count++;
					System.out.println("dev_edit_bg_chanums === " + count);
					LinearLayout chanLayout = (LinearLayout) v;
					// The tag was set to the row's holder when the view was inflated, so this cast
					// depends on v being the chanums_ctrl_bg layout.
					final ViewHolder hold = (ViewHolder) chanLayout.getTag();

					// make sure click time === 1
					if (mark[position] == 0) {
						// The first tap marks the row expanded and builds the channel list only
						// when there is more than one channel; the next tap collapses the list.
						// The mark is flipped even for single-channel rows.
						mark[position] = 1;
						int channels = (Integer) items.get(position).get("_channels");
						String myuid = (String) items.get(position).get("_gid");
						System.out.println("myuid============" + myuid);
						
						// create and fill listview
						if (channels > 1) { 
							createListview(channels, hold.listView, position, myuid);
						}

					} else if (mark[position] == 1) { // make sure click time =
														// 2

						mark[position] = 0;
						// The net result is GONE, so the collapsed list takes no space in the row.
						hold.listView.setVisibility(View.INVISIBLE);
						hold.listView.setVisibility(View.GONE);
					}
					// Only logs which visibility the toggle area has.
					if (hold.chanums_ctrl_bg.getVisibility() == View.INVISIBLE) {
						System.out.println("1111111111111111");
					} else {
						System.out.println("2222222222222222");
					}

					break;
				}
			}
		};

		ViewHolder holder = null;
		int i = 0;
		// Child views are looked up once per inflated view and cached in the holder, and later
		// calls reuse it through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			System.out.println("convertView is null");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.devicelistview, null);
			// title_text and devicename both point to the device_name_title view.
			holder.title_text = (TextView) convertView
					.findViewById(R.id.device_name_title);
			holder.image = (ImageView) convertView
					.findViewById(R.id.devicelist_image);

			holder.status = (ImageView) convertView
					.findViewById(R.id.device_status_off_on);
			holder.devicename = (TextView) convertView
					.findViewById(R.id.device_name_title);
			holder.dev_text = (TextView) convertView.findViewById(R.id.dev_text);
			holder.edit_deView = (ImageView) convertView
					.findViewById(R.id.dev_edit);

			holder.play_back = (ImageView) convertView
					.findViewById(R.id.dev_play_back);

			holder.network_setting = (ImageView) convertView
					.findViewById(R.id.dev_network_setting);

			holder.image_edit = (ImageView) convertView
					.findViewById(R.id.dev_edit_new);
			holder.image_delete = (ImageView) convertView
					.findViewById(R.id.dev_delete_new);

			holder.editbg = (LinearLayout) convertView
					.findViewById(R.id.edit_bg_new);

			holder.editshowbg = (LinearLayout) convertView
					.findViewById(R.id.dev_edit_bg);

			holder.chanums_ctrl_bg = (LinearLayout) convertView
					.findViewById(R.id.dev_edit_bg_chanums);
			holder.chanums_ctrl = (ImageView) convertView
					.findViewById(R.id.dev_edit_chanums);
			holder.listView = (ListView) convertView
					.findViewById(R.id.chanums_list);

			// The edit area starts hidden on every newly inflated row.
			holder.editbg.setVisibility(View.INVISIBLE);

			totalDevices++;
			holder.deviceID = totalDevices;

			convertView.setTag(holder);
			// The click handler reads this tag back to reach the row's nested ListView.
			holder.chanums_ctrl_bg.setTag(holder);
			System.out.println("holderid: " + holder.deviceID + " holder: " + holder
					+ " holder.listview " + holder.listView);

		} else {
			if(i == 0){
				System.out.println("holder == null");
			}
			holder = (ViewHolder) convertView.getTag();
			System.out.println("holderid2222: " + holder.deviceID + " holder: "
					+ holder);
		}

		// set button onClick
		// edit image
		holder.dev_text.setOnClickListener(null);
		// Every listener is set again on each bind because the listener object holds this call's
		// position.
		holder.image_edit.setOnClickListener(myonClickListener);
		holder.image_delete.setOnClickListener(myonClickListener);
		holder.play_back.setOnClickListener(myonClickListener);
		holder.network_setting.setOnClickListener(myonClickListener);

		holder.image.setOnClickListener(myonClickListener);
		// The ids of dev_text, editbg and title_text have no case in the switch, so taps on them
		// do nothing.
		holder.dev_text.setOnClickListener(myonClickListener);
		holder.editbg.setOnClickListener(myonClickListener);

		holder.title_text.setOnClickListener(myonClickListener);
		holder.chanums_ctrl_bg.setOnClickListener(myonClickListener);

		// set content
		map = items.get(position);
		System.out.println("items:--------------->***");
		// device name
		holder.devicename.setText((String) map.get("_name"));

		// Only logged; the value is read again below for the channel toggle.
		int channal = (Integer) map.get("_channels");
		System.out.println("channal=====================>" + channal);

		// chanums ctrl bg
		int channels = (Integer) items.get(position).get("_channels");
		System.out.println("devicename:===>" + map.get("_name") + "positon ==== "
				+ position + "channels === " + channels);
		String myuid = (String) items.get(position).get("_gid");
		// The channel list is rebuilt on every bind, and createListview makes it visible. It is
		// hidden again here when mark is 0, so an expanded row stays expanded while scrolling.
		if (channels > 1) {
			holder.chanums_ctrl_bg.setVisibility(View.VISIBLE);
			createListview(channels, holder.listView, position, myuid);
			
			if (mark[position] == 0) {
				holder.listView.setVisibility(View.INVISIBLE);
				holder.listView.setVisibility(View.GONE);
			}
		} else {
			holder.listView.setVisibility(View.GONE);
			holder.chanums_ctrl_bg.setVisibility(View.INVISIBLE);
		}

		// Any positive status shows the online icon; zero or a negative value shows the offline
		// icon.
		int status = (Integer) map.get("_status");
		System.out.println("name " + map.get("_name") + "    status:" + status);
		if (status > 0) {
			holder.status.setBackgroundResource(R.drawable.dev_status_on);
		} else {
			holder.status.setBackgroundResource(R.drawable.dev_status_off);
		}

		// set image
		String filepath = getthumbsDir();
		// Null when the folder cannot be listed, which leaves the default image.
		List<File> list = getSnapname(filepath);
		if (list != null) {

			String devno = (String) items.get(position).get("_gid");
			System.out.println("---------------->gggdevno name:" + devno);
			for (int i1 = 0; i1 < list.size(); i1++) {

				String filename = CheckString.getFileNameNoEx(list.get(i1).getName());
				System.out.println("---------------->ggname:" + filename);

				// filename's picture == uid
				if (filename.equals(devno)) {

					String mypngPath = filepath + filename + ".png";
					System.out.println("mypngPath:--------------------->"
							+ mypngPath);

					Bitmap bitmap = BitmapFactory.decodeFile(mypngPath);

					if (bitmap != null) {
						System.out.println("find the picture,uid === " + devno);
						holder.image.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					} else {
						System.out.println("bitmap ===== null");
					}
					return convertView;
				} else {
					// set to defalt drawable
					holder.image.setBackgroundResource(R.drawable.devicelist_player_bg);
				}
			}
		} else {
			// set to defalt drawable
			holder.image.setBackgroundResource(R.drawable.devicelist_player_bg);
		}

		return convertView;
	}

	/**
	 * Only adds to clicktimes.
	 */
	public void showEdit() {

		clicktimes++;

	}

	/**
	 * Views cached for one inflated row; deviceID is the inflation number from totalDevices and is
	 * used only in log lines.
	 */
	public final class ViewHolder {
		public LinearLayout chanums_bg;
		public Button camChannelsBtn;
		public TextView title_text;
		public TextView dev_text;
		public TextView title_text1;
		public ImageView image;
		public ImageView chanums_ctrl;
		public ImageView status;
		public ImageView play_back;
		public ImageView network_setting;
		public ImageView edit_deView;
		public ImageView image_edit;
		public ImageView image_delete;
		public TextView devicename;
		public LinearLayout editbg;
		public LinearLayout editshowbg;
		public LinearLayout chanums_ctrl_bg;
		public ListView listView;
		private int deviceID = 0;

	}

	/**
	 * Builds the external storage root plus Lynknpro/thumbs with a trailing separator, so callers
	 * can append file names directly.
	 */
	public String getthumbsDir() {

		File SDFile;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			SDFile = android.os.Environment.getExternalStorageDirectory();
			thumbsshotPath = SDFile.getAbsolutePath() + File.separator
					+ "Lynknpro/thumbs" + File.separator;
		}
		return thumbsshotPath;
	}

	/**
	 * Lists only the direct children of the folder and keeps those that are not directories and
	 * whose trimmed, lower-cased name ends in .png, so a file named "A.PNG " also matches. The
	 * result is null when listFiles returns null, and an empty list when the folder holds no PNGs.
	 */
	public static ArrayList<File> getSnapname(String fileAbsoluteString) {
		ArrayList<File> list = new ArrayList<File>();
		File file = new File(fileAbsoluteString);
		File[] subFile = file.listFiles();
		if (subFile != null) {
			System.out.println("----------------------->not null");
			for (int i = 0; i < subFile.length; i++) {
				// judge is directory
				if (!subFile[i].isDirectory()) {
					String filename = subFile[i].getName();
					// judge is tail desired
					if (filename.trim().toLowerCase().endsWith(".png")) {
						list.add(subFile[i]);
					}
				}
			}
		} else {
			System.out.println("----------------------->null");
			list = null;
		}
		return list;
	}

	/**
	 * Returns null when the file is not found or the stream cannot be decoded.
	 */
	public Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("myJpgpath-------------------->");
		}
		return bitmap;
	}

	/**
	 * Only writes a log line.
	 */
	public void showChanumsBg() {

		System.out.println("======================>vvvvvvvvvvvvv");
	}

	// 1 2 3 4 5 .....channels
	public void createListview(int channels, ListView listView, int camPos, String myuid) {

		// play_left and play_right read the device at this index; each channel cell sets its own
		// row before it plays.
		clickedRow = camPos;

		// The left column holds the odd channels, one more than the right when channels is odd.
		// For example, 8 channels give ipc1, ipc3, ipc5 and ipc7 on the left and ipc2, ipc4, ipc6
		// and ipc8 on the right.
		String[] chanums_01 = new String[(channels + 1) / 2];
		String[] chanums_02 = new String[channels / 2];

		// x and y fill the two columns in step. For example, 5 channels give ipc1, ipc3 and ipc5
		// on the left and ipc2 and ipc4 on the right.
		int x = 0, y = 0;
		for (int i = 1; i <= channels; i++) {
			if ((i % 2) == 0) {
				chanums_02[y] = "ipc" + i;
				y++;
			} else {
				chanums_01[x] = "ipc" + i;
				x++;
			}
		}
		ChanumsAdapter chanumsAdapter;
		chanumsAdapter = new ChanumsAdapter(context, chanums_01,
				chanums_02, channels, myuid);
		if (listView != null) {
			System.out.println("listView======================" + channels);
			// Sums the measured height of every cell plus one divider between each pair of cells,
			// so the nested list is tall enough to show every cell. For example, 4 cells of 60 px
			// with 1 px dividers give 4 × 60 + 3 × 1 = 243.
			int totalHeight = 0;
			for (int i = 0; i < chanumsAdapter.getCount(); i++) {
				// A null convertView makes the adapter build a fresh cell just for measuring.
				View listItem = chanumsAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (chanumsAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			// The cast above needs the list's params to be MarginLayoutParams; each side then gets
			// a 10 px margin.
			listView.setLayoutParams(params);

			// 每个通道列表记住自己的设备行，点击时再设置 clickedRow
			final int row = camPos;
			// The wrapper sets clickedRow before it delegates, so play_left and play_right read
			// this list's device even after other rows have been rebuilt and changed clickedRow.
			chanumsAdapter.setListenner(new chmunsPlay() {
				public void play(int position, int type) {
					clickedRow = row;
					cPlay.play(position, type);
				}
			});
			listView.setAdapter(chanumsAdapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			System.out.println("listView======================>null");
		}

	}

	
	/**
	 * position is the zero-based channel index from cPlay. The single channel sent is position +
	 * 1, and the raw position goes in devicePlay's last argument; for example, position 2 sends
	 * [3]. The channel type is always 3.
	 */
	public void play_left(int position) {
		System.out.println("play_left==============================" + position);

		String uid = (String) items.get(clickedRow).get("_gid");
		String user = (String) items.get(clickedRow).get("_username");
		String pwd = (String) items.get(clickedRow).get("_passwd");
		String devname = (String) items.get(clickedRow).get("_name");
		int totlechannals = (Integer) items.get(clickedRow).get("_channels");
		int channelTYpe = 3;
		System.out.println("=============================channelTYpe"
				+ channelTYpe);
		ArrayList<Integer> tmpChannels = new ArrayList<Integer>();
		tmpChannels.add(new Integer(position + 1));
		System.out.println("=============================tmpChannels"
				+ tmpChannels);
		System.out.println("play " + uid + " " + user);

		devoprate.devicePlay(uid, user, pwd, devname, channelTYpe, tmpChannels,
				totlechannals, position);
	}

	
	/**
	 * Works the same way as play_left, reading the device at clickedRow; for example, position 3
	 * from the right column sends [4].
	 */
	public void play_right(int position) {
		System.out.println("play_right==============================" + clickedRow);

		String uid = (String) items.get(clickedRow).get("_gid");
		String user = (String) items.get(clickedRow).get("_username");
		String pwd = (String) items.get(clickedRow).get("_passwd");
		String devname = (String) items.get(clickedRow).get("_name");
		int totlechannals = (Integer) items.get(clickedRow).get("_channels");
		int channelTYpe = 3;
		System.out.println("=============================channelTYpe"
				+ channelTYpe);
		ArrayList<Integer> tmpChannels = new ArrayList<Integer>();
		tmpChannels.add(new Integer(position + 1));
		System.out.println("=============================tmpChannels"
				+ tmpChannels);
		System.out.println("play " + uid + " " + user);

		devoprate.devicePlay(uid, user, pwd, devname, channelTYpe, tmpChannels,
				totlechannals, position);
	}
	
	/**
	 * Callback from a channel cell: position is the cell's row in the nested list and type picks
	 * the column.
	 */
	interface chmunsPlay {
		void play(int position, int type);
	}

}
