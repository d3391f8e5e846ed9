/*
 * Abstracts the HTTP layer: global user agent and headers, then GET or POST calls returning text.
 */
package com.garlavo.services;

import java.util.Map;

public interface HttpTransport {

	void setGlobalUserAgent(String userAgent);
	
	void setGlobalHeaders(Map<String, String> headers);
	
	String doGet(String url, Map<String, String> headers);
	
	String doPost(String url, Map<String, String> params, Map<String, String> headers);
	
}
