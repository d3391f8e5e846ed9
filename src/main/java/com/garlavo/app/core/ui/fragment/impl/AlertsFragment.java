/*
 * Abstract list of alerts that subclasses fill with team or game notifications, rebuilt whenever
 * the notification service reports a change. The host's AlertListener is found on attach and
 * handed to the list builder created with the view. Change events are received only while resumed,
 * and they redraw only when a view exists.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.AlertsListBuilder;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

public abstract class AlertsFragment extends NMTBaseFragment {

    public interface AlertListener {

        void onGameNotification(GameNotification gameNotification);

        void onTeamNotification(TeamNotification teamNotification);

        void onGameNotificationUpdated(GameNotification gameNotification);
    }

    private AlertsListBuilder adapter;

    protected AlertListener listener;

    /**
     * The adapter exists only after onViewCreated, so changes arriving without a view are ignored;
     * the next view creation repopulates anyway.
     */
    private NotificationService.ChangeListener notificationListener = new NotificationService.ChangeListener() {

        @Override
        public void onChanged() {

            if (getView() != null) {
                refreshAlerts();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onViewCreated, since createAdapter passes this listener to the builder.
        listener = FragmentUtils.findHost(this, AlertListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter((ViewGroup) view.findViewById(R.id.main_content));
        refreshAlerts();
    }

    protected void refreshAlerts() {
        Alert[] alerts = getAlerts();
        TeamNotification[] teams = getTeamNotifications();
        GameNotification[] games = getGameNotifications();

        //FIXME 无法同时处理Team和Game？
        if (teams != null) {
            // Teams win whenever non-null: an empty team array still beats a full game array, and
            // games are shown only when getTeamNotifications returns null.
            adapter.populate(alerts, teams);
        } else {
            adapter.populate(alerts, games);
        }
    }

    /**
     * Protected so subclasses can supply another builder; it runs once per view.
     */
    protected AlertsListBuilder createAdapter(ViewGroup container) {
        return new AlertsListBuilder(getActivity(), container, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AirshipBaseApplication.getNotificationManager().registerListener(notificationListener);
    }

    @Override
    public void onPause() {
        AirshipBaseApplication.getNotificationManager().unregisterListener(notificationListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters again on destroy, as a last removal of the listener.
        AirshipBaseApplication.getNotificationManager().unregisterListener(notificationListener);
        super.onDestroy();
    }

    /**
     * Overridable; by default it returns the global alerts from the notification manager.
     */
    protected Alert[] getAlerts() {
        return AirshipBaseApplication.getNotificationManager().getGlobalAlerts();
    }

    protected abstract TeamNotification[] getTeamNotifications();

    protected abstract GameNotification[] getGameNotifications();
}
