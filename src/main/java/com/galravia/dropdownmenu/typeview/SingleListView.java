package com.galravia.dropdownmenu.typeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravia.dropdownmenu.adapter.BaseBaseAdapter;
import com.galravia.dropdownmenu.interfaces.OnFilterItemClickListener;

import java.util.List;

/**
 * A single choice list: a tap checks that row alone and hands its item to the listener.
 */
public class SingleListView<DATA> extends ListView {

	private BaseBaseAdapter<DATA> mAdapter;

	private OnFilterItemClickListener<DATA> mOnItemClickListener;

	public SingleListView(Context context) {
		super(context);
		init();
	}

	public SingleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SingleListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list view has already checked the tapped row
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(mAdapter.getItem(position - getHeaderViewsCount()));
				}
			}
		});
	}

	public SingleListView<DATA> adapter(BaseBaseAdapter<DATA> adapter) {
		mAdapter = adapter;
		setAdapter(adapter);
		return this;
	}

	public SingleListView<DATA> onItemClick(OnFilterItemClickListener<DATA> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		return this;
	}

	/**
	 * Shows the list with the row at checkedPosition checked; -1 checks none.
	 */
	public void setList(List<DATA> list, int checkedPosition) {
		mAdapter.setList(list);
		clearChoices();
		if (checkedPosition != -1) {
			setItemChecked(checkedPosition, true);
		}
	}
}
