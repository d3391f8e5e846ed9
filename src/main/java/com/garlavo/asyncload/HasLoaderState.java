/*
 * Lets an object hand out the LoaderState its loaders register with.
 */
package com.garlavo.asyncload;

public interface HasLoaderState {
    LoaderState getLoaderState();
}
