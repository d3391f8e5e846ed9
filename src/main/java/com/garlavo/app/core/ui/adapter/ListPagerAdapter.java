/*
 * Pager adapter whose pages come from a list; both page counts equal the list size, zero while no
 * list is set.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;

import java.util.List;

public abstract class ListPagerAdapter<Data> extends InflatingPagerAdapter implements ListData.DataSetChangeListener {

    private final ListData<Data> listData;

    public ListPagerAdapter(Context context) {
        super(context);
        // Passing this makes setItems refresh the pager.
        listData = new ListData<>(this);
    }


    public void setItems(List<? extends Data> items){
        listData.setItems(items);
    }

    public List<? extends Data> getItems(){
        return listData.getItems();
    }

    @Override
    public int getCount() {
        return listData.getSize();
    }

    @Override
    public int getPageCount() {
        return getCount();
    }
}
