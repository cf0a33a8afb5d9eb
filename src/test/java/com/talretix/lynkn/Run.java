/*
 * Drives the app inside Robolectric from a text script and narrates each step. run() prepares
 * output, storage, the media provider, permissions and the cloud server, launches the guide
 * screen, then for each script line calls step(), settles and calls show(). A list of Screen
 * records mirrors the back stack. launch() pushes and resumes a screen, and follow() starts the
 * screens the top one asked for, remembers outside requests in asked, and tears down finished
 * screens, returning their results below. roots() limits both commands and show() to the top
 * screen's windows.
 */
package com.talretix.lynkn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talretix.lynkn.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import cloudserver.CloudServer;
import cn.smssdk.SMSSDK;

/**
 * The start: runs the app in Robolectric (the phone) and plays a script on it, printing after each
 * line what the screen shows (activity, visible texts, open dialogs and windows, toasts).
 * {@code mvn -q test -Dtest=Run -Drun.script=FILE} (README "Start"); the app's own console output
 * goes to target/run.log. {@code -Dlynkn.server=HOST:PORT} names a cloud server that already runs;
 * without it the cloud stand-in starts in-process. {@code -Drun.sdcard=DIR}: what the phone's
 * external storage holds at the start (a copy of DIR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Run.PhoneActivity.class)
public class Run {
	/** A screen as the phone runs it: Robolectric's Activity.onBackPressed skips an overridden finish(). */
	@Implements(Activity.class)
	public static class PhoneActivity extends ShadowActivity {
		@Implementation
		protected void onBackPressed() {
			realActivity.finish();
		}

		/** The view that has the focus in the screen's window (Robolectric's answers only setCurrentFocus). */
		@Implementation
		protected View getCurrentFocus() {
			return realActivity.getWindow().getCurrentFocus();
		}
	}

	/** The phone's media store: each file scanned or picked from the gallery is content://media/external/images/media/N. */
	public static class Media extends ContentProvider {
		/**
		 * A file's position in this list is the number at the end of its URI, counting from 1.
		 * Entries are never removed, so a URI stays valid for the whole run.
		 */
		private final List<File> files = new ArrayList<>();

		Uri add(File f) {
			files.add(f);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		private File file(Uri uri) {
			// Throws for a URI whose last segment is not a number or was never handed out.
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) { // MediaStore.scanFile
			Bundle b = new Bundle();
			// Each scan registers the path passed as arg and returns its new URI under
			// EXTRA_STREAM. Scanning the same file twice gives two URIs.
			b.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
			// Without a projection, only DATA is returned. With one, DATA holds the file path if
			// asked for, and every other column stays null.
			MatrixCursor c = new MatrixCursor(columns != null ? columns : new String[] { MediaStore.MediaColumns.DATA });
			c.newRow().add(MediaStore.MediaColumns.DATA, file(uri).getPath());
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the host file itself, so writes to the URI, such as a camera's EXTRA_OUTPUT,
			// land in that file.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * A class name given to "open" is tried with each prefix in order. The final empty prefix
	 * accepts a fully qualified name.
	 */
	private static final String[] PACKAGES = { "com.talretix.lynkn.activity.", "com.talretix.lynkn.zxing.",
			"com.talretix.lynknpro.wxapi.", "" };

	/** One started screen: its controller and the request code it was started with (-1: none). */
	private static class Screen {
		ActivityController<? extends Activity> c;
		int request;
		/**
		 * True while the controller is resumed. launch() and follow() update it with each pause or
		 * resume, so neither is sent twice.
		 */
		boolean resumed = true;
	}

	/**
	 * Started screens in start order; the last one is shown and receives input.
	 */
	private final List<Screen> stack = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private Media media;
	/** The camera or gallery the app started and waits on. */
	private ShadowActivity.IntentForResult asked;
	private PrintStream out;
	/**
	 * How many toasts show() has reported, so only a toast shown since then is printed.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// The real console is kept for the narration before stdout and stderr are redirected to
		// the log.
		out = System.out;
		new File("target").mkdirs();
		PrintStream log = new PrintStream(new FileOutputStream("target/run.log"), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows the real time
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		if (System.getProperty("run.sdcard") != null) {
			Path from = Paths.get(System.getProperty("run.sdcard"));
			Path to = Environment.getExternalStorageDirectory().toPath();
			try (Stream<Path> files = Files.walk(from)) {
				// The walk also yields directories. Only files are copied, each to the same
				// relative path after its parent directories are made: DIR/DCIM/a.jpg becomes
				// DCIM/a.jpg in external storage.
				for (Path f : (Iterable<Path>) files::iterator) {
					if (!Files.isDirectory(f)) {
						Files.createDirectories(to.resolve(from.relativize(f)).getParent());
						Files.copy(f, to.resolve(from.relativize(f)));
					}
				}
			}
		}
		// Grants every permission the manifest requests, so the app's permission checks pass.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// A server named by the property that answers is used as it is; otherwise one is started
		// here. The address printed next is read from the same property.
		if (!answers(System.getProperty(CloudServer.PROPERTY))) {
			CloudServer.start();
		}
		out.println("cloud server: " + System.getProperty(CloudServer.PROPERTY));
		// Request code -1 means no screen waits for the guide screen's result.
		launch(new Intent(app, GuideActivity.class), -1);
		settle();
		show();
		String script = System.getProperty("run.script");
		for (String line : script == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(script))) {
			line = line.trim();
			// Blank lines and # lines are skipped without being echoed.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			// The first word is the command and the rest is its argument, spaces included. For
			// example, "type name hall 2" gives the command "type" and the argument "name hall 2".
			String[] w = line.split("\\s+", 2);
			try {
				step(w[0], w.length > 1 ? w[1] : "");
				settle();
			} catch (Throwable t) {
				out.println("  error: " + t);
			}
			show();
		}
		CloudServer.stop();
	}

	/** Whether a server already answers at HOST:PORT (one started standalone). */
	private static boolean answers(String address) {
		if (address == null) {
			return false;
		}
		// lastIndexOf splits at the final colon. A missing colon or a bad port throws a
		// RuntimeException, which counts as no server, as does no connection within 500 ms.
		int colon = address.lastIndexOf(':');
		try (java.net.Socket socket = new java.net.Socket()) {
			socket.connect(new java.net.InetSocketAddress(address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1))), 500);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private void step(String cmd, String arg) throws Exception {
		// An empty argument leaves a with one empty string.
		String[] a = arg.split("\\s+");
		switch (cmd) {
		case "open":
			Intent intent = new Intent(app, activityClass(a[0]));
			for (int i = 1; i < a.length; i++) {
				// Each extra is key=value. "style=0" becomes an int, "shou=false" a boolean, and
				// "mydid=\"AB1\"" the string AB1 with its quotes stripped. Numbers of ten or more
				// digits stay strings, so Integer.parseInt cannot overflow.
				String k = a[i].substring(0, a[i].indexOf('=')), v = a[i].substring(a[i].indexOf('=') + 1);
				if (v.matches("-?\\d{1,9}")) {
					intent.putExtra(k, Integer.parseInt(v));
				} else if (v.equals("true") || v.equals("false")) {
					intent.putExtra(k, Boolean.parseBoolean(v));
				} else {
					intent.putExtra(k, v.replaceAll("^\"|\"$", ""));
				}
			}
			launch(intent, -1);
			break;
		case "click":
		case "check":
			view(a[0]).performClick();
			break;
		case "type":
			// The text is everything after the first space, and "$sms" is replaced by the last SMS
			// code. "type code" alone sets empty text.
			String text = arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1) : "";
			((TextView) view(a[0])).setText(text.replace("$sms", String.valueOf(SMSSDK.lastCode())));
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) view(a[0]);
			// n is the adapter position. If that row is on screen its view is clicked; otherwise a
			// fresh view is built from the adapter, so rows scrolled away can still be clicked.
			int n = Integer.parseInt(a[1]), i = n - list.getFirstVisiblePosition();
			View row = i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(n, null, list);
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
			break;
		case "progress": // a tap on the seek bar where its progress is N
			AbsSeekBar bar = (AbsSeekBar) view(a[0]);
			// Maps N linearly across the track between the paddings. For example, width 300,
			// paddings 10 and 10, range 0 to 100 and N = 50 give x = 10 + 280 × 50 / 100 = 150.
			float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
					* (Integer.parseInt(a[1]) - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
			long now = SystemClock.uptimeMillis();
			// A down and an up at the same point and time make a tap.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
			break;
		case "back":
			List<View> roots = roots();
			if (roots.isEmpty()) {
				throw new IllegalStateException("no screen");
			}
			// The key goes to the topmost shown window, so an open dialog gets back before the
			// screen under it.
			View topRoot = roots.get(roots.size() - 1);
			topRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			topRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "wait":
			// Runs in real time. Each 20 ms sleep also advances the main looper's clock by 20 ms
			// and follows new or finished screens, so delayed posts and worker threads both
			// progress.
			for (long end = System.currentTimeMillis() + Long.parseLong(a[0]); System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				follow();
			}
			break;
		case "shot":
			// The bitmap has the top screen's size. Each shown window is drawn at its screen
			// position, bottom first, so dialogs paint over the screen.
			View decor = top().getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			for (View r : roots()) {
				int[] at = new int[2];
				r.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				r.draw(canvas);
				canvas.restore();
			}
			try (FileOutputStream f = new FileOutputStream(a[0])) {
				b.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
			break;
		case "wifi":
			WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			wm.setWifiEnabled(true);
			List<ScanResult> seen = new ArrayList<>();
			// Networks appear in the order given, the first strongest: signal levels -40, -45, -50
			// and BSSIDs ending in 01, 02, 03.
			for (int k = 0; k < a.length; k++) {
				ScanResult s = new ScanResult();
				s.SSID = a[k];
				s.BSSID = String.format("02:00:00:00:00:%02x", k + 1);
				s.capabilities = "[WPA2-PSK-CCMP][ESS]";
				s.level = -40 - 5 * k;
				s.frequency = 2437;
				seen.add(s);
			}
			shadowOf(wm).setScanResults(seen);
			WifiInfo on = ShadowWifiInfo.newInstance(); // the phone is on the first network
			shadowOf(on).setSSID(a[0]);
			shadowOf(on).setBSSID(seen.get(0).BSSID);
			WifiConfiguration saved = new WifiConfiguration(); // and it is a saved network
			// Saved configurations hold the SSID in quotes. A saved one with this SSID is reused
			// (the last match wins), otherwise it is added, so repeating the step adds no
			// duplicate.
			saved.SSID = "\"" + a[0] + "\"";
			int id = -1;
			for (WifiConfiguration c : wm.getConfiguredNetworks()) {
				id = saved.SSID.equals(c.SSID) ? c.networkId : id;
			}
			shadowOf(on).setNetworkId(id >= 0 ? id : wm.addNetwork(saved));
			shadowOf(wm).setConnectionInfo(on);
			// Connectivity also reports a connected wifi network for code that asks it rather than
			// WifiManager.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// Tells registered receivers that the new scan results can be read.
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			break;
		case "picture":
			if (asked == null) {
				throw new IllegalStateException("no camera or gallery open");
			}
			Intent got = null;
			// A capture gets the picture copied into its EXTRA_OUTPUT URI and a result with no
			// data. Any other request, such as a gallery pick, gets the file's new media URI as
			// the result data.
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
				try (OutputStream o = app.getContentResolver().openOutputStream(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
					Files.copy(Paths.get(a[0]), o);
				}
			} else {
				got = new Intent().setData(media.add(new File(a[0]).getAbsoluteFile()));
			}
			// The result goes to the top screen with the request code it used, and asked is
			// cleared so a second picture needs a new request.
			shadowOf(top()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, got);
			asked = null;
			break;
		case "qr":
			// With no screen, camera(null) finds no class to search and throws.
			Camera cam = camera(stack.isEmpty() ? null : top());
			Camera.Size size = cam.getParameters().getPreviewSize();
			// The frame is built at the camera's preview size, which is the size CaptureActivity
			// reads when decoding.
			shadowOf(cam).invokePreviewCallback(qrFrame(arg, size.width, size.height));
			break;
		default:
			throw new IllegalArgumentException("unknown command " + cmd);
		}
	}

	/** An NV21 preview frame of w x h showing the QR code of text on a light background. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// The code takes three quarters of the shorter side, centred. For example, 640×480 gives
		// side 360 at offset (140, 60) in a buffer of 640 × 480 × 3 / 2 = 460800 bytes.
		int side = Math.min(w, h) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 200);
		int x0 = (w - m.getWidth()) / 2, y0 = (h - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Only the luma plane, the first w × h bytes, is drawn, with 10 for dark modules
				// and 200 elsewhere; the chroma bytes stay 200.
				f[(y0 + y) * w + x0 + x] = (byte) (m.get(x, y) ? 10 : 200);
			}
		}
		return f;
	}

	/** The open camera a screen holds in one of its fields. */
	private static Camera camera(Activity a) throws IllegalAccessException {
		// Walks the screen's class and its superclasses, stopping before Activity, and returns the
		// first Camera field that is not null. Fields declared in superclasses are reached through
		// the walk.
		for (Class<?> c = a == null ? Activity.class : a.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == Camera.class) {
					f.setAccessible(true);
					if (f.get(a) != null) {
						return (Camera) f.get(a);
					}
				}
			}
		}
		throw new IllegalStateException("no open camera on the screen");
	}

	private static Class<?> activityClass(String name) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).c.get();
	}

	private void launch(Intent intent, int request) throws ClassNotFoundException {
		// The covered screen is paused and stopped only if it is still resumed.
		if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
			stack.get(stack.size() - 1).c.pause().stop();
			stack.get(stack.size() - 1).resumed = false;
		}
		Screen s = new Screen();
		s.request = request;
		// The class comes from the intent's component. setup() takes the new screen through
		// create, start and resume, matching resumed's initial true.
		s.c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		stack.add(s);
		s.c.setup();
	}

	/** Lets the main looper and worker threads run a little, following the screens started. */
	private void settle() throws Exception {
		// Five rounds of idling, following and a 20 ms sleep let chained posts and background
		// callbacks finish. The last idle runs what the final follow() queued.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screens the app asked for and closes the finished ones, handing back their results. */
	private void follow() throws Exception {
		boolean changed = true;
		// Repeats until a pass changes nothing, since a started screen may itself start another or
		// finish at once.
		while (changed && !stack.isEmpty()) {
			changed = false;
			// Takes one intent per pass from the current top. After a launch, the next pass reads
			// the new top's requests.
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				String cls = next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName();
				// Screens under the app's package prefix are run. Anything else is only printed,
				// and remembered in asked when it wants a result.
				if (cls != null && cls.startsWith("com.talretix.")) {
					launch(next.intent, next.requestCode);
				} else {
					Intent i = next.intent;
					out.println("  started: " + i.getAction() + " " + (i.getData() != null ? i.getData() + " " : "")
							+ (i.getType() != null ? i.getType() + " " : "") + (cls != null ? cls : ""));
					asked = next.requestCode >= 0 ? next : asked;
				}
			}
			// Scans from the top down, so removing index i leaves the lower indexes valid.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				if (!s.c.get().isFinishing()) {
					continue;
				}
				changed = true;
				if (s.resumed) {
					s.c.pause();
				}
				s.c.stop().destroy();
				stack.remove(i);
				// A result goes back only when the screen was started for one and a screen lies
				// below it.
				if (s.request >= 0 && i > 0) {
					ShadowActivity done = shadowOf(s.c.get());
					shadowOf(stack.get(i - 1).c.get()).callOnActivityResult(s.request, done.getResultCode(), done.getResultIntent());
				}
			}
			// A covered screen becomes the top again once what covered it has closed, and is
			// restarted and resumed.
			if (!stack.isEmpty() && !stack.get(stack.size() - 1).resumed) {
				stack.get(stack.size() - 1).c.restart().resume();
				stack.get(stack.size() - 1).resumed = true;
				changed = true;
			}
			// Runs what the lifecycle calls posted before the next pass looks again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The shown windows, bottom first: the top screen and the dialogs and pop-ups over it (not those of covered screens). */
	private List<View> roots() {
		// A root is taken when its token belongs to the top screen or to a root already taken, so
		// a pop-up over a dialog is included only if the global list names it after that dialog.
		List<Object> tokens = new ArrayList<>(); // the top screen's and, as they come, its windows'
		if (!stack.isEmpty()) {
			tokens.add(((WindowManager.LayoutParams) top().getWindow().getDecorView().getLayoutParams()).token);
		}
		List<View> roots = new ArrayList<>();
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String name : g.getViewRootNames()) {
			View r = g.getRootView(name);
			if (r != null && r.isShown() && tokens.contains(((WindowManager.LayoutParams) r.getLayoutParams()).token)) {
				roots.add(r);
				tokens.add(r.getWindowToken());
			}
		}
		return roots;
	}

	/** The view with that R.id name, topmost window first; "name#K" is its K-th match (from 0). */
	private View view(String spec) throws Exception {
		String[] p = spec.split("#");
		int id = app.getResources().getIdentifier(p[0], "id", app.getPackageName());
		List<View> found = new ArrayList<>();
		List<View> roots = roots();
		// Roots are searched from the topmost down, each depth-first, so #0 is the first match in
		// the top window. An unknown name yields id 0 and the same error.
		for (int i = roots.size() - 1; i >= 0; i--) {
			collect(roots.get(i), id, found);
		}
		int k = p.length > 1 ? Integer.parseInt(p[1]) : 0;
		if (id == 0 || found.size() <= k) {
			throw new IllegalArgumentException("no view " + spec + " on the screen");
		}
		return found.get(k);
	}

	private static void collect(View v, int id, List<View> found) {
		// A hidden view is skipped with all its children, so only visible views can be found.
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	private static void texts(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		// Only non-empty texts are kept, with newlines flattened to spaces. Check boxes get [x] or
		// [ ], and edit fields are wrapped in « ».
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			if (v instanceof CompoundButton) {
				t = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t;
			}
			texts.add(v instanceof EditText ? "«" + t + "»" : t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Prints the top screen's name and texts, each dialog or pop-up over it, and a new toast. */
	private void show() {
		out.println("  screen: " + (stack.isEmpty() ? "(none)" : top().getClass().getSimpleName()));
		for (View r : roots()) {
			List<String> texts = new ArrayList<>();
			texts(r, texts);
			// The screen's own window is labelled "shows" and any other root "window".
			boolean isScreen = !stack.isEmpty() && r == top().getWindow().getDecorView();
			out.println("  " + (isScreen ? "shows" : "window") + ": " + String.join(" | ", texts));
		}
		// Only the latest toast is printed, even if several appeared since the last show().
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
