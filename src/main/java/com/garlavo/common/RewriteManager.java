/*
 * Keeps one process-wide URL rewriter and tells registered listeners whenever it is replaced or
 * reports a change. Callers pass URLs to rewrite, which forwards them to the current rewriter and
 * falls back to a pass-through rewriter when none has been set. The manager attaches a single
 * DataSetObserver to whichever rewriter is current, and that observer passes each onChanged or
 * onInvalidated on to every RewriteObserver.
 */
package com.garlavo.common;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class RewriteManager {

    private static final RewriteManager instance = new RewriteManager();

    /**
     * The set holds observers weakly, so a RewriteObserver stays registered only while something
     * else still references it; adding the same observer twice keeps one entry.
     */
    private final Set<RewriteObserver> observers = Collections.newSetFromMap(new WeakHashMap<RewriteObserver, Boolean>());
    private final DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyObservers();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private RewriteManager() {
    }

    public static RewriteManager getInstance() {
        return instance;
    }

    public void addObserver(RewriteObserver observer) {
        observers.add(observer);
    }

    private Rewriter rewriter;

    /**
     * Detaches the shared observer from the old rewriter before attaching it to the new one, so
     * only the current rewriter can trigger notifications. Passing null makes the next rewrite
     * create the identity rewriter, and listeners are notified in every case.
     */
    public void setRewriter(Rewriter rewriter) {
        if (this.rewriter != null) {
            this.rewriter.removeObserver(observer);
        }

        this.rewriter = rewriter;
        if (rewriter != null) {
            rewriter.addObserver(observer);
        }
        notifyObservers();
    }

    public String rewrite(String url) {
        return getRewriter().rewrite(url);
    }

    private void notifyObservers() {
        for (RewriteObserver observer : observers) {
            observer.onRewriterChanged(this);
        }
    }

    private Rewriter getRewriter() {
        // Created lazily on first use, and registered like a set rewriter so that a later
        // setRewriter can detach from it.
        if (rewriter == null) {
            rewriter = new IdentityRewriter();
            rewriter.addObserver(observer);
        }
        return rewriter;
    }

    private class IdentityRewriter extends Rewriter {
        @Override
        public String rewrite(String url) {
            return url;
        }
    }

    public static abstract class Rewriter {

        private final DataSetObservable observable = new DataSetObservable();

        public abstract String rewrite(String url);

        /**
         * Register an observer to be notified of changes in the rewriter.
         */
        public void addObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        /**
         * Remove an observer from the notification list
         */
        public void removeObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    public interface RewriteObserver {
        void onRewriterChanged(RewriteManager manager);
    }
}
