/*
 * Finds the list, content and empty views in a root layout, and toggles between content and the
 * empty state. It also attaches a vertical linear layout manager along with any adapter it is
 * given. Each view may be missing from the layout, and every method checks for null before using
 * it.
 */
package com.garlavo.app.template.ui.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widget.NLRecyclerView;
import com.garlavo.app.template.R;

public class ListStateController {

    private NLRecyclerView recyclerView;

    private View contentView;
    private View emptyView;

    public ListStateController(View rootView) {
        recyclerView = (NLRecyclerView) rootView.findViewById(R.id.list);
        contentView = rootView.findViewById(R.id.content);
        emptyView = rootView.findViewById(R.id.empty);

    }

    public void setAdapter(ListRecyclerAdapter adapter) {
        // Does nothing if the layout has no list view or the adapter is null, so an earlier
        // adapter and layout manager stay in place.
        if (recyclerView != null && adapter != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    /**
     * showEmpty and showContent always set the two views to opposite visibilities.
     */
    public void showEmpty() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
