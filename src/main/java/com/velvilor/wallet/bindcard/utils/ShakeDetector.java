/*
 * Turns accelerometer readings into shake events for one shared ShakeDetector, built by
 * getInstance from the application context's SensorManager. Each reading is truncated to whole
 * units per axis and compared with the previous one; a large enough change moves the state to
 * SHAKING. The first calmer reading after that stamps the shake's end and arms shakePending. The
 * listener's onShake then fires once, on a calm reading more than 500 ms after that end. Setting
 * disabled resets the state on every event, and onStop unregisters from the sensor.
 */
package com.velvilor.wallet.bindcard.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

/**
 * Detects device shaking. Implements SensorEventListener and returns events
 * to a ShakeListener
 */

public class ShakeDetector implements SensorEventListener {

    public static interface ShakeListener {
        void onShake();
    }

    private static ShakeDetector instance;

    //中心值
    private int lastX;
    private int lastY;
    private int lastZ;

    private ShakeListener listener;
    private Sensor accelerometer;
    private SensorManager sensorManager;

    /**
     * In IDLE it records the first event's time; once a shake ends it holds the end time that the
     * 500 ms wait is measured from.
     */
    private long lastShakeTime = 0;
    // peak counter
    private int peakCount = 1;

    /**
     * While true, each incoming event resets the state instead of being examined.
     */
    boolean disabled = false;
    boolean shakePending = false;
    boolean listening = false;


    private static final int IDLE = 0;
    private static final int ACTIVE = 1;
    private static final int SHAKING = 2;
    /**
     * IDLE seeds the baseline from the next reading, ACTIVE compares readings, and SHAKING marks
     * that the last comparison exceeded the threshold.
     */
    private int state = IDLE;

    private ShakeDetector(Context context) {

        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Synchronized so concurrent first calls build a single detector; sensor services are looked
     * up through the application context rather than the caller's context.
     */
    public static synchronized ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context.getApplicationContext());
        }
        return instance;
    }

    public void onStop() {

        sensorManager.unregisterListener(this, accelerometer);
        listening = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    Calendar calendar;

    @Override
    public void onSensorChanged(SensorEvent event) {


        if (event.sensor == null) {
            return;
        }
        if (disabled) {
            resetState();
        } else {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Truncation makes every axis offset below a whole number.
                int xx = (int) event.values[0];
                int yy = (int) event.values[1];
                int zz = (int) event.values[2];

                calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();

                int second = calendar.get(Calendar.SECOND);

                // The first reading only seeds lastX, lastY and lastZ at the end of the method,
                // with no comparison made.
                if (state == IDLE) {
                    lastShakeTime = currentTime;
                    state = ACTIVE;
                } else {

                    int offsetX = Math.abs(lastX - xx);
                    int offsetY = Math.abs(lastY - yy);
                    int offsetZ = Math.abs(lastZ - zz);

                    // With whole-number offsets, (1,0,0) gives 1.0 and stays calm, while (1,1,0)
                    // gives about 1.414 and counts as shaking, as does any single-axis change of
                    // 2.
                    if ((Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ)) > 1.4) {
                        state = SHAKING;
                    } else {
                        if (state == SHAKING) {
                            lastShakeTime = currentTime;
                            shakePending = true;
                        }
                        // A shake that resumes during the wait sets SHAKING again, and its next
                        // calm reading moves lastShakeTime forward, so the 500 ms restarts.
                        if (shakePending && (currentTime - lastShakeTime) > 500 && !disabled) {
                            shakePending = false;
                            if (listener != null) {
                                listener.onShake();
                            }
                        }
                        state = ACTIVE;
                    }
                }
                // Saved after both branches so every reading becomes the baseline for the next.
                lastX = xx;
                lastY = yy;
                lastZ = zz;
            }
        }
    }

    /**
     * The zeroed baseline is never compared against, because the IDLE branch reseeds it from the
     * next event.
     */
    private void resetState(){
        state = IDLE;
        shakePending = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setListener(ShakeListener listener) {


        this.listener = listener;
    }
}
