/*
 * Finds the WebView with id web in a view during initialization and exposes it and its settings.
 * resetState drops the web view, so the next refresh looks it up again. When the superclass finds
 * no content view, the web view serves as the content view.
 */
package com.garlavo.app.core.ui.widgets;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlavo.app.core.R;

public class WebViewHolder extends EmptyContentController implements WebHost {

    private WebView webView;

    public WebViewHolder(View view) {
        super(view);
    }

    @Override
    protected void onViewInitialized(View source) {
        super.onViewInitialized(source);
        webView = findWebView(source);
    }

    @Override
    protected void resetState() {
        super.resetState();
        webView = null;
    }

    @Override
    protected View findContentView(View view) {
        View contentView = super.findContentView(view);
        if (contentView == null)
            contentView = findWebView(view);
        return contentView;
    }

    protected WebView findWebView(View view) {
        // If the view with that id is not a WebView, the cast throws ClassCastException.
        return (WebView) view.findViewById(R.id.web);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns null until a web view has been found.
     */
    public WebSettings getWebSettings() {
        WebView webView = getWebView();
        return webView != null ? webView.getSettings() : null;
    }
}
