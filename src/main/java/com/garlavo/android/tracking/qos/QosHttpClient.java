package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import c.o;
import c.s;
import c.u;
import c.x;
import c.y;
import c.z;

import com.garlavo.android.tracking.core.base.TrackLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Posts QoS results as form fields on a shared cached thread pool, with 20-second timeouts.
 */
class QosHttpClient
{

    private static ExecutorService executor = Executors.newCachedThreadPool();

    private static u httpClient;

    static {
        u.a_2 builder = new u.a_2();
        builder.a(20000, TimeUnit.MILLISECONDS)
                .b(20000, TimeUnit.MILLISECONDS)
                .a(new UserAgentInterceptor(System.getProperty("http.agent")))
                .a((SSLSocketFactory) SSLSocketFactory.getDefault());

        httpClient = builder.a();
    }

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

            // Logging runs on the caller's thread when the task is built, not when it runs.
            logRequest(url, params);
        }

        @Override
        public void run() {
            // Empty requests are dropped quietly.
            if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
                return;
            }

            z response;

            long begin = System.currentTimeMillis();

            x.a_2 builder = new x.a_2();
            builder.a(url);
            builder.a(buildBody(params));

            try {
                // Only IOException is caught here.
                response = httpClient.a(builder.a()).a();
                logResponse(response, begin);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private y buildBody(Map<String, String> params) {
            o.a_2 builder = new o.a_2();

            Map.Entry<String, String> entry;
            String value;

            for (Iterator<Map.Entry<String, String>> itr =
                 params.entrySet().iterator(); itr.hasNext();) {
                entry = itr.next();
                value = entry.getValue();

                // A value holding '|' is sent as several fields with the same key
                if (!TextUtils.isEmpty(value) && value.contains("|")) {
                    for (String v : value.split("\\|")) {
                        builder.a(entry.getKey(), v);
                    }
                } else {
                    builder.a(entry.getKey(), entry.getValue());
                }
            }

            return builder.a();
        }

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

        private void logResponse(z response, long begin) throws IOException {
            if (TrackLog.isEnabled()) {
                long timeSpend = (System.currentTimeMillis() - begin) / 1000;

                StringBuilder builder = new StringBuilder();
                builder.append("[").append(response.e().e()).append("]")
                        .append("[").append(timeSpend).append("s]");

                TrackLog.info("QoS_HttpConnection", builder.toString());
            } else {
                // The body is closed only on this branch; when logging is on it is read instead.
                response.e().close();
            }
        }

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
                // A null value throws here; the form body branch checks for empty values first.
                if (!value.contains("|")) {
                    appendParam(query, key, value, encode);
                } else {
                    appendValues(query, key, value.split("\\|"), encode);
                }

                // Counts keys, not fields, so "a=1|2" is logged as "a=1&a=2" followed by one
                // separator.
                if (index++ < array.length - 1) {
                    query.append("&");
                }
            }

            return query.toString();
        }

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

    private static class UserAgentInterceptor implements s
    {

        private String userAgent = "Android";

        public UserAgentInterceptor(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }
        }

        @Override
        public z a(s.a_2 chain) throws IOException {
            x requestWithUserAgent = chain.a().e()
                    .a("User-Agent", userAgent)
                    .a();
            return chain.a(requestWithUserAgent);
        }
    }
}
