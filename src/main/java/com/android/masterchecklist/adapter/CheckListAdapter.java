/*
 * Binds a list of CategoryItem objects to the rows of the checklist layout in a ListView. The
 * adapter holds the caller's own list, not a copy. Ticking an item with setSelected and asking the
 * list to redraw is enough for getView to repaint that row with the new icon and price background.
 */
package com.android.masterchecklist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.masterchecklist.model.CategoryItem;
import com.android.masterchecklist.utils.AppUtils;
import com.ixvarix.in.R;

import java.util.ArrayList;

/**
 * Row adapter for the category checklist; each row shows the category's name, its file count and
 * whether it is ticked. CheckListFragment repaints a row the same way when it is tapped.
 */
public class CheckListAdapter extends BaseAdapter {

	private final LayoutInflater _inflater;

	/**
	 * Null is allowed here: getCount then reports 0, so the ListView never calls getView on it.
	 */
	private ArrayList<CategoryItem> mListItems;

	public CheckListAdapter(Activity context, ArrayList<CategoryItem> lst) {
		_inflater = context.getLayoutInflater();
		mListItems = lst;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The font is set only when a row is first inflated. A recycled convertView already
		// carries it, so only the texts and the tick state are bound again.
		if (view == null) {
			view = _inflater.inflate(R.layout.row_checklist, null);
			AppUtils.setFontAllView((ViewGroup) view);
		}
		CategoryItem item = mListItems.get(position);
		TextView tvName = (TextView) view.findViewById(R.id.text_name);
		TextView tvPrice = (TextView) view.findViewById(R.id.text_price);
		ImageView im = (ImageView) view.findViewById(R.id.image);
		tvName.setText(item.getName());
		tvPrice.setText(item.getFiles());
		if (item.isSelected()) {
			im.setImageResource(R.drawable.rb_checked_blue);
			tvPrice.setBackgroundResource(R.color.blue);
		} else {
			im.setImageResource(R.drawable.rb_hover_blue);
			tvPrice.setBackgroundResource(R.color.transparent);
		}
		return view;
	}

	@Override
	public int getCount() {
		return mListItems != null ? mListItems.size() : 0;
	}

	@Override
	public CategoryItem getItem(int position) {
		return mListItems != null ? mListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
