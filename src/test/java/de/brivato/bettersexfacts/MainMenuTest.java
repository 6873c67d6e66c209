/*
 * Starts MainActivity against the stub server through TestApp and checks each menu entry end to
 * end: the first-start import and font, version-gated reimport and registration, the all and
 * favourites lists, shuffle, continue, submission and the rating prompt on back. Shared
 * preferences steer several paths: databaseVersion and appVersion hold the last handled version,
 * last holds lastseen for resuming, and counter holds stops and rated for the back press. Tests
 * write these values directly to reach a path instead of repeating app usage.
 */
package de.brivato.bettersexfacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.crossads.StartAppListing;
import de.brivato.database.DatabaseAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MainActivity main;
	private DatabaseAccess<Gedicht> gedichte;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		main = TestApp.startMain();
		// Opens the same database file the app imports into, which is named after the asset.
		gedichte = new DatabaseAccess<Gedicht>(main, "gedichte.json", "gedichte", Gedicht.class);
	}

	@Test
	public void startShowsTheMenuImportsTheSayingsAndSetsTheFont() {
		for (int id : new int[] { R.id.favButton, R.id.allButton, R.id.shuffle, R.id.continue_, R.id.einsButton }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// The start replaces Typeface.MONOSPACE with the bundled font, which the shadow reports by
		// its asset name.
		assertEquals("font.ttf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
		assertEquals(8, gedichte.getObjectList(null).size());
		assertEquals("Anna", gedichte.getSingleObjectById(1).getSubmitter());
		// An empty list, not null, shows the favourites table was created on start.
		assertEquals(0, new DatabaseAccess<Favorit>(main, "favoriten", "favoriten", Favorit.class)
				.getObjectList(null).size());
	}

	@Test
	public void sayingsAreImportedAgainOnlyForANewerVersion() throws Exception {
		String original = gedichte.getSingleObjectById(2).getContent();
		gedichte.upDateObjectInDatabase(2, "content", "geändert");
		// The stored version is unchanged, so the restart must not reimport and the local edit
		// survives.
		TestApp.startMain();
		assertEquals("geändert", gedichte.getSingleObjectById(2).getContent());

		// Resetting databaseVersion to 0 makes the next start see an older version and reimport,
		// which restores the original text without duplicating rows.
		main.getSharedPreferences("databaseVersion", 0).edit().putInt("version", 0).commit();
		TestApp.startMain();
		assertEquals(original, gedichte.getSingleObjectById(2).getContent());
		assertEquals(8, gedichte.getObjectList(null).size());
	}

	@Test
	public void listAllShowsEveryPreviewAndATapOpensTheSaying() throws Exception {
		main.findViewById(R.id.allButton).performClick();
		Gedichtuebersicht list = TestApp.next(main, Gedichtuebersicht.class);
		assertEquals(R.drawable.bg_liste_alle,
				shadowOf(list.findViewById(R.id.gedichtliste_main).getBackground()).getCreatedFromResId());
		ListView overView = list.findViewById(R.id.overView);
		List<Gedicht> all = gedichte.getObjectList(null);
		assertEquals(all.size(), overView.getAdapter().getCount());
		for (int i = 0; i < all.size(); i++) {
			String preview = ((TextView) overView.getAdapter().getView(i, null, overView)
					.findViewById(R.id.itemtitle)).getText().toString();
			// Each preview is the start of the saying plus " ...", even when nothing was cut.
			assertTrue(preview.endsWith(" ..."));
			// Four characters are removed: the space and the three dots.
			String cut = preview.substring(0, preview.length() - 4);
			assertTrue(all.get(i).getContent().startsWith(cut));
			// A shortened preview ends before a space, so no word is split.
			if (cut.length() < all.get(i).getContent().length()) {
				assertEquals(' ', all.get(i).getContent().charAt(cut.length()));
			}
		}
		// Clicking row 3 must open the saying at index 3 of the same unfiltered list.
		overView.getAdapter().getView(3, null, overView).performClick();
		ViewGedichtActivity view = TestApp.next(list, ViewGedichtActivity.class);
		assertEquals(all.get(3).getContent(), ((TextView) view.findViewById(R.id.quote)).getText().toString());
	}

	@Test
	public void favouritesListShowsOnlyFavouritesOrClosesWhenThereAreNone() throws Exception {
		main.findViewById(R.id.favButton).performClick();
		Gedichtuebersicht empty = TestApp.next(main, Gedichtuebersicht.class);
		// With no favourites the list screen shows a toast and finishes itself instead of showing
		// an empty list.
		assertEquals("Du hast keine Favoriten", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		DatabaseAccess<Favorit> favoriten = new DatabaseAccess<Favorit>(main, "favoriten", "favoriten", Favorit.class);
		for (int id : new int[] { 5, 3 }) {
			Favorit favorit = new Favorit();
			favorit.setContentid(id);
			favoriten.addObjectToDatabase(favorit);
		}
		main.findViewById(R.id.favButton).performClick();
		Gedichtuebersicht list = TestApp.next(main, Gedichtuebersicht.class);
		assertFalse(list.isFinishing());
		assertEquals(R.drawable.bg_liste_fav,
				shadowOf(list.findViewById(R.id.gedichtliste_main).getBackground()).getCreatedFromResId());
		ListView overView = list.findViewById(R.id.overView);
		assertEquals(2, overView.getAdapter().getCount());
		// The favourites were added as 5, then 3, yet 3 comes first, so the list is ordered by
		// saying id, not by insertion.
		assertEquals(3, ((Gedicht) overView.getAdapter().getItem(0)).getId());
		assertEquals(5, ((Gedicht) overView.getAdapter().getItem(1)).getId());

		overView.getAdapter().getView(1, null, overView).performClick();
		ViewGedichtActivity view = TestApp.next(list, ViewGedichtActivity.class);
		assertEquals(gedichte.getSingleObjectById(5).getContent(),
				((TextView) view.findViewById(R.id.quote)).getText().toString());
		assertEquals("1/2", ((TextView) view.findViewById(R.id.counter)).getText().toString());

		// A favourite removed there is gone when the favourites are opened again.
		view.findViewById(R.id.fav).performClick();
		// Reopening from the menu rebuilds the list from the table, so the removal shows without a
		// restart.
		main.findViewById(R.id.favButton).performClick();
		Gedichtuebersicht again = TestApp.next(main, Gedichtuebersicht.class);
		ListView left = again.findViewById(R.id.overView);
		left.getAdapter().getView(0, null, left).performClick();
		ViewGedichtActivity only = TestApp.next(again, ViewGedichtActivity.class);
		assertEquals(gedichte.getSingleObjectById(3).getContent(),
				((TextView) only.findViewById(R.id.quote)).getText().toString());
		assertEquals("1/1", ((TextView) only.findViewById(R.id.counter)).getText().toString());
	}

	@Test
	public void shuffleOpensARandomSayingFromTheWholeList() throws Exception {
		// A list left with favourites only is replaced by all sayings before the pick.
		ViewGedichtActivity.gedichtListe = gedichte.getObjectList("id = 4");
		// These statics are shared across ViewGedichtActivity instances; setting them here fakes a
		// viewer left on favourites.
		ViewGedichtActivity.favoritenLoaded = true;
		main.findViewById(R.id.shuffle).performClick();
		TestApp.settle();
		assertEquals(8, ViewGedichtActivity.gedichtListe.size());
		assertFalse(ViewGedichtActivity.favoritenLoaded);
		// Peeking leaves the intent queued, so TestApp.next can still start the viewer from it.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		// The "json" extra holds an index into gedichtListe, which must fall within 0 to 7 for the
		// 8 sayings.
		int index = intent.getIntExtra("json", -1);
		assertTrue(index >= 0 && index < 8);
		ViewGedichtActivity view = TestApp.next(main, ViewGedichtActivity.class);
		assertEquals(ViewGedichtActivity.gedichtListe.get(index).getContent(),
				((TextView) view.findViewById(R.id.quote)).getText().toString());
	}

	@Test
	public void continueReopensTheLastSayingShownOrTheFirst() throws Exception {
		// With no lastseen stored, continue falls back to saying id 1.
		main.findViewById(R.id.continue_).performClick();
		ViewGedichtActivity first = TestApp.next(main, ViewGedichtActivity.class);
		assertEquals(gedichte.getSingleObjectById(1).getContent(),
				((TextView) first.findViewById(R.id.quote)).getText().toString());

		// A stored lastseen of 6 must reopen saying 6.
		main.getSharedPreferences("last", 0).edit().putInt("lastseen", 6).commit();
		main.findViewById(R.id.continue_).performClick();
		ViewGedichtActivity last = TestApp.next(main, ViewGedichtActivity.class);
		assertEquals(gedichte.getSingleObjectById(6).getContent(),
				((TextView) last.findViewById(R.id.quote)).getText().toString());
	}

	@Test
	public void startRegistersOncePerNewVersion() throws Exception {
		File users = new File(TestApp.data, "received-users.log");
		// The stub server logs each registration as one line, so counting lines counts
		// registrations.
		List<String> lines = Files.readAllLines(users.toPath());
		assertEquals("1\tde.brivato.bettersexfacts", lines.get(lines.size() - 1));
		TestApp.startMain();
		// An unchanged appVersion means the restart must not register again.
		assertEquals(lines.size(), Files.readAllLines(users.toPath()).size());

		// Resetting appVersion to 0 makes the next start register once more, adding exactly one
		// line.
		main.getSharedPreferences("appVersion", 0).edit().putInt("version", 0).commit();
		TestApp.startMain();
		assertEquals(lines.size() + 1, Files.readAllLines(users.toPath()).size());
	}

	@Test
	public void submitSendsTheSayingAndTellsTheOutcome() throws Exception {
		submit("Paula", "Ohne Fleiß kein Preis.");
		assertEquals("Einsendung erhalten, vielen Dank!", ShadowToast.getTextOfLatestToast());
		List<String> quotes = Files.readAllLines(new File(TestApp.data, "received-quotes.log").toPath());
		// The stub logs each quote tab-separated, with the name first and the text last.
		assertEquals("Paula\tde.brivato.bettersexfacts\tOhne Fleiß kein Preis.", quotes.get(quotes.size() - 1));

		// An empty saying must end in the error toast.
		submit("Paula", "");
		assertEquals("Es ist ein Fehler aufgetreten!", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.einsButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The second button only has to close the dialog.
		buttons(dialog).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
	}

	private void submit(String name, String text) throws Exception {
		main.findViewById(R.id.einsButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The form is the button row's parent; its first two children are the name and text
		// fields.
		ViewGroup form = (ViewGroup) buttons(dialog).getParent();
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(text);
		buttons(dialog).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		TestApp.settle();
	}

	private static ViewGroup buttons(Dialog dialog) {
		// The dialog's content holds the form, whose third child is the button row; a layout
		// change must keep this order.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) form.getChildAt(2);
	}

	@Test
	public void backAsksForARatingOnEveryTenthStop() throws Exception {
		// Setting stops to 10 makes this back press a tenth stop, which asks for a rating while
		// rated is false.
		main.getSharedPreferences("counter", 0).edit().putInt("stops", 10).commit();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchtest du diese App mit 5 Sternen bewerten?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle();
		assertEquals("market://details?id=de.brivato.bettersexfacts",
				shadowOf(main).getNextStartedActivity().getDataString());
		// Answering yes records rated, so later tenth stops skip the prompt.
		assertTrue(main.getSharedPreferences("counter", 0).getBoolean("rated", false));
		assertTrue(main.isFinishing());

		// Once rated, the tenth stop opens the app list instead.
		MainActivity again = TestApp.startMain();
		again.getSharedPreferences("counter", 0).edit().putInt("stops", 20).commit();
		again.onBackPressed();
		assertEquals(StartAppListing.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		// Each back press counts a stop: 20 becomes 21.
		assertEquals(21, again.getSharedPreferences("counter", 0).getInt("stops", 0));
	}

	@Test
	public void jaWithoutAStoreAppStillCloses() throws Exception {
		// With activity checking on, the market intent finds no activity, yet the app must still
		// finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.getSharedPreferences("counter", 0).edit().putInt("stops", 10).commit();
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void otherStopsOpenTheAppListAndNeinJustCloses() throws Exception {
		main.onBackPressed();
		// A fresh counter is at no tenth stop, so back goes straight to the app list with no
		// prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(StartAppListing.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		MainActivity again = TestApp.startMain();
		// 30 is also a tenth stop, and rated is still false here, so the prompt appears.
		again.getSharedPreferences("counter", 0).edit().putInt("stops", 30).commit();
		again.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.settle();
		// Nein starts nothing and leaves rated false; it only finishes.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
		assertFalse(again.getSharedPreferences("counter", 0).getBoolean("rated", false));
	}
}
