/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), a UI library not served by any
 * registry. A RecyclerView that, with loading-more enabled, calls onLoadMore when a scroll stops
 * at its last row of a list longer than it shows; it asks again once loadMoreComplete is called.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class XRecyclerView extends android.support.v7.widget.RecyclerView {
    private boolean loadingMoreEnabled;
    private boolean loadingData;
    private LoadingListener loadingListener;

    public interface LoadingListener {
        /**
         * onRefresh is never called here, while the library calls it when the list is pulled down
         * from its top.
         */
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager manager = getLayoutManager();
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !loadingData && loadingListener != null
                && manager instanceof LinearLayoutManager && getAdapter() != null && getAdapter().getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1
                && canScrollVertically(-1)) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }
}
