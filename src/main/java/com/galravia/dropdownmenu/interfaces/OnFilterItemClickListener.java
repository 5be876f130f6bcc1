/*
 * Callback that receives the tapped item of a filter list.
 */
package com.galravia.dropdownmenu.interfaces;

public interface OnFilterItemClickListener<T> {

	void onItemClick(T item);
}
