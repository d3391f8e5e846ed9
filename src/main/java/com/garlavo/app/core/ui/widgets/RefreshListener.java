/*
 * Callback for refresh requests from a pull gesture, with a smooth-scroll hint.
 */
package com.garlavo.app.core.ui.widgets;

public interface RefreshListener {

    void onRefreshRequested(boolean smoothScroll);
}
