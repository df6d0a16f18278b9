package com.elrezo.betsprinter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start here (README): Robolectric hosts the app, which gets one push, given by
 * -Dmessage_type and -Dother, as GCM delivers it; this class then does Android's part: it runs
 * the service that the receiver starts and each activity that the service starts.
 * Not a test: surefire leaves it out unless -Dtest=RunPush names it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPush {

	/** Broadcasts the push as GCM does, runs the started service, returns the activities it started. */
	static List<Intent> deliver(String messageType, String other) {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (messageType != null) {
			push.putExtra("message_type", messageType);
		}
		push.putExtra("other", other);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadowApp = shadowOf(app);
		for (Intent service; (service = shadowApp.getNextStartedService()) != null;) {
			Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		}
		List<Intent> started = new ArrayList<>();
		for (Intent activity; (activity = shadowApp.getNextStartedActivity()) != null;) {
			started.add(0, activity); // the shadow hands out the latest first
		}
		return started;
	}

	/** Starts the activity with the intent and runs the main looper until it finishes. */
	static Activity run(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		for (long end = System.currentTimeMillis() + 10000; !controller.get().isFinishing()
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return controller.get();
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		for (Intent intent : deliver(System.getProperty("message_type"), System.getProperty("other", ""))) {
			System.out.println("Activity started: " + intent.getComponent().getShortClassName() + " "
					+ intent.getExtras());
			System.out.println(run(intent).isFinishing() ? "  done" : "  still running after 10 s");
		}
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification posted: " + shadowOf(n).getContentText() + "; its tap opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
		}
	}
}
