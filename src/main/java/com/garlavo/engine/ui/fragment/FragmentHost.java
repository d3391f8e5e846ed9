/*
 * Lets callers ask a fragment whether it is ready and look up components by type.
 */
package com.garlavo.engine.ui.fragment;

import com.garlavo.asyncload.HasLoaderState;
import com.garlavo.common.image.Ticketed;

public interface FragmentHost extends HasLoaderState, Ticketed {

    public boolean isReady();

    public <T> T findComponent(final Class<T> componentType);
}
