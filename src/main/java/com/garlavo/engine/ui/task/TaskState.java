/*
 * Plain mutable holder. ResultTask clears it with reset at each start, then sets loading and the
 * error before passing it to a callback.
 */
package com.garlavo.engine.ui.task;

/**
 * Loading, empty, refreshing and error flags reported to a {@link ResultCallback}.
 */
public class TaskState {

    private boolean loading;
    private boolean empty;
    private boolean refreshing;
    /**
     * Null means no error. reset puts it back to null along with clearing every flag.
     */
    private ErrorType error = null;

    /**
     * Clears all four fields, so reuse across runs starts from the same blank state.
     */
    public void reset() {
        setLoading(false);
        setEmpty(false);
        setRefreshing(false);
        setError(null);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public ErrorType getError() {
        return error;
    }

    public void setError(ErrorType error) {
        this.error = error;
    }

    public enum ErrorType {
        DATA_NOT_FOUND,
        CONNECTION_ERROR,
        DATA_PARSE_ERROR,
        UNKNOWN_ERROR
    }
}
