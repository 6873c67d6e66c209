/*
 * Opens a saying through TestApp and checks both share screens: ShareWithFacebook shows the
 * picture and a confirm dialog, while FacebookShare uploads straight away. Request.lastUpload and
 * the active Session show whether an upload happened and what sign-in state remains. settle() must
 * run before they are checked so that queued work finishes.
 */
package de.brivato.bettersexfacts;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;

import de.brivato.libraryproject.share.FacebookShare;
import de.brivato.libraryproject.share.ShareWithFacebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private ViewGedichtActivity view;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		view = TestApp.open(TestApp.startMain(), 0);
	}

	/** The share dialog's column: the question, JA, Nein and "Benutzer wechseln". */
	private ShareWithFacebook openShare() throws Exception {
		view.findViewById(R.id.fbshare).performClick();
		ShareWithFacebook share = TestApp.next(view, ShareWithFacebook.class);
		// The root view being shown proves the share screen drew its window before the dialog is
		// checked.
		assertTrue(share.findViewById(android.R.id.content).getRootView().isShown());
		return share;
	}

	private static ViewGroup shareDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog content's first child is the column; the child indexes used below depend on
		// its order.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void facebookShareShowsThePictureAsksAndUploadsOnJa() throws Exception {
		ShareWithFacebook share = openShare();
		// The picture sits as the background of the content's first child and must be a bitmap.
		assertTrue(((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0)
				.getBackground() instanceof BitmapDrawable);
		ViewGroup column = shareDialog();
		assertEquals("Möchtest du als 'Max Mustermann' teilen?",
				((TextView) column.getChildAt(0)).getText().toString());
		assertTrue(column.getChildAt(1).isEnabled());
		column.getChildAt(1).performClick();
		TestApp.settle();
		assertEquals("Erfolgreich geteilt!", ShadowToast.getTextOfLatestToast());
		// A non-null lastUpload shows the picture was sent; Nein must leave it null.
		assertNotNull(Request.lastUpload);
		assertTrue(share.isFinishing());
	}

	@Test
	public void neinClosesWithoutUploadAndSwitchingUserSignsInAgain() throws Exception {
		ShareWithFacebook share = openShare();
		shareDialog().getChildAt(2).performClick();
		TestApp.settle();
		assertTrue(share.isFinishing());
		assertNull(Request.lastUpload);

		ShareWithFacebook switching = openShare();
		Dialog first = ShadowDialog.getLatestDialog();
		// Benutzer wechseln closes the first dialog and opens a new one after signing in again,
		// while the screen stays open.
		shareDialog().getChildAt(3).performClick();
		TestApp.settle();
		assertFalse(first.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() != first);
		assertEquals("Möchtest du als 'Max Mustermann' teilen?",
				((TextView) shareDialog().getChildAt(0)).getText().toString());
		assertFalse(switching.isFinishing());
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void aRotationKeepsOneShareDialog() throws Exception {
		view.findViewById(R.id.fbshare).performClick();
		ActivityController<ShareWithFacebook> controller = Robolectric.buildActivity(ShareWithFacebook.class,
				shadowOf(view).getNextStartedActivity()).setup();
		TestApp.settle();
		// Counting the dialogs shown before the rotation lets the test prove that recreate adds
		// exactly one, not a duplicate.
		int shown = ShadowDialog.getShownDialogs().size();
		controller.recreate();
		TestApp.settle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Möchtest du als 'Max Mustermann' teilen?",
				((TextView) shareDialog().getChildAt(0)).getText().toString());
	}

	@Test
	public void aMissingBackgroundLeavesThePictureWithTextOnly() throws Exception {
		// This background resource does not exist, yet both share screens must still upload.
		Intent intent = new Intent().putExtra("backgroundBMP",
				"android.resource://" + view.getPackageName() + "/drawable/nosuchpicture").putExtra("textToShare", "Text");
		Robolectric.buildActivity(ShareWithFacebook.class, intent.setClass(view, ShareWithFacebook.class)).setup();
		TestApp.settle();
		shareDialog().getChildAt(1).performClick();
		TestApp.settle();
		assertNotNull(Request.lastUpload);
		// Clearing lastUpload lets the second check prove that FacebookShare uploaded on its own.
		Request.lastUpload = null;
		Robolectric.buildActivity(FacebookShare.class, intent.setClass(view, FacebookShare.class)).setup();
		TestApp.settle();
		assertNotNull(Request.lastUpload);
	}

	@Test
	public void facebookShareStartedByIntentUploadsAndCloses() throws Exception {
		// Given only a background, FacebookShare uploads at once and then finishes.
		Intent intent = new Intent(view, FacebookShare.class).putExtra("backgroundBMP",
				"android.resource://" + view.getPackageName() + "/drawable/bg_share");
		FacebookShare share = Robolectric.buildActivity(FacebookShare.class, intent).setup().get();
		TestApp.settle();
		assertEquals("Erfolgreich geteilt!", ShadowToast.getTextOfLatestToast());
		assertNotNull(Request.lastUpload);
		assertTrue(share.isFinishing());
		// Publishing must have left the publish_actions permission granted on the active session.
		assertTrue(Session.getActiveSession().isPermissionGranted("publish_actions"));
	}
}
