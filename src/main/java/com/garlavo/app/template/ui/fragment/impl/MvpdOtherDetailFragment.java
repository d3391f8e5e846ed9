/*
 * Shows a detail page for one provider entry. Its image and texts come from the "nl.mvpd.other"
 * config group through log, and the V5Mvpd comes from the fragment arguments. Tapping the sign-in
 * or register panel asks the presenter for provider info. providerCallback keeps a cancelable
 * loading dialog up until the result or error arrives. With the "externalLogin" setting on, the
 * redirect URL opens in another activity; otherwise the mvpd and info go to the parent fragment's
 * onMvpdLoginRequested. The parent must implement MvpdProviderCallback, and the presenter is
 * released when the fragment detaches.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.security.util.ConfigUtils;

public class MvpdOtherDetailFragment extends TigoBaseFragment {

    /**
     * Read from the arguments in onActivityCreated; when absent, no text is bound and neither
     * panel gets a click listener.
     */
    private V5Mvpd mvpd;
    /**
     * Cast from the parent fragment in onAttach; it is null when there is no parent and after
     * onDetach, and onProviderInfo then does nothing.
     */
    private MvpdSignInProviderFragment.MvpdProviderCallback signInListener;
    /**
     * Used by both panel clicks and by the dialog's cancel listener, which checks it for null;
     * released and cleared in onDetach.
     */
    MvpdSignInPresenter presenter;
    private ImageView imageView;
    private TextView infoTitle;
    private TextView infoDesc;
    private TextView signInTitle;
    private ViewGroup signInPanel;
    private TextView signInText;
    private TextView registerTitle;
    private ViewGroup registerPanel;
    private TextView registerText;

    public static Fragment newInstance(V5Mvpd mvpd) {
        Fragment fragment = new MvpdOtherDetailFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onActivityCreated.
        args.putParcelable("ARGS_MVPD_ITEM", mvpd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        signInListener = (MvpdSignInProviderFragment.MvpdProviderCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mvpd_other_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.image_show);
        infoTitle = (TextView) view.findViewById(R.id.info_title);
        infoDesc = (TextView) view.findViewById(R.id.info_desc);
        signInTitle = (TextView) view.findViewById(R.id.signin_title);
        signInPanel = (ViewGroup) view.findViewById(R.id.signin_panel);
        signInText = (TextView) view.findViewById(R.id.signin_text);
        registerTitle = (TextView) view.findViewById(R.id.register_title);
        registerPanel = (ViewGroup) view.findViewById(R.id.register_panel);
        registerText = (TextView) view.findViewById(R.id.register_text);
        // The register title and panel stay visible only when "showRegister" parses as true;
        // parseBoolean gets false as its default.
        if (!ConfigUtils.parseBoolean(log("showRegister"), false)) {
            registerTitle.setVisibility(View.GONE);
            registerPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onViewCreated, so the views that bindView and
        // ViewUtils.setText fill are already found.
        if (getArguments() != null) {
            mvpd = getArguments().getParcelable("ARGS_MVPD_ITEM");
        }
        if (mvpd != null) {
            bindView(log("image"), imageView);
            ViewUtils.setText(infoTitle, log("title"));
            ViewUtils.setText(infoDesc, log("desc"));
            ViewUtils.setText(signInTitle, log("signintitle"));
            ViewUtils.setText(signInText, log("signintext"));
            ViewUtils.setText(registerTitle, log("registertitle"));
            ViewUtils.setText(registerText, log("registertext"));

            signInPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in asks loadProviderInfo with false, register asks
                    // loadSimpleProviderInfo; both report to the same providerCallback and so end
                    // in onProviderInfo.
                    presenter.loadProviderInfo(mvpd, false, providerCallback);
                }
            });

            registerPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadSimpleProviderInfo(mvpd, providerCallback);
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared first so that a result arriving after detach skips onProviderInfo's work.
        signInListener = null;
        presenter.release();
        presenter = null;
    }

    /**
     * Every image and text on this page is a parameter of the "nl.mvpd.other" config group, looked
     * up by name here.
     */
    private String log(String name) {
        return ConfigManager.ConfigAccess.getParam("nl.mvpd.other", name);
    }

    private void onProviderInfo(V5Mvpd mvpd, V5ProviderInfo providerInfo) {
        if (signInListener != null) {
            // Sign-in tracking needs an id, so it is skipped when mvpd is null, but the login
            // still proceeds.
            if (mvpd != null) {
                TrackingEvents.trackSignInStart(mvpd.getId());
            }
            // With "externalLogin" missing or not true, the default false keeps the login inside
            // the app through the parent fragment.
            boolean externalLogin = ConfigUtils.parseBoolean(ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "externalLogin"), false);
            if (externalLogin) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(providerInfo.getRedirectUrl()));
                startActivity(intent);
            } else {
                signInListener.onMvpdLoginRequested(mvpd, providerInfo);
            }
        }
    }

    private final FlaggedListener<V5ProviderInfo> providerCallback = new FlaggedListener<V5ProviderInfo>() {
        // Holds the most recent dialog; error and result dismiss it only if it is still showing,
        // since the user may have cancelled it.
        private Dialog loadingDialog;

        @Override
        public void onStart2(TaskState state) {
            loadingDialog = showLoadingDialog();
        }

        @Override
        public void onError(TaskState state) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Toast.makeText(getActivity(), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent") , Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(V5ProviderInfo providerInfo, TaskState state) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Passes this fragment's mvpd field, the same one given to the presenter.
            onProviderInfo(mvpd, providerInfo);
        }

        private Dialog showLoadingDialog() {
            Dialog loadingDialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
            // The dialog is cancelable, so backing out of it calls presenter.createDefaultOptions
            // when a presenter is still set.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (presenter != null) {
                        presenter.createDefaultOptions();
                    }
                }
            });
            loadingDialog.setCancelable(true);
            // Inflated without a root because the view becomes the dialog's whole content.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mvpd_info_loading, null, false);
            loadingDialog.setContentView(view);
            loadingDialog.show();
            return loadingDialog;
        }
    };
}
