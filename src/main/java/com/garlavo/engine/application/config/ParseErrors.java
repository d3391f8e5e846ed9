/*
 * Pairs a load method with the checked exception it may throw, which wraps the underlying cause;
 * NestedErrors repeats that pattern with its own exception type.
 */
package com.garlavo.engine.application.config;

public interface ParseErrors {
	public Object load() throws ParseException2;

	public final static class ParseException2 extends Exception {

		public ParseException2(Throwable src) {
			super(src);
		}
	}

	public static interface NestedErrors {
		public Object load() throws NestedParseException;

		public final static class NestedParseException extends Exception {

			public NestedParseException(Throwable src) {
				super(src);
			}
		}
	}
}
