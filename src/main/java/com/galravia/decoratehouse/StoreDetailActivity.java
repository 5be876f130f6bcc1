/*
 * Shows one store's details for a storeId passed in the launching intent. Two independent requests
 * run on mQueue: one fills the header fields and the logo, and one fills the album grid. Only
 * after the store response arrives are the booking button and the mark toggle set up, because both
 * read storeDetail. The mark toggle keeps a local MarkDB record in step with the displayed count
 * and, when logged in, with the server. Booking goes through a dialog that uses a separate request
 * queue. Both queues are stopped in onDestroy.
 */
package com.galravia.decoratehouse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.anim.AnimImageListener;
import com.galravia.decoratehouse.anim.RippleAnimation;
import com.galravia.decoratehouse.anim.Rotate3dAnimation;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.vo.Album;
import com.galravia.decoratehouse.vo.StoreDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {
	/**
	 * mQueue carries store, album, image and mark requests. mBookingQueue is handed only to the
	 * booking dialog.
	 */
	JsonObjectRequest storeRequest, albumRequest;
	RequestQueue mQueue, mBookingQueue;
	ImageLoader logoLoader, albumLoader;
	ImageView mStoreLogo, mMark;
	TextView mStoreName, mStoreRank, mStoreBookingCount, mStoreMark,
			mStoreYear;
	Button mBooking;
	Long storeId;
	GridView mAlbum;
	StoreDetail storeDetail;
	MarkDB markDB;
	View mCommentLayout, mPromotionLayout;
	// 预约对话框
	Dialog dialog;

	/**
	 * 3D旋转 用于Logo
	 */
	private Rotate3dAnimation getLogoAnim() {
		// Passes 0 and -(720 - 360), which evaluates to -360, with the logo's half width and half
		// height as they are at call time. It is called from the store response, after the view
		// has been measured. The animation lasts 1.5 s and holds its final state.
		Rotate3dAnimation rotation3d = new Rotate3dAnimation(0,
				-(720 - 360), mStoreLogo.getWidth() / 2f,
				mStoreLogo.getHeight() / 2f, 0, true);
		rotation3d.setDuration(1500);
		rotation3d.setFillAfter(true);
		return rotation3d;
	}

	/**
	 * 获取相册
	 */
	private void initAlbum() {
		albumRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/store/" + this.storeId + "/album",
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// If parsing fails partway, the albums read so far are still shown,
						// because the adapter is set outside the try block.
						List<Album> result = new ArrayList<Album>();
						try {
							JSONArray array = response.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								result.add(Album.valueOf(array.getJSONObject(i)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mAlbum.setAdapter(new PhotoAdapter(
								StoreDetailActivity.this, result));
						// The grid is faded in with the alpha_out animation as it is made visible.
						Animation alphaAnim = AnimationUtils.loadAnimation(
								StoreDetailActivity.this, R.anim.alpha_out);
						mAlbum.setAnimation(alphaAnim);
						mAlbum.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(albumRequest);
	}

	/**
	 * 初始化预约组件
	 */
	private void initBooking() {
		// The button is shown in both cases. Only a store whose status equals "RUNNING" gets a
		// click listener. Any other status shows the disabled background with no action.
		mBooking.setVisibility(View.VISIBLE);
		if (storeDetail.getStatus().equals("RUNNING")) {
			mBooking.setBackgroundResource(R.drawable.button_booking);
			mBooking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog == null) {
						dialog = new ValidateMobileDialog(storeDetail
								.getStoreId().toString(), storeDetail
								.getStoreName(), StoreDetailActivity.this,
								mBookingQueue);
						dialog.show();
					} else {
						dialog.show();
					}
				}
			});
		} else {
			mBooking.setBackgroundResource(R.drawable.button_booking_unable);
		}
	}

	/**
	 * 初始化标记
	 */
	private void initMark() {
		markDB = new MarkDB(this);
		// The starting icon reflects whether this storeId has a local MarkDB record.
		if (markDB.find(storeId) == null) {
			mMark.setImageResource(R.drawable.icon_mark);
		} else {
			mMark.setImageResource(R.drawable.icon_mark_on);
		}
		mMark.setVisibility(View.VISIBLE);
		mMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap re-checks MarkDB rather than a cached flag, so the icon, the database
				// and the counter flip together.
				if (markDB.find(storeId) == null) {
					markDB.add(storeDetail.getStoreId(),
							storeDetail.getStoreName(),
							storeDetail.getLogoImageUrl());
					mMark.setImageResource(R.drawable.icon_mark_on);
					// The counter is updated by parsing the current text, so the text must hold a
					// plain integer: for example, "12" becomes "13" here, or "11" on unmark.
					mStoreMark.setText(String.valueOf(Integer
							.valueOf(mStoreMark.getText().toString()) + 1));
					RippleAnimation.startAnimation(mStoreMark);
					// Server marking happens only when logged in; otherwise the change lives only
					// in the local database.
					if (DecorateApplication.isLogin()) {
						// 服务器上打标记
						StoreMarkService.mark(mQueue, storeId);
					}
				} else {
					markDB.delete(storeId);
					mMark.setImageResource(R.drawable.icon_mark);
					mStoreMark.setText(String.valueOf(Integer
							.valueOf(mStoreMark.getText().toString()) - 1));
					RippleAnimation.startAnimation(mStoreMark);
					if (DecorateApplication.isLogin()) {
						// 服务器上去掉标记
						StoreMarkService.unMark(mQueue, storeId);
					}
				}
			}
		});
	}

	/**
	 * 获取装修公司对象
	 */
	private void initStore() {
		storeRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/store/" + this.storeId, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Every later step in this callback depends on storeDetail, which is
						// assigned only here.
						storeDetail = StoreDetail.valueOf(response);
						/**
						 * 填充显示值
						 */
						mStoreName.setText(storeDetail.getStoreName());
						mStoreRank.setText(storeDetail.getRankIndex());
						mStoreBookingCount.setText(storeDetail
								.getBookingCount());
						mStoreMark.setText(storeDetail.getMarkCount());
						// The join year is wrapped in fixed text before display.
						mStoreYear.setText("已入住篱笆" + storeDetail.getJoinYear()
								+ "年");
						// 设置Logo动画
						AnimImageListener listener = new AnimImageListener(
								mStoreLogo, R.drawable.store_logo_default,
								R.drawable.store_logo_default, getLogoAnim());
						logoLoader.get(storeDetail.getLogoImageUrl(), listener);
						// Booking and marking are set up only once the store data exists, so they
						// stay inactive if this request fails.
						initBooking();
						initMark();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(storeRequest);
	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		// 初始化预约按钮
		mBooking = (Button) findViewById(R.id.booking);
		mMark = (ImageView) findViewById(R.id.mark);
		mStoreLogo = (ImageView) findViewById(R.id.store_logo);
		mStoreName = (TextView) findViewById(R.id.store_name);
		mStoreRank = (TextView) findViewById(R.id.store_rank);
		mStoreBookingCount = (TextView) findViewById(R.id.store_bc);
		mStoreMark = (TextView) findViewById(R.id.store_mark);
		mStoreYear = (TextView) findViewById(R.id.store_year);
		mAlbum = (GridView) findViewById(R.id.store_album);
		// The logo, promotion and comment areas each open a detail screen, passing the same
		// storeId extra.
		mStoreLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreDetailActivity.this,
						StoreIntroduceActivity.class);
				intent.putExtra("storeId", storeId);
				StoreDetailActivity.this.startActivity(intent);
			}
		});
		// 促销信息
		mPromotionLayout = findViewById(R.id.layout_promotion);
		mPromotionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreDetailActivity.this,
						StorePromotionActivity.class);
				intent.putExtra("storeId", storeId);
				StoreDetailActivity.this.startActivity(intent);
			}
		});
		// 评论信息
		mCommentLayout = findViewById(R.id.layout_comment);
		mCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreDetailActivity.this, CommentActivity.class);
				intent.putExtra("storeId", storeId);
				StoreDetailActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		// Separate queues let booking requests run apart from page loading. The album loader uses
		// the memory-only cache, while the logo loader uses getImageCache.
		mQueue = Volley.newRequestQueue(this);
		mBookingQueue = Volley.newRequestQueue(this);
		logoLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		albumLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());
		// A missing extra yields storeId 0, which is still used in the request URLs.
		storeId = this.getIntent().getLongExtra("storeId", 0l);
		initTitle();
		initView();
		// Store and album requests are queued back to back and may complete in either order.
		initStore();
		initAlbum();
	}

	@Override
	protected void onDestroy() {
		// Both queues are stopped before the activity is torn down, so pending callbacks do not
		// touch released views.
		DecorateApplication.stopQueue(mQueue);
		DecorateApplication.stopQueue(mBookingQueue);
		super.onDestroy();
	}

	public class PhotoAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		private List<Album> albums;
		private Context context;

		public PhotoAdapter(Context context, List<Album> albums) {
			this.context = context;
			this.albums = albums;
			this.layoutInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return this.albums.size();
		}

		public Object getItem(int position) {
			return this.albums.get(position);
		}

		/**
		 * Uses the list position as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and the passed convertView is not reused.
			convertView = layoutInflater.inflate(
					R.layout.activity_store_detail_photo, null);
			final Album album = this.albums.get(position);
			TextView mAlbumName = (TextView) convertView
					.findViewById(R.id.album_name);
			ImageView mAlbumPhoto = (ImageView) convertView
					.findViewById(R.id.album_image);
			mAlbumName.setText(album.getAlbumName());
			mAlbumName.setVisibility(View.VISIBLE);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAlbumPhoto,
					R.drawable.album_default, R.drawable.album_default);
			// The album's cover image id is passed to the loader as the image address.
			albumLoader.get(album.getCoverImageId(), listener);
			// Tapping a row opens AlbumActivity with that album's id and name.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("albumId", album.getAlbumId());
					intent.putExtra("albumName", album.getAlbumName());
					intent.setClass(StoreDetailActivity.this,
							AlbumActivity.class);
					StoreDetailActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}

}
