/*
 * Requests runtime permissions for one caller at a time and keeps the activity, listener and tip
 * choice in static fields until the answer arrives. requestPermission answers at once when every
 * permission is already held. Otherwise it stores that state and asks the system under code 1001.
 * onRequestPermissionsResult, reached through AbsPlatformSDK's forwarder, then settles the
 * listener once and may show the settings tip.
 */
package com.zalrilin.qile.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for runtime permissions. The answer comes back through the activity's
 * onRequestPermissionsResult, which must be passed on to onRequestPermissionsResult here.
 */
public class PermissionsControl {
	/**
	 * Results carrying any other code belong to other requests and are ignored.
	 */
	private static final int REQUEST_CODE = 1001;

	private static Activity activity;
	private static PermissionListener listener;
	private static boolean showTip;
	private static TipInfo tipInfo;

	/** The words of the tip shown after a refusal: its title, text and two buttons. */
	public static class TipInfo {
		final String title;
		final String content;
		final String cancel;
		final String ensure;

		public TipInfo(String title, String content, String cancel, String ensure) {
			this.title = title;
			this.content = content;
			this.cancel = cancel;
			this.ensure = ensure;
		}
	}

	/**
	 * Grants at once what is already held. Otherwise asks; a refusal with isShowTip shows the tip,
	 * whose ensure button opens this app's settings page.
	 */
	public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions,
			boolean isShowTip, TipInfo tipInfo) {
		// A single missing permission is enough to request the whole array again, already granted
		// ones included; an empty array goes straight to permissionGranted.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// A newer request overwrites these fields, so only the latest caller hears the
				// answer.
				PermissionsControl.activity = activity;
				PermissionsControl.listener = listener;
				PermissionsControl.showTip = isShowTip;
				PermissionsControl.tipInfo = tipInfo;
				activity.requestPermissions(permissions, REQUEST_CODE);
				return;
			}
		}
		listener.permissionGranted(permissions);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		PermissionListener answered = listener;
		// The listener is cleared before it is called, so a repeated or re-entrant result for the
		// same code is dropped.
		listener = null;
		// An interrupted request comes back with no results, and counts as refused.
		boolean granted = grantResults.length > 0;
		// Every entry must be granted: results {0, -1} leave granted false and take the denied
		// path.
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			answered.permissionGranted(permissions);
		} else {
			answered.permissionDenied(permissions);
			if (showTip) {
				showTipDialog();
			}
		}
	}

	/**
	 * Reads the activity and tipInfo stored by the last request, so tipInfo must be non-null
	 * whenever isShowTip was true. The cancel button only closes the dialog; ensure opens this
	 * package's details page in the system settings.
	 */
	private static void showTipDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(tipInfo.title)
				.setMessage(tipInfo.content)
				.setNegativeButton(tipInfo.cancel, null)
				.setPositiveButton(tipInfo.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
					}
				})
				.show();
	}
}
