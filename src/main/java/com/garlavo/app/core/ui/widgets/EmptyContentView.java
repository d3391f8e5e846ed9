/*
 * Contract for switching a layout between its content and empty views.
 */
package com.garlavo.app.core.ui.widgets;

import android.view.View;

interface EmptyContentView {

    void setContentShown(boolean shown);

    View getEmptyView();

    View getContentView();
}
