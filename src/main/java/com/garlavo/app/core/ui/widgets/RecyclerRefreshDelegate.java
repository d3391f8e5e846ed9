/*
 * Adds RecyclerView access to RefreshDelegate's refresh handling by forwarding the adapter and
 * list calls to a RecyclerHost. The one-view constructor wraps that view in a RecyclerViewHolder
 * as the host.
 */
package com.garlavo.app.core.ui.widgets;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class RecyclerRefreshDelegate extends RefreshDelegate implements RecyclerHost {

    private final RecyclerHost host;

    public RecyclerRefreshDelegate(View emptyView, RefreshListener listener) {
        this(new RecyclerViewHolder(emptyView), listener);
    }

    public RecyclerRefreshDelegate(RecyclerHost recyclerHost, RefreshListener listener) {
        super(recyclerHost, listener);
        this.host = recyclerHost;
    }

    /**
     * Prefers a SwipeRefreshLayout that directly wraps the list and falls back to the content view
     * check. This runs from the super constructor before this.host is assigned, so it must read
     * the host argument instead of the field.
     */
    @Override
    protected SwipeRefreshLayout findSwipeRefresh(EmptyContentView host) {
        RecyclerView view = ((RecyclerHost) host).getRecyclerView();
        ViewParent parent = view != null ? view.getParent() : null;
        return parent instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) parent : super.findSwipeRefresh(host);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return host.getAdapter();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return host.getRecyclerView();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        host.setAdapter(adapter);
    }
}
