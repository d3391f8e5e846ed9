/*
 * Drives the MVPD sign-in flow by running service calls on background ResultTasks and reporting
 * results through ResultCallbacks. One field holds the latest task of each kind: the provider
 * list, the provider info, and the subscription. Each load method destroys the earlier task of
 * that kind before starting a new one. ProviderInfoTask and SimpleProviderInfoTask share the
 * providerInfoTask field. authenticate is the exception: it calls mvpdService.login directly,
 * without a task. mvpdService is set after construction by MvpdSignInPresenterMembersInjector.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.injection.MvpdService;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInProviderFragment;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.services.NLSException;
import com.garlavo.services.response.NLSSubscriptionsResponse;

import java.util.ArrayList;
import java.util.List;

public class MvpdSignInPresenter extends BaseLoader {

    /**
     * Null until injectMembers runs; every task and authenticate use it.
     */
    MvpdService mvpdService;

    ProvidersTask providersTask;

    /**
     * Holds either a ProviderInfoTask or a SimpleProviderInfoTask, so starting one kind cancels a
     * running task of the other kind.
     */
    ProviderInfoTask providerInfoTask;

    SubscriptionTask subscriptionTask;

    public MvpdSignInPresenter(Context context, LoaderState loaderState) {
        super(context, loaderState);
    }

    public void loadProviders(ResultCallback<List<MvpdSignInProviderFragment.ProviderItem>> callback) {
        if (providersTask != null) providersTask.destroy();
        providersTask = new ProvidersTask(callback);
        providersTask.execute();
    }

    public void loadProviderInfo(V5Mvpd mvpd, boolean isSignIn, ResultCallback<V5ProviderInfo> callback) {
        // If mvpd is null, nothing starts and the callback is never invoked.
        if (mvpd != null) {
            createDefaultOptions();
            providerInfoTask = new ProviderInfoTask(mvpd, isSignIn, callback);
            providerInfoTask.execute();
        }
    }

    public void loadSimpleProviderInfo(V5Mvpd mvpd, ResultCallback<V5ProviderInfo> callback) {
        if (mvpd != null) {
            createDefaultOptions();
            providerInfoTask = new SimpleProviderInfoTask(mvpd, callback);
            providerInfoTask.execute();
        }
    }

    public void authenticate(V5ProviderInfo providerInfo, WebView webView, ServiceCallback serviceCallback) {
        // Runs on the calling thread and answers through serviceCallback, not through a
        // ResultTask.
        mvpdService.login(providerInfo, webView, serviceCallback);
    }

    public void loadSubscription(ResultCallback<UISubscription> callback) {
        // A null callback makes this a no-op, and any running subscription task is left untouched.
        if (callback != null) {
            if (subscriptionTask != null) subscriptionTask.destroy();
            subscriptionTask = new SubscriptionTask(callback);
            subscriptionTask.execute();
        }
    }


    // Cancels the running provider info task, if any.
    public void createDefaultOptions() {
        if (providerInfoTask != null) providerInfoTask.destroy();
    }

    private class ProviderInfoTask extends TaskContext.ResultTask<V5ProviderInfo> {
        protected V5Mvpd mvpd;
        private boolean isSignIn;

        @Override
        protected V5ProviderInfo loadData() {
            return fetchProviderInfo();
        }

        public ProviderInfoTask(V5Mvpd mvpd, boolean isSignIn, ResultCallback<V5ProviderInfo> resultCallback) {
            super(resultCallback);
            this.mvpd = mvpd;
            this.isSignIn = isSignIn;
        }

        protected V5ProviderInfo fetchProviderInfo() {
            // When isSignIn is true, this asks for purchase info; when it is false, it asks for
            // provider info.
            return isSignIn ? mvpdService.getPurchaseInfo2(mvpd) : mvpdService.getProviderInfo2(mvpd);
        }


    }

    /**
     * Passes false for isSignIn, but overrides fetchProviderInfo, so the flag has no effect and
     * the register info call is always used.
     */
    private class SimpleProviderInfoTask extends ProviderInfoTask {

        @Override
        protected V5ProviderInfo loadData() {
            return fetchProviderInfo();
        }

        public SimpleProviderInfoTask(V5Mvpd mvpd, ResultCallback<V5ProviderInfo> resultCallback) {
            super(mvpd, false, resultCallback);
        }

        @Override
        protected V5ProviderInfo fetchProviderInfo() {
            return mvpdService.getRegisterInfo2(mvpd);
        }
    }

    private final class ProvidersTask extends TaskContext.ResultTask<List<MvpdSignInProviderFragment.ProviderItem>> {

        @Override
        protected List<MvpdSignInProviderFragment.ProviderItem> loadData() {
            return fetchProviders();
        }

        public ProvidersTask(ResultCallback<List<MvpdSignInProviderFragment.ProviderItem>> resultCallback) {
            super(resultCallback);
        }

        protected List<MvpdSignInProviderFragment.ProviderItem> fetchProviders() {
            List<V5Mvpd> infos = mvpdService.getAvailableMvpds();
            // Returns null, not an empty list, when the service gives null or no MVPDs.
            List<MvpdSignInProviderFragment.ProviderItem> items = null;
            if (infos != null && !infos.isEmpty()) {
                items = new ArrayList<MvpdSignInProviderFragment.ProviderItem>();
                for (V5Mvpd info : infos) {
                    // Wraps each MVPD in the same order and with the same first argument, 1.
                    MvpdSignInProviderFragment.ProviderItem item = new MvpdSignInProviderFragment.ProviderItem(1, info);
                    items.add(item);
                }
            }

            return items;
        }
    }

    private final class SubscriptionTask extends TaskContext.ResultTask<UISubscription> {

        @Override
        protected UISubscription loadData() {
            return fetchSubscription();
        }

        public SubscriptionTask(ResultCallback<UISubscription> resultCallback) {
            super(resultCallback);
        }

        protected UISubscription fetchSubscription() {
            UISubscription uiSubscription = new UISubscription();

            try {
                // Runs on the task's loading thread; only the logging below is moved to the main
                // thread.
                final NLSSubscriptionsResponse response = APIManager.getDefault().mvpdSubscription();
                // Posting to the main looper makes the log lines run later and out of step with
                // the returned result.
                Handler mainLooper = new Handler(Looper
                        .getMainLooper());
                // Logs the raw subscription response on the main thread.
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MVPD_LOGIN", "Step4:");
                        String data = response != null ? response.getRawData() : null;
                        if (data != null){
                             // Strips carriage returns, newlines and tabs so that the raw data
                             // logs as one line.
                             data = data.replace("\r", "").replace("\n", "").replace("\t", "");
                            Log.d("MVPD_LOGIN", data);
                        }
                        Log.d("MVPD_LOGIN", "--------------Step 4 done\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    }
                });
                // A null response leaves code null and hasSubscription false, so isNoAccess also
                // returns false.
                if (response != null) {
                    uiSubscription.setCode(response.getCode());
                    // The flag only checks for a non-null value; its contents are not inspected.
                    uiSubscription.setHasSubscription(response.getMvpdSubs() != null);
                }

            } catch (NLSException e) {
                // The failure is swallowed; the caller gets the empty default subscription, not an
                // error.
                e.printStackTrace();
            }
            return uiSubscription;
        }
    }
}
