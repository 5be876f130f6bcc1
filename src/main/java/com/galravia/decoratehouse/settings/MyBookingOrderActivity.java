/*
 * Activity listing the store bookings for the mobile number from DecorateApplication.getMobile().
 * onCreate creates a Volley queue and image loader, binds the views, sets up the custom title, and
 * then initList fetches the list. A response becomes BookingOrder rows in BookingOrderAdapter, or
 * the empty layout, or the error layout, where a tap runs initList again. Row taps open the store
 * home, the warranty page, or StoreCommentActivity for a result. onActivityResult marks the
 * matching order as commented, opens StoreCommentSuccessActivity, and then either closes with
 * TO_MY_COMMENT or refreshes the rows.
 */
package com.galravia.decoratehouse.settings;

import android.app.Activity;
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
import android.widget.Toast;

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
import com.galravia.decoratehouse.StoreWarrantyActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.BookingOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingOrderActivity extends BaseActivity{

	/**
	 * Request codes for startActivityForResult. onActivityResult compares them with the int
	 * requestCode through unboxing to tell a return from the comment screen from a return from the
	 * success screen.
	 */
	static public Integer STORE_COMMENT = 1001;//发表评论
	static public Integer STORE_COMMENT_SUCCESS = 1002;//发表评论成功
	/**
	 * Set only when a non-empty response arrives; onActivityResult reads its orders list and
	 * refreshes it.
	 */
	BookingOrderAdapter adapter;
	/**
	 * Shared by every getView call and reassigned there for the row currently being bound.
	 */
	ViewHolder holder;
	/**
	 * Built over mQueue with the application image cache; each row's logo loads through it.
	 */
	ImageLoader imageLoader;
	View mContent;
	View mEmpty;
	View mError;
	ListView mListView;
	ImageView mLoading;
	RequestQueue mQueue;
	JsonObjectRequest mRequest;

	/**
	 * 初始化预约的订单列表
	 */
	private void initList() {
		// The spinner keeps running until either listener below clears it.
		mLoading.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mLoading.startAnimation(animation);
		// The only query parameter is the mobile number.
		String url = DecorateApplication.SERVER + "/resource/decoratehouse/mybooking" + "?mobile=" + DecorateApplication.getMobile();
		mRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
			// Reads the "result" array. Zero entries shows the empty layout; otherwise each entry
			// becomes a BookingOrder and the content layout is shown.
			public void onResponse(JSONObject json) {
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
				try {
					JSONArray result = json.getJSONArray("result");
					if (result.length() == 0){
						mEmpty.setVisibility(View.VISIBLE);
						
					}else{
						// Final so the item listener can read it. It is the same list the adapter
						// holds, so a row position indexes it directly.
						final List<BookingOrder> orders = new ArrayList<BookingOrder>();
						for (int i = 0; i < result.length(); ++i){
							orders.add(BookingOrder.valueOf(result.getJSONObject(i)));
						}
						adapter = new BookingOrderAdapter(MyBookingOrderActivity.this, orders);
						mListView.setAdapter(adapter);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								BookingOrder order = orders.get(position);
								Intent intent = new Intent();
								intent.setClass(MyBookingOrderActivity.this, StoreHomeActivity.class);
								// getStoreId returns a string, so Long.valueOf parses it and
								// StoreHomeActivity gets a Long extra. A non-numeric id throws
								// NumberFormatException.
								intent.putExtra("storeId", Long.valueOf(order.getStoreId()));
								startActivity(intent);
							}
						});
						mContent.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					Log.e("我预约的订单", e.getMessage(), e);
					showError();
					Toast.makeText(MyBookingOrderActivity.this,
							"暂时无法链接服务器，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			// Network or HTTP failure gets the same handling as a parse failure, plus stopping the
			// spinner.
			public void onErrorResponse(VolleyError error) {
				Log.e("我预约的订单", error.getMessage(), error);
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
				showError();
				Toast.makeText(MyBookingOrderActivity.this,
						"暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Nothing is sent until the request is queued.
		mQueue.add(mRequest);
	}

	/**
	 * init the title
	 */
	private void initTitle() {
		// These views come from include_head_common, which onCreate installs as the custom title,
		// so this must run after setFeatureInt.
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我预约的商家");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * init the view
	 */
	private void initView() {
		mListView = (ListView) this.findViewById(R.id.orders);
		mContent = this.findViewById(R.id.layout_content);
		mLoading = (ImageView) this.findViewById(R.id.layout_loading);
		mEmpty = this.findViewById(R.id.layout_empty);
		mError = this.findViewById(R.id.layout_error);
	}

	/**
	 * 无网络时显示错误
	 */
	private void showError(){
		mError.setVisibility(View.VISIBLE);
		mError.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mError.setVisibility(View.GONE);
				initList();//重新初始化
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, the bookingId extra finds the first order with an equal id and sets its
		// comment flag. The success screen opens whether or not the bundle was present.
		if (requestCode == STORE_COMMENT){//响应发表评论的返回事件
			if (resultCode == Activity.RESULT_OK){
				Bundle bundle = data.getExtras();
				if (bundle != null){
					String bookingId = bundle.getString("bookingId");
					for (BookingOrder bo : adapter.orders){
						if (bo.getBookingId().equals(bookingId)){
							bo.setIsComment(true);
							break;
						}
					}
				}
				//跳转到评论成功界面
				Intent intent = new Intent();
				intent.setClass(MyBookingOrderActivity.this, StoreCommentSuccessActivity.class);
				startActivityForResult(intent, STORE_COMMENT_SUCCESS);
			}
		}else if (requestCode == STORE_COMMENT_SUCCESS){
			if (resultCode == StoreCommentSuccessActivity.TO_MY_COMMENT){//结果码1011时关闭当前页面并传回
				Intent intent = new Intent();
				MyBookingOrderActivity.this.setResult(StoreCommentSuccessActivity.TO_MY_COMMENT, intent);
				MyBookingOrderActivity.this.finish();
			}else{//点击返回
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate. requestWindowFeature must come before
		// setContentView, and setFeatureInt after it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_my_booking_order);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);  
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue,DecorateApplication.getImageCache());
		// The views must be bound before initList touches mLoading and the layouts.
		initView();
		initTitle();
		initList();
	}

	@Override
	protected void onDestroy() {
		// Hands the queue to DecorateApplication.stopQueue when the screen goes away.
		DecorateApplication.stopQueue(mQueue);
		super.onDestroy();
	}

	/**
	 * Adapter over the fetched orders. getItemId returns the position itself.
	 */
	public class BookingOrderAdapter extends BaseAdapter{

		Context context;
		LayoutInflater layoutInflater;
		List<BookingOrder> orders;

		public BookingOrderAdapter(Context context, List<BookingOrder> orders){
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.orders = orders;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Final so the click listeners below capture this row's order.
			final BookingOrder order = orders.get(position);
			// A new row is inflated when there is no recycled view or the view carries no tag;
			// otherwise the holder comes from the tag.
			if ((view == null) || (view.getTag() == null)) {
				view = layoutInflater.inflate(R.layout.booking_order_item, null);
				holder = new ViewHolder();
				holder.mStoreLogo = (NetworkImageView) view.findViewById(R.id.store_logo);
				holder.mStoreName = (TextView) view.findViewById(R.id.store_name);
				holder.mMobile = (TextView) view.findViewById(R.id.mobile);
				holder.mCreateTime = (TextView) view.findViewById(R.id.time);
				holder.mCommentButton = (Button) view.findViewById(R.id.comment_button);
				holder.mToCommentButton = (Button) view.findViewById(R.id.to_comment);
				holder.mBookingOrderId = (TextView) view.findViewById(R.id.booking_order_id);
				holder.mWarrantyStore = view.findViewById(R.id.store_warranty);
				holder.mToWarrantyStore = view.findViewById(R.id.to_store_warranty);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every listener and visibility is set again on each bind, so a reused view does not
			// keep the previous order's state.
			holder.mStoreName.setText(order.getStoreName());
			holder.mStoreName.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(order.getStoreId()));
					intent.setClass(MyBookingOrderActivity.this, StoreHomeActivity.class);
					startActivity(intent);
				}

			});
			// The default image shows while loading and the error image shows if the load fails.
			holder.mStoreLogo.setDefaultImageResId(R.drawable.home_logo_default);
			holder.mStoreLogo.setErrorImageResId(R.drawable.list_logo_default);
			holder.mStoreLogo.setImageUrl(order.getLogoImageUrl(),
					imageLoader);
			holder.mStoreLogo.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(order.getStoreId()));
					intent.setClass(MyBookingOrderActivity.this, StoreHomeActivity.class);
					startActivity(intent);
				}

			});
			holder.mMobile.setText(order.getMobile());
			holder.mBookingOrderId.setText(order.getBookingId());
			holder.mCreateTime.setText(order.getCreateTime());
			//已评论时显示已发表点评按钮，否则显示评论按钮
			if (order.isComment()){
				holder.mCommentButton.setVisibility(View.GONE);
				holder.mToCommentButton.setVisibility(View.VISIBLE);
				holder.mToCommentButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Takes the same exit as the TO_MY_COMMENT result from the success screen:
						// it returns that code to the caller and closes.
						MyBookingOrderActivity.this.setResult(StoreCommentSuccessActivity.TO_MY_COMMENT, intent);
						MyBookingOrderActivity.this.finish();
					}
				});
			}else{
				holder.mCommentButton.setVisibility(View.VISIBLE);
				holder.mToCommentButton.setVisibility(View.GONE);
				//设置评论按钮的监听方法
				CommentOnClickListener commentListener = new CommentOnClickListener(order);
				holder.mCommentButton.setOnClickListener(commentListener);
			}
			//商家提供售后服务时显示售后服务
			if (order.getWarrantyStore()){
				holder.mWarrantyStore.setVisibility(View.VISIBLE);
				holder.mToWarrantyStore.setVisibility(View.VISIBLE);
				holder.mToWarrantyStore.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyBookingOrderActivity.this, StoreWarrantyActivity.class);
						intent.putExtra("bookingOrderId", order.getBookingId());
						startActivity(intent);
					}

				});
			}else{
				holder.mWarrantyStore.setVisibility(View.GONE);
				holder.mToWarrantyStore.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Copies the store and booking fields when the row is bound and sends them as extras. The
		 * result comes back to onActivityResult under STORE_COMMENT.
		 */
		public class CommentOnClickListener implements View.OnClickListener{

			String storeId;
			String bookingId;
			String storeName;
			String storeLogo;

			public CommentOnClickListener(BookingOrder bo){
				this.storeName = bo.getStoreName();
				this.storeLogo = bo.getLogoImageUrl();
				this.storeId = bo.getStoreId();
				this.bookingId = bo.getBookingId();
			}

			@Override
			public void onClick(View v) {
				//评论一个商家
				Intent intent = new Intent();
				intent.setClass(MyBookingOrderActivity.this, StoreCommentActivity.class);
				intent.putExtra("storeId", storeId);
				intent.putExtra("bookingId", bookingId);
				intent.putExtra("storeName", storeName);
				intent.putExtra("storeLogo", storeLogo);
				startActivityForResult(intent, STORE_COMMENT);
			}
		}
	}

	/**
	 * Caches one row's child views. Comments give each field's role where it is not plain from the
	 * name.
	 */
	public static class ViewHolder {
		TextView mBookingOrderId;//预约的订单号
		Button mCommentButton;//评论按钮
		TextView mCreateTime;//预约时间
		TextView mMobile;//手机号码
		NetworkImageView mStoreLogo;
		TextView mStoreName;
		Button mToCommentButton;//已发表点评
		View mToWarrantyStore;//跳转到店铺的售后服务
		View mWarrantyStore;//店铺售后服务
	}
}
