/*
 * Shows poems one at a time, with swiping, a shuffle button, a favourite toggle, speech output and
 * sharing. onCreate loads the poem list on a background thread: only favourites in modus 1,
 * otherwise the full list. onPostExecute then picks the first poem to show and registers the
 * gesture and button handlers. Because the handlers are attached only after loading, they always
 * see a loaded list. listPosition and currentGedicht are the shared state: swipe, shuffle and
 * setContent keep both pointing at the same poem.
 */
package de.brivato.bettersexfacts;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brivato.ads.Werbung;
import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.database.DatabaseAccess;
import de.brivato.libraryproject.ParentActivity;
import de.brivato.libraryproject.share.ShareWithFacebook;
import de.brivato.listeners.OnSwipeTouchListener;
import de.brivato.tools.LoadingScreen;
import de.brivato.views.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ViewGedichtActivity extends ParentActivity {

	DatabaseAccess<Gedicht> gedichte;
	DatabaseAccess<Favorit> favoriten;
	List<Favorit> favoritenListe;
	int listPosition = 0;
	/**
	 * Static, so the loaded list outlives this activity and is reused by the next launch unless
	 * modus or favoritenLoaded forces a reload.
	 */
	public static List<Gedicht> gedichtListe;
	Gedicht currentGedicht;
	private TextToSpeech tts;
	private int modus;
	private TextView counter;
	public static boolean favoritenLoaded = false;
	private Werbung ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ads = new Werbung(this);
		setContentView(R.layout.viewgedicht);
		showInfo();
		initializeTTS();
		modus = getIntent().getIntExtra("modus", 0);

		// A reused full list needs no loading dialog; favourites are always rebuilt, so modus 1
		// always shows it.
		if (gedichtListe == null || modus == 1) {
			LoadingScreen.showLoadingDialog(this, true);
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				gedichte = new DatabaseAccess<Gedicht>(ViewGedichtActivity.this, "gedichte.json", "gedichte", Gedicht.class);
				favoriten = new DatabaseAccess<Favorit>(ViewGedichtActivity.this, "favoriten", "favoriten", Favorit.class);
				// favoritenLoaded records whether the static gedichtListe currently holds only
				// favourites. Favourites are rebuilt every time, since they may have changed.
				if (modus == 1) {
					favoritenListe = favoriten.getObjectList(null);
					gedichtListe = new ArrayList<Gedicht>();
					// Sorting by contentid makes favourites appear in ascending poem-id order
					// rather than the order they were stored in.
					Collections.sort(favoritenListe, new Comparator<Favorit>() {
						@Override
						public int compare(Favorit lhs, Favorit rhs) {
							return lhs.getContentid() < rhs.getContentid() ? -1 : 1;
						}
					});
					for (Favorit f : favoritenListe) {
						gedichtListe.add(gedichte.getSingleObjectById(f.getContentid()));
					}
					favoritenLoaded = true;
				} else if (gedichtListe == null || favoritenLoaded) {
					gedichtListe = gedichte.getObjectList(null);
					favoritenLoaded = false;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				if (modus == 2) {
					// Modus 2 reopens the poem last written by setContent, looked up by id; a
					// missing preference falls back to id 1.
					currentGedicht = gedichte.getSingleObjectById(getSharedPreferences("last", MODE_PRIVATE).getInt("lastseen", 1));
				} else {
					// Other modes treat the "json" extra as an index into gedichtListe, defaulting
					// to the first entry.
					currentGedicht = gedichtListe.get(getIntent().getIntExtra("json", 0));
				}
				// listPosition must be set before setContent, because setContent builds the
				// counter from it.
				listPosition = getListPosition(currentGedicht);
				setContent(currentGedicht);
				registerSwipeGestures();
				refreshFavoritButton(-1);
				initializeButtons();
				LoadingScreen.showLoadingDialog(ViewGedichtActivity.this, false);
			}

		}.execute();
	}

	private void initializeTTS() {
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.SUCCESS) {
					// tts is shut down and cleared when the engine fails to start or German is
					// unavailable, so speak then does nothing.
					tts.shutdown();
					tts = null;
				} else {
					// Only an exact LANG_AVAILABLE result is accepted. Any other result drops the
					// engine, even if German is supported.
					if (tts.isLanguageAvailable(Locale.GERMAN) == TextToSpeech.LANG_AVAILABLE) {
						tts.setLanguage(Locale.GERMAN);
					} else {
						tts.shutdown();
						tts = null;
					}
				}
			}
		});
	}

	/**
	 * Matches by id, not by reference, and returns the first hit. It returns -1 when the list is
	 * null or holds no poem with that id.
	 */
	private int getListPosition(Gedicht gedicht) {
		if (gedichtListe != null) {
			for (int i = 0; i < gedichtListe.size(); i++) {
				if (gedichtListe.get(i).getId() == gedicht.getId()) {
					return i;
				}
			}
		}
		return -1;
	}

	private void setContent(Gedicht gedicht) {

		ads.registerView();
		
		if (counter == null) {
			counter = (TextView) findViewById(R.id.counter);
		}
		// Counts down from the end. With 10 poems, position 0 shows "10/10" and position 9 shows
		// "1/10".
		counter.setText((gedichtListe.size() - listPosition) + "/" + gedichtListe.size());

		// Saves the id on every change of poem, which lets modus 2 resume at the last one shown.
		getSharedPreferences("last", MODE_PRIVATE).edit().putInt("lastseen", gedicht.getId()).commit();

		if (gedicht != null) {
			String text = gedicht.getContent();
			String fixString = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// The text is padded on both sides with an ideographic space, but only on API
				// levels 12 to 15.
				fixString = "\u3000";
			}
			((AutoResizeTextView) findViewById(R.id.quote)).setText(fixString + text + fixString);
			((AutoResizeTextView) findViewById(R.id.quote)).resizeText();
			currentGedicht = gedicht;
			refreshFavoritButton(-1);
		}
		if (!"".equals(gedicht.getSubmitter())) {
			((TextView) findViewById(R.id.submitter)).setText("Eingesendet von: " + gedicht.getSubmitter());
		} else {
			((TextView) findViewById(R.id.submitter)).setText("");
		}
	}

	/**
	 * init selects the state: -1 asks the database, 1 forces the filled icon and 0 forces the
	 * empty one. The click handlers pass 1 or 0 right after writing, so the icon changes without
	 * querying the table again.
	 */
	private void refreshFavoritButton(int init) {
		final ImageView favButton = (ImageView) findViewById(R.id.fav);
		final Favorit fav = new Favorit();
		fav.setContentid(currentGedicht.getId());
		// By operator precedence this reads (stored && init == -1) || init == 1.
		if (favoriten.isInTable(fav, "contentid") && init == -1 || init == 1) {
			favButton.setImageResource(R.drawable.button_fav_an);
			favButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal matches on the contentid column, so it removes the entry for this
					// poem however it was added.
					favoriten.removeObjectFromDatabase(fav, "contentid");
					refreshFavoritButton(0);
					Toast.makeText(ViewGedichtActivity.this, "Favorit entfernt!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			favButton.setImageResource(R.drawable.button_fav);
			favButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					favoriten.addObjectToDatabase(fav);
					refreshFavoritButton(1);
					Toast.makeText(ViewGedichtActivity.this, "Favorit hinzugefügt!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void registerSwipeGestures() {
		findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeRight() {
				// Swiping right moves forward and wraps from the last poem to the first. With 10
				// poems, position 9 goes to 0.
				if (listPosition < gedichtListe.size() - 1) {
					listPosition++;
				} else {
					listPosition = 0;
				}
				setContent(gedichtListe.get(listPosition));
				super.onSwipeRight();
			}

			@Override
			public void onSwipeLeft() {
				// Swiping left moves backward and wraps from the first poem to the last. Position
				// 0 goes to size - 1.
				if (listPosition > 0) {
					listPosition--;
				} else {
					listPosition = gedichtListe.size() - 1;
				}
				setContent(gedichtListe.get(listPosition));
				super.onSwipeLeft();
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch goes to the inherited gesture detector, and its result decides
				// whether the event counts as consumed.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private void initializeButtons() {
		findViewById(R.id.smsshare).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareViaMessage(currentGedicht.getContent());

			}
		});

		findViewById(R.id.fbshare).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewGedichtActivity.this, ShareWithFacebook.class);
				// The share screen gets the background image as a resource URI string built from
				// this app's package name, not as a bitmap.
				intent.putExtra("backgroundBMP", Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/bg_share").toString());
				intent.putExtra("textToShare", currentGedicht.getContent());
				startActivity(intent);
			}
		});

		findViewById(R.id.shuffle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is uniform over [0, size), so the current poem can be drawn again. The
				// position is then looked up by id so that later swipes continue from the drawn
				// poem.
				Gedicht tempGedicht = gedichtListe.get(new Random().nextInt(gedichtListe.size()));
				listPosition = getListPosition(tempGedicht);
				setContent(tempGedicht);
			}
		});

		findViewById(R.id.speak).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speak(currentGedicht.getContent());
			}
		});
	}

	private void speak(String text) {
		if (tts != null) {
			// QUEUE_FLUSH drops any speech still playing, so each tap reads only the newest text.
			// Nothing happens if initialization dropped the engine.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	private void shareViaMessage(String message) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, message);
		// While the warning is shown, the share intent starts only after OK is pressed. The dialog
		// cannot be cancelled, so OK is the only way out. OK saves the checkbox state, and an
		// unchecked box brings the warning back next time.
		if (!getSharedPreferences("seen", MODE_PRIVATE).getBoolean("fbwarning", false)) {
			final Dialog warningDialog = new Dialog(this);
			final LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.alert, null);
			((TextView) ll.findViewById(R.id.alertContent)).setText("Faceook-Teilen funktioniert auf diese Weise nicht, wenn du mit Facebook teilen möchtest, musst du den Facebook-Button drücken");
			final CheckBox c = (CheckBox) ll.findViewById(R.id.alertCheckbox);
			c.setText("Nicht wieder anzeigen");
			Button ok = (Button) ll.findViewById(R.id.alertButton);
			ok.setText("OK");
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getSharedPreferences("seen", MODE_PRIVATE).edit().putBoolean("fbwarning", c.isChecked()).commit();
					warningDialog.dismiss();
					startActivity(share);
				}
			});
			warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			warningDialog.setContentView(ll);
			warningDialog.setCancelable(false);
			warningDialog.show();
		} else {
			startActivity(share);
		}
	}

	@Override
	protected void onDestroy() {
		if (tts != null) {
			// Stops any ongoing speech before releasing the engine, since the activity is going
			// away.
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ads.activityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ads.activityResume();
	}

	private void showInfo() {
		if (!getSharedPreferences("seen", MODE_PRIVATE).getBoolean("swipe", false)) {
			final Dialog warningDialog = new Dialog(this);
			final LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.alert, null);
			((TextView) ll.findViewById(R.id.alertContent)).setText("Mit Wisch-Gesten kannst du zwischen den einzelnen Sprüchen blättern!");
			final CheckBox c = (CheckBox) ll.findViewById(R.id.alertCheckbox);
			c.setText("Nicht wieder anzeigen");
			Button ok = (Button) ll.findViewById(R.id.alertButton);
			ok.setText("OK");
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getSharedPreferences("seen", MODE_PRIVATE).edit().putBoolean("swipe", c.isChecked()).commit();
					warningDialog.dismiss();
				}
			});
			warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			warningDialog.setContentView(ll);
			// Unlike the share warning, this hint can be dismissed with Back. That skips the OK
			// handler, so nothing is saved and the hint appears again on the next launch.
			warningDialog.setCancelable(true);
			warningDialog.show();
		}
	}
}
