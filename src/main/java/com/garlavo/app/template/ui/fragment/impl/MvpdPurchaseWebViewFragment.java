/*
 * Runs the purchase and login flow for the stored provider inside a WebView. On view creation it
 * builds a V5Mvpd from the stored id, asks the presenter for provider info, and loads the redirect
 * URL with a JavaScript bridge named "AndroidFunction". The page calls the bridge's
 * WebViewCallback, and the result is posted to the handler's thread. On success the cookies are
 * synced and the subscription loaded. On failure the parent MvpdSignInMasterFragment's
 * onLoginFailed is called. The progress bar follows onLoadingChanged, which is called both by the
 * presenter callbacks and by the WebViewHelper listener registered in onViewCreated.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.template.R;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.ViewUtils;

public class MvpdPurchaseWebViewFragment extends TigoBaseFragment implements WebViewHelper.LoadingListener {

    private WebView webView;
    MvpdSignInPresenter presenter;
    private ProgressBar loadingBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // WebView remote debugging exists from API 19 and is switched on only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_mvpd_sign_in_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.signin_webview);
        loadingBar = (ProgressBar) view.findViewById(R.id.signin_webview_loading);
        // Passes this fragment as the LoadingListener, so onLoadingChanged also receives
        // WebViewHelper's loading changes.
        WebViewHelper.setupWebView(getActivity(), webView, this);
        // Only the id is set on this V5Mvpd, taken from the id APIManager has stored; the purchase
        // start is tracked as soon as the request is made, not when it returns.
        V5Mvpd mvpd = new V5Mvpd();
        mvpd.setId(APIManager.getDefault().getStoredMvpdId());
        presenter.loadProviderInfo(mvpd, true, loginCallback);
        TrackingEvents.trackPurchaseStart(mvpd.getId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, createLoginCallback's success path finds presenter null and stops.
        presenter.release();
        presenter = null;
    }

    private final FlaggedListener<V5ProviderInfo> loginCallback = new FlaggedListener<V5ProviderInfo>() {
        @Override
        public void onStart2(TaskState state) {
            onLoadingChanged(true);
        }

        @Override
        public void onError(TaskState state) {
            onLoadingChanged(false);
            TrackingEvents.trackError("PURCHASE_ERROR", state.toString());
            Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent") , Toast.LENGTH_LONG).show();
            notifyAdvertisementRequested();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onResult(V5ProviderInfo info, TaskState state) {
            onLoadingChanged(false);
            // Nothing loads if the view is gone, the info is null or the redirect URL is empty,
            // and the progress bar stays hidden.
            if (webView != null && info != null && !TextUtils.isEmpty(info.getRedirectUrl())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAcceptThirdPartyCookies exists only from API 21, hence the version check
                    // and the TargetApi annotation.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                // Cookies for the configured "nl.service.mvpd" server are restored before the page
                // loads; AndroidFunction syncs them for the same server after success.
                WebViewHelper.restoreCookies(ConfigManager.ConfigAccess.getParam("nl.service.mvpd","server"));
                webView.stopLoading();
                // Interfaces added to a WebView become visible to JavaScript only after the next
                // page load, so the bridge is added before loadUrl.
                webView.addJavascriptInterface(new AndroidFunction(createLoginCallback()), "AndroidFunction");
                webView.loadUrl(info.getRedirectUrl());
            }
        }
    };

    private ServiceCallback createLoginCallback() {
        return new ServiceCallback() {
            @Override
            public void notifySuccess(String type, String errorCode, String message) {
                // A success arriving after onDetach is ignored, because the presenter has been
                // released and set to null.
                if (presenter == null) {
                    return;
                }
                onLoadingChanged(false);
                presenter.loadSubscription(new FlaggedListener<UISubscription>() {
                    @Override
                    public void onStart2(TaskState state) {
                        onLoadingChanged(true);
                    }

                    @Override
                    public void onResult(final UISubscription subscription, TaskState state) {
                        onLoadingChanged(false);
                        // A null subscription goes through this listener's own onError path.
                        if (subscription == null) {
                            onError(state);
                            return;
                        }
                        // A subscription without access only gets a toast; the flow still moves on
                        // to notifyAdvertisementRequested.
                        if (!subscription.hasSubscription()) {
                            Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.android.noaccessaftermvpdloginmsgkey") , Toast.LENGTH_LONG).show();
                        }
                        notifyAdvertisementRequested();
                    }

                    @Override
                    public void onError(TaskState state) {
                        onLoadingChanged(false);
                        Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.android.noaccessaftermvpdloginmsgkey") , Toast.LENGTH_LONG).show();
                        // The parent's notifyAdvertisementRequested is posted through a new
                        // Handler on the current thread's looper rather than called inline.
                        if (getParentFragment() instanceof MvpdSignInMasterFragment) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((MvpdSignInMasterFragment) getParentFragment()).notifyAdvertisementRequested();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String type, String errorCode, String message) {
                // The three parts are joined into one string for tracking and logging; null parts
                // appear as "null".
                TrackingEvents.trackError("LOGIN_ERROR",
                        "type:" + type + "/errorCode:" + errorCode + "/message:" + message);
                Log.d("MVPD_LOGIN", "Step3 Error: type:" + type + "/errorCode:" + errorCode + "/message:" + message);
                Log.d("MVPD_LOGIN", "--------------Step 3 done--------------");
                // The page's message is toasted only when it is non-empty, and the parent is told
                // only if it is a MvpdSignInMasterFragment.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                if (getParentFragment() instanceof MvpdSignInMasterFragment) {
                    ((MvpdSignInMasterFragment) getParentFragment()).onLoginFailed();
                }
            }
        };
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        ViewUtils.setVisible(loadingBar, isLoading);
    }

    /**
     * Bridge object exposed to page JavaScript; the handler is created on the thread that delivers
     * the provider result.
     */
    private class AndroidFunction {

        private ServiceCallback callback;
        private Handler handler;

        public AndroidFunction(ServiceCallback callback) {
            this.callback = callback;
            handler = new Handler();
        }

        /**
         * WebView calls JavascriptInterface methods on its own background thread, so each branch
         * posts the work to the handler instead of touching views here.
         */
        @JavascriptInterface
        public void WebViewCallback(final String type,
                                    final String status,
                                    final String errorCode,
                                    final String message) {
            // Only a status equal to "success", ignoring case, counts as success; any other value,
            // null included, takes the failure branch.
            if ("success".equalsIgnoreCase(status)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cookies are synced before notifySuccess, so the subscription load that
                        // follows runs after the sync.
                        WebViewHelper.syncCookies(ConfigManager.ConfigAccess.getParam("nl.service.mvpd","server"));
                        if (callback != null) {
                            callback.notifySuccess(type, errorCode, message);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.notifyFailure(type, errorCode, message);
                        }
                    }
                });
            }
        }
    }
}
