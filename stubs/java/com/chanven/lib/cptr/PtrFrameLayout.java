/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), a UI library not served by any
 * registry. A frame around one scrolling child: pulling down from its top (or autoRefresh)
 * calls the handler's onRefreshBegin; with load-more enabled, a RecyclerView or ListView child
 * scrolled to its last row calls the OnLoadMoreListener once until loadMoreComplete.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler handler;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private float downY;
    private final int pullDistance;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    /**
     * In this stub hasMore is ignored, so load-more keeps firing at the end of the list; the
     * library stops asking and shows its no-more footer once it gets false.
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * In this stub atOnce is ignored: onRefreshBegin always runs at once and no header is shown.
     * In the library atOnce decides whether the refresh begins at once or only after the header
     * has scrolled into place.
     */
    public void autoRefresh(boolean atOnce) {
        if (!refreshing && handler != null) {
            refreshing = true;
            handler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = content();
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (dy > 0 && manager instanceof LinearLayoutManager && recyclerView.getAdapter() != null) {
                        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                        atEnd(last >= 0 && last == recyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        } else if (content instanceof ListView) {
            ((ListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    atEnd(total > 0 && first + visible == total);
                }
            });
        }
    }

    private void atEnd(boolean end) {
        if (end && loadMoreEnable && !loadingMore && !refreshing && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.loadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > pullDistance / 4f
                && !refreshing && handler != null && handler.checkCanDoRefresh(this, content(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > pullDistance) {
            autoRefresh(true);
        }
        return true;
    }
}
