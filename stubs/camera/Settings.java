package camera;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a camera's settings store (part of the camera stand-in): answers each TLV request
 * of the app's DeviceSettingInterface with its reply type. A SET keeps its payload as what the
 * matching GET returns next, and is acknowledged with 312; 509 puts the defaults back.
 * Defaults are plain data in the cameras file ("defaults", per reply type a list of fields
 * [kind, value, name]: i8, i16, i32 little-endian, ["str", size, text] a NUL-padded string,
 * ["ip", "a.b.c.d"] four bytes ($ip the camera's address), ["skip", size] zero bytes), which a
 * camera's own "settings" may override. Layouts are the ones the screens write and parse;
 * 402/301 (colour: channel i32, brightness, contrast, hue, saturation one byte each, 0-100) and
 * 602/605 (picture: channel i32, day/night 0 auto 1 colour 2 black, flip, mirror, IR-cut swap)
 * are the live player's.
 */
class Settings {
	static final int ACK = 312;
	/** GET request -> its reply type. */
	private static final Map<Integer, Integer> GET = new HashMap<Integer, Integer>();
	/** SET request -> the reply type of the GET that reads the value back. */
	private static final Map<Integer, Integer> SET = new HashMap<Integer, Integer>();

	static {
		int[][] get = { { 525, 526 }, { 527, 528 }, { 529, 530 }, { 533, 534 }, { 531, 532 }, { 535, 536 },
				{ 521, 522 }, { 523, 524 }, { 401, 402 }, { 601, 602 }, { 540, 541 } };
		int[][] set = { { 302, 526 }, { 303, 528 }, { 304, 530 }, { 507, 534 }, { 307, 532 }, { 309, 522 },
				{ 501, 524 }, { 301, 402 }, { 605, 602 }, { 10014, 10019 } };
		for (int[] p : get)
			GET.put(p[0], p[1]);
		for (int[] p : set)
			SET.put(p[0], p[1]);
	}

	private final Camera camera;
	private final Map<Integer, byte[]> defaults = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();
	private final long started = System.currentTimeMillis();

	Settings(Camera camera, JSONObject common, JSONObject own) throws Exception {
		this.camera = camera;
		read(common);
		read(own);
		values.putAll(defaults);
	}

	private void read(JSONObject o) throws Exception {
		if (o == null)
			return;
		for (String key : o.keySet()) {
			if (key.startsWith("#"))
				continue;
			defaults.put(Integer.valueOf(key), encode(o.getJSONArray(key), camera.ip));
		}
	}

	static byte[] encode(JSONArray fields, String ip) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length(); i++) {
			JSONArray f = fields.getJSONArray(i);
			String kind = f.getString(0);
			if (kind.equals("ip")) {
				for (String part : f.getString(1).replace("$ip", ip).split("\\."))
					out.write(Integer.parseInt(part));
			} else if (kind.equals("skip")) {
				out.write(new byte[f.getInt(1)]);
			} else if (kind.equals("str")) {
				byte[] b = new byte[f.getInt(1)];
				byte[] t = f.getString(2).getBytes(StandardCharsets.UTF_8);
				System.arraycopy(t, 0, b, 0, Math.min(t.length, b.length));
				out.write(b);
			} else {
				int n = kind.equals("i8") ? 1 : kind.equals("i16") ? 2 : 4;
				long v = f.getLong(1);
				for (int k = 0; k < n; k++)
					out.write((int) (v >> (8 * k)));
			}
		}
		return out.toByteArray();
	}

	static byte[] le(int... ints) {
		byte[] b = new byte[ints.length * 4];
		for (int i = 0; i < ints.length; i++)
			for (int k = 0; k < 4; k++)
				b[i * 4 + k] = (byte) (ints[i] >> (8 * k));
		return b;
	}

	synchronized List<Camera.Reply> request(int type, byte[] data) {
		List<Camera.Reply> r = new ArrayList<Camera.Reply>();
		Integer reply = GET.get(type);
		if (reply != null) {
			byte[] v = values.get(reply);
			v = v == null ? new byte[0] : v.clone();
			if (type == 540)
				put(v, 80, 16, uptime());
			r.add(new Camera.Reply(reply, v));
			return r;
		}
		reply = SET.get(type);
		if (reply != null) {
			byte[] old = values.get(reply);
			byte[] v = data.clone();
			if ((type == 309 || type == 501) && old != null && old.length == v.length) {
				// automatic addressing (mode 2) keeps the addresses; the SSID and password come with 10010
				if (v[v.length - 1] == 2)
					System.arraycopy(old, 0, v, 0, v.length - 1);
				if (type == 501)
					System.arraycopy(old, 4, v, 4, 64);
			}
			values.put(reply, v);
			if (type == 10014) {
				camera.log("cloud storage " + (v[0] != 0 ? "on" : "off"));
				r.add(new Camera.Reply(v[0] != 0 ? 10015 : 10017, new byte[] { 1, 0, 0, 0 }));
				r.add(new Camera.Reply(10019, v.clone()));
			} else
				r.add(ack(type));
			return r;
		}
		switch (type) {
		case 537:
			camera.log("time " + text(data, 0, data.length));
			r.add(ack(type));
			break;
		case 509:
			values.clear();
			values.putAll(defaults);
			camera.log("reset");
			r.add(ack(type));
			break;
		case 511:
			camera.log("reboot");
			r.add(ack(type));
			break;
		case 542:
			wifiList(r);
			break;
		case 10010: {
			String ssid = text(data, 0, 32), pwd = text(data, 32, data.length - 32);
			byte[] w = values.get(524);
			if (w != null && w.length >= 68) {
				put(w, 4, 32, ssid);
				put(w, 36, 32, pwd);
			}
			camera.joinWifi(ssid, pwd);
			r.add(new Camera.Reply(10011, new byte[4]));
			break;
		}
		case 10012: {
			String user = text(data, 0, 32), old = text(data, 32, 32), pwd = text(data, 64, 32);
			boolean ok = camera.changePassword(user, old, pwd);
			r.add(new Camera.Reply(10013, new byte[] { (byte) (ok ? 1 : 0), 0, 0, 0 }));
			break;
		}
		default:
			camera.log("unknown request " + type);
		}
		return r;
	}

	/** The Wi-Fi networks the camera sees: pages of up to 8 (543), the last one 544; count, then 68-byte entries from 36. */
	private void wifiList(List<Camera.Reply> r) {
		List<String> all = camera.wifi;
		int i = 0;
		do {
			int n = Math.min(8, all.size() - i);
			byte[] b = new byte[36 + 68 * n];
			System.arraycopy(le(n), 0, b, 0, 4);
			for (int k = 0; k < n; k++)
				put(b, 36 + 68 * k, 32, all.get(i + k));
			i += n;
			r.add(new Camera.Reply(i < all.size() ? 543 : 544, b));
		} while (i < all.size());
	}

	private String uptime() {
		long m = (System.currentTimeMillis() - started) / 60000;
		return (m / 1440) + "d " + (m / 60 % 24) + "h " + (m % 60) + "m";
	}

	static String text(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && end < b.length && b[end] != 0)
			end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	static void put(byte[] b, int off, int len, String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		java.util.Arrays.fill(b, off, off + len, (byte) 0);
		System.arraycopy(t, 0, b, off, Math.min(t.length, len));
	}

	private static Camera.Reply ack(int type) {
		return new Camera.Reply(ACK, le(type, 0));
	}
}
