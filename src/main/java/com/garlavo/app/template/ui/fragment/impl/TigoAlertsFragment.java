/*
 * Alerts screen that lists only team alerts. It returns null for game notifications, takes the
 * teams from the notification manager, and builds its rows with TeamAlertsAdapter bound to the
 * base class's listener.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.view.ViewGroup;

import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.ui.fragment.impl.AlertsFragment;
import com.garlavo.app.core.ui.widgets.AlertsListBuilder;
import com.garlavo.app.template.ui.holder.TeamAlertsAdapter;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

import java.util.ArrayList;
import java.util.List;

public class TigoAlertsFragment extends AlertsFragment {

    public static TigoAlertsFragment newInstance() {
        return new TigoAlertsFragment();
    }

    @Override
    protected GameNotification[] getGameNotifications() {
        return null;
    }

    @Override
    protected TeamNotification[] getTeamNotifications() {
        // The manager's teams are added one by one to a list, which becomes a new array of the
        // same size and order.
        TeamNotification[] baseTeams = AirshipBaseApplication.getNotificationManager().getTeams();
        List<TeamNotification> temp = new ArrayList<>();
        for (TeamNotification t : baseTeams) {
            temp.add(t);
        }
        return temp.toArray(new TeamNotification[temp.size()]);
    }

    @Override
    protected AlertsListBuilder createAdapter(ViewGroup parent) {
        return new TeamAlertsAdapter(getActivity(), parent, listener);
    }

    public interface TigoAlertsListener extends AlertListener {
        /**
         * Extends the base alert callbacks with a request to open the team picker.
         */
        void onTeamsRequested();
    }
}
