/*
 * Checks the Master list: its first fetch, the cached MasterList.txt in the app's Ixvarix folder,
 * paging by scrolling, and the detail view of a row. The cache helper must run before startHome,
 * because it writes the response that the fragment reads at start and sets the master call status
 * to false, the state the first test sees after a fetch, so that no refresh is due. list, row and
 * scrollToEnd are shared with SearchFragmentTest and ShareDownloadTest, which rely on the results
 * sitting in the same list view id.
 */
package com.ixvarix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.masterchecklist.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class MasterFragmentTest extends AppTestBase {

	/**
	 * One cached item with next_page 2, so the next fetch asks for page 2: its ten rows make 1 +
	 * 10 = 11, and the stored next page then moves on to 3.
	 */
	private static final String ONE_ITEM = "{\"data\":[{\"id\":\"7\",\"file_name\":\"cached-one\","
			+ "\"preview\":\"files/preview/cached-one.jpg\",\"category_name\":\"Kept\",\"view\":\"5\","
			+ "\"download\":\"1\",\"vote\":\"1\",\"vote_times\":\"1\",\"url\":\"files/cached-one.jpg\","
			+ "\"time\":\"t\"}],\"next_page\":\"2\"}";

	@Test
	public void firstStartFetchesCachesAndSchedulesTheNextRefresh() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MasterFragment master = (MasterFragment) content(startHome());
		// A live page holds ten rows, so 10 means the first page has arrived.
		waitFor(() -> rows(master) == 10);
		assertEquals("Nature", text(row(master, 0), R.id.text_name));
		assertEquals("Hits : 107", text(row(master, 0), R.id.text_price));
		assertEquals("Category : forest-path", text(row(master, 0), R.id.text_desc));

		String cached = AppUtils.getResponse(new File(app.getFilesDir(), "Ixvarix/MasterList.txt"));
		assertTrue(cached.contains("\"forest-path\""));
		// False after a successful fetch means no refresh is due until the alarm below fires.
		assertFalse(AppUtils.getMasterCallStatus(app));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(DownloadService.ACTION_MASTER_CALL,
				shadowOf(alarm.operation).getSavedIntent().getAction());
		// Only a lower bound is checked: the alarm must fall more than 23 hours after now, so a
		// refresh set for the next day passes while one set for the near future fails.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);
	}

	@Test
	public void withNoRefreshDueTheCacheIsShown() throws Exception {
		cache(ONE_ITEM);
		MasterFragment master = (MasterFragment) content(startHome());
		assertEquals("Category : cached-one", text(row(master, 0), R.id.text_desc));
		// One row leaves the end of the list in view, so the cache's next page follows at once.
		waitFor(() -> rows(master) == 11 && !shown(master.getView(), R.id.loading_view));
		// The stored next page is the latest page's.
		assertEquals("3", AppUtils.getNextPage(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void anEmptyCacheSaysNoContentsOrNoConnection() throws Exception {
		// An empty cache file with no refresh due leaves the list hidden and the no-contents
		// message shown.
		cache("");
		MasterFragment master = (MasterFragment) content(startHome());
		assertEquals("No contents found.", text(master.getView(), R.id.no_contents_textview));
		assertFalse(shown(master.getView(), R.id.lst_videos));

		// Only the network changes and the empty cache file stays, so the second start shows the
		// connection message in the same text view.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MasterFragment offline = (MasterFragment) content(startHome());
		assertEquals("Internet not connected.", text(offline.getView(), R.id.no_contents_textview));
	}

	@Test
	public void scrollingToTheEndAppendsPagesUntilTheLast() {
		HomeActivity home = startHome();
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		// Pages come in as 10, then 20, then 24 rows; the third page holds only 4, and it is the
		// last one.
		for (int expected : new int[] { 20, 24 }) {
			scrollToEnd(master);
			waitFor(() -> rows(master) == expected && !shown(master.getView(), R.id.loading_view));
		}
		scrollToEnd(master);
		// A fourth scroll must load nothing, so the test waits only for the loading view to go and
		// then checks that the count stayed at 24.
		waitFor(() -> !shown(master.getView(), R.id.loading_view));
		assertEquals(24, rows(master));
		assertEquals("Category : earth-rise", text(row(master, 23), R.id.text_desc));

		// Past the last page the list in memory is empty, so the Master tab falls back to the cache.
		click(home.findViewById(R.id.swipe_view));
		click(home.findViewById(R.id.master_view));
		MasterFragment again = (MasterFragment) content(home);
		waitFor(() -> rows(again) == 10);
	}

	@Test
	public void tappingARowShowsItsDetailAndBackReturns() {
		MasterFragment master = (MasterFragment) content(startHome());
		waitFor(() -> rows(master) == 10);
		View root = master.getView();
		View detail = root.findViewById(R.id.detail);
		// Position 1 and id 1 pick the second row, whose values differ from row 0's, so the detail
		// cannot pass by showing the first item.
		list(master).performItemClick(row(master, 1), 1, 1);
		assertTrue(shown(root, R.id.detail));
		assertFalse(shown(root, R.id.master));
		assertEquals("City", text(detail, R.id.text_name));
		assertEquals("Hits : 114", text(detail, R.id.text_price));
		assertEquals("Category : night-skyline", text(detail, R.id.text_desc));
		// The detail's preview is loaded through ImageLoader, whose memory-cache keys begin with
		// the image URL, so a matching key shows that the detail requested the preview.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith("http://www.imagehub.example/files/mpreview/files/preview/night-skyline.jpg")));

		click(detail.findViewById(R.id.btn_back));
		assertTrue(shown(root, R.id.master));
		assertFalse(shown(root, R.id.detail));
	}

	private static void cache(String response) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.setMasterCallStatus(app, false);
		File dir = new File(app.getFilesDir(), "Ixvarix");
		// The folder is made here because HomeActivity, which would create it, has not started
		// yet.
		dir.mkdirs();
		try (FileWriter writer = new FileWriter(new File(dir, "MasterList.txt"))) {
			writer.write(response);
		}
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.lst_videos);
	}

	static View row(Fragment fragment, int position) {
		ListView list = list(fragment);
		// Builds the row straight from the adapter with no view to recycle, so rows beyond those
		// laid out on screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	static void scrollToEnd(Fragment fragment) {
		ListView list = list(fragment);
		// Selecting the last position brings the end of the list into view, which is what makes
		// the fragment fetch the next page in these tests.
		list.setSelection(list.getAdapter().getCount() - 1);
	}
}
