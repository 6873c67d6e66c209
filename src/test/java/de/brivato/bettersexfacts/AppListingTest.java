/*
 * Drives the main menu's back press into StartAppListing and checks the list against the stub
 * server: the rows shown, icon saving, market taps, reuse without the server within a day, a
 * retried download and closing when unreachable. Each test starts from TestApp.reset() and a fresh
 * main activity, and leave() relies on the stop counter not being at a tenth stop.
 */
package de.brivato.bettersexfacts;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.brivato.crossads.App;
import de.brivato.crossads.Config;
import de.brivato.crossads.StartAppListing;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListingTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		main = TestApp.startMain();
	}

	/** Leaves the main menu on a stop that is no tenth one, which opens the app list. */
	private StartAppListing leave() throws Exception {
		main.onBackPressed();
		return TestApp.next(main, StartAppListing.class);
	}

	private static ListView list(StartAppListing listing) {
		// Walks a fixed view tree: the content's first child, then that child's second child is
		// the ListView; a layout change must update this path.
		return (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) listing
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void theListShowsTheOtherAppsWithIconsAndATapOpensTheMarket() throws Exception {
		StartAppListing listing = leave();
		ListView list = list(listing);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			// The app's own package is filtered out, so no row links back to this app.
			assertFalse(((App) adapter.getItem(i)).getPfad().equals(main.getPackageName()));
		}
		View row = adapter.getView(0, null, list);
		// settle() must run before the row's image and the saved icon file are checked, since the
		// icon arrives through queued work.
		TestApp.settle();
		App first = (App) adapter.getItem(0);
		assertEquals(first.getName(), ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		assertEquals(first.getBeschreibung(),
				((TextView) row.findViewById(R.id.item_description)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.item_icon)).getDrawable() instanceof BitmapDrawable);
		assertTrue(listing.getFileStreamPath(first.getImagename() + ".png").exists());

		list.performItemClick(row, 0, 0);
		assertEquals("market://details?id=" + first.getPfad(),
				shadowOf(listing).getNextStartedActivity().getDataString());
		// Without a store app the tap does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes a start with no matching activity throw, so this second
		// click passes only if the tap absorbs that case.
		list.performItemClick(row, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Within a day the list and icons come from what was saved, without the server.
		Config.url = "http://127.0.0.1:1";
		// The unreachable URL proves this listing reads saved data; a fetch attempt would close
		// it, as the last test shows.
		main = TestApp.startMain();
		StartAppListing again = leave();
		assertFalse(again.isFinishing());
		assertEquals(2, list(again).getAdapter().getCount());
	}

	@Test
	public void aListDownloadThatFailsIsTriedAgain() throws Exception {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Capturing the tasks in a list lets the test run them one at a time and change Config.url
		// between the version check and the download.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		main.onBackPressed();
		Robolectric.buildActivity(StartAppListing.class, shadowOf(main).getNextStartedActivity()).setup();
		tasks.remove(0).run();
		String url = Config.url;
		// The version check found a newer list; its download then fails.
		Config.url = "http://127.0.0.1:1";
		shadowOf(Looper.getMainLooper()).idle();
		tasks.remove(0).run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		Config.url = url;
		TestApp.settle();

		// A later start must fetch again and show both apps, so the failed download was not
		// recorded as current.
		main = TestApp.startMain();
		assertEquals(2, list(leave()).getAdapter().getCount());
	}

	@Test
	public void theListClosesWhenTheServerCannotBeReached() throws Exception {
		Config.url = "http://127.0.0.1:1";
		assertTrue(leave().isFinishing());
	}
}
