package com.galravia.decoratehouse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Base of the fragment activities. onCreate sets no content, so a subclass can still request
 * window features after super.onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected RequestQueue mQueue;

	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
	}

	@Override
	protected void onDestroy() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}
}
