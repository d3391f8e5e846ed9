package com.garlavo.app.core.ui.fragment.impl;

import android.util.Patterns;
import android.widget.TextView;

import com.garlavo.engine.application.config2.ConfigManager;

/**
 * Static helpers that check a text field and either return its value or set a localized error and
 * move focus to the field.
 */
public class FormValidator {

	/**
	 * Validates a {@link TextView} to be a valid email address using {@link android.util.Patterns Patterns}
	 * @param textView the view to check
	 * @param isForgotPassword check if valid for recovery
	 * @return the string representing an email address or null input is not a valid email
	 */
	public static String validateEmail(final TextView textView, boolean isForgotPassword){
		if(textView == null) return null;

		textView.setError(null);
		textView.getContext();
		final String email = textView.getText().toString();

		// The getText result is never null after toString, so only the empty-string test can match
		// here.
		if (email == null || email.equals("")) {
			textView.setError(isForgotPassword ? ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.emailempty.forgotpassword") :
					ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.emailempty.devicelinking"));
			textView.requestFocus();
		} else if (!isEmailValid(email) || email.contains(" ")) {
			if(isForgotPassword) {
				textView.setError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.emailinvalid.forgotpassword"));
			}
			else {
				textView.setError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.emailinvalid.devicelinking"));
			}
			textView.requestFocus();
		} else {
			return email;
		}

		return null;
	}

	private static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Validates a {@link TextView} to be a valid password
	 * @param textView the view to check
	 * @return the string representing a valid password or null if input is not valid
	 */
	public static String validatePassword(final TextView textView){
		if(textView == null) return null;

		textView.setError(null);
		textView.getContext();
		final String password = textView.getText().toString();

		if (password == null || password.equals("")) {
			textView.setError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.passwordempty"));
			textView.requestFocus();
		} else if (password.length() < 6 || password.contains(" ")) {
			textView.setError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.validate.passwordinvalid"));
			textView.requestFocus();
		} else {
			return password;
		}

		return null;
	}
}
