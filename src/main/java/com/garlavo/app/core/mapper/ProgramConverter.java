/*
 * Maps a service program onto a UI program, parsing the release date as local time and asking the
 * image path builder for two image paths; a null source yields null.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSProgram;

public class ProgramConverter extends Converter<NLSProgram, UIProgram> {

    /**
     * Package-private so the members injector can set them; both are null until injection.
     */
    DateParser dates;
    ImagePathBuilder imageUrls;

    @Override
    public UIProgram convert(NLSProgram source) {
        UIProgram program = null;
        if (source != null) {
            program = new UIProgram();
            program.setId(source.getId());
            program.setSeoName(source.getSeoName());
            program.setName(source.getName());
            program.setDescription(source.getDescription());
            program.setRunTime(source.getRuntime());
            program.setReleaseDate(dates.parseLocal(source.getReleaseDate()));
            program.setImageUrl(imageUrls.programImagePath(source));
            // Passes true, and the resulting path is stored as the big image URL.
            program.setBigImageUrl(imageUrls.programImagePathFor(source, true));
        }
        return program;
    }
}
