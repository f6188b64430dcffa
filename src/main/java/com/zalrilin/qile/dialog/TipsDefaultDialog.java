/*
 * Shows a non-cancellable alert with the caller's title, message and button text; pressing the
 * button closes it and calls listener.click, which is how the caller learns the tip was confirmed.
 */
package com.zalrilin.qile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrilin.qile.listener.TipsDefaultDialogListener;

/**
 * A tip the player must confirm: one button, which closes it and calls the listener.
 */
public class TipsDefaultDialog {
	public static void showDialog(Activity activity, String title, String content, String button,
			final TipsDefaultDialogListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(content)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.click();
					}
				})
				.show();
	}
}
