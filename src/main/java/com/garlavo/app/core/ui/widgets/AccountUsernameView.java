/*
 * Binds a username field and a forgot-password button from a lazily initialised view, and calls
 * the listener's onSubmit when either the field's done action or that button fires and the
 * username passes email validation.
 */
package com.garlavo.app.core.ui.widgets;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.ui.fragment.impl.FormValidator;

public class AccountUsernameView extends LazyViewHolder implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView usernameView;
    private View forgotButton;

    private OnUsernameSubmitListener listener;

    public AccountUsernameView(View view, OnUsernameSubmitListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    protected void onViewInitialized(View view) {
        super.onViewInitialized(view);
        // Views are looked up only once the lazy holder reports the view ready; until then
        // usernameView stays null.
        bindViews(view);
    }

    protected void bindViews(View view) {
        usernameView = (TextView) view.findViewById(R.id.account_view_username);
        forgotButton = view.findViewById(R.id.account_view_forgot_password);
        if (usernameView != null)
            usernameView.setOnEditorActionListener(this);
        if (forgotButton != null)
            forgotButton.setOnClickListener(this);
    }

    protected TextView getUsernameView() {
        return usernameView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final int id = v.getId();
        if (R.id.account_view_username == id && EditorInfo.IME_ACTION_DONE == actionId) {
            submit();
        }
        // Always false, so the action stays unconsumed even after submitting.
        return false;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.account_view_forgot_password == id) {
            submit();
        }
    }

    protected void submit() {
        if (listener != null && validate(true)) {
            listener.onSubmit();
        }
    }

    protected boolean validate(boolean focused) {
        // Treated as valid when FormValidator.validateEmail returns a non-empty string; focused is
        // passed through unchanged.
        return !TextUtils.isEmpty(FormValidator.validateEmail(usernameView, focused));
    }

    public String getUsername() {
        // Null until views are bound or when the layout lacks the field.
        return usernameView != null ? usernameView.getText().toString() : null;
    }

    public interface OnUsernameSubmitListener {

        void onSubmit();

    }
}
