package com.garlavo.common.http;

import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

/**
 * Leaves every certificate chain to the default trust managers.
 */
final class DefaultTrustStrategy implements TrustStrategy {

    @Override
    public boolean isTrusted(final X509Certificate[] chain, String authType) {
        // Returning false never trusts a chain on its own, so normal certificate validation
        // decides.
        return false;
    }

}
