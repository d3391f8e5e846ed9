/*
 * Finds a RecyclerView in a view, either the child with id list or the view itself, and keeps an
 * adapter that is set on the list whenever both exist. An adapter given before the list is found
 * is only stored, then applied during initialization. resetState drops just the list, so the kept
 * adapter is attached again to the list found on the next refresh.
 */
package com.garlavo.app.core.ui.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlavo.app.core.R;

public class RecyclerViewHolder extends EmptyContentController implements RecyclerHost {

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    public RecyclerViewHolder(View view) {
        super(view);
    }

    @Override
    protected void onViewInitialized(View source) {
        super.onViewInitialized(source);
        recyclerView = findRecyclerView(source);
        applyAdapter(adapter);
    }

    @Override
    protected void resetState() {
        super.resetState();
        recyclerView = null;
    }

    /**
     * When the superclass finds no content view, the list serves as the content view.
     */
    @Override
    protected View findContentView(View view) {
        View contentView = super.findContentView(view);
        if (contentView == null)
            contentView = findRecyclerView(view);
        return contentView;
    }

    protected RecyclerView findRecyclerView(View view) {
        View contentView = view.findViewById(R.id.list);
        // The child with id list wins; otherwise the view itself is used if it is a RecyclerView,
        // and null is returned when neither is one.
        return contentView instanceof RecyclerView ? (RecyclerView) contentView : view instanceof RecyclerView ? (RecyclerView) view : null;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        applyAdapter(adapter);
    }

    public void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void applyAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null)
            recyclerView.setAdapter(adapter);
    }
}
