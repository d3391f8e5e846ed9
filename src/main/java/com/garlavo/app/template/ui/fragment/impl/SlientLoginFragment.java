/*
 * Tries a background sign-in with one configured provider when no device is linked. onViewCreated
 * creates a WebView and asks the presenter for the provider list. providersCallback picks the item
 * whose trimmed id equals the "silentLoginMVPD" param, and startSilentLogin sets up the WebView
 * and loads that provider's info. providerCallback then passes the info and the WebView to
 * presenter.authenticate. On success the login is recorded with APIManager and the subscription is
 * loaded. The fragment's own view is an empty FrameLayout; the WebView is never added to it.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;

import java.util.List;

public class SlientLoginFragment extends TigoBaseFragment {
    /**
     * Not assigned in this class and used from onViewCreated on, so it has to be set before the
     * view is created.
     */
    MvpdSignInPresenter presenter;
    private V5Mvpd mvpd;
    /**
     * Created in onViewCreated; setupWebView and authenticate both use this same instance.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = new WebView(getActivity());
        // setFlag(false) marks that no provider list has arrived yet; onResult sets it back to
        // true.
        presenter.loadProviders(providersCallback.setFlag(false));
    }

    private final FlaggedListener<List<MvpdSignInProviderFragment.ProviderItem>> providersCallback = new FlaggedListener<List<MvpdSignInProviderFragment.ProviderItem>>() {
        @Override
        public void onStart2(TaskState state) {

        }

        @Override
        public void onResult(List<MvpdSignInProviderFragment.ProviderItem> result, TaskState state) {
            setFlag(true);
            // Nothing happens if a device is already linked or the list is null or empty.
            if (!APIManager.getDefault().isDeviceLinking() && result != null && !result.isEmpty()) {
                String id = ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "silentLoginMVPD");
                for (MvpdSignInProviderFragment.ProviderItem item : result) {
                    // Items with a null mvpd or id are skipped. Only the provider id is trimmed,
                    // so " abc " matches a config value "abc". The loop stops at the first match.
                    if (item != null && item.mvpd != null && item.mvpd.getId() != null && item.mvpd.getId().trim().equals(id)) {
                        mvpd = item.mvpd;
                        startSilentLogin();
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(TaskState state) {

        }
    };


    private final FlaggedListener<V5ProviderInfo> providerCallback = new FlaggedListener<V5ProviderInfo>() {
        @Override
        public void onStart2(TaskState state) {
        }

        @Override
        public void onResult(V5ProviderInfo result, TaskState state) {
            // Each provider-info result starts authentication with a new login listener.
            presenter.authenticate(result, webView, createLoginListener());
        }

        @Override
        public void onError(TaskState state) {

        }
    };


    private void startSilentLogin() {
        if (mvpd != null) {
            WebViewHelper.setupWebView(getActivity(), webView, new WebViewHelper.LoadingListener() {

                @Override
                public void onLoadingChanged(boolean isStart) {

                }
            });
            presenter.loadProviderInfo(mvpd, false, providerCallback);
        }
    }

    private ServiceCallback createLoginListener() {
        return new ServiceCallback() {
            @Override
            public void notifySuccess(String userName, String password, String subscriptionInfo) {
                // Records the returned credentials and subscription info, with null as the fourth
                // argument.
                APIManager.getDefault().mvpdLoginSuccess(userName, password, subscriptionInfo, null);
                // Listener ignores the subscription result and any error.
                presenter.loadSubscription(new FlaggedListener<UISubscription>() {
                    @Override
                    public void onStart2(TaskState state) {

                    }

                    @Override
                    public void onResult(UISubscription result, TaskState state) {

                    }

                    @Override
                    public void onError(TaskState state) {

                    }
                });
            }

            @Override
            public void notifyFailure(String requestor, String resource, String errorCode) {

            }
        };
    }
}
