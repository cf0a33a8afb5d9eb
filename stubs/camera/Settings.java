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
 * [kind, value]: i8, i16, i32 little-endian, or ["str", size, text] a NUL-padded string),
 * which a camera's own "settings" may override.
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
				{ 501, 524 }, { 301, 402 }, { 605, 602 } };
		for (int[] p : get)
			GET.put(p[0], p[1]);
		for (int[] p : set)
			SET.put(p[0], p[1]);
	}

	private final Camera camera;
	private final Map<Integer, byte[]> defaults = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();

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
			defaults.put(Integer.valueOf(key), encode(o.getJSONArray(key)));
		}
	}

	static byte[] encode(JSONArray fields) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length(); i++) {
			JSONArray f = fields.getJSONArray(i);
			String kind = f.getString(0);
			if (kind.equals("str")) {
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
			r.add(new Camera.Reply(reply, v == null ? new byte[0] : v.clone()));
			return r;
		}
		reply = SET.get(type);
		if (reply != null) {
			values.put(reply, data.clone());
			r.add(ack(type));
			return r;
		}
		switch (type) {
		case 537:
			camera.log("time " + new String(data, StandardCharsets.UTF_8).trim());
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
		default:
			camera.log("unknown request " + type);
		}
		return r;
	}

	private static Camera.Reply ack(int type) {
		return new Camera.Reply(ACK, le(type, 0));
	}
}
