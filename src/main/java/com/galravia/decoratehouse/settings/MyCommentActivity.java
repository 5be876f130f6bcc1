/*
 * Shows the signed-in user's own store reviews in a vertical list. onCreate records the screen
 * width and builds the title bar and views, then initData asks the server for the comments of the
 * mobile number held by DecorateApplication. A good response is turned into MyComment objects and
 * handed to the adapter, and either the list or the empty view is shown. A failed request or
 * malformed JSON shows the error view, and clicking it reruns initData. MyCommentAdapter binds
 * each comment to a CommentViewHolder, loads the logo and pictures through imageLoader, and opens
 * StoreHomeActivity or AlbumGalleryActivity on taps.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评
 * 
 */
public class MyCommentActivity extends BaseActivity {
    /**
     * These views are found in initView, which onCreate runs before initData, so every network
     * callback finds them set.
     */
    RecyclerView mRecyclerView;
    ImageView mLoading;
    View mEmpty;
    View mError;
    /**
     * Created once in initView and kept for the activity's whole life; a successful load appends
     * to it rather than replacing its contents.
     */
    MyCommentAdapter adapter;
    JsonObjectRequest mRequest;

    /**
     * Screen width in pixels from setScreens, used in onBindViewHolder to size comment pictures so
     * three fit across a row.
     */
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which otherwise throws; the title
        // layout is attached with setFeatureInt only after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_comment);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);

        // Order matters: width must exist before rows bind, and initView must create the loading
        // view and adapter before initData uses them.
        setScreens();
        initTitle();
        initView();
        initData();
    }

    /**
     * 获得屏幕宽度
     *
     */
    private void setScreens() {
        DisplayMetrics metric = new DisplayMetrics();
        // Measured once per onCreate from the default display's metrics; rows bound later read
        // this value rather than measuring again.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
    }

    /**
     * 点评数据获取
     *
     */
    private void initData() {
        // The spinner starts before the request is queued and keeps running until one of the two
        // listeners hides it.
        showProgress();
        // With a null request body, Volley's JsonObjectRequest sends a GET; the user's mobile
        // number is the only query parameter.
        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/my/comment?mobile="
                + DecorateApplication.getMobile(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<MyComment> myComments = new ArrayList<MyComment>();
                try {
                    // A response without a myCommentList array throws JSONException here, so the
                    // user sees the error view with retry, not the empty view.
                    JSONArray array = response.getJSONArray("myCommentList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        MyComment myComment = MyComment.valueOf(object);
                        // valueOf gives null for a comment lacking a key; that comment is skipped.
                        if (myComment != null) {
                            myComments.add(myComment);
                        }
                    }

                    // An empty array, or one whose every entry valueOf rejected, counts as no
                    // comments and shows the empty view instead of the list.
                    if (myComments.isEmpty()) {
                        mEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        mEmpty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        adapter.addComments(myComments);
                        // addComments only changes the backing list; notifyDataSetChanged makes
                        // the RecyclerView read the new count and bind the rows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    showError();
                }

                // This line runs after the catch block as well, so the spinner is hidden on every
                // path through onResponse.
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // Timeouts, HTTP error codes and unreachable servers all arrive here and get the
                // same retry view.
                hideProgress();
                showError();
            }
        });
        mQueue.add(mRequest);
    }

    private void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(MyCommentActivity.this, R.anim.loading_animation);
        mLoading.startAnimation(anim);
    }

    private void hideProgress() {
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    private void showError() {
        mError.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each failure; a click hides the error view
        // and starts a fresh request with its own spinner.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mError.setVisibility(View.GONE);
                initData();
            }
        });
    }

    /**
     * 初始化导航
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText("我的点评");
        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adapter position of the row being laid out; the first row and every later row
                // get DipToPx(15) on all four sides.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (position == 0) {
                    outRect.set(CommonUtils.DipToPx(15), CommonUtils.DipToPx(15),
                            CommonUtils.DipToPx(15), CommonUtils.DipToPx(15));
                } else {
                    outRect.set(CommonUtils.DipToPx(15), CommonUtils.DipToPx(15),
                            CommonUtils.DipToPx(15), CommonUtils.DipToPx(15));
                }
            }
        });

        // The adapter has to exist before initData runs, because the success path writes into it.
        adapter = new MyCommentAdapter();
        mRecyclerView.setAdapter(adapter);

        mLoading = (ImageView) findViewById(R.id.layout_loading);
        mEmpty = findViewById(R.id.layout_empty);
        mError = findViewById(R.id.layout_error);
    }

    /**
     * Backs the RecyclerView with an in-memory list of MyComment that only grows; one row layout,
     * sub_my_comment, serves every position.
     */
    class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.CommentViewHolder> {
        LayoutInflater layoutInflater;
        List<MyComment> comments = new ArrayList<MyComment>();

        public MyCommentAdapter() {
            layoutInflater = LayoutInflater.from(MyCommentActivity.this);
        }

        public void addComments(List<MyComment> myComments) {
            comments.addAll(myComments);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            // Final so the click listeners below capture this row's comment rather than whatever
            // the holder shows after it is recycled.
            final MyComment comment = comments.get(position);
            holder.mStoreName.setText(comment.getStoreName());
            // The store name and the logo both open StoreHomeActivity for the comment's store,
            // passing its id as a Long extra named storeId.
            holder.mStoreName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", Long.valueOf(comment.getStoreId()));
                    intent.setClass(MyCommentActivity.this, StoreHomeActivity.class);
                    startActivity(intent);
                }
            });

            holder.mCommentContent.setText(comment.getCommentContent());
            holder.mCommentTitleName.setText(comment.getCommentTitleName());
            // The time string is shown exactly as MyComment returns it, wrapped in a fixed
            // sentence.
            holder.mCommentTime.setText("您于" + comment.getCommentTime() + "做出了以上评价...");

            // The same default drawable serves as the placeholder while loading and as the image
            // if the download fails.
            ImageLoader.ImageListener logoListener = ImageLoader.getImageListener(holder.mStoreLogo,
                    R.drawable.store_logo_default, R.drawable.store_logo_default);
            imageLoader.get(comment.getStoreLogoImageUrl(), logoListener);

            holder.mStoreLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", Long.valueOf(comment.getStoreId()));
                    intent.setClass(MyCommentActivity.this, StoreHomeActivity.class);
                    startActivity(intent);
                }
            });

            // 复用的 holder 中清掉上一条点评的图片
            holder.mCommentPictures.removeAllViews();
            // A new ImageView is built for each picture URL on every bind, so a comment with no
            // pictures leaves the picture strip empty.
            for (final String picture : comment.getCommentPictureList()) {
                ImageView iv = new ImageView(MyCommentActivity.this);
                // Each cell is a third of the screen width after taking off DipToPx(98) for
                // margins. For example, if DipToPx(98) returns 294 on a 1080-pixel-wide screen,
                // each picture is (1080 - 294) / 3 = 262 pixels wide.
                iv.setLayoutParams(new ViewGroup.LayoutParams((width -CommonUtils.DipToPx(98)) / 3,
                        CommonUtils.DipToPx(92)));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv,
                        R.drawable.pd_comment_picture, R.drawable.pd_comment_picture);
                imageLoader.get(picture, imageListener);

                holder.mCommentPictures.addView(iv);

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MyCommentActivity.this, AlbumGalleryActivity.class);
                        // The gallery gets the comment's whole picture list as a String array,
                        // plus the tapped URL under current so it can open at that picture.
                        intent.putExtra("images",
                                comment.getCommentPictureList().toArray(new String[comment.getCommentPictureList().size()]));
                        intent.putExtra("current", picture);
                        startActivity(intent);

                    }
                });
            }


        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; parent still
            // supplies layout params for the row's root.
            View view = layoutInflater.inflate(R.layout.sub_my_comment, parent, false);
            return new CommentViewHolder(view);
        }


        /**
         * Looks up the row's six views once per inflated layout, so binding a recycled row does no
         * findViewById calls.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {
            ImageView mStoreLogo;
            TextView mStoreName;
            TextView mCommentTitleName;
            TextView mCommentContent;
            LinearLayout mCommentPictures;
            TextView mCommentTime;

            public CommentViewHolder(View itemView) {
                super(itemView);
                mStoreLogo = (ImageView) itemView.findViewById(R.id.store_logo);
                mStoreName = (TextView) itemView.findViewById(R.id.store_name);
                mCommentTitleName = (TextView) itemView.findViewById(R.id.comment_title_name);
                mCommentContent = (TextView) itemView.findViewById(R.id.comment_content);
                mCommentPictures = (LinearLayout) itemView.findViewById(R.id.comment_pictures);
                mCommentTime = (TextView) itemView.findViewById(R.id.comment_time);
            }
        }
    }


}
