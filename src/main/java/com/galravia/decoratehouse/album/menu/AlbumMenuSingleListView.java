/*
 * A SingleListView that applies one fixed look in each of its constructors: white background, 10
 * dp side padding, a 1 px light-grey divider between rows with no header or footer dividers, and
 * no scroll bars. The drop menu adapter uses it for the room type and room region panels.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.dropdownmenu.typeview.SingleListView;

public class AlbumMenuSingleListView<DATA> extends SingleListView<DATA> {
    public AlbumMenuSingleListView(Context context) {
	super(context);
	init(context);
    }

    public AlbumMenuSingleListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    public AlbumMenuSingleListView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	init(context);
    }

    private void init(Context context) {
	setBackgroundColor(Color.WHITE);

	// The 10 dp side padding is converted to pixels; top and bottom padding stay zero.
	setPadding(CommonUtils.DipToPx(10), 0, CommonUtils.DipToPx(10), 0);

	setDivider(new ColorDrawable(Color.parseColor("#dddddd")));

	setDividerHeight(1);
	setFooterDividersEnabled(false);
	setHeaderDividersEnabled(false);

	setVerticalScrollBarEnabled(false);
	setHorizontalScrollBarEnabled(false);
    }
}
