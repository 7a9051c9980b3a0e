/*
 * Binds MasterItem records to swipeable rows that show a preview image, a title and a filename
 * over two stacked layers, reusing a recycled row when the list view supplies one. Each bind tags
 * the row with a holder and gives it the item's numeric id. It also resets the row so the first
 * layer shows, and wires four action buttons to one click listener supplied by the caller. The
 * listener tells rows apart by the position stored in each button's tag, which it can pass to
 * getItem to find the item.
 */
package com.android.masterchecklist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.masterchecklist.model.MasterItem;
import com.android.masterchecklist.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixvarix.in.R;

import java.util.ArrayList;

public class SwipeAdapter extends BaseAdapter {

	private LayoutInflater _inflater = null;
	private final Activity _context;

	private ArrayList<MasterItem> mListItems;

	/**
	 * May be null. In that case rows are shown without any button listeners.
	 */
	private View.OnClickListener _listener = null;
	// Universal Image Loader
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SwipeAdapter(Activity context, ArrayList<MasterItem> lst,
			View.OnClickListener listener) {

		this._context = context;
		mListItems = lst;
		_listener = listener;
		_inflater = _context.getLayoutInflater();

		// Universal image load
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MasterItem item = mListItems.get(position);

		// A row is inflated only when the list view has none to recycle. A recycled row keeps the
		// image, text and layer state it last showed until the steps below overwrite them.
		if (view == null) {
			view = _inflater.inflate(R.layout.row_swipe, null);
		}

		MasterDetailAdapter.ViewHolder holder = new MasterDetailAdapter.ViewHolder();
		// The item id must parse as a decimal int. A value such as "abc" or null throws
		// NumberFormatException here, and no row is returned.
		Integer id = Integer.parseInt(item.getId());
		// Locate the views in the row layout
		holder.imageview = (ImageView) view.findViewById(R.id.image);
		holder.tvTitle = (TextView) view.findViewById(R.id.text_name);
		holder.tvDesc = (TextView) view.findViewById(R.id.text_desc);

		// The row view takes the item's numeric id, so two items with the same id produce two rows
		// with the same view id.
		view.setId(id);
		view.setTag(holder);
		
		AppUtils.setFontAllView(parent);
		
		View layer1 = view.findViewById(R.id.view_layer1);
		View layer2 = view.findViewById(R.id.view_layer2);
		// Set the results into TextViews
		
		AppUtils.setFontAllView(parent);
		if (item != null) {
			imageLoader.displayImage(item.getPreview(), holder.imageview,
					options, new SimpleImageLoadingListener() {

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
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});
	
			holder.tvTitle.setText(item.getCategoryname());
			holder.tvDesc.setText(item.getFilename());
		}
		
		// The buttons are rewired on every bind because a recycled row's buttons still carry the
		// position of the item they showed last.
		detailViewListener(position, view);
		// show layer1 and hide layer2
		layer1.setVisibility(View.VISIBLE);
		layer2.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public int getCount() {
		return mListItems != null ? mListItems.size() : 0;
	}

	@Override
	public MasterItem getItem(int position) {
		return mListItems != null ? mListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not item ids, so they change whenever the list contents change.
		return position;
	}

	/**
	 * Attach the click listener to the row's action buttons, each tagged
	 * with the row position.
	 */
	public void detailViewListener(int pos, View convertView) {

		// _listener is set only in the constructor, so either every row's buttons get listeners or
		// none do.
		if (_listener != null) {
			ImageButton btn = (ImageButton) convertView
					.findViewById(R.id.btn_love);
			// The position is boxed as an Integer, so the listener reads it back with (Integer)
			// v.getTag(). Each lookup assumes the row layout contains the button; a missing id
			// would make findViewById return null.
			btn.setTag(pos);
			btn.setOnClickListener(_listener);

			ImageButton btn1 = (ImageButton) convertView
					.findViewById(R.id.btn_like);
			btn1.setTag(pos);
			btn1.setOnClickListener(_listener);
			
			ImageButton btn2 = (ImageButton) convertView
					.findViewById(R.id.btn_download);
			btn2.setTag(pos);
			btn2.setOnClickListener(_listener);

			ImageButton btn3 = (ImageButton) convertView
					.findViewById(R.id.btn_fb);
			btn3.setTag(pos);
			btn3.setOnClickListener(_listener);
			
		}
	}
}
