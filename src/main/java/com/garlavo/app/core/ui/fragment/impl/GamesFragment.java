/*
 * Shows the alert settings for one game. onViewCreated reads the game from the arguments, builds a
 * GameAlertsBinder over main_content and binds it. While the fragment is resumed, a
 * notification-manager listener rebinds the same game object whenever the shared notification data
 * changes.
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
import com.garlavo.app.core.ui.widgets.GameAlertsBinder;
import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.impl.GameNotification;

public class GamesFragment extends NMTBaseFragment {
    private GameAlertsBinder alertsView;
    private GameNotification game;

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

        // Needs arguments holding a GameNotification under "ARGUMENT_CURRENT_GAME"; without an
        // arguments bundle, this line throws.
        game = (GameNotification) getArguments().getSerializable("ARGUMENT_CURRENT_GAME");
        alertsView = new GameAlertsBinder(this.getActivity(), (ViewGroup) view.findViewById(R.id.main_content));
        refresh();
    }

    private void refresh() {
        alertsView.bindNotification(game);
    }

    @Override
    public void onResume() {
        super.onResume();

        AirshipBaseApplication.getNotificationManager().registerListener(notificationListener);
    }

    @Override
    public void onPause() {
        // The listener is also unregistered in onDestroy, so it stays attached only between
        // onResume and onPause.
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
            // Skips rebinding once the view is gone, because alertsView wraps views from that
            // layout.
            if (getView() != null) {
                refresh();
            }
        }
    };
}
