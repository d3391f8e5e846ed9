/*
 * Lists every team from the arguments as checkbox rows in a RecyclerView and tracks at most one
 * selected team in selectedTeam. Each row holder reports toggles back through onToggle. onToggle
 * flips enabled flags on the TeamNotification objects, redraws the list, then refreshes and
 * notifies the shared notification manager. loadArguments must run before setupView, because the
 * adapter is filled from teams.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter.DataViewHolder;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.RecyclerViewHolder;
import com.garlavo.app.core.ui.widgets.TeamNotificationViewHolder;
import com.garlavo.notification.bean.impl.TeamNotification;

public class TeamsFragment extends NMTBaseFragment implements TeamNotificationViewHolder.ToggleListener {

    private RecyclerViewHolder teamsView;
    private TeamNotification selectedTeam;
    private TeamNotification[] teams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_alerts_all_team, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadArguments();
        setupView(view);
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // Both fields stay null when there are no arguments.
        if (arguments != null) {
            selectedTeam = (TeamNotification) arguments.getSerializable("ARGUMENT_CURRENT_TEAM");
            teams = (TeamNotification[]) arguments.getSerializable("ARGUMENT_ALL_TEAM");
        }
    }

    private void setupView(View view) {
        teamsView = new RecyclerViewHolder(view);
        teamsView.setAdapter(new TeamsAdapter(getActivity()));
        ((TeamsAdapter) teamsView.getAdapter()).setItems(teams);
    }

    @Override
    public void onToggle(TeamNotification notification) {
        if (selectedTeam != null) {
            // If user toggle the same item, enable/disable that item
            // Else if user toggle another item, disable the selected item and select the new item
            if (selectedTeam.getNotificationId().equals(notification.getNotificationId())) {
                selectedTeam.setEnabled(!selectedTeam.isEnabled());
            } else {
                selectedTeam.setEnabled(false);
                selectedTeam = notification;
                selectedTeam.setEnabled(true);
            }
        } else {
            notification.setEnabled(!notification.isEnabled());
        }

        // Redraws every row so that the checkboxes reflect the flags just changed.
        teamsView.getAdapter().notifyDataSetChanged();
        // Refresh is followed by notifyDataSetChanged on the shared notification manager, in that
        // order, after every toggle.
        AirshipBaseApplication.getNotificationManager().refresh();
        AirshipBaseApplication.getNotificationManager().notifyDataSetChanged();
    }

    private class TeamsAdapter extends ListRecyclerAdapter<TeamNotification, DataViewHolder<TeamNotification>> {
        TeamsAdapter(Context context) {
            super(context);
        }

        @Override
        public DataViewHolder<TeamNotification> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row pairs a generic listenable item holder with a TeamNotificationViewHolder.
            // The adapter returns and binds the generic holder, while the
            // TeamNotificationViewHolder receives its item events and calls back onToggle on this
            // fragment. The fragment also passes the holder to registerHolder.
            ListenableItemHolder itemHolder = new ListenableItemHolder<>(
                    getActivity().getLayoutInflater(), parent, R.layout.item_alerts_check_box);
            TeamNotificationViewHolder holder = new TeamNotificationViewHolder(itemHolder.itemView, getActivity(),
                    TeamsFragment.this.getTicket(), TeamsFragment.this);
            TeamsFragment.this.registerHolder(holder);
            itemHolder.setListener(holder);

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder<TeamNotification> holder, int position) {
            // getItem reads from the array given to setItems in setupView.
            holder.setData(getItem(position));
        }
    }
}
