/*
 * Thrown by a request's validate before anything is sent.
 */
package com.garlavo.services;

public class NLSValidationException extends NLSException {

	public NLSValidationException() { super(); }
	
	public NLSValidationException(String msg) { super(msg); }
	
}
