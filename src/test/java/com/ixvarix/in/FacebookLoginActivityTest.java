package com.ixvarix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FacebookLoginActivityTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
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
		assertFalse(new File(app.getFilesDir(), "Ixvarix/http_www.imagehub.example_files_forest-path.jpg")
				.exists());
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void aSavedTokenIsKeptUntilItExpires() {
		app.getFileStreamPath("Ixvarix").mkdirs();
		Intent intent = new Intent(app, FacebookLoginActivity.class)
				.putExtra("photoUrl", "http://www.imagehub.example/files/red-fox.jpg")
				.putExtra("photoTitle", "red-fox");
		long later = System.currentTimeMillis() + 60000;
		credentials.edit().putString("access_token", "saved").putLong("expires_in", later).commit();
		post(intent);
		assertEquals("Success - Photo posted to facebook wall", ShadowToast.getTextOfLatestToast());
		assertEquals("saved", credentials.getString("access_token", null));

		credentials.edit().putLong("expires_in", System.currentTimeMillis() - 1).commit();
		post(intent);
		assertNotEquals("saved", credentials.getString("access_token", null));
	}

	private static FacebookLoginActivity post(Intent intent) {
		FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, intent)
				.setup().get();
		waitFor(facebook::isFinishing);
		return facebook;
	}
}
