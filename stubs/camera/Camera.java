package camera;

import android.app.ActivityThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import glnk.io.GlnkService;

/**
 * Stand-in for the IP cameras (devices, in this process): the cameras of the data file
 * stubs/cameras.json (or the file the system property lynkn.cameras names), each with its gid,
 * user, password, channels, LAN address, state and recordings. The P2P channel stand-in
 * (glnk.client.ShadowDataChannel) connects to them. Each new Application (each test) starts
 * from the file again; in one run the cameras keep what is set on them.
 *
 * Static API for other stand-ins and tests: all(), find(gid), findByIp(ip), reload(); on a
 * camera: state (READY, SMARTLINK waiting for smart link, AP showing its hotspot ssid, OFF),
 * joinWifi(ssid, password) moves a waiting camera to READY, log() lists what it was told
 * (PTZ, talk, reboot...).
 */
public class Camera {
	public static final String READY = "ready", SMARTLINK = "smartlink", AP = "ap", OFF = "off";

	public final String gid;
	public final int channels;
	public final String ip;
	/** On the phone's LAN (found by a LAN search); a camera that joins a Wi-Fi network is. */
	public volatile boolean lan;
	/** The hotspot name an AP-mode camera shows (elec-av…). */
	public final String ssid;
	public String user, password;
	private String state;
	private String wifiSsid, wifiPassword;
	private boolean talking;
	private int audioBytes;
	/** The Wi-Fi networks it sees (its own "wifi", else the file's). */
	final List<String> wifi = new ArrayList<String>();
	private final List<Recording> recordings = new ArrayList<Recording>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	final Settings settings;

	private static Map<String, Camera> cameras;
	private static Object loadedFor;

	Camera(JSONObject o, JSONObject root) throws Exception {
		gid = o.getString("gid");
		user = o.optString("user", "admin");
		password = o.optString("password", "");
		channels = o.optInt("channels", 1);
		ip = o.optString("ip", "");
		lan = o.optBoolean("lan", false);
		ssid = o.optString("ssid", "");
		state = o.optString("state", READY);
		JSONArray recs = o.optJSONArray("recordings");
		for (int i = 0; recs != null && i < recs.length(); i++)
			recordings.add(new Recording(recs.getJSONObject(i)));
		JSONArray w = o.has("wifi") ? o.getJSONArray("wifi") : root.optJSONArray("wifi");
		for (int i = 0; w != null && i < w.length(); i++)
			wifi.add(w.getString(i));
		settings = new Settings(this, root.optJSONObject("defaults"), o.optJSONObject("settings"));
	}

	/** The current Application, or null outside the Android host. */
	public static Object currentApp() {
		try {
			return ActivityThread.currentApplication();
		} catch (Throwable t) {
			return null;
		}
	}

	private static synchronized Map<String, Camera> registry() {
		Object app = currentApp();
		if (cameras == null || app != loadedFor) {
			loadedFor = app;
			cameras = load();
		}
		return cameras;
	}

	/** Reads the data file again: every camera back to what the file says. */
	public static synchronized void reload() {
		cameras = null;
	}

	private static Map<String, Camera> load() {
		String path = System.getProperty("lynkn.cameras", "stubs/cameras.json");
		Map<String, Camera> m = new LinkedHashMap<String, Camera>();
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			JSONArray a = root.getJSONArray("cameras");
			for (int i = 0; i < a.length(); i++) {
				Camera c = new Camera(a.getJSONObject(i), root);
				m.put(c.gid, c);
			}
		} catch (Exception e) {
			throw new IllegalStateException("camera data file " + path + ": " + e, e);
		}
		return m;
	}

	public static List<Camera> all() {
		return new ArrayList<Camera>(registry().values());
	}

	public static Camera find(String gid) {
		return gid == null ? null : registry().get(gid);
	}

	public static Camera findByIp(String ip) {
		for (Camera c : registry().values())
			if (c.ip.equals(ip))
				return c;
		return null;
	}

	public synchronized String getState() {
		return state;
	}

	/** Changes the state; the P2P service reports the new status. */
	public void setState(String s) {
		synchronized (this) {
			state = s;
		}
		log("state " + s);
		GlnkService.getInstance().statusChanged(gid);
	}

	public boolean isOnline() {
		return READY.equals(getState());
	}

	/** A channel reaches it when it is on line, or in AP mode (over its hotspot). */
	public boolean reachable() {
		String s = getState();
		return READY.equals(s) || AP.equals(s);
	}

	public synchronized boolean login(String u, String p) {
		return user.equals(u) && password.equals(p);
	}

	/** The device password change (10012): the user and old password must match. */
	public synchronized boolean changePassword(String u, String old, String pwd) {
		if (!login(u, old))
			return false;
		password = pwd;
		log("password changed");
		return true;
	}

	/** Smart link or AP setup: the camera joins that network, is on the LAN and on line. */
	public void joinWifi(String ssid, String pwd) {
		synchronized (this) {
			wifiSsid = ssid;
			wifiPassword = pwd;
			lan = true;
		}
		log("wifi " + ssid);
		setState(READY);
	}

	public synchronized String getWifiSsid() {
		return wifiSsid;
	}

	public synchronized String getWifiPassword() {
		return wifiPassword;
	}

	public void log(String line) {
		log.add(line);
		System.out.println("camera " + gid + ": " + line);
	}

	/** What the camera was told, oldest first. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	public void ptz(int channel, int cmd, int arg) {
		log("ptz ch" + channel + " cmd " + cmd + " arg " + arg);
	}

	/** Talk command 1 starts talking, 2 stops it. */
	public boolean talk(int cmd) {
		if (cmd != 1 && cmd != 2)
			return false;
		synchronized (this) {
			talking = cmd == 1;
		}
		log(cmd == 1 ? "talk start" : "talk stop");
		return true;
	}

	/** Audio from the phone: taken only while talking. */
	public synchronized boolean audio(int bytes) {
		if (!talking)
			return false;
		audioBytes += bytes;
		return true;
	}

	public synchronized int getAudioBytes() {
		return audioBytes;
	}

	/** A TLV request and the camera's replies to it. */
	public List<Reply> ioctrl(int type, byte[] data) {
		return settings.request(type, data);
	}

	/** A placeholder video frame: three colour bytes (one colour per source), then its text. */
	public byte[] frame(String source, int index) {
		int h = (gid + source).hashCode();
		byte[] text = (gid + " " + source + " #" + index).getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[3 + text.length];
		f[0] = (byte) (h >> 16 | 0x40);
		f[1] = (byte) (h >> 8 | 0x40);
		f[2] = (byte) (h | 0x40);
		System.arraycopy(text, 0, f, 3, text.length);
		return f;
	}

	/** Recordings of the channels in channelMask and the types in typeMask that start in the date range. */
	public List<Recording> search(long channelMask, int typeMask, int y1, int m1, int d1, int y2, int m2, int d2) {
		int from = y1 * 10000 + m1 * 100 + d1, to = y2 * 10000 + m2 * 100 + d2;
		List<Recording> found = new ArrayList<Recording>();
		for (Recording r : recordings) {
			int[] s = r.start();
			int day = s[0] * 10000 + s[1] * 100 + s[2];
			if (day >= from && day <= to && (typeMask & r.type) != 0 && (channelMask >> r.channel & 1) != 0)
				found.add(r);
		}
		return found;
	}

	public Recording recording(String name) {
		for (Recording r : recordings)
			if (r.name.equals(name))
				return r;
		return null;
	}

	/** One TLV reply. */
	public static class Reply {
		public final int type;
		public final byte[] data;

		Reply(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/**
	 * A recording: "day" (days from today, e.g. -2) or "date" (yyyy-MM-dd), "time" (HH:mm:ss),
	 * "length" in seconds, "type" (a bit: 1 timed, 2 alarm), "channel" (from 0). Its name is
	 * /mnt/sd0/rec/yyyyMMdd/HHmmss-HHmmss.h264 (the date folder is the 22-character prefix).
	 */
	public static class Recording {
		public final String name;
		public final int type, channel, length;
		private final Calendar start = Calendar.getInstance();

		Recording(JSONObject o) throws Exception {
			type = o.optInt("type", 1);
			channel = o.optInt("channel", 0);
			length = o.getInt("length");
			if (o.has("date"))
				start.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(o.getString("date")));
			else
				start.add(Calendar.DAY_OF_MONTH, o.optInt("day", 0));
			String[] t = o.getString("time").split(":");
			start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
			start.set(Calendar.MINUTE, Integer.parseInt(t[1]));
			start.set(Calendar.SECOND, Integer.parseInt(t[2]));
			start.set(Calendar.MILLISECOND, 0);
			int[] s = start(), e = end();
			name = String.format("/mnt/sd0/rec/%04d%02d%02d/%02d%02d%02d-%02d%02d%02d.h264",
					s[0], s[1], s[2], s[3], s[4], s[5], e[3], e[4], e[5]);
		}

		private static int[] fields(Calendar c) {
			return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
		}

		/** year, month (1-12), day, hour, minute, second. */
		public int[] start() {
			return fields(start);
		}

		public int[] end() {
			Calendar e = (Calendar) start.clone();
			e.add(Calendar.SECOND, length);
			return fields(e);
		}
	}
}
