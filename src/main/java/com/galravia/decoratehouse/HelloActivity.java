/*
 * Splash screen that goes fullscreen and queues Volley requests saving home store, menu and
 * advertisement JSON into the shared disk cache. When the user is logged in, it also synchronises
 * locally saved marks. On first run it opens the guide; otherwise it opens home after 3 seconds.
 * Either path starts HomeActivity with request code MAIN, and when home returns the splash
 * finishes. onDestroy clears pending posts and stops the request queue.
 */
package com.galravia.decoratehouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.vo.StoreMark;

import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "NewApi" })
public class HelloActivity extends BaseActivity {

	// Request codes that tell onActivityResult whether the guide or home has returned.
	private static int GUIDE = 1;
	private static int MAIN = 0;

	RequestQueue mQueue;
	DiskJsonCache jsonCache;
	JsonObjectRequest menuRequest;
	JsonObjectRequest storeRequest;
	JsonObjectRequest pageRequest;
	// Runs the delayed start of the home screen; onDestroy drops it if the splash is left first.
	private final Handler handler = new Handler();

	// Only a success response is written to the cache under HOMESTORE; errors are just logged. The
	// request is kept in a field so toMain can cancel it.
	private void initHome() {
		storeRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/home/store", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("首页店铺", response.toString());
						jsonCache.putJson(CacheKey.HOMESTORE, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("首页店铺", error.getMessage(), error);
					}
				});
		mQueue.add(storeRequest);
	}

	private void initMark() {
		// Pushes saved marks to the server only for a logged-in user who has at least one mark
		// stored.
		if (DecorateApplication.isLogin()) {
			MarkDB markDB = new MarkDB(this);
			List<StoreMark> data = markDB.findAll();
			if (!data.isEmpty()) {
				StoreMarkService.synchronize(mQueue, data);
			}
		}
	}

	private void initMenu() {
		menuRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/leftmenu", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("菜单", response.toString());
						jsonCache.putJson(CacheKey.MENU, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("菜单", error.getMessage(), error);
					}
				});
		mQueue.add(menuRequest);
	}

	// The advertisement response goes to the cache under ADVERTISEMENT; since toMain leaves this
	// request running, it can still land after home opens.
	private void initPage() {
		pageRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/home/page", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("广告", response.toString());
						jsonCache.putJson(CacheKey.ADVERTISEMENT, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("广告", error.getMessage(), error);
					}
				});
		mQueue.add(pageRequest);
	}

	private void toGuide() {
		Intent intent = new Intent();
		intent.setClass(this, GuideActivity.class);
		startActivityForResult(intent, GUIDE);
	}

	private void toMain() {
		// Runs 3000 ms later on this thread's looper, unless the splash is destroyed first. Menu and
		// store requests still pending are then cancelled; the page request is not.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuRequest.cancel();
				storeRequest.cancel();
				Intent intent = new Intent();
				intent.setClass(HelloActivity.this, HomeActivity.class);
				startActivityForResult(intent, MAIN);
			}
		}, 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any guide result, whatever its resultCode, leads on to home; home's return or any other
		// code closes the splash.
		if (requestCode == GUIDE) {
			Intent intent = new Intent();
			intent.setClass(HelloActivity.this, HomeActivity.class);
			startActivityForResult(intent, MAIN);
		} else if (requestCode == MAIN) {
			finish();
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Passing null clears every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View decorView = getWindow().getDecorView();
		// Lays content out under the status and navigation bars and hides the navigation bar while
		// the splash shows.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);
		setContentView(R.layout.activity_hello);
		GuideService guideService = new GuideService();
		mQueue = Volley.newRequestQueue(this);
		jsonCache = DecorateApplication.getJsonCache();
		// All requests are queued before the branch, so they run on both the guide path and the
		// direct path to home.
		initHome();
		initMenu();
		initPage();
		initMark();
		// isFirstRun also records the run, so the guide opens only while that stored flag is
		// unset.
		if (guideService.isFirstRun()) {
			toGuide();
		} else {
			toMain();
		}
	}
}
