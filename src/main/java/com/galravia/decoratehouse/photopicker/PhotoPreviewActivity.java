/*
 * Shows the passed photo paths one per page in a ViewPager, working on its own copy of the list.
 * The pager's adapter reads that copy directly, so each removal in deleteCurrent must be followed
 * by notifyDataSetChanged. The "n of total" title is refreshed at start, on every page change and
 * after each delete.
 */
package com.galravia.decoratehouse.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.R;

import java.util.ArrayList;

/**
 * The given pictures one per page, opening on the current one. Deleting the shown picture sets
 * RESULT_OK with the remaining paths as {@link PhotoPicker#KEY_SELECTED_PHOTOS}; deleting the last
 * one closes the preview.
 */
public class PhotoPreviewActivity extends Activity {

    private ArrayList<String> photos;
    private ViewPager pager;
    private TextView title;
    private int imageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_preview);
        Intent intent = getIntent();
        // a copy: the caller's list must stay as it was until it takes the result
        photos = new ArrayList<String>(intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));
        // The screen width in pixels, passed with each path to PhotoPickerActivity.decode when a
        // page is built.
        imageSize = getResources().getDisplayMetrics().widthPixels;

        title = (TextView) findViewById(R.id.photopicker_title);
        findViewById(R.id.photopicker_back).setOnClickListener(v -> finish());
        View delete = findViewById(R.id.photopicker_delete);
        // The extra defaults to true, so intents from PhotoPreview.Builder, which never set it,
        // show the button.
        delete.setVisibility(intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true)
                ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> deleteCurrent());

        pager = (ViewPager) findViewById(R.id.photopicker_pager);
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Runs after setAdapter so the pager already knows the page count; false skips the slide
        // animation.
        pager.setCurrentItem(intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0), false);
        // Needed here because the page listener is not called when the pager is already on the
        // requested page, for example page 0.
        updateTitle();
    }

    private void updateTitle() {
        // The pager index is zero-based, so on the third of five pictures the arguments are 3 and
        // 5.
        title.setText(getString(R.string.photopicker_preview_title,
                pager.getCurrentItem() + 1, photos.size()));
    }

    private void deleteCurrent() {
        // Removes by index, so the picture removed is the one on screen.
        photos.remove(pager.getCurrentItem());
        Intent data = new Intent();
        // The result is set on every delete, so leaving with back after deleting still returns the
        // shortened list.
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, data);
        // With no paths left the adapter would have no pages, so the preview closes instead.
        if (photos.isEmpty()) {
            finish();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page and dropped in destroyItem; pages are not reused.
            ImageView image = new ImageView(PhotoPreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(PhotoPickerActivity.decode(photos.get(position), imageSize));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt after a delete, so each shows the picture now at its position
            return POSITION_NONE;
        }
    }
}
