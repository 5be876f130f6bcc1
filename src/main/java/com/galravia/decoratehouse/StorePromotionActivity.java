/*
 * Fetches the promotion details of one store, whose id comes from the intent, and shows up to two
 * promotion images or else an empty-state layout. onCreate builds a private request queue and an
 * image loader on it before starting the request, and onDestroy stops that queue.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePromotionActivity extends BaseActivity {

	RequestQueue mQueue;
	JsonObjectRequest mRequest;
	ImageLoader imageLoader;
	/**
	 * Defaults to 0 when the intent has no storeId.
	 */
	Long storeId;

	private void initPromotion() {
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/promotion/introduce", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String oneImageUrl = response.getString("oneImageUrl");
					String twoImageUrl = response.getString("twoImageUrl");
					View promotion = findViewById(R.id.layout_promotion);
					View empty = findViewById(R.id.layout_empty);
					// A URL that arrives as the text "null" counts as absent, and only when both
					// are absent is the empty layout shown.
					if ("null".equals(oneImageUrl) && "null".equals(twoImageUrl)) {
						empty.setVisibility(View.VISIBLE);
						promotion.setVisibility(View.GONE);
					} else {
						empty.setVisibility(View.GONE);
						promotion.setVisibility(View.VISIBLE);
						// Each image is filled only when its own URL is present, so one of the two
						// can stay unloaded.
						if (!"null".equals(oneImageUrl)) {
							NetworkImageView img = (NetworkImageView) findViewById(R.id.store_promotion_image1);
							img.setDefaultImageResId(R.drawable.introduce_default);  
							img.setErrorImageResId(R.drawable.no_photo);
							img.setImageUrl(oneImageUrl, imageLoader);
						}
						if (!"null".equals(twoImageUrl)) {
							NetworkImageView img = (NetworkImageView) findViewById(R.id.store_promotion_image2);
							img.setDefaultImageResId(R.drawable.introduce_default); 
							img.setErrorImageResId(R.drawable.no_photo);
							img.setImageUrl(twoImageUrl, imageLoader);
						}
					}
				} catch (JSONException e) {
					// A missing key leaves both layouts as they were.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the user sees no message.
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(mRequest);
	}

	private void initTitle() {
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StorePromotionActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_promotion);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_promotion);
		// The queue has to exist before the image loader and the promotion request that use it.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());
		storeId = getIntent().getLongExtra("storeId", 0);
		initTitle();
		initPromotion();
	}

	@Override
	protected void onDestroy() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}
}
