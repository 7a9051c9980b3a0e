/*
 * Checks favourites from three sides: the star on a master detail, the favourites tab with its
 * sliding rows, and DBDataManager's calls on the Favorite table directly. openDetail taps a master
 * row and returns the detail's star, which the other tests click to add an item.
 */
package com.ixvarix.in;

import static com.ixvarix.in.MasterFragmentTest.list;
import static com.ixvarix.in.MasterFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.masterchecklist.adapter.MasterDetailAdapter;
import com.android.masterchecklist.db.DBDataManager;
import com.android.masterchecklist.model.MasterItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTestBase {

	@Test
	public void theStarAddsOrRemovesTheItemAndShowsItsState() {
		MasterFragment master = (MasterFragment) content(startHome());
		waitFor(() -> rows(master) == 10);
		MasterItem item = ((MasterDetailAdapter) list(master).getAdapter()).getItem(2);
		// The first pass finds the item not yet a favourite and adds it. The second finds it a
		// favourite and removes it, so the drawable, the toast and the table state all swap
		// between passes.
		for (boolean favourite : new boolean[] { false, true }) {
			ImageButton star = openDetail(master, 2);
			assertEquals(favourite ? R.drawable.unfavorite : R.drawable.ico_star,
					shadowOf(star.getDrawable()).getCreatedFromResId());
			click(star);
			assertEquals(favourite ? "Removed from favorites." : "Added in favorites.",
					ShadowToast.getTextOfLatestToast());
			assertEquals(!favourite, DBDataManager.isFavoriteItem(master.getActivity(), item));
			// The master view stays shown after each click.
			assertTrue(shown(master.getView(), R.id.master));
		}
	}

	@Test
	public void theFavouritesTabListsSlidesOpenAndRemoves() {
		HomeActivity home = startHome();
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		// Clicking each returned star adds rows 0 and 3 to the favourites.
		click(openDetail(master, 0));
		click(openDetail(master, 3));

		click(home.findViewById(R.id.swipe_view));
		SwipeFragment favourites = (SwipeFragment) content(home);
		waitFor(() -> rows(favourites) == 2);
		assertEquals("forest-path", text(row(favourites, 0), R.id.text_desc));
		ListView list = list(favourites);
		View cell = list.getChildAt(1);
		// Tapping a cell slides it open and shows view_layer2.
		list.performItemClick(cell, 1, 1);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.view_layer2).getVisibility());

		click(cell.findViewById(R.id.btn_love));
		assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
		// Removing an item reloads the tab. The row that remains is the first favourite,
		// forest-path.
		waitFor(() -> rows(favourites) == 1);
		assertEquals("forest-path", text(row(favourites, 0), R.id.text_desc));

		// Leaving the tab before its favourites are read leaves nothing behind.
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are held back, so the favourites read runs only after the search tab
		// has replaced this one.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		home.findViewById(R.id.swipe_view).performClick();
		click(home.findViewById(R.id.search_view));
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog must not still be showing after the late read has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withNoFavouritesTheTabSaysSo() {
		HomeActivity home = startHome();
		click(home.findViewById(R.id.swipe_view));
		SwipeFragment favourites = (SwipeFragment) content(home);
		waitFor(() -> shown(favourites.getView(), R.id.no_fav_textview));
		assertFalse(shown(favourites.getView(), R.id.lst_videos));
	}

	@Test
	public void theFavoriteTableFindsAndDeletesByItemId() {
		Context app = RuntimeEnvironment.getApplication();
		MasterItem first = item("11"), second = item("12");
		// An empty table gives null, not an empty list.
		assertEquals(null, DBDataManager.getFavoriteItemsList(app));
		assertTrue(DBDataManager.addFavoriteItem(app, first));
		// Adding the same item twice returns true both times.
		assertTrue(DBDataManager.addFavoriteItem(app, first));
		assertTrue(DBDataManager.addFavoriteItem(app, second));
		assertTrue(DBDataManager.isFavoriteItem(app, first));
		// One delete by item id removes every row for that item. Afterwards the item is no longer
		// a favourite, and a second delete reports false.
		assertTrue(DBDataManager.deleteFavoriteItem(app, first));
		assertFalse(DBDataManager.isFavoriteItem(app, first));
		assertFalse(DBDataManager.deleteFavoriteItem(app, first));
		assertEquals(1, DBDataManager.getFavoriteItemsList(app).size());
		assertEquals("file-12", DBDataManager.getFavoriteItemsList(app).get(0).getFilename());
	}

	private static MasterItem item(String id) {
		MasterItem item = new MasterItem();
		item.setId(id);
		item.setFilename("file-" + id);
		return item;
	}

	/** Opens the detail of the row and gives its star. */
	static ImageButton openDetail(MasterFragment master, int position) {
		// performItemClick needs the row's view, which row takes from the list.
		list(master).performItemClick(row(master, position), position, position);
		return (ImageButton) master.getView().findViewById(R.id.btn_love);
	}
}
