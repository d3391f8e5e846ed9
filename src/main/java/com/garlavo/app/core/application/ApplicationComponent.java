/*
 * Empty component type returned by the builder; NMTBaseApplication calls its inject method
 * reflectively.
 */
package com.garlavo.app.core.application;

public interface ApplicationComponent {
}
