/*
 * Keeps at most one non-cancellable spinner dialog in a static field guarded by the class lock.
 * Showing a new spinner dismisses the old one; stopping clears the field at once and posts the
 * dismissal to the dialog's own view.
 */
package com.zalrilin.qile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One loading spinner at a time. stopLoadingDialog may be called from any thread.
 */
public class LoadingDialog {
	private static Dialog dialog;

	public static synchronized void showLoadingDialog(Activity activity) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(activity);
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCancelable(false);
		dialog.show();
	}

	public static synchronized void stopLoadingDialog() {
		final Dialog shown = dialog;
		// The field is cleared under the lock before the post, so a second stop finds null and
		// does nothing.
		dialog = null;
		if (shown != null) {
			shown.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					shown.dismiss();
				}
			});
		}
	}
}
