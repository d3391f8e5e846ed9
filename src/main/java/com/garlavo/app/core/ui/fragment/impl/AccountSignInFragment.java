/*
 * Sign-in page shown inside the account master fragment. It labels its fields with localized texts
 * and sends the username and password to the account loader to link the device; on success it
 * saves the username if asked and tells the parent to refresh. A second entry point, onSubmit,
 * either requests a password reset directly or asks the parent to switch to the forgot-password
 * page. The parent must implement Refreshable, and accountService and refreshable are usable only
 * between view creation and detach. SignInResultHandler holds the shared progress, toast and alert
 * handling that both account pages reuse.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garlavo.app.core.R;
import com.garlavo.app.core.helpers.LoadingDialogFactory;
import com.garlavo.app.core.loader.AccountLinkLoader;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.AccountSignInView;
import com.garlavo.app.core.ui.widgets.AccountUsernameView;
import com.garlavo.app.core.util.Refreshable;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class AccountSignInFragment extends NMTBaseFragment implements AccountSignInView.SignInListener {

    /**
     * Not assigned in this class; onDetach releases and nulls it.
     */
    AccountLinkLoader accountService;

    private AccountSignInView signInView;

    /**
     * Held only in a field set by newInstance, not in the arguments; a null value counts as not
     * current.
     */
    private AccountMasterFragment.PageType pageType;

    private AccountUsernameView usernameView;

    private Refreshable refreshable;

    public static AccountSignInFragment newInstance(AccountMasterFragment.PageType pageType) {
        AccountSignInFragment fragment = new AccountSignInFragment();
        fragment.setPageType(pageType);
        return fragment;
    }

    public void setPageType(AccountMasterFragment.PageType pageType) {
        this.pageType = pageType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setText(view.findViewById(R.id.account_signin_hint_header), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.signinhintheader"));
        ViewUtils.setText(view.findViewById(R.id.account_signin_hint_header_prefix), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.loginhintprefix"));
        ViewUtils.setText(view.findViewById(R.id.account_signin_hint_header_suffix), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.loginhintsuffix"));

        MaterialEditText username = (MaterialEditText) view.findViewById(R.id.account_view_username);
        username.setHint(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.emailaddress"));

        MaterialEditText password = (MaterialEditText) view.findViewById(R.id.account_view_password);
        password.setHint(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.password"));

        ViewUtils.setText(view.findViewById(R.id.account_view_signin_btn), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.login"));
        ViewUtils.setText(view.findViewById(R.id.account_view_forgot_password), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.forgotpwd"));

        // Throws ClassCastException unless the parent fragment implements Refreshable.
        refreshable = (Refreshable) getParentFragment();

        signInView = new AccountSignInView(view, this);
        // Only the current page type gets a username view; otherwise usernameView stays null and
        // onSubmit falls back to the parent.
        if (isCurrentPage()) {
            usernameView = new AccountUsernameView(view, this);
        }

    }

    @Override
    public void onDestroyView() {
        try {
            // Same keyboard hiding as the forgot-password page: failures are swallowed so teardown
            // continues.
            InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            service.hideSoftInputFromWindow(getView().findViewById(R.id.account_view_username).getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }


    private boolean isCurrentPage() {
        return AccountMasterFragment.PageType.CURRENTPAGE == pageType;
    }

    protected Dialog createDialog() {
        return LoadingDialogFactory.createLoadingDialog(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        accountService.release();
        accountService = null;

        refreshable = null;
    }

    @Override
    public void onSignIn() {
        Dialog dialog = createDialog();
        // Success goes to SignInSuccessHandler, which shows a toast and then runs
        // onSignInSucceeded.
        accountService.linkDevice(getActivity(), signInView.getUsername(), signInView.getPassword(),
            new SignInSuccessHandler(getActivity(), dialog));
    }

    /**
     * Empty hook for subclasses, called by SignInPageHandler after its success toast.
     */
    protected void onSignInFailed() {}

    protected void onSignInSucceeded() {
        if (signInView.isRememberMe()) {
            signInView.saveUsername(getActivity());
        }
        // The parent's refresh; in AccountMasterFragment this sends an advertisement request to
        // the host's onFragmentReady.
        refreshable.refresh();
    }

    @Override
    public void onSubmit() {

        // Current page with a username view: the password is reset here. Not current: the parent
        // is asked to reset, which in AccountMasterFragment opens the forgot-password page.
        // Current but no username view: nothing happens.
        if (isCurrentPage()) {
            if (usernameView != null) {

                Dialog dialog = createDialog();

                accountService.resetPassword(getActivity(), usernameView.getUsername(),
                    new SignInPageHandler(getActivity(), dialog));
            }
        } else {
            refreshable.reset();
        }
    }

    /**
     * Shared result handler: shows the loading dialog on start and closes it before a long toast
     * on success or a localized alert on error. A null dialog is skipped.
     */
    public static class SignInResultHandler implements AccountLinkLoader.AccountLinkListener {
        private Context context;
        private Dialog dialog;

        public SignInResultHandler(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;

        }

        @Override
        public void onStart() {
            if (dialog != null) {
                dialog.show();
            }

        }

        @Override
        public void onSuccess(String msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(String error) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.alert"));
            builder.setMessage(error);
            // The OK button has no listener, so it only closes the alert.
            builder.setNegativeButton(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.ok"), null);
            builder.show();
        }
    }

    /**
     * Adds the sign-in follow-up after the base success toast.
     */
    private class SignInSuccessHandler extends SignInResultHandler {

        private SignInSuccessHandler(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public void onSuccess(String msg) {
            super.onSuccess(msg);
            onSignInSucceeded();
        }
    }

    /**
     * Used for the password reset from onSubmit; after the success toast it calls the
     * onSignInFailed hook.
     */
    private class SignInPageHandler extends SignInResultHandler {

        private SignInPageHandler(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public void onSuccess(String msg) {
            super.onSuccess(msg);
            onSignInFailed();
        }
    }
}
