/*
 * End-to-end checks of the checklist screen: fetching and caching the categories, ticking them and
 * the effect on the master list, and showing the cached file when no fetch is due. assertTicked
 * reads a row's icon resource and price background to tell a ticked row from an unticked one.
 */
package com.ixvarix.in;

import static com.ixvarix.in.MasterFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.masterchecklist.utils.AppUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class CheckListFragmentTest extends AppTestBase {

	@Test
	public void categoriesAreFetchedCachedAndAllTicked() {
		Context app = RuntimeEnvironment.getApplication();
		HomeActivity home = startHome();
		click(home.findViewById(R.id.check_view));
		CheckListFragment checklist = (CheckListFragment) content(home);
		// Four categories come from the server. The total is the sum of their file counts, 24.
		waitFor(() -> rows(checklist) == 4);
		assertEquals("Nature", text(row(checklist, 0), R.id.text_name));
		assertEquals("6", text(row(checklist, 0), R.id.text_price));
		assertTicked(checklist, 0, true);
		assertEquals("Total: 24", text(checklist.getView(), R.id.lbl_total));

		// The fetch leaves a non-empty cache file, clears the fetch flag and schedules the next
		// category call.
		assertTrue(new File(app.getFilesDir(), "Ixvarix/CategoryList.txt").length() > 0);
		assertFalse(AppUtils.getCategoryCallStatus(app));
		boolean scheduled = false;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			scheduled |= DownloadService.ACTION_CATEGORY_CALL.equals(
					shadowOf(alarm.operation).getSavedIntent().getAction())
					&& alarm.getTriggerAtMs() > System.currentTimeMillis() + 3 * 3600 * 1000L;
		}
		assertTrue(scheduled);
	}

	@Test
	public void untickingChangesTheTotalAndTheMasterListKeepsOnlyTheTicked() {
		HomeActivity home = startHome();
		// Waits for the first 10 master rows, so that screen's load has finished before the
		// checklist opens.
		waitFor(() -> rows(content(home)) == 10);
		click(home.findViewById(R.id.check_view));
		CheckListFragment checklist = (CheckListFragment) content(home);
		waitFor(() -> rows(checklist) == 4);
		ListView list = MasterFragmentTest.list(checklist);
		// Tapping the first row, Nature with 6 files, unticks it and drops the total from 24 to
		// 18.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTicked(checklist, 0, false);
		assertEquals("Total: 18", text(checklist.getView(), R.id.lbl_total));

		click(home.findViewById(R.id.master_view));
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		MasterFragmentTest.scrollToEnd(master);
		// Scrolling to the end loads the next page. 18 rows with the loading view gone means every
		// page is in, and none of those rows may come from Nature.
		waitFor(() -> rows(master) == 18 && !shown(master.getView(), R.id.loading_view));
		for (int i = 0; i < 18; i++) {
			assertFalse("Nature".equals(text(row(master, i), R.id.text_name)));
		}

		// The selection stays in memory when the Checklist opens again.
		click(home.findViewById(R.id.check_view));
		CheckListFragment again = (CheckListFragment) content(home);
		assertEquals("Total: 18", text(again.getView(), R.id.lbl_total));
	}

	@Test
	public void withNoFetchDueTheCachedCategoriesAreShown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.setCategoryCallStatus(app, false);
		// The cache holds one category whose name has spaces around it; the row must show the name
		// trimmed.
		AppUtils.writeDataToFile(new File(app.getFilesDir(), "Ixvarix"), "CategoryList.txt",
				"{\"data\":[{\"id\":\"8\",\"name\":\" Kept \",\"files\":\"5\"}]}", true);
		HomeActivity home = startHome();
		click(home.findViewById(R.id.check_view));
		CheckListFragment checklist = (CheckListFragment) content(home);
		// No waitFor here: with the fetch flag false, the rows are already there once the click is
		// handled.
		assertEquals(1, rows(checklist));
		assertEquals("Kept", text(row(checklist, 0), R.id.text_name));
		assertEquals("Total: 5", text(checklist.getView(), R.id.lbl_total));
	}

	private static void assertTicked(CheckListFragment checklist, int position, boolean ticked) {
		View row = MasterFragmentTest.list(checklist).getChildAt(position);
		Drawable icon = ((ImageView) row.findViewById(R.id.image)).getDrawable();
		assertEquals(ticked ? R.drawable.rb_checked_blue : R.drawable.rb_hover_blue,
				shadowOf(icon).getCreatedFromResId());
		Drawable background = row.findViewById(R.id.text_price).getBackground();
		assertEquals(ticked ? 0xFF1E88E5 : 0, ((ColorDrawable) background).getColor());
	}
}
