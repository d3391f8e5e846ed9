/*
 * Binds a TeamNotification to a list row. The title shows the notification's name and enabled
 * state, the check box mirrors the enabled flag, and the team logo is loaded through ImageFetcher
 * from a path built by imagePathBuilder. Tapping the row flips the check box, and every check
 * change hands the notification to ToggleListener.
 */
package com.garlavo.app.core.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.notification.bean.impl.TeamNotification;

public class TeamNotificationViewHolder implements ValueConsumer<TeamNotification> {

    public interface ToggleListener {

        void onToggle(TeamNotification notification);
    }

    final CheckedTextView titleView;
    final CheckBox checkBox;
    final ImageView logoView;
    final Context context;
    final LoadTicket imageLoader;
    final LayoutInflater inflater;

    final ToggleListener callback;
    final View itemView;

    /**
     * Filled by TeamViewHolderInjector. accept needs it whenever the row has a logo view, so
     * injection must happen before the first bind.
     */
    ImagePathBuilder imagePathBuilder;

    public TeamNotificationViewHolder(View itemView, Context context, LoadTicket imageLoader, ToggleListener callback) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.itemView = itemView;
        titleView = (CheckedTextView) itemView.findViewById(R.id.item_alerts_title);
        checkBox = (CheckBox) itemView.findViewById(R.id.item_alerts_check_box);
        logoView = (ImageView) itemView.findViewById(R.id.item_alerts_team_logo);
    }

    @Override
    public void accept(final TeamNotification notification) {

        ViewUtils.setText(titleView, notification.getName());
        if (titleView != null)
            titleView.setChecked(notification.isEnabled());

        if (checkBox != null) {
            // The previous listener is removed before the state is set, so rebinding a row does
            // not report a toggle for the notification it showed before; the new listener is
            // attached last.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(notification.isEnabled());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new checked value is not passed on; the callback receives only the
                    // notification.
                    callback.onToggle(notification);
                }
            });
        }

        if (logoView != null) {
            String logoPath = imagePathBuilder.teamLogoPathById(notification.getTeamCode());
            ImageFetcher.getInstance().load(ImageRequest.forView(imageLoader, logoPath, logoView));
        }

        // Row clicks go through the check box and so reach onToggle through its listener; a row
        // without a check box ignores clicks.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null)
                    checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

}
