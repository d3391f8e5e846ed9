/*
 * Binds the app's concrete utilities to core helper interfaces: each provider returns its argument
 * unchanged, typed as the interface, so core code that asks for the interface receives these
 * implementations.
 */
package com.garlavo.app.template.application;

import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.template.util.DateLabelFormatter;
import com.garlavo.app.template.util.ImageUrlBuilder;

public class AppModule {

    ImagePathBuilder provideImagePathBuilder(ImageUrlBuilder imageUrlBuilder) {
        return imageUrlBuilder;
    }

    DateFormatter provideDateFormatter(DateLabelFormatter dateLabelFormatter) {
         return dateLabelFormatter;
    }
}
