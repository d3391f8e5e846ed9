/*
 * Looks up a localized label under the key "nl.core." + prefix + the value lowercased and trimmed;
 * for example, prefix "state." with " LIVE " gives "nl.core.state.live", and a null value looks up
 * "nl.message.unknow".
 */
package com.garlavo.app.core.helpers;

import android.text.TextUtils;

import com.garlavo.engine.application.config2.ConfigManager.ConfigAccess;

public class LocalizedStrings {

    public static String getLocalized(String prefix, String value) {
        String localizedString = value == null ? ConfigAccess.LocalizedText.getLocalized("nl.message.unknow") :
                ConfigAccess.LocalizedText.getLocalized("nl.core." + prefix + value.toLowerCase().trim());
        // An empty or missing translation falls back to the raw value, which is null when the
        // value was null.
        return TextUtils.isEmpty(localizedString) ? value : localizedString;
    }
}
