/*
 * Holds an adapter's items, accepting arrays or lists, and tells the change listener after each
 * replacement unless asked not to; a null list reads as size zero.
 */
package com.garlavo.app.core.ui.adapter;

import java.util.Arrays;
import java.util.List;

class ListData<Data> {

    private List<? extends Data> items;

    private final DataSetChangeListener notifier;

    ListData(DataSetChangeListener notifier) {
        this.notifier = notifier;
    }

    public void setItems(Data[] items) {
        setItems(items, true);
    }

    public void setItems(Data[] items, boolean notifiyDataSetChanged) {
        // Arrays.asList views the array rather than copying it, so later writes to the array show
        // through.
        setItems(items != null ? Arrays.asList(items) : null, notifiyDataSetChanged);
    }

    public void setItems(List<? extends Data> items) {
        setItems(items, true);
    }

    public void setItems(List<? extends Data> items, boolean notifyDataSetChanged) {
        this.items = items;
        if (notifyDataSetChanged) {
            notifier.notifyDataSetChanged();
        }
    }

    public List<? extends Data> getItems() {
        return items;
    }

    public Data getItem(int position) {
        // Null items give null; otherwise an out-of-range position throws from List.get.
        return items != null ? items.get(position) : null;
    }

    int getSize() {
        return items != null ? items.size() : 0;
    }

    public interface DataSetChangeListener {

        void notifyDataSetChanged();

    }
}
