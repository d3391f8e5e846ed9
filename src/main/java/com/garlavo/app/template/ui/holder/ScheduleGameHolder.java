/*
 * Fills one schedule row from a UIGame each time accept is called, so a recycled row shows only
 * the new game's state. accept first clears the period and hides the three state indicators, then
 * shows the one that matches the game state. It then switches between the team panel and the event
 * panel by isGame. The sport icon and team logos are fetched through the shared ImageFetcher with
 * the ticket given at construction.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.config2.ConfigManager;

public class ScheduleGameHolder implements ValueConsumer<UIGame> {

    final TextView periodText;
    final TextView sportName;
    final ImageView sportIcon;
    final TextView upcomingText;
    final ImageView liveIcon;
    final ImageView finalIcon;
    final LinearLayout gamePanel;
    final ImageView homeLogo;
    final TextView homeCity;
    final TextView homeName;
    final TextView homeScore;
    final ImageView awayLogo;
    final TextView awayCity;
    final TextView awayName;
    final TextView awayScore;
    final LinearLayout eventPanel;
    final TextView eventName;

    /**
     * Passed with every image request this holder makes.
     */
    final LoadTicket callbackImageLoader;
    final Context context;

    public ScheduleGameHolder(View view, LoadTicket loader) {
        callbackImageLoader = loader;
        this.context = view.getContext();
        periodText = (TextView) view.findViewById(R.id.schedule_peroid);
        sportName = (TextView) view.findViewById(R.id.sport_name);
        sportIcon = (ImageView) view.findViewById(R.id.sport_icon);
        liveIcon = (ImageView) view.findViewById(R.id.schedule_live_state);
        finalIcon = (ImageView) view.findViewById(R.id.schedule_final_state);
        upcomingText = (TextView) view.findViewById(R.id.schedule_upcoming_state);
        homeLogo = (ImageView) view.findViewById(R.id.schedule_home_team_logo);
        homeCity = (TextView) view.findViewById(R.id.schedule_home_city_name);
        homeName = (TextView) view.findViewById(R.id.schedule_home_team_name);
        homeScore = (TextView) view.findViewById(R.id.schedule_home_team_score);
        awayLogo = (ImageView) view.findViewById(R.id.schedule_away_team_logo);
        awayCity = (TextView) view.findViewById(R.id.schedule_away_city_name);
        awayName = (TextView) view.findViewById(R.id.schedule_away_team_name);
        awayScore = (TextView) view.findViewById(R.id.schedule_away_team_score);
        gamePanel = (LinearLayout) view.findViewById(R.id.game_panel);
        eventPanel = (LinearLayout) view.findViewById(R.id.event_panel);
        eventName = (TextView) view.findViewById(R.id.event_name);
    }

    @Override
    public void accept(UIGame game) {
        // Resetting the period text and hiding all state views first keeps a recycled row from
        // showing the previous game's period or badge; only LIVE writes a period back.
        periodText.setText("");
        sportName.setText(game.getSportName());
        ImageFetcher.getInstance().load(ImageRequest.forView(callbackImageLoader, game.getSportLogo(), sportIcon));
        upcomingText.setVisibility(View.GONE);
        liveIcon.setVisibility(View.GONE);
        finalIcon.setVisibility(View.GONE);
        // LIVE_DVR and ARCHIVE both show the final badge. UPCOMING shows the game's local time in
        // the text view, and UNAVAILABLE shows a localized label. A state not listed leaves all
        // three indicators hidden.
        switch (game.getGameState()) {
            case UNAVAILABLE:
                upcomingText.setVisibility(View.VISIBLE);
                upcomingText.setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.gamestatus.unavaialbe"));
                break;
            case UPCOMING:
                upcomingText.setVisibility(View.VISIBLE);
                upcomingText.setText(game.getLocalTime());
                break;
            case LIVE_DVR:
                finalIcon.setVisibility(View.VISIBLE);
                break;
            case LIVE:
                periodText.setText(game.getPeriod());
                liveIcon.setVisibility(View.VISIBLE);
                break;
            case ARCHIVE:
                finalIcon.setVisibility(View.VISIBLE);
                break;
        }
        if (game.isGame()) {
            // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
            eventPanel.setVisibility(View.INVISIBLE);
            gamePanel.setVisibility(View.VISIBLE);
            boolean isStarted = game.hasStarted();
            UITeam homeTeam = game.getHomeTeam();
            // A null team skips that side, leaving its logo, names and score views untouched.
            if (homeTeam != null) {
                ImageFetcher.getInstance().load(ImageRequest.forView(callbackImageLoader, homeTeam.getLogo(), homeLogo));
                colorTeamNames(homeCity, homeName, homeTeam);
                homeCity.setText(homeTeam.getCity());
                homeName.setText(homeTeam.getName());
                // The score is visible only once the game has started, but its text is set either
                // way.
                homeScore.setVisibility(isStarted ? View.VISIBLE : View.GONE);
                homeScore.setText(homeTeam.getScore());
            }
            UITeam awayTeam = game.getAwayTeam();
            if (awayTeam != null) {
                ImageFetcher.getInstance().load(ImageRequest.forView(callbackImageLoader, awayTeam.getLogo(), awayLogo));
                colorTeamNames(awayCity, awayName, awayTeam);
                awayCity.setText(awayTeam.getCity());
                awayName.setText(awayTeam.getName());
                awayScore.setVisibility(isStarted ? View.VISIBLE : View.GONE);
                awayScore.setText(awayTeam.getScore());
            }
        } else {
            gamePanel.setVisibility(View.INVISIBLE);
            eventPanel.setVisibility(View.VISIBLE);
            eventName.setText(game.getEventName());
        }
    }

    /**
     * With a city, the city is shown in blue and the team name in white. Without one, only the
     * name is colored blue, and the city view keeps whatever color it had.
     */
    private void colorTeamNames(TextView nameCity, TextView nameTeam, UITeam team) {
        if (team != null) {
            if (!TextUtils.isEmpty(team.getCity())) {
                nameCity.setTextColor(context.getResources().getColor(R.color.app_text_blue));
                nameTeam.setTextColor(context.getResources().getColor(R.color.app_text_white));
            } else {
                nameTeam.setTextColor(context.getResources().getColor(R.color.app_text_blue)) ;
            }
        }
    }
}
