/*
 * Shows the user's favourited albums page by page, grouped under the date each was marked.
 * onCreate finds the views, sets the title and load-more hook, then requests page 1. initData
 * fetches one page by mobile, page index and page size, turns each returned group into a
 * MyAlbumMarkTime, sorts the groups and appends them to the outer adapter. Each outer row holds a
 * nested list driven by AlbumMarkAdapter, whose rows open the album detail or the store home. The
 * pageIndex field is shared by load-more, which advances it, and by the error view, which resets
 * it to 1.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumMarkActivity extends BaseActivity {

    /**
     * Shared by the sort comparator to read mark dates; only year, month and day are parsed, so
     * groups are ordered by day.
     */
    private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    JsonObjectRequest               mRequest;
    LoadMoreRecyclerView            mRecyclerView;
    AlbumMarkTimeAdapter            adapter;
    View                            mEmpty;
    View                            mError;
    ImageView                       mLoading;

    /**
     * Current page, starting at 1; page 1 is the only one that shows the spinner and clears the
     * list.
     */
    Integer                         pageIndex   = 1;
    Integer                         pageSize    = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_album_mark);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.include_head_common);
        initView();
        initTitle();
        initLoadMore();
        initData(pageIndex,pageSize);
    }

    private void initLoadMore(){
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override public void onLoadMore() {
                // The field is advanced before the request, and its new value is passed on, so the
                // reply is handled as that page.
                pageIndex++;
                initData(pageIndex,pageSize);
            }
        });
    }

    /**
     * The parameters shadow the fields, and the callbacks read these final copies, so a reply is
     * judged by the page it was requested for even if the field changes meanwhile.
     */
    private void initData(final Integer pageIndex,final Integer pageSize){
        if(pageIndex == 1) {
            showProgress();
        }
        // A GET with the query in the URL and no request body (the null argument); the reply is
        // read for a delicacyAlbumMarkList array.
        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/delicacyalbum/mark/list?" +
                "mobile=" + DecorateApplication.getMobile() + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize,null,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject jsonObject) {
                        List<MyAlbumMarkTime> list = new ArrayList<MyAlbumMarkTime>();
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("delicacyAlbumMarkList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A single malformed item ends the whole page: its JSONException
                                // jumps to the error path and nothing from this reply is added.
                                list.add(MyAlbumMarkTime.valueOf(jsonArray.getJSONObject(i)));
                            }
                            // newest mark dates first
                            Collections.sort(list,new Comparator<MyAlbumMarkTime>() {
                                @Override public int compare(MyAlbumMarkTime time0,MyAlbumMarkTime time1) {
                                    String markTime0 = time0.getMarkTime();
                                    String markTime1 = time1.getMarkTime();
                                    int ret = 0;
                                    try {
                                        // Comparing time1's date to time0's gives descending
                                        // order: when time0 is one day later,
                                        // date1.compareTo(date0) is -1 and time0 comes first. An
                                        // unparsable date leaves ret at 0, so that pair counts as
                                        // equal. Only this page's groups are sorted; groups
                                        // already in the adapter keep their place.
                                        ret = df.parse(markTime1).compareTo(df.parse(markTime0));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    return ret;
                                }
                            });
                            // Page 1, loaded first or again from the error view, starts the list anew.
                            if(pageIndex == 1) {
                                adapter.markTimes.clear();
                            }
                            adapter.addMarkTime(list);
                            // Counts single marks across all groups, not groups; for example,
                            // groups of 5, 5 and 4 marks give 14.
                            Integer count = 0;
                            for(MyAlbumMarkTime myAlbumMarkTime : list){
                                for(MyAlbumMark mark : myAlbumMarkTime.getMarkList()){
                                    count++;
                                }
                            }
                            // An empty first page swaps the list for the empty view; an empty
                            // later page only toasts that there is no more data and leaves the
                            // list as it is.
                            if(count == 0 && pageIndex == 1){
                                mEmpty.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else if(count == 0 && pageIndex != 1){
                                Toast.makeText(MyAlbumMarkActivity.this,"没有更多数据了",Toast.LENGTH_LONG).show();
                            }else{
                                mEmpty.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // With pageSize 20, a page of 14 marks calls notifyMoreFinish(false);
                            // 20 or more marks pass true, since such a list cannot be empty.
                            if(count < pageSize){
                                mRecyclerView.notifyMoreFinish(false);
                            }else{
                                mRecyclerView.notifyMoreFinish(!list.isEmpty());
                            }
                            // Runs on every outcome, including later pages where no spinner was
                            // shown, so a page-1 spinner never stays up.
                            hideProgress();
                        } catch (JSONException e) {
                            Log.e("TAG", e.getMessage(), e);
                            hideProgress();
                            showError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network or server failures end the same way as a malformed reply: spinner
                    // hidden, error view shown, nothing added to the list.
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG", volleyError.getMessage(), volleyError);
                        hideProgress();
                        showError();
                    }
                });
        // mQueue sends the request asynchronously; the listeners run later, after this method has
        // returned.
        mQueue.add(mRequest);
    }

    /**
     * Must run before initLoadMore and initData, which use mRecyclerView, adapter and the status
     * views.
     */
    private void initView(){
        mRecyclerView = (LoadMoreRecyclerView)findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect,View view,RecyclerView parent,RecyclerView.State state) {
                // Rows whose adapter view type is 2 get no offset; every other row, the first
                // included, gets a 15dp gap above it.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if(mRecyclerView.getAdapter().getItemViewType(position) == 2){
                    outRect.set(0,0,0,0);
                }else if(position == 0){
                    outRect.set(0, CommonUtils.DipToPx(15),0,0);
                }else{
                    outRect.set(0, CommonUtils.DipToPx(15),0,0);
                }
            }
        });
        // The adapter is set before any data arrives; replies in initData fill its markTimes list.
        adapter = new AlbumMarkTimeAdapter();
        mRecyclerView.setAdapter(adapter);
        mLoading = (ImageView)findViewById(R.id.layout_loading);
        mEmpty = findViewById(R.id.layout_empty);
        mError = findViewById(R.id.layout_error);
    }

    private void initTitle(){
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("收藏作品");
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyAlbumMarkActivity.this.finish();
            }
        });
    }

    /**
     * The listener is set anew on each failure; a tap hides the view and reloads from page 1,
     * which onResponse then uses to clear the old rows.
     */
    private void showError(){
        mError.setVisibility(View.VISIBLE);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mError.setVisibility(View.GONE);
                pageIndex = 1;
                initData(pageIndex,pageSize);
            }
        });
    }

    /**
     * Only page-1 loads call this, so the spinner covers the first load and each retry.
     */
    private void showProgress(){
        mLoading.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoading.startAnimation(anim);
    }

    private void hideProgress(){
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    /**
     * Outer adapter: one row per mark date, with that date's albums in a nested RecyclerView.
     */
    class AlbumMarkTimeAdapter extends RecyclerView.Adapter<AlbumMarkTimeAdapter.MarkTimeViewHolder> {

        /**
         * Appended to by addMarkTime and cleared by initData on page 1; rows follow its order.
         */
        List<MyAlbumMarkTime>   markTimes = new ArrayList<MyAlbumMarkTime>();
        LayoutInflater          layoutInflater;

        /**
         * Replaced on each bind, so it refers only to the inner adapter of the row bound last.
         */
        AlbumMarkAdapter        markAdapter;

        public AlbumMarkTimeAdapter() {
            layoutInflater = LayoutInflater.from(MyAlbumMarkActivity.this);
        }

        public void addMarkTime(List<MyAlbumMarkTime> list) {
            this.markTimes.addAll(list);
        }

        @Override public int getItemCount() {
            return this.markTimes.size();
        }

        @Override public void onBindViewHolder(final MarkTimeViewHolder viewHolder,int i) {
            final MyAlbumMarkTime myAlbumMarkTime = this.markTimes.get(i);
            viewHolder.mMarkTime.setText(myAlbumMarkTime.getMarkTime());

            // A fresh layout manager and adapter are set on every bind, so a recycled row shows
            // the new date's albums. The divider is added only once per row view.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(MyAlbumMarkActivity.this);
            viewHolder.mAlbumMarkList.setLayoutManager(layoutManager);
            if (viewHolder.mAlbumMarkList.getItemDecorationCount() == 0) {
                final HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(MyAlbumMarkActivity.this)
                        .color(Color.parseColor("#dddddd")).build();
                viewHolder.mAlbumMarkList.addItemDecoration(horizontalDividerItemDecoration);
            }
            markAdapter = new AlbumMarkAdapter(myAlbumMarkTime.getMarkList());
            viewHolder.mAlbumMarkList.setAdapter(markAdapter);
        }

        /**
         * The view type argument is ignored; every row uses the same date layout.
         */
        @Override public MarkTimeViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
            View view = layoutInflater.inflate(R.layout.sub_my_album_mark_time,viewGroup,false);
            return new MarkTimeViewHolder(view);
        }

        class MarkTimeViewHolder extends RecyclerView.ViewHolder {

            RecyclerView mAlbumMarkList;
            TextView     mMarkTime;

            public MarkTimeViewHolder(View itemView) {
                super(itemView);
                mMarkTime = (TextView) itemView.findViewById(R.id.mark_time);
                mAlbumMarkList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            }
        }
    }

    /**
     * Inner adapter: one row per favourited album within a date group, showing cover, title, store
     * logo and store name.
     */
    class AlbumMarkAdapter extends RecyclerView.Adapter<AlbumMarkAdapter.AlbumMarkViewHolder> {

        List<MyAlbumMark>       albumMarks;
        LayoutInflater          layoutInflater;

        public AlbumMarkAdapter(List<MyAlbumMark> albumMarks) {
            this.albumMarks = albumMarks;
            layoutInflater = LayoutInflater.from(MyAlbumMarkActivity.this);
        }

        @Override public int getItemCount() {
            return this.albumMarks.size();
        }

        @Override public void onBindViewHolder(AlbumMarkViewHolder albumMarkViewHolder,int i) {
            final MyAlbumMark myAlbumMark = this.albumMarks.get(i);
            albumMarkViewHolder.mAlbumTitle.setText(myAlbumMark.getTitle());
            albumMarkViewHolder.mStoreName.setText(myAlbumMark.getStoreName());
            // Each image uses the same drawable while loading and on failure, so a recycled row
            // shows the placeholder until the new image arrives.
            ImageLoader.ImageListener coverListener
                    = ImageLoader.getImageListener(albumMarkViewHolder.mAlbumCover, R.drawable.pd_album_mark_picture, R.drawable.pd_album_mark_picture);
            imageLoader.get(myAlbumMark.getCoverImageUrl(),coverListener);

            ImageLoader.ImageListener logoListener
                    = ImageLoader.getImageListener(albumMarkViewHolder.mStoreLogo, R.drawable.home_logo_default, R.drawable.home_logo_default);
            imageLoader.get(myAlbumMark.getStoreLogoImageUrl(),logoListener);
            // Tapping the row opens the album detail, sending storeId as a string and albumId as a
            // Long; delicacyAlbumId must be a decimal number or Long.valueOf throws
            // NumberFormatException.
            albumMarkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId",myAlbumMark.getStoreId());
                    intent.putExtra("albumId", Long.valueOf(myAlbumMark.getDelicacyAlbumId()));
                    intent.setClass(MyAlbumMarkActivity.this, AlbumDetailActivity.class);
                    startActivity(intent);
                }
            });
            // The logo and store name have their own listeners, so taps on them open the store
            // home with storeId as a Long instead of the album.
            albumMarkViewHolder.mStoreLogo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", Long.valueOf(myAlbumMark.getStoreId()));
                    intent.setClass(MyAlbumMarkActivity.this, StoreHomeActivity.class);
                    startActivity(intent);
                }
            });
            albumMarkViewHolder.mStoreName.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", Long.valueOf(myAlbumMark.getStoreId()));
                    intent.setClass(MyAlbumMarkActivity.this, StoreHomeActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override public AlbumMarkViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
            View view = layoutInflater.inflate(R.layout.sub_my_album_mark,viewGroup,false);
            return new AlbumMarkViewHolder(view);
        }

        class AlbumMarkViewHolder extends RecyclerView.ViewHolder {

            ImageView mAlbumCover;
            TextView  mAlbumTitle;
            ImageView mStoreLogo;
            TextView  mStoreName;

            public AlbumMarkViewHolder(View itemView) {
                super(itemView);
                mAlbumCover = (ImageView) itemView.findViewById(R.id.album_cover);
                mAlbumTitle = (TextView) itemView.findViewById(R.id.album_title);
                mStoreLogo = (ImageView) itemView.findViewById(R.id.store_logo);
                mStoreName = (TextView) itemView.findViewById(R.id.store_name);
            }
        }
    }
}
