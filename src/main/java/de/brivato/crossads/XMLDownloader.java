/*
 * Downloads the app list JSON from the server with a POST request, joins its lines into one string
 * without line breaks and saves it as allApps.json in internal storage, where AppXMLParser reads
 * it. It returns the text on success and null on any failure, and callers keep the old version
 * number when they get null. Execute arguments are ignored.
 */
package de.brivato.crossads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class XMLDownloader extends AsyncTask<String, String, String>{

	Context context;
	
	public XMLDownloader(Context context){
		this.context=context;
	}

	@Override
	protected String doInBackground(String... params) {
			
		// Starts empty rather than null so the loop can append to it directly.
		String xmlfile = "";
		try {
          HttpClient httpclient = new DefaultHttpClient();
          HttpPost httppost = new HttpPost(Config.url+"/allApps.json");		  
          HttpResponse response = httpclient.execute(httppost);
          HttpEntity entity = response.getEntity();
          InputStream is = entity.getContent();		  
          BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);		  
          String line = null;
          do {
                line = reader.readLine();
                if(line!=null)
                  xmlfile += line;
        } while(line!= null);
          reader.close();
          httpclient.getConnectionManager().shutdown();
          // The file is saved before the task returns, so it exists when onPostExecute runs; a
          // failed save is only logged, and the text is still returned.
          saveFile(xmlfile);
        } catch (Exception e) {
          Log.e("Error downloading", e.toString());
          //null zeigt dem Aufrufer, dass die Liste nicht geladen wurde
          xmlfile = null;
        }
		return xmlfile;
	}

	@Override
	public void onPostExecute(String s) {

	}
	
	public void saveFile(String file){
		//Speichert die App-Liste im internen Speicher
		FileOutputStream fos;
		try {
			fos = context.openFileOutput("allApps.json", Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// UTF-8 reader in AppXMLParser.
			fos.write(file.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("saveToInternalStorage()", e.getMessage());
		}
	}

}
