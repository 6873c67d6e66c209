/* Stand-in for the StartApp ad SDK's StartAppAd (ad service that can't be had here): every call
 * is logged, and showAd counts the ads in shown. */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	static final String TAG = "StartAppStandIn";
	/** Number of ads shown so far. */
	public static int shown;

	private final Context context;

	public StartAppAd(Context context) {
		this.context = context;
		Log.i(TAG, "new StartAppAd (" + context + ")");
	}

	/**
	 * Only counts and logs here; the StartApp SDK displays an ad.
	 */
	public void showAd() {
		shown++;
		Log.i(TAG, "showAd #" + shown + " (" + context + ")");
	}
	public void loadAd() {
		Log.i(TAG, "loadAd (" + context + ")");
	}
	public void onResume() {
		Log.i(TAG, "onResume (" + context + ")");
	}
	public void onPause() {
		Log.i(TAG, "onPause (" + context + ")");
	}
}
