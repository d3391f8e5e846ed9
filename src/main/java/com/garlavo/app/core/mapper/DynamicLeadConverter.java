/*
 * Maps a service dynamic lead onto a UI lead, turning the integer type into an enum and handing
 * the nested game and program to their converters, which return null when the lead has none; the
 * image path builder supplies the primary image.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UIDynamicLead;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSDynamicLead;

public class DynamicLeadConverter extends Converter<NLSDynamicLead, UIDynamicLead> {
    /**
     * Package-private so the members injector in this package can assign it; all three helpers
     * stay null until injection runs.
     */
    ImagePathBuilder imageUrls;
    GameConverter gameConverter;
    ProgramConverter programConverter;

    DynamicLeadConverter() {}

    @Override
    public UIDynamicLead convert(NLSDynamicLead source) {
        UIDynamicLead dynamic = null;
        if (source != null) {
            dynamic = new UIDynamicLead();
            dynamic.setTitle(source.getTitle());
            dynamic.setDescription(source.getDescription());
            dynamic.setDynamicLeadType(toDynamicLeadType(source.getType()));
            dynamic.setGame(gameConverter.convert(source.getGame()));
            dynamic.setProgram(programConverter.convert(source.getProgram()));
            dynamic.setPrimaryImage(imageUrls.dynamicLeadImagePath(source));
            dynamic.setLink(source.getLink());
        }
        return dynamic;
    }

    /**
     * 0 maps to TYPE_GAME and 1 to TYPE_PROGRAM; any other value, such as 2 or -1, falls back to
     * TYPE_LINK.
     */
    private UIDynamicLead.DynamicLeadType toDynamicLeadType(int type) {
        switch (type) {
            case 0:
                return UIDynamicLead.DynamicLeadType.TYPE_GAME;
            case 1:
                return UIDynamicLead.DynamicLeadType.TYPE_PROGRAM;
            default:
                return UIDynamicLead.DynamicLeadType.TYPE_LINK;
        }
    }
}
