/*
 * Extends the username form with a password field, a remember-me box and a sign-in button, and
 * stores the last username in private shared preferences, prefilling the field when views are
 * bound. Sign-in, from the button or the password field's done action, calls onSignIn only when a
 * listener is set and both the username and password checks pass. The username field's done action
 * and the forgot-password click still go through submit, which here calls onSubmit directly.
 */
package com.garlavo.app.core.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.ui.fragment.impl.FormValidator;

public class AccountSignInView extends AccountUsernameView {

    private TextView passwordView;
    private View signInButton;
    private CheckBox rememberMe;

    /**
     * Same object as the parent's listener, kept under its sign-in type so onSignIn can be called.
     */
    private SignInListener listener3;

    public AccountSignInView(View view, SignInListener listener) {
        super(view, listener);
        this.listener3 = listener;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        passwordView = (TextView) view.findViewById(R.id.account_view_password);
        rememberMe = (CheckBox) view.findViewById(R.id.account_view_remember_me);
        if (passwordView != null)
            passwordView.setOnEditorActionListener(this);
        signInButton = view.findViewById(R.id.account_view_signin_btn);
        if (signInButton != null)
            signInButton.setOnClickListener(this);
        // Prefill reads preferences through the bound view's context; a null saved name leaves the
        // field unchanged.
        if (getUsernameView() != null) {
            String username = loadUsername(view.getContext());
            if (username != null) {
                getUsernameView().setText(username);
            }
        }
    }

    @Override
    protected void submit() {
        // Unlike the parent's submit, this calls onSubmit without username validation.
        if (listener3 != null) {
            listener3.onSubmit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean rtn = false;
        final int id = v.getId();
        // Next on the username field moves focus to the password, and done on the password signs
        // in; both paths return false, leaving the action unconsumed.
        if (R.id.account_view_username == id && EditorInfo.IME_ACTION_NEXT == actionId && passwordView != null) {
            passwordView.requestFocus();
        } else if (R.id.account_view_password == id && EditorInfo.IME_ACTION_DONE == actionId) {
            signIn();
        } else {
            rtn = super.onEditorAction(v, actionId, event);
        }
        return rtn;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.account_view_signin_btn == id) {
            signIn();
        } else {
            super.onClick(v);
        }
    }

    protected void signIn() {
        // validate(false) checks the username with false as its focus flag; the password is
        // checked only if that passes.
        if (listener3 != null && validate(false) && validatePassword()) {
            listener3.onSignIn();
        }
    }

    protected boolean validatePassword() {
        // Valid when FormValidator returns a non-empty string for the field.
        return !TextUtils.isEmpty(FormValidator.validatePassword(passwordView));
    }

    public boolean isRememberMe() {
        return rememberMe != null ? rememberMe.isChecked() : false;
    }

    public void saveUsername(Context context) {
        saveUsername(context, getUsername());
    }

    public String loadUsername(Context context) {
        // Returns null with no context or no saved name.
        return getPreferences(context) !=null ? getPreferences(context).getString("AccountSignInComposite.S_SHARE_KEY_USERNAME", null) : null;
    }

    public void saveUsername(Context context, String username) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // commit writes synchronously and its result is ignored.
            preferences.edit()
                    .putString("AccountSignInComposite.S_SHARE_KEY_USERNAME", username)
                    .commit();
        }
    }

    private SharedPreferences getPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences("AccountSignInComposite.S_SHARE_NAME",
                Context.MODE_PRIVATE);
    }

    public String getPassword() {
        return passwordView != null ? passwordView.getText().toString() : null;
    }

    public interface SignInListener extends OnUsernameSubmitListener {

        void onSignIn();

    }
}
