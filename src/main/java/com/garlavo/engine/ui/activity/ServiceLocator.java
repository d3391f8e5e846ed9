/*
 * Combines loader-state and ticket access with lookup of a service by its class.
 */
package com.garlavo.engine.ui.activity;

import com.garlavo.common.image.Ticketed;
import com.garlavo.asyncload.HasLoaderState;

public interface ServiceLocator extends HasLoaderState, Ticketed {

    <T> T getService(Class<T> clazz);
}
