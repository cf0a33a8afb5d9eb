package glnk.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlnkChannelTest {
	static class Events extends DataSourceListener2 {
		final List<String> seen = new ArrayList<String>();

		@Override
		public void onAuthorized(int result) {
			seen.add("auth " + result);
		}

		@Override
		public void onDisconnected(int errcode) {
			seen.add("disconnected");
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			seen.add(type + " " + data.length + " " + (data.length > 5 ? data[5] : -1));
		}
	}

	private Events open(String pwd) {
		Events e = new Events();
		GlnkChannel ch = new GlnkChannel(e);
		ch.setMetaData("LYNK10000001", "admin", pwd, 0, 2, 2);
		assertEquals(0, ch.start());
		shadowOf(Looper.getMainLooper()).idle();
		if (pwd.equals("123456")) {
			byte[] motion = new byte[32];
			motion[5] = 7;
			ch.sendData(302, motion);
			ch.sendData(525, new byte[8]);
			ch.sendData(509, new byte[1]);
			ch.sendData(525, new byte[8]);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ch.stop();
		ch.release();
		return e;
	}

	@Test
	public void passwordIsCheckedSetIsReadBackResetRestores() {
		assertEquals("[auth 0, disconnected]", open("bad").seen.toString());
		assertEquals("[auth 1, 312 8 0, 526 32 7, 312 8 0, 526 32 1]", open("123456").seen.toString());
	}
}
