/*
 * Shows a non-cancellable alert whose content is a WebView loading the given URL; its single
 * positive button closes the alert and calls listener.click.
 */
package com.zalrilin.qile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zalrilin.qile.listener.ShowWebViewListener;

/**
 * Shows a web page and one button, which closes it and calls the listener.
 */
public class ShowWebViewDialog {
	public static void showDialog(Activity activity, String url, final ShowWebViewListener listener) {
		WebView webView = new WebView(activity);
		webView.loadUrl(url);
		// The back key and outside touches do not close the alert, so the player can only leave
		// through the button.
		new AlertDialog.Builder(activity)
				.setView(webView)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.click();
					}
				})
				.show();
	}
}
