/*
 * Shows the latest subtitle sample pushed through postSample, either a bitmap placed in video
 * coordinates or HTML text near the bottom. postSample decodes the data, swaps mCurrentSample
 * under the view's lock and posts an invalidate through mHandler. onDraw copies the sample and
 * video size under that same lock, then draws outside it. videoSizeChanged sets the coordinate
 * space for bitmap samples, and reset clears the sample and redraws.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Subtitle Render View
 */
public class SubtitleRenderView extends View implements SubtitleRender {

    /**
     * Built during construction, so it posts to the looper of the thread that created the view.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds only the newest sample; each postSample replaces it and reset sets it to null.
     */
    private SubtitleSample mCurrentSample = null;
    /**
     * Pixel buffer reused across bitmap samples and grown only when a frame needs more pixels,
     * e.g. a 100x50 frame needs 5000 ints.
     */
    private int[] mColors = null;
    /**
     * Zero means the video size is unknown, in which case onDraw uses the view size as the
     * coordinate space.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private TextPaint mTextPaint = null;

    public SubtitleRenderView(Context context) {
        super(context);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(24);
        final BlurMaskFilter blurMF = new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID);
        mTextPaint.setMaskFilter(blurMF);
        mTextPaint.setShadowLayer(5, 5, 5, 0xff000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Text size follows view width, replacing the 24 set in init: a 960-pixel-wide view gives
        // size 20.
        int textSize = (int) ((float) w / 48.0);
        mTextPaint.setTextSize(textSize);
    }

    @Override
    public void videoSizeChanged(int width, int height) {
        // Same lock as postSample and onDraw, so a draw never sees a width from one update and a
        // height from another.
        synchronized (this) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            mCurrentSample = null;
        }
        // Unlike postSample, this invalidates directly rather than through mHandler.
        render();
    }

    @Override
    public void postSample(final int codec, final int x, final int y, final int width, final int height,
            final byte[] data, int size) {
        final Bitmap bitmap;
        if (codec == 20005) {
            if (data != null && size > 0) {
                // The data is converted as width*height RGBA pixels into ARGB ints for
                // Bitmap.createBitmap.
                int pixelsSize = width * height;
                if (mColors == null || mColors.length < pixelsSize) {
                    mColors = new int[pixelsSize];
                }
                if (mColors != null) {
                    Util.convertRGBA2ARGB(width, height, data, mColors);
                }
                bitmap = Bitmap.createBitmap(mColors, width, height, Bitmap.Config.ARGB_8888);
            }
            else {
                bitmap = null;
            }
            synchronized (this) {
                mCurrentSample = new SubtitleSample(codec, bitmap, x, y, width, height);
            }
        }
        else if (codec == 20007 || codec == 20006 || codec == 20003) {
            synchronized (this) {
                if (data != null && size > 0) {
                    mCurrentSample = new SubtitleSample(codec, Util.byteArray2String(data, size));
                }
                else {
                    mCurrentSample = new SubtitleSample(codec, (String) null);
                }
            }
        }
        else {
            // Any other codec clears the current sample, so the view goes blank.
            synchronized (this) {
                mCurrentSample = null;
            }
        }
        // The redraw runs on mHandler's thread, so the sample swap above can happen on another
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    private void render() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Nothing is drawn before the view has a real size.
        if (viewWidth <= 1 || viewHeight <= 1) {
            return;
        }
        
        SubtitleSample sample;
        int videoWidth;
        int videoHeight;
        synchronized (this) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                videoWidth = mVideoWidth;
                videoHeight = mVideoHeight;
            }
            else {
                videoWidth = viewWidth;
                videoHeight = viewHeight;
            }
            sample = mCurrentSample;
        }

        if (sample == null) {
            return;
        }
        
        if (sample.codec == 20005) {
            if (sample.bitmap != null) {
                // Maps video coordinates to view pixels: with video 1920x1080 and view 960x540 the
                // scale is 0.5, so a sample at (100,900) of size 400x100 lands in
                // Rect(50,450,250,500).
                float widthScale = (float) viewWidth / ((float) videoWidth);
                float heightScale = (float) viewHeight / ((float) videoHeight);
                final Rect dstRect = new Rect((int) (sample.x * widthScale), (int) (sample.y * heightScale),
                        (int) ((sample.x + sample.width) * widthScale), (int) ((sample.y + sample.height) * heightScale));
                canvas.drawBitmap(sample.bitmap, null, dstRect, null);
            }
        }
        else if (sample.codec == 20007 || sample.codec == 20006 || sample.codec == 20003) {
            if (sample.text != null) {
                // Html.fromHtml treats raw newlines as spaces, so they become <br> to keep line
                // breaks, and carriage returns are dropped.
                sample.text = sample.text.replace("\n", "<br>");
                sample.text = sample.text.replace("\r", "");

                final Spanned span = Html.fromHtml(sample.text);
                // The layout spans the full canvas width with centred alignment, which is why posX
                // stays 0.
                final StaticLayout staticLayout = new StaticLayout(span, mTextPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

                float posX = 0;
                // Places the text block's bottom one twentieth of the view height above the bottom
                // edge: view 540 high, layout 60 high gives posY 540-60-27 = 453.
                float posY = viewHeight - staticLayout.getHeight() - (float) viewHeight / 20.0f;

                canvas.save();
                canvas.translate(posX, posY);
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Either bitmap with its position and size in video coordinates, or text with those fields
     * left at zero; codec selects how onDraw uses it.
     */
    private class SubtitleSample {
        public int codec = 0;
        public Bitmap bitmap = null;
        public String text = null;

        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;

        public SubtitleSample(int codec, Bitmap bitmap, int x, int y, int width, int height) {
            this.codec = codec;
            this.bitmap = bitmap;
            this.text = null;

            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public SubtitleSample(int codec, String text) {
            this.codec = codec;
            this.bitmap = null;
            this.text = text;

            this.x = 0;
            this.y = 0;
            this.width = 0;
            this.height = 0;
        }
    }

}
