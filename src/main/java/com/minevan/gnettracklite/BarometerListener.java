/*
 * Converts each barometer reading into a whole-metre altitude and publishes it through
 * MainActivity's static fields. Every event overwrites both baroAltitude and currentAltitude, so
 * the latest pressure wins.
 */
package com.minevan.gnettracklite;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the barometer's pressure into an altitude in metres over the standard atmosphere.
 */
public class BarometerListener implements SensorEventListener {

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // values[0] is the pressure, which getAltitude compares with standard sea-level
            // pressure. The int cast truncates toward zero, so 123.9 m becomes 123. A reading that
            // throws leaves both fields at their previous values.
            MainActivity.baroAltitude = (int) SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
            MainActivity.currentAltitude = MainActivity.baroAltitude;
        } catch (Exception e) {
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
