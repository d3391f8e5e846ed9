/*
 * Binds a UIProgram to a row with an image, a name and a run time. The image loader and fetcher
 * are set by ProgramViewHolder_MembersInjector after construction, and must be set before accept
 * is called.
 */
package com.garlavo.app.template.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;

import java.util.regex.Pattern;

public class ProgramViewHolder implements ValueConsumer<UIProgram> {

    final ImageView imageView;
    final TextView titleView;
    final TextView durationView;

    /**
     * Both fields are filled by the members injector rather than by the constructor.
     */
    LoadTicket imageLoader;
    ImageFetcher imageManager;

    public ProgramViewHolder(View view) {
        imageView = (ImageView) view.findViewById(R.id.highlights_image);
        titleView = (TextView) view.findViewById(R.id.highlights_title);
        durationView = (TextView) view.findViewById(R.id.highlights_duration);
    }

    @Override
    public void accept(UIProgram dto) {
        // The placeholder drawable is passed with the request, alongside the image view.
        imageManager.load(ImageRequest.forViews(imageLoader,
                dto.getImageUrl(),
                imageView,
                null,
                R.drawable.app_placeholder_highlights));
        titleView.setText(dto.getName());

        // Matches a zero run time written as 0:00 or 0.00, with optional spaces around it, as in "
        // 0:00 ". Those values show an empty duration, while "1:30" is shown as given.
        Pattern pattern = Pattern.compile("[\\s]*[0][:][0][0][\\s]*|[\\s]*[0][.][0][0][\\s]*");
        durationView.setText(pattern.matcher(dto.getRunTime()).matches() ? "" : dto.getRunTime());
    }
}
