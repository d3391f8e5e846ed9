/*
 * Runs the MVPD sign-in flow inside a child-fragment container. On view creation it puts a
 * MvpdSignInProviderFragment into R.id.fragment_content. That child reports back through the
 * MvpdProviderCallback methods, which swap in a detail or web-view fragment on the back stack.
 * When a sign-in result string arrives, log schedules an MvpdLoginTask that parses it, records a
 * successful login with APIManager and then calls checkSubscription, which lets the presenter
 * decide between continuing, offering a purchase, or showing a no-access message. A device-linking
 * listener is registered in onViewCreated and unregistered in onDestroyView, and the presenter is
 * released and set to null in onDetach, so every presenter call must happen while the fragment is
 * attached.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.MvpdSignInInfo;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.helpers.BaseAlertDialog;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.template.R;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.asyncload.LoadError;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.security.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class MvpdSignInMasterFragment extends TigoBaseMasterFragment implements MvpdSignInProviderFragment.MvpdProviderCallback {

    /**
     * Kept as a field so that onDestroyView unregisters the same instance that
     * registerDeviceLinkingListener created.
     */
    private APIManager.OnDeviceLinkingChangedListener deviceLinkingListener;

    /**
     * Used by checkSubscription and its nested listeners; onDetach releases it and sets it to
     * null.
     */
    MvpdSignInPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mvpd_sign_in_master, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the provider list only when the container is empty, because after recreation the
        // child fragment manager restores the previous child and adding again would stack a second
        // list over it.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_content) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, new MvpdSignInProviderFragment())
                    .commit();
        }

        // Runs on every view creation, so a fresh listener is registered each time and each one is
        // matched by the unregister in onDestroyView.
        registerDeviceLinkingListener();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with the STOP event in onStop, so each visible period of the page gives one START
        // and one STOP.
        TrackingEvents.trackPageView("START", "SIGN_IN");
    }

    @Override
    public void onStop() {
        super.onStop();

        TrackingEvents.trackPageView("STOP", "SIGN_IN");
    }

    private Handler handler = new Handler();

    /**
     * Takes the raw sign-in result, which MvpdLoginTask later parses as URL parameters; a null or
     * empty string is ignored, so no task starts and no dialog opens.
     */
    public void log(final String signInInfo) {
        if (!TextUtils.isEmpty(signInInfo)) {
            // run the login task after a one second delay
            postDelayed2(1000, new Runnable() {
                @Override
                public void run() {
                    new MvpdLoginTask(signInInfo).execute();
                }
            });
        }
    }

    @Override
    public void onMvpdLoginRequested(V5Mvpd mvpd, V5ProviderInfo info) {
        // The provider may be null here and is tracked only when present, but info is read
        // unconditionally in both branches, so it must not be null.
        if(mvpd!=null) {
            TrackingEvents.trackSignInStart(mvpd.getId());
        }

        // Parsed with a default of false, so a missing or unparsable setting selects the internal
        // web-view login.
        String externalLogin = ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "externalLogin");
        if (ConfigUtils.parseBoolean(externalLogin, false)) {
            //external login
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(info.getRedirectUrl()));
            startActivity(intent);
        } else {
            //internal login
            boolean autoPlay = getArguments() != null && getArguments().getBoolean("ArgumentAutoPlayAfterLogin", false);
            UIGame game = getArguments() != null ? (UIGame) getArguments().getSerializable("ArgumentGame") : null;

            // Goes through replaceContent so the web view is on the back stack and onLoginFailed
            // can pop back to the provider list.
            replaceContent(game != null ? MvpdSignInWebViewFragment.newInstance(info, autoPlay, game)
                                        : MvpdSignInWebViewFragment.newInstance(info, autoPlay));
        }
    }

    @Override
    public void onMvpdSelected(V5Mvpd mvpd) {
        // Pushed on the back stack like the web view, so Back returns to the provider list.
        replaceContent(MvpdOtherDetailFragment.newInstance(mvpd));
    }

    /**
     * The provider's sign-in page reported a failure: back to the provider list.
     */
    public void onLoginFailed() {
        // Pops the most recent transaction added by replaceContent; the pop runs asynchronously
        // and does nothing when the back stack is empty.
        getChildFragmentManager().popBackStack();
    }

    private void replaceContent(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        // Every content swap is added to the back stack under this one name, so each Back press or
        // popBackStack undoes one swap.
        transaction.addToBackStack("com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allows the commit after the activity state is saved, which a plain commit would reject
        // with an IllegalStateException; the swap may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * Opens a non-cancelable loading dialog at once and returns it; the caller must dismiss it,
     * and the fragment must be attached because getActivity is used.
     */
    final Dialog showLoadingDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
        dialog.setCancelable(false);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_mvpd_info_loading, null, false);
        dialog.setContentView(contentView);
        dialog.show();

        return dialog;
    }

    /**
     * Turns the sign-in result string into a three-entry list off the UI path and acts on it:
     * shouldLoad opens the loading dialog, loadData parses, and onLoaded or onError dismiss the
     * dialog before reacting.
     */
    private final class MvpdLoginTask extends BaseFragment.BaseTask<List<String>> {
        private Dialog progressDialog;
        private String signInInfo;

        /**
         * Set in loadData and read in onLoaded to pass the provider id on to checkSubscription.
         */
        private String mvpdId;

        public MvpdLoginTask(String signInInfo) {
            this.signInInfo = signInInfo;
        }

        @Override
        protected boolean shouldLoad(boolean needLoading) {
            // Always returns true, so loading goes ahead whatever needLoading says, and the dialog
            // is already showing when parsing begins.
            progressDialog = showLoadingDialog();

            return true;
        }

        @Override
        protected List<String> loadData() throws LoadException, CacheException {
            MvpdSignInInfo signInInfoBean = new MvpdSignInInfo();
            signInInfoBean = CommonParser.parseFromUrl(signInInfo, signInInfoBean);
            String code = signInInfoBean.getCode();
            mvpdId = signInInfoBean.getMvpdId();
            // The list always has three entries, the code and then two values chosen by the code:
            // for "loginsuccess" it is [code, mvpdId, firstName], otherwise [code, error,
            // description].
            List<String> resultList = new ArrayList<>(3);
            resultList.add(code);
            // The comparison ignores case, so "LoginSuccess" also counts, and a null code falls to
            // the error branch.
            if ("loginsuccess".equalsIgnoreCase(code)) {
                resultList.add(signInInfoBean.getMvpdId());
                resultList.add(signInInfoBean.getFirstName());
            } else {
                resultList.add(signInInfoBean.getError());
                resultList.add(signInInfoBean.getDescription());
            }
            return resultList;
        }

        @Override
        protected void onLoaded(List<String> resultList, boolean needLoading) {
            // The indices match the fixed layout that loadData builds.
            String code = resultList.get(0);
            String param1 = resultList.get(1);
            String param2 = resultList.get(2);

            // The dialog is dismissed before branching so it does not stay under the toast or
            // under the dialog that checkSubscription opens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if ("loginsuccess".equalsIgnoreCase(code)) {
                // Here param1 is the provider id and param2 is the first name; the first and last
                // arguments are passed as null.
                APIManager.getDefault().mvpdLoginSuccess(null, param1, param2, null);
                checkSubscription(mvpdId);
            } else if ("mvpderror".equalsIgnoreCase(code)) {
                // For "mvpderror", param2 is the description from the result, shown to the user as
                // is.
                Toast.makeText(getActivity(), param2, Toast.LENGTH_LONG).show();
            } else {
                //any other code
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onError(LoadError error, boolean needLoading) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed parse or load shows the localized generic no-content message instead of any
            // detail from the error.
            String string = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent");
            Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
        }
    }

    //after mvpd login we returned to app, but still need to check user has valid subscription we can continue
    private void checkSubscription(final String mvpdId) {
        // The anonymous listener owns one progressDialog field, which its own callbacks and the
        // nested provider-info listener share.
        presenter.loadSubscription(new FlaggedListener<UISubscription>() {

            private Dialog progressDialog;

            @Override
            public void onStart2(TaskState state) {
                progressDialog = showLoadingDialog();
            }

            @Override
            public void onResult(UISubscription uiSubscription, TaskState state) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null subscription is treated the same as a failed load, so the user still gets
                // the no-access message and the flow continues.
                if (uiSubscription == null) {
                    onError(state);
                    return;
                }
                // There are three outcomes: a subscription continues at once, no subscription with
                // MVPD purchase enabled asks the user, and otherwise a no-access message is shown
                // before continuing.
                if (uiSubscription.hasSubscription()) {
                    //Callback if has subscription after login.
                    notifyAdvertisementRequested();
                } else if (WebViewHelper.isMvpdPurchaseEnabled()) {
                    //continue to MVPD purchase flow
                    BaseAlertDialog.showDialog(new BaseAlertDialog(getActivity()) {
                        @Override
                        public String getTitle(Resources resources) {
                            return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.alert");
                        }

                        @Override
                        public String getMessage(Resources resources) {
                            return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpd.continue_purchase");
                        }

                        // The button roles are reversed: the negative button is labeled "continue"
                        // and starts the purchase, and the positive button is labeled "cancel".
                        @Override
                        public String getNegativeText(Resources resources) {
                            return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.continue");
                        }

                        @Override
                        public String getPositiveText(Resources resources) {
                            return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.cancel");
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            //Continue to purchase
                            V5Mvpd mvpd = new V5Mvpd();
                            // Only the id from the sign-in result is known here, so a bare V5Mvpd
                            // carrying just that id is built for the provider-info request.
                            mvpd.setId(mvpdId);
                            presenter.loadProviderInfo(mvpd, true, new FlaggedListener<V5ProviderInfo>() {
                                @Override
                                public void onStart2(TaskState state) {
                                    if (progressDialog == null) {
                                        progressDialog = showLoadingDialog();
                                    }
                                }

                                @Override
                                public void onError(TaskState state) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    String string = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent");
                                    Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                                    // Even when the provider info fails to load, the flow
                                    // continues through notifyAdvertisementRequested after the
                                    // toast.
                                    notifyAdvertisementRequested();
                                }

                                @Override
                                public void onResult(V5ProviderInfo info, TaskState state) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // Records both a sign-in start and a purchase start for this
                                    // provider, then hands the redirect URL to whatever app
                                    // handles ACTION_VIEW.
                                    TrackingEvents.trackSignInStart(mvpdId);
                                    TrackingEvents.trackPurchaseStart(mvpdId);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(info.getRedirectUrl()));
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            //Purchase cancelled
                            notifyAdvertisementRequested();
                        }
                    });
                } else {
                    // When purchase is not enabled, the user is told there is no access and the
                    // flow still continues.
                    final String NO_ACCESS_MSG_KEY = "nl.p.android.noaccessaftermvpdloginmsgkey";
                    String string = ConfigManager.ConfigAccess.LocalizedText.getLocalized(NO_ACCESS_MSG_KEY);
                    Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                    notifyAdvertisementRequested();
                }
            }

            @Override
            public void onError(TaskState state) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Uses the same message and continuation as the no-subscription branch in
                // onResult.
                final String NO_ACCESS_MSG_KEY = "nl.p.android.noaccessaftermvpdloginmsgkey";
                String string = ConfigManager.ConfigAccess.LocalizedText.getLocalized(NO_ACCESS_MSG_KEY);
                Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                notifyAdvertisementRequested();
            }
        });
    }

    private void registerDeviceLinkingListener() {
        deviceLinkingListener = new APIManager.OnDeviceLinkingChangedListener() {
            @Override
            public void onDeviceLinkingChanged(boolean isSuccess, String message) {
            }

            @Override
            public void onSessionKickoff() {
                // session kickoff no need to implement in this fragment
            }
        };
        APIManager.getDefault().registerOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the instance created in the matching onViewCreated, so registrations do not
        // build up across view recreations.
        APIManager.getDefault().unregisterOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the presenter before clearing the reference; any later use of the presenter in
        // this fragment would find null.
        presenter.release();
        presenter = null;
    }
}
