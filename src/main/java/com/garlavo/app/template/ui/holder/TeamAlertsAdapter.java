/*
 * Customizes the team section of the alerts list built by AlertsListBuilder. addTeamSection
 * inflates a section header with a localized title and a visible add-team button. It adds one row
 * per notification through addTeamItem into the section's content area, then attaches the section
 * to the parent. The button asks the listener for team selection, with rapid repeat taps ignored.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.ui.fragment.impl.AlertsFragment;
import com.garlavo.app.core.ui.widgets.AlertsListBuilder;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.impl.TigoAlertsFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.notification.bean.impl.TeamNotification;

public class TeamAlertsAdapter extends AlertsListBuilder {
    public TeamAlertsAdapter(Context context, ViewGroup viewGroup, AlertsFragment.AlertListener listener) {
        super(context, viewGroup, listener);
    }
    /**
     * Time in milliseconds of the last accepted add-team tap; it starts at 0, so the first tap
     * always passes.
     */
    private long lastClickTime2;

    @Override
    protected void addTeamSection(ViewGroup parent, TeamNotification[] notifications) {
        // A null array adds no section at all, while an empty array still adds the header with no
        // team rows.
        if (notifications != null) {
            View targetView = inflater.inflate(R.layout.item_alerts_master, parent, false);
            TextView titleView = (TextView) targetView.findViewById(R.id.item_alerts_title);
            titleView.setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.teamalerts"));
            ImageView addTeamBtn = (ImageView) targetView.findViewById(R.id.item_alerts_add_team);
            addTeamBtn.setVisibility(View.VISIBLE);
            addTeamBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps only act when the listener is a TigoAlertsListener, the only type that
                    // offers onTeamsRequested.
                    if (listener != null && listener instanceof TigoAlertsFragment.TigoAlertsListener) {
                        // ignore repeated taps within one second of the last accepted one
                        int clickDelay = 1000;
                        // Only accepted taps update the stored time, so ignored taps don't extend
                        // the window. Taps at 5000, 5600 and 6100 ms run, are skipped and run,
                        // since 600 is under 1000 and 1100 is not.
                        long lastTime = lastClickTime2;
                        long time = System.currentTimeMillis();
                        if (time - lastTime < clickDelay) {
                            return;
                        }
                        lastClickTime2 = time;
                        ((TigoAlertsFragment.TigoAlertsListener) listener).onTeamsRequested();
                    }
                }
            });
            ViewGroup teamParent = (ViewGroup) targetView.findViewById(R.id.item_alerts_content);
            for (TeamNotification notification : notifications) {
                addTeamItem(teamParent, notification);
            }
            parent.addView(targetView);
        }
    }

}
