/*
 * Checks SearchFragment as reached from the Search tab. A query is sent with the enter key or the
 * search button, and its results fill the same list view id that the Master list uses, so
 * MasterFragmentTest's row, list and scrollToEnd helpers work here unchanged. Each test starts a
 * fresh HomeActivity through openSearch.
 */
package com.ixvarix.in;

import static com.ixvarix.in.MasterFragmentTest.row;
import static com.ixvarix.in.MasterFragmentTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchFragmentTest extends AppTestBase {

	private static SearchFragment openSearch() {
		HomeActivity home = startHome();
		click(home.findViewById(R.id.search_view));
		return (SearchFragment) content(home);
	}

	@Test
	public void enterListsTheResultsAndScrollingAppendsTheNextPage() {
		SearchFragment search = openSearch();
		EditText field = (EditText) search.getView().findViewById(R.id.search_edittext);
		field.setText("a");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(search) == 10);
		assertEquals("Search result for 'a'", text(search.getView(), R.id.result_textview));
		// After a search the field is emptied, while the heading keeps the query as it was typed.
		assertEquals("", field.getText().toString());

		scrollToEnd(search);
		waitFor(() -> rows(search) == 20 && !shown(search.getView(), R.id.loading_view));

		// A new search of as many rows as the last one had at its page fetch still pages on.
		field.setText("e");
		// The second query goes through the button, so both ways of searching are shown to page
		// on.
		click(search.getView().findViewById(R.id.btn_search));
		waitFor(() -> rows(search) == 10);
		scrollToEnd(search);
		waitFor(() -> rows(search) == 20 && !shown(search.getView(), R.id.loading_view));
	}

	@Test
	public void theButtonSearchesAnyCaseAndAnEmptyFieldOnlyAsks() {
		SearchFragment search = openSearch();
		View root = search.getView();
		click(root.findViewById(R.id.btn_search));
		assertEquals(search.getString(R.string.enter_search_text), ShadowToast.getTextOfLatestToast());
		// With an empty field only the toast appears and nothing is fetched, so the list stays at
		// 0 rows.
		assertEquals(0, rows(search));

		((EditText) root.findViewById(R.id.search_edittext)).setText("MOON");
		click(root.findViewById(R.id.btn_search));
		// The upper-case query finds the single full-moon item, so the match does not depend on
		// case.
		waitFor(() -> rows(search) == 1);
		assertEquals("Search result for 'MOON'", text(root, R.id.result_textview));
		assertEquals("Category : full-moon", text(row(search, 0), R.id.text_desc));
	}

	@Test
	public void tappingAResultShowsItsDetailAndBackReturns() {
		SearchFragment search = openSearch();
		View root = search.getView();
		((EditText) root.findViewById(R.id.search_edittext)).setText("city");
		click(root.findViewById(R.id.btn_search));
		// The query city gives 6 results, fewer than a page of ten, and row 0 is the City item
		// that the Master list showed as its second row.
		waitFor(() -> rows(search) == 6);
		MasterFragmentTest.list(search).performItemClick(row(search, 0), 0, 0);
		View detail = root.findViewById(R.id.detail);
		assertTrue(detail.isShown());
		assertFalse(shown(root, R.id.search_root_view));
		assertEquals("City", text(detail, R.id.text_name));
		// Unlike the Master detail, which adds the Hits and Category labels, the search detail
		// shows the bare values: 114 and night-skyline.
		assertEquals("114", text(detail, R.id.text_price));
		assertEquals("night-skyline", text(detail, R.id.text_desc));

		click(detail.findViewById(R.id.btn_back));
		assertTrue(shown(root, R.id.search_root_view));
		assertFalse(detail.isShown());
	}
}
