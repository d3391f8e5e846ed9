/*
 * Keeps an ordered list of open pages, each with the uptime at which its entry was created and a
 * paused flag, and tells entries apart by name alone. add ignores an entry whose name is already
 * present, so each name appears at most once and a repeated start keeps the first entry and its
 * start time. removeByName takes out the first match and returns it, so the caller can still read
 * how long that page was open.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PageStack
{

    public static class PageEntry
    {

        public final String name;

        public final String category;

        private long startTime;

        private boolean paused = false;

        public PageEntry(String name, String category) {
            this.name = name;
            this.category = category;
            // uptimeMillis ignores wall-clock changes and does not advance during deep sleep, so
            // durations count awake time only.
            this.startTime = SystemClock.uptimeMillis();
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Whole seconds since the entry was created, truncated, so 2999 ms gives 2; the paused
         * flag does not stop this clock because startTime is never reset.
         */
        public long getDurationSeconds() {
            long now = SystemClock.uptimeMillis();

            return (now - startTime) / 1000;
        }

        @Override
        public boolean equals(Object o) {
            // Entries with the same name are equal whatever their category or start time, which
            // lets List.contains find an entry by name.
            return o != null && (o instanceof PageEntry)
                    ? name.equals(((PageEntry) o).name)
                    : super.equals(o);
        }

        @Override
        public String toString() {
            return name + " [" + startTime + ']';
        }
    }

    private List<PageEntry> pages = new ArrayList<>();

    public PageEntry get(int i) {
        return pages.get(i);
    }

    public void add(PageEntry pageEntry) {
        if (!contains(pageEntry)) {
            pages.add(pageEntry);
        }
    }

    public PageEntry removeByName(String name) {
        PageEntry page;

        for (int i = 0 ; i < pages.size() ; i++) {
            page = pages.get(i);

            if (page.name.equals(name)) {
                return pages.remove(i);
            }
        }

        return null;
    }

    public int size() {
        return pages.size();
    }

    public boolean contains(PageEntry pageEntry) {
        if (pages.contains(pageEntry)) {
            return true;
        } else {
            Iterator<PageEntry> iterator = pages.iterator();

            while (iterator.hasNext()) {
                if (iterator.next().name.equals(pageEntry.name)) {
                    return true;
                }
            }
        }

        return false;
    }
}
