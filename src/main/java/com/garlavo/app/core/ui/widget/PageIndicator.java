/*
 * Base FrameLayout that attaches itself to its parent ViewPager as a decor view and turns the
 * pager's page and adapter events into overridable hooks. On attach it requires a ViewPager
 * parent, registers itself with that pager through NLViewPagerHacker and observes the pager's
 * current adapter. On detach it stops observing and unregisters. Changes to adapter contents reach
 * onDataSetChanged through a DataSetObserver that onAdapterChanged moves from the old adapter to
 * the new one.
 */
package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.v4.view.NLViewPagerHacker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Custom PageIndicator for {@link ViewPager}.
 */
@ViewPager.DecorView
public abstract class PageIndicator extends FrameLayout implements NLViewPagerHacker.Decor,
        NLViewPagerHacker.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

    /**
     * The same observer instance is registered with each adapter, so unregistering it removes
     * exactly what was registered.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            onDataSetChanged();
        }
    };
    private ViewPager pager;
    /**
     * A weak reference, so remembering an adapter does not keep it alive. onAttachedToWindow
     * passes it as the old adapter.
     */
    private WeakReference<PagerAdapter> adapterRef;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        // Every hook depends on the pager, so any other kind of parent throws at attach time.
        if (!(parent instanceof ViewPager)) {
            throw new IllegalStateException("PageIndicator must be a direct child of a ViewPager.");
        }
        ViewPager pager = (ViewPager) parent;
        final PagerAdapter adapter = pager.getAdapter();

        NLViewPagerHacker.setInternalPageChangeListener(pager, this);
        NLViewPagerHacker.setOnAdapterChangeListener(pager, this);
        this.pager = pager;
        // Passing the remembered adapter as the old one removes the observer from it before
        // registering with the pager's current adapter, which may be null.
        onAdapterChanged(adapterRef != null ? adapterRef.get() : null, adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (pager != null) {
            // Stops observing the current adapter before clearing the listeners and dropping the
            // pager, after which getPager and getPagerAdapter return null.
            onAdapterChanged(pager.getAdapter(), null);
            NLViewPagerHacker.setInternalPageChangeListener(pager, null);
            NLViewPagerHacker.setOnAdapterChangeListener(pager, null);
            pager = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // If the old and new adapters are the same, the observer is removed and then added again,
        // so this method does not leave it registered twice.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(adapterObserver);
            adapterRef = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(adapterObserver);
            adapterRef = new WeakReference<>(newAdapter);
        }
    }

    /**
     * Hook run on each data change of the observed adapter; it does nothing here.
     */
    protected void onDataSetChanged() {

    }

    public ViewPager getPager() {
        return pager;
    }

    public PagerAdapter getPagerAdapter() {
        return pager != null ? pager.getAdapter() : null;
    }
}
