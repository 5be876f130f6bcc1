/*
 * Renders each StatisticsText as one checkable row inflated from fitler_item_statistics, with the
 * label in filter_item and the count string in filter_statistics. A holder kept in each row's tag
 * lets reused rows skip inflation. The initCheckedLinearLayout hook runs only for new rows.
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
 * 带统计数的文本列表适配器
 */
public class StatisticsTextAdapter extends BaseBaseAdapter<StatisticsText> {

	/**
	 * Cached in the row's tag; the two text views are still looked up by id on every bind.
	 */
	public static class FilterItemHolder {

		// The checkable layout holding the item's text and statistics views
		FilterCheckedLinearLayout filterCheckedLinearLayout;

	}

	private final LayoutInflater inflater;

	public StatisticsTextAdapter(List<StatisticsText> list, Context context) {
		super(list, context);
		inflater = LayoutInflater.from(context);
	}

	public String provideItemText(StatisticsText item) {
		return item.getText();
	}

	public String provideStatisticsText(StatisticsText item) {
		return item.getStatistics().toString();
	}

	/**
	 * Runs once for each freshly inflated row and not on reuse; it does nothing here.
	 */
	protected void initCheckedLinearLayout(FilterCheckedLinearLayout layout) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fitler_item_statistics, parent, false);
			holder = new FilterItemHolder();

			// The layout's root view must be a FilterCheckedLinearLayout, or this cast throws.
			holder.filterCheckedLinearLayout = (FilterCheckedLinearLayout) convertView;

			initCheckedLinearLayout(holder.filterCheckedLinearLayout);

			convertView.setTag(holder);
		} else {
			holder = (FilterItemHolder) convertView.getTag();
		}

		StatisticsText text = list.get(position);
		TextView textView = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_item);
		TextView statistics = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_statistics);
		textView.setText(text.getText());
		// The count string is shown as given, for example "0套" for a style with no entry in the
		// count map.
		statistics.setText(text.getStatistics().toString());

		return convertView;
	}
}
