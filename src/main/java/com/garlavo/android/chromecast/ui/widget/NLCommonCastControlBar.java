/*
 * Lays out the media route (cast) button inside a linear bar and keeps the bar's visibility in
 * step with the button. Each constructor creates a route action provider that, during its own
 * construction, inflates its action view and adds it to this bar. An optional custom button layout
 * comes from a styled attribute, with 0 meaning the default button. Dialog factory and route
 * selector are passed through to the provider, and each time the provider refreshes visibility the
 * bar and button are shown or hidden together.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlavo.android.chromecast.R;

public class NLCommonCastControlBar extends LinearLayout {

    private CastMediaRouteActionProvider actionProvider;

    public NLCommonCastControlBar(Context context) {
        super(context);
        initProvider(context, 0);
    }

    public NLCommonCastControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the custom button layout from the CastMediaRouteButton styleable; the attribute
        // defaults to 0, which selects the default button.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CastMediaRouteButton, 0, 0);
        initProvider(context, a.getResourceId(R.styleable.CastMediaRouteButton_mediaRouteButtonView, 0));
        a.recycle();
    }

    private void initProvider(Context context, int customBtnLayout){
        actionProvider = createActionProvider(context, customBtnLayout);
    }

    /**
     * Protected so a subclass can supply its own provider; whatever it returns is used by all the
     * pass-through setters below.
     */
    protected CastMediaRouteActionProvider createActionProvider(Context context, int customBtnLayout){
        return new CastMediaRouteActionProvider(context, customBtnLayout);

    }

    public void setDialogFactory(MediaRouteDialogFactory factory){
        actionProvider.setDialogFactory(factory);
    }

    public void setRouteSelector(MediaRouteSelector routeSelector){
        actionProvider.setRouteSelector(routeSelector);
    }

    public CastMediaRouteActionProvider getCastMediaRouteActionProvider(){
        return actionProvider;
    }

    /**
     * Shows or hides the bar and its button together to match the provider. While the button does
     * not exist yet nothing changes.
     */
    protected void updateVisibility(){
        boolean visible = actionProvider.isVisible();
        View castBtn = actionProvider.getMediaRouteButton();
        if(castBtn != null && visible){
            setVisibility(VISIBLE);
            castBtn.setVisibility(VISIBLE);
        }
        if(castBtn != null && !visible){
            setVisibility(GONE);
            castBtn.setVisibility(GONE);
        }
    }

    /**
     * Inner (non-static) class, so it can add its view to the enclosing bar and call its
     * updateVisibility.
     */
    public class CastMediaRouteActionProvider extends MediaRouteActionProvider{

        private final int layoutId;
        public CastMediaRouteActionProvider(Context context, int layoutId) {
            super(context);
            this.layoutId = layoutId;
            // Runs inside the constructor, so the route button is created and attached as soon as
            // the provider exists.
            addViewToBar(context);
        }

        private void addViewToBar(Context context){
            View v = onCreateActionView();
            NLCommonCastControlBar.this.addView(v, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public MediaRouteButton onCreateMediaRouteButton() {
            MediaRouteButton btn;
            // A non-zero layout id must inflate a MediaRouteButton at its root or the cast fails;
            // either way the same background is then applied.
            if(layoutId != 0){
                btn = (MediaRouteButton) LayoutInflater.from(getContext())
                        .inflate(layoutId, null, false);
            }else {
                btn = super.onCreateMediaRouteButton();
            }
            btn.setBackgroundResource(R.drawable.m_button_background_state);
            return btn;
        }

        @Override
        public void refreshVisibility() {
            // The base class updates its own visibility state first so that updateVisibility reads
            // the new value from isVisible.
            super.refreshVisibility();
            updateVisibility();
        }
    }
}
