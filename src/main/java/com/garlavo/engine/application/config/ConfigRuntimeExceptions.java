/*
 * Holds an unchecked exception that carries any Throwable as its cause; XmlConfigParser throws it
 * when resource or XML parsing fails.
 */
package com.garlavo.engine.application.config;

public interface ConfigRuntimeExceptions {

	public static final class WrappedRuntimeException extends RuntimeException {

		public WrappedRuntimeException(Throwable src) {
			super(src);
		}
	}
}
