package com.galravia.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.dropdownmenu.adapter.MenuAdapter;
import com.galravia.dropdownmenu.util.UIUtil;

/**
 * A row of tabs, one for each menu of its MenuAdapter, above a body. Tapping a tab opens that
 * menu's view below the tabs, over the body, with a dim layer behind it that closes the menu when
 * tapped; tapping the open tab closes it.
 * <p>
 * Views declared inside it in a layout become the body (the content the menus open over).
 * Children of this view: 0 the tab row (tab i is its child i), 1 a line, 2 the body, whose last
 * two children are the dim layer and the menu container (menu view i is the container's child i).
 */
public class DropDownMenu extends LinearLayout {

	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int TEXT_COLOR_OPEN = Color.parseColor("#ff6600");
	private static final int LINE_COLOR = Color.parseColor("#dddddd");
	private static final int DIM_COLOR = Color.parseColor("#80000000");

	private LinearLayout tabLayout;
	private FrameLayout bodyLayout;
	private View dimView;
	private FrameLayout containerLayout;

	/**
	 * The open menu, -1 when none is open.
	 */
	private int openPosition = -1;

	public DropDownMenu(Context context) {
		super(context);
		init(context);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		tabLayout.setBackgroundColor(Color.WHITE);
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(LINE_COLOR);
		divider.setSize(1, 1);
		tabLayout.setDividerDrawable(divider);
		tabLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
		tabLayout.setDividerPadding(UIUtil.dp(context, 10));
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dp(context, 40)));

		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		bodyLayout = new FrameLayout(context);
		addView(bodyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		dimView = new View(context);
		dimView.setBackgroundColor(DIM_COLOR);
		dimView.setVisibility(GONE);
		dimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		bodyLayout.addView(dimView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		containerLayout = new FrameLayout(context);
		containerLayout.setVisibility(GONE);
		bodyLayout.addView(containerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the views declared inside this one in the layout go below the dim layer and the menus
		int index = 0;
		while (getChildCount() > 3) {
			View content = getChildAt(3);
			removeViewAt(3);
			bodyLayout.addView(content, index++);
		}
	}

	/**
	 * One tab per menu, titled with the menu's title; each menu's view is built here.
	 */
	public void setMenuAdapter(MenuAdapter menuAdapter) {
		close();
		tabLayout.removeAllViews();
		containerLayout.removeAllViews();

		for (int i = 0; i < menuAdapter.getMenuCount(); i++) {
			tabLayout.addView(createTab(i, menuAdapter.getMenuTitle(i)),
					new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

			View view = menuAdapter.getView(i, containerLayout);
			view.setVisibility(GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = menuAdapter.getBottomMargin(i);
			containerLayout.addView(view, params);
		}
	}

	/**
	 * Shows text on the tab at position, e.g. the chosen item.
	 */
	public void setPositionIndicatorText(int position, String text) {
		((TextView) tabLayout.getChildAt(position)).setText(text);
	}

	/**
	 * Closes the open menu, if any.
	 */
	public void close() {
		if (openPosition == -1) {
			return;
		}
		containerLayout.getChildAt(openPosition).setVisibility(GONE);
		setTabOpen((TextView) tabLayout.getChildAt(openPosition), false);
		containerLayout.setVisibility(GONE);
		dimView.setVisibility(GONE);
		openPosition = -1;
	}

	private void open(int position) {
		close();
		containerLayout.getChildAt(position).setVisibility(VISIBLE);
		setTabOpen((TextView) tabLayout.getChildAt(position), true);
		containerLayout.setVisibility(VISIBLE);
		dimView.setVisibility(VISIBLE);
		openPosition = position;
	}

	private TextView createTab(final int position, String title) {
		Context context = getContext();
		TextView tab = new TextView(context);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(14);
		tab.setSingleLine();
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setPadding(UIUtil.dp(context, 5), 0, UIUtil.dp(context, 5), 0);
		tab.setText(title);

		// a small triangle after the text
		int width = UIUtil.dp(context, 8);
		int height = UIUtil.dp(context, 5);
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		path.lineTo(width / 2f, height);
		path.close();
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, width, height));
		arrow.setBounds(0, 0, width, height);
		tab.setCompoundDrawables(null, null, arrow, null);
		tab.setCompoundDrawablePadding(UIUtil.dp(context, 4));
		setTabOpen(tab, false);

		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (openPosition == position) {
					close();
				} else {
					open(position);
				}
			}
		});
		return tab;
	}

	private void setTabOpen(TextView tab, boolean open) {
		int color = open ? TEXT_COLOR_OPEN : TEXT_COLOR;
		tab.setTextColor(color);
		ShapeDrawable arrow = (ShapeDrawable) tab.getCompoundDrawables()[2];
		arrow.getPaint().setColor(color);
		arrow.invalidateSelf();
	}
}
