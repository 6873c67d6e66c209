/*
 * Home screen. On creation it sets the default font, registers the start, launches the data import
 * on a background thread, and wires five buttons. The buttons open the overview in all or
 * favorites mode, reopen the viewer in modus 2, pick a random Gedicht, or show the SubmitQuote
 * dialog. The import creates the favorites table and re-imports gedichte.json only when the stored
 * "databaseVersion" is older than the app's versionCode. The random pick shares
 * ViewGedichtActivity's static gedichtListe with Gedichtuebersicht, reloading it when it is
 * missing or when favoritenLoaded is set.
 */
package de.brivato.bettersexfacts;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.database.CreateDatabase;
import de.brivato.database.DatabaseAccess;
import de.brivato.database.ImportDatabase;
import de.brivato.libraryproject.ParentActivity;
import de.brivato.libraryproject.RegisterStart;
import de.brivato.libraryproject.SubmitQuote;
import de.brivato.rating.FinishDialog;
import de.brivato.tools.FontsOverride;
import de.brivato.tools.LoadingScreen;

import java.util.Random;

public class MainActivity extends ParentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainlayout);
		
		FontsOverride.setDefaultFont(this, "MONOSPACE", "font.ttf");
		
		RegisterStart.register(this);

		importData();

		initializeButtons();
	}

	/**
	 * initializes all OnClickListeners for the buttons
	 */
	private void initializeButtons() {
		findViewById(R.id.favButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFavorites();
					}
				});
		findViewById(R.id.allButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAll();
					}
				});

		findViewById(R.id.shuffle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRandom();
					}
				});
		findViewById(R.id.continue_).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLast();
					}
				});
		findViewById(R.id.einsButton).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						SubmitQuote submit = new SubmitQuote(MainActivity.this);
						submit.show();
					}
				});
	}

	public void openAll() {
		Intent sI = new Intent(this, Gedichtuebersicht.class);
		startActivity(sI);
	}

	public void openFavorites() {
		Intent sI = new Intent(this, Gedichtuebersicht.class);
		// Gedichtuebersicht reads modus 1 as favorites mode.
		sI.putExtra("modus", 1);
		startActivity(sI);
	}

	public void openLast() {
		Intent sI = new Intent(this, ViewGedichtActivity.class);
		// Modus 2 is sent without a "json" index extra, unlike the list and random paths.
		sI.putExtra("modus", 2);
		startActivity(sI);
	}

	public void importData() {
		Thread importThread = new Thread() {

			@Override
			public void run() {

				// If the package lookup fails, this stays 0. The comparison below is then false
				// for any non-negative stored version, and 0 is written back.
				int versionNumber = 0;
				try {

					PackageInfo pinfo = MainActivity.this.getPackageManager().getPackageInfo(
							MainActivity.this.getPackageName(), 0);
					versionNumber = pinfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The favorites table is created before the poem import on the same thread, so
				// both happen off the UI thread in this order.
				CreateDatabase<Favorit> createDBFav = new CreateDatabase<Favorit>(
						MainActivity.this, "favoriten", "favoriten", Favorit.class);
				createDBFav.createDatabase(MainActivity.this);

				// reimport the poems when the app version is newer than the stored database version
				new ImportDatabase(MainActivity.this,
						"gedichte.json",
						getSharedPreferences("databaseVersion", MODE_PRIVATE).getInt(
								"version", 0) < versionNumber);
				// The new version is saved only after the ImportDatabase constructor has returned.
				getSharedPreferences("databaseVersion", MODE_PRIVATE).edit()
						.putInt("version", versionNumber).commit();

				super.run();
			}
		};
		importThread.start();
	}

	@Override
	public void onBackPressed() {
		// The back key shows FinishDialog instead of closing the activity directly.
		FinishDialog dialog = new FinishDialog(this);
		dialog.start();
	}

	private void showRandom() {
		LoadingScreen.showLoadingDialog(this, true);

		AsyncTask<String, String, Integer> loadRandom = new AsyncTask<String, String, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {

				// The full list is reloaded when nothing is cached or when favoritenLoaded is set.
				// The flag is cleared so the next pick reuses the cache.
				if (ViewGedichtActivity.gedichtListe == null
						|| ViewGedichtActivity.favoritenLoaded) {
					ViewGedichtActivity.favoritenLoaded = false;
					DatabaseAccess<Gedicht> database = new DatabaseAccess<Gedicht>(
							MainActivity.this, "gedichte.json", "gedichte", Gedicht.class);
					ViewGedichtActivity.gedichtListe = database.getObjectList(null);
				}
				// nextInt(size) returns an index from 0 to size-1. Example: 120 entries give 0 to
				// 119.
				return new Random().nextInt(ViewGedichtActivity.gedichtListe.size());
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				Intent startIntent = new Intent(MainActivity.this, ViewGedichtActivity.class);
				// The index goes under "json", the same key the list adapter uses. No "modus"
				// extra is added.
				startIntent.putExtra("json", result);
				MainActivity.this.startActivity(startIntent);
				// The loading dialog is dismissed only after the viewer start has been requested,
				// so it covers the whole load.
				LoadingScreen.showLoadingDialog(MainActivity.this, false);
			}
		};

		loadRandom.execute();

	}

}
