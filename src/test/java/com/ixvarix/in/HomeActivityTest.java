/*
 * Drives HomeActivity through its four tabs and the dialog that the back key opens. TABS and
 * SCREENS are parallel arrays: index i pairs a tab's view id with the fragment class that tab must
 * show, so the two must stay in the same order. pressBackThen opens the dialog and presses one of
 * its buttons, and assertHighlighted checks every tab's background at once rather than only the
 * one that was tapped.
 */
package com.ixvarix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestBase {

	private static final int[] TABS = { R.id.master_view, R.id.swipe_view, R.id.check_view,
			R.id.search_view };
	private static final Class<?>[] SCREENS = { MasterFragment.class, SwipeFragment.class,
			CheckListFragment.class, SearchFragment.class };

	@Test
	public void startOpensTheMasterTabHighlightedAndMakesTheFolder() {
		HomeActivity home = startHome();
		assertTrue(content(home) instanceof MasterFragment);
		assertHighlighted(home, R.id.master_view);
		assertTrue(home.getFileStreamPath("Ixvarix").isDirectory());
	}

	@Test
	public void eachTabSwitchesTheContentAndTheHighlight() {
		HomeActivity home = startHome();
		// Walks from the Search tab back to the Master tab, so every click changes the screen,
		// including the last one, which returns to the Master tab that start had already shown.
		for (int i = TABS.length - 1; i >= 0; i--) {
			click(home.findViewById(TABS[i]));
			assertTrue(SCREENS[i].isInstance(content(home)));
			assertHighlighted(home, TABS[i]);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		HomeActivity home = startHome();
		pressBackThen(home, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(home.isFinishing());

		pressBackThen(home, DialogInterface.BUTTON_NEGATIVE);
		// getNextStartedActivity takes the intent off Robolectric's queue, so the later checks in
		// this test see only intents started after this one.
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.ixvarix.in", store.getDataString());

		pressBackThen(home, DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateWithoutNetworkOnlySaysSo() {
		HomeActivity home = startHome();
		// With no active network the same negative button only shows the toast, and the queue of
		// started activities stays empty.
		shadowOf((ConnectivityManager) home.getSystemService(HomeActivity.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		pressBackThen(home, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	private static void pressBackThen(HomeActivity home, int button) {
		home.onBackPressed();
		// ShadowAlertDialog gives the most recently shown dialog, so each call acts on the dialog
		// that this back press opened and not on an earlier one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.getButton(button));
	}

	private static void assertHighlighted(HomeActivity home, int selected) {
		for (int tab : TABS) {
			View view = home.findViewById(tab);
			// The cast assumes each tab's background is a plain ColorDrawable; any other drawable
			// fails the test with a ClassCastException rather than a failed assertion.
			int background = ((ColorDrawable) view.getBackground()).getColor();
			int expected = home.getResources().getColor(tab == selected ? R.color.purple : R.color.gray_35);
			assertEquals(expected, background);
		}
	}
}
