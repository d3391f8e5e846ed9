/*
 * Forgot-password page: it labels its fields with localized texts, takes the submitted username
 * from an AccountUsernameView and asks the account loader to reset that password. Results run
 * through the shared sign-in result handler, which shows a loading dialog while the request runs,
 * then a toast on success or an alert on error. Success also calls the onPasswordSent hook for
 * subclasses.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garlavo.app.core.R;
import com.garlavo.app.core.helpers.LoadingDialogFactory;
import com.garlavo.app.core.loader.AccountLinkLoader;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.AccountUsernameView;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class AccountForgotPasswordFragment extends NMTBaseFragment implements AccountUsernameView.OnUsernameSubmitListener {

    /**
     * Not assigned in this class; onDetach releases and nulls it, so onSubmit must run between
     * attach and detach.
     */
    AccountLinkLoader accountService;

    private AccountUsernameView usernameView;

    public static AccountForgotPasswordFragment newInstance() {
        return new AccountForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setText(view.findViewById(R.id.account_signin_hint_header_prefix), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.loginhintprefix"));
        ViewUtils.setText(view.findViewById(R.id.account_signin_hint_header_suffix), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.loginhintsuffix"));

        MaterialEditText username = (MaterialEditText) view.findViewById(R.id.account_view_username);
        username.setHint(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.emailaddress"));

        ViewUtils.setText(view.findViewById(R.id.account_view_forgot_password), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.send"));

        // This fragment is passed as its OnUsernameSubmitListener, which is how submissions reach
        // onSubmit.
        usernameView = new AccountUsernameView(view, this);
    }

    @Override
    public void onDestroyView() {
        try {
            // Hides the soft keyboard for the username field's window before teardown. Any
            // failure, such as no activity, no view or a missing field, is swallowed so that
            // super.onDestroyView still runs.
            InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            service.hideSoftInputFromWindow(getView().findViewById(R.id.account_view_username).getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * Protected so subclasses can supply another progress dialog; the handler shows it on start
     * and dismisses it on result.
     */
    protected Dialog createDialog() {
        return LoadingDialogFactory.createLoadingDialog(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        accountService.release();
        accountService = null;
    }

    @Override
    public void onSubmit() {
        Dialog dialog = createDialog();

        accountService.resetPassword(getActivity(), usernameView.getUsername(),
                new ForgotPasswordResultHandler(getActivity(), dialog));
    }

    /**
     * Empty hook called after the success toast; subclasses override it to react to a sent reset.
     */
    protected void onPasswordSent() {}

    private class ForgotPasswordResultHandler extends AccountSignInFragment.SignInResultHandler {

        private ForgotPasswordResultHandler(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public void onSuccess(String msg) {
            super.onSuccess(msg);
            onPasswordSent();
        }
    }
}
