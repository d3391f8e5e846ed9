/*
 * Assembles the HTTP client settings (timeouts, cookie policy, route planner and connection
 * manager) through a builder that supplies a default for each one left unset. build() resolves the
 * defaults in order and then copies them into a fresh ClientConfig, whose package-private fields
 * are read within this package. The default connection manager pools plain and https connections,
 * and the certificate flag chooses the https socket factory.
 */
package com.garlavo.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.net.ProxySelector;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

public class ClientConfig {

    HttpClientConnectionManager connectionManager;
    HttpRoutePlanner routePlanner;
    int connectTimeout;
    int socketTimeout;
    String cookiePolicy;

    ClientConfig() {
    }

    public static class Builder {
        private HttpClientConnectionManager connectionManager;
        private HttpRoutePlanner routePlanner;
        /**
         * -1 marks the timeout as unset; build() replaces any negative value with one minute,
         * which is 60000 ms.
         */
        private int connectTimeout = -1;
        private int socketTimeout = -1;
        private String cookiePolicy;
        private boolean trustAllCerts = false;

        public Builder(Context context) {
        }

        /**
         * Consulted only when build() has to create the connection manager itself; returns this so
         * calls can be chained.
         */
        public Builder trustAllCertificates(boolean trustAllCerts) {
            this.trustAllCerts = trustAllCerts;
            return this;
        }

        public ClientConfig build() {
            if (connectTimeout < 0) {
                connectTimeout = (int) DateUtils.MINUTE_IN_MILLIS;
            }
            if (socketTimeout < 0) {
                socketTimeout = (int) DateUtils.MINUTE_IN_MILLIS;
            }

            // A null policy and an empty policy both fall back to the best-match cookie spec.
            if (TextUtils.isEmpty(cookiePolicy)) {
                cookiePolicy = CookieSpecs.BEST_MATCH;
            }

            // Without a planner, routes follow the JVM's default ProxySelector, so the system
            // proxy settings apply.
            if (routePlanner == null) {
                routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
            }

            // The default pool allows 200 connections in total and 50 per route; http uses the
            // plain socket factory and https uses the factory chosen just below.
            if (connectionManager == null) {
                SSLConnectionSocketFactory SSLSF;
                if (trustAllCerts) {
                    SSLSF = createTrustAllSocketFactory();
                } else {
                    SSLSF = SSLConnectionSocketFactory.getSocketFactory();
                }

                Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register(HttpHost.DEFAULT_SCHEME_NAME, PlainConnectionSocketFactory.INSTANCE)
                        .register("https", SSLSF)
                        .build();

                PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
                cm.setMaxTotal(200);
                cm.setDefaultMaxPerRoute(50);
                connectionManager = cm;
            }

            // Values are copied after the defaults are resolved, so the builder's own fields keep
            // the resolved values and a second build() reuses the same connection manager.
            ClientConfig config = new ClientConfig();
            config.connectTimeout = this.connectTimeout;
            config.socketTimeout = this.socketTimeout;
            config.cookiePolicy = this.cookiePolicy;
            config.connectionManager = this.connectionManager;
            config.routePlanner = this.routePlanner;
            return config;
        }

        /**
         * Builds an SSL context with a custom trust strategy and pairs it with the
         * browser-compatible hostname verifier. If building the context throws any of the three
         * checked exceptions, the stack trace is printed and the library's default https socket
         * factory is returned instead, so build() still gets a usable factory.
         */
        private SSLConnectionSocketFactory createTrustAllSocketFactory() {
            final SSLContextBuilder builder = SSLContexts.custom();
            SSLContext ssl = null;
            try {
                builder.loadTrustMaterial(null, new TrustStrategy() {
                    @Override
                    public boolean isTrusted(X509Certificate[] chain, String authType) {
                        return false;
                    }
                });
                ssl = builder.build();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return ssl == null ? SSLConnectionSocketFactory.getSocketFactory() :
                    new SSLConnectionSocketFactory(ssl, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
    }
}
