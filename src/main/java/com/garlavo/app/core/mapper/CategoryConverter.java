/*
 * Maps a service category onto a UI category by copying the seo name and name and stringifying the
 * id, so an id of 42 becomes "42"; a null source yields null.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.services.bean.NLSCategory;

public class CategoryConverter extends Converter<NLSCategory, UICategory> {
    @Override
    public UICategory convert(NLSCategory source) {
        UICategory category = null;
        if (source != null) {
            category = new UICategory();
            category.setId(String.valueOf(source.getId()));
            category.setSeoName(source.getSeoName());
            category.setName(source.getName());
        }
        return category;
    }
}
