/*
 * Shows the alert settings for one team. newInstance stores the team in the arguments, and
 * onViewCreated restores it and binds a TeamAlertsBinder. While the fragment is resumed, a
 * notification listener rebinds the team whenever shared notification data changes. onStart and
 * onStop send START and STOP tracking events with the team name.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.TeamAlertsBinder;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.impl.TeamNotification;

/**
 * Use the {@link TeamAlertsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class TeamAlertsFragment extends NMTBaseFragment {

    private TeamNotification team;
    private TeamAlertsBinder alertsView;

    public static TeamAlertsFragment newInstance(TeamNotification team) {
        TeamAlertsFragment fragment = new TeamAlertsFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onViewCreated.
        args.putSerializable("ARGUMENT_CURRENT_TEAM", team);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A value of another type under this key throws ClassCastException; a null team is passed
        // on to the binder as it is.
        team = (TeamNotification) getArguments().getSerializable("ARGUMENT_CURRENT_TEAM");
        alertsView = new TeamAlertsBinder(this.getActivity(), (ViewGroup) view.findViewById(R.id.main_content));
        refresh();
    }

    private void refresh() {
        alertsView.bindNotification(team);
    }

    @Override
    public void onResume() {
        super.onResume();

        AirshipBaseApplication.getNotificationManager().registerListener(notificationListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // team is set in onViewCreated, which runs before onStart, so the first START is tracked;
        // the null check covers a missing argument.
        if(team != null) {
            TrackingEvents.trackNotificationSetting(team.getName(), "START");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(team != null) {
            TrackingEvents.trackNotificationSetting(team.getName(), "STOP");
        }
    }

    @Override
    public void onPause() {
        // The listener is active only between onResume and onPause, and the unregister in
        // onDestroy repeats this.
        AirshipBaseApplication.getNotificationManager().unregisterListener(notificationListener);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        AirshipBaseApplication.getNotificationManager().unregisterListener(notificationListener);

        super.onDestroy();
    }

    private NotificationService.ChangeListener notificationListener = new NotificationService.ChangeListener() {
        @Override
        public void onChanged() {
            // Skips rebinding after the view has been destroyed, because alertsView wraps views
            // from that layout.
            if (getView() != null) {
                refresh();
            }
        }
    };
}
