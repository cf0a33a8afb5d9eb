package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.talretix.lynknpro.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudserver.CloudServer;
import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

	private static final String PHONE = "13912345678";
	private final List<SignActivity> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		for (SignActivity a : opened) // 离开画面: 停止它轮询验证码输入框的线程
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CloudServer.stop();
	}

	/** Opens the sign screen as the login screen does: its register link, or its forgotten-password link. */
	private SignActivity open(int link) {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		SignActivity a = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		opened.add(a);
		return a;
	}

	/** Types the phone, asks for the SMS code, enters code and password and presses the button. */
	private void submit(final SignActivity a, String code, String password) throws Exception {
		((EditText) a.findViewById(R.id.edit_phonenumber)).setText(PHONE);
		a.findViewById(R.id.get_number).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CloudSteps.toast(R.string.messagesended));
		((EditText) a.findViewById(R.id.edit_phoneyazheng)).setText(code == null ? SMSSDK.lastCode() : code);
		((EditText) a.findViewById(R.id.edit_password)).setText(password);
		final Button button = (Button) a.findViewById(R.id.signbutton);
		assertTrue(CloudSteps.until(() -> button.isEnabled()));
		button.performClick();
	}

	/** A new user registers with the SMS code and is sent to the login screen. */
	@Test
	public void registerWithSmsCode() throws Exception {
		final SignActivity a = open(R.id.sign);
		submit(a, null, "secret1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.registersucess)));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}").getString("re"));
	}

	/** A wrong SMS code is refused and nothing is registered; a phone number already registered is told so. */
	@Test
	public void wrongCodeAndRegisteredPhoneAreRefused() throws Exception {
		SignActivity a = open(R.id.sign);
		String wrong = "0000".equals(SMSSDK.lastCode()) ? "1111" : "0000";
		submit(a, wrong, "secret1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CloudSteps.toast(R.string.messagerong));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("3", CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}").getString("re"));

		CloudSteps.post("reg.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"other1\"}");
		submit(open(R.id.sign), null, "secret1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.registered)));
	}

	/** The password is reset with the SMS code; the new one logs in, the old one no longer does. */
	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		CloudSteps.post("reg.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"oldpwd1\"}");
		final SignActivity a = open(R.id.forgetpass);
		assertEquals("重置密码", ((Button) a.findViewById(R.id.signbutton)).getText().toString());
		submit(a, null, "newpwd1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.save_pwd_result_1)));
		assertTrue(a.isFinishing());
		assertEquals("2", CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"oldpwd1\"}").getString("re"));
		assertEquals("1", CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"newpwd1\"}").getString("re"));
	}
}
