/*
 * Runs the push path end to end under Robolectric against two local peers started before each
 * test. One is a ServerSocket on the configured printer port that queues every ticket it receives.
 * The other is an HTTP server at the configured print-server URL that returns the pending jobs as
 * a JSON array and then empties them. Each test delivers a push through RunPush.deliver, checks
 * which activities were started and with which extras, and runs them with RunPush.run to see what
 * reached the printer. Both peers are closed after each test, and a test may close them early to
 * make them unreachable.
 */
package com.elrezo.betsprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String TEST = "{\"service\":\"betsprinter\",\"cmd\":\"test\"}";

	/**
	 * A blocking queue, so take() waits for the printer thread instead of racing it.
	 */
	private final LinkedBlockingQueue<String> tickets = new LinkedBlockingQueue<>();
	private final JSONArray pending = new JSONArray();
	private ServerSocket printer;
	private HttpServer server;

	/** The printer and the web print server, where the app's settings point. */
	@Before
	public void startPeers() throws Exception {
		printer = new ServerSocket(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.printer_port));
		new Thread(() -> {
			try {
				while (true) {
					try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
						// One ticket per connection: the Scanner reads until the client closes its
						// socket, as print does when its try-with-resources block ends.
						tickets.add(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					}
				}
			} catch (Exception closed) {
			}
		}).start();
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.print_server_url));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			// The body is captured before pending is cleared, so each job is served once and a
			// second fetch gets [].
			byte[] body = pending.toString().getBytes("UTF-8");
			// Removing from the end keeps the indices still to be removed valid.
			for (int i = pending.length() - 1; i >= 0; i--) {
				pending.remove(i);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopPeers() throws Exception {
		printer.close();
		server.stop(0);
	}

	@Test
	public void cmdTestPrintsSampleThenPendingJobsUnderReleasedWakeLock() throws Exception {
		List<Intent> started = RunPush.deliver(null, TEST);
		// deliver returns only after the service has handled the intent, so the wake lock taken by
		// the receiver must already be released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The test cmd starts two activities, an internal sample print and a web fetch; deliver
		// reverses the shadow's order, so they arrive in start order.
		assertEquals(2, started.size());
		assertEquals("1", started.get(0).getStringExtra("internal"));
		assertEquals("1", started.get(1).getStringExtra("fromWeb"));

		for (Intent intent : started) {
			assertTrue(RunPush.run(intent).isFinishing());
		}
		// Only the sample reaches the printer: pending is empty, so the server returns [] and the
		// second activity prints nothing.
		assertEquals("PrintService.example \n This is a test Direct Print send fron Web. Notification Works\n\n\n\n$",
				tickets.take());
		assertTrue("nothing pending, nothing printed", tickets.isEmpty());
	}

	@Test
	public void otherCmdPrintsPendingJobsInOrder() throws Exception {
		pending.put("first$intro$job").put("second");
		List<Intent> started = RunPush.deliver("gcm", "{\"service\":\"betsprinter\",\"cmd\":\"print\"}");
		assertEquals(1, started.size());
		assertEquals("1", started.get(0).getStringExtra("fromWeb"));

		RunPush.run(started.get(0));
		// Jobs print in array order, each on its own connection, with $intro$ turned into a
		// newline.
		assertEquals("first\njob", tickets.take());
		assertEquals("second", tickets.take());
	}

	@Test
	public void sendErrorPostsNotificationThatOpensDemoActivity() {
		// A send_error push starts no activity and instead posts a notification whose text embeds
		// the push's extras.
		assertTrue(RunPush.deliver("send_error", TEST).isEmpty());
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Send error: Bundle[{"));
		assertTrue(shadowOf(n).getContentText().toString().contains("message_type=send_error"));
		assertEquals(DemoActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void otherServiceNoCmdMalformedOrMissingJsonStartNothing() {
		// A foreign service, a missing or malformed other extra and a missing cmd each end without
		// starting any activity, and the wake lock is still released afterwards.
		assertTrue(RunPush.deliver(null, "{\"service\":\"other\",\"cmd\":\"test\"}").isEmpty());
		assertTrue(RunPush.deliver(null, null).isEmpty());
		assertTrue(RunPush.deliver(null, "{\"service\":\"betsprinter\"}").isEmpty());
		assertTrue(RunPush.deliver(null, "not json").isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void unreachablePrinterAndServerAreLoggedAndActivityCloses() throws Exception {
		// With both peers closed, connecting fails; print and the fetch path only log the
		// IOException, so every activity still finishes.
		stopPeers();
		for (Intent intent : RunPush.deliver(null, TEST)) {
			assertTrue(RunPush.run(intent).isFinishing());
		}
	}
}
