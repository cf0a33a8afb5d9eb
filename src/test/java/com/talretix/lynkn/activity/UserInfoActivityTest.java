/*
 * Tests UserInfoActivity's profile and head-image flows: cloud saves through CloudServer, with
 * normal and with slow replies, and a local mode kept in shared preferences. A media provider
 * registered under the MediaStore authority answers call with a file Uri for its arg, and answers
 * every query with one row holding MediaProvider.picture; this is how a gallery content Uri
 * resolves to a path. Each test picks an image from the popup menu, hands a result back with
 * receiveResult, presses save, and then reads the server's uinfo, the preferences and the path the
 * shown bitmap was decoded from.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talretix.lynknpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import cloudserver.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	/** The phone's media provider: a camera intent's file is scanned before the camera starts; the gallery's picture. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The path returned by every query. It is static so a test can set it before the screen
		 * queries the provider, and it is null until set.
		 */
		static String picture;
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override
		public boolean onCreate() {
			return true;
		}
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Builds one row in the requested projection holding only picture, so the projection
			// must have exactly one column or addRow throws.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { picture });
			return c;
		}
		@Override
		public String getType(Uri uri) {
			return null;
		}
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}
		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The file the head image shows was decoded from. */
	private static String shownFrom(Activity a) {
		// Robolectric's shadow bitmap records the path it was decoded from, which tells the test
		// which file the head ImageView shows.
		return shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(R.id.info_head)).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	private UserInfoActivity open() {
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private void fill(Activity a, String nick, String sex, String city) {
		EditText nickName = (EditText) a.findViewById(R.id.edit_info_nickname);
		shadowOf(a).setCurrentFocus(nickName); // the user types into the fields
		nickName.setText(nick);
		((EditText) a.findViewById(R.id.edit_info_sex)).setText(sex);
		((EditText) a.findViewById(R.id.edit_info_city)).setText(city);
	}

	/** A camera photo becomes the head image, is uploaded, and the profile is saved on the server. */
	@Test
	public void cloudProfileAndHeadImageFromCameraAreSaved() throws Exception {
		CloudSteps.post("reg.php", "{\"ua\":\"13800000001\",\"up\":\"abcde\"}");
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800000001").putString("password", "abcde").commit();
		// Registers the provider so the screen's MediaStore calls reach it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		UserInfoActivity a = open();
		fill(a, "小明", "男", "杭州");

		a.findViewById(R.id.info_head).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// The camera intent is captured, not run, and its EXTRA_OUTPUT Uri is the path where the
		// screen expects the photo.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 40×40 opaque red PNG is written to that path before the result is delivered.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFFF0000);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// RESULT_OK with no data: the screen must fall back on the output Uri it chose, and the
		// head image then shows that file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), shownFrom(a));

		a.findViewById(R.id.info_save).performClick();
		// Two 5 s settles, one for the head-image upload and one for the profile edit that follows
		// it.
		CloudSteps.settle(5000); // upfile
		CloudSteps.settle(5000); // uinfoedit
		assertTrue(CloudSteps.toast(R.string.save_info_result_1));

		// The locally saved headurl must be a URL the server serves with content, and it must
		// equal the server's headimgurl.
		String head = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("headurl", "");
		assertTrue(CloudSteps.read(new URL(head).openStream()).length > 0);
		JSONObject info = CloudSteps.post("uinfo.php", "{\"ua\":\"13800000001\"}").getJSONObject("uinfo");
		assertEquals("小明", info.getString("nickname"));
		// The sex typed as 男 is stored on the server as 1.
		assertEquals("1", info.getString("sex"));
		assertEquals("杭州", info.getString("city"));
		assertEquals(head, info.getString("headimgurl"));
	}

	/** Replies slower than five seconds: the head image upload and then the profile save still go through. */
	@Test
	public void slowRepliesStillSaveTheCloudProfile() throws Exception {
		CloudSteps.post("reg.php", "{\"ua\":\"13800000002\",\"up\":\"abcde\"}");
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "13800000002").putString("password", "abcde").commit();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The gallery result resolves through the provider's query to this JPEG.
		MediaProvider.picture = new File(app.getExternalCacheDir(), "head.jpg").getPath();
		try (FileOutputStream f = new FileOutputStream(MediaProvider.picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		UserInfoActivity a = open();
		fill(a, "小红", "女", "苏州");
		a.findViewById(R.id.info_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Two held windows of 6 s each, longer than five seconds: the first for the upload and the
		// second for the profile save. settle(0) between them handles what arrived once the first
		// lock was released.
		synchronized (CloudServer.class) { // 服务器在这段时间里不回复上传
			a.findViewById(R.id.info_save).performClick();
			CloudSteps.settle(6000);
		}
		CloudSteps.settle(0);
		synchronized (CloudServer.class) { // 也不回复资料保存
			CloudSteps.settle(6000);
		}
		assertTrue(CloudSteps.until(() -> CloudSteps.toast(R.string.save_info_result_1)));
		// The cloud save also writes the nickname into the userinfo preferences.
		assertEquals("小红", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("nickname", ""));
		JSONObject info = CloudSteps.post("uinfo.php", "{\"ua\":\"13800000002\"}").getJSONObject("uinfo");
		assertEquals("小红", info.getString("nickname"));
		assertEquals("苏州", info.getString("city"));
		assertTrue(info.getString("headimgurl").length() > 0);
	}

	/** Local mode keeps the profile and the gallery picture chosen as head image on the phone. */
	@Test
	public void localProfileWithGalleryPictureIsKeptOnThePhone() throws Exception {
		// type 1 in setLongin_Type selects local mode, and no server account is registered for
		// this test.
		app.getSharedPreferences("setLongin_Type", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.picture = new File(app.getExternalCacheDir(), "beach.jpg").getPath();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream f = new FileOutputStream(MediaProvider.picture)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		UserInfoActivity a = open();
		fill(a, "本地用户", "女", "上海");
		a.findViewById(R.id.info_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// 文件管理器给的图片没有媒体库的路径: 头像不变, 画面还在
		Drawable head = ((ImageView) a.findViewById(R.id.info_head)).getDrawable();
		// A file Uri must leave the head drawable as the same object. Only the content Uri below,
		// resolved through the provider's query, sets the picture.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(MediaProvider.picture))));
		assertSame(head, ((ImageView) a.findViewById(R.id.info_head)).getDrawable());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		a.findViewById(R.id.info_save).performClick();
		// The toast is checked at once, with no settle, so the local save finishes within the
		// click.
		assertTrue(CloudSteps.toast(R.string.save_info_result_1));

		// A fresh activity reloads from local storage: the fields and the head image must come
		// back, and localuserinfo's headurl holds the gallery file's path rather than a URL.
		UserInfoActivity again = open();
		assertEquals("本地用户", ((EditText) again.findViewById(R.id.edit_info_nickname)).getText().toString());
		assertEquals("女", ((EditText) again.findViewById(R.id.edit_info_sex)).getText().toString());
		assertEquals("上海", ((EditText) again.findViewById(R.id.edit_info_city)).getText().toString());
		assertEquals(MediaProvider.picture, shownFrom(again));
		assertEquals(MediaProvider.picture, app.getSharedPreferences("localuserinfo", Context.MODE_PRIVATE).getString("headurl", ""));
	}
}
