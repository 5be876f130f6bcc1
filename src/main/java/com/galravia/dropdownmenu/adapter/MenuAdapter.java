package com.galravia.dropdownmenu.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Supplies the menus of a DropDownMenu: one tab per menu and the view it opens.
 */
public interface MenuAdapter {

	int getMenuCount();

	String getMenuTitle(int position);

	/**
	 * The space in pixels left free below the open menu, where the dim layer shows.
	 */
	int getBottomMargin(int position);

	View getView(int position, FrameLayout parentContainer);
}
