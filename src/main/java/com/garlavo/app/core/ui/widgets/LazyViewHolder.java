/*
 * Runs a one-time setup hook on a view. The constructor and every refresh call reset the
 * initialized flag and then call onViewInitialized once, which is skipped when the view is null.
 * Subclasses extend resetState to drop what their hook found.
 */
package com.garlavo.app.core.ui.widgets;

import android.view.View;

public class LazyViewHolder {

    private final View view;
    private boolean initialized;

    public LazyViewHolder(View view) {
        this.view = view;
        // The hook runs inside this constructor, before any subclass constructor body.
        refresh();
    }

    public void refresh() {
        resetState();
        ensureInitialized();
    }

    protected void onViewInitialized(View view) {

    }

    protected void resetState() {
        initialized = false;
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            if (view != null)
                onViewInitialized(view);
        }
    }
}
