/*
 * Hosts a web page in a WebView with a progress bar and an optional back/forward/stop/refresh bar.
 * The options are resolved in onCreate, either as a TargetOptions passed through newInstance (mode
 * 1) or, in mode 0, built from a menu config node in the arguments with flags 1 and 4 preset.
 * onViewCreated binds the views, configures the WebView from those options and loads the options'
 * URL. The web client and the chrome client drive the progress bar and the NavigationBar through
 * showLoading, hideLoading and updateProgress. isReady routes back presses into the WebView
 * history unless flag 2 is set.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.app.core.ui.widgets.WebViewHolder;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.ui.util.ViewUtils;

public class BrowserFragment extends TigoBaseFragment
{
    /**
     * Argument key whose value selects where the options come from: 1 means they are stored
     * serialized under BROWSER_OPTIONS, and an absent key (0) means they are built from the menu
     * config node.
     */
    private static final String PARAMS_MODE = "com.garlavo.app.template.ui.fragment" +
            ".impl.BrowserFragment.intent.extra.PARAMS_MODE";

    private static final String BROWSER_OPTIONS = "com.garlavo.app.template.ui" +
            ".fragment.impl.BrowserFragment.intent.extra.BROWSER_OPTIONS";

    private WebViewHolder webViewHolder;

    private ProgressBar progressBar;

    private NavigationBar navigationBar;

    private TargetSpec.TargetOptions browserOptions;

    /**
     * Sets mode 1 so that resolveOptions reads these options back from the arguments instead of
     * building them from a menu node.
     */
    public static BrowserFragment newInstance(TargetSpec.TargetOptions options)
    {
        BrowserFragment fragment = new BrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PARAMS_MODE, 1);
        arguments.putSerializable(BROWSER_OPTIONS, options);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolved here, before any view exists, because bindViews and configureWebView read its
        // flags during onViewCreated.
        browserOptions = resolveOptions();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        String url = browserOptions.getUrl();
        // Loads only after bindViews has installed both clients, so this first load already drives
        // the progress bar and the navigation controls.
        webViewHolder.getWebView().loadUrl(url);
    }

    private void bindViews(View view)
    {
        webViewHolder = new WebViewHolder(view);
        configureWebView(webViewHolder.getWebView(), webViewHolder.getWebSettings());
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Matches the 0–100 range that WebChromeClient.onProgressChanged reports.
        progressBar.setMax(100);

        navigationBar = new NavigationBar(view, webViewHolder.getWebView());
        // Flag 2 shows the navigation bar. The same flag makes isReady leave back presses to the
        // base class instead of the page history.
        navigationBar.setNavigationVisible(browserOptions.hasFlags(2));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView, WebSettings webSettings)
    {
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(chromeClient);

        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings.setDomStorageEnabled(true);

        // Flag 1 turns on zoom, wide viewport and overview mode together, so wide pages are zoomed
        // out to fit the screen. Without it all three stay off.
        boolean desktopPage = browserOptions.hasFlags(1);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(desktopPage);
        webSettings.setUseWideViewPort(desktopPage);
        webSettings.setLoadWithOverviewMode(desktopPage);
    }

    @Override
    public void onDestroyView()
    {
        webViewHolder = null;
        super.onDestroyView();
    }

    // === BACK PRESS SUPPORT =============================================================

    @Override
    public boolean isReady()
    {
        boolean handled;
        // Returns true when the back press has been handled. If flag 2 is set or there is no
        // history, the base class decides. Otherwise the fragment steps back one page and consumes
        // the event; for example, with flag 2 unset and two pages visited, back returns to the
        // first page.
        if (browserOptions.hasFlags(2)
                || !webViewHolder.getWebView().canGoBack())
        {
            handled = super.isReady();
        }
        else
        {
            webViewHolder.getWebView().goBack();
            handled = true;
        }
        return handled;
    }

    // === PROGRESS BAR CONTROL ===========================================================

    private final WebViewClient webClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Each page start enables stop, shows the spinner and rereads whether forward and back
            // are possible.
            showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl)
        {
            // A load error ends the loading state in the same way a finished page does.
            hideLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            hideLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is loaded in this same WebView. Returning true tells WebView that the URL
            // has been handled here.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Protected so that a subclass can supply a different client; configureWebView installs
     * whatever this method returns.
     */
    protected WebViewClient getWebViewClient()
    {
        return webClient;
    }

    /**
     * The null checks let client callbacks run even before bindViews has assigned these views.
     */
    protected void showLoading()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (navigationBar != null)
        {
            navigationBar.updateControls(true);
        }
    }

    protected void hideLoading()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }

        if (navigationBar != null)
        {
            navigationBar.updateControls(false);
        }
    }

    /**
     * Package-visible so the chrome client can call it. newProgress is 0–100, which matches
     * setMax(100).
     */
    void updateProgress(int progress)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(progress);
        }
    }

    private final WebChromeClient chromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // do nothing here.
        }
    };

    // === METHODs FOR BUNDLE ==============================================================

    private TargetSpec.TargetOptions resolveOptions()
    {
        TargetSpec.TargetOptions options;
        Bundle arguments = getArguments();
        // A missing key defaults to 0, which selects the menu-driven path.
        int mode = arguments.getInt(PARAMS_MODE, 0);
        if (mode == 0)
        {
            options = new TargetSpec.TargetOptions();
            // Pages opened from a menu start with flags 1 and 4 before the browser node is parsed
            // into the same options.
            options.addFlags(1);
            options.addFlags(4);
            // Read with a plain get and a cast, so a non-ConfigNode value under this key throws
            // ClassCastException. If there is no menu node, no URL is set.
            ConfigNode menu = (ConfigNode) arguments.get("com.garlavo.core.intent.extra.MENU");
            if (menu != null)
            {
                options.setUrl(menu.getChildByName("url"));
                options.parseOptions(menu.getChildByName("browser"));
            }
        }
        else
        {
            options = (TargetSpec.TargetOptions) arguments.getSerializable(BROWSER_OPTIONS);
        }
        return options;
    }

    // === CLASS VIEW HOLDER FOR NAVIGATION CONTROLS ======================================

    private static class NavigationBar
    {
        final WebView webView;

        final View stopButton;

        final View loadingView;

        final View refreshButton;

        final View forwardButton;

        final View backwardButton;

        final View navigationLayout;

        /**
         * Looks up the navigation views in the fragment root. updateControls and
         * setNavigationVisible use them directly, so the layout must contain all of these ids.
         */
        NavigationBar(View rootView, WebView webView)
        {
            this.webView = webView;
            stopButton = rootView.findViewById(R.id.stop);
            loadingView = rootView.findViewById(R.id.loading);
            refreshButton = rootView.findViewById(R.id.refresh);
            forwardButton = rootView.findViewById(R.id.forward);
            backwardButton = rootView.findViewById(R.id.backward);
            navigationLayout = rootView.findViewById(R.id.navigation);

            ViewUtils.setOnClick(stopButton, clickListener);
            ViewUtils.setOnClick(refreshButton, clickListener);
            ViewUtils.setOnClick(forwardButton, clickListener);
            ViewUtils.setOnClick(backwardButton, clickListener);
            // Starts idle: stop is disabled, refresh is shown and the spinner is hidden.
            updateControls(false);
        }

        void setNavigationVisible(boolean visible)
        {
            navigationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Swaps stop and spinner for refresh depending on the loading state. It also rereads the
         * history so forward and back are enabled only when the WebView can move that way.
         */
        void updateControls(boolean showingLoading)
        {
            stopButton.setEnabled(showingLoading);
            loadingView.setVisibility(showingLoading ? View.VISIBLE : View.GONE);
            refreshButton.setVisibility(!showingLoading ? View.VISIBLE : View.GONE);

            forwardButton.setEnabled(webView.canGoForward());
            backwardButton.setEnabled(webView.canGoBack());
        }

        private final View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One listener serves all four buttons and dispatches on the clicked view's id.
                switch (v.getId())
                {
                    case R.id.stop:
                        webView.stopLoading();
                        break;

                    case R.id.refresh:
                        webView.reload();
                        break;

                    case R.id.forward:
                        webView.goForward();
                        break;

                    case R.id.backward:
                        webView.goBack();
                        break;

                    default:
                        break;
                }
            }
        };
    }

}
