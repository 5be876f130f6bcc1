/*
 * A SingleListView with the same fixed look as the album menu list: white background, 10 dp side
 * padding, 1 px light-grey row dividers, no header or footer dividers and no scroll bars, set in
 * every constructor. The drop menu adapter uses it for the decoration style panel, whose rows pair
 * a label with a count.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.dropdownmenu.typeview.SingleListView;

public class DecorationStyleSingleListView<DATA> extends SingleListView<DATA> {
	public DecorationStyleSingleListView(Context context) {
		super(context);
		init(context);
	}

	public DecorationStyleSingleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DecorationStyleSingleListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.WHITE);

		setPadding(CommonUtils.DipToPx(10), 0, CommonUtils.DipToPx(10), 0);

		setDivider(new ColorDrawable(Color.parseColor("#dddddd")));

		// Divider height is given in pixels, so the line stays 1 px at any screen density.
		setDividerHeight(1);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
}
