/*
 * Checks, without the UI, ContentManager's category selection, the change flag that
 * AppUtils.saveSelection sets, and the two response parsers. The categories helper builds
 * CategoryItem lists, and the tests read back the ids of the selected items joined with a bar, the
 * first-run flag and the change flags. The parser test feeds one single-item page to both
 * MasterParser and SearchParser, then a page with no items.
 */
package com.ixvarix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.model.MasterBaseContainer;
import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.parser.MasterParser;
import com.android.masterchecklist.parser.SearchParser;
import com.android.masterchecklist.utils.AppUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the Checklist, the Master list and Search rest on. */
public class RulesTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Items get only an id; each one starts selected, as the first check on 3|5|7 shows.
	 */
	private static ArrayList<CategoryItem> categories(String... ids) {
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		for (String id : ids) {
			CategoryItem item = new CategoryItem();
			item.setId(id);
			list.add(item);
		}
		return list;
	}

	@Test
	public void selectedIdsAndTheFirstRunFollowTheTicks() {
		ContentManager manager = ContentManager.getInstance();
		// A fresh manager reports no selected ids and still counts as a first run.
		assertEquals("", manager.getSelectedCheckListIds());
		assertTrue(manager.isFirstTimeRun());
		ArrayList<CategoryItem> list = categories("3", "5", "7");
		manager.setCategoryList(list);
		assertEquals("3|5|7", manager.getSelectedCheckListIds());
		// The first setCategoryList keeps the first-run flag; only a later set clears it, and
		// setting the list again afterwards does not restore it.
		assertTrue(manager.isFirstTimeRun());

		// The manager keeps copies: an untick reaches it when the list is set again.
		list.get(1).setSelected(false);
		assertEquals("3|5|7", manager.getSelectedCheckListIds());
		assertTrue(manager.isCategoryChangedLocal(manager.getCategoryList(), list));
		manager.setCategoryList(list);
		assertEquals("3|7", manager.getSelectedCheckListIds());
		assertFalse(manager.isFirstTimeRun());
		list.get(1).setSelected(true);
		manager.setCategoryList(list);
		assertFalse(manager.isFirstTimeRun());
		// A longer new list is compared as far as the old one goes.
		assertFalse(manager.isCategoryChangedLocal(categories("3"), list));
	}

	@Test
	public void savingTheSelectionMarksAChangeOnlyWhenTheTickedIdsDiffer() {
		ContentManager manager = ContentManager.getInstance();
		ArrayList<CategoryItem> list = categories("1", "2");
		// The first save flags a change; saving the same ticks again does not.
		AppUtils.saveSelection(app, list);
		assertTrue(manager.isCategoryChanged());
		AppUtils.saveSelection(app, list);
		assertFalse(manager.isCategoryChanged());
		// Unticking id 1 turns the saved ids from 1|2 into 2, which differs from the last save, so
		// the next save flags a change.
		list.get(0).setSelected(false);
		AppUtils.saveSelection(app, list);
		assertTrue(manager.isCategoryChanged());
		// A null list counts as a change as well.
		AppUtils.saveSelection(app, null);
		assertTrue(manager.isCategoryChanged());
	}

	@Test
	public void parsersRewriteTheImagePathsAndKeepTheNextPage() {
		// The item holds relative paths. The parsed preview is the host, then a files/mpreview/
		// prefix, then the whole preview path; the share URL is the host plus the preview path;
		// and url is the host plus the url path.
		String json = "{\"data\":[{\"id\":\"4\",\"file_name\":\"x\",\"preview\":\"files/preview/x.jpg\","
				+ "\"category_name\":\"C\",\"view\":\"1\",\"download\":\"2\",\"vote\":\"3\","
				+ "\"vote_times\":\"4\",\"url\":\"files/x.jpg\",\"time\":\"t\"}],\"next_page\":\"3\"}";
		MasterParser masterParser = new MasterParser(app);
		SearchParser searchParser = new SearchParser(app);
		MasterBaseContainer master = masterParser.getMasterContainerFromResponse(json);
		// MasterParser also hands its container to ContentManager, and the very same instance is
		// kept there.
		assertSame(master, ContentManager.getInstance().getMasterBaseContainer());
		for (MasterBaseContainer container : new MasterBaseContainer[] { master,
				searchParser.getMasterContainerFromResponse(json) }) {
			assertEquals("3", container.getNextpage());
			MasterItem item = container.getMasterList().get(0);
			assertEquals("http://www.imagehub.example/files/mpreview/files/preview/x.jpg", item.getPreview());
			assertEquals("http://www.imagehub.example/files/preview/x.jpg", item.getshareURL());
			assertEquals("http://www.imagehub.example/files/x.jpg", item.getUrl());
		}

		// A page past the end, on the parser that read a page before it, has no items.
		String empty = "{\"data\":[],\"next_page\":\"4\"}";
		MasterBaseContainer pastTheEnd = masterParser.getMasterContainerFromResponse(empty);
		assertNull(pastTheEnd.getMasterList());
		assertEquals("4", pastTheEnd.getNextpage());
		assertNull(searchParser.getMasterContainerFromResponse(empty).getMasterList());
		// An empty response gives no container at all, unlike a page with an empty data array,
		// which gives a container whose list is null.
		assertNull(new SearchParser(app).getMasterContainerFromResponse(""));
	}
}
