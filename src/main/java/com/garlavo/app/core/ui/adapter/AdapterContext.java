/*
 * Holds an adapter's optional context and creates its layout inflater lazily from that context on
 * first request.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

class AdapterContext {

    private Context context;

    private LayoutInflater inflater;

    public AdapterContext() {
        this(null);
    }

    public AdapterContext(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        // Returns null while neither is set; once created, the inflater is kept even if the
        // context later changes.
        if (inflater == null && context != null) {
            setInflater(LayoutInflater.from(context));
        }
        return inflater;
    }
}
