/*
 * Marks the app's component contract; it adds nothing to ApplicationComponent.
 */
package com.garlavo.app.template.application;

import com.garlavo.app.core.application.ApplicationComponent;

public interface AppContract extends ApplicationComponent {
}
