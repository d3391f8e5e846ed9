/*
 * Carries either loaded data or a LoadError; each constructor sets one field and leaves the other
 * null.
 */
package com.garlavo.asyncload;

public class LoadResult<Result> {

    public final Result data;

    public final LoadError error;

    public LoadResult(final Result data) {
        this.data = data;
        this.error = null;
    }

    public LoadResult(final LoadError error) {
        this.data = null;
        this.error = error;
    }
}
