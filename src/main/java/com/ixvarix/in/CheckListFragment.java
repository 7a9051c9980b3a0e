/*
 * Shows the category checklist, lets the user toggle categories, and keeps a running total of
 * files across the selected ones. On start it takes the category list from the network, from the
 * copies held by ContentManager, or from a cached response file, in an order set by the refresh
 * flag and connectivity. Selections go back into ContentManager on each tap and are saved through
 * AppUtils when the fragment is destroyed. A background task does the network fetch. It writes the
 * fragment's mCategoryList, which populateCategoryData then reads on the UI thread.
 */
package com.ixvarix.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.masterchecklist.adapter.CheckListAdapter;
import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class CheckListFragment extends Fragment implements
		OnItemClickListener {

	/**
	 * Working copy of the categories shown in the list. It is replaced by each load, and the total
	 * and saved selection are read from it.
	 */
	ArrayList<CategoryItem> categoryList;
	private Activity mActivity;
	private ListView listView;
	private TextView mNoContentsTextview;
	private View vw_layout;
	private Animation mScale, mCellFadeIn, mCellSlideUp;
	private ArrayList<CategoryItem> mCategoryList;
	private ProgressDialog mProgressDialog;
	private FetchCheckListTask mCheckListTask;
	private View lbl_total_view;
	private TextView tvTotal;
	private CheckListAdapter checkListAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept until onDestroy clears it. A null value tells a finishing fetch task not to touch
		// the UI.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is inflated.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.activity_checklist, container,
				false);
		return vw_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The network is used only when the refresh flag asks for it and a connection exists.
		// Otherwise the in-memory list is tried first, then the cached file.
		if (ContentManager.getInstance().isCategoryCallNeeded(mActivity)
				&& AppUtils.isInternetConnected(mActivity)) {
			startFetchCategoryTask();
		} else {
			mCategoryList = ContentManager
					.getInstance()
					.getUpdatedCategoryList(
							ContentManager.getInstance().getCategoryList());
			// getUpdatedCategoryList returns null for an empty list, so this null check also
			// covers the empty case.
			if (mCategoryList != null && mCategoryList.size() > 0) {
				populateCategoryData();
			} else {
				// The path resolves to <filesDir>/Ixvarix/CategoryList.txt.
				File categoryFile = new File(mActivity.getFilesDir()
						+ AppConstants.MASTERAPP_FILES_DIR
						+ AppConstants.CATEGORY_RESPONSE_FILENAME);
				
				if (categoryFile.exists()) {
					String response = AppUtils.getResponse(categoryFile);
					// mCategoryList is still null or empty here, so populateCategoryData shows the
					// "no contents" state.
					if(TextUtils.isEmpty(response)){
						populateCategoryData();
					}
					else{
						mCategoryList = ContentManager.getInstance().getUpdatedCategoryList(
								ContentManager.getInstance().getCategoryListFromResponse(mActivity,response));
						ContentManager.getInstance().setCategoryList(mCategoryList);
						// / save for saving selection
						AppUtils.saveSelection(mActivity, mCategoryList);
						populateCategoryData();
					}
				}
				else{
					// With neither a cached list nor a cached file, the network is tried even when
					// the refresh flag is off.
					startFetchCategoryTask();
				}
			}
		}

	}

	private void initViews() {
		mNoContentsTextview = (TextView) vw_layout
				.findViewById(R.id.no_contents_textview);
		lbl_total_view = vw_layout.findViewById(R.id.lbl_total_view);
		mCellFadeIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		mCellSlideUp = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_up);
		mScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
		tvTotal = (TextView) vw_layout.findViewById(R.id.lbl_total);
		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
		// Not cancelable, so the user cannot dismiss it while a fetch runs. It is dismissed in
		// onPostExecute or onDestroy.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		listView.setOnItemClickListener(this);
		AppUtils.setFontAllView((ViewGroup) vw_layout);
	}

	private void populateCategoryData() {
		// An empty list hides the list and total views and shows a message that depends on
		// connectivity at this moment.
		if (mCategoryList != null && mCategoryList.size() > 0) {
			checkListAdapter = new CheckListAdapter(getActivity(),mCategoryList);
			listView.setAdapter(checkListAdapter);
			calcTotalFiles();
			listView.setVisibility(View.VISIBLE);
			mNoContentsTextview.setVisibility(View.GONE);
			lbl_total_view.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			mNoContentsTextview.setVisibility(View.VISIBLE);
			lbl_total_view.setVisibility(View.GONE);
			if (AppUtils.isInternetConnected(mActivity)) {
				mNoContentsTextview.setText("No contents found.");
			} else {
				mNoContentsTextview.setText("Internet not connected.");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		if (adp != null && adp.getAdapter() instanceof CheckListAdapter) {
			CheckListAdapter checkListAdp = (CheckListAdapter) adp.getAdapter();
			CategoryItem itm = checkListAdp.getItem(position);
			// The selection flag is flipped in place, then the view is repainted directly instead
			// of through the adapter.
			itm.setSelected(!itm.isSelected());
			// This list holds copies, so the Master list's selection is set from it.
			ContentManager.getInstance().setCategoryList(mCategoryList);
			// The list view only has children for visible rows, so the adapter position is turned
			// into a child index. For example, position 7 with row 5 first visible and no headers
			// gives child 2.
			int currentIndex = position - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			View itemView = listView.getChildAt(currentIndex);
			TextView tvPrice = (TextView) itemView.findViewById(R.id.text_price);
			ImageView im = (ImageView) itemView.findViewById(R.id.image);
			if (itm.isSelected()) {
				im.setImageResource(R.drawable.rb_checked_blue);
				tvPrice.setBackgroundResource(R.color.blue);
			} else {
				im.setImageResource(R.drawable.rb_hover_blue);
				tvPrice.setBackgroundResource(R.color.transparent);
			}
			// Even rows slide up and odd rows fade in.
			if (position % 2 == 0) {
				itemView.startAnimation(mCellSlideUp);
			} else {
				itemView.startAnimation(mCellFadeIn);
			}
			calcTotalFiles();
		}
	}

	/**
	 * Starts an Async Task that fetches the category list, cancelling any running one
	 */
	private void startFetchCategoryTask() {
		// Any earlier task is cancelled so that two fetches never overwrite mCategoryList at the
		// same time.
		if (mCheckListTask != null) {
			mCheckListTask.cancel(true);
			mCheckListTask = null;
		}
		mCheckListTask = new FetchCheckListTask();
		mCheckListTask.execute();
	}

	/**
	 * Async Task to fetch the category list
	 */
	public class FetchCheckListTask extends AsyncTask<Void, Void, Boolean> {

		boolean registerResult;

		public FetchCheckListTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Runs off the UI thread. The parser's list is copied twice, first by
				// getCategoryList(Context) and then into fresh items here.
				mCategoryList = ContentManager
						.getInstance()
						.getUpdatedCategoryList(
								ContentManager.getInstance().getCategoryList(
										mActivity));
			} catch (Exception ex) {
				// The Boolean result is not read by onPostExecute. A failure leaves mCategoryList
				// as it was, and populateCategoryData decides what is shown.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work once onDestroy has cleared mActivity.
			if (mActivity != null) {
				super.onPostExecute(result);
				mProgressDialog.dismiss();
				populateCategoryData();

			}
		}
	}

	/**
	 * Totals the file counts of the selected categories
	 */
	private void calcTotalFiles() {
		int total = 0;
		// Each selected item's file count is parsed as an integer, so a non-numeric value throws
		// NumberFormatException. Example: items with "3" and "5" selected give "Total: 8".
		for (int i = 0; i < mCategoryList.size(); i++) {
			if (mCategoryList.get(i).isSelected()) {
				total = total + Integer.parseInt(mCategoryList.get(i).getFiles());
			}
		}
		tvTotal.setText("Total: " + total);
		// Clearing first restarts the scale animation even if it is still running.
		tvTotal.clearAnimation();
		tvTotal.startAnimation(mScale);
	}

	@Override
	public void onDestroy() {
		if (mActivity != null) {
			// Writes the current selections to storage before the activity reference is dropped.
			AppUtils.saveSelection(mActivity, mCategoryList);
			mProgressDialog.dismiss();
			if (mCheckListTask != null) {
				mCheckListTask.cancel(true);
				mCheckListTask = null;
			}
			mActivity = null;
			super.onDestroy();
		}

	}

}
