/*
 * Forwards the EmptyContentView calls to a host and keeps a loading flag in step with the spinners
 * of a LoadingLayout empty view and a SwipeRefreshLayout content view. Both layouts are looked up
 * once, in the constructor, and either may be absent. A pull on either layout goes through one
 * shared listener to RefreshListener.
 */
package com.garlavo.app.core.ui.widgets;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.garlavo.app.core.ui.widget.LoadingLayout;

/**
 * 管理页面中{@link com.garlavo.app.core.ui.widget.LoadingLayout}及{@link android.support.v4.widget.SwipeRefreshLayout}的刷新状态。
 *
 * 下拉刷新时通过{@link RefreshListener}通知；{@link #startRefresh(boolean)}调用后{@link #isLoading}返回true，直到{@link #stopRefresh()}调用。
 *
 */
public class RefreshDelegate implements EmptyContentView {

    private final EmptyContentView host;
    private final RefreshListener listener;
    private boolean loading;
    private LoadingLayout loadingLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The lookups run here, so subclass overrides of the find methods run before the subclass
     * constructor body.
     */
    public RefreshDelegate(EmptyContentView host, RefreshListener listener) {
        this.host = host;
        this.listener = listener;
        bindViews();
    }

    protected void notifyRefresh(boolean smoothScroll) {
        if (listener != null)
            listener.onRefreshRequested(smoothScroll);
    }

    protected LoadingLayout findLoadingLayout(EmptyContentView host) {
        View emptyView = host.getEmptyView();
        return emptyView instanceof LoadingLayout ? (LoadingLayout) emptyView : null;
    }

    protected SwipeRefreshLayout findSwipeRefresh(EmptyContentView host) {
        View contentView = host.getContentView();
        return contentView instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) contentView : null;
    }

    @Override
    public View getEmptyView() {
        return host.getEmptyView();
    }

    @Override
    public View getContentView() {
        return host.getContentView();
    }

    @Override
    public void setContentShown(boolean loading) {
        host.setContentShown(loading);
    }

    public boolean isLoading() {
        return loading;
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * smooth becomes the spinners' refreshing state, so startRefresh(false) marks the delegate as
     * loading while leaving the spinners off.
     */
    public void startRefresh(boolean smooth) {
        loading = true;
        applyRefreshing(smooth);
    }

    public void stopRefresh() {
        loading = false;
        applyRefreshing(false);
    }

    private void bindViews() {
        loadingLayout = findLoadingLayout(host);
        swipeRefreshLayout = findSwipeRefresh(host);
        // LoadingLayout is accepted here as a SwipeRefreshLayout, so both layouts share one
        // listener; a layout that was not found is skipped.
        attachRefreshListener(loadingLayout);
        attachRefreshListener(swipeRefreshLayout);
    }

    private void attachRefreshListener(SwipeRefreshLayout layout) {
        if (layout != null)
            layout.setOnRefreshListener(onRefreshListener);
    }

    private void applyRefreshing(boolean smooth) {
        if (loadingLayout != null)
            loadingLayout.setRefreshing(smooth);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(smooth);
    }

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull while idle passes true, and a pull during a running refresh passes false.
            notifyRefresh(!loading);
        }
    };
}
