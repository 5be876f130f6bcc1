/*
 * Shows a swipeable series of full-page guide images, one per drawable in guides, whose last page
 * has an enter control that returns RESULT_OK to the caller and closes the guide. onCreate
 * inflates every page up front and hands the list to the inner adapter, which adds and removes
 * those same view instances as the pager asks. The views also serve as the adapter's page keys.
 * Back is swallowed, so the enter control is the way out.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Each entry becomes one page in this order; the last entry's page gets the enter control.
	 */
	public static Integer[] guides = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };

	private View mEnter;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both the down and up Back events before any handling, so Back never closes the
		// guide; other keys dispatch normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// cycles hidden navigation -> visible -> low profile -> hidden navigation
		int state = v.getSystemUiVisibility();
		if (state == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else if (state == View.SYSTEM_UI_FLAG_VISIBLE) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (state == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		List<View> data = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < guides.length; i++) {
			Integer guide = guides[i];
			// Inflated with no parent, so each page stays detached until the adapter adds it to
			// the pager.
			FrameLayout item = (FrameLayout) inflater.inflate(
					R.layout.guide_item, null);
			ImageView guide_view = (ImageView) item
					.findViewById(R.id.guide_item);
			guide_view.setImageResource(guide);
			// Only the page at index guides.length - 1 (2 for the three drawables) shows the enter
			// control; on the others it keeps its layout visibility.
			if (i == guides.length - 1) {
				mEnter = item.findViewById(R.id.guide_enter);
				mEnter.setVisibility(View.VISIBLE);
				mEnter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The intent is empty, so the caller learns only that the guide was
						// finished.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
			data.add(item);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(data);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_list);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	class ViewPagerAdapter extends PagerAdapter {

		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the prebuilt view but keeps it in data, so instantiateItem can add the same
			// instance again later.
			container.removeView(data.get(position));
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the page key, which isViewFromObject then matches by
			// identity.
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
