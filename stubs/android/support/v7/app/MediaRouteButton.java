/*
 * Stand-in for mediarouter-v7 (not served): MediaRouteButton, a 48dp square button that opens the route
 * chooser (no route selected) or the route controller (a route selected) from the dialog factory. Its
 * icon is a plain placeholder: a grey block, amber while a route of its selector is selected.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View implements View.OnClickListener {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            invalidate();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            invalidate();
        }
    };

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // Null becomes the empty selector; the library's button throws IllegalArgumentException.
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
        if (isAttachedToWindow()) {
            MediaRouter.getInstance(getContext()).addCallback(this.selector, callback);
        }
        invalidate();
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers even with the empty selector; the library's button adds its callback only for
        // a non-empty selector.
        MediaRouter.getInstance(getContext()).addCallback(selector, callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        MediaRouter.getInstance(getContext()).removeCallback(callback);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
        paint.setColor(route.isDefault() || !route.matchesSelector(selector) ? 0xFF90A4AE : 0xFFFFC107);
        float w = getWidth() / 4f, h = getHeight() * 3 / 16f;
        canvas.drawRect(getWidth() / 2f - w, getHeight() / 2f - h, getWidth() / 2f + w, getHeight() / 2f + h, paint);
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    public boolean showDialog() {
        // the button may sit in a themed context: its activity is the one the context wraps
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Gives false without a FragmentActivity, where the library throws IllegalStateException;
        // nor does it return false, as the library does, when a dialog with the same tag is
        // already showing.
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity activity = (FragmentActivity) context;
        MediaRouter.RouteInfo route = MediaRouter.getInstance(activity).getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(selector)) {
            MediaRouteChooserDialogFragment fragment = dialogFactory.onCreateChooserDialogFragment();
            fragment.setRouteSelector(selector);
            fragment.show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        } else {
            MediaRouteControllerDialogFragment fragment = dialogFactory.onCreateControllerDialogFragment();
            fragment.show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        }
        return true;
    }
}
