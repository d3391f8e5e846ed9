package com.garlavo.app.template.bean.origin.standings;

import android.text.TextUtils;

/**
 * One row of a standings table. The numbers are kept as the feed's text; order is the team's
 * position within its group. Teams sort by group id, then by order, so the teams of a group come
 * together in table order.
 */
public class StandingTeam implements Comparable<StandingTeam> {

    private String groupId;
    private String groupName;
    private String teamName;
    private String name;
    private String teamCode;
    private String points;
    private String totalPlays;
    private String win;
    private String tied;
    private String lose;
    private int order;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getName() {
        return name;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public String getPoints() {
        return points;
    }

    public String getTotalPlays() {
        return totalPlays;
    }

    public String getWin() {
        return win;
    }

    public String getTied() {
        return tied;
    }

    public String getLose() {
        return lose;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(StandingTeam other) {
        // Null and empty group ids compare as "", so such teams sort ahead of every named group.
        String group = TextUtils.isEmpty(groupId) ? "" : groupId;
        String otherGroup = TextUtils.isEmpty(other.groupId) ? "" : other.groupId;
        // Group ids compare as text: "10" sorts before "2".
        int byGroup = group.compareTo(otherGroup);
        if (byGroup != 0) {
            return byGroup;
        }
        // Compares without subtraction, so extreme orders can't overflow; equal group and order
        // give 0.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
