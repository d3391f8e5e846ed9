/*
 * Draws the drawer toggle icon as three stroked bars that change from a stack of horizontal lines
 * at progress 0 into an arrow at progress 1. The constructor reads color, thickness, gap, spin
 * behavior and bar sizes from the theme's DrawerArrowToggle style. The setters store a value and
 * invalidate only when it changes. draw() interpolates every dimension by progress, builds one
 * path for the three bars centered on the origin, then translates and rotates the canvas to place
 * it. ActivityArrowDrawable is a variant that also keeps an Activity and returns its own type from
 * toArrow.
 */
package com.garlavo.app.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;

import com.garlavo.app.core.R;

public abstract class DrawerArrowDrawable extends Drawable {

    // Angle of the arrow head bars
    private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final int drawableSize;
    private float arrowHeadLength;
    private float arrowShaftLength;
    private float barLength;
    private float barGap;
    private float progress;
    /**
     * Half the stroke width times cos 45°, set in setBarThickness; for example, thickness 2 gives
     * about 0.707. It trims the middle bar and sets where the outer bars finally start.
     */
    private float barOffset;
    private boolean reversed = false;
    /**
     * When true, draw() rotates the canvas by an angle that follows progress; when false, only RTL
     * adds a fixed 180 degree turn.
     */
    private boolean spinBars;
    // 0 = left, 1 = right, 2 = start, 3 = end
    private int layoutDirectionMode = 2;

    /**
     * @param context Used to get access to resources.
     */
    public DrawerArrowDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);

        // Attributes resolve through the drawerArrowStyle theme attribute and fall back to the
        // AppCompat base style. A missing value defaults to 0, except spinBars, which defaults to
        // true.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(null,
            R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle,
            R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        setColor(ta.getColor(R.styleable.DrawerArrowToggle_color, 0));
        setBarThickness(ta.getDimension(R.styleable.DrawerArrowToggle_thickness, 0f));
        setSpinBars(ta.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        setGapBetweenBars(Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0f)));
        // drawableSize is reported as both the intrinsic width and the intrinsic height.
        drawableSize = ta.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        barLength = Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_barLength, 0f));
        arrowHeadLength = Math.round(ta.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0f));
        arrowShaftLength = ta.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
        ta.recycle();
    }

    /**
     * Sets the color of the drawable.
     */
    public void setColor(int color) {
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Sets the thickness the bars will be draw with.
     */
    public void setBarThickness(float thickness) {
        // Because of this comparison, an unchanged thickness neither recomputes barOffset nor
        // triggers a redraw.
        if (paint.getStrokeWidth() != thickness) {
            paint.setStrokeWidth(thickness);
            // Offset caused by the stroke width at the arrow head angle
            barOffset = (float) ((thickness / 2) * Math.cos(ARROW_HEAD_ANGLE));

            invalidateSelf();
        }
    }

    /**
     * Sets the gap between the bars.
     */
    public void setGapBetweenBars(float gap) {
        if (gap != barGap) {
            barGap = gap;
            invalidateSelf();
        }
    }

    /**
     * Sets whether the bars should spin or not.
     */
    public void setSpinBars(boolean spin) {
        if (spinBars != spin) {
            spinBars = spin;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        boolean rtl = false;
        // Mode 0 forces left-to-right and mode 1 forces right-to-left. Mode 3 inverts the
        // drawable's layout direction, and mode 2 or any other value follows it.
        switch (layoutDirectionMode) {
            case 0:
                rtl = false;
                break;
            case 1:
                rtl = true;
                break;
            case 3:
                if (DrawableCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR) {
                    rtl = true;
                }
                break;
            default: /* start or anything else */
                if (DrawableCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    rtl = true;
                }
                break;
        }

        // This is the hypotenuse of the arrow-head triangle
        final float arrowToBar = (float) Math.sqrt((arrowHeadLength * arrowHeadLength) * 2);

        // Each value here moves linearly from its hamburger form at progress 0 to its arrow form
        // at 1. arrowToBar is arrowHeadLength times √2; for example, 8 gives about 11.31, and with
        // barLength 18 at progress 0.5 the drawn length is 14.66.
        final float barLength = interpolate(this.barLength, arrowToBar, progress);
        final float arrowEdge = interpolate(this.barLength, arrowShaftLength, progress);

        // Amount to shorten each end of the middle bar
        final float barThickness = Math.round(interpolate(0, barOffset, progress));

        // Angle of the arrow head bars
        final float drawingMiddleArrowGap = interpolate(0, ARROW_HEAD_ANGLE, progress);

        // Rotation for the entire canvas
        final float canvasRotate = interpolate(rtl ? 0 : -180, rtl ? 180 : 0, progress);

        // At progress 0 the angle is 0, so each outer bar runs flat for its full length. At 1 the
        // angle is 45°, so both offsets are about 0.707 of the length.
        final float topBottomXOffset = Math.round(barLength * Math.cos(drawingMiddleArrowGap));
        final float topBottomYOffset = Math.round(barLength * Math.sin(drawingMiddleArrowGap));

        path.rewind();

        // The extra thickness is for the center bar
        final float arrowWidth = interpolate(paint.getStrokeWidth() + barGap, -barOffset,
            progress);

        // Starting every bar at -arrowEdge/2 centers the middle bar on the origin, which is the
        // point the canvas is later rotated about.
        final float arrowEdgeTranslate = -arrowEdge / 2;

        // The middle bar
        path.moveTo(arrowEdgeTranslate + barThickness, 0);
        // The middle bar loses barThickness at each end, so twice that comes off its length.
        path.rLineTo(arrowEdge - barThickness * 2, 0);

        // The bottom bar
        path.moveTo(arrowEdgeTranslate, arrowWidth);
        // The bottom bar starts arrowWidth below the middle: one stroke plus one gap at progress
        // 0, and -barOffset at 1, where it starts just above the middle line. The top bar mirrors
        // this.
        path.rLineTo(topBottomXOffset, topBottomYOffset);

        // The top bar
        path.moveTo(arrowEdgeTranslate, -arrowWidth);
        path.rLineTo(topBottomXOffset, -topBottomYOffset);

        path.close();

        canvas.save();

        final float strokeWidth = paint.getStrokeWidth();
        // size removes three strokes and two gaps from the height, and size/4*2 uses integer
        // division, so any remainder is dropped. For example, height 24, stroke 2 and gap 3 give
        // size 12 and yRot 6 + 3 + 3 = 12, the vertical center.
        final int size = (int) (bounds.height() - 3 * strokeWidth - barGap * 2);
        final float yRot = (float) ((size / 4 * 2) + (strokeWidth * 1.5 + barGap));
        canvas.translate(bounds.centerX(), yRot);
        if (spinBars) {
            // Rotate with the progress, flipping the direction in RTL or reversed mode
            final boolean flip = rtl ^ reversed;
            // flip is true when exactly one of rtl and reversed is set, and it negates the angle.
            // In LTR the angle runs from -180 to 0; in RTL it runs from 0 to 180.
            canvas.rotate((flip ? -1 : 1) * canvasRotate);
        } else if (rtl) {
            // In RTL mode, rotate the canvas by 180deg so
            // that the arrow points in the right direction
            canvas.rotate(180);
        }
        canvas.drawPath(path, paint);
        // Restoring undoes the translate and rotate so they do not affect later drawing on the
        // same canvas.
        canvas.restore();
    }

    /**
     * Progress is stored unclamped, so values outside 0 to 1 extrapolate every interpolated
     * dimension.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    /**
     * Linear interpolate between a and b with parameter t.
     */
    private static float interpolate(float a, float b, float t) {
        return a + t * (b - a);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public boolean isAutoMirrored() {
        return true;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawableSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawableSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Jumps straight to the arrow form by setting progress to 1, and returns this for chaining.
     */
    public DrawerArrowDrawable toArrow() {
        setProgress(1);
        return this;
    }

    public static class ActivityArrowDrawable extends DrawerArrowDrawable {

        private final Activity activity;

        public ActivityArrowDrawable(Activity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public DrawerArrowDrawable toArrow() {
            // Delegates to toArrowInActivity so callers get the subclass type. That method calls
            // super.toArrow(), which avoids recursing back into this override.
            return toArrowInActivity();
        }

        public ActivityArrowDrawable toArrowInActivity() {
            super.toArrow();
            return this;
        }
    }
}
