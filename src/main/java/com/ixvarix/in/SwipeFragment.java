/*
 * Shows the user's favourite items in a list whose rows slide open to reveal action buttons, and
 * runs the actions those buttons trigger. A background task reads the favourites from the database
 * while a shared progress dialog is up, then fills the list or shows an empty-state message;
 * removing a favourite runs that task again. Tapping a row slides its front layer out while the
 * animation listeners slide the previously opened row back. The like button downloads the photo
 * into app-private storage when it is absent and shares it through a FileProvider URI, and a
 * successful share deletes the file.
 */
package com.ixvarix.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.masterchecklist.adapter.SwipeAdapter;
import com.android.masterchecklist.db.DBDataManager;
import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SwipeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	View vw_layout;
	ListView listView;
	private ArrayList<MasterItem> mFavoriteMasterList;
	private SwipeAdapter swipeAdapter;
	private Activity mActivity;
	private FetchFavoritesTask mFetchFavoritesTask;
	private DownloadPhotoTask mDownloadPhotoTask;
	private ProgressDialog mProgressDialog;
	private TextView no_fav_textview;

	/**
	 * Flattened file name of the last shared photo, set by sharePhoto and read by onActivityResult
	 * to find the file to delete.
	 */
	private String photoUrl;

	/**
	 * Adapter position of the most recently opened row, or -1 before any tap.
	 */
	int lastIndex = -1;
	private Animation mCellSlideOutRight, mCellSlideInRight;
	/**
	 * Single listener instances: the out listener remembers the open row across taps, and the in
	 * listener is pointed at that row before it slides back.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container nothing is inflated and no view is returned.
		if (container == null) {
			return null;
		}

		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);

		return vw_layout;
	}

	/**
	 * Must run after onCreateView, since every lookup goes through vw_layout; it also builds the
	 * one progress dialog that both tasks show and dismiss.
	 */
	private void initViews() {
		 mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
		 R.anim.cell_right_out);
		 mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
		 R.anim.cell_right_in);

		 mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		 mCellSlideInRight.setAnimationListener(cellAnimationInListener);
		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);

		listView.setOnItemClickListener(this);
		AppUtils.setFontAllView((ViewGroup) vw_layout);
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		no_fav_textview = (TextView) vw_layout.findViewById(R.id.no_fav_textview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The load starts only after the views exist, because populateContents writes to listView
		// and no_fav_textview.
		startFetchFavoritesTask();
	}

	/**
	 * A null or empty list, which is also what a failed first load leaves, hides the list and
	 * shows the no-favourites text; otherwise a fresh adapter is built on every call, with this
	 * fragment passed in.
	 */
	private void populateContents() {
		if(mFavoriteMasterList!=null && mFavoriteMasterList.size()>0) {
			swipeAdapter = new SwipeAdapter(getActivity(), mFavoriteMasterList, this);
			listView.setAdapter(swipeAdapter);
			listView.setVisibility(View.VISIBLE);
			no_fav_textview.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			no_fav_textview.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Cancelling the earlier load first means only the newest one reaches onPostExecute, since a
	 * cancelled AsyncTask does not call it.
	 */
	private void startFetchFavoritesTask() {
		if (mFetchFavoritesTask != null) {
			mFetchFavoritesTask.cancel(true);
			mFetchFavoritesTask = null;
		}
		mFetchFavoritesTask = new FetchFavoritesTask();
		mFetchFavoritesTask.execute();
	}

	/*
	 * Loads the favourite items from the database in the background.
	 */
	public class FetchFavoritesTask extends
			AsyncTask<Void, Void, Boolean> {
		boolean registerResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Written on the background thread into the field that populateContents reads on
				// the main thread; a failure leaves the previous value in place.
				mFavoriteMasterList = DBDataManager.getFavoriteItemsList(mActivity);
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// mActivity is cleared in onDestroy, so a late result touches neither the dialog nor
			// the views; the boolean result itself is never read.
			if (mActivity != null) {

				super.onPostExecute(result);

				mProgressDialog.dismiss();

				populateContents();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {

		if (adp != null && adp.getAdapter() instanceof SwipeAdapter) {
			SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
			MasterItem itm = swipeAdp.getItem(position);
			int currentIndex;

			// Convert adapter positions into indexes of the visible child views
			currentIndex = position - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			// lastIndex still holds the previous adapter position and becomes a child index here,
			// e.g. with first visible position 5 and no headers, position 7 becomes child 2; a
			// previous row that has scrolled out of view is forgotten so the out listener does not
			// slide it back.
			lastIndex = lastIndex- listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
			if(lastIndex >= 0 && lastIndex < listView.getChildCount())
			{
				
			}
			else {
				cellAnimationOutListener.setPreviousView(null);
			}
			View cellView = listView.getChildAt(currentIndex);
			ImageButton favorite = (ImageButton) cellView.findViewById(R.id.btn_love);
			ImageButton like = (ImageButton) cellView.findViewById(R.id.btn_like);
			ImageButton download = (ImageButton) cellView.findViewById(R.id.btn_download);
			ImageButton facebook = (ImageButton) cellView.findViewById(R.id.btn_fb);
			

			
			favorite.setTag(itm);
			like.setTag(itm);
			download.setTag(itm);
			facebook.setTag(itm);
			
			
			
			final View vwLayer1 = cellView.findViewById(R.id.view_layer1);
			final View vwLayer2 = cellView.findViewById(R.id.view_layer2);
			
			// Slide the front layer away to reveal the action buttons underneath
			cellAnimationOutListener.setCurrentView(cellView);
			vwLayer1.startAnimation(mCellSlideOutRight);
			
			// Measured before the front layer goes GONE at the end of its animation, so the back
			// layer takes the row's full size.
			int height = vwLayer1.getHeight();
			int width = vwLayer1.getWidth();
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			vwLayer2.setLayoutParams(lp);
			vwLayer2.setVisibility(View.VISIBLE);
			// Kept as an adapter position and converted again on the next tap.
			lastIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the row's item, set on each button in onItemClick.
		MasterItem item = (MasterItem) v.getTag();
		if(v.getId() == R.id.btn_love) {
			// Deletes the item from the database and reloads the whole list, which replaces the
			// adapter.
			DBDataManager.deleteFavoriteItem(mActivity, item);
			Toast.makeText(getActivity(), "Removed from favorites.", Toast.LENGTH_SHORT).show();
			startFetchFavoritesTask();
		}
		else if(v.getId() == R.id.btn_like) {
			startDownloadPhotoTask(item);
		}
		else if(v.getId() == R.id.btn_download) {
			if (AppUtils.isInternetConnected(mActivity)) {
				if(AppUtils.isSDcardAvailable()) {
					// Scheduling needs both a connection and a mounted SD card, and each missing
					// one gets its own message.
					AppUtils.scheduleDownload(mActivity, AppUtils.getNextActivationAlarmTime(), item.getUrl(), item);
				}
				else
					Toast.makeText(getActivity(), "Sd card not mounted",
							Toast.LENGTH_SHORT).show();
				
			} else {
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.btn_fb) {
			if (AppUtils.isInternetConnected(mActivity)) {

				// Only the photo's URL and file name are handed to the Facebook login activity.
				Intent fbLoginIntent = new Intent(
						mActivity,
						FacebookLoginActivity.class);
				fbLoginIntent.putExtra("photoUrl", item.getUrl());
				fbLoginIntent.putExtra("photoTitle", item.getFilename());
				startActivity(fbLoginIntent);

			} else {
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * A download already running is cancelled, so only the newest one goes on to share.
	 */
	private void startDownloadPhotoTask(MasterItem item) {
		if (AppUtils.isInternetConnected(mActivity)) {
			if (mDownloadPhotoTask != null) {
				mDownloadPhotoTask.cancel(true);
				mDownloadPhotoTask = null;
			}
			mDownloadPhotoTask = new DownloadPhotoTask(item);
			mDownloadPhotoTask.execute();
		}  else {
			Toast.makeText(mActivity, "Internet not connected.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public class DownloadPhotoTask extends AsyncTask<Void, Void, Boolean> {
		boolean downloadresult;
		MasterItem item;

		public DownloadPhotoTask(MasterItem item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String photoUrl = item.getUrl().replace("://", "_");
				photoUrl = photoUrl.replace("/", "_");

				File file = new File(mActivity.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR
						+ photoUrl);
				// A file that already exists is shared without downloading it again.
				if (file != null && !file.exists()) {
					downloadresult = AppUtils.storeImageOnMemory(mActivity, item.getUrl());
				}
				else {
					downloadresult = true;	
				}
			} catch (Exception e) {
				return false;
			}

			// The returned value is not read; onPostExecute goes by downloadresult, which stays
			// false when storing fails or an exception is thrown before it is set.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mActivity != null) {

				super.onPostExecute(result);

				mProgressDialog.dismiss();

				if(downloadresult) {
					sharePhoto(item);
				}
			}
		}

	}

	/**
	 * Rebuilds the same flattened path as the download task and keeps it in photoUrl for
	 * onActivityResult; the chooser is started with request code 101.
	 */
	private void sharePhoto(MasterItem item) {
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		photoUrl = item.getUrl().replace("://", "_");
		photoUrl = photoUrl.replace("/", "_");
		// The file is private to this app: the app it is shared with reads it through the provider.
		Uri uri = FileProvider.getUriForFile(mActivity, "com.ixvarix.in.fileprovider",
				new File(mActivity.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR + photoUrl));
		// Lets the chosen app read the content URI without holding any storage permission of its
		// own.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_TITLE, item.getFilename());

		startActivityForResult(Intent.createChooser(shareIntent,
				"Choose app to share"), 101);
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is dismissed on every result, whatever the request code.
		mProgressDialog.dismiss();
		if (requestCode == 101){ 
	        // Only a successful share deletes the local copy; otherwise it stays, and the next
	        // share of that photo skips the download.
	        if (resultCode == Activity.RESULT_OK){                 
	    	        File file = new File(mActivity.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR
	    					+ photoUrl);
				   if (file != null && file.exists()) {
					   file.delete();
				   }                     
	       }  
	   }  
	}	

	@Override
	public void onDestroy() {
		if(mDownloadPhotoTask!=null) {
			mDownloadPhotoTask.cancel(true);
			mDownloadPhotoTask = null;
		}
		if (mFetchFavoritesTask != null) {
			mFetchFavoritesTask.cancel(true);
			mFetchFavoritesTask = null;
		}
		// The cancelled tasks leave their dialog to be dismissed here, and any late callback finds
		// no activity.
		mProgressDialog.dismiss();
		mActivity = null;
		 super.onDestroy();
	 }
	
	
	/**
	 * Tracks the row being opened and the row left open before it; the previous row is closed when
	 * a new slide-out starts, and the current row becomes the previous one when its slide-out
	 * ends.
	 */
	public class CellAnimationOut implements Animation.AnimationListener
	{
	
		private View currentView, previousView;

		public View getPreviousView() {
			return previousView;
		}

		public void setPreviousView(View previousView) {
			this.previousView = previousView;
		}

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Slide the previously opened cell back into place
			if (previousView != null) 
			{
				final View v2 = previousView.findViewById(R.id.view_layer1);
				cellAnimationInListener.setCurrentView(previousView);
				v2.startAnimation(mCellSlideInRight);
				// Cleared so the same row is not slid back a second time.
				previousView = null;
			}
			if(currentView!=null)
			{
				final View vwLayer2 = currentView.findViewById(R.id.view_layer2);
				// The back layer is shown as soon as the front starts moving, so the buttons
				// appear behind it.
				vwLayer2.setVisibility(View.VISIBLE);
			}
				

		}
	
		@Override
		public void onAnimationRepeat(Animation animation) {
		
		}
	
		@Override
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) 
			{
				final View vwLayer1 = currentView.findViewById(R.id.view_layer1);
				vwLayer1.setVisibility(View.GONE);
				// The front layer is hidden once it has fully slid out, and the row is remembered
				// for the next tap.
				previousView = currentView;
			}

		
		}
	
	}
	
	/**
	 * Finishes closing a row: once its front layer has slid back, that layer is made visible again
	 * and the back layer hidden.
	 */
	public class CellAnimationIn implements Animation.AnimationListener
	{
		
		private View currentView;

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}
	
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	
		@Override
		public void onAnimationEnd(Animation animation) {
			if(currentView!=null)
			{
				final View vwLayer1 = currentView.findViewById(R.id.view_layer1);
				final View vwLayer2 = currentView.findViewById(R.id.view_layer2);
				vwLayer1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the back layer's space in the row's layout.
				vwLayer2.setVisibility(View.INVISIBLE);
			}
		}
	
	}
	
}
