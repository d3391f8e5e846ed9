package com.garlavo.app.core.ui.widgets;

import android.view.View;

import com.garlavo.app.core.R;
import com.garlavo.engine.ui.util.ViewUtils;

/**
 * Shows either the content view or the empty view; views are found lazily and reset with the
 * holder.
 */
public class EmptyContentController extends LazyViewHolder implements EmptyContentView{

    private View emptyView;
    private View contentView;
    private boolean showingContent;
    private boolean stateSet;

    public EmptyContentController(View parent) {
        super(parent);
    }

    @Override
    protected void onViewInitialized(View parent) {
        super.onViewInitialized(parent);
        emptyView = findEmptyView(parent);
        contentView = findContentView(parent);
        // Before any explicit call, content shows only when a content view exists and no empty
        // view does.
        boolean hasContent = resolveContentShown();
        applyContentShown(hasContent, false, true);
    }

    @Override
    protected void resetState() {
        super.resetState();
        emptyView = null;
        contentView = null;
    }

    protected View findEmptyView(View parent) {return  parent.findViewById(R.id.empty);}

    protected View findContentView(View parent) {return  parent.findViewById(R.id.content);}

    @Override
    public View getEmptyView() {return emptyView;}

    @Override
    public View getContentView() {return contentView;}

    @Override
    public void setContentShown(boolean shown) {
        // This single-argument form always animates.
        stateSet = true;
        setContentShown(shown, true);
    }
    /**
     * Controls whether the content view or the empty view is displayed.
     *
     * @param shown If true, the content view is shown and the empty view is
     *            hidden; if false, the empty view is shown and the content is hidden
     * @param animate If true, an animation will be used to transition to the
     *            new state.
     */
    public void setContentShown(boolean shown, boolean animate) {
        stateSet = true;
        applyContentShown(shown, animate, false);
    }

    private boolean resolveContentShown() {
        return stateSet ? showingContent : (contentView != null && emptyView == null);
    }

    // force applies the state even when it matches the current one
    private void applyContentShown(boolean shown, boolean animate, boolean force) {
        // Skips repeat calls for the current state unless force is set, as it is on view
        // initialisation.
        if (force || showingContent != shown) {
            showingContent = shown;
            if (shown) {
                ViewUtils.crossFade(contentView, emptyView, animate);
            } else {
                ViewUtils.crossFade(emptyView, contentView, animate);
            }
        }
    }
}
