/*
 * Draws the current progress as a percent label that follows the thumb. It also reports touch
 * start and stop, plus an indicator x position, to an optional IndicatorListener. The position
 * math in onDraw assumes the half-thumb padding applied in initView.
 */
package com.talretra.everydayenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.talretra.everydayenglish.R;

public class IndicatorSeekBar extends AppCompatSeekBar {

    private Paint textPaint;
    private Rect textBounds = new Rect();

    /**
     * Field initializers run after the superclass constructor, so getResources is available here;
     * 50 dp is truncated to whole pixels.
     */
    private int thumbWidth = dpToPx(50);
    private int bubbleWidth = dpToPx(50);

    private IndicatorListener seekListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sets half a thumb width of padding on each side and installs the framework change listener
     * that forwards touches. A caller passing its own SeekBar.OnSeekBarChangeListener would
     * replace that listener and stop the forwarding, whereas the IndicatorListener overload only
     * stores its argument.
     */
    private void initView() {
        // Initialize text paint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#00574B"));
        textPaint.setTextSize(spToPx(16));

        // Balance thumb
        setPadding(thumbWidth / 2, 0, thumbWidth / 2, 0);

        // Set listener
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onStartTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekListener != null) {
                    seekListener.onStopTouch(seekBar);
                }
            }
        });
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Progress value
        String text = getProgress() + "%";

        // Cursor moving calc
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // With max 0 this float division gives NaN instead of throwing.
        float percent = (float) getProgress() / (float) getMax();
        // Centers the label over a thumb-wide slot that slides from 0 to width minus thumbWidth.
        // For example, with width 1000, thumbWidth 150, a label 60 wide and progress 50 of 100:
        // 500 + ((150 - 60) / 2 - 75) = 470. The halving uses integer division.
        float xPos = getWidth() * percent + ((thumbWidth - textBounds.width()) / 2 - thumbWidth * percent);

        // Draw progress value
        canvas.drawText(text, xPos, (getHeight() / 2.0f) + (textBounds.height() / 2.0f), textPaint);

        if (seekListener != null) {

            // Uses the same slide, shifted left by half the difference between the bubble and
            // thumb widths. Both are 50 dp, so that term is 0, and the example above gives 500 -
            // 75 = 425. This runs on every draw.
            float xIndicatorPos = getWidth() * percent - (bubbleWidth - thumbWidth) / 2 - thumbWidth * percent;

            seekListener.onIndicatorUpdate(this, getProgress(), xIndicatorPos);
        }
    }

    public void setOnSeekBarChangeListener(IndicatorListener listener) {
        this.seekListener = listener;
    }

    public interface IndicatorListener {

        void onStartTouch(SeekBar seekBar);

        void onIndicatorUpdate(SeekBar seekBar, int progress, float xIndicatorPos);

        void onStopTouch(SeekBar seekBar);
    }

}
