package com.galravia.dropdownmenu.interfaces;

/**
 * Told when an item of the menu at position is chosen: its text and the value it stands for.
 */
public interface OnFilterDoneListener {

	void onFilterDone(int position, String positionTitle, String urlValue);
}
