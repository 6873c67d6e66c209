/*
 * Reads the app list that XMLDownloader saved as allApps.json in internal storage, turns each JSON
 * array entry into an App with Gson and returns every app except this one. The execute arguments
 * are never read. Callers must therefore start this task only after the download has saved the
 * file, as StartAppListing does from the downloader's onPostExecute. The empty onPostExecute is
 * there to be overridden; the caller receives the list in it on the UI thread.
 */
package de.brivato.crossads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.brivato.tools.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppXMLParser extends AsyncTask<String, String, List<App>>{

	Context context;
	List<App> apps;
	App app;
	String packagename;
	int parserflag = 0;
	
	public AppXMLParser(Context context){
		this.context=context;
		this.apps = new ArrayList<App>();
		this.packagename=context.getApplicationContext().getPackageName();
	}	

	@Override
	protected List<App> doInBackground(String... params) {		
		
		try {		
			
			String filecontent = null;
			
			File file = new File(this.context.getFilesDir() + "/allApps.json");
			//Liest die gespeicherte Datei, falls vorhanden
			if (file.exists()) {

				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (filecontent != null) {
						filecontent = filecontent + line;
					} else {
						filecontent = line;
					}
				}
				in.close();	
			}
			
			Log.i("filecontent", filecontent);
			 JSONArray jArray = new JSONArray(filecontent);
			  for(int i=0;i<jArray.length();i++){
				  
				  App app = Gson.getGson().fromJson(jArray.get(i).toString(), App.class);
				  // Entries whose package equals this app's own package are skipped, so the
				  // listing never offers the app the user is already running.
				  if(!app.getPfad().equals(packagename)){
					  apps.add(app);
				  }
				  
				  
			  }
		
		} catch (Exception e) {
			// A missing file or malformed JSON ends up here, and the task returns the apps
			// collected so far, often an empty list.
			Log.e("readfile", e.toString());
			e.printStackTrace();
		}		
		
		
		
		 
		
		return apps;
	}
	
	

	@Override
	public void onPostExecute(List<App> applist) {
	}


}
