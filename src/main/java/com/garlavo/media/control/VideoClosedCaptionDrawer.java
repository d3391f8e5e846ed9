/*
 * Draws timed-text captions over video in a custom View. CaptionRenderer queues samples stamped
 * with a time. On each position update it parses the latest due sample into one reused
 * CaptionFrame and notifies the view, which sets its visibility from the frame and redraws.
 * CaptionStyle holds color, typeface, size and edge settings; applyStyle pushes them into the
 * paints, and layoutText derives text size, line height, offsets and baseline from the view size,
 * repeated by onSizeChanged. onDraw then positions each caption row from these metrics and draws
 * it over a background box.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.media.control.compat.ViewLayerCompat;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.Util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A view that renders timed-text closed captions.
 *
 */
public final class VideoClosedCaptionDrawer extends View {
    /**
     * Scratch rectangle shared by text measuring and onDraw, which reuses it for the clip box and
     * for each line's background. Every use overwrites its contents.
     */
    private static final Rect textBounds = new Rect();

    /**
     * Opaque black shadow offset two pixels down and right with a tiny blur, used for edge style
     * 1. strongShadow, with no offset and radius 3, gives a glow for edge style 2.
     */
    public static final ShadowStyle lightShadow
            = new ShadowStyle(0.1f, +2.0f, +2.0f, 0xff000000);

    public static final ShadowStyle strongShadow
            = new ShadowStyle(3.0f, +0.0f, +0.0f, 0xff000000);

    public static final EmbossMaskFilter embossLight;

    public static final EmbossMaskFilter embossDark;

    static {
        // Light direction vectors for the emboss filters: embossLight serves edge style 4 and
        // embossDark serves style 3. The remaining arguments are ambient light, specular strength
        // and blur radius.
        float[] directionLight = new float[]{1.0f, 1.0f, 1.0f};
        embossLight = new EmbossMaskFilter(directionLight, 0.4f, 6.0f, 3.5f);
        float[] directionDark = new float[]{0.0f, -1.0f, 0.5f};
        embossDark = new EmbossMaskFilter(directionDark, 0.8f, 15.0f, 1.0f);
    }

    /**
     * A single caption line with its row, column and text.
     *
     */
    public static final class CaptionLine {
        private CaptionLine() {
        }

        /**
         * Used by CaptionFrame.parse for each header or row line; each call makes a new instance.
         */
        static CaptionLine of(int row, int column, String text) {
            return new CaptionLine().setValues(row, column, text);
        }

        private CaptionLine setValues(int row, int col, String content) {
            this.row = row;
            this.column = col;
            this.text = content;
            return this;
        }

        public int row;

        public int column;

        public String text;
    }

    /**
     * The class of the subtitle frame of TimedText
     *
     */
    public static final class CaptionFrame {
        private CaptionFrame() {
        }

        /**
         * Parses one sample of newline-separated lines shaped as
         * marker,frameId,headerRow,row,column|text. A "*" marker sets the header, "." appends a
         * row, and other markers are skipped. Blank lines, lines with no '|' after the first
         * character and prefixes with fewer than five fields are also skipped. For example,
         * "*,3,5,0,2|Hi" gives frameId 3, headerRow 5 and a header at row 0, column 2.
         */
        public void parse(String s) {
            // The frame is cleared first, so null or empty input leaves it in its reset state.
            reset2();

            if (s != null && s.length() != 0) {
                String[] lines = s.split("\n");
                boolean noSync = false;

                String[] timing;
                for (int i = 0, length = lines.length; i < length; ++i) {
                    String line = lines[i].trim();
                    if (line.length() > 0) {
                        int syncIdx = line.indexOf("|");
                        if (syncIdx > 0) {
                            timing = line.substring(0, syncIdx).split(",");
                            String text = line.substring(syncIdx + 1);
                            if (timing.length >= 5) {
                                // Each accepted line overwrites frameId, so the last one wins.
                                frameId = Util.String2int(timing[1]);
                                int row = Util.String2int(timing[3]);
                                int column = Util.String2int(timing[4]);
                                // A row or column equal to -1 abandons the whole sample, which is
                                // then reset below.
                                if (row != -1 && column != -1) {
                                    if (timing[0].equalsIgnoreCase("*")) {
                                        hasHeader = true;
                                        headerRow = Util.String2int(timing[2]);
                                        header = CaptionLine.of(row, column, text);
                                    } else if (timing[0].equalsIgnoreCase(".")) {
                                        rows.add(CaptionLine.of(row, column, text));
                                    }
                                } else {
                                    noSync = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The frame is also reset when no line set a frame id, or when a header came with
                // headerRow -1. Because && binds tighter than ||, that last test applies only when
                // there is a header.
                if (noSync || frameId == -1 || hasHeader && headerRow == -1) {
                    reset2();
                } else {
                    visible = false;
                }
            }
        }

        static CaptionFrame create() {
            return new CaptionFrame().reset2();
        }

        /**
         * Returns this so create can chain it. The row list is emptied in place.
         */
        CaptionFrame reset2() {
            visible = false;
            hasHeader = false;
            headerRow = -1;
            header = null;
            frameId = -1;
            rows.clear();
            return this;
        }

        public boolean visible;

        public boolean hasHeader;

        public int headerRow;

        public int frameId;

        public CaptionLine header;

        public final LinkedList<CaptionLine> rows = new LinkedList<CaptionLine>();
    }

    /**
     * Renders TimedText samples, translating {@link ClosedCaptionRender} events into
     * {@link FrameListener#onFrameChanged(CaptionFrame)} calls.
     *
     */
    public static final class CaptionRenderer implements ClosedCaptionRender {
        public CaptionRenderer(FrameListener listener) {
            this.listener = listener;
        }

        /**
         * Drains every queued sample whose time is at or before the position, but parses only the
         * last one drained. With samples at 100, 200 and 300 and position 250, the first two leave
         * the queue, the text from 200 is shown and 300 waits. Only the head is checked, so
         * samples must be posted in time order, or an earlier one waits behind a later one.
         * Parsing runs outside the lock.
         */
        @Override
        public void updatePosition(long position) {
            PendingSample event = null;
            Queue<PendingSample> samples = pending;
            synchronized (samples) {
                while (true) {
                    PendingSample sample = samples.peek();
                    if (sample == null || sample.time > position) {
                        break;
                    }
                    event = samples.poll();
                }
            }

            if (event != null) {
                parseAndNotify(event.text);
            }
        }

        @Override
        public void postSample(long time, String text) {
            Queue<PendingSample> samples = pending;
            // Locked on the queue because updatePosition and reset drain it under the same lock.
            synchronized (samples) {
                samples.add(PendingSample.of(time, text));
            }
        }

        @Override
        public void reset() {
            Queue<PendingSample> samples = pending;
            synchronized (samples) {
                samples.clear();
            }
            // Parsing null clears the frame, and the listener is told so the view redraws with no
            // captions.
            parseAndNotify(null);
        }

        public CaptionFrame getFrame() {
            return frame;
        }

        /**
         * The same CaptionFrame instance is refilled and passed on every time, so listeners see
         * its current contents rather than a snapshot.
         */
        private void parseAndNotify(String timedText) {
            CaptionFrame frame = this.frame;
            frame.parse(timedText);
            if (listener != null)
                listener.onFrameChanged(frame);
        }

        private final CaptionFrame frame = CaptionFrame.create();

        private final FrameListener listener;

        private final Queue<PendingSample> pending = new LinkedList<PendingSample>();

        public interface FrameListener {
            void onFrameChanged(CaptionFrame frame);
        }

        private static final class PendingSample {
            private PendingSample() {
            }

            static PendingSample of(long time, String text) {
                return new PendingSample().setValues(time, text);
            }

            private PendingSample setValues(long time, String text) {
                this.time = time;
                this.text = text;
                return this;
            }

            long time;

            String text;
        }
    }

    /**
     * Object style for closed captions
     *
     */
    public final static class CaptionStyle {
        public CaptionStyle() {
            this(null);
        }

        CaptionStyle(VideoClosedCaptionDrawer drawer) {
            this.owner = drawer;
        }

        /**
         * Read by applyStyle, layoutText and onDraw. enabled gates the start offset, clip and
         * header in onDraw, and edgeStyle picks shadow or emboss. sizeMode picks the sizing rule:
         * 0 is width-based, 2 is forced to the line height, and other values are width-based and
         * fitted. sizeRatio scales the text, and lineHeightRatio scales measured text height into
         * line height.
         */
        boolean enabled;

        int edgeStyle = 0;

        int textColor = 0xffffffff;

        int sizeMode = 0;

        float sizeRatio = .7f;

        Typeface typeface = Typeface.DEFAULT;

        float lineHeightRatio = 1.25f;

        int backgroundColor = 0xff000000;

        private final VideoClosedCaptionDrawer owner;
    }

    /**
     * Configuration object for shadow style
     *
     */
    public final static class ShadowStyle {
        public ShadowStyle() {
        }

        public ShadowStyle(float radius, float dx, float dy, int color) {
            this.color = color;
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
        }

        /**
         * A null style clears any shadow layer; applyShadow passes null for every edge style other
         * than 1 and 2.
         */
        public static void applyTo(Paint paint, ShadowStyle style) {
            if (style != null) {
                paint.setShadowLayer(style.radius, style.dx, style.dy, style.color);
            } else {
                paint.clearShadowLayer();
            }
        }

        public int color;

        public float dx;

        public float dy;

        public float radius;
    }

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        initialize(context);
    }

    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoClosedCaptionDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // Remember the layer type to restore when hardware acceleration is re-enabled
        defaultLayerType = ViewLayerCompat.getLayerType(this);
        // requestedVisibility starts as VISIBLE so the frame listener has a value to restore.
        // Field initializers have already run, so configuration and the paints exist for
        // applyStyle. The view size is still zero here, so onSizeChanged redoes the layout once
        // real dimensions are known.
        requestedVisibility = VISIBLE;
        applyStyle(configuration);
    }

    @Override
    protected void onSizeChanged(int nw, int nh, int ow, int oh) {
        super.onSizeChanged(nw, nh, ow, oh);
        CaptionStyle config = configuration;
        layoutText(config, nw, nh);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setLayerType(int layerType, Paint pt) {
        // Calls that arrive while settingLayer is set, during setHardwareAccelerated, leave the
        // remembered type and paint alone. This keeps a temporary software layer from being taken
        // as the default to restore.
        if (!settingLayer) {
            defaultLayerType = layerType;
            layerPaint = pt;
        }

        super.setLayerType(layerType, pt);
    }

    @Override
    public void setVisibility(int visibility) {
        // The caller's request is stored even when it is overridden, so it can be restored once
        // the frame listener clears hidden.
        requestedVisibility = visibility;
        if (hidden)
            visibility = GONE;
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        VideoView.VideoMeasure measure = videoMeasure;
        if (measure != null) {
            // With a VideoMeasure set, the view takes the size that object computes instead of the
            // default measurement.
            measure.measure(widthSpec, heightSpec);
            setMeasuredDimension(measure.getMeasuredWidth(),
                    measure.getMeasuredHeight());
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect boxRect = textBounds;
        CaptionFrame frame = renderer.getFrame();
        int textHeight = this.textHeight;
        int lineOffset = this.lineHeight;
        // Everything is drawn relative to the origin from layoutText, centered horizontally and
        // half a line down.
        canvas.translate(offsetX, offsetY);
        int lineMove = 0, overline = 0;
        // The starting row comes from the header if its headerRow is under 16, and otherwise from
        // the first row. The canvas moves down that many full line heights, and overline records
        // that this move is done.
        if (configuration.enabled) {
            LinkedList<CaptionLine> lines = frame.rows;
            if (frame.hasHeader && frame.headerRow < 16) {
                lineMove = frame.header.row;
                overline = 1;
            } else if (!lines.isEmpty()) {
                lineMove = lines.peek().row;
                overline = 1;
            }

            translateLines(canvas, lineMove, lineOffset);
            // clip region
            if (frame.frameId > 0) {
                boxRect.set(0, 0, boxWidth, frame.frameId * textHeight);
                canvas.clipRect(boxRect);
            }

            if (frame.hasHeader && frame.headerRow < 10) {
                // The header is lifted by a tenth of headerRow text heights: headerRow 5 with
                // textHeight 40 lifts it 200 / 10 = 20 pixels. The canvas then moves one text
                // height down for the rows.
                canvas.translate(0.f, -((frame.headerRow * textHeight)) / 10.f);
                drawTextLine(canvas, boxRect, frame.header.text, textHeight);
                translateLines(canvas, 1, textHeight);
            }
        }

        // If overline is still 0, because captions are disabled or no start row was found, the
        // first row makes the start move itself. Each row then steps by its row difference times
        // textHeight: after a start at row 3, rows 3 and 5 draw at 0 and 2 text heights.
        for (CaptionLine line : frame.rows) {
            int row = line.row;
            if (overline == 0) {
                lineMove = row;
                overline = 1;
                translateLines(canvas, row, lineOffset);
            }
            translateLines(canvas, row - lineMove, textHeight);
            lineMove = row;
            drawTextLine(canvas, boxRect, line.text, textHeight);
        }
    }

    private static void translateLines(Canvas canvas, int offset, int height) {
        if (offset != 0)
            canvas.translate(0, offset * height);
    }

    private void drawTextLine(Canvas canvas, Rect rect, String line, int height) {
        // The background box spans only this line's measured text width and one text height,
        // starting at the current origin.
        int boxWidth = (int) textPaint.measureText(line);
        rect.set(0, 0, boxWidth, height);
        canvas.drawRect(rect, backgroundPaint);
        canvas.drawText(line, 0, baseline, textPaint);
    }

    CaptionStyle getConfiguration() {
        return configuration;
    }

    ClosedCaptionRender getRender() {
        return renderer;
    }

    void setVideoMeasure(VideoView.VideoMeasure measure) {
        this.videoMeasure = measure;
    }

    /**
     * Pushes colors, typeface and edge effect into the paints, then lays out again with the
     * current size, which is zero before the first layout.
     */
    void applyStyle(CaptionStyle style) {
        Paint paint = textPaint;
        paint.setColor(style.textColor);
        paint.setTypeface(style.typeface);
        paint = backgroundPaint;
        paint.setColor(style.backgroundColor);
        applyShadow(style);
        layoutText(style, this.getWidth(), this.getHeight());
    }

    private void applyShadow(CaptionStyle cfg) {
        Paint p = textPaint;

        // Edge styles 1 and 2 set a shadow. Styles 3 and 4 clear it, use an emboss mask filter
        // instead and switch to a software layer. Every other value restores the remembered layer
        // type and drops the mask filter.
        switch (cfg.edgeStyle) {
            case 1:
                ShadowStyle.applyTo(p, lightShadow);
                break;
            case 2:
                ShadowStyle.applyTo(p, strongShadow);
                break;
            default:
                ShadowStyle.applyTo(p, null);
                break;
        }

        switch (cfg.edgeStyle) {
            case 3:
                setHardwareAccelerated(false);
                p.setMaskFilter(embossDark);
                break;
            case 4:
                setHardwareAccelerated(false);
                p.setMaskFilter(embossLight);
                break;
            default:
                setHardwareAccelerated(true);
                p.setMaskFilter(null);
                break;
        }

        invalidate();
    }

    /**
     * Chooses a text size from the sizing mode, then fits it. For a 1920x1080 view with sizeRatio
     * 0.7 and lineHeightRatio 1.25, the line budget is 1080 / 16 = 67. Mode 0 takes 1920 * 0.7 /
     * 32 = 42, mode 1 caps that at 67 / 1.25 = 53.6, and mode 2 starts at 53.
     */
    private void layoutText(CaptionStyle cfg, int vw, int vh) {
        int textSize;
        Paint p = textPaint;
        boolean force, fill;
        if (cfg.sizeMode == 2) {
            force = fill = true;
        } else {
            force = false;
            fill = cfg.sizeMode != 0;
        }
        float sizeRatio = cfg.sizeRatio;
        float lineHeightRatio = cfg.lineHeightRatio;
        int maxLineHeight = toSixteenth(vh);

        // adjust the font size
        if (force) {
            textSize = (int) (maxLineHeight / lineHeightRatio);
        } else {
            textSize = (int) (vw * sizeRatio / 32);
            if (fill) {
                textSize = (int) Math.min(textSize, maxLineHeight / lineHeightRatio);
            }
        }

        int textHeight;
        int textWidth;
        // after the single forced rescale, only measure once more
        boolean adjusting = true;
        // In fill modes the size drops one step at a time until the 32-character reference string
        // fits the width and its scaled height fits the line, or the size reaches 0. Forced mode
        // then scales once by min(sizeRatio, 1), for example 53 to 37, and measures one last time.
        // A scale that changes nothing ends the loop, so the loop always terminates.
        while (true) {
            p.setTextSize(textSize);
            textHeight = scaleInt(measureTextHeight(p), lineHeightRatio);
            textWidth = measureTextWidth(p);

            if (!adjusting) {
                break;
            } else if (fill && textSize > 0 && (textWidth > vw || textHeight > maxLineHeight)) {
                textSize -= 1;
            } else if (force) { // fit in screen
                int newTextSize = (int) (textSize * Math.min(sizeRatio, 1.0f));
                if (newTextSize == textSize) // no changes, no more
                    break;
                textSize = newTextSize;
                adjusting = false;
            } else {
                break;
            }
        }

        // The reference width is centered: with width 1920 and text width 800, offsetX is 560 and
        // boxWidth, the clip width, is 1920 - 560 = 1360. The origin sits half a line down (33 for
        // a 67 line), and each caption row advances one sixteenth of the view height.
        int offX = centerOffset(vw, textWidth);
        int offYX = toHalf(maxLineHeight);
        int lineHeight = maxLineHeight;
        offsetY = offYX;
        this.lineHeight = lineHeight;
        offsetX = offX;
        boxWidth = remainder(vw, offX);
        baseline = measureBaseline(textHeight, p);
        this.textHeight = textHeight;
        invalidate();
    }

    /**
     * Changes the layer only when the wanted type differs from the current one. settingLayer is
     * cleared in finally, so a throwing call cannot leave setLayerType ignoring later external
     * requests.
     */
    private void setHardwareAccelerated(boolean accelerated) {
        int layerType = (accelerated ? defaultLayerType : View.LAYER_TYPE_SOFTWARE);
        if (layerType != ViewLayerCompat.getLayerType(this)) {
            settingLayer = true;
            try {
                ViewLayerCompat.setLayerType(this, layerType, layerPaint);
            } finally {
                settingLayer = false;
            }
        }
    }

    private static int toSixteenth(int h) {
        return (int) (h / 16.f);
    }

    private static int toHalf(int h) {
        return (int) (h * 1.f / 2.f);
    }

    private static int centerOffset(int max, int off) {
        return (max - off) / 2;
    }

    private static int remainder(int max, int off) {
        return max - off;
    }

    /**
     * Measures a fixed 32-character string of capitals and digits into the shared textBounds rect.
     */
    private static int measureTextHeight(Paint p) {
        p.getTextBounds("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456", 0, 32,
                textBounds);
        return textBounds.height();
    }

    /**
     * Places the baseline so the font's top-to-bottom box is centered in the line: with line
     * height 50, top -40 and bottom 10, (50 - 10 + 40) / 2 = 40.
     */
    private static int measureBaseline(int actualLineHeight, Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        return Math.round((actualLineHeight - fontMetrics.bottom - fontMetrics.top) / 2);
    }

    private static int scaleInt(int size, float lineHeightRatio) {
        return (int) (size * lineHeightRatio);
    }

    private static int measureTextWidth(Paint p) {
        float szf = p.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456");
        // cheap approximation of rounding up
        return (int) (szf + .9f);
    }

    private final CaptionStyle configuration = new CaptionStyle(this);

    private VideoView.VideoMeasure videoMeasure;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint backgroundPaint = new Paint();

    /**
     * The listener copies the frame's visible flag into hidden and calls View.setVisibility
     * directly. This bypasses the override, so requestedVisibility keeps the caller's value; GONE
     * wins while hidden is set.
     */
    private final CaptionRenderer renderer = new CaptionRenderer(new CaptionRenderer.FrameListener() {
        @Override
        public void onFrameChanged(CaptionFrame captionFrame) {
            hidden = captionFrame.visible;
            int visibility = hidden ? GONE : requestedVisibility;
            VideoClosedCaptionDrawer.super.setVisibility(visibility);
            invalidate();
        }
    });

    private int baseline;

    private int textHeight;

    private int boxWidth;

    private int lineHeight;

    private int offsetY;

    private int offsetX;

    /**
     * Layer type and paint to restore when hardware drawing is wanted again; only setLayerType
     * calls made outside setHardwareAccelerated update them.
     */
    private int defaultLayerType;

    private int requestedVisibility;

    private boolean hidden;

    private boolean settingLayer;

    private Paint layerPaint;
}
