/*
 * Shows a paged, filterable list of albums fetched over Volley and opens an album's detail screen
 * when a row is tapped. onCreate builds the custom title bar, caches the views, asks the server
 * for the filter menu, sets up the list and loads page 1. Picking a filter calls onFilterDone,
 * which stores one of three filter fields and reloads from page 1. Reaching the list end calls
 * loadAlbumList(true), which fetches the next page and appends it. generateUrl reads the shared
 * fields decorationStyle, roomType, region and page when each request is built, so every load sets
 * page first.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.ListPageAlbum;
import com.galravia.decoratehouse.album.menu.AlbumDropMenuAdapter;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.galravia.dropdownmenu.DropDownMenu;
import com.galravia.dropdownmenu.interfaces.OnFilterDoneListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFilterDoneListener because it passes itself to AlbumDropMenuAdapter, and the
 * adapter reports picks back through onFilterDone.
 */
public class WorksListActivity extends MenuBaseActivity implements OnFilterDoneListener {

    /**
     * Column titles for the drop-down menu. Their indexes 0, 1 and 2 are the positions
     * onFilterDone maps to style, room type and region.
     */
    String[] headers = {"风格", "房型", "区域"};
    /**
     * Assigned only when the menu response is parsed without error. Until then it is null, and
     * onFilterDone dereferences it.
     */
    DropDownMenu mDropDownMenu;
    AlbumDropMenuAdapter albumDropMenuAdapter;
    LoadMoreRecyclerView mRecyclerView;
    View mEmptyLayout;
    View mLoadingLayout;
    ImageView mLoadingProgress;
    FloatingActionButton mFloatButton;

    DiskJsonCache jsonCache;

    JsonObjectRequest menuRequest;
    /**
     * Holds the latest list request so that a fresh search can cancel one still in flight.
     */
    JsonObjectRequest albumRequest;
    /**
     * A fresh search with results replaces this with a new adapter. Load-more appends to whichever
     * adapter is current.
     */
    AlbumListAdapter adapter;

    /**
     * The three filters start at -1 and are sent as they are. onFilterDone overwrites each one
     * with the number chosen in its column.
     */
    Integer decorationStyle = -1;
    Integer roomType = -1;
    Integer region = -1;
    /**
     * The list page the last request asked for. A load-more increments it, a failed load-more
     * decrements it, and a fresh search resets it to 1.
     */
    Integer page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before any view is inflated, or the
        // views do not pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView. setFeatureInt can only fill
        // the custom title after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_works_list);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_workslist);
        jsonCache = DecorateApplication.getJsonCache();

        // initView must run before initList, which configures mRecyclerView. initList must run
        // before loadAlbumList, whose response updates the list.
        initHeader();
        initView();
        initWorksMenu();
        initList();

        page = 1;
        loadAlbumList(false);
    }

    /**
     * Wires the custom title bar: the back button finishes the activity, the settings button
     * starts SettingActivity, and the option icon passes itself to showPopupWindow.
     */
    private void initHeader() {
        TextView title = (TextView)this.findViewById(R.id.title);
        title.setText("精选作品");

        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button settingBtn = (Button) this.findViewById(R.id.settings);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WorksListActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        ImageView optionMenu = (ImageView)this.findViewById(R.id.option_menu);
        optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });
    }

    /**
     * Looks up the loading, empty and list views that the load methods toggle. The floating button
     * scrolls the list back to its first row.
     */
    private void initView() {
        mLoadingLayout = this.findViewById(R.id.layout_loading);
        mLoadingProgress = (ImageView)this.findViewById(R.id.loading_progress);
        mEmptyLayout= this.findViewById(R.id.layout_empty);
        mRecyclerView = (LoadMoreRecyclerView)findViewById(R.id.album_list);
        mFloatButton = (FloatingActionButton)this.findViewById(R.id.float_button);
        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Requests the menu counts and builds the drop-down only when the response parses. On a
     * network error it only logs, so the menu is never built and mDropDownMenu stays null.
     */
    private void initWorksMenu() {
        menuRequest = new JsonObjectRequest(DecorateApplication.SERVER +
                "/resource/decoratehouse/delicacyalbum/menu", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //并更新菜单
                Map<String, Integer> menuCount = new HashMap<>();
                try {
                    // Copies every key of the response into menuCount as an int. For example,
                    // {"k": 3} gives k→3. A value that getInt cannot turn into an int throws, and
                    // then the menu is not built at all.
                    Iterator<String> keys = response.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Integer value = response.getInt(key);
                        menuCount.put(key, value);
                    }

                    mDropDownMenu = (DropDownMenu)findViewById(R.id.filterDropDownView);
                    // The second argument supplies the column titles and the third is the filter
                    // listener, which is this activity.
                    albumDropMenuAdapter = new AlbumDropMenuAdapter(WorksListActivity.this, headers, WorksListActivity.this);
                    albumDropMenuAdapter.setStyleCount(menuCount);

                    mDropDownMenu.setMenuAdapter(albumDropMenuAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(menuRequest);
    }

    private void initList() {
        // Rows are stacked vertically and separated by a divider in the given colour.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#dddddd"))
                .build());
        adapter = new AlbumListAdapter();
        mRecyclerView.setAdapter(adapter);
        // Automatic load-more is switched off here. From then on, loadAlbumList passes each page's
        // outcome to notifyMoreFinish.
        mRecyclerView.setAutoLoadMoreEnable(false);

        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadAlbumList advances the page itself
                loadAlbumList(true);
            }
        });
    }

    /**
     * Handles both a fresh search and a next-page fetch. A fresh search cancels the previous
     * request, shows the spinner, sets page to 1 and replaces the adapter. A next-page fetch
     * increments page and appends. A failed next page restores the old page number.
     */
    private void loadAlbumList(Boolean isLoadMore) {
        if (isLoadMore) {
            // Incremented before generateUrl runs, because generateUrl reads page when the request
            // is built.
            page ++;
        } else {
            // A page of the earlier filters still on its way is dropped, so it can't join this list.
            if (albumRequest != null) {
                albumRequest.cancel();
            }
            showProgress();
            page = 1;
        }
        albumRequest = new JsonObjectRequest(DecorateApplication.SERVER + generateUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<ListPageAlbum> albumList = new ArrayList<>();
                try {
                    // A missing "delicacyAlbumList" key throws. The catch then hides the spinner and
                    // leaves the list as it was; a failed next page can be asked for again.
                    JSONArray albums = response.getJSONArray("delicacyAlbumList");
                    for (int i =0; i< albums.length(); i++) {
                        ListPageAlbum album = ListPageAlbum.valueOf(albums.getJSONObject(i));
                        albumList.add(album);
                    }
                    // Only a fresh search can show the empty layout or swap the adapter. A next
                    // page that comes back empty leaves the current rows untouched.
                    if (isLoadMore) {
                        adapter.addAlbums(albumList);
                    } else {
                        if (albumList.isEmpty()) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            adapter = new AlbumListAdapter(albumList);
                            mRecyclerView.setAdapter(adapter);
                        }
                    }
                    // Fewer than 10 items passes false, and 10 or more passes true. For example, 7
                    // items give notifyMoreFinish(false), while 10 give notifyMoreFinish(true).
                    if (albumList.size()<10) {
                        mRecyclerView.notifyMoreFinish(false);
                    } else {
                        mRecyclerView.notifyMoreFinish(!albumList.isEmpty());
                    }
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    if (isLoadMore) {
                        // Undoes the earlier page++ so the next load-more asks for the same page
                        // again.
                        page --;
                        mRecyclerView.notifyMoreFinish(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                hideProgress();
                // A network failure rolls back the page number the same way a parse failure does.
                // A fresh search only hides its spinner.
                if (isLoadMore) {
                    page --;
                    mRecyclerView.notifyMoreFinish(true);
                }
            }
        });

        mQueue.add(albumRequest);
    }

    /**
     * Builds the list path from the current filters and page. With no filter chosen on page 1 it
     * yields "...list?style=-1&type=-1&region=-1&indexPage=1". Each filter starts at -1 and is
     * sent unchanged.
     */
    private String generateUrl() {
        String url = "/resource/decoratehouse/delicacyalbum/list?style=" + decorationStyle;
        url += "&type=" + roomType;
        url += "&region=" + region;
        // page is read at this moment. For example, the second load-more after a fresh search ends
        // in indexPage=3.
        url += "&indexPage=" + page;
        return url;
    }

    /**
     * Makes the loading layout visible and starts the loading animation on the progress image.
     * hideProgress stops that animation.
     */
    private void showProgress() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoadingProgress.startAnimation(operatingAnim);
    }

    private void hideProgress() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingProgress.clearAnimation();
    }

    @Override
    public void onFilterDone(int position, String positionTitle, String urlValue) {
        Log.i("选中了", "position:" + position + ";title:" + positionTitle + ";index:" + urlValue);
        mDropDownMenu.setPositionIndicatorText(position, positionTitle);
        mDropDownMenu.close();
        if (position == 0) {
            decorationStyle = Integer.valueOf(urlValue);
        } else if (position == 1) {
            roomType = Integer.valueOf(urlValue);
        } else if (position == 2) {
            region = Integer.valueOf(urlValue);
        }
        loadAlbumList(false);
    }

    /**
     * Backs the list with an in-memory album list. The constructor that takes a list keeps that
     * very list, and addAlbums appends to it.
     */
    class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {

        List<ListPageAlbum> albums;

        public AlbumListAdapter() {
            albums = new ArrayList<ListPageAlbum>();
        }

        public AlbumListAdapter(List<ListPageAlbum> albums) {
            this.albums = albums;
        }

        public void addAlbums(List<ListPageAlbum> albums) {
            this.albums.addAll(albums);
        }

        public void clearAll() {
            this.albums.clear();
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with false gives the row its parent's layout params without attaching
            // it. RecyclerView attaches the row itself.
            return new AlbumViewHolder(LayoutInflater.from(WorksListActivity.this).inflate(R.layout.album_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            final ListPageAlbum album = albums.get(position);
            holder.mImageCount.setText(album.getImageCount());
            holder.mDecorationStyle.setText(album.getDecorationStyle());
            holder.mRoomType.setText(album.getRoomType());
            // The cost line is the method text followed directly by the cost text. For example,
            // method "A" and cost "B" give "AB".
            holder.mDecorationCost.setText(album.getDecorationMethod() + album.getDecorationCost());

            // The same drawable is used while the cover loads and when loading fails. A recycled
            // row drops the cover it was loading before, so that one can't land here late.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mAlbumCover,
                    R.drawable.pd_album_list_picture, R.drawable.pd_album_list_picture);
            if (holder.mCoverRequest != null) {
                holder.mCoverRequest.cancelRequest();
            }
            // Keeps the container so that a later rebind of this row can cancel the load.
            holder.mCoverRequest = imageLoader.get(album.getCoverImageUrl(), listener);

            // The listener captures this row's album, so each row opens its own album. storeId is
            // sent as text and the album id as a long.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", album.getStoreId().toString());
                    intent.putExtra("albumId", album.getDelicacyAlbumId());
                    intent.setClass(WorksListActivity.this, AlbumDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.albums.size();
        }

        /**
         * Caches the row's views once, at creation. mCoverRequest is the row's pending cover load,
         * which is cancelled when the row is bound again.
         */
        class AlbumViewHolder extends RecyclerView.ViewHolder {

            ImageView mAlbumCover;
            TextView  mImageCount;
            TextView  mDecorationStyle;
            TextView  mRoomType;
            TextView  mDecorationCost;
            ImageLoader.ImageContainer mCoverRequest;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                mAlbumCover = (ImageView)itemView.findViewById(R.id.album_cover);
                mImageCount = (TextView)itemView.findViewById(R.id.album_image_count);
                mDecorationStyle = (TextView)itemView.findViewById(R.id.album_decoration_style);
                mRoomType = (TextView)itemView.findViewById(R.id.album_room_type);
                mDecorationCost = (TextView)itemView.findViewById(R.id.album_decoration_cost);
            }
        }
    }
}
