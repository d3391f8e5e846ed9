/*
 * Shows a standings group header by writing its group name, upper-cased, into the group name view.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.app.template.bean.UIStandingHeader;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.ui.util.ViewUtils;

public class StandingHeaderHolder implements ValueConsumer<UIStandingHeader> {

    final TextView groupNameView;

    final Context context;

    public StandingHeaderHolder(View view, Context context, LoadTicket imageFetcher) {
        this.context = context;
        this.groupNameView = (TextView) view.findViewById(R.id.group_name);
    }

    @Override
    public void accept(UIStandingHeader header) {
        // A null header or an empty name leaves the view's current text. toUpperCase with no
        // locale uses the device's default locale.
        if (header != null && !TextUtils.isEmpty(header.getGroupName())) {
            ViewUtils.setText(groupNameView, header.getGroupName().toUpperCase());
        }
    }

}
