/*
 * Runs a provider sign-in inside a WebView and then checks what the signed-in account may watch.
 * newInstance packs the provider info, an autoplay flag and an optional game into the arguments.
 * onCreate reads the provider info, and onViewCreated asks the presenter to authenticate with a
 * callback built by createMvpdCallback. On success that callback loads the subscription. The
 * result then either notifies the parent fragment or, for a purchase, has providerCallback reload
 * the WebView with a redirect URL and an AndroidFunction JavaScript bridge. The bridge feeds its
 * results into a fresh callback of the same kind, and the progress bar and presenter are shared by
 * all these callbacks.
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

import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.template.R;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.ViewUtils;

/**
 * Implements LoadingListener so that onLoadingChanged can be given to WebViewHelper, which toggles
 * the progress bar while pages load.
 */
public class MvpdSignInWebViewFragment extends TigoBaseFragment
        implements WebViewHelper.LoadingListener
{

    /**
     * Not assigned in this class and must be set before onViewCreated runs. onDetach clears it,
     * and the success callback returns early once it is null.
     */
    MvpdSignInPresenter presenter;

    public static MvpdSignInWebViewFragment newInstance(V5ProviderInfo providerInfo, boolean autoPlay)
    {
        // Passes no game, so the free-needs-register branch of the subscription result can never
        // apply.
        return newInstance(providerInfo, autoPlay, null);
    }

    public static MvpdSignInWebViewFragment newInstance(V5ProviderInfo providerInfo, boolean autoPlay, UIGame game)
    {
        MvpdSignInWebViewFragment fragment = new MvpdSignInWebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ArgumentProviderInfo", providerInfo);
        arguments.putBoolean("ArgumentAutoPlayAfterLogin", autoPlay);
        // The game is stored only when given. Reading "ArgumentGame" later returns null in both
        // cases.
        if (game != null)
        {
            arguments.putSerializable("ArgumentGame", game);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on remote debugging of WebView content only on KitKat or later and only for
        // debuggable builds. The call is static, so it covers every WebView in the process.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_mvpd_sign_in_webview, container, false);
    }

    private WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.signin_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.signin_webview_loading);

        // Passing this as the LoadingListener makes page loads show and hide the progress bar
        // through onLoadingChanged.
        WebViewHelper.setupWebView(getActivity(), webView, this);

        Log.d("MVPD_LOGIN", "--------------MVPD Login Flow: Step 2--------------");
        Log.d("MVPD_LOGIN", "Step2: call " + providerInfo.getRedirectUrl());
        // providerInfo was read in onCreate, which runs before onViewCreated. The callback passed
        // here starts the flow that ends in the subscription check.
        presenter.authenticate(providerInfo, webView, createMvpdCallback());
        Log.d("MVPD_LOGIN", "--------------Step 2 done--------------");
    }

    private V5ProviderInfo providerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. Only the provider info is read here, while the game
        // is read later in the subscription result.
        providerInfo = (V5ProviderInfo) getArguments().getSerializable("ArgumentProviderInfo");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // release() runs before the field is cleared; a callback that arrives later checks
        // presenter for null.
        presenter.release();
        presenter = null;
    }

    /**
     * Each call returns a new callback. It is used once for the first authenticate and again for
     * every bridge that providerCallback installs, so a purchase page re-enters the same success
     * path.
     */
    private ServiceCallback createMvpdCallback()
    {
        return new ServiceCallback()
        {
            @Override
            public void notifySuccess(final String type, final String mvpdId, final String firstName)
            {
                Log.d("MVPD_LOGIN", "--------------MVPD Login Flow: Step 3--------------");
                Log.d("MVPD_LOGIN",    "Step3: type:" + type + "/mvpdId:" + mvpdId + "/firstName:" + firstName);
                Log.d("MVPD_LOGIN", "--------------Step 3 done--------------");
                // Hides the progress bar after the sign-in page; onStart2 of the subscription load
                // shows it again.
                onLoadingChanged(false);

                if (presenter == null)
                {
                    return;
                }
                // The subscription result picks one of three paths. An existing subscription
                // notifies the parent. With no subscription and purchase enabled, a purchase
                // starts for this mvpdId. Otherwise a no-access toast is shown and the parent is
                // notified.
                presenter.loadSubscription(new FlaggedListener<UISubscription>()
                {
                    @Override
                    public void onResult(UISubscription result, TaskState taskState)
                    {
                        onLoadingChanged(false);
                        if(result == null) {
                            // A null result is handled like a failed load: toast plus parent
                            // notification.
                            onError(taskState);
                            return;
                        }
                        if (result.hasSubscription())
                        {
                            if (getParentFragment() instanceof MvpdSignInMasterFragment)
                            {
                                // Posting runs the parent notification after this listener
                                // returns. The Handler is bound to the looper of the thread
                                // running onResult.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MvpdSignInMasterFragment) getParentFragment()).notifyAdvertisementRequested();
                                    }
                                });
                            }
                        }
                        else if(WebViewHelper.isMvpdPurchaseEnabled())
                        {
                            // Only the id is set. It is the mvpdId reported by the sign-in page,
                            // used to look up that provider's purchase redirect.
                            V5Mvpd mvpd = new V5Mvpd();
                            mvpd.setId(mvpdId);

                            if (getArguments() != null)
                            {
                                UIGame game = (UIGame) getArguments().getSerializable("ArgumentGame");
                                // A free game that needs registration skips the purchase. Any
                                // NMTBaseFragment parent is accepted here, which is broader than
                                // the MvpdSignInMasterFragment check in the other branches.
                                if (game != null && game.isFreeNeedRegister() && getParentFragment() instanceof NMTBaseFragment)
                                {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((NMTBaseFragment) getParentFragment()).notifyAdvertisementRequested();
                                        }
                                    });
                                    return;
                                }
                            }

                            // providerCallback then loads the returned redirect URL into this same
                            // WebView.
                            presenter.loadProviderInfo(mvpd, true, providerCallback);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.android.noaccessaftermvpdloginmsgkey"), Toast.LENGTH_LONG).show();
                            if(getParentFragment() instanceof MvpdSignInMasterFragment) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MvpdSignInMasterFragment) getParentFragment()).notifyAdvertisementRequested();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(TaskState taskState)
                    {
                        onLoadingChanged(false);

                        Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.android.noaccessaftermvpdloginmsgkey"), Toast.LENGTH_LONG).show();
                        if(getParentFragment() instanceof MvpdSignInMasterFragment) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((MvpdSignInMasterFragment) getParentFragment()).notifyAdvertisementRequested();
                                }
                            });
                        }
                    }

                    @Override
                    public void onStart2(TaskState taskState) {
                        onLoadingChanged(true);
                        Log.d("MVPD_LOGIN", "--------------MVPD Login Flow: Step 4--------------");
                    }
                });
            }

            @Override
            public void notifyFailure(String type, String errorCode, String message)
            {
                Log.d("MVPD_LOGIN", "--------------MVPD Login Flow: Step 3--------------");
                // Failures are tracked as LOGIN_ERROR and passed to the parent at once rather than
                // posted. The progress bar is left as it is.
                TrackingEvents.trackError("LOGIN_ERROR", "type:" + type + "/errorCode:" + errorCode + "/message:" + message);
                Log.d("MVPD_LOGIN", "Step3 Error: type:" + type + "/errorCode:" + errorCode + "/message:" + message);
                Log.d("MVPD_LOGIN", "--------------Step 3 done--------------");
                if(getParentFragment() instanceof MvpdSignInMasterFragment) {
                    ((MvpdSignInMasterFragment) getParentFragment()).onLoginFailed();
                }
            }
        };
    }

    /**
     * JavaScript bridge that providerCallback registers as "AndroidFunction". The loaded page
     * calls WebViewCallback to report the outcome of sign-in or purchase.
     */
    private class AndroidFunction
    {
        private Handler handler;
        private ServiceCallback callback;

        public AndroidFunction(ServiceCallback f1)
        {
            super();
            callback = f1;
            // The Handler binds to the looper of the constructing thread. JavascriptInterface
            // methods run on a WebView background thread, so posting moves the callbacks onto that
            // looper.
            handler = new Handler();
        }

        @JavascriptInterface
        public void WebViewCallback(final String type, final String status, final String errorOrMvpdId, final String firstName)
        {
            // Only "success", in any letter case, counts as success; any other status, null
            // included, is a failure. The third argument holds the mvpd id on success and the
            // error code on failure.
            if ("success".equalsIgnoreCase(status))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cookies are synced for the mvpd server before notifySuccess, so requests
                        // made from that callback see the session.
                        WebViewHelper.syncCookies(ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "server"));
                        if (callback != null)
                        {
                            callback.notifySuccess(type, errorOrMvpdId, firstName);
                        }
                    }
                });

            }
            else
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (callback != null)
                        {
                            // On failure the firstName slot is passed on as the message argument.
                            callback.notifyFailure(type, errorOrMvpdId, firstName);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean loading)
    {
        ViewUtils.setVisible(progressBar, loading);
    }

    private ProgressBar progressBar;


    /**
     * A single listener held in a field and reused for every provider-info load started from the
     * subscription result.
     */
    private final FlaggedListener<V5ProviderInfo> providerCallback = new FlaggedListener<V5ProviderInfo>() {
        @Override
        public void onStart2(TaskState taskState) {
            onLoadingChanged(true);
        }

        @Override
        public void onError(TaskState taskState) {
            onLoadingChanged(false);
            // A failed provider-info lookup is tracked as PURCHASE_ERROR, and a no-content toast
            // is shown.
            TrackingEvents.trackError("PURCHASE_ERROR", taskState.toString());
            Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent"), Toast.LENGTH_LONG).show();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onResult(V5ProviderInfo result, TaskState taskState) {
            onLoadingChanged(false);
            // Returns quietly if the view is gone, there is no result, or the redirect URL is
            // empty. The progress bar is already hidden by then.
            if(webView == null || result == null || TextUtils.isEmpty(result.getRedirectUrl())) {
                return;
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // setAcceptThirdPartyCookies exists only from Lollipop, hence the version check
                // and TargetApi.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            // Cookies for the configured mvpd server are restored before the page loads, so the
            // purchase page sees the session synced by the bridge.
            WebViewHelper.restoreCookies(ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "server"));

            // Stops the current page first. addJavascriptInterface only takes effect on the next
            // page load, so it must come before loadUrl.
            webView.stopLoading();
            webView.addJavascriptInterface(new AndroidFunction(createMvpdCallback()), "AndroidFunction");
            webView.loadUrl(result.getRedirectUrl());

            TrackingEvents.trackPurchaseStart(result.getMvpdId());
        }
    };

}
