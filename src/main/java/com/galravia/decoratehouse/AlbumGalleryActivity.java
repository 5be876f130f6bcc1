/*
 * Pages through a list of image URLs with a ViewPager, one full-screen ImageView per page, each
 * loaded through Volley's ImageLoader. onCreate turns a missing "images" extra into an empty
 * array, so the adapter's count, the start-page search and the page number can all rely on a
 * non-null array. initTitle runs before initGallery because showPageNumber writes to mTitle. The
 * page-change listener keeps the title in step as the user swipes.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the "images" extra (image URLs) one per page, opening on the "current" extra. The title
 * shows the page number, e.g. "2/5".
 */
public class AlbumGalleryActivity extends BaseActivity {

	String[] images;
	ViewPager mPager;
	TextView mTitle;

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initGallery() {
		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mPager.setAdapter(new GalleryAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
		// Opens on the first page when "current" is absent or not among the images.
		String current = getIntent().getStringExtra("current");
		int index = 0;
		for (int i = 0; i < images.length; i++) {
			// equals is called on the array element, so a null "current" never matches and index
			// stays 0.
			if (images[i].equals(current)) {
				index = i;
				break;
			}
		}
		// false jumps to the page without a scroll animation. showPageNumber is also called
		// directly, so the title is set even when index is 0 and the page does not change.
		mPager.setCurrentItem(index, false);
		showPageNumber(index);
	}

	private void showPageNumber(int position) {
		// With no images the title keeps its layout text instead of showing "1/0". Position is
		// zero-based, so position 1 of 5 images shows "2/5".
		if (images.length > 0) {
			mTitle.setText((position + 1) + "/" + images.length);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_album_gallery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		images = getIntent().getStringArrayExtra("images");
		if (images == null) {
			images = new String[0];
		}
		initTitle();
		initGallery();
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by its ImageView, which instantiateItem returns as the page
			// object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(AlbumGalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The standard listener shows the placeholder while the image loads and if loading
			// fails, then shows the bitmap.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(image,
					R.drawable.pd_album_picture, R.drawable.pd_album_picture);
			imageLoader.get(images[position], listener);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the pager drop pages outside the range it keeps;
			// instantiateItem builds them again when they come back.
			container.removeView((View) object);
		}
	}
}
