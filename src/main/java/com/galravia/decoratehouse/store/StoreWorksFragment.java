/*
 * Lists a store's decoration albums in a two-column grid that pages from the server. initList sets
 * up the grid, spacing and adapter, then loadData fetches page pageIndex; each response is parsed
 * into StoreHomeAlbum objects, appended through the adapter, and pageIndex advances so the next
 * load-more asks for the following page. The loading spinner is shown when a request starts and
 * hidden on success, parse failure or network error. An empty first page swaps the list for an
 * empty placeholder, while an empty later page only shows a toast.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.StoreHomeAlbum;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreWorksFragment extends Fragment {

    ImageLoader imageLoader;
    LoadMoreRecyclerView mRecyclerView;
    RequestQueue mQueue;
    StoreWorksAdapter adapter;

    // empty data and loading data
    View mEmpty;
    ImageView mLoading;

    JsonObjectRequest albumRequest;

    Long storeId;
    /**
     * Next page to request, starting at 1; reset in initList and advanced after each parsed
     * response.
     */
    Integer pageIndex = 1;

    private void hideProgress() {
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    private void initList() {
        // Two spans per row; ordinary items take one span each, so they alternate between the left
        // and right columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 20) {
                    Log.i("position:", "" + position);
                }
                // 加载更多项占满整行
                if (mRecyclerView.getAdapter().getItemViewType(position) == 2) {
                    // Any item whose view type is 2 takes both spans, i.e. a full row.
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 加载更多项不加边距
                int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
                if (mRecyclerView.getAdapter().getItemViewType(pos) == 2) {
                    outRect.set(0, 0, 0, 0);
                } else if (pos == 0) {
                    outRect.set(CommonUtils.DipToPx(10), CommonUtils.DipToPx(15), CommonUtils.DipToPx(10), 0);
                } else if (pos == 1) {
                    outRect.set(0, CommonUtils.DipToPx(15), CommonUtils.DipToPx(10), 0);
                } else if (pos % 2 == 0){
                    outRect.set(CommonUtils.DipToPx(10), CommonUtils.DipToPx(10), CommonUtils.DipToPx(10), 0);
                } else {
                    outRect.set(0, CommonUtils.DipToPx(10), CommonUtils.DipToPx(10), 0);
                }

            }
        });

        adapter = new StoreWorksAdapter();
        mRecyclerView.setAdapter(adapter);

        // Reuses loadData, which reads pageIndex at call time, so it fetches whichever page the
        // last parsed response advanced to.
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Reset so the first request is page 1 even if an earlier view of this same fragment
        // instance had advanced the field.
        pageIndex = 1;
        loadData();
    }

    private void initView(View view) {
        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.store_album);
        mLoading = (ImageView) view.findViewById(R.id.layout_loading);
        mEmpty = view.findViewById(R.id.layout_empty);
    }

    /**
     * Shows the spinner, then enqueues a GET for page pageIndex of this store's albums; the result
     * is handled only in the two callbacks below.
     */
    private void loadData() {

        showProgress();

        // 装修秀 数据请求
        albumRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/delicacyalbum?pageIndex=" + pageIndex,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<StoreHomeAlbum> albums = new ArrayList<StoreHomeAlbum>();
                            JSONArray albums_array = response.getJSONArray("storeDelicacyAlbumList");
                            for (int i = 0; i < albums_array.length(); i++) {
                                // A JSONException here or from getJSONArray abandons the whole
                                // page before pageIndex++, so a later load-more retries the same
                                // page.
                                albums.add(StoreHomeAlbum.valueOf(albums_array.getJSONObject(i)));
                            }

                            if (albums.isEmpty() && pageIndex == 1) {
                                // 第一页没有数据
                                mEmpty.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else if (albums.isEmpty() && pageIndex != 1){
                                Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
                            } else {

                                mEmpty.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);

                                // Example: 7 albums gives notifyMoreFinish(false); 10 or more
                                // gives true.
                                if (albums.size() < 10) {
                                    // 如果加载的数据 < 10 说明后面没数据了
                                    mRecyclerView.notifyMoreFinish(false);
                                } else {
                                    // albums is non-empty in this branch, so this always passes
                                    // true.
                                    mRecyclerView.notifyMoreFinish(!albums.isEmpty());
                                }

                                adapter.addAlbums(albums);
                            }

                            // Also runs for empty later pages, so each further load-more after the
                            // end asks for a higher page number.
                            pageIndex++;

                            hideProgress();

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // pageIndex is not advanced on a network error, so the next load-more requests the
                // same page again.
                hideProgress();
            }
        });
        mQueue.add(albumRequest);

    }

    /**
     * The context argument is not read; args must hold "storeId" as a long for onActivityCreated.
     */
    public static StoreWorksFragment newInstance(Context context, Bundle args) {
        StoreWorksFragment fragment = new StoreWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mLoading.startAnimation(loadingAnimation);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong yields 0 if the key is absent, so the list then loads for store 0.
        storeId = getArguments().getLong("storeId");
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_tab_works, container, false);
        // Created before onActivityCreated starts the first load; the adapter's bindings use this
        // same loader for cover images.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Hands the queue made in onCreateView to the application for stopping; a recreated view
        // gets a new one.
        DecorateApplication.stopQueue(mQueue);
        super.onDestroyView();
    }

    /**
     * Holds albums in arrival order; addAlbums only appends, so position i maps to the i-th album
     * across all loaded pages.
     */
    class StoreWorksAdapter extends RecyclerView.Adapter<StoreWorksAdapter.WorksViewHolder> {

        List<StoreHomeAlbum> albums;

        public StoreWorksAdapter() {
            albums = new ArrayList<StoreHomeAlbum>();
        }

        public StoreWorksAdapter(List<StoreHomeAlbum> albums) {
            this.albums = albums;
        }

        public void addAlbums(List<StoreHomeAlbum> albums) {
            this.albums.addAll(albums);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public void onBindViewHolder(WorksViewHolder holder, int position) {

            final StoreHomeAlbum album = albums.get(position);
            holder.mDecorationStyle.setText(album.getDecorationStyle());
            holder.mRoomType.setText(album.getRoomType());
            // Method and cost are joined with no separator between them.
            holder.mDecorationCost.setText(album.getDecorationMethod() + album.getDecorationCost());
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.mCover,
                    R.drawable.pd_album_store_picture, R.drawable.pd_album_store_picture);
            // The same drawable is shown while the cover loads and if it fails, and the listener
            // writes the result into holder.mCover.
            imageLoader.get(album.getCoverImageUrl(), imageListener);

            // album is captured per binding, so a recycled holder gets a new listener that points
            // at its current album.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到装修秀详情
                    Intent intent = new Intent();
                    intent.putExtra("storeId", album.getStoreId());
                    intent.putExtra("albumId", album.getDelicacyAlbumId());
                    intent.setClass(getActivity(), AlbumDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public WorksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View worksView = LayoutInflater.from(getActivity()).inflate(R.layout.works_list_item, parent, false);
            return new WorksViewHolder(worksView);
        }

        class WorksViewHolder extends RecyclerView.ViewHolder {

            ImageView mCover;
            TextView mDecorationStyle;
            TextView mRoomType;
            TextView mDecorationCost;

            /**
             * Looks up the four child views once per holder so onBindViewHolder can set them
             * without repeated findViewById calls.
             */
            public WorksViewHolder(View itemView) {
                super(itemView);

                mCover = (ImageView) itemView.findViewById(R.id.album_cover);
                mDecorationStyle = (TextView) itemView.findViewById(R.id.album_decoration_style);
                mRoomType = (TextView) itemView.findViewById(R.id.album_room_type);
                mDecorationCost = (TextView) itemView.findViewById(R.id.album_decoration_cost);

            }
        }
    }
}
