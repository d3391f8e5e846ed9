/*
 * Recycler adapter base backed by a list or array of items, with the item count taken from that
 * list and each replacement refreshing the adapter. Its holder class stores the bound item on top
 * of the clickable holder's click handling.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListRecyclerAdapter<Data, Holder extends RecyclerView.ViewHolder> extends InflatingRecyclerAdapter<Holder> implements ListData.DataSetChangeListener {

    private final ListData<Data> listData;

    public ListRecyclerAdapter(Context context) {
        super(context);
        // Passing this adapter as listener means setItems calls notifyDataSetChanged, a full
        // rebind rather than per-item updates.
        listData = new ListData<>(this);
    }

    public void setItems(Data[] items) {
        listData.setItems(items);
    }

    public void setItems(List<? extends Data> items) {
        listData.setItems(items);
    }

    public List<? extends Data> getItems() {
        return listData.getItems();
    }

    public Data getItem(int position){
        // Returns null while no items are set.
        return listData.getItem(position);
    }

    @Override
    public int getItemCount() {
        return listData.getSize();
    }

    public static class DataViewHolder<Data> extends ClickableViewHolder implements View.OnClickListener {

        private Data data;

        public DataViewHolder(View itemView) {
            super(itemView);
        }

        public DataViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
            super(inflater, parent, layoutRes);
        }

        public void setData(Data data) {
            this.data = data;
        }

        public Data getData() {
            return data;
        }
    }

}
