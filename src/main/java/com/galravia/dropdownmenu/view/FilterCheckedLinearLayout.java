package com.galravia.dropdownmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a ListView in single choice mode checks. The checked state is part of the
 * row's drawable state (android:state_checked), which children with
 * android:duplicateParentState="true" share; Checkable children are checked with it.
 */
public class FilterCheckedLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public FilterCheckedLinearLayout(Context context) {
		super(context);
	}

	public FilterCheckedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterCheckedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			}
		}
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
