/*
 * A handle with a word on it that the user drags sideways across its parent. Let go past two
 * thirds of the way, it tells its listener; otherwise it slides back to the start.
 */
package com.android.miwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SlidingTab extends TextView {
    public interface OnTriggerListener {
        void onTrigger(View view);
    }

    private OnTriggerListener listener;
    private float downX;

    public SlidingTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    public void reset() {
        setTranslationX(0);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // How far the handle can travel: the parent's width less its own.
        float travel = ((View) getParent()).getWidth() - getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getRawX() - getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(Math.max(0, Math.min(travel, event.getRawX() - this.downX)));
                return true;
            case MotionEvent.ACTION_UP:
                if (getTranslationX() > 0 && getTranslationX() * 3 >= travel * 2 && this.listener != null) {
                    this.listener.onTrigger(this);
                } else {
                    animate().translationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
