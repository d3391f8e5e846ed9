/*
 * Fills one standings row from a UIStanding. The team logo is fetched through ImageFetcher from a
 * path that the injected ImageUrlBuilder builds from the team code. The team name and five score
 * columns are written through ViewUtils.setText.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.app.template.bean.UIStanding;
import com.garlavo.app.template.util.ImageUrlBuilder;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.ui.util.ViewUtils;

public class StandingHolder implements ValueConsumer<UIStanding> {

    final TextView pjView;
    final TextView pgView;
    final TextView peView;
    final TextView ppView;
    final TextView ptsView;
    final ImageView teamLogo;
    final TextView teamName;

    final Context context;
    final LoadTicket imageLoader;

    /**
     * Set by StandingHolderMembersInjector, not by the constructor. accept dereferences it, so
     * injection must happen before the first accept call.
     */
    ImageUrlBuilder presenter;

    public StandingHolder(View view, Context context, LoadTicket imageFetcher) {
        this.context = context;
        this.imageLoader = imageFetcher;

        this.teamLogo = (ImageView) view.findViewById(R.id.standings_team_logo);
        this.teamName = (TextView) view.findViewById(R.id.standings_team_name);

        this.ptsView = (TextView) view.findViewById(R.id.standings_score_pts);
        this.pjView = (TextView) view.findViewById(R.id.standings_score_pj);
        this.pgView = (TextView) view.findViewById(R.id.standings_score_pg);
        this.peView = (TextView) view.findViewById(R.id.standings_score_pe);
        this.ppView = (TextView) view.findViewById(R.id.standings_score_pp);
    }

    @Override
    public void accept(UIStanding standing) {
        // The logo path is derived from the team code rather than read from the standing, and the
        // holder's ticket goes with the request.
        String logo = presenter.teamLogoPathById(standing.getTeamCode());
        ImageFetcher.getInstance().load(ImageRequest.forView(imageLoader, logo, teamLogo));
        ViewUtils.setText(teamName, standing.getTeamName());
        ViewUtils.setText(ptsView, standing.getPTS());
        ViewUtils.setText(pjView, standing.getPJ());
        ViewUtils.setText(pgView, standing.getPG());
        ViewUtils.setText(peView, standing.getPE());
        ViewUtils.setText(ppView, standing.getPP());
    }

}
