/*
 * Builds the home screen: onCreate wires the header, category shortcuts and warranty entry, then
 * fills three sections (hot stores, an auto-scrolling advertisement pager and recommended albums).
 * Each section first looks for JSON stored under its own CacheKey. On a miss it sends a Volley
 * request, stores the raw response under that key and parses it the same way. The parsed lists go
 * to the inner adapters, whose item clicks open store lists, store home pages or album details.
 * While the side menu is closed, the back key needs two presses within two seconds to finish the
 * activity.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.RecommendAlbum;
import com.galravia.decoratehouse.autoupdate.UpdateChecker;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.Advertisement;
import com.galravia.decoratehouse.vo.Store;
import com.galravia.decoratehouse.widget.AutoScrollViewPager;
import com.viewpagerindicator.LinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeActivity extends SideMenuBaseActivity {
	/**
	 * Request code used when opening album detail; onActivityResult does not check it and only
	 * forwards to super.
	 */
	public static int TO_ALBUM_DETAIL = 1001;
	/**
	 * All three loaders assign their request to this one field, so it keeps only the last request
	 * built.
	 */
	JsonObjectRequest pageRequest;
	JsonObjectRequest albumRequest;
	/**
	 * Assigned only in initAdvertisement(List), so it stays null until advertisement data has been
	 * parsed.
	 */
	private AutoScrollViewPager autoScrollViewPager;
	private LinePageIndicator mIndicator;

	/**
	 * 初始化首页广告
	 */
	private void initAdvertisement() {
		// jsonCache is not assigned here; onCreate calls initHotStores first, which assigns it
		// from DecorateApplication.
		JSONObject json = jsonCache.getJson(CacheKey.ADVERTISEMENT);
		if (json != null) {
			List<Advertisement> advertisementList = Advertisement
					.parseResult(json);
			initAdvertisement(advertisementList);
		} else {
			// Cache miss: fetch from the server, then take the same parse-and-display path as the
			// cached branch.
			pageRequest = new JsonObjectRequest(DecorateApplication.SERVER
					+ "/resource/decoratehouse/home/page", null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							// The raw response is stored before parsing, so later visits take the
							// cached branch and skip the network.
							jsonCache.putJson(CacheKey.ADVERTISEMENT, response);

							List<Advertisement> advertisementList = Advertisement
									.parseResult(response);
							initAdvertisement(advertisementList);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this,
									"您的网络异常，请稍后再试!", Toast.LENGTH_SHORT)
									.show();
						}
					});

			mQueue.add(pageRequest);
		}
	}

	/**
	 * 初始化首页广告
	 */
	private void initAdvertisement(List<Advertisement> advertisementList) {

		// Builds one ImageView per advertisement up front; ViewPagerAdapter later adds and removes
		// these same instances.
		List<View> pageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);

		// The loop variable is final so each click listener captures its own advertisement's
		// category id and name.
		for (final Advertisement advertisement : advertisementList) {
			ImageView imageView = (ImageView) inflater.inflate(
					R.layout.page_item, null);
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View clickedView) {
					Intent intent = new Intent();
					intent.putExtra("categoryId", advertisement.getCategoryId());
					intent.putExtra("categoryName",
							advertisement.getCategoryName());
					intent.setClass(HomeActivity.this,
							StoreListActivity.class);
					startActivity(intent);
				}
			});

			// page_default is passed as both the default and the error image, so it shows while
			// loading and also when the download fails.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					imageView, R.drawable.page_default, R.drawable.page_default);

			imageLoader.get(advertisement.getImageUrl(), imageListener);

			pageViews.add(imageView);
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		// The pager is looked up only now, after the views exist; an empty list gives an adapter
		// with zero pages.
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.home_pages);
		autoScrollViewPager.setAdapter(adapter);

		// The scroll settings are applied before startAutoScroll so the first cycle already uses
		// them.
		autoScrollViewPager.setAutoScrollDurationFactor(5);
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.startAutoScroll();

		// The indicator is attached after the adapter is set, so it reads the finished page count.
		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(autoScrollViewPager);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化首页专辑推荐
	 */
	private void initAlbum() {
		// Assigns the shared jsonCache again even though initHotStores already set it, so this
		// method does not depend on that earlier call.
		jsonCache = DecorateApplication.getJsonCache();
		JSONObject json = jsonCache.getJson(CacheKey.HOME_ALBUM);

		if (json != null) {
			List<RecommendAlbum> recommendAlbumList = new ArrayList<RecommendAlbum>();
			// A JSONException stops the loop, and the albums parsed before it are still shown. A
			// missing "recommendDelicacyAlbumList" key throws at once and leaves an empty list.
			try {
				JSONArray jsonArray = json
						.getJSONArray("recommendDelicacyAlbumList");
				for (int i = 0; i < jsonArray.length(); i++) {
					RecommendAlbum recommendAlbum = RecommendAlbum
							.valueOf(jsonArray.getJSONObject(i));
					recommendAlbumList.add(recommendAlbum);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			initHomeAlbum(recommendAlbumList);
		} else {
			pageRequest = new JsonObjectRequest(DecorateApplication.SERVER
					+ "/resource/decoratehouse/home/delicacyalbum", null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							// Cached before parsing, exactly as in the advertisement loader.
							jsonCache.putJson(CacheKey.HOME_ALBUM, response);

							List<RecommendAlbum> recommendAlbumList = new ArrayList<RecommendAlbum>();
							try {
								JSONArray jsonArray = response
										.getJSONArray("recommendDelicacyAlbumList");
								for (int i = 0; i < jsonArray.length(); i++) {
									RecommendAlbum recommendAlbum = RecommendAlbum
											.valueOf(jsonArray.getJSONObject(i));
									recommendAlbumList.add(recommendAlbum);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							initHomeAlbum(recommendAlbumList);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this,
									"您的网络异常，请稍后再试!", Toast.LENGTH_SHORT)
									.show();
						}
					});

			mQueue.add(pageRequest);
		}
	}

	/**
	 * 初始化二级分类导航
	 */
	private void initCategoryNav() {
		// Each shortcut opens StoreListActivity with a fixed category id (a long extra) and a
		// display name; only the album shortcut opens WorksListActivity instead.
		View c1 = findViewById(R.id.home_nav_c1);
		View c2 = findViewById(R.id.home_nav_c2);
		View c3 = findViewById(R.id.home_nav_c3);
		View c5 = findViewById(R.id.home_nav_c5);
		View c148 = findViewById(R.id.home_nav_c148);
		View c161 = findViewById(R.id.home_nav_c161);
		View c51 = findViewById(R.id.home_nav_c51);

		View album = findViewById(R.id.home_nav_album);

		c1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 1L);
				intent.putExtra("categoryName", "装修设计");
				startActivity(intent);
			}
		});

		c2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 2L);
				intent.putExtra("categoryName", "二手房精装");
				startActivity(intent);

			}
		});

		c3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 3L);
				intent.putExtra("categoryName", "装修公司");
				startActivity(intent);
			}
		});

		c5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 5L);
				intent.putExtra("categoryName", "监理");
				startActivity(intent);
			}
		});

		c148.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 148L);
				intent.putExtra("categoryName", "高端设计");
				startActivity(intent);
			}
		});

		c161.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 161L);
				intent.putExtra("categoryName", "局部装修");
				startActivity(intent);
			}
		});

		c51.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 51L);
				intent.putExtra("categoryName", "园艺景观");
				startActivity(intent);
			}
		});

		album.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, WorksListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds the two header buttons: settings opens SettingActivity and menu toggles the side menu
	 * from the base class.
	 */
	private void initHeader() {
		Button settingView = (Button) findViewById(R.id.settings);
		settingView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		Button menuBtn = (Button) findViewById(R.id.menu);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getSideMenu().toggleMenu();
			}
		});
	}

	/**
	 * 显示热门商家
	 * 
	 * @param hotStores
	 */
	private void initHomeStore(final List<Store> hotStores) {

		// hotStores is final because the click listener below indexes into the same list the
		// adapter displays.
		HotStoreListAdapter adapter = new HotStoreListAdapter(this, hotStores);

		GridView homeStoreGrid = (GridView) findViewById(R.id.grid_hot_store);
		homeStoreGrid.setFocusable(false);
		homeStoreGrid.setAdapter(adapter);
		homeStoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// position comes from the grid and matches the adapter's index into hotStores, so
				// the store clicked is the one drawn.
				Store store = hotStores.get(position);
				Intent intent = new Intent();
				intent.putExtra("storeId", store.getStoreId());

				intent.setClass(HomeActivity.this, StoreHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化首页热门商家
	 */
	private void initHotStores() {
		// Assigns jsonCache before the first read; initAdvertisement relies on this happening
		// earlier in onCreate.
		jsonCache = DecorateApplication.getJsonCache();
		JSONObject json = jsonCache.getJson(CacheKey.HOMESTORE);

		if (json != null) {
			List<Store> homeStoreList = new ArrayList<Store>();
			try {
				// A missing "hotStoreList" key or a bad element ends parsing; the stores read so
				// far are still passed on.
				JSONArray jsonArray = json.getJSONArray("hotStoreList");
				for (int i = 0; i < jsonArray.length(); i++) {
					homeStoreList.add(Store.valueOf(jsonArray.getJSONObject(i)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			initHomeStore(homeStoreList);
		} else {
			// This uses the endpoint that HelloActivity prefetches; the response is cached under
			// HOMESTORE and only hotStoreList is read from it.
			pageRequest = new JsonObjectRequest(DecorateApplication.SERVER
					+ "/resource/decoratehouse/home/store", null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							// Stored before parsing, so a response that fails to parse is still
							// cached and will be read again from the cache.
							jsonCache.putJson(CacheKey.HOMESTORE, response);

							List<Store> homeStoreList = new ArrayList<Store>();
							try {
								JSONArray jsonArray = response
										.getJSONArray("hotStoreList");
								for (int i = 0; i < jsonArray.length(); i++) {
									homeStoreList.add(Store.valueOf(jsonArray
											.getJSONObject(i)));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							initHomeStore(homeStoreList);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this,
									"您的网络异常，请稍后再试!", Toast.LENGTH_SHORT)
									.show();
						}
					});

			mQueue.add(pageRequest);
		}
	}

	/**
	 * 初始化品住全城
	 */
	private void initWarranty() {
		// Single tap target that opens WarrantyActivity.
		View warranty = findViewById(R.id.to_warranty);
		warranty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, WarrantyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 按 GB2312 字节数截取字符串，超出 subBytes 的字符被舍去
	 */
	private String subStr(String str, int subBytes) {
		// Running GB2312 byte total. Example with "ab装修" and subBytes 4: a gives 1, b gives 2, 装
		// gives 4 (not above 4, so it is kept), 修 gives 6, so the loop breaks and "ab装" is
		// returned.
		int byteCount = 0;
		if (str != null) {
			StringBuilder builder = new StringBuilder();
			for (char c : str.toCharArray()) {
				try {
					byteCount = String.valueOf(c).getBytes("GB2312").length
							+ byteCount;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The check runs after adding the current character's bytes, so a character that
				// would cross the limit is dropped whole.
				if (byteCount > subBytes) {
					break;
				}
				builder.append(c);
			}
			return builder.toString();
		} else {
			return null;
		}
	}

	@Override
	protected void MenuHomeOnClick() {
		if (getSideMenu().isMenuVisible())
			getSideMenu().closeMenu();
	}

	// 二次确认退出
	private long mkeyTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the side menu is visible, the back key goes to the base class instead of
			// counting toward exit.
			if (getSideMenu().isMenuVisible()) {
				return super.onKeyDown(keyCode, event);

			} else {
				// Example: a press at 10000 ms stores 10000 and shows the hint; a press at 11500
				// ms gives a gap of 1500, which is not above 2000, so the activity finishes. A gap
				// of exactly 2000 also finishes.
				if ((System.currentTimeMillis() - mkeyTime) > 2000) {
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				} else {
					finish();
				}

				// Returning true in both branches consumes the event, so super never sees the back
				// press while the menu is closed.
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * albums is final so the click listener reads the same list the adapter shows.
	 */
	public void initHomeAlbum(final List<RecommendAlbum> albums) {
		RecommendAlbumAdapter adapter = new RecommendAlbumAdapter(this, albums);

		ListView listView = (ListView) findViewById(R.id.home_album_recommend);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecommendAlbum album = albums.get(position);
				Intent intent = new Intent();
				intent.putExtra("storeId", album.getStoreId());
				intent.putExtra("albumId", album.getDelicacyAlbumId());
				intent.setClass(HomeActivity.this, AlbumDetailActivity.class);
				// Passes both store and album ids; opened for a result with TO_ALBUM_DETAIL.
				startActivityForResult(intent, TO_ALBUM_DETAIL);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * List adapter for recommended albums; it has no setter, so a new list needs a new adapter.
	 */
	public class RecommendAlbumAdapter extends BaseAdapter {
		Context context;
		List<RecommendAlbum> albums;
		LayoutInflater layoutInflater;

		public RecommendAlbumAdapter(Context context,
				List<RecommendAlbum> albums) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.albums = albums;
		}

		public int getCount() {
			return albums.size();
		}

		public Object getItem(int position) {
			return albums.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a fresh row and starts its own image
			// request.
			View contentView = layoutInflater.inflate(R.layout.home_album_item,
					null);

			RecommendAlbum album = albums.get(position);

			TextView albumStyle = (TextView) contentView
					.findViewById(R.id.album_decoration_style);
			TextView albumRoomType = (TextView) contentView
					.findViewById(R.id.album_room_type);
			TextView albumMethod = (TextView) contentView
					.findViewById(R.id.album_decoration_method);

			albumStyle.setText(album.getDecorationStyle());
			albumRoomType.setText(album.getRoomType());
			// Decoration method and cost are joined with no separator into one label.
			albumMethod.setText(album.getDecorationMethod()
					+ album.getDecorationCost());

			ImageView albumCover = (ImageView) contentView
					.findViewById(R.id.album_cover);

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					albumCover, R.drawable.pd_album_cover_home,
					R.drawable.pd_album_cover_home);

			imageLoader.get(album.getCoverImageUrl(), imageListener);

			return contentView;

		}
	}

	/**
	 * Grid adapter for hot stores; each cell shows name, round logo, booking count and a warranty
	 * badge.
	 */
	public class HotStoreListAdapter extends BaseAdapter {
		Context context;
		List<Store> stores;
		LayoutInflater layoutInflater;

		public HotStoreListAdapter(Context context, List<Store> stores) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.stores = stores;
		}

		public int getCount() {
			return stores.size();
		}

		public Object getItem(int position) {
			return stores.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = layoutInflater.inflate(R.layout.home_hotstore_item, null);
			// Positions 0, 2 and 4 get #F3F3F3 and every other position gets #FAFAFA, so positions
			// 6 and above all use the lighter shade.
			if(position == 0 || position == 2 || position == 4){
				contentView.setBackgroundColor(Color.parseColor("#F3F3F3"));
			}else{
				contentView.setBackgroundColor(Color.parseColor("#FAFAFA"));
			}
			
			Store store = stores.get(position);

			TextView storeName = (TextView) contentView
					.findViewById(R.id.hot_store_name);
			ImageView logoPhoto = (ImageView) contentView.findViewById(R.id.hot_store_logo);
			TextView storeHot = (TextView) contentView.findViewById(R.id.hot_store_rank);
			ImageView isWarranty = (ImageView) contentView.findViewById(R.id.is_warranty_store);
			storeName.setText(store.getStoreName());
			// Booking count is shown through toString, so the store must supply a non-null count.
			storeHot.setText(store.getBookingCount().toString());
			
			
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(logoPhoto,
					R.drawable.store_logo_default, R.drawable.store_logo_default);
			imageLoader.get(store.getRoundLogoImageUrl(), imageListener);
			
			// The badge is only ever made visible here; for non-warranty stores it keeps the
			// visibility set in the layout.
			if(store.getWarrantyStore()){
				isWarranty.setVisibility(View.VISIBLE);
			}

			return contentView;

		}

		/**
		 * Replaces the list without calling notifyDataSetChanged, so the grid refreshes only when
		 * the caller asks it to.
		 */
		public void setStores(List<Store> stores) {
			this.stores = stores;
		}

	}

	/**
	 * Layouts are handed over before super.onCreate, and the init calls after it look up views by
	 * id, so they depend on those layouts being in place. initHotStores must stay before
	 * initAdvertisement because it assigns jsonCache.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置页面内容
		setViewContent(R.layout.activity_home);

		// 设置标题内容
		setTitleContent(R.layout.include_head_home);

		super.onCreate(savedInstanceState);
		// 检查更新
		UpdateChecker.checkForDialog(this);
		// 初始化标题栏
		initHeader();

		// 初始化分类导航
		initCategoryNav();

		// 初始化热门商家
		initHotStores();

		// 初始化首页广告
		initAdvertisement();

		// 初始化热门专辑
		initAlbum();

		// 初始化品住全城
		initWarranty();

	}

	/**
	 * Pager adapter over a fixed list of prebuilt views; each view serves as its own page key.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container but keeps it in data, so the same instance is
			// added back when the page returns.
			container.removeView(data.get(position));
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the page key, which is why isViewFromObject can compare
			// by identity.
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
