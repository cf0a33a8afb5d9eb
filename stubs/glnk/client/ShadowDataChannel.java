package glnk.client;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import camera.Camera;

/**
 * Stand-in for the P2P SDK's native channel library (DataChannel's native_* methods), as a
 * Robolectric shadow: native_setup writes mNativeContext, and the channel talks to the camera
 * stand-in ({@link Camera}) in this process. Every event goes to the JNIDataAdapter tied to the
 * channel and reaches the app on the main thread; the camera answers start() CONNECT_MS later.
 * dataType 0 (setMetaData's last argument) streams placeholder video frames of the chosen
 * channel, one each FRAME_MS.
 */
@Implements(DataChannel.class)
public class ShadowDataChannel {
	public static final int FRAME_MS = 200;
	/** How long the camera takes to answer start(). */
	public static final int CONNECT_MS = 100;
	private static final AtomicLong next = new AtomicLong(1);
	private static final Map<Long, ShadowDataChannel> channels = new HashMap<Long, ShadowDataChannel>();

	@RealObject
	private DataChannel real;
	private long context;
	private JNIDataAdapter adapter;
	private final Handler main = new Handler(Looper.getMainLooper());

	private String gid, ip, user, pwd;
	private int channelNo, streamType, dataType;
	private Camera camera;
	private boolean authorized;
	private int frameIndex;
	private Camera.Recording playing;
	private int playFrame;
	private boolean paused;
	/** Set once a recording was requested: the channel then carries no live frames. */
	private boolean vod;

	@Implementation
	protected void native_setup(Object thiz, long service) {
		context = next.getAndIncrement();
		synchronized (channels) {
			channels.put(context, this);
		}
		try {
			Field f = DataChannel.class.getDeclaredField("mNativeContext");
			f.setAccessible(true);
			f.setLong(real, context);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void attach(long context, JNIDataAdapter a) {
		synchronized (channels) {
			ShadowDataChannel c = channels.get(context);
			if (c != null)
				c.adapter = a;
		}
	}

	static void detach(long context, JNIDataAdapter a) {
		synchronized (channels) {
			ShadowDataChannel c = channels.get(context);
			if (c != null && c.adapter == a)
				c.adapter = null;
		}
	}

	/** Closes every open channel (the runtime's exit). */
	public static void releaseAll() {
		List<ShadowDataChannel> all;
		synchronized (channels) {
			all = new ArrayList<ShadowDataChannel>(channels.values());
		}
		for (ShadowDataChannel c : all)
			c.native_release();
	}

	/** An event for the app's listener, run on the main thread unless the channel is gone by then. */
	private interface Event {
		void to(IDataSourceForJava l);
	}

	private void post(final Event e) {
		post(e, 0);
	}

	private void post(final Event e, long delay) {
		main.postDelayed(new Runnable() {
			public void run() {
				JNIDataAdapter a = adapter;
				IDataSourceForJava l = a == null ? null : a.source();
				if (l != null)
					e.to(l);
			}
		}, delay);
	}

	@Implementation
	protected int native_setMetaData(byte[] gid, byte[] uname, byte[] passwd, int channelNO, int streamType, int dataType) {
		this.gid = new String(gid);
		this.ip = null;
		return meta(uname, passwd, channelNO, streamType, dataType);
	}

	@Implementation
	protected int native_setMetaData2(String ip, int port, byte[] uname, byte[] passwd, int channelNO, int streamType, int dataType) {
		this.ip = ip;
		this.gid = null;
		return meta(uname, passwd, channelNO, streamType, dataType);
	}

	private int meta(byte[] uname, byte[] passwd, int channelNO, int streamType, int dataType) {
		this.user = new String(uname);
		this.pwd = new String(passwd);
		this.channelNo = channelNO;
		this.streamType = streamType;
		this.dataType = dataType;
		return 0;
	}

	@Implementation
	protected void native_setConnectMode(int mode) {
	}

	@Implementation
	protected void native_setReconnectable(boolean reconn) {
	}

	@Implementation
	protected void native_setModeChangeable(boolean change) {
	}

	@Implementation
	protected void native_setAuthMode(int mode) {
	}

	@Implementation
	protected int native_start() {
		if (gid == null && ip == null)
			return -1;
		post(new Event() {
			public void to(IDataSourceForJava l) {
				l.onConnecting();
			}
		});
		main.removeCallbacks(connect);
		main.postDelayed(connect, CONNECT_MS);
		return 0;
	}

	/** The camera's answer to start(), CONNECT_MS later as over the network. */
	private final Runnable connect = new Runnable() {
		public void run() {
			final Camera c = gid != null ? Camera.find(gid) : Camera.findByIp(ip);
			if (c == null || !c.reachable()) {
				post(new Event() {
					public void to(IDataSourceForJava l) {
						l.onDisconnected(-1);
					}
				});
				return;
			}
			camera = c;
			post(new Event() {
				public void to(IDataSourceForJava l) {
					l.onConnected(c.lan ? 1 : 5, c.ip, 6000);
				}
			});
			authorized = c.login(user, pwd);
			final int result = authorized ? 1 : 0;
			post(new Event() {
				public void to(IDataSourceForJava l) {
					l.onAuthorized(result);
				}
			});
			if (!authorized) {
				camera = null;
				post(new Event() {
					public void to(IDataSourceForJava l) {
						l.onDisconnected(-2);
					}
				});
			} else if (dataType == 0) {
				main.postDelayed(stream, FRAME_MS);
			}
		}
	};

	/** Sends the next frame: of the recording being played, else live. */
	private final Runnable stream = new Runnable() {
		public void run() {
			Camera c = camera;
			if (c == null || (playing == null && vod))
				return;
			main.postDelayed(this, FRAME_MS);
			if (playing != null) {
				if (paused)
					return;
				final int ms = playFrame * FRAME_MS;
				final int i = playFrame++;
				final byte[] f = c.frame(playing.name, i);
				final boolean end = playFrame * FRAME_MS >= playing.length * 1000;
				post(new Event() {
					public void to(IDataSourceForJava l) {
						l.onVideoData(f, i, ms, true);
					}
				});
				if (end) {
					playing = null;
					post(new Event() {
						public void to(IDataSourceForJava l) {
							l.onRemoteFileEOF();
						}
					});
				}
				return;
			}
			final int i = frameIndex++;
			final byte[] f = c.frame("ch" + channelNo + "/" + streamType, i);
			post(new Event() {
				public void to(IDataSourceForJava l) {
					l.onVideoData(f, i, i * FRAME_MS, i % 25 == 0);
				}
			});
		}
	};

	@Implementation
	protected void native_stop() {
		main.removeCallbacks(connect);
		main.removeCallbacks(stream);
		camera = null;
		authorized = false;
		playing = null;
	}

	@Implementation
	protected int native_getDeviceChannels() {
		return camera == null ? 0 : camera.channels;
	}

	@Implementation
	protected String native_getDeviceComID() {
		return camera == null ? "" : camera.gid;
	}

	@Implementation
	protected int native_sendPTZCmd(int cmd, int arg) {
		if (!authorized)
			return -1;
		camera.ptz(channelNo, cmd, arg);
		return 0;
	}

	@Implementation
	protected int native_sendTalkCmd(int cmd) {
		if (!authorized)
			return -1;
		final int r = camera.talk(cmd) ? 1 : 0;
		post(new Event() {
			public void to(IDataSourceForJava l) {
				l.onTalkingResp(r);
			}
		});
		return 0;
	}

	@Implementation
	protected int native_sendAudioData(int timestamp, byte[] data) {
		if (!authorized)
			return -1;
		return camera.audio(data.length) ? 0 : -1;
	}

	@Implementation
	protected int native_sendAudioDataByManu(byte[] frameinfo, byte[] data) {
		return native_sendAudioData(0, data);
	}

	@Implementation
	protected int native_sendData(byte[] owsp) {
		return authorized ? 0 : -1;
	}

	/** A TLV request: the camera's replies come back as onIOCtrl. */
	@Implementation
	protected int native_sendData2(int type, byte[] data) {
		if (!authorized)
			return -1;
		for (final Camera.Reply r : camera.ioctrl(type, data)) {
			post(new Event() {
				public void to(IDataSourceForJava l) {
					l.onIOCtrl(r.type, r.data);
				}
			});
		}
		return 0;
	}

	@Implementation
	protected int native_sendAliveReq() {
		return authorized ? 0 : -1;
	}

	@Implementation
	protected int native_sendManuData(byte[] data) {
		return authorized ? 0 : -1;
	}

	@Implementation
	protected void native_release() {
		native_stop();
		synchronized (channels) {
			channels.remove(context);
		}
		adapter = null;
	}

	@Implementation
	protected int native_searchRemoteFile(long channelMask, int typeMask, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
		if (!authorized)
			return -1;
		final List<Camera.Recording> found = camera.search(channelMask, typeMask, startYear, startMonth, startDay, endYear, endMonth, endDay);
		post(new Event() {
			public void to(IDataSourceForJava l) {
				l.onRemoteFileSearchResp(1, found.size());
			}
		});
		for (final Camera.Recording r : found) {
			post(new Event() {
				public void to(IDataSourceForJava l) {
					int[] s = r.start(), e = r.end();
					l.onRemoteFileSearchItem(r.name, r.type, s[0], s[1], s[2], s[3], s[4], s[5], 0,
							e[0], e[1], e[2], e[3], e[4], e[5], 0);
				}
			});
		}
		return 0;
	}

	@Implementation
	protected int native_remoteFileRequest(String filename) {
		if (!authorized)
			return -1;
		final Camera.Recording r = camera.recording(filename);
		playing = r;
		vod = true;
		playFrame = 0;
		paused = false;
		post(new Event() {
			public void to(IDataSourceForJava l) {
				l.onRemoteFileResp(r == null ? 0 : 1, r == null ? 0 : r.length);
			}
		});
		if (r != null) {
			main.removeCallbacks(stream);
			main.postDelayed(stream, FRAME_MS);
		}
		return 0;
	}

	@Implementation
	protected int native_remoteFileCtrlRequest(final int ctrlCmd, int cmdValue, int reqStartime, int reqEndtime) {
		if (!authorized)
			return -1;
		RecPlayCtrl c = RecPlayCtrl.of(ctrlCmd);
		boolean ok = playing != null && c != null;
		if (ok) {
			switch (c) {
			case PAUSE:
				paused = true;
				break;
			case START:
			case RESUME:
				paused = false;
				break;
			case SEEK:
				ok = cmdValue >= 0 && cmdValue < playing.length;
				if (ok)
					playFrame = cmdValue * 1000 / FRAME_MS;
				break;
			case STOP:
				playing = null;
				break;
			}
		}
		final int r = ok ? 1 : 0;
		post(new Event() {
			public void to(IDataSourceForJava l) {
				l.onRemoteFileCtrlResp(ctrlCmd, r);
			}
		});
		return 0;
	}
}
