/*
 * Shows a short toast by posting to the activity's UI thread; when called on the UI thread itself,
 * runOnUiThread runs it at once.
 */
package com.zalrilin.qile.util;

import android.app.Activity;
import android.widget.Toast;

public class MakeText {
	/** Safe from any thread: the toast is shown on the activity's UI thread. */
	public static void toast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
