/*
 * Checks the screen that shows one saying, opened through TestApp from the list of all sayings. It
 * covers the text, counter and sender, swipe navigation with wrap-around, and the swipe hint and
 * share note, which stop appearing once their checkbox is ticked. It also covers the shrinking of
 * long text, the favourite toggle, text-to-speech and the delayed ad. Each test starts from
 * TestApp.reset and a fresh MainActivity, and expected texts come from the same gedichte table the
 * app reads. The "/8" counts match the eight sayings in the served data.
 */
package de.brivato.bettersexfacts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.database.DatabaseAccess;
import de.brivato.views.AutoResizeTextView;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewGedichtTest {

	private MainActivity main;
	private List<Gedicht> all;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		main = TestApp.startMain();
		// Reads every saying in table order; a list position in these tests is an index into this
		// list.
		all = new DatabaseAccess<Gedicht>(main, "gedichte.json", "gedichte", Gedicht.class).getObjectList(null);
	}

	private ViewGedichtActivity open(int position) throws Exception {
		return TestApp.open(main, position);
	}

	private static String text(ViewGedichtActivity view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down, a move at the midpoint and an up over 40 ms at height 300, so only the
	 * horizontal distance from fromX to toX decides whether the screen treats it as a swipe.
	 */
	private static void swipe(ViewGedichtActivity view, float fromX, float toX) {
		View content = view.findViewById(android.R.id.content);
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void aSayingShowsItsTextCounterAndSenderAndSwipesWrapAround() throws Exception {
		ViewGedichtActivity view = open(1);
		assertEquals(all.get(1).getContent(), text(view, R.id.quote));
		// The counter counts down from the end of the list: position p shows (8 - p)/8, so
		// position 1 gives 7/8.
		assertEquals("7/8", text(view, R.id.counter));
		// Position 1 has no sender, and the view then shows an empty line rather than the
		// "Eingesendet von: " prefix.
		assertEquals("", all.get(1).getSubmitter());
		assertEquals("", text(view, R.id.submitter));

		// A leftward drag of 300 px steps to the lower list position: 1 goes to 0, and 0 wraps to
		// 7, shown as 1/8. A rightward drag steps up, with 7 wrapping to 0.
		swipe(view, 400, 100);
		assertEquals(all.get(0).getContent(), text(view, R.id.quote));
		assertEquals("8/8", text(view, R.id.counter));
		assertEquals("Eingesendet von: " + all.get(0).getSubmitter(), text(view, R.id.submitter));
		swipe(view, 400, 100);
		assertEquals(all.get(7).getContent(), text(view, R.id.quote));
		assertEquals("1/8", text(view, R.id.counter));
		swipe(view, 100, 400);
		assertEquals(all.get(0).getContent(), text(view, R.id.quote));
		// A short drag is no swipe.
		swipe(view, 300, 280);
		assertEquals(all.get(0).getContent(), text(view, R.id.quote));

		view.findViewById(R.id.shuffle).performClick();
		String shown = text(view, R.id.quote);
		// Shuffle shows a saying at an unknown position, so the loop finds it by its text and the
		// counter is checked against (8 - position). A text missing from all would run past the
		// end and fail with an index error.
		int position = 0;
		while (!all.get(position).getContent().equals(shown)) {
			position++;
		}
		assertEquals((8 - position) + "/8", text(view, R.id.counter));
	}

	@Test
	public void theSwipeHintShowsUntilItIsTickedOff() throws Exception {
		open(0);
		// Opening a saying shows the hint on its own.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals("Mit Wisch-Gesten kannst du zwischen den einzelnen Sprüchen blättern!",
				((TextView) hint.findViewById(R.id.alertContent)).getText().toString());
		// Closing without ticking the box only dismisses the hint, so the next open shows a new
		// one.
		hint.findViewById(R.id.alertButton).performClick();
		assertFalse(hint.isShowing());
		open(1);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != hint && again.isShowing());
		((CheckBox) again.findViewById(R.id.alertCheckbox)).setChecked(true);
		again.findViewById(R.id.alertButton).performClick();
		// After the box was ticked, opening a saying through the continue button shows no dialog,
		// so the latest dialog is still the ticked hint.
		main.findViewById(R.id.continue_).performClick();
		TestApp.next(main, ViewGedichtActivity.class);
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void longTextIsShrunkToFitTheQuoteView() throws Exception {
		AutoResizeTextView quote = open(0).findViewById(R.id.quote);
		float fullSize = quote.getTextSize();
		// Twelve lines cannot fit at the full size, so resizeText lowers it. The short text
		// afterwards brings the size back to exactly the original, compared with a delta of 0.
		quote.setText("Eins\nZwei\nDrei\nVier\nFünf\nSechs\nSieben\nAcht\nNeun\nZehn\nElf\nZwölf");
		quote.resizeText();
		assertTrue(quote.getTextSize() < fullSize);
		quote.setText("Kurz");
		quote.resizeText();
		assertEquals(fullSize, quote.getTextSize(), 0);
	}

	@Test
	public void theFavButtonAddsAndRemovesTheFavourite() throws Exception {
		// The favourites table, read directly to check what the button wrote; the first assertion
		// expects it to start empty.
		DatabaseAccess<Favorit> favoriten = new DatabaseAccess<Favorit>(main, "favoriten", "favoriten", Favorit.class);
		ViewGedichtActivity view = open(2);
		ImageView fav = view.findViewById(R.id.fav);
		assertEquals(R.drawable.button_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertEquals("Favorit hinzugefügt!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_fav_an, shadowOf(fav.getDrawable()).getCreatedFromResId());
		// The stored favourite refers to the saying by that saying's id, kept in contentid.
		assertEquals(all.get(2).getId(), favoriten.getObjectList(null).get(0).getContentid());

		// Shown again, the saying reads its state from the table.
		ImageView reopened = open(2).findViewById(R.id.fav);
		assertEquals(R.drawable.button_fav_an, shadowOf(reopened.getDrawable()).getCreatedFromResId());
		reopened.performClick();
		assertEquals("Favorit entfernt!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_fav, shadowOf(reopened.getDrawable()).getCreatedFromResId());
		assertEquals(0, favoriten.getObjectList(null).size());
	}

	@Test
	public void shareAsTextShowsTheNoteUntilTickedOffThenSendsText() throws Exception {
		ViewGedichtActivity view = open(4);
		// Dismisses the swipe hint that opening shows, so the next latest dialog is the share
		// note.
		ShadowDialog.getLatestDialog().dismiss();
		view.findViewById(R.id.smsshare).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		// Nothing has been sent while the note is up.
		assertNull(shadowOf(view).peekNextStartedActivity());
		((CheckBox) note.findViewById(R.id.alertCheckbox)).setChecked(true);
		note.findViewById(R.id.alertButton).performClick();
		// Confirming with the box ticked sends the saying as plain text through ACTION_SEND.
		Intent share = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(all.get(4).getContent(), share.getStringExtra(Intent.EXTRA_TEXT));

		view.findViewById(R.id.smsshare).performClick();
		// Once ticked, the note is not shown again: the latest dialog is still the old one, and
		// the share starts at once.
		assertSame(note, ShadowDialog.getLatestDialog());
		assertEquals(Intent.ACTION_SEND, shadowOf(view).getNextStartedActivity().getAction());
	}

	@Test
	public void speakReadsTheSayingInGermanWhenTheEngineHasIt() throws Exception {
		// Tells the shadow engine that German (Germany) is available; after init the screen is
		// expected to set plain German.
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		ViewGedichtActivity view = open(1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test delivers the engine's init result itself, through the listener the screen
		// registered.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		view.findViewById(R.id.speak).performClick();
		assertEquals(all.get(1).getContent(), shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.GERMAN, shadowOf(tts).getCurrentLanguage());

		ViewGedichtActivity failed = open(2);
		TextToSpeech broken = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// After a failed init, the speak button speaks nothing.
		shadowOf(broken).getOnInitListener().onInit(TextToSpeech.ERROR);
		failed.findViewById(R.id.speak).performClick();
		assertNull(shadowOf(broken).getLastSpokenText());
	}

	@Test
	public void everyThirtiethViewShowsAnAdThreeSecondsLater() throws Exception {
		// Starts the view counter at 28: opening counts 29 and the swipe counts 30, the 30th view.
		main.getSharedPreferences("views", 0).edit().putInt("views", 28).commit();
		ViewGedichtActivity view = open(0);
		swipe(view, 100, 400);
		assertEquals(30, main.getSharedPreferences("views", 0).getInt("views", 0));
		// The ad waits on the main looper: none has shown after 2900 ms, and one has once 3100 ms
		// have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(0, StartAppAd.shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, StartAppAd.shown);
		// The 31st view schedules no ad, so the count stays 1 even after 4 s.
		swipe(view, 100, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, StartAppAd.shown);
	}
}
