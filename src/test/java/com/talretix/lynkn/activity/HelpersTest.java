/*
 * Checks the helpers the screens use. setUp starts CloudServer, registers PHONE and adds two
 * devices to it through CloudSteps.post, and tearDown stops the server after each test. The login
 * test drives Function against that server and then the device table through DBService. The image
 * test serves one picture from a local HttpServer and counts the requests.
 */
package com.talretix.lynkn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talretix.lynkn.data.UrlData;
import com.talretix.lynkn.db.DB;
import com.talretix.lynkn.db.DBService;
import com.talretix.lynkn.utils.AsyncImageLoader;
import com.talretix.lynkn.utils.Function;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screens stand on: the login data Function keeps, the device table and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static final String PHONE = "13600004444";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		CloudSteps.post("reg.php", "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}");
		// Devices are added in this order, which is the order the login list below returns.
		for (String dev : new String[] { "LYNK10000001", "LYNK40000004" })
			CloudSteps.post("devadd.php", "{\"ua\":\"" + PHONE + "\",\"dev\":\"" + dev + "\",\"dname\":\"" + dev
					+ "\",\"duser\":\"admin\",\"dpwd\":\"123456\",\"dchanums\":\"1\"}");
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	/** A login keeps each of the account's devices and the user info with its result; the device table finds a device by its status. */
	@Test
	public void loginKeepsEachDeviceAndUserInfo() throws Exception {
		final Function f = new Function();
		// f.get() turns true once the reply is stored; CloudSteps.until polls for it.
		f.connectServer(UrlData.LOGIN, "{\"ua\":\"" + PHONE + "\",\"up\":\"secret1\"}", 2);
		assertTrue(CloudSteps.until(() -> f.get()));
		assertEquals("1", f.getLoginresult());
		assertEquals("1", f.getUserinfore());
		assertEquals(PHONE, f.getUserinfouserid());
		ArrayList<HashMap<String, Object>> list = f.getLoginlist();
		assertEquals(2, list.size());
		assertEquals("LYNK10000001", list.get(0).get("devno"));
		assertEquals("LYNK40000004", list.get(1).get("devno"));

		DBService db = new DBService(app);
		// update2 puts 1 on LYNK40000004 alone; select5 with "1" then returns just that row, keyed
		// by DB.Device.gid.
		db.executeSQL(DB.Device.update2, new Object[] { 1, "LYNK40000004" });
		ArrayList<HashMap<String, Object>> online = new ArrayList<HashMap<String, Object>>();
		db.queryDevice(online, DB.Device.select5, new String[] { "1" });
		db.close();
		assertEquals(1, online.size());
		assertEquals("LYNK40000004", online.get(0).get(DB.Device.gid));
	}

	/** The image loader fetches a picture once. */
	@Test
	public void imageIsFetchedOnce() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/head.jpg", ex -> {
			hits.incrementAndGet();
			// The length 3 matches the three bytes written, so the reply has a fixed length.
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		server.start();
		try {
			final AtomicBoolean done = new AtomicBoolean();
			new AsyncImageLoader().loadDrawable("http://127.0.0.1:" + server.getAddress().getPort() + "/head.jpg", d -> done.set(true));
			assertTrue(CloudSteps.until(() -> done.get()));
			// hits counts each request the handler served; 1 means the picture was fetched a
			// single time.
			assertEquals(1, hits.get());
		} finally {
			// stop(0) closes the server at once, also when an assertion above fails.
			server.stop(0);
		}
	}
}
