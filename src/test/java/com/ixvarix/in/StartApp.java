/*
 * Prints what the screen shows once the app has loaded. start polls the main looper until the
 * Master list has children or the empty message is shown, for at most 1000 tries of 20 ms, about
 * 20 seconds, and then print walks the decor view depth first.
 */
package com.ixvarix.in;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import imagehub.ImageHubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host of the README's start command, not a test: it starts the image API stand-in, launches
 * HomeActivity under Robolectric as the launcher would, waits for the Master list and prints the
 * text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ImageHubServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lst_videos);
		View empty = home.findViewById(R.id.no_contents_textview);
		// If neither condition is met in time, the loop just ends and whatever is on screen is
		// printed; nothing fails.
		for (int i = 0; i < 1000 && list.getChildCount() == 0 && !empty.isShown(); i++) {
			Thread.sleep(20);
			// Idling runs the queued main-thread work, without which the fetched page would never
			// reach the list.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("==== Ixvarix, as the screen shows it ====");
		print(home.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with everything inside it.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
			if (view instanceof ListView) {
				// A dashed line after each list's rows marks where that list ends.
				System.out.println("----");
			}
		}
	}
}
