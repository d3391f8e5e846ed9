package com.garlavo.app.core.service.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.engine.application.config2.ConfigManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * The webview help class
 */
public class WebViewHelper {

    /**
     * setup the webview use default settings
     *
     * @param context     the context
     * @param webView     is the target webview
     * @param onWebStatus is the webstatus event listener
     */
    public static void setupWebView(Context context, WebView webView, final LoadingListener onWebStatus) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // set web view client
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every navigated URL instead of
                // handing it to an external app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onWebStatus is dereferenced in both page callbacks without a null check, so
                // callers must always pass a listener.
                onWebStatus.onLoadingChanged(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onWebStatus.onLoadingChanged(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        webView.setWebViewClient(client);
        // set web chrome client
        WebChromeClient chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Focus is requested so the page can take keyboard input, such as login form fields,
        // without an extra tap.
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
    }

    /**
     * clear all cookies of the webview cookie manager
     */
    public static synchronized void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * extract host from the specify url
     *
     * @param url is the input source data
     * @return the host part of the url
     * @throws URISyntaxException if the input param url is error syntax
     */
    public static String extractHost(String url) throws URISyntaxException {
        URI uri = new URI(url);
        // getHost returns null for URIs without an authority part, such as relative paths or
        // "mailto:" links.
        return uri.getHost();
    }

    /**
     * move the webview cookies of the url into the http client cookie cache,
     * then clear the webview cookies
     *
     * @param url is the cookie host address
     */
    public static void syncCookies(String url) {
        // If the URL cannot be parsed the host stays null and the cookies are still copied, just
        // without a domain.
        String host = null;
        try {
            host = extractHost(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        List<Cookie> cookies = new ArrayList<Cookie>(16);
        String cookiesStr = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookiesStr)) {
            StringTokenizer cookieSegmentTokenizer = new StringTokenizer(cookiesStr, ";");
            while (cookieSegmentTokenizer.hasMoreTokens()) {
                String cookieSegment = cookieSegmentTokenizer.nextToken();
                // The segment is split at the first "=" only, so a value that itself contains "="
                // is kept whole.
                int separatorIndex = cookieSegment.indexOf('=');
                String name = separatorIndex < 0 ? cookieSegment : cookieSegment.substring(0, separatorIndex);
                if (name != null) name = name.trim();
                if (name != null && name.length() != 0) {
                    String value = null;
                    if (separatorIndex >= 0) {
                        value = cookieSegment.substring(separatorIndex + 1);
                        if (value != null) value = value.trim();
                        // An empty or blank value is stored as null rather than as an empty
                        // string.
                        if (value != null && value.length() == 0) {
                            value = null;
                        }
                    }
                    BasicClientCookie cookie = new BasicClientCookie(name, value);
                    cookie.setDomain(host);
                    cookies.add(cookie);
                }
            }
            if (!cookies.isEmpty()) {
                CacheHttpClient.addCookies(cookies);
            }
            // This clears every WebView cookie, not just those of this URL, and only when the URL
            // had cookies to copy.
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * copy the cached cookies of the url host into the webview cookie manager
     *
     * @param url is the url string address
     */
    public static void restoreCookies(String url) {
        try {
            String host = WebViewHelper.extractHost(url);
            List<Cookie> cookies = CacheHttpClient.getCookies(host);
            if (!cookies.isEmpty()) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                Iterator<Cookie> iterator = cookies.iterator();
                while (iterator.hasNext()) {
                    Cookie cookie = iterator.next();
                    // Cookies are set on the bare host rather than the full URL; a null domain is
                    // written out as the text "null".
                    cookieManager.setCookie(host, cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * whether MVPD purchase is enabled in the configuration
     */
    public static boolean isMvpdPurchaseEnabled() {
        // The key spelling "enableMVPDPurchse" must match the configuration entry exactly.
        String result = ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "enableMVPDPurchse");
        // A missing entry, or any value other than a case-insensitive "true", disables purchase.
        return !TextUtils.isEmpty(result) && Boolean.parseBoolean(result);
    }

    public interface LoadingListener {
        void onLoadingChanged(boolean loading);
    }

}
