/*
 * Decides, off the UI thread, which list version to compare against. When more than
 * Config.refreshmillis have passed since the last check, or no version is stored yet, it records
 * the time and reads the first line of version.txt from the server as an integer. Otherwise it
 * returns the stored version unchanged. Any failed fetch or parse returns -1, and it never stores
 * the version itself.
 */
package de.brivato.crossads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

//Prüft in bestimmten Abständen ob auf dem Server eine neue Version ist		  
public class VersionCheck extends AsyncTask<String, String, Integer>{
	
	Context context;
	
	public VersionCheck(Context context){
		this.context=context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		//Speichert die Informationen
		SharedPreferences sp = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		
		int serverVersion;
		
		long timestamp =  Calendar.getInstance().getTimeInMillis();
		
		//Ist die letzte Prüfung älter als refreshmillis oder noch keine Version gespeichert?
		if((timestamp > sp.getLong("timestamp", 0L) + Config.refreshmillis) || sp.getInt("version", 0)==0){
			//Zeitpunkt der Prüfung merken und Version vom Server laden
			spe.putLong("timestamp", timestamp );
			// The timestamp is committed before the request, so a failed request still postpones
			// the next attempt unless the stored version is 0.
			spe.commit();
			try {
		          HttpClient httpclient = new DefaultHttpClient();
		          HttpPost httppost = new HttpPost(Config.url+"/version.txt");		  
		          HttpResponse response = httpclient.execute(httppost);
		          HttpEntity entity = response.getEntity();
		          InputStream is = entity.getContent();		  
		          BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);		  
		          String line = reader.readLine();
		          reader.close();
		          httpclient.getConnectionManager().shutdown();
		          // An empty response makes readLine return null and parseInt throw, so it ends as
		          // -1 like a network error.
		          serverVersion = Integer.parseInt(line);
		        } catch (Exception e) {
		          serverVersion=-1;
		          e.printStackTrace();
		        }
			
			
		}else{
			serverVersion = sp.getInt("version", 0);
		}
		return serverVersion;
	}
	

	@Override
	public void onPostExecute(Integer version) {

	}

}
