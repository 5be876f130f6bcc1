/*
 * Loads one album's picture list from the back end and shows it as a grid of thumbnails. onCreate
 * runs initTitle, initView and initPictures in that order, because initView creates the adapter
 * and finds the loading, empty and error views that the request callbacks and showProgress use.
 * The pictures field is shared: each successful response replaces it and notifies the adapter, the
 * adapter reads it for every cell, and the item click builds the gallery's URL list from it. A
 * failed request or an unparsable reply shows the error view, and tapping it retries.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.vo.AlbumPicture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pictures of the album given by the "albumId" and "albumName" extras as thumbnails. A
 * tap opens the gallery on that picture.
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * Read from the "albumId" extra, or 0 when the extra is absent; it goes into the request URL
	 * as is.
	 */
	Long albumId;
	String albumName;
	JsonObjectRequest mRequest;
	GridView mPictures;
	ImageView mLoading;
	View mEmpty;
	View mError;
	/**
	 * Starts empty, so the grid has no cells before the first answer; each successful response
	 * replaces the whole list rather than editing it.
	 */
	List<AlbumPicture> pictures = new ArrayList<AlbumPicture>();
	PictureAdapter adapter;

	private void initPictures() {
		showProgress();
		// The URL is SERVER plus the album path, so albumId 7 gives a URL ending in
		// "/album/7/picture". The reply must be an object whose "result" key holds an array of
		// picture objects.
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/album/"
				+ albumId + "/picture", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				// Items go into a fresh list, so a parse failure partway through leaves the
				// pictures already on screen unchanged.
				List<AlbumPicture> list = new ArrayList<AlbumPicture>();
				try {
					JSONArray result = response.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						// valueOf gives null for an item with a missing key; such an item is
						// skipped.
						AlbumPicture picture = AlbumPicture.valueOf(result.getJSONObject(i));
						if (picture != null) {
							list.add(picture);
						}
					}
				} catch (JSONException e) {
					// A missing or non-array "result" ends up here: the error view shows and the
					// previous list stays.
					e.printStackTrace();
					showError();
					return;
				}
				pictures = list;
				adapter.notifyDataSetChanged();
				// The empty view shows only after a successful parse that yields no pictures, such
				// as a "result" of [] or one whose items all lacked a key.
				mEmpty.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				hideProgress();
				showError();
			}
		});
		// mQueue belongs to BaseActivity, which cancels all its requests in onDestroy, so their
		// callbacks are not delivered after the screen is gone.
		mQueue.add(mRequest);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText(albumName);
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mLoading = (ImageView) findViewById(R.id.album_loading);
		mEmpty = findViewById(R.id.album_empty);
		mError = findViewById(R.id.album_error);
		mPictures = (GridView) findViewById(R.id.album_pictures);
		adapter = new PictureAdapter();
		mPictures.setAdapter(adapter);
		mPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every URL is passed so the gallery can page through the whole album, and
				// "current" picks the opening page. Position indexes pictures directly because the
				// adapter's items are the pictures in order.
				String[] images = new String[pictures.size()];
				for (int i = 0; i < images.length; i++) {
					images[i] = pictures.get(i).getPictureUrl();
				}
				Intent intent = new Intent();
				intent.setClass(AlbumActivity.this, AlbumGalleryActivity.class);
				intent.putExtra("images", images);
				intent.putExtra("current", pictures.get(position).getPictureUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and the custom title is requested before
		// setContentView, because Android accepts window features only before content is set.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		albumId = getIntent().getLongExtra("albumId", 0);
		albumName = getIntent().getStringExtra("albumName");
		initTitle();
		initView();
		initPictures();
	}

	private void showProgress() {
		// The spinner animation is loaded again on each show; hideProgress clears it so it does
		// not keep running on the hidden view.
		mLoading.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		mLoading.startAnimation(anim);
	}

	private void hideProgress() {
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}

	private void showError() {
		mError.setVisibility(View.VISIBLE);
		// A tap on the error view hides it and repeats the request.
		mError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The error view is hidden before the retry so only the spinner shows; a second
				// failure shows the error view again.
				mError.setVisibility(View.GONE);
				initPictures();
			}
		});
	}

	class PictureAdapter extends BaseAdapter {
		/**
		 * Created once per adapter and reused for every cell it inflates.
		 */
		LayoutInflater layoutInflater = LayoutInflater.from(AlbumActivity.this);

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell keeps its layout, and only its thumbnail request is made again
				// below.
				convertView = layoutInflater.inflate(R.layout.screens_album_picture_item, parent, false);
			}
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.album_picture_thumbnail);
			String url = pictures.get(position).getPictureThumbnailsUrl();
			// The tagged listener ignores a late answer for the picture a recycled cell showed
			// before.
			imageLoader.get(url, new RectifyImageListener(thumbnail, url,
					R.drawable.pd_album_list_picture, R.drawable.pd_album_list_picture));
			return convertView;
		}
	}
}
