/*
 * Shows a UIEntry's title in a TextView that is looked up once, by resource id, from the given
 * view.
 */
package com.garlavo.app.core.ui.widgets;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.TextView;

import com.garlavo.app.core.bean.UIEntry;

public class EntryTitleBinder implements ValueConsumer<UIEntry> {

    final TextView titleView;

    public EntryTitleBinder(View view, @IdRes int titleRes) {
        titleView = (TextView) view.findViewById(titleRes);
    }

    @Override
    public void accept(UIEntry data) {
        // A layout without that id leaves titleView null, and each accept call then does nothing.
        if (titleView != null)
            titleView.setText(data.getTitle());
    }
}
