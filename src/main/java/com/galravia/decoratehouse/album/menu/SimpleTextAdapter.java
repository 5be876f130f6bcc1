/*
 * Renders each String in its list as one checkable row inflated from fitler_item_text, writing the
 * string into the row's filter_item text view. Rows are recycled through a holder stored in the
 * view's tag. Subclasses can override initCheckedLinearLayout to set up a row once, when it is
 * inflated.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravia.decoratehouse.R;
import com.galravia.dropdownmenu.adapter.BaseBaseAdapter;
import com.galravia.dropdownmenu.view.FilterCheckedLinearLayout;

import java.util.List;

/**
 * 简单的文本列表适配器
 */
public class SimpleTextAdapter extends BaseBaseAdapter<String> {

	/**
	 * Kept in the row's tag so that a reused row skips inflation and the cast.
	 */
	public static class FilterItemHolder {

		// The checkable layout holding the item's text view
		FilterCheckedLinearLayout filterCheckedLinearLayout;

	}

	private final LayoutInflater inflater;

	public SimpleTextAdapter(List<String> list, Context context) {
		super(list, context);
		inflater = LayoutInflater.from(context);
	}

	public String provideItemText(String item) {
		return item;
	}

	/**
	 * Runs once for each newly inflated row and not on reuse; it does nothing here.
	 */
	protected void initCheckedLinearLayout(FilterCheckedLinearLayout layout) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fitler_item_text, parent, false);
			holder = new FilterItemHolder();

			// The layout's root view must be a FilterCheckedLinearLayout, or this cast throws.
			holder.filterCheckedLinearLayout = (FilterCheckedLinearLayout) convertView;

			initCheckedLinearLayout(holder.filterCheckedLinearLayout);

			convertView.setTag(holder);
		} else {
			holder = (FilterItemHolder) convertView.getTag();
		}

		// The list element itself is shown as the row's text.
		String text = list.get(position);
		TextView textView = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_item);
		textView.setText(text);

		return convertView;
	}
}
