package com.galravia.decoratehouse;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.decoratehouse.store.StoreCommentsFragment;

/**
 * Shows the member comments of the store given by the "storeId" extra, through the store home's
 * comments tab.
 */
public class CommentActivity extends BaseFragmentActivity {

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("会员评论");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		initTitle();
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putLong("storeId", getIntent().getLongExtra("storeId", 0));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.comment_container, StoreCommentsFragment.newInstance(this, bundle))
					.commit();
		}
	}
}
