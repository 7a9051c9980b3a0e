/*
 * Queues download and flag requests from intents onto a background HandlerThread, and runs each
 * download as an AsyncTask that shows its progress in a notification. onHandleIntent turns each
 * action into a message. For a download, the handler stores the url, filename, target file, temp
 * file and a fresh notification builder in service fields, then starts a DownloadTask. The task
 * copies those fields when it is constructed, so a later download can't change them. It fetches
 * the URL, resumes a partial temp file with a Range request, appends the body while updating the
 * percentage, and renames the temp file to the target on success; the final notification then
 * opens PhotoViewerActivity on the saved file.
 */
package com.ixvarix.in;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.android.masterchecklist.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadService extends IntentService {

	/**
	 * Looper of the HandlerThread started in onCreate; every message from onHandleIntent is
	 * handled on it in the order sent.
	 */
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * url, file, tempFile, notifyId, filename and mBuilder describe the download being started:
	 * the handler sets them just before startDownloadTask, and DownloadTask copies them when
	 * constructed.
	 */
	private String url;

	/**
	 * Latest task started, kept so that a repeated request for the same file can cancel it.
	 */
	private DownloadTask mDownloadTask;

	/**
	 * Path of the most recently completed download, set in onPostExecute; it stays null until one
	 * succeeds.
	 */
	public static String urlImage;
	/**
	 * Appended to the target path to name the partial file; bytes land there and are renamed to
	 * the target only on success.
	 */
	public static final String TEMP_SUFFIX = ".download";
	private File file;
	private File tempFile;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	private int progress;
	private Notification notification;
	/**
	 * Intent actions handled in onHandleIntent; any other action is ignored.
	 */
	public static final String ACTION_DOWNLOAD = "download.action";
	public static final String ACTION_CATEGORY_CALL = "category.call.action";
	public static final String ACTION_MASTER_CALL = "master.call.action";
	private int notifyId;
	private String filename;

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public DownloadService(String name) {
		super(name);
	}

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// It would be nice if the thread priority could be provided via the
		// Intent
		HandlerThread thread = new HandlerThread("DownloadService",
				Process.THREAD_PRIORITY_BACKGROUND);
		// The handler runs on this separate thread, not on the IntentService worker, so
		// onHandleIntent returns as soon as the message is queued.
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 starts a download from obj, a String array of url then filename, with the
			// notification id in arg1; what 2 and 3 only raise flags.
			if (msg.what == 1) {
				url = ((String[]) msg.obj)[0];
				filename = ((String[]) msg.obj)[1];
				notifyId = msg.arg1;
				// When no file comes back, nothing starts, neither a notification nor a task. The
				// order below matters: initNotification replaces mBuilder, and DownloadTask copies
				// it together with the other fields.
				file = AppUtils.createDownloadDirectoryAndFile(url, filename);
				if (file != null) {
					tempFile = new File(file + TEMP_SUFFIX);
					initNotification();
					startDownloadTask();
				}
			} else if (msg.what == 2) {
				// Update category call flag
				ContentManager.getInstance().setCategoryCallNeeded(
						DownloadService.this, true);
			} else if (msg.what == 3) {
				// Update master list call flag
				ContentManager.getInstance().setMasterListCallNeeded(
						DownloadService.this, true);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This describes what will happen when service is triggered
		if (ACTION_DOWNLOAD.equals(intent.getAction())) {
			// The message carries this download's values: the next intent may come before it is read.
			String url = intent.getStringExtra("url");
			String filename = intent.getStringExtra("filename");
			// The stored id is used and the next one saved: a stored 5 gives this download id 5
			// and the next download 6, so their notifications don't replace each other.
			int notifyId = AppUtils.getNotifyId(this);
			AppUtils.setNotifyId(this, notifyId + 1);
			mServiceHandler.obtainMessage(1, notifyId, 0, new String[] { url, filename }).sendToTarget();
		} else if (ACTION_CATEGORY_CALL.equals(intent.getAction())) {
			mServiceHandler.sendEmptyMessage(2);
		} else if (ACTION_MASTER_CALL.equals(intent.getAction())) {
			mServiceHandler.sendEmptyMessage(3);
		}
	}

	private void initNotification() {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		// The title is the filename of the download being started; the builder becomes that
		// download's own once DownloadTask copies it.
		mBuilder.setContentTitle(filename)
				.setContentText("Download in progress")
				.setSmallIcon(R.drawable.ic_launcher).setTicker("Ixvarix Downloading...");
		mBuilder.setAutoCancel(true);
	}

	private void startDownloadTask() {
		// Only a download of the same file is started again; another one goes on beside it.
		if (mDownloadTask != null && file.equals(mDownloadTask.file)) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
		mDownloadTask = new DownloadTask();
		notification = mBuilder.build();
		mDownloadTask.execute();
	}

	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		// Each download keeps the service's values of its start, which the next download replaces.
		private final String url = DownloadService.this.url;
		private final File file = DownloadService.this.file;
		private final File tempFile = DownloadService.this.tempFile;
		private final int notifyId = DownloadService.this.notifyId;
		private final NotificationCompat.Builder mBuilder = DownloadService.this.mBuilder;
		/**
		 * Built once at construction; onProgressUpdate rebuilds it, and onPostExecute adds the
		 * click action to whichever version was built last.
		 */
		private Notification notification = mBuilder.build();
		private AndroidHttpClient client;
		private HttpGet httpGet;
		private HttpResponse response;
		private RandomAccessFile outputStream;

		/**
		 * totalSize is the length from the first, unranged response and is kept after a ranged
		 * request; previousFileSize is the temp length before this run, 0 on a fresh start.
		 */
		private long totalSize;
		private long previousFileSize;

		public static final int TIME_OUT = 20000;

		/**
		 * Chunk size of each read and write, 16 KiB.
		 */
		public static final int BUFFER_SIZE = 1024 * 16;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				client = AndroidHttpClient.newInstance("DownloadTaskUtil");
				httpGet = new HttpGet(url);
				response = client.execute(httpGet);

				totalSize = response.getEntity().getContentLength();
				// A target file that already has the full length counts as done, and its body is
				// never copied.
				if (file.exists() && totalSize == file.length()) {
					return true;
				} else {
					// Resume a partial download from where the temp file ends
					if (tempFile.exists()) {
						// Asks only for the bytes after those already on disk: a 400-byte temp
						// file sends "bytes=400-". The request goes out again on a new client
						// because the first client was already used.
						httpGet.addHeader("Range", "bytes="
								+ tempFile.length() + "-");
						previousFileSize = tempFile.length();
						client.close();
						client = null;
						client = AndroidHttpClient.newInstance("DownloadTaskUtil");
						response = client.execute(httpGet);
					}

					// Only the remaining bytes need room: a total of 1000 with 400 in the temp
					// file needs 600 available.
					if (totalSize - tempFile.length() > AppUtils
							.getAvailableStorage()) {
						return false;
					}

					outputStream = new ProgressReportingRandomAccessFile(
							tempFile, "rw");

					// Shows 0% before data arrives; onProgressUpdate reads only the first value.
					publishProgress(0, (int) totalSize);

					InputStream inputStream = response.getEntity().getContent();
					int read;

					if (inputStream == null || outputStream == null)
						return false;

					byte[] sBuffer = new byte[BUFFER_SIZE];
					BufferedInputStream bis = new BufferedInputStream(
							inputStream, BUFFER_SIZE);
					try {
						int readCount = 0;
						// Seeking to the end appends after the bytes kept from an earlier run.
						outputStream.seek(outputStream.length());
						while ((read = inputStream.read(sBuffer)) != -1) {
							outputStream.write(sBuffer, 0, read);
							readCount += read;
							// Checked after every chunk; losing the connection returns false and
							// leaves the written bytes in the temp file for a later resume.
							if (!AppUtils.isInternetConnected(DownloadService.this)) {
								return false;
							}
						}

						return true;
					} catch (final Exception ex) {
						ex.printStackTrace();
					} finally {
						outputStream.close();
						bis.close();
						inputStream.close();
					}
				}
				// Reached after an exception in the copy loop; an exception anywhere earlier, such
				// as a failed request, also gives false.
				return false;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int fileSize = values[0];
			// Adds the bytes from earlier runs: 400 kept plus 300 written now, out of 1000, gives
			// 70.
			int percentage = (int) (((fileSize + previousFileSize) * 100) / totalSize);

			mBuilder.setProgress(100, percentage, false);
			notification = mBuilder.build();
			mNotifyManager.notify(notifyId, notification);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground, which leaves the client open.
			if (client != null) {
				client.close();
				client = null;
			}
			String text = "Error in download";
			if (result) {
				// Only a full download replaces the target file; on failure the temp file stays
				// for resuming.
				tempFile.renameTo(file);
				text = "Download complete";
			}
			mBuilder.setContentText(text).setProgress(0, 0, false);
			if(result){
				Intent result_intent = new Intent(DownloadService.this, PhotoViewerActivity.class);
				result_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				result_intent.putExtra("image_path", file.getPath());
				// Set only on success, so it always names a completed file.
				urlImage =file.getPath();
				// Each notification's own request code keeps its own image path.
				PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this,
						notifyId,
						result_intent,
					    0);
				notification.setLatestEventInfo(DownloadService.this, "Download complete", "Click to view", pendingIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
			// Posted under this download's own id, so it replaces that download's progress
			// notification.
			mNotifyManager.notify(notifyId, notification);
		}

		private final class ProgressReportingRandomAccessFile extends
				RandomAccessFile {
			/**
			 * Counts only bytes written in this run, which is why onProgressUpdate adds
			 * previousFileSize.
			 */
			private int progress = 0;

			public ProgressReportingRandomAccessFile(File file, String mode)
					throws FileNotFoundException {
				super(file, mode);
			}

			@Override
			public void write(byte[] buffer, int offset, int count)
					throws IOException {
				super.write(buffer, offset, count);
				progress += count;
				publishProgress(progress);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
