/*
 * RecyclerView that calls LoadMoreListener.onLoadMore when its last row becomes visible while
 * scrolling down or after a layout pass. isLoadingMore blocks repeat calls until notifyMoreFinish
 * clears it, and hasMore false stops loading for good until a later notifyMoreFinish(true).
 */
package com.obsalin.watch2.Iflytek.UI.CustomView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部时加载更多的列表：最后一项露出（滑动后，或一屏未满时布局后）即加载，加载中不再触发，
 * notifyMoreFinish 告知加载结束及是否还有更多
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    /**
     * Set just before onLoadMore is called and cleared only by notifyMoreFinish.
     */
    private boolean isLoadingMore;
    private boolean hasMore = true;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // a layout that changes the shown range reports (0, 0) too
                if (dy >= 0 && isAtLastItem()) {
                    loadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The rows loaded are shown, and loading may start again while there are more.
     */
    public void notifyMoreFinish(boolean hasMore) {
        this.hasMore = hasMore;
        isLoadingMore = false;
        if (getAdapter() != null) {
            // The new layout reports onScrolled(0, 0), so while the last row still shows and
            // hasMore is true, the next load can start at once.
            getAdapter().notifyDataSetChanged();
        }
    }

    private boolean isAtLastItem() {
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses are supported; with any other layout manager
        // nothing is loaded.
        if (!(layoutManager instanceof LinearLayoutManager) || getAdapter() == null) {
            return false;
        }
        // With 20 items, a last visible position of 19 counts as the end. With an empty adapter,
        // count - 1 is -1 and NO_POSITION is -1, so this is true as well.
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1;
    }

    private void loadMore() {
        if (hasMore && !isLoadingMore && loadMoreListener != null) {
            isLoadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
