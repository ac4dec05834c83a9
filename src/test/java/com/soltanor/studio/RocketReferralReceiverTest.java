/*
 * Tests the install-referrer receiver end to end. Each test sends the Play Store's
 * INSTALL_REFERRER broadcast through the application context and idles the main looper so the
 * receiver runs. It then waits for the JSON body the receiver posts to a local HTTP server and
 * compares that body with what the static getters read back.
 */
package com.soltanor.studio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RocketReferralReceiverTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/Rocket/install", exchange ->
		{
			// Bodies go into the queue rather than being asserted here, because this handler runs
			// on the server's thread while the test thread blocks in poll.
			posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 sends a 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private JSONObject broadcast(Intent intent) throws Exception
	{
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// An intent without extras is expected to post nothing, so the wait is cut to 2 seconds;
		// otherwise it allows up to 20. A null body means nothing arrived in time.
		String body = posts.poll(intent.getExtras() == null ? 2 : 20, SECONDS);
		return body == null ? null : new JSONObject(body);
	}

	private static Intent referral(String referrer)
	{
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}

	@Test
	public void referralIsStoredAndPosted() throws Exception
	{
		// Before any broadcast, the stored referrer reads as "others".
		assertEquals("others", RocketReferralReceiver.getReferer(activity));
		JSONObject posted = broadcast(referral("utm_source=partner&utm_campaign=launch"));
		String clientId = activity.getSharedPreferences("PREFS_NAME_ROCKET", 0).getString("client_id", null);
		assertEquals(clientId, posted.getString("client_id"));
		assertEquals("utm_source=partner&utm_campaign=launch", posted.getString("referrer"));
		assertEquals("utm_source=partner&utm_campaign=launch", RocketReferralReceiver.getReferer(activity));
		assertEquals(clientId, RocketReferralReceiver.getDeviceID(activity));
	}

	@Test
	public void withoutPhoneStateThePostedIdIsTheStoredOne() throws Exception
	{
		// Denying phone-state access still yields a post, and its client_id matches getDeviceID.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		JSONObject posted = broadcast(referral("utm_source=partner"));
		assertEquals(RocketReferralReceiver.getDeviceID(activity), posted.getString("client_id"));
	}

	@Test
	public void blankReferrerKeepsTheStoredOneAndNoExtrasPostsNothing() throws Exception
	{
		broadcast(referral("utm_source=partner"));
		// A whitespace-only referrer still triggers a post, but the post carries the previously
		// stored referrer and the stored value is unchanged.
		assertEquals("utm_source=partner", broadcast(referral("  ")).getString("referrer"));
		assertEquals("utm_source=partner", RocketReferralReceiver.getReferer(activity));
		// With no extras at all, nothing is posted, so broadcast returns null after its 2-second
		// wait.
		assertNull(broadcast(new Intent("com.android.vending.INSTALL_REFERRER")));
	}

	@Test
	public void idIsKept()
	{
		assertEquals(RocketReferralReceiver.id(activity), RocketReferralReceiver.id(activity));
	}
}
