/*
 * Shows a StartApp SDK ad on every thirtieth registered view and keeps the view count in the
 * "views" shared preferences, so the count survives restarts. The constructor reads the app id
 * from manifest meta-data, initialises the SDK and restores the stored count. Each registerView
 * call increments the count, may schedule an ad, and saves the count. activityResume and
 * activityPause pass the host activity's lifecycle on to the ad object.
 */
package de.brivato.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import de.brivato.libraryproject.R;

public class Werbung {

	private StartAppAd startAppAd;
	private String startappId;
	private Context ctx;
	private boolean locked = false;
	private int counter;
	
	public Werbung(Context ctx) {
		this.ctx = ctx;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		    // If the manifest has no meta-data bundle, metaData is null and the catch below
		    // handles it, leaving startappId null for the SDK init.
		    startappId = ai.metaData.getString("startapp_app_id");
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		     Log.e("Initializing Ads", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} 
		catch (NullPointerException e) 
		{
		     Log.e("Initializing Ads", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		
		StartAppSDK.init(ctx, ctx.getResources().getString(R.string.startapp_developer_id), startappId, true);
		startAppAd = new StartAppAd(ctx);
		
		counter = ctx.getSharedPreferences("views", Context.MODE_PRIVATE).getInt("views", 0);
	}
	
	public void registerView(){
		counter++;
		// Example: a stored count of 29 becomes 30 here and schedules an ad; counts 31 to 59 do
		// not.
		if(counter%30==0){
			// While an ad is pending during the three-second delay, locked is true, so a second
			// multiple of 30 reached in that window schedules nothing.
			if(!locked){
				locked = true;
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startAppAd.showAd();
						// Loading right after showing prepares the next ad for the following
						// trigger.
						startAppAd.loadAd();
						locked = false;
					}
				}, 3000);
			}
		}
		// commit writes synchronously on every call, so the count on disk matches the count in
		// memory.
		ctx.getSharedPreferences("views", Context.MODE_PRIVATE).edit().putInt("views", counter).commit();
	}
	
	public void activityResume(){
		startAppAd.onResume();
	}
	public void activityPause(){
		startAppAd.onPause();
	}
}
