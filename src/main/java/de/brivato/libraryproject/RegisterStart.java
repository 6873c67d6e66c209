/*
 * Reports an install or an upgrade to a server once per version code. register reads the installed
 * version code and compares it with the one stored under "version" in the "appVersion"
 * preferences. Only when the installed code is higher does it store the new value and post the
 * version, the package name and an MD5 hex digest of both plus a fixed suffix from a background
 * task. The static fields carry the package info from register into that task, and network errors
 * are only printed.
 */
package de.brivato.libraryproject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import de.brivato.crossads.Config;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegisterStart {
	static int versionNumber=0;
	static PackageInfo pinfo;

	public static void register(Context context){
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionNumber = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The stored value defaults to 0, so on a fresh install any version code of 1 or more
		// triggers a report; if the first lookup failed, versionNumber stays 0 and nothing is
		// sent.
		int savedVersionNr = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE).getInt("version",0); 
		if(savedVersionNr<RegisterStart.versionNumber){
			
			// The version is saved before the request runs, so a failed post is not retried until
			// the version code rises again.
			context.getSharedPreferences("appVersion", Context.MODE_PRIVATE).edit().putInt("version", RegisterStart.versionNumber).commit();
			new  AsyncTask<String,String,String>() {

				@Override
				protected String doInBackground(String... params) {
					try
					{
						

						Log.i("Server", "registering new user");
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("version", ""+versionNumber));
						nameValuePairs.add(new BasicNameValuePair("package", ""+pinfo.packageName));
						
						MessageDigest md = MessageDigest.getInstance("MD5");
						  StringBuilder sb = new StringBuilder();
						  // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
						  // 32-character hash.
						  for (byte b : md.digest(("" + RegisterStart.versionNumber + pinfo.packageName + "SECRET_PLACEHOLDER").getBytes("UTF-8"))) {
							    sb.append(String.format("%02x", b&0xff) );
							  }
						nameValuePairs.add(new BasicNameValuePair("hash", sb.toString()));
						  
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(Config.url + "/newUser.php");
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs); 
						httppost.setEntity(entity); 
						httpclient.execute(httppost); 
						// The response is never read; shutting down the manager releases the
						// connection.
						httpclient.getConnectionManager().shutdown();
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}}.execute();
		}
	}

}
