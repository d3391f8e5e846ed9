package com.garlavo.app.core.injection;

import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.mapper.CategoryConverter;
import com.garlavo.app.core.mapper.ProgramConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class ProgramServiceMembersInjector implements b.b_2<ProgramService> {
    private final javax.a.a_2<ProgramConverter> programMapperProvider;
    private final javax.a.a_2<CategoryConverter> categoryMapperProvider;
    private final javax.a.a_2<DateParser> dateFormatterProvider;
    private final javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider;

    public ProgramServiceMembersInjector(javax.a.a_2<ProgramConverter> programMapperProvider, javax.a.a_2<CategoryConverter> categoryMapperProvider, javax.a.a_2<DateParser> dateFormatterProvider, javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider) {  
        assert programMapperProvider != null;
        this.programMapperProvider = programMapperProvider;
        assert categoryMapperProvider != null;
        this.categoryMapperProvider = categoryMapperProvider;
        assert dateFormatterProvider != null;
        this.dateFormatterProvider = dateFormatterProvider;
        assert imageUrlBuilderProvider != null;
        this.imageUrlBuilderProvider = imageUrlBuilderProvider;
    }

    // Fails fast on null and gets each of the four dependencies once.
    @Override
    public void a(ProgramService instance) {
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.programMapper = programMapperProvider.get();
    instance.categoryMapper = categoryMapperProvider.get();
    instance.dateFormatter = dateFormatterProvider.get();
    instance.imageUrlBuilder = imageUrlBuilderProvider.get();
    }

    public static b.b_2<ProgramService> create(javax.a.a_2<ProgramConverter> programMapperProvider, javax.a.a_2<CategoryConverter> categoryMapperProvider, javax.a.a_2<DateParser> dateFormatterProvider, javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider) {
        return new ProgramServiceMembersInjector(programMapperProvider, categoryMapperProvider, dateFormatterProvider, imageUrlBuilderProvider);
    }
}
