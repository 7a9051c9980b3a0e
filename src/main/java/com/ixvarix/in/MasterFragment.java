/*
 * Shows a paged list of master items and a detail pane in one layout, and slides between the two.
 * On activity creation the list comes from a fresh fetch, the container cached in ContentManager,
 * or a saved response file, and populateContents binds masterList to a new adapter. Scrolling to
 * the end starts a background fetch of the next page, which replaces masterBaseContainer and
 * appends its items to masterList. Tapping an item fills the detail pane and tags each action
 * button with that item, so onClick reads the item back from the tag. The background tasks share
 * masterBaseContainer, masterList and the progress dialog with the UI code, and onDestroy cancels
 * them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class MasterFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	private FetchMasterNextContentsTask mFetchMasterNextTask;
	private TextView mNoContentsTextview;
	private View mProgressView;
	private ProgressDialog mProgressDialog;
	private Drawable mProgressDrawable;
	private Animation mProgressAnimation;
	private Activity mActivity;

	private MasterDetailAdapter masterDetailAdapter;
	private ArrayList<MasterItem> masterList;
	private FetchMasterContentsTask mFetchMasterTask;
	private MasterBaseContainer masterBaseContainer;
	private LinearLayout theLayout;
	private View mLoadingView;
	private ListView listView;
	private DownloadPhotoTask mDownloadPhotoTask;
	private ImageView img;
	private TextView tvTitle;
	private TextView tvPrice;
	private TextView tvDesc;
	private View vw_master;
	private View vw_detail;
	private Animation mSlideInLeft;
	private Animation mSlideOutRight;
	private Animation mSlideInRight;
	private Animation mSlideOutLeft;
	private ImageButton btnBack;
	private ImageButton btnLike;
	private ImageButton btnLove;
	private ImageButton btnFacebook;
	private ImageButton btnDownload;

	/**
	 * True while the master list is showing; onItemClick sets it false and onBackPressed flips it
	 * back.
	 */
	boolean _isBack = true;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Item count at the moment the last next-page fetch started. For example, with 20 items loaded
	 * and the end reached, a fetch starts and this becomes 20; further scroll events with 20 items
	 * do nothing until a new page raises the count to 40.
	 */
	private int totalLoadedCount = 0;
	private boolean isScrolling;

	public MasterFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * The activity is kept so the tasks can use it after attach; onDestroy clears it, and each
	 * task's onPostExecute returns early once it is null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment inflates no view and theLayout stays unset.
		if (container == null) {
			return null;
		}
		theLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_master_detail, container, false);
		return theLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(theLayout);
		// Fetch when a list call is due and the device is online, or when the category changed;
		// otherwise use the cached container if it holds items, then the saved response file, and
		// fetch only when that file is absent.
		if ((ContentManager.getInstance().isMasterListCallNeeded(mActivity) && AppUtils
				.isInternetConnected(mActivity))
				|| ContentManager.getInstance().isCategoryChanged()) {
			startFetchMasterTask();
		} else if (ContentManager.getInstance().getMasterBaseContainer() != null
				&& ContentManager.getInstance().getMasterBaseContainer()
						.getMasterList() != null
				&& ContentManager.getInstance().getMasterBaseContainer()
						.getMasterList().size() > 0) {
			masterBaseContainer = ContentManager.getInstance()
					.getMasterBaseContainer();
			masterList = masterBaseContainer.getMasterList();
			populateContents();
		} else {
			// Path of the saved list response: the app files directory joined with the two
			// constants.
			File file = new File(mActivity.getFilesDir() + AppConstants.MASTERAPP_FILES_DIR
					+ AppConstants.MASTERLIST_RESPONSE_FILENAME);
			if (file.exists()) {
				String response = AppUtils.getResponse(file);
				// On a fresh fragment masterList is still null here, so this shows the no-contents
				// or offline message.
				if (TextUtils.isEmpty(response)) {
					populateContents();
				} else {
					masterBaseContainer = ContentManager.getInstance()
							.getMasterContainerFromResponse(mActivity, response);
					if (masterBaseContainer != null) {
						masterList = masterBaseContainer.getMasterList();
						// The next-page value is stored, as each later page's is, for the page
						// fetch to fall back on.
						AppUtils.setNextPage(mActivity,
								masterBaseContainer.getNextpage());
					}
					populateContents();
				}
			} else {
				startFetchMasterTask();
			}
		}
		// Used only when an item is opened: the launcher icon stands in for an empty or failed
		// image, images are cached in memory and on disc, and RGB_565 stores two bytes per pixel.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the next onScroll skip loading, so the scroll callback that can fire on resume
		// does not start a page fetch; any onScroll that does not load clears it again.
		isFromOnResume = true;
		isScrolling = false;
	}

	/**
	 * Looks up and wires every view, so it must run before populateContents or any task touches
	 * listView, mNoContentsTextview or mLoadingView. The master pane starts visible and the detail
	 * pane hidden.
	 */
	private void initViews(LinearLayout theLayout) {
		mNoContentsTextview = (TextView) theLayout
				.findViewById(R.id.no_contents_textview);
		mLoadingView = theLayout.findViewById(R.id.loading_view);
		// The visibility of this view also tells onScroll whether a next-page fetch is running.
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

		listView = (ListView) vw_master.findViewById(R.id.lst_videos);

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
		vw_master.setVisibility(View.VISIBLE);
		vw_detail.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		initAnimation();
		AppUtils.setFontAllView(theLayout);
	}

	/**
	 * Cancels any fetch still running before starting a new one, so at most one next-page task is
	 * live; a cancelled AsyncTask does not run onPostExecute.
	 */
	private void startFetchMasterNextTask() {
		if (mFetchMasterNextTask != null) {
			mFetchMasterNextTask.cancel(true);
			mFetchMasterNextTask = null;
		}
		mFetchMasterNextTask = new FetchMasterNextContentsTask();
		mFetchMasterNextTask.execute();
	}

	/**
	 * Same one-at-a-time rule for the full list fetch.
	 */
	private void startFetchMasterTask() {
		if (mFetchMasterTask != null) {
			mFetchMasterTask.cancel(true);
			mFetchMasterTask = null;
		}
		mFetchMasterTask = new FetchMasterContentsTask();
		mFetchMasterTask.execute();
	}

	/**
	 * Shows the no-contents text when masterList is null or empty, choosing the message by
	 * connectivity; otherwise creates the adapter that FetchMasterNextContentsTask later updates
	 * and hands it masterList.
	 */
	private void populateContents() {
		if (masterList == null || masterList.size() <= 0) {
			listView.setVisibility(View.GONE);
			mNoContentsTextview.setVisibility(View.VISIBLE);
			if (AppUtils.isInternetConnected(mActivity)) {
				mNoContentsTextview.setText("No contents found.");
			} else {
				mNoContentsTextview.setText("Internet not connected.");
			}
		} else {
			masterDetailAdapter = new MasterDetailAdapter(getActivity(),
					new ArrayList<MasterItem>());
			listView.setAdapter(masterDetailAdapter);
			listView.setVisibility(View.VISIBLE);
			masterDetailAdapter.setList(masterList);
			mNoContentsTextview.setVisibility(View.GONE);
		}
	}

	boolean isFromOnResume;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with totalItemCount 20, totalLoadedCount 0, firstVisibleItem 15 and
		// visibleItemCount 5, 15 + 5 >= 20 holds, so a fetch is wanted.
		boolean loadMore = totalItemCount != totalLoadedCount
				&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		// Loading is allowed only when no next-page fetch shows its loading view and the call is
		// not the first after onResume.
		loadMore = loadMore && (View.GONE == mLoadingView.getVisibility())
				&& !isFromOnResume;
		if (loadMore) {
			totalLoadedCount = totalItemCount;
			startFetchMasterNextTask();
		} else {
			isFromOnResume = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, touch scrolling or fling, counts as scrolling.
		if (scrollState != SCROLL_STATE_IDLE) {
			isScrolling = true;
		} else {
			isScrolling = false;
		}
	}

	/**
	 * Loads the first page of the list behind the modal progress dialog and then shows it.
	 */
	public class FetchMasterContentsTask extends AsyncTask<Void, Void, Boolean> {
		boolean registerResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// On the first run the default contents are loaded; later runs load the contents
				// for the selected checklist ids.
				if (ContentManager.getInstance().isFirstTimeRun()) {
					masterBaseContainer = ContentManager.getInstance()
							.getDefaultMasterContents(mActivity);
				} else {
					masterBaseContainer = ContentManager
							.getInstance()
							.getSpecificMasterContents(
									mActivity,
									ContentManager.getInstance()
											.getSelectedCheckListIds());

				}
				// Stores the next page for FetchMasterNextContentsTask; a null container leaves
				// masterList as it was.
				if (masterBaseContainer != null) {
					AppUtils.setNextPage(mActivity,
							masterBaseContainer.getNextpage());
					masterList = masterBaseContainer.getMasterList();
				}
			} catch (Exception e) {
				// The result is not read by onPostExecute, which populates the list whether or not
				// the fetch succeeded.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment was destroyed while the task ran, so no views are touched.
			if (mActivity == null) {
				return;
			}
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			populateContents();

		}

	}

	/**
	 * Loads the four slide animations that showView plays in pairs.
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

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		// Any item click switches to the detail pane before it is filled.
		_isBack = false;
		showView(_isBack);
		if (adp != null && adp.getAdapter() instanceof MasterDetailAdapter) {
			final MasterDetailAdapter masterAdp = (MasterDetailAdapter) adp
					.getAdapter();
			MasterItem itm = masterAdp.getItem(position);
			// A favorite shows the unfavorite icon, anything else the star.
			if (DBDataManager.isFavoriteItem(mActivity, itm)) {
				btnLove.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.unfavorite));
			} else {
				btnLove.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.ico_star));
			}
			// Each action button carries the clicked item for onClick to read.
			btnLove.setTag(itm);
			btnDownload.setTag(itm);
			btnFacebook.setTag(itm);
			btnLike.setTag(itm);
			tvTitle.setText(itm.getCategoryname());
			tvPrice.setText("Hits : " + itm.getView());
			tvDesc.setText("Category : " +itm.getFilename());
			// The listener overrides only call through to the defaults.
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
	 * show master or detail view...
	 * 
	 * @param isBack
	 */
	private void showView(boolean isBack) {
		try {
			// Going back shows the master pane sliding in from the left while the detail pane
			// slides out to the right; opening an item does the mirror image.
			if (isBack) {
				vw_master.setVisibility(View.VISIBLE);
				vw_detail.setVisibility(View.GONE);
				vw_detail.startAnimation(mSlideOutRight);
				vw_master.startAnimation(mSlideInLeft);

			} else {
				vw_master.setVisibility(View.GONE);
				vw_detail.setVisibility(View.VISIBLE);
				vw_master.startAnimation(mSlideOutLeft);
				vw_detail.startAnimation(mSlideInRight);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns to the master pane when the detail pane is showing and does nothing otherwise.
	 */
	public void onBackPressed() {
		if (!_isBack) {
			_isBack = !_isBack;
			showView(_isBack);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the detail pane's buttons use this listener, and onItemClick tags each with the
		// item shown.
		MasterItem item = (MasterItem) v.getTag();
		// Toggles the item's favorite state in the database and reports which way it went.
		if (v.getId() == R.id.btn_love) {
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
			// The like button downloads the image and then offers to share it.
			startDownloadPhotoTask(item);
		} else if (v.getId() == R.id.btn_fb) {
			if (AppUtils.isInternetConnected(mActivity)) {
				Intent intent = new Intent(mActivity,
						FacebookLoginActivity.class);
				// Passes the item's url and filename to the login screen as extras.
				intent.putExtra("photoUrl", item.getUrl());
				intent.putExtra("photoTitle", item.getFilename());
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_download) {
			if (AppUtils.isInternetConnected(mActivity)) {
				if(AppUtils.isSDcardAvailable()){
				// Schedules the download for the next activation alarm time rather than starting
				// it now.
				AppUtils.scheduleDownload(mActivity,AppUtils.getNextActivationAlarmTime(),
						item.getUrl(),item);
				}else{
					Toast.makeText(getActivity(), "Sd card not mounted",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "Internet not connected.",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Every button click, including the favorite toggle, ends by returning to the master list.
		onBackPressed();
	}

	/**
	 * Runs at most one download at a time and only when online.
	 */
	private void startDownloadPhotoTask(MasterItem item) {
		if (AppUtils.isInternetConnected(mActivity)) {
			if (mDownloadPhotoTask != null) {
				mDownloadPhotoTask.cancel(true);
				mDownloadPhotoTask = null;
			}
			mDownloadPhotoTask = new DownloadPhotoTask(item);
			mDownloadPhotoTask.execute();
		} else {
			Toast.makeText(mActivity, "Internet not connected.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the following page and appends its items to the list already shown.
	 */
	public class FetchMasterNextContentsTask extends
			AsyncTask<Void, Void, Boolean> {
		boolean registerResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A visible loading view stops onScroll from starting another fetch.
			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Uses the next page named by the last container, or the stored value when that is
				// empty. The container is then replaced by the new page, whose next page is stored,
				// so a last page with no next page of its own ends the list.
				String nextPage = masterBaseContainer.getNextpage();
				if (TextUtils.isEmpty(nextPage)) {
					nextPage = AppUtils.getNextPage(mActivity);
				}
				if (TextUtils.isEmpty(nextPage)) {
					masterBaseContainer = null;
					return false;
				}
				masterBaseContainer = ContentManager.getInstance()
						.getMasterNextContents(mActivity, nextPage);
				if (masterBaseContainer != null) {
					AppUtils.setNextPage(mActivity, masterBaseContainer.getNextpage());
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mActivity == null) {
				return;
			}
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Items are appended only when the new page has some and a list already exists.
			if (masterBaseContainer != null && masterList != null
					&& masterBaseContainer.getMasterList() != null
					&& masterBaseContainer.getMasterList().size() > 0) {
				masterList.addAll(masterBaseContainer.getMasterList());
			}
			mLoadingView.setVisibility(View.GONE);
			// Same empty handling and messages as populateContents.
			if (masterList == null || masterList.size() <= 0) {
				listView.setVisibility(View.GONE);
				mNoContentsTextview.setVisibility(View.VISIBLE);
				if (AppUtils.isInternetConnected(mActivity)) {
					mNoContentsTextview.setText("No contents found.");
				} else {
					mNoContentsTextview.setText("Internet not connected.");
				}
			} else {
				listView.setVisibility(View.VISIBLE);
				// Relies on the adapter that populateContents created.
				masterDetailAdapter.setList(masterList);
				mNoContentsTextview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// A null activity means the fragment was never attached, so there is nothing to cancel.
		if (mActivity == null) {
			return;
		}
		if (mFetchMasterTask != null) {
			mFetchMasterTask.cancel(true);
			mFetchMasterTask = null;
		}
		if (mFetchMasterNextTask != null) {
			mFetchMasterNextTask.cancel(true);
			mFetchMasterNextTask = null;
		}
		if (mDownloadPhotoTask != null) {
			mDownloadPhotoTask.cancel(true);
			mDownloadPhotoTask = null;
		}
		// A cancelled task never dismisses its dialog.
		mProgressDialog.dismiss();
		// Clearing the activity makes any late onPostExecute return without touching views.
		mActivity = null;
		super.onDestroy();
	}

	/**
	 * Finds or downloads the item's image on external storage and then opens the share chooser for
	 * it.
	 */
	public class DownloadPhotoTask extends AsyncTask<Void, Void, Boolean> {
		MasterItem item;
		String path;
		boolean downloadresult;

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
				// For example, filename "sunset" and a url ending "a.jpg" give /Ixvarix/sunset.jpg
				// on external storage. A url with no dot throws here, so the task fails and
				// nothing is shared.
				final File image = new File(Environment
						.getExternalStorageDirectory()
						+ AppConstants.MASTERAPP_FILES_DIR
						+ item.getFilename()
						+ item.getUrl().substring(
								item.getUrl().lastIndexOf("."),
								item.getUrl().length()));

				// An image already saved under the item's filename is reused; otherwise the share
				// url is downloaded under a "preview-" name.
				if (image != null && !image.exists()) {
					path = AppUtils.storeImageOnSDMemory(mActivity,
							item.getshareURL(),
							"preview-" + item.getFilename());
					// An empty path means the download failed, so nothing will be shared.
					if (TextUtils.isEmpty(path)) {
						downloadresult = false;
					} else {
						downloadresult = true;
					}

				} else {
					downloadresult = true;
					path = image.getAbsolutePath();
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mActivity == null) {
				return;
			}
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The share chooser opens only after a successful download or an existing file.
			if (downloadresult) {
				sharePhoto(item, path);
			}
		}

	}

	/**
	 * intent to share photo.....
	 * 
	 * @param item
	 * @param path
	 */
	private void sharePhoto(MasterItem item, String path) {

		// Nothing is shared without both an item and a file path.
		if (item == null || path == null) {
			return;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		// The stream is passed as a file URI built from the path.
		Uri uri = Uri.parse(new File(path).toURI().toString());
		shareIntent.putExtra(Intent.EXTRA_TEXT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_TITLE, item.getFilename());
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser is started for a result so that onActivityResult runs when it closes.
		startActivityForResult(Intent.createChooser(shareIntent,
				"Choose app to share"), 101);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any returning result, whatever its request code, dismisses the progress dialog.
		mProgressDialog.dismiss();
	}
}
