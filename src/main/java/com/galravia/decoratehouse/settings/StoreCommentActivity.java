/*
 * Lets a user review a store for a booking. It shows the store's name and logo from the launching
 * intent, loads the three rating labels from the server, tracks one selected rating, counts down
 * the characters left in the review text and keeps a grid of chosen photos. onCreate sets the
 * window and content view first, because every init method looks up views, and initView must run
 * before the others that use its fields. The pictures list is shared by the grid adapter, the
 * picker and preview results and the submit handler, which compresses each photo and posts
 * everything as one multipart request.
 */
package com.galravia.decoratehouse.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.PhotoPicker;
import com.galravia.decoratehouse.photopicker.PhotoPickerActivity;
import com.galravia.decoratehouse.photopicker.PhotoPreview;
import com.galravia.decoratehouse.upload.MultipartRequest;
import com.galravia.decoratehouse.utils.BitmapUtils;
import com.galravia.decoratehouse.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.InputStreamBody;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentActivity extends BaseActivity{
	
	private EditText mCommentContent;
	
	private View mCommentPoor;
	
	private View mCommentPoorImage;
	
	private TextView mCommentPoorText;
	
	private View mCommentMedium;
	
	private View mCommentMediumImage;
	
	private TextView mCommentMediumText;
	
	private View mCommentGood;
	
	private View mCommentGoodImage;
	
	private TextView mCommentGoodText;

	private TextView mCommentContentLimit;

	private RecyclerView mRecyclerView;
	
	private AddPictureAdapter adapter;

	NetworkImageView mStoreLogo;
	TextView mStoreName;
	/**
	 * Extras read in onCreate; bookingId is both sent with the review and put back into the result
	 * intent on success.
	 */
	String storeId,storeName,storeLogo,bookingId;
	/**
	 * Selected rating id sent as titleId: 1 good, 2 medium, 3 poor, matching the JSON keys read in
	 * initCommentTitle; initCommentRadio starts it at 1.
	 */
	int comment_title;
	Button mCommentCommit;
	MultipartRequest mRequest;
	/**
	 * Built in onCreate over the shared request queue and the application image cache; initStore
	 * needs it, so it must exist before initStore runs.
	 */
	ImageLoader imageLoader;
	
	/**
	 * Local paths of the chosen photos, in grid order and upload order; the adapter adds one extra
	 * cell after them for adding more.
	 */
	ArrayList<String> pictures=new ArrayList<String>();
	
	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mCommentPoor = findViewById(R.id.comment_poor);
		mCommentPoorImage = findViewById(R.id.comment_poor_image);
		mCommentPoorText = (TextView) findViewById(R.id.comment_poor_text);
		mCommentMedium = findViewById(R.id.comment_medium);
		mCommentMediumImage = findViewById(R.id.comment_medium_image);
		mCommentMediumText = (TextView) findViewById(R.id.comment_medium_text);
		mCommentGood = findViewById(R.id.comment_good);
		mCommentGoodImage = findViewById(R.id.comment_good_image);
		mCommentGoodText = (TextView) findViewById(R.id.comment_good_text);
		mCommentContent = (EditText) findViewById(R.id.comment_content);
		mCommentContentLimit = (TextView) findViewById(R.id.comment_content_limit);
		mStoreName = (TextView) findViewById(R.id.store_name);
		mStoreLogo = (NetworkImageView) findViewById(R.id.store_logo);
		mCommentCommit = (Button) findViewById(R.id.comment_commit);
	}
	
	private void initStore() {
		mStoreName.setText(storeName);
		// The default resource is set before the URL so it is already in place while the logo
		// loads.
		mStoreLogo.setDefaultImageResId(R.drawable.store_logo_default);
		mStoreLogo.setImageUrl(storeLogo, imageLoader);
	}
	
	/**
	 * Fetches the rating labels and writes the values under keys "1", "2" and "3" into the good,
	 * medium and poor labels. All three keys are read before any label is set, so one missing key
	 * leaves every label unchanged and only logs.
	 */
	private void initCommentTitle() {
		JsonObjectRequest request = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/comment/title", null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject json) {
						try {
							String good=json.getString("1");
							String medium=json.getString("2");
							String poor=json.getString("3");
							
							mCommentGoodText.setText(good);
							mCommentMediumText.setText(medium);
							mCommentPoorText.setText(poor);
						} catch (JSONException e) {
							Log.e("TAG", e.getMessage(), e);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(request);

	}
	
	/**
	 * Makes the three views act as one single-choice group: each click selects its own image and
	 * text, clears the other two pairs and stores its id in comment_title. Good is preselected, so
	 * a review sent without any click carries titleId 1.
	 */
	private void initCommentRadio() {
		mCommentGoodImage.setSelected(true);
		mCommentGoodText.setSelected(true);
		comment_title=1;
		mCommentGood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("选中", "选中");
				mCommentGoodImage.setSelected(true);
				mCommentGoodText.setSelected(true);
				mCommentMediumImage.setSelected(false);
				mCommentMediumText.setSelected(false);
				mCommentPoorImage.setSelected(false);
				mCommentPoorText.setSelected(false);
				comment_title=1;
			}
		});
		mCommentMedium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("选中", "选中");
				mCommentGoodImage.setSelected(false);
				mCommentGoodText.setSelected(false);
				mCommentMediumImage.setSelected(true);
				mCommentMediumText.setSelected(true);
				mCommentPoorImage.setSelected(false);
				mCommentPoorText.setSelected(false);
				comment_title=2;
			}
		});
		mCommentPoor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("选中", "选中");
				mCommentGoodImage.setSelected(false);
				mCommentGoodText.setSelected(false);
				mCommentMediumImage.setSelected(false);
				mCommentMediumText.setSelected(false);
				mCommentPoorImage.setSelected(true);
				mCommentPoorText.setSelected(true);
				comment_title=3;
			}
		});
	}

	private void initEditText() {
		mCommentContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Stores the sequence that afterTextChanged measures; beforeTextChanged runs first
				// for each edit, so temp is set before it is read.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// show how many of the 200 characters are left
				mCommentContentLimit.setText("" + (200 - temp.length()));
				Log.i("字数限制:", temp.length()+"");
			}
		});
	}

	/**
	 * Lays the photos out in a four-column grid; the decoration gives every cell below the first
	 * row a 15dp top gap.
	 */
	private void initAddPicture() {
		GridLayoutManager gm = new GridLayoutManager(this, 4);
		mRecyclerView.setLayoutManager(gm);
		adapter = new AddPictureAdapter();
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view
						.getLayoutParams();
				// Adapter positions are shifted to 1-based, so positions 0 to 3 (the first row)
				// become 1 to 4; position 5 becomes 6 and gets the gap. A view with no adapter
				// position (-1) becomes 0 and also takes the 15dp branch.
				int position = lp.getViewAdapterPosition() + 1;
				// no top spacing for the first row of the grid
				if (position >= 1 && position <= 4) {
					outRect.set(0, CommonUtils.DipToPx(0.0f), 0, 0);
				} else {
					outRect.set(0, CommonUtils.DipToPx(15.0f), 0, 0);
				}
			}
		});
	}
	
	/**
	 * Handles three outcomes: an OK result from the picker appends the chosen paths, a permission
	 * result from the picker starts it again, and an OK result from the preview replaces the list.
	 * Each change calls notifyDataSetChanged, because the add cell's position moves with the list
	 * size.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 233 is the request code the adapter and the restart below use to start the picker, so
		// results are matched on it.
		if (resultCode == RESULT_OK && requestCode == 233) {
			if (data != null) {
				ArrayList<String> photos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");

				pictures.addAll(photos);
				adapter.notifyDataSetChanged();
			}
		}
		if (resultCode == PhotoPickerActivity.RESULT_PERMISSION
				&& requestCode == 233) {
			// The quota is 10 minus the current count: with 3 photos the picker allows 7 more.
			PhotoPicker.builder().setPhotoCount(10 - pictures.size()).setShowCamera(true)
					.setShowGif(true).setPreviewEnabled(false)
					.start(StoreCommentActivity.this, 233);
		}
		// Results from the preview replace the whole list rather than append to it.
		if (resultCode == RESULT_OK && requestCode == PhotoPreview.REQUEST_CODE) {
			if (data != null) {
				ArrayList<String> selectedPhotos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");
				// Clearing first drops any photos removed in the preview instead of keeping
				// duplicates.
				pictures.clear();
				pictures.addAll(selectedPhotos);
				adapter.notifyDataSetChanged();
				
			}
		}
	}
	
	/**
	 * Builds the form fields from bookingId, the stored mobile number, comment_title and the text.
	 * Photos are prepared and the request is sent only when the text is non-empty.
	 */
	private void initCommit(){
		mCommentCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("bookingId", bookingId);
				params.put("mobile", DecorateApplication.getMobile());
				params.put("titleId", String.valueOf(comment_title));
				params.put("content", mCommentContent.getText().toString());
				// An empty review stops here with a toast, so no photo is decoded and no loading
				// dialog or request starts.
				if(!mCommentContent.getText().toString().equals("")){
					List<InputStreamBody> files = new ArrayList<InputStreamBody>();
					// Photos are decoded and compressed in list order inside the click handler, so
					// the upload order matches the grid.
					for (int i = 0; i < pictures.size(); i++) {
						String imagePath = pictures.get(i);
						Bitmap photo = BitmapUtils.getSmallBitmap(imagePath);
						Log.i("图片大小", "height:" + photo.getHeight());
						Log.i("图片大小", "width:" + photo.getWidth());
						ByteArrayOutputStream out = BitmapUtils.compressImage(photo);
						Log.i("图片大小", "size:" + out.size()/1024);
						// Each part is fed from the compressed bytes in memory and named with the
						// MIME type and file name taken from the local path.
						files.add(new InputStreamBody(new ByteArrayInputStream(
								out.toByteArray()), BitmapUtils.getMimeType(imagePath),
								BitmapUtils.getFileName(imagePath)));
					}
					// The dialog is shown only after all photos are prepared; the error listener
					// dismisses it, while success finishes the activity.
					StoreCommentActivity.this.showLoadingDialog();
					mRequest=new MultipartRequest(DecorateApplication.SERVER + "/resource/decoratehouse/comment", new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				        	Toast.makeText(StoreCommentActivity.this, "评论失败！", Toast.LENGTH_LONG).show();
				        	StoreCommentActivity.this.dismissLoadingDialog();
				        }
				    }, new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	// The caller receives RESULT_OK with the same bookingId it passed in.
		                	Intent intent = new Intent();
		                	intent.putExtra("bookingId", bookingId);
                            setResult(Activity.RESULT_OK,intent);
		                	StoreCommentActivity.this.finish();
		                }
				    }, "images", files, params);
					// 20000 ms timeout and one retry, with the default backoff multiplier.
					mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mQueue.add(mRequest);
				}else{
					Toast.makeText(StoreCommentActivity.this, "请填写评价内容", Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * Back only finishes, so the caller gets no result from this path.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("店铺评价");

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The theme is set before super.onCreate. The custom-title feature must be requested before
	 * setContentView, and its layout is applied after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_store_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		bookingId = getIntent().getStringExtra("bookingId");
		storeId = getIntent().getStringExtra("storeId");
		storeName = getIntent().getStringExtra("storeName");
		storeLogo = getIntent().getStringExtra("storeLogo");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Order matters: initView fills the fields that initStore, initCommentRadio, initEditText,
		// initAddPicture and initCommit use, and initStore needs imageLoader from above.
		initTitle();
		initView();
		initStore();
		initCommentTitle();
		initCommentRadio();
		initEditText();
		initAddPicture();
		initCommit();
	}

	/**
	 * Shows one cell for each path in pictures followed by one add cell, so with no photos only
	 * the add cell appears.
	 */
	protected class AddPictureAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private int PICTURE = 0;
		private int ADD_PICTURE_BUTTON = 1;
		LayoutInflater layoutInflater;

		public AddPictureAdapter() {
			layoutInflater = LayoutInflater.from(StoreCommentActivity.this);
		}

		@Override
		public int getItemCount() {
			return pictures.size()+1;
		}

		@Override
		public int getItemViewType(int position) {
			// the last cell is the "add picture" button
			if (position == pictures.size()) {
				return ADD_PICTURE_BUTTON;
			}

			return PICTURE;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			// The add cell opens the picker only while fewer than 10 photos are held; at 10 a tap
			// does nothing.
			if (getItemViewType(position) == ADD_PICTURE_BUTTON) {
				ImageView iv = (ImageView) holder.itemView;
				iv.setImageResource(R.drawable.icon_add_picture);
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pictures.size() < 10) {
							PhotoPicker
									.builder()
									.setPhotoCount(10 - pictures.size())
									.setShowCamera(true)
									.setShowGif(true)
									.setPreviewEnabled(false)
									.start(StoreCommentActivity.this,
											233);
						}
					}
				});
				
			}else{
				String file = pictures.get(position);
				ImageView iv = (ImageView) holder.itemView;
				// The thumbnail is decoded from the file each time the cell is bound.
				iv.setImageBitmap(BitmapUtils.getImage(file, 198, 198, true));
				// The preview opens on the tapped position with the whole list; its result
				// replaces pictures in onActivityResult.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotoPreview
								.builder()
								.setPhotos(pictures)
								.setCurrentItem(position)
								.start(StoreCommentActivity.this);
					}
				});
			}
		}

		/**
		 * Both view types build the same grey 66dp square ImageView; they differ only in what
		 * onBindViewHolder puts into them.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == ADD_PICTURE_BUTTON) {
				ImageView itemView = new ImageView(StoreCommentActivity.this);
				itemView.setBackgroundColor(Color.parseColor("#cccccc"));
				itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						CommonUtils.DipToPx(66.0f), CommonUtils.DipToPx(66.0f));
				itemView.setLayoutParams(lp);
				holder = new PictureViewHolder(itemView);
			} else {
				ImageView itemView = new ImageView(StoreCommentActivity.this);
				itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				itemView.setBackgroundColor(Color.parseColor("#cccccc"));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						CommonUtils.DipToPx(66.0f), CommonUtils.DipToPx(66.0f));
				itemView.setLayoutParams(lp);
				holder = new PictureViewHolder(itemView);
			}
			return holder;
		}

		/**
		 * A bare holder: bind code casts itemView straight to ImageView, so no child views are
		 * looked up.
		 */
		protected class PictureViewHolder extends RecyclerView.ViewHolder {
			public PictureViewHolder(View itemView) {
				super(itemView);
			}
		}
	}
}
