/*
 * Common base for the app tests. It uses the Robolectric runner, starts ImageHubServer once per
 * class, and resets the content manager singleton and the favourites table before each test. The
 * static helpers drive screens from the test thread. waitFor alternates idling the main looper
 * with real sleeps so background tasks can finish, click runs whatever the click posted, and rows
 * counts list rows through the adapter.
 */
package com.ixvarix.in;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.masterchecklist.db.DBHelper;
import com.android.masterchecklist.db.DatabaseInfo;

import imagehub.ImageHubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the image API stand-in, with the process-wide state that outlives one
 * test's application (the content manager and the favourites table) started afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startImageApi() throws Exception {
		ImageHubServer.start();
	}

	@Before
	public void clearProcessState() {
		// Clearing the static field makes the next getInstance build a new ContentManager.
		ContentManager.contentManager = null;
		// The DBHelper singleton keeps its database, so the rows are deleted rather than the
		// helper rebuilt.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).delete(
				DatabaseInfo.FAVORITE_TABLE, null, null);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void waitFor(BooleanSupplier condition) {
		// A 15-second real-time deadline. Each pass advances the looper 20 ms and then sleeps 20
		// ms so background threads can run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static HomeActivity startHome() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The number of rows that the list in the given screen holds. */
	static int rows(Fragment fragment) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.lst_videos);
		// A list with no adapter yet counts as 0 rows, so waitFor can poll before the list has
		// loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
