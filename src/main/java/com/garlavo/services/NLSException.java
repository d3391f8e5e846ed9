/*
 * Checked exception for any failure in sending or parsing a request.
 */
package com.garlavo.services;

public class NLSException extends Exception {

	public NLSException() {	super(); }

	public NLSException(String msg) { super(msg); }

	public NLSException(Throwable cause) { super(cause); }
	
}
