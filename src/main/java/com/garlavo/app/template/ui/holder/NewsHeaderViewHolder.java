/*
 * Shows the localized text for key nl.ui.news as a section header in a list.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;

public class NewsHeaderViewHolder implements ValueConsumer<UIEntry> {

    final TextView headerView;

    public NewsHeaderViewHolder(View view, Context context) {
        headerView = (TextView) view.findViewById(R.id.item_news_header);
    }

    @Override
    public void accept(UIEntry dto) {

        // The entry is ignored; every header shows the same text.
        ViewUtils.setText(headerView, ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.news"));
    }
}
