/*
 * Maps a headline bean onto a UI headline, keeping the raw date string and also parsing it in the
 * GMT time zone with the pattern field.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.engine.application.config2.DateManager;

import java.util.TimeZone;

public class HeadLineConverter extends Converter<V5HeadLine, UIHeadLine> {
    ImagePathBuilder imageUrls;
    /**
     * Matches strings such as "Mon, 05 Jan 2015 03:04:05 GMT"; HH is the 24-hour clock.
     */
    private String dateFormat = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    HeadLineConverter() {}

    @Override
    public UIHeadLine convert(V5HeadLine source) {
        // There is no null check here, so a null source throws NullPointerException at the first
        // getter, including when it is reached through convertAll.
        UIHeadLine dynamic = new UIHeadLine();

        dynamic.setDate(source.getDate());

        dynamic.setDateObj(DateManager.DateFacade.parseDate(source.getDate(), dateFormat, TimeZone.getTimeZone("GMT")));
        dynamic.setContent(source.getContent());
        dynamic.setImageUrl(imageUrls.headlineImagePath(source));
        dynamic.setTitle(source.getTitle());
        dynamic.setId(source.getId());
        return dynamic;
    }
}
