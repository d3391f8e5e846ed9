/*
 * Turns ParamRequest subclasses into plain-server GETs; NLSClient appends their built parameters
 * to the query string.
 */
package com.garlavo.services.request;

import com.garlavo.services.NLSResponse;

/**
 * Request for normal HTTP GET.
 */
public abstract class SimpleRequest<T extends NLSResponse> extends ParamRequest<T> {
	
	@Override
	public boolean isSecure() {
		return false;
	}
	
	@Override
	public boolean isPost() { return false; }
}
