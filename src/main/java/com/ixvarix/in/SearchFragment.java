/*
 * A search screen: the typed query is sent through ContentManager on background tasks, and the
 * results fill a list that loads further pages as the user scrolls to its end. Tapping a row hides
 * the search bar and list and shows a detail pane whose buttons toggle a favorite, share, post to
 * Facebook or schedule a download. The tasks, the scroll listener and the click handlers share
 * searchText, masterList and masterBaseContainer, whose next-page token drives paging. initViews
 * must run before any task, since every task uses mProgressDialog or mLoadingView.
 */
package com.ixvarix.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.masterchecklist.adapter.MasterDetailAdapter;
import com.android.masterchecklist.db.DBDataManager;
import com.android.masterchecklist.model.MasterBaseContainer;
import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is its own listener for list clicks, list scrolling and every button, so one
 * onClick tells the buttons apart by view id.
 */
public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	private Activity mActivity = null;
	private ListView listView;
	private MasterDetailAdapter masterDetailAdapter = null;
	private TextView mNoContentsTextview;
	private View mLoadingView;

	/**
	 * masterList is the list shown in the adapter and grows as pages arrive; masterBaseContainer
	 * is only the latest response, kept for its next-page token.
	 */
	private ArrayList<MasterItem> masterList;
	private MasterBaseContainer masterBaseContainer = null;

	private ProgressDialog mProgressDialog;
	private FetchSearchContentsTask mSearchTask;
	private FetchSearchNextContentsTask mSearchNextTask;
	private DownloadPhotoTask mDownloadPhotoTask;
	/**
	 * Set on each resume so the first scroll callback afterwards cannot start a page load;
	 * onScroll clears it.
	 */
	boolean isFromOnResume;
	private Drawable mProgressDrawable;
	private Animation mProgressAnimation;
	private View mProgressView;
	private String searchText;
	private EditText search_edittext;
	private TextView result_textview;
	private View result_view;
	private LinearLayout theLayout;
	// detail
	private ImageButton btnLove, btnBack, btnLike, btnFacebook, btnDownload, btn_search;
	private Animation mSlideInLeft, mSlideInRight, mSlideOutLeft,
			mSlideOutRight;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView img;
	private TextView tvTitle, tvPrice, tvDesc;

	private View vw_master, vw_detail;
	private View search_root_view;

	/**
	 * True while the master list is shown, false while the detail pane is shown.
	 */
	boolean _isBack = true;

	/**
	 * Cancels any earlier download task before starting a new one, so only the latest item reaches
	 * sharePhoto.
	 */
	private void startDownloadPhotoTask(MasterItem item) {
		if (AppUtils.isInternetConnected(mActivity)) {
			if (mDownloadPhotoTask != null) {
				mDownloadPhotoTask.cancel(true);
				mDownloadPhotoTask = null;
				Toast.makeText(getActivity(), "cancel", Toast.LENGTH_LONG)
						.show();
			}
			mDownloadPhotoTask = new DownloadPhotoTask(item);
			mDownloadPhotoTask.execute();
		} else {
			Toast.makeText(mActivity, "Internet not connected.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a chooser for the image file at path, with the item's filename as text, subject and
	 * title; request code 101 is matched in onActivityResult.
	 */
	private void sharePhoto(MasterItem item, String path) {
		if (item == null || path == null) {
			return;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		Uri uri = Uri.parse(new File(path).toURI().toString());
		shareIntent.putExtra(Intent.EXTRA_TEXT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_TITLE, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(Intent.createChooser(shareIntent,
				"Choose app to share"), 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Closes the dialog that DownloadPhotoTask may have left open when the chooser took over.
		mProgressDialog.dismiss();

		// Only an OK result for the share request code removes the file under the app's files
		// directory.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			File file = new File(
					mActivity.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR
							+ photoUrl);

			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}

	private String photoUrl;

	/**
	 * Finds or fetches the image to share off the UI thread; onPostExecute reads downloadresult
	 * and path, not the returned Boolean, to decide whether to share.
	 */
	public class DownloadPhotoTask extends AsyncTask<Void, Void, Boolean> {

		MasterItem item;

		public DownloadPhotoTask(MasterItem item) {
			this.item = item;
		}

		boolean downloadresult;
		String path;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The cached file name is the item's filename plus the URL's extension from its
				// last '.', e.g. filename "x" and URL ending "a.jpg" give /Ixvarix/x.jpg. If the
				// URL has no '.', substring throws, the catch returns false, and downloadresult
				// stays false, so nothing is shared.
				File file = new File(
						Environment.getExternalStorageDirectory()
								+ AppConstants.MASTERAPP_FILES_DIR
						+ item.getFilename()
						+item.getUrl().substring(item.getUrl().lastIndexOf("."),item.getUrl().length()));
				// An image already cached on external storage is reused; otherwise the share URL
				// is stored as a "preview-" file and its path kept.
				if (file == null || !file.exists()) {
					path = AppUtils.storeImageOnSDMemory(mActivity,
							item.getshareURL(),
							"preview-" + item.getFilename());
					// A null or empty path from the store call counts as a failed download, so
					// nothing is shared.
					if (TextUtils.isEmpty(path))
						downloadresult = false;
					else
						downloadresult = true;
				} else {
					downloadresult = true;
					path = file.getAbsolutePath();
				}

			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// mActivity is cleared in onDestroy, so a task finishing after that does nothing.
			if (null == mActivity)
				return;

			super.onPostExecute(result);

			mProgressDialog.dismiss();

			if (downloadresult) {
				Toast.makeText(getActivity(), "Share function called",
						Toast.LENGTH_LONG).show();
				sharePhoto(item, path);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container, no view is built.
		if (container == null) {
			return null;
		}
		theLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_search_detail, container, false);

		return theLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here rather than in onCreateView because initViews needs mActivity,
		// set in onAttach.
		initViews(theLayout);
	}

	@Override
	public void onResume() {
		super.onResume();

		isFromOnResume = true;
	}

	/**
	 * Wires every view and listener and sets the start state, with the master list shown and the
	 * detail hidden, matching _isBack being true.
	 */
	private void initViews(LinearLayout theLayout) {
		search_root_view = theLayout.findViewById(R.id.search_root_view);
		result_view = theLayout.findViewById(R.id.result_view);
		result_textview = (TextView) theLayout.findViewById(R.id.result_textview);
		btn_search = (ImageButton) theLayout.findViewById(R.id.btn_search);
		search_edittext = (EditText) theLayout
				.findViewById(R.id.search_edittext);
		search_edittext.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down runs the search with the trimmed text; unlike the search
				// button, empty text is not rejected here.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) { // key Enter
					// pressed

					searchText = search_edittext.getText().toString().trim();

					AppUtils.hideKeypad(mActivity, search_edittext);
					startFetchSearchTask();
					
					// Returning true consumes Enter, so it is not typed into the field.
					return true;
				}
				
				return false;
			}
		});
		mNoContentsTextview = (TextView) theLayout
				.findViewById(R.id.no_contents_textview);
		mLoadingView = theLayout.findViewById(R.id.loading_view);
		// Stays GONE except while a next-page task runs; onScroll checks this to avoid starting a
		// second page load.
		mLoadingView.setVisibility(View.GONE);

		mProgressDrawable = mActivity.getResources().getDrawable(
				R.drawable.rounded_progress_drawable);
		mProgressAnimation = AppUtils.getProgressAnimation(mActivity);
		mProgressView = theLayout.findViewById(R.id.loading_progress_bar);

		mProgressView.setBackgroundDrawable(mProgressDrawable);
		mProgressView.startAnimation(mProgressAnimation);

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);

		vw_master = theLayout.findViewById(R.id.master);
		vw_detail = theLayout.findViewById(R.id.detail);

		// master
		listView = (ListView) vw_master.findViewById(R.id.lst_videos);

		// detail
		tvTitle = (TextView) vw_detail.findViewById(R.id.text_name);
		tvPrice = (TextView) vw_detail.findViewById(R.id.text_price);
		tvDesc = (TextView) vw_detail.findViewById(R.id.text_desc);

		img = (ImageView) vw_detail.findViewById(R.id.image);

		btnBack = (ImageButton) vw_detail.findViewById(R.id.btn_back);
		btnLike = (ImageButton) vw_detail.findViewById(R.id.btn_like);
		btnLove = (ImageButton) vw_detail.findViewById(R.id.btn_love);
		btnFacebook = (ImageButton) vw_detail.findViewById(R.id.btn_fb);
		btnDownload = (ImageButton) vw_detail.findViewById(R.id.btn_download);

		btnBack.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		btnLove.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		vw_master.setVisibility(View.VISIBLE);
		vw_detail.setVisibility(View.GONE);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		initAnimation();

		AppUtils.setFontAllView(theLayout);
	}

	/**
	 * Cancels the running page task first, so one page request is in flight at a time.
	 */
	private void startFetchSearchNextTask() {
		if (mSearchNextTask != null) {
			mSearchNextTask.cancel(true);
			mSearchNextTask = null;
		}
		mSearchNextTask = new FetchSearchNextContentsTask();
		mSearchNextTask.execute();
	}

	/**
	 * Cancels any running search before starting another, so an older result cannot overwrite a
	 * newer one.
	 */
	private void startFetchSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		mSearchTask = new FetchSearchContentsTask();
		mSearchTask.execute();
	}

	public class FetchSearchContentsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A search that gets no container shows no list, not the last search's.
				masterList = null;
				// masterBaseContainer is replaced on each search, so paging restarts from the new
				// query's first page.
				masterBaseContainer = ContentManager.getInstance()
						.getSearchContents(mActivity, searchText);

				if (masterBaseContainer != null) {
					masterList = masterBaseContainer.getMasterList();
				}
			} catch (Exception e) {
				// On an exception the list stays null and populateContents shows the no-contents
				// message.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (null == mActivity)
				return;

			super.onPostExecute(result);

			mProgressDialog.dismiss();

			populateContents();
		}
	}

	/**
	 * Builds a fresh adapter for each search result, so rows from an earlier search do not remain.
	 */
	private void populateContents() {

		// Only the field is cleared; searchText keeps the query for the result label and for page
		// requests.
		search_edittext.setText("");
		// The new list's pages are counted afresh.
		totalLoadedCount = 0;
		if (masterList != null && masterList.size() > 0) {
			masterDetailAdapter = new MasterDetailAdapter(getActivity(),
					new ArrayList<MasterItem>());
			listView.setAdapter(masterDetailAdapter);

			listView.setVisibility(View.VISIBLE);
			masterDetailAdapter.setList(masterList);

			mNoContentsTextview.setVisibility(View.GONE);
			result_view.setVisibility(View.VISIBLE);
			result_textview.setText("Search result for '"
					+ searchText + "'");
			
		} else {
			result_view.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			mNoContentsTextview.setVisibility(View.VISIBLE);
			// The same empty state gets a different message depending on whether the device is
			// online.
			if (AppUtils.isInternetConnected(mActivity)) {
				mNoContentsTextview
						.setText("No contents found.");
			} else {
				mNoContentsTextview.setText("Internet not connected.");
			}
		}
	}

	private int totalLoadedCount = 0;

	/**
	 * Loads the next page when the last row comes into view. Example: after a search
	 * totalLoadedCount is 0; with 20 rows, first visible 12 and 8 visible, 12 + 8 >= 20 and 20 !=
	 * 0, so totalLoadedCount becomes 20 and a page is fetched. Until the list grows past 20 rows
	 * the equality check blocks repeats, and a page that adds nothing leaves the count at 20,
	 * which ends paging.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisible, int visibleCount,
			int totalCount) {

		boolean loadMore = false;

		if (totalCount == totalLoadedCount)
			loadMore = false;
		else if (firstVisible + visibleCount >= totalCount)
			loadMore = true;

		if (loadMore && View.GONE == mLoadingView.getVisibility() && !isFromOnResume) {
			totalLoadedCount = totalCount;

			// An empty list never requests a next page.
			if (totalLoadedCount != 0) {
				startFetchSearchNextTask();
			}
		} else {
			// Any call that does not load clears the resume flag, so the first callback after a
			// resume is skipped and later ones can load.
			isFromOnResume = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public class FetchSearchNextContentsTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// If the last response was null this throws, the catch returns false and
				// masterList is left as it was.
				String nextPage = masterBaseContainer.getNextpage();

				// The new page replaces masterBaseContainer, so the next request uses this page's
				// token.
				masterBaseContainer = ContentManager.getInstance()
						.getSearchNextContents(mActivity, searchText, nextPage);

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null == mActivity)
				return;

			super.onPostExecute(result);

			mProgressDialog.dismiss();

			// Rows are appended only when a non-empty page arrived and a first result list exists.
			if (masterBaseContainer != null && masterList != null
					&& masterBaseContainer.getMasterList() != null
					&& masterBaseContainer.getMasterList().size() > 0) {
				masterList.addAll(masterBaseContainer.getMasterList());
			}

			mLoadingView.setVisibility(View.GONE);

			if (masterList != null && masterList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				// The adapter gets the same, now longer, list back so it refreshes.
				masterDetailAdapter.setList(masterList);

				mNoContentsTextview.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				mNoContentsTextview.setVisibility(View.VISIBLE);
				if (AppUtils.isInternetConnected(mActivity)) {
					mNoContentsTextview
							.setText("No contents found.");
				} else {
					mNoContentsTextview
							.setText("Internet not connected.");
				}
			}
		}
	}

	/**
	 * Pairs of slide animations used by showView for going to the detail pane and back.
	 */
	private void initAnimation() {
		mSlideInLeft = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_in);
		mSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_out);
		mSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in);
		mSlideOutLeft = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out);
	}

	/**
	 * Switches to the detail pane and fills it from the tapped item; the item is stored as the tag
	 * of each action button so onClick can read it back.
	 */
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {

		_isBack = false;

		showView(_isBack);
		// populate data
		if (adp != null
				&& adp.getAdapter() instanceof MasterDetailAdapter) {

			MasterDetailAdapter masterAdp = (MasterDetailAdapter) adp
					.getAdapter();
			MasterItem itm = masterAdp.getItem(position);

			// The star shows the item's current favorite state from the database.
			if (DBDataManager.isFavoriteItem(mActivity, itm)) {
				btnLove.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.unfavorite));
			} else {
				btnLove.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.ico_star));
			}

			btnLove.setTag(itm);
			btnDownload.setTag(itm);
			btnFacebook.setTag(itm);
			btnLike.setTag(itm);

			tvTitle.setText(itm.getCategoryname());
			tvPrice.setText(itm.getView());
			tvDesc.setText(itm.getFilename());

			imageLoader = ImageLoader.getInstance();

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The empty-URI and failure images are the launcher icon; the listener callbacks only
			// call through to the base class.
			imageLoader.displayImage(itm.getPreview(), img, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});

		}

	}

	/**
	 * Toggles the search bar, list and detail visibility and starts the matching slide animations;
	 * any exception while doing so is ignored.
	 */
	private void showView(boolean isBack) {
		try {
			if (isBack) {
				search_root_view.setVisibility(View.VISIBLE);
				vw_master.setVisibility(View.VISIBLE);
				vw_detail.setVisibility(View.GONE);
				vw_detail.startAnimation(mSlideOutRight);
				vw_master.startAnimation(mSlideInLeft);
			} else {
				search_root_view.setVisibility(View.GONE);
				vw_master.setVisibility(View.GONE);
				vw_detail.setVisibility(View.VISIBLE);
				vw_master.startAnimation(mSlideOutLeft);
				vw_detail.startAnimation(mSlideInRight);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only acts while the detail pane is shown: it flips the flag back and shows the list; with
	 * the list already shown it does nothing.
	 */
	public void onBackPressed() {
		if (!_isBack) {
			_isBack = !_isBack;
			showView(_isBack);
		}
	}

	@Override
	public void onClick(View v) {
		// The search button has no tag, so item is null for it and only the other branches use it.
		MasterItem item = (MasterItem) v.getTag();

		if (v.getId() == R.id.btn_love) {
			// The love button toggles the favorite, adding the item if absent and deleting it if
			// present.
			if (!DBDataManager.isFavoriteItem(mActivity, item)) {
				DBDataManager.addFavoriteItem(mActivity, item);
				Toast.makeText(getActivity(), "Added in favorites.",
						Toast.LENGTH_SHORT).show();
			} else {
				DBDataManager.deleteFavoriteItem(mActivity, item);
				Toast.makeText(getActivity(), "Removed from favorites.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_like) {
			startDownloadPhotoTask(item);
		} else if (v.getId() == R.id.btn_fb) {
			if (AppUtils.isInternetConnected(mActivity)) {
				Intent intent = new Intent(mActivity,
						FacebookLoginActivity.class);
				intent.putExtra("photoUrl", item.getUrl());
				intent.putExtra("photoTitle", item.getFilename());
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_download) {
			
			if(AppUtils.isInternetConnected(mActivity)){
				// A download is scheduled through AppUtils rather than started here, and only with
				// a network and a mounted SD card.
				if(AppUtils.isSDcardAvailable()){
					AppUtils.scheduleDownload(mActivity,
							AppUtils.getNextActivationAlarmTime(),item.getUrl(),item);
				}else{
					Toast.makeText(getActivity(), "Sd card not mounted",
							Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
			
		}else if(v.getId()==R.id.btn_search){
			
			
			// Empty or whitespace-only text is rejected with a message instead of starting a
			// search.
			if (TextUtils.isEmpty(search_edittext.getText().toString().trim())) {
				Toast.makeText(mActivity,
						getString(R.string.enter_search_text),
						Toast.LENGTH_SHORT).show();
			} else {
				searchText = search_edittext.getText().toString().trim();

				AppUtils.hideKeypad(mActivity, search_edittext);
				startFetchSearchTask();
				
				
			}
			
			
		}
		// Every button except search returns to the list after its action, so the detail pane
		// closes even after a favorite toggle.
		if(v.getId()!=R.id.btn_search)
		onBackPressed();
	}

	@Override
	public void onDestroy() {

		// Cleanup runs only while an activity is attached, and super.onDestroy is called only in
		// that case.
		if (null != mActivity) {
			if (mSearchTask != null) {
				mSearchTask.cancel(true);
				mSearchTask = null;
			}

			if (mSearchNextTask != null) {
				mSearchNextTask.cancel(true);
				mSearchNextTask = null;
			}

			if (mDownloadPhotoTask != null) {
				mDownloadPhotoTask.cancel(true);
				mDownloadPhotoTask = null;
			}
			// A cancelled task never dismisses its dialog.
			mProgressDialog.dismiss();
			// Clearing mActivity makes the onPostExecute of any task still finishing return early.
			mActivity = null;

			super.onDestroy();
		}
	}

}
