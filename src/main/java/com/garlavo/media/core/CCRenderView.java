/*
 * Draws closed-caption text over a grid of 16 rows. postSample queues timed samples, and
 * updatePosition hands each sample whose timestamp has been reached to renderCC. renderCC parses
 * the caption text into mContent and invalidates the view, and onDraw then lays the lines out
 * either as a rolling block or at their own rows. The queue is guarded by its own lock, while
 * mContent is rebuilt and read without one.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class CCRenderView extends View implements ClosedCaptionRender {
    private Paint mTextPaint = null;         /* 画笔1*/
    private Paint mBackPaint = null;         /* 画笔2*/

    private Rect mTextRect = new Rect();    /* 临时矩阵*/
    private CCContent mContent = new CCContent(); /* 内容*/

    private int mTextSize = 24;             /* 字号*/
    private Rect mClipRect = new Rect();    /* 可显示区域*/

    private boolean mRollupMode = true;     /* 是否Rollup模式*/
    private int mChar32Width = 0;           /* 32个字母宽度*/
    private double mFontRatio = 0.7;        /* 字体比例*/

    private LinkedList<CCSample> mCCSamples = new LinkedList<CCSample>(); /* 字幕*/

    public CCRenderView(Context context) {
        super(context);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        /* 测量32个字母宽度*/
        final String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "123456";
        // Adding 0.9 before truncating rounds most fractional widths up, so the reference width is
        // not a pixel short.
        mChar32Width = (int) (mTextPaint.measureText(str) + 0.9);
        mBackPaint = new Paint();
        mBackPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /* 计算字号*/
        mTextSize = (int) (w * mFontRatio / 32);
        // The size fits 32 characters into 0.7 of the width, so a 640-pixel width gives 640 * 0.7
        // / 32 = 14; the reference width is then measured again at that size.
        mTextPaint.setTextSize(mTextSize);
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "123456";
        mChar32Width = (int) (mTextPaint.measureText(str) + 0.9);
    }

    public void enableRollup(boolean enable) {
        mRollupMode = enable;
    }

    /**
     * After the queue and the content are cleared, renderCC(null) only invalidates, so blank
     * content is drawn.
     */
    public void reset() {
        synchronized (mCCSamples) {
            mCCSamples.clear();
        }
        mContent.reset();
        renderCC(null);
    }

    private CCText obtainCCText(int row, int col, String text) {
        return new CCText(row, col, text);
    }

    private CCSample obtainCCSample(long dts, String ccTexts) {
        return new CCSample(dts, ccTexts);
    }

    public void postSample(long dts, String ccTexts) {
        synchronized (mCCSamples) {
            CCSample sample = obtainCCSample(dts, ccTexts);
            mCCSamples.add(sample);
        }
    }

    /**
     * Removes samples from the head while their dts is at or below pos and stops at the first
     * later one, which also holds back every sample behind it. The lock is released before
     * rendering, and because renderCC resets the content each time, only the last due sample stays
     * on screen.
     */
    public void updatePosition(long pos) {
        while (true) {
            String text = null;
            CCSample sample;
            synchronized (mCCSamples) {
                if (mCCSamples.size() > 0) {
                    sample = mCCSamples.get(0);
                    if (sample.dts <= pos) {
                        text = sample.ccTexts;
                        mCCSamples.remove(0);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            renderCC(text);
        }
    }

    private class CCSample {
        public long dts = 0;
        public String ccTexts = "";

        public CCSample(long dts, String ccTexts) {
            set(dts, ccTexts);
        }

        public void set(long dts, String ccTexts) {
            this.dts = dts;
            this.ccTexts = ccTexts;
        }
    }

    private class CCText {
        public int row = 0;
        public int col = 0;
        public String text = "";

        public CCText(int row, int col, String text) {
            set(row, col, text);
        }

        public void set(int row, int col, String text) {
            this.row = row;
            this.col = col;
            this.text = text;
        }
    }

    /**
     * Parsed state of the current caption, rebuilt by each renderCC call and read by onDraw;
     * ruLine is the single rolling line, and ccLines holds the fixed lines in input order.
     */
    private class CCContent {
        public boolean isRollup = false;
        public int ruTimes = -1;
        public int keepLines = -1;
        public CCText ruLine = null;
        public LinkedList<CCText> ccLines = new LinkedList<CCText>();

        public void reset() {
            isRollup = false;
            ruTimes = -1;
            ruLine = null;
            keepLines = -1;
            ccLines.clear();
        }
    }

    /**
     * Each line is read as head|text, where the head has at least five comma fields: marker,
     * keepLines, ruTimes, row and col. A marker of * sets the rolling line, . adds a fixed line,
     * and any other marker is dropped; lines with no | after position 0 or with fewer fields are
     * skipped.
     */
    private void renderCC(String textContent) {
        boolean parseError = false;
        mContent.reset();
        if ((textContent != null) && (textContent.length() > 0)) {
            String lines[] = textContent.split("\n");
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    line.trim();
                    if (line.length() > 0) {
                        int pos = line.indexOf("|");
                        if (pos > 0) {
                            String head = line.substring(0, pos);
                            String attrs[] = head.split(",");
                            if (attrs.length >= 5) {
                                // Each parsed line overwrites keepLines, so the value from the
                                // last valid line wins.
                                mContent.keepLines = Util.String2int(attrs[1]);

                                int row = Util.String2int(attrs[3]);
                                int col = Util.String2int(attrs[4]);
                                String text = line.substring(pos + 1);
                                CCText ccLine = obtainCCText(row, col, text);
                                // A row or column of -1 stops parsing at once, and the whole
                                // caption is then cleared below.
                                if ((ccLine.row == -1) || (ccLine.col == -1)) {
                                    parseError = true;
                                    break; /* error*/
                                }

                                /* check if rollup*/
                                if (attrs[0].equalsIgnoreCase("*")) {
                                    mContent.isRollup = true;
                                    mContent.ruTimes = Util.String2int(attrs[2]);
                                    mContent.ruLine = ccLine;
                                } else if (attrs[0].equalsIgnoreCase(".")) {
                                    mContent.ccLines.add(ccLine);
                                }
                            }
                        }
                    }
                }
            }

            // Content is cleared when parsing failed, when keepLines is still -1, or when a
            // rolling line has no ruTimes, so a partly valid caption is never drawn.
            if (parseError
                    || (mContent.keepLines == -1)
                    || (mContent.isRollup && (mContent.ruTimes == -1))) {
                mContent.reset();
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* 测量阅读起始x坐标*/
        int textX = (getWidth() - mChar32Width) / 2;
        // With a text size of 14, lineHeight is 15 and rowGap is 18; a height of 480 gives rowY 30
        // and offset_y (480 - 450) / 2 = 15, which centres the 15 row gaps.
        int lineHeight = mTextSize + mTextSize / 12;
        int rowGap = mTextSize + mTextSize / 3;
        int rowY = (int) (getHeight() / 16.0);
        int offset_y = (getHeight() - rowY * (16 - 1)) / 2;
        if (mRollupMode) {
            /* 计算显示区域*/
            int baseRow = 0;
            // The block is anchored at the first fixed line's row, or at the rolling line's row
            // while ruTimes is below 16.
            if (!mContent.ccLines.isEmpty()) {
                baseRow = mContent.ccLines.get(0).row;
            }
            if (mContent.isRollup && mContent.ruTimes < 16) {
                baseRow = mContent.ruLine.row;
            }
            if (mContent.isRollup) {
                mContent.keepLines = mContent.ccLines.size();
            }
            int offset_y0 = baseRow * rowY + offset_y;
            if (mContent.keepLines > 0) {
                // The clip limits drawing to keepLines rows of rowGap height from the block top,
                // which hides text that rolls above it.
                mClipRect.set(0, 0, getWidth(), mContent.keepLines * rowGap);
                mClipRect.offsetTo(0, offset_y0);
                canvas.clipRect(mClipRect);
            }
            // While ruTimes is below 10, the rolling line is raised by ruTimes tenths of a line,
            // so ruTimes 5 with lineHeight 15 lifts it 7 pixels, and the fixed lines follow below
            // it. From 10 on, the rolling line is not drawn.
            if (mContent.isRollup && mContent.ruTimes < 10) {
                int offset_ru = offset_y0 - mContent.ruTimes * lineHeight / 10;
                int rowW = (int) mTextPaint.measureText(mContent.ruLine.text);
                mTextRect.set(0, 0, rowW, rowGap);
                mTextRect.offsetTo(textX, offset_ru);
                offset_y0 = offset_ru + lineHeight;
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(mContent.ruLine.text, textX, offset_y0, mTextPaint);
            }
            /* 显示所有字幕行*/
            for (int i = 0; i < mContent.ccLines.size(); i++) {
                CCText ln = mContent.ccLines.get(i);
                int rowW = (int) mTextPaint.measureText(ln.text);
                mTextRect.set(0, 0, rowW, rowGap);
                mTextRect.offsetTo(textX, offset_y0);
                // drawText takes a baseline, so the offset moves down by lineHeight before drawing
                // and the background box sits just above that baseline.
                offset_y0 += lineHeight;
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(ln.text, textX, offset_y0, mTextPaint);
            }
        } else {
            /*标准cc样式*/
            for (int i = 0; i < mContent.ccLines.size(); i++) {
                CCText ln = mContent.ccLines.get(i);
                // Standard mode places each line at its own grid row, independent of the other
                // lines.
                int rowTop = ln.row * rowY + offset_y;
                int rowW = (int) mTextPaint.measureText(ln.text);
                mTextRect.set(0, 0, rowW, rowGap);
                mTextRect.offsetTo(textX, rowTop);
                canvas.drawRect(mTextRect, mBackPaint);
                canvas.drawText(ln.text, textX, rowTop + lineHeight, mTextPaint);
            }
        }
    }
}
