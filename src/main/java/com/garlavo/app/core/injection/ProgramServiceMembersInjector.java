/*
 * Fills ProgramService's four package-private fields (program converter, category converter, date
 * parser and image path builder) from providers given at construction. The factory calls
 * injectMembers on each new service before handing it out.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.mapper.CategoryConverter;
import com.garlavo.app.core.mapper.ProgramConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class ProgramServiceMembersInjector implements MembersInjector<ProgramService> {
    private final Provider<ProgramConverter> programMapperProvider;
    private final Provider<CategoryConverter> categoryMapperProvider;
    private final Provider<DateParser> dateFormatterProvider;
    private final Provider<ImagePathBuilder> imageUrlBuilderProvider;

    public ProgramServiceMembersInjector(Provider<ProgramConverter> programMapperProvider, Provider<CategoryConverter> categoryMapperProvider, Provider<DateParser> dateFormatterProvider, Provider<ImagePathBuilder> imageUrlBuilderProvider) {  
        // These null checks run only when the JVM enables assertions; without them a null provider
        // is stored and fails at the first injectMembers call.
        assert programMapperProvider != null;
        this.programMapperProvider = programMapperProvider;
        assert categoryMapperProvider != null;
        this.categoryMapperProvider = categoryMapperProvider;
        assert dateFormatterProvider != null;
        this.dateFormatterProvider = dateFormatterProvider;
        assert imageUrlBuilderProvider != null;
        this.imageUrlBuilderProvider = imageUrlBuilderProvider;
    }

    @Override
    public void injectMembers(ProgramService instance) {
        // A null target throws at once, before any provider is asked for a value.
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked again for every service, so whether services share converters or
    // builders depends on the providers' scope.
    instance.programMapper = programMapperProvider.get();
    instance.categoryMapper = categoryMapperProvider.get();
    instance.dateFormatter = dateFormatterProvider.get();
    instance.imageUrlBuilder = imageUrlBuilderProvider.get();
    }

    public static MembersInjector<ProgramService> create(Provider<ProgramConverter> programMapperProvider, Provider<CategoryConverter> categoryMapperProvider, Provider<DateParser> dateFormatterProvider, Provider<ImagePathBuilder> imageUrlBuilderProvider) {
        // Keeps the provider order of the constructor; providers of the same type passed in a
        // different order would be assigned to the wrong fields.
        return new ProgramServiceMembersInjector(programMapperProvider, categoryMapperProvider, dateFormatterProvider, imageUrlBuilderProvider);
    }
}
