/*
 * Starts the app under Robolectric against a local stub server. It points Config.url at the
 * server, builds the activity named by the launcher intent, then polls until the stored database
 * version equals the package's versionCode, which marks a finished import. After that it drains
 * the serial AsyncTask executor and the main looper so that queued work ends before the imported
 * sayings are counted and the server is stopped.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.crossads.Config;
import de.brivato.database.DatabaseAccess;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric, the app's host here, launches the activity of the
 * manifest's launcher intent as Android does, with the server replacement from stubs/ on
 * 127.0.0.1, waits for the first start's import and leaves the app on its main menu.
 * Run it with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Config.url must be set before the activity is built, because launching starts network
		// work; server.url() gives the address the server is bound to.
		StubServer server = StubServer.start(0, new File("stubs/data"));
		Config.url = server.url();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
		int versionCode = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0).versionCode;
		while (context.getSharedPreferences("databaseVersion", 0).getInt("version", 0) != versionCode) {
			Thread.sleep(50);
		}
		// The registration runs on the AsyncTask executor: wait for it too.
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks in order, so once this task counts down, every task
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
		int sayings = new DatabaseAccess<Gedicht>(activity, "gedichte.json", "gedichte",
				Gedicht.class).getObjectList(null).size();
		System.out.println(activity.getClass().getSimpleName() + " is on its main menu with "
				+ sayings + " sayings imported; server replacement at " + server.url());
		server.stop();
	}
}
