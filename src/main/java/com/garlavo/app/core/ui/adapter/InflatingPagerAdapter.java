/*
 * Pager adapter base whose pages are plain views: subclasses build a view per position, the
 * adapter adds it to the container and uses the view itself as the page key, removing it again on
 * destroy.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class InflatingPagerAdapter extends PagerAdapter {

    private final AdapterContext contextHolder;

    public InflatingPagerAdapter(){
        this.contextHolder = new AdapterContext();
    }

    public InflatingPagerAdapter(Context context) {
        this.contextHolder = new AdapterContext(context);
    }

    public LayoutInflater getInflater() {
        return contextHolder.getInflater();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the added view as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(position, container);
        container.addView(view);
        return view;
    }

    public abstract View createView(int position, ViewGroup container);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * Separate from PagerAdapter's abstract getCount, which subclasses must still supply.
     */
    public abstract int getPageCount();

}
