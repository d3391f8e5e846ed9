/*
 * Pairs a load method with a checked exception that wraps whatever made loading fail.
 */
package com.garlavo.engine.application.config;

public interface ResourceErrors {
	public Object load() throws ResourceException;

	public final static class ResourceException extends Exception {

		public ResourceException(Throwable src) {
			super(src);
		}
	}
}
