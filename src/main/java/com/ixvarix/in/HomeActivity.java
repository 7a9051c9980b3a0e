/*
 * Runs the app's main screen, a content frame whose fragment is swapped by four tab views. Each
 * tab click replaces the fragment and repaints the tabs so only the chosen one is highlighted.
 * onCreate inflates the layout, sets up the shared image loader, shows the master fragment and
 * highlights its tab, applies the app font over the view tree, and creates a private downloads
 * directory. The back key opens an exit dialog instead of closing the screen; its rate button
 * opens the app's store listing when a network connection is reported.
 */
package com.ixvarix.in;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.masterchecklist.utils.AppConstants;
import com.android.masterchecklist.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Acts as its own click listener for the four tab views, telling them apart by view id in onClick.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext;

	/**
	 * Tab containers; the selected one is painted purple and the rest gray_35.
	 */
	private RelativeLayout mMasterView, mSwipeView, mCheckView, mSearchView;

	/**
	 * Tab labels, white on the selected tab and gray_167 on the others; each pairs with the
	 * container of the same prefix.
	 */
	private TextView mMasterViewTitle, mSwipeViewTitle, mCheckViewTitle,
			mSearchViewTitle;

	/**
	 * Built anew on each back press, so it only holds the builder of the latest exit dialog.
	 */
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// The image loader keeps its first configuration if the activity is created again.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// Root of the layout, kept for the font pass through AppUtils.setFontAllView further down.
		ViewGroup vg = (ViewGroup) findViewById(R.id.main_root);

		// Shows the master fragment first; selectMasterView below highlights the matching tab so
		// the frame and tab bar start in agreement.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new MasterFragment()).commit();

		mMasterView = (RelativeLayout) findViewById(R.id.master_view);
		mSwipeView = (RelativeLayout) findViewById(R.id.swipe_view);
		mCheckView = (RelativeLayout) findViewById(R.id.check_view);
		mSearchView = (RelativeLayout) findViewById(R.id.search_view);

		mMasterViewTitle = (TextView) findViewById(R.id.master_view_title);
		mSwipeViewTitle = (TextView) findViewById(R.id.swipe_view_title);
		mCheckViewTitle = (TextView) findViewById(R.id.check_view_title);
		mSearchViewTitle = (TextView) findViewById(R.id.search_view_title);

		mMasterView.setOnClickListener(this);
		mSwipeView.setOnClickListener(this);
		mCheckView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);

		AppUtils.setFontAllView(vg);

		selectMasterView();

		// getFileStreamPath resolves the name inside the app's private files directory; mkdirs
		// also creates any missing parent directories.
		File root = mContext.getFileStreamPath(AppConstants.DOWNLOADS_DIR_NAME);
		// Make sure the app's private "Ixvarix" directory exists
		if (!root.exists())
			mContext.getFileStreamPath(AppConstants.DOWNLOADS_DIR_NAME)
					.mkdirs();

	}

	@Override
	public void onClick(View v) {
		// Each branch builds a new fragment instance, so a tab's earlier fragment is not reused,
		// and clicking the current tab again still replaces it. The highlight call follows the
		// swap so the tabs match the frame.
		if (v.getId() == R.id.master_view) {
			switchContent(new MasterFragment());
			selectMasterView();

		} else if (v.getId() == R.id.swipe_view) {
			switchContent(new SwipeFragment());
			selectSwipeView();

		} else if (v.getId() == R.id.check_view) {
			switchContent(new CheckListFragment());
			selectCheckView();

		} else if (v.getId() == R.id.search_view) {
			switchContent(new SearchFragment());
			selectSearchView();

		}
	}

	/**
	 * Highlights the search tab. The four select methods differ only in which tab turns purple
	 * with a white title; every other tab is reset to gray_35 with a gray_167 title, so the
	 * previous selection never needs to be known.
	 */
	private void selectSearchView() {
		mMasterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSwipeView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mCheckView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSearchView.setBackgroundColor(mContext.getResources().getColor(
				R.color.purple));

		mMasterViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSwipeViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mCheckViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSearchViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.white));

	}

	/**
	 * Same scheme as selectSearchView, with the check tab highlighted.
	 */
	private void selectCheckView() {
		mMasterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSwipeView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mCheckView.setBackgroundColor(mContext.getResources().getColor(
				R.color.purple));
		mSearchView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));

		mMasterViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSwipeViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mCheckViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.white));
		mSearchViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));

	}

	/**
	 * Same scheme as selectSearchView, with the swipe tab highlighted.
	 */
	private void selectSwipeView() {
		mMasterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSwipeView.setBackgroundColor(mContext.getResources().getColor(
				R.color.purple));
		mCheckView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSearchView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));

		mMasterViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSwipeViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.white));
		mCheckViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSearchViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));

	}

	/**
	 * Same scheme as selectSearchView, with the master tab highlighted; also called from onCreate
	 * for the starting state.
	 */
	private void selectMasterView() {
		mMasterView.setBackgroundColor(mContext.getResources().getColor(
				R.color.purple));
		mSwipeView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mCheckView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));
		mSearchView.setBackgroundColor(mContext.getResources().getColor(
				R.color.gray_35));

		mMasterViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.white));
		mSwipeViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mCheckViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));
		mSearchViewTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray_167));

	}

	/**
	 * Replaces whatever sits in content_frame without adding to the back stack, so the back key
	 * reaches onBackPressed rather than an earlier tab. Public, so code holding this activity can
	 * switch the frame too.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
	}

	/**
	 * Does not call super, so the activity only closes through the dialog's yes button.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	private void showExitDialog() {

		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.exit_dialog_message));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						finish();
					}
				});
		builder.setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
		// The negative slot carries the rate action; the dialog is closed before the store is
		// opened.
		builder.setNegativeButton(getString(R.string.rate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						doRateUs();
					}
				});
		builder.show();
	}


	private void doRateUs() {
		// Offline, the user only sees a short no_network toast and no intent is sent.
		if (AppUtils.isInternetConnected(mContext)) {
			try {
				// Tries the store app's market scheme with this package name;
				// ActivityNotFoundException means no installed app handles that scheme, so the web
				// listing for the same id is opened instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + mContext.getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ mContext.getPackageName())));
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

}
