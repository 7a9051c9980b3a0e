/*
 * Covers sharing, downloading and the refresh alarms, each driven as the app drives them: buttons
 * in the detail view, AlarmManager alarms sent by fire, and DownloadService started through
 * runService or one ServiceController. fetch reads an image straight from its URL and gives the
 * bytes that a stored or downloaded file must equal. Downloads land in the Ixvarix folder on
 * external storage, while shared favourites and stored images land in the app's own files folder
 * under names made from the whole URL.
 */
package com.ixvarix.in;

import static com.ixvarix.in.FavouritesTest.openDetail;
import static com.ixvarix.in.MasterFragmentTest.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;

import com.android.masterchecklist.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareDownloadTest extends AppTestBase {

	/**
	 * The full image behind the first Master row, whose category is forest-path; every test here
	 * works on row 0 or on this URL.
	 */
	private static final String PHOTO = "http://www.imagehub.example/files/forest-path.jpg";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sharingFromTheDetailStoresThePreviewAndOpensTheChooser() {
		HomeActivity home = startHome();
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be put back after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		openDetail(master, 0);
		// btn_like works as the share button in the detail; offline it shows the toast and nothing
		// more.
		click(master.getView().findViewById(R.id.btn_like));
		assertEquals("Internet not connected.", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		openDetail(master, 0);
		click(master.getView().findViewById(R.id.btn_like));
		File shared = sharedFile(home);
		// The shared file is named preview- plus the last segment of the image path,
		// forest-path.jpg, so the detail shares the preview and not the full photo.
		assertEquals("preview-forest-path.jpg", shared.getName());
		assertTrue(shared.length() > 0);
	}

	@Test
	public void sharingAFavouriteStoresThePhotoAndLetsTheChosenAppReadIt() throws Exception {
		HomeActivity home = startHome();
		MasterFragment master = (MasterFragment) content(home);
		waitFor(() -> rows(master) == 10);
		// Clicking the view that openDetail returns puts row 0 into the favourites, which is why
		// the swipe list then holds exactly one row.
		click(openDetail(master, 0));
		click(home.findViewById(R.id.swipe_view));
		SwipeFragment favourites = (SwipeFragment) content(home);
		waitFor(() -> rows(favourites) == 1);
		// getChildAt gives the laid-out cell, so the share button found inside it is the one that
		// is actually on screen.
		View cell = list(favourites).getChildAt(0);
		list(favourites).performItemClick(cell, 0, 0);
		click(cell.findViewById(R.id.btn_like));
		Intent send = sharedIntent(home);
		// Without the read-grant flag the chosen app could not open the content Uri.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		try (Cursor photo = app.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(photo.moveToFirst());
			// The name is the whole URL with the scheme separator and each slash turned into one
			// underscore, the same naming that storeImages uses below.
			assertEquals("http_www.imagehub.example_files_forest-path.jpg",
					photo.getString(photo.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The size equals the full photo's length, so a favourite shares the whole photo
			// rather than its preview.
			assertEquals(fetch(PHOTO).length, photo.getLong(photo.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void downloadRunsFromTheAlarmThroughTheServiceToThePhotoViewer() throws Exception {
		MasterFragment master = (MasterFragment) content(startHome());
		waitFor(() -> rows(master) == 10);
		// With storage removed, the download button only shows the toast and schedules nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openDetail(master, 0);
		click(master.getView().findViewById(R.id.btn_download));
		assertEquals("Sd card not mounted", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openDetail(master, 0);
		click(master.getView().findViewById(R.id.btn_download));
		// The button does not start the service itself: the download reaches it through an alarm,
		// and fire sends that alarm and returns the intent it started.
		Intent started = fire(DownloadService.ACTION_DOWNLOAD);
		assertEquals(PHOTO, started.getStringExtra("url"));
		// The filename extra has no extension; the file on disk gets .jpg added.
		assertEquals("forest-path", started.getStringExtra("filename"));
		File file = new File(Environment.getExternalStorageDirectory(), "Ixvarix/forest-path.jpg");
		runService(started, () -> file.exists());
		assertArrayEquals(fetch(PHOTO), Files.readAllBytes(file.toPath()));

		Notification done = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The finished download's notification opens PhotoViewerActivity with this intent.
		Intent viewer = shadowOf(done.contentIntent).getSavedIntent();
		PhotoViewerActivity photo = Robolectric.buildActivity(PhotoViewerActivity.class, viewer)
				.create().get();
		Intent view = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("image/jpeg", view.getType());
		// PhotoViewerActivity hands the file on to an image viewer as image/jpeg and finishes at
		// once.
		assertTrue(photo.isFinishing());
	}

	@Test
	public void aPartialDownloadResumesWhereItStopped() throws Exception {
		byte[] photo = fetch(PHOTO);
		File dir = new File(Environment.getExternalStorageDirectory(), "Ixvarix");
		dir.mkdirs();
		// A part file under the download name plus .download, holding the first 1000 bytes, stands
		// for an interrupted download; the finished file must equal the whole photo, so no byte
		// may be fetched twice or skipped.
		try (FileOutputStream partial = new FileOutputStream(new File(dir, "forest-path.jpg.download"))) {
			partial.write(photo, 0, 1000);
		}
		Intent intent = new Intent(app, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD)
				.putExtra("url", PHOTO).putExtra("filename", "forest-path");
		File file = new File(dir, "forest-path.jpg");
		runService(intent, () -> file.exists());
		assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void twoDownloadsBothCompleteAndEachNotificationOpensItsOwnPhoto() throws Exception {
		String[] names = { "forest-path", "red-fox" };
		ServiceController<DownloadService> service = null;
		for (int i = 0; i < names.length; i++) {
			Intent intent = new Intent(app, DownloadService.class).setAction(DownloadService.ACTION_DOWNLOAD)
					.putExtra("url", "http://www.imagehub.example/files/" + names[i] + ".jpg")
					.putExtra("filename", names[i]);
			// One ServiceController is reused through withIntent, so both commands reach the same
			// service instance, with start ids 1 and 2.
			service = service == null ? Robolectric.buildService(DownloadService.class, intent).create()
					: service.withIntent(intent);
			service.startCommand(0, i + 1);
		}
		// The second download has started before either one ends.
		File dir = new File(Environment.getExternalStorageDirectory(), "Ixvarix");
		// Polls every 10 ms for up to 15 seconds, failing with timed out if the red-fox part file
		// never appears.
		for (long end = System.currentTimeMillis() + 15000; !new File(dir, "red-fox.jpg.download")
				.exists(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		waitFor(() -> new File(dir, "forest-path.jpg").exists() && new File(dir, "red-fox.jpg").exists());
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i] + ".jpg");
			assertArrayEquals(fetch("http://www.imagehub.example/files/" + names[i] + ".jpg"),
					Files.readAllBytes(file.toPath()));
			// Notification i is the one with id i; each one's viewer intent must point at its own
			// download's file, so the two notifications cannot share one intent.
			Intent viewer = shadowOf(shadowOf(notifications).getNotification(i).contentIntent).getSavedIntent();
			PhotoViewerActivity photo = Robolectric.buildActivity(PhotoViewerActivity.class, viewer)
					.create().get();
			assertEquals(Uri.fromFile(file), shadowOf(photo).getNextStartedActivity().getData());
		}
	}

	@Test
	public void refreshAlarmsMarkTheFetchesAsDueAgain() {
		HomeActivity home = startHome();
		waitFor(() -> rows(content(home)) == 10);
		click(home.findViewById(R.id.check_view));
		// Opening the Checklist tab fetches the categories and clears their call status, just as
		// the Master fetch clears the master status.
		waitFor(() -> !AppUtils.getCategoryCallStatus(app));
		assertFalse(AppUtils.getMasterCallStatus(app));

		// Each alarm, run through the service, sets its call status back to true, so the next
		// start fetches again.
		runService(fire(DownloadService.ACTION_MASTER_CALL), () -> AppUtils.getMasterCallStatus(app));
		runService(fire(DownloadService.ACTION_CATEGORY_CALL), () -> AppUtils.getCategoryCallStatus(app));
	}

	@Test
	public void storeImagesDownloadsOnlyTheImagesNotYetStored() {
		HashMap<String, Boolean> images = new HashMap<String, Boolean>();
		// False marks an image that is not stored yet and gets downloaded; true marks one that is
		// skipped, so its file must not appear.
		images.put(PHOTO, false);
		images.put("http://www.imagehub.example/files/red-fox.jpg", true);
		ContentManager.getInstance().storeImages(app, images);
		assertTrue(new File(app.getFilesDir(), "Ixvarix/http_www.imagehub.example_files_forest-path.jpg").length() > 0);
		assertFalse(new File(app.getFilesDir(), "Ixvarix/http_www.imagehub.example_files_red-fox.jpg").exists());
	}

	/** Fires the scheduled alarm with the action as the host does, and gives the service's intent. */
	private Intent fire(String action) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// The first alarm whose intent has this action is sent; if none matches, the test
			// fails instead of getting null.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				try {
					alarm.operation.send();
				} catch (Exception e) {
					// send can throw PendingIntent.CanceledException, which is turned into a test
					// failure.
					throw new AssertionError(e);
				}
				return shadowOf(app).getNextStartedService();
			}
		}
		throw new AssertionError("no alarm for " + action);
	}

	private static void runService(Intent intent, java.util.function.BooleanSupplier done) {
		// Every call builds a new service instance and gives it start id 1.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		waitFor(done);
	}

	private static Intent sharedIntent(HomeActivity home) {
		// The chooser starts only after the image is stored, so the test waits for it before
		// taking it off the queue.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static File sharedFile(HomeActivity home) {
		// The detail share passes a file Uri, so its path is the stored file itself, unlike the
		// content Uri that a favourite passes.
		return new File(((Uri) sharedIntent(home).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
