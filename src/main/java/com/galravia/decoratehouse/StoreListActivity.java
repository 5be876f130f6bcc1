/*
 * Shows the stores of one category in a list, loaded from the shared memory JSON cache when
 * present or else fetched from the server and then cached, behind a loading overlay. onCreate
 * reads the category id and name from the intent, wires the views, then calls initStoreList,
 * initMenu and initTitle. A left drawer built from the cached category menu lets the user switch
 * category, which resets the title and reloads the list. StoreListAdapter turns each Store into a
 * row, and tapping a row cancels every queued request and opens that store's home screen.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.cache.MemoryJsonCache;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.Category;
import com.galravia.decoratehouse.vo.Store;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListActivity extends MenuBaseActivity {
	/**
	 * Set from the intent and changed by the drawer; read for the cache key, for the request URL
	 * and by the adapter when it picks the row style.
	 */
	Long currentCategoryId;
	/**
	 * Latest store-list request, kept so that a category switch can cancel it before its response
	 * arrives.
	 */
	JsonObjectRequest mRequest;
	StoreListAdapter adapter;

	ListView mStores;
	View mLoadingLayout;
	ImageView mLoadingProgress;
	MemoryJsonCache cache;
	DiskJsonCache menuCache;
	TextView mBottom;
	/**
	 * Shared by all rows: getView points it at the current row's holder on each call, so it only
	 * means something inside getView.
	 */
	StoreHolder holder;
	String currentCategoryName;
	TextView mTitle;
	MenuCategoriesAdapter menuAdapter;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	};

	private void clearQueue() {
		// The filter accepts every request, so all pending work in mQueue is cancelled, image
		// loads included.
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}

		});
	}

	private Integer getMenuSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The drawer is 80 percent of the screen width; for example, a screen 1080 pixels wide
		// gives 864.
		return metric.widthPixels * 80 / 100;
	}

	private void hideProgress() {
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingProgress.clearAnimation();
	}

	private void initMenu() {
		// The category menu comes from what HelloActivity cached; without it there is no menu.
		JSONObject menuJson = menuCache.getJson(CacheKey.MENU);
		if (menuJson == null) {
			return;
		}
		List<Category> categories = new ArrayList<Category>();
		try {
			JSONArray result = menuJson.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				Category category = Category.valueOf(result.getJSONObject(i));
				// Entries that Category.valueOf returns as null are skipped, so the menu can hold
				// fewer items than the cached array.
				if (category != null) {
					categories.add(category);
				}
			}
		} catch (JSONException e) {
			// Any parse error abandons the whole menu, so no drawer is attached.
			e.printStackTrace();
			return;
		}
		// The content is already set, so the drawer takes the window's views as its content.
		final MenuDrawer menu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		menu.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		menu.setDropShadowSize(0);
		menu.setMenuView(R.layout.screens_category_menu);
		menu.setMenuSize(getMenuSize());
		menuAdapter = new MenuCategoriesAdapter(this, categories, new MenuCategoriesAdapter.OnMenuClickListener() {
			@Override
			public void onClick(Category category) {
				// The shared id and name are updated first because initStoreList and the adapter
				// both read currentCategoryId.
				currentCategoryId = category.getId();
				currentCategoryName = category.getName();
				mTitle.setText(currentCategoryName);
				menuAdapter.setCurrentCategoryId(currentCategoryId);
				menuAdapter.notifyDataSetChanged();
				menu.closeMenu();
				initStoreList();
			}
		});
		// Marks the category the screen was opened with, so the drawer highlights it from the
		// start.
		menuAdapter.setCurrentCategoryId(currentCategoryId);
		((ListView) findViewById(R.id.category_menu_list)).setAdapter(menuAdapter);
	}

	@SuppressWarnings("deprecation")
	private void initStoreList() {
		// Cancelling the earlier request keeps a slow reply for the previous category from
		// replacing the list after a switch.
		if (mRequest != null) {
			mRequest.cancel();
		}
		showProgress();
		// A cache hit is parsed synchronously, so the overlay is shown and hidden within this
		// call.
		JSONObject temp = cache.getJson(CacheKey.STORELIST + currentCategoryId);
		if (temp != null) {
			List<Store> list = new ArrayList<Store>();
			JSONArray result;
			try {
				result = temp.getJSONArray("result");
				int len = result.length();
				for (int i = 0; i < len; i++) {
					list.add(Store.valueOf(result.getJSONObject(i)));
				}
				initStoreList(list);
			} catch (JSONException e) {
				// A malformed cached entry leaves the current list as it was; the overlay is still
				// hidden below.
				e.printStackTrace();
			}
			hideProgress();
		} else {
			Log.i("store list", "categoryId:" + getIntent().getLongExtra("categoryId", 1));
			// The URL is the server base, the resource path and the category id; for example, id 5
			// requests the path ending in /resource/decoratehouse/5.
			mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/"
					+ currentCategoryId, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							List<Store> list = new ArrayList<Store>();
							JSONArray result;
							try {
								result = response.getJSONArray("result");
								int len = result.length();
								for (int i = 0; i < len; i++) {
									list.add(Store.valueOf(result.getJSONObject(i)));
								}
								// Once it parses, the response is cached as received under the
								// same per-category key that was read above.
								cache.putJson(CacheKey.STORELIST + currentCategoryId, response);
								initStoreList(list);
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure gets the same toast as a network error, and
								// nothing is cached.
								Toast.makeText(StoreListActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
							}
							hideProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(StoreListActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
							hideProgress();
						}
					});
			mQueue.add(mRequest);
		}
	}

	private void initStoreList(List<Store> list) {
		// The adapter is created and bound once; later loads only swap its list and refresh, so
		// the ListView keeps the same adapter.
		if (adapter == null) {
			adapter = new StoreListAdapter(this, list);
			mStores.setAdapter(adapter);
		} else {
			adapter.setStores(list);
			adapter.notifyDataSetChanged();
		}
	}

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(currentCategoryName);
		
		((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		((Button)findViewById(R.id.settings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreListActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		((ImageView) findViewById(R.id.option_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_head_workslist);
		// Missing extras give id 0 and a null name.
		currentCategoryId = getIntent().getLongExtra("categoryId", 0);
		currentCategoryName = getIntent().getStringExtra("categoryName");
		
		mBottom = (TextView) findViewById(R.id.list_bottom);
		mBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
		((Button)findViewById(R.id.settings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreListActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		// Store lists go in the memory cache, while the menu is read from a separate JSON cache
		// held by the application.
		cache = DecorateApplication.getMemoryJsonCache();
		menuCache = DecorateApplication.getJsonCache();

		mStores = (ListView) findViewById(R.id.stores);
		mStores.setOnScrollListener(onScrollListener);
		mStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Pending list and image requests are dropped before the screen is left, so they
				// stop loading for it.
				clearQueue();
				Store s = (Store) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("storeId", s.getStoreId());
				intent.setClass(StoreListActivity.this, StoreHomeActivity.class);
				startActivity(intent);
			}
		});

		// These views have to be found before initStoreList runs, because it shows the loading
		// overlay at once.
		mLoadingLayout = findViewById(R.id.layout_loading);
		mLoadingProgress = (ImageView) findViewById(R.id.loading_progress);

		initStoreList();
		initMenu();
		initTitle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back while loading only hides the overlay; mRequest is not cancelled, so its reply
			// can still fill the list.
			if (mLoadingLayout.getVisibility() == View.VISIBLE) {
				hideProgress();
			} else {
				finish();
			}
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showProgress() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mLoadingProgress.startAnimation(loadingAnimation);
	}

	/**
	 * View references for one row, stored as the row view's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	static public class StoreHolder {
		private NetworkImageView mLogo;
		private TextView mName;
		private TextView mRank;
		private TextView mBookingCount;
		private NetworkImageView mCover;
		private View mNoCover;
		private ImageView mWarrantyStore;// 保价商家
		private ImageView mPrizeHonor;// 获奖
		private ImageView mPrizeMatch;// 赛事
		private ImageView mStoreSurprise;// 比价
		private View mStorePromotion;// 优惠
		private TextView mPromotionIntroduce;// 优惠内容
		private LinearLayout mStoreService;// 服务词
		private LinearLayout mStoreServiceLayout;// 服务词参数
		private TextView mStoreDesc;// 公司介绍
	}
	
	public class StoreListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater layoutInflater;
		/**
		 * Replaced through setStores; getCount and getItem read it directly, so it must not be
		 * null.
		 */
		List<Store> stores;

		public StoreListAdapter(Context context, List<Store> stores) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.stores = stores;
		}

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it carries a holder; otherwise a new row is
			// inflated and its holder built.
			if (convertView != null && convertView. getTag() != null) {
				holder = (StoreHolder) convertView.getTag();
			} else {
				convertView = layoutInflater.inflate(R.layout.store_list_item, null);
				
				holder = new StoreHolder();
				
				holder.mLogo = (NetworkImageView) convertView.findViewById(R.id.store_logo);
				holder.mName = (TextView) convertView.findViewById(R.id.store_name);
				holder.mRank = (TextView) convertView.findViewById(R.id.store_rank);
				holder.mBookingCount = (TextView) convertView.findViewById(R.id.store_bc);
				
				holder.mCover = (NetworkImageView) convertView.findViewById(R.id.store_cover);
				holder.mNoCover = convertView.findViewById(R.id.store_no_cover);

				holder.mWarrantyStore = (ImageView) convertView.findViewById(R.id.is_warranty_store);
				holder.mPrizeHonor = (ImageView) convertView.findViewById(R.id.prize_honor);
				holder.mPrizeMatch = (ImageView) convertView.findViewById(R.id.prize_match);
				holder.mStoreSurprise = (ImageView) convertView.findViewById(R.id.store_surprise);
				
				holder.mStorePromotion = convertView.findViewById(R.id.store_promotion);
				holder.mPromotionIntroduce = (TextView) convertView.findViewById(R.id.promotion_introduce);
				holder.mStoreService = (LinearLayout) convertView.findViewById(R.id.store_service);
				holder.mStoreServiceLayout = (LinearLayout) convertView.findViewById(R.id.store_service_layout);
				holder.mStoreDesc = (TextView) convertView.findViewById(R.id.store_desc);

				//设置默认图片   
				holder.mLogo.setDefaultImageResId(R.drawable.list_logo_default);   
				holder.mLogo.setErrorImageResId(R.drawable.list_logo_default);
				holder.mCover.setDefaultImageResId(R.drawable.page_default);
				holder.mCover.setErrorImageResId(R.drawable.page_default);
				
				convertView.setTag(holder);
			}
			
			Store s = stores.get(position);
			
			holder.mName.setText(s.getStoreName());
			// Rank index and booking count are printed through toString, so both must be non-null.
			holder.mRank.setText(s.getRankIndex().toString());
			holder.mBookingCount.setText(s.getBookingCount().toString());
			
			// The last URL loaded is kept as the view's tag, so a recycled row that shows the same
			// logo does not restart the image request.
			if (holder.mLogo.getTag() == null || !holder.mLogo.getTag().equals(s.getLogoImageUrl())) {
				holder.mLogo.setImageUrl(s.getLogoImageUrl(), imageLoader);
				holder.mLogo.setTag(s.getLogoImageUrl());
			}
			
			if (s.getWarrantyStore()) {
				holder.mWarrantyStore.setVisibility(View.VISIBLE);
			} else {
				holder.mWarrantyStore.setVisibility(View.GONE);
			}
			if (s.getHasHonor()) {
				holder.mPrizeHonor.setVisibility(View.VISIBLE);
			} else {
				holder.mPrizeHonor.setVisibility(View.GONE);
			}
			if (s.getHasMatchPrize()) {
				holder.mPrizeMatch.setVisibility(View.VISIBLE);
			} else {
				holder.mPrizeMatch.setVisibility(View.GONE);
			}
			if (s.getHasSurprise()) {
				holder.mStoreSurprise.setVisibility(View.VISIBLE);
			} else {
				holder.mStoreSurprise.setVisibility(View.GONE);
			}
			// The text "null" is treated like an empty promotion and hides the section.
			if (s.getPromotionIntroduce().length() > 0 && !s.getPromotionIntroduce().equals("null")) {
				holder.mStorePromotion.setVisibility(View.VISIBLE);
				holder.mPromotionIntroduce.setText(s.getPromotionIntroduce());
			} else {
				holder.mStorePromotion.setVisibility(View.GONE);
			}
			if (s.getStoreService().isEmpty()) {
				holder.mStoreServiceLayout.setVisibility(View.GONE);
			} else {
				holder.mStoreServiceLayout.setVisibility(View.VISIBLE);
				// Tags left from the row's previous store are removed before this store's services
				// are added.
				holder.mStoreService.removeAllViews();
				for (String service : s.getStoreService()) {
					View tempView = layoutInflater.inflate(R.layout.store_service_item, null);
					((TextView) tempView.findViewById(R.id.store_service_tag)).setText(service);
					holder.mStoreService.addView(tempView);
				}
			}
			
			// Category ids 1, 2, 3 and 148 get the cover image; every other category shows the
			// description block instead.
			if (currentCategoryId.longValue() == 1 
					|| currentCategoryId.longValue() == 2
					|| currentCategoryId.longValue() == 3
					|| currentCategoryId.longValue() == 148) {
				holder.mCover.setVisibility(View.VISIBLE);
				holder.mNoCover.setVisibility(View.GONE);

				if (holder.mCover.getTag() == null || !holder.mCover.getTag().equals(s.getCoverImageUrl())) {
					holder.mCover.setImageUrl(s.getCoverImageUrl(), imageLoader);
					holder.mCover.setTag(s.getCoverImageUrl());
				}
			} else {
				holder.mCover.setVisibility(View.GONE);
				holder.mNoCover.setVisibility(View.VISIBLE);
				
				SpannableString span = new SpannableString("公司介绍：" + s.getStoreDesc());
				// The first span styles the five-character label and the second covers the
				// description after it; for example, a three-character description gives text of
				// length 8, with the content span running from 5 to 8.
				span.setSpan(new TextAppearanceSpan(StoreListActivity.this, R.style.store_desc_title), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new TextAppearanceSpan(StoreListActivity.this, R.style.store_desc_content), 5, s.getStoreDesc().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.mStoreDesc.setText(span, TextView.BufferType.SPANNABLE);
			}
			
			return convertView;
		}

		public void setStores(List<Store> stores) {
			// Callers must call notifyDataSetChanged afterwards for the list to redraw.
			this.stores = stores;
		}

	}
}
