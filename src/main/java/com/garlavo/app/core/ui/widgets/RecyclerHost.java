/*
 * An empty-content view that also gives access to a RecyclerView and its adapter.
 */
package com.garlavo.app.core.ui.widgets;

import android.support.v7.widget.RecyclerView;

interface RecyclerHost extends EmptyContentView {

    void setAdapter(RecyclerView.Adapter adapter);

    RecyclerView.Adapter getAdapter();

    RecyclerView getRecyclerView();
}
