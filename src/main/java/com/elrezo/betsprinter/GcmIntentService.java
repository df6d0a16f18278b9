package com.elrezo.betsprinter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 * 
 **/

public class GcmIntentService extends IntentService {

	// Notification creation
	public static final String TAG = "GCM";
	/**
	 * Every notification uses this id, so each one replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all handling, but the wake-lock release below still runs.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			Log.i(TAG, "Working... " + messageType);
			// Send errors and deleted-message notices only post a notification and start no
			// printing.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(TAG,
						"Working...other=> "
								+ intent.getExtras().getString("other", ""));
				try {
					// The "other" extra carries a JSON object. It is acted on only when service is
					// "betsprinter" and cmd is present: "test" prints a fixed sample and then
					// checks the server, and any other cmd only checks the server. Malformed or
					// missing JSON is logged and dropped.
					JSONObject jsonObj = new JSONObject(intent.getExtras()
							.getString("other", ""));
					if (jsonObj.has("service")) {
						// filtra el servicio al cual vamos a prensar
						if (jsonObj.getString("service").equals("betsprinter")) {
							if (jsonObj.has("cmd")) {
								String Cmd = jsonObj.getString("cmd");
								if (Cmd.equals("test")) {
									Log.i(TAG, "Received->cmd: " + Cmd);
									testPrint();
								} else {
									//comandos desconocidos
									findJobsOnWebToPrint();
								}
							}
						}
					}					

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void testPrint() {
		String datos = "PrintService.example $intro$ This is a test Direct Print send fron Web. Notification Works$intro$$intro$$intro$$intro$$";
		Intent sendIntent = new Intent(getApplicationContext(),
				PrintActivity.class);
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, datos);
		sendIntent.putExtra("internal", "1");
		sendIntent.setType("text/plain");
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(sendIntent);

		// This runs after the sample print is started, so a test also fetches pending jobs.
		findJobsOnWebToPrint();
	}

	private void findJobsOnWebToPrint() {
		// Abre PrintActivity para que busque en el servidor web trabajos de impresion pendientes
		
		Intent sendIntent = new Intent(getApplicationContext(),
				PrintActivity.class);
		sendIntent.setAction(Intent.ACTION_SEND);
		// The text is empty and fromWeb is "1", so PrintActivity gets no print content from this
		// intent.
		sendIntent.putExtra(Intent.EXTRA_TEXT, "" );
		sendIntent.putExtra("fromWeb", "1");
		sendIntent.putExtra("printer_type_id", "0");
		sendIntent.setType("text/plain");
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(sendIntent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DemoActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_plusone_medium_off_client)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
