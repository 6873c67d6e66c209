/*
 * Drives the app end to end under Robolectric for the tests. reset copies the server's data folder
 * once and repoints the app's and the libraries' static state. startMain launches the launcher
 * activity and blocks until the first import has recorded a database version. open and next follow
 * the intents an activity started and build each next activity, and every helper ends in settle,
 * so assertions see finished background work and the main-thread callbacks it posted. Tests call
 * reset before startMain.
 */
package de.brivato.bettersexfacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.startapp.android.publish.StartAppAd;

import de.brivato.crossads.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the server replacement on a copy of stubs/data, Config.url
 * pointed at it, MainActivity from the launcher intent, and helpers to let the app's background
 * work finish.
 */
class TestApp {

	/**
	 * The temporary copy that the server serves and appends its log lines to; only the first reset
	 * creates it.
	 */
	static File data;
	private static StubServer server;

	/** Resets the state that outlives one test and points Config.url at the server. */
	static void reset() throws Exception {
		// Only the first reset, while server is null, copies and starts the server. Later resets
		// keep both, so lines appended to the copy by earlier tests remain.
		if (server == null) {
			data = Files.createTempDirectory("stubdata").toFile();
			try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
				// Files.walk lists each folder before its contents, so folders exist before their
				// files are copied in. The root maps onto data itself, which already exists, and
				// REPLACE_EXISTING keeps that first copy from failing.
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, data.toPath().resolve(new File("stubs/data").toPath().relativize(p)),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// Port 0 lets the system pick a free port, which url() then reports.
			server = StubServer.start(0, data);
		}
		Config.url = server.url();
		ViewGedichtActivity.gedichtListe = null;
		ViewGedichtActivity.favoritenLoaded = false;
		Session.setActiveSession(null);
		Request.lastUpload = null;
		StartAppAd.shown = 0;
	}

	/** Starts the launcher activity and waits for the first start's import. */
	static MainActivity startMain() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = (MainActivity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
		// Polls every 20 ms, with no time limit, until the import writes a nonzero version.
		while (main.getSharedPreferences("databaseVersion", 0).getInt("version", 0) == 0) {
			Thread.sleep(20);
		}
		settle();
		return main;
	}

	/** Lets queued AsyncTasks finish and the main looper run what they posted, a few rounds deep. */
	static void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only
			// after every task queued before it. Idling the looper then runs what those tasks
			// posted, and the four rounds also cover tasks started from those posts, up to that
			// depth.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the saying at this position of the list of all sayings, as a tap in that list does. */
	static ViewGedichtActivity open(MainActivity main, int position) throws Exception {
		main.findViewById(R.id.allButton).performClick();
		Gedichtuebersicht list = next(main, Gedichtuebersicht.class);
		ListView overView = list.findViewById(R.id.overView);
		// performClick on a row built straight from the adapter runs only that row's own click
		// listener; the ListView's item-click listener is not involved.
		overView.getAdapter().getView(position, null, overView).performClick();
		return next(list, ViewGedichtActivity.class);
	}

	/** Builds and shows the activity that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Takes the intent off Robolectric's queue of started activities, so each call consumes
		// one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}
}
