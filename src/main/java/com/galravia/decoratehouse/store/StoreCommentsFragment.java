/*
 * Shows a store's customer comments as a paged list, fetched as JSON from the server and appended
 * page by page. onCreateView builds the Volley queue, the image loader and the views.
 * onActivityCreated then reads the store id, measures the screen width and sets up the list, which
 * starts the first load; the load-more listener calls loadData again for later pages. pageIndex is
 * the shared paging state, and openStatus records which rows have their store reply expanded; the
 * click listener writes it and the adapter reads it on every bind. The queue is stopped when the
 * view is destroyed.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.RectifyImageListener;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.Comment;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.galravia.slideexpandablelistview.ExpandCollapseAnimation;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentsFragment extends Fragment {

	/** 无数据时显示的视图 */
	View mEmpty;

	/**
	 * Rotating loading indicator, shown by showProgress at the start of every request and hidden
	 * by hideProgress on success, parse failure or network error.
	 */
	ImageView mLoading;

	/**
	 * Created per view in onCreateView and stopped in onDestroyView; it also serves every image
	 * request made through imageLoader.
	 */
	RequestQueue mQueue;

	LoadMoreRecyclerView mRecyclerView;

	/**
	 * Holds only the latest request, since each loadData call overwrites it.
	 */
	JsonObjectRequest mRequest;

	StoreCommentAdapter adapter;

	/**
	 * Next page to request, counting from 1. It is incremented only after a response parses, even
	 * an empty one, so a network or JSON error leaves it unchanged and the next load asks for the
	 * same page again.
	 */
	int pageIndex = 1;

	/** 店铺Id号 */
	Long storeId;

	/** 缓存图片 */
	ImageLoader imageLoader;

	/** 每个回复是否展开 */
	Map<Integer, Boolean> openStatus = new HashMap<Integer, Boolean>();

	/** 屏幕宽度 */
	int width;

	/** 创建实例 */
	public static StoreCommentsFragment newInstance(Context context, Bundle bundle) {
		// The bundle must carry a long under "storeId", which onActivityCreated reads.
		StoreCommentsFragment mFragment = new StoreCommentsFragment();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong yields 0 when the key is absent, so requests would then go out for store
		// 0.
		storeId = getArguments().getLong("storeId");
		// Must run before any row is bound, because every thumbnail width is derived from width.
		setScreens();
		initList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// onCreateView runs before onActivityCreated, so the queue, loader and views already exist
		// when initList triggers loadData.
		View mView = inflater.inflate(R.layout.store_tab_comments, container, false);
		mQueue = Volley.newRequestQueue(getActivity());
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());
		initView(mView);
		return mView;
	}

	@Override
	public void onDestroyView() {
		DecorateApplication.stopQueue(mQueue);
		super.onDestroyView();
	}

	/**
	 * Keeps the first and last characters with "***" between them: "alice" becomes "a***e" and
	 * "ab" becomes "a***b". A one-character or empty nick is returned unchanged, because its
	 * length is below prefix plus suffix.
	 */
	private String hideNick(String nick) {
		Integer prefix = 1;
		Integer suffix = 1;
		if (nick.length() >= prefix + suffix) {
			return nick.substring(0, prefix) + "***" + nick.substring(nick.length() - suffix, nick.length());
		} else {
			return nick;
		}
	}

	/** 关闭进度条 */
	private void hideProgress() {
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}

	/** 初始化List */
	private void initList() {
		// Sets the layout manager, divider and adapter before the first load, so the response has
		// an adapter to fill.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		HorizontalDividerItemDecoration mDividerDecoration = new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#dddddd")).build();
		mRecyclerView.addItemDecoration(mDividerDecoration);

		adapter = new StoreCommentAdapter();
		mRecyclerView.setAdapter(adapter);

		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 页码在上一次加载成功后已经递增
				loadData();
			}
		});

		// Restarts paging at the first page for the initial request.
		pageIndex = 1;
		loadData();

	}

	private void initView(View mView) {
		mRecyclerView = (LoadMoreRecyclerView) mView.findViewById(R.id.store_comments);
		mLoading = (ImageView) mView.findViewById(R.id.layout_loading);
		mEmpty = mView.findViewById(R.id.layout_empty);
	}

	/** 从服务器加载数据 */
	private void loadData() {
		showProgress();
		// For store 12 on page 2 this builds SERVER +
		// "/resource/decoratehouse/store/12/comment?pageIndex=2".
		String url = DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/comment" + "?pageIndex=" + pageIndex;
		mRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				List<Comment> list = new ArrayList<Comment>();
				try {
					// A missing "result" array throws JSONException, which the catch below
					// handles: it hides the progress and does not advance the page.
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						list.add(Comment.valueOf(item));
					}
					// An empty first page shows the empty view instead of the list, an empty later
					// page only shows a toast, and a non-empty page shows the list and appends its
					// rows.
					if (list.isEmpty() && pageIndex == 1) {
						mEmpty.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
					} else if (list.isEmpty() && pageIndex != 1) {
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
					} else {
						mEmpty.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
						// A page of fewer than 10 comments is taken as the last one and switches
						// off load-more. At 10 or more the ternary always gives true, because the
						// list is non-empty in this branch.
						if (list.size() < 10) {
							mRecyclerView.notifyMoreFinish(false);
						} else {
							mRecyclerView.notifyMoreFinish(list.isEmpty() ? false : true);
						}
						adapter.addComments(list);
					}
					// Runs for empty pages as well, so each further load-more after the end asks
					// for a higher page number.
					pageIndex++;
					hideProgress();
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("TAG", volleyError.getMessage(), volleyError);
				hideProgress();
			}
		});
		mQueue.add(mRequest);
	}

	/** 设置屏幕的宽度 */
	private void setScreens() {
		// Reads the display width in pixels into width for sizing the comment thumbnails.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		width = mDisplayMetrics.widthPixels;
	}

	/** 显示进度条 */
	private void showProgress() {
		// Show progress item
		mLoading.setVisibility(View.VISIBLE);
		// Restarts the rotation each time, since hideProgress clears it.
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
		mLoading.startAnimation(rotation);
	}

	/**
	 * Accumulates comments across all loaded pages; addComments appends a page and refreshes the
	 * whole list.
	 */
	class StoreCommentAdapter extends RecyclerView.Adapter<StoreCommentAdapter.CommentViewHolder> {
		List<Comment> comments = new ArrayList<Comment>();

		public StoreCommentAdapter() {
			comments = new ArrayList<Comment>();
		}

		public StoreCommentAdapter(List<Comment> comments) {
			this.comments = comments;
		}

		public void addComments(List<Comment> comments) {
			this.comments.addAll(comments);
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return comments.size();
		}

		@Override
		public void onBindViewHolder(CommentViewHolder viewHolder, int position) {
			// Only the first row gets a 15dp top margin. Other rows are reset to zero, because a
			// recycled view may still carry the first row's margin.
			if (position == 0) {
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(0, CommonUtils.DipToPx(15), 0, 0);
				viewHolder.itemView.setLayoutParams(mLayoutParams);
			} else {
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(0, 0, 0, 0);
				viewHolder.itemView.setLayoutParams(mLayoutParams);
			}

			final Comment comment = comments.get(position);
			// The nickname is shown masked by hideNick.
			viewHolder.mNick.setText(hideNick(comment.getMemberName()));
			viewHolder.mTime.setText(comment.getCreateTime());
			viewHolder.mContent.setText(comment.getContent());

			// Resets the placeholder before the asynchronous load, so a recycled view does not
			// show the previous avatar while it waits. The tag carries this row's logo URL.
			viewHolder.mAvatar.setImageResource(R.drawable.comment_avatar_default);
			viewHolder.mAvatar.setTag(comment.getMemberLogo());
			RectifyImageListener mImageListener = new RectifyImageListener(viewHolder.mAvatar, comment.getMemberLogo(), R.drawable.comment_avatar_default, R.drawable.comment_avatar_default);
			imageLoader.get(comment.getMemberLogo(), mImageListener);

			// 复用的视图里可能还留着上一条评论的图片
			viewHolder.mCommentPictures.removeAllViews();
			for (final String picture : comment.getPictures()) {
				ImageView mCommentImage = new ImageView(getActivity());
				// Fits four thumbnails across the screen after 45dp is taken off. For example, if
				// DipToPx(45) is 135 on a 1080-pixel screen, each thumbnail is (1080 - 135) / 4 =
				// 236 px wide and 83dp tall.
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams((width - CommonUtils.DipToPx(45)) / 4, CommonUtils.DipToPx(83));

				mCommentImage.setLayoutParams(mLayoutParams);
				mCommentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The same placeholder is shown while a picture loads and if it fails.
				ImageLoader.ImageListener mPictureListener = ImageLoader.getImageListener(mCommentImage, R.drawable.pd_comment_picture, R.drawable.pd_comment_picture);
				imageLoader.get(picture, mPictureListener);
				mCommentImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						mIntent.setClass(getActivity(), AlbumGalleryActivity.class);
						// Passes the whole picture list along with the tapped URL, so the gallery
						// can open at that picture.
						mIntent.putExtra("images", comment.getPictures().toArray(new String[comment.getPictures().size()]));
						mIntent.putExtra("current", picture);
						startActivity(mIntent);
					}
				});
				viewHolder.mCommentPictures.addView(mCommentImage);
			}

			// 回复信息的获取
			if (comment.getStatus().equals("UNREPLY")) {
				viewHolder.mStoreReply.setVisibility(View.GONE);
				viewHolder.mReplyLayout.setVisibility(View.GONE);
			} else if (comment.getStatus().equals("REPLY")) {
				// openStatus is keyed by adapter position, and a missing entry counts as
				// collapsed.
				if (null != openStatus.get(position) && openStatus.get(position)) {
					viewHolder.mStoreReply.setVisibility(View.GONE);
					viewHolder.mReplyLayout.setVisibility(View.VISIBLE);

					// 回复信息
					viewHolder.mReplyTime.setText(comment.getReplyTime());
					viewHolder.mReply.setText(comment.getReply());
					viewHolder.mStoreName.setText(comment.getStoreName());
					RectifyImageListener mReplyImageListener = new RectifyImageListener(viewHolder.mStoreLogo, comment.getMemberLogo(), R.drawable.comment_avatar_default, R.drawable.comment_avatar_default);
					imageLoader.get(comment.getStoreLogo(), mReplyImageListener);
				} else {
					// In the collapsed state the reply text and logo are still filled in, so the
					// expand animation reveals content that is already loaded.
					viewHolder.mStoreReply.setVisibility(View.VISIBLE);
					viewHolder.mReplyLayout.setVisibility(View.GONE);
					// A new listener is made on every bind and captures this row's views and
					// position.
					viewHolder.mStoreReply.setOnClickListener(new StoreReplyClickListener(viewHolder.itemView, viewHolder.mStoreReply, viewHolder.mReplyLayout, position));
					viewHolder.mStoreName.setText(comment.getStoreName());
					viewHolder.mReplyTime.setText(comment.getReplyTime());
					viewHolder.mReply.setText(comment.getReply());
					RectifyImageListener mReplyImageListener = new RectifyImageListener(viewHolder.mStoreLogo, comment.getMemberLogo(), R.drawable.comment_avatar_default, R.drawable.comment_avatar_default);
					imageLoader.get(comment.getStoreLogo(), mReplyImageListener);
				}
			}
		}

		@Override
		public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, viewGroup, false);
			return new CommentViewHolder(view);
		}

		/**
		 * Looks up each child view once per inflated row, so binding avoids repeated findViewById
		 * calls.
		 */
		class CommentViewHolder extends RecyclerView.ViewHolder {
			private ImageView mAvatar, mStoreLogo;

			private TextView mNick, mContent, mTime, mReply, mReplyTime, mStoreName;

			private View mStoreReply, mReplyLayout;

			private HorizontalScrollView mScrollView;

			private LinearLayout mCommentPictures;

			public CommentViewHolder(View view) {
				super(view);
				mAvatar = (ImageView) view.findViewById(R.id.comment_avatar);
				mNick = (TextView) view.findViewById(R.id.comment_nick);
				mContent = (TextView) view.findViewById(R.id.comment_content);
				mTime = (TextView) view.findViewById(R.id.comment_time);

				mStoreReply = view.findViewById(R.id.comment_store_reply);
				mReplyLayout = view.findViewById(R.id.layout_reply);

				mStoreName = (TextView) view.findViewById(R.id.comment_store_name);
				mReply = (TextView) view.findViewById(R.id.comment_reply);
				mReplyTime = (TextView) view.findViewById(R.id.comment_reply_time);

				mScrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view);
				mCommentPictures = (LinearLayout) view.findViewById(R.id.comment_pictures);
				mStoreLogo = (ImageView) view.findViewById(R.id.store_logo);
			}
		}
	}
	
	/**
	 * Handles a tap on the store-reply button. It hides the button, records the row as expanded
	 * and animates the reply layout open.
	 */
	private class StoreReplyClickListener implements View.OnClickListener {
		private View mView;

		private View mButton;

		private View mLayout;

		private Integer position;

		/**
		 * 构造函数
		 * 
		 * @param mView
		 * @param mButton
		 * @param mLayout
		 * @param position
		 */
		public StoreReplyClickListener(View mView, View mButton, View mLayout, Integer position) {
			this.mView = mView;
			this.mButton = mButton;
			this.mLayout = mLayout;
			this.position = position;
		}

		/** 更新里面的组件 */
		private void updateExpandable() {
			// Measures the reply layout at the row's current size, then hides it and pulls it up
			// by its full measured height through a negative bottom margin. The layout therefore
			// starts from fully collapsed.
			mLayout.measure(mView.getWidth(), mView.getHeight());
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			mLayout.setVisibility(View.GONE);
			params.bottomMargin = 0 - mLayout.getMeasuredHeight();
		}

		@Override
		public void onClick(View v) {
			// 隐藏商家回复按钮
			mButton.setVisibility(View.GONE);
			// 展开商家回复层
			openStatus.put(position, true);
			// 更新组件的测量信息
			updateExpandable();
			// Animates the reply layout with ExpandCollapseAnimation for 330 ms, using the mode
			// argument 0 as given.
			ExpandCollapseAnimation mAnimation = new ExpandCollapseAnimation(mLayout, 0);
			mAnimation.setDuration(330);
			mLayout.startAnimation(mAnimation);
		}
	}

}
