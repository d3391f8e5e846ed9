/*
 * Fetches V5SportsLeagues through the injected apiManager, printing any Exception and returning
 * null instead.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.service.bean.V5SportsLeagues;

public class SportsLeaguesFetcher {

    APIManager apiManager;

    public V5SportsLeagues fetchLeagues() {
        V5SportsLeagues leagues = null;
        try {
            // Null also when apiManager was never injected, since that NullPointerException is
            // caught too.
            leagues = apiManager.getSportsLeagues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return leagues;
    }
}
