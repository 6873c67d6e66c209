/*
 * Full-screen activity that lists the developer's other apps and opens the store page of the one
 * tapped. It first runs VersionCheck. If the server reports a newer list version than the one
 * stored in the "version" preferences, it downloads the list with XMLDownloader and then parses it
 * with AppXMLParser. Otherwise it parses the list cached by an earlier download. Each stage starts
 * the next from its onPostExecute, so download, save and parse always run in that order, and the
 * result lands in listitems for refreshListView.
 */
package de.brivato.crossads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class StartAppListing extends Activity{

	
	ListView list;
	List<App> listitems;
	/*Speicherort für die Versionsinformationen*/
	SharedPreferences sp;
	SharedPreferences.Editor spe;
	/**
	 * Tells each ImageLoader whether to fetch icons from the server; it is set only when a newer
	 * list version is found, so otherwise icons come from files cached in earlier runs.
	 */
	boolean extern = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// This is the same preferences file in which VersionCheck keeps its timestamp; the version
		// key is written only in this class.
		sp = getSharedPreferences("version", Context.MODE_PRIVATE);
		spe=sp.edit();
		
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_store));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		final TextView oben = new TextView(this);
		oben.setText("Lade...");
		oben.setTextSize(20);
		oben.setTypeface(null, Typeface.BOLD);
		ll.addView(oben);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 20);
		
		list = new ListView(this);
		
		oben.setLayoutParams(layoutParams);
		list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		ll.addView(list);
		
		setContentView(ll);
		
		new VersionCheck(this){
			
			@Override
			public void onPostExecute(Integer version) {
				
				Log.i("Found version", version+"");

				if(version==-1){
					finish();
				}
				
				// Example: with stored version 3, a server version of 4 starts a download, while
				// 3, or the stored value returned inside the check interval, reads the cache
				// instead.
				if(version > sp.getInt("version", 0)){
					//Neue Version gefunden -> lädt XML
					
					oben.setText("Möchtest du mehr vom Entwickler?");
					extern = true;

					//Downloadet XML
					new XMLDownloader(StartAppListing.this){
						@Override
						public void onPostExecute(String s){
							
							//Speichert die aktuelle Versionsnummer, sobald die Liste geladen ist
							if(s!=null){
								// If the download failed, s is null and the version stays unsaved,
								// so the next check treats the list as new again; the parser then
								// reads whatever allApps.json an earlier run left.
								spe.putInt("version", version);
								spe.commit();
							}
							
							new AppXMLParser(StartAppListing.this){
								@Override
								public void onPostExecute(List<App> applist) {
									listitems = applist;
									refreshListView();
								}
								
							}.execute(s);	
						}
						
					}.execute();				
					
				}else{
					//Keine neue Version gefunden -> lese die Herbeliegende XML
					oben.setText("Möchtest du mehr vom Entwickler?");
					
					new AppXMLParser(StartAppListing.this){

						@Override
						public void onPostExecute(List<App> applist) {
							listitems = applist;
							refreshListView();						
						}
						
					}.execute();
				}
				
				
			}
		}.execute();
	}
	

	private class AppListAdapter extends ArrayAdapter<App>{
		
		public AppListAdapter() {
			super(StartAppListing.this, R.layout.applistlayout, listitems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View itemView = convertView;
		        if (itemView == null){
		            itemView = getLayoutInflater().inflate(R.layout.applistlayout, parent, false);
		        }

		         // Finds the app.
		        App currentItem = listitems.get(position);

		        //Lädt das Icon
		        ImageView imageView = (ImageView)itemView.findViewById(R.id.item_icon);
		        // The tag records which icon this row wants, so an ImageLoader started for an
		        // earlier position of a recycled row drops its stale bitmap.
		        imageView.setTag(currentItem.getImagename());
		        
		        // A new loader starts on every getView call, including when a row scrolls back
		        // into view, so with extern true the icon is downloaded again each time.
		        new ImageLoader(imageView, StartAppListing.this, extern).execute(currentItem.getImagename());
		       
		        //Name
		        TextView nameText = (TextView) itemView.findViewById(R.id.item_name);
		        nameText.setText(currentItem.getName());
		        
		        //Beschreibung
		        TextView descriptionText = (TextView) itemView.findViewById(R.id.item_description);
		        descriptionText.setText(currentItem.getBeschreibung());
		       return itemView;		        
		}		
	}
	
	
	public void refreshListView(){
		ArrayAdapter<App> adapter = new AppListAdapter();
		
		// Each call wraps the current listitems in a fresh adapter, so listitems must already be
		// set.
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getPfad holds the app's package name, which the market scheme uses as the store
				// id; without a store app the tap only logs an error.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+listitems.get(position).getPfad()));
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Log.e("No market app", e.toString());
				}
			}
		});
	}
	
	
	//Zum öffnen der Aktivity von aussen
	public static void execute(Context ctx) {
		// Entry point for host code: starts this activity from the given context.
		Intent startIntent = new Intent(ctx, StartAppListing.class);
		ctx.startActivity(startIntent);
	}
}
