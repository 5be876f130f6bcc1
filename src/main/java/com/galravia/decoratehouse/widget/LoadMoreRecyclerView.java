package com.galravia.decoratehouse.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravia.decoratehouse.R;

/**
 * A RecyclerView that pages. setAdapter wraps the given adapter so that, while more can be loaded,
 * one footer row (view type 2) follows its items. When that footer comes into view, by a scroll or
 * by a layout that reaches it, onLoadMore is called once; with auto load turned off, a tap on the
 * footer calls it instead. No further call comes until the caller reports the page with
 * notifyMoreFinish.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    /** The view type of the footer row. The callers' span lookups and decorations test for 2. */
    private static final int TYPE_FOOTER = 2;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;

    /** No footer until the caller reports a page with more to come. */
    private boolean loadMoreEnable = false;

    private boolean autoLoadMore = true;

    private boolean loadingMore = false;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new LoadMoreAdapter(adapter));
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * With false, the next page loads when the footer is tapped, not when it comes into view.
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        this.autoLoadMore = enable;
    }

    /**
     * Ends the current load. With hasMore true the footer stays and the next page loads when it is
     * reached again; with false the footer goes. The rows are counted again in every case, so items
     * the caller appended to its own adapter show.
     */
    public void notifyMoreFinish(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void loadMore() {
        loadingMore = true;
        loadMoreListener.onLoadMore();
    }

    /**
     * Called after every scroll, and with 0, 0 after a layout that changed the rows shown.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener == null || !loadMoreEnable || !autoLoadMore || loadingMore || getChildCount() == 0) {
            return;
        }
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last != NO_POSITION && last == getAdapter().getItemCount() - 1) {
            loadMore();
        }
    }

    /**
     * Passes the caller's rows through and adds the footer after them.
     */
    private class LoadMoreAdapter extends Adapter<ViewHolder> {

        Adapter adapter;

        LoadMoreAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (loadMoreEnable ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (loadMoreEnable && position == adapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more_footer, parent, false);
                return new ViewHolder(footer) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) != TYPE_FOOTER) {
                adapter.onBindViewHolder(holder, position);
                return;
            }
            boolean waiting = autoLoadMore || loadingMore;
            holder.itemView.findViewById(R.id.load_more_progress).setVisibility(waiting ? VISIBLE : GONE);
            ((TextView) holder.itemView.findViewById(R.id.load_more_text))
                    .setText(waiting ? R.string.load_more_loading : R.string.load_more_tap);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null && !loadingMore) {
                        loadMore();
                        getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
                    }
                }
            });
        }
    }
}
