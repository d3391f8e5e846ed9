/*
 * Recycler view holder that keeps its bound item and passes each newly set item to an optional
 * consumer, so callers can react to binding without subclassing the holder.
 */
package com.garlavo.app.core.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widgets.ValueConsumer;

public class ListenableItemHolder<T> extends ListRecyclerAdapter.DataViewHolder<T>{

    private ValueConsumer<T> listener;

    public ListenableItemHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
        super(inflater, parent, layoutRes);
    }

    public void setListener(ValueConsumer<T> listener) {
        this.listener = listener;
    }

    public ValueConsumer getListener() {
        return listener;
    }

    @Override
    public void setData(T data) {
        super.setData(data);
        // With no listener set, binding only stores the data.
        if(listener!=null){
            listener.accept(data);
        }
    }
}
