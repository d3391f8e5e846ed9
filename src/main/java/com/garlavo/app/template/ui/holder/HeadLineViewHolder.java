/*
 * Binds a UIHeadLine to a row: it starts an async image load, shows a formatted date and sets the
 * title. The URL builder is not passed to the constructor; a members injector sets it afterwards,
 * and that must happen before the first accept call.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.app.template.util.ImageUrlBuilder;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager;

import java.util.Locale;
import java.util.TimeZone;

public class HeadLineViewHolder implements ValueConsumer<UIHeadLine> {

    final Context context;
    final TextView dateView;
    final ImageView imageView;
    final TextView titleView;
    final LoadTicket imageLoader;
    /**
     * Set by HeadLineViewHolder_MembersInjector after construction; it is null until then.
     */
    ImageUrlBuilder imageUrlBuilder;

    /**
     * Gives a weekday, day, month name, year and 24-hour time, rendered in the default locale.
     */
    private String dateFormat = "EEE, dd MMM yyyy HH:mm";
    public HeadLineViewHolder(View itemView, Context context, LoadTicket imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.title);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        dateView = (TextView) itemView.findViewById(R.id.date);
    }

    @Override
    public void accept(UIHeadLine dto) {

        // Size parameters for the list item dimensions are appended to the image URL, so the
        // server can return an image scaled to the row.
        ImageFetcher.getInstance().load(ImageRequest.forView(imageLoader
                ,imageUrlBuilder.buildListItemUrl(dto.getImageUrl(), context)
                ,imageView));

        // The time zone ID is read from config key timezone_format on each bind.
        dateView.setText(DateManager.DateFacade.formatDate(
                dto.getDateObj(),
                dateFormat,
                TimeZone.getTimeZone(ConfigManager.ConfigAccess.getDefaultString("timezone_format")),
                Locale.getDefault()
        ));

        titleView.setText(dto.getTitle());
    }
}
