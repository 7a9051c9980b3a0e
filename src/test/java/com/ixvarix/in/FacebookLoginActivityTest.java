/*
 * Checks photo posting through FacebookLoginActivity: starting it from a detail screen, reusing or
 * renewing a saved access token, refusing data that is not an image, and finishing a post after
 * its screen is destroyed. post builds the activity from an intent and waits until it finishes;
 * photo builds that intent with the url and title extras.
 */
package com.ixvarix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class FacebookLoginActivityTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The settings file where the activity keeps access_token and expires_in.
	 */
	private final SharedPreferences credentials = app.getSharedPreferences("facebook-credentials",
			Context.MODE_PRIVATE);

	@Test
	public void theDetailSignsInDownloadsAndPostsThePhoto() {
		HomeActivity home = startHome();
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		FavouritesTest.openDetail(master, 0);
		click(master.getView().findViewById(R.id.btn_fb));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("forest-path", intent.getStringExtra("photoTitle"));

		FacebookLoginActivity facebook = post(intent);
		assertEquals("Success - Photo posted to facebook wall", ShadowToast.getTextOfLatestToast());
		assertTrue(credentials.getString("access_token", null) != null);
		// The photo downloaded for the post is deleted once it has been posted.
		assertFalse(new File(app.getFilesDir(), "Ixvarix/http_www.imagehub.example_files_forest-path.jpg")
				.exists());
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void aSavedTokenIsKeptUntilItExpires() {
		Intent intent = photo("red-fox");
		long later = System.currentTimeMillis() + 60000;
		// expires_in holds an absolute time in milliseconds. Setting it a minute ahead keeps the
		// saved token in use.
		credentials.edit().putString("access_token", "saved").putLong("expires_in", later).commit();
		post(intent);
		assertEquals("Success - Photo posted to facebook wall", ShadowToast.getTextOfLatestToast());
		assertEquals("saved", credentials.getString("access_token", null));

		// A time one millisecond in the past makes the token expired, so signing in replaces it.
		credentials.edit().putLong("expires_in", System.currentTimeMillis() - 1).commit();
		post(intent);
		assertNotEquals("saved", credentials.getString("access_token", null));
	}

	@Test
	public void aPhotoThatIsNoImageIsNotPosted() {
		// With invalid data refused, the shadow BitmapFactory gives no bitmap for bytes that are
		// not an image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		post(photo("no-such-photo"));
		assertEquals("Error - Photo image not created.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPostThatAnswersAfterTheScreenIsGoneStillEnds() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are collected rather than run, so the test decides when the download
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<FacebookLoginActivity> screen = Robolectric
				.buildActivity(FacebookLoginActivity.class, photo("red-fox")).setup();
		// Runs the first queued background task, which is the download.
		background.remove(0).run();
		// The downloaded photo goes to the post; the screen is gone before the post answers.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the download's result on the main thread; this starts the post before the screen is
		// destroyed.
		main.runOneTask();
		screen.destroy();
		main.idle();
		assertEquals("Success - Photo posted to facebook wall", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getFilesDir(), "Ixvarix/http_www.imagehub.example_files_red-fox.jpg")
				.exists());
	}

	private Intent photo(String name) {
		// getFileStreamPath gives a file inside the files folder, so this makes the Ixvarix folder
		// that the photo is saved into.
		app.getFileStreamPath("Ixvarix").mkdirs();
		return new Intent(app, FacebookLoginActivity.class)
				.putExtra("photoUrl", "http://www.imagehub.example/files/" + name + ".jpg")
				.putExtra("photoTitle", name);
	}

	private static FacebookLoginActivity post(Intent intent) {
		FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, intent)
				.setup().get();
		waitFor(facebook::isFinishing);
		return facebook;
	}
}
