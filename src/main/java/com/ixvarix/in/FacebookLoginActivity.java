/*
 * Posts a photo, given by the photoUrl and photoTitle extras, to the signed-in user's Facebook
 * photos and then closes. onCreate loads any saved token; without a valid session it shows the
 * login dialog, whose listener saves the new token and starts the upload. UploadPhotoTask stores
 * the image in the background, then uploadPhoto reads it back from the files folder, decodes it
 * and sends it with the title as an async request to me/photos. The request's callback deletes the
 * local copy, reports the result in a toast and finishes the activity, as every failure path also
 * does, with the progress dialog dismissed through the handler.
 */
package com.ixvarix.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FacebookLoginActivity extends Activity {

	private Facebook facebook = new Facebook(APP_ID);
	private String message;
	private ProgressDialog mProgressDialog;
	private UploadPhotoTask mUploadPhotoTask;
	private Context mContext;
	private String photoUrl;
	private String photoTitle;

	// You have to change the APP_ID with your own facebook appi_id
	static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	static final String[] PERMISSIONS = new String[] { "publish_stream" };

	static String TOKEN = "access_token";
	static final String EXPIRES = "expires_in";
	static final String KEY = "facebook-credentials";

	/**
	 * what 1 shows and what 2 dismisses the dialog; the null check matters because onDestroy nulls
	 * mProgressDialog while a delayed message may still be queued.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				if (msg.what == 1) {
					mProgressDialog.show();
				} else if (msg.what == 2) {
					mProgressDialog.dismiss();
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_login);
		mContext = this;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Posting to facebook wall...");
		mProgressDialog.setCancelable(false);
		new AsyncFacebookRunner(facebook);
		Intent intent = getIntent();
		if(intent != null){
			photoUrl = intent.getStringExtra("photoUrl");
			photoTitle = intent.getStringExtra("photoTitle");
			// A saved token that is still valid goes straight to the upload; otherwise the login
			// dialog runs first and its listener starts the upload.
			if (!isSessionValid(facebook)) {
				loginToFacebook();
			} else {
				startUploadPhotoTask();
			}
		} else {
			showToast("Error - Photo image path not found");
			finish();
		}
	}

	private void startUploadPhotoTask(){
		if(AppUtils.isInternetConnected(mContext)){
			// Cancelling a running task leaves only one upload at work; with no connection, only a
			// toast appears and the activity stays open.
			if(mUploadPhotoTask != null){
				mUploadPhotoTask.cancel(true);
				mUploadPhotoTask = null;
			}
			mUploadPhotoTask = new UploadPhotoTask();
			mUploadPhotoTask.execute();
		} else {
			Toast.makeText(mContext, "Internet not connected.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void uploadPhoto(String photoUrl, final String photoTitle) {
		if (!TextUtils.isEmpty(photoUrl)) {
			final String fileName = photoUrl.replace("://", "_").replace("/", "_");
			// Reads the image from the app's files folder, under MASTERAPP_FILES_DIR and that
			// name.
			byte[] data = AppUtils.getBytesFromFile(mContext.getFilesDir()
					+ AppConstants.MASTERAPP_FILES_DIR + fileName);
			// A file that isn't an image, such as an error page, decodes to null and isn't posted.
			Bitmap bitImage = data == null ? null
					: BitmapFactory.decodeByteArray(data, 0, data.length, AppUtils.getBitmapOption());
			if (bitImage != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
				bitImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
				Bundle param = new Bundle();
				// The decoded bitmap itself is sent as "source", and the title as the post's
				// message.
				param.putParcelable("source", bitImage);
				param.putString("message", photoTitle);
				Request photoUpload = new Request(facebook.getSession(), "me/photos", param, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// The activity's own files folder: mContext is null once it is destroyed.
						File file = new File(getFilesDir() + AppConstants.MASTERAPP_FILES_DIR + fileName);
						if (file != null) {
							if (file.exists()) {
								file.delete();
							}
						}
						// Success depends only on the response's text containing "responseCode:
						// 200"; anything else keeps the error message.
						message = "Error in posting";
						if(!TextUtils.isEmpty(response.toString())){
							if (response.toString().contains("responseCode: 200")) {
								message = "Success - Photo posted to facebook wall";
							}
						}
						// Every ending dismisses the dialog through the handler, shows the result
						// and closes the activity.
						handler.sendEmptyMessageDelayed(2, 10);
						showToast(message);
						finish();
					}
				});
				photoUpload.executeAsync();
			} else {
				handler.sendEmptyMessageDelayed(2, 10);
				message = "Error - Photo image not created.";
				showToast(message);
				finish();
			}
		} else {
			handler.sendEmptyMessageDelayed(2, 10);
			message = "Error - Photo Url empty.";
			showToast(message);
			finish();
		}

	}

	/**
	 * The outcome comes back through LoginDialogListener.
	 */
	public void loginToFacebook() {
		facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
				new LoginDialogListener());
	}

	class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * The token is saved so the next launch can skip the dialog, and then the upload starts.
		 */
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			startUploadPhotoTask();
		}

		/**
		 * Every failure or cancel ends the activity after a toast.
		 */
		public void onFacebookError(FacebookError error) {
			error.printStackTrace();
			showToast("Authentication with Facebook failed!");
			finish();
		}

		public void onError(DialogError error) {
			showToast("Authentication with Facebook failed!");
			finish();
		}

		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();
		}
	}

	// Show a short toast message
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	/*
	 * Save Facebook Credentials
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext()
				.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Token and expiry are stored under the same keys that isSessionValid reads back.
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/*
	 * Check existing session
	 */
	public boolean isSessionValid(Facebook facebook) {
		SharedPreferences savedSession = getApplicationContext()
				.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry 0; the facebook object then judges
		// the session from these values.
		facebook.setAccessToken(savedSession.getString(TOKEN, null));
		facebook.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public class UploadPhotoTask extends
			AsyncTask<Void, Void, Boolean> {

		/**
		 * Result of storing the image. onPostExecute decides by this value, not by the returned
		 * one, which is false only when an exception was thrown.
		 */
		boolean downloadresult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				downloadresult = AppUtils.storeImageOnMemory(mContext, photoUrl);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null mContext means onDestroy has run, so nothing is shown or started.
			if(mContext != null){
				super.onPostExecute(result);
				if (downloadresult) {
					uploadPhoto(photoUrl, photoTitle);
				} else {
					mProgressDialog.dismiss();
					message = "Error - Photo not downloaded to post.";
					showToast(message);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mContext != null){
			if(mUploadPhotoTask != null){
				mUploadPhotoTask.cancel(true);
				mUploadPhotoTask = null;
			}
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Nulling mContext tells a late onPostExecute to do nothing.
			mContext = null;
			super.onDestroy();
		}
	}

}
