package com.talretix.lynkn.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talretix.lynkn.utils.CodeCUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: talk to the in-process cloud server and let the app's requests and timers run. */
class CloudSteps {

	/** Posts a request as Function does and returns the decoded reply. */
	static JSONObject post(String page, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("lynkn.server") + "/" + page).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(CodeCUtils.encode(json).getBytes("utf-8"));
		return new JSONObject(CodeCUtils.decode(new String(read(c.getInputStream()), "utf-8")));
	}

	static byte[] read(InputStream in) throws Exception {
		try (InputStream s = in) {
			return s.readAllBytes();
		}
	}

	/** Lets worker threads and the server answer (real time), then moves the main looper's clock on. */
	static void settle(long clockMs) throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
	}

	/** Whether the latest toast shows the string res. */
	static boolean toast(int res) {
		return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper with its clock keeping pace with real time until cond holds (15 s at most). */
	static boolean until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return cond.getAsBoolean();
	}
}
