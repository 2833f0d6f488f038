/*
 * A seek bar with one step for each entry, which shows the selected entry's text above its thumb.
 */
package com.android.mideskclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IntervalSeekBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexed by the seek bar's progress. The array stays null until setEntries, and onDraw skips
     * the label until then.
     */
    private CharSequence[] entries;

    public IntervalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 14 scaled pixels to pixels, so the label follows the user's font size setting.
        this.textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        this.textPaint.setColor(0xFF888888);
    }

    void setEntries(CharSequence[] entries) {
        this.entries = entries;
        // With 4 entries the maximum is 3, so each progress value from 0 to 3 is an index into
        // entries.
        setMax(entries.length - 1);
    }

    void setSelectedIndex(int index) {
        setProgress(index);
    }

    int getSelectedIndex() {
        return getProgress();
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.entries != null) {
            CharSequence text = this.entries[getProgress()];
            // The thumb's bounds are measured inside the left padding, so that padding is added to
            // centre the text over the thumb. A baseline of one text size places the text at the
            // top edge.
            canvas.drawText(text, 0, text.length(), getPaddingLeft() + getThumb().getBounds().centerX(), this.textPaint.getTextSize(), this.textPaint);
        }
    }
}
