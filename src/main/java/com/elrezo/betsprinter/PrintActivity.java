/*
 * Sends text to a receipt printer over a raw TCP socket, then optionally the jobs pulled from a
 * web print server. onCreate reads the extras, PrintTask does all network work off the main
 * thread, print opens one socket per job, and fetch returns the server body, which must parse as a
 * JSON array of strings. The activity finishes once the task ends, whether or not a step failed.
 */
package com.elrezo.betsprinter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Prints the intent's EXTRA_TEXT on the receipt printer, each "$intro$" a line
 * break, and with "fromWeb" "1" the pending jobs of the web print server. The
 * work runs in an AsyncTask; the activity closes when it is done.
 **/
public class PrintActivity extends Activity {

	public static final String TAG = "PrintActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// Any fromWeb value other than exactly "1", a missing extra included, leaves server null,
		// so nothing is fetched.
		String server = "1".equals(getIntent().getStringExtra("fromWeb")) ? getString(R.string.print_server_url)
				: null;
		// A missing EXTRA_TEXT becomes "" so doInBackground can call isEmpty directly; params[1]
		// may still be null.
		new PrintTask().execute(text == null ? "" : text, server);
	}

	private class PrintTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			if (!params[0].isEmpty()) {
				print(params[0]);
			}
			if (params[1] != null) {
				try {
					JSONArray jobs = new JSONArray(fetch(params[1]));
					for (int i = 0; i < jobs.length(); i++) {
						print(jobs.getString(i));
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "Print server: " + e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finish();
		}
	}

	private void print(String text) {
		try (Socket socket = new Socket(getString(R.string.printer_host),
				getResources().getInteger(R.integer.printer_port))) {
			OutputStream out = socket.getOutputStream();
			// Each "$intro$" becomes a newline before UTF-8 encoding, so "first$intro$job" prints
			// as two lines.
			out.write(text.replace("$intro$", "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "Printer: " + e);
		}
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			conn.disconnect();
		}
	}
}
