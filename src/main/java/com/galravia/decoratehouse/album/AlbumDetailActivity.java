/*
 * Shows one decoration album: it reads a store id and an album id from the launching intent,
 * fetches the album detail from the server with Volley, and renders it in a RecyclerView. The
 * first row of the list is the album summary; each region then adds a header row followed by one
 * row per picture. Once the album arrives, the bottom toolbar is wired: the mark view toggles
 * between marked and unmarked handlers, the booking button opens a mobile-validation dialog for
 * running stores, and the share button opens a Umeng share panel. Mark state comes from the server
 * response when logged in and from the local AlbumMarkDB otherwise; logged-in toggles post to the
 * server and copy the result into the database. A failed load shows an error view whose click
 * retries the fetch.
 */
package com.galravia.decoratehouse.album;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetched album is held in delicacyAlbum, which stays null until the detail request succeeds;
 * the toolbar handlers read it, so they are only installed from the response callback.
 */
public class AlbumDetailActivity extends BaseActivity {

	private RecyclerView mRecyclerView;

	private JsonObjectRequest mRequest;
	/**
	 * Replaced on every mark or unmark click, so only the latest POST is referenced.
	 */
	private JsonObjectPostRequest mMarkRequest;

	private String storeId;
	/**
	 * Defaults to 0 when the launching intent has no albumId extra; used in the detail query, the
	 * mark POST bodies and the local mark database.
	 */
	private Long albumId;

	private ImageView mAlbumMarkIcon;
	private Button mBooking;
	private View mAlbumMark;
	private View mStoreHome;

	private ImageView mLoading;
	private View mError;

	private View mToolbar;

	private DelicacyAlbumVO delicacyAlbum;

	/**
	 * Local record of marked album ids. It decides the mark icon for users who are not logged in,
	 * and it is updated after successful server marks for users who are.
	 */
	private AlbumMarkDB albumMarkDB;

	private View mWarrantyServiceBreak;
	private View mWarrantyService;

	/**
	 * Clears the animation as well as hiding the view, so the rotation started by showProgress
	 * stops instead of only being hidden.
	 */
	private void hideProgress() {
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}

	/**
	 * Created on the first booking click and reused afterwards, so repeated clicks show the same
	 * ValidateMobileDialog instance.
	 */
	Dialog dialog;

	/**
	 * 是否可以预约看看
	 */
	private void initBooking() {
		// Only a store whose status equals "RUNNING" gets a click handler; any other status greys
		// the button and sets no listener here.
		if (delicacyAlbum.getStoreStatus().equals("RUNNING")) {
			mBooking.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog == null) {
						dialog = new ValidateMobileDialog(storeId,
								delicacyAlbum.getStoreName(),
								AlbumDetailActivity.this, mQueue);
						dialog.show();
					} else {
						dialog.show();
					}
				}
			});
		} else {
			mBooking.setBackgroundColor(Color.parseColor("#C8C8C8"));
		}
		// The warranty row and its separator are shown or hidden together from the album's
		// warrantyStore flag.
		if (delicacyAlbum.getWarrantyStore()) {
			mWarrantyServiceBreak.setVisibility(View.VISIBLE);
			mWarrantyService.setVisibility(View.VISIBLE);
		} else {
			mWarrantyServiceBreak.setVisibility(View.GONE);
			mWarrantyService.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onCreate and again from the error view's retry; each call starts a new GET whose
	 * query carries the album id and the current mobile. Volley delivers the callbacks on the main
	 * thread, so they touch views directly.
	 */
	private void initDelicacyAlbum() {
		// showProgress
		showProgress();
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/delicacy/detail?delicacyAlbumId="
				+ albumId + "&mobile=" + DecorateApplication.getMobile(), null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							delicacyAlbum = DelicacyAlbumVO
									.valueOf(jsonObject
											.getJSONObject("delicacyAlbum"));
							// An album that cannot be read whole shows the error view, as a parse error does.
							if (delicacyAlbum == null) {
								hideProgress();
								showError();
								return;
							}
							mRecyclerView
									.setAdapter(new DelicacyAlbumRegionAdapter(
											delicacyAlbum));
							// Login state picks the source of the mark icon: the server's mark
							// flag when logged in, the local database otherwise.
							if (DecorateApplication.isLogin()) {
								if (delicacyAlbum.isMark()) {
									initMarked();
								} else {
									initUnMarked();
								}
							} else {
								if (albumMarkDB.isMarked(albumId)) {
									initMarked();
								} else {
									initUnMarked();
								}
							}
							// These run only after delicacyAlbum is assigned because their click
							// handlers read it; the toolbar becomes visible only on this success
							// path.
							initBooking();
							initShare();
							mToolbar.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgress();
							showError();
						}
						// Runs on the success path and also after the catch block, where
						// hideProgress was already called.
						hideProgress();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure leads to the same error view as a parse
						// failure, so a tap retries the load.
						Log.e("TAG", error.getMessage(), error);
						hideProgress();
						showError();
					}
				});
		mQueue.add(mRequest);
	}

	/**
	 * Puts the mark view into its marked state: a marked icon, and a click that unmarks. Logged
	 * in, the click posts to the cancel endpoint and flips to unmarked only after the server
	 * answers; logged out, it removes the id from the local database and flips at once.
	 */
	private void initMarked() {
		mAlbumMarkIcon.setImageResource(R.drawable.icon_album_marked);
		mAlbumMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DecorateApplication.isLogin()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("delicacyAlbumId", albumId.toString());
					params.put("mobile", DecorateApplication.getMobile());
					mMarkRequest = new JsonObjectPostRequest(
							DecorateApplication.SERVER
									+ "/resource/decoratehouse/delicacyalbum/mark/cancel",
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									// The delete runs only for an id the database holds; the icon
									// flips to unmarked either way.
									if (albumMarkDB.isMarked(albumId)) {
										albumMarkDB.delete(albumId);
									}
									initUnMarked();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e("TAG", error.getMessage(), error);
								}
							}, params);
					mQueue.add(mMarkRequest);
				} else {
					// Logged out, nothing changes unless the database holds this album, which
					// keeps the icon and the database in step.
					if (albumMarkDB.isMarked(albumId)) {
						albumMarkDB.delete(albumId);
						initUnMarked();
					}
				}
			}
		});
	}

	/**
	 * Reads delicacyAlbum at click time, so it must be installed after the album has loaded. The
	 * panel offers WeChat, WeChat Moments and Sina Weibo, and the cover URL is the share image.
	 */
	private void initShare() {
		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
				SHARE_MEDIA weixinCircle = SHARE_MEDIA.WEIXIN_CIRCLE;
				SHARE_MEDIA sina = SHARE_MEDIA.SINA;
				
				// The text puts style, room type, area and cost on separate lines; the cost line
				// is the decoration method followed directly by the cost and the 万 unit, so method
				// M with cost 12 reads M12万.
				new ShareAction(AlbumDetailActivity.this)
						.setDisplayList(weixin, weixinCircle, sina)
						.withTitle(delicacyAlbum.getStoreName() + "-" + delicacyAlbum.getName())
						.withText("风格："
								+ delicacyAlbum.getDecorationStyle()
								+ "\n房型：" + delicacyAlbum.getRoomType()
								+ "\n面积：" + delicacyAlbum.getArea() + "平"
								+ "\n工程造价："
								+ delicacyAlbum.getDecorationMethod()
								+ delicacyAlbum.getDecorationCost() + "万")
						.withTargetUrl(delicacyAlbum.getShareUrl())
						.withMedia(
								new UMImage(AlbumDetailActivity.this,
										delicacyAlbum.getCoverImageUrl()))
								.setListenerList(new UMShareListener() {

									// Each outcome only shows a short toast; no other state
									// changes.
									@Override
									public void onResult(SHARE_MEDIA share_media) {
										Toast.makeText(AlbumDetailActivity.this,
												"分享成功", Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onError(
											SHARE_MEDIA share_media,
											Throwable throwable) {
										Toast.makeText(AlbumDetailActivity.this,
												"分享失败", Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onCancel(
											SHARE_MEDIA share_media) {
										Toast.makeText(AlbumDetailActivity.this,
												"分享取消", Toast.LENGTH_SHORT)
												.show();
									}
								}).open();
			}
		});
	}

	/**
	 * Fills the custom title bar installed in onCreate; back simply finishes the activity.
	 */
	private void initTitle() {
		// init title
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("作品详情");
		Button mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Mirror of initMarked: an unmarked icon, and a click that marks. Logged in, the click posts
	 * to the mark endpoint and flips to marked after the server answers; logged out, it adds the
	 * id locally and flips at once.
	 */
	private void initUnMarked() {
		mAlbumMarkIcon.setImageResource(R.drawable.icon_album_mark);
		mAlbumMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DecorateApplication.isLogin()) {

					// logined
					Map<String, String> params = new HashMap<String, String>();
					params.put("delicacyAlbumId", albumId.toString());
					params.put("mobile", DecorateApplication.getMobile());

					mMarkRequest = new JsonObjectPostRequest(
							DecorateApplication.SERVER
									+ "/resource/decoratehouse/delicacyalbum/mark",
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									// Adds the id only if absent, so a server-confirmed mark never
									// creates a second local entry.
									if (!albumMarkDB.isMarked(albumId)) {
										albumMarkDB.add(albumId);
									}
									initMarked();
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// On failure the view stays unmarked with the same listener.
									Log.e("TAG", error.getMessage(), error);
								}
							}, params);
					mQueue.add(mMarkRequest);
				} else {
					// Logged out, marking is purely local and does nothing when the album is
					// already recorded.
					if (!albumMarkDB.isMarked(albumId)) {
						albumMarkDB.add(albumId);
						initMarked();
					}
				}
			}
		});
	}

	/**
	 * Only looks up views and sets listeners that do not depend on the album; the
	 * content-dependent wiring waits for the album response.
	 */
	private void initView() {
		// 店铺
		mStoreHome = findViewById(R.id.store_home);
		mStoreHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AlbumDetailActivity.this,
						StoreHomeActivity.class);
				// storeId arrives as a String extra and is parsed here, so StoreHomeActivity
				// receives it as a Long extra.
				intent.putExtra("storeId", Long.valueOf(storeId));
				startActivity(intent);
			}
		});

		// mAlbumMark and mAlbumMarkIcon both resolve R.id.album_mark, so the same view carries the
		// icon and the click listener.
		mAlbumMark = findViewById(R.id.album_mark);
		mAlbumMarkIcon = (ImageView) findViewById(R.id.album_mark);
		mRecyclerView = (RecyclerView) findViewById(R.id.album_detail);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mBooking = (Button) findViewById(R.id.booking);

		mLoading = (ImageView) findViewById(R.id.layout_loading);
		mError = findViewById(R.id.layout_error);

		mToolbar = findViewById(R.id.bottom_toolbar);

		mWarrantyService = findViewById(R.id.warranty_service);
		mWarrantyServiceBreak = findViewById(R.id.warranty_service_break);
	}

	/**
	 * Each call installs a fresh retry listener; the click hides the error view and restarts the
	 * load, which shows the spinner again.
	 */
	private void showError() {
		mError.setVisibility(View.VISIBLE);
		mError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mError.setVisibility(View.GONE);
				initDelicacyAlbum();
			}
		});
	}

	/**
	 * Loads the animation afresh on every call, so a retry restarts it from the beginning.
	 */
	private void showProgress() {
		mLoading.setVisibility(View.VISIBLE);
		Animation mAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mLoading.startAnimation(mAnimation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it for the
		// custom title layout to be installed; requesting the feature after content is added makes
		// Android throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_album_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_head_share);

		storeId = getIntent().getStringExtra("storeId");
		albumId = getIntent().getLongExtra("albumId", 0l);
		albumMarkDB = new AlbumMarkDB(this);

		initTitle();
		initView();
		// initView must run first because the load immediately uses mLoading and, on completion,
		// the other views it looks up.
		initDelicacyAlbum();
	}

	/**
	 * Flattens the album into rows: position 0 is the summary, then each region contributes a
	 * header row followed by one row per picture.
	 */
	class DelicacyAlbumRegionAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Maps each header row position to its region index; getItemViewType treats any position
		 * other than 0 that is missing from this map as a picture row.
		 */
		Map<Integer, Integer> regionPositionMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

		int ALBUM_CONTENT = 0;
		int REGION_CONTENT = 1;
		int REGION_PICTURE = 2;
		LayoutInflater layoutInflater;
		DelicacyAlbumVO delicacyAlbum;

		public DelicacyAlbumRegionAdapter(DelicacyAlbumVO delicacyAlbum) {
			// map list positions to region headers and their pictures
			this.delicacyAlbum = delicacyAlbum;
			this.layoutInflater = LayoutInflater.from(AlbumDetailActivity.this);

			// Starts at 1 because row 0 is the summary. With regions of 2 and 3 pictures: region 0
			// header at 1, pictures at 2 and 3; region 1 header at 4, pictures at 5 to 7.
			Integer position = 1;
			for (int i = 0; i < delicacyAlbum.getRegions().size(); i++) {
				DelicacyAlbumRegionVO region = delicacyAlbum.getRegions()
						.get(i);
				regionPositionMap.put(position, i);
				positionMap.put(position, REGION_CONTENT);
				position++;

				for (DelicacyAlbumRegionPictureVO picture : region.getPictures()) {
					positionMap.put(position, REGION_PICTURE);
					position++;
				}
			}
		}

		/**
		 * Builds the gallery list with the cover first, then every region picture in display
		 * order, so the gallery can page through the whole album from the URL passed as current.
		 */
		private String[] getImages() {
			List<String> images = new ArrayList<String>();
			images.add(delicacyAlbum.getCoverImageUrl());
			for (DelicacyAlbumRegionVO region : delicacyAlbum.getRegions()) {
				for (DelicacyAlbumRegionPictureVO picture : region.getPictures()) {
					images.add(picture.getUrl());
				}
			}
			return images.toArray(new String[images.size()]);
		}

		@Override
		public int getItemCount() {
			// Relies on the server's picture and region counts matching the region lists; 2
			// regions with 5 pictures give 8 rows, positions 0 to 7.
			return delicacyAlbum.getPictureCount()
					+ delicacyAlbum.getRegionCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return ALBUM_CONTENT;
			} else if (regionPositionMap.containsKey(position)) {
				return REGION_CONTENT;
			} else {
				return REGION_PICTURE;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
				int position) {

			// The cast matches the holder that onCreateViewHolder made for the same row type.
			if (this.getItemViewType(position) == ALBUM_CONTENT) {
				// ALBUM_CONTENT
				AlbumContentViewHolder albumContentViewHolder = (AlbumContentViewHolder) viewHolder;

				// 店铺
				albumContentViewHolder.mStoreName.setText(delicacyAlbum
						.getStoreName());
				albumContentViewHolder.mStoreName
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(AlbumDetailActivity.this,
										StoreHomeActivity.class);
								intent.putExtra("storeId", Long.valueOf(storeId));
								startActivity(intent);
							}
						});

				if (delicacyAlbum.getWarrantyStore()) {
					albumContentViewHolder.mStoreWarranty.setVisibility(View.VISIBLE);
				} else {
					albumContentViewHolder.mStoreWarranty.setVisibility(View.GONE);
				}

				// 作品
				albumContentViewHolder.mAlbumName.setText(delicacyAlbum
						.getName());
				albumContentViewHolder.mViewNumber
						.setText(delicacyAlbum.getViewNumber() + "人");
				albumContentViewHolder.mMarkNumber
						.setText(delicacyAlbum.getMarkNumber() + "人");
				albumContentViewHolder.mCreateTime.setText(delicacyAlbum
						.getCreateTime());
				albumContentViewHolder.mDecorationStyle
						.setText(delicacyAlbum.getDecorationStyle());
				albumContentViewHolder.mRoomType.setText(delicacyAlbum
						.getRoomType());
				albumContentViewHolder.mArea.setText(delicacyAlbum.getArea()
						+ "㎡");
				albumContentViewHolder.mDecorationCost
						.setText(delicacyAlbum.getDecorationMethod()
								+ delicacyAlbum.getDecorationCost() + "万");
				// Free-text fields are trimmed to drop surrounding whitespace from the server
				// text.
				albumContentViewHolder.mOwnerSituation
						.setText(delicacyAlbum.getOwnerSituation().trim());
				albumContentViewHolder.mOwnerRequirement
						.setText(delicacyAlbum.getOwnerRequirement().trim());
				albumContentViewHolder.mDesignIdea
						.setText(delicacyAlbum.getDesignIdea().trim());
				albumContentViewHolder.mDesignerCost.setText("设计费"
						+ delicacyAlbum.getDesignerCost() + "万");
				// The designer row appears only for a non-null, non-empty name.
				if (delicacyAlbum.getDesigner() != null
						&& !delicacyAlbum.getDesigner().equals("")) {
					albumContentViewHolder.mDesignerLayout
							.setVisibility(View.VISIBLE);
					albumContentViewHolder.mDesigner.setText(delicacyAlbum
							.getDesigner());
				} else {
					albumContentViewHolder.mDesignerLayout
							.setVisibility(View.GONE);
				}

				// Volley's listener shows the default logo while loading and the same image if the
				// load fails.
				ImageListener storeLogoListener = ImageLoader.getImageListener(
						albumContentViewHolder.mStoreLogo,
						R.drawable.home_logo_default,
						R.drawable.home_logo_default);
				imageLoader.get(delicacyAlbum.getStoreLogo(), storeLogoListener);
				albumContentViewHolder.mStoreLogo
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(AlbumDetailActivity.this,
										StoreHomeActivity.class);
								intent.putExtra("storeId", Long.valueOf(storeId));
								startActivity(intent);
							}
						});

				ImageListener albumCoverListener = ImageLoader.getImageListener(
						albumContentViewHolder.mAlbumCover,
						R.drawable.pd_album_picture,
						R.drawable.pd_album_picture);
				imageLoader.get(delicacyAlbum.getCoverImageUrl(),
						albumCoverListener);
				albumContentViewHolder.mAlbumCover
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(AlbumDetailActivity.this,
										AlbumGalleryActivity.class);
								intent.putExtra("images", getImages());
								intent.putExtra("current",
										delicacyAlbum.getCoverImageUrl());
								startActivity(intent);
							}
						});

			} else if (this.getItemViewType(position) == REGION_CONTENT) {
				// REGION_CONTENT
				RegionContentViewHolder regionContentViewHolder = (RegionContentViewHolder) viewHolder;

				// 区域
				Integer localPosition = regionPositionMap
						.get(position);
				DelicacyAlbumRegionVO regionVo = delicacyAlbum.getRegions().get(
						localPosition);
				// The title is "0", the 1-based region index, an underscore and the name; region
				// index 2 gives 03_ followed by the name.
				regionContentViewHolder.mRegionTitle
						.setText("0" + (localPosition + 1) + "_"
								+ regionVo.getName());
				regionContentViewHolder.mRegionDescription.setText(regionVo
						.getDescription());
			} else {
				// REGION_PICTURE
				PictureViewHolder pictureHolder = (PictureViewHolder) viewHolder;
				// Finds the picture by scanning the regions. localPosition starts past the summary
				// row and each region's pictures occupy localPosition to localPosition plus size
				// minus 1. With sizes 2 and 3 and position 6: region 0 covers 2 to 3 and misses,
				// localPosition becomes 4; region 1 covers 5 to 7 and gives picture index 1.
				Integer localPosition = 1;
				DelicacyAlbumRegionPictureVO pictureVo = null;
				for (int i = 0; i < delicacyAlbum.getRegions().size(); i++) {
					DelicacyAlbumRegionVO region = delicacyAlbum.getRegions()
							.get(i);
					// skip the region header
					localPosition += 1;
					Integer regionSize = region.getPictures().size();
					if (position >= localPosition
							&& position <= localPosition + regionSize - 1) {
						pictureVo = region.getPictures().get(
								position - localPosition);
						break;
					}
					localPosition += regionSize;
				}
				ImageListener pictureListener = ImageLoader
						.getImageListener(pictureHolder.mRegionPicture,
								R.drawable.pd_album_picture,
								R.drawable.pd_album_picture);
				// pictureVo is set only when the position falls inside some region's range, which
				// holds while the item count agrees with the regions.
				imageLoader.get(pictureVo.getUrl(), pictureListener);
				// Copied to a final local so the click listener can capture it.
				final DelicacyAlbumRegionPictureVO finalPicture = pictureVo;
				pictureHolder.mRegionPicture
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(
										AlbumDetailActivity.this,
										AlbumGalleryActivity.class);
								intent.putExtra("images", getImages());
								intent.putExtra("current",
										finalPicture.getUrl());
								startActivity(intent);
							}
						});

				// picture description
				if ("null".equals(pictureVo.getDescription())
						|| pictureVo.getDescription() == null) {
					pictureHolder.mRegionPictureDescription
							.setVisibility(View.GONE);
				} else {
					pictureHolder.mRegionPictureDescription
							.setVisibility(View.VISIBLE);

					// The two leading spaces give the span room: the first character is replaced
					// by the icon, and the second separates the icon from the text.
					SpannableString sps = new SpannableString(
							"  "
									+ pictureVo.getDescription());
					Drawable drawable = AlbumDetailActivity.this
							.getResources()
							.getDrawable(
									R.drawable.icon_pictrue_description_drawable);
					// 设置drawable的大小
					drawable.setBounds(0, 0,
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					ImageSpan imgSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					sps.setSpan(imgSpan, 0, 1,
							SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

					pictureHolder.mRegionPictureDescription.setText(sps);
				}
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int viewType) {
			RecyclerView.ViewHolder viewHolder;
			// Inflated with attachToRoot false because RecyclerView attaches item views itself.
			if (viewType == ALBUM_CONTENT) {
				viewHolder = new AlbumContentViewHolder(layoutInflater.inflate(
						R.layout.sub_album_detail_content, viewGroup, false));
			} else if (viewType == REGION_CONTENT) {
				viewHolder = new RegionContentViewHolder(
						layoutInflater.inflate(
								R.layout.sub_album_detail_region_content,
								viewGroup, false));
			} else {
				viewHolder = new PictureViewHolder(layoutInflater.inflate(
						R.layout.sub_album_detail_region_picture, viewGroup,
						false));
			}
			return viewHolder;
		}

		/**
		 * Caches every summary-row view once at creation, so binding only sets content.
		 */
		class AlbumContentViewHolder extends RecyclerView.ViewHolder {
			private ImageView mAlbumCover;
			private TextView mAlbumName;
			private TextView mViewNumber;
			private TextView mMarkNumber;
			private TextView mCreateTime;
			private TextView mDecorationStyle;
			private TextView mRoomType;
			private TextView mArea;
			private TextView mDecorationCost;
			private TextView mOwnerSituation;
			private TextView mOwnerRequirement;
			private TextView mDesignIdea;
			private TextView mDesignerCost;

			private ImageView mStoreLogo;
			private TextView mStoreName;

			private TextView mDesigner;
			private View mDesignerLayout;

			private View mStoreWarranty;

			public AlbumContentViewHolder(View itemView) {
				super(itemView);

				mAlbumName = (TextView) itemView.findViewById(R.id.album_name);
				mAlbumCover = (ImageView) itemView
						.findViewById(R.id.album_cover);

				mStoreLogo = (ImageView) itemView.findViewById(R.id.store_logo);
				mStoreName = (TextView) itemView.findViewById(R.id.store_name);

				mViewNumber = (TextView) itemView.findViewById(R.id.view_number);
				mMarkNumber = (TextView) itemView.findViewById(R.id.mark_number);
				mCreateTime = (TextView) itemView.findViewById(R.id.create_time);
				mDecorationStyle = (TextView) itemView
						.findViewById(R.id.decoration_style);
				mRoomType = (TextView) itemView.findViewById(R.id.room_type);
				mArea = (TextView) itemView.findViewById(R.id.area);
				mDecorationCost = (TextView) itemView
						.findViewById(R.id.decoration_cost);
				mDesignerCost = (TextView) itemView
						.findViewById(R.id.designer_cost);
				mOwnerSituation = (TextView) itemView
						.findViewById(R.id.owner_situation);
				mOwnerRequirement = (TextView) itemView
						.findViewById(R.id.owner_requirement);
				mDesignIdea = (TextView) itemView.findViewById(R.id.design_idea);
				mDesigner = (TextView) itemView.findViewById(R.id.designer);
				mDesignerLayout = itemView.findViewById(R.id.designer_layout);

				mStoreWarranty = itemView.findViewById(R.id.store_warranty);
			}
		}

		/**
		 * Holds the region header's title and description views.
		 */
		class RegionContentViewHolder extends RecyclerView.ViewHolder {

			TextView mRegionTitle;
			TextView mRegionDescription;

			public RegionContentViewHolder(View itemView) {
				super(itemView);

				mRegionTitle = (TextView) itemView
						.findViewById(R.id.region_name);
				mRegionDescription = (TextView) itemView
						.findViewById(R.id.region_description);
			}
		}

		/**
		 * Holds a picture row's image and its optional description line.
		 */
		class PictureViewHolder extends RecyclerView.ViewHolder {
			ImageView mRegionPicture;
			TextView mRegionPictureDescription;

			public PictureViewHolder(View itemView) {
				super(itemView);

				mRegionPicture = (ImageView) itemView.findViewById(R.id.region_picture);
				mRegionPictureDescription = (TextView) itemView.findViewById(R.id.region_picture_description);
			}
		}

	}

}
