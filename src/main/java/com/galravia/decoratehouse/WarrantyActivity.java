/*
 * A static page: it sets the theme, requests the custom title bar before setting content, puts
 * fixed text in the title and makes back finish the screen. Nothing is loaded; all body text comes
 * from the activity_warranty layout.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The page about the warranty programme; its text is the layout's string resource.
 */
public class WarrantyActivity extends BaseActivity {

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("品住全城");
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
		setContentView(R.layout.activity_warranty);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		initTitle();
	}
}
