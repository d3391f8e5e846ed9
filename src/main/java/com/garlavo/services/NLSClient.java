/*
 * Sends a request through the injected HttpTransport and turns the returned text into the
 * request's response type. The constructor sets the transport's user agent once. Each execute
 * validates the request and joins the secure or plain server base with the request path. It then
 * POSTs the parameter map, or GETs with the parameters encoded into the query. A new instance of
 * the response class parses the text, and any failure after validation is rethrown as
 * NLSException.
 */
package com.garlavo.services;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.services.bean.NLSConfiguration;
import com.garlavo.services.util.DeviceUtils;
import com.garlavo.services.util.ServiceLog;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class NLSClient {

    protected NLSConfiguration config;

    HttpTransport transport;

    /**
     * NLSClient constructor
     * 
     * @param config
     *            NLS configurations.
     */
    public NLSClient(Context context, NLSConfiguration config, HttpTransport transport) {
        this.config = config;
        this.transport = transport;

        this.transport.setGlobalUserAgent(DeviceUtils.getUserAgent(context.getApplicationContext()));

        // Here, we can set the global header if needed
        this.transport.setGlobalHeaders(null);
    }

    /**
     * Execute the request.
     * 
     * @param request
     * @throws NLSException
     */
    public final <T extends NLSResponse> T execute(NLSRequest<T> request) throws NLSException {
        // validate the parameters before send real request
        request.validate();

        // validate runs outside this try, so its NLSValidationException reaches the caller
        // unwrapped.
        try {
            // build the URL
            String url = request.isSecure() ? this.config.getLocServerSecure() : this.config
                    .getLocServer();

            url = url + request.getPath();

            // build the parameters and headers
            Map<String, String> params = request.getParams();
            Map<String, String> headers = request.getHeaders();

            // Created before sending, so the response class needs an accessible no-argument
            // constructor; otherwise the reflection exception is wrapped below.
            NLSResponse response = request.getResponseClass().newInstance();
            String results;

            if (request.isPost()) {
                ServiceLog.logUrl(url, params);
                results = transport.doPost(url, params, headers);
            } else {
                if (params != null) {
                    StringBuffer sb = new StringBuffer(url);
                    // Keeps any query already in the path: "/a" becomes "/a?k=v", while "/a?x=1"
                    // becomes "/a?x=1&k=v".
                    if (!url.contains("?")) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    Set<Map.Entry<String, String>> entrys = params.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        sb.append(entry.getKey());
                        sb.append("=");
                        // Only values are URL-encoded; keys are appended as given.
                        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        sb.append("&");
                    }
                    // The trailing separator is cut off next; with an empty map that separator is
                    // the lone "?" or "&", so the URL comes out unchanged.
                    url = sb.toString();
                    sb.setLength(0);
                    // remove the last "&";
                    url = url.substring(0, url.length() - 1);
                }
                ServiceLog.logUrl(url);
                results = transport.doGet(url, headers);
            }

            // Null or empty text is an error; like every exception in this block it is wrapped
            // again in a new NLSException.
            if (TextUtils.isEmpty(results)) {
                throw new NLSException("Response raw data is empty.");
            }

            response.handleResponse(results);
            return (T) response;

        } catch (Exception exception) {
            ServiceLog.logError("NLSException", exception.getMessage());
            // if any exception is thrown, wrap it into NLSException
            throw new NLSException(exception);
        }
    }

}
