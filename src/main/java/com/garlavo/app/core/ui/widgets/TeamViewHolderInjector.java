/*
 * Dagger members injector that sets TeamNotificationViewHolder's imagePathBuilder by calling the
 * provider on each injectMembers call.
 */
package com.garlavo.app.core.ui.widgets;

import com.garlavo.app.core.helpers.ImagePathBuilder;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TeamViewHolderInjector implements MembersInjector<TeamNotificationViewHolder> {

    private final Provider<ImagePathBuilder> provider;

    public TeamViewHolderInjector(Provider<ImagePathBuilder> provider){
        // The assert is checked only when assertions are enabled; otherwise a null provider fails
        // at the first injection.
        assert provider != null;
        this.provider = provider;
    }

    @Override public void injectMembers(TeamNotificationViewHolder instance) {
        if(instance == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        instance.imagePathBuilder = provider.get();
    }

    public static MembersInjector<TeamNotificationViewHolder> create(Provider<ImagePathBuilder> provider) {
        return new TeamViewHolderInjector(provider);
    }
}
