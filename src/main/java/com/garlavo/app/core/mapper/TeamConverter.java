/*
 * Maps a service team onto a UI team built from the logo path, city, name and score; a null team
 * yields null.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UITeam;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSTeam;

public class TeamConverter extends Converter<NLSTeam, UITeam> {
    ImagePathBuilder imageUrls;

    TeamConverter() {}

    @Override
    public UITeam convert(NLSTeam source) {
        UITeam team = null;
        if (source != null) {
            // Needs the injected image path builder, which is null until the members injector
            // runs.
            String logo = imageUrls.teamLogoPath(source);
            team = new UITeam(logo, source.getCity(), source.getName(), source.getScore());
        }
        return team;
    }
}
