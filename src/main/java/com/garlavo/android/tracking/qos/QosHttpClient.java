/*
 * Sends tracking parameters as form-encoded POST requests on a shared cached thread pool, so send
 * returns at once and the request runs in the background. One OkHttp client, built when the class
 * loads, applies 20-second connect and read timeouts, the platform's default TLS setup and an
 * interceptor that sets the User-Agent on every request. Each SendTask logs its request when it is
 * built, skips the call when the URL or parameters are empty, and then logs or discards the
 * response body, while network errors are only printed. A value containing '|' becomes several
 * fields under one key, both in the request body and in the logged query.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.garlavo.android.tracking.core.base.TrackLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class QosHttpClient
{

    /**
     * A cached pool starts a thread for each concurrent send and reuses idle ones, so sends do not
     * wait for each other and may reach the server in any order.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The http.agent system property holds the VM's default user agent, and the interceptor
        // falls back to "Android" when it is empty; the socket factory and the trust manager both
        // come from the platform defaults.
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .addInterceptor(new UserAgentInterceptor(System.getProperty("http.agent")))
                .sslSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), defaultTrustManager());

        httpClient = builder.build();
    }

    // The platform's default trust manager, the one SSLSocketFactory.getDefault() checks servers with.
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Because this runs from the static initializer, a failure here stops the class from
            // initializing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns at once; the map is read later on a pool thread, so the caller should not change it
     * after the call.
     */
    public static void send(String url, Map<String, String> params) {
        executor.execute(new SendTask(url, params));
    }

    private static class SendTask implements Runnable
    {

        private String url;

        private Map<String, String> params;

        public SendTask(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;

            // Logging runs here, on the caller's thread, before the task reaches the pool.
            logRequest(url, params);
        }

        @Override
        public void run() {
            // Nothing is sent for an empty URL or a null or empty map; logRequest has already
            // reported this case when logging is on.
            if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
                return;
            }

            Response response;

            long begin = System.currentTimeMillis();

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(buildBody(params));

            try {
                // execute blocks this pool thread until a response arrives or an IOException from
                // a timeout or network error, which is only printed.
                response = httpClient.newCall(builder.build()).execute();
                logResponse(response, begin);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * FormBody URL-encodes names and values; {ev=a|b, id=7} becomes the fields ev=a, ev=b and
         * id=7, and because split drops trailing empty strings, the value a| gives only ev=a.
         */
        private RequestBody buildBody(Map<String, String> params) {
            FormBody.Builder builder = new FormBody.Builder();

            Map.Entry<String, String> entry;
            String value;

            for (Iterator<Map.Entry<String, String>> itr =
                 params.entrySet().iterator(); itr.hasNext();) {
                entry = itr.next();
                value = entry.getValue();

                // A value holding '|' is sent as several fields with the same key
                if (!TextUtils.isEmpty(value) && value.contains("|")) {
                    for (String v : value.split("\\|")) {
                        builder.add(entry.getKey(), v);
                    }
                } else {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }

            return builder.build();
        }

        /**
         * Logs the URL followed by an unencoded query string; the query exists only for the log,
         * since the request sends the same data as a form body.
         */
        private void logRequest(String url, Map<String, String> params) {
            StringBuilder builder;

            if (!TrackLog.isEnabled()) {
                return;
            }

            if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
                TrackLog.debug("QoS_HttpConnection", "qos track server and params can not be NULL!");

                return;
            }

            builder = new StringBuilder("\n");
            builder.append(url).append("?")
                    .append(buildQuery(params, false));

            TrackLog.info("QoS_HttpConnection", builder.toString());
        }

        /**
         * string() reads the body and closes it, and when logging is off the body is closed
         * unread, so both branches release the response; the elapsed time is in whole seconds, so
         * a 900 ms call logs 0s.
         */
        private void logResponse(Response response, long begin) throws IOException {
            if (TrackLog.isEnabled()) {
                long timeSpend = (System.currentTimeMillis() - begin) / 1000;

                StringBuilder builder = new StringBuilder();
                builder.append("[").append(response.body().string()).append("]")
                        .append("[").append(timeSpend).append("s]");

                TrackLog.info("QoS_HttpConnection", builder.toString());
            } else {
                response.body().close();
            }
        }

        /**
         * Joins entries with '&' in the map's iteration order and expands '|' values through
         * appendValues, so {a=1, b=x|y} without encoding gives a=1&b=x&b=y.
         */
        private String buildQuery(Map<String, String> params, boolean encode) {
            if (params == null || params.size() == 0) {
                return "";
            }

            StringBuilder query = new StringBuilder();

            Set<String> keys = params.keySet();

            String key;
            String value;

            int index = 0;

            String[] array = keys.toArray(new String[keys.size()]);

            for (String name : array) {
                key = name;

                value = params.get(key);
                if (!value.contains("|")) {
                    appendParam(query, key, value, encode);
                } else {
                    appendValues(query, key, value.split("\\|"), encode);
                }

                // index++ compares before it increments, so '&' follows every entry but the last.
                if (index++ < array.length - 1) {
                    query.append("&");
                }
            }

            return query.toString();
        }

        /**
         * Puts '&' between values but not after the last; a null element writes nothing and adds
         * no separator.
         */
        private void appendValues(StringBuilder builder, String key, String[] valueList, boolean urlEncode) {
            if (valueList != null && valueList.length != 0) {
                for (int i = 0, l = valueList.length; i < l; i++) {
                    String value = valueList[i];
                    appendParam(builder, key, value, urlEncode);

                    if (value != null && i < l - 1) {
                        builder.append("&");
                    }
                }
            }
        }

        /**
         * A null value writes nothing at all, and if encoding fails the raw value is written.
         */
        private void appendParam(StringBuilder builder, String key, String value, boolean urlEncode) {
            if (value != null) {
                if (urlEncode) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                builder.append(key).append("=").append(value);
            }
        }
    }

    /**
     * Sets the User-Agent chosen at construction on every outgoing request, replacing any value
     * already there.
     */
    private static class UserAgentInterceptor implements Interceptor
    {

        private String userAgent = "Android";

        public UserAgentInterceptor(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request requestWithUserAgent = chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
}
