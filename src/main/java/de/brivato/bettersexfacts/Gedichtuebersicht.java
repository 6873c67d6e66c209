/*
 * Lists Gedicht entries, either all of them or, when the "modus" extra is 1, only favorites, with
 * a different background for each mode. Loading runs in an AsyncTask behind a loading dialog. In
 * favorites mode it builds a SQL-style condition from the stored Favorit contentids. In the other
 * modes it passes a null condition. When the task finishes, the full list is also published to
 * ViewGedichtActivity's static gedichtListe, and an empty favorites list shows a toast and closes
 * the screen.
 */
package de.brivato.bettersexfacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.database.DatabaseAccess;
import de.brivato.libraryproject.ParentActivity;
import de.brivato.tools.LoadingScreen;

import java.util.List;

public class Gedichtuebersicht extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gedichtliste);

		// Modus 1 is the favorites mode that MainActivity.openFavorites sets. Any other value,
		// including the default 0, uses the full-list background.
		if (getIntent().getIntExtra("modus", 0) == 1) {
			findViewById(R.id.gedichtliste_main).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.bg_liste_fav));
		} else {
			findViewById(R.id.gedichtliste_main).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.bg_liste_alle));
		}
		listAllPoems();
	}

	/**
	 * loads all poems (only the favorites in favorites mode) in the
	 * background and shows them in the list
	 */
	private void listAllPoems() {
		LoadingScreen.showLoadingDialog(this, true);

		AsyncTask<Void, String, List<Gedicht>> listAllTask = new AsyncTask<Void, String, List<Gedicht>>() {
			protected List<Gedicht> doInBackground(Void... params) {
				DatabaseAccess<Gedicht> dbAccess = new DatabaseAccess<Gedicht>(
						Gedichtuebersicht.this, "gedichte.json", "gedichte",
						Gedicht.class);

				DatabaseAccess<Favorit> dbAccessFav = new DatabaseAccess<Favorit>(
						Gedichtuebersicht.this, "favoriten", "favoriten",
						Favorit.class);

				List<Favorit> allFavorites = dbAccessFav
						.getObjectList("1=1 ORDER BY contentid ");

				StringBuilder sb = new StringBuilder();

				// Stays null outside favorites mode, which is the same argument MainActivity
				// passes to load the full list.
				String condition = null;

				if (getIntent().getIntExtra("modus", 0) == 1) {
					// Starting with the always-false "1 = 0" lets each favorite be appended as "
					// OR id = n". With no favorites the condition matches nothing. Example:
					// contentids 3 and 7 give "1 = 0 OR id = 3 OR id = 7".
					sb.append("1 = 0");

					for (int i = 0; i < allFavorites.size(); i++) {
						sb.append(" OR id = " + allFavorites.get(i).getContentid());
					}

					condition = sb.toString();
				}

				return dbAccess.getObjectList(condition);
			}

			protected void onPostExecute(List<Gedicht> result) {
				LoadingScreen.showLoadingDialog(Gedichtuebersicht.this, false);

				// Only the full list is written to the shared static field, so a favorites subset
				// never replaces it.
				if (getIntent().getIntExtra("modus", 0) != 1)
					ViewGedichtActivity.gedichtListe = result;
				((ListView) findViewById(R.id.overView))
						.setAdapter(new GedichtListAdapter(
								Gedichtuebersicht.this, result));

				// The check runs after the adapter is set, so an empty favorites screen briefly
				// shows an empty list before the toast and finish.
				if (result.size() == 0
						&& getIntent().getIntExtra("modus", 0) == 1) {
					Toast.makeText(Gedichtuebersicht.this, "Du hast keine Favoriten",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		};

		listAllTask.execute();
	}

}
