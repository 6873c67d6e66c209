/*
 * Decides, as the app closes, whether to ask for a store rating. start reads a stop counter and a
 * rated flag from the "counter" preferences and shows the yes/no dialog on every tenth stop until
 * the user has rated. Otherwise it runs StartAppListing and finishes the activity at once. Both
 * buttons also finish the activity, so the passed context must be an Activity.
 */
package de.brivato.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.brivato.crossads.StartAppListing;

public class FinishDialog extends AlertDialog.Builder
{
   

DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	   {
	    @Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	       
		switch (which) 
	        {
	        case DialogInterface.BUTTON_POSITIVE:
	            // Yes -> direct to market
	        	Intent ratingIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		    	
		    	// If no app handles the market link, the exception is swallowed, so the rated flag
		    	// is still saved and the activity still finishes.
		    	try {
		    		context.startActivity(ratingIntent);
		    	} catch (ActivityNotFoundException e) {
		    		// No app on the device opens the market link.
		    	}
		    	
		    	//set to true
		    	context.getSharedPreferences("counter", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
	            ((Activity) context).finish();
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked 
	        ((Activity) context).finish();
	            break;
	        }
	    }

	  
	    };

		
	Context context;
	 public FinishDialog(Context context) 
	 {
		super(context);
		this.context = context;
		
	 setMessage("M\u00f6chtest du diese App mit 5 Sternen bewerten?").setPositiveButton("Ja", dialogClickListener)
	 .setNegativeButton("Neine", dialogClickListener);
	 }
	 
	 public void start()
	 {
		//what is the current stops and was already rated?
	int numOfStops= context.getSharedPreferences("counter", Context.MODE_PRIVATE).getInt("stops", 1);
	
	boolean rated= context.getSharedPreferences("counter", Context.MODE_PRIVATE).getBoolean("rated", false);
	
	// The counter defaults to 1, so the first call reads 1 and the tenth call reads 10, which
	// shows the dialog; calls reading 20, 30 and so on show it again.
	if (numOfStops%10==0  && !rated)
	{
		show();
	}
	else 
	{
		 StartAppListing.execute(context);
	((Activity) context).finish();
	}
	 // The counter is incremented on every call, whether or not the dialog was shown.
	 numOfStops++;
	 //change number of stops
	 context.getSharedPreferences("counter", Context.MODE_PRIVATE).edit().putInt("stops", numOfStops).commit();
	 }

	


}
