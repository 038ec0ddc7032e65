package com.talretra.everydayenglish.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TimingLogger;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据可用宽高自动调整字号的TextView，字号到最小仍放不下时可添加省略号
 */

public class AutoResizeTextView extends TextView {

    /** 是否需要放缩 */
    private boolean needsResize = false;

    /** 最大限制 */
    private float maxTextSize = 0;

    /** 最小限制 */
    private float minTextSize = 20;

    /** 行距倍数 */
    private float lineSpacingMultiplier = 1.0f;

    /** 行距添加高度 */
    private float lineSpacingExtra = 0.0f;

    /** 添加省略号 */
    private boolean addEllipsis = true;

    /**
     * Scratch paint used for measuring, so trial sizes never change the paint the view draws with.
     */
    private final TextPaint workPaint = new TextPaint();

    /**
     * The splits reach the log only when the "AutoResizeTextView" tag is loggable at VERBOSE.
     */
    private final TimingLogger timingLogger;

    /** 监听放缩 */
    private OnResizeListener resizeListener;

    /** 原始字号 */
    private float originalTextSize;

    /** 字号调整的基础步长 */
    private final float textSizeStep;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        timingLogger = new TimingLogger("AutoResizeTextView", "");
        // originalTextSize is the size in px from XML or the theme, and 0 disables resizing. The
        // step is 1sp in px but never below 2: a scaledDensity of 3 gives 3, and 1.5 gives 2.
        originalTextSize = getTextSize();

        // 步长为1sp，且不小于2px
        textSizeStep = Math.max(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Returns the px height of source laid out at this width and size, using the current line
     * spacing and font padding. The view's own paint is left unchanged.
     */
    private int measureHeight(final CharSequence source, final TextPaint paint, final int width, final float textSize) {
        workPaint.set(paint);
        workPaint.setTextSize(textSize);

        final StaticLayout staticLayout = new StaticLayout(source, workPaint, width, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    public void restoreOriginalSize() {
        // A size of 0 means none was ever set, so nothing is restored. Resetting maxTextSize here
        // replaces any value given to setMaxTextSize with the original size.
        if (originalTextSize > 0) {

            // Restore original textSize
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    /**
     * Resize the text size to fit the given width and height
     */
    public void resizeText(int width, int height) {
        timingLogger.reset("AutoResizeTextView", "resizeText");

        final CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text or no textSize has
        // been specified.
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || originalTextSize == 0) {
            return;
        }

        // Measures the transformed text, because that is what gets drawn (for example, a password
        // mask).
        CharSequence displayedText = text;
        if (getTransformationMethod() != null) {
            displayedText = getTransformationMethod().getTransformation(text, this);
        }

        final TextPaint textPaint = getPaint();

        // Store the current text size.
        final float oldTextSize = textPaint.getTextSize();
        float textSize = originalTextSize;

        if (maxTextSize > 0) {
            // Do not exceed the maxTextSize.
            textSize = Math.min(originalTextSize, maxTextSize);
        }

        int textHeight = measureHeight(displayedText, textPaint, width, textSize);
        float minTextSize = this.minTextSize;

        timingLogger.addSplit("beforeScaling");

        float fittedTextSize;
        if (textHeight > height && textSize > minTextSize) { // text is too high, shrink

            while (textHeight > height && textSize > minTextSize) {
                // 自动适配优化：按高度的整数比例放大步长
                float scale = textHeight / height;

                // The size is clamped to minTextSize, so the loop stops there even if the text is
                // still too tall. For example, size 40 with step 3 and scale 2 gives floor(34) =
                // 34.
                textSize = Math.max((float) Math.floor(textSize - textSizeStep * scale), minTextSize);
                textHeight = measureHeight(displayedText, textPaint, width, textSize);
            }
            fittedTextSize = textSize;
        } else if (textHeight < height) { // text is too small, grow

            fittedTextSize = textSize;
            int lastFittingTextHeight = textHeight;
            while (textHeight < height) {
                // Do not grow past the maxTextSize; the current size still fits.
                if (maxTextSize > 0 && textSize >= maxTextSize) {
                    fittedTextSize = textSize;
                    lastFittingTextHeight = textHeight;
                    break;
                }

                // 自动适配优化：按高度的整数比例放大步长
                float scale = height / textHeight;
                float nextTextSize = (float) Math.floor(textSizeStep * scale + textSize);
                if (maxTextSize > 0) {
                    nextTextSize = Math.min(nextTextSize, maxTextSize);
                }

                int nextTextHeight = measureHeight(displayedText, textPaint, width, nextTextSize);

                // fittedTextSize trails textSize by one step. After the loop it holds the last
                // size whose height was below the limit, not the first size that overflowed, or
                // the maxTextSize when that was reached first.
                fittedTextSize = textSize;
                textSize = nextTextSize;
                lastFittingTextHeight = textHeight;
                textHeight = nextTextHeight;
            }
            // Keep the last size at which the text still fit
            textHeight = lastFittingTextHeight;
        } else {
            fittedTextSize = textSize;
        }
        timingLogger.addSplit("scaling");

        // The exact float comparison works because the shrink loop assigns minTextSize itself
        // through Math.max. An ellipsis is considered only when shrinking stopped at the minimum
        // and the text still did not fit.
        if (addEllipsis && fittedTextSize == this.minTextSize && textHeight > height) {
            final TextPaint paint = new TextPaint(textPaint);
            // Measure at the fitted size that the text will be drawn with.
            paint.setTextSize(fittedTextSize);

            // Create a StaticLayout instance that we will use just to discover out where we have to ellipsize
            final StaticLayout layout = new StaticLayout(displayedText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier, lineSpacingExtra, false);

            if (layout.getLineCount() > 0) {
                // The line containing y = height, minus one, is the last line that lies fully
                // inside. If not even the first line fits, the text is cleared.
                final int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine < 0) {
                    setText("");
                } else {
                    // Get where the text of the last line begins and ends.
                    final int lineStart = layout.getLineStart(lastLine);
                    int lineEnd = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);

                    // Get the width of ellipsis strings.
                    final float ellipseWidth = paint.measureText("…");

                    // Trim characters off until we have enough room to draw the ellipsis.
                    while (width < lineWidth + ellipseWidth) {
                        lineEnd--;
                        lineWidth = paint.measureText(displayedText.subSequence(lineStart, lineEnd + 1).toString());
                    }

                    // Keeps everything from the start of the text up to the trimmed end, then
                    // appends the ellipsis.
                    String lastLineText = displayedText.subSequence(0, lineEnd) + "…";

                    // setText re-enters onTextChanged, which restores the original size and, if
                    // the view has a size, resizes again.
                    setText(lastLineText);
                }
            }
        }
        timingLogger.addSplit("ellipsising");

        // This goes through the override below, so originalTextSize becomes the fitted size and
        // the next resize starts from it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        // Notify the listener if registered.
        if (resizeListener != null) {
            resizeListener.onResize(this, oldTextSize, fittedTextSize);
        }

        // Reset force resize flag.
        needsResize = false;
        timingLogger.dumpToLog();
    }

    /**
     * Resize the text size with default width and height
     */
    public void resizeToView() {
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        resizeText(width, height);
    }

    // TextView props //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the value of whether ellipsis is set to be added.
     *
     * @return addEllipsis
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Returns the maximum text size allowed.
     *
     * @return maxTextSize
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Returns the minimum text size allowed.
     *
     * @return minTextSize
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The resize runs before super.onLayout so the base layout uses the new size. The limits
        // subtract compound padding, which includes any drawables.
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();

            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // This only sets the flag; the resize itself runs in the next onLayout.
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // While the view has no size yet, only the flag and the restore take effect here.
        needsResize = true;
        // Since this view may be reused, it is good to restore the text size
        restoreOriginalSize();

        int height = getHeight();
        int width = getWidth();

        if (height > 0 && width > 0) {
            resizeToView();
        }
    }

    /**
     * Set the value of whether to add ellipsis to the text.
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the maximum text size.
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Set the minimum text size.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the listener for re-size events.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Stored in px after unit conversion, so resizeText can compare it directly with other px
        // sizes.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    public interface OnResizeListener {
        /**
         * Called when the text size has changed
         *
         * @param textView         The text view.
         * @param oldSize          The old size.
         * @param newSize          The new size.
         */
        void onResize(final TextView textView, final float oldSize, final float newSize);
    }

}
