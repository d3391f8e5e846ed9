/*
 * A CardView whose one- and two-argument constructors chain to the three-argument one, with the
 * app's cardViewStyle theme attribute as the default style, so themes can restyle these cards.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.garlavo.app.core.R;

public class NLCardView extends CardView {

    public NLCardView(Context context) {
        this(context, null);
    }

    public NLCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cardViewStyle);
    }

    public NLCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
