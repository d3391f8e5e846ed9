/*
 * Optional hook for component creation and follow-up injection. With no delegate, create returns
 * null, so NMTBaseApplication builds its own component, and inject does nothing.
 */
package com.garlavo.app.core.application;

public class InjectionHelper {
    public interface InjectionDelegate {
        Object create(ApplicationModule module);
        void inject(Object injector);
    }

    private static InjectionDelegate delegate;

    public static Object create(ApplicationModule module) {
        return delegate == null ? null : delegate.create(module);
    }

    public static void inject(Object injector) {
        if (delegate != null) {
            delegate.inject(injector);
        }
    }
}
