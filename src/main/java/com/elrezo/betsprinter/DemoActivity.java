/*
 * Shows one TextView with the waiting string as the whole screen and does nothing further.
 */
package com.elrezo.betsprinter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Launcher activity; the GCM notification opens it.
 **/
public class DemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.waiting);
		setContentView(text);
	}
}
