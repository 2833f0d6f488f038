/*
 * Listens to the accelerometer and tells its listener once each time the phone turns from face up
 * to face down.
 */
package com.android.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class FlipDetector implements SensorEventListener {
    public interface OnFlipListener {
        void onFlip();
    }

    /**
     * Half of gravity: z above it is clearly face up, below its negative clearly face down.
     */
    private static final float THRESHOLD = 4.9f;
    private OnFlipListener listener;
    private boolean faceUp;

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    public void onSensorChanged(SensorEvent event) {
        float z = event.values[2];
        if (z > THRESHOLD) {
            this.faceUp = true;
        } else if (z < -THRESHOLD && this.faceUp) {
            this.faceUp = false;
            if (this.listener != null) {
                this.listener.onFlip();
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
