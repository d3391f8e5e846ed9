/*
 * Binds a UICategory to a list row with an image view and a title. The row always shows the
 * placeholder drawable, and the title comes from the category name.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;

public class CategoryViewHolder implements ValueConsumer<UICategory> {

    final Context context;
    final ImageView imageView;
    final TextView titleView;

    public CategoryViewHolder(View view, Context context) {
        this.context = context;
        imageView = (ImageView) view.findViewById(R.id.highlights_image);
        titleView = (TextView) view.findViewById(R.id.highlights_title);
    }

    @Override
    public void accept(UICategory dto) {

        // The category carries no image here, so every row gets the same placeholder.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_placeholder_highlights));
        titleView.setText(dto.getName());
    }
}
