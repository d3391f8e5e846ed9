/*
 * A RecyclerView subclass with no behaviour of its own; its three constructors pass their
 * arguments to the matching RecyclerView constructors, so it can be created from code or from XML.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * <p> NL extended {@link RecyclerView}.
 */
public class NLRecyclerView extends RecyclerView {

    public NLRecyclerView(Context context) {
        super(context);
    }

    public NLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
