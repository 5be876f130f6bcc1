/*
 * Shows a fixed after-sales title, a back button that closes the screen, and the booking's order
 * number placed into the R.string.screens_store_warranty_order format resource. The order id only
 * comes from the intent and is shown; nothing is fetched. The window feature is requested before
 * setContentView, as Android requires.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The after-sales warranty of the booking given by the "bookingOrderId" extra: its order number
 * above the warranty programme's text.
 */
public class StoreWarrantyActivity extends BaseActivity {

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("售后服务");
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
		setContentView(R.layout.activity_store_warranty);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		initTitle();
		// A missing extra gives null, which is passed to the format resource unchanged.
		String bookingOrderId = getIntent().getStringExtra("bookingOrderId");
		((TextView) findViewById(R.id.store_warranty_order))
				.setText(getString(R.string.screens_store_warranty_order, bookingOrderId));
	}
}
