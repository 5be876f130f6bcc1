/*
 * Gives each subclass its own Volley request queue and an image loader over the app's shared image
 * cache, plus the app's disk JSON cache and a loading dialog built on first use. The queue lives
 * from onCreate until onDestroy, which cancels all its requests and stops it. Subclasses therefore
 * use mQueue and imageLoader only after super.onCreate.
 */
package com.galravia.decoratehouse;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.dialog.ProgressDialog;

/**
 * Base of the app's activities. onCreate sets no content, so a subclass can still request window
 * features after super.onCreate.
 */
public class BaseActivity extends Activity {

	protected RequestQueue mQueue;

	protected ImageLoader imageLoader;

	protected DiskJsonCache jsonCache;

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		jsonCache = DecorateApplication.getJsonCache();
	}

	@Override
	protected void onDestroy() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}

	public void showLoadingDialog() {
		// The dialog is built on the first show and reused for later ones.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing when no dialog was ever shown or it is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
