/*
 * Shows entry children as an endlessly looping, auto-advancing ViewPager of leads. accept hands
 * the children to LeadsPagerAdapter, which reports size × loopFactor pages and maps each position
 * back with modulo. When the list changes, the pager jumps to the middle page. AutoScrollHandler
 * advances one page every 10 s. The page-change listener sends it messages that pause the timer
 * while the user drags, restart it when the pager goes idle, and record the selected position.
 * Tapping a page reports a game, link or program to the HomeNavigationListener.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.bean.UIDynamicLead;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.adapter.ListPagerAdapter;
import com.garlavo.app.core.ui.widget.NLViewPager;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.impl.HomeFragment;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;

import java.lang.ref.WeakReference;
import java.util.List;

public class LeadsPagerViewHolder implements ValueConsumer<UIEntry> {

    private final ViewPager pager;
    private final HomeFragment.HomeNavigationListener listener;

    /**
     * Each message that arrives first cancels any pending message 1. Message 2 therefore stops
     * auto scrolling without a case of its own, and extra timers queued by repeated accept calls
     * collapse into one.
     */
    private static class AutoScrollHandler extends Handler{

        /**
         * Tracks the pager position that message 1 increments; message 4 keeps it in step with
         * selections the pager reports.
         */
        private int currentPage = 0;
        /**
         * A weak reference, so delayed messages in the queue do not keep the holder alive.
         * handleMessage returns early once the holder is collected.
         */
        private WeakReference<LeadsPagerViewHolder> owner;

        protected AutoScrollHandler(WeakReference<LeadsPagerViewHolder> owner) {
            this.owner = owner;
        }

        // 1: show the next page, 2: stop auto scrolling, 3: restart auto scrolling, 4: page selected
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LeadsPagerViewHolder viewHolder = owner.get();
            if (viewHolder == null) return;

            if (viewHolder.scrollHandler.hasMessages(1)) {
                viewHolder.scrollHandler.removeMessages(1);
            }
            switch (msg.what) {
                case 1:
                    // Moves to the adapter position just after the current one. Because of
                    // loopFactor, this keeps cycling through the items instead of stopping at the
                    // last one.
                    currentPage++;
                    viewHolder.pager.setCurrentItem(currentPage);
                    // Queues the next advance 10 s later; the timer also restarts when the pager
                    // reports SCROLL_STATE_IDLE.
                    viewHolder.scrollHandler.sendEmptyMessageDelayed(1,10000);
                    break;
                case 3:
                    viewHolder.scrollHandler.sendEmptyMessageDelayed(1,10000);
                    break;
                case 4:
                    // Records the selected page without restarting the timer; the idle scroll
                    // state starts it again.
                    currentPage = msg.arg1;
                    break;
            }

        }
    }

    /**
     * Pages reported per real item. With 4 items the pager has 4000 pages, and starting at 2000
     * (2000 % 4 = 0) leaves room to swipe in both directions.
     */
    public static int loopFactor = 1000;

    private AutoScrollHandler scrollHandler = new AutoScrollHandler(new WeakReference<LeadsPagerViewHolder>(this));

    private final ViewPager.OnPageChangeListener pageChangeListener = new NLViewPager.PageChangeAdapter() {
        @Override
        public void onPageSelected(int position) {
            // arg1 carries the new position into message 4.
            scrollHandler.sendMessage(Message.obtain(scrollHandler,4,position,0));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // resume auto scrolling after 10s
                    scrollHandler.sendEmptyMessageDelayed(1,10000);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // no auto scrolling while the user drags
                    scrollHandler.sendEmptyMessage(2);
                    break;
            }

        }
    };

    public LeadsPagerViewHolder(View view, LoadTicket imageLoader, HomeFragment.HomeNavigationListener listener) {
        pager = (ViewPager) view.findViewById(R.id.pager);

        pager.setAdapter(new LeadsPagerAdapter(view.getContext(), imageLoader));
        // Keeps five pages on each side of the current one alive, so nearby lead views and their
        // images are not rebuilt on every swipe.
        pager.setOffscreenPageLimit(5);
        pager.setOnPageChangeListener(pageChangeListener);
        this.listener = listener;
    }

    @Override
    public void accept(UIEntry entry) {

        LeadsPagerAdapter adapter = (LeadsPagerAdapter) pager.getAdapter();
        List<UIEntry> children = entry.getChildren();
        // Compares by reference: binding the same list instance again keeps the current page. Only
        // a new list resets the pager to the middle.
        if (adapter.getItems() != children) {
            adapter.setItems(children);
            pager.setCurrentItem(adapter.getCount() / 2,false);
        }

        // Restarts auto scrolling on each bind.
        scrollHandler.sendEmptyMessageDelayed(1,10000);
    }


    /**
     * Inner, not static, so its click handlers can reach the holder's listener.
     */
    class LeadsPagerAdapter extends ListPagerAdapter<UIEntry> {

        private final LoadTicket imageLoader;

        LeadsPagerAdapter(Context context, LoadTicket imageLoader) {
            super(context);
            this.imageLoader = imageLoader;
        }

        @Override
        public View createView(int index, ViewGroup container) {

            // Each entry must be a UIDynamicLead or this cast fails. Leads of any type other than
            // game, link or program get no click handler.
            final UIDynamicLead lead = (UIDynamicLead) getEntry(index);
            View view = getInflater().inflate(R.layout.item_dynamic_leads_pager, container, false);
            if (lead.getDynamicLeadType() == UIDynamicLead.DynamicLeadType.TYPE_GAME) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            TrackingEvents.trackGameClick(lead.getGame(), "HOME");
                            listener.onGameClicked(lead.getGame());
                        }
                    }
                });
            } else if (lead.getDynamicLeadType() == UIDynamicLead.DynamicLeadType.TYPE_LINK) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            TrackingEvents.trackHomeLink(lead.getTitle());
                            // A link lead becomes a target built with TargetSpec.parse(null),
                            // whose URL is then set to the lead's link.
                            TargetSpec target = TargetSpec.parse(null);
                            target.setUrl(lead.getLink());
                            listener.onEntryClicked(target);
                        }
                    }
                });
            } else if (lead.getDynamicLeadType() == UIDynamicLead.DynamicLeadType.TYPE_PROGRAM) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            TrackingEvents.trackProgram(lead.getProgram(), "CLICK", "HOME");
                            listener.onProgramClicked(lead.getProgram());
                        }
                    }
                });
            }
            ImageRequest request = ImageRequest.forView(imageLoader,
                    lead.getPrimaryImage(),
                    view.findViewById(R.id.image));
            // Both caches are off, so every page that is created fetches its image again.
            request.memCacheMode = ImageRequest.CacheMode.DISABLED;
            request.diskCacheMode = ImageRequest.CacheMode.DISABLED;
            ImageFetcher.getInstance().load(request);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so swapped items always show fresh views.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            List<? extends UIEntry> items1 = getItems();
            // An empty or null list gives 0 pages, so no page is created and getEntry's null
            // result is not cast.
            return items1 != null && items1.size() > 0 ? items1.size() * loopFactor : 0;
        }

        public UIEntry getEntry(int position) {
            List<? extends UIEntry> items1 = getItems();
            // Modulo maps a looped position onto a real item; with 3 items, position 1501 gives
            // 1501 % 3 = 2, the third item.
            return items1 != null && items1.size() > 0 ? items1.get(position % items1.size()) : null;
        }

        @Override
        public int getPageCount() {
            List<? extends UIEntry> items1 = getItems();
            // Reports the real item count only when there are at least two items; a single lead or
            // an empty list gives 0.
            return items1 != null && items1.size() > 1 ? items1.size() : 0;
        }
    }

}
