/*
 * Maps a parsed StandingTeam onto a UIStanding row, returning null for null input.
 */
package com.garlavo.app.template.data.mapper;

import android.text.TextUtils;

import com.garlavo.app.core.mapper.Converter;
import com.garlavo.app.template.bean.UIStanding;
import com.garlavo.app.template.bean.origin.standings.StandingTeam;

public class StandingTeamConverter extends Converter<StandingTeam, UIStanding> {

    @Override
    public UIStanding convert(StandingTeam st) {
        if (st == null) return null;

        UIStanding uist = new UIStanding();

        // Prefers getTeamName, falls back to getName, and leaves the name unset when both are null
        // or empty; TextUtils.isEmpty treats null as empty.
        String teamName = st.getTeamName();
        if (!TextUtils.isEmpty(teamName)) {
            uist.setTeamName(teamName);
        } else if (!TextUtils.isEmpty(st.getName())) {
            uist.setTeamName(st.getName());
        }
        // Remaining values are copied as they are, with no checks.
        uist.setTeamCode(st.getTeamCode());
        uist.setPTS(st.getPoints());
        uist.setPJ(st.getTotalPlays());
        uist.setPG(st.getWin());
        uist.setPE(st.getTied());
        uist.setPP(st.getLose());
        uist.setOrder(st.getOrder());

        return uist;
    }
}
