/*
 * Replacement for the recyclerview-flexibledivider library's HorizontalDividerItemDecoration
 * (served by no registry): only the members the app calls. It draws a 1 px line of the given
 * colour under each row.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();

	private HorizontalDividerItemDecoration(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		// Draws under every child, the last row included; the library by default leaves the last
		// row without a divider unless showLastDivider() is set.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			c.drawRect(left, top, right, top + 1, paint);
		}
	}

	public static class Builder {

		private int color;

		public Builder(Context context) {
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(color);
		}
	}
}
