/*
 * Binds a list of MasterItem records to list view rows, one row per item, showing the category
 * name, a hit count, a labelled filename and a preview image. The list view asks this adapter for
 * counts and rows. getView inflates a row, fills in its text and passes the preview URL to the
 * shared Universal Image Loader, which loads the image asynchronously using the options built once
 * in the constructor. setList swaps in a new backing list and asks the list view to redraw.
 */
package com.android.masterchecklist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.masterchecklist.model.MasterItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixvarix.in.R;

import java.util.ArrayList;

public class MasterDetailAdapter extends BaseAdapter {

	/**
	 * Each adapter keeps its own activity's inflater, so no adapter holds on to an activity that
	 * is gone.
	 */
	private LayoutInflater _inflater = null;
	private final Activity _context;

	private ArrayList<MasterItem> mListItems;

	// Universal Image Loader
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MasterDetailAdapter(Activity context, ArrayList<MasterItem> lst) {

		this._context = context;
		mListItems = lst;
		_inflater = _context.getLayoutInflater();

		// Universal image load
		imageLoader = ImageLoader.getInstance();
		// Built once and reused for every row. Empty URIs and failed loads both fall back to the
		// launcher icon, results are cached in memory and on disk, and RGB_565 decodes at two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// Set listview data
	public void setList(ArrayList<MasterItem> lst) {
		// The caller's list reference is stored as given, so the caller's later changes to that
		// list show up after the next notify.
		mListItems = lst;

		// Without this call the list view keeps its old row count and rows until something else
		// triggers a layout.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MasterItem item = mListItems.get(position);

		// With no parent passed, the layout parameters on the row's root element in the XML are
		// not applied, and the list view supplies its own.
		View view = _inflater.inflate(R.layout.row_masterdetail, null);

		// Locate the views in the row layout
		ViewHolder holder = new ViewHolder();
		holder.imageview = (ImageView) view.findViewById(R.id.image);
		holder.tvTitle = (TextView) view.findViewById(R.id.text_name);
		holder.tvPrice = (TextView) view.findViewById(R.id.text_price);
		holder.tvDesc = (TextView) view.findViewById(R.id.text_desc);
		holder.readmore = (TextView) view.findViewById(R.id.readmore);
		view.setTag(holder);

		// Set the results into TextViews
		holder.tvTitle.setText(item.getCategoryname());
		holder.tvPrice.setText("Hits : "+item.getView());
		holder.tvDesc.setText("Category : "+ item.getFilename());

		holder.readmore.setText("READ MORE");

		imageLoader.displayImage(item.getPreview(), holder.imageview,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});

		return view;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getView against it.
		return mListItems != null ? mListItems.size() : 0;
	}

	@Override
	public MasterItem getItem(int position) {
		return mListItems != null ? mListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when setList replaces or
		// reorders the list.
		return position;
	}

	static class ViewHolder {
		ImageView imageview;
		TextView tvTitle, tvDesc, tvPrice, readmore;
		Bitmap bitmap;
	}

}
