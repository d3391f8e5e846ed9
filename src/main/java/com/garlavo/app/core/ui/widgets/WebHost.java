/*
 * Marker type for an empty-content view that holds a web view.
 */
package com.garlavo.app.core.ui.widgets;

interface WebHost extends EmptyContentView {
}
