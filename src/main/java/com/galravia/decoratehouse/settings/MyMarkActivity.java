/*
 * Shows the stores the user follows, grouped by the day each one was followed. On create it syncs
 * with the server: every mark in every array of the response is written to the local MarkDB, then
 * the whole database is displayed. If the request fails or the JSON is malformed, the stored marks
 * are shown instead. initMarkList splits the marks into an ordered list of day strings and a map
 * from day to that day's marks. MyMarkDateAdapter renders one row per day, each with a nested list
 * driven by MyMarkStoreAdapter. onResume rebuilds the list from the database once a first load has
 * filled the map.
 */
package com.galravia.decoratehouse.settings;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.StoreMark;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的商家
 *
 *
 */
public class MyMarkActivity extends BaseActivity {
	ListView mListView;
	View mEmpty;
	View mContent;
	ImageView mLoading;
	
	/**
	 * This activity creates its own queue and ImageLoader in onCreate, and onDestroy stops that
	 * queue.
	 */
	RequestQueue mQueue;
	ImageLoader imageLoader;
	
	JsonObjectRequest mRequest;
	MarkDB markDB;
	/**
	 * Maps a day string to the marks created that day. Only initMarkList fills it and
	 * MyMarkDateAdapter.getView reads it, so it must match the adapter's date list.
	 */
	Map<String, List<StoreMark>> markMap;
	MyMarkDateAdapter adapter;

	/**
	 * df both groups marks by day and supplies the heading text; timeDf gives the time of day
	 * shown for each store within a day.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat timeDf = new SimpleDateFormat("HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_mark);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_head_common);

		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		markDB = new MarkDB(this);
		markMap = new HashMap<String, List<StoreMark>>();
		
		// initView runs first because initList shows mLoading straight away.
		initView();
		initTitle();
		initList();
	}

	@Override
	protected void onDestroy() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty map means no list has been built yet, as on the first resume right after
		// onCreate, so the initial load is left to initList.
		if (!markMap.isEmpty()) {
			// On later resumes the list is rebuilt from whatever the database holds now; if
			// nothing remains, the content is hidden and the empty view shown.
			List<StoreMark> marks = markDB.findAll();
			if (marks.size() == 0) {
				mEmpty.setVisibility(View.VISIBLE);
				mContent.setVisibility(View.GONE);
			} else {
				initMarkList(marks);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initList() {
		mLoading.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		mLoading.startAnimation(anim);
		
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/my/store/mark?mobile=" + DecorateApplication.getMobile(), 
				null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
				try {
					// Every top-level key is treated as an array of marks, whatever its name; a
					// key whose value is not an array throws and ends up in the catch.
					Iterator<String> keys = response.keys();
					while (keys.hasNext()) {
						JSONArray ja = response.getJSONArray(keys.next());
						for (int i=0; i<ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							StoreMark storeMark = StoreMark.valueOf(jo);
							// Each mark is written to the local database as it is parsed, so marks
							// written before a JSONException stay stored.
							markDB.edit(storeMark);
						}
					}
					
					// The display is built from the database, not the response, so marks stored
					// earlier appear alongside the server's marks.
					List<StoreMark> marks = markDB.findAll();
					if (marks.size() == 0) {
						mEmpty.setVisibility(View.VISIBLE);
					} else {
						initMarkList(marks);
					}
				} catch (JSONException e) {
					Log.e("我关注的商家", e.getMessage(), e);
					
					List<StoreMark> marks = markDB.findAll();
					if (marks.size() == 0) {
						mEmpty.setVisibility(View.VISIBLE);
					} else {
						initMarkList(marks);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("我关注的商家", error.getMessage(), error);
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
				
				// With no network the stored marks are still listed; only an empty database shows
				// the empty view.
				List<StoreMark> marks = markDB.findAll();
				if (marks.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
				} else {
					initMarkList(marks);
				}
			}
		});
		mQueue.add(mRequest);
	}
	
	/**
	 * 初始化关注商家列表
	 * 
	 * @param marks
	 */
	private void initMarkList(List<StoreMark> marks) {
		// Cleared first so that a rebuild on resume does not duplicate marks. Example: marks A, B
		// and C in that order, with A and C created on one day and B on a later day, give
		// markDates [A's day, B's day] and map A's day to [A, C].
		markMap.clear();
		List<String> markDates = new ArrayList<String>();
		for(StoreMark mark : marks) {
			String date = df.format(mark.getCreateTime());
			if(!markDates.contains(date)) {
				markDates.add(date);
			}
			
			if(markMap.containsKey(date)) {
				markMap.get(date).add(mark);
			}
			else {
				List<StoreMark> temp = new ArrayList<StoreMark>();
				temp.add(mark);
				markMap.put(date, temp);
			}
		}
		
		// A new adapter is made on each rebuild because MyMarkDateAdapter keeps the date list it
		// was given.
		adapter = new MyMarkDateAdapter(this, markDates);
		mListView.setAdapter(adapter);
		mContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化导航
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("我关注的商家");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.marks);
		mContent = findViewById(R.id.layout_content);
		mLoading = (ImageView) findViewById(R.id.layout_loading);
		mEmpty = findViewById(R.id.layout_empty);
	}
	
	public class MyMarkDateAdapter extends BaseAdapter {
		Context context;
		LayoutInflater layoutInflater;
		
		List<String> markDates;
		
		public MyMarkDateAdapter(Context context, List<String> markDates) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.markDates = markDates;
		}

		@Override
		public int getCount() {
			return markDates.size();
		}

		@Override
		public Object getItem(int position) {
			return markDates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String date = markDates.get(position);
			final List<StoreMark> marks = markMap.get(date);
			
			// Inflates a fresh row on each call and ignores convertView; each day row holds its
			// own ListView with a new MyMarkStoreAdapter over that day's marks.
			View view = layoutInflater.inflate(R.layout.mark_date, null);
			
			((TextView) view.findViewById(R.id.mark_date)).setText(date);
			ListView listView = (ListView) view.findViewById(R.id.mark_store);
			MyMarkStoreAdapter adapter = new MyMarkStoreAdapter(MyMarkActivity.this, marks);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position here is within the day's nested list, so it indexes that day's
					// marks, not the list of days.
					final StoreMark mark = marks.get(position);
					
					Intent intent = new Intent();
					intent.setClass(MyMarkActivity.this, StoreHomeActivity.class);
					intent.putExtra("storeId", mark.getStoreId());
					startActivity(intent);
				}
			});
			
			return view;
		}

	}
	
	/**
	 * Lists one day's followed stores, each showing its logo, its name and the time of day it was
	 * followed.
	 */
	public class MyMarkStoreAdapter extends BaseAdapter {
		Context context;
		LayoutInflater layoutInflater;
		
		List<StoreMark> markStores;
		
		public MyMarkStoreAdapter(Context context, List<StoreMark> markStores) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.markStores = markStores;
		}

		@Override
		public int getCount() {
			return markStores.size();
		}

		@Override
		public Object getItem(int position) {
			return markStores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreMark mark = markStores.get(position);
			
			View view = layoutInflater.inflate(R.layout.mark_store, null);
			
			NetworkImageView logo = (NetworkImageView) view.findViewById(R.id.store_logo);
			TextView name = (TextView) view.findViewById(R.id.store_name);
			TextView time = (TextView) view.findViewById(R.id.time);

			// While loading, the logo shows home_logo_default; if the download fails it shows
			// list_logo_default.
			logo.setDefaultImageResId(R.drawable.home_logo_default);
			logo.setErrorImageResId(R.drawable.list_logo_default);
			logo.setImageUrl(mark.getStoreLogo(), imageLoader);
			name.setText(mark.getStoreName());
			time.setText(timeDf.format(mark.getCreateTime()));
			
			return view;
		}

	}

}
