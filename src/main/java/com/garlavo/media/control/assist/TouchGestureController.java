/*
 * Turns raw touch events on one view into playback gestures reported through GestureCallback:
 * pinches, single and double taps, horizontal or vertical drags with a zone and a running offset,
 * and drag ends. Each event passed to handleTouch first refreshes the cached view size, then goes
 * through the pinch logic, and reaches the platform GestureDetector only when the pinch logic does
 * not consume it. A single gestureMode field locks each gesture to one kind; it is set by the
 * first scroll or by a second pointer and cleared on up or cancel. updateOverlay separately runs a
 * five-second hide timer for presses in the top-right corner.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频控制的手势检测器
 */
public class TouchGestureController {

    public interface GestureCallback {
        boolean onPinch(boolean out);

        void onHideTimeout();

        boolean onDoubleTap2();

        boolean onSingleTap();

        void onHorizontalScroll(int zone, int offset, int sum);

        void onVerticalScroll(int zone, int offset, int sum);

        void onHorizontalEnd(int sum);

        void onVerticalEnd(int sum);
    }

    /**
     * 这个类是一个帮助类，用于在拖动过程中根据偏移量给出最新的进度
     */
    public static final class ProgressTracker {

        /**
         * 添加拖动的偏移量，这个方法会在尚未跟踪或者进度已到达边界时开启跟踪进度，
         * 并且保存初始进度和初始偏移值据此计算后面的进度
         */
        public void update(int zone, float progress, float offset) {
            this.currentOffset = offset;

            // Re-anchors when the value is already at an end and the zone points further that way,
            // for example progress 1 with a positive zone. A later offset change then counts from
            // the bound rather than from the overshoot.
            if (!active
                    || (zone < 0 && progress <= 0)
                    || (zone > 0 && progress >= 1)) {
                active = true;
                this.startValue = progress;
                this.startOffset = offset;
            }
        }

        /**
         * 取得计算的进度，进度的取值在 [0-1] 之间
         *
         * @return 计算的进度
         */
        public float getValue() {
            // Offsets are in progress units; for example, a start of 0.4 at offset 0.1 with a
            // current offset of 0.3 gives 0.6.
            final float value = startValue + currentOffset - startOffset;
            return clampValue(value);
        }

        private static float clampValue(float value) {
            // Snaps anything within 0.001 of either end to the bound, so negatives become 0 and
            // values above 1 become 1.
            if (value < 0.001f) {
                value = 0;
            } else if (value > 0.999f) {
                value = 1;
            }
            return value;
        }

        public boolean isActive() {
            return active;
        }

        public void reset() {
            // Only clears active; the next update re-anchors from its arguments.
            active = false;
        }

        private boolean active;
        private float startValue;
        private float startOffset;

        private float currentOffset;
    }

    private final GestureDetector detector;
    private GestureCallback callback;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Zone of the current gesture's down point, reused by every scroll step of that gesture.
        private int zone = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            final float edgeSize = TouchGestureController.this.edgeSize;
            final float w = TouchGestureController.this.viewWidth - edgeSize;
            final float h = TouchGestureController.this.viewHeight - edgeSize;
            final float x = e.getX();
            final float y = e.getY();
            // Drags that begin within edgeSize of any side are ignored by onScroll; at density 2
            // the default 20 dp margin makes the outer 40 px border never scroll.
            startedInside = x >= edgeSize && x < w && y >= edgeSize && y < h;

            zone = zoneOf(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With taps enabled, a single tap is reported only after the double-tap window passes,
            // through onSingleTapConfirmed. With taps disabled it fires at once on lift, and
            // double taps are not reported.
            return !tapEnabled && callback != null && callback.onSingleTap();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return tapEnabled && callback != null && callback.onSingleTap();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return tapEnabled && callback != null && callback.onDoubleTap2();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!startedInside) {
                return false;
            }

            if (gestureMode == MODE_NONE) {
                // Direction is chosen from the first scroll step, with ties going horizontal. A
                // disabled direction leaves the mode at none, so later steps may still pick the
                // other direction.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    if (horizontalEnabled) {
                        // The anchor is the down point, so the reported sum includes movement made
                        // before the mode was chosen.
                        startPosition = e1.getX();
                        gestureMode = MODE_HORIZONTAL;
                    }
                } else if (verticalEnabled) {
                    startPosition = e1.getY();
                    gestureMode = MODE_VERTICAL;
                }
            }

            int position;

            switch (gestureMode) {
                case MODE_HORIZONTAL: {
                    position = updateSeekOffset(e2.getX());
                    if (callback != null) {
                        // GestureDetector gives previous minus current, so negating gives the step
                        // in screen direction; moving right 12 px sends +12.
                        callback.onHorizontalScroll(zone, (int) -distanceX, position);
                    }
                    return true;
                }
                case MODE_VERTICAL: {
                    position = updateSeekOffset(e2.getY());
                    if (callback != null) {
                        callback.onVerticalScroll(zone, (int) -distanceY, position);
                    }
                    return true;
                }
            }
            return false;
        }

        private float startPosition;

        private int updateSeekOffset(float current) {
            // Also kept in seekOffset so the up handler can report the final sum.
            final int offset = seekOffset = (int) (current - startPosition);
            return offset;
        }

        private int zoneOf(MotionEvent event) {
            final float x = event.getX();
            final float edgeSize = TouchGestureController.this.edgeSize;
            // Width of each side zone is the inner width after both edges times zoneRatio; for
            // example, 1000 px with 40 px edges and ratio 0.5 gives 460.
            final float halfHW = (TouchGestureController.this.viewWidth - edgeSize * 2) * TouchGestureController.this.zoneRatio;
            // With those numbers, zone 1 is 40 to 500, zone 3 is 500 to 960, zone 2 is only x
            // equal to 500, and points inside the edges give 0.
            return (x > edgeSize && x < (edgeSize + halfHW)) ? 1 : (
                    (x >= (edgeSize + halfHW) && x <= (TouchGestureController.this.viewWidth - edgeSize - halfHW)) ? 2 : (
                            (x > (TouchGestureController.this.viewWidth - edgeSize - halfHW) && x < (TouchGestureController.this.viewWidth - edgeSize)) ? 3 : 0));
        }
    };

    private boolean pinchEnabled = true;
    private boolean tapEnabled = true;
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    /**
     * 用于在延时后通知隐藏
     */
    private final Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    overlayShown = false;
                    if (callback != null) {
                        callback.onHideTimeout();
                    }
                    return true;
            }
            return false;
        }
    });

    private int seekOffset;

    private final static int MSG_HIDE = 0x01;

    private static final int MODE_NONE = 0x00;
    private static final int MODE_PINCH = 0x01;
    private static final int MODE_HORIZONTAL = 0x02;
    private static final int MODE_VERTICAL = 0x03;

    private int gestureMode = MODE_NONE;
    private float pinchStartDistance;
    private boolean startedInside;

    private boolean overlayShown;
    private float tapRadius;
    private float edgeSize;
    private float pinchThreshold;  // 计算过平方之后实际只是一个平方阈值
    private float zoneRatio;


    private int viewHeight;
    private int viewWidth;

    /**
     * Scale from dp to px used by the setters without the Px suffix.
     */
    private final float density;

    public TouchGestureController(Context context) {
        this(context, null);
    }

    public TouchGestureController(Context context, GestureCallback defListener) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;

        detector = new GestureDetector(context, gestureListener);
        // Long press detection is off, so holding still before dragging still yields scroll
        // callbacks.
        detector.setIsLongpressEnabled(false);

        setCallback(defListener);

        setEdgeSize(20);
        setTapRadius(80);
        setPinchThreshold(150);
        setZoneCount(2);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void setEdgeSize(float edgeSize) {
        setEdgeSizePx(density * edgeSize);
    }

    public void setEdgeSizePx(float edgeSizePx) {
        this.edgeSize = edgeSizePx;
    }

    public void setTapRadius(float tapRadius) {
        setTapRadiusPx(density * tapRadius);
    }

    public void setTapRadiusPx(float tapRadiusPx) {
        this.tapRadius = tapRadiusPx;
    }

    public void setPinchThreshold(float threshold) {
        setPinchThresholdPx(density * threshold);
    }

    public void setPinchThresholdPx(float thresholdPx) {
        if (thresholdPx > 0) {
            // Stored squared to match pinchDistance; squaredDistance(t, t) is 2t², so 150 px
            // becomes 45000.
            this.pinchThreshold = squaredDistance(thresholdPx, thresholdPx);
        } else {
            this.pinchThreshold = 0;
        }
    }

    public void setZoneCount(int count) {
        // For example, 2 gives 0.5, and 3 gives about 0.333, so each side zone takes a third of
        // the inner width.
        zoneRatio = 1f / count;
    }

    public void setPinchEnabled(boolean enabled) {
        this.pinchEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        this.tapEnabled = enabled;
    }

    public void setHorizontalEnabled(boolean enabled) {
        this.horizontalEnabled = enabled;
    }

    public void setVerticalEnabled(boolean enabled) {
        this.verticalEnabled = enabled;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Handle touch events
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 按下右上角区域时标记为显示，并在 5 秒后通知隐藏
     */
    public void updateOverlay(View owner, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isInTapArea(owner, event)) {  // 判断是否按在右上角的区域内
                    overlayShown = true;
                    hideHandler.removeMessages(MSG_HIDE);  // 重置计时
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (overlayShown) {
                    hideHandler.removeMessages(MSG_HIDE);  // 取消计时
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (overlayShown && !isInTapArea(owner, event)) {
                    hideHandler.removeMessages(MSG_HIDE);  // 取消计时
                }
                break;
            }
        }
    }

    public boolean handleTouch(View owner, MotionEvent event) {
        cacheViewSize(owner);

        // A pinch step that the callback accepts is not passed on to GestureDetector; every other
        // event is, including the up that ends a drag.
        if (!handlePinch(event)) {
            detector.onTouchEvent(event);
        }
        // Always returns true so the view keeps getting the rest of the touch sequence.
        return true;
    }

    public boolean handleTouchCompat(View owner, MotionEvent event) {
        cacheViewSize(owner);

        if (!handlePinch(event)) {
            detector.onTouchEvent(event);
        }
        return true;
    }

    private void cacheViewSize(View owner) {
        if (owner == null) {
            // A null owner zeroes the size, which makes onDown treat every touch as outside the
            // inner area.
            viewHeight = viewWidth = 0;
        } else {
            viewWidth = owner.getWidth();
            viewHeight = owner.getHeight();
        }
    }

    private boolean handlePinch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The end callback runs before GestureDetector sees this up, while seekOffset
                // still holds the last drag sum.
                startedInside = false;
                if (callback != null) {
                    switch (gestureMode) {
                        case MODE_HORIZONTAL: {
                            callback.onHorizontalEnd(seekOffset);
                            break;
                        }
                        case MODE_VERTICAL: {
                            callback.onVerticalEnd(seekOffset);
                            break;
                        }
                    }
                }

                gestureMode = MODE_NONE;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger starts a pinch only when no drag is locked yet; a drag keeps its
                // mode.
                if (gestureMode == MODE_NONE && pinchEnabled) {
                    pinchStartDistance = pinchDistance(event);
                    gestureMode = MODE_PINCH;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The count still includes the lifting finger, so the pinch ends when going from
                // two fingers to one and continues with three or more.
                if (gestureMode == MODE_PINCH && event.getPointerCount() <= 2) {
                    gestureMode = MODE_NONE;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (gestureMode != MODE_PINCH) {
                    break;
                }
                float distance = pinchDistance(event);
                if (distance < 0) {
                    gestureMode = MODE_NONE;
                    break;
                }
                distance -= pinchStartDistance;
                // Compares squared distances. With a 150 px threshold (45000), fingers moving from
                // 300 to 400 px apart change 90000 to 160000, a gain of 70000, so onPinch receives
                // false. pinchStartDistance is not updated, so every further move past the
                // threshold calls onPinch again.
                if (Math.abs(distance) > pinchThreshold
                        && callback != null && callback.onPinch(distance < 0)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private static float pinchDistance(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            return squaredDistance(
                    event.getX(0) - event.getX(1),
                    event.getY(0) - event.getY(1));
        }
        // -1 marks fewer than two pointers, which makes ACTION_MOVE leave pinch mode.
        return -1;
    }

    private static float squaredDistance(float deltaX, float deltaY) {
        return deltaX * deltaX + deltaY * deltaY;
    }

    private boolean isInTapArea(View view, MotionEvent event) {
        final float tapRadius = this.tapRadius;
        // Shifts x so the top-right square of side tapRadius maps to 0..tapRadius; with width 1000
        // and radius 160, x from 840 to under 1000 and y from 0 to under 160 count.
        final float dx = event.getX() - view.getWidth() + tapRadius;
        final float dy = event.getY();
        return dx >= 0 && dx < tapRadius && dy >= 0 && dy < tapRadius;
    }
}
