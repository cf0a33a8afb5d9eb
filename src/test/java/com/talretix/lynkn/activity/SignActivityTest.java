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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
		submit(a, PHONE, code, password);
	}

	private void submit(final SignActivity a, String phone, String code, String password) throws Exception {
		((EditText) a.findViewById(R.id.edit_phonenumber)).setText(phone);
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

	/** A code checked for one attempt lets no later attempt through: a second number with a wrong code is not registered. */
	@Test
	public void laterAttemptNeedsItsOwnCode() throws Exception {
		CloudSteps.post("reg.php", "{\"ua\":\"13912340000\",\"up\":\"other1\"}");
		SignActivity a = open(R.id.sign);
		submit(a, "13912340000", null, "secret1");
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.registered)));
		String wrong = "0000".equals(SMSSDK.lastCode()) ? "1111" : "0000";
		submit(a, PHONE, wrong, "secret1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CloudSteps.toast(R.string.messagerong));
		CloudSteps.settle(4000);
		CloudSteps.settle(0);
		assertEquals("3", CloudSteps.post("sign.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}").getString("re"));
	}

	/** The back arrow leaves for the login screen and the code field is no longer watched; a closed screen hears no more SMS events. */
	@Test
	public void leavingStopsWatching() throws Exception {
		SignActivity a = open(R.id.sign);
		a.findViewById(R.id.sign_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Thread.sleep(700);
		((EditText) a.findViewById(R.id.edit_phoneyazheng)).setText("1234");
		CloudSteps.settle(0);
		assertFalse(a.findViewById(R.id.signbutton).isEnabled());

		ActivityController<SignActivity> c = Robolectric.buildActivity(SignActivity.class).setup();
		ShadowToast.reset();
		SMSSDK.getVerificationCode("86", PHONE);
		shadowOf(Looper.getMainLooper()).idle();
		int heard = ShadowToast.shownToastCount(); // 这个画面和其他仍在的画面
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause().stop().destroy();
		ShadowToast.reset();
		SMSSDK.getVerificationCode("86", PHONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(heard - 1, ShadowToast.shownToastCount());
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
