/*
 * Loads a store's introduction text and image for the storeId extra and shows either that content
 * or an empty-state layout. The request is issued once in onCreate. The response decides which of
 * the two layouts is visible, and the queue is stopped in onDestroy.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreIntroduceActivity extends BaseActivity {
	Long storeId;
	JsonObjectRequest mRequest;
	RequestQueue mQueue;
	ImageLoader imageLoader;

	private void initIntroduce() {
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/store/" + this.storeId
				+ "/introduce", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String introduce = response.getString("introduce");
					String imageUrl = response.getString("imageUrl");
					View layoutIntroduce = findViewById(R.id.layout_introduce);
					View layoutEmpty = findViewById(R.id.layout_empty);
					// A JSON null imageUrl comes back from getString as the text "null". In that
					// case only the empty layout is shown and the introduction text is ignored.
					if ("null".equals(imageUrl)) {
						layoutEmpty.setVisibility(View.VISIBLE);
						layoutIntroduce.setVisibility(View.GONE);
					} else {
						layoutEmpty.setVisibility(View.GONE);
						layoutIntroduce.setVisibility(View.VISIBLE);
						NetworkImageView storeIntroduceImageView = (NetworkImageView) findViewById(R.id.store_introduce_image);
						TextView storeIntroduceTextView = (TextView) findViewById(R.id.store_introduce);
						// NetworkImageView shows introduce_default while loading and no_photo if
						// the load fails.
						storeIntroduceImageView
								.setDefaultImageResId(R.drawable.introduce_default);
						storeIntroduceImageView
								.setErrorImageResId(R.drawable.no_photo);
						storeIntroduceImageView.setImageUrl(imageUrl,
								imageLoader);
						storeIntroduceTextView.setText(introduce);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(mRequest);
	}

	private void initTitle() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. The custom title must be requested before
		// setContentView and filled in after it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_introduce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_head_introduce);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());
		// A missing extra yields 0, which is still used in the request URL.
		storeId = this.getIntent().getLongExtra("storeId", 0l);
		initTitle();
		initIntroduce();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue first keeps a late response from updating a destroyed screen.
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}
}
