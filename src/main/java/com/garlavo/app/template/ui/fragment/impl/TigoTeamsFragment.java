/*
 * Shows every active team from the given leagues in an expandable list grouped by league, with a
 * check box per team that turns that team's alerts on or off through the notification manager.
 * newInstance stores the leagues in the arguments, and onViewCreated reads them and builds
 * TeamsAdapter, which turns each league that has teams into a TeamGroup of its active teams. A row
 * tap flips the check box, the check box's listener calls onToggle, and onToggle changes the
 * manager's teams, redraws the list, then has the manager refresh and notify. When a current team
 * is passed in the arguments, choosing another team moves the alert from the current team to the
 * chosen one.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.notification.LeagueTeamNotification;
import com.garlavo.app.core.service.bean.V5League;
import com.garlavo.app.core.service.bean.V5LeagueTeam;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.app.core.ui.widgets.TeamNotificationViewHolder;
import com.garlavo.app.template.R;
import com.garlavo.common.image.loader.ImageLoader;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.notification.bean.impl.TeamNotification;

import java.util.ArrayList;
import java.util.List;

public class TigoTeamsFragment extends NMTBaseFragment implements TeamNotificationViewHolder.ToggleListener {

    private V5SportsLeagues sportsLeagues;

    private ExpandableListView listView;
    private TeamNotification[] allTeams;
    /**
     * When set, onToggle runs in single-team mode: choosing another team moves the alert from this
     * team to that one.
     */
    private TeamNotification currentTeam;
    private TeamsAdapter adapter;

    /**
     * One list group, holding a league's name and its teams wrapped as LeagueTeamNotification.
     */
    private class TeamGroup {

        private String groupName;

        private List<LeagueTeamNotification> teams = new ArrayList<>();

        public String getName() {
            return groupName;
        }

        public void setName(String name) {
            this.groupName = name;
        }

        /**
         * Appends, so a second call adds the teams again; a null list adds nothing.
         */
        public void addTeams(List<V5LeagueTeam> teams) {
            if (teams != null) {
                for (V5LeagueTeam team : teams) {
                    this.teams.add(new LeagueTeamNotification(team));
                }
            }
        }

        public List<LeagueTeamNotification> getTeams() {
            return teams;
        }
    }

    /**
     * Only the leagues go into the arguments. ARGUMENT_CURRENT_TEAM and ARGUMENT_ALL_TEAM are read
     * by readArguments but not set here, so both come back null for an instance made this way.
     */
    public static TigoTeamsFragment newInstance(V5SportsLeagues leagues) {
        TigoTeamsFragment fragment = new TigoTeamsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGUMENT_SPORTS_LEAGUE", leagues);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_alerts_all_team, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read first because setupList needs sportsLeagues.
        readArguments();
        setupList(view);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentTeam = (TeamNotification) bundle.getSerializable("ARGUMENT_CURRENT_TEAM");
            allTeams = (TeamNotification[]) bundle.getSerializable("ARGUMENT_ALL_TEAM");
            sportsLeagues = bundle.getParcelable("ARGUMENT_SPORTS_LEAGUE");
        }
    }

    private void setupList(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list);
        // Without leagues no adapter is set and the list stays empty.
        if (sportsLeagues != null) {
            adapter = new TeamsAdapter(sportsLeagues.getLeaguesAndGroups());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onToggle(TeamNotification selectedItem) {
        // Example: the current team is A and the user taps B, so A is removed, B becomes current
        // and B is added. A tap on A itself instead turns A on or off, depending on whether the
        // manager already holds it.
        if (currentTeam != null) {
            if (currentTeam.getNotificationId().equals(selectedItem.getNotificationId())) {
                if (AirshipBaseApplication.getNotificationManager().hasTeam(currentTeam.getNotificationId())) {
                    AirshipBaseApplication.getNotificationManager().removeTeam(currentTeam);
                } else {
                    AirshipBaseApplication.getNotificationManager().addTeam(currentTeam);
                }
            } else {
                AirshipBaseApplication.getNotificationManager().removeTeam(currentTeam);
                currentTeam = selectedItem;
                AirshipBaseApplication.getNotificationManager().addTeam(currentTeam);
            }
        } else {
            // Without a current team each tap flips that team's alert by itself, leaving other
            // teams as they are.
            if (AirshipBaseApplication.getNotificationManager().hasTeam(selectedItem.getNotificationId())) {
                AirshipBaseApplication.getNotificationManager().removeTeam(selectedItem);
            } else {
                AirshipBaseApplication.getNotificationManager().addTeam(selectedItem);
            }
        }
        // Redraws the list so that each bound row reads hasTeam again and its check state matches
        // the manager.
        adapter.notifyDataSetChanged();
        // refresh (save) runs before notifyDataSetChanged.
        AirshipBaseApplication.getNotificationManager().refresh();
        AirshipBaseApplication.getNotificationManager().notifyDataSetChanged();
    }


    public class TeamsAdapter extends BaseExpandableListAdapter {

        private List<TeamGroup> groups = new ArrayList<>();

        public TeamsAdapter(List<V5League> leagues) {
            if (leagues != null) {
                for (V5League league : leagues) {
                    // Leagues with a null or empty team list get no group.
                    if (league.getTeams() == null || league.getTeams().isEmpty()) {
                        continue;
                    }

                    TeamGroup group = new TeamGroup();
                    group.setName(league.getName());
                    //Remove inactive teams from list.
                    group.addTeams(filterActiveTeams(league.getTeams()));
                    // A league whose teams are all inactive or null still gets a group, with zero
                    // children.
                    groups.add(group);
                }
            }
        }

        /**
         * Keeps the non-null teams whose isActive is true, in their original order. The
         * constructor passes only non-null, non-empty lists here.
         */
        private ArrayList<V5LeagueTeam> filterActiveTeams(ArrayList<V5LeagueTeam> leagueTeams) {
            ArrayList<V5LeagueTeam> teams = new ArrayList<>();
            for (V5LeagueTeam leagueTeam : leagueTeams) {
                if (leagueTeam != null && leagueTeam.isActive()) {
                    teams.add(leagueTeam);
                }
            }
            return teams;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<LeagueTeamNotification> teams = groups.get(groupPosition).getTeams();
            return teams != null ? teams.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<LeagueTeamNotification> teams = groups.get(groupPosition).getTeams();
            return teams != null ? teams.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            View view;
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_alerts_expandable_list_group, parent, false);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }
            holder.bind(groups.get(groupPosition), isExpanded);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TeamViewHolder holder;
            View view;
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_alerts_check_box, parent, false);
                holder = new TeamViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TeamViewHolder) view.getTag();
            }
            TeamGroup group = groups.get(groupPosition);
            if (group != null && group.getTeams() != null) {
                LeagueTeamNotification team = group.getTeams().get(childPosition);
                if (team != null) {
                    // The fragment itself is the toggle listener, so every check change reaches
                    // onToggle.
                    holder.bind(team, TigoTeamsFragment.this);
                }
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps are handled by the row click listener set in
            // TeamViewHolder.bind.
            return false;
        }

        public TeamGroup getTeamGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public LeagueTeamNotification getTeamAt(int groupPosition, int childPosition) {
            List<LeagueTeamNotification> teams = groups.get(groupPosition).getTeams();
            return teams != null ? teams.get(childPosition) : null;
        }


    }

    public class TeamViewHolder {

        private View itemView;

        private CheckedTextView titleView;
        private CheckBox checkBox;
        private ImageView logoView;
        /**
         * Built for each holder from the activity as it is when the holder is created.
         */
        ImagePathBuilder imagePathBuilder = new ImagePathBuilder(getActivity(), ConfigManager.getInstance());


        public TeamViewHolder(View view) {
            this.itemView = view;
            titleView = (CheckedTextView)view.findViewById(R.id.item_alerts_title);
            checkBox = (CheckBox)view.findViewById(R.id.item_alerts_check_box);
            logoView = (ImageView)view.findViewById(R.id.item_alerts_team_logo);
        }

        public void bind(final LeagueTeamNotification team, final TeamNotificationViewHolder.ToggleListener listener) {
            ViewUtils.setText(titleView, team.getName());
            boolean alerted = AirshipBaseApplication.getNotificationManager().hasTeam(team.getNotificationId());

            if (titleView != null) {
                titleView.setChecked(alerted);
            }
            if (checkBox != null) {
                // The listener is cleared before setChecked, so restoring a recycled row's state
                // does not call onToggle for the team the row shows or showed before.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(alerted);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Both checking and unchecking just call onToggle, which decides between
                        // add and remove from the manager's state, not from isChecked.
                        listener.onToggle(team);
                    }
                });
            }

            if (logoView != null) {
                // The logo URL is built from the team code, and the load request passes the
                // fragment's getTicket value.
                String imageUrl = imagePathBuilder.teamLogoPathById(team.getTeamCode());
                ImageLoader.getInstance().load(ImageRequest.forView(getTicket(), imageUrl, logoView));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap flips the check box, which fires the listener set above and so
                    // reaches onToggle.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
    }
    public class GroupViewHolder {

        TextView titleView;
        ImageView arrowView;

        public GroupViewHolder(View view) {
            titleView = (TextView)view.findViewById(R.id.item_alerts_group_title);
            arrowView = (ImageView)view.findViewById(R.id.item_alerts_arrow);
        }

        public void bind(TeamGroup group, boolean isExpended) {
            titleView.setText(group.getName());
            // The reversed arrow marks an expanded group.
            if (isExpended) {
                arrowView.setImageResource(R.drawable.app_header_arrow_reverse);
            } else {
                arrowView.setImageResource(R.drawable.app_header_arrow);
            }
        }
    }
}
