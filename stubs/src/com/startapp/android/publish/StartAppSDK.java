/* Stand-in for the StartApp ad SDK's StartAppSDK (ad service that can't be had here): init only logs what it got. */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	/**
	 * Only logs; StartApp's init sets up its SDK.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		Log.i(StartAppAd.TAG, "init developerId=" + developerId + " appId=" + appId + " " + returnAds + " (" + context + ")");
	}
}
