/*
 * Stand-in for the app-store SDK's auth call, which no registry serves. Like the store's check it
 * answers later, on the main thread; it answers failed unless a test's own call of setAuthPasses
 * says otherwise.
 */
package com.tencent.qqdownloader.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class IQQDownloaderApi {
	public interface AuthListener {
		void onAuthSuceed();

		void onAuthFailed(int errorCode);
	}

	private static boolean authPasses;

	public static void setAuthPasses(boolean passes) {
		authPasses = passes;
	}

	public static void auth(Activity activity, final AuthListener listener) {
		final boolean passes = authPasses;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (passes) {
					listener.onAuthSuceed();
				} else {
					listener.onAuthFailed(-1);
				}
			}
		});
	}
}
