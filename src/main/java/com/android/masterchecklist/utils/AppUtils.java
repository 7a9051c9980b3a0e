/*
 * Static helpers that keep no state of their own. Lasting state lives in one private
 * SharedPreferences file and in alarms held by AlarmManager. The stream helpers all go through
 * copy, which reads in 8 KB chunks and leaves closing to its callers. The schedule methods wrap
 * DownloadService intents in PendingIntents that AlarmManager fires later. saveSelection tells
 * ContentManager whether the ticked categories have changed since they were last stored.
 */
package com.android.masterchecklist.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.model.MasterItem;
import com.ixvarix.in.ContentManager;
import com.ixvarix.in.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens, parsers and DownloadService: files, network, settings,
 * alarms and views.
 */
public class AppUtils {

	private static final String PREFS_NAME = "MasterChecklistPrefs";
	private static final String CATEGORY_CALL_STATUS = "category_call_status";
	private static final String MASTER_CALL_STATUS = "master_call_status";
	private static final String NEXT_PAGE = "next_page";
	private static final String NOTIFY_ID = "notify_id";
	private static final String SELECTED_IDS = "selected_ids";
	private static final long HOUR_MILLIS = 60 * 60 * 1000;

	/* ================================ TEXT AND FILES ================================ */

	public static String readStream(InputStream is) throws IOException {
		// The whole stream is buffered before it is decoded as UTF-8, so a multi-byte character
		// split across two reads is still decoded whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(is, out);
		} finally {
			// The stream is closed even when copy throws, and the exception still reaches the
			// caller.
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String getResponse(File file) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it ends in
			// the catch and gives null.
			return readStream(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Makes the folder and writes data to the named file in it, replacing what was there when
	 * replace is true and appending to it otherwise.
	 */
	public static void writeDataToFile(File dir, String fileName, String data,
			boolean replace) throws IOException {
		// The result of mkdirs is not checked. If the folder is still missing, opening the file
		// throws FileNotFoundException to the caller.
		dir.mkdirs();
		// The second argument is append mode. With replace true the file is truncated; with
		// replace false the data is added at its end.
		FileOutputStream out = new FileOutputStream(new File(dir, fileName), !replace);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static byte[] getBytesFromFile(String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(path);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			// Any read failure, including a missing file, gives null rather than an exception, so
			// callers must check for null.
			return null;
		}
	}

	public static BitmapFactory.Options getBitmapOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha, which is half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 only at end of stream. A short read of fewer than 8192 bytes is written
		// as it came. Neither stream is closed here.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/* ==================================== NETWORK ==================================== */

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active; that case gives false rather
		// than a NullPointerException.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Stores the url's file under getFilesDir()/Ixvarix/, named from the url.
	 */
	public static boolean storeImageOnMemory(Context context, String url) {
		return ContentManager.getInstance().storeImageOnMemory(context, url);
	}

	/**
	 * Downloads the url into external storage as Ixvarix/name plus the url's extension. Returns the
	 * file's path, or null when it could not be stored.
	 */
	public static String storeImageOnSDMemory(Context context, String url, String name) {
		// A null file means no folder could be made in external storage, so nothing is downloaded.
		File file = createDownloadDirectoryAndFile(url, name);
		if (file == null) {
			return null;
		}
		try {
			// A malformed url throws MalformedURLException, which is an IOException, so it also
			// ends in the catch and returns null.
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// Deletes a partly written file so that a failed download leaves no truncated copy
			// behind.
			file.delete();
			return null;
		}
	}

	/* ==================================== STORAGE ==================================== */

	public static boolean isSDcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableStorage() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * The file Ixvarix/filename plus the url's extension in external storage, its folder made.
	 * Returns null when the folder cannot be made.
	 */
	public static File createDownloadDirectoryAndFile(String url, String filename) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ AppConstants.MASTERAPP_FILES_DIR);
		// The folder is made only when it is not already there. If mkdirs then fails, null is
		// returned.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// The extension is everything from the url's last dot. For example, url .../pic.jpg with
		// filename item7 gives item7.jpg in that folder. The url must contain a dot, because
		// substring(-1) throws.
		return new File(dir, filename + url.substring(url.lastIndexOf(".")));
	}

	/* ==================================== SETTINGS ==================================== */

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True until a fetch sets it false, so a first start fetches.
	 */
	public static boolean getCategoryCallStatus(Context context) {
		return getPrefs(context).getBoolean(CATEGORY_CALL_STATUS, true);
	}

	public static void setCategoryCallStatus(Context context, boolean status) {
		getPrefs(context).edit().putBoolean(CATEGORY_CALL_STATUS, status).commit();
	}

	public static boolean getMasterCallStatus(Context context) {
		// Like the category flag, this defaults to true, so a first start fetches the master list.
		return getPrefs(context).getBoolean(MASTER_CALL_STATUS, true);
	}

	public static void setMasterCallStatus(Context context, boolean status) {
		getPrefs(context).edit().putBoolean(MASTER_CALL_STATUS, status).commit();
	}

	public static String getNextPage(Context context) {
		return getPrefs(context).getString(NEXT_PAGE, "");
	}

	public static void setNextPage(Context context, String nextPage) {
		getPrefs(context).edit().putString(NEXT_PAGE, nextPage).commit();
	}

	public static int getNotifyId(Context context) {
		return getPrefs(context).getInt(NOTIFY_ID, 0);
	}

	public static void setNotifyId(Context context, int notifyId) {
		getPrefs(context).edit().putInt(NOTIFY_ID, notifyId).commit();
	}

	/* ===================================== ALARMS ===================================== */

	public static void scheduleCategoryListCall(Context context, long time) {
		// Request code 0 and the same action give an equal PendingIntent every time. AlarmManager
		// therefore replaces the earlier category alarm instead of adding a second one.
		setAlarm(context, time, serviceIntent(context, DownloadService.ACTION_CATEGORY_CALL), 0);
	}

	public static void scheduleMasterListCall(Context context, long time) {
		setAlarm(context, time, serviceIntent(context, DownloadService.ACTION_MASTER_CALL), 0);
	}

	/**
	 * Each url gets its own request code, so a second download does not replace the first.
	 */
	public static void scheduleDownload(Context context, long time, String url,
			MasterItem item) {
		Intent intent = serviceIntent(context, DownloadService.ACTION_DOWNLOAD);
		intent.putExtra("url", url);
		intent.putExtra("filename", item.getFilename());
		// Android ignores extras when it compares PendingIntents. With a single request code, flag
		// 0 would hand back the first PendingIntent with its old url and file name.
		setAlarm(context, time, intent, url.hashCode());
	}

	private static Intent serviceIntent(Context context, String action) {
		return new Intent(context, DownloadService.class).setAction(action);
	}

	private static void setAlarm(Context context, long time, Intent intent, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP treats time as wall-clock milliseconds and wakes the device when the alarm is
		// due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time,
				PendingIntent.getService(context, requestCode, intent, 0));
	}

	public static long getNextCategoryCallAlarmTime() {
		// Now plus CATEGORY_CALL_HOUR hours. For example, a value of 2 would give now plus
		// 7,200,000 ms.
		return System.currentTimeMillis() + AppConstants.CATEGORY_CALL_HOUR * HOUR_MILLIS;
	}

	public static long getNextMasterCallAlarmTime() {
		return System.currentTimeMillis() + AppConstants.MASTER_CALL_HOUR * HOUR_MILLIS;
	}

	public static long getNextActivationAlarmTime() {
		// One second from now, so the alarm fires almost at once while still going through
		// AlarmManager.
		return System.currentTimeMillis() + 1000;
	}

	/* ==================================== SELECTION ==================================== */

	/**
	 * Stores the ids of the selected categories and marks the categories as changed when they
	 * differ from the ids stored before. A null list changes nothing.
	 */
	public static void saveSelection(Context context, ArrayList<CategoryItem> list) {
		if (list == null) {
			return;
		}
		// Each ticked id is followed by a bar. Ticked ids 3 and 7 give "3|7|"; no ticked item
		// gives an empty string.
		String ids = "";
		for (CategoryItem item : list) {
			if (item.isSelected()) {
				ids = ids + item.getId() + "|";
			}
		}
		SharedPreferences prefs = getPrefs(context);
		// The stored value is null before the first save, and a built string never equals null. So
		// the first save always marks the categories changed, even with nothing ticked. List order
		// matters too: the same ids in another order count as a change.
		ContentManager.getInstance().setCategoryChanged(
				!ids.equals(prefs.getString(SELECTED_IDS, null)));
		// The new ids are written only after the comparison, because the comparison needs the old
		// ones.
		prefs.edit().putString(SELECTED_IDS, ids).commit();
	}

	/* ===================================== VIEWS ===================================== */

	public static void setFontAllView(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			// ViewGroup is checked first, so nested layouts are walked depth first. Buttons and
			// edit texts are TextView subclasses, so they get the typeface too.
			if (child instanceof ViewGroup) {
				setFontAllView((ViewGroup) child);
			} else if (child instanceof TextView) {
				((TextView) child).setTypeface(Typeface.SANS_SERIF);
			}
		}
	}

	public static Animation getProgressAnimation(Context context) {
		// Pivots at half the view's own width and height, so the view spins about its centre.
		RotateAnimation rotation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		return rotation;
	}

	public static void hideKeypad(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit text's window token tells the input method which window's keyboard to hide.
		// Flag 0 hides it whether it was shown implicitly or explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
