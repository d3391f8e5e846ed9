/*
 * Base for recycler adapters that need a context and a lazily created inflater, plus a holder
 * class that turns clicks on its whole item view into listener calls. Clicks are throttled through
 * RateLimiter, and a holder can mirror a checked state onto item views that implement Checkable.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.garlavo.app.core.helpers.RateLimiter;

public abstract class InflatingRecyclerAdapter<Holder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<Holder> {

    private final AdapterContext contextHolder;

    public InflatingRecyclerAdapter(Context context) {
        this.contextHolder = new AdapterContext(context);
    }

    public Context getContext() {
        return contextHolder.getContext();
    }

    public LayoutInflater getInflater() {
        return contextHolder.getInflater();
    }

    public static class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        private OnItemClickListener listener;

        public ClickableViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener, so every click on the item view reaches
            // onClick below.
            itemView.setOnClickListener(this);
        }

        public ClickableViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
            this(inflater.inflate(layoutRes, parent, false));
        }

        public void setChecked(boolean checked){
            // Item views that are not Checkable ignore the call.
            if(itemView instanceof Checkable){
                ((Checkable)itemView).setChecked(checked);
            }
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // A click passes only with a listener set and once RateLimiter reports its 600 ms
            // interval elapsed; other clicks are dropped silently.
            if(listener!=null && RateLimiter.isIntervalElapsed(600L)){
                listener.onItemClick(this, v);
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(ClickableViewHolder holder, View tv);
    }

}
